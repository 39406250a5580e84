/*
 * Callback contract through which a loader hands its finished list of ScenicData to the caller.
 */
package com.talvetro.ego.common;

import com.talvetro.ego.model.ScenicData;

import java.util.List;

public interface ScenicDataReadyInterface {

	/**
	 * 让实现该功能的类主动调用该方法
	 * @param scenicDataList:下载完成或解析完成的景点数据存放在scenicDataList，供调用者使用
	 */
	public void nofifyWhenScenicDataReady(List<ScenicData> scenicDataList);
}
