/*
 * Verifies the currently bound phone before letting the user bind a new one. The number is taken
 * from the Person_Phone_num preference, not typed in. "Get code" requests an SMS code for it, and
 * the code is read from a VerifyCodeView once its input is complete. Confirm posts the number and
 * code with the stored access token; on a "1" reply this dialog closes and a BindPhoneDialog
 * opens, whose listener stores the new number under both Phone_Num and Phone_num2. The back
 * control returns to PersonSettingDialog.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.utils.MD5Utils;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 更换绑定手机弹窗
 */

public class ChangePhoneDialog implements View.OnClickListener{
    private Activity activity;
    private   VerifyCodeView codeView;
    private AlertDialog dialog;
    private TextView phoneView;
    private Button confirmButton;
    private ImageView backButton;
    private Button getCodeButton;
    /**
     * Read once in setupDialog from Person_Phone_num. With nothing stored it is "", and both
     * requests are still sent with an empty mobile.
     */
    private String phone;
    /**
     * code starts as empty, is emptied by every change in the code view and filled when its input
     * is complete; confirm is refused while it is empty.
     */
    private String code = "";
    private SharedPreferences prefs;


    /**
     * prefs is loaded here and again inside setupDialog, both times from the same file; the dialog
     * is shown right away.
     */
    public ChangePhoneDialog(Activity mActivity) {
        activity = mActivity;
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        setupDialog();
    }


    /**
     * Sends the stored number and the completed code; onClick calls it only when code is not
     * empty.
     */
    public void verifyCode(){

        String token = prefs.getString("access_token", "");
        HashMap<String, String> headerMap =new HashMap<>();
        // With no stored token the header is just "Bearer".
        headerMap.put("authorization", "Bearer"+ token);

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

        OkhttpUtil.postHeader(dalverexUtil.getInstance().verifyPhone, headerMap, params, new CallBack() {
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

                        // This dialog is closed before the bind dialog opens, so only one of the
                        // two is on screen.
                        dialog.dismiss();
                        Toast toast;
                        toast = Toast.makeText(activity, "核验成功", Toast.LENGTH_SHORT);
                        // The toast is centred, then shifted 25 pixels left and 80 down; the
                        // empty-code warning uses the same placement.
                        toast.setGravity(Gravity.CENTER, -25, 80);
                        toast.show();
                        // The bind dialog takes over from here. Its listener writes the new number
                        // to both keys in one commit, and BindPhoneDialog then writes Phone_Num
                        // again itself.
                        new BindPhoneDialog(activity, new BindPhoneDialog.BindPhoneListener() {

                            @Override
                            public void success(String phone) {
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("Phone_Num", phone);
                                edit.putString("Phone_num2", phone);
                                edit.commit();
                            }
                        });


                    }else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

        /**
         * Requests an SMS code for the stored number. The reply only produces a toast and does not
         * change this dialog.
         */
        public void sendCode(){
            HashMap<String, String> params = new HashMap<>();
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

            OkhttpUtil.post(dalverexUtil.getInstance().get_Phone_code, params, new CallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                    getCodeButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String response, int id) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code_num = jsonObject.getString("code");
                        // "msg" is read before the branch, so a reply without it throws and shows
                        // nothing, even when code is "1". Otherwise both branches show the same
                        // toast.
                        String msg = jsonObject.getString("msg");
                        if ("1".equals(code_num)){
                            Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();

                        }else {

                            Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show();
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
    }

    public void  setupDialog(){

        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style","AlertDialog_PopupWindow"));
        builder.setTitle(null);

        // The sizing matches BindPhoneDialog: half width at the left in landscape, and full width,
        // two thirds high at the bottom in portrait, e.g. 1600 of 2400 pixels.
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_change_binding"), null);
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
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_change_binding_ver"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                int width = WindowManager.LayoutParams.MATCH_PARENT;
                int height = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;
                window.setLayout(width, height);
            }
        }
        // Back and outside taps do not close it; only the back control or a successful
        // verification does.
        dialog.setCancelable(false);

        phoneView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_person_phone_num"));
        backButton = (ImageView) dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        confirmButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_confirm_put"));
        getCodeButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_get_code"));
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeView = (VerifyCodeView) dialog.findViewById(MResource.getIdByName(activity, "id", "verify_code_view"));

            // changPhoneNumber is applied only to the displayed text; the requests send the raw
            // stored value.
            phone = prefs.getString("Person_Phone_num", "");
            if (!phone.equals("")){
                phoneView.setText(dalverexUtil.changPhoneNumber(phone));
            }

        // Because onInputChanged clears code on each edit, a finished code that is edited
        // afterwards must be completed again before confirm accepts it.
        codeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
                @Override
                public void onInputChanged() {
                     code = "";
                }
                 @Override
                public void onInputComplete() {
                     code = codeView.getEditContent();

                }
            });

    }


    @Override
    public void onClick(View view) {

        if (view.getId() == MResource.getIdByName(activity, "id", "img_back")) {
            dialog.dismiss();
            new PersonSettingDialog(activity);
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_get_code")) {
            // The get-code button is hidden before the request and shown again only when the
            // request fails on the network, so only one code can be sent per dialog.
            getCodeButton.setVisibility(View.GONE);
            sendCode();
        } else if (view.getId() == MResource.getIdByName(activity, "id", "btn_confirm_put")) {
            if (code.equals("")){
                Toast toast;
                toast = Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, -25, 80);
                toast.show();
                return;
            }

            // Confirm does not check that a code was requested first; the server reply decides.
            verifyCode();
        }
    }
}
