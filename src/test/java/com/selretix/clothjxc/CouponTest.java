/*
 * Drives the coupon and raffle screens under Robolectric against a stub server, whose tables are
 * seeded and read through Store, and checks both on-screen text and stored rows. The static
 * helpers coupon, received, usedBySale and raffle seed rows directly, so a test can start from a
 * given state without clicking through the UI. received copies a template's terms onto a
 * handed-out coupon, and usedBySale is applied to such a receive row to link a sale order to it.
 * Each test starts from startedAccount and opens a screen from the menu. It waits for the adapter
 * or rows before touching the list, and steps into child screens with follow, chooseFrom and
 * returnResult.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Json;
import stubserver.Store;

/** Coupon templates, coupons handed to customers and their use, the coupon log, raffles. */
public class CouponTest extends MarketingTestBase {
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000); the validity windows and backdating below are
     * multiples of it.
     */
    static final long DAY = 86_400_000L;

    /** A coupon template of the account, valid from yesterday for 30 days. */
    static JsonObject coupon(JsonObject account, int minSpend, int discount) {
        // The window runs from now − DAY to now + 30·DAY, so the template is already valid when a
        // test opens a screen; later helpers and assertions read the returned row's id.
        JsonObject c = new JsonObject();
        c.addProperty("accountId", id(account));
        c.addProperty("minSpend", minSpend);
        c.addProperty("discount", discount);
        c.addProperty("validStartTime", Json.time(System.currentTimeMillis() - DAY));
        c.addProperty("validEndTime", Json.time(System.currentTimeMillis() + 30 * DAY));
        c.addProperty("validDays", 7);
        return Store.insert("coupon", c);
    }

    /** A coupon handed to the customer at the time, in the status (1 issued, 2 claimed in the mini program). */
    static JsonObject received(JsonObject coupon, JsonObject customer, int status, long time) {
        // Terms and validity are copied from the template rather than looked up, so the receive
        // row carries its own threshold and discount; status is taken as given, and time lets a
        // caller backdate the row.
        JsonObject r = new JsonObject();
        r.add("accountId", coupon.get("accountId"));
        r.addProperty("couponId", id(coupon));
        r.addProperty("customerId", id(customer));
        r.addProperty("createTime", Json.time(time));
        r.addProperty("status", status);
        r.add("validStartTime", coupon.get("validStartTime"));
        r.add("validEndTime", coupon.get("validEndTime"));
        r.add("minSpend", coupon.get("minSpend"));
        r.add("discount", coupon.get("discount"));
        return Store.insert("coupon_receive", r);
    }

    /** What the sales side does when a retail sale uses the coupon: the order names it, the coupon is used. */
    static JsonObject usedBySale(JsonObject receive) {
        // The order points at the receive row through couponsId, and its saleMoney of 300 reaches
        // the 300 threshold of the template couponLogFigures passes in; the log shows it as XSD
        // followed by this order's id.
        JsonObject sale = new JsonObject();
        sale.add("accountId", receive.get("accountId"));
        sale.add("customerId", receive.get("customerId"));
        sale.addProperty("couponsId", id(receive));
        sale.addProperty("saleType", 1);
        sale.addProperty("saleAmount", 1);
        sale.addProperty("saleMoney", 300);
        sale.addProperty("createTime", Json.now());
        sale.addProperty("commitTime", Json.now());
        sale.addProperty("status", 2);
        Store.insert("sale_order", sale);
        // Status 4 is set on the object that received returned; couponLogFigures then counts this
        // coupon as used and not as unused, so the change reaches the server's copy.
        receive.addProperty("status", 4);
        return sale;
    }

    @Test
    public void couponTemplatesCreateIssueAndQrCode() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(id(me), "张三", "13911112222");
        CouponsManageActivity manage = fromMenu(84, CouponsManageActivity.class);
        RecyclerView rv = manage.findViewById(R.id.rv_coupons);
        // The toolbar and list are only touched once the adapter is set after the first load.
        waitFor(() -> rv.getAdapter() != null);
        toolbarAction(manage, R.id.mtb, R.id.create);
        CreateCouponsActivity create = follow(manage, CreateCouponsActivity.class);
        type(create, R.id.et_min_spend, "100");
        type(create, R.id.et_discount_value, "10");
        type(create, R.id.et_valid_date, "7");
        create.findViewById(R.id.btn_confirm).performClick();
        // Handing the create screen's result back makes the manage list reload, which waitForRows
        // waits for.
        returnResult(manage, create);
        waitForRows(manage, R.id.rv_coupons, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("满100元减10元", "有效时长：7天", "发放", "领取二维码")));
        JsonObject coupon = Store.all("coupon").get(0);
        assertEquals(id(me), coupon.get("accountId").getAsLong());

        // Issuing picks customer row 0, the only customer, 张三, and must be confirmed before a
        // coupon_receive row appears with status 1.
        click(rv, 0, R.id.btn_delivery);
        chooseFrom(manage, BrowseCustomerActivity.class, R.id.rv_customer, 0);
        pressOk(dialog("确认对用户 张三 发放满100元减10元优惠券？"));
        dialog("优惠券发放成功，请提醒用户登录小程序领取优惠券！");
        JsonObject issued = Store.all("coupon_receive").get(0);
        assertEquals(Arrays.asList(1, id(zhang), id(coupon)), Arrays.asList(issued.get("status").getAsInt(),
                issued.get("customerId").getAsLong(), issued.get("couponId").getAsLong()));
        // The issued coupon's window must span 8 days for a template typed with a 7-day duration,
        // checked with a one-hour (3,600,000 ms) tolerance.
        assertEquals(8 * DAY, Json.millis(issued.get("validEndTime")) - Json.millis(issued.get("validStartTime")), 3_600_000);

        click(rv, 0, R.id.btn_qrCode2);
        Intent qr = waitForStart(manage);
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen gets its payload as a JSON string in the url extra, holding the template's
        // uuid and its id as a string.
        JsonObject claim = Json.GSON.fromJson(qr.getStringExtra("url"), JsonObject.class);
        assertEquals(Store.all("coupon").get(0).get("uuid").getAsString(), claim.get("uuid").getAsString());
        assertEquals(String.valueOf(id(coupon)), claim.get("id").getAsString());
    }

    @Test
    public void createStartAndStopARaffle() {
        JsonObject me = startedAccount();
        // Only the 100/10 template is kept in a variable, because it is later removed and restored
        // to make the confirm fail.
        JsonObject third = coupon(me, 100, 10);
        coupon(me, 200, 30);
        coupon(me, 300, 50);
        PromotionActivity promotions = fromMenu(86, PromotionActivity.class);
        RecyclerView rv = promotions.findViewById(R.id.rv_raffle);
        waitFor(() -> rv.getAdapter() != null);
        toolbarAction(promotions, R.id.mtb, R.id.create);
        CreatePromotionActivity create = follow(promotions, CreatePromotionActivity.class);
        int[] inputs = {R.id.et_daily_max_time, R.id.et_total_max_time, R.id.et_first_prize_ratio, R.id.et_second_prize_ratio, R.id.et_third_prize_ratio};
        String[] values = {"1", "5", "5", "10", "20"};
        for (int i = 0; i < inputs.length; i++) type(create, inputs[i], values[i]);
        int[] prizes = {R.id.btn_choose_first, R.id.btn_choose_second, R.id.btn_choose_third};
        // Prize buttons are matched to list rows 0, 1 and 2; row 0 holds the template inserted
        // last (300/50), as the first-prize label shows, so the 100/10 template becomes the third
        // prize.
        for (int i = 0; i < 3; i++) {
            create.findViewById(prizes[i]).performClick();
            chooseFrom(create, CouponsManageActivity.class, R.id.rv_coupons, i);
        }
        assertEquals("满300元优惠50元", text(create, R.id.tv_first_prize_dcrp));
        // with the network down, or a prize gone from the server meanwhile, the raffle is not made and the user is told
        offline(() -> {
            create.findViewById(R.id.btn_confirm).performClick();
            pressOk(dialog("网络错误，活动创建失败"));
        });
        // With the third-prize template deleted on the server, confirm answers with the
        // choose-a-prize dialog and stores no raffle; inserting the same object back lets the next
        // confirm succeed.
        Store.delete("coupon", id(third));
        create.findViewById(R.id.btn_confirm).performClick();
        pressOk(dialog("请选择奖品"));
        assertTrue(Store.all("raffle").isEmpty());
        Store.insert("coupon", third);
        create.findViewById(R.id.btn_confirm).performClick();
        returnResult(promotions, create);
        waitForRows(promotions, R.id.rv_raffle, 1);
        // The ratios typed as 5, 10 and 20 are shown as percentages, and a new raffle starts out
        // ended, offering the start button.
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("一等奖：满300元优惠50元，中奖比例：5%",
                "二等奖：满200元优惠30元，中奖比例：10%", "三等奖：满100元优惠10元，中奖比例：20%", "结束", "开始活动")));

        // Start and stop each update the row's label and button and the stored status: 1 while
        // running, 0 once ended.
        click(rv, 0, R.id.btn_start);
        waitFor(() -> texts(rv.getChildAt(0)).containsAll(Arrays.asList("进行中", "停止活动")));
        assertEquals(1, Store.all("raffle").get(0).get("status").getAsInt());
        click(rv, 0, R.id.btn_end);
        waitFor(() -> texts(rv.getChildAt(0)).contains("结束"));
        assertEquals(0, Store.all("raffle").get(0).get("status").getAsInt());
    }

    /** One raffle runs at a time: starting one stops the one running. */
    @Test
    public void startingARaffleStopsTheRunningOne() {
        JsonObject me = startedAccount();
        JsonObject prize = coupon(me, 100, 10);
        // running is inserted first with status 1 and stopped second with status 0; both use the
        // same template for all three prizes.
        JsonObject running = raffle(me, prize, 1), stopped = raffle(me, prize, 0);
        PromotionActivity promotions = fromMenu(86, PromotionActivity.class);
        RecyclerView rv = waitForRows(promotions, R.id.rv_raffle, 2);
        // Row 0 shows the ended raffle, which is stopped, the row inserted last.
        assertTrue(texts(rv.getChildAt(0)).contains("结束"));
        click(rv, 0, R.id.btn_start);
        waitFor(() -> texts(row(rv, 0)).contains("进行中") && texts(row(rv, 1)).contains("结束"));
        // The assertion reads the objects raffle returned, so it relies on them reflecting the
        // server's updates: the formerly running raffle is now 0 and the started one 1.
        assertEquals(Arrays.asList(0, 1), Arrays.asList(running.get("status").getAsInt(), stopped.get("status").getAsInt()));
    }

    /**
     * Seeds a raffle directly: one template fills all three prize slots, each ratio and the daily
     * limit are 1, the total limit is 3, and it runs from now for 15 days with the caller's
     * status.
     */
    static JsonObject raffle(JsonObject account, JsonObject prize, int status) {
        JsonObject r = new JsonObject();
        r.addProperty("accountId", id(account));
        for (String key : new String[]{"firstPrize", "secondPrize", "thirdPrize"}) r.addProperty(key, id(prize));
        for (String key : new String[]{"firstPrizeRatio", "secondPrizeRatio", "thirdPrizeRatio", "dailyLimitTimes"}) r.addProperty(key, 1);
        r.addProperty("totalLimitTimes", 3);
        r.addProperty("startTime", Json.now());
        r.addProperty("endTime", Json.time(System.currentTimeMillis() + 15 * DAY));
        r.addProperty("createTime", Json.now());
        r.addProperty("status", status);
        return Store.insert("raffle", r);
    }

    @Test
    public void couponLogFigures() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(id(me), "张三", "13911112222"), li = customer(id(me), "李四", "13911113333");
        // Four handed-out coupons, 10, 20, 30 and 40 off: 10 issued but unclaimed, 20 claimed, 30
        // claimed and then used by a sale, 40 issued 800 days ago.
        long now = System.currentTimeMillis();
        received(coupon(me, 100, 10), zhang, 1, now);
        received(coupon(me, 200, 20), li, 2, now);
        JsonObject sale = usedBySale(received(coupon(me, 300, 30), zhang, 2, now));
        // The 40 coupon is outside every figure below, so the issued total comes to 3 coupons
        // worth 10 + 20 + 30 = 60.
        received(coupon(me, 100, 40), li, 1, now - 800 * DAY);
        CouponsLogActivity log = fromMenu(85, CouponsLogActivity.class);
        TextView delivered = log.findViewById(R.id.tv_delivery_amount);
        waitFor(() -> delivered.getText().toString().equals("发放优惠券：3张 60元"));
        // Waiting counts only the recent status-1 coupon (10); claimed counts the 20 and the used
        // 30, 2 worth 50; of those, unused is the 20 one and used the 30 one.
        assertEquals(Arrays.asList("待领优惠券：1张 10元", "已领优惠券：2张 50元", "未用优惠券：1张 20元", "已用优惠券：1张 30元"),
                Arrays.asList(text(log, R.id.tv_wait_to_take_amount), text(log, R.id.tv_take_amount),
                        text(log, R.id.tv_unuse_amount), text(log, R.id.tv_use_amount)));
        // Before any figure is tapped, the first row is 张三's pending 10-off coupon.
        RecyclerView rv = waitForRows(log, R.id.rv_coupons, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("优惠券详情：满100元减10元", "客户姓名：张三")));

        // Tapping a figure filters the list: used shows the 300/30 coupon with its sale number,
        // unused shows 李四's coupon with the sale-number line hidden.
        log.findViewById(R.id.tv_use_amount).performClick();
        waitFor(() -> texts(rv.getChildAt(0)).contains("销售单号：XSD" + id(sale)));
        assertTrue(texts(rv.getChildAt(0)).contains("优惠券详情：满300元减30元"));
        log.findViewById(R.id.tv_unuse_amount).performClick();
        waitFor(() -> texts(rv.getChildAt(0)).contains("客户姓名：李四"));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.tv_sale_order).getVisibility());
    }

    @Test
    public void aCustomersCouponsFromMemberStatistics() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(id(me), "张三", "13911112222");
        // Each customer holds one claimed coupon, so the list opened from 张三's row must show
        // exactly his 10-off coupon.
        received(coupon(me, 100, 10), zhang, 2, System.currentTimeMillis());
        received(coupon(me, 100, 20), customer(id(me), "李四", "13911113333"), 2, System.currentTimeMillis());
        CustomerStatisticsActivity members = fromMenu(87, CustomerStatisticsActivity.class);
        row(members, R.id.rv_detail, "客户名称：张三").findViewById(R.id.tv_customer_coupons).performClick();
        BrowseCouponReceiveActivity screen = follow(members, BrowseCouponReceiveActivity.class);
        RecyclerView rv = waitForRows(screen, R.id.rv_coupon_receive, 1);
        assertEquals(1, dataCount(rv));
        assertTrue(texts(rv.getChildAt(0)).contains("满100元减10元"));
        // Opened from member statistics the list is only for browsing, so the choose button is
        // hidden.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.btn_choose).getVisibility());
    }

    /** At checkout (a retail sale of 199 to a member) only a coupon whose threshold the sale reaches can be picked; the footer picks none. */
    @Test
    public void pickACouponAtCheckout() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(id(me), "张三", "13911112222");
        // Two claimed coupons with thresholds 100 and 200, each 10 off; the 199 sale reaches only
        // the first.
        for (int minSpend : new int[]{100, 200}) received(coupon(me, minSpend, 10), zhang, 2, System.currentTimeMillis());
        style(me, "碎花裙", "女装", "连衣裙", 3, "S");
        RetailActivity sale = newRetailSale();
        scan(sale, R.id.mb_scan, "K1S");
        sale.findViewById(R.id.tv_choose_customer).performClick();
        chooseFrom(sale, BrowseCustomerActivity.class, R.id.rv_customer, 0);
        // Once the member is chosen, the checkout label already names the 100-threshold coupon.
        waitFor(() -> text(sale, R.id.tv_used_coupon).startsWith("使用满100减10元"));
        BrowseCouponReceiveActivity screen = tapTo(sale, R.id.tv_used_coupon, BrowseCouponReceiveActivity.class);
        RecyclerView rv = waitForRows(screen, R.id.rv_coupon_receive, 2);
        // Row 1, the 200-threshold coupon, cannot be chosen; choosing row 0 finishes the screen at
        // once.
        assertFalse(row(rv, 1).findViewById(R.id.btn_choose).isEnabled());
        click(rv, 0, R.id.btn_choose);
        assertTrue(screen.isFinishing());
        // The result carries the pick as JSON in chooseCoupon, with the receive row nested under
        // couponReceiveEntity; its id must match the first coupon_receive row.
        String chosen = shadowOf(screen).getResultIntent().getStringExtra("chooseCoupon");
        assertEquals(id(Store.all("coupon_receive").get(0)), id(Json.GSON.fromJson(chosen, JsonObject.class)
                .getAsJsonObject("couponReceiveEntity")));
        returnResult(sale, screen);

        BrowseCouponReceiveActivity again = tapTo(sale, R.id.tv_used_coupon, BrowseCouponReceiveActivity.class);
        waitForRows(again, R.id.rv_coupon_receive, 2);
        again.findViewById(R.id.tv_footer).performClick();
        // The footer returns an empty chooseCoupon string, meaning the sale uses no coupon.
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("chooseCoupon"));
    }
}
