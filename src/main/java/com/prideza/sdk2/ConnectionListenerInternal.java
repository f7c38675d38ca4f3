/*
 * Argument-free connection-state callbacks a connection uses to tell its owning Printer what
 * happened.
 */
package com.prideza.sdk2;

/**
 * PrinterConnection 向所属 Printer 报告连接状态
 */
public interface ConnectionListenerInternal {
    void onPrinterConnected();

    void onPrinterConnectFail();

    void onPrinterDisconnect();
}
