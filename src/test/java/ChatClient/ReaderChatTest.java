/*
 * Signs Rita in as a Reader, keeps Tom online by polling as him over the wire, and opens the chat
 * with Tom before each test. Tom's side is played by peer requests: posting chats, setting the
 * typing state and reading his inbox. The checks cover the typing notice in both directions,
 * marking messages read, the tech's snapshot, the screen-share link and the user settings page.
 */
package ChatClient;

import static ChatClient.Gui.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChatServer;

/** The chat window of Rita (Reader, web id 41) with Tom (Tech), who is on the wire. */
public class ReaderChatTest {

    static Main m;
    static SingleChatBox box;

    @BeforeClass
    public static void up() throws Exception {
        serve();
        // Tom is kept online before sign-in, so he is already in Rita's user list when chat looks
        // for him.
        online(101, "tom123");
        m = signIn("rita", "rita123");
    }

    @Before
    public void open() throws Exception {
        box = chat(m, "Tom Tech");
    }

    static void tom(String text) throws Exception {
        // Tom, id 101, posts to Rita, id 41, about patient 1001.
        peer("SecPostChat", 101, 41, 1001, text, "tom123");
    }

    static boolean shows(String text) throws Exception {
        return text(box).contains(text);
    }

    @Test
    public void showsWhileEitherSideTypes() throws Exception {
        waitFor(() -> {
            // The typing flag is sent again on each try until the notice shows.
            peer("TypingState", 101, 41, 1);
            return box.typing.getText().contains("Tom Tech is typing ...");
        });
        onEdt(() -> box.txt.setText("let me see"));
        // A request as Tom, with his own state 0, reads back 1 once Rita's box holds text.
        waitFor(() -> new Main().request("TypingState", 101, 41, 0).readInt() == 1);
        onEdt(() -> box.txt.setText(""));
    }

    @Test
    public void marksReadUpToTheLastReceivedMessage() throws Exception {
        tom("please review");
        waitFor(() -> shows("please review"));
        long id = inbox(41, "rita123").stream().filter(x -> x.getMessage().equals("please review")).findFirst().get().getId();
        onEdt(() -> box.messages.dispatchEvent(new MouseEvent(box.messages, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        // The test server keeps read message ids in a private set, which is read here by
        // reflection.
        Field read = ChatServer.class.getDeclaredField("read");
        read.setAccessible(true);
        waitFor(() -> ((Set<Long>) read.get(server)).contains(id));
    }

    @Test
    public void showsTheTechsLatestSnapshot() throws Exception {
        // Uploads a 40 by 30 image as Tom's snapshot for patient 1001. Reading the reply completes
        // the upload.
        URLConnection c = new ChatUtils().getServletConnection2("saveshot?id=101&pid=1001", true, true);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", c.getOutputStream());
        c.getInputStream().close();
        tom("snapshot saved");
        waitFor(() -> box.saveScreen.isEnabled());
        click(box, "Save Tech Screen Snapshot");
        waitFor(() -> box.getShots.isShowing() && box.getShots.view.getIcon() != null);
        // The width shows that the uploaded image is the one displayed.
        assertEquals(40, box.getShots.view.getIcon().getIconWidth());
    }

    @Test
    public void viewTechScreenOpensJoinMeAndPostsTheConnectedMessage() throws Exception {
        // A join.me link in Tom's message enables View Tech Screen.
        tom("my screen: https://join.me/123456789012345");
        waitFor(() -> shows("123456789012345") && box.screen.isEnabled());
        click(box, "View Tech Screen");
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JoinMeWait && w.isShowing()));
        waitFor(() -> inbox(101, "tom123").stream().anyMatch(x -> x.getMessage().equals("Dr. Rita Reader connected to the screen 123456789012345")));
    }

    @Test
    public void previewsTheUserSettingsOfTheChatPartner() throws Exception {
        click(box, "Preview User Settings");
        assertTrue(page("User Settings of Tom Tech").contains("Monitor patients"));
    }
}
