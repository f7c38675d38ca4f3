/*
 * Drives the wholesale delivery screens end to end under Robolectric and checks what they leave in
 * the stub store. Each test opens a delivery and adds style W100 by one of four routes: a
 * style-number scan, a barcode scan, the stock search or a typed fragment. It then sets quantities
 * in the amount editor and waits on the totals label, which reads pieces and money. Saving goes to
 * the drafts list and leaves stock alone, while committing goes to the sent list and takes the
 * pieces off each barcode. A child screen's confirm tap always comes before returnResult hands its
 * result to the parent that opened it.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Stock;
import stubserver.Store;

/** Wholesale delivery orders (menu 21 new, 22 drafts, 24 sent). */
public class WholesaleTest extends SalesTestBase {

    @Before
    public void goods() {
        // Two barcodes of 10 pieces each, W100-R-M here and W100-R-L below, so the style holds 20,
        // as the stock search later reports.
        long style = goods("W100", "卫衣", 60, 60, "W100-R-M", 10);
        Stock.add(account, shop, style, "W100-R-L", "红", "L", 10);
        customer(account, "李记服饰", "13800000003");
    }

    WholesaleActivity newDelivery() {
        WholesaleActivity a = fromMenu(21, WholesaleActivity.class);
        // Hands the screen on only once its shop label shows the test shop, so no test taps before
        // that text is in place.
        waitFor(() -> text(a, R.id.tv_shop_name).equals("当前店铺：测试服装店"));
        return a;
    }

    /** Taps + on the size row of the amount editor. */
    static void more(ModifyWholesaleProductAmountActivity m, int position, int times) {
        for (int i = 0; i < times; i++) click(m, R.id.rv_size, position, R.id.btn_add);
    }

    @Test
    public void scannedStyleIsCountedPricedAndSent() {
        WholesaleActivity a = newDelivery();
        a.findViewById(R.id.tv_choose_customer).performClick();
        chooseFrom(a, BrowseCustomerActivity.class, R.id.rv_customer, 0);
        assertEquals("客户名称：李记服饰", text(a, R.id.tv_customer_name));
        scan(a, R.id.mb_scan, "W100");
        ModifyWholesaleProductAmountActivity m = follow(a, ModifyWholesaleProductAmountActivity.class);
        // Scanning the style starts row 0 at one piece; the other size also starts at one, as the
        // total of 4 below shows.
        assertEquals("1", text(row(m, R.id.rv_size, 0), R.id.tv_number));
        more(m, 0, 2);
        type(m, R.id.et_sell_price, "55");
        m.findViewById(R.id.btn_confirm).performClick();
        returnResult(a, m);
        // Row 0 is now 3 and the other size is 1, so 4 pieces at the typed price: 4 × 55 = 220.
        waitFor(() -> text(a, R.id.tv_sale_order_total_money).equals("销售件数：4件  销售金额：220元"));
        BrowseWholesaleOrderActivity sent = tapTo(a, R.id.btn_commit, BrowseWholesaleOrderActivity.class);
        assertEquals(24, sent.getIntent().getIntExtra("activity_id", 0));
        // Commit takes the pieces off stock: M 10 − 3 = 7 and L 10 − 1 = 9, which also shows that
        // row 0 is the M barcode.
        assertEquals(7, Stock.amount(account, shop, "W100-R-M"));
        assertEquals(9, Stock.amount(account, shop, "W100-R-L"));
        assertEquals(2, order().get("saleType").getAsInt());
        assertEquals(220, order().get("saleMoney").getAsInt());
        search(sent, R.id.mtb_title, "李记");
        waitFor(() -> itemCount(sent, R.id.rv_retail_order) == 1);
        View r = row(sent, R.id.rv_retail_order, 0);
        assertEquals("客户：李记服饰", text(r, R.id.tv_customer_name));
        // Neither share button starts an activity, which the null from getNextStartedActivity
        // confirms.
        r.findViewById(R.id.btn_share).performClick();
        r.findViewById(R.id.btn_share_import).performClick();
        assertEquals(null, shadowOf(sent).getNextStartedActivity());
        r.findViewById(R.id.btn_browse).performClick();
        WholesaleActivity view = follow(sent, WholesaleActivity.class);
        waitFor(() -> text(view, R.id.tv_sale_order_total_money).equals("销售件数：4件  销售金额：220元"));
        // Opened from the sent list, the order shows the same totals, but its commit button is
        // disabled.
        assertFalse(view.findViewById(R.id.btn_commit).isEnabled());
    }

