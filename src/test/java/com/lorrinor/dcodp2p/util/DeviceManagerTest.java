/*
 * Checks DeviceManager's account operations against two accounts, Home and Shop, that setUp
 * creates after resetting the app. Each account comes with 32 zone rows and 32 light rows, which
 * zonesOf and lightsOf count by account id. The manager is fetched only after the reset and after
 * both accounts exist.
 */
package com.lorrinor.dcodp2p.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrinor.dcodp2p.TestHost;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.lorrinor.dcodp2p.models.LightDatabaseHandler;
import com.lorrinor.dcodp2p.models.LightSpec;
import com.lorrinor.dcodp2p.models.ZoneDatabaseHandler;
import com.lorrinor.dcodp2p.models.ZoneSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String UID_A = "AAAAAAAAAAAAAAAAAAA1";
    private static final String UID_B = "BBBBBBBBBBBBBBBBBBB2";
    private Context c;
    private DatabaseHelper db;
    private DeviceManager dm;

    @Before
    public void setUp() {
        TestHost.resetApp();
        c = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(c);
        db.addAccount(account("Home", UID_A));
        db.addAccount(account("Shop", UID_B));
        dm = DeviceManager.getManager();
    }

    static AccountSpec account(String name, String uid) {
        AccountSpec a = new AccountSpec();
        a.setName(name);
        a.setDeviceUid(uid);
        // The device password differs per account (dp-Home, dp-Shop) so a change to one can be
        // told apart; the alarm password is 1234 for both.
        a.setDevicePassword("dp-" + name);
        a.setAlarmPassword("1234");
        return a;
    }

    /**
     * Counts across all zone rows, so the rows of a deleted account count as 0.
     */
    private int zonesOf(int accId) {
        int n = 0;
        for (ZoneSpec z : new ZoneDatabaseHandler(c).getZone()) if (z.getSelectedId() == accId) n++;
        return n;
    }

    private int lightsOf(int accId) {
        int n = 0;
        for (LightSpec l : new LightDatabaseHandler(c).getLight()) if (l.getSelectedId() == accId) n++;
        return n;
    }

    @Test
    public void saveDropsAMissingDeviceWithItsZonesAndLights() {
        int a = db.findAccount(UID_A).getAccId();
        int b = db.findAccount(UID_B).getAccId();
        // The list names only Shop, so saving it must drop Home with its zone and light rows,
        // while Shop keeps its name and its 32 rows of each. Wrapping the list in an ArrayList
        // hands over a mutable list.
        dm.saveDevices(new ArrayList<>(Collections.singletonList(account("Shop", UID_B))));
        assertNull(db.findAccount(UID_A));
        assertEquals(0, zonesOf(a));
        assertEquals(0, lightsOf(a));
        assertEquals("Shop", db.findAccountById(b).getName());
        assertEquals(32, zonesOf(b));
        assertEquals(32, lightsOf(b));
    }

    @Test
    public void deleteDeviceRemovesOnlyThatAccount() {
        // An unknown uid deletes nothing, so both accounts remain.
        dm.deleteDevice("CCCCCCCCCCCCCCCCCCC3");
        assertEquals(2, dm.loadDevices().size());
        dm.deleteDevice(UID_A);
        assertEquals(1, dm.loadDevices().size());
        assertEquals(UID_B, dm.loadDevices().get(0).getDeviceUid());
    }

    @Test
    public void updateDevicePasswordChangesOnlyThatDevice() {
        // Only Shop's device password changes; Shop's name and alarm password and Home's device
        // password stay as set up.
        dm.updateDevicePassword(UID_B, "newSecret1");
        AccountSpec b = db.findAccount(UID_B);
        assertEquals("newSecret1", b.getDevicePassword());
        assertEquals("Shop", b.getName());
        assertEquals("1234", b.getAlarmPassword());
        assertEquals("dp-Home", db.findAccount(UID_A).getDevicePassword());
    }

    @Test
    public void clearDevicePasswordEmptiesBothPasswordsOfEveryDevice() {
        // Both passwords of every account are expected to be null afterwards rather than empty
        // strings, while both accounts and their uids remain.
        dm.clearDevicePassword();
        assertEquals(2, dm.loadDevices().size());
        for (AccountSpec s : dm.loadDevices()) {
            assertNull(s.getDevicePassword());
            assertNull(s.getAlarmPassword());
            assertTrue(s.getDeviceUid().equals(UID_A) || s.getDeviceUid().equals(UID_B));
        }
    }
}
