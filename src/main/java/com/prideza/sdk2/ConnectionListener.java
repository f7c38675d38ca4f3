/*
 * Public callbacks for a connection's outcome and its later loss, each given the Printer involved.
 */
package com.prideza.sdk2;

/**
 * 打印机连接状态监听（在主线程回调）
 */
public interface ConnectionListener {
    void onPrinterConnected(Printer printer);

    void onPrinterConnectFail(Printer printer);

    void onPrinterDisconnect(Printer printer);
}
