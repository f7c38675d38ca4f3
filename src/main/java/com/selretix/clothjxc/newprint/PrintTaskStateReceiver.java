/*
 * Turns printer-status broadcasts into user feedback. Each status is first pushed to
 * PrinterStateLiveData and then mapped to a toast, while the connection states also show or hide
 * the blocking progress dialog built in the constructor. The is_show_dialog flag links the
 * connecting case, which shows the dialog, to the connected and failed cases, which dismiss it
 * only if it was shown. When a connection succeeds while PrinterLiveData still holds bytes, the
 * receiver sets that shared live data to status 2, which the log labels a reprint, so its
 * observers can print again.
 */
package com.selretix.clothjxc.newprint;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selretix.clothjxc.print.PrinterStateLiveData;

import java.util.Vector;

public class PrintTaskStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PrintStateReceiver";

    Context context;
    AppCompatActivity activity;
    ProgressDialog waitingDialog; // 等待对话框
    boolean is_show_dialog; // 是否显示对话框
    Vector<Byte> data; // 数据

    @Override
    public void onReceive(Context context, Intent intent) {
        int printerStatus = intent.getIntExtra("printerStatus", 0);
        // The state is published before the switch, so observers see every status, including
        // values that no case below handles.
        PrinterStateLiveData.getInstance().setState(printerStatus);
        switch (printerStatus) {
            case BluetoothPrinterManagement.onPrinterConnecting: // 请求连接打印机
                // The toast and dialog are skipped while the activity is finishing, so no window
                // is opened for a screen that is closing.
                if (!activity.isFinishing()) {
                    Toast.makeText(context, "正在连接蓝牙打印机", Toast.LENGTH_SHORT).show();
                    waitingDialog.show();
                    is_show_dialog = true;
                }
                break;
            case BluetoothPrinterManagement.onPrinterConnected: // 连接成功
                Toast.makeText(context, "蓝牙打印机已经连接", Toast.LENGTH_SHORT).show();
                if (is_show_dialog) waitingDialog.dismiss();
                if (PrinterLiveData.getInstance().getData()!=null){
                    Log.d(TAG, "onReceive: 重新打印");
                    PrinterLiveData.getInstance().setStatus(2);
                }
                break;
            case BluetoothPrinterManagement.onPrinterDisconnect: // 蓝牙断开
                Toast.makeText(context, "蓝牙打印机已经断开", Toast.LENGTH_SHORT).show();
                break;

            case BluetoothPrinterManagement.PrinterConnectFail: // 连接失败
                Toast.makeText(context, "连接蓝牙打印机失败，请检查打印机", Toast.LENGTH_SHORT).show();
                if (is_show_dialog) waitingDialog.dismiss();
                break;
            case BluetoothPrinterManagement.Printing: // 打印中
                Toast.makeText(context, "正在打印", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothPrinterManagement.PrintFail: // 打印机出错
                Toast.makeText(context, "打印错误，请检查打印机是否正常！", Toast.LENGTH_SHORT).show();
                break;
            case BluetoothPrinterManagement.NoData: // 没有需要打印的数据
                Toast.makeText(context, "没有需要打印的数据，请检查！", Toast.LENGTH_SHORT).show();
                break;
        }

        Log.d(TAG, "onReceive: " + printerStatus);
    }


    public PrintTaskStateReceiver(Context context, AppCompatActivity activity) {
        this.context = context;
        this.activity = activity;
        this.is_show_dialog = false;
        // The dialog cannot be cancelled by the user, so it stays up until a connected or failed
        // status dismisses it.
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setTitle("连接蓝牙打印机");
        waitingDialog.setMessage("正在连接蓝牙打印机，请确认蓝牙打印机电源已经打开");
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
    }

    public Vector<Byte> getData() {
        return data;
    }

    public void setData(Vector<Byte> data) {
        this.data = data;
    }
}
