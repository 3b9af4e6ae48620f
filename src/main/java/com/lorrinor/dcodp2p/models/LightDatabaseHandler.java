/*
 * Keeps lights in their own SQLite database file, one row per light, with selectedId linking a
 * light to an account id. Rows are added with addLight, read back in full by getLight, and changed
 * or deleted by _id. getLight puts the row's _id into lightId, and updateLight, updateLightName
 * and removeLight match on that same value, so a LightSpec read from getLight can be passed
 * straight back to them.
 */
package com.lorrinor.dcodp2p.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LightDatabaseHandler extends SQLiteOpenHelper {
    Context c;

    public static String LIGHTTABLE = "lighttable";
    public static String DATABASENAME = "androidlightsqlite";
    /**
     * Shared result list; getLight clears and refills this same instance on each call.
     */
    private ArrayList<LightSpec> lightList = new ArrayList<LightSpec>();

    public LightDatabaseHandler(Context context) {
        super(context, DATABASENAME, null, 33);
        c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT; integers such as selectedId are stored under TEXT affinity and
        // turned back into numbers by getInt in getLight.
        String CREATE_LIGHT_TABLE = "CREATE TABLE if not exists lighttable(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dblightid TEXT," +
                "dbselectedid TEXT," +
                "dblightname TEXT," +
                "dblightstatus TEXT)";
        db.execSQL(CREATE_LIGHT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table, deleting every light, including the defaults seeded
        // per account.
        db.execSQL("DROP TABLE IF EXISTS " + LIGHTTABLE);
        onCreate(db);
    }

    public void addLight(LightSpec lightSpec) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // dblightid is written here but never read back in this file; getLight fills lightId from
        // _id instead.
        values.put("dblightid", lightSpec.lightId);
        values.put("dbselectedid", lightSpec.selectedId);
        values.put("dblightname", lightSpec.lightName);
        values.put("dblightstatus", lightSpec.lightStatus);
        db.insert("lighttable", null, values);
        db.close();
    }

    public void updateLight(LightSpec lightSpec) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dbselectedid", lightSpec.selectedId);
        values.put("dblightname", lightSpec.lightName);
        values.put("dblightstatus", lightSpec.lightStatus);
        // lightId is treated as the row's _id here, matching how getLight fills it; dblightid is
        // left unchanged.
        db.update("lighttable", values, "_id=" + lightSpec.lightId, null);
        db.close();
    }

    /**
     * Changes only the name, leaving status and selectedId as stored.
     */
    public void updateLightName(LightSpec lightSpec) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dblightname", lightSpec.lightName);
        db.update("lighttable", values, "_id=" + lightSpec.lightId, null);
        db.close();
    }

    public void emptyLight() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes every light for every account; errors are printed and swallowed.
            db.execSQL("delete from lighttable");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeLight(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("lighttable", "_id=" + id, null);
        db.close();
    }

    public ArrayList<LightSpec> getLight() {
        // Cleared first so rows from an earlier call are not repeated.
        lightList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // all lights
        String selectQuery = "select * from lighttable";
        //cursor point to a location in you results
        Cursor c = db.rawQuery(selectQuery, null);
        //Retrieve data; "Get" the data from the desired column
        if (c.getCount() != 0) { //if the get count is not 0
            if (c.moveToFirst()) { //if cursor is able to move to the first row
                do {
                    LightSpec lightSpec = new LightSpec();
                    lightSpec.lightId = c.getInt(c.getColumnIndex("_id"));
                    // selectedId is the account id written when the default lights were seeded, so
                    // callers can filter this list by account.
                    lightSpec.selectedId = c.getInt(c.getColumnIndex("dbselectedid"));
                    lightSpec.lightName = c.getString(c.getColumnIndex("dblightname"));
                    lightSpec.lightStatus = c.getString(c.getColumnIndex("dblightstatus"));
                    lightList.add(lightSpec);
                } while (c.moveToNext()); // Move Cursor to the next row
            }
        }
        //release all resource used by the cursor
        c.close();
        // close database connection
        db.close();
        // return lightList
        return lightList;
    }
}
