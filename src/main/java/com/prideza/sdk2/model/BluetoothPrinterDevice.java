/*
 * Wraps a Bluetooth device together with the signal strength it was found with; rssi is used only
 * in toString.
 */
package com.prideza.sdk2.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * 蓝牙打印机
 */
public class BluetoothPrinterDevice extends PrinterDevice {
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;

    public BluetoothPrinterDevice(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * 设备名，读不到名字（无名或没有蓝牙权限）时为蓝牙地址
     */
    @Override
    public String getPrinterName() {
        String name = null;
        try {
            name = bluetoothDevice.getName();
        } catch (SecurityException ignore) {
        }
        return TextUtils.isEmpty(name) ? bluetoothDevice.getAddress() : name;
    }

    @Override
    public String toString() {
        // toString calls getPrinterName, so when no name can be read the address appears twice.
        return "BluetoothPrinterDevice{" + getPrinterName() + ", " + bluetoothDevice.getAddress() + ", rssi=" + rssi + "}";
    }
}
