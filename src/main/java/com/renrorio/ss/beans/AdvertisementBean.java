/*
 * Holds a carousel ad as four string fields. HomeSqliteHelper stores and reads them into ad table
 * columns of the same names, with "adress" spelled as it stands.
 */
package com.renrorio.ss.beans;

/**
 * 轮播广告
 */
public class AdvertisementBean {
	private String id;
	private String type;
	private String path;
	private String adress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}
}
