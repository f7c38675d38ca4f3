/*
 * Wraps a USB accessory and names it by joining the accessory's manufacturer and model with a
 * space.
 */
package com.prideza.sdk2.model;

import android.hardware.usb.UsbAccessory;

/**
 * 以 USB 配件方式连接的打印机
 */
public class UsbAccessoryPrinterDevice extends PrinterDevice {
    private final UsbAccessory usbAccessory;

    public UsbAccessoryPrinterDevice(UsbAccessory usbAccessory) {
        this.usbAccessory = usbAccessory;
    }

    public UsbAccessory getUsbAccessory() {
        return usbAccessory;
    }

    @Override
    public String getPrinterName() {
        return usbAccessory.getManufacturer() + " " + usbAccessory.getModel();
    }
}
