/*
 * A mutable network printer entry filled in through setters. Without a name it is shown as ip and
 * port joined by a colon, so an unset port shows as 0.
 */
package com.prideza.sdk2.model;

import android.text.TextUtils;

/**
 * 网络打印机
 */
public class WifiPrinterDevice extends PrinterDevice {
    private String ip;
    private int port;
    private String name;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPrinterName() {
        return TextUtils.isEmpty(name) ? ip + ":" + port : name;
    }
}
