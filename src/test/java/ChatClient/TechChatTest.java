/*
 * Drives the Swing chat window of a signed-in Tech user against the server started by `serve`,
 * with one scenario per test. `up` runs once: it puts Rita (id 41) online and signs Tom in. `open`
 * then fetches the chat box for Rita before every test, so each test starts on Rita's tab and
 * shares the static `m` and `box`. The helpers type into the box and press Enter, post as Rita,
 * and count what reached a user's inbox. Server effects are checked through the inbox, window
 * effects through `shows`. Where a test points `ChatUtils.urlStr` at an unreachable port to
 * simulate a dropped server, it puts the saved URL back before going on.
 */
package ChatClient;

import static ChatClient.Gui.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chat window of Tom (Tech) with Rita (Reader), who is on the wire; Tina (Tech) counts as offline. */
public class TechChatTest {

    /**
     * Static so that the one-time sign-in and the static helpers can reach them; `box` is replaced
     * before each test by `open`.
     */
    static Main m;
    static SingleChatBox box;

    @BeforeClass
    public static void up() throws Exception {
        serve();
        // Rita's id 41 and password are the ones `rita`, `got` and the inbox checks below use.
        online(41, "rita123");
        m = signIn("tom", "tom123");
    }

    @Before
    public void open() throws Exception {
        // Looked up by Rita's display name before every test, including after
        // `tabsKeepTheirDraftsAndCloseAfterAsking` has hidden the window.
        box = chat(m, "Dr. Rita Reader");
    }

