/*
 * Reads a user's roles page as the signed-in user and shows the returned HTML in a patInfo window.
 */
package ChatClient;

import java.net.URLEncoder;

public class UserInfo {

    ChatUtils u = new ChatUtils();

    public void showUserRoles(int id, String name) {
        String res = u.readURL("encrypt/getroles.jsp?rand=" + Math.random() + "&id=" + Main.user.getWebID()
                + "&uid=" + id + "&pass=" + URLEncoder.encode(Main.passEnc));
        new patInfo().Initalize(res, 400, 300, "User Settings of " + name);
    }
}
