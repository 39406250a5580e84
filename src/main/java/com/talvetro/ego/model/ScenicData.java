/*
 * Holds one scenic spot as a mutable bean: ids and names for the spot, its city and province,
 * prices, address, links, image and download paths, status flags, the longs and lat pair and a
 * list of ExplainData entries. Every value except total, idx and explainList is a String, so
 * numbers, flags and dates reach callers as text and must be parsed where they are used. The
 * private fields are read and written only through paired getters and setters, none of which
 * validate or convert anything. toString prints a subset of the fields for logging.
 */
package com.talvetro.ego.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields inherited from CommonData are serialized with this object only if CommonData itself
 * implements Serializable, and toString below never prints them.
 */
public class ScenicData extends CommonData implements Serializable {
	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * ScenicData objects fail to load with InvalidClassException, while adding or removing fields
	 * under the same value still reads.
	 */
	private static final long serialVersionUID = 1289666L;
	private String scenicId;
	private String scenicName;
	private String cityId;
	private String cityName;
	private String provinceId;
	private String province_name;
	private String scenery_py;       // 景点拼音
	private String scenery_englist_name;   // 景点英文名
	private String themeId;
	/**
	 * Like member_ticket and ego_price, kept as text rather than a number, so any sum or
	 * comparison needs a parse that throws on null, empty or non-numeric values.
	 */
	private String scenic_ticket;  //景点价格
	private String scenicAudioType;
	private String scenery_content;
	private String scenic_address; // 景点的地址
	private String max_img_path;
	private String scenicImg; // 景点的图片
	private String scenery_explain_path;  //讲解包下载地址
	private String member_ticket;  //会员景点价格
	private String downurl;//置顶景点的地图包下载地址
	/**
	 * Stored as text with no value set defined in this class, so checks against it are string
	 * comparisons.
	 */
	private String updateFlag;//景点是否更新
	private String mapDownloadUrl;//一个景点的地图下载包
	private String scenic_phone; // 景点电话
	private String scenic_web; // 景点主页
	private String grade;  //评分
	/**
	 * Both coordinates are strings; a caller needing a position must parse longs and lat itself,
	 * and nothing here checks that both are set together or fall in valid degree ranges.
	 */
	private String longs;   //经度、纬度
	private String lat;
	private String updateDateTimes;
	private String ego_price;//EGO景点价格
	private String ticket_notice; //门票须知
	private String trip_guide;		//游玩指南
	private String gratis_type;  //免费景点状态
	/**
	 * Primitive int, so it reads 0 until setTotal is called and cannot express an unknown count,
	 * unlike idx.
	 */
	private int total;  //景点有讲解没讲解总数
	private String county_seat;  //是否是县城
	private String recommendFlag;  //景点是否推荐
	private String desc ; //景点描述
	private String status;
	private String phoneShow;
	private String scenicDetailImg;//景点详情中的轮播滚动图片
	private String scenicDownFlag; //景点离线下载状态的标记
	private String scenicSearch;
	/**
	 * Boxed Integer that stays null until setIdx is called; unboxing getIdx() into an int in that
	 * state throws NullPointerException.
	 */
	private Integer idx;
	/**
	 * Starts as an empty ArrayList so getExplainList returns a usable list on a fresh object; only
	 * setExplainList(null) can make it null.
	 */
	private List<ExplainData> explainList = new ArrayList<ExplainData>();

