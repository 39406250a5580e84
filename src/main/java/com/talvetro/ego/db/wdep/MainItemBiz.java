package com.talvetro.ego.db.wdep;

/**
 * “我的”首页条目；WdepMainActivity 只声明了它的字段，没有用到任何方法
 */
public class MainItemBiz {
}
