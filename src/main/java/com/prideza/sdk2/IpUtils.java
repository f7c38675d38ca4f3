/*
 * Builds the ASCII payloads for setting a printer's IP, gateway or netmask. Each payload is the
 * fixed tag, then the setting's letter, then the trimmed address text.
 */
package com.prideza.sdk2;

import java.nio.charset.Charset;

/**
 * 通过 TCP（9100 端口）修改网络打印机参数的数据：标签 + 地址文本，
 * 标签与 UDP 命令同一系列（I：ip，G：网关，S：子网掩码）。
 */
public class IpUtils {

    public static byte[] ipBytes(String ip) {
        return build('I', ip);
    }

    public static byte[] gatewayBytes(String gateway) {
        return build('G', gateway);
    }

    public static byte[] netmaskBytes(String netmask) {
        return build('S', netmask);
    }

    private static byte[] build(char letter, String address) {
        // The parsed bytes are thrown away because only validity matters here. An invalid address
        // throws IllegalArgumentException instead of yielding a payload.
        if (!AddressParser.parseIp(address, new byte[4])) {
            throw new IllegalArgumentException("invalid address: " + address);
        }
        return ("YJKE02GPRINTERGP" + letter + address.trim()).getBytes(Charset.forName("ascii"));
    }
}
