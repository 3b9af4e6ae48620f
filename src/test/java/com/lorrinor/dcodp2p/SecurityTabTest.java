package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.PanelTabs.awaitText;
import static com.lorrinor.dcodp2p.PanelTabs.latestDialogTitle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class SecurityTabTest {
    private PanelStandIn panel;

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    private SecurityActivity open(String... options) throws Exception {
        panel = TestHost.startPanel(options);
        return PanelTabs.tab(PanelTabs.open(), 0);
    }

    private void click(SecurityActivity tab, int id) {
        tab.findViewById(id).performClick();
        TestHost.advance(0);
    }

    @Test
    public void armNightArmDisarmAndSosOnBoard16() throws Exception {
        SecurityActivity tab = open();
        awaitText(tab, R.id.txtStatus, "Ready to Arm");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lytPartition2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.lytPartition3).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.lytPartition4).getVisibility());

        click(tab, R.id.imgPartition1);
        awaitText(tab, R.id.txtPartition1Status, "Armed");
        assertEquals(PanelStandIn.ARMED, panel.getPartitionStatus(1));

        // A wrong code gives a "Failed" dialog, and the next attempt with the right code disarms.
        click(tab, R.id.imgPartition1);
        PanelTabs.enterPassword("9999");
        assertEquals("Failed", latestDialogTitle());
        click(tab, R.id.imgPartition1);
        PanelTabs.enterPassword("1234");
        awaitText(tab, R.id.txtPartition1Status, "Disarmed");
        assertEquals(PanelStandIn.DISARMED, panel.getPartitionStatus(1));

        click(tab, R.id.imgPartition1NightArm);
        awaitText(tab, R.id.txtPartition1Status, "Armed");

        click(tab, R.id.imgSos);
        awaitText(tab, R.id.txtPartition1Status, "Emergency");
        assertEquals(PanelStandIn.EMERGENCY, panel.getPartitionStatus(1));

        click(tab, R.id.imgPartition2);
        assertEquals("Partitioning Disabled", latestDialogTitle());
        click(tab, R.id.imgPartition2NightArm);
        assertEquals("Partitioning Disabled", latestDialogTitle());
    }

    @Test
    public void board9ShowsOnePartitionAndArmTimesOut() throws Exception {
        SecurityActivity tab = open("--model", "DC09", "--open", "3");
        awaitText(tab, R.id.txtStatus, "Zone Open");
        assertEquals(View.GONE, tab.findViewById(R.id.lytPartition2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.lytPartition3).getVisibility());

        // The panel is stopped before the tap, so no answer comes, and 5 s of fake time brings the
        // "Time Out" dialog.
        panel.stop();
        click(tab, R.id.imgPartition1);
        TestHost.advance(5000);
        assertEquals("Time Out", latestDialogTitle());
    }

    @Test
    public void disarmAfterTheStatusIsClearedUnderThePasswordDialog() throws Exception {
        SecurityActivity tab = open();
        awaitText(tab, R.id.txtStatus, "Ready to Arm");
        click(tab, R.id.imgPartition1);
        awaitText(tab, R.id.txtPartition1Status, "Armed");
        click(tab, R.id.imgPartition1);
        // While the password dialog is open, a status poll with a null status is delivered to the
        // host's toolbar; the disarm must still go through afterwards.
        PanelTabs.toolbar(tab.getParent()).onStatusPollCompleted(null, 16);
        PanelTabs.enterPassword("1234");
        awaitText(tab, R.id.txtPartition1Status, "Disarmed");
    }
}