    @Test
    public void stockSearchDraftThenEditedAndSent() {
        WholesaleActivity a = newDelivery();
        StockSearchWholesaleActivity search = tapTo(a, R.id.mb_search, StockSearchWholesaleActivity.class);
        View style = row(search, R.id.rv_style, 0);
        // Spaces are stripped so only the text is compared; 20 is the two barcodes' 10 + 10.
        assertEquals("库存：20", text(style, R.id.tv_product_stock).replace(" ", ""));
        style.performClick();
        ModifyWholesaleProductAmountActivity m = follow(search, ModifyWholesaleProductAmountActivity.class);
        // Confirmed unchanged, the editor keeps one piece per size, as the 2-piece total shows.
        m.findViewById(R.id.btn_confirm).performClick();
        returnResult(search, m);
        search.findViewById(R.id.btn_confirm).performClick();
        returnResult(a, search);
        waitFor(() -> text(a, R.id.tv_sale_order_total_money).equals("销售件数：2件  销售金额：120元"));
        BrowseWholesaleOrderActivity drafts = tapTo(a, R.id.btn_save, BrowseWholesaleOrderActivity.class);
        // Saving a draft leaves stock untouched.
        assertEquals(10, Stock.amount(account, shop, "W100-R-M"));
        click(drafts, R.id.rv_retail_order, 0, R.id.btn_browse);
        WholesaleActivity draft = follow(drafts, WholesaleActivity.class);
        click(draft, R.id.rv_product_list, 0, R.id.mb_modify_amount);
        m = follow(draft, ModifyWholesaleProductAmountActivity.class);
        // One more piece on row 1, which the stock check below shows is L.
        more(m, 1, 1);
        m.findViewById(R.id.btn_confirm).performClick();
        returnResult(draft, m);
        // M 1 + L 2 = 3 pieces, and 3 × 60 = 180.
        waitFor(() -> text(draft, R.id.tv_sale_order_total_money).equals("销售件数：3件  销售金额：180元"));
        draft.findViewById(R.id.btn_commit).performClick();
        follow(draft, BrowseWholesaleOrderActivity.class);
        // Committing the draft updates the one stored order rather than adding a second.
        assertEquals(1, Store.all("sale_order").size());
        assertEquals(2, order().get("status").getAsInt());
        // Stock falls by the final amounts only: M 10 − 1 = 9 and L 10 − 2 = 8.
        assertEquals(9, Stock.amount(account, shop, "W100-R-M"));
        assertEquals(8, Stock.amount(account, shop, "W100-R-L"));
    }

