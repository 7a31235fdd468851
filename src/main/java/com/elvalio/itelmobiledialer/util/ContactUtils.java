/*
 * Each lookup goes through the PhoneLookup filter URI, which matches a raw number against stored
 * numbers, and returns one column of the first match as a string. The photo is found by contact id
 * instead. Every miss is answered with null rather than an exception.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import timber.log.Timber;

/** Looks up a number's contact name, id and photo in the contacts provider. */
public class ContactUtils {

    public static String getContactName(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /**
     * Returns the contact's _ID as text, so it must be parsed to a long before calling
     * getContactPhoto.
     */
    public static String getContactId(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup._ID);
    }

    /** The contact's thumbnail photo, or null when it has none. */
    public static Bitmap getContactPhoto(Context context, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // A null stream, which means the contact has no photo, is allowed here because
        // try-with-resources skips closing a null resource.
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    private static String lookup(Context context, String number, String column) {
        if (TextUtils.isEmpty(number))
            return null;
        // Uri.encode stops characters such as + or # from being read as URI syntax.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
