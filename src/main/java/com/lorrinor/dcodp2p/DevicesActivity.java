/*
 * Lists the saved devices, fetches each device's event log from the remote server one request at a
 * time, and opens a device screen after starting a session with the tapped device. The device list
 * comes from DeviceManager on each use. Event logs become per-uuid text in the "bluguard" shared
 * preferences, and the adapter reads that text back for each row, along with a per-uuid hidden
 * flag kept as a JSON array. The fetch chain shares deviceCount and mProgressDialog across
 * loadRemoteList, mDevicesListener and syncDeviceLogFromJSON. Opening a device waits 6 seconds on
 * mHandler, and if the session is connected but not logged in, waits 10 seconds more before giving
 * up.
 */
package com.lorrinor.dcodp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrinor.dcodp2p.controls.ToolBarMain;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.util.DeviceManager;
import com.lorrinor.dcodp2p.util.ISO8601;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvotia.sampleRDT.CommApis;
import com.tutk.IOTC.IOTCAPIs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesActivity extends Activity {
	private static Typeface default_font;
	private static Typeface default_font_bold;
	
	/**
	 * Volley tag for every request queued here; each enqueue first calls cancelPendingRequests
	 * with this tag, so a new request here, such as updateLastLogin, can drop an event-log request
	 * still in the chain.
	 */
	private static String DeviceListTag = "service_device_list";
	private ToolBarMain toolbar;
	private ListView mListView;
	private DevicesAdapter devicesAdapter;
	private TextView mTvEmpty;
	private ProgressDialog mProgressDialog;
	private CommApis m_commApis;
	/**
	 * Created with the activity on its thread; its pending connect checks are cleared in
	 * onDestroy.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Row text used when no log is stored for a device, or the stored text is empty.
	 */
	public static final String NO_NOTIFICATION = "No notification";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Pass the Firebase notification token to the app controller
        if (FirebaseInstanceId.getInstance().getToken() != null) {
	        Log.d("Token", FirebaseInstanceId.getInstance().getToken());
	        AppController.getInstance().setNotificationToken(FirebaseInstanceId.getInstance().getToken());
        }

        toolbar = (ToolBarMain) findViewById(R.id.toolbar);
        dm = DeviceManager.getManager();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setOnItemClickListener(mOnItemClicked);
        default_font = Typeface.createFromAsset(getAssets(), "fonts/seravek.otf");
        default_font_bold = Typeface.createFromAsset(getAssets(), "fonts/seravek_bold.otf");
        m_commApis = CommApis.getInstance(this);
        
        mTvEmpty = (TextView) findViewById(R.id.tvEmpty);
        
        // A session still connected from an earlier visit is ended here and again in onResume, so
        // each tap starts from no session.
        if(m_commApis.isConnected())
        {
            m_commApis.sendTerminateLogin();
            m_commApis.stopThreadSession();
        }
    }

	@Override
	protected void onResume() {
		super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification of this app whenever the list comes into view.
        notificationManager.cancelAll();
		
		// Refreshes logs without showing the dialog, and only when at least one device is saved.
		if (dm.loadDevices().size() > 0){
			loadRemoteList(false);
		}
		// The adapter is rebuilt on every resume, so devices added or edited in EditDeviceActivity
		// show up on return.
		List<AccountSpec> devices = dm.loadDevices();
		devicesAdapter = new DevicesAdapter(this, devices);
		mListView.setAdapter(devicesAdapter);
		
		toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRemoteList(true);
			}
		});
		
		toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevicesActivity.this, EditDeviceActivity.class);
				intent.putExtra("editing", false);
				startActivity(intent);
			}
		});

		mTvEmpty.setVisibility(devices.size() == 0 ? View.VISIBLE : View.GONE);

		final IntentFilter filter = new IntentFilter("com.lorrinor.bluguardcloud.updatedeviceslog");
		// Registered here and unregistered in onPause, so broadcasts refresh rows only while the
		// list is in the foreground.
		registerReceiver(eventBroadcastReceiver, filter);
		
		if(m_commApis.isConnected())
        {
            m_commApis.sendTerminateLogin();
            m_commApis.stopThreadSession();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(eventBroadcastReceiver);
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 6 s and 10 s connect checks so they cannot run openDevice or start an
		// activity after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Index of the next device whose log is requested. It is set to 1 when device 0 is requested
	 * and incremented after each chained request. With 3 devices: device 0 is requested and count
	 * is 1; then 3 > 1 requests device 1 and count is 2; then 3 > 2 requests device 2 and count is
	 * 3; then 3 > 3 fails and the dialog closes.
	 */
	private int deviceCount = 0;
	
	// Requests the event log of the first device; the listener chains the rest
	private void loadRemoteList(boolean fShowDialog) {
		// The dialog is created once and reused, and it is shown only for the toolbar refresh.
		if (mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading...");
		}
		if (fShowDialog){
			mProgressDialog.show();
		}
		
		if (dm.loadDevices().size() > 0){
			deviceCount = 1;
			final AppController appCtrl = AppController.getInstance();
			final Resources res = getResources();
			
			// The URL is server base + api_path + "/devices/eventlog?uuid=" + the uid of the first
			// device.
			String RDT_CLOUD_EVENT_LOG_API = appCtrl.getRemoteServerUrl(true)
	                + res.getString(R.string.api_path)
	                + "/devices/eventlog?"
	                + "uuid=" + dm.loadDevices().get(0).getDeviceUid();

	    	StringRequest stringRequest = new StringRequest(Request.Method.GET, RDT_CLOUD_EVENT_LOG_API,
	                mDevicesListener, mDevicesErrorListener);
	        
	        appCtrl.cancelPendingRequests(DeviceListTag);
	        appCtrl.addToRequestQueue(stringRequest, DeviceListTag);
		}
	}
	
	/**
	 * Receives one device's log, stores it, then queues the request for the device at deviceCount,
	 * so requests run strictly one after another.
	 */
	private Response.Listener<String> mDevicesListener = new Response.Listener<String>() {
	
        @Override
        public void onResponse(String response) {
        	try{
	    		// If parsing or storing throws, the catch logs it and falls through to closing the
	    		// dialog, which ends the chain.
	    		JSONArray jDevices = new JSONArray(response);
				syncDeviceLogFromJSON(jDevices);
	        	if (dm.loadDevices().size() > deviceCount){
					final AppController appCtrl = AppController.getInstance();
					final Resources res = getResources();
					
					String RDT_CLOUD_EVENT_LOG_API = appCtrl.getRemoteServerUrl(true)
			                + res.getString(R.string.api_path)
			                + "/devices/eventlog?"
			                + "uuid=" + dm.loadDevices().get(deviceCount).getDeviceUid();
	
            		StringRequest stringRequest = new StringRequest(Request.Method.GET, RDT_CLOUD_EVENT_LOG_API,
	        				mDevicesListener, mDevicesErrorListener);
	                appCtrl.cancelPendingRequests(DeviceListTag);
	                appCtrl.addToRequestQueue(stringRequest, DeviceListTag);

			        deviceCount++;
			        // Returning keeps the dialog open while more devices remain.
			        return;
        		}
        	}catch(Exception e){
        		Log.e(DeviceListTag, e.getMessage());
        	}
	        // Reached after the last device or after any exception.
	        if (mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
        }
    };

	private Response.ErrorListener mDevicesErrorListener = new Response.ErrorListener() {
	
	    @Override
	    public void onErrorResponse(VolleyError error) {
	        Log.e(DeviceListTag, "Request Error: " + error.getMessage());
	        // No log for this device: go on with the next one, or close the dialog after the last
	        mDevicesListener.onResponse("[]");

	        // After an error with this exact message, nothing more is done once the chain has
	        // continued above.
	        if (error.getMessage() != null 
        		&& error.getMessage().equalsIgnoreCase("java.io.IOException: Received authentication challenge is null")) return;
        	
        	// If the server sent a body, it is logged and parsed as a JSON object with an int
        	// "code"; parse failures are only logged.
        	if (error.networkResponse != null) {
	        	try{
		        	String body = new String(error.networkResponse.data,"UTF-8");
		        	Log.e(DeviceListTag, body);
		        	
		        	JSONObject object = new JSONObject(body);
		        	object.getInt("code");
	        	}catch(Exception e){
	        		Log.e("mRegisterErrorListener", e.getMessage());
	        	}
        	}
	    }
    };
	
	/**
	 * Assigned in onCreate; every later method reloads the device list through it rather than
	 * caching it.
	 */
	private DeviceManager dm;

	private BroadcastReceiver eventBroadcastReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cast relies on the DevicesAdapter that onResume sets before registering this
			// receiver; notifying makes each row re-read its stored log text.
			ArrayAdapter<AccountSpec> devices = (ArrayAdapter<AccountSpec>) mListView.getAdapter();
			devices.notifyDataSetChanged();
		}
	};

	
	private AdapterView.OnItemClickListener mOnItemClicked = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is non-cancelable only when created here; a dialog reused from the
			// refresh keeps its earlier settings.
			if(mProgressDialog == null)
			{
				mProgressDialog = new ProgressDialog(DevicesActivity.this);
				mProgressDialog.setMessage("Connecting...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
			else
			{
				mProgressDialog.setMessage("Connecting...");
				mProgressDialog.show();
			}

			final AccountSpec device = (AccountSpec) parent.getItemAtPosition(position);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(DevicesActivity.this);
			// The tapped device's account id and uid are saved to default preferences with commit,
			// which writes synchronously before the session starts.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("final_accid", device.getAccId());
			editor.putString("device_uid", device.getDeviceUid());
			editor.commit();

			int ver[] = new int[1];
			IOTCAPIs.IOTC_Get_Version(ver);
			// The session is started only when initIOTCRDT returns zero or more. The delayed
			// openDevice runs either way, and without a connection it ends in the failure dialog.
			if(m_commApis.initIOTCRDT() >= 0)
			{
				m_commApis.startSess("DeviceLogin", device.getDeviceUid(), device.getAlarmPassword(), device.getDevicePassword(), "");
	        }

			// Give the session time to log in before opening the device
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
					openDevice(device.getDeviceUid());
	            }
	        }, 6000);
		}
		
	};

	/**
	 * Opens the editor with the device's fields and editing=true; the toolbar's add button sends
	 * only editing=false.
	 */
	public void startEditDevice(AccountSpec device) {
		Intent intent = new Intent(DevicesActivity.this, EditDeviceActivity.class);
		intent.putExtra("account_id", device.getAccId());
		intent.putExtra("uuid", device.getDeviceUid());
		intent.putExtra("devicePassword", device.getDevicePassword());
		intent.putExtra("alarmPassword", device.getAlarmPassword());
		intent.putExtra("editing", true);
		startActivity(intent);
	}
	
	/**
	 * Turns an event array into one running text, one line per event in the form "formatted date -
	 * text after the first ':' of message". For two events whose messages are "x:door" and
	 * "y:alarm", the result is "<date> - door\n<date> - alarm". After each event, the text built
	 * so far is written under "notification_list_" + that event's uuid. A message with no ':'
	 * throws at index 1, so the loop stops and earlier writes remain.
	 */
	public void syncDeviceLogFromJSON(JSONArray jEventLog){
		SharedPreferences mPrefs = this.getSharedPreferences("bluguard", Context.MODE_PRIVATE);
		// "hh" with "a" gives a 12-hour clock with an AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy, hh:mm a");
		
		try{
			String notifList = "";
			int count = jEventLog.length();
			for (int i = 0; i < count; i++){
				JSONObject event = jEventLog.getJSONObject(i);
				String uuid = event.getString("uuid");
				Date date = ISO8601.toDate(event.getString("created_at"));
				String message = event.getString("message").split(":")[1];
				
				String listItem = sdf.format(date) + " - " + message;
				
				notifList += listItem;
				if (i < count - 1) notifList += "\n";
				
				String key = "notification_list_"+uuid;
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString(key, notifList);
				editor.apply();
			}
		}catch(Exception e){
			Log.e("syncDeviceLogFromJSON", e.getMessage());
		}
		
		// Closes the dialog only once deviceCount has reached the device count. For 3 devices this
		// happens on the third response, when deviceCount is 3.
		if (mProgressDialog != null && dm.loadDevices().size() <= deviceCount){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		
		// Redraws the rows so each one re-reads its text from preferences.
		devicesAdapter.notifyDataSetChanged();
	}
	
	public String getNotificationMessageForDeviceId(String uuid){
		SharedPreferences prefs = this.getSharedPreferences(
				"bluguard", Context.MODE_PRIVATE);
		
		String key = "notification_list_"+uuid;
	    String value = prefs.getString(key, null);
	    // Both a missing key and an empty string give NO_NOTIFICATION.
	    if (value == null || value.isEmpty()) return NO_NOTIFICATION;
	    return value;
	}
	
	/**
	 * Stores the hidden set as a JSON array string under one key. visible=false adds the uuid only
	 * if it is absent, so no duplicates arise here, and visible=true removes it. A stored value
	 * that fails to parse is logged, and the list read before the failure is written back in its
	 * place.
	 */
	public void toggleNotificationForDeviceId(String uuid, boolean visible){
		SharedPreferences mPrefs = this.getSharedPreferences("bluguard", Context.MODE_PRIVATE);
		
		String key = "hidden_notification";
		String value = mPrefs.getString(key, null);
		ArrayList<String> uuids = new ArrayList<String>();
		
		if (value != null){
			try{
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++){
					uuids.add(array.get(i).toString());
				}
			}catch(Exception e){Log.e("notification hidden", e.getMessage());}
		}
		
		if (!visible && uuids.indexOf(uuid) == -1){
			uuids.add(uuid);
		}else if (visible){
			uuids.remove(uuid);
		}
		
		JSONArray hiddenList = new JSONArray(uuids);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(key, hiddenList.toString());
		editor.apply();
	}
	
	/**
	 * Parses the same hidden list and reports whether the uuid is in it; a missing value means not
	 * hidden.
	 */
	public boolean isNotificationHiddenForDeviceId(String uuid){
		SharedPreferences prefs = this.getSharedPreferences(
				"bluguard", Context.MODE_PRIVATE);
		
		String key = "hidden_notification";
	    String value = prefs.getString(key, null);
	    
	    ArrayList<String> uuids = new ArrayList<String>();
		
		if (value != null){
			try{
				JSONArray array = new JSONArray(value);
				for (int i = 0; i < array.length(); i++){
					uuids.add(array.get(i).toString());
				}
			}catch(Exception e){Log.e("notification hidden", e.getMessage());}
		}
		
		return uuids.indexOf(uuid) != -1;
	}

	/**
	 * Keeps the activity so each row can read its log text and hidden flag from the activity's
	 * preference helpers.
	 */
	private static class DevicesAdapter extends ArrayAdapter<AccountSpec> {
		private DevicesActivity mActivity;
		private DevicesAdapter(DevicesActivity activity, List<AccountSpec> items) {
			super(activity, 0, items);
			mActivity = activity;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AccountSpec device = getItem(position);

			final ViewHolder viewHolder;
			View view = null;
			// Inflated rows keep their ViewHolder as the view tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				view = inflater.inflate(R.layout.account_list, parent, false);
				viewHolder.name = (TextView) view.findViewById(R.id.txt_name);
				viewHolder.notificationContainer = (ViewGroup) view.findViewById(R.id.notificationContainer);
				viewHolder.notification = (TextView) view.findViewById(R.id.tvNotifications);
				viewHolder.btnEdit = (ImageButton) view.findViewById(R.id.btn_edit);
				viewHolder.btnNotifList = (ImageButton) view.findViewById(R.id.btn_list);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

 			viewHolder.name.setText(device.getName());
 			String notificationMessage = mActivity.getNotificationMessageForDeviceId(device.getDeviceUid());
 			viewHolder.notification.setText(notificationMessage);
 			
 			// Container visibility and button selection are reset on every bind, because a
 			// recycled row still carries another device's state.
 			boolean hidden = mActivity.isNotificationHiddenForDeviceId(device.getDeviceUid());
 			if (hidden) {
 				viewHolder.notificationContainer.setVisibility(View.GONE);
 				viewHolder.btnNotifList.setSelected(false);
 			}
 			else {
 				viewHolder.notificationContainer.setVisibility(View.VISIBLE);
 				viewHolder.btnNotifList.setSelected(true);
 			}
 			
 			// Listeners are rebound on every bind so they capture this position's device and not
 			// the one the recycled row showed before.
 			viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.startEditDevice(device);
				}
			});
 			
 			viewHolder.btnNotifList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selected state means visible. A click flips it, saves it, and updates
					// only this row's container without a full adapter refresh.
					v.setSelected(!v.isSelected());
					mActivity.toggleNotificationForDeviceId(device.getDeviceUid(), v.isSelected());
					
					viewHolder.notificationContainer.setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
				}
			});
 			
			return view;
		}

		private static class ViewHolder {
			TextView name, notification;
			ViewGroup notificationContainer;
			ImageButton btnEdit, btnNotifList;
		}
	}

	/**
	 * Three outcomes: already logged in opens the device screen; connected but not logged in waits
	 * 10 s more; otherwise the session is stopped and a failure alert is shown.
	 */
	private void openDevice(final String uid) {
		if(m_commApis.isLoggedInAndConnected())
		{
			if (mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// Reports the login to the server before the device screen starts.
			updateLastLogin(uid);
			
			Intent intent = new Intent(DevicesActivity.this, BluGuardProto2Activity.class);
			startActivity(intent);
		}
		else if(m_commApis.isConnected())
		{
			// Connected but not logged in yet: check again later
	        mHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {

	            	// Only one recheck is made, so the tap gives the session 16 s in total (6 s
	            	// plus 10 s) before it fails.
	            	if(m_commApis.isLoggedInAndConnected())
					{
						if (mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}

						updateLastLogin(uid);
						
						Intent intent = new Intent(DevicesActivity.this, BluGuardProto2Activity.class);
						startActivity(intent);
					}
					else
					{
						if (mProgressDialog != null){
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// The terminate-login message is sent only while still connected, but the
						// session thread is stopped in either case.
						if(m_commApis.isConnected())
						{
							m_commApis.sendTerminateLogin();
						}
						m_commApis.stopThreadSession();
						new AlertDialog.Builder(DevicesActivity.this)
						.setTitle("Connection Failed")
						.setMessage("Please try again.")
						.setPositiveButton("OK", null)
						.show();
					}
	            }
	        }, 10000);
		}
		else
		{
			if (mProgressDialog != null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(m_commApis.isConnected())
			{
				m_commApis.sendTerminateLogin();
			}
			m_commApis.stopThreadSession();
			new AlertDialog.Builder(DevicesActivity.this)
			.setTitle("Connection Failed")
			.setMessage("Please try again.")
			.setPositiveButton("OK", null)
			.show();
		}
	}

	/**
	 * Sends a GET to "/devices/updateDevice?uuid=" + the uid. Success does nothing further.
	 */
	private void updateLastLogin(final String uuidDevice) {

		final AppController appCtrl = AppController.getInstance();
		final Resources res = getResources();

		String RDT_CLOUD_UPDATE_API = appCtrl.getRemoteServerUrl(true)
				+ res.getString(R.string.api_path)
				+ "/devices/updateDevice?"
				+ "uuid=" + uuidDevice;

		StringRequest stringRequest = new StringRequest(Request.Method.GET, RDT_CLOUD_UPDATE_API,
				mLastLoginListener, mLastLoginErrorListener);
		appCtrl.cancelPendingRequests(DeviceListTag);
		appCtrl.addToRequestQueue(stringRequest, DeviceListTag);
	}

	private Response.Listener<String> mLastLoginListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

		}
	};

	private Response.ErrorListener mLastLoginErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Logs like the event-log error listener, with no chain to continue and no code read
			// from the body.
			Log.e(DeviceListTag, "Request Error: " + error.getMessage());

			if (error.getMessage() != null
					&& error.getMessage().equalsIgnoreCase("java.io.IOException: Received authentication challenge is null")) return;

			if (error.networkResponse != null) {
				try{
					String body = new String(error.networkResponse.data,"UTF-8");
					Log.e(DeviceListTag, body);

					new JSONObject(body);
				}catch(Exception e){
					Log.e("mRegisterErrorListener", e.getMessage());
				}
			}
		}
	};
}
