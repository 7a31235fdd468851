/*
 * Runs DatabaseHelper under Robolectric against a real SQLite file. It pins down the schema after
 * a fresh creation, what an upgrade from version 4 keeps and adds, that failed table rebuilds
 * leave the table untouched, and which notification columns an Attachment's fields are stored in.
 * columns and tables read the schema back as plain strings, so each assertion checks exact column
 * order and the exact table list.
 */
package app.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * LIMIT 0 returns no rows but still yields the column names in table order, for example
     * "_id,number,type,date,content" for sms_log.
     */
    private static String columns(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return String.join(",", c.getColumnNames());
        }
    }

    /**
     * Lists user tables sorted by name and separated by spaces, leaving out the two tables Android
     * and SQLite create on their own.
     */
    private static String tables(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null)) {
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
            return names.toString().trim();
        }
    }

    @Test
    public void newDatabaseRunsEveryMigrationUpTo6() {
        // Opening a database that does not exist yet must run creation and every migration, ending
        // at version 6.
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        assertEquals(6, db.getVersion());
        assertEquals("group_messages group_table log messages mobilemoneylog notification sms_log"
                + " subscriber topuplog", tables(db));
        assertEquals("_id,number,type,date,duration,mininsec", columns(db, "log"));
        assertEquals("_id,number,type,date,content", columns(db, "sms_log"));
        assertEquals("_id,topupid,number,amount,status,date", columns(db, "topuplog"));
        assertEquals("callerid,_id,number,messagetype,deliverystatus,date,messagecontent,notification,received",
                columns(db, "messages"));
        assertEquals("_id,number,name,lookup_key,presencestate,presencenote,subscriberimagehash",
                columns(db, "subscriber"));
        assertEquals("_id,number,messagetype,date,messagecontent,filepath,notification",
                columns(db, "notification"));
    }

    @Test
    public void upgradeFrom4KeepsLogRowsAndAddsMininsec() {
        // Builds a version 4 database in dialer.db, the file the test expects getInstance to open
        // next. Opening it then runs the upgrade to 6.
        DatabaseHelper old = new DatabaseHelper(app, "dialer.db", 4);
        SQLiteDatabase v4 = old.getWritableDatabase();
        assertFalse(columns(v4, "log").contains("mininsec"));
        // One call row written without mininsec; the upgrade must carry it over unchanged.
        v4.execSQL("INSERT INTO log(number, type, date, duration) VALUES (?, ?, ?, ?)",
                new Object[] {"+447700900123", 1, 1000L, 42});
        old.close();

        SQLiteDatabase db = DatabaseHelper.getInstance(app).getWritableDatabase();
        assertEquals(6, db.getVersion());
        // Expects one row with the four old values and mininsec 60 for the 42 second call, filled
        // in by the upgrade.
        assertEquals("1 +447700900123|1|1000|42|60", DatabaseUtils.stringForQuery(db, "SELECT count(*) || ' ' ||"
                + " number || '|' || type || '|' || date || '|' || duration || '|' || mininsec FROM log", null));
        // The upgrade must create the notification table, and it starts empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "notification"));
    }

    @Test
    public void failedRebuildKeepsTheOldTableAndItsRows() {
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The row's NULL number cannot be copied into a rebuilt table whose number column is text
        // not null.
        db.execSQL("CREATE TABLE calls (number text, time integer)");
        db.execSQL("INSERT INTO calls VALUES (NULL, 1000)");
        ArrayList<String> cols = new ArrayList<>(List.of("number", "time"));
        ArrayList<String> types = new ArrayList<>(List.of("text not null", "integer"));

        // The rebuild must fail on that NULL and leave both columns and the one row in place.
        helper.recreateTable(db, "calls", cols, types);
        assertEquals("number,time", columns(db, "calls"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "calls"));
        // The rebuild that also names a date column fails the same way, so no date column appears
        // and the row stays.
        helper.recreateTableWithColumn(db, "calls", cols, types, 1, "date");
        assertEquals("number,time", columns(db, "calls"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "calls"));
    }

    @Test
    public void insertAttachmentWritesOneNotificationRow() {
        // An Attachment's fields land in notification columns with other names: filePath in
        // messagecontent, fileName in number, mimeType in filepath, size in date, mediaType in
        // messagetype and status in notification, as the expected row shows.
        Attachment push = new Attachment();
        push.filePath = "body";
        push.fileName = "title";
        push.mimeType = "http://127.0.0.1/a.mp3";
        push.size = 1234L;
        // getMediaType("audio") gives 4, the same as audio/mpeg in AttachmentTest.
        push.mediaType = Attachment.getMediaType("audio");
        push.status = 0;
        DatabaseHelper helper = DatabaseHelper.getInstance(app);
        helper.insert(push);
        assertEquals("1 body|title|http://127.0.0.1/a.mp3|1234|4|0", DatabaseUtils.stringForQuery(
                helper.getReadableDatabase(), "SELECT count(*) || ' ' || messagecontent || '|' || number || '|' ||"
                        + " filepath || '|' || date || '|' || messagetype || '|' || notification FROM notification", null));
    }
}
