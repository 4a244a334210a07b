/*
 * Reads and writes the app's saved settings and session data as typed values in one private
 * SharedPreferences file. Each method opens the file through sp and applies its change with a
 * synchronous commit, so the value is on disk when the call returns. Object setters use
 * putOrRemove, so a null field deletes its key. The matching getters fill in "" or a default for
 * absent keys, which makes "never saved" and "saved as empty" look the same except in
 * getChooseTargetCity.
 */
package com.renrorio.ss.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.LocationBean;
import com.renrorio.ss.beans.LoginInfo;

/**
 * 本地保存的设置与状态，全部在同一个 SharedPreferences 文件中
 */
public class SharePerfenceUtil {
	private static final String FILE = "ss_prefs";

	private static final String CITY_ID = "city_id";
	private static final String CITY_NAME = "city_name";
	private static final String UPDATE_GOODS = "update_goods";
	private static final String UPDATE_MERCHANT = "update_merchant";
	private static final String LON = "lon";
	private static final String LAT = "lat";
	private static final String VERSION_TIME = "version_time";
	private static final String STATE = "state";
	private static final String AD_TIME = "ad_time";
	private static final String PUSH_STATE = "push_state";
	private static final String USER_ID = "user_id";
	private static final String USER_NAME = "user_name";
	private static final String USER_IMG = "user_img";
	private static final String USER_TEL = "user_tel";
	private static final String HEAD_IMG = "head_img";
	private static final String LIST_UPDATE = "list_update";
	private static final String UPDATE_TIME = "update_time_";

