/*
 * Builds a small borderless dialog showing a loading animation and a "starting" caption near the
 * lower right of the screen. The constructor only builds it; callers make it visible, and
 * double-clicking the image hides it.
 */
package ChatClient;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JoinMeWait extends JDialog {

    public JoinMeWait() {
        setSize(125, 80);
        int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        // The top-left corner is placed 360 px from the right edge and 430 px from the bottom; on
        // a 1920x1080 screen that is (1560, 650).
        this.setLocation(w - 360, h - 430);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        JPanel img_pnl = new JPanel(new BorderLayout());
        // The image is loaded from the same package as this class.
        ImageIcon img = new ImageIcon(this.getClass().getResource("loading.gif"));
        JLabel logo_lbl = new JLabel(img);
        logo_lbl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click count of two or more hides the dialog, so a triple click does as well.
                if (e.getClickCount() >= 2) {
                    setVisible(false);

                }
            }
        });
        logo_lbl.setToolTipText("Join.me is starting, double click here to hide this messaage ");
        logo_lbl.setCursor(new Cursor(Cursor.HAND_CURSOR));

        img_pnl.add(logo_lbl, BorderLayout.CENTER);
        img_pnl.add(new JLabel("   "), BorderLayout.WEST);
        img_pnl.add(new JLabel("   "), BorderLayout.EAST);

        c.add(img_pnl, BorderLayout.CENTER);

        JLabel title = new JLabel(" Join.me is starting..");
        c.add(title, BorderLayout.SOUTH);
        // setUndecorated only works before the dialog becomes displayable, which is why it runs
        // here before any setVisible.
        this.setUndecorated(true);
    }

    public static void main(String[] args) {
        new JoinMeWait().setVisible(true);
    }

}