    @Test
    public void barcodeScanAddsSizesThroughRechoose() {
        WholesaleActivity a = newDelivery();
        // A full barcode rather than the style number; it still opens the amount editor.
        scan(a, R.id.mb_scan, "W100-R-M");
        ModifyWholesaleProductAmountActivity m = follow(a, ModifyWholesaleProductAmountActivity.class);
        RechooseWholesaleProductActivity more = tapTo(m, R.id.mb_choose_color_size, RechooseWholesaleProductActivity.class);
        click(more, R.id.rv_size, 1, R.id.btn_add);
        click(more, R.id.rv_size, 1, R.id.btn_add);
        more.findViewById(R.id.btn_confirm).performClick();
        returnResult(m, more);
        // The rechosen size arrives as a second row in the editor.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) m.findViewById(R.id.rv_size)).getAdapter().getItemCount() == 2);
        m.findViewById(R.id.btn_confirm).performClick();
        returnResult(a, m);
        // 1 from the scanned barcode plus 2 added in rechoose = 3 pieces, and 3 × 60 = 180.
        waitFor(() -> text(a, R.id.tv_sale_order_total_money).equals("销售件数：3件  销售金额：180元"));
        a.findViewById(R.id.btn_cancel).performClick();
        // Cancelling with unsaved lines keeps the screen open and asks through a dialog.
        assertFalse(a.isFinishing());
        assertEquals("您当前没有保存订单，确认退出么？", message(dialog()));
    }

    @Test
    public void typedStyleNumberDraftIsDeletedFromTheList() {
        WholesaleActivity a = newDelivery();
        // A lowercase fragment leads to the stock search, not straight to the amount editor.
        typeBarcode(a, "w1");
        StockSearchWholesaleActivity search = follow(a, StockSearchWholesaleActivity.class);
        row(search, R.id.rv_style, 0).performClick();
        ModifyWholesaleProductAmountActivity m = follow(search, ModifyWholesaleProductAmountActivity.class);
        m.findViewById(R.id.btn_confirm).performClick();
        returnResult(search, m);
        search.findViewById(R.id.btn_confirm).performClick();
        returnResult(a, search);
        waitFor(() -> itemCount(a, R.id.rv_product_list) == 1);
        BrowseWholesaleOrderActivity drafts = tapTo(a, R.id.btn_save, BrowseWholesaleOrderActivity.class);
        click(drafts, R.id.rv_retail_order, 0, R.id.btn_delete);
        // Both the store and the list are polled rather than checked at once after the delete tap.
        waitFor(() -> Store.all("sale_order").isEmpty());
        waitFor(() -> itemCount(drafts, R.id.rv_retail_order) == 0);
    }

    @Test
    public void copyAndUncalledPickerStillWork() {
        // This test builds its screens directly instead of through fromMenu, after calling
        // startUp.
        startUp();
        WholesaleActivity_bak old = Robolectric.buildActivity(WholesaleActivity_bak.class,
                new Intent().putExtra("isNewCreated", true).putExtra("activity_id", 21)).setup().get();
        waitFor(() -> text(old, R.id.tv_shop_name).endsWith("测试服装店"));
        scan(old, R.id.mb_scan, "W100");
        ChooseWholeSaleProductActivity choose = follow(old, ChooseWholeSaleProductActivity.class);
        choose.findViewById(R.id.btn_confirm).performClick();
        returnResult(old, choose);
        // Confirming the chooser untouched gives 2 pieces at 60 = 120.
        waitFor(() -> text(old, R.id.tv_sale_order_total_money).equals("销售件数：2件  销售金额：120元"));
        // style_id comes from the stored style, so the JSON names the style set up above; the
        // stock of 20 matches its two barcodes.
        String data = "[{\"style_id\":" + Store.all("style").get(0).get("id") + ",\"name\":\"卫衣\",\"style_number\":\"W100\",\"article_number\":\"W100\","
                + "\"stock_amount\":20,\"sale_amount\":0,\"cost_price\":30,\"sale_price\":60,\"pictures\":[]}]";
        WhosaleProductChooseActivity pick = Robolectric.buildActivity(WhosaleProductChooseActivity.class, new Intent()
                .putExtra("search_string", "W100").putExtra("data", data).putExtra("shopId", String.valueOf(shop))).setup().get();
        row(pick, R.id.rv_barcode, 0).performClick();
        waitFor(pick::isFinishing);
        // One row tap finishes the picker, and its result string carries productEntities_style.
        assertEquals(true, shadowOf(pick).getResultIntent().getStringExtra("tmp").contains("productEntities_style"));
    }
}
