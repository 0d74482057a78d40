/*
 * Serializable holder for a chat participant's IDs, category and name; two accessors derive their
 * results instead of returning the stored field.
 */
package chat;

import java.io.Serializable;

public class ChatUser implements Serializable {

    private int webID;
    private int regionID;
    private int clientID;
    private String category;
    private String name;

    public int getWebID() {
        return webID;
    }

    public void setWebID(int webID) {
        this.webID = webID;
    }

    public int getRegionID() {
        return regionID;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

     /**
      * Case-insensitive "Reader" gives "Tech"; any other category, "Tech" and empty included,
      * gives "Reader". A null category throws here, so it must be set first.
      */
     public String getOpositeCatagory() {
         if(getCategory().equalsIgnoreCase("Reader"))
             return "Tech";
         else
             return "Reader";
    }
    
    public String getName() {
        // An unset name reads as an empty string, never null.
        return F.coalesce(name,"");
    }

    public void setName(String name) {
        this.name = name;
    }

    
}
