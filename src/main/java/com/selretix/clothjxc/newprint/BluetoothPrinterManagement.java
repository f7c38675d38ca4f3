/*
 * Pairs a printer device from the printing SDK with an integer status drawn from the constants
 * below. It only stores these two values. The same codes are used elsewhere, for example when
 * PrintJob broadcasts NoData for a missing command list.
 */
package com.selretix.clothjxc.newprint;

import com.prideza.sdk2.model.BluetoothPrinterDevice;

/**
 * 蓝牙已配对设备连接情况管理类
 */
public class BluetoothPrinterManagement {
    /**
     * These status codes run from 1 to 7 and cover connection states, print progress and failures,
     * and the no-data case.
     */
    public static final int onPrinterConnecting=1;
    public static final int onPrinterConnected=2;
    public static final int onPrinterDisconnect=3;
    public static final int PrinterConnectFail=4;
    public static final int Printing=5;
    public static final int PrintFail=6;
    public static final int NoData=7;


    private BluetoothPrinterDevice bluetoothPrinterDevice;
    /**
     * This holds one of the constants above. A new instance starts at 0, which matches none of
     * them, until setStatus is called.
     */
    private int status;


    public BluetoothPrinterDevice getBluetoothPrinterDevice() {
        return bluetoothPrinterDevice;
    }

    public void setBluetoothPrinterDevice(BluetoothPrinterDevice bluetoothPrinterDevice) {
        this.bluetoothPrinterDevice = bluetoothPrinterDevice;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BluetoothPrinterManagement{" +
                "bluetoothPrinterDevice=" + bluetoothPrinterDevice +
                ", status=" + status +
                '}';
    }
}
