package com.lorrinor.dcodp2p;

import static com.lorrinor.dcodp2p.PanelTabs.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PanelStandIn;

@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {
    private PanelStandIn panel;

    @Before
    public void setUp() {
        TestHost.resetApp();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestHost.stopPanel(panel);
    }

    private static int image(Activity activity, int id) {
        // Returns the resource id the view's drawable was created from, so icons can be compared
        // by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void healthFlagsAndInfoView() throws Exception {
        panel = TestHost.startPanel("--fault", "battery,tel");
        BluGuardProto2Activity host = PanelTabs.open();
        StatusActivity tab = PanelTabs.tab(host, 3);
        TestHost.idleUntil(() -> image(tab, R.id.ivAc) == R.drawable.icon_on, 8000);
        // Each row lists an indicator view, its expected drawable, an icon view, and its expected
        // icon; only the faulted battery and telephone rows expect off and failed icons.
        int[][] flags = {
                {R.id.ivTimer, R.drawable.icon_on, R.id.iconTimer, R.drawable.icon_timer},
                {R.id.ivSiren, R.drawable.icon_on, R.id.iconSiren, R.drawable.icon_siren},
                {R.id.ivBattery, R.drawable.icon_off, R.id.iconBattery, R.drawable.icon_battery_failed},
                {R.id.ivCms, R.drawable.icon_on, R.id.iconCms, R.drawable.icon_cms},
                {R.id.ivUser, R.drawable.icon_on, R.id.iconUser, R.drawable.icon_user},
                {R.id.ivTelephone, R.drawable.icon_off, R.id.iconTelephone, R.drawable.icon_tel_failed}};
        for (int[] flag : flags) {
            assertEquals(flag[1], image(tab, flag[0]));
            assertEquals(flag[3], image(tab, flag[2]));
        }

        host.findViewById(R.id.btnRight).performClick();
        assertEquals("Info", PanelTabs.toolbar(host).getText());
        assertEquals(1, ((ViewSwitcher) tab.findViewById(R.id.switcher)).getDisplayedChild());
        // The tab strip is hidden while the info view shows and comes back with the status view.
        assertEquals(View.GONE, host.getTabWidget().getVisibility());
        assertEquals("Alarm Remote", text(tab, R.id.appName));
        assertEquals("1.0", text(tab, R.id.appVersion));
        assertEquals("Copyright. All rights reserved.", text(tab, R.id.copyright));

        host.findViewById(R.id.btnLeft).performClick();
        assertEquals("Connected", PanelTabs.toolbar(host).getText());
        assertEquals(View.VISIBLE, host.getTabWidget().getVisibility());
    }
}
