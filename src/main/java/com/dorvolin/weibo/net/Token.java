/*
 * Holds an OAuth token and its secret, either parsed from an ampersand-separated name=value
 * response or set directly; a value missing from the response stays an empty string.
 */
package com.dorvolin.weibo.net;

import java.net.URLDecoder;

/**
 * 新浪微博的Token：oauth_token与oauth_token_secret
 * @package com.dorvolin.weibo.net
 */
public class Token {
	private String mToken = "";
	private String mSecret = "";

	/**
	 * 解析服务器返回的 oauth_token=..&oauth_token_secret=.. 表单串
	 */
	public Token(String response) {
		// Pairs without = are skipped, other names are ignored, and a repeated name keeps its last
		// value; e.g. a=1&oauth_token=x%2By gives the token x+y.
		for (String pair : response.trim().split("&")) {
			int index = pair.indexOf('=');
			if (index < 0) {
				continue;
			}
			String key = pair.substring(0, index);
			String value = URLDecoder.decode(pair.substring(index + 1));
			if (key.equals("oauth_token")) {
				mToken = value;
			} else if (key.equals("oauth_token_secret")) {
				mSecret = value;
			}
		}
	}

	public Token(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}
}
