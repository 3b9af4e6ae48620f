package com.lorrinor.dcodp2p.util;

import android.content.Context;
import android.util.Log;

import com.lorrinor.dcodp2p.AppController;
import com.lorrinor.dcodp2p.models.AccountSpec;
import com.lorrinor.dcodp2p.models.DatabaseHelper;
import com.lorrinor.dcodp2p.models.LightDatabaseHandler;
import com.lorrinor.dcodp2p.models.LightSpec;
import com.lorrinor.dcodp2p.models.ZoneDatabaseHandler;
import com.lorrinor.dcodp2p.models.ZoneSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance, created on the first getManager call, owns the account database helper.
 */
public class DeviceManager
{
	private Context mContext;
	private static DeviceManager mInstance;
	private DatabaseHelper mDbHelper;
	private DeviceManager()
	{
		// The application context outlives any screen, so the shared instance keeps no Activity
		// alive.
		mContext = AppController.getInstance().getApplicationContext();
		mDbHelper = new DatabaseHelper(mContext);
	}

	public static DeviceManager getManager()
	{
		if (mInstance == null) {
			mInstance = new DeviceManager();
		}

		return mInstance;
	}

	/*
	 * Stores the supplied accounts. Saved devices that no longer appear
	 * in the supplied list are removed together with their data.
	 */
	public void saveDevices(List<AccountSpec> accounts)
	{
		boolean matched;
		List<AccountSpec> savedAccounts = loadDevices();

		/*
		** Search for devices that have been deleted.
		*/
		for (AccountSpec savedAccount : savedAccounts) {
			matched = false;
			for (AccountSpec spec : accounts) {
				// Devices are matched by UID only; no other field is compared.
				if (savedAccount.getDeviceUid().equals(spec.getDeviceUid())) {
					matched = true;
					break;
				}
			}

			if (matched == false) {
				/* The device in the database does not appear in the supplied
				 * device list, so, we assume it was deleted. Clear all data
				 * for this device.
				 */
				clearDataForDevice(savedAccount);
				Log.d("saveDevices", "Deleting device: "+savedAccount.getName());
			}
		}

		// Runs after the deletion pass, so an empty list removes every saved device and adds none.
		for (AccountSpec spec : accounts) {
			mDbHelper.addAccount(spec);
		}
	}

	/*
	 * Just change the password of the given device without saving any
	 * other information.
	 */
	public void updateDevicePassword(final String deviceUid, final String dpPassword)
	{
		List<AccountSpec> accounts = loadDevices();
		for(AccountSpec spec : accounts) {
			if (spec.getDeviceUid().equals(deviceUid)) {
				spec.setDevicePassword(dpPassword);
				mDbHelper.updateAccount(spec);
				// Only the first account with this UID is updated.
				return;
			}
		}
	}


	/**
	 * Remove the account of the given device from the database.
	 * @param deviceUid
	 */
	public void deleteDevice(final String deviceUid)
	{
		List<AccountSpec> accounts = loadDevices();
		for(AccountSpec spec : accounts) {
			if (spec.getDeviceUid().equals(deviceUid)) {
				// Only the account row is removed; this device's zones and lights stay, unlike in
				// clearDataForDevice.
				mDbHelper.removeAccount(spec.getAccId());
				return;
			}
		}
	}

	public List<AccountSpec> loadDevices()
	{
		return mDbHelper.getAccount();
	}

	public void clearDataForDevice(AccountSpec spec)
	{
		int i;
		// Zones and lights belong to an account when their selected id equals this account id.
		final int selectedId = spec.getAccId();

		mDbHelper.removeAccount(selectedId);

		/* Delete the zones of this account only.  */
		ZoneDatabaseHandler db = new ZoneDatabaseHandler(mContext);
		ArrayList<ZoneSpec> zoneData = db.getZone();

		for (i = 0 ; i < zoneData.size() ;i++) {
			if (zoneData.get(i).getSelectedId() == selectedId) {
				db.removeZone(zoneData.get(i).getZoneId());
			}
		}

		/* To delete all the light details connected under the particular account */
		LightDatabaseHandler ldb = new LightDatabaseHandler(mContext);
		ArrayList<LightSpec> lightData = ldb.getLight();

		for(i = 0 ; i < lightData.size() ; i++)
		{
			if(lightData.get(i).getSelectedId() == selectedId)
			{
				ldb.removeLight(lightData.get(i).getLightId());
			}
		}
	}

	public void clearAllDevices()
	{
		for(AccountSpec spec : loadDevices()) {
			clearDataForDevice(spec);
		}
	}

	/**
	 * Clears the stored password of every device.
	 */
	public void clearDevicePassword()
	{
		for(AccountSpec spec : loadDevices()) {
			mDbHelper.removePassword(spec);
		}
	}
}
