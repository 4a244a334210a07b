/*
 * Parses the server's JSON replies into beans and lists. The helpers toJson and array turn a null
 * reply into a JSONException and a missing array key into an empty array. As a result, the list
 * parsers return an empty list when the key is absent, but throw for a null or malformed reply, or
 * for an element that is not an object. Each field is read with optString, so a missing field
 * becomes "" instead of an error. A few methods return null or "" for an empty reply, and
 * analyversion also records the check time.
 */
package com.renrorio.ss.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.renrorio.ss.beans.Address;
import com.renrorio.ss.beans.AdvertisementBean;
import com.renrorio.ss.beans.ClassBeans;
import com.renrorio.ss.beans.ExpressBean;
import com.renrorio.ss.beans.GoodsListBean;
import com.renrorio.ss.beans.Order;
import com.renrorio.ss.beans.PlatformAdBean;
import com.renrorio.ss.beans.Version;

/**
 * 服务器回复（JSON）的解析；格式错误时抛出 JSONException
 */
public class Utils {

	private static JSONObject toJson(String res) throws JSONException {
		if (res == null)
			throw new JSONException("no reply");
		// A reply that is not a JSON object, such as a bare array or an HTML error page, throws
		// here.
		return new JSONObject(res);
	}

	/**
	 * 取 key 下的数组，没有时为空数组
	 */
	private static JSONArray array(String res, String key) throws JSONException {
		JSONArray array = toJson(res).optJSONArray(key);
		// A missing key and a non-array value both come back empty: {"goods":"x"} yields no items
		// for key goods.
		return array == null ? new JSONArray() : array;
	}

	/**
	 * 商品列表：{flag:[{"id","name","icon","type","price","original_price","discount"}]}
	 */
	public static List<GoodsListBean> analyGoodsList(String res, String flag)
			throws JSONException {
		// flag names the reply's top-level key, so one parser serves several list replies.
		JSONArray array = array(res, flag);
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws when an element is not an object, which fails the whole list
			// instead of skipping that item.
			JSONObject obj = array.getJSONObject(i);
			GoodsListBean bean = new GoodsListBean();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setIcon(obj.optString("icon"));
			bean.setType(obj.optString("type"));
			bean.setPrice(obj.optString("price"));
			bean.setOriginalPrice(obj.optString("original_price"));
			bean.setDiscount(obj.optString("discount"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 商品分类：{flag:[{"id","name","icon","count","subclass":[...]}]}
	 */
	public static List<ClassBeans> analygetInforClassList(String res, String flag)
			throws JSONException {
		return classList(array(res, flag));
	}

	/**
	 * Each "subclass" array is parsed by this same method, so nesting goes as deep as the reply;
	 * an empty subclass array gives an empty list, while a missing one leaves the bean's subclass
	 * unset.
	 */
	private static List<ClassBeans> classList(JSONArray array) throws JSONException {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ClassBeans bean = new ClassBeans();
			bean.setId(obj.optString("id"));
			bean.setName(obj.optString("name"));
			bean.setIcon(obj.optString("icon"));
			bean.setCount(obj.optString("count"));
			JSONArray sub = obj.optJSONArray("subclass");
			if (sub != null)
				bean.setSubclass(classList(sub));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 首页广告：{"advertisement":[{"id","type","path","adress"}]}
	 */
	public static List<AdvertisementBean> analyAdvertisement1(String res)
			throws JSONException {
		JSONArray array = array(res, "advertisement");
		List<AdvertisementBean> list = new ArrayList<AdvertisementBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			AdvertisementBean bean = new AdvertisementBean();
			bean.setId(obj.optString("id"));
			bean.setType(obj.optString("type"));
			bean.setPath(obj.optString("path"));
			bean.setAdress(obj.optString("adress"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 平台广告：{"platformad":[{"path","jumpurl","showonce","hour"}]}
	 */
	public static ArrayList<PlatformAdBean> analyPlatformAdBeanList(String res)
			throws JSONException {
		JSONArray array = array(res, "platformad");
		ArrayList<PlatformAdBean> list = new ArrayList<PlatformAdBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PlatformAdBean bean = new PlatformAdBean();
			bean.setPath(obj.optString("path"));
			bean.setJumpurl(obj.optString("jumpurl"));
			bean.setShowonce(obj.optString("showonce"));
			// hour is kept as text; saveAdTime parses it later and ignores values it cannot parse.
			bean.setHour(obj.optString("hour"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 版本信息：{"version":{"version","url","content"}}；没有版本信息时为 null。
	 * 解析成功后记下这次检查的时间。
	 */
	public static Version analyversion(String res, Context context)
			throws JSONException {
		// Here an empty reply means no version info, unlike the list parsers, which throw on null.
		if (res == null || "".equals(res))
			return null;
		JSONObject obj = new JSONObject(res);
		// The check time is saved once the reply parses as JSON, even when it has no "version"
		// object and null is returned.
		SharePerfenceUtil.setVersionTime(context, System.currentTimeMillis());
		JSONObject v = obj.optJSONObject("version");
		if (v == null)
			return null;
		Version version = new Version();
		version.setVersion(v.optString("version"));
		version.setUrl(v.optString("url"));
		version.setContent(v.optString("content"));
		return version;
	}

	/**
	 * 收货地址：{"address":[{"id","contact","tel","province","area","address"}]}
	 */
	public static ArrayList<Address> analyAddress(String res) throws JSONException {
		JSONArray array = array(res, "address");
		ArrayList<Address> list = new ArrayList<Address>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			Address bean = new Address();
			bean.setId(obj.optString("id"));
			bean.setContact(obj.optString("contact"));
			bean.setTel(obj.optString("tel"));
			bean.setProvince(obj.optString("province"));
			bean.setArea(obj.optString("area"));
			bean.setAddress(obj.optString("address"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * 提交订单：{"state","name","order_num","total_price"}
	 */
	public static Order analySubmitOrder(String res) throws JSONException {
		// A null reply throws through toJson, and fields missing from the reply come back as "".
		JSONObject obj = toJson(res);
		Order order = new Order();
		order.setState(obj.optString("state"));
		order.setName(obj.optString("name"));
		order.setOrderNum(obj.optString("order_num"));
		order.setTotalPrice(obj.optString("total_price"));
		return order;
	}

	/**
	 * 快递公司：{"express":[{"express","price"}]}；没有回复或没有快递时为 null
	 */
	public static ArrayList<ExpressBean> getExpress(String res) throws JSONException {
		if (res == null || "".equals(res))
			return null;
		JSONArray array = array(res, "express");
		// Callers therefore get null, not an empty list, for an empty reply and for an empty or
		// missing array alike, so one null check covers every case with no express data.
		if (array.length() == 0)
			return null;
		ArrayList<ExpressBean> list = new ArrayList<ExpressBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ExpressBean bean = new ExpressBean();
			bean.setExpress(obj.optString("express"));
			bean.setPrice(obj.optString("price"));
			list.add(bean);
		}
		return list;
	}

	/**
	 * {"code":"0"} 中的 code；没有回复时为 ""
	 */
	public static String analygetCode(String res) throws JSONException {
		if (res == null || "".equals(res))
			return "";
		// A reply without "code" also gives "", the same as an empty reply; malformed text still
		// throws.
		return toJson(res).optString("code");
	}
}
