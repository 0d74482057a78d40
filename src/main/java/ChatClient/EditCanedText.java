/*
 * Builds a dialog for editing the owner's canned texts. The constructor lays out one editable row
 * with a Delete checkbox for each text after index 0 whose code is not filtered out, adds one
 * blank row for a new text, and shows the dialog. Save sends the user's web id, every row's text,
 * the row codes and the delete flags to the "canned2" servlet as serialized objects. It then
 * replaces the caller's text and code lists with the server's reply and refreshes both combo
 * boxes. Index 0 of canned_text is a prompt entry, which is why the loops start at 1 and read
 * codes at x - 1.
 */
package ChatClient;

import chat.F;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EditCanedText extends JDialog {

    ChatBox box;
    /**
     * txts and dels are parallel: entry i of each belongs to the same row, and the last pair is
     * the blank new-text row.
     */
    ArrayList<JTextPane> txts = new ArrayList<JTextPane>();
    ArrayList<JCheckBox> dels = new ArrayList<JCheckBox>();
    /**
     * Holds one code per editable row, in row order. save appends one more for the new row, so all
     * three lists sent have the same length.
     */
    ArrayList codes_to_sent = new ArrayList();
    JComboBox combo;

    public EditCanedText(ChatBox owner, boolean modal, JComboBox combo) {
        super(owner, modal);
        box = owner;
        this.combo = combo;
        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        Vector ct = box.caller.canned_text;

        // count the entries that get an editable row
        int lenth = 0;
        // This loop must use the same skip test as the build loop, because the grid gets lenth + 1
        // rows, the extra one for the blank row. If one of three texts after the prompt is
        // skipped, lenth is 2 and the grid has 3 rows.
        for (int x = 1; x < ct.size(); x++) {
            if (!(box.caller.canned_codes.size() > x - 1 && F.fixInt(box.caller.canned_codes.get(x - 1)) <=0)) {
                lenth++;
            }
        }

        JPanel jPanel = new JPanel(new GridLayout(lenth + 1, 1));

        for (int x = 1; x < ct.size(); x++) {
            
            // Rows whose code, passed through F.fixInt, is zero or below get no row. canned_codes
            // must hold a code for every text after the prompt, or get(x - 1) in the else branch
            // throws.
            if (box.caller.canned_codes.size() > x - 1 && F.fixInt(box.caller.canned_codes.get(x - 1)) <=0) {
                
                System.out.println("skiped canned");
                
            } else {
                System.out.println(x + " canned " + ct.get(x));
                // Keeping the code in row order lets the server pair each edited text with its
                // code.
                codes_to_sent.add(box.caller.canned_codes.get(x - 1));

                JTextPane area = new JTextPane();
                area.setText((String) ct.get(x));
                area.setSize(350, 75);
                area.setMaximumSize(new Dimension(350, 75));
                area.setPreferredSize(new Dimension(350, 75));
                JScrollPane pane = new JScrollPane();
                pane.setViewportView(area);
                area.setAutoscrolls(true);

                JPanel wrapper = new JPanel(new BorderLayout());
                wrapper.setSize(390, 85);
                wrapper.setMaximumSize(new Dimension(390, 85));
                wrapper.setPreferredSize(new Dimension(390, 85));
                wrapper.add(pane, BorderLayout.CENTER);
                wrapper.add(new JLabel("   "), BorderLayout.NORTH);
                JCheckBox d = new JCheckBox("Delete");
                wrapper.add(d, BorderLayout.EAST);
                wrapper.add(new JLabel("   "), BorderLayout.WEST);

                jPanel.add(wrapper);

                txts.add(area);
                dels.add(d);
            }
        }

        // Blank row for a new text. Its checkbox in dels is never added to the panel, so its
        // delete flag is always false.
        JTextPane area = new JTextPane();

        area.setSize(350, 75);
        area.setMaximumSize(new Dimension(350, 75));
        area.setPreferredSize(new Dimension(350, 75));
        JScrollPane pane = new JScrollPane();
        pane.setViewportView(area);
        area.setAutoscrolls(true);

        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setSize(390, 85);
        wrapper.setMaximumSize(new Dimension(390, 85));
        wrapper.setPreferredSize(new Dimension(390, 85));
        wrapper.add(pane, BorderLayout.CENTER);
        wrapper.add(new JLabel("   "), BorderLayout.NORTH);
        wrapper.add(new JLabel("   "), BorderLayout.EAST);
        wrapper.add(new JLabel("   "), BorderLayout.WEST);

        jPanel.add(wrapper);
        txts.add(area);
        dels.add(new JCheckBox());

        JScrollPane jScrol = new JScrollPane();
        jScrol.setViewportView(jPanel);
        c.add(jScrol, BorderLayout.CENTER);
        this.setTitle("Edit Custom Text");
        // Allows 80 px per row plus 140, capped at 200 px less than the screen height. Four rows
        // give 460.
        int height = 140 + txts.size() * 80;

        if (height > Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 200) {

            height = (int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 200);
        }

        this.setSize(440, height);
        JButton button = new JButton("Save");
        JPanel jPanel1 = new javax.swing.JPanel(new FlowLayout());
        jPanel1.setSize(new Dimension(410, 55));
        jPanel1.setPreferredSize(new Dimension(410, 55));
        jPanel1.setMaximumSize(new Dimension(410, 55));
        jPanel1.add(button);
        c.add(jPanel1, BorderLayout.SOUTH);

        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }

        });

        setVisible(true);
        validate();
        pack();

    }

    ChatUtils chatUtils = new ChatUtils();

    /**
     * Collects texts and delete flags in row order and sends them with the codes. The server reply
     * is read back as a Vector of texts followed by an ArrayList of codes.
     */
    private void save() {
        ArrayList txt = new ArrayList();
        ArrayList del = new ArrayList();
        for (JTextPane t : txts) {
            Main.logwri.println("saved" + t.getText());
            txt.add(t.getText());
        }
        for (JCheckBox t : dels) {
            Main.logwri.println("saved" + t.getText());
            del.add(t.isSelected());
        }
        // Supplies the code for the blank row. The catch removes it again, so pressing Save a
        // second time does not add a second one.
        codes_to_sent.add("0");

        try {
            URLConnection con = chatUtils.getServletConnection("canned2");
            OutputStream outstream;
            outstream = con.getOutputStream();
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(outstream);
            // The server must read these four values in this same order: int, texts, codes, flags.
            oos.writeInt(box.caller.user.getWebID());
            oos.writeObject(txt);
            oos.writeObject(codes_to_sent);
            oos.writeObject(del);
            oos.flush();
            oos.close();
            outstream.close();

            // Reading the input stream sends the written body and waits for the reply.
            InputStream is = con.getInputStream();
            // Accepts only Vector, ArrayList and Object[] class descriptors, and any other class
            // throws InvalidClassException, which the catch reports as a failed save. String
            // elements use serialization's own string form and do not pass through resolveClass.
            ObjectInputStream ois = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals("java.util.Vector")
                            && !name.equals("java.util.ArrayList")
                            && !name.equals("[Ljava.lang.Object;")) {
                        throw new InvalidClassException(name, "Unexpected class in canned text response");
                    }
                    return super.resolveClass(desc);
                }
            };
            box.caller.canned_text = (Vector<String>) ois.readObject();
            box.caller.canned_codes = (ArrayList<String>) ois.readObject();

            try {
                // Puts the prompt back at index 0 so the lists match the layout the constructor
                // expects. A failure here is ignored.
                box.caller.canned_text.add(0, "     Select Custom Messages");
            } catch (Exception e) {
            }

            // Both combo models wrap the same Vector, so they show the same entries.
            box.canned_list.setModel(new DefaultComboBoxModel(box.caller.canned_text));

            box.canned_list.validate();
            box.canned_list.repaint();

            if (combo != null) {
                combo.setModel(new DefaultComboBoxModel(box.caller.canned_text));
                combo.validate();
                combo.repaint();
            }
            ois.close();
            is.close();
            outstream = null;
            oos = null;
            con = null;
            ois = null;
        } catch (Exception e) {
            // the dialog stays open with the edits, and Save may be pressed again
            e.printStackTrace(Main.logwri);
            codes_to_sent.remove(codes_to_sent.size() - 1);
            JOptionPane.showMessageDialog(this, "Custom texts not saved", "Edit Custom Text", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The dialog is hidden only after the reply has been applied.
        this.setVisible(false);

    }
}
