/*
 * Serializable patient record whose identity, for equals and hashCode, is the id alone.
 */
package chat;

import java.io.Serializable;

public class Patient implements Serializable{

    private int id;
    private String name;
    private boolean screenShare;
    private int archiverInterval;

    public Patient() {
    }

    public Patient(int id, String name, boolean screenShare, int archiverInterval) {
        super();
        this.id = id;
        this.name = name;
        this.screenShare = screenShare;
        this.archiverInterval = archiverInterval;
    }
    /**
     * Starts as an empty string; neither constructor touches it.
     */
    private String extra="";


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isScreenShare() {
        return screenShare;
    }

    public void setScreenShare(boolean screenShare) {
        this.screenShare = screenShare;
    }

    public int getArchiverInterval() {
        return archiverInterval;
    }

    public void setArchiverInterval(int archiverInterval) {
        this.archiverInterval = archiverInterval;
    }

    @Override
    public String toString() {
        // Null when no name was set, for instance after the no-argument constructor.
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Only getId() is compared, so same-id patients with different names are equal, and any
        // Patient subclass instance qualifies.
        return obj instanceof Patient && ((Patient) obj).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Hashing by id keeps this consistent with equals for sets and map keys.
        return getId();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
