/*
 * Shows the alarm system's diagnostic state as seven pairs of images, one pair per item, and an
 * info page, switching between the two pages with a ViewSwitcher. Each time it resumes, it
 * registers itself with the toolbar in the parent activity as the receiver of forwarded protocol
 * events, and it sets the toolbar's buttons for the status page. Status polls redraw the images on
 * the UI thread. A disconnect or a lost connection turns the lamps off. The logout button and a
 * second back press within four seconds both disconnect the shared CommApis and close the
 * activity.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorrinor.dcodp2p.controls.ToolBar;
import com.lorrinor.dcodp2p.controls.ToolbarCallback;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.lorrinor.dcodp2p.core.SystemDiagnostic;
import com.obvotia.sampleRDT.CommApis;

/**
 * Implements ToolbarCallback so the toolbar can pass CommApis protocol events to it; only status
 * polls and disconnects are acted on.
 */
public class StatusActivity extends Activity implements ToolbarCallback {
	private ViewSwitcher switcher;
	/**
	 * Lamp images that show on or off for each diagnostic item.
	 */
	private ImageView ivAc, ivTimer, ivBattery, ivCms, ivUser, ivTelephone, ivSiren;
	/**
	 * Item icons that show the normal or failed picture for the same items.
	 */
	private ImageView iconAc, iconTimer, iconBattery, iconCms, iconUser, iconTelephone, iconSiren;
	private TextView tvAppName, tvAppVersion, tvCopyright;
	private ToolBar toolbar;
	/**
	 * Hosting activity, used to hide and show the tab bar around the info page.
	 */
	private BluGuardProto2Activity mainActivity;
	private static Typeface default_font;
	private static Typeface default_font_bold;
	protected CommApis m_commApis;
	/**
	 * Time in milliseconds of the back press that showed the toast; it starts at 0, so the first
	 * press always shows it.
	 */
	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_content_status);

		initViews();

		// Obtained through CommApis.getInstance, as ToolBar does, so disconnect and connection
		// checks here use the same accessor.
		m_commApis = CommApis.getInstance(this);

		default_font = Typeface.createFromAsset(getAssets(), "fonts/seravek.otf");
		default_font_bold = Typeface.createFromAsset(getAssets(), "fonts/seravek_bold.otf");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The toolbar is looked up in the parent's layout, so other tabs may use it too;
		// re-registering on each resume makes forwarded polls reach this page while it is in
		// front.
		toolbar.setProtocolCallback(StatusActivity.this);

		// Buttons are set again on every resume because showInfoView replaces both of them.
		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_logout);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_commApis.disconnect();
				StatusActivity.this.finish();
			}
		});

		toolbar.setRightButtonDrawable(R.drawable.btn_info);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoView();
			}
		});

		// The buttons above are the status page's, so a resume on the info page returns to it.
		if (switcher.getDisplayedChild() == 1) {
			showStatusView();
		}

		// Without a live session the lamps are reset so no stale state stays on screen, and the
		// toolbar label is refreshed from CommApis.
		if (!m_commApis.isLoggedInAndConnected()) {
			clearStatus();
			toolbar.initConnectionUI();
		}
	}

	private void initViews() {
		// The cast assumes this activity is hosted inside a BluGuardProto2Activity; getParent
		// returns the enclosing activity of an embedded one.
		mainActivity = (BluGuardProto2Activity) getParent();

		switcher = (ViewSwitcher)findViewById(R.id.switcher);

		// The toolbar belongs to the parent's view hierarchy, not to tab_content_status, so the
		// lookup goes through getParent.
		toolbar = (ToolBar)getParent().findViewById(R.id.toolbar);

		// Icon status indicators
		ivAc = (ImageView)findViewById(R.id.ivAc);
		ivTimer = (ImageView)findViewById(R.id.ivTimer);
		ivBattery = (ImageView)findViewById(R.id.ivBattery);
		ivCms = (ImageView)findViewById(R.id.ivCms);
		ivUser = (ImageView)findViewById(R.id.ivUser);
		ivTelephone = (ImageView)findViewById(R.id.ivTelephone);
		ivSiren = (ImageView)findViewById(R.id.ivSiren);

		// Icons
		iconAc = (ImageView)findViewById(R.id.iconAc);
		iconTimer = (ImageView)findViewById(R.id.iconTimer);
		iconBattery = (ImageView)findViewById(R.id.iconBattery);
		iconCms = (ImageView)findViewById(R.id.iconCms);
		iconUser = (ImageView)findViewById(R.id.iconUser);
		iconTelephone = (ImageView)findViewById(R.id.iconTelephone);
		iconSiren = (ImageView)findViewById(R.id.iconSiren);

		tvAppName = (TextView)findViewById(R.id.appName);

		tvAppVersion = (TextView)findViewById(R.id.appVersion);
		tvAppVersion.setText(AppController.getInstance().getAppVersion());

		tvCopyright = (TextView)findViewById(R.id.copyright);
	}

	/**
	 * Moves to switcher child 1 and turns the toolbar into a back bar: the right button loses its
	 * drawable and listener, and the left button returns to the status page.
	 */
	private void showInfoView() {
		mainActivity.hideTabs();

		toolbar.setRightButtonDrawable(0);
		toolbar.setRightButtonOnClickListener(null);

		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_back);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStatusView();
			}
		});

		// This overwrites the connection label; showStatusView restores it through
		// initConnectionUI.
		toolbar.setText(getResources().getString(R.string.info));

		switcher.showNext();
	}

	/**
	 * Undoes showInfoView: restores the connection label, the logout and info buttons and the
	 * tabs, then returns to child 0.
	 */
	private void showStatusView() {
		toolbar.initConnectionUI();

		toolbar.setLeftButtonDrawable(R.drawable.ic_btn_logout);
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_commApis.disconnect();
				StatusActivity.this.finish();
			}
		});

		toolbar.setRightButtonDrawable(R.drawable.btn_info);
		toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoView();
			}
		});

		mainActivity.showTabs();

		switcher.showPrevious();
	}

	/**
	 * Resets only the lamps; the item icons keep whatever normal or failed picture the last poll
	 * set.
	 */
	public void clearStatus() {
		ivAc.setImageResource(R.drawable.icon_off);
		ivTimer.setImageResource(R.drawable.icon_off);
		ivBattery.setImageResource(R.drawable.icon_off);
		ivCms.setImageResource(R.drawable.icon_off);
		ivUser.setImageResource(R.drawable.icon_off);
		ivTelephone.setImageResource(R.drawable.icon_off);
		ivSiren.setImageResource(R.drawable.icon_off);
	}

	@Override
	public void onBackPressed() {
		// Example: with lastBackPressTime 0, a press at t=10000 shows the toast and stores 10000;
		// a press at t=12000 fails 10000 < 8000 and closes; a press at t=15000 instead passes
		// 10000 < 11000 and shows the toast again.
		if (lastBackPressTime < System.currentTimeMillis() - 4000) {
			Toast.makeText(this, "Press back again to close this connection.", Toast.LENGTH_LONG).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// The connection is closed before finishing, so leaving this page always ends the
			// session.
			super.onBackPressed();
			m_commApis.disconnect();
			StatusActivity.this.finish();
		}
	}

	@Override
	public void onStatusPollCompleted(AlarmStatus status, int status_position) {
		// Polls that arrive while logged out, or that carry a null status, are ignored and leave
		// the images unchanged.
		if (m_commApis.isLoggedInAndConnected()) {
			if (status != null) {
				final SystemDiagnostic diag = status.systemDiagnostic;

				// runOnUiThread runs the update directly when called on the UI thread and posts it
				// otherwise, so the views are only touched from the main thread.
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Status indicators
						StatusActivity.this.ivAc.setImageResource((diag.acStatus.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconAc.setImageResource((diag.acStatus.status == 1) ? R.drawable.icon_ac : R.drawable.icon_ac_failed);
						StatusActivity.this.ivTimer.setImageResource((diag.timer.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconTimer.setImageResource((diag.timer.status == 1) ? R.drawable.icon_timer : R.drawable.icon_timer_failed);
						StatusActivity.this.ivBattery.setImageResource((diag.battery.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconBattery.setImageResource((diag.battery.status == 1) ? R.drawable.icon_battery : R.drawable.icon_battery_failed);
						StatusActivity.this.ivCms.setImageResource((diag.cmsReporting.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconCms.setImageResource((diag.cmsReporting.status == 1) ? R.drawable.icon_cms : R.drawable.icon_cms_failed);
						StatusActivity.this.ivUser.setImageResource((diag.userReporting.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconUser.setImageResource((diag.userReporting.status == 1) ? R.drawable.icon_user : R.drawable.icon_user_failed);
						StatusActivity.this.ivTelephone.setImageResource((diag.telLineConnection.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconTelephone.setImageResource((diag.telLineConnection.status == 1) ? R.drawable.icon_tel : R.drawable.icon_tel_failed);
						StatusActivity.this.ivSiren.setImageResource((diag.siren.status == 1) ? R.drawable.icon_on : R.drawable.icon_off);
						StatusActivity.this.iconSiren.setImageResource((diag.siren.status == 1) ? R.drawable.icon_siren : R.drawable.icon_siren_failed);
					}
				});
			}
		}
	}

	/**
	 * The callbacks from here on have no effect on this page, except onDisconnected.
	 */
	@Override
	public void onLoginCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onConnectError() {
	}

	@Override
	public void onDisconnected() {
		// Reached from ToolBar.onDisconnected after the toolbar has already disconnected and
		// finished the parent.
		clearStatus();
	}

	@Override
	public void onSosAlarmCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onPreReconnect() {
	}

	@Override
	public void onRequestTimedOut(ProtocolCallback.TimeOutType type) {
	}

	@Override
	public void onConnectionDropError() {
	}

	@Override
	public void onToggleAlarmCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onToggleSosAlarmCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onToggleStatusCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onResetPasswordCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onArmingAlarmCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onNightArmingAlarmCompleted(boolean result, int errorCode) {
	}

	@Override
	public void onToggleHACompleted(boolean result, int status) {
	}

	@Override
	public void onGetEventCompleted(boolean result, int status, BluguardMessage evtMsg) {
	}

	@Override
	public void onAddDeviceCompleted(String deviceName, boolean result, int status) {
	}

	@Override
	public void onUpdateDeviceCompleted(String deviceName, boolean result, int status) {
	}
}
