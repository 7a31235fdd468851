/*
 * Mutable log record; minInSec defaults to 60, like the mininsec column.
 */
package app.db;

public class LogRecord2 {
    public String number;
    public long date;
    public short type = 0;
    public long duration = 0;
    public boolean enabled = false;
    public int minInSec = 60;
}
