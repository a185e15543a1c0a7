/*
 * Shows a popup that cannot be cancelled as soon as it is constructed, and only a tap on the back
 * image closes it. The constructor calls setupDialog, which picks a landscape or portrait layout,
 * then creates, shows and sizes the AlertDialog before it hooks up the back image. onClick looks
 * up the same "img_back" resource id and dismisses the dialog when the ids match.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;

public class AntiAddictionDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;
    private ImageView imgBack;

    public AntiAddictionDialog(Activity activity) {
        this.activity = activity;
        setupDialog();
    }

    // 启动界面
    public void setupDialog() {

        // 初始化防沉迷对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, MResource.getIdByName(activity, "style", "AlertDialog_PopupWindow"));
        builder.setTitle(null);
        if (dalverexUtil.getInstance().isLandscape(activity)) {
            //横版
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_anti_addiction_fcm"), null);
            builder.setView(dialogView);
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER_VERTICAL);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Landscape sizing is half the screen width by two thirds of the height, so a
                // 2400x1080 display gives a 1200x720 window. The size is applied after show().
                dialogWindow.setLayout(1 * activity.getResources().getDisplayMetrics().widthPixels / 2, 2 * activity.getResources().getDisplayMetrics().heightPixels / 3);
            }
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(MResource.getIdByName(activity, "layout", "dialog_anti_addiction_fcm_ver"), null);
            builder.setView(dialogView);
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Portrait spans the full width and two thirds of the height, and the window sits
                // at the bottom edge.
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 2 * activity.getResources().getDisplayMetrics().heightPixels / 3);
            }
        }
        // The back key and outside touches no longer dismiss the dialog, so the img_back tap in
        // onClick is this class's only way to close it.
        dialog.setCancelable(false);
        // The lookup runs after show(), once the inflated view is attached to the dialog.
        imgBack = dialog.findViewById(MResource.getIdByName(activity, "id", "img_back"));
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName(activity, "id", "img_back")) {
            dialog.dismiss();
        }
    }
}
