/*
 * Serves as the abstract base frame for the client's chat windows, holding shared widgets,
 * per-conversation state and helpers that subclasses reuse, while subclasses supply postChat and
 * postchat. Text this user sends is kept in mlist as ChatMessage2 records, and Main.updateText
 * renders the whole list back into the messages pane; clearChat empties both. updatePnameDo
 * fetches the patient's name for the current patient id through a serialized servlet exchange and
 * remembers the id so repeat calls are skipped. Other helpers open browser pages, preview reports,
 * test the connection, upload a screenshot and start a screen-sharing session.
 */
package ChatClient;

import chat.ChatMessage2;
import chat.ChatUser;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public abstract class ChatBox extends JFrame {

    JTextPane txt = new JTextPane();
    /**
     * Shows the HTML table that Main.updateText builds from mlist.
     */
    JEditorPane messages = new JEditorPane();
    JScrollPane pane;
    JPanel txtgpanel = new JPanel(new BorderLayout());
    JPanel main = new JPanel();
    JPanel btnp;
    JLabel typing = new JLabel("    ");
    JLabel uploading = new JLabel("");
    JLabel lbl_patient = new JLabel("");
    JComboBox canned_list;
    JButton edit_canned_text, clear, restoreChat, saveScreen, getp, preview, prev_archive;
    JButton screen = new ChatButton();
    JButton medicare = new ChatButton();
    /**
     * Messages shown in this box, in display order: updateChat appends, clearChat empties.
     */
    ArrayList<ChatMessage2> mlist = new ArrayList<ChatMessage2>();
    ChatUtils u = new ChatUtils();
    Main caller;
    ChatUser user;
    int id;
    String name;
    /**
     * Id of the newest received message, set by Main.receive for each message routed here.
     */
    int last_id;
    /**
     * Patient the conversation is about; updatePnameDo treats 0 or less as no patient.
     */
    int patient;
    int status;
    boolean isPatLog;
    String session_id;
    String pname = "";
    /**
     * Patient id of the last lookup that got a reply, checked together with the label text to skip
     * repeat lookups.
     */
    int last_checked_pid;
    long lasttype;
    /**
     * Screen-share code taken by Main.receive from a message of this box's current user, and used
     * by startConnect to build the session URL.
     */
    String tech_code;
    long lastActive = System.currentTimeMillis();
    int last_sent;
    int last_len;
    /**
     * Time in milliseconds when Main.receive last routed a message to this box.
     */
    long lastGet;
    int mheight;
    boolean confirmTalkToDisconnect;
    boolean JoinMeOpend;
    boolean isUsingJoinMe;
    boolean streamingNow;
    ScheduledExecutorService scheduler;
    ScheduledExecutorService broadcastChecker;
    /**
     * Waiting window opened by startConnect.
     */
    Window f;
    GetShots getShots = new GetShots();
    MyDragDropListener myDragDropListener = new MyDragDropListener();

    /**
     * Leaves caller, user and the ids unset, so methods that use them need those fields assigned
     * first.
     */
    public ChatBox() {
    }

    public ChatBox(int id, String name, int last_id, ChatUser user, Main caller) {
        this.id = id;
        this.name = name;
        this.last_id = last_id;
        this.user = user;
        this.caller = caller;
    }

    class ScrollArea extends JScrollPane {
    }

    public abstract void postChat();

    /**
     * Also called by MyDragDropListener with an HTML link after each finished upload.
     */
    public abstract void postchat(String to_send);

    void getPChat(int webID, int id, int patient) {
    }

    void restoreChat() {
    }

    void showALert() {
    }

    /**
     * Adds the text this user sent to the view.
     */
    void updateChat(String to_send) {
        // Builds a local record stamped with this user's web id, the current patient and the
        // current time, then asks Main to redraw the whole list into messages.
        ChatMessage2 m = new ChatMessage2();
        m.setFrom(user.getWebID());
        m.setPatient(patient);
        m.setMessage(to_send);
        m.setTime(System.currentTimeMillis());
        mlist.add(m);
        caller.updateText(this);
    }

    /**
     * Scrolls to the bottom after a 600 ms delay so newly added content has been laid out first. A
     * new daemon Timer is created on every call and cancelled once it has run.
     */
    void scrollDown() {
        final Timer tt = new Timer(true);
        tt.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the timer's thread after this single run.
                tt.cancel();
                // Scroll bar access is moved onto the event dispatch thread, since the timer
                // thread is not it.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JScrollBar sb = pane.getVerticalScrollBar();
                        System.out.println("max:" + sb.getMaximum());
                        // The scroll bar model clamps the value to maximum minus the visible
                        // extent, which is the bottom.
                        sb.setValue(sb.getMaximum());
                    }
                });
            }
        }, 600);
    }

    /**
     * Blocks on network I/O in the calling thread, while every label change goes through
     * invokeLater.
     */
    public void updatePnameDo() {
        // Skips the fetch when this patient was already looked up and the label shows a name.
        if (last_checked_pid == patient
                && !lbl_patient.getText().isEmpty()) {
            Main.logwri.println("skipped updatePnameDo " + pname + " # " + patient);
            return;
        }
        Main.logwri.println("updatePnameDo " + pname + " # " + patient + "  " + last_checked_pid);

        // Ids of 0 or less clear the label instead of querying.
        if (patient > 0) {//show patient name if got
            OutputStream outstream = null;
            try {
                //get patient name, etc.
                URLConnection con = u.getServletConnection("SecPatientData");
                outstream = con.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(outstream);
                // Request order is web id, patient, pass. The reply is two Strings: name, then
                // procedure text.
                oos.writeInt(user.getWebID());
                oos.writeInt(patient);
                oos.writeObject(caller.pass);
                oos.flush();
                // Closing the request stream finishes the request before the reply is read from
                // the same connection.
                oos.close();
                outstream.close();
                //read response.
                InputStream is = con.getInputStream();
                ObjectInputStream ois = new ObjectInputStream(is) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Deserialization of the reply is limited to String; any other class
                        // aborts the read.
                        if (!String.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in patient data response");
                        }
                        return super.resolveClass(desc);
                    }
                };
                // The two reads must match the server's write order. A non-String or a short reply
                // throws into the catch before last_checked_pid changes.
                String p_name = (String) ois.readObject();
                final String p_proc = (String) ois.readObject();
                ois.close();
                is.close();
                // The id is recorded even when the returned name is empty, so a repeat call is
                // skipped only if the label is non-empty.
                last_checked_pid = patient;
                // A null or empty name leaves pname and the label as they were.
                if (p_name != null && !p_name.isEmpty()) {
                    pname = p_name;                    
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // For ids above 1 the name is wrapped in HTML so the label renders
                            // markup.
                            if (patient > 1)
                                lbl_patient.setText("<html>" + pname + "</html>");
                            else
                                lbl_patient.setText(pname);
                            lbl_patient.setToolTipText(p_proc);
                            // a log window is named after its patient, a chat after its user
                            if (isPatLog) {
                                name = pname;
                                setTitle(caller.ceegname + " for patient : " + name);
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                // Any failure is only logged, and the label keeps its previous text.
                ex.printStackTrace(Main.logwri);
            } finally {
                try {
                    outstream.close();
                } catch (Exception ex) {
                    ex.printStackTrace(Main.logwri);
                }
            }
        } else {
            // After the label is cleared, the next positive id is fetched even if it equals
            // last_checked_pid, because the skip test also needs a non-empty label.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pname = "";
                    lbl_patient.setText(pname);
                    lbl_patient.setToolTipText("");
                }
            });
        }

    }

    /**
     * Both must be cleared: Main.updateText rebuilds the pane from mlist, so clearing only the
     * pane would bring old messages back on the next update.
     */
    void clearChat() {
        mlist.clear();
        messages.setText("");
    }

    void editCannedText() {
        new EditCanedText(this, true, null);
    }

    /**
     * Opens link in the system browser. Where browsing is unsupported it prints to standard error
     * and returns; a malformed URI or a browse failure is logged.
     */
    static void browse(String link) {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            System.err.println("Desktop doesn't support the browse action (fatal)");
            return;
        }
        try {
            Desktop.getDesktop().browse(new URI(link));
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }

    void openUSMON(int type) {
        browse(u.getDomain() + "/db/users/usmon.jsp?type=" + type + "&id=" + user.getWebID() + "&pid=" + patient);
    }

    void previewChat() {
        // Hands the pane's current HTML text, the sizes 600 and 500, and a title naming both
        // parties to patInfo.
        new patInfo().Initalize(messages.getText(), 600, 500, "Chat Report: " + user.getName() + " and " + name);
    }

    void previewRep() {
        // rand makes each request URL unique, and the reply text goes to patInfo unchanged.
        String res = u.readURL("encrypt/readercases.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                + "&pass=" + URLEncoder.encode(caller.passEnc));
        new patInfo().Initalize(res, 400, 300, "Reader Cases Count");
    }

    void showStatus() {
        // Times one round trip to status.jsp. A reply equal to ok after trimming, such as " ok"
        // plus a newline, counts as connected and shows the elapsed milliseconds; anything else
        // shows not connected.
        long start = System.currentTimeMillis();
        String res = u.readURL("status.jsp?rand=" + Math.random());
        String msg = res.trim().equals("ok")
                ? "Connected to the server (" + (System.currentTimeMillis() - start) + " ms)"
                : "Not connected to the server";
        JOptionPane.showMessageDialog(this, msg, "Connection Status Test", JOptionPane.INFORMATION_MESSAGE);
    }

    void showSaveShotDialog() {
        int x = JOptionPane.showConfirmDialog(this, "Save a snapshot of your screen for this patient?",
                "Save Snapshot", JOptionPane.YES_NO_OPTION);
        // Only Yes continues; No or closing the dialog returns at once.
        if (x != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // Captures one image of the primary screen's size, starting at the origin.
            BufferedImage shot = new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
            URLConnection con = u.getServletConnection2("saveshot?id=" + user.getWebID() + "&pid=" + patient, true, true);
            OutputStream outstream = con.getOutputStream();
            // The PNG bytes are the request body. Opening the reply stream then completes the
            // exchange, and an error there skips the success message and shows the failure one.
            ImageIO.write(shot, "png", outstream);
            outstream.close();
            con.getInputStream().close();
            JOptionPane.showMessageDialog(this, "Snapshot saved", "Save Snapshot", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            JOptionPane.showMessageDialog(this, "Snapshot not saved", "Save Snapshot", JOptionPane.ERROR_MESSAGE);
        }
    }

    void startConnect() {
        // Shows the waiting window first, then opens the session page for tech_code in the browser
        // and sets both flags.
        f = new JoinMeWait();
        f.setVisible(true);
        browse("https://join.me/" + tech_code);
        isUsingJoinMe = true;
        JoinMeOpend = true;
    }
}
