/*
 * Holds a goods record as seven string fields, prices and discount included, so callers do any
 * number parsing. HomeSqliteHelper maps each field to a column of the same name, except
 * originalPrice, which maps to original_price.
 */
package com.renrorio.ss.beans;

/**
 * 商品
 */
public class GoodsListBean {
	private String id;
	private String name;
	private String icon;
	private String type;
	private String price;
	private String originalPrice;
	private String discount;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
