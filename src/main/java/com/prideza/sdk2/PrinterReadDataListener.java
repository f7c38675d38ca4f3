/*
 * Callback for bytes the printer sends unprompted, along with the Printer they came from.
 */
package com.prideza.sdk2;

/**
 * 打印机主动发来的数据
 */
public interface PrinterReadDataListener {
    void onReadPrinterData(Printer printer, byte[] data);
}
