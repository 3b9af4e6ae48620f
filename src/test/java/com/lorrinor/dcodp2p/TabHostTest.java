package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class TabHostTest {
    private PanelStandIn panel;

    @Before
    public void setUp() throws Exception {
        TestHost.resetApp();
        // Runs after resetApp, so no session left by an earlier test is open when this panel
        // starts.
        panel = TestHost.startPanel();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    @Test
    public void showsFourTabsUnderConnectedToolbarAndSwitches() throws Exception {
        BluGuardProto2Activity host = PanelTabs.open();
        assertEquals(4, host.getTabWidget().getTabCount());
        assertEquals("Connected", PanelTabs.toolbar(host).getText());
        assertTrue(host.getCurrentActivity() instanceof SecurityActivity);
        assertTrue(PanelTabs.tab(host, 1) instanceof ZoneActivity);
        assertTrue(PanelTabs.tab(host, 2) instanceof AutomationActivity);
        assertTrue(PanelTabs.tab(host, 3) instanceof StatusActivity);
        // Switching back to index 0 after the others shows that the first tab can be reached
        // again.
        assertTrue(PanelTabs.tab(host, 0) instanceof SecurityActivity);
    }
}
