/*
 * Wraps a USB host-mode device and names it by its product string, falling back to the system
 * device name when the product string is null or empty.
 */
package com.prideza.sdk2.model;

import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

/**
 * USB 主机模式连接的打印机
 */
public class UsbPrinterDevice extends PrinterDevice {
    private final UsbDevice usbDevice;

    public UsbPrinterDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    @Override
    public String getPrinterName() {
        String name = usbDevice.getProductName();
        return TextUtils.isEmpty(name) ? usbDevice.getDeviceName() : name;
    }
}
