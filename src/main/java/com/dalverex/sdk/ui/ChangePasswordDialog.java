/*
 * Shows a non-cancelable password-change form, lets the user reveal or mask each of three password
 * fields, and on submit sends the old and new passwords with game and device details to the
 * server. The constructor builds and shows the dialog first, then copies the SDK's logout listener
 * and flag, which are read only later when a success response arrives. On success the phone and
 * new password are saved both to a list stored under selectphone and to the LoginMemory keys
 * Phone_num2 and Password_num2. The user is then either handed to the logout listener or the app
 * is restarted.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.dalverexSDK;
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

public class ChangePasswordDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    //包含布局的控件
    private EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
    private ImageView eyeOld,eyeNew,eyeConfirm,backImage;
    private Button changeButton;
    private String oldPassword,newPassword,confirmPassword,phone;
    /**
     * Each flag is true while its field is masked, and its eye listener flips it on every tap, so
     * the starting value true matches the PasswordTransformationMethod set in showDialog.
     */
    private Boolean oldVisible = true;
    private Boolean newVisible = true;
    private Boolean confirmVisible = true;
    private SharedPreferences preferences;
    /**
     * Copied from the SDK in loadSdkCallbacks; when true, a successful change dismisses the dialog
     * and reports to logOutListener instead of restarting the app.
     */
    private Boolean checkFunction = false;
    private OnLogOutListener logOutListener;
    /**
     * Only used when nothing is stored yet under selectphone; it then becomes the saved list
     * holding the new phone and password pair.
     */
    List<StringPair> savedAccounts = new ArrayList<>();

    /**
     * phone is the account saved alongside the new password after a successful change.
     */
    public ChangePasswordDialog(Activity activity,String phone) {
        this.activity = activity;
        this.phone = phone;
        showDialog();
        // Running this after showDialog is enough because the copied values are only read inside
        // the network response.
        loadSdkCallbacks();
    }
    public void loadSdkCallbacks(){
        try {
            logOutListener = dalverexSDK.mOnLogOutListener;
            checkFunction = dalverexSDK.mCheckfuction;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showDialog() {
        // This is the same LoginMemory file the other dialogs use; onClick reads the access token
        // from it and writes the new credentials back to it.
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,MResource.getIdByName(activity,"style","AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // Landscape uses the wide layout docked left at half the screen width, while portrait uses
        // the _ver layout docked at the bottom at two thirds of the screen height.
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_change_psw"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.LEFT);
            dialog.show();
            // The window is sized only after show(). For a screen 2400 px wide the width becomes
            // 2400*1/2 = 1200 px.
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                //手机宽度的1/2
                dialogWindow.setLayout(activity.getResources().getDisplayMetrics().widthPixels*1/2, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_change_psw_ver"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
            // For a screen 2400 px tall the height becomes 2400*2/3 = 1600 px; the multiplication
            // runs before the integer division.
            Window dialogWindow1=dialog.getWindow();
            if(dialogWindow1!=null){
                //手机高度的三分之二
                dialogWindow1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,activity.getResources().getDisplayMetrics().heightPixels*2/3);

            }
        }
        // The back key and outside taps no longer close it, so only the back image, or a success
        // with checkFunction set, dismisses it.
        dialog.setCancelable(false);
        // Views are looked up after show(), once the inflated layout is attached to the dialog; a
        // missing id gives null and fails at the setOnClickListener calls below.
        backImage=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_back"));
        eyeOld=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_eyes"));
        eyeNew=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_eyes2"));
        eyeConfirm=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_eyes3"));
        changeButton=(Button)dialog.findViewById(MResource.getIdByName(activity,"id","btn_Change_psw"));
        oldPasswordEdit=(EditText) dialog.findViewById(MResource.getIdByName(activity,"id","edit_old_psw"));
        newPasswordEdit=(EditText) dialog.findViewById(MResource.getIdByName(activity,"id","edit_new_psw"));
        confirmPasswordEdit=(EditText) dialog.findViewById(MResource.getIdByName(activity,"id","edit_new_psw2"));

        backImage.setOnClickListener(this);
        // These three registrations are replaced by the toggle listeners set below, so onClick
        // never receives taps on the eye images.
        eyeOld.setOnClickListener(this);
        eyeNew.setOnClickListener(this);
        eyeConfirm.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        // All three fields start masked, matching the visibility flags that start as true.
        oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //眼睛是否显示密码
        eyeOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the flag is true the text is masked. A tap shows it with the xianshi
                // drawable and clears the flag, and the next tap masks it again with yincang.
                if (oldVisible) {
                    eyeOld.setImageResource(MResource.getIdByName(activity,"drawable","xianshi"));
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldVisible = false;
                } else {
                    eyeOld.setImageResource(MResource.getIdByName(activity,"drawable","yincang"));
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldVisible = true;
                }
            }
        });
        eyeNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as for the old password, applied to the new password field.
                if (newVisible) {
                    eyeNew.setImageResource(MResource.getIdByName(activity,"drawable","xianshi"));
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newVisible = false;
                } else {
                    eyeNew.setImageResource(MResource.getIdByName(activity,"drawable","yincang"));
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newVisible = true;
                }
            }
        });
        eyeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again, applied to the confirmation field.
                if (confirmVisible) {
                    eyeConfirm.setImageResource(MResource.getIdByName(activity,"drawable","xianshi"));
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmVisible = false;
                } else {
                    eyeConfirm.setImageResource(MResource.getIdByName(activity,"drawable","yincang"));
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmVisible = true;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The preferences are fetched again on every click, so the token read below is the latest
        // one stored.
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        if (v.getId()==MResource.getIdByName(activity,"id","img_back")) {
            dialog.dismiss();
        } else if(v.getId()==MResource.getIdByName(activity,"id","btn_Change_psw")){
            oldPassword=oldPasswordEdit.getText().toString();
            newPassword=newPasswordEdit.getText().toString();
            confirmPassword=confirmPasswordEdit.getText().toString();
            Log.d("game_sdk", "onClick: ");
            // Any empty field stops here with a toast. No trimming is done, so a field holding
            // only spaces passes this check.
            if (oldPassword.equals("")||newPassword.equals("")||confirmPassword.equals("")){
                Toast.makeText(activity,"请输入密码",Toast.LENGTH_SHORT).show();
            }else if(!newPassword.equals(confirmPassword)){
                Toast.makeText(activity, MResource.getIdByName(activity,"string","psw_different"), Toast.LENGTH_SHORT).show();
            }else {
                // An absent token yields an empty string, so the header is still sent with only
                // the Bearer prefix.
                String token = preferences.getString("access_token","");
                HashMap<String,String> headers = new HashMap<>();
                headers.put("authorization","Bearer"+token);
                HashMap<String,String> params = new HashMap<>();
                params.put("oldPassword",oldPassword);
                params.put("password",newPassword);
                params.put("password_confirm",confirmPassword);
                // The game id, secret, versions, device ids and model come from the utility
                // singleton and are sent together with both new-password fields.
                params.put("gameId",dalverexUtil.getInstance().GAME_ID);
                params.put("gameKey",dalverexUtil.getInstance().CLIENT_SECRET);
                params.put("gameVersion",dalverexUtil.getInstance().getVersionName(activity));
                params.put("sdkVersion",dalverexUtil.getInstance().SdkVersion);
                params.put("ssaid",dalverexUtil.getAndroidId(activity));
                params.put("oaid",dalverexUtil.getInstance().OAID);
                params.put("deviceName",dalverexUtil.getInstance().getSystemModel());
                params.put("clientType","");
                OkhttpUtil.postHeader(dalverexUtil.getInstance().Change_psw, headers,params, new CallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only shows a toast; the dialog stays open so the
                        // user can retry.
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // getString throws JSONException when code or msg is missing, which
                            // leads to the catch below and the same network-error toast as a
                            // transport failure.
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            // Only code "1" counts as success. Any other code shows the server's
                            // msg and leaves the dialog open.
                            if ("1".equals(code)){
                                StringPair bean = new StringPair();
                                bean.setFirst(phone);
                                // confirmPassword equals newPassword here, because the mismatch
                                // check ran before the request was sent.
                                bean.setSecond(confirmPassword);
                                List<StringPair> list = SharedPreferencesUtils.getSelectBean(activity, "selectphone");
                                // An existing list gets the new pair inserted at index 0 and is
                                // saved back. Earlier entries for the same phone stay, since
                                // nothing here removes them.
                                if (list!=null&&list.size()>0) {
                                    list.add(0,bean);
                                    SharedPreferencesUtils.putSelectBean(activity,list,"selectphone");
                                } else {
                                    // When no list is stored, the pair goes into savedAccounts,
                                    // and that list is saved as the new selectphone value.
                                    savedAccounts.add(bean);
                                    SharedPreferencesUtils.putSelectBean(activity, savedAccounts, "selectphone");
                                }
                                SharedPreferences.Editor editor = preferences.edit();
                                // Phone_num2 is what the floating menu shows when Auto_login is
                                // "3". commit() writes synchronously, so the values are stored
                                // before the logout or restart.
                                editor.putString("Phone_num2",phone);
                                editor.putString("Password_num2",confirmPassword);
                                editor.commit();
                                Toast.makeText(activity,"修改成功,请重新登录",Toast.LENGTH_SHORT).show();
                                // With checkFunction set, the game's logout listener receives code
                                // "102" after the dialog closes. Otherwise the whole app is
                                // restarted so the user logs in again.
                                if (checkFunction) {
                                    dialog.dismiss();
                                    logOutListener.click("102", "用户修改密码成功");
                                } else {
                                    dalverexUtil.restartApp(activity);
                                }
                            }else {
                                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }
}