    /**
     * Sets the text and then queues an Enter key release. `invokeLater` returns at once, so the
     * test thread stays free to answer a modal dialog the Enter handling may open, such as
     * "Offline User" or "Message not sent".
     */
    static void enter(String text) throws Exception {
        onEdt(() -> box.txt.setText(text));
        SwingUtilities.invokeLater(() -> box.txt.dispatchEvent(new KeyEvent(box.txt, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
    }

    /**
     * Counts the messages in that user's inbox whose text contains `text`. The tests use it to
     * prove exactly one copy arrived, e.g. 1 after "hello rita" is sent.
     */
    static long got(int id, String pass, String text) throws Exception {
        return inbox(id, pass).stream().filter(x -> x.getMessage().contains(text)).count();
    }

    /**
     * Matches against markup as well: the alert test expects `<b>call now</b>` to be found.
     */
    static boolean shows(String text) throws Exception {
        return text(box).contains(text);
    }

    /**
     * Posts from Rita (41) to Tom (101) about patient `pid`. The restore test expects 1002 to
     * label the chat with Mary Jones.
     */
    static void rita(String text, int pid) throws Exception {
        peer("SecPostChat", 41, 101, pid, text, "rita123");
    }

    @Test
    public void sendsWithEnterReceivesAndFlagsOtherTabs() throws Exception {
        // Rita's inbox keeps messages from earlier tests, so the count is checked relative to this
        // size.
        int before = inbox(41, "rita123").size();
        // Whitespace only. The size check below expects just one new message, the one that
        // follows.
        enter("  ");
        enter("hello rita");
        // Waits for both the server copy and the window text.
        waitFor(() -> got(41, "rita123", "hello rita") == 1 && shows("hello rita"));
        assertEquals(before + 1, inbox(41, "rita123").size()); // the blank line was not sent

        rita("hi tom", 1001);
        waitFor(() -> shows("hi tom"));
        // Tina (102) writes to Tom. This must open a second tab whose first button turns orange,
        // and must not show up in Rita's open view.
        peer("SecPostChat", 102, 101, 0, "tina here", "tina123");
        waitFor(() -> box.getButton(102) != null && all(box.getButton(102), JButton.class).get(0).getBackground() == Color.orange);
        assertFalse(shows("tina here"));
        assertNotEquals(Color.lightGray, box.messages.getBackground()); // the poll went on: no sound device is no fault
        // Saved so the working URL can be restored once the dropped-server checks are done.
        String url = ChatUtils.urlStr;
        ChatUtils.urlStr = ChatUtils.urlStrn = "https://localhost:1/chatserver/"; // the server drops, then answers again
        // Port 1 on localhost has no server, so the box is expected to flag the loss and turn the
        // message area light gray.
        waitFor(() -> box.dissconnetednow && box.messages.getBackground() == Color.lightGray);
        enter("not sent");
        // Sending while down brings up a "Message not sent" dialog titled "Chat", which must be
        // dismissed before the draft can be checked.
        assertEquals("Message not sent", message("Chat"));
        click(window("Chat"), "OK");
        assertEquals("not sent", box.txt.getText()); // kept in the box
        // Cleared so the unsent draft does not travel into the Tina steps.
        onEdt(() -> box.txt.setText(""));
        ChatUtils.urlStr = ChatUtils.urlStrn = url;
        // Reconnection must reset the second flag and both colors. `equals` compares the color
        // value, since the look-and-feel color need not be the same object as the one on the
        // panel.
        waitFor(() -> !box.dissconnetednow2 && box.messages.getBackground() == Color.white && box.btnp.getBackground().equals(UIManager.getColor("Panel.background")));

        click(box, "102");
        // Switching to tab 102 loads Tina's message, and her button must not be marked connected.
        waitFor(() -> box.id == 102 && shows("tina here") && !box.getButton(102).connected); // Main's poll: Tina is no online Reader
        enter("to tina");
        // Answering No drops this first "to tina". The count of 1 at the end proves that only the
        // Yes attempt was sent.
        click(window("Offline User"), "No");
        enter("to tina");
        click(window("Offline User"), "Yes");
        waitFor(() -> shows("to tina"));
        assertEquals(1, got(102, "tina123", "to tina"));
    }

    @Test
    public void tabsKeepTheirDraftsAndCloseAfterAsking() throws Exception {
        // A message from Tina opens tab 102, so there are two tabs to switch between.
        peer("SecPostChat", 102, 101, 0, "second tab", "tina123");
        waitFor(() -> box.getButton(102) != null);
        // Each tab gets its own draft. Switching back and forth must bring back the draft of the
        // tab shown, not the last text typed.
        onEdt(() -> box.txt.setText("draft to rita"));
        click(box, "102");
        waitFor(() -> box.id == 102);
        onEdt(() -> box.txt.setText("draft to tina"));
        click(box, "Dr. Rita Reader");
        waitFor(() -> box.txt.getText().equals("draft to rita"));
        click(box, "102");
        waitFor(() -> box.txt.getText().equals("draft to tina"));

        click(box, "Close chat with 102");
        click(window("Close Chat"), "Yes");
        // After tab 102 closes, the box must fall back to Rita's tab (41).
        waitFor(() -> box.getButton(102) == null && box.id == 41);
        // Queued with `invokeLater` so the test thread can answer the "Closing ..." confirmation
        // that the close opens.
        SwingUtilities.invokeLater(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
        click(window("Closing ..."), "Yes");
        waitFor(() -> !box.isShowing());
    }

    @Test
    public void restoresOldestFirstAndLoadsTheLabelledPatientsChat() throws Exception {
        // Two messages about different patients, 1001 first and then 1002. Restoring must bring
        // back both, oldest first, and label the chat with the latest patient.
        rita("about john", 1001);
        rita("about mary", 1002);
        waitFor(() -> shows("about mary"));
        // The clear empties the view, so the restore below is what makes "about john" visible
        // again.
        click(box, "Clear chat content and reset recording");
        waitFor(() -> !shows("about john"));
        click(box, "Restore Chat");
        waitFor(() -> shows("about mary") && box.lbl_patient.getText().contains("Mary Jones"));
        String t = box.messages.getText();
        assertTrue(t.contains("about john") && t.indexOf("about john") < t.indexOf("about mary"));

        // A double press (click count 2) on the patient label reloads the chat for the labelled
        // patient only. John's message must vanish and Mary's must appear once: `indexOf` equal to
        // `lastIndexOf` rules out a duplicate.
        onEdt(() -> box.lbl_patient.dispatchEvent(new MouseEvent(box.lbl_patient, MOUSE_PRESSED, 0, 0, 2, 2, 2, false)));
        t = box.messages.getText();
        assertFalse(t.contains("about john"));
        assertEquals(t.indexOf("about mary"), t.lastIndexOf("about mary"));
    }

    @Test
    public void lookupPatientSetsTheChatsPatient() throws Exception {
        onEdt(() -> {
            // Rita's tab is given no patient (pid 0), which must leave the snapshot button
            // disabled until a patient is looked up.
            box.getButton(41).setPid(0);
            box.activateButton(box.getButton(41));
        });
        assertFalse(box.saveScreen.isEnabled());
        click(box, "Lookup Patient");
        JDialog d = window("Lookup Patient");
        JList l = all(d, JList.class).get(0);
        onEdt(() -> {
            // Selects the third entry (index 2) and clicks it once. The checks below expect it to
            // be patient 1003, Alan Brown.
            l.setSelectedIndex(2);
            l.dispatchEvent(new MouseEvent(l, MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        waitFor(() -> !d.isShowing() && box.getp.isEnabled() && box.saveScreen.isEnabled() && box.lbl_patient.getText().contains("Alan Brown"));
        enter("lookup done");
        // The next message sent must carry the looked-up patient 1003.
        waitFor(() -> inbox(41, "rita123").stream().anyMatch(x -> x.getMessage().contains("lookup done") && x.getPatient() == 1003));
    }

    /**
     * Copies the combo box entries into a list so positions can be asserted.
     */
    static List<Object> items() {
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < box.canned_list.getItemCount(); i++) {
            l.add(box.canned_list.getItemAt(i));
        }
        return l;
    }

    @Test
    public void cannedTextFillsTheBoxAndEditSavesChangedDeletedAndNewTexts() throws Exception {
        // Picking entry 1 fills the text box, and the selection must then go back to index 0.
        onEdt(() -> box.canned_list.setSelectedIndex(1));
        assertEquals("Please call me when you can.", box.txt.getText());
        assertEquals(0, box.canned_list.getSelectedIndex());

        // The first two text panes of the editor take new texts. With three entries before, saving
        // gives 5 items, with the new texts at indexes 3 and 4.
        click(box, "Edit");
        JDialog d = window("Edit Custom Text");
        List<JTextPane> t = all(d, JTextPane.class);
        onEdt(() -> {
            t.get(0).setText("Electrodes fixed");
            t.get(1).setText("Call the nurse");
        });
        click(d, "Save");
        waitFor(() -> items().size() == 5);
        assertEquals("Electrodes fixed", items().get(3));
        assertEquals("Call the nurse", items().get(4));

        click(box, "Edit");
        JDialog e = window("Edit Custom Text");
        // Ticking the first checkbox deletes "Electrodes fixed". The list shrinks from 5 to 4 and
        // "Call the nurse" moves up to index 3.
        onEdt(() -> all(e, JCheckBox.class).get(0).setSelected(true));
        click(e, "Save");
        waitFor(() -> items().size() == 4);
        assertEquals("Call the nurse", items().get(3));

        String url = ChatUtils.urlStr;
        // With the server unreachable, saving must fail with a "Custom texts not saved" message
        // while the editor keeps the edit.
        ChatUtils.urlStr = ChatUtils.urlStrn = "https://localhost:1/chatserver/"; // the server drops: the edits stay
        click(box, "Edit");
        JDialog f = window("Edit Custom Text");
        onEdt(() -> all(f, JTextPane.class).get(0).setText("Electrodes checked"));
        click(f, "Save");
        assertEquals("Custom texts not saved", message("Edit Custom Text"));
        ChatUtils.urlStr = ChatUtils.urlStrn = url;
        // Two windows share the "Edit Custom Text" title here. The predicate picks the one holding
        // the option pane.
        click(window("Edit Custom Text", w -> !all(w, JOptionPane.class).isEmpty()), "OK");
        // After OK the editor must still be open with the unsaved text, and the list must be
        // unchanged.
        waitFor(() -> f.isShowing() && all(f, JTextPane.class).get(0).getText().equals("Electrodes checked"));
        assertEquals("Call the nurse", items().get(3));
        // Hidden so the unsaved editor does not stay open.
        onEdt(() -> f.setVisible(false));
    }

    @Test
    public void clearsPreviewsTestsTheConnectionAndSendsAlerts() throws Exception {
        rita("before clear", 1001);
        waitFor(() -> shows("before clear"));
        // After the clear, only messages posted later may show.
        click(box, "Clear chat content and reset recording");
        rita("after clear", 1001);
        waitFor(() -> shows("after clear"));
        assertFalse(shows("before clear"));

        click(box, "Preview Chat Report");
        assertTrue(page("Chat Report: Tom Tech and Dr. Rita Reader").contains("after clear"));
        click(box, "Reader Cases Count");
        assertTrue(page("Reader Cases Count").contains("Dr. Rita Reader"));
        click(box, "Connection Status Test");
        assertTrue(message("Connection Status Test").startsWith("Connected to the server"));
        click(window("Connection Status Test"), "OK");
        // Tom must get no "Preview User Settings" button.
        assertTrue(all(box, AbstractButton.class).stream().noneMatch(b -> "Preview User Settings".equals(b.getToolTipText())));

        click(box, "Send Alert");
        JDialog a = window("Send Alert to Dr. Rita Reader");
        JTextField f = all(a, JTextField.class).get(0);
        // Sending with an empty field must not close the dialog; the field turns light gray
        // instead.
        click(a, "Send");
        waitFor(() -> f.getBackground() == Color.lightGray);
        onEdt(() -> f.setText("call now"));
        click(a, "Send");
        // The sent alert must show in bold in the chat and reach Rita's inbox once.
        waitFor(() -> !a.isShowing() && shows("<b>call now</b>"));
        assertEquals(1, got(41, "rita123", "call now"));
    }

    @Test
    public void savesASnapshotOfTheScreenForTheChatsPatient() throws Exception {
        // A message about patient 1001 gives the chat a patient, which enables the snapshot
        // button.
        rita("snapshot please", 1001);
        waitFor(() -> box.saveScreen.isEnabled());
        click(box, "Save Tech Screen Snapshot");
        click(window("Save Snapshot"), "Yes");
        waitFor(() -> "Snapshot saved".equals(message("Save Snapshot")));
        click(window("Save Snapshot"), "OK");
        ChatUtils u = new ChatUtils();
        // The server's snapshot view (type=1) for the chat's patient must list Tom Tech as the
        // technician who saved it.
        assertTrue(u.readURL2(u.getDomain() + "/db/users/usmon.jsp?type=1&id=101&pid=" + box.patient).contains("Tom Tech"));
    }

    @Test
    public void uploadsADroppedFileAndPostsItsLink() throws Exception {
        // A real temporary file, so the uploaded bytes can be compared after download.
        File f = File.createTempFile("notes", ".txt");
        Files.writeString(f.toPath(), "montage notes");
        // Offers only the file-list flavor but accepts any flavor asked for, and always hands over
        // the one temp file.
        Transferable t = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor d) {
                return true;
            }

            public Object getTransferData(DataFlavor d) {
                return List.of(f);
            }
        };
        DropTarget dt = box.txt.getDropTarget();
        // The event subclass returns the fake transferable, so the drop handler receives the file
        // without a real drag.
        onEdt(() -> dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return t;
            }
        }));
        // The posted message must link the file with its name as the link text.
        String tail = "\">" + f.getName() + "</a>";
        waitFor(() -> got(41, "rita123", tail) == 1 && shows(f.getName()));
        String msg = inbox(41, "rita123").stream().filter(x -> x.getMessage().contains(tail)).findFirst().get().getMessage();
        // The link is the text between `href="` (6 characters, hence +6) and the tail.
        URL link = new URL(msg.substring(msg.indexOf("href=\"") + 6, msg.indexOf(tail)));
        assertEquals("montage notes", new String(link.openStream().readAllBytes()));
    }

    static boolean misspelt(int at) {
        // True only when the character at that offset carries the "misspelled" attribute set to
        // `Boolean.TRUE`.
        return Boolean.TRUE.equals(box.txt.getStyledDocument().getCharacterElement(at).getAttributes().getAttribute("misspelled"));
    }

    @Test
    public void underlinesMisspeltWords() throws Exception {
        onEdt(() -> box.txt.setText("the patient is aslep"));
        // In "the patient is aslep", offset 17 falls inside "aslep" and must be flagged, while
        // offset 6 lies inside "patient" and must not be.
        waitFor(() -> misspelt(17));
        assertFalse(misspelt(6));
        onEdt(() -> box.txt.setText(""));
    }
}
