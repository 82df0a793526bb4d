/*
 * Stand-in for the contacts provider's phone rows (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
 * authority com.android.contacts), which live outside this code: one SQLite table of
 * display_name, contact_id and data1 (the number); only the phones URI is served, and each change
 * is announced on ContactsContract.AUTHORITY_URI.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsPhoneProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "contacts_phones.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, " + Phone.DISPLAY_NAME
                        + " TEXT, " + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void check(Uri uri) {
        // Single-row URIs, such as the phones URI plus an id, are refused here; the contacts
        // provider serves them.
        if (!Phone.CONTENT_URI.equals(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        check(uri);
        return mHelper.getReadableDatabase().query("phones", projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = mHelper.getWritableDatabase().insert("phones", null, values);
        notifyChange();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int n = mHelper.getWritableDatabase().update("phones", values, selection, selectionArgs);
        notifyChange();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int n = mHelper.getWritableDatabase().delete("phones", selection, selectionArgs);
        notifyChange();
        return n;
    }

    // As the contacts provider does, every change is announced on the authority's root URI.
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // One type is given for every URI, where the contacts provider gives
        // Phone.CONTENT_ITEM_TYPE for a single row.
        return Phone.CONTENT_TYPE;
    }
}
