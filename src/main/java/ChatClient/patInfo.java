/*
 * A frame showing read-only HTML in a scroll pane. Initalize sets the text, title and size,
 * centres the frame on the screen and shows it.
 */
package ChatClient;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

public class patInfo extends JFrame {

    JEditorPane info = new JEditorPane();

    public void Initalize(String html, int w, int h, String title) {
        info.setContentType("text/html");
        info.setEditable(false);
        info.setText(html);
        getContentPane().add(new JScrollPane(info));
        setTitle(title);
        setSize(w, h);
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
