/*
 * Builds the same frame layout as PrinterConfigCmd from a MAC and an IP string, with a different
 * fixed tag: 'B[', six MAC bytes, ']', the tag, then the IP as ASCII text. The constructor parses
 * both strings through AddressParser and marks the command valid only if both succeed. getBytes
 * returns null for an invalid command.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

import java.nio.charset.Charset;

/**
 * 命令格式：B[mac] + 标签 + ip 字符串。
 */
public class PrinterIdentifyCmd extends Cmd {

    public byte[] mac;
    public final byte[] tag = "YJKE02GPRINTERGPI".getBytes(Charset.forName("ascii"));
    public String ipAddress;
    public byte[] ipBytes;
    public boolean valid = false;

    public PrinterIdentifyCmd(String mac, String ipAddress) {
        this.mac = new byte[]{0, 0, 0, 0, 0, 0};
        this.ipBytes = new byte[]{0, 0, 0, 0};
        boolean macValid = AddressParser.parseMac(mac, this.mac);
        boolean ipValid = AddressParser.parseIp(ipAddress, this.ipBytes);
        // ipAddress is stored only when both parses succeed, so getBytes must test valid before
        // reading it.
        valid = macValid && ipValid;
        if (valid) {
            this.ipAddress = ipAddress;
        }
    }

    @Override
    public byte[] getBytes() {
        if (!valid) {
            return null;
        }
        final int tagLen = tag.length;
        byte[] ipBytes = this.ipAddress.getBytes(Charset.forName("ascii"));
        byte[] bytes = new byte[9 + tagLen + ipBytes.length];
        bytes[0] = 0x42;    //B
        bytes[1] = 0x5b;    //[

        //可以使用arraycopy这里
        bytes[2] = this.mac[0];
        bytes[3] = this.mac[1];
        bytes[4] = this.mac[2];
        bytes[5] = this.mac[3];
        bytes[6] = this.mac[4];
        bytes[7] = this.mac[5];

        bytes[8] = 0x5d;    //]
        System.arraycopy(tag, 0, bytes, 9, tagLen);
        System.arraycopy(ipBytes, 0, bytes, 9 + tagLen, ipBytes.length);
        return bytes;
    }
}
