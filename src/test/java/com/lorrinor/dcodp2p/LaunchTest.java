package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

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
    public void launchWithoutAdsEndsInEmptyDeviceList() throws Exception {
        cloud = TestHost.startCloud();
        // Replaces the ad URL that startCloud set with a different cloud path, and the test
        // expects the splash then to fall through to the device list.
        System.setProperty("dcodp2p.ads.url", cloud.baseUrl() + "/api/devices/eventlog?uuid=none");
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Real-time idling lets the background fetch post to the main looper, then the fake clock
        // moves past the splash delay.
        TestHost.idle(1000);
        TestHost.advance(2000);
        DevicesActivity devices = TestHost.launchNext(DevicesActivity.class);
        assertEquals(View.VISIBLE, devices.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void launchShowsAdsOncePer15Minutes() throws Exception {
        cloud = TestHost.startCloud();
        String base = cloud.baseUrl() + "/advertisements/";
        Intent ads = launch();
        assertEquals(AdsImageActivity.class.getName(), ads.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "1.png", base + "2.png"), ads.getStringArrayListExtra("aryImageUrls"));

        // A relaunch straight after the first one is expected to skip the ads.
        assertEquals(DevicesActivity.class.getName(), launch().getComponent().getClassName());

        // Writes a time 16 minutes back, one minute past the 15-minute window.
        String longAgo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                .format(new Date(System.currentTimeMillis() - 16 * 60 * 1000));
        // commit() writes synchronously, so the value is stored before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DateTime", Context.MODE_PRIVATE)
                .edit().putString("lastOpen", longAgo).commit();
        assertEquals(AdsImageActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Launches the splash screen, waits for the ad list in real time, then lets its 2 s pass. */
    private Intent launch() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The lambda below keeps this list object, so it only sees the fetch's result if the
        // splash adds to this list rather than assigning a new one.
        List<String> urls = ReflectionHelpers.getField(splash, "aryImageUrls");
        TestHost.idleUntil(() -> !urls.isEmpty(), 5000);
        TestHost.advance(2000);
        // The splash must have finished itself as it handed off.
        assertTrue(splash.isFinishing());
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
