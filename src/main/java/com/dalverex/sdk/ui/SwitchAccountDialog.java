/*
 * Asks the user to confirm switching account. The constructor shows the dialog first, then copies
 * the logout listener and a switch flag from static fields on dalverexSDK. Confirm logs out of
 * TapTap unless FIRST_START is still true, then branches on the flag. When it is true, the dialog
 * closes and "101" goes to both the SDK's listener and the one passed in; when it is false, a
 * background thread restarts the app every 500 ms. Close and cancel only dismiss the dialog.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverex.Jp.Listeners.OnLogOutListener;
import com.dalverex.Jp.dalverexSDK;
import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;
import com.taptap.sdk.TapLoginHelper;

/**
 *
 * 切换账号弹窗
 */

public class SwitchAccountDialog implements View.OnClickListener {

    private AlertDialog dialog;
    private Button confirmButton ;
    private ImageView closeButton;
    private Activity activity;
    private TextView cancelView;
    private SharedPreferences prefs;
    private OnLogOutListener logOutListener;
    private OnLogOutListener sdkLogOutListener;
    /**
     * Selects what confirm does; it stays false unless loadSdkCallbacks copies a value.
     */
    private Boolean checkFunction = false;


    /**
     * Shows the dialog, then reads the SDK values that confirm uses later.
     */
    public SwitchAccountDialog(Activity mActivity,  OnLogOutListener logOutListener) {
        activity = mActivity;
        this.logOutListener = logOutListener;
        setupDialog();
        loadSdkCallbacks();
    }

    /**
     * These values are read from static fields on dalverexSDK when the dialog is built, so later
     * changes to them are not seen. Any exception leaves checkFunction false.
     */
    public void  loadSdkCallbacks(){
        try {
            sdkLogOutListener = dalverexSDK.mOnLogOutListener ;
            checkFunction = dalverexSDK.mCheckfuction;
            FloatViewService floatServer = dalverexSDK.mFloatViewService;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void  setupDialog(){

        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style","AlertDialog_PopupWindow"));
        builder.setTitle(null);

        // The dialog is centred in both orientations. Landscape makes it a third wide and two
        // thirds high, e.g. 800x720 on a 2400x1080 screen; portrait makes it two thirds wide and a
        // quarter high.
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_change_acount"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                int width = activity.getResources().getDisplayMetrics().widthPixels * 1 / 3;// 屏幕宽度的三分之一
                int height = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3; // 屏幕高度的三分之二
                window.setLayout(width, height);
            }
        } else {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_change_acount_ver"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null ) {
                int width =  activity.getResources().getDisplayMetrics().widthPixels * 2/3; // 屏幕宽度的三分之二
                int height = activity.getResources().getDisplayMetrics().heightPixels * 1/4; // 屏幕高度的四分之一
                window.setLayout(width, height);

            }
        }
        // Back and outside taps do not close it. Close and cancel do, and confirm does only when
        // checkFunction is true.
        dialog.setCancelable(false);
        confirmButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_confirm"));
        closeButton = (ImageView)dialog.findViewById(MResource.getIdByName(activity, "id", "img_close"));
        cancelView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_cancel"));


        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == MResource.getIdByName(activity, "id", "btn_confirm")){

            // FIRST_START defaults to true, so the TapTap logout is skipped when the key was never
            // written.
            boolean isFirst = prefs.getBoolean("FIRST_START", true);
            Log.d("game_sdk", "onClick_isFirst: " + isFirst);
            if (!isFirst) {
                TapLoginHelper.logout();
            }
            // Logs only whether a TapTap access token is still present after the optional logout.
            Log.d("game_sdk", "getCurrentAccessToken1: "+(TapLoginHelper.getCurrentAccessToken() != null));

            if(checkFunction){
                dialog.dismiss();
                // The SDK-wide listener is told before the caller's, and both get the same code
                // and message.
                sdkLogOutListener.click("101","用户点击切换账号");
                logOutListener.click("101","用户点击切换账号");
            }else {
                // The dialog is not dismissed on this path. The thread has no exit: an
                // InterruptedException is printed and the outer loop starts sleeping again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 每隔500毫秒重启应用
                        while (true) {
                            try {
                                while (true) {
                                    Thread.sleep(500);
                                    dalverexUtil.restartApp(activity);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        }
                }).start();

            }

        } else if (v.getId() == MResource.getIdByName(activity, "id", "img_close")){

            // Close and cancel dismiss without logging out or calling either listener.
            dialog.dismiss();

        } else if (v.getId() == MResource.getIdByName(activity, "id", "tv_cancel")){
            dialog.dismiss();
        }
    }
}
