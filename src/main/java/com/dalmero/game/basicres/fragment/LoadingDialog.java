/*
 * Builds a dialog that shows layout_loading_dialog with no title, a transparent window background
 * and no way for the user to close it. The private constructor leaves Builder.create as the only
 * way to get one.
 */
package com.dalmero.game.basicres.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;

import com.dalmero.game.R;

/**
 * Modal, not cancelable progress dialog: a spinner and a short text on a dark box.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(activity);
            // The no-title feature has to be requested before setContentView, because Android
            // rejects window feature requests once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.layout_loading_dialog, null));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
