/*
 * Keeps one process-wide list of Bluetooth printer managers, created lazily by the synchronized
 * getInstance. Managers are appended in call order with no duplicate check.
 * getBluetoothPrinterManagements returns the list itself, so a caller's changes alter the shared
 * state.
 */
package com.selretix.clothjxc.newprint;

import java.util.ArrayList;

public class PrinterManagement {

    // 蓝牙打印机管理器集合
    ArrayList<BluetoothPrinterManagement> bluetoothPrinterManagements;

    private static PrinterManagement printerManagement ;

    public static synchronized PrinterManagement getInstance(){
        if (printerManagement == null){
            printerManagement = new PrinterManagement();
        }
        return printerManagement;
    }

    private PrinterManagement() {
        bluetoothPrinterManagements = new ArrayList<>();
    }

    public void addBluetoothPrinterManagement(BluetoothPrinterManagement printerManagement){
        bluetoothPrinterManagements.add(printerManagement);
    }

    public int getPrinterNum(){
        return bluetoothPrinterManagements.size();
    }

    public ArrayList<BluetoothPrinterManagement> getBluetoothPrinterManagements() {
        return bluetoothPrinterManagements;
    }
}
