/*
 * Ordered name/value pairs kept in two parallel lists; duplicates are allowed, and getKey and
 * getValue share one index.
 */
package com.dorvolin.weibo.net;

import java.util.ArrayList;

/**
 * 新浪微博请求的参数集，按加入的顺序保存
 * @package com.dorvolin.weibo.net
 */
public class WeiboParameters {
	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	/**
	 * Both lists grow together, so indexes stay aligned.
	 */
	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
