package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

import java.nio.charset.Charset;

/**
 * 重启打印机网络模块（UDP 广播）
 * 命令格式同 PrinterIdentifyCmd：B[mac] + 标签 + 参数，标签最后一个字母为 R。
 */
public class RebootCmd extends Cmd {
    private final boolean valid;

    public RebootCmd(String mac) {
        byte[] macBytes = new byte[6];
        valid = AddressParser.parseMac(mac, macBytes);
        if (!valid) return;
        addData(new byte[]{0x42, 0x5b}); // B[
        addData(macBytes);
        addData((byte) 0x5d); // ]
        addData("YJKE02GPRINTERGPR".getBytes(Charset.forName("ascii")));
    }

    /**
     * MAC 地址无效时为 null
     */
    @Override
    public byte[] getBytes() {
        return valid ? super.getBytes() : null;
    }
}
