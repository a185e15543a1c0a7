/*
 * Shows a non-cancelable password-reset dialog that works in two HTTP steps. The get-code button
 * posts the trimmed phone number, a signature and the shared game/device fields to request an SMS
 * code, and on a "1" reply starts a countdown on that button. The set-password button checks the
 * phone, code and both password fields, then posts them to the reset endpoint and dismisses the
 * dialog on success. The constructor builds and shows the dialog at once, so every view field is
 * assigned before any click can reach onClick. Two eye icons toggle masking on the two password
 * fields, each with its own flag.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnLoginListener;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SendSmsTimerUtils;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private ImageView backView,eyesView,eyesView2;
    private Activity activity;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText pswEdit,pswEdit2;
    private Button getCodeButton,setPswButton;
    /**
     * Both flags start true while both fields start masked, so true means "text is hidden now, the
     * next tap reveals it".
     */
    private Boolean pswVisible = true,psw2Visible = true;
    private String phoneNum;
    /**
     * These hold the values read by the last set-password click; the reset callback declares its
     * own local code, which shadows this field inside that callback.
     */
    private String code,newPsw,confirmPsw;
    /**
     * Only tested for null in the constructor and then kept; no other code in this class reads it.
     */
    private OnLoginListener loginListener;

    public ForgetPasswordDialog(Activity activity,OnLoginListener loginListener){
        this.loginListener = loginListener;
        // A null listener ends construction early, so activity stays null and no dialog is built
        // or shown.
        if(loginListener == null){
            LogUtil.k("forget_登录监听失败");
            return;
        }

        this.activity = activity;
        showDialog();
    }

    public void showDialog() {
        // The theme id is resolved by resource name through MResource rather than from a generated
        // R constant, and the same applies to every layout, id, drawable and string below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // The isLandscape branch and the else branch use different layouts and window sizes. Both must
        // still hold every view id looked up below, or findViewById returns null and the listener
        // setup throws.
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_forget_psw"), null));
            dialog = builder.create();
            // Gravity is set before show() and the window size after it; the size is applied to
            // the window of the dialog that is already showing.
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
             Resources resourcess = activity.getResources();
            double ScreenWidth = resourcess.getDisplayMetrics().widthPixels;
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;
            // The double arithmetic keeps fractions until the cast: a 1920x1080 landscape screen
            // gives 960 x 720 pixels.
            int Login_Width = (int) (ScreenWidth * 1/2);
            int Login_Hight = (int) (ScreenHeight*2/3) ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }
        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_forget_psw_ver"), null));

            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
             Resources resourcess = activity.getResources();
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;
            // Portrait uses the full width and two thirds of the height, anchored to the bottom; a
            // 2340-pixel-tall screen gives a height of 1560.
            int Login_Width = ViewGroup.LayoutParams.MATCH_PARENT;
            int Login_Hight = (int) (ScreenHeight*2/3) ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }
        }

        // With cancel turned off, the back key does not close the dialog; only the img_back view
        // dismisses it.
        dialog.setCancelable(false);

        // The views are looked up after show(), once the inflated layout is attached to the dialog
        // window.
        phoneEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_Phone_num_forget"));
        codeEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_Phone_code_forget"));
        pswEdit = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_forget_psw"));
        pswEdit2 = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edt_forget_psw2"));

        backView = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        eyesView = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "forget_eyes"));
        eyesView2 = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "forget_eyes2"));
        getCodeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "bt_get_code_forget"));
        setPswButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "bt_set_new_psw"));

        setPswButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backView.setOnClickListener(this);


        // Both fields start masked, which matches the two visibility flags starting as true.
        pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pswEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());

        eyesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the text is hidden, a tap switches to the "xianshi" image and plain text;
                // the next tap restores the "yincang" image and masking.
                if (pswVisible) {
                    eyesView.setImageResource(MResource.getIdByName(activity, "drawable", "xianshi"));
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pswVisible = false;

                } else {
                    eyesView.setImageResource(MResource.getIdByName(activity, "drawable", "yincang"));
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pswVisible = true;
                }
            }
        });
        // This is the same toggle for the confirmation field, with its own flag, so the two fields
        // can differ.
        eyesView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (psw2Visible) {
                    eyesView2.setImageResource(MResource.getIdByName(activity, "drawable", "xianshi"));
                    pswEdit2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    psw2Visible = false;

                } else {
                    eyesView2.setImageResource(MResource.getIdByName(activity, "drawable", "yincang"));
                    pswEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    psw2Visible = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = activity.getSharedPreferences("LoginMemory",
                Context.MODE_PRIVATE);
        // The click is routed by comparing the view id with ids resolved by name, so these names
        // must match the ones wired in showDialog.
        if (v.getId() == MResource.getIdByName(activity, "id", "img_back")){
            dialog.dismiss();
        }else if (v.getId() == MResource.getIdByName(activity, "id", "bt_get_code_forget")) {
            phoneNum = phoneEdit.getText().toString().trim();
            // A phone number that is empty after trimming shows a toast and sends no request.
            if (phoneNum.equals("")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
                dialog.show();
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mobile", phoneNum);
            // The sign value comes from MD5Utils over the phone number and a key string; the game,
            // version, device and clientType fields after it are sent on both requests in this
            // class.
            hashMap.put("sign", MD5Utils.createSign(phoneNum,"YOUR_SMS_SIGN_KEY"));
            hashMap.put("gameId", dalverexUtil.getInstance().GAME_ID);
            hashMap.put("gameKey",dalverexUtil.getInstance().CLIENT_SECRET);
            hashMap.put("gameVersion",dalverexUtil.getInstance().getVersionName(activity));
            hashMap.put("sdkVersion",dalverexUtil.getInstance().SdkVersion);
            hashMap.put("ssaid",dalverexUtil.getAndroidId(activity));
            hashMap.put("oaid",dalverexUtil.getInstance().OAID);
            hashMap.put("deviceName",dalverexUtil.getInstance().getSystemModel());
            hashMap.put("clientType","");
            OkhttpUtil.post(dalverexUtil.getInstance().get_Phone_code, hashMap, new CallBack() {
                @Override
                public void onResponse(String response, int id) {
                    JSONObject object = null;
                    // Any non-JSON body, or a missing "code" or "msg" field, ends in the
                    // JSONException catch, which tells the user the request failed.
                    try {
                        object = new JSONObject(response);
                        String code = object.getString("code");

                        // Only code "1" counts as success, and msg is not read on that path; any
                        // other code shows the server's msg.
                        if ("1".equals(code)){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The countdown is started through runOnUiThread because it
                                    // changes the button; it is given a 60000 ms total, a 1000 ms
                                    // step and two drawables.
                                    new SendSmsTimerUtils(activity, getCodeButton, 60000L, 1000L,
                                            MResource.getIdByName(activity, "drawable", "btn_login_background_orange"),
                                            MResource.getIdByName(activity, "drawable", "btn_background_orange")).start();

                                }
                            });
                        }else{
                            String msg = object.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }
                }

                // On a network error the button stays enabled and the user is told.
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }
            });
        }else if (v.getId() == MResource.getIdByName(activity, "id", "bt_set_new_psw")) {
            // All four fields are re-read and trimmed at click time, so leading and trailing
            // spaces in the passwords are dropped before sending.
            phoneNum = phoneEdit.getText().toString().trim();
            code = codeEdit.getText().toString().trim();
            newPsw = pswEdit.getText().toString().trim();
            confirmPsw = pswEdit2.getText().toString().trim();
            // The checks run in order (phone, code, then either password), and the first empty one
            // shows a toast and returns. The two passwords are not compared here; both are sent,
            // as password and password_confirm.
            if (phoneNum.equals("")) {
                Log.d("game_sdk","onClick_mActivity: "+activity);
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_phone_num"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (code.equals("")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "code_not_null"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (newPsw.equals("")||confirmPsw.equals("")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_psw_num"), Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mobile",phoneNum);
            hashMap.put("code",code);
            hashMap.put("password",newPsw);
            hashMap.put("password_confirm",confirmPsw);
            hashMap.put("gameId",dalverexUtil.getInstance().GAME_ID);
            hashMap.put("gameKey",dalverexUtil.getInstance().CLIENT_SECRET);
            hashMap.put("gameVersion",dalverexUtil.getInstance().getVersionName(activity));
            hashMap.put("sdkVersion",dalverexUtil.getInstance().SdkVersion);
            hashMap.put("ssaid",dalverexUtil.getAndroidId(activity));
            hashMap.put("oaid",dalverexUtil.getInstance().OAID);
            hashMap.put("deviceName",dalverexUtil.getInstance().getSystemModel());
            hashMap.put("clientType","");
            OkhttpUtil.post(dalverexUtil.getInstance().Forget_psw, hashMap, new CallBack() {
                @Override
                public void onResponse(String response, int id) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(response);
                        // Unlike the code request, msg is read before the code check. A reply
                        // without msg lands in the catch even when code is "1", so the dialog
                        // stays open.
                        String code = object.getString("code");
                        String msg = object.getString("msg");
                        LogUtil.k("mActivity"+activity);

                        if ("1".equals(code)) {
                            // On success the dialog closes and the server's msg is shown; the
                            // login listener is not called.
                            dialog.dismiss();
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            LogUtil.k("mActivity"+activity);
                            LogUtil.k("psw_set_success"+MResource.getIdByName(activity, "id", "psw_set_success"));

                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }
                    }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network error the dialog stays open with its input intact, so the user
                    // can retry.
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }
            });
            }
    }
}
