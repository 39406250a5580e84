/*
 * Callback contract through which a caller receives the list of ScenicData gathered for a single
 * city.
 */
package com.talvetro.ego.common;

import com.talvetro.ego.model.ScenicData;

import java.util.List;

public interface ScenicOfCityDataReadyInterface {
	/**
	 * 让实现该功能的类主动调用该方法，同一个城市的所有景点收集完毕以后调用
	 * @param scenicDataList：下载完成或解析完成的景点数据存放在scenicDataList中，供调用者使用
	 */
	public void nofifyWhenCityScenicDataReady(List<ScenicData> scenicDataList);
}
