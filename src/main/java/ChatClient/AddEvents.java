/*
 * Builds a non-modal dialog, owned by a patient log window, for working with that log. The user
 * picks an event type fetched from the server and posts it to the log, opens the log's protocols,
 * or ends the log. The constructor fills the combo box once, so the list stays fixed for the
 * dialog's life. The Add button posts through the log, reloads it via the caller, then hides the
 * dialog so it can be shown again.
 */
package ChatClient;

import chat.F;
import chat.KeyValue;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The log's "Events" dialog: adds an event to the log, and shows the protocols or ends (DC) the
 * log.
 */
public class AddEvents extends JDialog {

    JComboBox<KeyValue> events = new JComboBox<KeyValue>();

    public AddEvents(final Main caller, final PatLog log) {
        // Non-modal, so the log window stays usable while the dialog is open.
        super(log, "Events", false);
        // Index 0 is a placeholder with an empty key, and the Add listener resets the selection
        // back to it after each post.
        events.addItem(new KeyValue("", "Select Event"));
        try {
            // Expects a JSON array of objects with string fields k and v, and the random parameter
            // makes each request URL distinct. Any failure, including a missing field, is logged
            // and leaves the list with only the entries added before it.
            JSONArray ar = new JSONArray(log.u.readURL("encrypt/getevents.jsp?rand=" + Math.random() + "&id=" + log.user.getWebID()
                    + "&pid=" + log.patient + "&pass=" + URLEncoder.encode(caller.passEnc)));
            for (int x = 0; x < ar.length(); x++) {
                JSONObject o = ar.getJSONObject(x);
                events.addItem(new KeyValue(o.getString("k"), o.getString("v")));
            }
        } catch (Exception e) {
            e.printStackTrace(Main.logwri);
        }
        JButton add = new JButton("Add");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (log.u.isEmpty(events)) {
                    return;
                }
                // The selected key goes through F.fixInt to postEvent, and getPatLog then reloads
                // the log. After that the selection returns to the placeholder and the dialog
                // hides.
                log.postEvent(F.fixInt(((KeyValue) events.getSelectedItem()).getKey()));
                log.getPatLog(caller);
                events.setSelectedIndex(0);
                setVisible(false);
            }
        });
        JButton protocols = new JButton("Protocols");
        protocols.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.showprotocols();
            }
        });
        JButton dc = new JButton("DC");
        dc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                log.endLog();
            }
        });
        JPanel btns = new JPanel(new FlowLayout());
        btns.add(add);
        btns.add(protocols);
        btns.add(dc);
        add(events, BorderLayout.CENTER);
        add(btns, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(log);
    }
}
