/*
 * Shows the account settings panel, then fetches the user's profile over HTTP and fills the panel
 * in. The constructor shows the dialog before calling loadUserInfo, so the TextViews already exist
 * when the reply is handled. The reply string is passed as message 101 to a Handler, which parses
 * it and updates the views. The phone and isPassword values from that reply decide where the phone
 * row and the password row lead: change-phone or bind-phone, and change-password or password
 * setup.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSettingDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    private ImageView backView;
    private SharedPreferences prefs;
    private TextView phoneTips, phoneNumText, pswTips , nameText;
    private LinearLayout phoneLayout, pswLayout ,pswSetLayout;
    /**
     * phone starts empty, so a tap on the phone row before the profile loads is treated as having
     * no bound phone and opens the bind flow.
     */
    private String phone = "";
    /**
     * isPassword is null until the profile loads, and "1".equals(null) is false, so an early tap
     * on the password row opens the setup flow.
     */
    private String isPassword;
    public PersonSettingDialog(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("LoginMemory",
                Context.MODE_PRIVATE);
        showDialog();
        loadUserInfo();
    }

    public void loadUserInfo() {
        HashMap<String, String> hashMap = new HashMap<>();
        final SharedPreferences.Editor editor = prefs.edit();
        // The token is read from LoginMemory under access_token, and is empty if absent; it goes
        // into the authorization header after the "Bearer" prefix.
        String tokenStr = prefs.getString("access_token","");
        hashMap.put("gameId", dalverexUtil.getInstance().GAME_ID);
        hashMap.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        hashMap.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
        hashMap.put("sdkVersion",dalverexUtil.getInstance().SdkVersion);
        hashMap.put("ssaid", dalverexUtil.getAndroidId(activity));
        hashMap.put("oaid", dalverexUtil.getInstance().OAID);
        hashMap.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        hashMap.put("clientType","");
        HashMap<String, String> hashHead = new HashMap<>();
        hashHead.put("authorization","Bearer"+ tokenStr);
        OkhttpUtil.postHeader(dalverexUtil.getInstance().getUserInfo, hashHead, hashMap, new CallBack() {
            @Override
            public void onResponse(String response, int id) {
                // The raw reply is forwarded unparsed in a Bundle under personParse with what =
                // 101, and all parsing and view updates happen in handleMessage.
                Bundle bundle = new Bundle();
                bundle.putString("personParse",response);
                Message message = new Message();
                message.setData(bundle);
                message.what = 101;
                handler.sendMessage(message);
            }
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a network error only a toast is shown; the panel keeps its layout
                    // defaults and phone stays empty.
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }
            });
        }
            /**
             * A Handler built with no arguments binds to the Looper of the thread that runs the
             * field initializer, which is the thread calling the constructor, so that thread must
             * have a Looper.
             */
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == 101){
                        String personParse = msg.getData().getString("personParse");
                        try {
                            JSONObject object = new JSONObject(personParse);
                            String code = object.getString("code");
                            // Replies with other codes are ignored silently. phone and isPassword
                            // are assigned before name and idCard are read, so if either of those
                            // is missing, the JSONException leaves phone and isPassword updated
                            // but the views unchanged.
                            if ("1".equals(code)){
                                JSONObject data = object.getJSONObject("data");
                                phone = data.getString("mobile");
                                isPassword = data.getString("isPassword");
                                String name = data.getString("name");
                                String idCard = data.getString("idCard");
                                // The name and the ID card number pass through dalverexUtil
                                // formatting helpers before display.
                                nameText.setText(dalverexUtil.changName(name) + " "+dalverexUtil.changIdcardNumber(idCard));
                                // A non-empty mobile sets the change-phone label and the formatted
                                // number. An empty one sets the bind label and hides
                                // linearlaout_setpsw.
                                if (!phone.equals("")){
                                    phoneTips.setText("换绑手机");
                                    phoneNumText.setText(dalverexUtil.changPhoneNumber(phone));
                                }else {
                                    phoneTips.setText("");
                                    phoneTips.setText("绑定手机");
                                    pswSetLayout.setVisibility(View.GONE);
                                }
                                // isPassword "1" selects the modify label and anything else the
                                // set label; onClick uses the same test to choose the next dialog.
                                if ("1".equals(isPassword)){
                                    pswTips.setText("修改密码");
                                }else {
                                    pswTips.setText("设置密码");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            }
    };

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // In landscape the panel sits at the left, half the screen wide and full height; in
        // portrait it sits at the bottom, full width and two thirds of the height.
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_person_setting"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.LEFT);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            Resources resourcess = activity.getResources();
            double ScreenWidth = resourcess.getDisplayMetrics().widthPixels;
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;
            int Login_Width = (int) (ScreenWidth * 1/2);
            int Login_Hight = WindowManager.LayoutParams.MATCH_PARENT ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }

        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_person_setting_ver"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            Resources resourcess = activity.getResources();
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;
            int Login_Width = WindowManager.LayoutParams.MATCH_PARENT ;
            int Login_Hight = (int) (ScreenHeight*2/3) ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }
        }
        // With cancel off, the back key does nothing; img_back is the way out, and it reopens
        // FloatDialog.
        dialog.setCancelable(false);
        backView = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        nameText = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_Idcard_num"));
        phoneTips = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_Phone_tips"));
        phoneNumText = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_phone_num"));
        pswTips = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "set_psw_tips"));
        phoneLayout = (LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_Phone"));
        pswLayout = (LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "layout_set_psw"));
        pswSetLayout = (LinearLayout) dialog.findViewById(MResource.getIdByName(activity, "id", "linearlaout_setpsw"));

        backView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        pswLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (v.getId() == MResource.getIdByName(activity, "id", "img_back")) {
            dialog.dismiss();
            new FloatDialog(activity);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "layout_Phone")){
            if(!phone.equals("")){
                dialog.dismiss();
                // The bound number is saved under Person_Phone_num with commit(), which writes
                // synchronously, before ChangePhoneDialog opens.
                editor.putString("Person_Phone_num",phone).commit();
                new ChangePhoneDialog(activity);
            }else{
                phoneTips.setText("绑定手机");
                dialog.dismiss();
                // This dialog is dismissed first, yet the success callback still writes the new
                // number into phoneNumText of the dismissed panel.
                new BindPhoneDialog(activity ,new BindPhoneDialog.BindPhoneListener() {
                    @Override
                    public void success(String phoneNum) {
                        phoneNumText.setText(dalverexUtil.changPhoneNumber(phoneNum));
                    }
                });
            }
        }else if (v.getId() == MResource.getIdByName(activity, "id", "layout_set_psw")){
            // The change-password dialog opens on top without dismissing this panel. The setup
            // branch dismisses it and passes "1" together with the current phone.
            if ("1".equals(isPassword)){
                new ChangePasswordDialog(activity,phone);
            }else{
                dialog.dismiss();
                new PhoneAccountSetupDialog(activity,"1",phone);
            }
        }
    }
}
