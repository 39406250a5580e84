package com.dorvolin.weibo.net;

import android.os.Bundle;

/**
 * 新浪微博验证的对话框监听接口
 * @package com.dorvolin.weibo.net
 */
public interface WeiboDialogListener {
    
    /**
     * 对话框用户输入成功后的回执消息
     * @param values : 执行的相应结果集
     */
    public void onComplete(Bundle values);

    /**
     * 对话框用户输入失败或未输入直接(用户输入)取消的情况下的回执消息
     * @param e : 异常的错误信息
     */
    public void onError(DialogError e);

    /**
     * 用户有意切断对话框输入时的取消操作 
     */
    public void onCancel();

    /**
     * 对话框输入时由WeiboException出现的错误的消息回执<BR>
     * @param e : 异常的错误信息
     */
    public void onWeiboException(WeiboException e);

    
}
