package com.dalverex.Jp.Listeners;

/**
 * code is "101" after 切换账号 and "102" after a password change; msg says which in words.
 */
public interface OnLogOutListener {
    /**
     * 退出登录回调
     */
    void click(String code, String msg);
}
