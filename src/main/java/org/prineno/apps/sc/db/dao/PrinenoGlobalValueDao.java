/*
 * Saves and reads key-value pairs in one SQLite table whose key column is the primary key. The
 * helper is built on PrineNoApplication's context, so the application must have been created
 * before this class is instantiated. Each call opens the database and closes the helper when done.
 */
package org.prineno.apps.sc.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.prineno.apps.sc.core.PrineNoApplication;

/**
 * 持久化范围（db.NS）的缓存值，保存在 SQLite 中
 */
public class PrinenoGlobalValueDao {

    private static final String DB_NAME = "prineno.db";
    private static final String TABLE = "prineno_global_value";

    private final SQLiteOpenHelper helper = new SQLiteOpenHelper(PrineNoApplication.getContext(), DB_NAME, null, 1) {
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    public void saveDbGlobalValue(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // CONFLICT_REPLACE turns a second save under the same key into an overwrite, so the
            // last value wins.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * 键不存在时返回 ""
     */
    public String getDbGlobalValue(String key) {
        // The cursor closes on leaving the try, before the finally closes the helper. A key with
        // no row yields "".
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?",
                new String[]{key}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            helper.close();
        }
    }
}
