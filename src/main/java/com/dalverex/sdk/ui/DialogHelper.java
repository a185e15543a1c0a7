/*
 * Builds a non-cancelable update prompt whose buttons run only the caller's listeners, so a
 * listener can leave the prompt up. create() must come after the button setters it is meant to
 * honor.
 */
package com.dalverex.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 更新提示框
 */
public class DialogHelper {

    public static class MessageDialogBuilder {
        private final AlertDialog.Builder builder;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public MessageDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context).setTitle("版本更新").setCancelable(false);
        }

        public MessageDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public MessageDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            // The null listener still makes the button exist; the stored listener is attached
            // after creation.
            builder.setPositiveButton("立即更新", null);
            return this;
        }

        public MessageDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            builder.setNegativeButton("以后再说", null);
            return this;
        }

        /** 按钮只调用各自的监听，提示框是否关闭由监听决定（强制更新时一直保留） */
        public AlertDialog create() {
            AlertDialog dialog = builder.create();
            // The dialog must be created before getButton returns the buttons. The listeners set
            // next replace the default handling, which would dismiss the prompt.
            dialog.create();
            onlyCall(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
            onlyCall(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
            return dialog;
        }

        private static void onlyCall(AlertDialog dialog, int which, DialogInterface.OnClickListener listener) {
            if (listener != null) {
                // Calling the listener directly skips the dismissal the dialog's own click
                // handling does.
                dialog.getButton(which).setOnClickListener(v -> listener.onClick(dialog, which));
            }
        }
    }
}
