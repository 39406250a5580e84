/*
 * Discount entry holding name, content, the original_price, discount_info and favourable_price
 * text. Prices are strings, so nothing here relates or computes them.
 */
package com.talvetro.ego.model.wdep;

/**
 * 打折信息
 */
public class DiscountData {
	private String discount_name;
	private String discount_content;
	private String original_price;
	private String discount_info;
	private String favourable_price;

	public String getDiscount_name() {
		return discount_name;
	}

	public void setDiscount_name(String discount_name) {
		this.discount_name = discount_name;
	}

	public String getDiscount_content() {
		return discount_content;
	}

	public void setDiscount_content(String discount_content) {
		this.discount_content = discount_content;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getDiscount_info() {
		return discount_info;
	}

	public void setDiscount_info(String discount_info) {
		this.discount_info = discount_info;
	}

	public String getFavourable_price() {
		return favourable_price;
	}

	public void setFavourable_price(String favourable_price) {
		this.favourable_price = favourable_price;
	}
}
