package ChatClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import stubs.ChatServer;

/**
 * Test helper: the server stand-in, a client signed in through Main's own dialog, and a few
 * ways to find and press what a user sees.
 */
public class Gui {

    static ChatServer server;

    static void serve() throws Exception {
        if (server == null) {
            server = ChatServer.start(0);
            ChatUtils.urlStr = ChatUtils.urlStrn = "https://localhost:" + server.getPort() + "/chatserver/";
            ChatUtils.urlStr2 = "https://localhost:" + server.getPort() + "/screensharing/";
        }
    }

    /** Signs in through the sign-in dialog and starts the client as Main.main does. */
    static Main signIn(String user, String password) throws Exception {
        serve();
        final Main m = new Main();
        new Thread() {
            public void run() {
                m.signIn();
                m.start();
            }
        }.start();
        answerSignIn(user, password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return frame(" (") != null;
            }
        });
        return m;
    }

    static void answerSignIn(final String user, final String password) throws Exception {
        final Window d = window("Sign in", w -> all(w, JTextField.class).size() == 2);
        onEdt(new Runnable() {
            public void run() {
                List<JTextField> fields = all(d, JTextField.class);
                fields.get(0).setText(user);
                fields.get(1).setText(password);
            }
        });
        click(d, "OK");
    }

    /** A request of another client, straight on the wire: the first object of the reply, if any. */
    static Object peer(String servlet, Object... fields) throws Exception {
        try (ObjectInputStream in = new Main().request(servlet, fields)) {
            return in.readObject();
        } catch (EOFException | OptionalDataException e) {
            return null;
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(100);
        }
    }

    static Frame frame(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().contains(title)) {
                return f;
            }
        }
        return null;
    }

    /** Waits for a showing dialog with this title (and, where given, that passes the check). */
    static JDialog window(String title) throws Exception {
        return window(title, d -> true);
    }

    static JDialog window(String title, Predicate<JDialog> check) throws Exception {
        JDialog[] found = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals(title) && check.test((JDialog) w)) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The text of a showing message box with this title. */
    static String message(String title) throws Exception {
        JDialog d = window(title, w -> !all(w, JOptionPane.class).isEmpty()
                && all(w, JOptionPane.class).get(0).getMessage() instanceof String);
        return (String) all(d, JOptionPane.class).get(0).getMessage();
    }

    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                list.add(type.cast(k));
            }
            if (k instanceof Container) {
                list.addAll(all((Container) k, type));
            }
        }
        return list;
    }

    /** Presses the button showing this text or tool tip, without waiting for what it opens. */
    static void click(Container c, String text) throws Exception {
        for (final AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
