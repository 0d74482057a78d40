/*
 * A serializable id and name of an online user. toString returns the name, so lists display it.
 */
package chat;

import java.io.Serializable;

public class OnlineUser implements Serializable {

    private int id;
    private String name;

    public OnlineUser(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
