/*
 * Bridges a Unity game activity to the dalverexSDK: CallAndroidSDKDispatcher takes an event name
 * and a string payload, and sends login, enter-game, payment and logout events to the matching SDK
 * call. Login and payment results go back to Unity through UnitySendMessage to the SdkCallBacks
 * object. The uid from a successful login is kept in m_sdkUid and reused when the character is
 * reported, so SDK_Login must succeed before SDK_EnterGame for a real uid to be sent.
 */
package com.example.dalverex;

import android.os.Bundle;
import android.util.Log;

import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnpayListener;
import com.dalverex.Jp.dalverexSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Empty until the first successful login, then replaced by each later login's uid;
     * UpdateGameCharacter sends it as is.
     */
    private String m_sdkUid = "";

    private static final String TAG = "game_sdk";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
     protected void onDestroy() {
        super.onDestroy();
        dalverexSDK.getInstance().onDestroy();
    }


    public void SDKLogin() {
        // runOnUiThread runs the login on the main thread, directly if already there or queued
        // otherwise, so the caller need not be on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //登录
                // 在主界面使用以下接口实现登录--登录成功返回用户ID
                dalverexSDK.getInstance().Login(MainActivity.this, new OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String sdkuid, String sign) {
                        Log.d(TAG, "login_sdkuid: "+sdkuid);
                        Log.d(TAG, "login_sign: "+sign);

                        // Payload is uid, a literal 0 and the sign joined by bars, e.g. uid u42
                        // and sign ab9 give "u42|0|ab9".
                        UnityPlayer.UnitySendMessage("SdkCallBacks", "OnSdkLoginSuccess", sdkuid+"|0|"+sign);

                        Log.d(TAG, "登录成功");
                        m_sdkUid = sdkuid;
                    }
                    @Override
                    public void onLoginFailed(String message) {
                        Log.e(TAG, "登录失败");
                        // Failure goes to the same Unity method as success with the bare text
                        // Fail, so the receiver tells them apart by payload.
                        UnityPlayer.UnitySendMessage("SdkCallBacks", "OnSdkLoginSuccess","Fail" );
                    }
                });

            }
        });
    }


    /**
     * Unlike login and payment, logout runs on the caller's thread and its result is only logged.
     */
    public void SDKLogout(){
        //账号登出
        dalverexSDK.getInstance().Logout(true, new OnLogOutListener() {
            @Override
            public void click(String code,String msg) {
                Log.d(TAG, "Logout_listener: "+msg);
                Log.d(TAG, "Logout_listener: "+code);
                code.equals("101");
            }
        });

    }

    private void SDKPay(String subStr){
        // Payload is sku and order id joined by an underscore, e.g. "gem60_ord123" gives sku gem60
        // and order ord123; neither part may contain an underscore, extra parts are ignored, and a
        // payload without one throws ArrayIndexOutOfBoundsException here.
        String[] strArray = subStr.split("_");

        String sku = strArray[0];

        String OrderId = strArray[1];

        Log.e(TAG, "SDKPAY "+subStr);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "sku "+sku);
                Log.e(TAG, "OrderId "+OrderId);

                dalverexSDK.getInstance().Payment(
                        MainActivity.this,
                        sku,
                        OrderId,
                        "1", new OnpayListener() {
                            @Override
                            public void success(String msg) {
                                // The SDK's message is passed to Unity unchanged; failures go to
                                // OnSdkPayFailure instead.
                                UnityPlayer.UnitySendMessage("SdkCallBacks", "OnSdkPaySuccess", msg);
                                Log.d(TAG, "success: "+msg);
                            }

                            @Override
                            public void failed(String error) {

                                UnityPlayer.UnitySendMessage("SdkCallBacks", "OnSdkPayFailure", error);
                                Log.d(TAG, "failed: "+error);
                            }
                        });
            }
        });
    }

    public void UpdateGameCharacter(String subStr){
        // Same underscore format as payments: "r7_35" gives role id r7 and level 35, and this runs
        // on the calling thread rather than the UI thread.
        String[] strArray = subStr.split("_");
        String roleId = strArray[0];
        String sdkuid = m_sdkUid;
        String roleLev = strArray[1];
        Log.e(TAG, "roleId "+roleId);
        Log.e(TAG, "sdkuid "+sdkuid);
        Log.e(TAG, "level "+roleLev);
        dalverexSDK.getInstance().SelectRole("1", roleId, sdkuid, roleLev, "0", "aa", "通服");
    }

    public void CallAndroidSDKDispatcher(String eventType, String eventJsonData) {
        Log.d("UGSDKDemo_eventType", eventType);

        // Names are compared exactly and case-sensitively; an unmatched name, like each branch
        // holding only a comment, does nothing.
        if (eventType.equals("SDK_Init")) {
            // 游戏初始化
        } else if (eventType.equals("SDK_Login")) {
            //登录
            SDKLogin();

        } else if (eventType.equals("SDK_CreateRole")) {
            //创建角色

        } else if (eventType.equals("SDK_EnterGame")) {
            //选角登录
            UpdateGameCharacter(eventJsonData);

        } else if (eventType.equals("SDK_LevelUp")) {
            //角色升级

        } else if (eventType.equals("vip_up")) {
            //角色vip升级

        } else if (eventType.equals("SDK_Exit")) {
            //退出应用

        } else if (eventType.equals("SDK_Pay")) {
            //角色付费
            SDKPay(eventJsonData);

        } else if (eventType.equals("SDK_Logout")) {
            //账号登出
            SDKLogout();

        } else if (eventType.equals("SDK_UseCenter")) {
            //用户中心

        } else if (eventType.equals("SDK_ProtocolUser")) {
            //用户协议

        } else if (eventType.equals("SDK_ProtocolPrivate")) {
            //隐私协议
        }
    }
}
