/*
 * Mutable pair of an integer id and a text label.
 */
package app.db;

public class Tag {

    public int id;
    public String label;
}
