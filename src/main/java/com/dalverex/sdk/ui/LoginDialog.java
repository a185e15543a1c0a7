/*
 * Shows the SDK's phone-number login dialog and runs the login routes handled here: SMS-code phone
 * login, TapTap authorization, a switch to password login, and a role-name login that the first
 * constructor runs without any UI. Each of these routes posts a form of game and device fields
 * through OkhttpUtil. On a "1" response code it stores the token under "access_token" in the
 * "LoginMemory" preferences, then checks real-name status (RealNameDialog) and the minor time
 * window (NonAgeDialog) before calling OnLoginListener.onLoginSuccessful. The second constructor
 * builds the dialog through initUI; when a saved "Auto_login" mode exists it hides the dialog and
 * lets AutoLoginDialog replay that mode. mActivity and mOnLoginListener are static, so the most
 * recently constructed instance decides which Activity and listener every pending callback uses.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.Listeners.RemoveUserinfoListner;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.ButtonUtil;
import com.dalverex.Jp.utils.CountdownView;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SharedPreferencesUtils;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import app.pair.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every registered view by comparing the view id with resource ids looked up
 * by name through MResource at run time, so layouts must use exactly those id names.
 */
public class LoginDialog implements View.OnClickListener {
    private static final String TAG = "game_sdk";
    /**
     * Background thread that drives the resend countdown; stopTime interrupts it and resets it to
     * null, and the null check there is what decides whether a reset happens.
     */
    private Thread timeThread;
    private EditText edt_Phone_num_tips;
    private EditText edt_phone_code;
    private Button bt_login;
    private Button bt_get_phone_code;
    private ImageView cb_yszc;
    private TextView tv_psw_login;
    private Button bt_taplogin;

    /**
     * Static and reassigned by each constructor, so callbacks from an older dialog act on
     * whichever Activity was passed last.
     */
    private static Activity mActivity;
    /**
     * The "LoginMemory" preferences file shared with the other login dialogs; keys read or written
     * here include Auto_login, isSet_psw, FIRST_START, access_token, Phone_Num, check_yszc,
     * show_privacy_policy and taptapLoginSwitch.
     */
    private SharedPreferences preferences;
    private LinearLayout layoutLogin;
    /**
     * Whether the agreement box is ticked; onClick mirrors it into the "check_yszc" preference and
     * initUI restores it from there, so the tick carries over between dialogs.
     */
    private boolean check_yszc = false;
    /**
     * show_yszc is true only when the "show_privacy_policy" preference is "1", and checkYszc
     * requires a tick only in that case; popupShowing tracks the account drop-down so the selector
     * row can toggle it open and closed.
     */
    private Boolean show_yszc = false,popupShowing = false;
    private CountdownView mCountdownView;
    private AlertDialog mAlertDialog;
    /**
     * Static like mActivity, so the anonymous network callbacks always report to the listener of
     * the most recent constructor call.
     */
    private static OnLoginListener mOnLoginListener;
    private OnFloatLintener monFloatLintener;
    /**
     * Loading dialog opened by showLoading for the TapTap route and closed by hideLoading in each
     * TapTap outcome callback.
     */
    private LoadingDialog mmLoading;
    /**
     * Set from the input fields when a button is pressed; the phone-login response reads the phone
     * field again instead of trusting this value.
     */
    private String Phone_num,Phone_code_num;
    /**
     * Account history loaded from the "selectphone" list in initpopwindow; itemClickListener
     * indexes it by drop-down position, so it must be the same list the SpinnerPopWindow was built
     * from.
     */
    List<StringPair> savedAccounts = null;
    /**
     * Used only when no "selectphone" history exists yet; the first successful phone login stores
     * it as the new history list.
     */
    List<StringPair> newAccounts = new ArrayList<>();
    private LinearLayout yinsi_text;
    private FloatViewService floatViewService;
    private FloatView mfloatView;
    private String userId;
    /**
     * First saved account, copied into the phone field by initpopwindow.
     */
    private String cacheaccount;
    private String cachepsw;
    /**
     * Drop-down of remembered phone numbers, anchored under accountLoginTextView when the selector
     * row is tapped.
     */
    private SpinnerPopWindow<StringPair> mSpinerPopWindow;
    private RelativeLayout select_loginaccount_rl;
    private ImageView select_loginaccount_image;
    private TextView accountLoginTextView;

