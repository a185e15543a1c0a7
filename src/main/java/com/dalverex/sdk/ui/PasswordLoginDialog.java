/*
 * Shows a password login dialog for an Android game SDK. Users sign in either with a phone number
 * and password or through TapTap; device and game details are posted to a login endpoint, and the
 * returned uid and sign go to an OnLoginListener. Given a non-null listener, both constructors
 * build the dialog through initViews, which inflates a layout chosen by orientation, restores
 * remembered fields from the "LoginMemory" SharedPreferences and the saved account list, and
 * routes clicks to onClick. The prefs field is used by every later step, so initViews must run
 * before any click handler or TapTap callback. A successful login stores the token, shows the
 * float view when a float service was given, and then opens a real-name or age dialog or reports
 * success.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.dalverex.Jp.utils.LogUtil;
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
 * Serves as the click listener for most of the dialog's views and keeps all per-dialog state in
 * fields, so one instance backs one dialog; onClick tells views apart by comparing ids looked up
 * at click time.
 */
public class PasswordLoginDialog implements View.OnClickListener {

    private Activity activity;
    private LoadingDialog loadingDialog;
    private OnLoginListener loginListener;
    private AlertDialog loginDialog;

    private TextView phoneLoginText, forgetPswText, accountLoginTextView;
    private LinearLayout privacyLayout;
    /**
     * Assigned at the start of initViews; the TapTap callbacks open the same "LoginMemory" file
     * again through the activity.
     */
    private SharedPreferences prefs;
    private EditText phoneInput, pswInput;    //手机号
    private Button tapTapLoginButton, confirmButton;
    private ImageView rememberPswImage, privacyCheckImage;
    /**
     * Mirrors the stored "check_yszc_psw" flag; checkAgreement reads it only when the agreement
     * row is shown.
     */
    private boolean privacyAgreed = false;
    private OnFloatLintener floatListener;
    private ImageView pswEyesImage;
    /**
     * privacyPolicyShown becomes true only when the stored "show_privacy_policy" value is "1".
     * pswHidden starts true because initViews masks the password field. popupShowing records
     * whether the account dropdown is open, so one tap target can both open and close it.
     */
    private Boolean privacyPolicyShown = false, pswHidden = true, popupShowing = false; //  密码显示 默认false
    private FloatViewService floatService;
    private FloatView floatView;

    /**
     * Each StringPair in the dropdown holds a phone number as first and a password, possibly
     * empty, as second.
     */
    private SpinnerPopWindow<StringPair> accountPopup;
    private RelativeLayout accountSelectLayout;
    /**
     * Read once in initAccountPopup and passed to the popup; the item click listener indexes into
     * this same list, so its order must match what the popup shows.
     */
    List<StringPair> savedAccounts = null;
    /**
     * phoneNumber and password hold the trimmed input of the latest login attempt and are read
     * later by the asynchronous response callback.
     */
    private String savedPhone, savedPassword, selectedPhone, selectedPassword, phoneNumber, password;
    /**
     * Used only when no saved account list exists yet; a successful login appends to it and saves
     * the whole list under "selectphone".
     */
    List<StringPair> newAccounts = new ArrayList<StringPair>();

    /**
     * Builds the dialog and submits it at once with whatever initViews filled in, hiding the
     * dialog first so only the outcome is seen; ClickTarget only selects this constructor. If the
     * remembered phone or password is empty, the checks in onClick show the dialog again with a
     * toast so the user can type the details.
     */
    public PasswordLoginDialog(final Activity activity, ClickTarget clickTarget, OnLoginListener loginListener, OnFloatLintener floatListener, FloatViewService floatService, FloatView floatView) {        //   密码登录界面
        this.loginListener = loginListener;
        this.floatListener = floatListener;
        this.floatService = floatService;
        this.floatView = floatView;
        // With no listener nothing is built: the dialog, prefs and views stay null, and activity
        // is also left unset in this constructor because it is assigned after this check.
        if (this.loginListener == null) {
            LogUtil.k("密码登录监听失败");
            return;
        }
        this.activity = activity;
        // hide must follow initViews, which shows the dialog while creating its window;
        // performClick then runs onClick with confirmButton's id.
        this.initViews();
        loginDialog.hide();
        confirmButton.performClick();//直接触发密码登录

    }

