/*
 * Dialog showing the psdk_dialog_loading layout, with the given message set on its text view.
 */
package com.prideza.sdk2;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 带进度圈和提示文字的等待框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.psdk_dialog_loading);
        ((TextView) findViewById(R.id.text)).setText(message);
        // Back presses and outside taps won't close it, so its owner must dismiss it.
        setCancelable(false);
    }
}
