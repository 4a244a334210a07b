/*
 * Holds the logged-in user's id, name, image and telephone as plain strings. Nothing is validated,
 * so any field stays null until it is set.
 */
package com.renrorio.ss.beans;

/**
 * 登录用户
 */
public class LoginInfo {
	private String id;
	private String name;
	private String img;
	private String tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
