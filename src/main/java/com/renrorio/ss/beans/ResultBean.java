/*
 * Holds the result of a portrait upload as two uninterpreted strings, code and pic.
 */
package com.renrorio.ss.beans;

/**
 * 头像上传结果
 */
public class ResultBean {
	private String code;
	private String pic;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
