/*
 * A serializable pair whose value can change and whose key cannot. toString gives only the value,
 * so a Swing list or combo holding pairs shows the values.
 */
package chat;

import java.io.Serializable;

public class KeyValue implements Serializable {

    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
