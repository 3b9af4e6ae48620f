/*
 * Checks DatabaseHelper on the SQLite stack Robolectric provides. Adding an account also fills the
 * zone and light tables with 32 default rows tagged with the account's id, and lookups by uid or
 * by id return null for unknown keys. A zone table left at an older database version is replaced
 * by one that carries the zone status.
 */
package com.lorrinor.dcodp2p.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Fills only the four fields these tests read back.
     */
    static AccountSpec account(String name, String uid, String dp, String ap) {
        AccountSpec a = new AccountSpec();
        a.setName(name);
        a.setDeviceUid(uid);
        a.setDevicePassword(dp);
        a.setAlarmPassword(ap);
        return a;
    }

    @Test
    public void addAccountStoresItWith32ZonesAnd32Lights() {
        Context c = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(c);
        db.addAccount(account("Home", "AAAAAAAAAAAAAAAAAAA1", "admin", "1234"));
        db.addAccount(account("Shop", "BBBBBBBBBBBBBBBBBBB2", "pw2", "5678"));

        AccountSpec shop = db.findAccount("BBBBBBBBBBBBBBBBBBB2");
        assertEquals("Shop", shop.getName());
        assertEquals("pw2", shop.getDevicePassword());
        assertEquals("5678", shop.getAlarmPassword());
        assertEquals("BBBBBBBBBBBBBBBBBBB2", db.findAccountById(shop.getAccId()).getDeviceUid());
        assertNull(db.findAccount("CCCCCCCCCCCCCCCCCCC3"));
        assertNull(db.findAccountById(shop.getAccId() + 1));

        List<ZoneSpec> zones = new ArrayList<>();
        for (ZoneSpec z : new ZoneDatabaseHandler(c).getZone()) {
            if (z.getSelectedId() == shop.getAccId()) zones.add(z);
        }
        // Two accounts give 64 rows in all. Shop's first and 32nd rows are expected to be Zone 1
        // and Zone 32, so the test relies on getZone returning each account's rows in insertion
        // order.
        assertEquals(64, new ZoneDatabaseHandler(c).getZone().size());
        assertEquals(32, zones.size());
        assertEquals("Zone 1", zones.get(0).getZoneName());
        assertEquals("Zone 32", zones.get(31).getZoneName());
        assertEquals("Close", zones.get(31).zoneStatus);

        List<LightSpec> lights = new ArrayList<>();
        for (LightSpec l : new LightDatabaseHandler(c).getLight()) {
            if (l.getSelectedId() == shop.getAccId()) lights.add(l);
        }
        assertEquals(64, new LightDatabaseHandler(c).getLight().size());
        assertEquals(32, lights.size());
        assertEquals("Light 1", lights.get(0).getLightName());
        assertEquals("Light 32", lights.get(31).getLightName());
        assertEquals("Off", lights.get(31).getLightStatus());
    }

    @Test
    public void zoneTableOfAnOlderVersionIsRecreatedOnUpgrade() {
        Context c = RuntimeEnvironment.getApplication();
        // The old database is written directly at version 32, with a zonetable that has only id,
        // selected-id and name columns.
        SQLiteDatabase old = c.openOrCreateDatabase(ZoneDatabaseHandler.DATABASENAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE zonetable(_id INTEGER PRIMARY KEY AUTOINCREMENT, dbzoneid TEXT, dbselectedid TEXT, dbzonename TEXT)");
        old.setVersion(32);
        old.close();

        // Adding an account is the first use of the handlers after the downgrade; the Close status
        // on the new rows shows they went into a recreated table.
        new DatabaseHelper(c).addAccount(account("Home", "AAAAAAAAAAAAAAAAAAA1", "admin", "1234"));
        List<ZoneSpec> zones = new ZoneDatabaseHandler(c).getZone();
        assertEquals(32, zones.size());
        assertEquals("Close", zones.get(0).zoneStatus);
    }
}
