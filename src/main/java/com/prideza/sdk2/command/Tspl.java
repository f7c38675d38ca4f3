/*
 * Builds TSPL label-printer commands as bytes for a buffer held by the parent class. Each add
 * method formats one command, usually ending in CRLF, and passes it to addData(String), which
 * encodes it as GB18030 and hands the bytes to the inherited byte-array addData. Binary payloads
 * (bitmaps, BMP files, data files) are added as a text header, then the raw bytes, then a separate
 * CRLF. Bitmaps are widened to a multiple of 8 dots, keep their aspect ratio and are thresholded
 * to one bit. In compressed mode they are cut into strips that are zlib-packed on AsyncRunner
 * tasks while the caller waits on a latch. Most methods are synchronized on the instance, and
 * bitmap tasks lock the same monitor, so commands added from different threads are not spliced
 * into each other.
 */
package com.prideza.sdk2.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.prideza.fimage.FImage;
import com.prideza.sdk2.BitmapHelper;
import com.prideza.sdk2.AsyncRunner;
import com.prideza.sdk2.ZlibCompressor;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * TSPL指令打印功能
 */
public class Tspl extends Cmd {
    ///////////////////////////////////////////// TSPL LIB/////////////////////////////////////////
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_360 = 360;
    /**
     * Char constants, so PRINT_COLOR_BLACK is the int 49 and PRINT_COLOR_RED is 50;
     * addSetPrintColor compares its argument against exactly these two values.
     */
    public static final int PRINT_COLOR_BLACK = '1';
    public static final int PRINT_COLOR_RED = '2';
    public static final String FONT_1 = "1";
    public static final String FONT_2 = "2";
    public static final String FONT_3 = "3";
    public static final String FONT_4 = "4";
    public static final String FONT_5 = "5";
    public static final String FONT_6 = "6";
    public static final String FONT_7 = "7";
    public static final String FONT_8 = "8";
    public static final String FONT_9 = "9";
    public static final String FONT_10 = "10";
    public static final String FONT_K = "";
    public static final String FONT_TSS24 = "";
    public static final String FONT_TST24 = "";

    public static final String BARCODE_CODE_128 = "128";
    public static final String BARCODE_CODE_39 = "39";
    public static final String BARCODE_CODE_39C = "";
    public static final String BARCODE_CODE_25 = "25";
    public static final String BARCODE_CODE_25C = "";
    public static final String BARCODE_CODE_EAN13 = "";
    public static final String BARCODE_CODE_EAN13_2 = "";
    public static final String BARCODE_CODE_EAN13_5 = "";
    public static final String BARCODE_CODE_EAN8 = "";
    public static final String BARCODE_CODE_EAN8_2 = "";
    public static final String BARCODE_CODE_EAN8_5 = "";
    public static final String BARCODE_CODE_128M = "";
    public static final String BARCODE_CODE_CODEBAR = "CODA";
    public static final String BARCODE_CODE_93 = "93";
    public static final String BARCODE_CODE_UPCA = "UPCA";
    public static final String BARCODE_CODE_UPCA_2 = "UPCA+2";
    public static final String BARCODE_CODE_UPCA_5 = "UPCA+5";
    public static final String BARCODE_CODE_UPCE13 = "UPCE13";
    public static final String BARCODE_CODE_UPCE13_2 = "UPCE13+2";
    public static final String BARCODE_CODE_UPCE13_5 = "UPCE13+5";
    public static final String BARCODE_CODE_EAN128 = "";
    public static final String BARCODE_CODE_ITF14 = "";
    public static final String BARCODE_CODE_EAN14 = "";
    public static final String BARCODE_CODE_MSI = "";
    public static final String BARCODE_CODE_PLESSEY = "PLESSEY";
    public static final String BARCODE_CODE_CPOST = "CPOST";
    public static final String BARCODE_CODE_POST = "POST";
    public static final String BARCODE_CODE_MSIC = "MSIC";

