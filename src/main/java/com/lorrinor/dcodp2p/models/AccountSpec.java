/*
 * Plain holder for one stored panel account; its fields are public, so callers can read or set
 * them directly as well as through the accessors.
 */
package com.lorrinor.dcodp2p.models;

/**
 * One saved panel: its row id, name, UID, device password and alarm password.
 */
public class AccountSpec {
	/**
	 * Has no setter; zones and lights are linked to this account by a selectedId equal to this
	 * value.
	 */
	public int accId;
	public String name;
	public String deviceUid;
	public String dpassword;
	public String apassword;

	public int getAccId() {
		return accId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getDevicePassword() {
		return dpassword;
	}

	public void setDevicePassword(String dpassword) {
		this.dpassword = dpassword;
	}

	public String getAlarmPassword() {
		return apassword;
	}

	public void setAlarmPassword(String apassword) {
		this.apassword = apassword;
	}
}
