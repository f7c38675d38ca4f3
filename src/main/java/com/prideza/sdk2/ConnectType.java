/*
 * Transports a printer connection can use; each connection class stores one of these in
 * connectType.
 */
package com.prideza.sdk2;

/**
 * 连接方式
 */
public enum ConnectType {
    BLUETOOTH, USB_DEVICE, USB_ACCESSORY, WIFI, SERIAL_PORT
}
