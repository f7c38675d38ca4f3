package com.prideza.sdk2;

/**
 * Printer.print(Bitmap, ...) 的打印参数；默认即 ESC/POS 光栅位图打印。
 */
public class PrinterConfig {
}
