/*
 * Repeats a phone-number login silently, using the number and access token saved in the
 * "LoginMemory" preferences, and starts as soon as the object is constructed. On code "1" it
 * stores the returned uid and sign and shows the float view. It then sends an unverified account
 * to RealNameDialog, blocks some minors with NonAgeDialog, or reports success to the game. A
 * network error or any other code removes the "Auto_login" flag and opens the full LoginDialog
 * with the same listeners and float objects.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginHelper {
    private Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private OnLoginListener loginListener;
    private FloatViewService floatService;
    private FloatView floatView;
    private OnFloatLintener floatListener;

    /**
     * The float objects are stored first. With a null loginListener the constructor logs and
     * returns before activity and prefs are set, so no request is made.
     */
    public PhoneLoginHelper(Activity activity, OnLoginListener loginListener, OnFloatLintener floatListener, FloatViewService floatService, FloatView floatView) {
        this.floatListener = floatListener;
        this.floatService = floatService;
        this.floatView = floatView;

        this.loginListener = loginListener;
        if (loginListener == null) {
            LogUtil.k("手机二次登录监听失败");
            return;
        }
        this.activity = activity;
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        performLogin();
    }
    private void performLogin() {

        HashMap<String, String> bodyHashMap = new HashMap<>();
        // The editor is kept in a field because both callbacks write through it; commit writes
        // each change synchronously.
        editor = prefs.edit();
        String token = prefs.getString("access_token", "");
        // With no stored Phone_Num the request carries an empty mobile value and a sign computed
        // from that empty string.
        String phone_num = prefs.getString("Phone_Num", "");
        bodyHashMap.put("mobile", phone_num);
        bodyHashMap.put("sign", MD5Utils.createSign(phone_num, "PHONE_SIGN_KEY_PLACEHOLDER"));
        bodyHashMap.put("gameId", dalverexUtil.getInstance().GAME_ID);
        bodyHashMap.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        bodyHashMap.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
        bodyHashMap.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        bodyHashMap.put("ssaid", dalverexUtil.getAndroidId(activity));
        bodyHashMap.put("oaid", dalverexUtil.getInstance().OAID);
        bodyHashMap.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        bodyHashMap.put("clientType", "");

        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("authorization", "Bearer" + token);

        OkhttpUtil.postHeader(dalverexUtil.getInstance().Second_Phone_login, headParams, bodyHashMap, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // As a refused login: the full login dialog opens instead.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                editor.remove("Auto_login").commit();
                new LoginDialog(activity, loginListener, floatListener, floatService, floatView);
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String result = jsonObject.getString("code");
                    // msg is read before the code is checked, so a reply without msg throws even
                    // on success and ends in the catch with no callback.
                    final String msg = jsonObject.getString("msg");

                    if ("1".equals(result)) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String user_id = data.getString("uid");
                        String sign = data.getString("sign");
                        editor.putString("Phone_login_userId", user_id).commit();
                        editor.putString("Phone_login_sign", sign).commit();

                        // The float view appears before the real-name and age checks, so it shows
                        // even when NonAgeDialog follows.
                        if (floatService != null) {
                            floatService.showFloat(floatView);
                        }

                        // getBoolean accepts a JSON boolean or the strings "true" and "false" in
                        // any case; any other value throws into the catch.
                        Boolean isReal = data.getBoolean("isReal");
                        if (!isReal) {
                            // RealNameDialog calls success from its own constructor when the
                            // ifAuth preference is not "1". Its fail callback is empty here, so a
                            // refused verification sends the game nothing.
                            RealNameDialog realNameDialog = new RealNameDialog(activity, new OnRealNameListener() {
                                @Override
                                public void success() {
                                    //未实名认证过,实名认证成功后，才回调登录给cp
                                    loginListener.onLoginSuccessful(user_id, sign);
                                }

                                @Override
                                public void fail() {

                                }
                            });
                        } else if (isReal) {
                            String age = data.getString("age");
                            // The age must be an integer string; for example, "16" gives 16.
                            int i = Integer.parseInt(age);
                            // Ages 1 to 17 get NonAgeDialog and no success whenever compareTime
                            // for 20:00:00 to 21:00:00 returns false. Age 0 and ages 18 and up
                            // always reach success.
                            if (i > 0 && i < 18 && !dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                NonAgeDialog nonAgeDialog = new NonAgeDialog(activity);
                            } else {
                                //同步SDK登录时长
                                Boolean realname = true;
                                // Play time is synced with the token read before the request, not
                                // with anything in the reply.
                                dalverexUtil.getInstance().updateGametime(token, activity, realname);
                                LogUtil.k("userid" + user_id);
                                //成功回调cp
                                loginListener.onLoginSuccessful(user_id, sign);
                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Any code other than "1" toasts the server msg and clears auto-login, so
                        // the next start does not repeat this silent login.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        editor.remove("Auto_login").commit();

                        //异常，回到账号登录界面
                        LoginDialog loginDialog = new LoginDialog(activity, loginListener, floatListener, floatService, floatView);
                    }
                } catch (JSONException e) {
                    // A parse failure only prints the trace: no callback fires and no login dialog
                    // opens.
                    e.printStackTrace();
                }
            }
        });
    }

}
