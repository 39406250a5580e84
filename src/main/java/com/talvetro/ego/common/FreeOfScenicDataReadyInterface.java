package com.talvetro.ego.common;

import com.talvetro.ego.model.ScenicData;

import java.util.List;

/**
 * 全局异步数据接口
 *
 */
public interface FreeOfScenicDataReadyInterface {
    /** 传递数据 */
    public void nofifyWhenFreeOfScenicDataReady(List<ScenicData> cachedScenicData);
}
