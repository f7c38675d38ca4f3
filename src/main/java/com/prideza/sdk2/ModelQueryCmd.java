package com.prideza.sdk2;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.model.Instruction;

import java.nio.charset.Charset;

/**
 * 按指令类型查询打印机型号
 */
public class ModelQueryCmd extends Cmd {

    public ModelQueryCmd(Instruction instruction) {
        Charset ascii = Charset.forName("ascii");
        // A value without a case here adds nothing, leaving the command with no data.
        switch (instruction) {
            case ESC:
                addData(new byte[]{0x1D, 0x49, 0x43}); // GS I 67
                break;
            case TSC:
                addData("~!T\r\n".getBytes(ascii));
                break;
            case CPCL:
                addData("! U1 getvar \"device.product_name\"\r\n".getBytes(ascii));
                break;
            case ZPL:
                addData("~HI".getBytes(ascii));
                break;
        }
    }
}
