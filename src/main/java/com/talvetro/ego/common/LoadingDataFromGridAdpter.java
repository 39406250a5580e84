package com.talvetro.ego.common;

/**
 * 用于数据下载通知
 *
 */
public interface LoadingDataFromGridAdpter {
    /** 开始下载数据 */
    public void loadingDataForGridAdper();
}
