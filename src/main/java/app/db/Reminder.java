/*
 * Mutable holder for number, date and content; deliveryState starts at 1.
 */
package app.db;

public class Reminder {

    public String number;
    public long date;
    public String content;
    public short deliveryState = 1;
}
