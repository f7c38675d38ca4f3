/*
 * Builds ZPL printer command streams through a chainable API: each public method turns its
 * arguments into command bytes, passes them to the inherited addData, and returns this, so calls
 * can be strung together between pageBegin (^XA) and pageEnd (^XZ). Format commands go through
 * addDataFormat, which writes the format prefix, the command name and the arguments joined by the
 * delimiter, encoded in GB18030. Control commands write the command prefix and name directly. The
 * prefix and delimiter fields are shared state read on every write, so their setters change all
 * later output. Each public method is synchronized, but a chain takes the lock call by call.
 */
package com.prideza.sdk2.command;

import android.graphics.Bitmap;
import android.util.Log;

import com.prideza.fimage.FImage;
import com.prideza.sdk2.BitmapHelper;
import com.prideza.sdk2.Compressor;
import com.prideza.sdk2.HexUtil;
import com.prideza.sdk2.command.zpl.BitmapDataFormat;
import com.prideza.sdk2.command.zpl.Code128Mode;
import com.prideza.sdk2.command.zpl.DataMatrixFormat;
import com.prideza.sdk2.command.zpl.DiagonalLineMode;
import com.prideza.sdk2.command.zpl.ErrorLevel;
import com.prideza.sdk2.command.zpl.Language;
import com.prideza.sdk2.command.zpl.LengthUnit;
import com.prideza.sdk2.command.zpl.PaperType;
import com.prideza.sdk2.command.zpl.ParityMode;
import com.prideza.sdk2.command.zpl.PrintMode;
import com.prideza.sdk2.command.zpl.Rotation;
import com.prideza.sdk2.command.zpl.SpecialSysbol;
import com.prideza.sdk2.command.zpl.TextAlignment;
import com.prideza.sdk2.command.zpl.TextJustification;
import com.prideza.sdk2.command.zpl.TextOrientation;
import com.prideza.sdk2.command.zpl.ZFile;
import com.prideza.sdk2.command.zpl.ZFileType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * ZPL 指令类
 */
public class Zpl extends Cmd {
    /**
     * Log tag used only by the bitmap checks in addBitmap, which log and return instead of
     * throwing.
     */
    private static final String TAG = "Zc";
    /**
     * addDataFormat substitutes this for any null argument, so a null value becomes an empty field
     * rather than the text "null"; for example addText(null) writes ^FD followed directly by ^FS.
     */
    private static final String EMPTY = "";

    /**
     * 指令前缀
     */
    private byte commandPrefix = '~';
    /**
     * 指令格式前缀
     */
    private byte commandFormatprefix = '^';
    /**
     * 指令分隔符
     */
    private byte commandDelimiter = ',';

    /**
     * Command names, arguments and text payloads are encoded with GB18030, and the byte-array
     * methods such as setTextVariable decode with it as well; being static, it is shared by all
     * instances.
     */
    private static Charset CHARSET = Charset.forName("GB18030");

    /**
     * true -> 'Y'; false -> 'N'
     */
    private static char boolChar(Boolean a) {
        // Default letters for ZPL yes/no parameters, for example readable = true is written as Y
        // and checkDigit = false as N.
        return boolChar(a, 'Y', 'N');
    }

    /**
     * true -> 'trueChar'; false -> 'falseChar'
     */
    private static char boolChar(Boolean a, char trueChar, char falseChar) {
        // Every caller passes a primitive boolean, which is autoboxed and so never null here; a
        // null Boolean would throw NullPointerException when the ternary unboxes it.
        return a ? trueChar : falseChar;
    }

    /**
     * Throws before any byte is written, so callers that start a chain with it or call it first
     * (getUploadedPicture, getUploadedZpl, setEncoding, the upload methods) leave the stream
     * untouched on a wrong type; it returns this only so a chain can continue from it.
     */
    private Zpl checkFileType(ZFile zFile, ZFileType rightType) {
        if (zFile.getType() != rightType) {
            throw new IllegalArgumentException("File type must be " + rightType);
        }
        return this;
    }

