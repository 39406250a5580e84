package com.talvetro.ego.view.order;

/**
 * 订票网站登录（“我的”标签页内）：界面与登录流程同 com.talvetro.ego.view.LoginActivity
 */
public class LoginActivity extends com.talvetro.ego.view.LoginActivity {
}
