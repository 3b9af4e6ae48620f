/*
 * Shows the ad image URLs from the launching intent in a swipeable pager and, when closed,
 * replaces itself with the device list.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.lorrinor.dcodp2p.adapter.ImagePopupAdapter;

import java.util.ArrayList;

/**
 * Pages through the ad images SplashScreen passes in "aryImageUrls"; the close button goes on to
 * DevicesActivity.
 */
public class AdsImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_image);

		ArrayList<String> urls = getIntent().getStringArrayListExtra("aryImageUrls");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePopupAdapter(this, urls));

		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AdsImageActivity.this, DevicesActivity.class);
				// CLEAR_TOP reuses a DevicesActivity already in the task and finishes whatever
				// sits above it, rather than stacking another copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				// Finishing removes the ad screen, so Back from the device list does not return to
				// it.
				finish();
			}
		});
	}
}
