/*
 * One type serves several roles. As a shop row it uses name, remark, totalPrice and orderList, the
 * shop's goods as nested Orders. As a goods row it uses goodsName, count, price and icon. Other
 * fields, such as orderNum and state, describe a placed order. All values are strings:
 * SubmitOrderAdapter parses count as an int, defaulting to 1, and price as a double, defaulting to
 * 0.
 */
package com.renrorio.ss.beans;

import java.util.List;

/**
 * 订单：店铺一行（orderList 为其商品）、商品一行或提交结果
 */
public class Order {
	private String id;
	private String name;
	private String e_uid;
	/**
	 * SubmitOrderAdapter overwrites this on every keystroke in the shop's remark field.
	 */
	private String remark;
	/**
	 * SubmitOrderAdapter rewrites this after each quantity change as String.valueOf of a two-place
	 * rounded double, for example "17.5".
	 */
	private String totalPrice;
	private String orderNum;
	private String state;
	/**
	 * The goods of a shop row. SubmitOrderAdapter treats null as having no goods.
	 */
	private List<Order> orderList;
	private String gid;
	private String goodsName;
	/**
	 * Kept as text. The quantity buttons in SubmitOrderAdapter never set it below "1".
	 */
	private String count;
	private String price;
	private String icon;
	private String pay;
	private String used;
	private String comment;
	private String infoId;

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

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getUsed() {
		return used;
	}

	public void setUsed(String used) {
		this.used = used;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
}
