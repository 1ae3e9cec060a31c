/*
 * Opens apiMessage.db at version 1 and creates the API_MESSAGE table only when the file is first
 * created; onUpgrade does nothing, so raising DATABASE_VERSION leaves the existing table as it is.
 */
package com.weltelor.android.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WaApiDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "apiMessage.db";
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;

    /**
     * These column names are repeated as strings in WaApiDBManager and must stay in step with it.
     */
    public String CREATE_API_MESSAGE = "CREATE TABLE API_MESSAGE (SIGNATURE TEXT, RECORD_TIME LONG,JSON TEXT);";

    public WaApiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("SQLiteDataBaseHelper","the database has been created");
        db.execSQL(CREATE_API_MESSAGE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
