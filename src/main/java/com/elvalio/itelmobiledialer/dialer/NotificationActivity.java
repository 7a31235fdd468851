/*
 * Binds the stored pushes straight from a live cursor to the list. SimpleCursorAdapter reads rows
 * only as they scroll into view, so the cursor stays open in a field from onCreate until onDestroy
 * closes it. A view binder takes over only the date column and turns its stored milliseconds into
 * a local date and time; every other column is bound as plain text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.silverdialer.app.R;

import java.text.DateFormat;
import java.util.Date;

import app.db.DatabaseHelper;

/**
 * Lists the stored pushes of the notification table, newest first, read with the mapping
 * ReveFirebaseMessagingService stores them by: title in number, body in messagecontent, link in
 * filepath, time in date.
 */
public class NotificationActivity extends Activity {
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        cursor = DatabaseHelper.getInstance(this).getReadableDatabase()
                .query("notification", null, null, null, null, null, "date DESC");
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.notification_item, cursor,
                new String[]{"number", "messagecontent", "filepath", "date"},
                new int[]{R.id.notification_title, R.id.notification_body, R.id.notification_link, R.id.notification_time}, 0);
        // Returning false leaves title, body and link to the adapter's default text binding.
        adapter.setViewBinder((view, c, column) -> {
            if (!"date".equals(c.getColumnName(column))) return false;
            ((TextView) view).setText(DateFormat.getDateTimeInstance().format(new Date(c.getLong(column))));
            return true;
        });
        ((ListView) findViewById(R.id.notification_list)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }
}
