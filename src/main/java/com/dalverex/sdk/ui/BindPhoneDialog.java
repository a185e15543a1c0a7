/*
 * Lets the user bind a phone number to the logged-in account in two server steps. First it
 * requests an SMS code for the typed number, then it posts the number and code together with the
 * stored access token. The constructor builds and shows the dialog at once, and onClick routes the
 * three controls by comparing the clicked view's id with ids looked up by name. A successful bind
 * calls the listener with the number, saves it as Phone_Num and returns to PersonSettingDialog;
 * the back control returns there without binding. Server replies are JSON whose "code" must be "1"
 * for success; any other reply has its "msg" shown as a toast.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.SendSmsTimerUtils;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 绑定手机弹窗
 */

public class BindPhoneDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    private Button confirmButton;
    private Button getCodeButton;
    private ImageView backButton;
    private BindPhoneListener listener;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * phone and code hold the last trimmed input and are read again on every click. The bind
     * success callback saves whatever phone holds when the reply arrives.
     */
    private String phone;
    private String code;
    private SharedPreferences prefs;

    /**
     * There is no separate show step: building the dialog also displays it.
     */
    public BindPhoneDialog(Activity mActivity, BindPhoneListener listener) {
        this.listener = listener;
        activity = mActivity;
        setupDialog();
    }


    public void  setupDialog(){

        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity,MResource.getIdByName(activity, "style","AlertDialog_PopupWindow"));
        builder.setTitle(null);

        // Landscape docks a panel half the screen wide and full height at the left. Portrait docks
        // one full width and two thirds high at the bottom, e.g. 1600 pixels on a screen 2400
        // pixels high.
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_binding_phone"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.LEFT);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                int width = activity.getResources().getDisplayMetrics().widthPixels * 1 / 2; // 屏幕宽度的一半
                int height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        } else {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_binding_phone_ver"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // As in the landscape branch, the dialog is shown before it is sized and before its
            // views are looked up, so the inflated layout is already installed.
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                int width = WindowManager.LayoutParams.MATCH_PARENT;
                int height = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;
                window.setLayout(width, height);
            }
        }
        // Back and outside taps do not close it; the back control is the only way out without
        // binding.
        dialog.setCancelable(false);
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));

        phoneInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edit_Phone_num"));
        codeInput = (EditText) dialog.findViewById(MResource.getIdByName(activity, "id", "edit_code"));
        getCodeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_get_code"));
        confirmButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_confirm_put"));

        // This one object handles all three clicks, and onClick tells them apart by id.
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        Log.d("game_sdk", "getid: " + v.getId() );
        // Back dismisses this dialog and opens a new PersonSettingDialog in its place.
        if (v.getId() == MResource.getIdByName(activity, "id", "img_back")){
            dialog.dismiss();
            new PersonSettingDialog(activity);
            Log.d("game_sdk", "mActivity_binding: " + activity);
        }else if (v.getId() == MResource.getIdByName(activity, "id", "btn_get_code")){
            // Input is trimmed, so a number made only of spaces counts as empty and gets the
            // please_put_phone_num toast.
            phone = phoneInput.getText().toString().trim();
            if (!phone.equals("")){

                HashMap<String, String> params = new HashMap<>();
                // Both requests send the same device and game fields, and the sign is computed
                // from the mobile number alone.
                params.put("mobile", phone);
                params.put("sign", MD5Utils.createSign(phone, "YOUR_SIGN_KEY"));
                params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                params.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                params.put("ssaid", dalverexUtil.getAndroidId(activity));
                params.put("oaid",  dalverexUtil.getInstance().OAID);
                params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                params.put("clientType", "");

                // A network failure leaves the button as it was and shows a message.
                OkhttpUtil.post(dalverexUtil.getInstance().get_Phone_code, params, new CallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString also returns numbers as text, so {"code":1} matches "1"
                            // just like {"code":"1"}. A reply without "code" throws; the exception
                            // is only printed, with no toast.
                            String code_num = jsonObject.getString("code");
                            if ("1".equals(code_num)){
                                // The button's timer is started on the UI thread because it works
                                // on the button view.
                                activity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      SendSmsTimerUtils send_code;
                                      // The button, 60000 ms, 1000 ms and two drawable ids are
                                      // handed to SendSmsTimerUtils, which is started only after
                                      // the server accepts the request.
                                      send_code = new SendSmsTimerUtils(activity,getCodeButton, 60000, 1000,
                                              MResource.getIdByName(activity, "drawable", "btn_login_background_orange"),
                                              MResource.getIdByName(activity, "drawable", "btn_background_orange"));
                                      send_code.start();
                                  }
                              });

                            }else {
                                // A failure reply without "msg" throws here, so nothing is shown
                                // to the user.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }else {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_phone_num"),Toast.LENGTH_SHORT).show();
                dialog.show();
            }

        }else if (v.getId() == MResource.getIdByName(activity, "id", "btn_confirm_put")){


            phone = phoneInput.getText().toString().trim();
            code = codeInput.getText().toString().trim();
            // The phone is checked before the code, so when both are empty only the phone toast
            // appears.
            if (!phone.equals("")){
                if (!code.equals("")){

                    // With no stored token this is "", and the bind request is still sent.
                    String token = prefs.getString("access_token", "");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("code", code);
                    params.put("sign", MD5Utils.createSign(phone, "YOUR_SIGN_KEY"));
                    params.put("gameId", dalverexUtil.getInstance().GAME_ID);
                    params.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
                    params.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
                    params.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
                    params.put("ssaid", dalverexUtil.getAndroidId(activity));
                    params.put("oaid",  dalverexUtil.getInstance().OAID);
                    params.put("deviceName", dalverexUtil.getInstance().getSystemModel());
                    params.put("clientType", "");
                    HashMap<String, String> headerMap =new HashMap<>();
                    // The header is the stored token with "Bearer" placed directly before it.
                    headerMap.put("authorization", "Bearer"+ token);
                    OkhttpUtil.postHeader(dalverexUtil.getInstance().Binding_Phone, headerMap, params, new CallBack() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code_num = jsonObject.getString("code");
                                if ("1".equals(code_num)){
                                    // On success the listener sees the number first; then the
                                    // dialog closes, PersonSettingDialog reopens and Phone_Num is
                                    // written with commit(), which writes synchronously. A
                                    // listener that also writes Phone_Num, as ChangePhoneDialog's
                                    // does, is overwritten with the same value.
                                    listener.success(phone);
                                    dialog.dismiss();
                                    new PersonSettingDialog(activity);
                                    Toast.makeText(activity, "绑定成功",Toast.LENGTH_SHORT).show();
                                    prefs.edit().putString("Phone_Num", phone).commit();
                                }else {
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                                }
                            }  catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }else {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "code_not_null"),Toast.LENGTH_SHORT).show();
                    dialog.show();
                }
            }else {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_phone_num"),Toast.LENGTH_SHORT).show();
                dialog.show();
            }
        }
    }
    /**
     * success receives the trimmed number that the server just accepted, once for each successful
     * bind reply.
     */
    public interface BindPhoneListener{
        public void success(String phone);

    }

}
