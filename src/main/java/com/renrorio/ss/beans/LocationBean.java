/*
 * Holds longitude and latitude as strings, with no parsing, range check or default.
 */
package com.renrorio.ss.beans;

/**
 * 定位信息
 */
public class LocationBean {
	private String lon;
	private String lat;

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
