/*
 * Provides entry points for queuing printer command bytes. A null command list is reported by
 * broadcasting a printTask intent that carries the NoData status. A non-null list is handed to the
 * shared PrinterLiveData instance. isRunning checks whether a service with a given class name
 * appears among the running services.
 */
package com.selretix.clothjxc.newprint;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Vector;

public class PrintJob {
    private static final String TAG = "PrintJob";
    /**
     * The Vector and byte-array overloads behave the same, differing only in how the bytes are
     * held.
     */
    public static void addPrintTask(Vector<Byte> cmdList,Context context){
        Log.d(TAG, "addPrintTask: ");
        if (cmdList==null){
            Intent intent = new Intent();
            intent.setAction("printTask");
            intent.putExtra("printerStatus", BluetoothPrinterManagement.NoData);
            // The broadcast replaces queuing, so receivers registered for the "printTask" action
            // learn that there is nothing to print.
            context.sendBroadcast(intent);
        }else {
            // Queuing is left entirely to the PrinterLiveData singleton; this method only routes
            // the bytes there.
            PrinterLiveData.getInstance().addPrintTask(cmdList);
        }
    }
    public static void addPrintTask(byte[] cmdList,Context context){
        Log.d(TAG, "addPrintTask: ");
        if (cmdList==null){
            Intent intent = new Intent();
            intent.setAction("printTask");
            intent.putExtra("printerStatus", BluetoothPrinterManagement.NoData);
            context.sendBroadcast(intent);
        }else {
            PrinterLiveData.getInstance().addPrintTask(cmdList);
        }
    }
    public static boolean isRunning(Context context, String serviceName) {
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8, getRunningServices is deprecated and returns only the caller's own
        // services, which is still enough to find a service of this app. At most 1000 entries are
        // examined.
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(1000);
        for (int i = 0; i < runningService.size(); i++) {
            // This compares the fully qualified class name exactly, so passing a simple class name
            // never matches.
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

}
