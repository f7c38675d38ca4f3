/*
 * Builds the discovery request addressed to the all-FF MAC and parses replies into
 * WifiPrinterDevice objects. A reply is accepted only if its header bytes, tag and trailing IP
 * text all check out.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.model.WifiPrinterDevice;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 网络打印机搜索（UDP 广播到 3000 端口）。
 * 请求：B[FF FF FF FF FF FF] + 标签 "YJKE02GPRINTERGPF"；
 * 回应：B[打印机 mac] + 标签 "YJKE02GPRINTERGPA" + 打印机 ip 文本。
 */
public class PrinterSearchCmd extends Cmd {
    private static final Charset ASCII = Charset.forName("ascii");
    private static final byte[] REPLY_TAG = "YJKE02GPRINTERGPA".getBytes(ASCII);
    /**
     * 网络打印机的打印端口
     */
    private static final int PRINT_PORT = 9100;

    public PrinterSearchCmd() {
        addData(new byte[]{0x42, 0x5b, -1, -1, -1, -1, -1, -1, 0x5d});
        addData("YJKE02GPRINTERGPF".getBytes(ASCII));
    }

    /**
     * @return 回应里的打印机；不是搜索回应（例如收到自己发出的广播）时为 null
     */
    public static WifiPrinterDevice parseResponse(byte[] data) {
        // The header is 9 bytes (B[, 6 MAC bytes, ]) followed by the 17-byte reply tag, so the IP
        // text starts at index 26.
        int head = 9 + REPLY_TAG.length;
        // The request itself is exactly 26 bytes, so an echo of it fails this length test. At
        // least one byte must follow the tag.
        if (data == null || data.length <= head || data[0] != 0x42 || data[1] != 0x5b || data[8] != 0x5d) return null;
        if (!Arrays.equals(Arrays.copyOfRange(data, 9, head), REPLY_TAG)) return null;
        String ip = new String(data, head, data.length - head, ASCII).trim();
        if (!AddressParser.parseIp(ip, new byte[4])) return null;
        WifiPrinterDevice device = new WifiPrinterDevice();
        device.setIp(ip);
        // The port is always 9100; the reply does not supply it.
        device.setPort(PRINT_PORT);
        return device;
    }
}
