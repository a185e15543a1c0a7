/*
 * Owns one ImageView that show adds to the activity's window once and afterwards only makes
 * visible. hide leaves the view in the window. destroy removes it, so a later show adds it again.
 * The added flag keeps show and destroy in step.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalverex.Jp.service.FloatViewService;
import com.dalverex.Jp.utils.LogUtil;
import com.dalverex.Jp.utils.MResource;

/**
 * 悬浮球：a small window at the left edge over the activity; a tap opens the float menu.
 */
public class FloatView {
    private final Activity activity;
    private final FloatViewService service;
    private final ImageView ballView;
    private boolean added = false;

    public FloatView(Activity activity, FloatViewService service) {
        this.activity = activity;
        this.service = service;
        ballView = new ImageView(activity);
        ballView.setId(MResource.getIdByName(activity, "id", "float_ball"));
        ballView.setImageResource(MResource.getIdByName(activity, "drawable", "float_ball"));
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new FloatDialog on the activity.
                new FloatDialog(FloatView.this.activity);
            }
        });
    }

    public void show() {
        if (!added) {
            // 48 dp in pixels: a density of 3 gives a square of 144 px.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            // An application window goes through the activity's window manager, and not-focusable
            // keeps keys and input going to the game beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            activity.getWindowManager().addView(ballView, params);
            added = true;
            LogUtil.k("悬浮球添加 service=" + service);
        }
        ballView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        ballView.setVisibility(View.GONE);
    }

    public void destroy() {
        if (added) {
            activity.getWindowManager().removeViewImmediate(ballView);
            added = false;
        }
    }
}
