/*
 * Holds a courier option as a name and a price, both strings. Constant.expressList holds these,
 * with express_index marking the selected one.
 */
package com.renrorio.ss.beans;

/**
 * 快递公司
 */
public class ExpressBean {
	private String express;
	private String price;

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
