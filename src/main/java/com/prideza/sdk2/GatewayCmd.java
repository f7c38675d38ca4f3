/*
 * Builds the MAC-addressed 'G' command with the gateway as ASCII text. The command is valid only
 * if both the MAC and the gateway parse.
 */
package com.prideza.sdk2;

/**
 * 设置网关（UDP 广播），标签最后一个字母为 G，参数为网关地址字符串。
 */
public class GatewayCmd extends MacCmd {

    public GatewayCmd(String mac, String gateway) {
        super(mac, 'G', AddressParser.parseIp(gateway, new byte[4]));
        if (valid) addData(gateway.getBytes(ASCII));
    }
}
