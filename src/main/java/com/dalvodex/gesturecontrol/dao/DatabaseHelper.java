/*
 * Creates and migrates the SQLite store of custom gestures, and tells callers whether its file
 * exists yet. The table's column names come from GestureDao's constants. GestureDao reads rows by
 * column index, so those reads depend on the column order in the CREATE statement.
 */
package com.dalvodex.gesturecontrol.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database helper which creates and upgrades the database and provides access to the database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "gestureControl";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the database is opened.
     */
    private static int DATABASE_VERSION = 5;
    static final String TAG = "GestureControl";

    private Context context;

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Checks the file on disk without opening it, so a caller can skip reading before any database
     * has been created.
     */
    public boolean exists() {
        return context.getDatabasePath(DATABASE_NAME).exists();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Columns are numbered 0 to 10 in this order; GestureDao reads the action at 6 and data at
        // 10, so new columns belong at the end.
        String createGestureTable = "CREATE TABLE " + GestureDao.TABLE_NAME + "("
                + GestureDao.ID + " INTEGER PRIMARY KEY,"
                + GestureDao.ENABLED + " INTEGER,"
                + GestureDao.DIRECTION8 + " INTEGER,"
                + GestureDao.NAME + " TEXT,"
                + GestureDao.BORDERS + " INTEGER,"
                + GestureDao.POINTS + " INTEGER,"
                + GestureDao.ACTION + " TEXT,"
                + GestureDao.APPLICATION + " TEXT,"
                + GestureDao.PATH + " TEXT,"
                + GestureDao.IGNORE_PAUSE + " INTEGER,"
                + GestureDao.DATA + " TEXT);";
        db.execSQL(createGestureTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        try {        
            // Every column that oldVersion lacks is added. ALTER TABLE ADD COLUMN appends at the
            // end, which keeps the positional reads in GestureDao valid.
            if(oldVersion == 2) {
                db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.IGNORE_PAUSE + " INTEGER;");
            } else if(oldVersion == 3) {
                db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.IGNORE_PAUSE + " INTEGER;");
            }
            // For example, upgrading from version 3 runs both ALTERs (ignorePause, then data),
            // while upgrading from 4 adds only data.
            if(oldVersion <= 4) {
                db.execSQL("ALTER TABLE " + GestureDao.TABLE_NAME + " ADD COLUMN " + GestureDao.DATA + " TEXT;");
            }
        }catch(Exception ignored) {
        }
    }
}
