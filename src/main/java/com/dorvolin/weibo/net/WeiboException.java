/*
 * Checked exception whose only content is an error description passed as its message.
 */
package com.dorvolin.weibo.net;

/**
 * 新浪微博请求出错时抛出的异常，消息为错误说明
 * @package com.dorvolin.weibo.net
 */
public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
