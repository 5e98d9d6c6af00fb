/*
 * Stand-in of the platform's entity design item (not the platform itself): a field of an entity.
 */
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
