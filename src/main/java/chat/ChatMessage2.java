/*
 * A serializable record of one chat message: a long id, sender and receiver ids, a patient id, the
 * text and a long time, each with a plain getter and setter.
 */
package chat;

import java.io.Serializable;

public class ChatMessage2 implements Serializable {

    /**
     * The tests match this id against the server's set of read message ids.
     */
    private long id;
    private int from;
    private int to;
    private int patient;
    private String message;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getPatient() {
        return patient;
    }

    public void setPatient(int patient) {
        this.patient = patient;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
