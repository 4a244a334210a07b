/*
 * Turns the avatar-upload reply into a ResultBean, and returns null for a null reply or malformed
 * JSON.
 */
package com.renrorio.ss.utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.renrorio.ss.beans.ResultBean;

/**
 * 上传头像的回复解析
 */
public class JsonParser {

	/**
	 * {"code":"0","pic":"..."}；无法解析时为 null
	 */
	public static ResultBean getResult(String res) {
		if (res == null)
			return null;
		try {
			JSONObject obj = new JSONObject(res);
			ResultBean bean = new ResultBean();
			// optString gives "" for a missing key, so a reply without code or pic still yields a
			// bean, just with empty fields.
			bean.setCode(obj.optString("code"));
			bean.setPic(obj.optString("pic"));
			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
