/*
 * Describes one element of a printable label: an element kind, a code for which field of the item
 * to print, and a parameter object carrying its position plus kind-specific settings. The nested
 * parameter classes share the base position, and each adds settings typed by the printer library's
 * command enums. Nothing here links the kind code to a matching parameter subclass, so callers
 * keep them consistent.
 */
package com.selretix.clothjxc.print;

import com.printer.command.LabelCommand;

public class PrintItemNew {

    int type;           //标签元素的类型(TEXT、PRICE、IMAGE、BARCODE、QRCODE)
    int content_type;   //输出内容的类型（名称、风格等，依赖具体的模板）
    PrintPara printPara;    //每个元素都有位置坐标

    //元素类型：文本，价格，图片，条码，二维码
    public static final int TYPE_TEXT   = 1;
    /**
     * Kind codes run 1–5 and content codes 21–29, so the two groups never share a value.
     */
    public static final int TYPE_PRICE  = 2;
    public static final int TYPE_IMAGE  = 3;
    public static final int TYPE_BARCODE= 4;
    public static final int TYPE_QRCODE = 5;

    //输出内容类型,具体的模板什么就打印什么
    public static final int CONTENT_NAME = 21;      //名称
    public static final int CONTENT_STYLE = 22;     //风格
    public static final int CONTENT_BARCODE = 23;   //条码
    public static final int CONTENT_QRCODE = 24;    //二维码
    public static final int CONTENT_SALE_PRICE = 25;//标签价
    public static final int CONTENT_SIZE = 26;      //尺码（1个）
    public static final int CONTENT_COLOR = 27;     //颜色（1个）
    public static final int CONTENT_ALL_SIZE = 28;      //尺码（多个）
    public static final int CONTENT_ALL_COLOR = 29;     //颜色（多个）



    /**
     * Base holds only the coordinates; the subclasses add per-element settings.
     */
    public static class PrintPara{
        //坐标位置
        int x_pos;
        int y_pos;
    }

    //文本元素的参数，
    public static class TextPara extends PrintPara{
        LabelCommand.ROTATION rotation;
        LabelCommand.FONTTYPE font;
        LabelCommand.FONTMUL  Xscal;
        LabelCommand.FONTMUL Yscal;
    }

    //条码元素的参数
    public static class BarcodePara extends PrintPara{
        int narrow;
        int width;
        int height;
        LabelCommand.READABEL readable;
        /**
         * Barcode symbology, separate from the outer element kind held in the int type field.
         */
        LabelCommand.BARCODETYPE type;
        LabelCommand.ROTATION rotation;
    }

    //二维码元素的参数
    public static class QRCodePara extends PrintPara{
        LabelCommand.ROTATION rotation;
        LabelCommand.EEC      level;
        int      cellwidth;
        String   data;      //文本内容
    }


    public int getType() {
        return type;
    }

    /**
     * Stores any int as given; it is not checked against the TYPE_ constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    /**
     * Returns the base type, so reading rotation or sizes means downcasting to the subclass that
     * fits the kind.
     */
    public PrintPara getPrintPara() {
        return printPara;
    }

    public void setPrintPara(PrintPara printPara) {
        this.printPara = printPara;
    }

}
