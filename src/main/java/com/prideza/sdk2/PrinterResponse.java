/*
 * Generic single-method callback through which a printer's reply of type T is delivered.
 */
package com.prideza.sdk2;

/**
 * 打印机回应回调；data 为 null 表示超时或没有数据。
 */
public interface PrinterResponse<T> {
    void onPrinterResponse(T data);
}
