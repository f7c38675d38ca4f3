package com.selretix.clothjxc.cmnwgt;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's common dialogs. Both may be called from any thread; the dialog is shown on the UI
 * thread.
 */
public class DlgWgt {

    /**
     * Shows a message with one button that closes it.
     */
    public static void showDialogAlert(Context context, String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGone(context)) return;
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Shows a message whose 确定 button closes the activity; with buttons 2 a 取消 button
     * closes only the dialog.
     */
    public static void showDialogSave(Activity activity, String msg, int buttons) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isGone(activity)) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
                if (buttons >= 2) {
                    builder.setNegativeButton("取消", null);
                }
                builder.show();
            }
        });
    }

    /** An activity that is closing or closed has no window left to show a dialog in. */
    public static boolean isGone(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
