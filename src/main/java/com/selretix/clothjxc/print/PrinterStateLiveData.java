/*
 * Keeps one LiveData for the whole app, so every observer sees the latest printer state code.
 * getInstance is synchronized, so concurrent first calls create only one instance.
 */
package com.selretix.clothjxc.print;

import androidx.lifecycle.MutableLiveData;

/**
 * 全局唯一的打印机状态（最近一次收到的状态码）
 */
public class PrinterStateLiveData extends MutableLiveData<Integer> {

    private static PrinterStateLiveData printerStateLiveData;

    public static synchronized PrinterStateLiveData getInstance() {
        if (printerStateLiveData == null) {
            printerStateLiveData = new PrinterStateLiveData();
        }
        return printerStateLiveData;
    }

    /**
     * 需在主线程调用
     */
    public void setState(int state) {
        setValue(state);
    }
}
