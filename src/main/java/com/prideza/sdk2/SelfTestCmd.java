/*
 * Builds the self-test request for the chosen command language. Any value other than ESC, TSC or
 * ZPL leaves the command empty.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.model.Instruction;

import java.nio.charset.Charset;

/**
 * 按指令类型打印自检页（CPCL 没有，不发送数据）
 */
public class SelfTestCmd extends Cmd {

    public SelfTestCmd(Instruction instruction) {
        Charset ascii = Charset.forName("ascii");
        switch (instruction) {
            case ESC:
                // In the ESC/POS format, pL 0x02 and pH 0x00 give a parameter length of 2,
                // covering the last two bytes.
                addData(new byte[]{0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02}); // GS ( A：打印自检页
                break;
            case TSC:
                addData("SELFTEST\r\n".getBytes(ascii));
                break;
            case ZPL:
                addData("~WC".getBytes(ascii));
                break;
            default:
                break;
        }
    }
}
