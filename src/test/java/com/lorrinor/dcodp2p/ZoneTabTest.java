package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.PanelTabs.awaitText;
import static com.lorrinor.dcodp2p.PanelTabs.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZoneTabTest {
    private PanelStandIn panel;

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    @Test
    public void statusesBypassAndRenameOnBoard16() throws Exception {
        // Zone 2 starts open and zone 5 in alarm, and zone 1 is expected to read Close; lytZone17
        // being gone shows the tab laid out for 16 zones.
        panel = TestHost.startPanel("--open", "2", "--alarm", "5");
        int accId = PanelTabs.saveAccount();
        BluGuardProto2Activity host = PanelTabs.open(accId);
        ZoneActivity tab = PanelTabs.tab(host, 1);
        awaitText(tab, R.id.txtZone2Status, "Open");
        assertEquals("Alarm", text(tab, R.id.txtZone5Status));
        assertEquals("Close", text(tab, R.id.txtZone1Status));
        assertEquals("Zone 1", text(tab, R.id.txtZone1));
        assertEquals(View.GONE, tab.findViewById(R.id.lytZone17).getVisibility());

        PanelTabs.click(tab.findViewById(R.id.imgZone3));
        PanelTabs.enterPassword("1234");
        awaitText(tab, R.id.txtZone3Status, "Bypassed");
        assertEquals(PanelStandIn.ZONE_BYPASSED, panel.getZoneStatus(3));
        PanelTabs.click(tab.findViewById(R.id.imgZone3));
        PanelTabs.enterPassword("1234");
        awaitText(tab, R.id.txtZone3Status, "Close");
        assertEquals(PanelStandIn.ZONE_CLOSE, panel.getZoneStatus(3));

        // The right button starts editing the names. An empty name makes the left button show a
        // toast instead of saving, while a filled name saves and updates the label at once.
        PanelTabs.click(host.findViewById(R.id.btnRight));
        EditText name = tab.findViewById(R.id.etZone_1_1);
        name.setText("");
        PanelTabs.click(host.findViewById(R.id.btnLeft));
        assertEquals("Please fill up all the fields", ShadowToast.getTextOfLatestToast());
        name.setText("Front Door");
        PanelTabs.click(host.findViewById(R.id.btnLeft));
        assertEquals("Front Door", text(tab, R.id.txtZone1));

        PanelTabs.click(host.findViewById(R.id.btnLeft));
        TestHost.idleUntil(() -> panel.getLinkCount() == 0, 5000);
        tab = PanelTabs.tab(PanelTabs.open(accId), 1);
        assertEquals("Front Door", text(tab, R.id.txtZone1));
    }

    @Test
    public void board32ShowsAllZones() throws Exception {
        // With the DC32 model, zone 25 reporting alarm and lytZone32 being visible show the tab
        // grown to 32 zones.
        panel = TestHost.startPanel("--model", "DC32", "--alarm", "25");
        ZoneActivity tab = PanelTabs.tab(PanelTabs.open(), 1);
        awaitText(tab, R.id.txtZone25Status, "Alarm");
        assertEquals(View.VISIBLE, tab.findViewById(R.id.lytZone32).getVisibility());
    }

    @Test
    public void bypassAfterTheStatusIsClearedUnderThePasswordDialog() throws Exception {
        panel = TestHost.startPanel();
        BluGuardProto2Activity host = PanelTabs.open();
        ZoneActivity tab = PanelTabs.tab(host, 1);
        // Waiting for lytZone17 to vanish ensures a 16-zone poll has reached the tab before the
        // password dialog opens.
        PanelTabs.awaitGone(tab, R.id.lytZone17);
        PanelTabs.click(tab.findViewById(R.id.imgZone3));
        // A poll result with a null status arrives while the password dialog is still open, and
        // the bypass must still go through afterwards.
        PanelTabs.toolbar(host).onStatusPollCompleted(null, 16);
        PanelTabs.enterPassword("1234");
        awaitText(tab, R.id.txtZone3Status, "Bypassed");
    }

    @Test
    public void renameWhenNoPollHasReachedTheTab() throws Exception {
        panel = TestHost.startPanel();
        BluGuardProto2Activity host = PanelTabs.open();
        panel.stop();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 8000);
        assertEquals("Connection Dropped.", PanelTabs.latestDialogTitle());
        ShadowDialog.getLatestDialog().cancel();
        ZoneActivity tab = PanelTabs.tab(host, 1);
        PanelTabs.click(host.findViewById(R.id.btnRight));
        ((EditText) tab.findViewById(R.id.etZone_1_1)).setText("Garage");
        PanelTabs.click(host.findViewById(R.id.btnLeft));
        assertEquals("Garage", text(tab, R.id.txtZone1));
    }
}
