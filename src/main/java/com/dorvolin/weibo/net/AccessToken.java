/*
 * Access token pair, parsed from a server form response or given directly as token and secret.
 */
package com.dorvolin.weibo.net;

/**
 * 新浪微博授权完成后的访问Token
 * @package com.dorvolin.weibo.net
 */
public class AccessToken extends Token {

	public AccessToken(String response) {
		super(response);
	}

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
