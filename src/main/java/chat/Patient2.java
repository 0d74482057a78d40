/*
 * Patient subtype adding an assigned flag, a time string and public minIdle and warning fields. It
 * redeclares id, name, screenShare, archiverInterval and extra and overrides every accessor,
 * toString and equals to use these copies, so Patient's own private fields keep their defaults;
 * the inherited hashCode still matches equals because it calls the overridden getId().
 */
package chat;

import java.io.Serializable;

public class Patient2 extends Patient implements Serializable{

    
    private int id;
    private String name;
    private boolean screenShare;
    private int archiverInterval;
    public long minIdle;
    private boolean assigned;
    private String time="";
    public String warning="";

    public Patient2() {
    }

    public Patient2(int id, String name, boolean screenShare, int archiverInterval) {
        // super() runs the no-argument Patient constructor, so only this class's fields receive
        // the arguments.
        super();
        this.id = id;
        this.name = name;
        this.screenShare = screenShare;
        this.archiverInterval = archiverInterval;
    }
    private String extra="";


    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isScreenShare() {
        return screenShare;
    }

    @Override
    public void setScreenShare(boolean screenShare) {
        this.screenShare = screenShare;
    }

    @Override
    public int getArchiverInterval() {
        return archiverInterval;
    }

    @Override
    public void setArchiverInterval(int archiverInterval) {
        this.archiverInterval = archiverInterval;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts any Patient, so a Patient and a Patient2 with the same id are equal in both
        // directions.
        return obj instanceof Patient && ((Patient) obj).getId() == this.getId();
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

  
}
