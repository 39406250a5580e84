package com.talvetro.ego.common;

import com.talvetro.ego.model.ExplainData;

import java.util.List;

/**
 * 全局异步数据接口
 *
 */
public interface InfoOfScenicDataReadyInterface {
    /** 传递数据 */
    public void nofifyWhenInfoOfScenicDataReady(List<ExplainData> explainDataList);
}
