/*
 * Builds the MAC-addressed 'D' command with one ASCII '1' or '0' parameter; an invalid MAC makes
 * getBytes return null.
 */
package com.prideza.sdk2;

/**
 * 开启/关闭 DHCP（UDP 广播），标签最后一个字母为 D。
 */
public class DhcpEnableCmd extends MacCmd {

    public DhcpEnableCmd(String mac, boolean enable) {
        super(mac, 'D', true);
        if (valid) addData((byte) (enable ? '1' : '0'));
    }
}
