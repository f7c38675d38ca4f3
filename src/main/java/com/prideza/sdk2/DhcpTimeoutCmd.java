/*
 * Builds the MAC-addressed 'T' command whose parameter is the timeout as one raw byte, not as
 * text.
 */
package com.prideza.sdk2;

/**
 * DHCP 超时秒数（UDP 广播），标签最后一个字母为 T。
 */
public class DhcpTimeoutCmd extends MacCmd {

    public DhcpTimeoutCmd(String mac, byte timeout) {
        super(mac, 'T', true);
        if (valid) addData(timeout);
    }
}
