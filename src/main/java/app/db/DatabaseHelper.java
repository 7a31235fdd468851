/*
 * Owns the app's SQLite file. It creates the log, sms_log, subscriber, messages, topuplog, group
 * and mobilemoneylog tables, migrates older files one version at a time up to 6, and writes
 * Attachment rows into the notification table. getInstance hands out one cached helper tied to the
 * application context. onUpgrade drives each step through recreateTable, recreateTableWithColumn
 * and addColumn, which move a table aside, rebuild it and copy rows back, and it stamps the file's
 * version after every step. A brand-new file goes through the same steps, because onCreate runs
 * onUpgrade from 0 once its own tables exist.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import static app.util.helpers.MiscHelpers.addPairs;
import static app.util.helpers.MiscHelpers.concatMixed;
import static app.util.helpers.MiscHelpers.concatStrings;
import static app.util.helpers.MiscHelpers.concatThree;
import static app.util.helpers.MiscHelpers.newBuilderFrom;
import static logging.core.Logger2.logError;
import static logging.core.Logger2.logException;
import static logging.core.Logger2.logInfo;
import static logging.core.Logger2.logStackTrace;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Cached helper, read and replaced by getInstance under its class lock.
     */
    private static DatabaseHelper instance;
    /**
     * Context given to the constructor; getInstance compares it by identity with the caller's
     * application context to decide whether the cached helper can be reused.
     */
    private Context context;
    /**
     * Target schema version, kept so onCreate can run the upgrade steps up to it.
     */
    private int version;
    private String dbName;

    /**
     * Passes a null cursor factory, so queries get the default cursors; the file is not opened
     * until a getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        this.version = version;
        this.dbName = dbName;
        this.context = context;
    }

    /** The application's one helper, on "dialer.db" at version 6. */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The test is object identity: a caller whose application context is a different object
        // gets a fresh helper, which replaces the cached one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext(), "dialer.db", 6);
        }
        return instance;
    }

    /**
     * Stores a push in the notification table: filePath (body) in messagecontent, fileName (title)
     * in number, mimeType (link) in filepath, size (time) in date, mediaType in messagetype and
     * status in notification.
     */
    public long insert(Attachment attachment) {
        ContentValues values = new ContentValues();
        values.put("messagecontent", attachment.filePath);
        values.put("number", attachment.fileName);
        values.put("filepath", attachment.mimeType);
        values.put("date", attachment.size);
        values.put("messagetype", attachment.mediaType);
        values.put("notification", attachment.status);
        // Returns the new _id, or -1 when SQLite rejects the row. The notification table is
        // created by upgrade step 6, not by onCreate's own statements.
        return getWritableDatabase().insert("notification", null, values);
    }

    /**
     * Only delegates to SQLiteOpenHelper; the lint suppression silences the API-level check on
     * this override.
     */
    @Override
    @SuppressLint("NewApi")
    public String getDatabaseName() {
        return super.getDatabaseName();
    }

    /**
     * defValue goes into the SQL exactly as written, so a text default needs its own quotes, as in
     * "''". Any SQLiteException, such as one for a column that already exists, is logged and
     * swallowed, so the upgrade carries on.
     */
    public void addColumn(SQLiteDatabase db, String tableName, String colName, String type, String defValue) {
        try {
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN "+ colName +" " + type + " DEFAULT "+ defValue +";");
        } catch (SQLiteException e) {
            logError(e.getMessage());
            logStackTrace(e);
        }
    }

    // Rebuilds the table with the given columns, copying the data over through a temporary table.
    public void recreateTable(SQLiteDatabase db, String tableName, ArrayList<String> cols, ArrayList<String> types) {
        String tableTemp;
        String stmt;
        String tmp;

        // The old table is parked under its name plus "_temp", for example log_temp, so an
        // existing table with that name makes the first rename fail.
        tableTemp = concatStrings(tableName, "_temp");
        stmt = "";
        tmp = "";

        // stmt pairs each name with the type at the same index, while tmp holds names only. For
        // example, cols [_id, number] with types [integer primary key autoincrement, text not
        // null] give stmt "_id integer primary key autoincrement,number text not null" and tmp
        // "_id, number". types needs at least as many entries as cols, or get throws before any
        // SQL runs.
        for (int i = 0; i < cols.size(); i++) {
            if (i != 0) {
                stmt = concatStrings(stmt, ",");
                tmp = concatStrings(tmp, ", ");
            }
            stmt = newBuilderFrom(stmt).append(cols.get(i)).append(" ").append(types.get(i)).toString();
            tmp = newBuilderFrom(tmp).append(cols.get(i)).toString();
        }

        // A failed create or copy puts the old table back with its rows, so the DROP in the
        // finally block finds no temp table and is only logged, as it is when the rename itself
        // fails.
        boolean renamed = false;
        try {
            String sql;
            sql = "ALTER TABLE " + tableName + " RENAME TO " + tableTemp + ";";
            logInfo("recreateTable- SQl: " + sql);
            db.execSQL(sql);
            renamed = true;

            // The rename has just freed this name, so the new table is created here with the built
            // column list.
            sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + stmt + ");";
            logInfo("recreateTable- SQl: " + sql);
            db.execSQL(sql);

            // Both sides use the same name list. Old columns missing from cols are dropped, and a
            // listed column the old table lacks makes the copy fail and triggers the restore
            // below.
            sql = "INSERT INTO " + tableName + "(" + tmp + ") SELECT " + tmp + " FROM " + tableTemp + ";";
            logInfo("recreateTable- SQl: " + sql);
            db.execSQL(sql);
        } catch (SQLiteException e) {
            logError("Could not create or Open the database");
            // The two restore statements have no guard of their own, so if either fails, its
            // exception leaves the method once the finally block has run.
            if (renamed) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
                db.execSQL("ALTER TABLE " + tableTemp + " RENAME TO " + tableName + ";");
            }
        } finally {
            try {
                // After a successful copy, this discards the parked original and its rows.
                db.execSQL("DROP TABLE " + tableTemp + ";");
            } catch (Exception x) {
                logError(x.getMessage());
            }
        }
    }

    // Like recreateTable, but the column at colIndex is named colAlt in the new table.
    public void recreateTableWithColumn(SQLiteDatabase db, String tableName, ArrayList<String> cols, ArrayList<String> types, int colIndex, String colAlt) {
        String tableTemp;
        String stmt;
        String tmp;
        String tmp2;

        tableTemp = concatStrings(tableName, "_temp");
        stmt = "";
        tmp = "";
        tmp2 = "";

        // tmp lists the target names with colAlt at colIndex, and tmp2 lists the old names, so the
        // copy moves that column's data under its new name. For example, cols [_id, time], types
        // [integer, integer not null], colIndex 1 and colAlt date give "_id integer,date integer
        // not null", then INSERT INTO t(_id, date) SELECT _id, time FROM t_temp. A colIndex
        // outside 0 to size-1 renames nothing.
        for (int i = 0; i < cols.size(); i++) {
            if (i != 0) {
                stmt = concatStrings(stmt, ",");
                tmp = concatStrings(tmp, ", ");
                tmp2 = concatStrings(tmp2, ", ");
            }
            if (i == colIndex) {
                stmt = concatThree(stmt, colAlt, " ").append(types.get(i)).toString();
                tmp = concatStrings(tmp, colAlt);
                tmp2 = newBuilderFrom(tmp2).append(cols.get(i)).toString();
            } else {
                stmt = newBuilderFrom(stmt).append(cols.get(i)).append(" ").append(types.get(i)).toString();
                tmp = newBuilderFrom(tmp).append(cols.get(i)).toString();
                tmp2 = newBuilderFrom(tmp2).append(cols.get(i)).toString();
            }
        }
        // Same failure rule as recreateTable: a failed create or copy puts the old table back.
        boolean renamed = false;
        try {
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableTemp + ";");
            renamed = true;
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + stmt + ");");
            db.execSQL("INSERT INTO " + tableName + "(" + tmp + ") SELECT " + tmp2 + " FROM " + tableTemp + ";");

        } catch (SQLiteException e) {
            logError("Could not create or Open the database");
            if (renamed) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
                db.execSQL("ALTER TABLE " + tableTemp + " RENAME TO " + tableName + ";");
            }
        } finally {
            try {
                db.execSQL("DROP TABLE " + tableTemp + ";");
            } catch (Exception x) {
                logError(x.getMessage());
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so tables already present are left as they are. No
        // notification table is made here; it comes from upgrade step 6.
        db.execSQL("create table if not exists log"
                + "(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, duration integer not null)");

        db.execSQL("create table if not exists sms_log"
                + "(_id integer primary key autoincrement, number text not null, type integer not null, date integer not null, content text not null)");

        db.execSQL("create table if not exists subscriber"
                + "(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");

        db.execSQL("create table if not exists messages"
                + "(callerid text primary key, _id integer default 100, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

        db.execSQL("create table if not exists topuplog"
                + "(_id integer primary key autoincrement, topupid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");

        db.execSQL("create table if not exists group_table"
                + "(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");

        db.execSQL("create table if not exists group_messages"
                + "(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

        db.execSQL("create table if not exists mobilemoneylog"
                + "(_id integer primary key autoincrement, transactionid integer not null,  number text not null, amount text not null default 0,  status integer not null, date integer not null)");

        // SQLiteOpenHelper calls onCreate for a file whose stored version is 0, so this normally
        // holds, and every upgrade step then runs on the fresh tables, with step 6 adding
        // notification.
        int storedVersion = db.getVersion();
        if(storedVersion == 0) {
            logInfo("onCreate user is using a very old version... he needs to upgrade to the latest version");
            onUpgrade(db, 0, version);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logInfo(concatMixed("onUpgrade oldVersion: ", oldVersion, " newVersion: ", newVersion));
        if (newVersion > oldVersion) {
            // Steps run one version at a time: going from 3 to 6 runs cases 4, 5 and 6 in that
            // order and stamps 4, 5 and 6. Version 1 has no case, so going from 0 only stamps 1
            // before step 2. An equal or lower newVersion runs nothing.
            while (oldVersion < newVersion) {
                oldVersion++;
                switch (oldVersion) {
                    // Step 2 rebuilds log, gives sms_log a type column, then rebuilds log, sms_log
                    // and topuplog with the column at the given index renamed to date, and finally
                    // drops contacts.
                    case 2 : {
                        logInfo("migrating to version 2");

                        ArrayList<String> cols = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();

                        cols.add("_id");
                        types.add("integer primary key autoincrement");

                        cols.add("number");
                        types.add("text not null");

                        addPairs(cols, "type", types, "integer not null", "time");

                        addPairs(types, "integer not null", cols, "duration", "integer not null");

                        recreateTable(db, "log", cols, types);

                        // A NOT NULL column added to a table that already has rows needs a
                        // non-null default for SQLite to accept it, hence "0".
                        addColumn(db, "sms_log", "type", "integer not null", "0");

                        cols.clear(); types.clear();
                        cols.add("_id");
                        types.add("integer primary key autoincrement");

                        cols.add("number");
                        addPairs(types, "text not null", cols, "type", "integer not null");

                        addPairs(cols, "time", types, "integer not null", "duration");

                        types.add("integer not null");

                        // colIndex counts from 0 in cols; the column at that position keeps its
                        // data but is named date in the rebuilt table.
                        recreateTableWithColumn(db, "log", cols, types, 3, "date");

                        cols.clear(); types.clear();
                        cols.add("_id");
                        types.add("integer primary key autoincrement");

                        cols.add("number");
                        addPairs(types, "text not null", cols, "time", "integer not null");

                        addPairs(cols, "content", types, "text not null", "type");

                        types.add("integer not null");
                        recreateTableWithColumn(db, "sms_log", cols, types, 2, "date");

                        cols.clear(); types.clear();
                        cols.add("_id");
                        types.add("integer primary key autoincrement");

                        cols.add("topupid");
                        addPairs(types, "integer not null", cols, "number", "text not null");

                        addPairs(cols, "amount", types, "text not null default 0", "status");

                        addPairs(types, "integer not null", cols, "time", "integer not null");
                        recreateTableWithColumn(db, "topuplog", cols, types, 5, "date");

                        // This fails when contacts is absent, as on a file built by this onCreate;
                        // the error is only logged.
                        try {
                            db.execSQL("DROP TABLE contacts;");
                        } catch (SQLiteException e) {
                            logError(e.getMessage());
                        }
                        break;
                    }
                    // Step 3 gives subscriber a name column with an empty-text default, adds
                    // messages.received filled from date, then rebuilds messages from a fixed
                    // column list.
                    case 3 : {
                        logInfo("migrating to version 3");

                        addColumn(db, "subscriber", "name", "text", "''");

                        // Both statements share one try: if ADD COLUMN fails, for instance because
                        // received already exists, the UPDATE is skipped and the existing values
                        // stay.
                        try {
                            db.execSQL("ALTER TABLE messages ADD COLUMN received integer not null DEFAULT 0;");
                            db.execSQL("UPDATE messages SET received = date;");
                        }catch (Exception e) {
                            logException(e);
                        }

                        ArrayList<String> cols = new ArrayList<>();
                        ArrayList<String> types = new ArrayList<>();

                        cols.add("callerid");
                        types.add("text primary key");

                        cols.add("_id");
                        types.add("integer default 100");

                        addPairs(cols, "number", types, "text not null", "messagetype");

                        addPairs(types, "integer not null default 2", cols, "deliverystatus",
                                "integer not null default 1");

                        addPairs(cols, "date", types, "integer not null", "messagecontent");

                        addPairs(types, "text not null", cols, "notification", "integer");

                        cols.add("received"); types.add("integer not null");

                        // Only the listed names are copied, so any other messages column is
                        // dropped. received must exist by now, or the copy fails and messages is
                        // restored.
                        recreateTable(db, "messages", cols, types);
                        break;
                    }
                    // Step 4 runs without a try, so an error in its group-table, temp_sub or
                    // rename statements propagates out of onUpgrade and the later steps do not
                    // run.
                    case 4 : {
                        logInfo("migrating to version 4");
                        db.execSQL("create table if not exists group_table"
                                + "(groupid text primary key, groupname text, number text not null, creator integer default 0, member integer default 1)");

                        db.execSQL("create table if not exists group_messages"
                                + "(callerid text  primary key, _id integer default 100, groupid text not null, number text not null, messagetype integer not null default 2, deliverystatus integer not null default 1, date integer not null, messagecontent text not null, notification integer, received integer not null)");

                        // subscriber is rebuilt by hand through temp_sub, which adds
                        // subscriberimagehash. That column is not in the copy list, so existing
                        // rows get null there.
                        db.execSQL("create table temp_sub"+
                                "(_id integer, number text primary key not null, name text, lookup_key text not null, presencestate integer not null default 4, presencenote text,subscriberimagehash text)");

                        db.execSQL("INSERT INTO temp_sub (_id, number, name, lookup_key, presencestate, presencenote) SELECT _id, number, " +
                                "name, lookup_key, presencestate, presencenote from subscriber");

                        db.execSQL("DROP TABLE subscriber");

                        db.execSQL("ALTER TABLE temp_sub RENAME TO subscriber");

                        ArrayList<String> tempCols = new ArrayList<> ();
                        ArrayList<String> tempTypes = new ArrayList<> ();
                        tempCols.add("_id");

                        tempTypes.add("integer");
                        tempCols.add("number");
                        tempTypes.add("text primary key not null");
                        addPairs(tempCols, "name", tempTypes, "text", "lookup_key");
                        addPairs(tempTypes, "text not null", tempCols, "presencestate", "integer not null default 4");
                        addPairs(tempCols, "presencenote", tempTypes, "text", "subscriberimagehash");
                        tempTypes.add("text");
                        recreateTable(db, "subscriber", tempCols, tempTypes);

                        break;
                    }
                    case 5 : {
                        logInfo("migrating to version 5");
                        try {
                            // Adds log.mininsec with the same default of 60 that
                            // LogRecord2.minInSec carries. An error, such as one for an existing
                            // column, is logged and the step still counts as done.
                            db.execSQL("ALTER TABLE log ADD COLUMN mininsec integer default 60;");
                        } catch (Exception e) {
                            logException(e);
                        }
                        break;
                    }
                    case 6 : {
                        logInfo("migrating to version 6");
                        try {
                            // The columns match the keys insert writes, and IF NOT EXISTS makes a
                            // repeated run a no-op.
                            String noti = "create table if not exists notification( " +
                                    "_id integer primary key autoincrement, " +
                                    "number text default '', " +
                                    "messagetype integer not null default 2, " +
                                    "date integer not null, " +
                                    "messagecontent text not null, " +
                                    "filepath text default null, " +
                                    "notification integer default 1 )";
                            db.execSQL(noti);
                        } catch (Exception e) {
                            logException(e);
                        }
                        break;
                    }
                }
                // Stamping after each step records progress, so the stored version always names
                // the last step whose switch case finished.
                db.setVersion(oldVersion);
            }
        }
    }
}
