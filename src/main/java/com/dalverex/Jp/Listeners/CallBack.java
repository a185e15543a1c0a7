/*
 * Delivers response text, or the failed okhttp Call and its exception, with an int id.
 */
package com.dalverex.Jp.Listeners;

import okhttp3.Call;

/**
 * 网络请求返回的结果后，根据是否成功调用onResponse()或者onError()
 */

public interface CallBack
{
    void onResponse(String response, int id);

    void onError(Call call, Exception e, int id);
}
