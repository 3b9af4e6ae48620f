/*
 * Opens the ad pager with two image URLs served by the local cloud, waits for each page's image to
 * load, then checks that the close button finishes the screen and starts DevicesActivity.
 */
package com.lorrinor.dcodp2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class AdsImageActivityTest {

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
    public void pagesThroughAdImagesThenCloseOpensDeviceList() throws Exception {
        cloud = TestHost.startCloud();
        // baseUrl has no trailing slash, so the path starts with one.
        String base = cloud.baseUrl() + "/advertisements/";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdsImageActivity.class)
                .putStringArrayListExtra("aryImageUrls", new ArrayList<>(Arrays.asList(base + "1.png", base + "2.png")));
        AdsImageActivity ads = Robolectric.buildActivity(AdsImageActivity.class, intent).setup().get();
        ViewPager pager = ads.findViewById(R.id.pager);
        // Two URLs give two pages.
        assertEquals(2, pager.getAdapter().getCount());

        ImageView first = pager.findViewById(R.id.image);
        // Images load asynchronously, so the looper runs until the drawable is set, for up to 5000
        // ms.
        TestHost.idleUntil(() -> first.getDrawable() != null, 5000);
        pager.setCurrentItem(1);
        ImageView second = pager.findViewById(R.id.image);
        // After moving to page 1, the image found must be a different ImageView before its own
        // load is awaited.
        assertNotSame(first, second);
        TestHost.idleUntil(() -> second.getDrawable() != null, 5000);

        ads.findViewById(R.id.btnClose).performClick();
        // The click handler calls finish() right after starting the next activity.
        assertTrue(ads.isFinishing());
        TestHost.launchNext(DevicesActivity.class);
    }
}
