/*
 * Makes a square 30 by 30 button that does not paint its focus indicator, used for the icon
 * buttons of the chat windows.
 */
package ChatClient;

import java.awt.Dimension;

import javax.swing.JButton;

public class ChatButton extends JButton {

    public ChatButton() {
        setPreferredSize(new Dimension(30, 30));
        setFocusPainted(false);
    }
}
