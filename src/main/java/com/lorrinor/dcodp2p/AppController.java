package com.lorrinor.dcodp2p;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object. It holds the shared Volley queue, the push token and the cloud server
 * address, and clears the session keys DevicesActivity stores when a panel session ends.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private String mNotificationToken;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	public void setNotificationToken(String token) {
		mNotificationToken = token;
	}

	/**
	 * Base URL of the cloud server, without a trailing slash; callers append the api path. Set by
	 * the system property "dcodp2p.server.url".
	 */
	public String getRemoteServerUrl(boolean remote) {
		return System.getProperty("dcodp2p.server.url", "http://127.0.0.1:8711");
	}

	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Forgets the UID of the session that just ended. The selected account ("final_accid") stays:
	 * ToolBar reads it to reconnect (connect()) and whenever the tab host is created.
	 */
	public void logout() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.remove("device_uid");
		editor.commit();
	}
}
