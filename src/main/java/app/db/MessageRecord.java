/*
 * Mutable message holder; messageType and deliveryStatus start at 0, notification at 100.
 */
package app.db;

public class
MessageRecord {
    public String callerId;
    public String number;
    public String content;
    public long date;
    public String filePath;
    public short messageType = 0;
    public short deliveryStatus = 0;
    public short notification = 100;
}
