/*
 * Shows one number's call history as plain text rows. onCreateView queries the "log" table for
 * rows whose number matches the argument, turns each row into a label, a date and a duration, and
 * hands the finished strings to an ArrayAdapter. The cursor is closed before the adapter is built,
 * which works because the list holds only strings.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.silverdialer.app.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.DatabaseHelper;

/** Lists the calls of the "log" table with the "contactNumber" argument, newest first. */
public class CallDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.call_details_fragment, container, false);
        String number = getArguments().getString("contactNumber", "");
        String[] types = getResources().getStringArray(R.array.call_types);
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        List<String> calls = new ArrayList<>();
        try (Cursor cursor = DatabaseHelper.getInstance(getActivity()).getReadableDatabase().query("log",
                new String[]{"type", "date", "duration"}, "number = ?", new String[]{number}, null, null, "date DESC")) {
            // The type column is an index into R.array.call_types, so type 2 shows that array's
            // third entry. Duration is read as seconds, so 125 prints as 02:05.
            while (cursor.moveToNext())
                calls.add(types[cursor.getInt(0)] + "  " + dateFormat.format(new Date(cursor.getLong(1)))
                        + "  " + DateUtils.formatElapsedTime(cursor.getLong(2)));
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.call_details_row, calls));
        return listView;
    }
}
