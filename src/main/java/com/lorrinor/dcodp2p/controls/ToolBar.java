/*
 * Provides a toolbar view that shows the connection state and has two buttons whose drawables and
 * listeners the current page sets. During construction it registers itself as the CommApis
 * protocol callback, and it relays most protocol events to the ToolbarCallback a page installed
 * through setProtocolCallback. connect() loads the account whose id is stored under "final_accid"
 * in the default shared preferences, starts an RDT session with its credentials, and checks the
 * result five seconds later. Login failures, connection errors, drops and disconnects end by
 * finishing parentActivity, which must be assigned by the host before any of those paths run.
 */
package com.lorrinor.dcodp2p.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lorrinor.dcodp2p.R;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;
import com.lorrinor.dcodp2p.core.ProtocolCallback;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.obvotia.sampleRDT.CommApis;
import com.tutk.IOTC.IOTCAPIs;

public class ToolBar extends RelativeLayout implements TabHost.OnTabChangeListener, ProtocolCallback {

	private Context context;
	private Button btnLeft, btnRight;
	private ImageView imgConnection;
	private TextView tvConnection;
	private Runnable showToolbarTask;
	private ViewSwitcher switcher;
	/**
	 * Not assigned in this class; every finish() path dereferences it, so the host sets it right
	 * after the toolbar is created.
	 */
	public Activity parentActivity;
	private CommApis m_commApis;
	private String selected_pw;
	private ProgressDialog connectionDialog;
	/**
	 * Alarm password of the selected account; it is only copied when non-null and cleared by
	 * disconnect().
	 */
	public String cachePassword;
	private static Typeface default_font;
	/**
	 * Receiver of forwarded events; while it is null, forwarded events are dropped after the
	 * toolbar's own handling.
	 */
	private ToolbarCallback contentCallBack;
	private AccountSpec mSelectedDevice;
	private int selected_id;

