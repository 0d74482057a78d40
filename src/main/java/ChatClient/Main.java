/*
 * Serves as the entry point of the desktop chat client. It reads server and log settings from
 * system properties, runs a sign-in loop, loads canned texts, a spell dictionary and the patient
 * list, then shows the users and patients window. Servlet exchanges go through request, which
 * writes Java-serialized fields and returns the reply stream. A scheduler runs poll every 3
 * seconds; poll fetches messages after lastid plus the online users, applies them on the event
 * thread, and routes each message through receive into one shared SingleChatBox with one tab per
 * sender.
 */
package ChatClient;

import chat.ChatMessage2;
import chat.ChatUser;
import chat.F;
import chat.OnlineUser;
import chat.Patient2;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The client's start: signs in, shows the online users and the patients, and polls the server for
 * new messages.
 */
public class Main {

    /**
     * Shared log for the whole client; main swaps standard output for an appending file when it
     * can open one.
     */
    static PrintStream logwri = System.out;
    static ChatUser user;
    static boolean eegcontrollog;
    static String pass;
    /**
     * Encrypted password form, sent as a URL parameter of the jsp calls.
     */
    static String passEnc;
    /**
     * Runs poll, and MyDragDropListener also submits its uploads here.
     */
    ScheduledExecutorService es = Executors.newScheduledThreadPool(2);
    long lastAtive = System.currentTimeMillis();
    int login_id;
    /**
     * Highest message id seen so far; poll sends it and raises it with each message.
     */
    long lastid;
    int activebox;
    int enablem = 1;
    Timer idle;
    Notify n = new Notify();
    ChatUtils chatUtils = new ChatUtils();
    Vector<String> canned_text = new Vector<String>();
    ArrayList<String> canned_codes = new ArrayList<String>();
    ArrayList<PatLog> loglist = new ArrayList<PatLog>();
    /**
     * Holds at most one SingleChatBox: openChat and receive create it when the list is empty and
     * add tabs to boxes.get(0) afterwards.
     */
    ArrayList<SingleChatBox> boxes = new ArrayList<SingleChatBox>();
    String ceegname = "cEEG Log";
    SpellDictionary sd;
    JList users = new JList();
    JList patients = new JList();
    /**
     * Maps web id to display name, filled from every online list poll fetches; receive falls back
     * to the id as text for senders not yet seen.
     */
    HashMap<Integer, String> names = new HashMap<Integer, String>();
    /**
     * Ids of the online list last shown; null until the first poll, so the first list is always
     * applied.
     */
    ArrayList<Integer> online_ids;