    public static final String BARCODE_ERROR_LEVEL_LOW = "";
    public static final String BARCODE_ERROR_LEVEL_MEDIUM = "";
    public static final String BARCODE_ERROR_LEVEL_Q = "";
    public static final String BARCODE_ERROR_LEVEL_HEIGHT = "";
    private static final String TAG = "TscCommand";
    /**
     * Terminator appended after raw binary payloads; those bytes skip the GB18030 string path, so
     * the line ending is added as bytes too.
     */
    private static final byte[] CRLF = "\r\n".getBytes();
    /**
     * Dot budget for one compressed bitmap strip; dividing it by the row width gives rows per
     * strip, e.g. width 576 gives 147456 / 576 = 256 rows.
     */
    private static final int ZLIB_BITMAP_DOT_MAX = 147456;

    public Tspl() {
    }

    /**
     * Emits SIZE and then GAP, so a buffer made this way starts with the label geometry, both in
     * millimetres.
     */
    public Tspl(int width, int height, int gap) {
        addSize(width, height);
        addGap(gap);
    }

    /** 字符串参数中的双引号按 TSPL 写作 \["] */
    private static String quoted(String string) {
        // String.valueOf turns null into the text "null" rather than throwing; every double quote
        // becomes \["], so ab"c is sent as ab\["]c inside the surrounding quotes.
        return String.valueOf(string).replace("\"", "\\[\"]");
    }

    /**
     * 添加一维码
     */
    public synchronized void add1DBarcode(int x, int y, String type, int height, boolean human_readable, int rotation, String string) {
        // Uses 2 for both the narrow and the wide bar width.
        add1DBarcode(x, y, type, height, human_readable, rotation, 2, 2, string);
    }

    /**
     * 添加一位条码
     *
     * @param x  条形码左上角x坐标
     * @param y  条形码左上角y坐标
     * @param type  条形码类型
     * @param height 条形码高度
     * @param human_readable 是否在条形码下方打印可识别字符,为true时打印
     * @param rotation 条形码旋转角度
     * @param narrow 窄条宽度
     * @param wide 宽条宽度
     * @param string 条形码内容
     */
    public synchronized void add1DBarcode(int x, int y, String type, int height, boolean human_readable, int rotation,
                                          int narrow, int wide, String string) {
        // The human-readable flag is sent as 1 or 0; only the content goes through quoted(), and
        // the type is inserted between quotes as given.
        String command = "BARCODE " + x + "," + y + ",\"" + type +
                "\"," + height + "," + (human_readable ? 1 : 0) + "," + rotation +
                "," + narrow + "," + wide + ",\"" + quoted(string) + "\"\r\n";
        addData(command);
    }

    /**
     * 退纸距离
     *
     * @param distance 退纸距离
     */
    public synchronized void addBackFeed(int distance) {
        addData("BACKFEED " + distance + "\r\n");
    }

    /**
     * 添加线条
     *
     * @param x
     * @param y
     * @param width      线宽
     * @param height     线长
     */
    public synchronized void addBar(int x, int y, int width, int height) {
        String bar = "BAR " + x + "," + y + "," + width + "," + height + "\r\n";
        addData(bar);
    }

