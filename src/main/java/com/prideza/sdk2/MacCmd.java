/*
 * Base for commands sent to one network module by MAC. The constructor checks the MAC together
 * with the subclass's parameter check, and only if both pass does it write the B[mac] header and
 * command tag. Subclasses append their parameters only when valid is true.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;

import java.nio.charset.Charset;

/**
 * 按 MAC 地址发给网络模块的命令（UDP 广播），格式同 PrinterIdentifyCmd：B[mac] + 标签 + 参数，
 * 标签为 "YJKE02GPRINTERGP" 加一个表示命令的字母。MAC 地址（或参数）无效时 getBytes() 为 null。
 */
abstract class MacCmd extends Cmd {
    protected static final Charset ASCII = Charset.forName("ascii");
    protected final boolean valid;

    MacCmd(String mac, char command, boolean paramValid) {
        byte[] macBytes = new byte[6];
        // paramValid is computed by the subclass as an argument to super, before this constructor
        // body runs.
        valid = AddressParser.parseMac(mac, macBytes) && paramValid;
        if (!valid) return;
        addData(new byte[]{0x42, 0x5b}); // B[
        addData(macBytes);
        addData((byte) 0x5d); // ]
        addData(("YJKE02GPRINTERGP" + command).getBytes(ASCII));
    }

    @Override
    public byte[] getBytes() {
        // Callers must handle null for a command whose MAC or parameter failed.
        return valid ? super.getBytes() : null;
    }
}
