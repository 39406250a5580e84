/*
 * Serializable ticket order for one scenic site. It carries the site, user, visit date, the
 * taker's name, phone and idcard, the ticket type, quantity and price, payment and return markers,
 * the order code and a delivery postal code and address. Every field is a string except
 * totalPrice, which is an int. The class computes nothing, so each value is exactly what a caller
 * last set.
 */
package com.talvetro.ego.model.order;

import java.io.Serializable;

/**
 * 门票订单
 */
public class ScenicOrder implements Serializable {
	/**
	 * Kept at 1; changing fields incompatibly breaks reading older serialized orders.
	 */
	private static final long serialVersionUID = 1L;
	private String scenicId;
	private String scenicName;
	private String userId;
	private String time;
	private String goToDate;
	private String takeUserName;
	private String takePhoneNumber;
	private String ticketTypeId;
	private String type;
	/**
	 * Quantity and unit price are stored as text, so any arithmetic requires parsing.
	 */
	private String count;
	private String price;
	/**
	 * An int that starts at 0 and is never derived from count or price. For example, setting count
	 * "2" and price "50" still leaves totalPrice at 0 until setTotalPrice is called.
	 */
	private int totalPrice;
	private String paywayId;
	private String returnFlag;
	private String orderCode;
	private String flag;
	private String idcard;
	private String postalCode;
	/**
	 * The field and accessor names use the spelling sendAdress, which callers must match.
	 */
	private String sendAdress;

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGoToDate() {
		return goToDate;
	}

	public void setGoToDate(String goToDate) {
		this.goToDate = goToDate;
	}

	public String getTakeUserName() {
		return takeUserName;
	}

	public void setTakeUserName(String takeUserName) {
		this.takeUserName = takeUserName;
	}

	public String getTakePhoneNumber() {
		return takePhoneNumber;
	}

	public void setTakePhoneNumber(String takePhoneNumber) {
		this.takePhoneNumber = takePhoneNumber;
	}

	public String getTicketTypeId() {
		return ticketTypeId;
	}

	public void setTicketTypeId(String ticketTypeId) {
		this.ticketTypeId = ticketTypeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPaywayId() {
		return paywayId;
	}

	public void setPaywayId(String paywayId) {
		this.paywayId = paywayId;
	}

	public String getReturnFlag() {
		return returnFlag;
	}

	public void setReturnFlag(String returnFlag) {
		this.returnFlag = returnFlag;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getSendAdress() {
		return sendAdress;
	}

	public void setSendAdress(String sendAdress) {
		this.sendAdress = sendAdress;
	}
}
