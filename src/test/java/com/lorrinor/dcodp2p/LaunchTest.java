package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchWithoutAdsEndsInEmptyDeviceList() throws Exception {
        System.setProperty("dcodp2p.ads.url", "http://127.0.0.1:1/advertisements/json");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DevicesActivity.class.getName(), next.getComponent().getClassName());
        DevicesActivity devices = Robolectric.buildActivity(DevicesActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, devices.findViewById(R.id.tvEmpty).getVisibility());
    }
}
