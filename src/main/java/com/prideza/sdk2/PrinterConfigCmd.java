/*
 * Builds a frame from the given MAC and IP strings: 'B[', the six MAC bytes, ']', a fixed ASCII
 * tag, then the IP address as ASCII text. The constructor parses both strings through
 * AddressParser and marks the command valid only if both parses succeed. getBytes returns null for
 * an invalid command.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

import java.nio.charset.Charset;

/**
 * 命令格式：B[mac] + 标签 + ip 字符串。
 */
public class PrinterConfigCmd extends Cmd {

    public byte[] mac;
    public final byte[] tag = "YJKE02GPRINTERGPS".getBytes(Charset.forName("ascii"));
    public String ipAddress;
    public byte[] ipBytes;
    public boolean valid = false;

    public PrinterConfigCmd(String mac, String ipAddress) {
        this.mac = new byte[]{0, 0, 0, 0, 0, 0};
        this.ipBytes = new byte[]{0, 0, 0, 0};
        // Both parses always run. The parsed IP lands in ipBytes, but getBytes sends the stored IP
        // string as text.
        boolean macValid = AddressParser.parseMac(mac, this.mac);
        boolean ipValid = AddressParser.parseIp(ipAddress, this.ipBytes);
        valid = macValid && ipValid;
        if (valid) {
            this.ipAddress = ipAddress;
            this.valid = true;
        }else{
            this.valid =false;
        }
    }

    @Override
    public byte[] getBytes() {
        if (!valid) {
            return null;
        }

        int tagLen = tag.length;  //17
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
        System.arraycopy(tag, 0, bytes, 9, tagLen);  //这些都是字节数组合并的方法
        // The IP text starts right after the tag, at offset 26.
        System.arraycopy(ipBytes, 0, bytes, 9 + tagLen, ipBytes.length);
        return bytes;
    }
}
