/*
 * SQLite store for hits waiting to be sent, in one table of URL, timestamp and integer primary
 * key. Tracker saves hits with saveHit, replays them oldest first through loadHits, and removes
 * each one with deleteHit after it is sent. Save and delete swallow exceptions and report the
 * outcome as a boolean.
 */
package com.jalravia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class HitDatabase extends SQLiteOpenHelper {
    /**
     * Column order fixes the cursor indexes that loadHits reads: 0 is the id, 1 the url and 2 the
     * timestamp.
     */
    private static final String[] columns = new String[]{"_id", "url", "time_stamps"};

    public HitDatabase(Context context) {
        super(context, "com.at.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_waitTask (time_stamps INTEGER NOT NULL , url TEXT NOT NULL , _id INTEGER PRIMARY KEY );");
    }

    public final boolean saveHit(Hit hit) {
        boolean result = false;
        try {
            SQLiteDatabase mDB = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", hit.url);
            values.put("time_stamps", Long.valueOf(hit.getTimestamp()));
            // No _id is supplied, so SQLite assigns it as the INTEGER PRIMARY KEY rowid.
            mDB.insert("tb_waitTask", null, values);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public final boolean deleteHit(int id) {
        try {
            getWritableDatabase().delete("tb_waitTask", "_id=?", new String[]{Integer.toString(id)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final ArrayList<Hit> loadHits() {
        SQLiteDatabase mDB = getReadableDatabase();
        ArrayList<Hit> result = new ArrayList();
        String orderBy = "time_stamps ASC";
        Cursor c = null;
        try {
            // Ascending timestamps put the oldest hit first. Each row becomes a Hit with its id,
            // which also appends olt to its URL.
            c = mDB.query("tb_waitTask", columns, null, null, null, null, orderBy);
            if (c != null) {
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        result.add(new Hit(c.getString(1), c.getInt(0), c.getLong(2)));
                    } while (c.moveToNext());
                }
                c.close();
            }
            if (c != null) {
                c.close();
            }
            return result;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return result;
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
