/*
 * Shows a non-cancelable "welcome back" prompt that gives its listener one of two results: 0 when
 * a short countdown runs out, or 1 when the user taps the switch-account button first. The
 * constructor builds and shows the dialog with setupDialog, then starts the countdown. The
 * countdown ticks on a Timer thread, but each step is applied on the UI thread, and the last step
 * dismisses the dialog itself. The greeting text is chosen from the "LoginMemory" preferences by
 * the stored login type.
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
import android.widget.Button;
import android.widget.TextView;

import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 自动登录提示
 */

public class  AutoLoginDialog {
    private Activity activity;
    private AlertDialog dialog;
    private AutoLoginListener listener;
    private Button switchAccountButton;
    private TextView tipView;
    /**
     * Ticks left before the automatic result. Each tick subtracts one before the check, so 3 fires
     * on the third tick: at 0, 1000 and 2000 ms the value becomes 2, 1, 0, about two seconds after
     * the dialog appears.
     */
    private  int countdown = 3; // 初始倒计时时间
    private TimerTask countdownTask;
    /**
     * Static, so it is one field shared by every instance; the last countdown tick and the switch
     * button both cancel it.
     */
    private static Timer timer;
    private SharedPreferences prefs;


    /**
     * With a null listener only a log line is written: no dialog is built, no timer starts and
     * activity stays unset. The dialog has to exist before the countdown starts, because the final
     * tick dismisses it.
     */
    public AutoLoginDialog(final Activity mActivity, AutoLoginListener listener) {

        this.listener = listener;
        if(listener == null){
            LogUtil.k("mAuto_login_Dialog_listener==null");
            return ;
        }
        activity = mActivity;
        setupDialog();
        startCountdown();
    }


    public void startCountdown() {
        timer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the decrement, the listener
                // call and the dismiss are all posted to the UI thread; countdown is only changed
                // there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown == 0) {
                            // 倒计时结束，执行相应操作
                            timer.cancel();
                            listener.onResult(0);
                            dialog.dismiss();
                        }
                    }
                });
            }
        };
        // A zero delay makes the first tick run at once.
        timer.schedule(countdownTask, 0, 1000); // 每秒执行一次
    }

    public void  setupDialog(){
        // This is the same preferences file that the bind, change-phone and switch-account dialogs
        // read.
        prefs = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style","AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // landscape picks the layout: true gives a box one third of the screen wide and two thirds high;
        // false gives one two thirds wide and a quarter high. For example, 1080x2400 pixels gives
        // 720x600 in the false branch.
        boolean landscape = dalverexUtil.getInstance().isLandscape(activity);
        if (landscape) {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_auto_login"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.show();
            // The size is applied after show(), to the window the dialog is now displayed in.
            Window window = dialog.getWindow();
            if (window != null) {
                int width = activity.getResources().getDisplayMetrics().widthPixels * 1 / 3; // 屏幕宽度的三分之一
                int height = activity.getResources().getDisplayMetrics().heightPixels * 2/ 3; // 屏幕高度的三分之二
                window.setLayout(width, height);
            }
        } else {
            View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout","dialog_auto_login_ver"), null);
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null && !landscape) {
                int width = activity.getResources().getDisplayMetrics().widthPixels * 2/3 ; // 屏幕宽度的三分之二
                int height = activity.getResources().getDisplayMetrics().heightPixels * 1/4 ; // 屏幕高度的四分之一
                window.setLayout(width, height);
            }
        }
        // Back and outside taps do not close it, so it ends only through the countdown or the
        // switch button.
        dialog.setCancelable(false);
        // Views are looked up after show(), once the inflated layout has been installed in the
        // dialog.
        switchAccountButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_switch_account"));


        tipView = (TextView) dialog.findViewById(MResource.getIdByName(activity, "id", "tv_auto_login"));
        // Login type "1" greets with Phone_Num, "2" with the stored TapTapName as is, and "3" with
        // Phone_num2; both phone numbers pass through changPhoneNumber first. Any other value,
        // including the "" default, leaves the layout's own text.
        String type = prefs.getString("Auto_login", "");
        if ("1".equals(type)){
            String num = dalverexUtil.changPhoneNumber(prefs.getString("Phone_Num", ""));
            tipView.setText("欢迎回来，" + num);
        } else if ("2".equals(type)){
            String num = prefs.getString("TapTapName", "");
            tipView.setText("欢迎回来，" + num);
        } else if ("3".equals(type)){
            String num = dalverexUtil.changPhoneNumber(prefs.getString("Phone_num2", ""));
            tipView.setText("欢迎回来，" + num);
        }

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled before reporting 1, which stops further ticks, so the
                // countdown cannot also report 0 later.
                timer.cancel();
                dialog.dismiss();
                listener.onResult(1);
            }
        });
    }

    /**
     * onResult is called on the UI thread in both cases: from the posted tick and from the click
     * handler.
     */
    public interface AutoLoginListener{
        public void onResult(int result);
    }

}
