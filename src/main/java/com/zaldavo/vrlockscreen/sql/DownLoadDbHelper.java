/*
 * Creates and versions the SQLite database holding one download_info table of per-thread download
 * progress rows, shared through a single lazily built helper instance. When the stored schema
 * version is below VERSION, the table is dropped and created again.
 */
package com.zaldavo.vrlockscreen.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite Helper
 */

public class DownLoadDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 2;
    private static final String DB_NAME = "vrlockscreen.db";
    /**
     * Column order here fixes the cursor indexes 0 to 8 and the positional INSERT order used by
     * DownloadDao.
     */
    private static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS download_info("
            + " thread_id integer,"
            + "start_pos long, "
            + "end_pos long, "
            + "compelete_size long,"
            + "urlString String "
            + ",coverString String "
            + ",title String "
            + ",state int "
            + ",fileSize long)";


    private static DownLoadDbHelper sHelper = null;

    private DownLoadDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Double-checked locking builds one helper for the process; the Context from the first call is
     * the one kept.
     */
    public static DownLoadDbHelper getInstanceDownLoadDbHelper(Context _context) {
        if (sHelper == null) {
            synchronized (DownLoadDbHelper.class) {
                if (sHelper == null) {
                    sHelper = new DownLoadDbHelper(_context);
                }
            }
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any higher version drops download_info and recreates it, so stored rows are discarded
        // rather than migrated.
        if (newVersion > oldVersion) {

            deleteDB(db);
            onCreate(db);
        }
    }

    private void deleteDB(SQLiteDatabase db) {
        String sql = "DROP TABLE download_info";
        db.execSQL(sql);
    }

}
