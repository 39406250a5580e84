package com.talvetro.ego.common;

import com.talvetro.ego.model.FreeCardData;

/**
 * 全局异步数据接口
 *
 */
public interface FreeCardInterface {
    /** 传递数据 */
    public void getFreeCardData(FreeCardData freeCardData);
}
