/*
 * Shows the floating-menu dialog, with entries for switching account, settings, wallet, customer
 * service and hiding the floating view, and fills in the user line from login state kept in
 * LoginMemory. After the views are set up, it requests customer-service data for the current game
 * and stores the account, pay, game and qq texts, which the customer-service dialog reads later. A
 * menu tap either opens another dialog on top, closes this menu first, or shows a toast for
 * entries that have no handler of their own.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverex.Jp.Listeners.CallBack;
import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.OkhttpUtil;
import com.dalverex.Jp.utils.dalverexUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private Activity activity;
    private TextView changeAccountText,settingText,userInfoText,moneyText,kefuText,
            activityText,welfareText,hideFloatText;
    private ImageView backImage;
    private LinearLayout walletLayout;
    /**
     * Set in showDialog before loadCustomerInfo runs, so the response callback always finds it
     * assigned.
     */
    private SharedPreferences preferences;

    public FloatDialog(Activity activity) {
        this.activity = activity;
        showDialog();
    }

    /**
     * Sends a GET for the customer-service entry of GAME_ID, appended to the Customer base. The
     * response arrives after showDialog returns, so a customer-service dialog opened before that
     * shows the values stored earlier. Errors are ignored, and the stored values stay as they
     * were.
     */
    public void loadCustomerInfo(){
        OkhttpUtil.get(dalverexUtil.getInstance().Customer+dalverexUtil.getInstance().GAME_ID, new CallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject json = new JSONObject(response);
                    String loginCode = json.getString("code");
                    // Only code "1" updates storage. A missing data object or key throws
                    // JSONException, and then nothing is written because commit is never reached.
                    if ("1".equals(loginCode)) {
                        JSONObject data = json.getJSONObject("data");
                        SharedPreferences.Editor editor =preferences.edit();
                        editor.putString("account",data.getString("account"));
                        editor.putString("pay",data.getString("pay"));
                        editor.putString("game",data.getString("game"));
                        editor.putString("qq",data.getString("qq"));
                        // commit writes all four values together and synchronously.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showDialog() {
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,MResource.getIdByName(activity,"style","AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // Same sizing as the other dialogs: in landscape, half the screen width docked left; in
        // portrait, two thirds of the height docked at the bottom, applied after show().
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_float"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.LEFT);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                dialogWindow.setLayout(activity.getResources().getDisplayMetrics().widthPixels*1/2, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_float_ver"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow1=dialog.getWindow();
            if(dialogWindow1!=null){
                dialogWindow1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,activity.getResources().getDisplayMetrics().heightPixels*2/3);
            }
        }
        // Only the back image, settings, account switch and hide entries close the menu.
        dialog.setCancelable(false);
        changeAccountText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_change_account"));
        settingText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_setting"));
        userInfoText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_userinfo"));
        moneyText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_money"));
        kefuText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_kefu"));
        activityText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_youxidongtai"));
        welfareText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_fuli"));
        hideFloatText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_hide_float"));
        backImage=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_back"));
        walletLayout=(LinearLayout) dialog.findViewById(MResource.getIdByName(activity,"id","layout_qianbao"));

        // userInfoText and walletLayout get no listener. activityText and welfareText fall through
        // to the in-development toast in onClick.
        settingText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);
        moneyText.setOnClickListener(this);
        kefuText.setOnClickListener(this);
        activityText.setOnClickListener(this);
        hideFloatText.setOnClickListener(this);
        welfareText.setOnClickListener(this);

        //获取本地数据的key，更新view
        String status = preferences.getString("Auto_login","");
        // The wallet row shows only when show_jifen is "1"; any other or missing value hides it.
        String isShow = preferences.getString("show_jifen","");
        if ("1".equals(isShow)) {
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            walletLayout.setVisibility(View.GONE);
        }
        // Auto_login picks the user label: "1" shows Phone_Num passed through changPhoneNumber,
        // "2" shows a stored name, and "3" shows the Phone_num2 number saved after a password
        // change. Any other value keeps the layout's own text.
        if ("1".equals(status)) {
            String user = dalverexUtil.changPhoneNumber(preferences.getString("Phone_Num",""));
            userInfoText.setText(user);
        } else if ("2".equals(status)) {
            String userName = preferences.getString("TapTapName","") ;
            userInfoText.setText(userName);
        } else if("3".equals(status)){
            String user = dalverexUtil.changPhoneNumber(preferences.getString("Phone_num2",""));
            userInfoText.setText(user);
        }
        //获取游戏客服信息
        loadCustomerInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "tv_change_account")){
            // The account-switch dialog opens on top. This menu closes only when that dialog
            // reports code "101", and other codes are ignored.
            new SwitchAccountDialog(activity, new OnLogOutListener() {
                @Override
                public void click(String code, String msg) {
                    if (code.equals("101")) {
                        Log.d("game_sdk", "Change_acount_dialog_click: ");
                        dialog.dismiss();
                    }
                }
            });
        } else if (v.getId() == MResource.getIdByName(activity, "id", "img_back")) {
            dialog.dismiss();
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_setting")) {
            // Settings replaces the menu, which is dismissed before the new dialog is created.
            // Wallet and customer service open on top and keep the menu behind them.
            dialog.dismiss();
            new PersonSettingDialog(activity);
        } else if(v.getId()==MResource.getIdByName(activity,"id","tv_money")){
            new WalletDialog(activity);
        } else if(v.getId()==MResource.getIdByName(activity,"id","tv_kefu")){
            new CustomerServiceDialog(activity);
        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_hide_float")) {
            try {
                // An error while removing the floating view is printed, and the menu is still
                // dismissed.
                dalverexSDK.getInstance().destroyFloatingView();
            }catch (Exception e){
                e.printStackTrace();
            }
            dialog.dismiss();
        } else {
            // The activity and welfare entries reach this branch, since they have listeners but no
            // branch of their own.
            Toast.makeText(activity, "功能开发中", Toast.LENGTH_SHORT).show();
        }
    }
}
