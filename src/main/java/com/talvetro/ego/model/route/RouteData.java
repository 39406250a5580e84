/*
 * Describes one travel route as a mutable bean: route id and name, start date, start and
 * destination cities with their ids, price, linked scenery name and id, images, text sections,
 * created and updated by and date fields, and a list of RouteDay entries. Every field except days
 * is a String, including dates and the price, so callers parse them where needed. The getters and
 * setters store and return values unchanged. There is no toString, and unlike ScenicData the class
 * does not implement Serializable.
 */
package com.talvetro.ego.model.route;

import java.util.List;

public class RouteData {
	private String line_id;
	private String line_name;
	private String start_date;
	private String have_arrangement;
	private String start_city;
	private String destination_city;
	/**
	 * Only linePrice is camelCase; its accessors are getLinePrice and setLinePrice, while the
	 * other fields keep underscores in their accessor names, so JavaBean property names follow
	 * these spellings exactly.
	 */
	private String linePrice;
	private String scenery_name;
	private String charge;
	private String mobile_img;
	private String characteristic;
	private String describe;
	private String guide_arrangement;
	private String update_type;
	private String update_by;
	private String created_by;
	/**
	 * Creation and update dates are plain strings with no format enforced here, so ordering routes
	 * by them is a text comparison unless callers parse them.
	 */
	private String create_date;
	private String update_date;
	private String indexes;
	/**
	 * Unlike ScenicData.explainList this list has no initializer, so getDays returns null until
	 * setDays is called.
	 */
	private List<RouteDay> days;
	private String line_phone;
	/**
	 * Each id here sits beside a name field (start_city, scenery_name, destination_city) but is
	 * set separately, so nothing keeps an id and its name consistent.
	 */
	private String start_city_id;
	private String scenery_id;
	private String destination_city_id;
	private String sdcard_img;
	/**
	 * Returns the stored list, not a copy, so changes made through it alter this route.
	 */
	public List<RouteDay> getDays() {
		return days;
	}

	/**
	 * Keeps the caller's list by reference; later edits by the caller are visible here, and null
	 * is accepted.
	 */
	public void setDays(List<RouteDay> days) {
		this.days = days;
	}

	public String getLine_name() {
		return line_name;
	}

	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}

	public String getLine_id() {
		return line_id;
	}

	public String getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(String linePrice) {
		this.linePrice = linePrice;
	}

	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getHave_arrangement() {
		return have_arrangement;
	}

	public void setHave_arrangement(String have_arrangement) {
		this.have_arrangement = have_arrangement;
	}

	public String getStart_city() {
		return start_city;
	}

	public void setStart_city(String start_city) {
		this.start_city = start_city;
	}

	public String getDestination_city() {
		return destination_city;
	}

	public void setDestination_city(String destination_city) {
		this.destination_city = destination_city;
	}

	public String getScenery_name() {
		return scenery_name;
	}

	public void setScenery_name(String scenery_name) {
		this.scenery_name = scenery_name;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getMobile_img() {
		return mobile_img;
	}

	public void setMobile_img(String mobile_img) {
		this.mobile_img = mobile_img;
	}

	public String getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(String characteristic) {
		this.characteristic = characteristic;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getGuide_arrangement() {
		return guide_arrangement;
	}

	public void setGuide_arrangement(String guide_arrangement) {
		this.guide_arrangement = guide_arrangement;
	}

	public String getUpdate_type() {
		return update_type;
	}

	public void setUpdate_type(String update_type) {
		this.update_type = update_type;
	}

	public String getUpdate_by() {
		return update_by;
	}

	public void setUpdate_by(String update_by) {
		this.update_by = update_by;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public String getIndexes() {
		return indexes;
	}

	public void setIndexes(String indexes) {
		this.indexes = indexes;
	}

	public String getLine_phone() {
		return line_phone;
	}

	public void setLine_phone(String line_phone) {
		this.line_phone = line_phone;
	}

	public String getStart_city_id() {
		return start_city_id;
	}

	public void setStart_city_id(String start_city_id) {
		this.start_city_id = start_city_id;
	}

	public String getScenery_id() {
		return scenery_id;
	}

	public void setScenery_id(String scenery_id) {
		this.scenery_id = scenery_id;
	}

	public String getDestination_city_id() {
		return destination_city_id;
	}

	public void setDestination_city_id(String destination_city_id) {
		this.destination_city_id = destination_city_id;
	}

	public String getSdcard_img() {
		return sdcard_img;
	}

	public void setSdcard_img(String sdcard_img) {
		this.sdcard_img = sdcard_img;
	}
}