	public String getThemeId() {
		return themeId;
	}
	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}
	public String getEgo_price() {
		return ego_price;
	}
	public void setEgo_price(String ego_price) {
		this.ego_price = ego_price;
	}
	public String getTicket_notice() {
		return ticket_notice;
	}
	public void setTicket_notice(String ticket_notice) {
		this.ticket_notice = ticket_notice;
	}
	public String getTrip_guide() {
		return trip_guide;
	}
	public void setTrip_guide(String trip_guide) {
		this.trip_guide = trip_guide;
	}
	public String getRecommendFlag() {
		return recommendFlag;
	}
	public void setRecommendFlag(String recommendFlag) {
		this.recommendFlag = recommendFlag;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPhoneShow() {
		return phoneShow;
	}
	public void setPhoneShow(String phoneShow) {
		this.phoneShow = phoneShow;
	}
	public String getScenicDetailImg() {
		return scenicDetailImg;
	}
	public void setScenicDetailImg(String scenicDetailImg) {
		this.scenicDetailImg = scenicDetailImg;
	}
	public String getScenicDownFlag() {
		return scenicDownFlag;
	}
	public void setScenicDownFlag(String scenicDownFlag) {
		this.scenicDownFlag = scenicDownFlag;
	}
	public String getScenicAudioType() {
		return scenicAudioType;
	}
	public void setScenicAudioType(String scenicAudioType) {
		this.scenicAudioType = scenicAudioType;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getUpdateFlag() {
		return updateFlag;
	}
	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}
	public String getMapDownloadUrl() {
		return mapDownloadUrl;
	}
	public void setMapDownloadUrl(String mapDownloadUrl) {
		this.mapDownloadUrl = mapDownloadUrl;
	}
	public String getScenery_englist_name() {
		return scenery_englist_name;
	}
	public String getLongs() {
		return longs;
	}
	public String getLat() {
		return lat;
	}
	public String getUpdateDateTimes() {
		return updateDateTimes;
	}
	public String getScenery_explain_path() {
		return scenery_explain_path;
	}
	public void setScenery_explain_path(String scenery_explain_path) {
		this.scenery_explain_path = scenery_explain_path;
	}
	public void setLongs(String longs) {
		this.longs = longs;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setUpdateDateTimes(String updateDateTimes) {
		this.updateDateTimes = updateDateTimes;
	}
	public void setScenery_englist_name(String scenery_englist_name) {
		this.scenery_englist_name = scenery_englist_name;
	}
	public String getScenery_py() {
		return scenery_py;
	}
	public void setScenery_py(String scenery_py) {
		this.scenery_py = scenery_py;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getGratis_type() {
		return gratis_type;
	}
	public void setGratis_type(String gratis_type) {
		this.gratis_type = gratis_type;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public String getMember_ticket() {
		return member_ticket;
	}
	public void setMember_ticket(String member_ticket) {
		this.member_ticket = member_ticket;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the result
	 * changes this ScenicData.
	 */
	public List<ExplainData> getExplainList() {
		return explainList;
	}
	/**
	 * Keeps the caller's list by reference and replaces the default empty list; later edits the
	 * caller makes to that list show up here, and null is accepted.
	 */
	public void setExplainList(List<ExplainData> explainList) {
		this.explainList = explainList;
	}
	public String getScenicId() {
		return scenicId;
	}
	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	/**
	 * Declared mid-class but otherwise plain private fields; toString prints both after
	 * scenicDownFlag.
	 */
	private String provincepy;
	private String cityPy;
	public String getProvincepy() {
		return provincepy;
	}
	public void setProvincepy(String provincepy) {
		this.provincepy = provincepy;
	}
	public String getCityPy() {
		return cityPy;
	}
	public void setCityPy(String cityPy) {
		this.cityPy = cityPy;
	}
	public String getScenicImg() {
		return scenicImg;
	}
	public void setScenicImg(String scenicImg) {
		this.scenicImg = scenicImg;
	}
	public String getScenicName() {
		return scenicName;
	}
	public void setScenicName(String scenicName) {
		this.scenicName = scenicName;
	}
	public String getScenicSearch() {
		return scenicSearch;
	}
	public void setScenicSearch(String scenicSearch) {
		this.scenicSearch = scenicSearch;
	}
	public String getScenic_ticket() {
		return scenic_ticket;
	}
	public void setScenic_ticket(String scenic_ticket) {
		this.scenic_ticket = scenic_ticket;
	}
	public String getScenic_address() {
		return scenic_address;
	}
	public void setScenic_address(String scenic_address) {
		this.scenic_address = scenic_address;
	}
	public String getScenic_phone() {
		return scenic_phone;
	}
	public void setScenic_phone(String scenic_phone) {
		this.scenic_phone = scenic_phone;
	}
	public String getScenic_web() {
		return scenic_web;
	}
	public void setScenic_web(String scenic_web) {
		this.scenic_web = scenic_web;
	}
	public Integer getIdx() {
		return idx;
	}
	public void setIdx(Integer idx) {
		this.idx = idx;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public String getScenery_content() {
		return scenery_content;
	}
	public void setScenery_content(String scenery_content) {
		this.scenery_content = scenery_content;
	}
	public String getMax_img_path() {
		return max_img_path;
	}
	public void setMax_img_path(String max_img_path) {
		this.max_img_path = max_img_path;
	}
	public String getCounty_seat() {
		return county_seat;
	}
	public void setCounty_seat(String county_seat) {
		this.county_seat = county_seat;
	}
	/**
	 * Prints 34 instance fields in a fixed order; themeId, ego_price, ticket_notice, trip_guide,
	 * recommendFlag, desc, status, phoneShow and scenicDetailImg never appear. Null fields print
	 * as the text null, and explainList is rendered by the list's own toString, so each entry
	 * shows through its own toString.
	 */
	@Override
	public String toString() {
		return "ScenicData [scenicId=" + scenicId + ", scenicName=" + scenicName
				+ ", cityId=" + cityId + ", cityName=" + cityName
				+ ", provinceId=" + provinceId + ", province_name="
				+ province_name + ", scenery_py=" + scenery_py
				+ ", scenery_englist_name=" + scenery_englist_name
				+ ", scenic_ticket=" + scenic_ticket + ", scenicAudioType="
				+ scenicAudioType + ", scenery_content=" + scenery_content
				+ ", scenic_address=" + scenic_address + ", max_img_path="
				+ max_img_path + ", scenicImg=" + scenicImg
				+ ", scenery_explain_path=" + scenery_explain_path
				+ ", scenic_phone=" + scenic_phone + ", scenic_web="
				+ scenic_web + ", grade=" + grade + ", longs=" + longs
				+ ", lat=" + lat + ", county_seat=" + county_seat + ", idx="
				+ idx + ", updateDateTimes=" + updateDateTimes
				+ ", mapDownloadUrl=" + mapDownloadUrl + ", updateFlag="
				+ updateFlag + ", downurl=" + downurl + ", scenicDownFlag="
				+ scenicDownFlag + ", provincepy=" + provincepy + ", cityPy="
				+ cityPy + ", scenicSearch=" + scenicSearch
				+ ", member_ticket=" + member_ticket + ", gratis_type="
				+ gratis_type + ", total=" + total + ", explainList="
				+ explainList + "]";
	}
	
	
}
