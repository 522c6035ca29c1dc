/*
 * Mutable holder pairing a string key with an arbitrary object value.
 */
package unnamed;

public class KeyValuePair {
    public String key;
    public Object value;

    public KeyValuePair(){}
    public KeyValuePair(String key, Object value){
        this.key = key;
        this.value = value;
    }
}
