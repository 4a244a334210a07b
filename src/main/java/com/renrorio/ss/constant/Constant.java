/*
 * Mutable static fields that screens read and write to pass state to each other. Nothing is
 * synchronised, and values stay for the life of the process until they are overwritten. The two
 * order lists start empty, while expressList and most String fields start as null.
 */
package com.renrorio.ss.constant;

import com.renrorio.ss.beans.ExpressBean;
import com.renrorio.ss.beans.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面之间共享的数据
 */
public class Constant {
	/** 百度 Frontia 的应用 key */
	public static String BAIDU = "renrorio_ss";

	/** 首页选中的分类，在 Main 界面中使用 */
	public static String id;
	public static String name;
	public static int tableindex;
	public static int categoryindex;
	public static boolean fromhome;

	/** 首页缓存写入的锁 */
	public static boolean dbadlocked;
	/**
	 * Plain boolean flags. Reading and setting them are separate steps, with no atomic
	 * check-and-set.
	 */
	public static boolean dbgoodslocked;
	public static boolean dbhotgoodslocked;

	/** 提交订单：购物车中的店铺与商品，提交成功后从购物车删除的商品 id */
	public static List<Order> cacheOrderlist = new ArrayList<Order>();
	/**
	 * Holds the ids of cart rows that ShopcarSqliteHelper.deleteOrderItem can remove for a user.
	 */
	public static List<String> cacheDeletelist = new ArrayList<String>();

	/** 选中的收货地址 */
	public static String ADRESSID;
	/**
	 * Starts as an empty string, while the other address fields start as null.
	 */
	public static String address = "";
	public static String provnice;
	public static String dftaddress_id;

	/** 快递公司列表与选中的索引 */
	public static int express_index = 0;
	/**
	 * Null until assigned, so express_index, 0 by default, has no entry to select before then.
	 */
	public static ArrayList<ExpressBean> expressList;

	/** 修改商品数量后的商品总价，0 时按购物车重新计算 */
	public static double price_fornum = 0;
}
