/*
 * Identifies a serial printer by its device path and baud rate; the path also serves as its
 * display name.
 */
package com.prideza.sdk2.model;

/**
 * 串口打印机
 */
public class SerialPortPrinterDevice extends PrinterDevice {
    private final String path;
    private final int baudRate;

    public SerialPortPrinterDevice(String path, int baudRate) {
        this.path = path;
        this.baudRate = baudRate;
    }

    public String getPath() {
        return path;
    }

    public int getBaudRate() {
        return baudRate;
    }

    @Override
    public String getPrinterName() {
        return path;
    }
}
