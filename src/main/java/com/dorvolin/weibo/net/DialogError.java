/*
 * Throwable for authorization dialog errors; it declares nothing beyond its serial version id.
 */
package com.dorvolin.weibo.net;

/**
 * 新浪微博验证对话框的错误
 * @package com.dorvolin.weibo.net
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
