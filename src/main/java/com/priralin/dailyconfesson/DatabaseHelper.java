/*
 * Stores the signed-in user in the SQLite file daily_verses.db, table current_user, with columns
 * id and username. Callers reach it through getInstance, which keeps one helper per application
 * context; saveUser swaps the stored row inside one transaction, deleteUser empties the table, and
 * the two readers check whether a row exists or read its first row.
 */
package com.priralin.dailyconfesson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priralin.dailyconfesson.model.CurrentUser;

/**
 * Keeps the signed-in user on the device: one row at most, written on log-in and registration,
 * deleted on log-out.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_USER = "current_user";
    private static DatabaseHelper sInstance;
    private final Context mContext;

    private DatabaseHelper(Context context) {
        super(context, "daily_verses.db", null, 1);
        mContext = context;
    }

    /** The store of the running application's context. */
    public static synchronized DatabaseHelper getInstance() {
        Context context = DailyVersesApplication.getContext();
        // The comparison is by identity: a different application context replaces the cached
        // helper.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, username TEXT NOT NULL)");
    }

    /**
     * SQLiteOpenHelper calls this only when the file's version is below the version 1 passed to
     * the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasCurrentUser() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_USER) > 0;
    }

    /** Null when nobody is signed in. */
    public CurrentUser getCurrentUser() {
        try (Cursor cursor = getReadableDatabase().query(TABLE_USER, new String[]{"id", "username"},
                null, null, null, null, null)) {
            // Only the first row is read, and with no row the result is null; the cursor closes on
            // either path.
            return cursor.moveToFirst() ? new CurrentUser(cursor.getInt(0), cursor.getString(1)) : null;
        }
    }

    /** Replaces whoever was signed in. */
    public void saveUser(CurrentUser user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("username", user.getUsername());
        // endTransaction rolls back unless setTransactionSuccessful was reached, so an exception
        // between the delete and the insert leaves the previous user stored.
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteUser() {
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
