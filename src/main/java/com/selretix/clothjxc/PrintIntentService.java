/*
 * Registers a printer connection listener once per process. The listener copies connection events
 * into the first entry of the shared printer-management list and broadcasts each event with action
 * "printTask" and a "printerStatus" extra. onHandleIntent runs on the worker thread and only calls
 * monitorPrinterStatus. The static listener field stops later starts from registering a second
 * listener.
 */
package com.selretix.clothjxc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import com.prideza.sdk2.ConnectionListener;
import com.prideza.sdk2.Printer;
import com.selretix.clothjxc.newprint.BluetoothPrinterManagement;
import com.selretix.clothjxc.newprint.PrinterManagement;

public class PrintIntentService extends IntentService {
    private static final String TAG = "PrintIntentService";
    /**
     * This field is static, so it outlives each service instance and keeps registration to one
     * listener per process.
     */
    private static ConnectionListener sConnectionListener;

    public PrintIntentService() {
        super("PrintIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "onHandleIntent: 启动服务");
        monitorPrinterStatus();
    }

    private void monitorPrinterStatus(){
        if (sConnectionListener != null) {
            return;
        }
        // The application context is captured because the listener keeps firing after the service
        // stops, and IntentService stops itself once its queued intents are handled.
        final Context appContext = getApplicationContext();
        sConnectionListener = new ConnectionListener() {
            @Override
            public void onPrinterConnected(Printer printer) {
                //监听打印机连接成功事件
                Log.d(TAG, "onPrinterConnected: 连接成功");
                // The list must hold at least one entry when a connect event arrives. Index 0 is
                // the printer being tracked.
                BluetoothPrinterManagement bluetoothPrinterManagement = PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0);
                bluetoothPrinterManagement.setStatus(BluetoothPrinterManagement.onPrinterConnected);
                //发送广播，告知连接成功
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.onPrinterConnected);
                appContext.sendBroadcast(intent);
            }

            @Override
            public void onPrinterConnectFail(Printer printer) {
                //监听打印机连接失败事件
                Log.d(TAG, "onPrinterConnected: 连接失败");
                BluetoothPrinterManagement bluetoothPrinterManagement = PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0);
                bluetoothPrinterManagement.setStatus(BluetoothPrinterManagement.PrinterConnectFail);
                //发送广播，告知连接失败
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.PrinterConnectFail);

                appContext.sendBroadcast(intent);
            }

            @Override
            public void onPrinterDisconnect(Printer printer) {
                //监听打印机断开连接事件
                Log.d(TAG, "onPrinterDisconnect: 断开连接");
                //发送广播，告知断开连接
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.onPrinterDisconnect);
                appContext.sendBroadcast(intent);
                // Any still-connected printer whose name matches the tracked printer is
                // disconnected explicitly.
                for (Printer mmprinter : Printer.getConnectedPrinters()) {
                    if (mmprinter.getPrinterDevice().getPrinterName().equals(PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0).getBluetoothPrinterDevice().getPrinterName())) {
                        mmprinter.disconnect();
                    }
                }
                // Clearing the list means the next connect or fail event needs a fresh entry at
                // index 0 to read.
                PrinterManagement.getInstance().getBluetoothPrinterManagements().clear();
            }
        };
        Printer.addConnectionListener(sConnectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
