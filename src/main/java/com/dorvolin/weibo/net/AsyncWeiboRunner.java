package com.dorvolin.weibo.net;

import android.content.Context;

import java.io.IOException;

/**
 * 新浪微博API WeiboAPI的异步执行包装类
 * @package com.dorvolin.weibo.net
 */
public class AsyncWeiboRunner {
    private Weibo mWeibo;

    public AsyncWeiboRunner(Weibo weibo) {
        mWeibo = weibo;
    }
    
    /**
     * 请求（在新线程上执行，监听器也在该线程上被调用）
     * @param context : 上下文
     * @param url ：请求的URL地址
     * @param params ：请求的参数集
     * @param httpMethod ：Http请求方法
     * @param listener ：用户请求的监听器
     */
    public void request(final Context context,final String url,
                        final WeiboParameters params,final String httpMethod,final RequestListener listener) {
        // request returns at once; the listener is called on the new thread when the HTTP call ends.
        new Thread(){
            @Override public void run() {
                try {
                    String resp = mWeibo.request(context, url, params, httpMethod,mWeibo.getAccessToken());
                    listener.onComplete(resp);
                }catch (WeiboException e){
                    // Only WeiboException reaches the listener; any runtime exception ends the
                    // thread.
                    listener.onError(e);
                }
            }
        }.start();
    }



    /**
     * 微博的异步请求监听接口
     */
    public static interface RequestListener {
        public void onComplete(String response);
        public void onIOException(IOException e);
        public void onError(WeiboException e);
    }
}
