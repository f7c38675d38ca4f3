package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

import java.nio.charset.Charset;

/**
 * 设置网关（UDP 广播）
 * 命令格式同 PrinterIdentifyCmd：B[mac] + 标签 + 参数，标签最后一个字母为 G。
 */
public class GatewayCmd extends Cmd {
    private final boolean valid;

    public GatewayCmd(String mac, String gateway) {
        byte[] macBytes = new byte[6];
        valid = AddressParser.parseMac(mac, macBytes) && AddressParser.parseIp(gateway, new byte[4]);
        if (!valid) return;
        addData(new byte[]{0x42, 0x5b}); // B[
        addData(macBytes);
        addData((byte) 0x5d); // ]
        addData("YJKE02GPRINTERGPG".getBytes(Charset.forName("ascii")));
        addData(gateway.getBytes(Charset.forName("ascii")));
    }

    /**
     * MAC 地址（或参数）无效时为 null
     */
    @Override
    public byte[] getBytes() {
        return valid ? super.getBytes() : null;
    }
}
