/*
 * Turns a label template and one colour and size of a product into a TSC label command, and
 * supplies a default template. printProductBarCode asks TscPrint for a LabelCommand sized from the
 * template, then walks the template's items in list order. It fills each text, barcode or QR
 * element from the ProductCreate data and places it at the item's position. It then appends print
 * and buzzer commands and returns the command bytes. getDefault builds a 40 by 80 template of four
 * text items that this method can consume.
 */
package com.selretix.clothjxc.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.prideza.sdk2.BitmapCanvas;
import com.prideza.sdk2.command.Tspl;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.printer.command.LabelCommand;

import java.util.ArrayList;
import java.util.Vector;

public class PrintModelNew {
    /**
     * Each item's type decides the element: text, barcode or QR code; any other type throws
     * IllegalStateException, so one bad item stops the whole label. The color and size arguments
     * pick one variant among productCreate's product entities.
     */
    public static  Vector<Byte> printProductBarCode(ProductCreate productCreate, String color, String size, LabelTemplate template, Context mContext) {
            LabelCommand tsc = TscPrint.getTsc(template.getWidth(), template.getHeight());

            // These values live outside the loop, so they carry over between items: a barcode or
            // QR item whose colour and size match no entity reuses the code found for an earlier
            // item, or prints the initial value if none was found.
            String value1="";
            String value2="";
            String value3="";
            for (PrintItemNew printItemNew: template.getPrintItemNews()){
                switch (printItemNew.getType()){
                    case PrintItemNew.TYPE_TEXT:{//文本
                        switch (printItemNew.getContent_type()){
                            case PrintItemNew.CONTENT_NAME://款名
                                value1=productCreate.getStyleEntity().getName();
                                break;
                            case PrintItemNew.CONTENT_STYLE://款号
                                value1=productCreate.getStyleEntity().getStyle_number();
                                break;
                            // A barcode content type on a text item leaves value1 untouched, so it
                            // prints whatever the previous text item printed, or the initial value
                            // if it comes first.
                            case PrintItemNew.CONTENT_BARCODE:{
                                break;
                            }
                            case PrintItemNew.CONTENT_SALE_PRICE://售价
                                value1=TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice());
                                break;
                            case PrintItemNew.CONTENT_SIZE://规格
                                value1=size;
                                break;
                            case PrintItemNew.CONTENT_COLOR://颜色
                                value1=color;
                                break;
                            // Lists each distinct size once, in first-seen order, with the
                            // selected size in parentheses; entities sized S, M, M, L with size M
                            // give "S (M) L " with a trailing space.
                            case PrintItemNew.CONTENT_ALL_SIZE://选择尺寸
                            {
                                value1="";
                                ArrayList<String> sizeList=new ArrayList<>();
                                for (ProductEntity entity1:productCreate.getProductEntities()){
                                    if (! sizeList.contains(entity1.getSize()))//判断是不是相同的尺寸
                                    {
                                        sizeList.add(entity1.getSize());
                                        if (entity1.getSize().equals(size))
                                            value1+="("+entity1.getSize()+") ";
                                        else
                                            value1+=entity1.getSize()+" ";
                                    }
                                }
                                break;
                            }
                            // Same as the size list but for colours; the list named sizeList
                            // collects colours here.
                            case PrintItemNew.CONTENT_ALL_COLOR://选择颜色
                            {
                                value1="";
                                ArrayList<String> sizeList=new ArrayList<>();
                                for (ProductEntity entity1:productCreate.getProductEntities()){
                                    if (! sizeList.contains(entity1.getColor()))
                                    {
                                        sizeList.add(entity1.getColor());
                                        if (entity1.getColor().equals(color))
                                            value1+="("+entity1.getColor()+") ";
                                        else
                                            value1+=entity1.getColor()+" ";
                                    }
                                }
                                break;
                            }
                            // Any other content type throws, so every text item needs one of the
                            // cases above.
                            default:
                                throw new IllegalStateException("Unexpected value: " + printItemNew.getContent_type());
                        }
                        // The item's parameter object must be a TextPara or the cast throws
                        // ClassCastException; its font field is not passed on, as every text uses
                        // the simplified Chinese font.
                        PrintItemNew.TextPara para=(PrintItemNew.TextPara)printItemNew.getPrintPara();
                        tsc.addText(para.x_pos, para.y_pos, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, para.rotation, para.Xscal, para.Yscal, value1);
                    }
                    break;
                    case PrintItemNew.TYPE_BARCODE:{//条码
                        PrintItemNew.BarcodePara para=(PrintItemNew.BarcodePara)printItemNew.getPrintPara();
                        // Scans every entity; if several match both colour and size, the last
                        // one's barcode wins.
                        for (ProductEntity productEntity:productCreate.getProductEntities()){
                            if (productEntity.getColor().equals(color)&&productEntity.getSize().equals(size)){
                                value2=productEntity.getBarCode();
                            }
                        }
                        // The barcode is always printed as Code 93, whatever the item's settings.
                        tsc.add1DBarcode(para.x_pos, para.y_pos, LabelCommand.BARCODETYPE.CODE93, para.height, para.readable, para.rotation, para.narrow, para.width, value2);
                    }
                    break;
                    case PrintItemNew.TYPE_QRCODE:{//二维码
                        PrintItemNew.QRCodePara para=(PrintItemNew.QRCodePara)printItemNew.getPrintPara();
                        // The parameter object must be a QRCodePara, and the QR code encodes the
                        // same variant barcode string as the 1D barcode, found the same way.
                        for (ProductEntity productEntity:productCreate.getProductEntities()){
                            if (productEntity.getColor().equals(color)&&productEntity.getSize().equals(size)){
                                value3=productEntity.getBarCode();
                            }
                        }
                        tsc.addQRCode(para.x_pos,para.y_pos,para.level,para.cellwidth,para.rotation,value3);
                    }
                    break;
                    default:
                        throw new IllegalStateException("Unexpected value: " + printItemNew.getContent_type());
                }
            }
            tsc.addPrint(1, 1); // 打印上述保存的命令内容；
            tsc.addSound(2, 100); // 设置打印完成后，蜂鸣器鸣叫2声。
            // The command is taken here, before the Tspl work below, so nothing after this line
            // changes what is returned.
            Vector<Byte> command = tsc.getCommand();

