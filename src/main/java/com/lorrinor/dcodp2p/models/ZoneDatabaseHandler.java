/*
 * Keeps zones in their own SQLite database file, one row per zone, with selectedId linking a zone
 * to an account id. Rows are added with addZone, read back in full by getZone, and changed or
 * deleted by _id. getZone fills zoneId from the row's _id, and updateZone, updateZoneName and
 * removeZone match on that value, so a ZoneSpec read from getZone can be passed straight back.
 */
package com.lorrinor.dcodp2p.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ZoneDatabaseHandler extends SQLiteOpenHelper {

    Context c;
    public static String ZONETABLE = "zonetable";
    public static String DATABASENAME = "androidzonesqlite";
    /**
     * Shared result list; getZone clears and refills this same instance on each call.
     */
    private ArrayList<ZoneSpec> zoneList = new ArrayList<ZoneSpec>();

    public ZoneDatabaseHandler(Context context) {
        super(context, DATABASENAME, null, 33);
        c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All columns are TEXT; integer values are stored under TEXT affinity and read back with
        // getInt.
        String CREATE_ZONE_TABLE = "CREATE TABLE if not exists zonetable(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dbzoneid  TEXT," +
                "dbselectedid  TEXT," +
                "dbzonename TEXT," +
                "dbzonestatus TEXT)";
        db.execSQL(CREATE_ZONE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and every stored zone with it.
        db.execSQL("DROP TABLE IF EXISTS " + ZONETABLE);
        onCreate(db);
    }

    public void addZone(ZoneSpec zone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // dbzoneid is stored but never read in this file; getZone takes zoneId from _id.
        values.put("dbzoneid", zone.zoneId);
        values.put("dbselectedid", zone.selectedId);
        values.put("dbzonename", zone.zoneName);
        values.put("dbzonestatus", zone.zoneStatus);
        db.insert("zonetable", null, values);
        db.close();
    }

    public void updateZone(ZoneSpec zone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dbzonename", zone.zoneName);
        values.put("dbzonestatus", zone.zoneStatus);
        values.put("dbselectedid", zone.selectedId);
        // zone.zoneId must hold the _id from getZone; name, status and selectedId are all
        // overwritten.
        db.update("zonetable", values, "_id=" + zone.zoneId, null);
        db.close();
    }

    /**
     * Changes only the name, leaving status and selectedId as stored.
     */
    public void updateZoneName(ZoneSpec zone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dbzonename", zone.zoneName);
        db.update("zonetable", values, "_id=" + zone.zoneId, null);
        db.close();
    }

    public void emptyZone() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Clears zones for every account at once; errors are printed and swallowed.
            db.execSQL("delete from zonetable");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeZone(int zoneId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("zonetable", "_id=" + zoneId, null);
        db.close();
    }

    public ArrayList<ZoneSpec> getZone() {
        // Cleared first so rows from an earlier call are not repeated.
        zoneList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // all zones
        String selectQuery = "select * from zonetable";
        //cursor point to a location in you results
        Cursor c = db.rawQuery(selectQuery, null);
        //Retrieve data; "Get" the data from the desired column
        if (c.getCount() != 0) { //if the get count is not 0
            if (c.moveToFirst()) { //if cursor is able to move to the first row
                do {
                    ZoneSpec zoneSpec = new ZoneSpec();
                    zoneSpec.zoneId = c.getInt(c.getColumnIndex("_id"));
                    // selectedId carries the owning account's id as written when defaults were
                    // seeded.
                    zoneSpec.selectedId = c.getInt(c.getColumnIndex("dbselectedid"));
                    zoneSpec.zoneName = c.getString(c.getColumnIndex("dbzonename"));
                    zoneSpec.zoneStatus = c.getString(c.getColumnIndex("dbzonestatus"));
                    zoneList.add(zoneSpec);
                } while (c.moveToNext()); // Move Cursor to the next row
            }
        }
        //release all resource used by the cursor
        c.close();
        // close database connection
        db.close();
        // return zoneList
        return zoneList;
    }
}
