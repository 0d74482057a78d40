/*
 * Builds an always-on-top borderless bar near the bottom of the screen that shows the current
 * user's name next to a close button. showIt makes it visible and refreshes the name from
 * caller.user; closeIt and the button only hide it, so it can be shown again.
 */
package ChatClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MyName extends JFrame {

    private Main caller;
    int x = 6;
            public JLabel labeltext;
    Timer t = new Timer(true);
    
    JButton  hide = new ChatButton();
    public MyName(Main caller) {
        this.caller = caller;
        // The window never takes focus, so showing it does not take keyboard focus from other
        // windows.
        this.setFocusableWindowState(false);
        this.setResizable(true);

        labeltext = new JLabel("");
        labeltext.setAlignmentY(Component.CENTER_ALIGNMENT);
        labeltext.setAlignmentX(Component.LEFT_ALIGNMENT);
          try{
                // Keeps the current font face and style and sets the size to 16. Font errors are
                // ignored, leaving the default font.
                labeltext.setFont(new Font(labeltext.getFont().getFontName(), labeltext.getFont().getStyle(), 16));
                labeltext.setBackground(new Color(240, 241, 242));
            } catch (Exception e) {
            }
        setSize(220, 24);

        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // Places it 670 px from the right edge and 30 px from the bottom; its 24 px height fits
        // above the screen edge. On 1920x1080 that is (1250, 1050).
        this.setLocation(w - 670, h - 30);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        c.add(new JLabel(" "), BorderLayout.WEST);
        c.add(labeltext, BorderLayout.CENTER);

        hide.setIcon(new ImageIcon(this.getClass().getResource("close.png")));
        try {
            hide.setBorder(null);
            hide.setCursor(new Cursor(Cursor.HAND_CURSOR));

        } catch (Exception e) {
        }

        c.add(hide, BorderLayout.EAST);

        hide.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeIt();
            }
        });

        this.setResizable(false);
        // setUndecorated must be called before the frame becomes displayable, so it stays in the
        // constructor.
        setUndecorated(true);
        setAlwaysOnTop(true);
    }

    void closeIt() {

        setVisible(false);

    }

    void showIt() {
        setVisible(true);
        // The name is read on every show, so a changed user name appears the next time the bar is
        // shown.
        labeltext.setText(caller.user.getName());

    }

    public static void main(String[] args) {
        // Builds the frame but never shows it.
        new MyName(new Main());

    }

}
