/*
 * A multi-conversation chat window: each open peer gets a button in the header strip, and one
 * active conversation at a time is shown as an HTML table in the message pane, with its unsent
 * draft swapped in and out when the selection changes. The fields id, name, patient and tech_code
 * describe the active conversation; activateButton rewrites them, and sending, restoring, the
 * toolbar actions and the typing poll all read them. Outgoing text is written as a serialized
 * object stream to a server servlet, then appended to the button's local message list and
 * re-rendered. A background scheduled task posts the local typing state every few seconds and
 * shows the peer's typing indicator from the reply.
 */
package ChatClient;

import chat.ChatMessage2;
import chat.ChatUser;
import chat.Patient2;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.swing.JTextComponentSpellChecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.json.JSONObject;

public class SingleChatBox extends ChatBox {

    /**
     * Visible button strip; addButton and removeButton keep it in step with openChats so both
     * always hold the same buttons.
     */
    public JPanel chatButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Open conversations in the order they were added; this order gives getButtonIndex its result
     * and decides which button becomes active when one is closed (the first remaining).
     */
    ArrayList<ChatUserButton> openChats = new ArrayList<ChatUserButton>();
    /**
     * Header panel: the button strip sits in the centre and the toolbar at the south; its height
     * is recalculated by updateHeaderHeight as buttons are added or removed.
     */
    JPanel top = new JPanel(new BorderLayout());

    public void addButton(ChatUserButton b) {
        // Membership is tested with contains, so it depends on ChatUserButton equality; a
        // duplicate is ignored, but the header height is still recalculated.
        if (!openChats.contains(b)) {
            b.setSingleChatBox(this);
            openChats.add(b);
            chatButtons.add(b);
        }
        updateHeaderHeight();
    }

    public void removeButton(ChatUserButton b) {
        // Nothing changes unless the user confirms; on Yes the pane is cleared, the button leaves
        // both collections, and either the first remaining chat is activated or the window is
        // hidden.
        int x = JOptionPane.showConfirmDialog(null, "Are you sure you want to close chat with " + b.getUserName() + "?", "Close Chat", JOptionPane.YES_NO_OPTION);
        if (x == JOptionPane.YES_OPTION) {
            markAsSent();
            b.closeNotify();
            messages.setText("");
            messages.validate();
            messages.repaint();
            chatButtons.remove(b);
            openChats.remove(b);
            updateHeaderHeight();
            // With no chats left the window is only hidden, not disposed, so its timers keep their
            // current state.
            if (openChats.size() > 0) {
                activateButton(openChats.get(0));
            } else {
                setVisible(false);
            }
        }
    }

