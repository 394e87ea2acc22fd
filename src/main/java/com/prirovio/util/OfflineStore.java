/*
 * One SQLite table counts views and clicks per name and type. count first adds a row when that
 * pair has no unreported row, then increments the chosen column, so new counts always land on the
 * pair's single open row. The reporting side takes rows in turn with nextRecordId, reads them with
 * the getters, and calls markReported. After that the next count for the pair starts a fresh row.
 * Every method closes the helper after its work, so each call reopens the database.
 */
package com.prirovio.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirovio.config.AppConfig;

/**
 * Views and clicks counted on the device, one record an ad and placement, until they are reported.
 */
public class OfflineStore extends SQLiteOpenHelper {

    public OfflineStore() {
        // AppConfig.appContext must be set before construction. Every instance opens the same
        // database file.
        super(AppConfig.appContext, "pandora_offline.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reports (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT,"
                + " views INTEGER DEFAULT 0, clicks INTEGER DEFAULT 0, reported INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Reports run on the main thread and on background tasks, each with its own helper: one opens (and creates) at a time. */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (OfflineStore.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (OfflineStore.class) {
            return super.getReadableDatabase();
        }
    }

    public void saveView(String name, String type) {
        count(name, type, "views");
    }

    public void saveClick(String name, String type) {
        count(name, type, "clicks");
    }

    private synchronized void count(String name, String type, String column) {
        SQLiteDatabase db = getWritableDatabase();
        // INSERT … SELECT … WHERE NOT EXISTS adds a zeroed row only when the pair has no
        // unreported row, so a second call for the same pair reuses the existing open row.
        db.execSQL("INSERT INTO reports (name, type) SELECT ?, ? WHERE NOT EXISTS"
                + " (SELECT 1 FROM reports WHERE name = ? AND type = ? AND reported = 0)", new Object[]{name, type, name, type});
        // The column name is joined into the SQL text, and only the fixed "views" and "clicks"
        // from saveView and saveClick are passed in. Two saveClick calls for one pair leave clicks
        // at 2 on one row.
        db.execSQL("UPDATE reports SET " + column + " = " + column + " + 1 WHERE name = ? AND type = ? AND reported = 0",
                new Object[]{name, type});
        // Closing here means the next call opens the database again through the class-locked
        // getter.
        close();
    }

    /** The first record not reported yet, -1 when there is none. */
    public int nextRecordId() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM reports WHERE reported = 0 ORDER BY id LIMIT 1", null);
        try {
            // Ordered by id, so the oldest unreported row comes first.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
            close();
        }
    }

    private String read(int id, String column) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + " FROM reports WHERE id = ?", new String[]{"" + id});
        try {
            // A missing row or a NULL cell gives an empty string.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
            close();
        }
    }

    public String getBannerName(int id) {
        return read(id, "name");
    }

    public String getBannerType(int id) {
        return read(id, "type");
    }

    public int getViewCount(int id) {
        // An unknown id reads as an empty string, which Integer.parseInt rejects with
        // NumberFormatException.
        return Integer.parseInt(read(id, "views"));
    }

    public int getClickCount(int id) {
        return Integer.parseInt(read(id, "clicks"));
    }

    private void update(int id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update("reports", values, "id = ?", new String[]{"" + id});
        close();
    }

    public void resetViewCount(int id) {
        // Only views is zeroed. Clicks and the reported flag keep their values.
        update(id, "views", 0);
    }

    public void markReported(int id) {
        // Once flagged, the row is skipped by nextRecordId and by count's NOT EXISTS test, so the
        // pair's next count inserts a new row.
        update(id, "reported", 1);
    }
}
