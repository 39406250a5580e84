/*
 * Token subtype constructed from a response string passed to Token.
 */
package com.dorvolin.weibo.net;

/**
 * 新浪微博第一步验证中申请Token，提供Token的管理
 * @package com.dorvolin.weibo.net
 */
public class RequestToken extends Token {
    
    public RequestToken(String response) {
        super(response);
    }
}
