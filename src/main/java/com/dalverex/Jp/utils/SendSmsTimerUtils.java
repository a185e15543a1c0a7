/*
 * Nothing on the button changes until start() is called. Each tick then redraws the button, and
 * the finish restores it.
 */
package com.dalverex.Jp.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on the get-code button: disabled, "N秒" on the counting background, then enabled
 * again with the Get_PhoneCode text on the ready background.
 */
public class SendSmsTimerUtils extends CountDownTimer {
    private final Activity activity;
    private final Button button;
    private final int readyBackground;
    private final int countingBackground;

    public SendSmsTimerUtils(Activity activity, Button button, long millisInFuture, long interval, int readyBackground, int countingBackground) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.button = button;
        this.readyBackground = readyBackground;
        this.countingBackground = countingBackground;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        button.setBackgroundResource(countingBackground);
        // Rounds up to whole seconds so the label never shows 0 while time remains: 59001 ms gives
        // (59001 + 999) / 1000 = 60, and 1 ms gives 1.
        button.setText((millisUntilFinished + 999) / 1000 + "秒");
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setBackgroundResource(readyBackground);
        // The text is looked up by name, so a Get_PhoneCode string must exist in the game's
        // resources.
        button.setText(MResource.getIdByName(activity, "string", "Get_PhoneCode"));
    }
}
