package com.lorrinor.dcodp2p.models;

/**
 * One light row: its row id, the owning account id, name and status.
 */
public class LightSpec {
	public int lightId;
	public int selectedId;
	public String lightName;
	public String lightStatus;

	public int getLightId() {
		return lightId;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public String getLightName() {
		return lightName;
	}

	public String getLightStatus() {
		return lightStatus;
	}
}
