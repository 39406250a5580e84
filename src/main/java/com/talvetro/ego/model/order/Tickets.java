/*
 * Carries one ticket type for a scenic spot: its id, scenic id and name, type, two prices and an
 * isPay string, through plain accessors that do no checking.
 */
package com.talvetro.ego.model.order;

import java.io.Serializable;

/**
 * 门票实体类
 */
public class Tickets implements Serializable {

	private String ticketTypeId; // 门票ID
	private String scenicId; 
	private String scenicName; // 景点名字
	private String tickType; // 门票类型
	/**
	 * Both prices are kept as strings, so comparing marketPrice with egoPrice needs a parse that
	 * throws on null, empty or non-numeric text.
	 */
	private String marketPrice; // 门票市场价
	private String egoPrice; // 门票价格
	/**
	 * Plain string with no value set defined in this class, so callers compare it as text.
	 */
	private String isPay;

	public String getIsPay() {
		return isPay;
	}

	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}

	public String getTicketTypeId() {
		return ticketTypeId;
	}

	public void setTicketTypeId(String ticketTypeId) {
		this.ticketTypeId = ticketTypeId;
	}

	public String getScenicId() {
		return scenicId;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}

	public String getScenicName() {
		return scenicName;
	}

	public void setScenicName(String scenicName) {
		this.scenicName = scenicName;
	}

	public String getTickType() {
		return tickType;
	}

	public void setTickType(String tickType) {
		this.tickType = tickType;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getEgoPrice() {
		return egoPrice;
	}

	public void setEgoPrice(String egoPrice) {
		this.egoPrice = egoPrice;
	}

}
