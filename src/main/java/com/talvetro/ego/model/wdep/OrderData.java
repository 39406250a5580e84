/*
 * Rental order with thirteen string fields: ids, dates and times, phone, number, price, model,
 * reservation count and the rent and return store names. Each getter returns exactly what its
 * setter last stored, with no parsing or validation. Price, count and all times remain text, so
 * any sorting, arithmetic or date comparison has to parse them first.
 */
package com.talvetro.ego.model.wdep;

/**
 * 租车订单
 */
public class OrderData {
	private String order_id;
	private String start_date;
	private String update_type;
	private String contact_phone;
	private String order_number;
	private String order_price;
	private String model_name;
	private String reservation_count;
	private String booking_time;
	private String rent_store_name;
	private String return_store_name;
	private String rent_time;
	private String return_time;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getUpdate_type() {
		return update_type;
	}

	public void setUpdate_type(String update_type) {
		this.update_type = update_type;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_phone(String contact_phone) {
		this.contact_phone = contact_phone;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_price() {
		return order_price;
	}

	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getReservation_count() {
		return reservation_count;
	}

	public void setReservation_count(String reservation_count) {
		this.reservation_count = reservation_count;
	}

	public String getBooking_time() {
		return booking_time;
	}

	public void setBooking_time(String booking_time) {
		this.booking_time = booking_time;
	}

	public String getRent_store_name() {
		return rent_store_name;
	}

	public void setRent_store_name(String rent_store_name) {
		this.rent_store_name = rent_store_name;
	}

	public String getReturn_store_name() {
		return return_store_name;
	}

	public void setReturn_store_name(String return_store_name) {
		this.return_store_name = return_store_name;
	}

	public String getRent_time() {
		return rent_time;
	}

	public void setRent_time(String rent_time) {
		this.rent_time = rent_time;
	}

	public String getReturn_time() {
		return return_time;
	}

	public void setReturn_time(String return_time) {
		this.return_time = return_time;
	}
}
