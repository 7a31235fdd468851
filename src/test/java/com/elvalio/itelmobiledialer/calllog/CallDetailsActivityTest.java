/*
 * Opens CallDetailsActivity under Robolectric with a contacts provider the test controls and rows
 * in the app's call log table. It checks the name and number lines, the call type icon, the
 * contact photo, the list of calls for the number and the back button. Contacts answers only a
 * phone lookup of NUMBER and the photo of contact 7; every other query gets an empty cursor, which
 * is how the unknown number cases arise.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.silverdialer.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import app.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class CallDetailsActivityTest {
    static final String NUMBER = "+442079460001";

    /** The contacts provider as the test fills it: contact 7, "Ann Lee", with NUMBER and a 32x32 photo. */
    public static class Contacts extends ContentProvider {
        /**
         * The cursor takes the caller's projection, so its column names match the activity's
         * query. The lookup row holds "7" when the first projected column is _ID and the name
         * otherwise, which tells the activity's two lookups apart.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPathSegments().get(0).equals("phone_lookup") && uri.getLastPathSegment().equals(NUMBER))
                cursor.addRow(new Object[]{projection[0].equals(ContactsContract.PhoneLookup._ID) ? "7" : "Ann Lee"});
            else if (uri.getPath().equals("/contacts/7/photo"))
                try (InputStream in = getContext().getResources().openRawResource(R.drawable.sym_call_missed)) {
                    // The photo is the raw bytes of a drawable resource; its bitmap width is
                    // checked later.
                    cursor.addRow(new Object[]{in.readAllBytes()});
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registerContacts() {
        // Registered under ContactsContract.AUTHORITY so the activity's ContactsContract queries
        // reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    private static CallDetailsActivity open(String number, int callType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallDetailsActivity.class)
                .putExtra("contactNumber", number).putExtra("callType", callType);
        // setup runs create, start and resume. Idling the main looper then runs anything the
        // activity posted before the views are read.
        CallDetailsActivity activity = Robolectric.buildActivity(CallDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(CallDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int resId(CallDetailsActivity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives 0 when the view has no drawable, which lets the tests expect 0 for a call type
        // with no icon.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static void logCall(String number, int type, long date, long duration) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("type", type);
        row.put("date", date);
        row.put("duration", duration);
        // Writes straight into the log table, so the rows are already there when the activity
        // reads the call history.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("log", null, row);
    }

    @Test
    public void contactShowsWithPhotoAndItsCalls() {
        // Two calls for NUMBER and one for another number; only NUMBER's two may be listed.
        logCall(NUMBER, 0, 1_000_000L, 30);
        logCall("+15550100", 1, 2_000_000L, 10);
        logCall(NUMBER, 2, 3_000_000L, 0);

        CallDetailsActivity activity = open(NUMBER, 1);
        assertEquals("Ann Lee", text(activity, R.id.contactNameCD));
        assertEquals(NUMBER, text(activity, R.id.contactNumberCD));
        assertEquals(R.drawable.sym_call_incoming, resId(activity, R.id.callTypeImage));
        Drawable photo = ((ImageView) activity.findViewById(R.id.contactImageCD)).getDrawable();
        assertEquals(32, ((BitmapDrawable) photo).getBitmap().getWidth());

        ListView calls = (ListView) ((ViewGroup) activity.findViewById(R.id.fragContainer)).getChildAt(0);
        assertEquals(2, calls.getAdapter().getCount());
        // Newest first: the type 2 call at 3,000,000 is Missed, and the type 0 call at 1,000,000
        // is Outgoing, with its 30 seconds shown as 00:30.
        assertTrue(((String) calls.getAdapter().getItem(0)).startsWith("Missed"));
        assertTrue(((String) calls.getAdapter().getItem(1)).matches("Outgoing .* 00:30"));

        activity.findViewById(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownNumberMovesIntoTheNameLineAndTheIconFollowsTheCallType() {
        // Call types 0, 1 and 2 give the outgoing, incoming and missed icons, and type 3 gives no
        // icon, so resId returns 0.
        int[] icons = {R.drawable.sym_call_outgoing, R.drawable.sym_call_incoming, R.drawable.sym_call_missed, 0};
        for (int callType = 0; callType < icons.length; callType++) {
            // +15550100 has no contact, so the number moves to the name line, the number line
            // stays empty and the unknown-person icon shows.
            CallDetailsActivity activity = open("+15550100", callType);
            assertEquals(icons[callType], resId(activity, R.id.callTypeImage));
            assertEquals("+15550100", text(activity, R.id.contactNameCD));
            assertEquals("", text(activity, R.id.contactNumberCD));
            assertEquals(R.drawable.call_info_unkown_person_icon, resId(activity, R.id.contactImageCD));
        }
        // A null number leaves the name line empty and still shows the unknown-person icon.
        CallDetailsActivity noNumber = open(null, 0);
        assertEquals("", text(noNumber, R.id.contactNameCD));
        assertEquals(R.drawable.call_info_unkown_person_icon, resId(noNumber, R.id.contactImageCD));
    }
}
