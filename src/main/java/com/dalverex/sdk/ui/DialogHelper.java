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

        public MessageDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context).setTitle("版本更新").setCancelable(false);
        }

        public MessageDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public MessageDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
            builder.setPositiveButton("立即更新", listener);
            return this;
        }

        public MessageDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
            builder.setNegativeButton("以后再说", listener);
            return this;
        }

        public AlertDialog create() {
            return builder.create();
        }
    }
}
