/*
 * Callback that receives the city list once it has been loaded.
 */
package com.talvetro.ego.common;

import com.talvetro.ego.model.CityData;

import java.util.List;

/**
 * 城市数据准备好后的回调
 */
public interface CityDataReadyInterface {
	public void nofifyWhenCityDataReady(List<CityData> data);
}
