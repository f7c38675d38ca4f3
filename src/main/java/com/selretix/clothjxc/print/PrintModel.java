/*
 * Turns sale order data into byte command sequences for a receipt printer, with one retail receipt
 * layout and three wholesale delivery-note layouts. Each static method starts a fresh EscCommand,
 * resets the printer and prints an enlarged title. It then prints a centered customer line, a
 * column table positioned by absolute print positions, the order totals, the shop contact lines
 * and a footer split on the Chinese full stop, and returns the accumulated bytes for the caller to
 * send. The wholesale layouts also draw QR codes side by side on a 640-pixel canvas and append it
 * as one raster image, and they read labels and account data from shared singletons
 * (MySharePreference, AllUserPermissionItem, PrinterContentProvider.context). PrintPosition
 * carries the row and column chosen for each size in the size grid of printWholesaleOrder2.
 */
package com.selretix.clothjxc.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.prideza.sdk2.BitmapCanvas;
import com.prideza.sdk2.PrinterContentProvider;
import com.prideza.sdk2.command.Esc;
import com.selretix.clothjxc.MyApplication;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.bean.SaleOrderEntity;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.QRCode;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.printer.command.EscCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
打印封装类：传入要打印的实体类，生成目标格式的打印指令
 */
public class PrintModel {


    /**
     * Log tag shared by every debug log call in this class.
     */
    private static final String TAG = "PrintModel";


