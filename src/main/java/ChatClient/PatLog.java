/*
 * Runs one patient-log window of the chat client: a ChatBox subclass that shows a patient's log,
 * sends typed or canned text to the server, and offers buttons to clear, restore, snapshot, pass
 * the patient on, view info, view the patient screen, log events and list facility reminders. The
 * main constructor builds the window, registers it in caller.loglist and places it on screen from
 * its position in that list. openLog then shows the window and calls startLog, which posts a
 * connect message and schedules reminder dialogs on dc_timer. Most server requests go through u
 * and carry the user's web ID, the patient ID and a password value. postchat sends on caller.es
 * and returns to the Swing thread through invokeLater to update the view, while closeLog and
 * endLog drop the window from caller.loglist, hide it and cancel dc_timer.
 */
package ChatClient;

import chat.ChatMessage3;
import chat.ChatUser;
import chat.F;
import chat.OnlineUser;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatLog extends ChatBox {

    /**
     * Button that opens the dialog for passing the patient to another technologist.
     */
    ChatButton swap;
    int temp_pid;
    /**
     * Holds the reminder tasks from startLog; it is cancelled before startLog builds a new one and
     * again when the log is closed or ended, since a cancelled Timer takes no new tasks.
     */
    Timer dc_timer;

    /**
     * Only marks the box as a patient log; none of the window parts built by the other constructor
     * exist afterwards.
     */
    public PatLog() {
        this.isPatLog = true;
    }

    /**
     * Sends the text box contents to everyone (recipient 0) without reloading the log.
     */
    @Override
    public void postChat() {
        //if empty textbox 
        if (txt.getText().trim().isEmpty()) {
            txt.setText("");//reset all text. 
            return;
        }
        // Stamps caller.lastAtive with the send time before the box is cleared and the text
        // posted.
        caller.lastAtive = System.currentTimeMillis();
        // The text is copied before the box is cleared, so the worker gets the message even if the
        // user keeps typing; on failure it is put back.
        final String to_send = txt.getText();
        txt.setText("");
        postchat(to_send, 0, false);
    }

    /**
     * Same send path as postChat, but for text passed in, which leaves the text box untouched.
     */
    @Override
    public void postchat(String to_send) {
        postchat(to_send, 0, false);
    }

    /**
     * Posts to_send to postlog.jsp on caller.es, so the network call stays off the Swing thread.
     * to is the recipient ID (0 for all, a technologist's ID when passing the patient), and
     * refresh chooses between reloading the whole log and appending only this message once the
     * server has answered.
     */
    public void postchat(final String to_send, final int to, final boolean refresh) {
        caller.es.submit(new Runnable() {
            public void run() {
                try {
                    URLConnection con = u.getServletConnection("postlog.jsp");
                    OutputStream outstream = con.getOutputStream();
                    // The fields go out as web ID, recipient, patient, message, password; the
                    // server side must read them in this same order.
                    ObjectOutputStream oos = new ObjectOutputStream(outstream);
                    oos.writeInt(user.getWebID());
                    oos.writeInt(to);
                    oos.writeInt(patient);
                    Main.logwri.println("P: " + patient);
                    oos.writeObject(to_send);
                    oos.writeObject(caller.pass);
                    oos.close();
                    outstream.close();
                    //read response. 
                    InputStream inputStream = null;
                    // Opening the response stream waits for the server's answer; an exception here
                    // goes to the catch, so the message is not shown as sent.
                    inputStream = con.getInputStream();
                    inputStream.close();
                    oos.close();
                    outstream = null;
                    inputStream = null;
                    con = null;
                    oos = null;
                    // View updates are handed back to the Swing thread because this code runs on a
                    // worker.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Within this class refresh is true only from startLog, where the
                            // whole log is reloaded so earlier messages appear too.
                            if (refresh) {
                                getPatLog(caller);
                            } else {
                                updateChat(to_send);
                            }
                            scrollDown();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace(Main.logwri);
                    // The text is handed back to the box so that it is not lost.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Unsent text goes before whatever the user typed since, e.g. a failed
                            // "hi" with "there" now in the box gives "hithere".
                            txt.setText(to_send + txt.getText());
                            JOptionPane.showMessageDialog(PatLog.this, "Message not sent", "Patient Log", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        });
    }

    public void showPatInfo() {
        openUSMON(3);

    }

    /**
     * Asks is_mngr.jsp whether the user has the mngr flag for this patient; if so it opens
     * openUSMON with code 11, otherwise it fetches getprotocols.jsp and shows the reply in a 400
     * by 300 patInfo window titled Hospital Protocols. A reply that does not parse as JSON, or
     * lacks mngr, ends in the empty catch and shows nothing.
     */
    public void showprotocols() {
        String res = "";
        // Math.random() in rand gives each request a different URL, so a cache cannot answer with
        // an old reply.
        res = u.readURL("encrypt/is_mngr.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                + "&pid=" + patient + "&pass=" +URLEncoder.encode( caller.passEnc));
        try {
            JSONObject obj = new JSONObject(res);
            if (obj.getBoolean("mngr")) {
                openUSMON(11);
            } else {
                res = u.readURL("encrypt/getprotocols.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                        + "&pid=" + patient + "&pass=" + URLEncoder.encode( caller.passEnc));
                patInfo info = new patInfo();
                info.Initalize(res, 400, 300, "Hospital Protocols");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the whole message list from getpatlog.jsp, then redraws through caller.updateText
     * and scrolls to the bottom. The redraw runs even when the request or parsing fails, because
     * the empty catch sits before it.
     */
    public void getPatLog(Main caller) {
        try {
            String res = "";
            res = u.readURL("encrypt/getpatlog.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                    + "&pid=" + patient + "&pass=" +URLEncoder.encode( caller.passEnc));
            System.gc();
            // A plain "error" reply, in any letter case and with spaces trimmed, makes caller exit
            // the client with a re-login message.
            if (res.trim().equalsIgnoreCase("error")) {
                caller.exitUC(caller, "Please Re-login after password got changed");
                return;
            }
            JSONArray ar = new JSONArray(res);
            // The old list is cleared only when the server returns at least one entry, so an empty
            // array leaves the shown messages as they were.
            if (ar.length() > 0) {
                mlist.clear();
                for (int x = 0; x < ar.length(); x++) {
                    // Keys: f sender, t recipient, p patient, id message ID, r equal to 1 for
                    // open-as-room; these use opt getters and give 0 when absent. m and c use
                    // throwing getters, so a missing text or time stops the loop with only the
                    // entries read so far in mlist.
                    JSONObject o = ar.getJSONObject(x);
                    ChatMessage3 m = new ChatMessage3();
                    m.setFrom(o.optInt("f"));
                    m.setTo(o.optInt("t"));
                    m.setPatient(o.optInt("p"));
                    m.setId(o.optLong("id"));
                    m.setMessage(o.getString("m"));
                    m.setTime(o.getLong("c"));
                    m.setOpenAsRoom(o.optInt("r") == 1);
                    mlist.add(m);
                }
            }

        } catch (Exception e) {
        }
        caller.updateText(this);
        scrollDown();
    }

    /**
     * Builds the full patient-log window for patient id. The window is added to caller.loglist
     * first, and its index in that list sets its screen position; the session ID for screen
     * viewing is fetched here if not already set.
     */
    public PatLog(int id, String name, int last_id, ChatUser user, final Main caller, SpellDictionary sd) {
        super();
        this.isPatLog = true;
        this.id = id;
        this.name = name;
        this.last_id = last_id;
        this.user = user;
        this.caller = caller;
        // For a log the patient ID is the same as the box ID.
        patient = id;
        // Starts in status 2, the same value the window listener sets on deactivation.
        status = 2;
        caller.loglist.add(this);
        System.out.println(Main.now() + "Open log Box " + caller.loglist.size());
        // index is this window's place among open logs, counting from 0.
        int index = caller.loglist.size() - 1;
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // wC is how many 320-pixel columns fit across the screen, e.g. 6 on a 1920-wide screen.
        int wC = (int) (dim.getWidth() / 320);
        int indexBase = index % wC;
        // With wC 6, slots 0 to 11 keep their values, but index 12 gives indexBase 0 and 12 % 7 =
        // 5, so that window reuses slot 5.
        index = index % ((indexBase + 1) * (wC + 1));
        // If the second-row offset of 297 pixels per slot would pass the screen width, the slot
        // wraps into the first row, e.g. slot 13 with wC 6 gives 7 * 297 = 2079, which is at least
        // 1920, so it becomes 13 % 6 = 1.
        if ((index - wC) * 297 >= dim.getWidth()) {
            index = index % wC;
        }
        Main.logwri.println("index " + index + " ex " + wC);

        setSize(new Dimension(520, 410));
        setMinimumSize(new Dimension(340, 410));
        setPreferredSize(new Dimension(550, 410));

        // Windows for client ID 5800 stay on top and are laid out from the right: on a 1920 by
        // 1080 screen slot 0 lands at x = 30 + 1920 - 520 = 1430 and y = 1080 - 410 - 30 = 640.
        if (user.getClientID() == Integer.valueOf("5800")) {
            this.setAlwaysOnTop(true);

            if (index < wC) {//row 1
                this.setLocation(30 + (int) dim.getWidth() - (index * 380) - this.getWidth(), ((int) dim.getHeight() - this.getHeight() - 30));

            } else {
                this.setLocation(30 + ((index - wC) * 380) - this.getWidth(), 5);//next row 
            }
        } else {
            // Other clients fill from left to right at 380 pixels per slot: slot 3 sits at x 1170,
            // y 5, and slots from wC on go to a second row at y 400.
            if (index < wC) {//row 1
                this.setLocation(30 + (index * 380), 5);
            } else {
                this.setLocation(30 + ((index - wC) * 380), 400);//next row 
            }
        }
        messages.setContentType("text/html");
        messages.setEditable(false);
        if (this.name.isEmpty()) {
            updatePnameDo();
        }
        int x = this.getLocation().x;
        int y = this.getLocation().y;
        // A window off either side edge is moved near the right edge; 300 * index is always even,
        // so the % 2 term is 0 and x becomes screen width minus 270, e.g. 1650 on a 1920-wide
        // screen.
        if (x > dim.getWidth() - 300 || x < 0) {
            this.setLocation(30 + (int) dim.getWidth() - (300 + (300 * index) % 2), y);
        }
        //should show full window
        x = this.getLocation().x;
        y = this.getLocation().y;
        // A window at y 20 or less, or within 200 pixels of the bottom, moves to y 120 and 30
        // pixels to the right; a first-row window of the default layout starts at y 5, so slot 0
        // ends at (60, 120).
        if (y > dim.getHeight() - 200 || y <= 20) {
            this.setLocation(30 + x, 120);//same x + new y
        }
        Container c = this.getContentPane();

        canned_list = new JComboBox(caller.canned_text);
        canned_list.setSize(220, 25);
        canned_list.setPreferredSize(new Dimension(200, 25));
        canned_list.setMinimumSize(new Dimension(200, 25));
        canned_list.setMaximumSize(new Dimension(200, 25));
        canned_list.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is skipped: any other choice copies its text into the box and resets the
                // list to 0, and that reset fires this listener again, which returns at once here.
                if (canned_list.getSelectedIndex() <= 0) {
                    return;
                }
                txt.setText((String) canned_list.getSelectedItem());
                canned_list.setSelectedIndex(0);
                txt.requestFocus();
            }
        });
        messages.setBackground(Color.white);
        pane = new JScrollPane();
        pane.setViewportView(messages);
        pane.setMinimumSize(new Dimension(265, 230));
        pane.setMaximumSize(new Dimension(245, 980500));
        System.out.println("widh: "+this.getWidth());

        ScrollArea txtpane = new ScrollArea();
        txtpane.setViewportView(txt);

        JPanel notif_panel = new JPanel(new BorderLayout());
        notif_panel.add(typing, BorderLayout.NORTH);
        notif_panel.add(uploading, BorderLayout.SOUTH);
        this.txtgpanel.add(notif_panel, BorderLayout.NORTH);
        this.txtgpanel.add(txtpane, BorderLayout.CENTER);

        edit_canned_text = new JButton("Edit");
        edit_canned_text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editCannedText();
            }
        });
        JPanel pan = new JPanel(new BorderLayout());
        pan.add(canned_list, BorderLayout.CENTER);
        pan.add(edit_canned_text, BorderLayout.EAST);
        txtgpanel.add(pan, BorderLayout.SOUTH);

        this.main.setLayout(new BorderLayout());
        // The button bar holds, in order, clear, restore, snapshot, pass, info, screen, the
        // patient label, Events and, unless Main.eegcontrollog is set, Facility Reminders.
        btnp = new JPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
        btnp.setSize(400, 37);
        btnp.setPreferredSize(new Dimension(400, 37));

        clear = new ChatButton();
        clear.setToolTipText("Clear Log");
        clear.setSize(30, 30);
        clear.setIcon(new ImageIcon(getClass().getResource("clear.jpg")));
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearChat();
            }
        });
        btnp.add(clear);

        restoreChat = new ChatButton();
        restoreChat.setIcon(new ImageIcon(getClass().getResource("restore.png")));
        restoreChat.setToolTipText("Restore Log");
        restoreChat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Restore reloads the full log from the server.
                getPatLog(caller);
            }
        });
        btnp.add(restoreChat);

        saveScreen = new ChatButton();
        saveScreen.setIcon(new ImageIcon(getClass().getResource("saver.png")));
        saveScreen.setToolTipText("Save Snapshot");
        btnp.add(saveScreen);
        saveScreen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showSaveShotDialog();
            }
        });
        swap = new ChatButton();
        swap.setIcon(new ImageIcon(getClass().getResource("swap.png")));
        swap.setToolTipText("Pass for another Tech");
        btnp.add(swap);
        swap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                passForAnother();
            }
        });
        ChatButton info_btn = new ChatButton();
        info_btn.setIcon(new ImageIcon(getClass().getResource("info.png")));
        info_btn.setToolTipText("Information");
        btnp.add(info_btn);
        info_btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPatInfo();
            }
        });

        screen = new ChatButton();
        screen.setIcon(new ImageIcon(getClass().getResource("screen.jpg")));
        screen.setToolTipText("View Patient Screen");
        btnp.add(screen);
        screen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Opens a viewer of the patient's screen through SCreenConnect, using the session
                // ID read further down at construction.
                SCreenConnect sc = new SCreenConnect(0, F.fixInt(patient), true);
                sc.updateSeeting(session_id);
                sc.startViewing(name, session_id, Main.user.getName(), null, true);
            }
        });

        // A session ID under 6 characters counts as missing; if the refetched and trimmed ID is
        // still that short, the screen button is disabled.
        if (session_id == null || session_id.length() < 6) {
            session_id = this.u.readURL("encrypt/getrsessionid.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                    + "&pid=" + patient + "&pass=" +URLEncoder.encode( caller.passEnc));
            System.out.println("ChatClient.PatLog.<init>()" + session_id);
            System.out.println("ChatClient.PatLog.<init>()encrypt/getrsessionid.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                    + "&pid=" + patient);
            if (session_id != null) {
                session_id = session_id.trim();
                if (session_id.length() < 6) {
                    screen.setEnabled(false);
                }
            }
        }

        btnp.add(lbl_patient);
        // The events dialog is built once with the window and shown again on each click.
        final AddEvents eventlog = new AddEvents(caller, this);
        JButton events = new JButton("Events");
        btnp.add(events);
        events.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eventlog.setVisible(true);
            }
        });
        //reminders
        if (!Main.eegcontrollog) {
            JButton reminders = new JButton("Facility Reminders");
            btnp.add(reminders);
            reminders.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showReminders();
                }
            });

        }

        JPanel toppanel = new JPanel(new BorderLayout());
        toppanel.add(btnp, BorderLayout.CENTER);
        this.main.add(toppanel, BorderLayout.NORTH);
        JSplitPane split = new JSplitPane(javax.swing.JSplitPane.VERTICAL_SPLIT);
        split.setTopComponent(pane);
        split.setBottomComponent(txtgpanel);

        main.add(split, BorderLayout.CENTER);
        c.add(main);
        this.setTitle(caller.ceegname + " for patient : " + name);
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource("logo.gif")));  
        // Later icon checks override earlier ones, so a server URL containing both pronerve and
        // test ends with the test icon.
        if(u.urlStr!=null && u.urlStr.contains("pronerve"))
            this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource("pro_small.png")));
        if(u.urlStr!=null && u.urlStr.contains("test"))
            this.setIconImage(Toolkit.getDefaultToolkit().createImage(
                getClass().getResource("testlogo.png")));

        // Text size follows caller's font width plus 2.
        txt.setFont(new Font("SansSerif", Font.PLAIN, caller.getFontWith() + 2));
        // Any key release marks the box as typed and stamps lasttype; Enter also sends through
        // postChat.
        txt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                status = 1; //typed
                lasttype = System.currentTimeMillis();
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    postChat();
                }
            }
        });

        // Closing is left to the window listener so that beforeClose can ask first.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // status tracks the window state: 0 active, 1 typed or restored, 2 not focused, 3 opened
        // or minimised.
        this.addWindowListener(new WindowListener() {
            public void windowClosing(WindowEvent e) {
                beforeClose();
            }

            public void windowOpened(WindowEvent e) {
                status = 3;
            }

            public void windowClosed(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
                status = 3;
                Main.logwri.println("windowIconified");
            }

            public void windowDeiconified(WindowEvent e) {
                status = 1;
                Main.logwri.println("windowDeiconified");
            }

            public void windowActivated(WindowEvent e) {
                status = 0;//active
                scrollDown();
            }

            public void windowDeactivated(WindowEvent e) {
                status = 2;
            }
        });
        lbl_patient.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Spell checking of the text box runs against the dictionary passed in.
        JTextComponentSpellChecker sc = new JTextComponentSpellChecker(sd);
        sc.startAutoSpellCheck(txt);
        // The drag-and-drop listener gets the box ID, the patient ID and this box.
        myDragDropListener.setId(id);
        myDragDropListener.setPid(patient);
        myDragDropListener.setBox(this);
            // Activated links in the log open in the system browser; a link with no URL, or a
            // desktop without the browse action, does nothing beyond logging.
            messages.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String ref = evt.getURL() == null ? null : evt.getURL().toString();
                    Main.logwri.println("reference to scroll to = " + ref);
                    if (ref != null && ref.length() > 0) {
                        Desktop desktop = Desktop.getDesktop();
                        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                            System.err.println("Desktop doesn't support the browse action (fatal)");
                            return;
                        }
                        try {
                            URI uri = new URI(ref);
                            desktop.browse(uri);
                        } catch (Exception je) {
                            System.err.println(je.getMessage());
                        }
                    }

                }
            }
        });

        System.out.println(Main.now() + "done OPen ceeg Box");
    }

    /**
     * Shows the window without taking focus and starts the log; then, on the Swing thread, it lays
     * the window out, packs it and makes it focusable again.
     */
    public void openLog() {
        // The window is non-focusable while first shown, so it does not take keyboard focus when
        // it appears.
        this.setFocusableWindowState(false);
        this.setResizable(true);
        this.setVisible(true);
        startLog(this);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                doLayout();
                validate();
                pack();
                setFocusableWindowState(true);
            }
        });
    }

    /**
     * Called from windowClosing, since the default close operation does nothing.
     */
    public void beforeClose() {
        int x = javax.swing.JOptionPane.showConfirmDialog(this,
                "Are you sure you want to close out the " + caller.ceegname + " for " + name + "? ",
                "Closing ...",
                JOptionPane.YES_NO_OPTION);
        // Only YES closes the log; NO or dismissing the dialog keeps the window open.
        if (x != JOptionPane.YES_OPTION) {
            setVisible(true);
        } else {
            closeLog();
        }
    }

    /**
     * Ends the log: after a YES and a non-null auth code from caller, it opens endlog.jsp in the
     * browser with that code, and only if that succeeds does it post the ended message, cancel
     * reminders, drop the box from caller.loglist and hide it. Unlike closeLog, it sends no
     * closelog.jsp request.
     */
    public void endLog() {
        int x = JOptionPane.showConfirmDialog(this,
                "Are you sure you want to DC?\nThis will completely close out the log for " + name + "? ",
                "Ending ...",
                JOptionPane.YES_NO_OPTION);
        // As in beforeClose, only YES goes on.
        if (x != JOptionPane.YES_OPTION) {
            setVisible(true);
            return;
        }
        String authcode = caller.getNewAuthCode();
        // A null auth code stops here with the log still open.
        if (authcode == null) {
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        // Without a browser the end page cannot open: returning here leaves the log open and posts nothing.
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            System.err.println("Desktop doesn't support the browse action (fatal)");
            return;
        }
        try {
            URI uri = new URI(u.getDomain() + "/db/users/endlog.jsp?" + "id=" + user.getWebID() + "&pid=" + patient + "&auth=" + authcode);
            desktop.browse(uri);
        } catch (Exception e) {
            // If the URI is malformed or browsing fails, the log stays open and nothing is posted.
            e.printStackTrace(Main.logwri);
            return;
        }
        postchat("Patient Log has been ended by " + user.getName(), 0, false);
        if (dc_timer != null) {
            try {
                dc_timer.cancel();
            } catch (Exception e) {
            }
        }
        caller.loglist.remove(this);
        Main.logwri.println(caller.boxes.size());
        setVisible(false);
    }

    /**
     * Posts the closed message through the worker, sends closelog.jsp on the calling thread, then
     * removes the box from caller.loglist, hides it and cancels any reminders.
     */
    public void closeLog() {
        postchat("Patient Log has been closed by " + user.getName(), 0, false);
        u.readURL("encrypt/closelog.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                + "&pid=" + patient + "&pass=" + URLEncoder.encode( caller.passEnc));
        caller.loglist.remove(this);
        Main.logwri.println(caller.boxes.size());
        setVisible(false);
        if (dc_timer != null) {
            try {
                dc_timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends event code i for this patient to postEvent.jsp; the reply is ignored.
     */
    public void postEvent(int i) {
        u.readURL("encrypt/postEvent.jsp?rand=" + Math.random() + "&i=" + i + "&id=" + user.getWebID()
                + "&pid=" + patient + "&pass=" + URLEncoder.encode( caller.passEnc));
    }
    /**
     * Plays and stops the reminder sound.
     */
    Notify n = new Notify();
    /**
     * Filled by passForAnother and read by passTo, so passTo depends on passForAnother having run.
     */
    JList tech_list;

    /**
     * Posts the connect message with refresh set, so the whole log reloads once it is sent, then
     * reads startlog.jsp. While the log is not ended, it saves the reminder array in arr and
     * schedules one dialog per entry, at that entry's date d, on a new dc_timer. The log parameter
     * is not used.
     */
    public void startLog(final PatLog log) {
        postchat(user.getName() + " connected to log of patient " + name, 0, true);
        String res = u.readURL("encrypt/startlog.jsp?rand=" + Math.random() + "&id=" + user.getWebID()
                + "&pid=" + patient + "&pass=" + URLEncoder.encode( caller.passEnc));
        try {
            JSONObject obj = new JSONObject(res);
            int ndc = obj.getInt("ndc");
            if (ndc == 0) {//not end
                Date dc = new Date(obj.getLong("dc"));
                Date alert = new Date(obj.getLong("alert"));
                // arr is kept for showReminders, while each task copies its own title and message.
                arr = obj.getJSONArray("arr");
                if (dc_timer != null) {
                    try {
                        dc_timer.cancel();
                    } catch (Exception e) {
                    }
                }
                // java.util.Timer runs a task scheduled for a past date right away and runs tasks
                // one at a time on a single thread, so an open dialog holds back later reminders
                // until it is answered.
                if (arr != null) {// new timer
                    dc_timer = new Timer();
                    for (int x = 0; x < arr.length(); x++) {
                        JSONObject o = arr.getJSONObject(x);
                        Date d = caller.datetime2(o.getString("d"));
                        final String s = o.getString("s");//title
                        final String a = o.getString("a");//msg
                        dc_timer.schedule(new TimerTask() {
                            public void run() {
                                // The dialog has no parent window; choice 0 acknowledges, and any
                                // other result, including closing the dialog, counts as a
                                // 30-minute snooze.
                                String[] buttons = {"Acknowledged", "Remind in 30 minutes"};
                                n.notifySound();
                                int r = JOptionPane.showOptionDialog(null, "<html>" + a + "<br/>Please acknowledge you received this message</html>",
                                        s, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);
                                if (r == 0) {
                                    n.closeSound();
                                    postchat("The technologist currently monitoring acknowledged the latest reminder  \"" + a + "\"", 0, false);
                                } else {
                                    postchat("The technologist currently monitoring requested a reminder in an additional 30 minutes \"" + a + "\"", 0, false);
                                    n.closeSound();
                                    // Each snooze schedules the follow-up dialog again.
                                    // 1800000 ms = 30 minutes.
                                    class Snooze extends TimerTask {
                                        public void run() {
                                            n.notifySound();
                                            String[] buttons = {"Acknowledged", "Remind in 30 minutes"};
                                            int r = JOptionPane.showOptionDialog(null, "<html>" + a + "<br/>Please acknowledge you received this message</html>",
                                                    s, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, buttons, buttons[0]);
                                            if (r == 0) {
                                                n.closeSound();
                                                postchat("The technologist currently monitoring acknowledged the latest reminder  \"" + a + "\"", 0, false);
                                            } else {
                                                n.closeSound();
                                                postchat("The technologist currently monitoring requested a reminder in an additional 30 minutes \"" + a + "\"", 0, false);
                                                dc_timer.schedule(new Snooze(), 1800000);
                                            }
                                        }
                                    }
                                    dc_timer.schedule(new Snooze(), 1800000);//additional 1/2 hour

                                }
                            }
                        }, d);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a modal list of technologists, filled on the Swing thread by caller.updateTechList
     * with argument 0; any click in the list calls passTo.
     */
    public void passForAnother() {

        final JDialog d = new JDialog(PatLog.this, "Pass Patient", true);
        d.setLayout(new BorderLayout());
        tech_list = new JList();
        tech_list.setPreferredSize(new Dimension(265, 310));
        tech_list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                passTo(d);
            }
        });
        JScrollPane sp = new JScrollPane();
        tech_list.setPreferredSize(new Dimension(250, 9340));
        tech_list.setMinimumSize(new Dimension(250, 9340));
        tech_list.setMaximumSize(new Dimension(250, 9400));
        sp.setPreferredSize(new Dimension(250, 340));
        sp.setMinimumSize(new Dimension(250, 340));
        sp.setMaximumSize(new Dimension(250, 3400));
        sp.setViewportView(tech_list);
        d.add(sp, BorderLayout.CENTER);
        sp.doLayout();
        d.add(new JLabel(" "), BorderLayout.SOUTH);
        Point x = new Point(this.getLocation().x + 160, this.getLocation().y + 50);
        d.setLocation(x);
        d.setPreferredSize(new Dimension(290, 370));
        d.setMinimumSize(new Dimension(260, 360));
        d.setSize(new Dimension(290, 370));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                caller.updateTechList(tech_list, 0);
                d.setVisible(true);
                sp.validate();
                d.doLayout();
                d.validate();
                d.repaint();
            }
        });
    }

    /**
     * Passes the patient to the technologist selected in tech_list after a YES, by posting a
     * passed message addressed to that technologist's ID. It hides the dialog and returns false if
     * nothing is selected or the user declines; true means the message was queued, not that the
     * server accepted it.
     */
    public boolean passTo(final JDialog d) {
        final String tech_name;
        if (tech_list.getSelectedValue() == null) {
            d.setVisible(false);
            return false;
        }
        OnlineUser tech = (OnlineUser) tech_list.getSelectedValue();

        int res = javax.swing.JOptionPane.showConfirmDialog(this,
                "Are you sure you want to pass " + caller.ceegname + " for patient :"
                + name + " to " + tech.getName() + "?",
                "Confirm Passing Patient",
                JOptionPane.YES_NO_OPTION);
        if (res != JOptionPane.YES_OPTION) {
            d.setVisible(false);
            return false;
        }
        d.setVisible(false);

        tech_name = tech.getName();
        postchat("cEEG Log passed to " + tech_name, tech.getId(), false);

        return true;

    }

    /**
     * Starting this class runs the client's Main.main with the same arguments.
     */
    public static void main(String[] args){
        Main.main(args);
    }
    /**
     * Reminder entries from the last startLog run whose reply had ndc 0; stays null otherwise.
     */
    JSONArray arr;

    /**
     * Lists the saved reminders in an HTML table of message and formatted date. The header is
     * added on the first entry only, and x > 0 means arr had entries; an empty array shows "No
     * reminders", and a null arr shows an empty message.
     */
    public void showReminders() {
        String msg = "";
        if (arr != null) {
            int x = 0;
            for (; x < arr.length(); x++) {
                try {
                    JSONObject o = arr.getJSONObject(x);
                    Date d = caller.datetime2(o.getString("d"));
                    o.getString("s");//title
                    final String a = o.getString("a");//msg
                    if (x == 0) {
                        msg += "<html><body>"
                                + "<table>";
                    }
                    msg += "<tr>"
                            + "<th>" + a + "</th>"
                            + "<th>" + caller.datetime(d) + "</th>"
                            + "</tr>";
                } catch (Exception e) {
                }
            }
            if (x > 0) {
                msg += "</table></body></html>";
            } else {
                msg = "No reminders";
            }
        }
        JOptionPane.showMessageDialog(PatLog.this, msg, "Facility Reminders", JOptionPane.PLAIN_MESSAGE);
    }
}
