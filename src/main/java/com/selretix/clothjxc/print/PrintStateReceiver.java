/*
 * Receives printer state broadcasts, publishes each state code to the shared PrinterStateLiveData
 * singleton, shows a toast for the known codes and logs every code. When state 1152 arrives it
 * sends the vector cached through setData to device manager index 1, so setData must be called
 * before that state arrives.
 */
package com.selretix.clothjxc.print;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Vector;

public class PrintStateReceiver extends BroadcastReceiver {


    private static final String TAG = "PrintStateReceiver";
    Context context;
    Vector<Byte> data;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra becomes 0, which matches no case and is only published and logged.
        int state = intent.getIntExtra("state", 0);
        PrinterStateLiveData.getInstance().setState(state);
        switch (state) {
            case 576:
                Toast.makeText(context, "连接蓝牙打印机失败，请检查打印机", Toast.LENGTH_SHORT).show();
                break;
            case 288:
                Toast.makeText(context, "正在连接蓝牙打印机", Toast.LENGTH_SHORT).show();
                break;
            case 144:
                Toast.makeText(context, "蓝牙打印机已经断开", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(context, "正在打印", Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(context, "打印错误，请检查打印机是否正常！", Toast.LENGTH_SHORT).show();
                break;
            case 1152:
                // 打印完成后发送缓存的数据
                try {
                    // Any exception from looking up or sending is caught and logged instead of
                    // escaping onReceive.
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers(context,2)[1].sendDataImmediately2(data);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.d(TAG, "onReceive: 异常");
                }
                break;

        }
        Log.d(TAG, "onReceive: "+state);
    }

    private void showWaitingDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("我是一个等待Dialog");
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);// 必须调用dialog.cancel()方能取消等待Dialog
        dialog.show();
    }

    /**
     * The stored context is used only by showWaitingDialog; onReceive uses the context it is
     * given.
     */
    public PrintStateReceiver(Context context) {
        this.context = context;
    }
    public Vector<Byte> getData() {
        return data;
    }

    public void setData(Vector<Byte> data) {
        this.data = data;
    }
}
