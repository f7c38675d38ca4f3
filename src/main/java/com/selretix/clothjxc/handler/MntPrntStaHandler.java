/*
 * Updates a print button and reports a failed printer connection from messages posted to the given
 * looper, which must be the main looper because it touches views. Message 1 carries a "time"
 * string and an "is_opened" flag. With type 1 the button shows 连接中 plus the time until the printer
 * opens, then becomes an enabled 打印 button; any other type only enables the button once it opens.
 * Message 2 re-enables the button, resets its text to 打印 and shows a dismissible alert. Any other
 * what value does nothing.
 */
package com.selretix.clothjxc.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

public class MntPrntStaHandler extends Handler {
    private static final String TAG = "MntPrntStaHandler";
    Button button;
    int type;
    Context context;

    public MntPrntStaHandler(@NonNull Looper looper, Button button, int type, Context context) {
        super(looper);
        this.button = button;
        this.type = type;
        this.context = context;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {

        switch (msg.what){
            case 1:
                if (type==1){
                    // The countdown text is set first, so on the message that reports the printer
                    // open it is straight away replaced by 打印.
                    button.setText("连接中"+msg.getData().getString("time"));
                    if (msg.getData().getBoolean("is_opened")){
                        button.setEnabled(true);
                        button.setText("打印");
                    }
                    return;
                }
                if (msg.getData().getBoolean("is_opened")){
                    button.setEnabled(true);
                    return;
                }
                break;

            case 2:
                button.setEnabled(true);
                if (button instanceof Button){
                    button.setText("打印");
                }
                Log.d(TAG, "handleMessage: ");


                // The builder needs a context that can show a window, such as an Activity, or show
                // fails.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("无法连接打印机");
                builder.setMessage("请检查打印机是否开机或者状态是否正常！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

        }

    }
}
