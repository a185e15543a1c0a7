/*
 * Collects a name and ID-card number and submits them for real-name verification, but only when
 * the "ifAuth" preference is "1". Otherwise the constructor reports success at once, syncs play
 * time and shows the login-success toast without any dialog. The submit click rejects an empty
 * field and posts both values with the device fields. On code "1" it stores the returned age,
 * closes the dialog, and either shows NonAgeDialog to a minor or calls success and syncs play
 * time. Other codes call fail and show the server msg. The notice text ends in a coloured link
 * that opens AntiAddictionDialog.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnRealNameListener;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameDialog implements View.OnClickListener {
    private Activity activity;
    private TextView realNameText;
    private EditText nameInput, idCardInput;
    private Button authButton;
    private AlertDialog dialog;
    private SharedPreferences prefs;
    private OnRealNameListener listener;
    /**
     * Hold the trimmed input from the latest submit.
     */
    private String name, idCard;

    /**
     * With a null listener the constructor logs and returns: no dialog appears and nothing is
     * reported. A missing ifAuth reads as "", which takes the immediate-success branch.
     */
    public RealNameDialog(Activity activity, OnRealNameListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (listener == null) {
            LogUtil.k("实名监听失败");
            return;
        }
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        if ("1".equals(prefs.getString("ifAuth", ""))) {
            showDialog();
        } else {
            // success runs synchronously inside the constructor, so the caller's callback fires
            // during the new RealNameDialog call itself.
            listener.success();
            Boolean realname = true;
            String token = prefs.getString("access_token", "");
            dalverexUtil.getInstance().updateGametime(token, activity, realname);
            Toast.makeText(activity, MResource.getIdByName(activity, "string", "login_success"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sized as in PaymentDialog, except that portrait also takes two-thirds of the height; a
     * 2340-pixel-high screen gives 1560.
     */
    public void showDialog() {
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_realname"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            // Shown before the lookups below, because setView content exists only once the dialog
            // is shown.
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int width = displayMetrics.widthPixels * 1 / 2;
                int height = displayMetrics.heightPixels * 2 / 3;
                window.setLayout(width, height);
            }
        } else {
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_realname_ver"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = displayMetrics.heightPixels * 2 / 3;
                window.setLayout(width, height);
            }
        }

        // Not cancelable, and only a code "1" reply dismisses it, so failed or rejected
        // submissions keep it open for another try.
        dialog.setCancelable(false);


        realNameText = dialog.findViewById(MResource.getIdByName(activity, "id", "tv_real_name"));
        nameInput = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_name"));
        idCardInput = dialog.findViewById(MResource.getIdByName(activity, "id", "edt_idcard_num"));
        authButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_promptly_authentication"));
        // Only the submit button gets this class as its click listener.
        authButton.setOnClickListener(this);

        //富文本-指定角标
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("根据国家新闻出版署最新规定，游戏用户需要进行实名认证，否则我们无法为您提供游戏服务查看限制>>");
        // Each tap on the link opens a new AntiAddictionDialog.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                new AntiAddictionDialog(activity);
            }
        };
        // Characters 41 to 47 are the trailing "查看限制>>" of the 47-character notice; changing the
        // text means recounting the start or the link lands on the wrong words.
        spannableStringBuilder.setSpan(clickableSpan, 41, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is set again below after the colour span is added, and the later call decides
        // what is displayed.
        realNameText.setText(spannableStringBuilder);

        // Same start as the clickable span, so the colour runs from offset 41 to the end of the
        // text (47), tinting exactly the link.
        int mStart = 41;
        int mEnd = spannableStringBuilder.toString().length();
        ForegroundColorSpan mColorSpan = new ForegroundColorSpan(Color.parseColor("#ec4e1f"));
        spannableStringBuilder.setSpan(mColorSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        realNameText.setMovementMethod(LinkMovementMethod.getInstance());
        realNameText.setText(spannableStringBuilder);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "btn_promptly_authentication")) {
            // Both values are trimmed, so input of only spaces counts as empty.
            name = nameInput.getText().toString().trim();
            idCard = idCardInput.getText().toString().trim();

            // The token is read on each click and is used both in the header and in the later
            // play-time update.
            String token = prefs.getString("access_token", "");

            // The name is checked first; if both fields are empty only the name toast shows, and
            // nothing is sent.
            if (name.equals("")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_name"), Toast.LENGTH_SHORT).show();
                return;
            } else if (idCard.equals("")) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "please_put_IDcard_num"), Toast.LENGTH_SHORT).show();
                return;
            }
            HashMap<String, String> headParams = new HashMap<>();
            headParams.put("authorization", "Bearer" + token);

            HashMap<String, String> bodyHashMap = new HashMap<>();
            bodyHashMap.put("name", name);
            bodyHashMap.put("idCard", idCard);
            bodyHashMap.put("gameId", dalverexUtil.getInstance().GAME_ID);
            bodyHashMap.put("gameKey", dalverexUtil.getInstance().CLIENT_SECRET);
            bodyHashMap.put("gameVersion", dalverexUtil.getInstance().getVersionName(activity));
            bodyHashMap.put("sdkVersion", dalverexUtil.getInstance().SdkVersion);
            bodyHashMap.put("ssaid", dalverexUtil.getAndroidId(activity));
            bodyHashMap.put("oaid", dalverexUtil.getInstance().OAID);
            bodyHashMap.put("deviceName", dalverexUtil.getInstance().getSystemModel());
            bodyHashMap.put("clientType", "");
            // Only the key sets are logged, so the name and ID number do not reach the log.
            Log.d("game_sdk", "onClick_bodyHashMap: " + bodyHashMap.keySet());
            Log.d("game_sdk", "onClick_headParams: " + headParams.keySet());

            OkhttpUtil.postHeader(dalverexUtil.getInstance().Realname, headParams, bodyHashMap, new CallBack() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure only shows a toast; the dialog stays open and the listener
                    // is not called.
                    Toast.makeText(activity, MResource.getIdByName(activity, "string", "network_error"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String code = jsonObject.getString("code");
                        if ("1".equals(code)) {
                            // On code "1" the dialog closes; the listener fires only once the age
                            // check below lets the player in.
                            dialog.dismiss();
                            Toast.makeText(activity, MResource.getIdByName(activity, "string", "realname_success"), Toast.LENGTH_SHORT).show();

                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            String age = dataObject.getString("age");
                            int ageNum = Integer.parseInt(age);
                            // The age is stored as received, after parseInt has accepted it; a
                            // non-numeric age throws before this write.
                            prefs.edit().putString("age", age).commit();

                            // This value is only logged; the condition below calls compareTime
                            // again.
                            boolean compareTime = dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00");
                            Log.d("game_sdk", "onResponse_compareTime: " + compareTime);

                            // Ages 1 to 17 outside the 20:00 to 21:00 window get the restriction
                            // dialog, no success and no play-time update; age 0 or below counts as
                            // adult here.
                            if(ageNum>0 && ageNum<18 && !dalverexUtil.getInstance().compareTime("20:00:00", "21:00:00")) {
                                // 未成年且不在20:00-21:00时段内，弹出限制提示
                                NonAgeDialog nonAgeDialog = new NonAgeDialog(activity);
                            }else {
                                // success fires before play time is synced, using the token read
                                // at click time.
                                listener.success();
                                Boolean realname = true;
                                dalverexUtil.getInstance().updateGametime(token,activity,realname);
                            }

                        } else {
                            // fail fires before msg is read, so the listener is told even when the
                            // reply has no msg; the dialog stays open.
                            listener.fail();
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // If parsing fails after a code "1" reply, the dialog is already dismissed
                        // and the listener gets neither success nor fail.
                        e.printStackTrace();
                    }
                }
            });
        }

    }
}
