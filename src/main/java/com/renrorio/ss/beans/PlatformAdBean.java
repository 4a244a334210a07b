/*
 * Holds a platform ad as raw strings: image path, jump URL, a showonce value and an hour value.
 * Nothing here interprets showonce or hour.
 */
package com.renrorio.ss.beans;

/**
 * 平台广告
 */
public class PlatformAdBean {
	private String path;
	private String jumpurl;
	private String showonce;
	private String hour;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}
}
