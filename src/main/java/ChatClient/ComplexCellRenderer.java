/*
 * Renders entries of a Swing list that holds Patient2 objects. It reuses one
 * DefaultListCellRenderer for the selection and focus look and replaces only the label text.
 */
package ChatClient;

import chat.Patient2;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ComplexCellRenderer implements ListCellRenderer {

    protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

    public ComplexCellRenderer() {

    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        DefaultListCellRenderer renderer = (DefaultListCellRenderer) defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The value must be a Patient2, or this cast throws.
        Patient2 pat = (Patient2) value;
        String display = pat.getName();
        // Ids up to 100 show only the name. Id 150 with a time shows "Name,  150  @  time", and
        // with an empty time only "Name,  150".
        if (pat.getId() > 100) {
            display = display + ",  " + pat.getId();
            if (pat.getTime() != null && !pat.getTime().isEmpty()) {
                display = display + "  @  " + pat.getTime();
            }
        }

        renderer.setText(display);
        return renderer;
    }

}
