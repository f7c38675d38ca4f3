package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import stubserver.Json;
import stubserver.Store;

/** Issue 14: coupon templates, coupons handed to customers and their use, the coupon log, raffles. */
public class CouponTest extends MarketingTestBase {
    static final long DAY = 86_400_000L;

    /** A coupon template of the account, valid from yesterday for 30 days. */
    static JsonObject coupon(JsonObject account, int minSpend, int discount) {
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
        JsonObject sale = new JsonObject();
        sale.add("accountId", receive.get("accountId"));
        sale.add("customerId", receive.get("customerId"));
        sale.addProperty("couponsId", id(receive));
        sale.addProperty("createTime", Json.now());
        sale.addProperty("commitTime", Json.now());
        sale.addProperty("status", 2);
        Store.insert("sale_order", sale);
        receive.addProperty("status", 4);
        return sale;
    }

    @Test
    public void couponLogFigures() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(me, "张三", "13911112222"), li = customer(me, "李四", "13911113333");
        long now = System.currentTimeMillis();
        received(coupon(me, 100, 10), zhang, 1, now);
        received(coupon(me, 200, 20), li, 2, now);
        JsonObject sale = usedBySale(received(coupon(me, 300, 30), zhang, 2, now));
        received(coupon(me, 100, 40), li, 1, now - 800 * DAY);
        CouponsLogActivity log = start(CouponsLogActivity.class, menu(CouponsLogActivity.class, 85));
        TextView delivered = log.findViewById(R.id.tv_delivery_amount);
        waitFor(() -> delivered.getText().toString().equals("发放优惠券：3张 60元"));
        assertEquals(Arrays.asList("待领优惠券：1张 10元", "已领优惠券：2张 50元", "未用优惠券：1张 20元", "已用优惠券：1张 30元"),
                Arrays.asList(text(log, R.id.tv_wait_to_take_amount), text(log, R.id.tv_take_amount),
                        text(log, R.id.tv_unuse_amount), text(log, R.id.tv_use_amount)));
        RecyclerView rv = rows(log, R.id.rv_coupons, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("优惠券详情：满100元减10元", "客户姓名：张三")));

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
        JsonObject zhang = customer(me, "张三", "13911112222");
        received(coupon(me, 100, 10), zhang, 2, System.currentTimeMillis());
        received(coupon(me, 100, 20), customer(me, "李四", "13911113333"), 2, System.currentTimeMillis());
        Intent intent = new Intent().putExtra("type", 2).putExtra("customerId", String.valueOf(id(zhang)));
        BrowseCouponReceiveActivity screen = start(BrowseCouponReceiveActivity.class, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), BrowseCouponReceiveActivity.class));
        RecyclerView rv = rows(screen, R.id.rv_coupon_receive, 1);
        assertEquals(1, count(rv));
        assertTrue(texts(rv.getChildAt(0)).contains("满100元减10元"));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.btn_choose).getVisibility());
    }

    /** At checkout only a coupon whose threshold the sale reaches can be picked; the footer picks none. */
    @Test
    public void pickACouponAtCheckout() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(me, "张三", "13911112222");
        JsonArray coupons = new JsonArray();
        for (int minSpend : new int[]{100, 200}) {
            JsonObject item = new JsonObject();
            JsonObject coupon = coupon(me, minSpend, 10);
            item.add("couponReceiveEntity", received(coupon, zhang, 2, System.currentTimeMillis()));
            item.add("couponEntity", coupon);
            coupons.add(item);
        }
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BrowseCouponReceiveActivity.class)
                .putExtra("type", 1).putExtra("coupons", coupons.toString()).putExtra("saleMoney", "150");
        BrowseCouponReceiveActivity screen = start(BrowseCouponReceiveActivity.class, intent);
        RecyclerView rv = rows(screen, R.id.rv_coupon_receive, 2);
        assertFalse(rv.getChildAt(1).findViewById(R.id.btn_choose).isEnabled());
        click(rv, 0, R.id.btn_choose);
        assertTrue(screen.isFinishing());
        String chosen = shadowOf(screen).getResultIntent().getStringExtra("chooseCoupon");
        assertEquals(id(Store.all("coupon_receive").get(0)), Json.GSON.fromJson(chosen, JsonObject.class)
                .getAsJsonObject("couponReceiveEntity").get("id").getAsLong());

        screen = start(BrowseCouponReceiveActivity.class, intent);
        rows(screen, R.id.rv_coupon_receive, 2);
        screen.findViewById(R.id.tv_footer).performClick();
        assertEquals("", shadowOf(screen).getResultIntent().getStringExtra("chooseCoupon"));
    }

    private static String text(CouponsLogActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