    /**
     * Role-name login with no dialog: it posts the role name to RoleLogin and runs the same token,
     * real-name and age steps as the other routes. A null listener is stored first and then stops
     * the call before any request is made.
     */
    public LoginDialog(Activity mActivity, String roleName,OnLoginListener mOnLoginListener) {
        LoginDialog.mActivity = mActivity;
        this.preferences = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        LoginDialog.mOnLoginListener = mOnLoginListener;
        if (mOnLoginListener == null) {
            LogUtil.k("角色登陆监听失败");
            return;
        }
        // Form fields for the role login; the sign covers only the role name, and clientType is
        // always sent empty.
        Map<String, String> params = new HashMap<>();
        params.put("roleName", roleName);
        params.put("sign", MD5Utils.createSign(roleName, "SIGN_KEY_PLACEHOLDER"));
        params.put("gameId", dalverexUtil.getInstance().GAME_ID);
        params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        params.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
        params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        params.put("ssaid", dalverexUtil.getAndroidId(mActivity));
        params.put("oaid", dalverexUtil.getInstance().OAID);
        params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        params.put("clientType", "");
        OkhttpUtil.post(dalverexUtil.getInstance().RoleLogin, params, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network failure shows a toast and hands the exception text to onLoginFailed;
                // the JSON paths below never call onLoginFailed.
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                mOnLoginListener.onLoginFailed(e.toString());
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when a key is missing, and that exception is
                    // caught below and only printed, so the listener hears nothing in that case.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    if ("1".equals(code)) {
                        Toast.makeText(mActivity, "登录成功", Toast.LENGTH_LONG).show();
                        JSONObject data = jsonObject.getJSONObject("data");
                        Boolean isReal = data.getBoolean("isReal");
                        String uid = data.getString("uid");
                        String sign = data.getString("sign");
                        String token = data.getString("token");
                        // commit writes the token synchronously, so later code reading
                        // "access_token" from this file sees it at once.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("access_token", token);
                        editor.commit();
                        // When the account is not real-name verified, success is reported only
                        // from RealNameDialog's success callback, and the return skips the age
                        // check and the game-time update on this path.
                        if (isReal == false) {
                            new RealNameDialog(mActivity, new OnRealNameListener() {
                                @Override
                                public void success() {
                                    mOnLoginListener.onLoginSuccessful(uid,sign);
                                }

                                @Override
                                public void fail() {
                                }
                            });
                            return;
                        }
                        if (isReal == false){
                            return;
                        }
                        // Ages 1 to 17 are treated as minors; for example age 16 outside the
                        // 20:00–21:00 window opens NonAgeDialog and stops without reporting
                        // success, while age 0 or 18 and over skips the check.
                        String age = data.getString("age");
                        int age1 = Integer.parseInt(age);
                        if (age1 > 0 && age1 < 18) {
                            // compareTime returning true is taken as "inside the allowed window";
                            // only a false result blocks the minor.
                            boolean compareTime = dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00");
                            if (!compareTime) {
                                new NonAgeDialog(mActivity);
                                return;
                            }
                        }
                        // first_login is always true here, and updateGametime receives it together
                        // with the fresh token before the listener is told.
                        Boolean first_login = true;
                        dalverexUtil.getInstance().updateGametime(token, mActivity, first_login);
                        mOnLoginListener.onLoginSuccessful(uid, sign);
                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.k("error" + msg);
                        Toast.makeText(mActivity, "请联系客服", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Main entry point: it stores the listener and floating-ball objects, builds and shows the
     * dialog through initUI, then may switch to auto login. The float fields are assigned before
     * the null-listener check, but a null listener stops the call before mActivity is set or any
     * UI is built.
     */
    public LoginDialog(Activity activity, OnLoginListener listener, OnFloatLintener onFloatLintener, FloatViewService floatViewService, FloatView floatView) {
        super();
        Log.d(TAG, "LoginDialog: ");
        mOnLoginListener = listener;
        this.monFloatLintener = onFloatLintener;
        this.floatViewService = floatViewService;
        this.mfloatView = floatView;
        if (listener == null) {
            LogUtil.k("登录监听失败");
            return;
        }
        LoginDialog.mActivity = activity;
        preferences = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        // initUI shows the dialog straight away, so the auto-login branch below has to hide it
        // again.
        initUI();
        // Empty means no auto login; otherwise the switch below treats "1" as phone, "2" as TapTap
        // and "3" as password.
        String auto_login = preferences.getString("Auto_login", "");
        Log.d(TAG, "Auto_login: " + auto_login);

        if (!auto_login.equals("")) {
            //如果已有自动登录，则隐藏登录UI，弹出自动登录UI
            mAlertDialog.hide();
            new AutoLoginDialog(mActivity, new AutoLoginDialog.AutoLoginListener() {
                @Override
                public void onResult(int result) {
                    //0自动登录，1退出登录
                    Log.d(TAG, "auto_return: " + result);
                    // Result 1, declining auto login, opens PasswordLoginDialog when "isSet_psw"
                    // is "0" (written after a phone login reports isPassword true) and otherwise
                    // shows this phone dialog again.
                    if (result == 1) {
                        String isSet_psw = preferences.getString("isSet_psw", "");
                        if ("0".equals(isSet_psw)) {
                            new PasswordLoginDialog(mActivity, mOnLoginListener, onFloatLintener,floatViewService,floatView);
                        } else {
                            mAlertDialog.show();
                        }

                    } else if (result == 0) {
                        // Re-read when the callback fires, so the mode saved at that moment is the
                        // one replayed.
                        String auto_login_state = preferences.getString("Auto_login", "");
                        switch (auto_login_state) {
                            case "1":
                                // The phone route is replayed by PhoneLoginHelper with the same
                                // listener and float objects; this dialog stays hidden.
                                new PhoneLoginHelper(mActivity, mOnLoginListener, monFloatLintener,floatViewService,mfloatView);
                                break;
                            case "2":
                                // Re-runs the TapTap branch of onClick, including the agreement
                                // check and the loading dialog; if the check fails, onClick falls
                                // through to mAlertDialog.show().
                                bt_taplogin.performClick();
                                break;
                            case "3":
                                // Password route replay goes through the PasswordLoginDialog
                                // overload that takes a ClickTarget, given here as an empty
                                // implementation.
                                new PasswordLoginDialog(mActivity, new PasswordLoginDialog.ClickTarget() {
                                }, listener, monFloatLintener,floatViewService,mfloatView);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });

        }

    }

    /**
     * Returns true when the agreement row is hidden; when it is shown, the box must be ticked, and
     * otherwise a toast is shown and false is returned.
     */
    private Boolean checkYszc() {
        if (!show_yszc) {
            return true;
        }
        if (!check_yszc) {
            Toast.makeText(mActivity, "请先阅读并同意《用户协议》、《隐私政策》", Toast.LENGTH_SHORT).show();
            return false;

        }
        return true;
    }

    /**
     * 倒计时开始
     */
    private static final int STARTTIME = 1;
    /**
     * Message codes for the handler: STARTTIME carries the seconds left in msg.obj, and ENDTIME
     * asks for the button reset.
     */
    private static final int ENDTIME = 2;

    /**
     * Starts a thread that posts STARTTIME with 60, 59, … 1 about one second apart, then ENDTIME;
     * for example the button reads "60秒" at once, "1秒" about 59 seconds later, and resets about a
     * second after that.
     */
    private void startTiem() {
        timeThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    int i = 60;
                    while (i > 0) {
                        handler.obtainMessage(STARTTIME, Integer.valueOf(i)).sendToTarget();
                        i--;
                        sleep(1000);
                    }
                    handler.obtainMessage(ENDTIME).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        timeThread.start();
    }

    // 倒计时停止
    private void stopTime() {
        if (timeThread != null) { // 线程中断处理
            timeThread.interrupt();
            timeThread = null;
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (bt_get_phone_code != null) {
                        bt_get_phone_code.setText(MResource.getIdByName(mActivity, "string", "Get_PhoneCode"));
                        bt_get_phone_code.setEnabled(true);
                        bt_get_phone_code.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "btn_login_background_orange"));
                    }
                }
            });
        }
    }

    /**
     * 多线程刷新倒计时
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        // Built on the main Looper, so this runs on the UI thread; STARTTIME disables the button
        // and shows the seconds, and ENDTIME calls stopTime. When the thread ends on its own,
        // timeThread is still set, so stopTime does reset the button.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STARTTIME:
                    // 在此更新ui
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bt_get_phone_code != null) {
                                Log.d(TAG, "handleMessage_Thread_name: " + Thread.currentThread().getName());
                                bt_get_phone_code.setEnabled(false);
                                // msg.obj is the boxed count posted by startTiem, so the label
                                // becomes, for example, "42秒".
                                Integer seconds = (Integer) msg.obj;
                                bt_get_phone_code.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "btn_background_orange"));
                                bt_get_phone_code.setText(seconds + "秒");
                            }
                        }
                    });
                    break;
                case ENDTIME:
                    stopTime();
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * TapTap login. While "FIRST_START" is true (the default when missing) it runs full
     * authorization with startTapLogin; afterwards it fetches the profile for the stored access
     * token instead. Both branches post openId and username to Tap_Login and then run the token,
     * real-name and age steps.
     */
    private void taptapLoginOnly() {

        boolean first_start = preferences.getBoolean("FIRST_START", true);//判断程序第一次启动
        Log.d(TAG, "taptapLoginOnly: " + first_start);
        if (first_start) {
            // The callback is registered before startTapLogin so the authorization result has
            // somewhere to go.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    Log.d(TAG, "TapTap authorization succeed");
                    Profile profile = TapLoginHelper.getCurrentProfile();//获取用户信息
                    SharedPreferences autoLogin = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = autoLogin.edit();
                    // Auto_login "2" makes AutoLoginDialog replay TapTap next time, and TapTapName
                    // keeps the profile name.
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", profile.getName()).commit();

                    // FIRST_START is cleared as soon as TapTap authorizes, before the server
                    // replies, so later calls take the profile-fetch branch even if this server
                    // login fails.
                    autoLogin.edit().putBoolean("FIRST_START", false).commit();


                    //点击taptap登录 调用登录的接口
                    Map<String, String> params = new HashMap<>();
                    params.put("openId", profile.getOpenid());
                    params.put("username", profile.getName());
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    params.put("oaid", dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
                    params.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
                    params.put("clientType", "");
                    Log.d("taptap登录成功个人信息", params.keySet().toString());
                    // Each failure path below shows the dialog again and closes the loading dialog
                    // opened in onClick.
                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, params, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, "onError: " + call + e + id);
                            Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            mAlertDialog.show();
                            hideLoading();
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            Log.d(TAG, "onResponse: " + i);
                            try {
                                JSONObject jsonbody = new JSONObject(response);
                                String code = jsonbody.getString("code");
                                if ("1".equals(code)) {
                                    // The floating ball is shown as soon as the server returns
                                    // "1", before real-name or age checks decide whether success
                                    // is reported.
                                    if (floatViewService != null) {
                                        floatViewService.showFloat(mfloatView);
                                    }

                                    JSONObject jsondata = jsonbody.getJSONObject("data");
                                    String token = jsondata.getString("token");
                                    String userId = jsondata.getString("uid");
                                    String sign = jsondata.getString("sign");
                                    hideLoading();
                                    // This editor belongs to the same "LoginMemory" file as
                                    // preferences, so the token lands where the other routes put
                                    // it.
                                    editor.putString("access_token", token).commit();
                                    mAlertDialog.dismiss();
                                    boolean isReal = jsondata.getBoolean("isReal");
                                    Boolean first_login = true;
                                    // Unverified accounts report success only through
                                    // RealNameDialog's success callback and skip the age check and
                                    // updateGametime.
                                    if (isReal == false) {
                                        new RealNameDialog(mActivity, new OnRealNameListener() {
                                            @Override
                                            public void success() {
                                                mOnLoginListener.onLoginSuccessful(userId, sign);
                                            }

                                            @Override
                                            public void fail() {

                                            }
                                        });
                                        return;
                                    }
                                    if (isReal == false) {
                                        return;
                                    }
                                    // Same minor rule as the other routes: ages 1 to 17 outside
                                    // the allowed window stop at NonAgeDialog; the dialog has
                                    // already been dismissed by this point.
                                    String age = jsondata.getString("age");
                                    int age1 = Integer.parseInt(age);
                                    if (age1 > 0 && age1 < 18) {
                                        boolean compareTime = dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00");
                                        if (!compareTime) {
                                            new NonAgeDialog(mActivity);
                                            return;
                                        }
                                    }
                                    dalverexUtil.getInstance().updateGametime(token, mActivity, first_login);
                                    mOnLoginListener.onLoginSuccessful(userId, sign);
                                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                } else {
                                    // A non-"1" code shows the server's msg and brings the dialog
                                    // back so another method can be tried.
                                    String msg = jsonbody.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    mAlertDialog.show();
                                    hideLoading();
                                }
                            } catch (JSONException e) {
                                // A malformed body is reported like a network error and the dialog
                                // is shown again.
                                e.printStackTrace();
                                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                                mAlertDialog.show();
                                hideLoading();
                            }
                        }
                    });
                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    Log.d(TAG, "TapTap authorization failed. cause: " + error.getMessage());
                    hideLoading();
                    mAlertDialog.show();
                    return;
                }

                @Override
                public void onLoginCancel() {
                    //TapTap授权取消调用此回调
                    Log.d(TAG, "TapTap authorization cancelled");
                    hideLoading();
                    mAlertDialog.show();
                }

            });


            // Asks only for the "public_profile" scope; the result arrives in the callback
            // registered above.
            TapLoginHelper.startTapLogin(mActivity, "public_profile");


        } else {
            // Later logins use the stored TapTap access token; onSuccess rebuilds the same request
            // as the first-login branch.
            TapLoginHelper.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
                @Override
                public void onSuccess(Profile profile) { //第二次调用免登录授权
                    Log.d(TAG, "TapTap Second succeed");
                    // Reads the profile from TapLoginHelper.getCurrentProfile rather than from the
                    // callback argument.
                    Profile profile1 = TapLoginHelper.getCurrentProfile();
                    SharedPreferences autoLogin = mActivity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = autoLogin.edit();
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", profile1.getName()).commit();
                    // Tap_openId is stored only on this branch, not after first authorization.
                    editor.putString("Tap_openId", profile1.getOpenid()).commit();
                    autoLogin.edit().putBoolean("FIRST_START", false).commit();

                    //点击taptap登录 调用登录的接口
                    Map<String, String> params = new HashMap<>();
                    params.put("openId", profile1.getOpenid());
                    params.put("username", profile1.getName());
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    params.put("oaid", dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
                    params.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
                    params.put("clientType", "");
                    Log.d(TAG, "Tap_Login_url: " + dalverexUtil.getInstance().Tap_Login);
                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, params, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, "onError: " + call + e + id);
                            Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            mAlertDialog.show();
                            hideLoading();
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            Log.d(TAG, "onResponse: " + i);
                            try {
                                JSONObject jsonbody = new JSONObject(response);
                                String code = jsonbody.getString("code");
                                if ("1".equals(code)) {
                                    if (floatViewService != null) {
                                        floatViewService.showFloat(mfloatView);
                                    }
                                    // Unlike the first-login branch, the loading dialog is closed
                                    // before the data fields are read.
                                    hideLoading();
                                    JSONObject jsondata = jsonbody.getJSONObject("data");
                                    String token = jsondata.getString("token");
                                    String userId = jsondata.getString("uid");
                                    String sign = jsondata.getString("sign");
                                    editor.putString("access_token", token).commit();
                                    mAlertDialog.dismiss();
                                    boolean isReal = jsondata.getBoolean("isReal");
                                    Boolean first_login = true;
                                    // The if/else here replaces the early return: unverified
                                    // accounts go to RealNameDialog, verified ones to the age
                                    // check and success.
                                    if (isReal == false) {
                                        new RealNameDialog(mActivity, new OnRealNameListener() {
                                            @Override
                                            public void success() {
                                                mOnLoginListener.onLoginSuccessful(userId, sign);
                                            }

                                            @Override
                                            public void fail() {

                                            }
                                        });
                                    } else if (isReal != false) {
                                        String age = jsondata.getString("age");
                                        int age1 = Integer.parseInt(age);
                                        if (age1 > 0 && age1 < 18) {
                                            boolean compareTime = dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00");
                                            if (!compareTime) {
                                                new NonAgeDialog(mActivity);
                                                return;
                                            }
                                        }
                                        dalverexUtil.getInstance().updateGametime(token, mActivity, first_login);
                                        mOnLoginListener.onLoginSuccessful(userId, sign);
                                        // Success here shows a fixed text toast instead of the
                                        // "login_success" string resource used by the other
                                        // routes.
                                        Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    String msg = jsonbody.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                    mAlertDialog.show();
                                    hideLoading();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                                mAlertDialog.show();
                                hideLoading();
                            }
                        }
                    });
                }


                @Override
                public void onError(Throwable error) {
                    hideLoading();
                    mAlertDialog.show();
                    return;
                }
            });

        }
    }

    /**
     * Safe to call when no loading dialog exists or it is already hidden.
     */
    protected void hideLoading() {
        if (mmLoading != null && mmLoading.isShowing()) {
            mmLoading.dismiss();
        }
    }


    /**
     * Builds the login AlertDialog for the current orientation, looks up its views, wires click
     * listeners, and sets up the agreement text, the Tap button switch and the account drop-down.
     * The dialog is shown before findViewById, because an AlertDialog installs its content view
     * when it is first shown.
     */
    public void initUI() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, MResource.getIdByName(mActivity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        Boolean isLandscape = dalverexUtil.getInstance().isLandscape(mActivity);
        if (isLandscape) {
            //初始化横屏UI
            builder.setView(LayoutInflater.from(mActivity).inflate(MResource.getIdByName(mActivity, "layout", "dialog_phone_login"), null));
            mAlertDialog = builder.create();
            // Landscape: centered vertically and sized to half the screen width and two-thirds of
            // its height.
            mAlertDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                Resources resources = mActivity.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                // For example a 2400x1080 landscape screen gives a 1200x720 window; the size is
                // set after show so it overrides the dialog's default layout.
                window.setLayout(width * 1 / 2, height * 2 / 3);
            }
        } else {
            //初始化竖屏UI
            builder.setView(LayoutInflater.from(mActivity).inflate(MResource.getIdByName(mActivity, "layout", "dialog_phone_login_ver"), null));
            mAlertDialog = builder.create();
            // Portrait: pinned to the bottom, full width, two-thirds of the height, for example
            // 1600 px tall on a 2400 px screen.
            mAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
            mAlertDialog.show();
            Window window = mAlertDialog.getWindow();
            if (window != null) {
                Resources resources = mActivity.getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                if (!isLandscape) {
                    int height = displayMetrics.heightPixels;
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height * 2 / 3);
                }

            }
        }
        // Back press and outside taps cannot close the dialog, so it ends only through the login
        // flows.
        mAlertDialog.setCancelable(false);
        tv_psw_login = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "psw_login"));
        cb_yszc = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "cb_yszc"));
        bt_login = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "confirm_login"));
        bt_taplogin = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "tapap_login"));
        edt_Phone_num_tips = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "Phone_num_tips"));
        edt_phone_code = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "edt_phone_code"));
        yinsi_text = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "yinsi_text"));
        accountLoginTextView = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "login_account_textview"));
        select_loginaccount_rl = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "select_loginaccount_rl"));
        select_loginaccount_image = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "select_loginaccount_image"));
        Log.d(TAG, "TapLoginSwitch_Thread_name: " + Thread.currentThread().getName());
        bt_get_phone_code = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "get_phone_code"));
        // cb_yszc is not in this list; it gets its listener below only when the agreement row is
        // shown.
        select_loginaccount_rl.setOnClickListener(this);
        tv_psw_login.setOnClickListener(this);
        bt_get_phone_code.setOnClickListener(this);
        bt_login.setOnClickListener(this);
