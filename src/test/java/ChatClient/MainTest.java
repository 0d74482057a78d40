/*
 * Drives Main.main end to end against the test server, which receives its URLs through system
 * properties. The sign-in dialog is answered three times: with an empty name, with a wrong
 * password and with the right one. After that the frame titled with Tom's name and category must
 * list Rita as the only online user and show at least three patients.
 */
package ChatClient;

import static ChatClient.Gui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class MainTest {

    @Test
    public void signsInThroughTheDialogAndListsOnlineReadersAndPatients() throws Exception {
        serve();
        // Rita signs in over the wire first, which makes her the one online user the list must
        // show.
        peer("SecLogin", "rita", "rita123");
        System.setProperty("chat.server", ChatUtils.urlStr);
        System.setProperty("chat.screens", ChatUtils.urlStr2);
        new Thread() {
            public void run() {
                Main.main(new String[0]);
            }
        }.start();

        answerSignIn("", "tom123");
        List<JTextField> fields = all(window("Sign in", d -> all(d, JTextField.class).size() == 2), JTextField.class);
        // The refusal shows only as a light grey field. The dialog stays open, so the next answer
        // goes to it.
        waitFor(() -> Color.lightGray.equals(fields.get(0).getBackground())); // an empty user name is refused

        answerSignIn("tom", "wrong");
        assertEquals("Wrong user name or password", message("Sign in"));
        // OK closes the error box, and the sign-in dialog comes back for the next try.
        click(window("Sign in"), "OK");

        answerSignIn("tom", "tom123");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame("Tom Tech (Tech)") != null;
            }
        });
        assertEquals("Tech", Main.user.getCategory());
        assertNotNull(Main.passEnc);
        Frame w = frame("Tom Tech (Tech)");
        final JList users = all(w, JList.class).get(0);
        JList patients = all(w, JList.class).get(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return users.getModel().getSize() == 1;
            }
        });
        assertEquals("Dr. Rita Reader", users.getModel().getElementAt(0).toString());
        assertTrue(patients.getModel().getSize() >= 3);
    }
}
