/*
 * Guide for one city: id, name, title, date, version, introduction, starcode, picture and a list
 * of StrategyData sections. Only the section list can be read back; the other fields have setters
 * alone.
 */
package com.talvetro.ego.modle.guide;

import java.util.List;

/**
 * 攻略
 */
public class Strategy {
	private String cityid;
	private String cityname;
	private String strategyname;
	private String strategydate;
	private String version;
	private String introduction;
	private String starcode;
	private String picurl;
	/**
	 * Null until set; the setter keeps the list reference it is given, without copying it.
	 */
	private List<StrategyData> strategyDatas;

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setStrategyname(String strategyname) {
		this.strategyname = strategyname;
	}

	public void setStrategydate(String strategydate) {
		this.strategydate = strategydate;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setStarcode(String starcode) {
		this.starcode = starcode;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public List<StrategyData> getStrategyDatas() {
		return strategyDatas;
	}

	public void setStrategyDatas(List<StrategyData> strategyDatas) {
		this.strategyDatas = strategyDatas;
	}
}
