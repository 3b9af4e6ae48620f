package com.lorrinor.dcodp2p.models;

/**
 * One zone row: its row id, the owning account id, name and status.
 */
public class ZoneSpec {
	public int zoneId;
	public int selectedId;
	public String zoneName;
	public String zoneStatus;

	public int getZoneId() {
		return zoneId;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public String getZoneName() {
		return zoneName;
	}
}
