/*
 * Common base for every connectable printer; each subtype supplies the name shown to the user.
 */
package com.prideza.sdk2.model;

/**
 * 可连接的打印机
 */
public abstract class PrinterDevice {
    public abstract String getPrinterName();
}
