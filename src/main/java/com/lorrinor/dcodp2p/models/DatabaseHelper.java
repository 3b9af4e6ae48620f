/*
 * Stores accounts in their own SQLite database file and seeds per-account zone and light rows in
 * two other databases. addAccount inserts the row, reads back its id with getAutoIncrements, then
 * has addDefaultData write 32 zones through ZoneDatabaseHandler and 32 lights through
 * LightDatabaseHandler, each tagged with that id as selectedId. Every read (find, findById) goes
 * through getAccount, which refills one shared list from a full table scan. Each method opens and
 * closes its own connection.
 */
package com.lorrinor.dcodp2p.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so addDefaultData can build the zone and light helpers on the same context.
     */
    Context c;
    public static String ACCOUNTTABLE = "accounttable";
    public static String DATABASENAME = "androidadvancesqlite";

    /**
     * One list instance is reused: each getAccount call clears and refills it, so a list returned
     * earlier changes when getAccount runs again.
     */
    private ArrayList<AccountSpec> accountList = new ArrayList<AccountSpec>();

    public DatabaseHelper(Context context) {
        // Version 33; raising it makes onUpgrade run on existing installs.
        super(context, DATABASENAME, null, 33);
        c = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes a repeated call harmless, which onUpgrade relies on when it calls
        // this after dropping the table.
        String CREATE_ACCOUNT_TABLE = "CREATE TABLE if not exists accounttable(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dbname TEXT," +
                "dbdeviceuid TEXT," +
                "dbdpassword TEXT," +
                "dbapassword TEXT)";
        db.execSQL(CREATE_ACCOUNT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before recreating means a version change deletes every stored account.
        db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTTABLE);
        onCreate(db);
    }

    public void addAccount(AccountSpec accountspec) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dbname", accountspec.name);
        values.put("dbdeviceuid", accountspec.deviceUid);
        values.put("dbdpassword", accountspec.dpassword);
        values.put("dbapassword", accountspec.apassword);

        // The new row's _id is not taken from insert's return value but looked up afterwards by
        // getAutoIncrements.
        db.insert("accounttable", null, values);
        /*Fill Default Data*/
        int autoincrement= getAutoIncrements();
        // The id ties the default zones and lights to this account; with AUTOINCREMENT, ids only
        // grow, so after the insert MAX(_id) is the row just added (e.g. rows 1 to 4 exist, the
        // insert makes 5, MAX returns 5).
        addDefaultData(autoincrement);

        db.close();
        Log.d("AccountDatabaseHelper", "Inserted Account");
    }
    /**
     * Writes 32 zones named "Zone 1" to "Zone 32" with status "Close" and 32 lights named "Light
     * 1" to "Light 32" with status "Off", all carrying the account id as selectedId.
     */
    private void addDefaultData(int autoincrement){
        ZoneDatabaseHandler zoneDatabaseHandler=new ZoneDatabaseHandler(c);
        ZoneSpec zoneSpec=new ZoneSpec();
        LightDatabaseHandler lightDatabaseHandler=new LightDatabaseHandler(c);
        LightSpec lightSpec=new LightSpec();
        // A single ZoneSpec and LightSpec are reused across iterations; this works because addZone
        // and addLight copy the fields into ContentValues at each call.
        for (int i=0;i<32;i++){
            zoneSpec.selectedId=autoincrement;
            zoneSpec.zoneName ="Zone " + (i + 1);
            zoneSpec.zoneStatus ="Close";
            zoneDatabaseHandler.addZone(zoneSpec);
        }
        for (int i=0;i<32;i++){
            lightSpec.selectedId=autoincrement;
            lightSpec.lightName="Light " + (i+1);
            lightSpec.lightStatus="Off";
            lightDatabaseHandler.addLight(lightSpec);
        }
    }
    /**
     * Returns the largest _id in the account table, used as the id of the account just inserted.
     */
    private int getAutoIncrements(){
        int autoIncrementValue = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        String TABLE_ACCOUNT="ACCOUNTTABLE";
        String colName="_id";
        // The uppercase table name still matches "accounttable" because SQLite table names are
        // case-insensitive.
        String selectQuery = "SELECT MAX("+colName+") FROM " +TABLE_ACCOUNT;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            // MAX is an aggregate, so the query yields a single row and the loop keeps that one
            // value.
            do {
                autoIncrementValue= cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();


        return autoIncrementValue;
    }
    public void updateAccount(AccountSpec accountspec) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("dbname", accountspec.name);
        values.put("dbdeviceuid", accountspec.deviceUid);
        values.put("dbdpassword", accountspec.dpassword);
        values.put("dbapassword", accountspec.apassword);

        // Matches on accId; every column is overwritten, so callers must fill all four fields, not
        // only the changed ones.
        db.update("accounttable", values, "_id=" + accountspec.accId, null);
        db.close();
        Log.d("AccountDatabaseHelper", "Updated Account");
    }

    /**
     * Scans the full table through getAccount and returns the first account whose deviceUid
     * matches, or null if none does.
     */
    public AccountSpec findAccount(String deviceUid) {
        ArrayList<AccountSpec> accountspec = getAccount();
        for (AccountSpec acc : accountspec) {
            if (acc.deviceUid.equals(deviceUid)) {
                Log.d("AccountDatabaseHelper", "Found Account");
                return acc;
            }
        }
        return null;
    }
    /**
     * Same scan as findAccount, matching on the row id instead.
     */
    public AccountSpec findAccountById(int accId) {
        ArrayList<AccountSpec> accountspec = getAccount();
        for (AccountSpec acc : accountspec) {
            if (acc.getAccId()==accId) {
                Log.d("AccountDatabaseHelper", "Found Account By ID");
                return acc;
            }
        }
        return null;
    }
    public void emptyAccount() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes rows only; AUTOINCREMENT keeps its counter, so accounts added later get ids
            // above the old ones. Errors are printed and swallowed.
            db.execSQL("delete from accounttable");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeAccount(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("accounttable", "_id=" + id, null);
        db.close();
    }

    public ArrayList<AccountSpec> getAccount() {
        // Cleared first so rows from an earlier call are not repeated.
        accountList.clear();
        SQLiteDatabase db = this.getWritableDatabase();
        // all accounts
        String selectQuery = "select * from accounttable";
        //cursor point to a location in you results
        Cursor c = db.rawQuery(selectQuery, null);
        //Retrieve data; "Get" the data from the desired column
        if (c.getCount() != 0) { //if the get count is not 0
            if (c.moveToFirst()) { //if cursor is able to move to the first row
                do {
                    AccountSpec accountSpec = new AccountSpec();
                    accountSpec.accId = c.getInt(c.getColumnIndex("_id"));
                    accountSpec.name = c.getString(c.getColumnIndex("dbname"));
                    accountSpec.deviceUid = c.getString(c.getColumnIndex("dbdeviceuid"));
                    accountSpec.dpassword = c.getString(c.getColumnIndex("dbdpassword"));
                    accountSpec.apassword = c.getString(c.getColumnIndex("dbapassword"));
                    accountList.add(accountSpec);
                } while (c.moveToNext()); // Move Cursor to the next row
            }
        }
        //release all resource used by the cursor
        c.close();
        // close database connection
        db.close();
        // return accountList
        return accountList;
    }



    /**
     * Passes null to both password setters and then writes the whole account back through
     * updateAccount.
     */
    public void removePassword(AccountSpec accountspec) {
        accountspec.setDevicePassword(null);
        accountspec.setAlarmPassword(null);
        updateAccount(accountspec);
    }

}
