package com.dalverex.Jp.Listeners;

/**
 * 登录回调接口
 */
public interface OnLoginListener {
	/**
	 * 登录成功
	 */	
    void onLoginSuccessful(String uid,String sign);
	/**
	 * 登录失败
	 */
    void onLoginFailed(String msg);
}
