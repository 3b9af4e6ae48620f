/*
 * Covers tapping a saved panel in DevicesActivity: a login that opens the tab host and logs
 * "Logged in" in the cloud, leaving the list before the delayed step so that nothing opens, and a
 * stopped panel giving a Connection Failed dialog; the helpers come from EditDeviceActivityTest.
 */
package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.EditDeviceActivityTest.app;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.deviceList;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.eventLog;
import static com.lorrinor.dcodp2p.EditDeviceActivityTest.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.obvotia.sampleRDT.CommApis;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;
import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private PanelStandIn panel;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        cloud = TestHost.startCloud();
        panel = TestHost.startPanel();
        // One account with device password admin and alarm password 1234, the pair the panel
        // accepts in EditDeviceActivityTest.
        seed("Home", "admin", "1234");
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
        cloud.stop();
    }

    /**
     * Builds the device list, clicks its first row and returns the CommApis obtained with that
     * activity, which the callers poll for login state.
     */
    private static CommApis tapSavedPanel() {
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        shadowOf(deviceList(devices)).performItemClick(0);
        return CommApis.getInstance(devices);
    }

    @Test
    public void tapLogsInAndOpensTabHost() throws Exception {
        CommApis comm = tapSavedPanel();
        TestHost.idleUntil(comm::isLoggedInAndConnected, 10000);
        // The tab host is not started the moment login succeeds; moving the clock 6000 ms lets it
        // start.
        TestHost.advance(6000);
        TestHost.launchNext(BluGuardProto2Activity.class);
        TestHost.idleUntil(() -> eventLog(cloud).contains("Logged in"), 5000);
    }

    @Test
    public void leavingBeforeLoginCheckOpensNothing() throws Exception {
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class).setup();
        shadowOf(deviceList(devices.get())).performItemClick(0);
        CommApis comm = CommApis.getInstance(devices.get());
        TestHost.idleUntil(comm::isLoggedInAndConnected, 10000);
        // The list is finished and destroyed after login but before the clock moves, so the later
        // 6000 ms must start no activity.
        devices.get().finish();
        devices.pause().stop().destroy();
        TestHost.advance(6000);
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void panelNotRunningGivesConnectionFailed() throws Exception {
        panel.stop();
        tapSavedPanel();
        // Gives the attempt 500 ms to fail, then moves the clock 6000 ms as in the success case
        // before reading the dialog.
        TestHost.idle(500);
        TestHost.advance(6000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Failed", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