    private String readFileHex(File file) {
        if (file.isDirectory() || !file.exists()) {
            return EMPTY;
        }

        StringBuilder builder = new StringBuilder();
        byte[] cache = new byte[1024];

        try {
            FileInputStream inputStream = new FileInputStream(file);
            int count = 0;
            while ((count = inputStream.read(cache, 0, 1024)) != -1) {
                builder.append(new String(cache, 0, count));
            }
            return HexUtil.encode(builder.toString().getBytes(), false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return EMPTY;
    }

    // =============================================================================
    //  Public
    // =============================================================================

    /**
     * BARCODE FIELD - CODE 11
     *
     * @param orientation    方向
     * @param height         条码高度
     * @param readable       可读的
     * @param checkDigit     校验位
     * @param invertedLine   反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcode11(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean checkDigit,
                                         boolean invertedLine,
                                         String interpretation
    ) {
        // Parameters are positional and the inverted flag comes second, before the height:
        // addBarcode11(o, 50, true, false, false, "123") writes ^B1 followed by o,N,50,Y,N and
        // then ^FD123^FS, where o is the orientation's toString text. B3, BK and BP share this
        // order, while the other barcodes put the inverted flag last.
        return addDataFormat("B1", orientation, boolChar(invertedLine), height, boolChar(readable), boolChar(checkDigit)).addText(interpretation);
    }


    /**
     * BARCODE FIELD - CODE 128
     *
     * @param orientation    方向
     * @param height         条码高度
     * @param readable       可读的
     * @param checkDigit     校验位
     * @param invertedLine   反色条码
     * @param mode           模式
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcode128(Rotation orientation,
                                          int height,
                                          boolean readable,
                                          boolean checkDigit,
                                          boolean invertedLine,
                                          Code128Mode mode,
                                          String interpretation
    ) {
        // Here the inverted flag follows readable and check digit, and the mode enum is written
        // last through its toString.
        return addDataFormat("BC",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine),
                mode).addText(interpretation);
    }


    /**
     * BARCODE FIELD - CODE 39
     *
     * @param orientation    方向
     * @param height         条码高度
     * @param readable       可读的
     * @param checkDigit     校验位
     * @param invertedLine   反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcode39(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean checkDigit,
                                         boolean invertedLine,
                                         String interpretation
    ) {
        // Same positional layout as addBarcode11, only under the B3 command name.
        return addDataFormat("B3", orientation, boolChar(invertedLine), height, boolChar(readable), boolChar(checkDigit)).addText(interpretation);
    }

    /**
     * BARCODE FIELD - CODE 49
     *
     * @param orientation    方向
     * @param height         条码高度
     * @param readable       可读的
     * @param orderMode      次序模式
     * @param interpretation 解释
     */
    @SuppressWarnings({"SpellCheckingInspection", "JavaDoc"})
    public synchronized Zpl addBarcode49(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean orderMode,//   A► Normal Order
                                         //     B► Reverse Order
                                         char identifier,
                                          String interpretation
    ) {
        // When readable is false the order flag is ignored and N is written; otherwise orderMode
        // true gives A and false gives B. So (readable false, orderMode true) yields N, and (true,
        // false) yields B.
        char orderModeChar = readable ? boolChar(orderMode, 'A', 'B') : 'N';
        // The identifier char is the fourth value, after height and the mode char; interpretation
        // becomes the ^FD payload.
        return addDataFormat("B4", orientation, height, orderModeChar, identifier).addText(interpretation);
    }


    /**
     * BARCODE FIELD - CODE 93
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcode93(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean checkDigit,
                                         boolean invertedLine,
                                          String interpretation
    ) {
        // Same layout as Code 128 without the mode: height, readable, check digit, then inverted
        // flag, each flag as Y or N.
        return addDataFormat("BA",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - AZTEC
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param magnification 放大
     * @param flag 标签
     * @param barcodes 条形码
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeAztec(Rotation orientation,
                                            int height,
                                            boolean readable,
                                            int magnification,
                                            boolean flag,
                                            int barcodes,
                                             String data,
                                             String interpretation
    ) {
        // Caps data at 25 characters: a 30-character string keeps its first 25, and a 25-character
        // string reaches substring(0, 25) and comes back whole. A null data throws
        // NullPointerException here, before anything is written.
        if (data.length() > 24) {
            data = data.substring(0, 25);
        }
        // data is written as the last command parameter, separate from interpretation, which goes
        // into the following ^FD field.
        return addDataFormat("B0",
                orientation,
                height,
                boolChar(readable),
                magnification,
                boolChar(flag),
                barcodes,
                data
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - BKANSI CODABAR
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param startCharIdentOne 起始识别字符 1
     * @param stopCharIdentTwo 停止识别两个字符
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeBKANSICodabar(Rotation orientation,
                                                    int height,
                                                    boolean readable,
                                                    boolean checkDigit,
                                                    boolean invertedLine,
                                                    char startCharIdentOne,
                                                    char stopCharIdentTwo,
                                             String interpretation
    ) {
        // Inverted flag second as in Code 11, then height, readable, check digit, and the start
        // and stop identifier chars written as themselves.
        return addDataFormat("BK",
                orientation,
                boolChar(invertedLine),
                height,
                boolChar(readable),
                boolChar(checkDigit),
                startCharIdentOne,
                stopCharIdentTwo
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD – DATA MATRIX
     * @param orientation 方向
     * @param height 条码高度
     * @param quality 质量
     * @param ecc
     * @param rows
     * @param format
     * @param escape 可以用ASCII 字符指定
     * @param illegalChars
     * @param interpretation 解释
     */
    @SuppressWarnings({"SpellCheckingInspection", "JavaDoc"})
    public synchronized Zpl addBarcodeDataMatrix(Rotation orientation,
                                                 int height,
                                                 int quality,
                                                 int ecc,
                                                 int rows,
                                                 DataMatrixFormat format,
                                                 char escape,
                                                 int illegalChars,
                                            String interpretation
    ) {
        // The integers go through unchecked as decimal text; format is written through its
        // toString and escape as the raw character.
        return addDataFormat("BX",
                orientation,
                height,
                quality,
                ecc,
                rows,
                format,
                escape,
                illegalChars
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - EAN-13
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public synchronized Zpl addBarcodeEAN13(Rotation orientation,
                                            int height,
                                            boolean readable,
                                            boolean checkDigit,
                                            String interpretation
                                            ) {
        // EAN-13, EAN-8, Industrial 2 of 5, Planet, PostNet, Standard 2 of 5 and the UPC/EAN
        // extension all use this four-value layout: orientation, height, readable flag,
        // check-digit flag.
        return addDataFormat("BE",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - EAN-8
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeEAN8(Rotation orientation,
                                            int height,
                                            boolean readable,
                                            boolean checkDigit,
                                            String interpretation) {
        // Only the command name B8 distinguishes this from the EAN-13 call above.
        return addDataFormat("B8",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - INDUSTRIAL 2 OF 5
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeIndustrial2Of5(Rotation orientation,
                                            int height,
                                            boolean readable,
                                            boolean checkDigit,
                                             String interpretation) {
        // No inverted flag here, unlike Interleaved 2 of 5 below.
        return addDataFormat("BI",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - INTERLEAVED 2 OF 5
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeInterleaved2Of5(Rotation orientation,
                                            int height,
                                            boolean readable,
                                            boolean checkDigit,
                                            boolean invertedLine,
                                            String interpretation) {
        // Adds the inverted flag as a fifth value after the check digit.
        return addDataFormat("B2",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - LOGMARS
     * @param orientation 方向
     * @param height 条码高度
     * @param interpretationAbove
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeLogoMars(Rotation orientation,
                                                      int height,
                                                      boolean interpretationAbove,
                                                      String interpretation) {
        // A single flag after the height: interpretationAbove true writes Y and false writes N.
        return addDataFormat("BL",
                orientation,
                height,
                boolChar(interpretationAbove)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - MICRO PDF417 SYMBOLOGY
     * @param orientation 方向
     * @param height 条码高度
     * @param mode
     * @param interpretation 解释
     */
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl addBarcodeMicroPDF417(Rotation orientation,
                                             int height,
                                             int mode,
                                             String interpretation) {
        // mode is written as a plain integer with no range check.
        return addDataFormat("BF",
                orientation,
                height,
                mode
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - MSI BAR CODE
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param mode Parity mode
     * @param interpretation 解释
     */
    @SuppressWarnings({"SpellCheckingInspection", "JavaDoc"})
    public synchronized Zpl addBarcodeMsi(Rotation orientation,
                                             int height,
                                             boolean readable,
                                             boolean checkDigit,
                                             boolean invertedLine,
                                             ParityMode mode,
                                             String interpretation) {
        // The parity mode is written second, directly after orientation and before height, unlike
        // most other barcode methods here.
        return addDataFormat("BM",
                orientation,
                mode,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine)
        ).addText(interpretation);
    }


    /**
     * BARCODE FIELD - PDF417
     * @param orientation 方向
     * @param height 条码高度
     * @param rows
     * @param columns
     * @param securityLevel
     * @param truncated 去掉声明的留白
     * @param interpretation 解释
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public synchronized Zpl addBarcodePDF417(Rotation orientation,
                                          int height,
                                          int rows,
                                          int columns,
                                          int securityLevel,
                                          boolean truncated,
                                          String interpretation) {
        // rows, columns and securityLevel pass as raw integers; truncated is written last as Y or
        // N.
        return addDataFormat("B7",
                orientation,
                height,
                rows,
                columns,
                securityLevel,
                boolChar(truncated)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - PLANET
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodePlanet(Rotation orientation,
                                          int height,
                                          boolean readable,
                                          boolean checkDigit,
                                          String interpretation) {
        // Same four-value layout as EAN-13 under the B5 name.
        return addDataFormat("B5",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD – PLESSEY
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodePlessey(Rotation orientation,
                                          int height,
                                          boolean readable,
                                          boolean checkDigit,
                                          boolean invertedLine,
                                          String interpretation) {
        // Inverted flag second, before height, matching Code 11 and Code 39.
        return addDataFormat("BP",
                orientation,
                boolChar(invertedLine),
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }


    /**
     * BARCODE FIELD - Postnet
     * @param orientation 方向
     * @param height 条码高度
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodePostNet(Rotation orientation,
                                          int height,
                                          boolean readable,
                                          boolean checkDigit,
                                          String interpretation) {
        // Writes readable and check-digit flags after the height, in the same layout as EAN-13.
        return addDataFormat("BZ",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD – QR CODE
     * @param manual 手动
     * @param model 模式
     * @param errorCorrection 错误修正
     * @param disabledMask 禁用掩码
     * @param interpretation 解释
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public synchronized Zpl addBarcodeQRCODE(boolean manual,
                                             int model,
                                             ErrorLevel errorCorrection,
                                             int disabledMask,
                                             String interpretation) {
        // Orientation is always ROTATE_0 whatever the caller wants; manual true writes 2 and false
        // writes 1 as the second value, model and disabledMask are raw integers, and
        // errorCorrection is written through its toString.
        return addDataFormat("BQ",
                Rotation.ROTATE_0,
                boolChar(manual, '2', '1'),
                model,
                errorCorrection,
                disabledMask
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - STANDARD 2 OF 5
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodeStandard2Of5(Rotation orientation,
                                             int height,
                                             boolean readable,
                                             boolean checkDigit,
                                             String interpretation) {
        // Same four-value layout as EAN-13 under the BJ name.
        return addDataFormat("BJ",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }


    /**
     * BARCODE FIELD - UPC-A
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodeUPCA(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean checkDigit,
                                         boolean invertedLine,
                                         String interpretation) {
        // Inverted flag last, after readable and check digit.
        return addDataFormat("BU",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine)
        ).addText(interpretation);
    }


    /**
     * BARCODE FIELD - UPC-E
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param invertedLine 反色条码
     * @param interpretation 解释
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addBarcodeUPCE(Rotation orientation,
                                         int height,
                                         boolean readable,
                                         boolean checkDigit,
                                         boolean invertedLine,
                                         String interpretation) {
        // Identical layout to UPC-A apart from the B9 name.
        return addDataFormat("B9",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit),
                boolChar(invertedLine)
        ).addText(interpretation);
    }

    /**
     * BARCODE FIELD - UPC/EAN Extensions
     * @param orientation 方向
     * @param height 条码高度
     * @param readable 可读的
     * @param checkDigit 校验位
     * @param interpretation 解释
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public synchronized Zpl addBarcodeUPCEANExtend(Rotation orientation,
                                           int height,
                                           boolean readable,
                                           boolean checkDigit,
                                           String interpretation) {
        // Same four-value layout as EAN-13 under the BS name.
        return addDataFormat("BS",
                orientation,
                height,
                boolChar(readable),
                boolChar(checkDigit)
        ).addText(interpretation);
    }


    /**
     * GRAPHIC FIELD
     *
     */
    public synchronized Zpl addBitmap(Bitmap bitmap, BitmapDataFormat dataFormat, boolean dithering) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 1 || bitmap.getHeight() < 1) {
            // Null is tested first so the later isRecycled call cannot dereference null; each case
            // logs a fresh exception only for its stack trace, and nothing is written, so a bad
            // image leaves the chain running without a graphic.
            if (bitmap == null) {
                Log.e(TAG, "bitmap can not be null", new NullPointerException());
            } else if (bitmap.isRecycled()) {
                Log.e(TAG, "bitmap is recycled", new IllegalStateException());
            } else {
                Log.e(TAG, "bitmap width or height canot be less than 1", new IllegalStateException());
            }
            return this;
        }
        // 宽度补齐到 8 的倍数，高度按比例缩放
        if (bitmap.getWidth() % 8 != 0) {
            // Rounds the width up to a multiple of 8 and scales the height by the same factor:
            // 100x50 gives ceil(100 / 8f) = 13, width 104, height 50 * 104 / 100 = 52; 101x33
            // gives width 104 and height 33.98 truncated to 33.
            int width = (int) (Math.ceil(bitmap.getWidth() / 8f) * 8);
            int originWidth = bitmap.getWidth();
            int originHeight = bitmap.getHeight();
            // The float cast makes the multiply and divide happen in float, so the result is
            // truncated only once at the end.
            int height = (int) ((float) originHeight * width / originWidth);
            bitmap = BitmapHelper.scale(bitmap, width, height);
        }
        // Bytes per row come from the width after scaling, so 104 pixels gives 13; ceil keeps a
        // partial byte if the width still is not a multiple of 8.
        int rowByteSize = (int) Math.ceil(bitmap.getWidth() / 8f);
        if (dithering) {
            // This line runs only when dithering is true, so the last argument passed is always
            // true.
            bitmap = FImage.threshold(bitmap, 0, 1.f, dithering);
        }
        // cache.length is reported as the total byte count in every branch below.
        byte[] cache = BitmapHelper.toBytes(bitmap, false);
        switch (dataFormat) {
            case BINARY:
                // Raw bytes bypass addDataFormat, so the comma before them is written by hand and
                // ^FS closes the field; if cache holds 676 bytes with 13 per row, the header is
                // ^GF, the format, then 676,676,13.
                addDataFormat("GF", dataFormat, cache.length, cache.length, rowByteSize);
                addData((byte) ',');
                addData(cache);
                addFieldSeparator();
                break;
            case ASCII:
                // The field count is the hex string's length while the total is still
                // cache.length, so the two numbers differ in this branch.
                String data = HexUtil.encode(cache, false);
                // An empty hex string writes nothing at all, not even the ^GF header.
                if (!data.isEmpty()) {
                    addDataFormat("GF", dataFormat, data.length(), cache.length, rowByteSize);
                    addData((byte) ',');
                    addData(data.getBytes(CHARSET));
                    addFieldSeparator();
                }
                break;
            case COMPRESS:
                // A null result from Compressor writes nothing; otherwise the header declares
                // ASCII, passes the string length minus five as the field count, and puts the
                // compressed string last so addDataFormat supplies the comma before it.
                String compress = Compressor.compress(cache);
                if (compress != null) {
                    addDataFormat("GF", BitmapDataFormat.ASCII, compress.length() - 5, cache.length, rowByteSize, compress);
                    addFieldSeparator();
                    addDataFormat("\r\n");
                }
                break;
            // Any other format constant writes nothing and the method still returns this.
            default:
                break;
        }
        return this;
    }

    /**
     * IMAGE MOVE
     * @param file .PCX 或者 .PNG 文件
     */
    public synchronized Zpl addBitmap(ZFile file) {
        // Only PICTURE or PNG files are accepted, and the check runs before any byte is written;
        // the file is then written through its toString between ^IM and ^FS.
        if (file.getType() != ZFileType.PICTURE && file.getType() != ZFileType.PNG) {
            throw new IllegalArgumentException("file type must be CRF or PNG");
        }
        return addDataFormat("IM", file).addFieldSeparator();
    }


    /**
     * GRAPHIC BOX
     */
    public synchronized Zpl addBox(int width, int height, int border, boolean rounded, int roundedRadius) {
        // When rounded is true the given border is replaced by the height, so the border thickness
        // equals the box height; the line colour letter is always B.
        if (rounded) {
            border = height;
        }
        // The box is written as ^GB width, height, border, B, radius and closed with its own ^FS.
        return addDataFormat("GB", width, height, border, 'B', roundedRadius).addFieldSeparator();
    }

    /**
     * GRAPHIC CIRCLE
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addCircle(int width, int border, boolean filled) {
        // filled makes the border equal to width, and the diameter written is width * 2, so width
        // acts as a radius: addCircle(30, 2, true) writes ^GC60,30,B with no ^FS after it.
        if (filled) {
            border = width;
        }
        return addDataFormat("GC", width * 2, border, 'B');
    }


    /**
     * COMMENT
     * @param text 注释
     */
    public synchronized Zpl addComment(String text) {
        // Writes ^FX with the text as its only value and adds no ^FS.
        return addDataFormat("FX", text);
    }



    /**
     * Add Data Format
     *
     * @param commands 命令无需包含指令格式前缀
     */
    public synchronized Zpl addDataFormat(String commands, Object... values) {
        // Uses whichever format prefix is current, so after setCommandFormatPrefix every later
        // command starts with the new byte.
        addData(commandFormatprefix);
        addData(commands.getBytes(CHARSET));
        // values is null only if a caller passes an explicit null array; a call with no values
        // gives an empty array and writes just the name, as pageBegin does with ^XA.
        if (values != null) {
            String value;
            for (int i = 0; i < values.length; i++) {
                // Each value is converted with toString: ints as decimal, chars as themselves,
                // enums and ZFile as their toString text.
                value = values[i] == null ? EMPTY : values[i].toString();
                // No delimiter before the first value, so moveTo(10, 20) with default settings
                // writes ^FO10,20.
                if (i == 0) {//第一个参数前面不加分隔符
                    addData(value.getBytes(CHARSET));
                } else {
                    addData(commandDelimiter);
                    addData(value.getBytes(CHARSET));
                }
            }
        }
        return this;
    }

    /**
     * GRAPHIC DIAGONAL LINE
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl addDiagonalLine(int width, int height, int border, DiagonalLineMode type) {
        // Writes ^GD width, height, border, the fixed colour letter B, then the line mode through
        // its toString; no ^FS is added.
        return addDataFormat("GD", width, height, border, 'B', type);
    }

    /**
     * Field Separator (^FS)
     * 命令的强制结束标识
     */
    public synchronized Zpl addFieldSeparator() {
        // 指令前缀
        addData(commandFormatprefix);
        // Uses the current format prefix, so after setCommandFormatPrefix the separator follows
        // the new prefix too.
        addData("FS".getBytes(CHARSET));
        return this;
    }


    /**
     * 绘制直线
     * Horizontal line
     */
    public synchronized Zpl addLine(int width, int height) {
        // Because rounded = true overwrites the border with the height, the 1 passed here never
        // reaches the output: addLine(200, 3) writes ^GB200,3,3,B,0^FS.
        return addBox(width, height, 1, true, 0);
    }

    /**
     * GRAPHIC ELLIPSE
     */
    public synchronized Zpl addOval(int width, int height, int border, boolean filled) {
        // Filled ovals use the smaller side as border: 100x40 filled writes ^GE100,40,40,B;
        // unfilled ones use border as given, and no ^FS is added.
        int diameter = Math.min(width, height);
        return addDataFormat("GE", width, height, filled ? diameter : border, 'B');
    }

    /**
     * 文本数据
     */
    public synchronized Zpl addText(String text) {
        // Every barcode method ends with this call, so the barcode command and its data end up in
        // one field closed by this ^FS.
        return addDataFormat("FD", text).addFieldSeparator();
    }

    /**
     * FIELD BLOCK
     */
    public synchronized Zpl addTextBlock(int width,
                                         int maxLines,
                                         int spacing,
                                         TextJustification justification,
                                         int hangingIndent) {
        // No ^FS is written, so the block settings stay open until a following call such as
        // addText closes the field.
        return addDataFormat("FB", width, maxLines, spacing, justification, hangingIndent);
    }

    /**
     * TEXTBLOCK
     */
    public synchronized Zpl addTextBlock(Rotation orientation, int height, int width) {
        // Writes ^TB with orientation, height and width in that order, and no ^FS.
        return addDataFormat("TB", orientation, height, width);
    }


    /**
     * ESCAPE CHARACTER
     */
    public synchronized Zpl addTextESC(char escapeCharacter) {
        // The escape character is written as itself as the only value of ^FH.
        return addDataFormat("FH", escapeCharacter);
    }

    /**
     * REVERSE PRINT
     */
    public synchronized Zpl addTextReverseColor(String text) {
        return addDataFormat("FR", text).addFieldSeparator();
    }

    /**
     * SERIALIZING FIELD DATA
     */
    public synchronized Zpl addTextSerialized(int start, int sequence, boolean leadingZeros) {
        // Writes ^SN with start, sequence, and leadingZeros as Y or N, without a ^FS.
        return addDataFormat("SN", start, sequence, boolChar(leadingZeros));
    }

    /**
     * SERIALIZING FIELD DATA
     */
    public synchronized Zpl addTextSerialized(String text, String mask, int symbol) {
        // One ^FS closes both parts: ("A001", "%%%", 1) writes ^FDA001^SF%%%,1^FS.
        return addDataFormat("FD", text).addDataFormat("SF", mask, symbol).addFieldSeparator();
    }

    /**
     * FONT SPECIAL SYMBOLS
     */
    public synchronized Zpl addTextSpecialSysbol(Rotation orientation, int width, int height, SpecialSysbol symbol) {
        // Height is written before width, the reverse of the argument order: (o, 10, 20, s) writes
        // ^GS followed by o,20,10 and the symbol's toString text.
        return addDataFormat("GS", orientation, height, width, symbol);
    }

    /**
     * COPY FILE
     *
     */
    public synchronized Zpl copyFile(ZFile source, ZFile destination) {
        // Both files are written through their toString, source first.
        return addDataFormat("TO", source, destination);
    }

    /**
     * DELETE ALL BITMAPS
     *
     */
    public synchronized Zpl deleteAllPicture() {
        // Control command: it uses the command prefix instead of the format prefix and takes no
        // values, the same pattern as HM, HS, WC, PS, DN, JD and JE below.
        addData(commandPrefix);
        addData("EG".getBytes(CHARSET));
        return this;
    }


    /**
     * DELETE FILE
     *
     */
    public synchronized Zpl deleteFile(ZFile file) {
        // Writes ^ID with the file's toString text as its only value.
        return addDataFormat("ID", file);
    }


    /**
     * FORMAT CONFIGURATION
     *
     */
    public synchronized Zpl getPrinterConfiguration() {

        // No values, so only the prefix and HH are written.
        return addDataFormat("HH");
    }


    /**
     * HOST MEMORY
     *
     */
    public synchronized Zpl getPrinterMemoryInfo() {
        addData(commandPrefix);
        addData("HM".getBytes(CHARSET));
        return this;
    }


    /**
     * HOST STATUS
     *
     */
    public synchronized Zpl getPrinterStatus() {
        addData(commandPrefix);
        addData("HS".getBytes(CHARSET));
        return this;
    }


    /**
     * LIST – EXISTING GRAPHIC FILES
     *
     */
    public synchronized Zpl getUploadedPicture(ZFile file) {
        // The type check throws for anything but PICTURE before ^HG is written.
        return checkFileType(file, ZFileType.PICTURE).addDataFormat("HG", file);
    }


    /**
     * LIST – EXISTING FORMAT FILES
     *
     */
    public synchronized Zpl getUploadedZpl(ZFile file) {
        // Only ZPL-type files pass the check; the ^HF command follows it.
        return checkFileType(file, ZFileType.ZPL).addDataFormat("HF", file);
    }


    /**
     * INITIALIZE MEMORY DEVICE
     *
     */
    public synchronized Zpl initMemoryDevice(char device) {
        // The device letter is written as itself after JB.
        return addDataFormat("JB", device);
    }


    /**
     * MOVE FILE
     *
     */
    public synchronized Zpl moveFile(ZFile source, ZFile destination) {
        // The copy is written before the delete, so the stream holds ^TO source,destination
        // followed by ^ID source.
        return addDataFormat("TO", source, destination).deleteFile(source);
    }


    /**
     * ORIGIN
     */
    public synchronized Zpl moveTo(int x, int y) {
        // Sets the field origin only; no ^FS follows, so the next field command continues from
        // here.
        return addDataFormat("FO", x, y);
    }


    /**
     * format Beginning
     */
    public synchronized Zpl pageBegin() {
        // Empty values array, so the output is just the prefix and XA.
        return addDataFormat("XA");
    }


    /**
     * format End
     */
    public synchronized Zpl pageEnd() {
        // Empty values array, so the output is just the prefix and XZ.
        return addDataFormat("XZ");
    }


    /**
     * SAVE CURRENT IMAGE AS BITMAP
     *
     */
    public synchronized Zpl saveCurrentAsBitmap(ZFile file) {
        // Accepts PNG or PICTURE, else throws before writing; the trailing N is the only
        // difference from saveCurrentAsBitmapAndPrint, which writes Y.
        if (file.getType() != ZFileType.PNG && file.getType() != ZFileType.PICTURE) {
            throw new IllegalArgumentException("file type must be CRF or PNG");
        }
        return addDataFormat("IS", file, 'N');
    }

    /**
     * SAVE CURRENT IMAGE AS BITMAP AND PRINT
     *
     */
    public synchronized Zpl saveCurrentAsBitmapAndPrint(ZFile file) {
        if (file.getType() != ZFileType.PNG && file.getType() != ZFileType.PICTURE) {
            throw new IllegalArgumentException("file type must be CRF or PNG");
        }
        // Same check as saveCurrentAsBitmap, ending in Y instead of N.
        return addDataFormat("IS", file, 'Y');
    }


    /**
     * SAVE PARAMETERS
     *
     */
    public synchronized Zpl saveParameter() {
        // The JU letter selects the action: S here, N in setFactoryInternetParameter, F in
        // setFactoryParameter and R in setSavedParameter.
        return addDataFormat("JU", 'S');
    }


    /**
     * BAR CODE FIELD DEFAULTS
     */
    public synchronized Zpl setBarcodeDefaultSize(int width, float ratio, int height, String text) {
        // Locale.US keeps the decimal point a dot, so the ratio is not split by the comma
        // delimiter in locales with a decimal comma: (2, 2.5f, 100, "x") writes ^BY2,2.5,100 then
        // ^FDx^FS.
        return addDataFormat("BY", width, String.format(Locale.US, "%.1f", ratio), height).addText(text);
    }


    /**
     * ENABLE / DISABLE CUTTER
     *
     */
    public synchronized Zpl setCleanUpAfterPrint(boolean enabled) {
        // Writes ^MC with Y when enabled and N otherwise.
        return addDataFormat("MC", boolChar(enabled, 'Y', 'N'));
    }


    /**
     * CODE VALIDATION ON/OFF
     *
     */
    public synchronized Zpl setCodeValidation(boolean enabled) {
        // Writes ^CV with Y when enabled and N otherwise.
        return addDataFormat("CV", boolChar(enabled));
    }


    /**
     * CHANGE THE FORMAT DELIMITER CHARACTER
     *
     */
    public synchronized Zpl setCommandFormatDelimiter(byte commandDelimiter) {
        // The field changes first, but ^CD carries no delimited values, so its own bytes are the
        // same either way; the new byte is written raw after it and all later multi-value commands
        // use it.
        this.commandDelimiter = commandDelimiter;
        addDataFormat("CD");
        addData(commandDelimiter);
        return this;
    }


    /**
     * CHANGE THE FORMAT PREFIX CHARACTER
     *
     */
    public synchronized Zpl setCommandFormatPrefix(byte commandFormatprefix) {
        // ^CC goes out with the prefix still in effect and the new byte follows it; the field is
        // updated only afterwards, so this command and the next one start with different prefixes.
        addDataFormat("CC");
        addData(commandFormatprefix);
        this.commandFormatprefix = commandFormatprefix;
        return this;
    }


    /**
     * COMMAND PREFIX
     *
     */
    public synchronized Zpl setCommandPrefix(byte commandPrefix) {
        // The field changes first, yet ^CT is written through addDataFormat, which uses the format
        // prefix, so these bytes are unaffected; later control commands such as EG and HM start
        // with the new byte.
        this.commandPrefix = commandPrefix;
        addDataFormat("CT");
        addData(commandPrefix);
        return this;
    }


    /**
     * SELECT DEFAULT FONT
     *
     */
    public synchronized Zpl setDefaultFont(char font, int height, int width) {
        // Width is written before height, the reverse of the argument order: setDefaultFont('A',
        // 30, 20) writes ^CFA,20,30.
        return addDataFormat("CF", font, width, height);
    }

    /**
     * MEDIA DARKNESS
     *
     */
    public synchronized Zpl setDensity(int density) {
        // The density integer is written unchecked as the only value of ^MD.
        return addDataFormat("MD", density);
    }


    /**
     * SELECT ENCODING TABLE
     *
     */
    public synchronized Zpl setEncoding(ZFile file) {
        // The check runs as a separate first statement, so a non-ENCODE file throws before ^SE is
        // written.
        checkFileType(file, ZFileType.ENCODE);
        return addDataFormat("SE", file);
    }

    /**
     * RESTORE DEFAULTS
     *
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl setFactoryInternetParameter() {
        // Writes ^JU with N, one of the letters listed at saveParameter.
        return addDataFormat("JU", 'N');
    }

    /**
     * RESTORE DEFAULTS
     *
     */
    public synchronized Zpl setFactoryParameter() {
        // Writes ^JU with F.
        return addDataFormat("JU", 'F');
    }

    /**
     * FEED TO BLACK MARK
     *
     */
    public synchronized Zpl setFeedToBlackLineAfterPrint() {
        // No values, so only the prefix and PH are written.
        return addDataFormat("PH");
    }


    /**
     * SELECT FONT
     *
     */
    public synchronized Zpl setFont(char font, Rotation orientation, int height, int width) {
        // The font char is the first value, so it lands right after the A with no delimiter, and
        // width precedes height: setFont('0', o, 30, 20) writes ^A0 followed by ,o,20,30.
        return addDataFormat("A", font, orientation, width, height);
    }


    /**
     * USE FONT NAME TO CALL FONT
     *
     */
    public synchronized Zpl setFont(ZFile file, Rotation orientation, int height, int width) {
        // The file comes last, after orientation, width and height, and width again precedes
        // height.
        return addDataFormat("A@", orientation, width, height, file);
    }


    /**
     * FONT IDENTIFIER
     *
     */
    public synchronized Zpl setFontId(char identifier, ZFile file) {
        // Writes the identifier char, then the file's toString text.
        return addDataFormat("CW", identifier, file);
    }


    /**
     * SET UNIT OF MEASURE
     *
     */
    public synchronized Zpl setGlobalLengthUnit(LengthUnit unit) {
        // The unit is written through its toString.
        return addDataFormat("MU", unit);
    }


    /**
     * MIRROR IMAGE
     *
     */
    public synchronized Zpl setHorizontalMirror(boolean enabled) {
        // Writes ^PM with Y when enabled and N otherwise.
        return addDataFormat("PM", boolChar(enabled));
    }


    /**
     * ASSIGN MEMORY DEVICE ALIAS
     *
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl setMemoryDeviceAlias(String b, String r, String e, String a) {
        // The four strings go out in argument order; a null one becomes an empty field between
        // delimiters.
        return addDataFormat("CM", b, r, e, a);
    }


    /**
     * OFFSET TO NEW ORIGIN
     *
     */
    public synchronized Zpl setOffset(int offset, int mirrorOffset) {
        // Each of ^LS and ^LT gets its own ^FS: (10, 20) writes ^LS10^FS^LT20^FS.
        return addDataFormat("LS", offset).addFieldSeparator().addDataFormat("LT", mirrorOffset).addFieldSeparator();
    }

    /**
     * PAPER TYPE DEFINITION
     *
     */
    public synchronized Zpl setPaperType(PaperType paperType, int mirrorHeight) {
        // Paper type via toString, then the integer, then ^FS.
        return addDataFormat("MN", paperType, mirrorHeight).addFieldSeparator();
    }

    /**
     * PRINT QUANTITY
     *
     */
    public synchronized Zpl setPrintCount(int count) {
        // Fills pause and replicates with 0 and individual labels with N: setPrintCount(3) writes
        // ^PQ3,0,0,N.
        return setPrintCount(count, 0, 0, false);
    }

    /**
     * PRINT QUANTITY
     *
     */
    public synchronized Zpl setPrintCount(int total, int pause, int replicates, boolean individualLabels) {
        // The integers go out unchecked; only the last flag is turned into Y or N.
        return addDataFormat("PQ", total, pause, replicates, boolChar(individualLabels));
    }

    /**
     * RETURN Set Document Parameters
     *
     */
    public synchronized Zpl setPrintDeviceInfo() {
        // Control command with the command prefix and no values.
        addData(commandPrefix);
        addData("WC".getBytes(CHARSET));
        return this;
    }

    /**
     * SET CURRENT PRINTER LANGUAGE
     *
     */
    public synchronized Zpl setPrintLanguage(Language printerLanguage) {
        // The language enum is written through its toString.
        return addDataFormat("CI", printerLanguage);
    }

    /**
     * SET DOCUMENT PARAMETERS
     *
     */
    public synchronized Zpl setPrintMemoryInfo(ZFile file) {
        // Writes ^WD with the file's toString text.
        return addDataFormat("WD", file);
    }

    /**
     * TEAR OFF / PEEL OFF / REWIND MODES
     *
     */
    public synchronized Zpl setPrintMode(PrintMode printerLanguage) {
        // The mode enum is written through its toString.
        return addDataFormat("MT", printerLanguage);
    }

    /**
     * START PRINT
     *
     */
    public synchronized Zpl setPrintStart() {
        // Control command with the command prefix and no values.
        addData(commandPrefix);
        addData("PS".getBytes(CHARSET));
        return this;
    }

    /**
     * SET LABEL HOME
     *
     */
    public synchronized Zpl setReferencePoint(int x, int y) {
        // Writes ^LH x,y and closes it with ^FS.
        return addDataFormat("LH", x, y).addFieldSeparator();
    }


    /**
     * SET PRINT RESOLUTION ZOOM
     *
     */
    public synchronized Zpl setResolutionZoom(boolean enabled) {
        // true writes B and false writes A, followed by ^FS.
        return addDataFormat("JM", boolChar(enabled, 'B', 'A')).addFieldSeparator();
    }


    /**
     * RESTORE PARAMETERS
     *
     */
    public synchronized Zpl setSavedParameter() {
        // Writes ^JU with R.
        return addDataFormat("JU", 'R');
    }


    /**
     * SET LENGTH
     *
     */
    public synchronized Zpl setSize(int width, int length) {
        // A single ^FS follows both commands: setSize(400, 300) writes ^PW400^LL300^FS.
        return addDataFormat("PW", width).addDataFormat("LL", length).addFieldSeparator();
    }


    /**
     * DARKNESS AND SPEED
     *
     */
    public synchronized Zpl setSpeed(int inchPerSecond) {
        // The speed integer is written unchecked.
        return addDataFormat("PR", inchPerSecond);
    }


    /**
     * TEAR OFF / PEEL OFF / REWIND MODES
     *
     */
    public synchronized Zpl setTearMode(boolean lazyMode) {
        // lazyMode true writes T and false writes U.
        return addDataFormat("MM", boolChar(lazyMode, 'T', 'U'));
    }


    /**
     * ADJUST TEAR OFF POSITION
     *
     */
    public synchronized Zpl setTearOffset(int offset) {
        // The prefix byte is written before the name, and the offset is padded with zeros to
        // three digits, so 5 becomes "005".
        addData(commandPrefix);
        // %03d sets only a minimum width, so -5 becomes "-05" and 1234 keeps all four digits.
        addData(("TA" + String.format(Locale.US, "%03d", offset)).getBytes(CHARSET));
        return this;
    }


    /**
     * TEXT ALIGNMENT AND ORIENTATION
     *
     */
    public synchronized Zpl setTextAlignAndRotation(Rotation orientation, TextAlignment alignment) {
        // Both enums are written through their toString, orientation first.
        return addDataFormat("FW", orientation, alignment);
    }


    /**
     * FIELD TYPESET
     * @param vertical 垂直对齐方式
     * @param relativeY 相对的 y 对齐
     */
    public synchronized Zpl setTextCompose(int vertical, int relativeY) {
        // Both integers are written unchecked, vertical first.
        return addDataFormat("FT", vertical, relativeY);
    }

    /**
     * FIELD NUMBER
     * @param identifier 唯一标识符
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl setTextId(int identifier) {
        // Writes ^FN with the identifier as decimal text.
        return addDataFormat("FN", identifier);
    }

    /**
     * TEXT PARAMETERS
     *
     */
    @SuppressWarnings("JavaDoc")
    public synchronized Zpl setTextParam(TextOrientation orientation, int spacing) {
        // Orientation via toString, then spacing as an integer.
        return addDataFormat("FP", orientation, spacing);
    }


    /**
     * VARIABLE FIELD DATA
     */
    public synchronized Zpl setTextVariable(byte[] data) {
        // The bytes are decoded with GB18030 and re-encoded by addDataFormat; sequences that are
        // not valid GB18030 are replaced during decoding, so the bytes written can differ from
        // data.
        return addDataFormat("FV", new String(data, CHARSET));
    }

    /**
     * ENABLE / DISABLE RETURN of Printer Status Messages
     *
     */
    public synchronized Zpl setTransferDebug(boolean enabled) {
        // true writes JD and false writes JE, both after the command prefix.
        if (enabled) {
            addData(commandPrefix);
            addData("JD".getBytes(CHARSET));
        } else {
            addData(commandPrefix);
            addData("JE".getBytes(CHARSET));
        }
        return this;
    }

    /**
     * REVERSE PRINT
     *
     */
    public synchronized Zpl setVerticalReverse(boolean enabled) {
        return addDataFormat("PO", boolChar(enabled, 'I', 'N'));
    }


    /**
     * DOWNLOAD GRAPHIC
     */
    @Deprecated
    public synchronized Zpl uploadBitmap(ZFile file, long totalBytes, int bytesPerRow, byte[] data) {
        // .PCX, .BMP 或者 .PNG 文件
        checkFileType(file, ZFileType.PICTURE);
        // Only PICTURE files pass; the decoded data becomes the last value after totalBytes and
        // bytesPerRow, and no ^FS is added.
        return addDataFormat("DG", file, totalBytes, bytesPerRow, new String(data, CHARSET));
    }


    /**
     * DOWNLOAD GRAPHIC – CANCEL
     *
     */
    @Deprecated
    public synchronized Zpl uploadBitmapCancel() {
        // Control command with the command prefix and no values.
        addData(commandPrefix);
        addData("DN".getBytes(CHARSET));
        return this;
    }


    /**
     * DOWNLOAD ENCODING TABLE
     *
     */
    @Deprecated
    public synchronized Zpl uploadEncoding(File sourceFile, ZFile destination, int checkSum) {
        // Only ENCODE-type destinations pass, then ^DE is written with the destination and
        // checksum.
        checkFileType(destination, ZFileType.ENCODE);
        return addDataFormat("DE", destination, checkSum);
    }


    /**
     * DOWNLOAD FONT
     *
     */
    @Deprecated
    @SuppressWarnings("SpellCheckingInspection")
    public synchronized Zpl uploadFont(File sourceFile, ZFile destination,
                                       Rotation orientation, int height, int width, int baseline, int slope,
                                       int cellHeight, String characters) {
        // Only TYPEFACE destinations pass; the literal FNT is the second value, and width is
        // written before height.
        checkFileType(destination, ZFileType.TYPEFACE);
        return addDataFormat("DB",
                destination,
                "FNT",
                orientation,
                width,
                height,
                baseline,
                slope,
                cellHeight,
                characters
        );
    }


    /**
     * TTF PACKET TRANSMIT
     *
     */
    @Deprecated
    public synchronized Zpl uploadTrueTypeFont(ZFile zFile, long dataLength, byte[] data) {
        // The data bytes are decoded with GB18030 and written after the file and length, with no
        // ^FS.
        return addDataFormat("DU", zFile, dataLength, new String(data, CHARSET));
    }


    /**
     * DOWNLOAD FORMAT
     */
    @Deprecated
    public synchronized Zpl uploadZpl(ZFile file, String data) {
        // The check runs first, then ^DF file ^FS; the data bytes are written raw afterwards, and
        // nothing is added after them.
        checkFileType(file, ZFileType.ZPL);
        addDataFormat("DF", file);
        addFieldSeparator();
        addData(data.getBytes(CHARSET));
        return this;
    }
}
