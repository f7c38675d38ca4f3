/*
 * Builds the status query bytes for the chosen command language, and turns a reply into a
 * PrinterState when one arrived.
 */
package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.model.Instruction;
import com.prideza.sdk2.model.PrinterState;

import java.nio.charset.Charset;

/**
 * 按指令类型查询打印机状态
 */
public class PrinterStatusCmd extends Cmd {

    public PrinterStatusCmd(Instruction instruction) {
        // A value without a case here adds no data.
        switch (instruction) {
            case ESC:
                addData(new byte[]{0x10, 0x04, 0x01}); // DLE EOT 1
                break;
            case TSC:
                addData(new byte[]{0x1B, 0x21, 0x3F}); // <ESC>!?
                break;
            case CPCL:
                addData(new byte[]{0x1B, 0x68}); // <ESC>h
                break;
            case ZPL:
                addData("~HS".getBytes(Charset.forName("ascii")));
                break;
        }
    }

    /**
     * @param data 打印机的回应，超时为 null
     * @return 有回应时的状态，否则为 null
     */
    public static PrinterState parse(byte[] data, Instruction instruction) {
        // Any non-empty reply yields a new PrinterState, whatever the instruction.
        if (data == null || data.length == 0) return null;
        return new PrinterState();
    }
}
