/*
 * Drives the Automation tab against a running panel: toggling one light, all on and all off,
 * renaming through the host toolbar, the timeout when the panel has stopped, and a disconnect that
 * arrives while a poll's redraw is still queued.
 */
package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.PanelTabs.awaitText;
import static com.lorrinor.dcodp2p.PanelTabs.latestDialogTitle;
import static com.lorrinor.dcodp2p.PanelTabs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class AutomationTabTest {
    private PanelStandIn panel;
    private BluGuardProto2Activity host;
    private AutomationActivity tab;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        panel = TestHost.startPanel();
        host = PanelTabs.open();
        // Index 2 is Automation, because the host adds Security, Zones, Automation and Status in
        // that order.
        tab = PanelTabs.tab(host, 2);
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    @Test
    public void toggleAllOnAllOffAndRename() throws Exception {
        // Waits for lytAutomation17 to be gone before any tap, so the clicks act on the loaded
        // tab.
        PanelTabs.awaitGone(tab, R.id.lytAutomation17);
        PanelTabs.click(tab.findViewById(R.id.imgAutomation1));
        awaitText(tab, R.id.txtAutomation1Status, "ON");
        // The panel must agree with the label: light 1 reads 1 for ON and, further on, 0 for OFF.
        assertEquals(1, panel.getLightStatus(1));
        assertEquals("OFF", text(tab, R.id.txtAutomation2Status));

        PanelTabs.click(tab.findViewById(R.id.btnAllOn));
        awaitText(tab, R.id.txtAutomation16Status, "ON");
        // On screen, row 16 is sampled; on the panel, light 9.
        assertEquals(1, panel.getLightStatus(9));
        PanelTabs.click(tab.findViewById(R.id.btnAllOff));
        awaitText(tab, R.id.txtAutomation16Status, "OFF");
        assertEquals("OFF", text(tab, R.id.txtAutomation1Status));
        assertEquals(0, panel.getLightStatus(1));

        // Right toolbar button, then the name field etAutomation_1_1, then the left button; the
        // new name must show in txtAutomation1.
        PanelTabs.click(host.findViewById(R.id.btnRight));
        ((EditText) tab.findViewById(R.id.etAutomation_1_1)).setText("Porch");
        PanelTabs.click(host.findViewById(R.id.btnLeft));
        assertEquals("Porch", text(tab, R.id.txtAutomation1));
    }

    @Test
    public void toggleRetriesFourTimesBeforeTimingOut() throws Exception {
        PanelTabs.awaitGone(tab, R.id.lytAutomation17);
        panel.stop();
        PanelTabs.click(tab.findViewById(R.id.imgAutomation1));
        // With the panel stopped no reply comes; after 20000 ms of clock time the Time Out dialog
        // is not shown yet, and 5000 ms more brings it.
        TestHost.advance(20000);
        assertNotEquals("Time Out", latestDialogTitle());
        TestHost.advance(5000);
        assertEquals("Time Out", latestDialogTitle());
    }

    @Test
    public void disconnectBetweenAPollAndItsRedraw() throws Exception {
        PanelTabs.awaitGone(tab, R.id.lytAutomation17);
        PanelTabs.click(tab.findViewById(R.id.imgAutomation1));
        TestHost.idleUntil(() -> panel.getLightStatus(1) == 1, 8000);
        Thread.sleep(2000); // the next poll arrives; its redraw waits for the main looper
        // The disconnect lands while the poll's redraw is still queued; advance(0) runs that
        // redraw, and the label must still read ON.
        PanelTabs.toolbar(host).onDisconnected();
        TestHost.advance(0);
        assertEquals("ON", text(tab, R.id.txtAutomation1Status));
    }
}
