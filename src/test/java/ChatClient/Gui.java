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

    /** Opens a patient's log as the main window does (a double-click on its row) and waits for the log to load. */
    static PatLog openLog(Main m, int row) throws Exception {
        int n = m.loglist.size();
        onEdt(() -> {
            m.patients.setSelectedIndex(row);
            java.awt.Rectangle r = m.patients.getCellBounds(row, row);
            m.patients.dispatchEvent(new java.awt.event.MouseEvent(m.patients, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 2, false));
        });
        PatLog l = m.loglist.get(n);
        waitFor(() -> text(l).contains("connected to log"));
        return l;
    }

    /** The log as the window shows it, read on the Swing thread. */
    static String text(ChatBox b) throws Exception {
        String[] s = new String[1];
        onEdt(() -> s[0] = b.messages.getText());
        return s[0];
    }

    /** All messages to another client so far (a poll of it: it is online for 15 s). */
    static java.util.List<chat.ChatMessage2> inbox(int id, String pass) throws Exception {
        return (java.util.List<chat.ChatMessage2>) peer("SecNewMessages", id, 0L, pass);
    }

    /** Keeps another client online: it polls every 5 s. */
    static void online(int id, String pass) {
        java.util.concurrent.Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(() -> {
            try {
                inbox(id, pass);
            } catch (Exception e) {
            }
        }, 0, 5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Double-clicks a user in Main's window: the chat window, that user's tab active. */
    static SingleChatBox chat(Main m, String name) throws Exception {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < m.users.getModel().getSize(); i++) {
                at[0] = m.users.getModel().getElementAt(i).toString().equals(name) ? i : at[0];
            }
            return at[0] >= 0;
        });
        SwingUtilities.invokeLater(() -> {
            m.users.setSelectedIndex(at[0]);
            m.users.dispatchEvent(new java.awt.event.MouseEvent(m.users, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        waitFor(() -> !m.boxes.isEmpty() && m.boxes.get(0).isShowing() && name.equals(m.boxes.get(0).name));
        return m.boxes.get(0);
    }

    /** The text of a showing patInfo window with this title. */
    static String page(String title) throws Exception {
        waitFor(() -> frame(title) instanceof patInfo);
        return ((patInfo) frame(title)).info.getText();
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