            //测试
            Tspl label = new Tspl();
            label.addSize(40,80); // 设置标签尺寸，按照实际尺寸设置
            label.addPrint(1,1); // 打印标签


            // 320 by 640 pixels is the 40 by 80 label size multiplied by 8.
            Bitmap bitmap = Bitmap.createBitmap(320, 640, Bitmap.Config.RGB_565);
            BitmapCanvas labelDrawHelper = new BitmapCanvas(mContext, bitmap);
            labelDrawHelper.drawText(60, 100, "测试", 100);

            // 注意图片大小最好为8的倍数，这里320
            label.addBitmap(0, 0, labelDrawHelper.getDrawBitmap(), 320,
                    Tspl.BITMAP_MODE.OVERWRITE, true);

            // The Tspl label's bytes are collected here, but the tsc commands built above are what
            // is returned.
            byte[] bytes = label.getBytes();

            // Boxes each byte into a Vector one at a time, since the Tspl output is a plain byte
            // array.
            Vector<Byte> esc = new Vector<>();
            for (int i=0;i<bytes.length;++i){
                esc.add(bytes[i]);
            }


            return command;
    }


    /**
     * Builds a 40 by 80 template with four text items using raw type 1 and content codes 21, 25,
     * 26 and 27. printProductBarCode compares these against PrintItemNew constants, so they must
     * equal them or it throws.
     */
    public static LabelTemplate getDefault(){
        LabelTemplate labelTemplate=new LabelTemplate();
        labelTemplate.setWidth(40);
        labelTemplate.setHeight(80);
        ArrayList<PrintItemNew> printItemNews=new ArrayList<>();
        //区域1
        PrintItemNew print1=new PrintItemNew();
            PrintItemNew.TextPara textPara1=new PrintItemNew.TextPara();
            textPara1.font=LabelCommand.FONTTYPE.FONT_1;
            textPara1.rotation= LabelCommand.ROTATION.ROTATION_0;
            textPara1.Xscal= LabelCommand.FONTMUL.MUL_2;
            textPara1.Yscal= LabelCommand.FONTMUL.MUL_2;
            // The first two items share x 80 and stack at y 50 and 130 with double scaling; the
            // last two sit side by side at y 180, x 40 and 200, with single scaling.
            textPara1.x_pos=80;
            textPara1.y_pos=50;
        print1.setType(1);
        print1.setContent_type(21);//款名
        print1.setPrintPara(textPara1);
        printItemNews.add(print1);
        //区域2
        PrintItemNew print2=new PrintItemNew();
            PrintItemNew.TextPara textPara2=new PrintItemNew.TextPara();
            textPara2.font= LabelCommand.FONTTYPE.FONT_2;
            textPara2.rotation= LabelCommand.ROTATION.ROTATION_0;
            textPara2.Xscal= LabelCommand.FONTMUL.MUL_2;
            textPara2.Yscal= LabelCommand.FONTMUL.MUL_2;
            textPara2.x_pos=80;
            textPara2.y_pos=130;
        print2.setType(1);
        print2.setContent_type(25);//售价
        print2.setPrintPara(textPara2);
        printItemNews.add(print2);
        //区域3
        PrintItemNew print3=new PrintItemNew();
            PrintItemNew.TextPara textPara3=new PrintItemNew.TextPara();
            textPara3.font= LabelCommand.FONTTYPE.FONT_1;
            textPara3.rotation= LabelCommand.ROTATION.ROTATION_0;
            textPara3.Xscal= LabelCommand.FONTMUL.MUL_1;
            textPara3.Yscal= LabelCommand.FONTMUL.MUL_1;
            textPara3.x_pos=40;
            textPara3.y_pos=180;
        print3.setType(1);
        print3.setContent_type(26);//规格
        print3.setPrintPara(textPara3);
        printItemNews.add(print3);
        //区域4
        PrintItemNew print4=new PrintItemNew();
            PrintItemNew.TextPara textPara4=new PrintItemNew.TextPara();
            textPara4.font= LabelCommand.FONTTYPE.FONT_10;
            textPara4.rotation= LabelCommand.ROTATION.ROTATION_0;
            textPara4.Xscal= LabelCommand.FONTMUL.MUL_1;
            textPara4.Yscal= LabelCommand.FONTMUL.MUL_1;
            textPara4.x_pos=200;
            textPara4.y_pos=180;
        print4.setType(1);
        print4.setContent_type(27);//颜色
        print4.setPrintPara(textPara4);
        printItemNews.add(print4);
        // The list is assigned straight to the field rather than through a setter.
        labelTemplate.printItemNews=printItemNews;
        return labelTemplate;
    }
}
