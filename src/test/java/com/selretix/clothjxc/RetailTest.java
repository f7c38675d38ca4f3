/*
 * Drives the retail sale screen end to end against the stub server. Before each test, two goods
 * and one member customer are seeded. Each test builds a sale by scanning or typing codes, then
 * saves it as a draft or commits it. It then checks the stored order rows, stock counts and
 * customer totals through Store and Stock. Assertions on totals run only after a waitFor sees the
 * expected label, because the screen updates its figures after each action. Coupon tests insert a
 * coupon and its receipt with coupon() before opening the sale, then apply the member with
 * pickMember or a card scan.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Retail sales (menu 31), the order lists (32 drafts, 33 settled) and today's sales. */
public class RetailTest extends SalesTestBase {
    /**
     * Id of the member 王芳 inserted before each test. Coupon receipts are issued to this id, and
     * the card scan test uses it as the card code.
     */
    long customer;

    @Before
    public void goods() {
        // Judging by the totals asserted below, 80 is the sale price and 100 the tag price, so
        // each T100 piece carries 20 of goods discount. Both barcodes start with 5 in stock at the
        // shop.
        goods("T100", "T恤", 80, 100, "T100-R-M", 5);
        goods("T200", "短裤", 50, 50, "T200-B-L", 5);
        customer = id(customer(account, "王芳", "13800000002"));
    }

    /** A coupon (满minSpend减discount) of the account, claimed by the customer (receipt status 2). */
    long coupon(int minSpend, int discount) {
        JsonObject c = new JsonObject();
        c.addProperty("accountId", account);
        c.addProperty("minSpend", minSpend);
        c.addProperty("discount", discount);
        // Validity runs from 24 hours (86_400_000 ms) before now to 24 hours after, so the coupon
        // is current whenever the test runs.
        c.addProperty("validStartTime", Json.time(System.currentTimeMillis() - 86_400_000L));
        c.addProperty("validEndTime", Json.time(System.currentTimeMillis() + 86_400_000L));
        c.addProperty("validDays", 2);
        JsonObject r = new JsonObject();
        r.addProperty("accountId", account);
        r.addProperty("couponId", id(Store.insert("coupon", c)));
        r.addProperty("customerId", customer);
        r.addProperty("createTime", Json.now());
        // Status 2 is the claimed state. A committed sale that uses the coupon moves it to 4, as
        // checked in memberCouponIsAppliedAndUsedAndPointsAdded.
        r.addProperty("status", 2);
        return id(Store.insert("coupon_receive", r));
    }

    /** Member picked through the customer list (mode 911). */
    void pickMember(RetailActivity a) {
        a.findViewById(R.id.tv_choose_customer).performClick();
        chooseFrom(a, BrowseCustomerActivity.class, R.id.rv_customer, 0);
        // Later steps read totals that depend on the member and its coupons, so the member's name
        // must show first.
        waitFor(() -> text(a, R.id.tv_customer_name).equals("王芳"));
    }

    /** Scans the code and waits until the sale counts n pieces. */
    static void sell(RetailActivity a, String code, int n) {
        scan(a, R.id.mb_scan, code);
        // The piece count is the running total of the whole sale, not of this code: selling one
        // T100 then one T200 waits for 1, then 2.
        waitFor(() -> text(a, R.id.tv_sale_amount).equals("销售件数：" + n + "件"));
    }

