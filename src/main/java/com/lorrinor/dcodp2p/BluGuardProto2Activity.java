package com.lorrinor.dcodp2p;

import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.lorrinor.dcodp2p.controls.ToolBar;

/**
 * Tab host opened after a panel login: Security, Zones, Automation and Status, under the shared
 * toolbar that the tabs find through getParent().
 */
public class BluGuardProto2Activity extends TabActivity {

	private ScreenOffReceiver screenOffReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blu_guard_proto2);

		// Set before the first tab is created: the toolbar finishes this activity on logout,
		// failed login and dropped connections.
		ToolBar toolbar = (ToolBar) findViewById(R.id.toolbar);
		toolbar.parentActivity = this;

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("security").setIndicator("Security")
				.setContent(new Intent(this, SecurityActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("zones").setIndicator("Zones")
				.setContent(new Intent(this, ZoneActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("automation").setIndicator("Automation")
				.setContent(new Intent(this, AutomationActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("status").setIndicator("Status")
				.setContent(new Intent(this, StatusActivity.class)));

		// Screen off drops the panel session; screen on restarts at SplashScreen.
		screenOffReceiver = new ScreenOffReceiver(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenOffReceiver, filter);
	}

	/**
	 * Back reaches the host when no view inside the tab has focus; the tab decides (edit view,
	 * press twice to close the connection).
	 */
	@Override
	public void onBackPressed() {
		getCurrentActivity().onBackPressed();
	}

	public void hideTabs() {
		getTabWidget().setVisibility(View.GONE);
	}

	public void showTabs() {
		getTabWidget().setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}
}