    public static void main(String[] args) {
        // chat.server sets both urlStr and urlStrn, defaulting to the current urlStr.
        ChatUtils.urlStr = ChatUtils.urlStrn = System.getProperty("chat.server", ChatUtils.urlStr);
        ChatUtils.urlStr2 = System.getProperty("chat.screens", ChatUtils.urlStr2);
        try {
            // Opens the log in append mode with autoflush; on failure logwri stays System.out.
            logwri = new PrintStream(new FileOutputStream(System.getProperty("chat.log", "chatclient.log"), true), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Main m = new Main();
        // signIn returns only after a successful login or exits the process, so start always runs
        // with user and pass set.
        m.signIn();
        m.start();
    }

    static String now() {
        return F.formatDateTime(new Date()) + " ";
    }

    /**
     * Writes the fields of a request to a servlet and opens its reply.
     */
    ObjectInputStream request(String servlet, Object... fields) throws Exception {
        URLConnection con = chatUtils.getServletConnection(servlet);
        ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
        for (Object o : fields) {
            // Integer and Long fields are written as primitives and must be read back with readInt
            // and readLong in the same order; anything else is serialized as an object. For
            // example, request("SecLogin", name, pw) writes two objects.
            if (o instanceof Integer) {
                oos.writeInt((Integer) o);
            } else if (o instanceof Long) {
                oos.writeLong((Long) o);
            } else {
                oos.writeObject(o);
            }
        }
        // Closing the object stream finishes the request before the reply is opened; the caller
        // must close the returned stream.
        oos.close();
        return new ObjectInputStream(con.getInputStream());
    }

    void signIn() {
        JTextField name = new JTextField(15);
        JPasswordField password = new JPasswordField(15);
        JPanel p = new JPanel(new GridLayout(2, 2));
        p.add(new JLabel("User name"));
        p.add(name);
        p.add(new JLabel("Password"));
        p.add(password);
        // Loops until a login succeeds: Cancel or closing the dialog exits, and empty fields just
        // show the dialog again.
        while (true) {
            int r = JOptionPane.showConfirmDialog(null, p, "Sign in", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (r != JOptionPane.OK_OPTION) {
                System.exit(0);
            }
            if (chatUtils.isEmpty(name) || chatUtils.isEmpty(password)) {
                continue;
            }
            try {
                ObjectInputStream in = request("SecLogin", name.getText().trim(), new String(password.getPassword()));
                // The reply is a ChatUser, which is null for wrong credentials, followed by an int
                // kept as login_id.
                user = (ChatUser) in.readObject();
                login_id = in.readInt();
                in.close();
                if (user != null) {
                    // The plain password goes into servlet requests, and the encrypted form into
                    // URL parameters.
                    pass = new String(password.getPassword());
                    passEnc = chatUtils.encrypt(pass);
                    return;
                }
                JOptionPane.showMessageDialog(null, "Wrong user name or password", "Sign in", JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace(logwri);
                JOptionPane.showMessageDialog(null, "Cannot reach the server", "Sign in", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    void start() {
        try {
            // Sends the web id and three empty lists; the reply is the canned texts, then their
            // codes.
            ObjectInputStream in = request("canned2", user.getWebID(), new ArrayList(), new ArrayList(), new ArrayList());
            canned_text = (Vector<String>) in.readObject();
            canned_codes = (ArrayList<String>) in.readObject();
            in.close();
        } catch (Exception e) {
            e.printStackTrace(logwri);
        }
        // Inserted at index 0 as the combo box prompt, even when the fetch failed and the empty
        // defaults remain.
        canned_text.add(0, "     Select Custom Messages");
        try {
            // The dictionary path comes from chat.words; if it cannot be read, sd stays null and
            // is passed on as such.
            sd = new SpellDictionaryHashMap(new File(System.getProperty("chat.words", "/usr/share/dict/words")));
        } catch (Exception e) {
            e.printStackTrace(logwri);
        }
        new MyName(this).showIt();

        users.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                OnlineUser o = (OnlineUser) users.getSelectedValue();
                // Only a double click on a selected entry opens a chat.
                if (e.getClickCount() > 1 && o != null) {
                    openChat(o.getId(), o.getName());
                }
            }
        });
        patients.setCellRenderer(new ComplexCellRenderer());
        patients.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Patient2 p = (Patient2) patients.getSelectedValue();
                if (e.getClickCount() > 1 && p != null) {
                    // Each double click creates a new PatLog window for that patient.
                    new PatLog(p.getId(), p.getName(), 0, user, Main.this, sd).openLog();
                }
            }
        });
        try {
            patients.setListData(getPatients().toArray());
        } catch (Exception e) {
            e.printStackTrace(logwri);
        }
        JFrame w = new JFrame(user.getName() + " (" + user.getCategory() + ")");
        JPanel lists = new JPanel(new GridLayout(1, 2));
        JPanel left = new JPanel(new java.awt.BorderLayout());
        left.add(new JLabel("Online " + user.getOpositeCatagory()), java.awt.BorderLayout.NORTH);
        left.add(new JScrollPane(users));
        JPanel right = new JPanel(new java.awt.BorderLayout());
        right.add(new JLabel("Patients"), java.awt.BorderLayout.NORTH);
        right.add(new JScrollPane(patients));
        lists.add(left);
        lists.add(right);
        w.add(lists);
        w.setSize(520, 360);
        w.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        w.setVisible(true);

        // With a fixed delay, the next poll starts 3 seconds after the previous one ends, so slow
        // replies never make polls overlap.
        es.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                poll();
            }
        }, 0, 3, TimeUnit.SECONDS);
    }

    ArrayList<Patient2> getPatients() throws Exception {
        ObjectInputStream in = request("SecPatients", user.getWebID(), pass);
        ArrayList<Patient2> list = (ArrayList<Patient2>) in.readObject();
        in.close();
        return list;
    }

    ArrayList<OnlineUser> getOnline(String category) throws Exception {
        ObjectInputStream in = request("SecOnlineUsers", user.getWebID(), category, pass);
        ArrayList<OnlineUser> list = (ArrayList<OnlineUser>) in.readObject();
        in.close();
        return list;
    }

    void updateTechList(JList list, int selected) {
        // Errors are logged and leave the list as it was.
        try {
            list.setListData(getOnline("Tech").toArray());
        } catch (Exception e) {
            e.printStackTrace(logwri);
        }
    }

    /**
     * Opens the chat with a user as a tab of the one chat window.
     */
    SingleChatBox openChat(int id, String name) {
        // The first chat creates the window itself; later chats reuse it and add a tab only if
        // none exists yet for the id.
        if (boxes.isEmpty()) {
            boxes.add(new SingleChatBox(id, name, 0, user, this, sd));
            return boxes.get(0);
        }
        SingleChatBox box = boxes.get(0);
        ChatUserButton b = box.getButton(id);
        if (b == null) {
            b = new ChatUserButton(name, id, 0);
            box.addButton(b);
        }
        box.activateButton(b);
        box.selectTxt();
        return box;
    }

    void poll() {
        try {
            // Both network calls run on the scheduler thread, and only the Swing updates run
            // inside invokeAndWait.
            ObjectInputStream in = request("SecNewMessages", user.getWebID(), lastid, pass);
            final ArrayList<ChatMessage2> msgs = (ArrayList<ChatMessage2>) in.readObject();
            in.close();
            final ArrayList<OnlineUser> online = getOnline(user.getOpositeCatagory());
            // invokeAndWait makes lastid current before the next poll is scheduled.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    for (OnlineUser o : online) {
                        ids.add(o.getId());
                        names.put(o.getId(), o.getName());
                    }
                    // The list is replaced only when the id sequence changes: [3,7] becoming [7,3]
                    // counts as a change, while identical lists leave the selection alone.
                    if (!ids.equals(online_ids)) {
                        users.setListData(online.toArray());
                        online_ids = ids;
                    }
                    for (SingleChatBox box : boxes) {
                        // A successful poll restores the normal colors of a box marked as
                        // disconnected.
                        if (box.dissconnetednow) {
                            box.dissconnetednow = box.dissconnetednow2 = false;
                            box.messages.setBackground(Color.white);
                            box.btnp.setBackground(UIManager.getColor("Panel.background"));
                        }
                        for (ChatUserButton b : box.openChats) {
                            b.connected = ids.contains(b.getId());
                        }
                    }
                    for (ChatMessage2 m : msgs) {
                        // Math.max keeps lastid from moving back if messages arrive out of id
                        // order.
                        lastid = Math.max(lastid, m.getId());
                        receive(m);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, in either request or in the Swing update, marks every box disconnected.
            e.printStackTrace(logwri);
            for (SingleChatBox box : boxes) {
                box.notifyDisconnect(box);
            }
        }
    }

    /**
     * Brings a new message into its sender's tab.
     */
    void receive(ChatMessage2 m) {
        int from = m.getFrom();
        String from_name = names.containsKey(from) ? names.get(from) : "" + from;
        if (boxes.isEmpty()) {
            // The first message to arrive creates the window for its sender.
            boxes.add(new SingleChatBox(from, from_name, (int) m.getId(), user, this, sd));
        }
        SingleChatBox box = boxes.get(0);
        ChatUserButton b = box.getButton(from);
        if (b == null) {
            b = new ChatUserButton(from_name, from, m.getPatient());
            box.addButton(b);
        }
        // A hidden window switches to this sender's tab; a visible one keeps its current tab.
        if (!box.isVisible()) {
            box.activateButton(b);
            box.selectTxt();
        }
        b.addToList(m);
        // These fields belong to the shared window, so they track the newest message from any
        // sender.
        box.last_id = (int) m.getId();
        box.lastGet = System.currentTimeMillis();
        String code = getTCodeFromMessage(m.getMessage());
        if (code != null) {
            b.setJoinmeCode(code);
            // Only when the box's id equals the sender does the code become the box's tech_code
            // and enable the screen button.
            if (box.id == from) {
                box.tech_code = code;
                box.screen.setEnabled(true);
            }
        }
        // Messages from the box's current id are drawn at once; any other sender's tab blinks
        // instead.
        if (box.id == from) {
            box.updateChat(b);
        } else {
            b.startNotify();
        }
        n.notifySound();
        // For Reader users, each message restarts a repeating sound every 60 seconds, starting 60
        // seconds after the message; only the next message's cancel stops it.
        if (user.getCategory().equalsIgnoreCase("Reader")) {
            if (idle != null) {
                idle.cancel();
            }
            idle = new Timer();
            idle.schedule(new TimerTask() {
                public void run() {
                    n.notifySound();
                }
            }, 60000, 60000);
        }
    }

    void restActive() {
        lastAtive = System.currentTimeMillis();
    }

    int getFontWith() {
        return 12;
    }

    String formatMessage(ChatMessage2 m, ChatBox box, String name) {
        // Builds one table row: the sender in bold, the time in gray, then the message as raw
        // HTML. This user's own messages show the user's name, others show the name passed in.
        String from = m.getFrom() == user.getWebID() ? user.getName() : name;
        return "<tr><td valign='top' nowrap><b>" + from + "</b></td>"
                + "<td valign='top' nowrap style='color:gray'>" + F.formatTime(new Date(m.getTime())) + "</td>"
                + "<td>" + m.getMessage() + "</td></tr>";
    }

    void updateText(ChatBox box) {
        // Rebuilds the whole table from mlist on every call, with a 12 px font.
        String msgs = "<table width='100%' style='font-size:" + getFontWith() + "px;'>";
        for (ChatMessage2 m : box.mlist) {
            msgs += formatMessage(m, box, box.name);
        }
        box.messages.setText(msgs + "</table>");
    }

    Date datetime2(String d) throws ParseException {
        // Expects four-digit year, month and day joined by hyphens, then 24-hour hour and minutes;
        // any other text throws ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d);
    }

    String datetime(Date d) {
        return F.formatDateTime(d);
    }

    String getNewAuthCode() {
        String code = chatUtils.readURL("encrypt/getauthcode.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                + "&pass=" + URLEncoder.encode(passEnc)).trim();
        // A blank reply becomes null.
        return code.isEmpty() ? null : code;
    }

    void exitUC(Main m, String msg) {
        // Shows the message, stops the scheduler, disposes every window and ends the process.
        JOptionPane.showMessageDialog(null, msg, "Chat", JOptionPane.WARNING_MESSAGE);
        m.es.shutdownNow();
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
        System.exit(0);
    }

    String getTCodeFromMessage(String message) {
        return getTCodeFromLink(message);
    }

    String getTCodeFromLink(String link) {
        // Takes the run of word characters and hyphens after join.me/, so "see join.me/ab-12 now"
        // yields ab-12; null or no match yields null.
        Matcher m = Pattern.compile("join\\.me/([\\w-]+)").matcher(link == null ? "" : link);
        return m.find() ? m.group(1) : null;
    }
}
