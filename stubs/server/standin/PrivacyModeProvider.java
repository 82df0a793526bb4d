/*
 * Stand-in for the privacy-mode app's content provider (authority com.ralsalia.privacymode.provider),
 * which lives outside this code: tables apps_lock and privacy_apps (package_name) and
 * apps_frequence (package_name, time) in SQLite; the table is the URI's first path segment.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class PrivacyModeProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ralsalia.privacymode.provider";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "privacymode.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE apps_lock (_id INTEGER PRIMARY KEY, package_name TEXT)");
                db.execSQL("CREATE TABLE privacy_apps (_id INTEGER PRIMARY KEY, package_name TEXT)");
                db.execSQL("CREATE TABLE apps_frequence (_id INTEGER PRIMARY KEY, package_name TEXT,"
                        + " time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