    /**
     * Builds a retail receipt: enlarged title, customer line, a four-column table with two lines
     * per product (name, barcode, unit price, quantity, line total, then colour and size), the
     * money summary, shop details and footer text. The order's SaleOrderEntity must be non-null
     * with non-null discountMoney and saleMoney, and every product needs a non-null sale price and
     * amount, because these are dereferenced without checks. Nothing is sent to a printer here;
     * the caller receives the command bytes.
     */
    public static Vector<Byte> printRetailOrder(BrowseSaleOrder saleOrder, List<ProductRetail> productRetails,ShopEntity shopEntity,RetailPrintTemplate retailPrintTemplate) {

        EscCommand esc = new EscCommand();
        new Esc();
        // Resetting first means modes left by an earlier job cannot change this receipt's layout.
        esc.addInitializePrinter();
        // The title uses enlarged Kanji and ASCII print modes. Both are switched back to all OFF
        // right after the title, so the body text prints at normal size.
        esc.addSetKanjiFontMode(EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("销售单");
        esc.addPrintAndLineFeed();
        // A newline after the print-and-feed leaves an extra blank line under the title.
        esc.addText("\n");
        esc.addSetKanjiFontMode(EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // A null customer name prints as an empty value instead of the text "null".
        esc.addText("客户名称:" + (saleOrder.getCustomer_name() == null ? "" : saleOrder.getCustomer_name()));
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);


        // Columns are placed by absolute position in the horizontal motion unit set just before,
        // so each position call is preceded by the same unit setting. With header columns at 1,
        // 11, 15 and 19, name and barcode get 10 units and price and quantity get 4 units each.
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short)1);
        esc.addText("名称与条码");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short)11);
        esc.addText("单价");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short)15);
        esc.addText("数量");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short)19);
        esc.addText("总价");
        esc.addPrintAndLineFeed();
        esc.addText("-----------------------------------------------");
        esc.addPrintAndLineFeed();
        // Each product takes two printed lines: the values row at the header columns, then a
        // colour and size line starting at column 1.
        for (ProductRetail productRetail : productRetails) {
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);

            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)1);
            esc.addText(productRetail.getName() + " " + productRetail.getBarCode());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)11);
            esc.addText(productRetail.getSalePrice().toString());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)15);
            esc.addText(productRetail.getSaleAmount().toString());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)19);
            // The line total is computed here rather than read from the order: unit price times
            // the integer quantity. For example, a price of 59.90 and an amount of 3 gives 59.90 ×
            // 3 = 179.70, and the price's scale of two decimals is kept in the printed text.
            esc.addText(productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount().intValue())).toString());
            esc.addPrintAndLineFeed();
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)1);
            // Colour and size share one line, separated by two spaces.
            esc.addText(productRetail.getColor() + "  " + productRetail.getSize());
            esc.addPrintAndLineFeed();
        }
        esc.addText("-----------------------------------------------");
        // The three amounts come from the order entity, not from the product rows. The goods total
        // is rebuilt from them below.
        BigDecimal discountMoney = saleOrder.getSaleOrderEntity().getDiscountMoney();
        BigDecimal couponsDiscount = saleOrder.getSaleOrderEntity().getCouponsDiscount();
        BigDecimal saleMoney = saleOrder.getSaleOrderEntity().getSaleMoney();
        // The goods total before deductions is the discount plus the coupon plus the amount
        // actually received. For example, a discount of 10, a coupon of 5 and a received amount of
        // 85 gives 100. A null coupon is treated as no coupon.
        BigDecimal totalMoney;
        if (couponsDiscount != null) {
            totalMoney = discountMoney.add(couponsDiscount).add(saleMoney);
        } else {
            totalMoney = discountMoney.add(saleMoney);
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("合计：共" + saleOrder.getSaleOrderEntity().getSaleAmount() + "件");
        esc.addPrintAndLineFeed();
        esc.addText("商品总金额：" + totalMoney + "元");
        esc.addPrintAndLineFeed();
        esc.addText("商品折扣：" + discountMoney + "元");
        esc.addPrintAndLineFeed();
        // The coupon line appears only for a non-null, non-zero coupon. compareTo is used, so a
        // coupon of 0.00 also counts as zero; equals would see 0.00 and 0 as different.
        if (couponsDiscount != null && couponsDiscount.compareTo(BigDecimal.ZERO) != 0) {
            esc.addText("优惠券：" + couponsDiscount + "元");
            esc.addPrintAndLineFeed();
        }
        esc.addText("实收：" + saleMoney+ "元");
        esc.addPrintAndLineFeed();
        esc.addText("销售店铺："+shopEntity.getShopName());
        esc.addPrintAndLineFeed();
        // Address and phone lines are optional and are left out when null or empty. The shop name
        // line is always printed.
        if (!TextUtils.isEmpty(shopEntity.getAddress())){
            esc.addText("店铺地址："+shopEntity.getAddress());
            esc.addPrintAndLineFeed();
        }
        if (!TextUtils.isEmpty(shopEntity.getPhone())){
            esc.addText("联系电话："+shopEntity.getPhone());
            esc.addPrintAndLineFeed();
        }

        // The receipt footer text is split on the Chinese full stop and each piece prints on its
        // own line. Empty pieces are dropped, so "A。。B" prints only "A" and "B".
        if (!TextUtils.isEmpty(saleOrder.getReceipt_info())){
            String[] receipt_infos = saleOrder.getReceipt_info().split("。");
            for (String info : receipt_infos) {
                if (!TextUtils.isEmpty(info)) {
                    esc.addText(info);
                    esc.addPrintAndLineFeed();
                }
            }
        }

        // Trailing blank lines advance the paper after the last text line.
        esc.addText("\n");
        esc.addText("\n");
        esc.addText("\n");
        esc.addText("\n");
        return esc.getCommand();

    }


    /**
     * Builds a wholesale delivery note titled with the account name. For every product it repeats
     * the column header, then prints the product row and a colour, size and quantity sub-table
     * that lists every detail row with a non-null amount. After the order totals, merchant and
     * shop contacts and footer text, it composes three images on one canvas: the bundled
     * landing-page picture, a QR code linking to this sale order and the merchant's WeChat QR
     * code.
     */
    public static Vector<Byte> printWholesaleOrder(BrowseSaleOrder saleOrder, List<ProductWholesale> productWholesones, RetailPrintTemplate wholesalePrintTemplate, Context context) {
        // The stored attribute map supplies the user-facing labels for the colour and size columns
        // through the keys "color" and "size".
        Map<String, String> attr = MySharePreference.getAttr();
        SaleOrderEntity saleOrderEntity =   saleOrder.getSaleOrderEntity();
        EscCommand esc = new EscCommand();

        esc.addInitializePrinter();
        esc.addSetKanjiFontMode(EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText(AllUserPermissionItem.getInstance().getAccount_name());
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSetKanjiFontMode(EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("客户名称:" + (saleOrder.getCustomer_name() == null ? "" : saleOrder.getCustomer_name()));
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // Creation time and order id share one centered line, separated by spaces.
        esc.addText("开单时间:" + DateTimeUtil.getStrTimeStampMinute(saleOrder.getSaleOrderEntity().getCreateTime()) + "  发货单号："+saleOrder.getSaleOrderEntity().getId());
        esc.addText("\n");

        // Each product block begins with its own copy of the column header and divider, so the
        // header prints once per product rather than once per order.
        for (ProductWholesale productWholesale : productWholesones) {

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addText("名称与条码");
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)6);
            esc.addText("款号");
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)12);
            esc.addText("单价");
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)15);
            esc.addText("数量");
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)19);
            esc.addText("总价");
            esc.addPrintAndLineFeed();
            esc.addText("-----------------------------------------------");
            esc.addText("\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            // No absolute position is set for the product name, so it starts at the left margin,
            // while style number, price, quantity and total go to columns 6, 12, 15 and 19.
            esc.addText(productWholesale.getProduct_name() );
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)6);
            esc.addText(productWholesale.getStyle_number());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)12);
            esc.addText(TypeChange.DecimalToString(productWholesale.getSale_price()));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)15);
            esc.addText(productWholesale.getSale_amount().toString());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)19);
            esc.addText(TypeChange.DecimalToString(productWholesale.getTotal_sale_price()));
            esc.addText("\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            // The sub-table header puts the colour label at column 2, the size label at column 9
            // and the quantity heading at column 16; the detail rows below use the same three
            // columns.
            esc.addSetAbsolutePrintPosition((short)2);
            esc.addText( attr.get("color"));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)9);
            esc.addText( attr.get("size"));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)16);
            esc.addText("数量");
            // Every detail row with an amount is printed here, including rows with an amount of
            // zero.
            for (ProductRetail productRetail : productWholesale.getSale_details()) {
                if (productRetail.getSaleAmount() == null) continue;
                // Each detail row starts with its own newline. That newline ends the sub-table
                // header line, and the newline after the loop ends the last row.
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)2);
                esc.addText(productRetail.getColor());
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)9);
                esc.addText(productRetail.getSize());
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)16);
                esc.addText(productRetail.getSaleAmount().toString());
            }
            esc.addText("\n");
            esc.addText("-----------------------------------------------");

        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // The piece count and money total come from the order entity, not from summing the printed
        // rows. The sale money must be non-null.
        esc.addText("合计：共" + saleOrder.getSaleOrderEntity().getSaleAmount() + "件  共"+saleOrder.getSaleOrderEntity().getSaleMoney().toString()+"元");

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("发货商家："+saleOrder.getShop_name());
        esc.addText("\n");
        esc.addText("商家电话："+AllUserPermissionItem.getInstance().getAccount_phone());
        esc.addText("\n");
        // A null shop phone still prints the label, with an empty value.
        esc.addText("店铺电话："+(saleOrder.getShop_phone()!=null?saleOrder.getShop_phone():""));
        esc.addText("\n");
        Log.d(TAG, "printWholesaleOrder: "+saleOrder.getReceipt_info());
        if (!TextUtils.isEmpty(saleOrder.getReceipt_info())){
            String[] receipt_infos = saleOrder.getReceipt_info().split("。");
            for (String info : receipt_infos) {
                if (!TextUtils.isEmpty(info)) {
                    esc.addText(info);
                    esc.addText("\n");
                }
            }
        }

        //第一张图，软件落地页
        Bitmap bitmapOfHanup = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.landpage);
        // Logs the decoded landing-page picture size before it is scaled.
        Log.d(TAG, "printWholesaleOrder: "+bitmapOfHanup.getWidth()+"  "+bitmapOfHanup.getHeight());
        // The landing-page picture is scaled to 150×150 to match the two QR codes drawn beside it.
        Bitmap bitmapOfH  = QRCode.alterSizeBitmap(bitmapOfHanup, 150,150);
        //第二张二维码，查看发货单
        Bitmap bitmapOfSaleorder = QRCode.getQRCode("http://www.shop-app.example:8088/share/saleOrder?saleOrderId="+saleOrderEntity.getId() );
        //第三张二维码，商家微信
        Bitmap bitmap = QRCode.getQRCode(AllUserPermissionItem.getInstance().getQRWechat());
        // Logs the sale-order QR size before scaling.
        Log.d(TAG, "printWholesaleOrder: "+bitmapOfSaleorder.getWidth()+"  "+bitmapOfSaleorder.getHeight());
        Bitmap bitmapOfSS  = QRCode.alterSizeBitmap(bitmapOfSaleorder, 150,150);
        Bitmap bitmapOfW  = QRCode.alterSizeBitmap(bitmap, 150,150);
        // The canvas is 640×240. Each image is 150 px wide and placed at x = 60, 260 and 460, so
        // they end at 210, 410 and 610 and fit inside the 640 width. The images fill y = 10 to
        // 160, which leaves the lower part of the canvas blank.
        Bitmap combinBitmap = Bitmap.createBitmap(640, 240, Bitmap.Config.RGB_565);
        // The canvas is built with the SDK's static PrinterContentProvider.context rather than the
        // method's context parameter.
        BitmapCanvas    canvas = new BitmapCanvas(PrinterContentProvider.context, combinBitmap);
        //adjust the position and the size of the bitmap as you like
        canvas.drawImage(60, 10, bitmapOfW);
        canvas.drawImage(260, 10, bitmapOfSS);
        canvas.drawImage(460, 10, bitmapOfH);
        // The whole composed canvas goes out as a single raster image, so all three codes print
        // side by side in one band.
        esc.addOriginRastBitImage(canvas.getDrawBitmap(), 640, 1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        // The leading and inner spaces line each caption up roughly under its image.
        esc.addText("       微信二维码     查看发货单     软件下载页");


        esc.addText("\n");
        esc.addText("\n");
        esc.addText("\n");
        esc.addText("\n");
        esc.addPrintAndLineFeed();

        return esc.getCommand();

    }

    /**
     * Builds the second delivery-note layout. Unlike printWholesaleOrder, it prints the column
     * header once before the product loop, skips detail rows whose quantity is zero, prints the
     * shop phone only when present, and uses three generated QR codes (landing page, sale order
     * and WeChat) on a shorter 160-pixel canvas.
     */
    public static Vector<Byte> printWholesaleOrder1(BrowseSaleOrder saleOrder, List<ProductWholesale> productWholesones, RetailPrintTemplate wholesalePrintTemplate, Context context) {
        Map<String, String> attr = MySharePreference.getAttr();
        SaleOrderEntity saleOrderEntity =   saleOrder.getSaleOrderEntity();
        EscCommand esc = new EscCommand();

        esc.addInitializePrinter();
        esc.addSetKanjiFontMode(EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        String msg;
        // When the account name is the same text as the account phone, a fixed delivery-note title
        // is printed instead of the name. Any other name is used as the title. getAccount_name
        // must be non-null for equals to be called.
        if (AllUserPermissionItem.getInstance().getAccount_name().equals(AllUserPermissionItem.getInstance().getAccount_phone()) ) {
            msg = "发货单";
        }else {
            msg = AllUserPermissionItem.getInstance().getAccount_name();
        }
        esc.addText(msg);
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSetKanjiFontMode(EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("客户名称:" + (saleOrder.getCustomer_name() == null ? "" : saleOrder.getCustomer_name()));
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        // Time and order id are concatenated with no separating space in this layout.
        esc.addText("开单时间:" + DateTimeUtil.getStrTimeStampMinute(saleOrder.getSaleOrderEntity().getCreateTime()) + "单号："+saleOrder.getSaleOrderEntity().getId());
        esc.addText("\n");
        esc.addText("-----------------------------------------------");
        esc.addPrintAndLineFeed();

        // One shared header serves the whole product table in this layout.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addText("名称与条码");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 6);
        esc.addText("款号");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 12);
        esc.addText("单价");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 15);
        esc.addText("数量");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 19);
        esc.addText("总价");
        esc.addPrintAndLineFeed();
        esc.addText("-----------------------------------------------");
        esc.addText("\n");
        // Each product prints its values row, then its colour, size and quantity sub-table, then a
        // divider line.
        for (ProductWholesale productWholesale : productWholesones) {

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addText(productWholesale.getProduct_name() );
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)6);
            esc.addText(productWholesale.getStyle_number());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)12);
            esc.addText(TypeChange.DecimalToString(productWholesale.getSale_price()));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)15);
            esc.addText(productWholesale.getSale_amount().toString());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)19);
            esc.addText(TypeChange.DecimalToString(productWholesale.getTotal_sale_price()));
            esc.addText("\n");
            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)2);
            esc.addText( attr.get("color"));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)9);
            esc.addText( attr.get("size"));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)16);
            esc.addText("数量");
            for (ProductRetail productRetail : productWholesale.getSale_details()) {
                // Rows with zero quantity are skipped. Rows with a null amount are skipped as
                // well.
                if (productRetail.getSaleAmount() == null || productRetail.getSaleAmount()==0)continue;
                esc.addText("\n");
                esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)2);
                esc.addText(productRetail.getColor());
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)9);
                esc.addText(productRetail.getSize());
                esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                esc.addSetAbsolutePrintPosition((short)16);
                esc.addText(productRetail.getSaleAmount().toString());
            }
            esc.addText("\n");
            esc.addText("-----------------------------------------------");

        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("合计：共" + saleOrder.getSaleOrderEntity().getSaleAmount() + "件  共"+saleOrder.getSaleOrderEntity().getSaleMoney().toString()+"元");

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("商家电话："+AllUserPermissionItem.getInstance().getAccount_phone());
        esc.addText("\n");
        esc.addText("发货店铺："+saleOrder.getShop_name());
        esc.addText("\n");
        // The shop phone line is left out entirely when the phone is null or empty.
        if (!TextUtils.isEmpty(saleOrder.getShop_phone()) ){
            esc.addText("店铺电话："+saleOrder.getShop_phone());
            esc.addText("\n");
        }
        Log.d(TAG, "printWholesaleOrder: "+saleOrder.getReceipt_info());
        if (!TextUtils.isEmpty(saleOrder.getReceipt_info())){
            String[] receipt_infos = saleOrder.getReceipt_info().split("。");
            for (String info : receipt_infos) {
                if (!TextUtils.isEmpty(info)) {
                    esc.addText(info);
                    esc.addText("\n");
                }
            }
        }

        //软件落地页二维码
        Bitmap bitmapOfH = QRCode.getQRCode("http://www.shop-app.example:8088/landpage");
        //查看发货单二维码
        Bitmap bitmapOfSaleorder = QRCode.getQRCode("http://www.shop-app.example:8088/share/saleOrder?saleOrderId="+saleOrderEntity.getId() );
        //商家微信二维码
        Bitmap bitmap = QRCode.getQRCode(AllUserPermissionItem.getInstance().getQRWechat());
        Log.d(TAG, "printWholesaleOrder: "+bitmapOfSaleorder.getWidth()+"  "+bitmapOfSaleorder.getHeight());
        // All three codes are scaled to 150×150 before they are placed.
        Bitmap bitmapOfSS  = QRCode.alterSizeBitmap(bitmapOfSaleorder, 150,150);
        Bitmap bitmapOfW  = QRCode.alterSizeBitmap(bitmap, 150,150);
        Bitmap bitmapOfHH  = QRCode.alterSizeBitmap(bitmapOfH, 150,150);
        // The canvas is 640×160. Codes at x = 30, 200 and 370 end at 180, 350 and 520, and at y =
        // 10 each 150-pixel code reaches exactly to the bottom edge at 160.
        Bitmap combinBitmap = Bitmap.createBitmap(640, 160, Bitmap.Config.RGB_565);
        BitmapCanvas    canvas = new BitmapCanvas(PrinterContentProvider.context, combinBitmap);
        //adjust the position and the size of the bitmap as you like
        canvas.drawImage(30, 10, bitmapOfW);
        canvas.drawImage(200, 10, bitmapOfSS);
        canvas.drawImage(370, 10, bitmapOfHH);
        // The composed canvas is sent as one raster image, followed by the matching caption line.
        esc.addOriginRastBitImage(canvas.getDrawBitmap(), 640, 1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("    微信二维码    查看发货单    软件下载页");
        esc.addText("\n");
        esc.addPrintAndLineFeed();

        return esc.getCommand();

    }


    /**
     * Builds the third delivery-note layout. It replaces the flat detail list with a
     * colour-by-size grid of quantities and adds a fourth QR code whose content is the encrypted
     * shop id. It declares throws Exception because MyAESUtil.Encrypt is called for the shop id
     * and for the order id in the sale-order link.
     */
    public static Vector<Byte> printWholesaleOrder2(BrowseSaleOrder saleOrder, List<ProductWholesale> productWholesones, RetailPrintTemplate wholesalePrintTemplate, Context context) throws Exception {
        Map<String, String> attr = MySharePreference.getAttr();
        SaleOrderEntity saleOrderEntity =   saleOrder.getSaleOrderEntity();
        EscCommand esc = new EscCommand();

        esc.addInitializePrinter();
        esc.addSetKanjiFontMode(EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        String msg;
        if (AllUserPermissionItem.getInstance().getAccount_name().equals(AllUserPermissionItem.getInstance().getAccount_phone()) ) {
            msg = "发货单";
        }else {
            msg = AllUserPermissionItem.getInstance().getAccount_name();
        }
        esc.addText(msg);
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSetKanjiFontMode(EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);

        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("客户名称:" + (saleOrder.getCustomer_name() == null ? "" : saleOrder.getCustomer_name()));
        esc.addPrintAndLineFeed();
        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("开单时间:"+ DateTimeUtil.getStrTimeStampMinute(saleOrder.getSaleOrderEntity().getCreateTime()) +"  单号："+saleOrder.getSaleOrderEntity().getId()   );
        esc.addText("\n");
        esc.addText("-----------------------------------------------");
        esc.addPrintAndLineFeed();

        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addText("名称与条码");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 6);
        esc.addText("款号");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 12);
        esc.addText("单价");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 15);
        esc.addText("数量");
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        esc.addSetAbsolutePrintPosition((short) 19);
        esc.addText("总价");
        esc.addPrintAndLineFeed();
        esc.addText("-----------------------------------------------");
        esc.addText("\n");
        // For each product this prints the values row, then the grid: a size header (up to two
        // lines) followed by two quantity lines per colour.
        for (ProductWholesale productWholesale : productWholesones) {

            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addText(productWholesale.getProduct_name() );
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)6);
            esc.addText(productWholesale.getStyle_number());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)12);
            esc.addText(TypeChange.DecimalToString(productWholesale.getSale_price()));
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)15);
            esc.addText(productWholesale.getSale_amount().toString());
            esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
            esc.addSetAbsolutePrintPosition((short)19);
            esc.addText(TypeChange.DecimalToString(productWholesale.getTotal_sale_price()));
            esc.addText("\n");

            //对同一件商品颜色和码数是否有销售数量的记录进行读取

            ArrayList<String> colors = new ArrayList<>();
            ArrayList<String> sizes = new ArrayList<>();
            for (ProductRetail productRetail : productWholesale.getSale_details()) {
                if (productRetail.getSaleAmount() == null || productRetail.getSaleAmount()==0)continue;
                if (!sizes.contains(productRetail.getSize()))sizes.add(productRetail.getSize());
                if (!colors.contains(productRetail.getColor()))colors.add(productRetail.getColor());
            }


            //制定打印方案：前8个尺码打印在第一行，其余打印在第二行
            Map<String,PrintPosition> printPositionMap = new HashMap<>();
            for (int i = 0; i < sizes.size(); i++) {

                if (i<=7){
                    PrintPosition printPosition = new PrintPosition(1,(short)(5+i*2));
                    printPositionMap.put(sizes.get(i),printPosition);}
                else {
                    PrintPosition printPosition = new PrintPosition(2,(short)(5+(i-8)*2));
                    printPositionMap.put(sizes.get(i),printPosition);
                }
                Log.d(TAG, "printWholesaleOrder2: "+printPositionMap);
            }

            Log.d(TAG, "printWholesaleOrder2: "+printPositionMap);


            esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
            esc.addText("\n");


            // The colour label comes first on the size header line, and the line-1 sizes follow at
            // their mapped columns.
            esc.addText( attr.get("color"));
            for (String size : sizes) {
                // The map lookup always finds an entry here, because each size in the list was put
                // into the map above.
                if (printPositionMap.get(size).getLineNumber()==1) {
                    esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                    esc.addSetAbsolutePrintPosition(printPositionMap.get(size).getPrintPosition());
                    esc.addText(size);
                }
            }
            // The second size header line is always emitted; it stays blank when there are eight
            // sizes or fewer.
            esc.addText("\n");
            for (String size : sizes) {
                if (printPositionMap.get(size).getLineNumber()==2) {
                    esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                    esc.addSetAbsolutePrintPosition(printPositionMap.get(size).getPrintPosition());
                    esc.addText(size);
                }
            }
            esc.addText("\n");
            // Each colour gets two lines: its name with the quantities of line-1 sizes, then a
            // line with the quantities of line-2 sizes. Rows of other colours are filtered out by
            // the equals check.
            for (String color : colors) {
                esc.addText(color);
                for (ProductRetail productRetail : productWholesale.getSale_details()) {
                    // This uses the same null and zero filter that built the size list, so every
                    // row that passes has a size present in printPositionMap and the lookup below
                    // cannot miss.
                    if (productRetail.getSaleAmount() == null || productRetail.getSaleAmount()==0)continue;

                    if (color.equals(productRetail.getColor())&&printPositionMap.get(productRetail.getSize()).getLineNumber()==1){
                        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                        esc.addSetAbsolutePrintPosition(printPositionMap.get(productRetail.getSize()).getPrintPosition());
                        // Each quantity is placed at its size's column, so it lines up under that
                        // size in the header.
                        esc.addText(productRetail.getSaleAmount().toString());
                    }

                }
                esc.addText("\n");
                for (ProductRetail productRetail : productWholesale.getSale_details()) {
                    if (productRetail.getSaleAmount() == null || productRetail.getSaleAmount()==0)continue;
                    if (color.equals(productRetail.getColor())&&printPositionMap.get(productRetail.getSize()).getLineNumber()==2){
                        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
                        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
                        esc.addSetAbsolutePrintPosition(printPositionMap.get(productRetail.getSize()).getPrintPosition());
                        esc.addText(productRetail.getSaleAmount().toString());
                    }

                }
                esc.addText("\n");
            }

            esc.addText("-----------------------------------------------");
            esc.addText("\n");
        }
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("合计：共" + saleOrder.getSaleOrderEntity().getSaleAmount() + "件  共"+saleOrder.getSaleOrderEntity().getSaleMoney().toString()+"元");

        esc.addText("\n");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addText("商家电话："+AllUserPermissionItem.getInstance().getAccount_phone());
        esc.addText("\n");
        esc.addText("发货店铺："+saleOrder.getShop_name());
        esc.addText("\n");
        if (!TextUtils.isEmpty(saleOrder.getShop_phone()) ){
            esc.addText("店铺电话："+saleOrder.getShop_phone());
            esc.addText("\n");
        }
        Log.d(TAG, "printWholesaleOrder: "+saleOrder.getReceipt_info());
        if (!TextUtils.isEmpty(saleOrder.getReceipt_info())){
            String[] receipt_infos = saleOrder.getReceipt_info().split("。");
            for (String info : receipt_infos) {
                if (!TextUtils.isEmpty(info)) {
                    esc.addText(info);
                    esc.addText("\n");
                }
            }
        }

        //加密后的店铺编号，用于入库码
        String shopId = MyAESUtil.Encrypt(saleOrderEntity.getShopId().toString(),MyAESUtil.key);

        Bitmap bitmapOfH = QRCode.getQRCode("http://www.shop-app.example:8088/landpage");

        // The sale-order link carries the encrypted order id, unlike the plain id used in the
        // other two layouts.
        Bitmap bitmapOfSaleorder = QRCode.getQRCode("http://www.shop-app.example:8088/share/saleOrderE1?saleOrderId="+MyAESUtil.Encrypt(saleOrderEntity.getId().toString(),MyAESUtil.key));
        //商家微信二维码
        Bitmap bitmap = QRCode.getQRCode(AllUserPermissionItem.getInstance().getQRWechat());

        Bitmap bitmap1 = QRCode.getQRCode(shopId);
        // Four codes are scaled to 140×140 so they fit across the 640-pixel width.
        Bitmap bitmapOfSS  = QRCode.alterSizeBitmap(bitmapOfSaleorder, 140,140);
        Bitmap bitmapOfW  = QRCode.alterSizeBitmap(bitmap, 140,140);
        Bitmap bitmapOfHH  = QRCode.alterSizeBitmap(bitmapOfH, 140,140);
        Bitmap bitmapOfHHH  = QRCode.alterSizeBitmap(bitmap1, 140,140);
        // Codes at x = 10, 155, 300 and 445 are 145 px apart, which leaves a 5-pixel gap between
        // neighbours, and the last one ends at 585. The order (WeChat, stock-in, sale order,
        // landing page) must match the caption.
        Bitmap combinBitmap = Bitmap.createBitmap(640, 160, Bitmap.Config.RGB_565);
        BitmapCanvas    canvas = new BitmapCanvas(PrinterContentProvider.context, combinBitmap);
        //adjust the position and the size of the bitmap as you like
        canvas.drawImage(10, 10, bitmapOfW);
        canvas.drawImage(155, 10, bitmapOfHHH);
        canvas.drawImage(300, 10, bitmapOfSS);
        canvas.drawImage(445, 10, bitmapOfHH);
        esc.addOriginRastBitImage(canvas.getDrawBitmap(), 640, 1);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("   店铺微信    入库码       发货单     软件下载");
        esc.addText("\n");
        esc.addPrintAndLineFeed();

        return esc.getCommand();

    }

    /**
     * Places one size inside the grid of printWholesaleOrder2. lineNumber is 1 or 2 and selects
     * which header or quantity line the size uses; printPosition is the absolute column in the
     * current motion unit. toString gives readable output for the debug log of the layout map.
     */
    static class PrintPosition{
        int lineNumber;
        short printPosition;

        public PrintPosition(int lineNumber, short printPosition) {
            this.lineNumber = lineNumber;
            this.printPosition = printPosition;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public void setLineNumber(int lineNumber) {
            this.lineNumber = lineNumber;
        }

        public short getPrintPosition() {
            return printPosition;
        }

        public void setPrintPosition(short printPosition) {
            this.printPosition = printPosition;
        }

        @Override
        public String toString() {
            return "PrintPosition{" +
                    "lineNumber=" + lineNumber +
                    ", printPosition=" + printPosition +
                    '}';
        }
    }

}