	public ToolBar(Context context) {
		super(context);
		this.context = context;
		init();
		initViews();
	}

	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the toolbar layout as children of this view, so initViews can find the buttons
		// and connection widgets by id.
		LayoutInflater.from(context).inflate(R.layout.toolbar, this, true);
		this.context = context;
		init();
		initViews();
	}

	public ToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
		initViews();
	}

	public void init() {
		m_commApis = CommApis.getInstance(context);
		// From here on, protocol events reach this toolbar, which updates its own label and then
		// relays them.
		m_commApis.setProtocolCallBack(this);

		showToolbarTask = new Runnable() {
			@Override
			public void run() {
				showToolbar();
			}
		};
	}

	/**
	 * Pages call this from onResume, so the most recently resumed page receives the forwarded
	 * events.
	 */
	public void setProtocolCallback(ToolbarCallback callback) {
		contentCallBack = callback;
	}

	private void initViews() {
		default_font = Typeface.createFromAsset(context.getAssets(), "fonts/seravek.otf");

		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnRight = (Button)findViewById(R.id.btnRight);
		imgConnection = (ImageView)findViewById(R.id.imgConnection);

		tvConnection = (TextView)findViewById(R.id.tvConnection);
		tvConnection.setTypeface(default_font);

		connectionDialog = new ProgressDialog(getContext());
		connectionDialog.setIndeterminate(true);
		// Not cancelable, so the user cannot dismiss the connecting spinner; only the delayed
		// check or login completion closes it.
		connectionDialog.setCancelable(false);

		if(m_commApis.isLoggedInAndConnected())
			connectionDialog.dismiss();

		initConnectionUI();
		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		DatabaseHelper dbh = new DatabaseHelper(getContext());
		// A missing preference gives id 0. The returned account is used without a null check, so
		// an account with the stored id must exist.
		mSelectedDevice = dbh.findAccountById(myPreferences.getInt("final_accid", 0));
		selected_pw = mSelectedDevice.getAlarmPassword();

		if(selected_pw!=null)
			cachePassword= selected_pw;
	}

	/**
	 * Reads the live state from CommApis each call instead of caching it, so calling it after any
	 * event gives the current label.
	 */
	public void initConnectionUI() {
		Log.d("Connection Status", String.valueOf(m_commApis.isLoggedInAndConnected()));
		if (m_commApis.isLoggedInAndConnected()) {
			imgConnection.setBackgroundResource(R.drawable.ic_connected);
			tvConnection.setText(R.string.connected);
		} else {
			imgConnection.setBackgroundResource(R.drawable.ic_disconnected);
			tvConnection.setText(R.string.disconnected);
		}
	}

	public void connect(){
		// The delayed check in a previous connect() sets the dialog to null, so a new one is built
		// for a repeated connect.
		if (connectionDialog == null) {
			connectionDialog = new ProgressDialog(getContext());
			connectionDialog.setIndeterminate(true);
			connectionDialog.setCancelable(false);
		}
		connectionDialog.setMessage("Connecting...");
		connectionDialog.show();

		SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		selected_id = myPreferences.getInt("final_accid", 0);

		DatabaseHelper dbh = new DatabaseHelper(getContext());
		mSelectedDevice = dbh.findAccountById(selected_id);

		int sdk_version[] = new int[1];
		IOTCAPIs.IOTC_Get_Version(sdk_version);
		// A negative return from initIOTCRDT skips startSess, but the five-second check still runs
		// and then shows the error dialog.
		int ret = m_commApis.initIOTCRDT();
		if (ret >= 0){
			m_commApis.startSess("DeviceLogin",
					mSelectedDevice.getDeviceUid(),
					mSelectedDevice.getAlarmPassword(),
					mSelectedDevice.getDevicePassword(),
					"");
		}
		// new Handler() binds to the calling thread's looper, so connect() must run on a looper
		// thread such as the UI thread. The check runs after 5000 ms whether or not login has
		// completed, and it dismisses and drops the dialog in both branches.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(m_commApis.isLoggedInAndConnected()){
					connectionDialog.dismiss();
					connectionDialog = null;
				} else{
					connectionDialog.dismiss();
					connectionDialog = null;

					new AlertDialog.Builder(getContext())
							.setTitle("Connection Error")
							.setMessage("Please try again.")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									parentActivity.finish();
								}
							}).show();
				}
			}
		}, 5000);
	}

	/**
	 * Resets the label before disconnecting, so the UI shows disconnected even if the activity
	 * lingers while finishing.
	 */
	public void disconnect(){
		cachePassword=null;
		imgConnection.setBackgroundResource(R.drawable.ic_disconnected);
		tvConnection.setText(R.string.disconnected);
		m_commApis.disconnect();
		parentActivity.finish();
	}

	private void showToolbar() {
		switcher.removeCallbacks(showToolbarTask);
	}

	public void setText(String msg) {
		tvConnection.setText(msg);
	}

	public String getText() {
		return tvConnection.getText().toString();
	}

	public void setRightButtonOnClickListener(OnClickListener listener) {
		btnRight.setOnClickListener(listener);
	}

	public void setLeftButtonOnClickListener(OnClickListener listener) {
		btnLeft.setOnClickListener(listener);
	}

	public void setRightButtonDrawable(int resId) {
		btnRight.setBackgroundResource(resId);
	}

	public void setLeftButtonDrawable(int resId) {
		btnLeft.setBackgroundResource(resId);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onLoginCompleted(boolean result, int errorCode) {
		// On failure the parent activity is finished, but the tab callback is still notified.
		// initConnectionUI then re-reads the state from CommApis. The dialog is gone when the
		// delayed check in connect() ran first.
		if (connectionDialog != null)
			connectionDialog.dismiss();

		if (result) {
			tvConnection.setText(R.string.connected);
			imgConnection.setBackgroundResource(R.drawable.ic_connected);
		} else {
			tvConnection.setText(R.string.disconnected);
			imgConnection.setBackgroundResource(R.drawable.ic_disconnected);

			Toast.makeText(getContext(), "Authentication failed. Please try again.", Toast.LENGTH_LONG).show();

			parentActivity.finish();
		}

		if (contentCallBack != null) {
			contentCallBack.onLoginCompleted(result, errorCode);
		}

		initConnectionUI();
	}

	@Override
	public void onConnectError() {
		// Confirming first disconnects a live session (which itself finishes the parent) and then
		// finishes the parent.
		new AlertDialog.Builder(getContext())
				.setTitle("Connection Error")
				.setMessage("Unable to connect to server. Please check both the settings/connection and try again.")
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(m_commApis.isLoggedInAndConnected()){
							disconnect();
						}

						parentActivity.finish();
					}
				}).show();
	}

	@Override
	public void onConnectionDropError() {
		// Two separate UI-thread posts run in order: the label is updated first, and the dialog is
		// skipped if the parent is already finishing.
		parentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				tvConnection.setText(R.string.disconnected);
				imgConnection.setBackgroundResource(R.drawable.ic_disconnected);
			}
		});

		parentActivity.runOnUiThread(new Runnable()
		{
			public void run() {
				if(!parentActivity.isFinishing()){
					new AlertDialog.Builder(getContext())
							.setTitle("Connection Dropped.")
							.setMessage("Unable to load data from destination. Please check both the settings/connection and try again.")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									m_commApis.disconnect();
									parentActivity.finish();
								}
							}).show();
				}
			}
		});
	}

	@Override
	public void onToggleAlarmCompleted(boolean result, int status) {
		if (contentCallBack != null) {
			contentCallBack.onToggleAlarmCompleted(result, status);
		}
	}

	@Override
	public void onToggleSosAlarmCompleted(boolean result, int status) {
		if (contentCallBack != null) {
			contentCallBack.onToggleAlarmCompleted(result, status);
		}
	}

	@Override
	public void onToggleHACompleted(boolean result, int status) {
		if (contentCallBack != null) {
			contentCallBack.onToggleHACompleted(result, status);
		}
	}

	/**
	 * StatusActivity handles these polls to redraw its indicators.
	 */
	@Override
	public void onStatusPollCompleted(AlarmStatus status, int status_position) {
		if (contentCallBack != null) {
			contentCallBack.onStatusPollCompleted(status, status_position);
		}
	}

	@Override
	public void onDisconnected() {
		// disconnect() finishes the parent activity before the label refresh and the page
		// notification, which lets StatusActivity clear its lamps.
		this.disconnect();
		this.initConnectionUI();

		if (contentCallBack != null) {
			contentCallBack.onDisconnected();
		}
	}

	@Override
	public void onSosAlarmCompleted(boolean result, int errorCode) {
		if (contentCallBack != null) {
			contentCallBack.onSosAlarmCompleted(result, errorCode);
		}
	}

	/**
	 * Time-outs are not handled here; they only reach the current page.
	 */
	@Override
	public void onRequestTimedOut(TimeOutType type) {
		if (contentCallBack != null) {
			contentCallBack.onRequestTimedOut(type);
		}
	}

	@Override
	public void onResetPasswordCompleted(boolean result, int errorCode) {
		if (contentCallBack != null) {
			contentCallBack.onResetPasswordCompleted(result, errorCode);
		}
	}

	@Override
	public void onArmingAlarmCompleted(boolean result, int errorCode) {
		if (contentCallBack != null) {
			contentCallBack.onArmingAlarmCompleted(result, errorCode);
		}
	}

	@Override
	public void onNightArmingAlarmCompleted(boolean result, int errorCode) {
		if (contentCallBack != null) {
			contentCallBack.onNightArmingAlarmCompleted(result, errorCode);
		}
	}

	@Override
	public void onToggleStatusCompleted(boolean result, int errorCode) {
		if (contentCallBack != null) {
			contentCallBack.onToggleStatusCompleted(result, errorCode);
		}
	}

	@Override
	public void onGetEventCompleted(boolean result, int status, BluguardMessage evtMsg) {
		if (contentCallBack != null) {
			contentCallBack.onGetEventCompleted(result, status, evtMsg);
		}
	}

	@Override
	public void onAddDeviceCompleted(String deviceName, boolean result, int status) {
		if (contentCallBack != null) {
			contentCallBack.onAddDeviceCompleted(deviceName, result, status);
		}
	}

	@Override
	public void onUpdateDeviceCompleted(String deviceName, boolean result, int status) {
		if (contentCallBack != null) {
			contentCallBack.onAddDeviceCompleted(deviceName, result, status);
		}
	}
}
