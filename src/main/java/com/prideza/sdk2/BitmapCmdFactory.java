/*
 * Cuts a bitmap into horizontal strips of at most 256 rows and turns each strip's raster bytes
 * into its own PrintDataCmd. A tall image therefore becomes several commands, listed top to
 * bottom.
 */
package com.prideza.sdk2;

import android.graphics.Bitmap;

import com.prideza.sdk2.command.Cmd;
import com.prideza.sdk2.command.Esc;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一张图片按条切开，每条生成一个 ESC/POS 光栅位图（GS v 0）指令
 */
public class BitmapCmdFactory {
    /**
     * 每条的最大行数
     */
    private static final int ROWS_PER_CMD = 256;

    public static List<Cmd> build(PrinterConfig config, Bitmap bitmap, int timeout) {
        List<Cmd> cmds = new ArrayList<>();
        for (Bitmap strip : BitmapHelper.split(bitmap, ROWS_PER_CMD)) {
            Esc esc = new Esc();
            esc.addBitmap(strip, false);
            cmds.add(new PrintDataCmd(esc.getBytes(), timeout, false));
        }
        return cmds;
    }
}