    /**
     * Sets the fields and shows the dialog for the user to fill in; with a null listener no dialog
     * is built.
     */
    public PasswordLoginDialog(final Activity activity, OnLoginListener loginListener, OnFloatLintener floatListener, FloatViewService floatService, FloatView floatView) {        //   密码登录界面
        this.activity = activity;
        this.floatListener = floatListener;
        this.floatService = floatService;
        this.floatView = floatView;
        this.loginListener = loginListener;
        if (this.loginListener == null) {
            LogUtil.k("密码登录监听失败");
            return;
        }
        this.initViews();
    }

    /**
     * Returns true when the agreement row is hidden, since then no consent is asked for; otherwise
     * it returns privacyAgreed and, when that is false, asks the user with a toast to accept the
     * terms first.
     */
    private Boolean checkAgreement() {

        if (!privacyPolicyShown) {
            return true;
        } else if (!privacyAgreed) {
            Toast.makeText(activity, "请先阅读并同意《用户协议》、《隐私政策》", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Runs the TapTap sign-in and then the server login. The stored FIRST_START flag, true when
     * absent, picks the route: true opens the TapTap authorization screen, false reuses the
     * current access token and only fetches the profile. Both routes post the same parameters to
     * Tap_Login and handle the reply the same way. On TapTap success FIRST_START is written false,
     * so later calls skip the authorization screen.
     */
    private void tapTapLogin() {
        Boolean firstStart = prefs.getBoolean("FIRST_START", true);
        Log.d("game_sdk", "taptapLoginOnly: " + firstStart);
        if (firstStart) { //如果是第一次启动
            // The callback is registered before startTapLogin is called below, so the
            // authorization result has a receiver.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken token) {
                    Log.d("game_sdk", "TapTap authorization succeed");
                    Profile currentProfile = TapLoginHelper.getCurrentProfile();
                    // Each commit writes at once; this editor is also reused inside the server
                    // callback to store access_token.
                    SharedPreferences sp = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", currentProfile.getName()).commit();
                    sp.edit().putBoolean("FIRST_START", false).commit();

                    // clientType is sent empty on the TapTap routes while password login sends
                    // "1"; only the key names are logged below, not the values.
                    Map<String, String> params = new HashMap<>();
                    params.put("openId", currentProfile.getOpenid());
                    params.put("username", currentProfile.getName());
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(activity));
                    params.put("oaid", dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
                    params.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
                    params.put("clientType", "");

                    Log.d("taptap登录成功个人信息", params.keySet().toString());

                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, params, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d("game_sdk", "onError: " + call + e + id);
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            loginDialog.show();
                            dismissLoading();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("game_sdk", "onResponse: " + id);
                            try {
                                JSONObject js = new JSONObject(response);
                                String code = js.getString("code");
                                // The reply is JSON with a string code; only "1" counts as
                                // success, and any other code shows the server's msg and returns
                                // to the dialog.
                                if ("1".equals(code)) {
                                    if (floatService != null) {
                                        floatService.showFloat(floatView);
                                    }

                                    dismissLoading();
                                    loginDialog.dismiss();
                                    // The dialog is closed before data is read, so a missing field
                                    // in data ends in the catch below, which shows the dialog
                                    // again.
                                    JSONObject data = js.getJSONObject("data");
                                    final String token = data.getString("token");
                                    final String uid = data.getString("uid");
                                    final String sign = data.getString("sign");
                                    // Uses the editor from onLoginSuccess; commit stores the token
                                    // immediately.
                                    editor.putString("access_token", token).commit();
                                    boolean isReal = data.getBoolean("isReal");
                                    // Without real-name status, RealNameDialog takes over and
                                    // onLoginSuccessful is reported only from its success
                                    // callback; its fail callback does nothing.
                                    if (isReal == false) {
                                        RealNameDialog mRealDialog = new RealNameDialog(activity, new OnRealNameListener() {
                                            @Override
                                            public void fail() {

                                            }

                                            @Override
                                            public void success() {
                                                loginListener.onLoginSuccessful(uid, sign);
                                            }

                                        });
                                    } else {
                                        if (isReal == true) {
                                            String age = data.getString("age");
                                            int i = Integer.parseInt(age);
                                            // Success is reported when the age is 0 or below, 18
                                            // or above, or compareTime returns true for the 20:00
                                            // to 21:00 pair; otherwise only NonAgeDialog appears.
                                            // Example: age "25" passes on the second test, while
                                            // age "16" passes only if compareTime returns true.
                                            // Before reporting, updateGametime is called with the
                                            // token and a first-login flag of true.
                                            if (i <= 0 || i >= 18 || dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                                Boolean mFirstLogin = true;//控制初次登录开始计时
                                                dalverexUtil.getInstance().updateGametime(token,activity,mFirstLogin);
                                                loginListener.onLoginSuccessful(uid, sign);
                                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                NonAgeDialog mAgeDialog = new NonAgeDialog(activity);
                                            }
                                        }
                                    }
                                } else {
                                    String message = js.getString("msg");
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    loginDialog.show();
                                    dismissLoading();
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or lacks a field, is handled
                                // like a network error.
                                e.printStackTrace();
                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                                loginDialog.show();
                                dismissLoading();
                            }
                        }
                    });
                }

                @Override
                public void onLoginCancel() {
                    Log.d("game_sdk", "TapTap authorization cancelled");
                    dismissLoading();
                    loginDialog.show();

                }

                @Override
                public void onLoginError(AccountGlobalError error) {
                    Log.d("game_sdk", "TapTap authorization failed. cause: " + error.getMessage());
                    dismissLoading();
                }

            });