//      控制tap登录切换开关
        String taptapLoginSwitch = preferences.getString("taptapLoginSwitch", "");
        Log.d(TAG, "TapLoginSwitch: " + taptapLoginSwitch);
        // A "taptapLoginSwitch" value of "0" hides the TapTap button; any other value, including
        // none, leaves it visible.
        if ("0".equals(taptapLoginSwitch)) {
            bt_taplogin.setVisibility(View.GONE);
        }
        if (bt_taplogin != null) {
            bt_taplogin.setOnClickListener(this);
        } else {
            LogUtil.k("loginTapTap ======= null");
        }
        // Html.fromHtml with <u> underlines the switch-to-password label.
        tv_psw_login.setText(Html.fromHtml("<u>账号密码登录</u>"));
        // This local TextView carries the agreement sentence; the field of the same name is the
        // surrounding row that is shown or hidden further down through this.yinsi_text.
        TextView yinsi_text = mAlertDialog.findViewById(MResource.getIdByName(mActivity, "id", "YinSi"));
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // Span offsets depend on this exact text: characters 8 to 13 are 《用户协议》 (end 14 exclusive)
        // and 15 to 20 are 《隐私政策》 (end 21 exclusive), so any wording change needs new indices.
        spannableString.append("登录即代表您同意《用户协议》、《隐私政策》，接受免除活限制责任、诉讼管辖约定等粗体标示条款");
        // Tapping the user-agreement span opens ProtocolActivity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity,ProtocolActivity.class);
                mActivity.startActivity(intent);
            }
        }, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yinsi_text.setText(spannableString);
        // Tapping the privacy-policy span opens PrivacyActivity.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = null;
                try {
                    //                   PrivacyActivity为隐私政策活动
                    intent = new Intent(mActivity, PrivacyActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.startActivity(intent);
            }
        }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same two ranges are colored #ec4e1f so the links stand out from the rest of the
        // sentence.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ec4e1f")), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ec4e1f")), 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod; the final
        // setText applies the text with all four spans.
        yinsi_text.setMovementMethod(LinkMovementMethod.getInstance());
        yinsi_text.setText(spannableString);
        //判断是否显示协议
        String show_privacy_policy = preferences.getString("show_privacy_policy", "");
        Log.d(TAG, "initUI: " + show_privacy_policy);
        // Only "1" shows the agreement row and makes ticking it required; any other value hides
        // the row and checkYszc always passes.
        if ("1".equals(show_privacy_policy)) {
            show_yszc = true;
            cb_yszc.setOnClickListener(this);
            this.yinsi_text.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "show_yszc_false: ");
            show_yszc = false;
            this.yinsi_text.setVisibility(View.GONE);
        }
        // Restores the saved tick and picks the matching drawable, "xuanzhong" for ticked and
        // "weixuan" for unticked.
        Boolean check_yszc = preferences.getBoolean("check_yszc", false);
        if (check_yszc == true) {
            this.check_yszc = true;
            cb_yszc.setImageResource(MResource.getIdByName(mActivity, "drawable", "xuanzhong"));
        } else {
            this.check_yszc = false;
            cb_yszc.setImageResource(MResource.getIdByName(mActivity, "drawable", "weixuan"));
        }

        // Needs edt_Phone_num_tips, which was looked up above, so it has to stay at the end of
        // initUI.
        initpopwindow();
    }
    /**
     * Clears popupShowing however the drop-down closes, so the next tap on the selector row opens
     * it again instead of only resetting the flag.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            popupShowing = false;
        }

    };
    /**
     * Deleting an entry removes position pos from the list handed over, saves it as "selectphone",
     * then fills the phone field with the new first entry or clears it when none is left; an empty
     * or null list only shows a toast.
     */
    private RemoveUserinfoListner removeUserinfoListner = new RemoveUserinfoListner() {
        @Override
        public void removeuserinfosuccess(int pos,List<StringPair> userdata) {
            if (userdata != null && userdata.size() > 0) {
                userdata.remove(pos);
                SharedPreferencesUtils.putSelectBean(mActivity, userdata, "selectphone");
                popupShowing = false;
                List<StringPair> users = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
                if (users != null && users.size() > 0) {
                    StringPair stringPair = users.get(0);
                    String account = stringPair.getFirst();
                    edt_Phone_num_tips.setText(account);

                } else {
                    edt_Phone_num_tips.setText(null);
                }
            }else {
                Toast.makeText(mActivity, "缓存数据为空", Toast.LENGTH_LONG).show();
            }

        }
    };
    /**
     * Fills the phone field from history: index 0 of "selectphone" when the list has entries,
     * otherwise the "Phone_Num" preference written on each successful phone login, otherwise an
     * empty string. It then builds the drop-down over the same list, which may be null.
     */
    public void initpopwindow() {
        savedAccounts = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
        if (savedAccounts != null && savedAccounts.size() > 0) {
            StringPair stringPair = savedAccounts.get(0);//读缓存第一个数据
            cacheaccount = stringPair.getFirst();
            if (cacheaccount!= null && !TextUtils.isEmpty(cacheaccount)) {
                edt_Phone_num_tips.setText(cacheaccount);

            }  else {
                edt_Phone_num_tips.setText(null);
            }
        }
        String phone_num = preferences.getString("Phone_Num", "");
        if (savedAccounts == null || savedAccounts.size() == 0) {
            edt_Phone_num_tips.setText(phone_num);
        }
        //初始化自定义下拉popwindow
        mSpinerPopWindow = new SpinnerPopWindow<StringPair>(mActivity, savedAccounts, itemClickListener, removeUserinfoListner);// 创建PopupWindow
        //注册 监听
        mSpinerPopWindow.setOnDismissListener(dismissListener);

    }
    /**
     * Choosing a row closes the drop-down, clears popupShowing and puts only the stored account,
     * getFirst, into the phone field.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            mSpinerPopWindow.dismiss();
            popupShowing = false;
            StringPair stringPair = savedAccounts.get(pos);
            String account = stringPair.getFirst();
            String password = stringPair.getSecond();
            edt_Phone_num_tips.setText(account);
        }
    };

    /**
     * Every branch that handles a click ends in return. Paths that stop at a check (agreement not
     * ticked, empty number, fast double click) fall through to mAlertDialog.show() at the end,
     * which keeps the dialog visible.
     */
    @Override
    public void onClick(View view) {
        LogUtil.d("getId == " + view.getId());
        Map<String, String> params;
        String url;
        //开启偏好设置，用于存储，读取数据
        final SharedPreferences.Editor editor = preferences.edit();
        String taptaptap = "tapap_login";
        //taptap登录
        if (view.getId() == MResource.getIdByName(mActivity, "id", taptaptap)) {
            if (checkYszc()) {
                LogUtil.d("getid");
                // 进行TapTap的登录接入
                taptapLoginOnly();
                // The loading dialog opens right after the TapTap flow starts; each TapTap
                // callback closes it.
                showLoading();
                return;
            } else {
                LogUtil.d("mDialog.show：8");
            }
        } else if (view.getId() == MResource.getIdByName(mActivity, "id", "get_phone_code")) {
            // An empty, trimmed number shows a prompt toast and does not request a code.
            Phone_num = edt_Phone_num_tips.getText().toString().trim();
            if (!Phone_num.equals("")) {
                if (checkYszc()) {
                    params = new HashMap<>();
                    params.put("mobile", Phone_num);
                    // The sign covers only the phone number; the code request carries the same
                    // game and device fields as the other routes, without DeviceBrand and
                    // SystemVersion.
                    params.put("sign", MD5Utils.createSign(Phone_num, "SIGN_KEY_PLACEHOLDER"));
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                    params.put("oaid", dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("clientType", "");

                    url = dalverexUtil.getInstance().get_Phone_code;
                    OkhttpUtil.post(url, params, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                JSONObject jsonbody = new JSONObject(response);
                                String code = jsonbody.getString("code");
                                if ("1".equals(code)) {
                                    Log.d(TAG, "TapLoginSwitch_Thread_name2: " + Thread.currentThread().getName());
                                    // The countdown starts only after the server returns "1";
                                    // other codes show the server's msg and leave the button
                                    // active.
                                    startTiem();
                                } else {
                                    String msg = jsonbody.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
            } else {
                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == MResource.getIdByName(mActivity, "id", "confirm_login")) {
            // ButtonUtil.isFastDoubleClick, keyed on the view id, drops quick repeat taps on the
            // login button.
            if (!ButtonUtil.isFastDoubleClick(view.getId())) {
                //点击确认登录
                Phone_num = edt_Phone_num_tips.getText().toString().trim();
                Phone_code_num = edt_phone_code.getText().toString().trim();

                if (!Phone_num.equals("")) {
                    // The number is checked first, then the code, then the agreement; each failure
                    // shows its own toast, or logs when the agreement check fails.
                    if (Phone_code_num.equals("")) {
                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "code_not_null"), Toast.LENGTH_SHORT).show();
                    } else if (checkYszc()) {
                        params = new HashMap<>();
                        params.put("mobile", Phone_num); //手机号码
                        params.put("code", Phone_code_num);//验证码
                        params.put("sign", MD5Utils.createSign(Phone_num, "SIGN_KEY_PLACEHOLDER"));
                        params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                        params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                        params.put("gameVersion", dalverexUtil.getInstance().getVersionName(mActivity));
                        params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                        params.put("ssaid", dalverexUtil.getAndroidId(mActivity));
                        params.put("oaid", dalverexUtil.getInstance().OAID);
                        params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                        params.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
                        params.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
                        params.put("clientType", "");

                        Log.d(TAG, "Phonelogin_map: " + params.keySet());
                        url = dalverexUtil.getInstance().Phone_Login;
                        OkhttpUtil.post(url, params, new CallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int i) {
                                Log.d(TAG, "Phonelogin_onResponse: " + i);
                                try {
                                    JSONObject jsonbody = new JSONObject(response);
                                    String code = jsonbody.getString("code");
                                    String msg = jsonbody.getString("msg");
                                    if ("1".equals(code)) {
                                        // Reads the phone field again when the response arrives,
                                        // then saves it as "Phone_Num" and sets Auto_login "1" so
                                        // auto login replays the phone route.
                                        Phone_num = edt_Phone_num_tips.getText().toString().trim();
                                        editor.putString("Phone_Num", Phone_num).putString("Auto_login", "1");
                                        editor.commit();
                                        //显示悬浮球

                                        if (floatViewService != null) {
                                            floatViewService.showFloat(mfloatView);
                                        }
                                        //缓存手机号
                                        StringPair stringPair = new StringPair();
                                        stringPair.setFirst(Phone_num);
                                        stringPair.setSecond("");
                                        List<StringPair> selectphone = SharedPreferencesUtils.getSelectBean(mActivity, "selectphone");
                                        if (selectphone != null && selectphone.size() > 0) {
                                            SharedPreferencesUtils.removeAccount(selectphone, Phone_num);
                                            selectphone.add(0,stringPair);
                                            SharedPreferencesUtils.putSelectBean(mActivity, selectphone, "selectphone");
                                        }else {
                                            // With no saved history, newAccounts starts the list;
                                            // its second field stays empty because phone login
                                            // keeps no password.
                                            newAccounts.add(stringPair);
                                            SharedPreferencesUtils.putSelectBean(mActivity, newAccounts, "selectphone");
                                        }
                                        // The dialog closes before the data fields are parsed; any
                                        // later branch shows its own dialog or reports success.
                                        mAlertDialog.dismiss();
                                        JSONObject jsondata = jsonbody.getJSONObject("data");
                                        Boolean isPassword = jsondata.getBoolean("isPassword");
                                        String token = jsondata.getString("token");
                                        String userId = jsondata.getString("uid");
                                        final String sign = jsondata.getString("sign");
                                        String isLoginUser = jsondata.getString("isLoginUser");
                                        Boolean isReal = jsondata.getBoolean("isReal");

                                        // Stores uid, sign, token, isReal and isPassword so other
                                        // dialogs reading this file can use the phone login's
                                        // results.
                                        editor.putString("Phone_login_userId", userId);
                                        editor.putString("Phone_login_sign", sign);
                                        editor.putString("access_token", token);
                                        editor.putBoolean("isReal", isReal);
                                        editor.putBoolean("isPassword", isPassword);
                                        editor.commit();
                                        Log.d(TAG, "onResponse_ispassword: " + isPassword);
                                        // With no password and isLoginUser "0",
                                        // PhoneAccountSetupDialog takes over and this flow stops;
                                        // with a password set, isSet_psw "0" is saved so declining
                                        // auto login later opens password login.
                                        if (isPassword == false) {
                                            if ("0".equals(isLoginUser)) {
                                                new PhoneAccountSetupDialog(mActivity, mOnLoginListener, Phone_num);
                                                return;
                                            }
                                        } else {
                                            editor.putString("isSet_psw", "0");
                                            editor.commit();
                                        }
                                        // Unverified accounts report success only from
                                        // RealNameDialog's success callback, skipping the age
                                        // check and updateGametime.
                                        if (isReal == false) {
                                            new RealNameDialog(mActivity, new OnRealNameListener() {
                                                @Override
                                                public void success() {
                                                    mOnLoginListener.onLoginSuccessful(userId,sign);
                                                }

                                                @Override
                                                public void fail() {

                                                }
                                            });
                                            return;
                                        }
                                        if (isReal == false) {
                                            return;
                                        }
                                        // Same rule as the other routes: ages 1 to 17 outside the
                                        // allowed window stop at NonAgeDialog without reporting
                                        // success.
                                        String age = jsondata.getString("age");
                                        int age1 = Integer.parseInt(age);
                                        if (age1 > 0 && age1 < 18) {
                                            boolean compareTime = dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00");
                                            if (!compareTime) {
                                                new NonAgeDialog(mActivity);
                                                return;
                                            }
                                        }
                                        Boolean first_login = true;
                                        dalverexUtil.getInstance().updateGametime(token, mActivity, first_login);
                                        mOnLoginListener.onLoginSuccessful(userId, sign);
                                        Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "login_success"), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // A non-"1" code shows the server's msg; the dialog stays
                                        // open for another try.
                                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return;
                    } else {
                        LogUtil.d("mDialog.show：8");
                    }
                } else {
                    Toast.makeText(mActivity, MResource.getIdByName(mActivity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else if (view.getId() == MResource.getIdByName(mActivity, "id", "cb_yszc")) {

            // Flips the tick, saves it under "check_yszc" and swaps the drawable; return keeps the
            // end-of-method show from running.
            if (check_yszc) {
                check_yszc = false;
                editor.putBoolean("check_yszc", false).commit();
                cb_yszc.setImageResource(MResource.getIdByName(mActivity, "drawable", "weixuan"));

            } else {
                check_yszc = true;
                editor.putBoolean("check_yszc", true).commit();
                cb_yszc.setImageResource(MResource.getIdByName(mActivity, "drawable", "xuanzhong"));

            }
            return;
        } else if(view.getId() == MResource.getIdByName(mActivity, "id", "psw_login")) {
            // Closes this dialog before PasswordLoginDialog opens, so only one login dialog is
            // visible.
            mAlertDialog.dismiss();
            new PasswordLoginDialog(mActivity, mOnLoginListener, monFloatLintener,floatViewService,mfloatView);
            return;
        } else if(view.getId() == MResource.getIdByName(mActivity, "id", "select_loginaccount_rl")) {
            // Tapping the selector row toggles the drop-down; popupShowing is changed here and
            // also reset by dismissListener and itemClickListener.
            if (popupShowing) {
                popupShowing = false;
                if (mSpinerPopWindow != null) {
                    Log.d(TAG, "mSpinerPopWindow.dismiss(): ");
                    mSpinerPopWindow.dismiss();
                }
                return;
            } else {
                popupShowing = true;
                if (mSpinerPopWindow != null) {
                    Log.d(TAG, "mSpinerPopWindow.show");
                    mSpinerPopWindow.showAsDropDown(accountLoginTextView);

                }
                return;
            }
        } else {
            // Clicks from any other view id return without showing the dialog.
            return;
        }

        // Reached only when a validation check stopped the click, making sure the dialog stays
        // visible.
        mAlertDialog.show();
    }

    /**
     * Always builds a new non-cancelable LoadingDialog, first dismissing any earlier one, so
     * mmLoading refers only to the newest and hideLoading closes that one.
     */
    protected void showLoading() {

        if (mmLoading == null) {
            mmLoading = new LoadingDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false).build();
        } else {
            if (mmLoading != null) {
                mmLoading.dismiss();
            }
            mmLoading = new LoadingDialog.Builder(mActivity).setCancelable(false).setCanceledOnTouchOutside(false).build();
        }
        mmLoading.show();
    }
}
