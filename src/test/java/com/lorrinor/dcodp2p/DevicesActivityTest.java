/*
 * Checks the device list against the local cloud. Per-panel event lines are checked when the list
 * opens and again after the refresh button, with the expected text rebuilt from the cloud's own
 * created_at values. Hiding a panel's notifications must outlast a new activity. The refresh
 * dialog must close when the cloud does not answer.
 */
package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.util.DeviceManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesActivityTest {

    /**
     * Twenty characters each, the UID length the device editor requires.
     */
    private static final String UID_A = "AAAAAAAAAAAAAAAAAAA1";
    private static final String UID_B = "BBBBBBBBBBBBBBBBBBB2";
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @After
    public void tearDown() {
        if (cloud != null) cloud.stop();
    }

    @Test
    public void eventLogSyncsRefreshesAndKeepsHiddenPanels() throws Exception {
        cloud = TestHost.startCloud();
        List<AccountSpec> accounts = new ArrayList<>();
        accounts.add(account("Front", UID_A));
        accounts.add(account("Back", UID_B));
        DeviceManager.getManager().saveDevices(accounts);
        // Registering both panels creates each one's "Device added" event; updateDevice for B then
        // puts "Logged in" at index 0 of its log, so B starts with two events and A with one.
        call("addToken?uuid=" + UID_A + "&device_name=Front&notif_token=t1");
        call("addToken?uuid=" + UID_B + "&device_name=Back&notif_token=t2");
        call("updateDevice?uuid=" + UID_B);

        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        String b = line(UID_B, 0, "Logged in") + "\n" + line(UID_B, 1, "Device added");
        // Rows fill asynchronously, so the looper runs until row 1 shows B's two lines joined by a
        // newline.
        TestHost.idleUntil(() -> b.equals(notifications(list, 1)), 5000);
        assertEquals(line(UID_A, 0, "Device added"), notifications(list, 0));

        // A's login event is created only after the first load, so it shows only once the refresh
        // button reloads the list.
        call("updateDevice?uuid=" + UID_A);
        controller.get().findViewById(R.id.btnRight).performClick();
        String a = line(UID_A, 0, "Logged in") + "\n" + line(UID_A, 1, "Device added");
        TestHost.idleUntil(() -> a.equals(notifications(list, 0)), 5000);
        // The dialog that refresh opens must close once the reload is done.
        TestHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);

        // btn_list on row 0 hides A's notifications; a new DevicesActivity built after this one is
        // destroyed must still show row 0 hidden and row 1 visible.
        list.getChildAt(0).findViewById(R.id.btn_list).performClick();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.notificationContainer).getVisibility());
        controller.pause().stop().destroy();
        ListView again = Robolectric.buildActivity(DevicesActivity.class).setup().get().findViewById(R.id.listView);
        shadowOf(again).populateItems();
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.notificationContainer).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.notificationContainer).getVisibility());
    }

    @Test
    public void refreshWithCloudDownClosesDialog() throws Exception {
        // A cloud that is started and then stopped leaves no server to answer the refresh.
        TestHost.startCloud().stop();
        DeviceManager.getManager().saveDevices(List.of(account("Front", UID_A), account("Back", UID_B)));
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        devices.findViewById(R.id.btnRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestHost.idleUntil(() -> !dialog.isShowing(), 5000);
    }

    private static AccountSpec account(String name, String uid) {
        AccountSpec spec = new AccountSpec();
        spec.setName(name);
        spec.setDeviceUid(uid);
        spec.setDevicePassword("admin123");
        spec.setAlarmPassword("1234");
        return spec;
    }

    /**
     * Calls a cloud devices API path and returns the body as UTF-8 text; it both creates events
     * and reads the event log.
     */
    private String call(String path) throws Exception {
        try (InputStream in = new URL(cloud.baseUrl() + "/api/devices/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The line the list should show for the cloud's event i of uid. */
    private String line(String uid, int i, String text) throws Exception {
        // created_at is an ISO 8601 instant, formatted in the default time zone and locale with a
        // 12-hour clock, then " -  " with two spaces and the text; an event at 14:05 local time
        // ends "02:05 PM -  Logged in".
        String at = new JSONArray(call("eventlog?uuid=" + uid)).getJSONObject(i).getString("created_at");
        return new SimpleDateFormat("dd/MM/yy, hh:mm a").format(Date.from(Instant.parse(at))) + " -  " + text;
    }

    private static String notifications(ListView list, int row) {
        // populateItems lays out the rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvNotifications)).getText().toString();
    }
}
