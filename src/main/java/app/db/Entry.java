/*
 * Public mutable holder for an id, number, name, presence value and timestamp, all filled by its
 * single constructor.
 */
package app.db;

public class Entry {
    public int id;
    public String number;
    public String name;
    public int presence;
    public long timestamp;

    public Entry(int id, String number, String name, int presence, long timestamp) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.presence = presence;
        this.timestamp = timestamp;
    }
}
