/*
 * Shows a non-cancelable dialog whose one wired control, btn_out_game, ends the process with
 * System.exit(0). The constructor builds and shows it at once; the class offers no other way to
 * close it.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;

public class NonAgeDialog{

    private Activity activity;
    private AlertDialog dialog;
    private Button exitButton;

    public NonAgeDialog(Activity mActivity){
        this.activity = mActivity;
        showDialog();
    }
    public void showDialog() {
        SharedPreferences preferences = activity.getSharedPreferences("LoginMemory",
                Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_nonage"), null));
            dialog = builder.create();
            // Both orientations center the window vertically; only the layout and the size differ.
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
             Resources resourcess = activity.getResources();
            double ScreenWidth = resourcess.getDisplayMetrics().widthPixels;
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;

            // In landscape the dialog takes half the width and two thirds of the height, so
            // 1920x1080 gives 960 x 720.
            int Login_Width = (int) (ScreenWidth * 1/2);
            int Login_Hight = (int) (ScreenHeight*2/3) ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }
        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "dialog_nonage_ver"), null));
            dialog = builder.create();
            dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
             Resources resourcess = activity.getResources();
            double ScreenWidth = resourcess.getDisplayMetrics().widthPixels;
            double ScreenHeight = resourcess.getDisplayMetrics().heightPixels;

            // In portrait it takes two thirds of the width and a quarter of the height, so
            // 1080x2340 gives 720 x 585.
            int Login_Width = (int) (ScreenWidth * 2/3);
            int Login_Hight = (int) (ScreenHeight*1/4) ;
            if (dialogWindow != null) {
                dialogWindow.setLayout(Login_Width,Login_Hight);
            }
        }
        // With cancel off, the back key does nothing, which leaves the exit button as the only way
        // out.
        dialog.setCancelable(false);
        exitButton = (Button) dialog.findViewById(MResource.getIdByName(activity, "id", "btn_out_game"));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ends the whole app process, not just the dialog, so no lifecycle callbacks
                // run after it.
                System.exit(0);
            }
        });
    }
}
