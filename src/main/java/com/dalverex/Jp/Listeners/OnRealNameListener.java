/*
 * Reports through success or fail, without arguments, whether real-name verification passed.
 */
package com.dalverex.Jp.Listeners;

public interface OnRealNameListener {
    /**
     * 实名认证通过
     */
    void success();
    /**
     * 实名认证失败
     */
    void fail();

}
