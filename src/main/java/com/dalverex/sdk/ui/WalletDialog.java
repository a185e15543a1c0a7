/*
 * Shows a popup with the user's wallet points, starting with placeholder text that a successful
 * server reply replaces. setupDialog stores the preferences, builds and shows the dialog, sets the
 * placeholder and calls requestUserInfo last, so share and tvJifen exist before the request
 * starts. requestUserInfo posts the stored token with the game and device fields. The raw response
 * is passed to handler as message 101 with the text under "userInfo", and the handler parses it
 * and writes the points into tvJifen. A network error, a non-"1" code or bad JSON all leave the
 * placeholder in place.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    private TextView tvJifen;
    private ImageView imgBack;
    private SharedPreferences share;

    public WalletDialog(Activity activity) {
        this.activity = activity;
        setupDialog();
    }

    // 请求用户钱包积分
    public void requestUserInfo() {
        // Relies on share, which setupDialog assigns; calling this before setupDialog would hit a
        // null share.
        HashMap<String, String> userBearer = new HashMap<>();
        String accessToken = share.getString("access_token", "");
        // The authorization header is built from the stored access_token, which falls back to an
        // empty string when absent.
        userBearer.put("authorization", "Bearer" + accessToken);
        HashMap<String, String> body = new HashMap<>();
        body.put("gameId", dalverexUtil.getInstance().GAME_ID);
        body.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
        body.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
        body.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
        body.put("ssaid", dalverexUtil.getAndroidId(activity));
        body.put("oaid", dalverexUtil.getInstance().OAID);
        body.put("deviceName", dalverexUtil.getInstance().getSystemModel());
        body.put("clientType", "");
        String url = dalverexUtil.getInstance().getUserInfo;
        OkhttpUtil.postHeader(url, userBearer, body, new CallBack() {
            // An error is ignored here, so the placeholder set in setupDialog stays visible.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // The response is not parsed here; it is passed as text to handler, so the JSON
                // work and the view update happen on the handler's thread.
                Bundle bundle = new Bundle();
                bundle.putString("userInfo", response);
                Message message = new Message();
                message.setData(bundle);
                // 101 is the only message code the handler reacts to.
                message.what = 101;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. The field
     * is initialised during construction, so handleMessage runs on the thread that constructed the
     * WalletDialog, whichever thread the network callback uses.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                try {
                    Bundle bundle = msg.getData();
                    String userInfo = bundle.getString("userInfo", "");
                    JSONObject jsonObject = new JSONObject(userInfo);
                    String code = jsonObject.getString("code");
                    // Any code other than "1" is ignored silently, and parse errors are only
                    // printed.
                    if ("1".equals(code)) {
                        JSONObject data_object = jsonObject.getJSONObject("data");
                        // points is read as a string and shown as-is, so a reply whose data holds
                        // 120 shows "120".
                        String points = data_object.getString("points");
                        tvJifen.setText(points);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 启动界面
    public void setupDialog() {
        share = activity.getSharedPreferences("LoginMemory", Activity.MODE_PRIVATE);
        // 初始化钱包对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            //横版
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_wallet"), null);
            builder.setView(dialogView);
            dialog = builder.create();
            Window window = dialog.getWindow();
            // Landscape places the wallet against the left edge at half the screen width and full
            // height; for example, a 2400-pixel-wide screen gives 1200 pixels.
            window.setGravity(Gravity.LEFT);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(1 * activity.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_wallet_ver"), null);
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
        // Cancelling is off, so tapping img_back in onClick is the only way to close the dialog.
        dialog.setCancelable(false);
        // The view lookups run after show(), once the inflated layout is attached to the dialog.
        imgBack = dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        tvJifen = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_jifen_num"));
        imgBack.setOnClickListener(this);
        // This placeholder stays unless a successful reply overwrites it in handler.
        tvJifen.setText("积分获取失败");
        // Called last so that both share and tvJifen are set before any response can arrive.
        requestUserInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "img_back")) {
            dialog.dismiss();
        }
    }
}
