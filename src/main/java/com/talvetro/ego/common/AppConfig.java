package com.talvetro.ego.common;

/**
 * 配置常量
 */
public class AppConfig {
	// 景点记录类型：详细信息
	public static final String SCENIC_FLAG_DETAIL = "1";
}
