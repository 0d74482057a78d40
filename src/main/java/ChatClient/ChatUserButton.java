/*
 * Pairs a name button and a close button in one panel that stands for one conversation inside a
 * SingleChatBox. It keeps that conversation's messages, patient id, a text string and a
 * screen-share code while the box shows another tab. Both buttons forward to the box, so
 * setSingleChatBox must be called before either is clicked. A Swing Timer makes the name button
 * blink orange until closeNotify restores its starting background.
 */
package ChatClient;

import chat.ChatMessage2;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A tab of SingleChatBox: the user's name activates the chat, the close icon ends it.
 */
public class ChatUserButton extends JPanel {

    /**
     * Main.poll sets this on every successful round to whether this id is in the online list.
     */
    public boolean connected = true;
    public boolean sentConnected;
    private String userName;
    private int id;
    private int pid;
    /**
     * Messages of this conversation; Main.receive appends each incoming one.
     */
    private ArrayList<ChatMessage2> mlist = new ArrayList<ChatMessage2>();
    private String textC = "";
    private String joinmeCode;
    private SingleChatBox box;
    private JButton label;
    /**
     * The label's starting background, saved so blinking and closeNotify can return to it.
     */
    private Color normal;
    private Timer blink = new Timer(600, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Each 600 ms tick swaps the label between orange and the saved normal color.
            label.setBackground(label.getBackground() == Color.orange ? normal : Color.orange);
        }
    });

    public ChatUserButton(String name, int id, int pid) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.userName = name;
        this.id = id;
        this.pid = pid;
        label = new JButton(name);
        normal = label.getBackground();
        ChatButton close = new ChatButton();
        close.setIcon(new ImageIcon(getClass().getResource("close.png")));
        close.setToolTipText("Close chat with " + name);
        add(label);
        add(close);
        label.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clickMe();
            }
        });
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The box decides what closing does; this panel only passes itself.
                box.removeButton(ChatUserButton.this);
            }
        });
    }

    public void clickMe() {
        // Clears the tab's alert before the box switches to it.
        closeNotify();
        box.activateButton(this);
    }

    public void setSingleChatBox(SingleChatBox box) {
        this.box = box;
    }

    public String getUserName() {
        return userName;
    }

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public ArrayList<ChatMessage2> getMlist() {
        return mlist;
    }

    public void addToList(ChatMessage2 m) {
        mlist.add(m);
    }

    public String getTextC() {
        return textC;
    }

    public void setTextC(String textC) {
        this.textC = textC;
    }

    public String getJoinmeCode() {
        return joinmeCode;
    }

    public void setJoinmeCode(String joinmeCode) {
        this.joinmeCode = joinmeCode;
    }

    public void active() {
        label.setFont(label.getFont().deriveFont(Font.BOLD));
    }

    public void normal() {
        label.setFont(label.getFont().deriveFont(Font.PLAIN));
    }

    /**
     * Flags a tab that got a message while another one is active.
     */
    public void startNotify() {
        blink.start();
    }

    public void stopNotify() {
        // Stops blinking but keeps the current color, which may still be orange; closeNotify also
        // resets it.
        blink.stop();
    }

    public void closeNotify() {
        blink.stop();
        label.setBackground(normal);
    }
}
