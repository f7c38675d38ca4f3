package com.printer.command;

import android.graphics.Bitmap;

import com.prideza.sdk2.BitmapHelper;
import com.prideza.sdk2.command.Esc;

import java.util.Vector;

/**
 * Stand-in for the printer vendor's ESC/POS command builder (com.printer.command.EscCommand, a jar no
 * registry serves). Called members only; each one hands on to com.prideza.sdk2.command.Esc, which writes
 * the same ESC/POS commands.
 */
public class EscCommand {
    private final Esc esc = new Esc();

    public enum ENABLE {
        OFF, ON
    }

    public enum FONT {
        FONTA(0);

        private final int bit;

        FONT(int bit) {
            this.bit = bit;
        }
    }

    public enum JUSTIFICATION {
        LEFT(Esc.ALIGN_LEFT), CENTER(Esc.ALIGN_CENTER);

        private final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    /**
     * ESC @
     */
    public void addInitializePrinter() {
        esc.initPrinter();
    }

    /**
     * FS ! n：汉字倍宽（bit 2）、倍高（bit 3）、下划线（bit 7）
     */
    public void addSetKanjiFontMode(ENABLE doubleWidth, ENABLE doubleHeight, ENABLE underline) {
        int n = (doubleWidth == ENABLE.ON ? 0x04 : 0) | (doubleHeight == ENABLE.ON ? 0x08 : 0)
                | (underline == ENABLE.ON ? 0x80 : 0);
        esc.addUserCommand(new byte[]{0x1C, 0x21, (byte) n});
    }

    /**
     * ESC ! n：字体、加粗、倍高、倍宽、下划线
     */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = font.bit
                | (emphasized == ENABLE.ON ? Esc.TEXT_BOLD : 0)
                | (doubleHeight == ENABLE.ON ? Esc.TEXT_TWICE_HEIGHT : 0)
                | (doubleWidth == ENABLE.ON ? Esc.TEXT_TWICE_WIDTH : 0)
                | (underline == ENABLE.ON ? Esc.TEXT_UNDERLINE : 0);
        esc.setTextStyle(n);
    }

    /**
     * ESC a n
     */
    public void addSelectJustification(JUSTIFICATION justification) {
        esc.setAlign(justification.value);
    }

    public void addText(String text) {
        esc.addText(text);
    }

    /**
     * LF
     */
    public void addPrintAndLineFeed() {
        esc.print();
    }

    /**
     * GS P x y
     */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        esc.setMotionUnit(x & 0xFF, y & 0xFF);
    }

    /**
     * ESC $ nL nH
     */
    public void addSetAbsolutePrintPosition(short position) {
        esc.moveCursorTo(position);
    }

    /**
     * GS v 0 光栅位图，先缩放到 nWidth 点宽
     *
     * @param nMode 0：直接二值化，其它：误差扩散二值化
     */
    public void addOriginRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        if (bitmap.getWidth() != nWidth) {
            bitmap = BitmapHelper.scale(bitmap, nWidth, nWidth * bitmap.getHeight() / bitmap.getWidth());
        }
        esc.addBitmap(bitmap, nMode != 0);
    }

    public Vector<Byte> getCommand() {
        Vector<Byte> command = new Vector<>();
        for (byte b : esc.getBytes()) {
            command.add(b);
        }
        return command;
    }
}