    /**
     * Linear search of the open chats by peer id; returns null when none matches. Several callers
     * use the result directly, so id must always point at an open button.
     */
    public ChatUserButton getButton(int id) {
        for (ChatUserButton b : openChats) {
            if (b.getId() == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * Compares by identity, unlike the equality test in addButton; when the button is not found
     * the result is openChats.size(), for example 3 with three open chats.
     */
    public int getButtonIndex(ChatUserButton cub) {
        int x = 0;
        for (ChatUserButton b : openChats) {
            if (b == cub) {
                return x;
            }
            x++;
        }
        return x;
    }

    public void activateButton(ChatUserButton b) {
        // Must run before id is reassigned below: it fetches the previously active button so its
        // draft text can be saved onto it.
        ChatUserButton old = getButton(id);
        if (old != null) {
            old.setTextC(txt.getText());
        }

        name = b.getUserName();
        setTitle(b.getUserName());
        id = b.getId();
        // The patient label is refreshed only when the new conversation has a different patient,
        // avoiding a needless updatePnameDo call.
        if (patient != b.getPid()) {
            patient = b.getPid();
            updatePnameDo();
        }
        patient = b.getPid();
        // Rendering may itself change patient, because updateChat adopts the patient of the last
        // message shown.
        updateChat(b);


        // Passing false updates the read mark without stopping the button's notifications.
        markAsSent(false);
        if (patient > 0) {
            saveScreen.setEnabled(true);
        } else {
            saveScreen.setEnabled(false);
            screen.setEnabled(false);
        }

        // A code longer than 7 characters counts as usable: it is stored in tech_code, appended to
        // the title and enables the screen button; anything shorter disables that button.
        if (b.getJoinmeCode() != null && b.getJoinmeCode().length() > 7) {
            tech_code = b.getJoinmeCode();
            setTitle(b.getUserName() + " - " + b.getJoinmeCode());
            screen.setEnabled(true);
        } else {
            screen.setEnabled(false);
        }

        // Only the selected button is drawn as active; every other open button is reset to its
        // normal look.
        for (ChatUserButton c : openChats) {
            if (c != b) {
                c.normal();
            }
        }
        b.active();

        // restore the text kept on the newly selected button, only when the selection changed

        if (old == b) {
            return;
        }
        txt.setText(b.getTextC());
    }

    /**
     * Rebuilds the whole message pane from the button's stored list; a message is skipped when its
     * id is not above the highest id already rendered, except id 0, which is always shown. Example
     * ids 5,7,6,0,8 render 5,7,0,8 and skip 6, since after 7 the highest stays 7.
     */
    public void updateChat(ChatUserButton b) {


        String msgs = "<table width='100%' style='font-size:" + caller.getFontWith() + "px;'>";
        long prev = 0;
        int mp = 0;
        for (ChatMessage2 mm : b.getMlist()) {
            if (prev >= mm.getId() && mm.getId() != 0L) {
                continue;
            }
            msgs += caller.formatMessage(mm, SingleChatBox.this, name);
            prev = Math.max(prev, mm.getId());
            // mp ends as the patient of the last rendered message, or 0 for an empty list, and
            // drives the patient handling below.
            mp = mm.getPatient();
        }

        msgs += "</table>";
        messages.setText(msgs);
        messages.revalidate();


        // Non-tech users: the button's patient always follows the last message, so a last message
        // with patient 0 resets the button to 0, disables saving and blanks the patient label.
        if (!user.getCategory().equalsIgnoreCase("tech")) {
            int patient_id = mp;
            if (b.getPid() != patient_id) {
                b.setPid(patient_id);
                patient = patient_id;
                updatePnameDo();
            }


            if (patient_id > 0) {
                if (saveScreen != null) {
                    saveScreen.setEnabled(true);
                }
            } else {
                if (saveScreen != null) {
                    saveScreen.setEnabled(false);
                }
                lbl_patient.setText("");
                lbl_patient.setToolTipText("");
            }
        } // for techs 
        else {

            // Tech users: the last message's patient is adopted only while the button has none; an
            // assigned patient is never cleared here.
            if (b.getPid() == 0) {
                int patient_id = mp;

                if (patient != patient_id) {
                    patient = patient_id;
                    updatePnameDo();
                }

                if (patient > 0) {
                    saveScreen.setEnabled(true);
                }
            }
        }
        scrollDown();
    }
    /**
     * Single-thread scheduler that runs updateStat; it is shut down when the user confirms closing
     * the window.
     */
    ScheduledExecutorService statetimer = null;

    public SingleChatBox(int initId, String name, int last_id, ChatUser user, Main caller, SpellDictionary sd) {
        super(initId, name, last_id, user, caller);
        id = initId;
        this.name = name;
        this.last_id = last_id;
        this.user = user;
        this.caller = caller;
        // status is set to 2 here and later rewritten by the window and key listeners (0
        // activated, 1 typing or restored, 2 deactivated, 3 opened or minimized).
        status = 2;
        lasttype = System.currentTimeMillis();

        // The first button is built with whatever patient holds at this point in construction.
        ChatUserButton b = new ChatUserButton(name, id, patient);
        top.add(chatButtons, BorderLayout.CENTER);
        b.setSingleChatBox(this);
        addButton(b);
        b.active();
        // A header height of 100 matches the single-row case of updateHeaderHeight.
        chatButtons.setSize(chatButtons.getWidth(), 50);
        top.setSize(new Dimension(top.getWidth(), 100));
        top.setPreferredSize(new Dimension(top.getWidth(), 100));
        top.setAlignmentX(Component.LEFT_ALIGNMENT);
        top.addMouseListener(markAdabter);
        chatButtons.addMouseListener(markAdabter);
        messages.setContentType("text/html");
        messages.setEditable(false);
        Container c = getContentPane();


        canned_list = new JComboBox(caller.canned_text);
        canned_list.setSize(200, 25);
        canned_list.setPreferredSize(new Dimension(200, 25));
        canned_list.setMinimumSize(new Dimension(200, 25));
        canned_list.setMaximumSize(new Dimension(200, 25));
        // Index 0 acts as a placeholder: choosing it does nothing, any other entry replaces the
        // input text, and the reset to 0 fires this listener again, which then returns at the
        // index check.
        canned_list.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (canned_list.getSelectedIndex() <= 0) {
                    return;
                }
                txt.setText((String) canned_list.getSelectedItem());
                canned_list.setSelectedIndex(0);
                txt.requestFocus();
            }
        });
        messages.setBackground(Color.white);
        messages.setAutoscrolls(true);

        pane = new JScrollPane();
        pane.setViewportView(messages);
        pane.setPreferredSize(new Dimension(265, 400));
        pane.setMinimumSize(new Dimension(265, 250));
        pane.setMaximumSize(new Dimension(245, 980500));
        pane.setAutoscrolls(true);
        pane.setAutoscrolls(true);

        txtgpanel.setPreferredSize(new Dimension(this.getWidth(), 120));

        // Input area: typing and uploading labels on top, the text field in the centre, the
        // canned-text list with its Edit button at the bottom.
        ChatBox.ScrollArea txtpane = new ScrollArea();
        txtpane.setViewportView(txt);
        JPanel notif_panel = new JPanel(new BorderLayout());
        notif_panel.add(typing, BorderLayout.NORTH);
        notif_panel.add(uploading, BorderLayout.SOUTH);
        txtgpanel.add(notif_panel, BorderLayout.NORTH);
        txtgpanel.add(txtpane, BorderLayout.CENTER);

        edit_canned_text = new JButton("Edit");
        edit_canned_text.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editCannedText();
            }
        });

        JPanel pan = new JPanel(new BorderLayout());
        pan.add(canned_list, BorderLayout.CENTER);
        pan.add(edit_canned_text, BorderLayout.EAST);
        txtgpanel.add(pan, BorderLayout.SOUTH);

        getp = new ChatButton();
        getp.setToolTipText("Lookup Patient");
        getp.setIcon(new ImageIcon(this.getClass().getResource("search.jpg")));
        getp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                // The lookup button is disabled while the modal patient dialog is open;
                // displayPatients re-enables it after the dialog closes.
                getp.setEnabled(false);
                displayPatients();
            }
        });
        clear = new ChatButton();
        clear.setToolTipText("Clear chat content and reset recording");
        clear.setSize(30, 30);
        clear.setIcon(new ImageIcon(this.getClass().getResource("clear.jpg")));
        preview = new ChatButton();
        preview.setIcon(new ImageIcon(this.getClass().getResource("print_preview_no_bg.png")));
        preview.setToolTipText("Preview Chat Report");
        main.setLayout(new BorderLayout());
        clear.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // The active button's stored list is emptied first so a later updateChat does not
                // render the cleared messages again.
                getButton(id).getMlist().clear();
                clearChat();
            }
        });

        btnp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        btnp.setSize(240, 37);
        btnp.setPreferredSize(new Dimension(240, 37));
        // Patient lookup is usable only by tech users; for them it is also added to the toolbar
        // further down.
        if (!user.getCategory().equalsIgnoreCase("tech")) {
            getp.setEnabled(false);
        }

        btnp.add(clear);
        btnp.add(preview);
        prev_archive = new ChatButton();
        prev_archive.setIcon(new ImageIcon(this.getClass().getResource("gallery.jpg")));
        prev_archive.setToolTipText("Preview Screenshots Archive");
        prev_archive.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                openUSMON(1);
            }
        });
        btnp.add(prev_archive);
        // The toolbar differs by category: non-tech users get a screen button plus a save button
        // that calls viewTechScreen, while tech users get patient lookup and a save button that
        // opens the save-shot dialog.
        if (!user.getCategory().equalsIgnoreCase("tech")) {

            screen = new ChatButton();
            screen.setIcon(new ImageIcon(this.getClass().getResource("screen.jpg")));
            screen.setEnabled(false);
            screen.setToolTipText("View Tech Screen");
            btnp.add(screen);
            screen.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The returned flag only ends the handler early; nothing else follows in
                    // either case.
                    if (openScreenFromButton()) {
                        return;
                    }
                }
            });
            saveScreen = new ChatButton();
            saveScreen.setIcon(new ImageIcon(this.getClass().getResource("saver.png")));
            saveScreen.setEnabled(false);
            saveScreen.setToolTipText("Save Tech Screen Snapshot");
            btnp.add(saveScreen);
            saveScreen.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    getShots.viewTechScreen(id);
                }
            });

        } else {
            btnp.add(getp);
            saveScreen = new ChatButton();
            saveScreen.setIcon(new ImageIcon(this.getClass().getResource("saver.png")));
            saveScreen.setEnabled(false);
            saveScreen.setToolTipText("Save Tech Screen Snapshot");
            btnp.add(saveScreen);
            saveScreen.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    showSaveShotDialog();
                }
            });
        }

        restoreChat = new ChatButton();
        restoreChat.setIcon(new ImageIcon(this.getClass().getResource("restore.png")));
        restoreChat.setToolTipText("Restore Chat");
        restoreChat.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                restoreChat();
            }
        });

        btnp.add(restoreChat);
        medicare.setIcon(new ImageIcon(this.getClass().getResource("red.png")));
        medicare.setToolTipText("Medicare Overlap");
        btnp.add(medicare);
        medicare.setVisible(false);
        // The user-settings button is added only for the fixed set of web IDs listed in this
        // condition.
        if (user.getWebID() == 14615 || user.getWebID() == 3122 || user.getWebID() == 41 || user.getWebID() == 912 || user.getWebID() == 516 || user.getWebID() == 343 || user.getWebID() == 194) {
            ChatButton roles = new ChatButton();
            roles.setIcon(new ImageIcon(this.getClass().getResource("user-settings-icon.png")));
            roles.setToolTipText("Preview User Settings");
            btnp.add(roles);
            roles.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent ae) {
                    showUserRoles();
                }
            });
        }

        ChatButton connection_btn = new ChatButton();
        connection_btn.setIcon(new ImageIcon(this.getClass().getResource("connction.png")));
        connection_btn.setToolTipText("Connection Status Test");
        connection_btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showStatus();
            }
        });
        btnp.add(connection_btn);

        ChatButton show_rep_btn = new ChatButton();
        show_rep_btn.setIcon(new ImageIcon(this.getClass().getResource("medical-report-icon.png")));
        show_rep_btn.setToolTipText("Reader Cases Count");
        show_rep_btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                previewRep();
            }
        });

        btnp.add(show_rep_btn);

        ChatButton alert = new ChatButton();
        alert.setIcon(new ImageIcon(this.getClass().getResource("alert.png")));
        alert.setToolTipText("Send Alert");
        btnp.add(alert);
        alert.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showALert();
            }
        });
        btnp.add(lbl_patient);
        top.add(btnp, BorderLayout.SOUTH);
        main.add(top, BorderLayout.NORTH);

        // Messages above, input below; the divider starts 320 pixels from the top.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setDividerLocation(320);

        txtgpanel.setSize(new Dimension(this.getWidth(), 120));
        txtgpanel.setPreferredSize(new Dimension(this.getWidth(), 120));
        txtgpanel.setMinimumSize(new Dimension(this.getWidth(), 100));
        txtpane.setSize(new Dimension(this.getWidth(), 70));
        txtpane.setPreferredSize(new Dimension(this.getWidth(), 70));
        txtpane.setMinimumSize(new Dimension(this.getWidth(), 40));
        split.setTopComponent(pane);
        split.setBottomComponent(txtgpanel);
        Main.logwri.println("TXT height: " + txt.getHeight());

        main.add(split, BorderLayout.CENTER);
        c.add(main);


        setSize(710, 640);
        setPreferredSize(new Dimension(710, 640));
        setMinimumSize(new Dimension(320, 490));
        setResizable(true);
        setTitle(name);
        setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("logo.gif")));
        if (u.urlStr != null && u.urlStr.contains("pronerve")) {
            setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("pro_small.png")));
        }
        // The input font is one point larger than the size used for the rendered message table.
        txt.setFont(new Font("SansSerif", Font.PLAIN, caller.getFontWith() + 1));
        Main.logwri.println("fs: " + txt.getFont().getSize());
        txt.addKeyListener(new KeyAdapter() {

            // Each key release records this box as the caller's active one and the typing time;
            // Enter sends the current text, and any key silences the active button's notification
            // and the sound.
            public void keyReleased(KeyEvent e) {
                caller.activebox = id;
                status = 1;
                lasttype = System.currentTimeMillis();
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    postChat();
                }

                ChatUserButton c = getButton(id);
                if (c != null) {
                    c.closeNotify();
                    c.stopNotify();
                }
                caller.n.closeSound();

            }
        });
        // Closing is left to windowClosing, which asks for confirmation and on No shows the window
        // again, so a declined close leaves everything running.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowListener() {

            public void windowOpened(WindowEvent e) {
                status = 3;
            }

            public void windowClosing(WindowEvent e) {
                markAsSent(true);
                int x = JOptionPane.showConfirmDialog(null, "Are you sure you want to close this \n chat session with " + name + "? ", "Closing ...", JOptionPane.YES_NO_OPTION);
                if (x != JOptionPane.YES_OPTION) {
                    e.getWindow().setVisible(true);

                } else {
                    ChatUserButton cub = getButton(id);
                    if (cub != null) {
                        cub.closeNotify();
                    }
                    SingleChatBox.this.setVisible(false);
                    if (f != null) {
                        f.setVisible(false);
                    }

                    // The typing timer is interrupted with shutdownNow, while scheduler gets
                    // streamingNow = false and a plain shutdown, which lets a task already running
                    // finish.
                    if (statetimer != null) {
                        try {
                            statetimer.shutdownNow();
                        } catch (Exception s) {
                        }
                    }
                    if (scheduler != null) {
                        try {
                            streamingNow = false;
                            scheduler.shutdown();
                        } catch (Exception s) {
                        }
                    }

                    if (broadcastChecker != null) {
                        try {
                            broadcastChecker.shutdownNow();
                        } catch (Exception s) {
                        }
                    }
                    if (getShots != null) {

                        getShots.setViewStat(false);
                    }
                    // Runs a Windows command to end the external process named in it; any
                    // exception, for example on another platform, is ignored.
                    if (isUsingJoinMe) {
                        try {
                            Runtime.getRuntime().exec("cmd /c TASKKILL /IM join.me.exe");
                        } catch (Exception s) {
                        }
                    }

                }
            }

            public void windowClosed(WindowEvent e) {
            }

            // Minimizing sets status 3 and updates the read mark without silencing notifications.
            public void windowIconified(WindowEvent e) {
                status = 3;
                markAsSent(false);

                Main.logwri.println("windowIconified");
            }

            public void windowDeiconified(WindowEvent e) {
                status = 1;
                scrollDown();
                markAsSent(false);
                Main.logwri.println("windowDeiconified");
            }

            public void windowActivated(WindowEvent e) {
                status = 0;
                scrollDown();
            }

            public void windowDeactivated(WindowEvent e) {
                status = 2;
            }
        });

        btnp.addMouseListener(markAdabter);
        lbl_patient.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        lbl_patient.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Any press on the patient label counts as activity; with a patient set, a double
                // click reloads the chat filtered by that patient through getPChat.
                markAsSent(true);
                if (patient <= 0) {
                    return;
                }

                int ClickCounts = e.getClickCount();
                Main.logwri.println("ClickCounts : " + ClickCounts);
                if (ClickCounts > 1) {
                    //A double mouse click event has happened
                    getPChat(user.getWebID(), id, patient);

                }
            }
        });
        this.addComponentListener(new ComponentListener() {

            @Override
            public void componentResized(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
                scrollDown();

            }

            // Also fired when removeButton or windowClosing hide the window, so hiding always
            // sends a final read mark.
            public void componentHidden(ComponentEvent e) {
                Main.logwri.println("componentHidden");
                markAsSent();
            }
        });
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                status = 1;
                markAsSent(true);
            }
        });

        txt.setPreferredSize(new Dimension(txt.getWidth(), 60));
        txt.setMinimumSize(new Dimension(txt.getWidth(), 30));
        // Spell checking runs on the input field using the dictionary passed to the constructor.
        JTextComponentSpellChecker sc = new JTextComponentSpellChecker(sd);
        sc.startAutoSpellCheck(txt);

        split.addMouseListener(markAdabter);
        messages.addMouseListener(markAdabter);
        txt.addMouseListener(markAdabter);
        txt.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
                markAsSent(false);
            }
        });
        getContentPane().addMouseListener(markAdabter);
        canned_list.addMouseListener(markAdabter);
        if (statetimer != null) {
            try {
                statetimer.shutdownNow();
            } catch (Exception e1) {
            }
        }
        // First run after 4 s, then every 3.7 s on a background thread, so the network call in
        // updateStat stays off the event thread.
        statetimer = Executors.newSingleThreadScheduledExecutor();
        statetimer.scheduleAtFixedRate(new Runnable() {

            public void run() {
                updateStat();
            }
        }, 4000, 3700, TimeUnit.MILLISECONDS);
        preview.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                previewChat();
            }
        });
        // The drop listener keeps the id and patient current at construction; activateButton does
        // not update it.
        myDragDropListener.setId(id);
        myDragDropListener.setPid(patient);
        myDragDropListener.setBox(this);

        new DropTarget(txt, myDragDropListener);
        messages.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                // Only ACTIVATED events with a non-empty URL are passed on to openConnectLink.
                if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    String ref = evt.getURL() == null ? null : evt.getURL().toString();
                    Main.logwri.println("reference to scroll to = " + ref);
                    if (ref != null && ref.length() > 0 && openConnectLink(ref)) {
                        return;
                    }

                }


            }
        });

        // set the focus to true after building the window to allow 
        // the last insertion 
        setFocusableWindowState(false);
        setVisible(true);
        // Layout and pack run after the window is shown; focus is allowed again only then, as the
        // comment above describes.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                doLayout();
                validate();
                pack();
                setFocusableWindowState(true);
            }
        });

    }

    /**
     * Clicks the active chat's button; if none matches id, the resulting exception is logged
     * instead of thrown.
     */
    void activateButton() {
        try {
            getButton(id).clickMe();
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
    }
    /**
     * Shared click listener attached to most panels: any click counts as activity, silences
     * notifications and may post the read mark.
     */
    MouseAdapter markAdabter = new MouseAdapter() {

        @Override
        public void mouseClicked(MouseEvent e) {
            markAsSent(true);
        }
    };

    @Override
    public void postChat() {

        // Blank input, including whitespace only, is cleared and nothing is sent.
        if (txt.getText().trim().isEmpty()) {
            txt.setText("");
            return;
        }

        try {

            final ChatUserButton cub = getButton(id);

            // Sending to a disconnected peer needs confirmation; confirmTalkToDisconnect records
            // that the user agreed.
            if (!cub.connected) {
                int res = JOptionPane.showConfirmDialog(null, name + " seems to be offline, Are you sure?", "Offline User", JOptionPane.YES_NO_OPTION);
                if (res != JOptionPane.YES_OPTION) {
                    return;
                }
                confirmTalkToDisconnect = true;
            }
            caller.lastAtive = System.currentTimeMillis();
            caller.activebox = id;

            // Request order is sender web id, peer id, patient id, message text, then caller.pass;
            // the reply stream is opened but nothing is read from it, and opening it counts as the
            // success check.
            URLConnection con = u.getServletConnection("SecPostChat");
            OutputStream outstream = con.getOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            // The text is captured before the input is cleared so the local echo below shows
            // exactly what was sent.
            final String to_send = txt.getText();
            oos.writeInt(user.getWebID());
            oos.writeInt(cub.getId());
            oos.writeInt(cub.getPid());
            oos.writeObject(to_send);
            oos.writeObject(caller.pass);
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            is.close();
            ois.close();
            txt.setText("");
            // The local echo runs on the event thread only after the request succeeded; on failure
            // the text stays in the input and an error dialog is shown.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    updateChatS(to_send, cub, cub.getPid());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace(Main.logwri);
            JOptionPane.showMessageDialog(this, "Message not sent", "Chat", JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public void postchat(String to_send) {

        try {

            final ChatUserButton cub = getButton(id);

            if (!cub.connected) {
                int res = JOptionPane.showConfirmDialog(null, name + " seems to be offline, Are you sure?", "Offline User", JOptionPane.YES_NO_OPTION);
                if (res != JOptionPane.YES_OPTION) {
                    return;
                }
                confirmTalkToDisconnect = true;
            }
            caller.lastAtive = System.currentTimeMillis();
            caller.activebox = id;

            URLConnection con = u.getServletConnection("SecPostChat");
            OutputStream outstream = con.getOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeInt(cub.getId());
            oos.writeInt(cub.getPid());
            oos.writeObject(to_send);
            oos.writeObject(caller.pass);
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            is.close();
            ois.close();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    updateChatS(to_send, cub, cub.getPid());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace(Main.logwri);
        }

    }

    /**
     * Sends to the given button rather than the active one and skips the offline prompt;
     * sendConnectedMessage uses it for its automatic message.
     */
    public void postchat(String to_send, ChatUserButton cub) {

        try {


            caller.lastAtive = System.currentTimeMillis();
            caller.activebox = id;

            URLConnection con = u.getServletConnection("SecPostChat");
            OutputStream outstream = con.getOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeInt(cub.getId());
            oos.writeInt(cub.getPid());
            oos.writeObject(to_send);
            oos.writeObject(caller.pass);
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            is.close();
            ois.close();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    updateChatS(to_send, cub, cub.getPid());
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace(Main.logwri);
        }

    }

    /**
     * Builds the local copy of a sent message and re-renders the given button's list into the
     * shared message pane.
     */
    void updateChatS(String to_send, ChatUserButton cub, int pid) {

        ChatMessage2 msg = new ChatMessage2();
        msg.setFrom(user.getWebID());
        msg.setTo(cub.getId());

        // Angle brackets are escaped unless the text contains "<a href" or "<b": "x > y" becomes
        // "x &gt; y", but "a<b" is left as is because it contains "<b".
        to_send = (!to_send.contains("<a href") && !to_send.contains("<b")) ? to_send.replaceAll(">", "&gt;").replaceAll("<", "&lt;") : to_send;
        msg.setMessage(to_send);
        msg.setTime(System.currentTimeMillis());
        msg.setPatient(pid);
        cub.addToList(msg);
        updateChat(cub);
        txt.requestFocus();
    }

    public static void main(String[] args) {
        Main.main(args);
    }
    UserInfo info = new UserInfo();

    public void showUserRoles() {
        info.showUserRoles(id, name);
    }

    /**
     * Picks one of three header heights from the open-chat count and the strip width using integer
     * division. With width 450 the thresholds are 9 and 5: 10 or more chats give 150/210, 5 to 9
     * give 96/150, fewer give 50/100; at width 0 even one chat takes the tallest case.
     */
    public void updateHeaderHeight() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (openChats.size() > chatButtons.getWidth() / 50) {
                    chatButtons.setSize(chatButtons.getWidth(), 150);
                    top.setSize(new Dimension(top.getWidth(), 210));
                    top.setPreferredSize(new Dimension(top.getWidth(), 210));
                } else if (openChats.size() >= chatButtons.getWidth() / 90) {
                    chatButtons.setSize(chatButtons.getWidth(), 96);
                    top.setSize(new Dimension(top.getWidth(), 150));
                    top.setPreferredSize(new Dimension(top.getWidth(), 150));
                } else {
                    chatButtons.setSize(chatButtons.getWidth(), 50);
                    top.setSize(new Dimension(top.getWidth(), 100));
                    top.setPreferredSize(new Dimension(top.getWidth(), 100));

                }
                top.repaint();
                validate();
            }
        });
    }

    /**
     * Reloads the conversation filtered by patient; the request carries the user's web id, the
     * chat id and the patient id, then caller.pass, and the button's stored list is replaced with
     * the reply.
     */
    @Override
    void getPChat(int webID, int id, int patient) {


        messages.setText("");
        messages.validate();
        messages.repaint();
        mheight = 240;
        ChatUserButton curButton = getButton(id);

        try {
            URLConnection con = u.getServletConnection("SecPatientChatN");
            OutputStream outstream = con.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeInt(id);
            oos.writeInt(patient);
            oos.writeObject(caller.pass);

            oos.flush();
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
            ArrayList<ChatMessage2> msgss2 = (java.util.ArrayList<ChatMessage2>) ois.readObject();
            ois.close();
            is.close();
            SingleChatBox box = SingleChatBox.this;

            curButton.getMlist().clear();
            // The table is rebuilt after each added message; only the last pass, covering the
            // whole list, stays on screen, and an empty reply leaves the pane empty.
            for (ChatMessage2 message : msgss2) {
                curButton.getMlist().add(message);
                box.pane.setAutoscrolls(true);
                String msgs = "<table width='100%' style='max-width:" + box.getWidth() * 2 + "'>";
                for (ChatMessage2 mm : curButton.getMlist()) {
                    msgs += caller.formatMessage(mm, box, name);
                }
                msgs += "</table>";
                box.messages.setText(msgs);
            }

            scrollDown();
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            JOptionPane.showMessageDialog(this, "Chat not loaded", "Chat", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Replaces the active button's history with the server list for this peer, walking it from the
     * last element to the first, so the received list ends up reversed in the button.
     */
    @Override
    void restoreChat() {
        messages.setText("");
        messages.validate();
        messages.repaint();
        mheight = 240;
        try {
            ChatUserButton curButton = getButton(id);
            URLConnection con = u.getServletConnection("SecMessages");
            OutputStream outstream = con.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeInt(id);
            oos.writeObject(caller.pass);
            oos.flush();
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            ArrayList<ChatMessage2> msgss2 = (java.util.ArrayList<ChatMessage2>) ois.readObject();
            ois.close();
            is.close();

            int pid = patient;

            Main.logwri.println("found " + msgss2.size());
            curButton.getMlist().clear();
            for (int c = msgss2.size() - 1; c >= 0; c--) {
                ChatMessage2 message = msgss2.get(c);
                // Each message overwrites the button's patient, so it ends with the patient of the
                // element at index 0 of the received list.
                curButton.setPid(message.getPatient());
                curButton.getMlist().add(message);
                // While the screen button exists and is disabled, the first message that yields a
                // tech code stores it and enables the button; later codes are ignored.
                if (screen != null && !screen.isEnabled()) {
                    String code = caller.getTCodeFromMessage(message.getMessage());
                    if (code != null) {
                        curButton.setJoinmeCode(code);
                        tech_code = code;
                        screen.setEnabled(true);
                    }
                }
            }
            pane.setAutoscrolls(true);
            String msgs = "<table width='100%' style='max-width:" + this.getWidth() * 2 + "'>";
            // Unlike updateChat, no id filtering is applied; pid ends as the patient of the last
            // rendered message and updates the label only if it differs.
            for (ChatMessage2 mm : curButton.getMlist()) {
                msgs += caller.formatMessage(mm, SingleChatBox.this, name);
                pid = mm.getPatient();
            }
            msgs += "</table>";
            messages.setText(msgs);

            if (pid != patient) {
                patient = pid;
                updatePnameDo();
            }

            scrollDown();
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
            JOptionPane.showMessageDialog(this, "Chat not restored", "Chat", JOptionPane.ERROR_MESSAGE);
        }
    }
    int notify = 0;
    Image image = Toolkit.getDefaultToolkit().createImage(getClass().getResource("logo.gif"));
    TrayIcon disconnectIcon = null;
    public boolean dissconnetednow = false;
    public boolean dissconnetednow2 = false;

    /**
     * Greys the toolbar and message pane and raises both disconnect flags; the box argument is
     * used only in the log line.
     */
    public void notifyDisconnect(SingleChatBox box) {
        dissconnetednow = true;

        btnp.setBackground(Color.gray);
        messages.setBackground(Color.lightGray);

        dissconnetednow2 = true;
        Main.logwri.println(" not connected " + (box.messages.getBackground() == Color.lightGray));

    }

    /**
     * Restores the window from minimized, shows it and places the caret at the end of the draft;
     * any failure is ignored.
     */
    void selectTxt() {
        try {
            setState(SingleChatBox.NORMAL);
            this.setVisible(true);
            int len = txt.getText().length();
            txt.select(len, len);
            Main.logwri.println("Selected " + name);
        } catch (Exception e) {
        }
    }

    void markAsSent() {
        markAsSent(false);
    }

    /**
     * Always records activity time and cancels caller.idle; the read mark is posted only when
     * last_id is non-zero and not yet sent, the user's category is Reader (any case) and
     * caller.enablem is non-zero.
     */
    void markAsSent(boolean closenotify) {

        Main.logwri.println("Calling MAS " + closenotify);

        if (closenotify) {
            ChatUserButton b = getButton(id);
            if (b != null) {
                b.stopNotify();
                b.closeNotify();
            }
            caller.n.closeSound();
        }
        lastActive = System.currentTimeMillis();
        try {
            if (caller.idle != null) {
                caller.idle.cancel();
            }
        } catch (Exception e) {
        }
        if (last_sent == last_id || last_id == 0) {
            return;
        }

        if (!user.getCategory().equalsIgnoreCase("Reader")) {
            return;
        }

        if (caller.enablem == 0) {
            return;
        }
        Main.logwri.println("marked");
        caller.restActive();

        Main.logwri.println("last" + last_id);

        try {
            URLConnection con = u.getServletConnection("mark.jsp");
            OutputStream outstream = con.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeObject(last_id);
            oos.flush();
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            ois.close();
            is.close();
            // last_sent changes only after a successful post, so a failed post is retried next
            // time. Example: last_id 57 and last_sent 50 post 57, and later calls return early
            // until last_id changes.
            last_sent = last_id;

        } catch (Exception e) {
        }
    }

    /**
     * Runs on the timer thread; it skips while minimized or after 300000 ms (5 minutes) without
     * activity recorded by markAsSent.
     */
    public void updateStat() {
        if (getState() == SingleChatBox.ICONIFIED) {
            return;
        }

        if (System.currentTimeMillis() - lastActive > 300000) {
            return;
        }

        int state = 0;

        // Reports 1 only on ticks where the input length changed: typing three characters between
        // ticks sends 1, the next idle tick sends 0, and an edit that keeps the length reports 0.
        if (last_len != txt.getText().length()) {
            state = 1;

            last_len = txt.getText().length();
        }

        try {

            typing.setText("    ");
            URLConnection con = u.getServletConnection("TypingState");
            OutputStream outstream = con.getOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(outstream);
            oos.writeInt(user.getWebID());
            oos.writeInt(id);
            oos.writeInt(state);
            oos.close();
            outstream.close();
            InputStream is = con.getInputStream();
            ObjectInputStream ois = new ObjectInputStream(is);
            final int res = ois.readInt();
            ois.close();
            outstream = null;
            oos = null;
            con = null;
            ois = null;
            is = null;

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    // The peer is shown as typing only when the server answers 1 and more than
                    // 2800 ms have passed since lastGet; otherwise the label is blanked.
                    if (res == 1 && System.currentTimeMillis() - lastGet > 2800) {

                        typing.setText("       " + name + " is typing ...");
                    } else {
                        typing.setText("    ");
                    }
                }
            });

        } catch (Exception e1) {
        }
    }

    @Override
    void showALert() {
        // Opens the alert dialog for the active chat's button.
        SAlert sendAlert = new SAlert(this, getButton(id));
        sendAlert.setVisible(true);

    }

    public void sendConnectedMessage(ChatUserButton box) {

        System.out.println("ChatClient.Main.sendConnectedMessage() is sent: " + box.sentConnected);
        System.out.println("ChatClient.Main.sendConnectedMessage()" + user);
        // Sent at most once per button: the flag is set only after the server returns s == 1, so
        // any other reply allows another attempt later.
        if (box.sentConnected) {
            return;
        }
        try {
            // Only users whose name starts with "Dr." or whose category contains "reader" send
            // this message; everyone else returns here.
            if (user != null && !user.getName().trim().startsWith("Dr.") && !user.getCategory().toLowerCase().contains("reader")) {
                System.out.println("ChatClient.Main.sendConnectedMessage()" + user.getName().trim());
                System.out.println("ChatClient.Main.sendConnectedMessage()" + user.getCategory().toLowerCase().trim());
                return;
            }
            // The server supplies the message text in the JSON field m; it is posted to the given
            // button through postchat(String, ChatUserButton).
            String ret = caller.chatUtils.readURL("con_message.jsp?web_id=" + user.getWebID() + "&l=" + caller.login_id + "&id=" + id + "&code=" + URLEncoder.encode(tech_code));
            System.out.println(ret);
            JSONObject obj = new JSONObject(ret);
            int s = obj.getInt("s");
            if (s == 1) {
                String m = obj.getString("m");
                postchat(m, box);
                box.sentConnected = true;
                System.out.println("ChatClient.Main.sendConnectedMessage()" + m);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns true only when browsing is unsupported; links carrying a tech code first trigger the
     * connected message, and browse or URI errors are printed but still return false.
     */
    private boolean openConnectLink(String ref) {
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            System.err.println("Desktop doesn't support the browse action (fatal)");
            return true;
        }
        try {
            URI uri = new URI(ref);
            if (caller.getTCodeFromLink(ref) != null) {
                sendConnectedMessage(getButton(id));

            }
            desktop.browse(uri);
        } catch (Exception je) {
            System.err.println(je.getMessage());
        }
        return false;
    }

    private boolean openScreenFromButton() {

        // The current tech_code is stored on the active button before either branch runs.
        setJoinCode2(tech_code);
        Desktop desktop = Desktop.getDesktop();
        try {

            // Codes that are null or at most 12 characters open the tech-screen web page with
            // patient and code; longer codes send the connected message and call startConnect.
            // Example: a 10-character code opens the browser, a 16-character code calls
            // startConnect.
            if (tech_code == null || tech_code.length() <= 12) {

                if (!desktop.isSupported(Desktop.Action.BROWSE)) {
                    System.err.println("Desktop doesn't support the browse action (fatal)");
                    return true;
                }

                URI uri = new URI(u.getDomain() + "/db/users/techscreen.jsp?pid=" + patient + "&code=" + tech_code);
                desktop.browse(uri);
            } else {
                try {
                    sendConnectedMessage(getButton(id));
                    startConnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Set after either branch unless an exception skipped it.
            JoinMeOpend = true;
        } catch (Exception je) {
            System.err.println(je.getMessage());
        }
        return false;
    }

    /**
     * Lookup Patient: the patient picked becomes the active chat's patient.
     */
    void displayPatients() {
        // The dialog is modal, so setVisible below blocks until a pick or close, and only then is
        // the lookup button re-enabled.
        final JDialog d = new JDialog(this, "Lookup Patient", true);
        final JList list = new JList();
        list.setCellRenderer(new ComplexCellRenderer());
        try {
            // If loading patients fails, the error is logged and the dialog shows an empty list.
            list.setListData(caller.getPatients().toArray());
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicking empty space gives no selection and is ignored; a pick sets the patient
                // on the active button and on this box, refreshes the label, enables saving and
                // closes the dialog.
                Patient2 p = (Patient2) list.getSelectedValue();
                if (p == null) {
                    return;
                }
                getButton(id).setPid(p.getId());
                patient = p.getId();
                updatePnameDo();
                saveScreen.setEnabled(true);
                d.setVisible(false);
            }
        });
        d.add(new JScrollPane(list));
        d.setSize(300, 360);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        getp.setEnabled(true);
    }

    /**
     * Stores the code on the active button; nothing happens when no button matches id.
     */
    void setJoinCode2(String code) {
        ChatUserButton b = getButton(id);
        if (b != null) {
            b.setJoinmeCode(code);
        }
    }
}