    @Test
    public void scanAndSettleASale() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T100-R-M", 2);
        // Two T100 pieces at 80 each give a tag total of 2×100=200, a goods discount of 200−160=40
        // and 160 paid.
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：160元"));
        assertEquals("吊牌价金额：200元", text(a, R.id.tv_sale_money));
        assertEquals("商品折扣：40元", text(a, R.id.tv_goods_discount_money));
        ((android.widget.RadioButton) a.findViewById(R.id.rb_cash)).setChecked(true);
        BrowseRetailOrderActivity list = tapTo(a, R.id.btn_commit, BrowseRetailOrderActivity.class);
        // Committing takes the two pieces from stock (5→3) and stores status 2 for a settled
        // order. It also stores payType 2 for the cash choice.
        assertEquals(3, Stock.amount(account, shop, "T100-R-M"));
        assertEquals(2, order().get("status").getAsInt());
        assertEquals(2, order().get("payType").getAsInt());
        assertEquals(160, order().get("saleMoney").getAsInt());
        assertEquals("销售金额：160.0", text(row(list, R.id.rv_retail_order, 0), R.id.tv_purchase_order_cost));
    }

    @Test
    public void typedBarcodeRepricedRefundedAndHeldLeavesStock() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        typeBarcode(a, "t200");
        RetailFuzzyActivity fuzzy = follow(a, RetailFuzzyActivity.class);
        row(fuzzy, R.id.rv_product_list, 0).performClick();
        returnResult(a, fuzzy);
        waitFor(() -> itemCount(a, R.id.rv_product_list) == 2);
        // Row 0 is the newest line (T200) and row 1 the first (T100). Refunding T200 gives −50 and
        // repricing T100 to 70 gives +70, so the pay total is 20, pieces are 1−1=0 and the goods
        // discount is 100−70=30.
        click(a, R.id.rv_product_list, 0, R.id.mb_refund);
        click(a, R.id.rv_product_list, 1, R.id.mb_modify_sale_price);
        AlertDialog price = dialog();
        type(price, R.id.tie_sale_price, "70");
        pressOk(price);
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：20元"));
        assertEquals("销售件数：0件", text(a, R.id.tv_sale_amount));
        assertEquals("商品折扣：30元", text(a, R.id.tv_goods_discount_money));
        // Saving only holds the order: it opens the draft list (menu id 32), stores status 1 and
        // leaves both stocks at 5.
        a.findViewById(R.id.btn_save).performClick();
        assertEquals(32, follow(a, BrowseRetailOrderActivity.class).getIntent().getIntExtra("activity_id", 0));
        assertEquals(1, order().get("status").getAsInt());
        assertEquals(5, Stock.amount(account, shop, "T100-R-M"));
        assertEquals(5, Stock.amount(account, shop, "T200-B-L"));
    }

    @Test
    public void aSaveThatCannotReachTheServerIsReportedAndCanBeRetried() {
        Intent start = menuIntent(31);
        // The receivers are captured and the controller is kept before the screen is built, so
        // closeLeavesNoReceiver can compare the two after closing.
        List<BroadcastReceiver> before = receivers();
        ActivityController<RetailActivity> screen = controller(start, RetailActivity.class);
        RetailActivity a = screen.get();
        waitFor(() -> a.findViewById(R.id.mb_scan).isEnabled());
        sell(a, "T100-R-M", 1);
        // While offline, the save fails with a retry message. Both buttons must come back enabled,
        // and the second save then succeeds and finishes the screen.
        offline(() -> {
            a.findViewById(R.id.btn_save).performClick();
            pressOk(dialog("网络异常，保存或提交失败，请重试！"));
        });
        assertTrue(a.findViewById(R.id.btn_save).isEnabled() && a.findViewById(R.id.btn_commit).isEnabled());
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals(1, order().get("status").getAsInt());
        closeLeavesNoReceiver(screen, before);
    }

    @Test
    public void draftIsResumedFromTheListAndSettled() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T200-B-L", 2);
        waitFor(() -> itemCount(a, R.id.rv_product_list) == 2);
        // Refunding the newest line (T200) leaves 80−50=30 to pay. On commit, T100 drops to 4 and
        // the refunded T200 rises to 6.
        click(a, R.id.rv_product_list, 0, R.id.mb_refund);
        BrowseRetailOrderActivity drafts = tapTo(a, R.id.btn_save, BrowseRetailOrderActivity.class);
        assertEquals("零售单挂单", toolbarTitle(drafts, R.id.mtb_title));
        click(drafts, R.id.rv_retail_order, 0, R.id.btn_browse);
        RetailActivity draft = follow(drafts, RetailActivity.class);
        waitFor(() -> text(draft, R.id.tv_pay_money).equals("实收：30元"));
        assertEquals("修改销售单", toolbarTitle(draft, R.id.mtb_create_sale));
        draft.findViewById(R.id.btn_commit).performClick();
        follow(draft, BrowseRetailOrderActivity.class);
        assertEquals(4, Stock.amount(account, shop, "T100-R-M"));
        assertEquals(6, Stock.amount(account, shop, "T200-B-L"));
        // The resumed draft is committed in place, so the store still holds one sale order, not
        // two.
        assertEquals(1, Store.all("sale_order").size());
    }

    @Test
    public void memberCouponIsAppliedAndUsedAndPointsAdded() {
        // The 160 total reaches the 100 threshold, so the coupon applies once the member is
        // picked: 160−10=150.
        long receipt = coupon(100, 10);
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T100-R-M", 2);
        pickMember(a);
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：150元"));
        assertEquals("使用满100减10元优惠券", text(a, R.id.tv_used_coupon));
        a.findViewById(R.id.btn_commit).performClick();
        follow(a, BrowseRetailOrderActivity.class);
        assertEquals(receipt, order().get("couponsId").getAsLong());
        assertEquals(150, order().get("saleMoney").getAsInt());
        // Using the coupon sets its receipt to status 4, raises the member's total purchases to
        // 150 and writes one points adjustment.
        assertEquals(4, Store.get("coupon_receive", receipt).get("status").getAsInt());
        assertEquals(150, Store.get("customer", customer).get("totalBuyMoney").getAsInt());
        assertEquals(1, Store.all("points_adjust").size());
    }

    @Test
    public void couponChosenByHand() {
        // With two coupons for 100, the larger discount is applied first (160−20=140). Row 0 of
        // the coupon list is the first one inserted, the one worth 10, so choosing it gives 150.
        long small = coupon(100, 10);
        coupon(100, 20);
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T100-R-M", 2);
        pickMember(a);
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：140元"));
        a.findViewById(R.id.tv_used_coupon).performClick();
        chooseFrom(a, BrowseCouponReceiveActivity.class, R.id.rv_coupon_receive, 0);
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：150元"));
        a.findViewById(R.id.btn_commit).performClick();
        follow(a, BrowseRetailOrderActivity.class);
        assertEquals(small, order().get("couponsId").getAsLong());
        assertEquals(10, order().get("couponsDiscount").getAsInt());
    }

    @Test
    public void noCouponChosenWhileNoneAppliesKeepsThePrice() {
        // The 80 total is below the 500 threshold, so no coupon applies and the label only says
        // that one exists.
        coupon(500, 50);
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        pickMember(a);
        waitFor(() -> text(a, R.id.tv_used_coupon).equals("有优惠券可用"));
        BrowseCouponReceiveActivity coupons = tapTo(a, R.id.tv_used_coupon, BrowseCouponReceiveActivity.class);
        waitFor(() -> coupons.findViewById(R.id.tv_footer) != null);
        // The footer row declines coupons. The label then records the refusal, and the pay total
        // stays at 80.
        coupons.findViewById(R.id.tv_footer).performClick();
        returnResult(a, coupons);
        waitFor(() -> text(a, R.id.tv_used_coupon).equals("有优惠券可用，不想用"));
        assertEquals("实收：80元", text(a, R.id.tv_pay_money));
    }

    @Test
    public void settledOrderIsSearchedAndViewed() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        pickMember(a);
        BrowseRetailOrderActivity list = tapTo(a, R.id.btn_commit, BrowseRetailOrderActivity.class);
        // The all filter is chosen so that the settled order is listed.
        list.findViewById(R.id.rb_all).performClick();
        waitFor(() -> itemCount(list, R.id.rv_retail_order) == 1);
        // A phone prefix that does not match the member's number finds nothing. The order number,
        // made of xsd plus the order id, finds the one order.
        search(list, R.id.mtb_title, "13900");
        waitFor(() -> itemCount(list, R.id.rv_retail_order) == 0);
        search(list, R.id.mtb_title, "xsd" + id(order()));
        waitFor(() -> itemCount(list, R.id.rv_retail_order) == 1);
        View r = row(list, R.id.rv_retail_order, 0);
        assertEquals("客户：王芳", text(r, R.id.tv_customer_name));
        // A settled order shows no delete button. Opening it gives a read-only view: print is
        // enabled, commit is not.
        assertTrue(r.findViewById(R.id.btn_delete).getVisibility() != View.VISIBLE);
        r.findViewById(R.id.btn_browse).performClick();
        RetailActivity view = follow(list, RetailActivity.class);
        waitFor(() -> itemCount(view, R.id.rv_product_list) == 1);
        assertEquals("查看销售单", toolbarTitle(view, R.id.mtb_create_sale));
        assertEquals("实收：80元", text(view, R.id.tv_pay_money));
        assertTrue(view.findViewById(R.id.btn_print).isEnabled());
        assertTrue(!view.findViewById(R.id.btn_commit).isEnabled());
    }

    @Test
    public void draftIsDeletedFromTheList() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        BrowseRetailOrderActivity drafts = tapTo(a, R.id.btn_save, BrowseRetailOrderActivity.class);
        click(drafts, R.id.rv_retail_order, 0, R.id.btn_delete);
        waitFor(() -> itemCount(drafts, R.id.rv_retail_order) == 0);
        // Deleting a draft removes both its order row and its detail rows from the store.
        assertEquals(0, Store.all("sale_order").size());
        assertEquals(0, Store.all("sale_detail").size());
    }

    @Test
    public void todaysSales() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T200-B-L", 2);
        // 80 for one T100 plus 50 for one T200 gives 130. The daily screen then reports 130 over 2
        // pieces, split into two first-category rows.
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：130元"));
        a.findViewById(R.id.btn_commit).performClick();
        follow(a, BrowseRetailOrderActivity.class);
        FirstPageActivity first = firstPage();
        salesSummary(first);
        DailySaleActivity daily = tapTo(first, R.id.tv_sell_summary, DailySaleActivity.class);
        waitFor(() -> text(daily, R.id.tv_total_sale_price).equals("销售金额：130"));
        assertEquals("销售件数：2", text(daily, R.id.tv_units_number));
        assertEquals(2, itemCount(daily, R.id.rv_first_category));
        assertEquals("[女装]", text(row(daily, R.id.rv_first_category, 1), R.id.tv_category));
    }

    @Test
    public void wholeOrderPriceIsSpreadOverTheLines() {
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T200-B-L", 2);
        a.findViewById(R.id.iv_change_money).performClick();
        AlertDialog price = dialog();
        // Setting the whole order to 117 against a tag total of 100+50=150 gives an order discount
        // of 33, stored as discountMoney.
        type(price, R.id.tie_account_name, "117");
        pressOk(price);
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：117元"));
        assertEquals("商品折扣：33元", text(a, R.id.tv_goods_discount_money));
        a.findViewById(R.id.btn_commit).performClick();
        follow(a, BrowseRetailOrderActivity.class);
        assertEquals(117, order().get("saleMoney").getAsInt());
        assertEquals(33, order().get("discountMoney").getAsInt());
    }

    @Test
    public void clearingTheMemberCardDropsItsCoupon() {
        coupon(100, 10);
        RetailActivity a = newRetailSale();
        sell(a, "T100-R-M", 1);
        sell(a, "T100-R-M", 2);
        // Scanning the member card with the customer id applies the member and its coupon
        // (160−10=150). Clearing the card restores 160.
        scan(a, R.id.tv_scan_card, String.valueOf(customer));
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：150元"));
        a.findViewById(R.id.iv_clear_vip).performClick();
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：160元"));
        a.findViewById(R.id.btn_commit).performClick();
        follow(a, BrowseRetailOrderActivity.class);
        assertEquals(160, order().get("saleMoney").getAsInt());
        // Without a coupon, the order stores couponsId −1, and the line keeps its price of 80.
        assertEquals(-1, order().get("couponsId").getAsInt());
        assertEquals(80, Store.all("sale_detail").get(0).get("salePrice").getAsInt());
    }

    @Test
    public void miniProgramOrderIsConfirmed() {
        // An order as placed through the mini program: createType 2, status 1 (held), and 2 pieces
        // of T100 at 80 with 20 off each, for totals of 160 and 40.
        JsonObject o = new JsonObject();
        o.addProperty("accountId", account);
        o.addProperty("shopId", shop);
        o.addProperty("customerId", customer);
        o.addProperty("status", 1);
        o.addProperty("saleType", 1);
        o.addProperty("createType", 2);
        o.addProperty("payType", 3);
        o.addProperty("couponsId", -1);
        o.addProperty("saleAmount", 2);
        o.addProperty("saleMoney", 160);
        o.addProperty("discountMoney", 40);
        o.addProperty("createTime", Json.now());
        long id = id(Store.insert("sale_order", o));
        JsonObject l = new JsonObject();
        l.addProperty("saleOrderId", id);
        // The line refers to the style row by its id, looked up through the style number.
        l.addProperty("styleId", Store.first("style", s -> s.get("style_number").getAsString().equals("T100")).get("id").getAsLong());
        l.addProperty("barCode", "T100-R-M");
        l.addProperty("color", "红");
        l.addProperty("size", "M");
        l.addProperty("saleAmount", 2);
        l.addProperty("salePrice", 80);
        l.addProperty("discount", 20);
        Store.insert("sale_detail", l);
        BrowseRetailOrderActivity drafts = fromMenu(32, BrowseRetailOrderActivity.class);
        View r = row(drafts, R.id.rv_retail_order, 0);
        assertEquals("小程序 挂单", text(r, R.id.tv_purchase_order_status));
        r.findViewById(R.id.btn_browse).performClick();
        RetailActivity confirm = follow(drafts, RetailActivity.class);
        waitFor(() -> text(confirm, R.id.tv_pay_money).equals("实收：160元"));
        assertEquals("确认小程序销售单", toolbarTitle(confirm, R.id.mtb_create_sale));
        // The confirm screen disallows saving. Only commit is left, which settles the order
        // (status 2), takes 2 pieces from stock and adds 160 to the member's total.
        assertTrue(!confirm.findViewById(R.id.btn_save).isEnabled());
        confirm.findViewById(R.id.btn_commit).performClick();
        follow(confirm, BrowseRetailOrderActivity.class);
        assertEquals(2, order().get("status").getAsInt());
        assertEquals(3, Stock.amount(account, shop, "T100-R-M"));
        assertEquals(160, Store.get("customer", customer).get("totalBuyMoney").getAsInt());
    }
}
