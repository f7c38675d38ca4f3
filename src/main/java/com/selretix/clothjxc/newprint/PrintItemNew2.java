/*
 * Describes one element of a print layout as a Serializable object. Each element has a render type
 * (text, price, bitmap text, barcode or QR code), a content code saying which product or shop
 * value fills it, and up to three parameter groups for placement and styling. Nothing here links a
 * type to a group, so callers choose which group to fill and read, and unset groups stay null. The
 * whole item can be written with Java serialization, with BmpTextPrintPara leaving out its
 * Typeface.
 */
package com.selretix.clothjxc.newprint;

import android.graphics.Typeface;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PrintItemNew2 implements Serializable {

    /**
     * These render kinds are stored in type and run from 1 to 5. The content codes below start at
     * 21, so the two sets of values never overlap.
     */
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_PRICE = 2;
    public final static int TYPE_IMAGETEXT = 3;
    public final static int TYPE_BARCODE = 4;
    public final static int TYPE_QRCODE = 5;

    /**
     * These content codes are stored in content_type and run contiguously from 21 to 31. Each one
     * picks which value an element prints.
     */
    public static final int CONTENT_NAME =21;//商品名称
    public static final int CONTENT_STYLE =22;//商品报货款号
    public static final int CONTENT_BARCODE=23;//商品条码

    public static final int CONTENT_QRCODE=24;//商品二维码

    public static final int CONTENT_SALE_PRICE=25;//零售价

    public static final int CONTENT_SIZE=26;//单尺码
    public static final int CONTENT_COLOR=27;//单颜色

    /**
     * These two print the whole set, unlike CONTENT_SIZE and CONTENT_COLOR, which print a single
     * value.
     */
    public static final int CONTENT_ALL_SIZE = 28;//打印所有尺码

    public static final int CONTENT_ALL_COLOR = 29;//打印所有颜色
    public static final int CONTENT_SHOP_NAME = 30;//店铺名称
    public static final int CONTENT_ARTICLE = 31;//文章

    /**
     * This holds one of the TYPE_ constants. It is 0 on a fresh item, which matches none of them,
     * until setType is called.
     */
    int type;

    /**
     * This holds one of the CONTENT_ constants and also starts at 0.
     */
    int content_type;
    /**
     * The three groups are independent references, and any of them may be null. Serializing the
     * item writes each non-null group with it.
     */
    BmpTextPrintPara bmpTextPrintPara;
    TextPrintPara textPrintPara;
    QRPrintPara qrPrintPara;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public BmpTextPrintPara getBmpTextPrintPara() {
        return bmpTextPrintPara;
    }

    public void setBmpTextPrintPara(BmpTextPrintPara bmpTextPrintPara) {
        this.bmpTextPrintPara = bmpTextPrintPara;
    }

    public TextPrintPara getTextPrintPara() {
        return textPrintPara;
    }

    public void setTextPrintPara(TextPrintPara textPrintPara) {
        this.textPrintPara = textPrintPara;
    }

    public QRPrintPara getQrPrintPara() {
        return qrPrintPara;
    }

    public void setQrPrintPara(QRPrintPara qrPrintPara) {
        this.qrPrintPara = qrPrintPara;
    }

    @Override
    public String toString() {
        // This delegates to each group's toString. TextPrintPara does not override it, so that
        // group prints as its class name and hash.
        return "PrintItemNew2{" +
                "type=" + type +
                ", content_type=" + content_type +
                ", bmpTextPrintPara=" + bmpTextPrintPara +
                ", textPrintPara=" + textPrintPara +
                ", qrPrintPara=" + qrPrintPara +
                '}';
    }

    /**
     * Holds the layout for text drawn into a bitmap: bitmap size, two coordinate pairs
     * (x_pos/y_pos and text_x/text_y), font size and face, wrap width, spacing, and alignment and
     * affix flags. It is static and Serializable, so it serializes with its item without tying to
     * an outer instance, and it only holds values.
     */
    public static class BmpTextPrintPara implements Serializable{
        int bmpWidth;
        int bmpHeight;
        int x_pos;
        int y_pos;
        int text_x;
        int text_y;

        /**
         * This is a free-form string tag; no values for it are defined in this class.
         */
        String type;
        int size;
        /**
         * Typeface is not Serializable, so it is written as null when this object is
         * serialized.
         */
        Typeface typeface;
        /**
         * These are plain ints with no unit or range checked here, and each is 0 until set.
         */
        int maxLineWidth;
        int letterSpace;
        int lineSpace;
        /**
         * The alignment, prefix, postfix and bold flags all default to false.
         */
        boolean isAlignCenter;
        boolean isWithPrefix;
        boolean isWithPostfix;

        boolean isBold;

        /**
         * This is an empty no-arg constructor. Every field starts at 0, false or null and is
         * filled through the setters; the other two groups follow the same pattern.
         */
        public BmpTextPrintPara(){

        }

        /**
         * This is a custom serialization hook. It hides typeface while defaultWriteObject runs, so
         * the stream records null in its place.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            Typeface kept = typeface;
            // Without this step, defaultWriteObject would reach the Typeface field and fail with
            // NotSerializableException.
            typeface = null;
            try {
                out.defaultWriteObject();
            } finally {
                // The font is restored in finally, so the live object keeps it even if writing
                // throws.
                typeface = kept;
            }
        }


        public int getX_pos() {
            return x_pos;
        }

        public void setX_pos(int x_pos) {
            this.x_pos = x_pos;
        }

        public int getY_pos() {
            return y_pos;
        }

        public void setY_pos(int y_pos) {
            this.y_pos = y_pos;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        /**
         * There is no matching readObject, so a deserialized copy returns null here until
         * setTypeface is called.
         */
        public Typeface getTypeface() {
            return typeface;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

        public int getMaxLineWidth() {
            return maxLineWidth;
        }

        public void setMaxLineWidth(int maxLineWidth) {
            this.maxLineWidth = maxLineWidth;
        }

        public int getLetterSpace() {
            return letterSpace;
        }

        public void setLetterSpace(int letterSpace) {
            this.letterSpace = letterSpace;
        }

        public int getLineSpace() {
            return lineSpace;
        }

        public void setLineSpace(int lineSpace) {
            this.lineSpace = lineSpace;
        }

        public boolean isAlignCenter() {
            return isAlignCenter;
        }

        /**
         * The field is named isAlignCenter, but the accessors are isAlignCenter/setAlignCenter, so
         * bean-style tools see a property named alignCenter. The other boolean flags follow the
         * same pattern.
         */
        public void setAlignCenter(boolean alignCenter) {
            isAlignCenter = alignCenter;
        }

        public int getBmpWidth() {
            return bmpWidth;
        }

        public void setBmpWidth(int bmpWidth) {
            this.bmpWidth = bmpWidth;
        }

        public int getBmpHeight() {
            return bmpHeight;
        }

        public void setBmpHeight(int bmpHeight) {
            this.bmpHeight = bmpHeight;
        }

        public int getText_x() {
            return text_x;
        }

        public void setText_x(int text_x) {
            this.text_x = text_x;
        }

        public int getText_y() {
            return text_y;
        }

        public void setText_y(int text_y) {
            this.text_y = text_y;
        }

        public boolean isWithPrefix() {
            return isWithPrefix;
        }

        public void setWithPrefix(boolean withPrefix) {
            isWithPrefix = withPrefix;
        }

        public boolean isWithPostfix() {
            return isWithPostfix;
        }

        public void setWithPostfix(boolean withPostfix) {
            isWithPostfix = withPostfix;
        }

        public boolean isBold() {
            return isBold;
        }

        public void setBold(boolean bold) {
            isBold = bold;
        }

        @Override
        public String toString() {
            return "BmpTextPrintPara{" +
                    "bmpWidth=" + bmpWidth +
                    ", bmpHeight=" + bmpHeight +
                    ", text_x=" + text_x +
                    ", text_y=" + text_y +
                    ", size=" + size +
                    ", typeface=" + typeface +
                    ", maxLineWidth=" + maxLineWidth +
                    ", letterSpace=" + letterSpace +
                    ", lineSpace=" + lineSpace +
                    ", isAlignCenter=" + isAlignCenter +
                    '}';
        }
    }

    /**
     * Holds parameters for plain text elements: position, a string type tag, font name, integer
     * scale factors, rotation, and bold, centring and affix flags. It is static and Serializable
     * like the other groups.
     */
    public static class TextPrintPara implements Serializable{
        int x_pos;
        int y_pos;
        /**
         * This is a free-form tag, as in the other groups; no values are defined for it here.
         */
        String type;
        boolean isBold;
        String fontType;
        /**
         * These integer scale factors default to 0, and no range is checked in this class.
         */
        int xScale;
        int yScale;
        boolean isAlignCenter;

        /**
         * Rotation is a plain int, and this class defines no unit or allowed set of values for it.
         */
        int rotation;

        boolean isWithPrefix;
        boolean isWithPostfix;


        public TextPrintPara(){

        }

        public int getX_pos() {
            return x_pos;
        }

        public void setX_pos(int x_pos) {
            this.x_pos = x_pos;
        }

        public int getY_pos() {
            return y_pos;
        }

        public void setY_pos(int y_pos) {
            this.y_pos = y_pos;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getFontType() {
            return fontType;
        }

        public void setFontType(String fontType) {
            this.fontType = fontType;
        }

        public int getxScale() {
            return xScale;
        }

        public void setxScale(int xScale) {
            this.xScale = xScale;
        }

        public int getyScale() {
            return yScale;
        }

        public void setyScale(int yScale) {
            this.yScale = yScale;
        }

        public boolean isAlignCenter() {
            return isAlignCenter;
        }

        public void setAlignCenter(boolean alignCenter) {
            isAlignCenter = alignCenter;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public boolean isWithPrefix() {
            return isWithPrefix;
        }

        public void setWithPrefix(boolean withPrefix) {
            isWithPrefix = withPrefix;
        }

        public boolean isWithPostfix() {
            return isWithPostfix;
        }

        public void setWithPostfix(boolean withPostfix) {
            isWithPostfix = withPostfix;
        }

        public boolean isBold() {
            return isBold;
        }

        public void setBold(boolean bold) {
            isBold = bold;
        }
    }
    /**
     * Holds parameters for a QR code element: position, rotation, affix and bold flags, plus the
     * size of one code cell and the error-correction level.
     */
    public static class QRPrintPara implements Serializable{
        int x_pos;
        int y_pos;
        String type;

        int rotation;

        boolean isWithPrefix;//是否显示前缀
        boolean isWithPostfix;//是否显示后缀

        boolean isBold;

        //QR条码
        int cellWidth;//单个码元
        /**
         * This is stored as a free-form string, and no set of valid levels is defined or checked
         * in this class.
         */
        String BARCODE_ERROR_LEVEL;//纠错等级

        public QRPrintPara(){

        }


        public int getX_pos() {
            return x_pos;
        }

        public void setX_pos(int x_pos) {
            this.x_pos = x_pos;
        }

        public int getY_pos() {
            return y_pos;
        }

        public void setY_pos(int y_pos) {
            this.y_pos = y_pos;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getBARCODE_ERROR_LEVEL() {
            return BARCODE_ERROR_LEVEL;
        }

        public void setBARCODE_ERROR_LEVEL(String BARCODE_ERROR_LEVEL) {
            this.BARCODE_ERROR_LEVEL = BARCODE_ERROR_LEVEL;
        }

        public int getCellWidth() {
            return cellWidth;
        }

        public void setCellWidth(int cellWidth) {
            this.cellWidth = cellWidth;
        }

        public int getRotation() {
            return rotation;
        }

        public void setRotation(int rotation) {
            this.rotation = rotation;
        }

        public boolean isWithPrefix() {
            return isWithPrefix;
        }

        public void setWithPrefix(boolean withPrefix) {
            isWithPrefix = withPrefix;
        }

        public boolean isWithPostfix() {
            return isWithPostfix;
        }

        public void setWithPostfix(boolean withPostfix) {
            isWithPostfix = withPostfix;
        }

        public boolean isBold() {
            return isBold;
        }

        public void setBold(boolean bold) {
            isBold = bold;
        }

        @Override
        public String toString() {
            return "QRPrintPara{" +
                    "BARCODE_ERROR_LEVEL='" + BARCODE_ERROR_LEVEL + '\'' +
                    ", cellWidth=" + cellWidth +
                    ", rotation=" + rotation +
                    ", x_pos=" + x_pos +
                    ", y_pos=" + y_pos +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
