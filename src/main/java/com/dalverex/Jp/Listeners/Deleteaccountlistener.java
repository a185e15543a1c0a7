/*
 * A single no-argument callback signalling that account deletion succeeded.
 */
package com.dalverex.Jp.Listeners;

public interface Deleteaccountlistener {
    /**
     * 注销账号成功回调
     */
    void deleteaccountsuccess();
}
