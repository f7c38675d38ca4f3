/*
 * Builds the full command byte array for one clothing label, for a single color and size variant
 * of a product, from a label template. The static method queues page setup on a fresh Tspl
 * builder, then walks the template's print items in list order. For each item, by type and content
 * type, it appends printer-font text, text drawn into an RGB_565 bitmap through BitmapCanvas, a
 * one-dimensional barcode, or a QR code. Name, sale price and article number come from the
 * product's style entity; barcodes, sizes and colors come from its purchase detail entries,
 * matched on color and size. It ends with a print command for the requested count and a sound
 * command, and returns the bytes without sending them.
 */
package com.selretix.clothjxc.newprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.prideza.sdk2.BitmapCanvas;
import com.prideza.sdk2.Printer;
import com.prideza.sdk2.command.Tspl;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.purchase.ProductCreate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//用来获取打印commond
public class PrintModelNew2 {
    public static Tspl tsc = new Tspl();
    private static final String TAG = "PrintModelNew2";

    /**
     * Returns the serialized commands for count copies of one label. color and size select the
     * variant: they are compared with equals against each purchase detail, and are also printed as
     * given by the size and color items. StoreName is read only by shop-name image items. An item
     * with an unknown type or content type throws IllegalStateException, so no bytes are returned
     * for that label at all.
     */
    public static byte[] printProductBarCode(ProductCreate productCreate, String color, String size, LabelTempleNew2 labelTempleNew2,
                                             Context mContext,int count,String StoreName) {
        // Each call builds its own local Tspl, so commands from separate calls are not mixed;
        // everything queued on it ends up in the returned array.
        Tspl tspl = new Tspl();
        // The template width set here also drives every centering formula below, which uses width
        // times 8 as the full horizontal span; for example a width of 40 gives a span of 320.
        tspl.addSize(labelTempleNew2.getWidth(), labelTempleNew2.getHeight());
        tspl.addGap(2);
        tspl.addQueryPrinterStatus();
        tspl.addReference(0, 0);
        tspl.addTear(true);
        // The clear comes after the size, gap, status query, reference and tear settings and
        // before any item, so the drawing commands appended by the loop start from an empty label
        // image.
        tspl.addCls();
        ArrayList<PrintItemNew2> printItemNew2s = labelTempleNew2.getPrintItemNew2s();
        PrintItemNew2 printItemNew2;
        // Reassigned by each image-text case, which creates a new bitmap and canvas every time
        // instead of reusing the previous item's.
        Bitmap drawBitmap;
        // Every bitmap created for image-text items uses this config, which stores 16 bits per
        // pixel and has no alpha channel.
        Bitmap.Config config = Bitmap.Config.RGB_565;
        //画布
        BitmapCanvas bitmapCanvas;
        // One text variable is shared by all items and all cases rather than being scoped to a
        // single item.
        String text = "";
        //每个打印内容循环
        for (Iterator<PrintItemNew2> iterator = printItemNew2s.iterator(); iterator.hasNext(); ) {
            printItemNew2 = iterator.next();
            Log.d("PrintModelNew2", "printProductBarCode: " + printItemNew2.getType() + "   " + printItemNew2.getContent_type());
            // The outer switch chooses how an item is rendered: printer-font text, bitmap text,
            // barcode symbol or QR code. The inner switches then choose what data goes into it.
            int type = printItemNew2.getType();
            switch (type) {
                case PrintItemNew2.TYPE_TEXT: {
                    //文字打印
                    PrintItemNew2.TextPrintPara textPrintPara = printItemNew2.getTextPrintPara();
                    Typeface typeface = textPrintPara.isBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
                    int pixelPerChar;
                    int barCode_x_pos;
                    // Text items support barcode digits, sale price, size, color, all sizes and
                    // all colors. Name, shop name and article number exist only as image-text
                    // content and reach the default here, which throws.
                    int contentType = printItemNew2.getContent_type();
                    switch (contentType) {
                        case PrintItemNew2.CONTENT_BARCODE: {
                            //条形码
                            for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
                                // 寻找符合颜色和尺码的条形码
                                if (purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size)) {
                                    text = purchaseDetailEntity.getBarCode();
                                }
                            }
                            // When centered, the template's x position is ignored and x is derived
                            // from the string length instead.
                            if (textPrintPara.isAlignCenter) {
                                pixelPerChar = 24;
                                // Centering counts 24 units per character per xScale: with width
                                // 40, a 10-character barcode and xScale 1, x = (320 - 240) / 2 =
                                // 40. A string wider than the span gives a negative x.
                                barCode_x_pos = (labelTempleNew2.getWidth() * 8 - text.length() * textPrintPara.getxScale() * pixelPerChar) / 2;
                                tspl.addText(barCode_x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            } else {
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        case PrintItemNew2.CONTENT_SALE_PRICE: {
                            //吊牌价
                            text = "￥" + TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()) + " 元";
                            if (textPrintPara.isWithPrefix) {
                                text ="吊牌价：￥" + TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()) + " 元";
                            }
                            if (textPrintPara.isAlignCenter) {
                                //在中间打印是特殊处理，吊牌价的位置与字符总数有关
                                int x_offset = textPrintPara.getxScale()*24+(text.length()-2)*12*textPrintPara.getxScale();
                                int x_pos=(labelTempleNew2.getWidth()*8-x_offset)/2;
                                Log.d(TAG, "printProductBarCode: sale_pricex_offset:" + x_offset + "x_pos" + x_pos);
                                tspl.addText(x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            } else {
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        case PrintItemNew2.CONTENT_SIZE: {
                            //当前是标签尺码
                            Log.d(TAG, "printProductBarCode: 打印尺码");
                            // The size parameter is printed directly, not looked up in the
                            // purchase details, so it appears even when no detail matches.
                            if (textPrintPara.isWithPrefix) {
                                text = "尺码：" + size;
                            } else {
                                text = size;
                            }
                            //中间打印
                            if (textPrintPara.isAlignCenter) {
                                pixelPerChar = 24;
                                // Same 24-per-character centering as the barcode text: a
                                // 4-character string at xScale 2 on width 40 gives (320 - 192) / 2
                                // = 64.
                                barCode_x_pos = (labelTempleNew2.getWidth() * 8 - text.length() * textPrintPara.getxScale() * pixelPerChar) / 2;
                                tspl.addText(barCode_x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            } else {
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        case PrintItemNew2.CONTENT_COLOR: {
                            //颜色
                            Log.d(TAG, "printProductBarCode: 打印颜色");
                            // Like the size item, the color parameter is printed exactly as
                            // passed, with an optional prefix.
                            if (textPrintPara.isWithPrefix) {
                                text = "颜色：" + color;
                            } else {
                                text = color;
                            }
                            //中间打印
                            if (textPrintPara.isAlignCenter) {
                                pixelPerChar = 24;
                                // Same formula: a 2-character color at xScale 1 on width 30 gives
                                // (240 - 48) / 2 = 96.
                                barCode_x_pos = (labelTempleNew2.getWidth() * 8 - text.length() * textPrintPara.getxScale() * pixelPerChar) / 2;
                                Log.d(TAG, "printProductBarCode: x_pos" + barCode_x_pos);
                                tspl.addText(barCode_x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            } else {
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        //全部尺码
                        case PrintItemNew2.CONTENT_ALL_SIZE: {
                            // Holds the sizes already appended, so each distinct size is written
                            // once, in the order it first appears among the details.
                            List<String>printedList = new ArrayList<>();//用于存储已打印的尺码
                            text = "";
                            //扫描订单明细获取所有尺码
                            for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
                                // contains does a linear equals search, so a size repeated under
                                // several colors is written only once.
                                if (!printedList.contains(purchaseDetailEntity.getSize())){
                                    //当前尺码不在已打印尺码列表
                                    printedList.add(purchaseDetailEntity.getSize());//添加已打印
                                    // The requested size is wrapped in parentheses. Details sized
                                    // S, M, M, L with size M produce "S (M) L ", including the
                                    // trailing space.
                                    if (purchaseDetailEntity.getSize().equals(size)){
                                        //添加（）用于标识当前尺码是当前要打印标签的商品的尺码
                                        text+="("+purchaseDetailEntity.getSize()+") ";
                                    }else {
                                        text+=purchaseDetailEntity.getSize()+" ";
                                    }
                                }
                            }
                            // The prefix is added after the list is built, so it counts toward the
                            // 12-character wrap limit below.
                            if (textPrintPara.isWithPrefix){
                                //前缀打印
                                text="全部尺码："+text;
                            }
                            if (textPrintPara.isAlignCenter){
                                //居中打印
                                if (text.length()>=12){
                                    //12个字符及以上换行打印
                                    tspl.addText(20, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text.substring(0,12));
                                    tspl.addText(20, textPrintPara.getY_pos()+30, textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text.substring(12));
                                }else {
                                    //不需要换行,获取居中位置
                                    int x_pos=(labelTempleNew2.getWidth()*8-text.length()*24*textPrintPara.getxScale())/2;
                                    tspl.addText(x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text);
                                }
                            }else {
                                //非居中打印
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        case PrintItemNew2.CONTENT_ALL_COLOR: {
                            //所有颜色
                            List<String>printedList = new ArrayList<>();//用于存储已印颜色
                            text = "";
                            //扫描订单明细获取所有颜色
                            for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
                                if (!printedList.contains(purchaseDetailEntity.getColor())){
                                    //当前颜色不在已打印颜色列表
                                    printedList.add(purchaseDetailEntity.getColor());//添加已打印
                                    // The requested color is marked with parentheses: details red,
                                    // blue, red with color blue give "red (blue) ".
                                    if (purchaseDetailEntity.getColor().equals(color)){
                                        //添加（）用于标识当前颜色是当前要打印标签的商品的颜色
                                        text+="("+purchaseDetailEntity.getColor()+") ";
                                    }else {
                                        text+=purchaseDetailEntity.getColor()+" ";
                                    }
                                }
                            }
                            if (textPrintPara.isWithPrefix){
                                text="全部颜色："+text;
                            }

                            if (textPrintPara.isAlignCenter){
                                // The color list wraps only above 12 characters, so a string of
                                // exactly 12 stays on one centered line, while the size list
                                // splits at 12.
                                if (text.length()>12){
                                    tspl.addText(20, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text.substring(0,12));
                                    // The second line again starts at x 20, 30 below the item's y,
                                    // and carries everything past the twelfth character.
                                    tspl.addText(20, textPrintPara.getY_pos()+30, textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text.substring(12));
                                }else {
                                    //不需要换行,获取居中位置
                                    int x_pos=(labelTempleNew2.getWidth()*8-text.length()*24*textPrintPara.getxScale())/2;
                                    tspl.addText(x_pos, textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                            textPrintPara.getRotation(), textPrintPara.getxScale(),
                                            textPrintPara.getyScale(), text);
                                }
                            }else {
                                //非居中打印
                                tspl.addText(textPrintPara.getX_pos(), textPrintPara.getY_pos(), textPrintPara.getFontType(),
                                        textPrintPara.getRotation(), textPrintPara.getxScale(),
                                        textPrintPara.getyScale(), text);
                            }
                            break;
                        }
                        default: {
                            // An unknown content type for a text item aborts the label, because
                            // the exception propagates and the queued commands are never returned.
                            throw new IllegalStateException("Unexpected value: " + printItemNew2.getContent_type());
                        }
                    }
                }
                break;
                // Image-text items draw their text with an Android Typeface into a bitmap of the
                // item's size, then queue that bitmap at the item's x and y. The glyphs therefore
                // come from the canvas, not from the printer font types used by text items.
                case PrintItemNew2.TYPE_IMAGETEXT: {
                    //点阵打印
                    PrintItemNew2.BmpTextPrintPara bmpTextPrintPara = printItemNew2.getBmpTextPrintPara();
                    switch (printItemNew2.getContent_type()) {
                        case PrintItemNew2.CONTENT_NAME: {
                            //品名
                            drawBitmap = Bitmap.createBitmap(bmpTextPrintPara.getBmpWidth(), bmpTextPrintPara.getBmpHeight(), config);
                            bitmapCanvas = new BitmapCanvas(mContext, drawBitmap);
                            // The style's name, rebuilt with a label in front when isWithPrefix is
                            // set.
                            text = productCreate.getStyleEntity().getName();
                            if (bmpTextPrintPara.isWithPrefix) {
                                text = "品名：" + productCreate.getStyleEntity().getName();
                            }
                            int bmp_x_pos;
                            if (bmpTextPrintPara.isAlignCenter) {
                                // The centered x is computed against the whole label span (width ×
                                // 8) at getSize() units per character, and it is a position inside
                                // the bitmap. The bitmap itself is then placed at getX_pos, so the
                                // printed offset is the sum of both. For example, width 40, 4
                                // characters and size 24 give (320 - 96) / 2 = 112.
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-text.length()*bmpTextPrintPara.getSize())/2;
                                // Bold only switches the typeface; position, size, maximum line
                                // width, letter spacing and line spacing are passed the same way
                                // in both calls.
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }
                            } else {
                                //非居中打印
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            }

                            // Queues the rendered bitmap at the item's position in overwrite mode,
                            // with getBmpWidth as the width argument.
                            tspl.addBitmap(bmpTextPrintPara.getX_pos(), bmpTextPrintPara.getY_pos(), bitmapCanvas.getDrawBitmap(), bmpTextPrintPara.getBmpWidth(), Tspl.BITMAP_MODE.OVERWRITE, false);
                            break;
                        }
                        case PrintItemNew2.CONTENT_SALE_PRICE: {
                            //当前是吊牌价
                            drawBitmap = Bitmap.createBitmap(bmpTextPrintPara.getBmpWidth(), bmpTextPrintPara.getBmpHeight(), config);
                            bitmapCanvas = new BitmapCanvas(mContext, drawBitmap);
                            text = "￥" + TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()) + " 元";
                            int bmp_x_pos;
                            // Here bmp_x_pos is computed whether or not centering is on, and it is
                            // used only when isAlignCenter is set; this branch picks the formula
                            // by prefix.
                            if (bmpTextPrintPara.isWithPrefix) {
                                text = "吊牌价：￥" + TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()) + " 元";
                                // With the prefix, the first six characters count a full getSize()
                                // each and the rest count half. Size 24 and a 12-character string
                                // give 144 + 24 × 6 / 2 = 216, so on width 40, x = (320 - 216) / 2
                                // = 52. The multiplication runs before the division, so an odd
                                // product rounds down.
                                int bmp_x_offset=bmpTextPrintPara.getSize()*6+bmpTextPrintPara.getSize()*(text.length()-6)/2;
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-bmp_x_offset)/2;
                            } else {
                                //在中间打印是特殊处理，吊牌价的位置与字符总数有关
                                int bmp_x_offset=bmpTextPrintPara.getSize()*2+bmpTextPrintPara.getSize()*(text.length()-2)/2;
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-bmp_x_offset)/2;
                            }
                            Log.d(TAG, "printProductBarCode: sale_price"+text);
                            if (bmpTextPrintPara.isAlignCenter) {
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }
                            } else {
                                //非居中打印
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            }

                            // This case passes the label span (width × 8) as the bitmap width
                            // argument, where the other image cases pass getBmpWidth.
                            tspl.addBitmap(bmpTextPrintPara.getX_pos(), bmpTextPrintPara.getY_pos(), bitmapCanvas.getDrawBitmap(), labelTempleNew2.getWidth() * 8, Tspl.BITMAP_MODE.OVERWRITE, false);
                            break;
                        }
                        case PrintItemNew2.CONTENT_SIZE: {
                            //尺码
                            drawBitmap = Bitmap.createBitmap(bmpTextPrintPara.getBmpWidth(), bmpTextPrintPara.getBmpHeight(), config);
                            bitmapCanvas = new BitmapCanvas(mContext, drawBitmap);
                            // The size comes from the parameter, with an optional prefix, as in
                            // the text item.
                            if (bmpTextPrintPara.isWithPrefix) {
                                text = "尺码：" + size;
                            } else {
                                text = size;
                            }
                            int bmp_x_pos;
                            //中间打印
                            if (bmpTextPrintPara.isAlignCenter) {
                                // Same full-span centering as the name item: a 2-character size at
                                // getSize 32 on width 40 gives (320 - 64) / 2 = 128.
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-text.length()*bmpTextPrintPara.getSize())/2;
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }
                            } else {
                                //非居中打印
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }
                            }
                            tspl.addBitmap(bmpTextPrintPara.getX_pos(), bmpTextPrintPara.getY_pos(), bitmapCanvas.getDrawBitmap(),
                                    bmpTextPrintPara.getBmpWidth(), Tspl.BITMAP_MODE.OVERWRITE, false);
                            break;
                        }
                        case PrintItemNew2.CONTENT_SHOP_NAME: {
                            //店铺名
                            drawBitmap = Bitmap.createBitmap(bmpTextPrintPara.getBmpWidth(), bmpTextPrintPara.getBmpHeight(), config);
                            bitmapCanvas = new BitmapCanvas(mContext, drawBitmap);
                            // StoreName is used exactly as passed. This is the only case that
                            // reads it.
                            if (bmpTextPrintPara.isWithPrefix) {
                                text = "店铺名称："+StoreName;
                            } else {
                                text=StoreName;
                            }

                            int bmp_x_pos;
                            if (bmpTextPrintPara.isAlignCenter) {
                                // A 4-character shop name at getSize 24 on width 40 starts at (320
                                // - 96) / 2 = 112 inside its bitmap.
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-text.length()*bmpTextPrintPara.getSize())/2;
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            } else {
                                //非居中打印
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            }
                            tspl.addBitmap(bmpTextPrintPara.getX_pos(), bmpTextPrintPara.getY_pos(), bitmapCanvas.getDrawBitmap(),
                                    bmpTextPrintPara.getBmpWidth(), Tspl.BITMAP_MODE.OVERWRITE, false);
                            break;
                        }
                        case PrintItemNew2.CONTENT_ARTICLE: {
                            //当前是款式号
                            drawBitmap = Bitmap.createBitmap(bmpTextPrintPara.getBmpWidth(), bmpTextPrintPara.getBmpHeight(), config);
                            bitmapCanvas = new BitmapCanvas(mContext, drawBitmap);
                            // The article number comes from the style entity. The prefixed form
                            // re-reads it rather than prepending to the first string.
                            text = productCreate.getStyleEntity().getArticle_number();
                            if (bmpTextPrintPara.isWithPrefix) {
                                text = "货号：" + productCreate.getStyleEntity().getArticle_number();
                            }
                            int bmp_x_pos;
                            if (bmpTextPrintPara.isAlignCenter) {
                                // Same per-character centering: 10 characters at getSize 20 on
                                // width 40 give (320 - 200) / 2 = 60.
                                bmp_x_pos=(labelTempleNew2.getWidth()*8-text.length()*bmpTextPrintPara.getSize())/2;
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmp_x_pos, bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            } else {
                                //非居中打印
                                if (bmpTextPrintPara.isBold) {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT_BOLD,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                } else {
                                    bitmapCanvas.drawText(bmpTextPrintPara.getText_x(), bmpTextPrintPara.getText_y(), text,
                                            bmpTextPrintPara.getSize(), Typeface.DEFAULT,
                                            bmpTextPrintPara.getMaxLineWidth(), bmpTextPrintPara.getLetterSpace(),
                                            bmpTextPrintPara.getLineSpace());
                                }

                            }
                            tspl.addBitmap(bmpTextPrintPara.getX_pos(), bmpTextPrintPara.getY_pos(), bitmapCanvas.getDrawBitmap(),
                                    bmpTextPrintPara.getBmpWidth(), Tspl.BITMAP_MODE.OVERWRITE, false);
                            break;
                        }
                        default: {
                            // An unknown content type for an image item aborts the whole label in
                            // the same way as for text items.
                            throw new IllegalStateException("Unexpected value: " + printItemNew2.getContent_type());
                        }

                    }
                }
                break;
                // For the one-dimensional barcode, only x and y come from the item's text
                // parameters. The symbology CODE93 and the other numeric arguments are fixed here.
                case PrintItemNew2.TYPE_BARCODE: {
                    //一维条码
                    PrintItemNew2.TextPrintPara textPrintPara = printItemNew2.getTextPrintPara();
                    String bar_code = "";
                    // A barcode command is queued for every matching detail. Two details with the
                    // same color and size give two barcodes at the same position, and no match
                    // gives none.
                    for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
                        if (purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size)) {
                            bar_code = purchaseDetailEntity.getBarCode();
                            tspl.add1DBarcode(textPrintPara.getX_pos(), textPrintPara.getY_pos(), "CODE93", 32, true,
                                    10, bar_code);
                        }
                    }

                    break;
                }
                case PrintItemNew2.TYPE_QRCODE: {
                    //二维码
                    PrintItemNew2.QRPrintPara qrPrintPara = printItemNew2.getQrPrintPara();
                    String qr_code = "";
                    // The last matching detail's barcode string is encoded. With no match, qr_code
                    // stays empty and the QR command is still queued.
                    for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
                        if (purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size)) {
                            qr_code = purchaseDetailEntity.getBarCode();
                            Log.d(TAG, "printProductBarCode: "+qr_code);

                        }
                    }
                    Log.d(TAG, "printProductBarCode: 打印二维码");
                    // Position, error level, cell width and rotation all come from the QR
                    // parameters of the item.
                    tspl.addQRCode(qrPrintPara.getX_pos(),qrPrintPara.getY_pos(),
                            qrPrintPara.getBARCODE_ERROR_LEVEL(),qrPrintPara.getCellWidth(),
                           qrPrintPara.getRotation(),qr_code);
                    break;
                }
                default:
                    // Any other item type aborts the label with IllegalStateException.
                    throw new IllegalStateException("Unexpected value: " + printItemNew2.getContent_type());
            }

        }
        // Queued after every item, so each of the count copies carries all the drawing commands
        // appended above.
        tspl.addPrint(count);
        tspl.addSound(2, 100);
        // Serializes everything queued on this builder, in the order it was added.
        byte[] bytes = tspl.getBytes();
        // Only logs how many printers the SDK reports as connected; the result does not affect the
        // returned bytes.
        Log.d(TAG, "printProductBarCode: "+Printer.getConnectedPrinters().size());
        return bytes;
    }


}
