/*
 * Mutable holder matching the log tables' id, number, text amount, status and date.
 */
package app.db;

public class TransactionLog {

    public int id;
    public String number;
    public String amount;
    public int status;
    public long date;
}