            //启动 TapLogin
            TapLoginHelper.startTapLogin(activity, "public_profile");//弹出来taptap登录框
        } else { //非第一次启动，获取 Profile
            // FIRST_START is false only after an earlier TapTap success, so the profile is fetched
            // with the existing access token instead of opening the authorization screen.
            TapLoginHelper.fetchProfileForCurrentAccessToken(new Api.ApiCallback<Profile>() {
                @Override
                public void onSuccess(Profile result) {
                    Log.d("game_sdk", "TapTap Second succeed");
                    Profile currentProfile = TapLoginHelper.getCurrentProfile();
                    SharedPreferences sp = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("Auto_login", "2").commit();
                    editor.putString("TapTapName", currentProfile.getName()).commit();
                    // Unlike the first-start route, this route also stores the TapTap openid.
                    editor.putString("Tap_openId", currentProfile.getOpenid()).commit();
                    sp.edit().putBoolean("FIRST_START", false).commit();

                    Map<String, String> params = new HashMap<>();
                    params.put("openId", currentProfile.getOpenid());
                    params.put("username", currentProfile.getName());
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(activity));
                    params.put("oaid", dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("DeviceBrand", dalverexUtil.getInstance().getDeviceBrand());
                    params.put("SystemVersion", dalverexUtil.getInstance().getSystemVersion());
                    params.put("clientType", "");

                    OkhttpUtil.post(dalverexUtil.getInstance().Tap_Login, params, new CallBack() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d("game_sdk", "onError: " + call + e + id);
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                            loginDialog.show();
                            dismissLoading();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("game_sdk", "onResponse: " + id);
                            try {
                                JSONObject js = new JSONObject(response);
                                String code = js.getString("code");
                                if ("1".equals(code)) {
                                    if (floatService != null) {
                                        floatService.showFloat(floatView);
                                    }
                                    dismissLoading();
                                    JSONObject data = js.getJSONObject("data");
                                    final String token = data.getString("token");
                                    final String uid = data.getString("uid");
                                    final String sign = data.getString("sign");
                                    editor.putString("access_token", token).commit();
                                    // Here the dialog is closed after the token is stored, one
                                    // step later than on the first-start route.
                                    loginDialog.dismiss();
                                    boolean isReal = data.getBoolean("isReal");
                                    if (isReal == false) {
                                        RealNameDialog mRealDialog = new RealNameDialog(activity, new OnRealNameListener() {
                                            @Override
                                            public void fail() {

                                            }

                                            @Override
                                            public void success() {
                                                loginListener.onLoginSuccessful(uid, sign);
                                            }

                                        });
                                    } else {
                                        if (isReal == true) {
                                            String age = data.getString("age");
                                            int i = Integer.parseInt(age);
                                            // Same age rule as the first-start route: age 0 or
                                            // below, 18 or above, or compareTime true reports
                                            // success.
                                            if (i <= 0 || i >= 18 || dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                                Boolean mFirstLogin = true;//控制初次登录开始计时
                                                dalverexUtil.getInstance().updateGametime(token,activity,mFirstLogin);
                                                loginListener.onLoginSuccessful(uid, sign);
                                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                            } else {
                                                NonAgeDialog mAgeDialog = new NonAgeDialog(activity);
                                            }
                                        }
                                    }
                                } else {
                                    String message = js.getString("msg");
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                    loginDialog.show();
                                    dismissLoading();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                                loginDialog.show();
                                dismissLoading();
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable error) {
                    dismissLoading();
                }
            });
        }

    }

    /**
     * Does nothing when no loading dialog was created or it is already hidden, so every callback
     * can call it unconditionally.
     */
    protected void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds and shows the dialog, then restores its state. Views are looked up only after show,
     * once the AlertDialog has installed the inflated content; the remembered fields are filled
     * before initAccountPopup runs, which may overwrite them.
     */
    public void initViews() {
        // MODE_PRIVATE keeps the file to this app; every key read and written in this class lives
        // in it.
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // Landscape centres the dialog vertically at half the screen width and two thirds of its
        // height; portrait docks it at the bottom at full width.
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_psw_login"), null);
            builder.setView(view);
            loginDialog = builder.create();
            loginDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            loginDialog.show();
            Window win = loginDialog.getWindow();
            if (win != null) {
                DisplayMetrics display = activity.getResources().getDisplayMetrics();
                // Integer division: on a 2400x1080 landscape screen the window becomes 1200 by 720
                // pixels.
                win.setLayout(display.widthPixels * 1 / 2, display.heightPixels * 2 / 3);
            }
        } else {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_psw_login_ver"), null);
            builder.setView(view);
            loginDialog = builder.create();
            loginDialog.getWindow().setGravity(Gravity.BOTTOM);
            loginDialog.show();
            Window win = loginDialog.getWindow();
            if (win != null) {
                DisplayMetrics display = activity.getResources().getDisplayMetrics();
                // On a 1080x2400 portrait screen the height becomes 1600 pixels, with the width
                // matching the parent.
                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, display.heightPixels * 2 / 3);
            }
        }
        // Back and outside touches do not close the dialog; the code here closes it with dismiss.
        loginDialog.setCancelable(false);

        // If a view is absent from the inflated layout, findViewById returns null and the first
        // call on that view throws.
        phoneLoginText = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "Phone_login"));
        privacyCheckImage = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "cb_yszc"));
        pswEyesImage = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "psw_eyes_image"));
        forgetPswText = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "tv_forget_psw"));
        privacyLayout = (LinearLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "yinsi_text"));
        accountSelectLayout = (RelativeLayout) loginDialog.findViewById(MResource.getIdByName(activity, "id", "psw_select_loginaccount"));

        phoneInput = (EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_Phone_num")); //账号名
        pswInput = (EditText) loginDialog.findViewById(MResource.getIdByName(activity, "id", "edt_psw_num")); //密码

        confirmButton = (Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "confirm_login"));
        tapTapLoginButton = (Button) loginDialog.findViewById(MResource.getIdByName(activity, "id", "tapap_login2"));

        rememberPswImage = (ImageView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "cb_remember_psw"));
        accountLoginTextView = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "login_account_textview"));

        // The underline comes from the HTML u tag, not from a span.
        phoneLoginText.setText(Html.fromHtml("<u>手机登录</u>"));

        //监听事件
        accountSelectLayout.setOnClickListener(this);
        // The listener set on rememberPswImage here is replaced further down by a dedicated one,
        // since a view keeps only its last click listener; cb_yszc is registered later and only
        // when the agreement row is shown.
        tapTapLoginButton.setOnClickListener(this);
        phoneLoginText.setOnClickListener(this);
        rememberPswImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forgetPswText.setOnClickListener(this);

        //协议
        TextView YinSiTextView = (TextView) loginDialog.findViewById(MResource.getIdByName(activity, "id", "YinSi"));

        // Builds the agreement line with two tappable, coloured ranges that open ProtocolActivity
        // and PrivacyActivity.
        SpannableStringBuilder builder_first = new SpannableStringBuilder();
        builder_first.append("登录即代表您同意《用户协议》、《隐私政策》，接受免除活限制责任、诉讼管辖约定等粗体标示条款");
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, ProtocolActivity.class);
                activity.startActivity(intent);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = null;
                try {
                    intent = new Intent(activity, PrivacyActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);

            }
        };
        // Offsets count UTF-16 chars in the sentence above: 8 to 14 covers 《用户协议》 and 15 to 21
        // covers 《隐私政策》, brackets included, leaving the 、 at index 14 plain. Changing the sentence
        // means recounting these offsets.
        builder_first.setSpan(clickableSpan1, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        YinSiTextView.setText(builder_first);
        builder_first.setSpan(clickableSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#ec4e1f"));
        builder_first.setSpan(colorSpan1, 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#ec4e1f"));
        builder_first.setSpan(colorSpan2, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        YinSiTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // This last setText runs after every span and LinkMovementMethod are in place;
        // LinkMovementMethod is what lets the ClickableSpan ranges respond to taps.
        YinSiTextView.setText(builder_first);

        //根据开关判断taptap登录按钮显示隐藏
        if ("0".equals(prefs.getString("taptapLoginSwitch", ""))) {
            // Only the exact stored value "0" hides the TapTap button; a missing key reads as ""
            // and leaves it visible.
            tapTapLoginButton.setVisibility(View.GONE);
        }
        //是否显示隐私协议
        Log.d("game_sdk", "initUishow_privacy_policy: " + prefs.getString("show_privacy_policy", ""));
        // The agreement row and its checkbox listener are enabled only for "1"; with any other
        // value checkAgreement lets every login through.
        if ("1".equals(prefs.getString("show_privacy_policy", ""))) {
            privacyPolicyShown = true;
            privacyCheckImage.setOnClickListener(this);
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("game_sdk", "show_yszc_false: ");
            privacyPolicyShown = false;
            privacyLayout.setVisibility(View.GONE);
        }
        // Starts masked, matching the initial pswHidden of true.
        pswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//使得密码显示为小黑点
        // Each tap flips pswHidden and swaps between the masking and the plain transformation,
        // switching the icon between drawables xianshi and yincang.
        pswEyesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pswHidden) {
                    pswEyesImage.setImageResource(MResource.getIdByName(activity, "drawable", "xianshi"));  //设置按钮关闭图标
                    pswInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                    pswHidden = false;
                } else {
                    pswEyesImage.setImageResource(MResource.getIdByName(activity, "drawable", "yincang"));  //设置按钮开启图标
                    pswInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//使得密码显示为小黑点
                    pswHidden = true;
                }
            }
        });

        //是否点击记住密码
        Boolean rememberPassword = prefs.getBoolean("check_Password", true);
        // "check_Password" defaults to true, so a first run fills the inputs from Phone_num2 and
        // Password_num2, which read "" when nothing was stored yet.
        if (rememberPassword == true) {
            LogUtil.k("check_state" + rememberPassword);
            rememberPswImage.setImageResource(MResource.getIdByName(activity, "drawable", "xuanzhong"));
            phoneInput.setText(prefs.getString("Phone_num2", ""));
            pswInput.setText(prefs.getString("Password_num2", ""));
        } else {
            LogUtil.k("check_state" + rememberPassword);
            phoneInput.setText("");
            pswInput.setText("");
            rememberPswImage.setImageResource(MResource.getIdByName(activity, "drawable", "weixuan"));
        }

        //隐私协议
        Boolean privacy_check = prefs.getBoolean("check_yszc_psw", false);
        // Restores the agreement tick from "check_yszc_psw", default false, so consent given once
        // carries over to later dialogs.
        if (privacy_check == true) {
            privacyAgreed = true;
            privacyCheckImage.setImageResource(MResource.getIdByName(activity, "drawable", "xuanzhong"));
        } else {
            privacyAgreed = false;
            privacyCheckImage.setImageResource(MResource.getIdByName(activity, "drawable", "weixuan"));
        }
        // Toggles "check_Password" from its stored value rather than from a field. The new setting
        // is applied at the next successful login, which decides whether the password is kept.
        rememberPswImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean check = prefs.getBoolean("check_Password", true);
                Log.d("game_sdk", "onClick+check: " + check);
                SharedPreferences.Editor edit = prefs.edit();
                if (check == true) {
                    edit.putBoolean("check_Password", false);
                    rememberPswImage.setImageResource(MResource.getIdByName(activity, "drawable", "weixuan"));
                } else {
                    edit.putBoolean("check_Password", true);
                    rememberPswImage.setImageResource(MResource.getIdByName(activity, "drawable", "xuanzhong"));
                }
                edit.commit();
            }
        });

        // Runs last because it fills the same inputs and may overwrite what was restored above.
        initAccountPopup();
    }

    /**
     * Loads the saved account list under "selectphone" and prefills the inputs from its first
     * entry, which onClick keeps as the most recent login. The remember-password setting then
     * overrides those inputs, and finally the dropdown is built. The list may be null when nothing
     * was saved; it is still passed to the popup.
     */
    public void initAccountPopup() {
        //先从sharedpreferences中读取账号缓存信息
        savedAccounts = SharedPreferencesUtils.getSelectBean(activity, "selectphone");//从sharedpreferences 中获取select信息
        if (savedAccounts != null && savedAccounts.size() > 0) {
            StringPair lastSelectPhone = savedAccounts.get(0);
            savedPhone = lastSelectPhone.getFirst();
            savedPassword = lastSelectPhone.getSecond();
            Log.d("game_sdk", "initpopwindow: " + savedPhone);
            if (!TextUtils.isEmpty(savedPhone)) {
                phoneInput.setText(savedPhone);
                pswInput.setText(savedPassword);
            } else {
                phoneInput.setText(null);
                pswInput.setText(null);
            }
        }

        // With remember on, Phone_num2 and Password_num2 win over the list entry even when empty;
        // with it off, the phone from the list stays and only the password is cleared.
        if (prefs.getBoolean("check_Password", true)) {
            phoneInput.setText(prefs.getString("Phone_num2", ""));
            pswInput.setText(prefs.getString("Password_num2", ""));
        } else {
            pswInput.setText("");
        }
        //最后创建popwindow
        accountPopup = new SpinnerPopWindow<>(activity, savedAccounts, popupItemClickListener, removeListener);
        accountPopup.setOnDismissListener(popupDismissListener);
    }

    /**
     * Each call builds a new loading dialog that cannot be cancelled, dismissing any previous one
     * first, so this class leaves at most one showing.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(activity)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .build();
        } else {
            loadingDialog.dismiss();
            loadingDialog = new LoadingDialog.Builder(activity)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .build();
        }
        loadingDialog.show();
    }

    /**
     * Dispatches on the clicked view's id. Each click creates a preferences editor, and the
     * password-login callback keeps using that same editor after the request returns.
     */
    @Override
    public void onClick(View v) {
        LogUtil.d("getId == " + v.getId());
        SharedPreferences.Editor edit = prefs.edit();
        if (v.getId() == MResource.getIdByName(activity, "id", "Phone_login")) //    返回手机登陆
        {
            // Clears the stored Auto_login value, then opens LoginDialog with the same listeners
            // and closes this dialog.
            edit.remove("Auto_login").commit();
            new LoginDialog(activity, loginListener, floatListener, floatService, floatView);
            loginDialog.dismiss();

        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_forget_psw")) {   // 忘记密码
            // The forgot-password dialog opens on top; this dialog stays as it is.
            ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog(activity, loginListener);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "cb_yszc")) {
            // Flips consent and writes it at once, so the next initViews restores the same tick.
            if (privacyAgreed) {
                privacyAgreed = false;
                edit.putBoolean("check_yszc_psw", false).commit();
                privacyCheckImage.setImageResource(MResource.getIdByName(activity, "drawable", "weixuan"));
            } else { // 未勾选
                privacyAgreed = true;
                edit.putBoolean("check_yszc_psw", true).commit();
                privacyCheckImage.setImageResource(MResource.getIdByName(activity, "drawable", "xuanzhong"));
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "confirm_login")) {//登录
            // Inputs are trimmed, so a phone number or password made only of spaces counts as
            // empty and is rejected below.
            phoneNumber = phoneInput.getText().toString().trim();
            password = pswInput.getText().toString().trim();

            Log.d("game_sdk", "onClick: " + phoneNumber);
            // Each failed check calls show, which brings back a dialog hidden by the auto-submit
            // constructor.
            if ("".equals(phoneNumber)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
                loginDialog.show();
            } else if ("".equals(password)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_psw_num"), Toast.LENGTH_SHORT).show();
                loginDialog.show();
            } else {
                if (!checkAgreement()) {
                    loginDialog.show();
                    return;
                }
                // clientType "1" marks this route; the TapTap routes send an empty value. Only the
                // key names are logged below.
                Map<String, String> map = new HashMap<>();
                map.put("mobile", phoneNumber);
                map.put("password", password);
                map.put("gameId", dalverexUtil.getInstance().GAME_ID);
                map.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                map.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                map.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                map.put("ssaid", dalverexUtil.getAndroidId(activity));
                map.put("oaid", dalverexUtil.getInstance().OAID);
                map.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                map.put("clientType", "1");
                LogUtil.k("map:" + map.keySet());
                OkhttpUtil.post(dalverexUtil.getInstance().Password_Login, map, new CallBack() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtil.k("passwordLogin onResponse: " + id);
                        try {
                            JSONObject js = new JSONObject(response);
                            String message = js.getString("msg");
                            if ("1".equals(js.getString("code"))) {
                                // With remember off, an empty string replaces the password both in
                                // Password_num2 and in the saved account entry, while the phone
                                // number is still stored.
                                String keptPassword = prefs.getBoolean("check_Password", true) ? password : "";
                                edit.putString("isSet_psw", "0");
                                edit.putString("Phone_num2", phoneNumber);
                                edit.putString("Password_num2", keptPassword);
                                edit.commit();
                                if (floatService != null) {
                                    floatService.showFloat(floatView);
                                }

                                StringPair selectPhoneBean = new StringPair();
                                selectPhoneBean.setFirst(phoneNumber);
                                selectPhoneBean.setSecond(keptPassword);
                                List<StringPair> mAccountPhone = SharedPreferencesUtils.getSelectBean(activity, "selectphone");
                                // removeAccount gets the list and the phone number before the new
                                // entry is inserted at index 0, so the newest login comes first
                                // and initAccountPopup prefills from it. Example: with saved [A,
                                // B] and a login as C, the saved list starts with C.
                                if (mAccountPhone != null && mAccountPhone.size() > 0) {
                                    SharedPreferencesUtils.removeAccount(mAccountPhone, phoneNumber);
                                    mAccountPhone.add(0, selectPhoneBean);
                                    SharedPreferencesUtils.putSelectBean(activity, mAccountPhone, "selectphone");
                                } else {
                                    // When nothing is saved yet, the entry is appended to this
                                    // instance's newAccounts list, and that whole list is saved.
                                    newAccounts.add(selectPhoneBean);
                                    SharedPreferencesUtils.putSelectBean(activity, newAccounts, "selectphone");
                                }

                                // The dialog is closed before data is read.
                                loginDialog.dismiss();
                                JSONObject data = js.getJSONObject("data");
                                final String uid = data.getString("uid");
                                final String sign = data.getString("sign");
                                final String token = data.getString("token");
                                // Auto_login is set to "3" on this route, while the TapTap routes
                                // store "2".
                                edit.putString("Auto_login", "3").commit();
                                edit.putString("access_token", token).commit();
                                boolean isReal = data.getBoolean("isReal");
                                // Without real-name status, success is reported only from
                                // RealNameDialog's success callback, and the method returns.
                                if (isReal == false) {
                                    RealNameDialog mRealDialog = new RealNameDialog(activity, new OnRealNameListener() {
                                        @Override
                                        public void fail() {

                                        }

                                        @Override
                                        public void success() {
                                            loginListener.onLoginSuccessful(uid, sign);
                                        }

                                    });
                                    return;
                                }
                                if (isReal == true) {
                                    String age = data.getString("age");
                                    int i = Integer.parseInt(age);
                                    // Same age rule as the TapTap routes: age 0 or below, 18 or
                                    // above, or compareTime true reports success. For example, age
                                    // "17" with compareTime false opens NonAgeDialog and reports
                                    // nothing.
                                    if (i <= 0 || i >= 18 || dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                        Boolean mFirstLogin = true;   //控制初次登录开始计时
                                        dalverexUtil.getInstance().updateGametime(token,activity,mFirstLogin);
                                        loginListener.onLoginSuccessful(uid, sign);
                                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        NonAgeDialog mAgeDialog = new NonAgeDialog(activity);
                                    }
                                }
                            } else {
                                // A code other than "1" shows the server's msg and brings the
                                // dialog back.
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                loginDialog.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows a toast and the dialog; this route opens no
                        // loading dialog.
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                        loginDialog.show();
                    }
                });
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tapap_login2")) {//taptap登录
            // Consent is checked before TapTap login, so the authorization screen never opens
            // without it when the agreement row is shown.
            if (!checkAgreement()) {
                LogUtil.d("mDialog.show：8");
                loginDialog.show();
                return;
            }
            LogUtil.d("getid");
            // The loading dialog opened next stays up until one of tapTapLogin's callbacks calls
            // dismissLoading.
            tapTapLogin();
            showLoading();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "psw_select_loginaccount")) {
            // popupShowing decides whether this tap opens or closes the dropdown, which appears
            // below accountLoginTextView.
            if (popupShowing) {
                popupShowing = false;
                if (accountPopup != null) {
                    Log.d("game_sdk", "mSpinerPopWindow.dismiss(): ");
                    accountPopup.dismiss();
                }
            } else {
                popupShowing = true;
                if (accountPopup != null) {
                    Log.d("game_sdk", "mSpinerPopWindow.show");
                    accountPopup.showAsDropDown(accountLoginTextView);
                }
            }
        }
    }

    /**
     * Called when an entry is removed from the dropdown: deletes the item at that position, saves
     * the list under "selectphone", reloads it and puts the first remaining phone number in the
     * input, or clears both inputs when none remain.
     */
    private RemoveUserinfoListner removeListener = new RemoveUserinfoListner() {
        @Override
        public void removeuserinfosuccess(int positon, List<StringPair> selectPhone) {
            if (selectPhone != null && selectPhone.size() > 0) {
                // positon must be a valid index into selectPhone; removing shifts later entries
                // down by one.
                selectPhone.remove(positon);
                SharedPreferencesUtils.putSelectBean(activity, selectPhone, "selectphone");
                popupShowing = false;
                // Reading the list back after saving means the input shows what was actually
                // stored.
                List<StringPair> mAfterRemoveBean = SharedPreferencesUtils.getSelectBean(activity, "selectphone");
                if (mAfterRemoveBean != null && mAfterRemoveBean.size() > 0) {
                    StringPair firstphone = mAfterRemoveBean.get(0);
                    phoneInput.setText(firstphone.getFirst());
                } else {
                    phoneInput.setText(null);
                    pswInput.setText(null);
                }
            } else {
                Toast.makeText(activity, "缓存数据为空", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Resets popupShowing whenever the dropdown closes, for example by a touch outside, so the
     * next tap on the selector opens it instead of trying to close it.
     */
    private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            popupShowing = false;
        }
    };

    /**
     * Choosing an account closes the dropdown and fills both inputs from the chosen entry.
     */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            accountPopup.dismiss();
            popupShowing = false;
            // position indexes savedAccounts, the list given to the popup in initAccountPopup.
            StringPair currentPhone = savedAccounts.get(position);
            selectedPhone = currentPhone.getFirst();
            selectedPassword = currentPhone.getSecond();
            phoneInput.setText(selectedPhone);
            pswInput.setText(selectedPassword);
        }
    };

    /**
     * Empty marker type; passing any instance selects the constructor that submits the login at
     * once.
     */
    public interface ClickTarget {
    }

}
