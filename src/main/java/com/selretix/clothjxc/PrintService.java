/*
 * Prints byte data delivered through the shared PrinterLiveData, acting as its own LifecycleOwner
 * so it can observe that data. A type 1 event carries data: it prints at once if a printer is
 * connected. Otherwise the data is kept, the Bluetooth connection screen opens, and status becomes
 * 2. A type 2 event prints the kept data only while status is 2. Print progress and connection
 * changes are broadcast with action "printTask" and a "printerStatus" extra.
 */
package com.selretix.clothjxc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.prideza.sdk2.ConnectionListener;
import com.prideza.sdk2.Printer;
import com.prideza.sdk2.PrinterResponse;
import com.prideza.sdk2.model.Instruction;
import com.selretix.clothjxc.newprint.BluetoothPrinterManagement;
import com.selretix.clothjxc.newprint.PrinterLiveData;
import com.selretix.clothjxc.newprint.PrinterManagement;
import com.selretix.clothjxc.newprint.PrinterViewModel;

import java.io.IOException;
import java.util.List;

public class PrintService extends Service implements LifecycleOwner {
    private static final String TAG = "PrintService";
    MyBind myBind;
    PrinterViewModel printerViewModel;
    /**
     * 0 means idle and 2 means a job is waiting for a printer connection. MyBind reads this value.
     */
    int status = 0;
    /**
     * Holds the bytes from the last type 1 event until they are printed.
     */
    byte[] printData;
    private LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
        printerViewModel = new PrinterViewModel();
        // Checking for active observers keeps a second service instance from adding another
        // observer and another connection listener.
        if (!PrinterLiveData.getInstance().hasActiveObservers()) {
            Log.d(TAG, "onCreate: 观察打印数据");
            initLiveDataObserver();
            monitorPrinterStatus();
        }
    }

    private void initLiveDataObserver(){
        // The observer stays inactive until onStart moves the registry to STARTED. LiveData then
        // delivers the latest value it holds.
        printerViewModel.getPrinterLiveData().observe(this, new Observer<PrinterLiveData>() {
            @Override
            public void onChanged(PrinterLiveData printerLiveData) {
                Log.d(TAG, "onChanged: " + printerLiveData);
                Log.d(TAG, "onChanged: 有打印任务来了");
                switch (printerLiveData.getType()){
                    case 1:
                        Log.d(TAG, "onChanged: case 1打印");
                        printData = printerLiveData.getData();
                        // With no printer connected, the job is kept and the connection screen is
                        // opened. NEW_TASK is needed because the screen is started from a service.
                        if (Printer.getConnectedPrinters().size() == 0) {
                            // 无已连接打印机时先打开蓝牙连接页面，连接后再打印
                            Intent intent = new Intent(PrintService.this, BlueToothActivityNew.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            status = 2;
                        } else {
                            print(printData);
                        }
                        break;
                    case 2:
                        Log.d(TAG, "onChanged: case 2打印");
                        // Only a deferred job is printed. A type 2 event that arrives while status
                        // is 0 does nothing.
                        if (status == 2) {
                            print(printData);
                        }
                        break;
                }
            }
        });
    }

    /**
     * synchronized keeps two print calls from writing to the printer at the same time.
     */
    private synchronized void print(final byte[] data) {
        final List<Printer> connectedPrinters = Printer.getConnectedPrinters();
        try {
            Intent intent = new Intent();
            intent.setAction("printTask");
            intent.putExtra("printerStatus", BluetoothPrinterManagement.Printing);
            sendBroadcast(intent);
            // Sends the data to the first connected printer only.
            connectedPrinters.get(0).print(data);
            // The printer's reply is only logged.
            connectedPrinters.get(0).getPrinterInstruction(new PrinterResponse<Instruction>() {
                @Override
                public void onPrinterResponse(Instruction instruction) {
                    Log.d(TAG, "onPrinterResponse: " + instruction);
                }
            });
            // Clearing the data and resetting status to 0 stops a later type 2 event from printing
            // the same job again.
            printData = null;
            status = 0;
        } catch (IOException e) {
            // On failure, printData and status keep their values, so a deferred job with status 2
            // can still be printed by the next type 2 event.
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("printTask");
            intent.putExtra("printerStatus", BluetoothPrinterManagement.PrintFail);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);

        // Moves the lifecycle to STARTED on each start, which activates the LiveData observer.
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBind;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    private void monitorPrinterStatus(){
        // This registration has no static guard. The observer check in onCreate is what prevents
        // duplicates.
        Printer.addConnectionListener(new ConnectionListener() {
            @Override
            public void onPrinterConnected(Printer printer) {
                //监听打印机连接成功事件
                Log.d(TAG, "onPrinterConnected: 连接成功");
                BluetoothPrinterManagement bluetoothPrinterManagement = PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0);
                bluetoothPrinterManagement.setStatus(BluetoothPrinterManagement.onPrinterConnected);
                //发送广播，告知连接成功
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.onPrinterConnected);
                sendBroadcast(intent);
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

                sendBroadcast(intent);
            }

            @Override
            public void onPrinterDisconnect(Printer printer) {
                //监听打印机断开连接事件
                Log.d(TAG, "onPrinterDisconnect: 断开连接");
                //发送广播，告知断开连接
                Intent intent = new Intent();
                intent.setAction("printTask");
                intent.putExtra("printerStatus", BluetoothPrinterManagement.onPrinterDisconnect);
                sendBroadcast(intent);
                for (Printer mmprinter : Printer.getConnectedPrinters()) {
                    // Index 0 of the management list must still be present when this runs.
                    if (mmprinter.getPrinterDevice().getPrinterName().equals(PrinterManagement.getInstance().getBluetoothPrinterManagements().get(0).getBluetoothPrinterDevice().getPrinterName())) {
                        mmprinter.disconnect();
                    }
                }
                // Clearing the list means a new entry must be added before the next connect or
                // fail event reads index 0.
                PrinterManagement.getInstance().getBluetoothPrinterManagements().clear();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    class MyBind extends Binder
    {
        /**
         * Lets a bound client read whether a print job is waiting for a printer connection.
         */
        public int getStatus(){
          return status;
        }
    }
}
