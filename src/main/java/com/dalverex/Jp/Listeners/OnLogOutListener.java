package com.dalverex.Jp.Listeners;

/**
 * The meaning of both string parameters is left to the caller.
 */
public interface OnLogOutListener {
    /**
     * 退出登录回调
     */
    void click(String param1, String param2);
}
