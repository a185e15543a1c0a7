/*
 * Lets a user who logged in by phone set a password, then hands off to real-name verification, the
 * login listener or the settings dialog. Each constructor stores its inputs and calls setupDialog,
 * which builds, shows and sizes the dialog and wires the two show/hide toggles. onClick handles
 * two buttons: confirm posts the password to the server, and skip moves straight on. State is
 * shared through the "LoginMemory" SharedPreferences, which supply access_token,
 * Phone_login_userId and Phone_login_sign and receive the new password. Only one of listener and
 * fromSource is set per instance, and fromSource picks which path success and skip take.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SharedPreferencesUtils;
import com.dalverex.Jp.utils.dalverexUtil;

import app.pair.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAccountSetupDialog implements View.OnClickListener {

    private Activity activity;
    private EditText passwordEdit, confirmPasswordEdit;
    private Button btnConfirm;
    private String password;
    private String confirmPassword;
    private String phone;
    private OnLoginListener listener;
    private TextView tvNotSetPsw;
    private AlertDialog dialog;
    private SharedPreferences share;
    private ImageView imgEye1, imgEye2;
    /**
     * true means the matching field is masked; each tap on its eye image flips the flag along with
     * the transformation.
     */
    private Boolean isEye1 = true, isEye2 = true;
    /**
     * A value of "1" means the dialog was opened from settings: success and skip then open
     * PersonSettingDialog instead of calling the login listener.
     */
    private String fromSource;//来源

    /**
     * Login-flow constructor: fromSource stays null, so "1".equals(fromSource) is false and
     * onClick takes the real-name/listener path.
     */
    public PhoneAccountSetupDialog(Activity activity, OnLoginListener listener, String phone) {
        this.activity = activity;
        this.phone = phone;
        this.listener = listener;
        setupDialog();
    }

    /**
     * Settings-flow constructor: listener stays null, and from decides the routing in onClick.
     */
    public PhoneAccountSetupDialog(Activity activity, String from, String phone) {
        this.activity = activity;
        this.phone = phone;
        this.fromSource = from;
        setupDialog();
    }

    public void setupDialog() {
        // The same preferences file is read again at the top of onClick.
        share = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        // 初始化密码设置对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            //横版
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_set_psw"), null);
            builder.setView(dialogView);
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(1 * activity.getResources().getDisplayMetrics().widthPixels / 2, 2 * activity.getResources().getDisplayMetrics().heightPixels / 3);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_set_psw_ver"), null);
            builder.setView(dialogView);
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 2 * activity.getResources().getDisplayMetrics().heightPixels / 3);
            }
        }
        // With cancelling off, the dialog closes only through the confirm success path or the skip
        // text.
        dialog.setCancelable(false);
        // The view lookups run after show(), once the inflated layout is attached to the dialog.
        tvNotSetPsw = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_not_set_psw"));
        passwordEdit = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_set_psw"));
        confirmPasswordEdit = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_set_psw_again"));
        btnConfirm = dialog.findViewById(MResource.getIdByName(activity, "id", "confirm_set_psw"));
        imgEye1 = dialog.findViewById(MResource.getIdByName(activity, "id", "eyes_image"));
        imgEye2 = dialog.findViewById(MResource.getIdByName(activity, "id", "eyes2_image"));
        btnConfirm.setOnClickListener(this);
        tvNotSetPsw.setOnClickListener(this);
        // Both fields start masked, which matches isEye1 and isEye2 starting true.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        imgEye1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When masked, the field switches to plain text with the "xianshi" icon; otherwise
                // it is masked again with the "yincang" icon.
                if (isEye1) {
                    imgEye1.setImageResource(MResource.getIdByName(activity, "drawable", "xianshi"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isEye1 = false;
                } else {
                    imgEye1.setImageResource(MResource.getIdByName(activity, "drawable", "yincang"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isEye1 = true;
                }
            }
        });
        imgEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEye2) {
                    imgEye2.setImageResource(MResource.getIdByName(activity, "drawable", "xianshi"));
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isEye2 = false;
                } else {
                    imgEye2.setImageResource(MResource.getIdByName(activity, "drawable", "yincang"));
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isEye2 = true;
                }
            }
        });
    }

    /**
     * Written only when no saved "selectphone" list exists. As a field it keeps earlier entries,
     * so repeated successes on one instance save a growing list.
     */
    List<StringPair> accountList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        Log.d("game_sdk", "onClick: ");
        // Reloaded on every click, so the token and the login values read below reflect the latest
        // stored state.
        share = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        if (v.getId() == MResource.getIdByName(activity, "id", "confirm_set_psw")) {
            // trim() makes whitespace-only input count as empty.
            password = passwordEdit.getText().toString().trim();
            confirmPassword = confirmPasswordEdit.getText().toString().trim();
            // This rejects input only when both fields are empty. If one field is empty and the
            // other is not, for example "" and "abc", the next branch catches it as a mismatch.
            if (dalverexUtil.isNullOrEmpty(password) && dalverexUtil.isNullOrEmpty(confirmPassword)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "psw_not_null"), Toast.LENGTH_SHORT).show();
                dialog.show();
                return;
            } else if (!password.equals(confirmPassword)) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "psw_different"), Toast.LENGTH_SHORT).show();
            } else if (password.equals(confirmPassword)) {
                //设置手机号密码
                String accessToken = share.getString("access_token", "");
                // The authorization header is built from the stored access_token, which falls back
                // to an empty string when absent.
                HashMap<String, String> userBearer = new HashMap<>();
                userBearer.put("authorization", "Bearer" + accessToken);
                // The body carries the new password plus the same game and device fields that
                // WalletDialog sends with its request.
                HashMap<String, String> body = new HashMap<>();
                body.put("password", password);
                body.put("gameId", dalverexUtil.getInstance().GAME_ID);
                body.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                body.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                body.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                body.put("ssaid", dalverexUtil.getAndroidId(activity));
                body.put("oaid", dalverexUtil.getInstance().OAID);
                body.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                body.put("clientType", "");
                OkhttpUtil.postHeader(dalverexUtil.getInstance().set_Password, userBearer, body, new CallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException if "code" or "msg" is missing; the
                            // catch below turns that into a network_error toast.
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            // Only code "1" counts as success. Any other code shows the server's
                            // msg and keeps the dialog open.
                            if ("1".equals(code)) {
                                //1  成功
                                JSONObject innerObject = jsonObject.getJSONObject("data");
                                // isReal, read from data, later decides whether real-name
                                // verification runs before login completes.
                                Boolean isReal = innerObject.getBoolean("isReal");
                                //设置成功
                                String userId = share.getString("Phone_login_userId", "");
                                String sign = share.getString("Phone_login_sign", "");
                                // Every JSON read above finishes before this editor is opened, so
                                // a malformed response never reaches these writes.
                                SharedPreferences.Editor editor = share.edit();
                                editor.putString("isSet_psw", "0");//0 已经设置
                                editor.putString("set_password_num", password);
                                editor.putString("Phone_num2", phone);
                                editor.putString("Password_num2", password);
                                // commit() writes synchronously, so the values are persisted
                                // before the dialog is dismissed and the next dialog opens.
                                editor.commit();
                                dialog.dismiss();
                                StringPair bean = new StringPair();
                                bean.setFirst(phone);
                                bean.setSecond(password);
                                // The new pair is put at index 0 so the latest account comes
                                // first: a saved [A, B] becomes [new, A, B]. An existing entry for
                                // the same phone is not removed.
                                List<StringPair> list = SharedPreferencesUtils.getSelectBean(activity, "selectphone");
                                if (list != null && list.size() > 0) {
                                    list.add(0, bean);
                                    SharedPreferencesUtils.putSelectBean(activity, list, "selectphone");
                                } else {
                                    accountList.add(bean);
                                    SharedPreferencesUtils.putSelectBean(activity, accountList, "selectphone");
                                }
                                // The settings path opens PersonSettingDialog and confirms with a
                                // toast, without calling the login listener.
                                if ("1".equals(fromSource)) {
                                    PersonSettingDialog phoneDialog = new PersonSettingDialog(activity);
                                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "set_psw_success"), Toast.LENGTH_SHORT).show();
                                } else {
                                    //未实名时先进行实名认证
                                    if (!isReal) {
                                        // An unverified account must pass RealNameDialog first.
                                        // Login completes only in success(); fail() does nothing,
                                        // so the caller gets no login callback.
                                        RealNameDialog realNameDialog = new RealNameDialog(activity, new OnRealNameListener() {

                                            @Override
                                            public void success() {
                                                listener.onLoginSuccessful(userId, sign);
                                            }

                                            @Override
                                            public void fail() {

                                            }
                                        });
                                    } else {//已实名
                                        // An already verified account completes login at once and
                                        // confirms with a toast.
                                        listener.onLoginSuccessful(userId, sign);
                                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "set_psw_success"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_not_set_psw")) {
            // Skipping sends no request and leaves the stored password state unchanged.
            dialog.dismiss();
            String userId = share.getString("Phone_login_userId", "");
            String sign = share.getString("Phone_login_sign", "");
            if ("1".equals(fromSource)) {
                PersonSettingDialog phoneDialog = new PersonSettingDialog(activity);
            } else {
                // With no server response to check isReal, the skip path always goes through
                // RealNameDialog before the listener is called.
                RealNameDialog realNameDialog = new RealNameDialog(activity, new OnRealNameListener() {
                    @Override
                    public void success() {
                        listener.onLoginSuccessful(userId, sign);
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        }
    }
}
