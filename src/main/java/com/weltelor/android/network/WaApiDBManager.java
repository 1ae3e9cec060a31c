/*
 * Caches JSON API responses in one SQLite table, keyed by the MD5 of the URL and its parameters
 * and stamped with the save time in seconds. insertMessage writes or overwrites the row for a key
 * inside a transaction, and queryMessage returns the stored JSON only when exactly one row matches
 * and it is at most three hours old. getNetMessage limits cache reads to a fixed set of paths. The
 * single instance opens a writable database when the class is first used, relying on
 * WaApplication.getINSTANCE() to supply the context at that moment.
 */
package com.weltelor.android.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.weltelor.android.WaApplication;
import com.weltelor.android.utils.Md5Utils;

public class WaApiDBManager {

    /**
     * Must match the table created in WaApiDatabaseHelper; SIGNATURE, RECORD_TIME and JSON below
     * are its column names.
     */
    private final String TABLE_NAME = "API_MESSAGE";

    private SQLiteDatabase db;
    private WaApiDatabaseHelper databaseHelper;

    private String SIGNATURE = "SIGNATURE";
    private String RECORD_TIME = "RECORD_TIME";
    private String JSON = "JSON";

    private static final WaApiDBManager INSTANCE = new WaApiDBManager();

    private WaApiDBManager() {
        databaseHelper = new WaApiDatabaseHelper(WaApplication.getINSTANCE());
        db = databaseHelper.getWritableDatabase();
    }

    public static WaApiDBManager getInstance(){
        return INSTANCE;
    }

    /**
     * Inserts when no row has this signature, otherwise updates every row that has it, overwriting
     * both time and JSON; the lookup and the write run in one transaction.
     */
    public void insertMessage(String url,String params,String json){

        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        // Plain concatenation: url "a" with params "bc" and url "ab" with params "c" hash the
        // same, and a null params is joined as the text "null".
        String signature = Md5Utils.getMD5Code(url+params);
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + SIGNATURE + "=?", new String[]{signature});
        contentValues.put(SIGNATURE,signature);
        // Seconds, matching the clock read in queryMessage.
        contentValues.put(RECORD_TIME,System.currentTimeMillis()/1000);
        contentValues.put(JSON,json);
        if (c.getCount() == 0) {
            long i = db.insert(TABLE_NAME, null, contentValues);
            Log.v("insertMessage", TABLE_NAME + "新增了一条数据，行ID=" + i + "URL=" + url);
        } else {
            long i = db.update(TABLE_NAME,contentValues,SIGNATURE + "=?",new String[]{signature});
            Log.v("insertMessage",TABLE_NAME+"更新了"+i+"行URL="+url);
        }
        c.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns null on no match, on more than one match, or when the entry is older than 10800
     * seconds; for example, an entry saved at 1000 and read at 11800 is still served, but at 11801
     * it is expired.
     */
    public String queryMessage(String url,String params){
        String json = null;
        String signature = Md5Utils.getMD5Code(url+params);
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + SIGNATURE + "=?", new String[]{signature});
        if(c.getCount() == 0){
            Log.v("queryMessage","没有查询到数据");
        }else if(c.getCount() > 1){
            Log.v("queryMessage","查询到多条数据");
        }else{
            c.moveToFirst();
            long record = c.getLong(c.getColumnIndex(RECORD_TIME));
            long current = System.currentTimeMillis()/1000;
            // cached entries expire after three hours
            if(current-record > 60*60*3){
                Log.v("queryMessage","数据过期");
            }else{
                json = c.getString(c.getColumnIndex(JSON));
                Log.v("queryMessage","成功取到数据");
            }
        }
        c.close();
        return json;
    }

    public void deleteAllData(){
        db.beginTransaction();
        db.delete(TABLE_NAME ,null ,null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Only these paths are read from the cache; any other path returns null without touching the
     * database.
     */
    public String getNetMessage(String targetUrl, String data){
        String result = null;
        switch (targetUrl){
            case "res/qna":
            case "res/areas":
            case "res/cities":
            case "res/provinces":
            case "res/setting":
                result = queryMessage(targetUrl,data);
                break;
        }
        return result;
    }
}
