/*
 * Holds one search result with type, name, content and image as strings. The accessor names keep
 * the underscores of the fields, such as getGoods_image.
 */
package com.renrorio.ss.beans;

/**
 * 搜索结果
 */
public class SearchList {
	private String type;
	private String name;
	private String goods_content;
	private String goods_image;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGoods_content() {
		return goods_content;
	}

	public void setGoods_content(String goods_content) {
		this.goods_content = goods_content;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}
}
