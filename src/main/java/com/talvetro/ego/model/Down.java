/*
 * A single process-wide map, initially empty, shared by every caller that writes or reads it.
 */
package com.talvetro.ego.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载地址：景点名 -> 讲解包地址
 */
public class Down {
	public static Map<String, String> url = new HashMap<String, String>();
}
