/*
 * A modal dialog, owned by a chat box, for sending one user a bold message. A combo of canned
 * texts from the box's caller fills the text field when an entry past the first is picked, and
 * Edit opens EditCanedText on that same combo. Send wraps the text in bold tags and posts it
 * through the box.
 */
package ChatClient;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Sends a bold alert message to a chat.
 */
public class SAlert extends JDialog {

    public SAlert(final SingleChatBox box, final ChatUserButton cub) {
        super(box, "Send Alert to " + cub.getUserName(), true);
        final JTextField text = new JTextField(30);
        final JComboBox canned = new JComboBox(box.caller.canned_text);
        canned.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Index 0 is never copied, so picking the first entry leaves the typed text as it
                // is.
                if (canned.getSelectedIndex() > 0) {
                    text.setText((String) canned.getSelectedItem());
                }
            }
        });
        JButton edit = new JButton("Edit");
        edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new EditCanedText(box, true, canned);
            }
        });
        JButton send = new JButton("Send");
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When box.u.isEmpty reports the field empty, nothing is posted and the dialog
                // stays open.
                if (box.u.isEmpty(text)) {
                    return;
                }
                box.postchat("<b>" + text.getText() + "</b>", cub);
                // The dialog is hidden after a post, not disposed.
                setVisible(false);
            }
        });
        JPanel cans = new JPanel(new BorderLayout());
        cans.add(canned, BorderLayout.CENTER);
        cans.add(edit, BorderLayout.EAST);
        JPanel btns = new JPanel(new FlowLayout());
        btns.add(send);
        add(cans, BorderLayout.NORTH);
        add(text, BorderLayout.CENTER);
        add(btns, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(box);
    }
}
