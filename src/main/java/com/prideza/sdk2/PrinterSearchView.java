/*
 * Screen contract: show or hide the busy indicator and receive whether the chosen printer
 * connected.
 */
package com.prideza.sdk2;

/**
 * 搜索/连接打印机界面
 */
public interface PrinterSearchView {
    void showSearching();

    void hideSearching();

    void handleConnectResult(boolean isConnected);
}
