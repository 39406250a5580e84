/*
 * Holds one picture address string.
 */
package com.talvetro.ego.model.wdep;

/**
 * 二维码
 */
public class QRCodeData {
	private String pic_url;

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
}