    /**
     * 添加位图
     * @param x
     * @param y
     * @param bitmap Bitmap
     * @param printWidth 指定图片打印宽度，图片按此宽度等比例缩放
     * @param mode Bitmap 打印模式
     * @param dithering 二值化时传入的标志
     **/
    public void addBitmap(int x, int y, Bitmap bitmap, int printWidth, BITMAP_MODE mode, boolean dithering) {
        // A null bitmap adds nothing, and negative coordinates are clamped to 0 rather than
        // rejected.
        if (bitmap == null) return;
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        // 宽度为8的整数倍
        final int width = (int) Math.ceil(printWidth / 8d) * 8;
        //validate height
        int h = width * bitmap.getHeight() / bitmap.getWidth();
        Bitmap resizeBitmap = BitmapHelper.resize(bitmap, width, h);
        // 二值化bitmap
        resizeBitmap = FImage.threshold(resizeBitmap, 0f, 1f, dithering);

        // Only mode 3 takes the zlib strip path; OVERWRITE, OR and XOR send the whole image
        // uncompressed in one BITMAP command.
        if (mode == BITMAP_MODE.OVERWRITE_COMPRESS) {
            //如果是使用压缩方式打印，每份点数不超过ZLIB_BITMAP_DOT_MAX，否则切为多份
            List<Bitmap> group = BitmapHelper.split(resizeBitmap, ZLIB_BITMAP_DOT_MAX / width);
            //运行打印生成数据的线程
            final CountDownLatch latch = new CountDownLatch(group.size());
            // Strip positions are worked out on the calling thread before any task runs, by adding
            // each strip height to the running y.
            int startY = y;
            for (final Bitmap bt : group) {
                final int tempX = x;
                // Captured copies because the anonymous Runnable can only read effectively final
                // locals; x and startY change afterwards.
                final int tempY = startY;
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] data = BitmapHelper.toBitmapData(bt, false);
                            data = ZlibCompressor.compress(data);
                            // Width in bytes, strip height, mode number and compressed byte count
                            // precede the payload, e.g. 104 dots gives 13 bytes per row.
                            String command = "BITMAP " + tempX + "," + tempY + "," + width / 8 + "," + bt.getHeight() + "," + mode.getValue() + "," + data.length + ",";
                            // If tasks run concurrently, strips may land in the buffer in
                            // completion order; each BITMAP carries its own y, so placement does
                            // not depend on that order.
                            synchronized (Tspl.this) { // 各线程的命令、数据与换行不能交错
                                addData(command);
                                addData(data);
                                addData(CRLF);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            latch.countDown();
                        }
                    }
                });
                startY += bt.getHeight();
            }

            // Blocks until every strip task has counted down, so by the time the method returns
            // normally all strip commands are in the buffer.
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Uncompressed form: the command has no byte-count field, unlike the compressed form,
            // and the raster follows directly after the trailing comma.
            byte[] data = BitmapHelper.toRasterData(resizeBitmap, false, false);
            String command = "BITMAP " + x + "," + y + "," + width / 8 + "," + resizeBitmap.getHeight() + "," + mode.getValue() + ",";
            addData(command);
            addData(data);
            addData(CRLF);
        }
    }

    /**
     * 两个标签的间距
     */
    public void addBlineGap(int gap) {
        String command = "BLINE " + gap + "";
        addData(command);
    }

    /**
     * 添加矩形
     */
    public synchronized void addBox(int x, int y, int xend, int yend, int thickness) {
        String command = "BOX " + x + "," + y + "," + xend + "," + yend + "," + thickness + "\r\n";
        addData(command);
    }

    /**
     * 添加钱箱指令
     *
     * @param drawerPin   钱箱引脚
     * @param onTimeMs  电脉冲开启时间
     * @param offTimeMs 电脉冲关闭时间
     */
    public synchronized void addCashdrwer(int drawerPin, int onTimeMs, int offTimeMs) {
        addData("CASHDRAWER " + drawerPin + "," + onTimeMs + "," + offTimeMs + "\r\n");
    }

    /**
     * 清除缓冲区
     */
    public synchronized void addCls() {
        String command = "CLS\r\n";
        addData(command);
    }

    /**
     * 设置打印机内码页
     *
     * @param suffix 内码页缩写
     */
    public synchronized void addCodePage(String suffix) {
        String command = "CODEPAGE " + suffix + "\r\n";
        addData(command);
    }

    /**
     * 切刀切纸
     */
    public synchronized void addCutter(int value) {
        String command;
        // Any positive value is sent as the sheet count; 0 and negatives turn the cutter off.
        if (value > 0) {
            command = "SET CUTTER " + value + "\r\n";
        } else {
            command = "SET CUTTER OFF\r\n";
        }
        addData(command);
    }

    /**
     * 设置切刀张数设置
     */
    @Deprecated
    public synchronized void addCutter(boolean batch) {
        // true is sent as a cutter count of 1, false as OFF.
        addData("SET CUTTER " + (batch ? "1" : "OFF") + "\r\n");
    }

    /**
     * 设置每批次一次切刀
     */
    public synchronized void addCutterBatch() {
        String command = "SET CUTTER BATCH\r\n";
        addData(command);
    }

    /**
     * 设置切刀多少张纸切一次刀
     *
     * @param value 张数
     */
    public synchronized void addCutterPieces(short value) {
        String command = "SET CUTTER " + value + "\r\n";
        addData(command);
    }

    /**
     * 添加数据
     *
     * @param string
     */
    public synchronized void addData(String string) {
        // Null and empty strings add nothing; if the encoding is unavailable, the error is printed
        // and the command is dropped without notice.
        if (string != null && string.length() > 0) {
            try {
                byte[] data = string.getBytes("GB18030");
                addData(data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件
     */
    public synchronized void addDeleteFile(String path) {
        String command = String.format("KILL \"%s\"\r\n", path);
        addData(command);
    }

    /**
     * 热敏打印密度
     */
    public synchronized void addDensity(int density) {
        String command = "DENSITY " + density + "\r\n";
        addData(command);
    }

    /**
     * 设置打印方向以及是否镜像
     */
    public synchronized void addDirection(boolean printDirection, boolean mirror) {
        String command = "DIRECTION " + (printDirection ? 1 : 0) + "," + (mirror ? 1 : 0) + "\r\n";
        addData(command);
    }

    /**
     * 下载BMP图片
     *
     * @param bitmap
     * @param filename    系统内的图片名
     * @param printWidth  指定图片打印宽度
     */
    public synchronized void addDownloadBMP(Bitmap bitmap, String filename, int printWidth) {
        // 缩放后转换为字节数据
        double picWidth = Math.ceil(printWidth / 8d) * 8;
        // Height is kept as a double, so the int casts below truncate it, e.g. printWidth 100 on a
        // 200x300 source gives 104 by 156.0.
        double w = picWidth * bitmap.getHeight() / bitmap.getWidth();
        Bitmap NewBitmap = BitmapHelper.resize(bitmap, (int) picWidth, (int) w);
        // Raster rows are expected to be packed at picWidth / 8 bytes each, top row first, which
        // the copy loop below relies on.
        byte[] b = BitmapHelper.toRasterData(NewBitmap, false, false);
        // BMP 的每行补齐到4字节，自下而上存放，前面是两色调色板
        int rowBytes = (int) picWidth / 8, stride = (rowBytes + 3) / 4 * 4, size = stride * (int) w;

        // 62 bytes sit before the pixels: a 14-byte file header, a 40-byte info header and an
        // 8-byte two-entry palette; the example gives a 2558-byte buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(size + 62);
        // BMP header fields are little-endian, while ByteBuffer defaults to big-endian.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(new byte[]{'B', 'M'});
        byteBuffer.putInt(size + 62); // 文件长度
        byteBuffer.putShort((short) 0); // 保留字节
        byteBuffer.putShort((short) 0); // 保留字节
        byteBuffer.putInt(62); // 实际数据偏移
        byteBuffer.putInt(40); // infoHeader 长度

        byteBuffer.putInt((int) picWidth); // bitmap Width 图片宽度
        byteBuffer.putInt((int) w);  // bitmap Height 图片高度

        byteBuffer.putShort((short) 1); // handler
        // The first short is the plane count, which BMP requires to be 1; this second one is the
        // bits per pixel, 1 for a two-colour image.
        byteBuffer.putShort((short) 1); // 写1
        byteBuffer.putInt(0); // 不进行压缩

        byteBuffer.putInt(size); // 实际数据长度
        byteBuffer.putInt((int) picWidth); // 水平分辨率

        byteBuffer.putInt((int) w); // 垂直分辨率
        byteBuffer.putInt(0); // 使用的调色板数 0-所有
        byteBuffer.putInt(0); // 所需的颜色数 0 - 所有

        byteBuffer.put(new byte[]{0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0}); // 调色板：0 黑，1 白
        // BMP stores the bottom row first, so rows are copied from the last raster row upward.
        for (int row = (int) w - 1; row >= 0; row--) { // 位图数据
            byteBuffer.put(b, row * rowBytes, rowBytes);
            ((Buffer) byteBuffer).position(byteBuffer.position() + stride - rowBytes);
        }
        // The backing array has exactly size + 62 bytes, so its length is the file length written
        // into the header.
        byte[] bmpData = byteBuffer.array();
        ((Buffer) byteBuffer).clear();
        // The DOWNLOAD byte count must match the payload that follows, so it uses the full BMP
        // length including headers.
        String command = "DOWNLOAD \"" + filename + "\"," + bmpData.length + ",";
        addData(command);
        addData(bmpData);
        addData(CRLF);
    }

    /**
     * 下载数据文件
     *
     * @param filename 系统内的文件名
     * @param data     文件字节数据
     */
    public synchronized void addDownloadDataFile(String filename, byte[] data) {
        // data must be non-null, because its length is read to build the header before any bytes
        // are added.
        String command = String.format("DOWNLOAD \"%s\",%d,", filename, data.length);
        addData(command);
        addData(data);
        addData(CRLF);
    }

    /**
     * 下载可执行文件
     *
     * @param filename 系统内的文件名
     * @param data     文件字节数据
     */
    public synchronized void addDownloadProgramFile(String filename, byte[] data) {
        if (filename.endsWith("")) {
            String command = String.format("DOWNLOAD \"%s\"\r\n", filename);
            addData(command);
            addData(data);
            addData("");
        }
    }

    /**
     * 启用双色
     *
     * @param enable           是否启用双色模式
     */
    public synchronized void addEnableDoubleColorMode(boolean enable) {
        addData(new byte[]{});
    }

    /**
     * 清除打印缓冲区内某个区域的内容
     */
    public synchronized void addErase(int x, int y, int width, int height) {
        String command = "ERASE " + x + "," + y + "," + width + "," + height + "\r\n";
        addData(command);
    }

    /**
     * 走纸指定的距离
     */
    public synchronized void addFeed(int dots) {
        String command = "FEED " + dots + "\r\n";
        addData(command);
    }

    /**
     * 走纸到下一启始位置
     */
    public synchronized void addFormFeed() {
        String command = "FORMFEED\r\n";
        addData(command);
    }

    /**
     * 设置纸张的gap（标签与标签之间的间隔）
     * @param height 间隔距离
     */
    public void addGap(int height) {
        // Gap is given in millimetres, with the offset fixed at 0 mm.
        String command = "GAP " + height + " mm,0 mm\r\n";
        addData(command);
    }

    /**
     * 标签走到启始打印位置
     */
    public synchronized void addHome() {
        String command = "HOME\r\n";
        addData(command);
    }

    /**
     * 回退并退纸到下一启始位置
     */
    public synchronized void addLimitFeed(int dots) {
        String command = "LIMITFEED " + dots + "\r\n";
        addData(command);
    }

    /**
     * 打印机加载bmp文件
     */
    public synchronized void addLoadBmpFile(int x, int y, String filename) {
        String command = String.format("PUTBMP %d,%d,\"%s\"\r\n", x, y, filename);
        addData(command);
    }

    /**
     * 打印机加载pcx文件
     */
    public synchronized void addLoadPcxFile(int x, int y, String filename) {
        String command = String.format("", x, y, filename);
        addData(command);
    }

    /**
     * 设置打印起始位置
     */
    public synchronized void addOffset(int dot) {
        String command = "OFFSET " + dot + "";
        addData(command);
    }

    /**
     * 设置部分切刀
     */
    public synchronized void addPartialCutter(boolean on) {
        String command = "SET PARTIAL_CUTTER " + (on ? "" : "OFF") + "\r\n";
        addData(command);
    }

    /**
     * 设置剥离模式
     */
    public synchronized void addPeel(boolean on) {
        String command = "SET PEEL " + (on ? "" : "OFF") + "\r\n";
        addData(command);
    }

    /**
     * 打印标签（每一张纸为标签，可打印多少套）
     *
     * @param times 打印的套数
     */
    public synchronized void addPrint(int times) {
        addData("PRINT " + times + "\r\n");
    }

    /**
     * 打印标签
     */
    public synchronized void addPrint(int times, int cps) {
        String command = "PRINT " + times + "," + cps + "\r\n";
        addData(command);
    }

    /**
     * 设置重打按键
     */
    public synchronized void addPrintKey(int seconds) {
        String command = "SET PRINTKEY " + seconds + "\r\n";
        addData(command);
    }

    /**
     * 设置重打按键
     */
    public synchronized void addPrintKey(boolean bool) {
        String command = "SET PRINTKEY " + (bool ? "" : "OFF") + "\r\n";
        addData(command);
    }

    /**
     * 打印二维码
     * @param X   起始x坐标
     * @param Y 起始y坐标
     * @param ECCLEVEL 纠错级别
     * @param CELLWIDTH  每一细胞宽度
     * @param ROTATION 旋转角度
     * @param STRING     QRCODE 内容
     */
    public synchronized void addQRCode(int X, int Y, String ECCLEVEL, int CELLWIDTH,
                                       int ROTATION, String STRING) {
        // The QR mode field is fixed at A; the error-correction level is inserted as given, and
        // only the content is escaped.
        String command = "QRCODE " + X + "," + Y + "," + ECCLEVEL + "," + CELLWIDTH
                + ",A," + ROTATION + ",\"" + quoted(STRING) + "\"\r\n";
        addData(command);
    }

    /**
     * 获取打印机代码页
     */
    public synchronized void addQueryPrinterCodePage() {
        addData("");
    }

    /**
     * 查询逻辑驱动器内的文件名称
     */
    public synchronized void addQueryPrinterFile() {
        addData("");
    }

    /**
     * 获取打印机寿命
     */
    public synchronized void addQueryPrinterLife() {
        addData("");
    }

    /**
     * 获取打印机内存
     */
    public synchronized void addQueryPrinterMemory() {
        String command = "";
        addData(command);
    }

    /**
     * 查询打印机型号
     */
    public synchronized void addQueryPrinterModel() {
        String command = "";
        command = new String(command);
        addData(command);
    }

    /**
     * 获取打印机状态
     */
    public synchronized void addQueryPrinterStatus() {
        addData(new byte[]{0x1B, 0x21, 0x3F});
    }

    /**
     * 设置标签起点坐标
     */
    public synchronized void addReference(int x, int y) {
        // Moves the label origin used by the positioned commands that follow.
        String command = "REFERENCE " + x + "," + y + "\r\n";
        addData(command);
    }

    /**
     * 设置重打印模式
     */
    public synchronized void addReprint(boolean mode) {
        String command = "SET REPRINT " + (mode ? "" : "OFF") + "\r\n";
        addData(command);
    }

    /**
     * 打印机复位，从新开机
     */
    public synchronized void addResetPrinter() {
        addData(new byte[]{});
    }

    /**
     * 设置打印回传模式
     */
    public synchronized void addResponseMode(RESPONSE_MODE mode) {
        String command = "SET RESPONSE " + mode.getValue() + "\r\n";
        addData(command);
    }

    /**
     *  反转区域
     */
    public synchronized void addReverse(int x, int y, int width, int height) {
        String command = "REVERSE " + x + "," + y + "," +
                width + "," + height + "\r\n";
        addData(command);
    }

    /**
     * 运行指定的文件中的scripts
     */
    public synchronized void addRunProgramFile(String path) {
        if (path.endsWith("")) {
            String command = String.format("RUN \"%s\"\r\n", path);
            addData(command);
        }
    }

    /**
     * 自测
     */
    public synchronized void addSelfTest() {
        String command = "SELFTEST\r\n";
        addData(command);
    }

    /**
     * 设置热发色浓度(浓度1 - 3)
     */
    public synchronized void addSetBlackColorDensity(int density) {
        if (density > 3) density = 3;
        else if (density < 1) density = 1;
        addData(new byte[]{});
    }

    /**
     * 双色打印-设置颜色
     */
    public synchronized void addSetPrintColor(int color) {
        // Any value other than the two colour constants is treated as black, and black is sent as
        // SET COLOR OFF.
        if (color != PRINT_COLOR_BLACK && color != PRINT_COLOR_RED) {
            color = PRINT_COLOR_BLACK;
        }
        addData( "SET COLOR " + (color == PRINT_COLOR_BLACK ? "OFF" : "") + "\r\n");
    }

    /**
     * 热发色浓度(浓度1 - 3)
     */
    public synchronized void addSetRedColorDensity(int density) {
        if (density > 3) density = 3;
        else if (density < 1) density = 1;
        addData(new byte[]{});
    }

    /**
     * 设置原点偏移
     */
    public synchronized void addShif(int point) {
        String command = "SHIFT " + point + "\r\n";
        addData(command);
    }

    /**
     * 设置标签尺寸
     * @param width 标签宽度
     * @param height 标签高度
     */
    public void addSize(int width, int height) {
        // Width and height are sent in millimetres, matching the GAP unit above.
        String command = "SIZE " + width + " mm," + height + " mm\r\n";
        addData(command);
    }

    /**
     * 设置 Sound
     */
    public synchronized void addSound(int level, int interval) {
        String command = "SOUND " + level + "," + interval + "\r\n";
        addData(command);
    }

    /**
     * 设置打印速度
     */
    public synchronized void addSpeed(int speed) {
        String command = "SPEED " + speed + "\r\n";
        addData(command);
    }

    /**
     * 设置撕下纸收撕下的纸
     */
    public synchronized void addTear(boolean on) {
        // Sends ON or OFF explicitly in both cases.
        String command = "SET TEAR " + (on ? "ON" : "OFF") + "\r\n";
        addData(command);
    }

    /**
     * 添加文字
     */
    public synchronized void addText(int x, int y, String font, int rotation, int xscal, int yscal, String text) {
        // Only the text goes through quoted(); the font name is placed between quotes unchanged.
        String command = "TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xscal +
                "," + yscal + ",\"" + quoted(text) + "\"\r\n";
        addData(command);
    }

    /**
     * Renders text to a bitmap with an Android Paint and prints it as an image, for text the
     * printer's own fonts cannot show. The canvas is as wide as the measured text and as tall as
     * descent minus ascent, and the baseline is placed at the absolute value of the top metric.
     * Anti-aliasing is off so the later threshold sees hard edges. The bitmap is scaled by the
     * integer factor and passed to addBitmap in OR mode, with the scaled width as print width, so
     * addBitmap only widens it to the next multiple of 8. OR mode keeps addBitmap on its
     * single-threaded branch, and calling it while holding this object's monitor is allowed
     * because Java monitors are reentrant. Null or empty text adds nothing.
     */
    public synchronized void addTextByBitmap(int x, int y, int scale, int textSize, String text, Typeface typeface) {
        if (text == null || text.length() <= 0) return;
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setTypeface(typeface);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) paint.measureText(text), (int)
                (fontMetrics.descent - fontMetrics.ascent), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(text, 0, Math.abs(fontMetrics.top), paint);

        bitmap = BitmapHelper.scale(bitmap, (float) scale);
        addBitmap(x, y, bitmap, bitmap.getWidth(), BITMAP_MODE.OR, false);
    }

    /**
     * The value is the mode number written into each BITMAP command; OVERWRITE_COMPRESS also makes
     * addBitmap split and zlib-compress the image.
     */
    public enum BITMAP_MODE {
        OVERWRITE(0), OR(1), XOR(2), OVERWRITE_COMPRESS(3);

        private final int value;

        BITMAP_MODE(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The value is appended after SET RESPONSE to form the command.
     */
    public enum RESPONSE_MODE {
        ON(""), OFF("OFF"), BATCH("BATCH");

        private final String value;

        RESPONSE_MODE(String v) {
            this.value = v;
        }

        public String getValue() {
            return value;
        }
    }
}
