/*
 * Opens the SQLite file chargingwidget.db through a lazily created singleton and creates a single
 * eight-column table for sponsored apps. The query and update methods pass their arguments
 * straight to the writable database. The database file is opened on the first query or update
 * call, not when the singleton is built.
 */
package com.lorreto.wear.chargingwidget.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for the whole process, holding the sponsored apps table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "chargingwidget.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table on the next open, which
     * loses every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps the application context, so no activity is held by the singleton.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the same helper whatever
            // context they pass, and synchronized keeps two threads from building two helpers.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the only numeric column; every other column, clicks included, is TEXT, so values
        // come back as strings.
        db.execSQL("CREATE TABLE sponsorads_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                + "advertisement_id TEXT, iconurl TEXT, target_url TEXT, clicks TEXT, category TEXT, packagename TEXT)");
    }

    /**
     * The table only caches what the server sends, so it is rebuilt rather than migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS sponsorads_table");
        onCreate(db);
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper runs onCreate or onUpgrade on the first open and returns its cached
        // connection on later calls.
        return getWritableDatabase();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) {
        // The table name is not fixed to sponsorads_table, and selectionArgs bind to the ?
        // placeholders in selection.
        return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed.
        return getDatabase().update(table, values, whereClause, whereArgs);
    }
}
