/*
 * User profile of strings: id, name, password, nick name, phone, card, email, three card dates and
 * a count. user_id and password have setters but no getters, so this type cannot return them. The
 * dates and count are kept as text and never parsed here.
 */
package com.talvetro.ego.model.wdep;

/**
 * 用户信息
 */
public class WdepUserData {
	private String user_id;
	private String user_name;
	private String password;
	private String nick_name;
	private String mobile_phone;
	private String card;
	private String email_address;
	/**
	 * The expire, begin and active dates are independent strings; nothing orders or checks them
	 * against each other.
	 */
	private String card_expire_date;
	private String card_begin_date;
	private String card_active_date;
	private String count;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getCard_expire_date() {
		return card_expire_date;
	}

	public void setCard_expire_date(String card_expire_date) {
		this.card_expire_date = card_expire_date;
	}

	public String getCard_begin_date() {
		return card_begin_date;
	}

	public void setCard_begin_date(String card_begin_date) {
		this.card_begin_date = card_begin_date;
	}

	public String getCard_active_date() {
		return card_active_date;
	}

	public void setCard_active_date(String card_active_date) {
		this.card_active_date = card_active_date;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
