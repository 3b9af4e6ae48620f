package com.lorrinor.dcodp2p.models;

/**
 * One entry of the ad list: its id and image URL.
 */
public class JsonImage {
	private String id;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
