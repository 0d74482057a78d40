/*
 * A ChatMessage2 with a write-only flag that marks the message to be opened as a room.
 */
package chat;

import java.io.Serializable;

public class ChatMessage3 extends ChatMessage2 implements Serializable {

    private boolean openAsRoom;

    public void setOpenAsRoom(boolean openAsRoom) {
        this.openAsRoom = openAsRoom;
    }
}
