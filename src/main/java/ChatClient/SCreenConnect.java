/*
 * Shows a screen image fetched over a servlet connection in a scrolling label, and fetches it
 * again every 2 seconds. updateSeeting must set source before startViewing, because showFrame
 * builds its request from that field. startViewing loads one frame at once, starts the timer and
 * then shows the window. Closing the window stops the timer. Any failure to fetch or read the
 * image puts the text "No screen" in the label.
 */
package ChatClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Shows a screen image from the screens server and refreshes it while the window is open.
 */
public class SCreenConnect extends JFrame {

    ChatUtils u = new ChatUtils();
    JLabel view = new JLabel("Connecting ...", JLabel.CENTER);
    String source;
    int pid;
    /**
     * This is a Swing timer, so each showFrame runs on the event thread and holds up the window
     * while its fetch runs.
     */
    Timer refresh = new Timer(2000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            showFrame();
        }
    });

    public SCreenConnect(int id, int pid, boolean viewOnly) {
        this.pid = pid;
        getContentPane().add(new JScrollPane(view));
        setSize(800, 600);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                refresh.stop();
            }
        });
    }

    /**
     * URLEncoder makes the session safe to place in the query string.
     */
    public void updateSeeting(String session) {
        source = "frame?session=" + URLEncoder.encode(session);
    }

    public void startViewing(String name, String session, String viewer, JFrame parent, boolean show) {
        setTitle("Patient Screen: " + name + " (" + viewer + ")");
        setLocationRelativeTo(parent);
        showFrame();
        refresh.start();
        setVisible(show);
    }

    void showFrame() {
        try {
            URLConnection con = u.getServletConnection2(source, true, false);
            view.setIcon(new ImageIcon(ImageIO.read(con.getInputStream())));
            // Clearing the text leaves only the image in the label.
            view.setText(null);
        } catch (Exception e) {
            view.setText("No screen");
            Main.logwri.println("no screen " + source + " " + e);
        }
    }
}
