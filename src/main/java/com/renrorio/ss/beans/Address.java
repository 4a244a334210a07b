/*
 * Holds a delivery address as six plain string fields: id, contact, telephone, province, area and
 * address line. Setters store values as given, with no validation or defaults, so any field can be
 * null.
 */
package com.renrorio.ss.beans;

/**
 * 收货地址
 */
public class Address {
	private String id;
	private String contact;
	private String tel;
	private String province;
	private String area;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
