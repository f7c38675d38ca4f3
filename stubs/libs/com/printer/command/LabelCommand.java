package com.printer.command;

import com.prideza.sdk2.command.Tspl;

import java.util.Vector;

/**
 * Stand-in for the printer vendor's TSPL label command builder (com.printer.command.LabelCommand, a jar
 * no registry serves). Called members only; each one hands on to com.prideza.sdk2.command.Tspl, which
 * writes the same TSPL commands.
 */
public class LabelCommand {
    private final Tspl tspl = new Tspl();

    public enum FONTTYPE {
        FONT_1(Tspl.FONT_1), FONT_2(Tspl.FONT_2), FONT_10(Tspl.FONT_10), SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String font;

        FONTTYPE(String font) {
            this.font = font;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2);

        private final int multiple;

        FONTMUL(int multiple) {
            this.multiple = multiple;
        }
    }

    public enum ROTATION {
        ROTATION_0(Tspl.ROTATION_0);

        private final int degrees;

        ROTATION(int degrees) {
            this.degrees = degrees;
        }
    }

    public enum BARCODETYPE {
        CODE93(Tspl.BARCODE_CODE_93);

        private final String type;

        BARCODETYPE(String type) {
            this.type = type;
        }
    }

    /**
     * 条码下方是否印可读字符
     */
    public enum READABEL {
        /**
         * This stub defines no constants, unlike the vendor's LabelCommand, whose READABEL offers
         * DISABLE and EANBEL to leave out or print the human-readable text under a barcode.
         */
        ;

        private final boolean visible;

        READABEL(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * 二维码纠错级别
     */
    public enum EEC {
        /**
         * This stub defines no constants, unlike the vendor's LabelCommand, whose EEC offers the
         * QR error-correction levels LEVEL_L, LEVEL_M, LEVEL_Q and LEVEL_H.
         */
        ;

        private final String level;

        EEC(String level) {
            this.level = level;
        }
    }

    public enum DIRECTION {
        FORWARD(false);

        private final boolean value;

        DIRECTION(boolean value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(false);

        private final boolean value;

        MIRROR(boolean value) {
            this.value = value;
        }
    }

    public enum RESPONSE_MODE {
        ON(Tspl.RESPONSE_MODE.ON);

        private final Tspl.RESPONSE_MODE mode;

        RESPONSE_MODE(Tspl.RESPONSE_MODE mode) {
            this.mode = mode;
        }
    }

    public void addSize(int width, int height) {
        tspl.addSize(width, height);
    }

    public void addGap(int gap) {
        tspl.addGap(gap);
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        tspl.addDirection(direction.value, mirror.value);
    }

    public void addQueryPrinterStatus(RESPONSE_MODE mode) {
        tspl.addResponseMode(mode.mode);
    }

    public void addReference(int x, int y) {
        tspl.addReference(x, y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        tspl.addTear(enable == EscCommand.ENABLE.ON);
    }

    public void addCls() {
        tspl.addCls();
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        tspl.addText(x, y, font.font, rotation.degrees, xScale.multiple, yScale.multiple, text);
    }

    public void add1DBarcode(int x, int y, BARCODETYPE type, int height, READABEL readable, ROTATION rotation,
                             int narrow, int wide, String content) {
        tspl.add1DBarcode(x, y, type.type, height, readable.visible, rotation.degrees, narrow, wide, content);
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String content) {
        tspl.addQRCode(x, y, level.level, cellWidth, rotation.degrees, content);
    }

    public void addPrint(int sets, int copies) {
        tspl.addPrint(sets, copies);
    }

    public void addSound(int level, int interval) {
        tspl.addSound(level, interval);
    }

    public Vector<Byte> getCommand() {
        Vector<Byte> command = new Vector<>();
        for (byte b : tspl.getBytes()) {
            command.add(b);
        }
        return command;
    }
}
