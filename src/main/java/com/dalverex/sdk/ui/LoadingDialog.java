/*
 * Builds a loading dialog from the dialog_loading layout and the MyDialogStyle theme, both
 * resolved by name. The nested Builder collects two cancel flags that default to false and applies
 * them in build(), which returns a new dialog on each call without showing it.
 */
package com.dalverex.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalverex.Jp.utils.MResource;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Despite the parameter name, this sets only the touch-outside flag.
         */
        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public LoadingDialog build() {
            View layout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "dialog_loading"), null);

            LoadingDialog dialog = new LoadingDialog(context, MResource.getIdByName(context, "style", "MyDialogStyle"));
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
