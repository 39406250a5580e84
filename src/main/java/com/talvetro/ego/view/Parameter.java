package com.talvetro.ego.view;

/**
 * @Description: 常量集合
 */
public interface Parameter {
	/**
	 * Key strings for the city number and name; each value equals its constant name.
	 */
	public final static String ID_CITY = "ID_CITY";// 城市号
	public final static String NAME_CITY = "NAME_CITY";// 城市名
}
