/*
 * Wraps a list of ProvinceStrategy entries that starts as an empty ArrayList, so reading it before
 * any set never gives null.
 */
package com.talvetro.ego.modle.guide;

import java.util.ArrayList;
import java.util.List;

public class ProvinceStrategyList {
	List<ProvinceStrategy> strategyDatas = new ArrayList<ProvinceStrategy>();

	public List<ProvinceStrategy> getStrategyDatas() {
		return strategyDatas;
	}

	/**
	 * Replaces the list reference itself, so passing null makes the getter return null.
	 */
	public void setStrategyDatas(List<ProvinceStrategy> strategyDatas) {
		this.strategyDatas = strategyDatas;
	}

}
