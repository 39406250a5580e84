package com.talvetro.ego.common;

import com.talvetro.ego.model.CityData;

import java.util.List;

/**
 * 全局异步数据接口
 *
 */
public interface HotCityDataReadyInterface {
    /** 传递数据 */
    public void notifyWhenHotCityDataReady(List<CityData> cachedHotCityData);
}