	/**
	 * Android returns the same shared instance for a given file name within the process, so
	 * repeated calls do not reread the file.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Removing the key instead of storing null keeps the getters' defaults meaningful: a removed
	 * key reads back as "".
	 */
	private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
	}

	/**
	 * 选择的城市（id、name），未保存过时为 null
	 */
	public static ClassBeans getChooseTargetCity(Context context) {
		SharedPreferences sp = sp(context);
		// A city is returned when either key exists; if only a name was saved, the id comes back
		// as "".
		if (!sp.contains(CITY_NAME) && !sp.contains(CITY_ID))
			return null;
		ClassBeans city = new ClassBeans();
		city.setId(sp.getString(CITY_ID, ""));
		city.setName(sp.getString(CITY_NAME, ""));
		return city;
	}

	/**
	 * 保存选择的城市；null 或空字段会删除对应的值
	 */
	public static void setChooseTargetCity(Context context, ClassBeans city) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (city == null) {
			// Both removals are staged on the editor and applied together by the single commit
			// below.
			editor.remove(CITY_ID).remove(CITY_NAME);
		} else {
			putOrRemove(editor, CITY_ID, city.getId());
			putOrRemove(editor, CITY_NAME, city.getName());
		}
		editor.commit();
	}

	/**
	 * 标记商品数据需要重新加载
	 */
	public static void setUpdateGoodsData(Context context) {
		sp(context).edit().putBoolean(UPDATE_GOODS, true).commit();
	}

	/**
	 * 标记商家数据需要重新加载
	 */
	public static void setUpdateMerchantData(Context context) {
		sp(context).edit().putBoolean(UPDATE_MERCHANT, true).commit();
	}

	/**
	 * 保存的定位（经度、纬度），没有时为 ""
	 */
	public static LocationBean getLocationInfo(Context context) {
		SharedPreferences sp = sp(context);
		LocationBean bean = new LocationBean();
		// The location is stored as strings, not numbers, so callers parse it themselves and must
		// handle "".
		bean.setLon(sp.getString(LON, ""));
		bean.setLat(sp.getString(LAT, ""));
		return bean;
	}

	/**
	 * 上次检查版本的时间（毫秒），从未检查时为 0
	 */
	public static long getVersionTime(Context context) {
		return sp(context).getLong(VERSION_TIME, 0);
	}

	public static void setVersionTime(Context context, long time) {
		sp(context).edit().putLong(VERSION_TIME, time).commit();
	}

	/**
	 * 保存版本状态（true 为已是最新版本）
	 */
	public static void saveState(Context context, boolean state) {
		sp(context).edit().putBoolean(STATE, state).commit();
	}

	/**
	 * 关闭平台广告后 hour 小时内不再显示；hour 无法解析时不保存
	 */
	public static void saveAdTime(Context context, String hour) {
		double h;
		try {
			// Surrounding spaces are allowed, so " 2 " parses to 2.0; a null hour throws inside
			// the try and is ignored like any other unparsable text.
			h = Double.parseDouble(hour.trim());
		} catch (Exception e) {
			return;
		}
		// The stored value is an absolute deadline, not a duration: h = 1.5 saves now plus
		// 5,400,000 ms.
		long time = System.currentTimeMillis() + (long) (h * 60 * 60 * 1000);
		sp(context).edit().putLong(AD_TIME, time).commit();
	}

	/**
	 * 是否已过了广告的隐藏时间
	 */
	public static boolean getShouldAdShow(Context context) {
		// With no deadline saved, the default 0 is in the past, so the ad shows; after a save it
		// stays hidden until the clock passes the saved deadline.
		return System.currentTimeMillis() > sp(context).getLong(AD_TIME, 0);
	}

	/**
	 * 推送开关，默认开启
	 */
	public static boolean getPushState(Context context) {
		return sp(context).getBoolean(PUSH_STATE, true);
	}

	public static void savePushState(Context context, boolean state) {
		sp(context).edit().putBoolean(PUSH_STATE, state).commit();
	}

	/**
	 * 登录用户，未登录时各字段为 ""（不会返回 null）
	 */
	public static LoginInfo getUserInfo(Context context) {
		SharedPreferences sp = sp(context);
		LoginInfo info = new LoginInfo();
		info.setId(sp.getString(USER_ID, ""));
		info.setName(sp.getString(USER_NAME, ""));
		info.setImg(sp.getString(USER_IMG, ""));
		info.setTel(sp.getString(USER_TEL, ""));
		return info;
	}

	/**
	 * 保存登录用户；null 为退出登录，清除保存的用户信息
	 */
	public static void setUserInfo(Context context, LoginInfo info) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (info == null) {
			// Logging out removes every user key, so getUserInfo then returns a LoginInfo whose
			// fields are all "".
			editor.remove(USER_ID).remove(USER_NAME).remove(USER_IMG).remove(USER_TEL);
		} else {
			putOrRemove(editor, USER_ID, info.getId());
			putOrRemove(editor, USER_NAME, info.getName());
			putOrRemove(editor, USER_IMG, info.getImg());
			putOrRemove(editor, USER_TEL, info.getTel());
		}
		editor.commit();
	}

	/**
	 * 上传成功的头像地址，没有时为 ""
	 */
	public static String getheadimg(Context context) {
		return sp(context).getString(HEAD_IMG, "");
	}

	public static void setheadimg(Context context, String url) {
		// A null url passed to putString removes the key, so getheadimg returns "" again.
		sp(context).edit().putString(HEAD_IMG, url).commit();
	}

	/**
	 * 标记列表需要刷新（登录状态改变后）
	 */
	public static void setListUpdate(boolean update, Context context) {
		// Unlike the other setters, this one takes the flag before the context.
		sp(context).edit().putBoolean(LIST_UPDATE, update).commit();
	}

	/**
	 * 列表上次刷新的时间，每个 key 一个；没有时为 0
	 */
	public static long getUpdateTime(Context context, String key) {
		// Each list gets its own key by appending the caller's key to the prefix, so "goods" is
		// stored as "update_time_goods"; a null key becomes "update_time_null".
		return sp(context).getLong(UPDATE_TIME + key, 0);
	}

	public static void setUpdateTime(Context context, long time, String key) {
		sp(context).edit().putLong(UPDATE_TIME + key, time).commit();
	}
}
