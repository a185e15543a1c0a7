/*
 * Reports removal of user info with an int code and a StringPair auto-login list.
 */
package com.dalverex.Jp.Listeners;

import app.pair.StringPair;

import java.util.List;

public interface RemoveUserinfoListner {
    /**
     * 删除用户信息成功回调
     */
    void removeuserinfosuccess(int code ,List<StringPair> listautologindata);
}
