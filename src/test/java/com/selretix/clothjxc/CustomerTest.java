package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.utils.MyAESUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Store;

/** Issue 9: customers (menu 91), points, goods bought, member statistics (menu 87). */
public class CustomerTest extends SalesTestBase {

    @Before
    public void shop() {
        signIn();
    }

    long customer(String name, String phone, int vipType, String createTime) {
        JsonObject c = new JsonObject();
        c.addProperty("accountId", account);
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("vipType", vipType);
        c.addProperty("totalBuyMoney", 0);
        c.addProperty("coupons", 0);
        c.addProperty("isDel", 0);
        c.addProperty("createTime", createTime);
        return Store.insert("customer", c).get("id").getAsLong();
    }

    /** A settled retail sale of the barcode to the customer, as RetailActivity stores it. */
    void sold(long customer, long style, String barCode, int amount, int price) {
        JsonObject o = new JsonObject();
        o.addProperty("accountId", account);
        o.addProperty("shopId", shop);
        o.addProperty("customerId", customer);
        o.addProperty("status", 2);
        o.addProperty("saleType", 1);
        o.addProperty("saleAmount", amount);
        o.addProperty("saleMoney", amount * price);
        o.addProperty("createTime", Json.now());
        o.addProperty("commitTime", Json.now());
        JsonObject l = new JsonObject();
        l.addProperty("saleOrderId", Store.insert("sale_order", o).get("id").getAsLong());
        l.addProperty("styleId", style);
        l.addProperty("barCode", barCode);
        l.addProperty("color", "红");
        l.addProperty("size", "M");
        l.addProperty("saleAmount", amount);
        l.addProperty("salePrice", price);
        Store.insert("sale_detail", l);
    }

    ActivityController<BrowseCustomerActivity> list() {
        ActivityController<BrowseCustomerActivity> c = Robolectric.buildActivity(BrowseCustomerActivity.class,
                new Intent().putExtra("isNewCreated", true).putExtra("activity_id", 91)).setup();
        waitFor(() -> rows(c.get(), R.id.rv_customer) >= 0);
        return c;
    }

    static MaterialToolbar bar(android.app.Activity a) {
        return a.findViewById(R.id.mtb);
    }

    @Test
    public void listIsPagedSearchedAndAddsAScannedAccount() {
        for (int i = 1; i <= 11; i++) customer("客户" + i, "138000000" + (10 + i), 1, Json.now());
        BrowseCustomerActivity a = list().get();
        waitFor(() -> rows(a, R.id.rv_customer) == 11);
        assertEquals("客户名称：客户11[积分卡]", text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name));
        ((RecyclerView) a.findViewById(R.id.rv_customer)).scrollToPosition(10);
        waitFor(() -> data(a, R.id.rv_customer) == 11);
        ((SearchView) bar(a).getMenu().findItem(R.id.search).getActionView()).setQuery("13800000015", true);
        waitFor(() -> data(a, R.id.rv_customer) == 1);
        row(a, R.id.rv_customer, 0).findViewById(R.id.tv_customer_phone_number).performClick();
        assertEquals("tel:13800000015", waitForStart(a).getData().toString());
        long other = AccountApi.createAccount("13700000009", "李记服饰", "李老板").get("id").getAsLong();
        String qr;
        try {
            qr = MyAESUtil.Encrypt(String.valueOf(other), "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        scanWith(a, () -> bar(a).getMenu().performIdentifierAction(R.id.scan, 0), qr);
        assertEquals("添加客户成功", ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> data(a, R.id.rv_customer) == 10 && text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name).equals("客户名称：李记服饰[积分卡]"));
        assertEquals(other, Store.first("customer", c -> c.get("name").getAsString().equals("李记服饰")).get("linkAccountId").getAsLong());
    }

    @Test
    public void customerIsCreatedAndEdited() {
        ActivityController<BrowseCustomerActivity> c = list();
        BrowseCustomerActivity a = c.get();
        bar(a).getMenu().performIdentifierAction(R.id.create, 0);
        CreateCustomerActivity create = follow(a, CreateCustomerActivity.class);
        ((EditText) create.findViewById(R.id.tie_customer_name)).setText("赵敏");
        ((EditText) create.findViewById(R.id.tie_customer_phone)).setText("13600000001");
        create.findViewById(R.id.rb_coupon).performClick();
        create.findViewById(R.id.btn_save).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(create::isFinishing);
        c.pause().resume();
        View r = row(a, R.id.rv_customer, 0);
        assertEquals("客户名称：赵敏[优惠卡]", text(r, R.id.tv_customer_name));
        r.findViewById(R.id.btn_modify).performClick();
        CreateCustomerActivity edit = follow(a, CreateCustomerActivity.class);
        assertEquals("13600000001", text(edit, R.id.tie_customer_phone));
        ((EditText) edit.findViewById(R.id.tie_customer_name)).setText("赵敏敏");
        edit.findViewById(R.id.btn_save).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
        c.pause().resume();
        waitFor(() -> text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name).equals("客户名称：赵敏敏[优惠卡]"));
        assertEquals(1, Store.all("customer").size());
    }

    @Test
    public void pointsOfBothKindsAreListedAndAdjusted() {
        customer("钱多多", "13600000002", 3, Json.now());
        BrowseCustomerActivity a = list().get();
        int[] kinds = {R.id.tv_purchase_money, R.id.tv_coupon};
        for (int kind = 0; kind < 2; kind++) {
            row(a, R.id.rv_customer, 0).findViewById(kinds[kind]).performClick();
            PointAdjustActivity points = follow(a, PointAdjustActivity.class);
            bar(points).getMenu().performIdentifierAction(R.id.create, 0);
            AlertDialog adjust = dialog();
            ((EditText) adjust.findViewById(R.id.tie_adjust_value)).setText(kind == 0 ? "50" : "-5");
            ((EditText) adjust.findViewById(R.id.tie_adjust_reason)).setText("活动");
            adjust.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> rows(points, R.id.rv_point_adjust) == 1);
            assertEquals(kind == 0 ? "调整数量：50" : "调整数量：-5", text(row(points, R.id.rv_point_adjust, 0), R.id.tv_adjust_value));
        }
        JsonObject c = Store.all("customer").get(0);
        assertEquals(50, c.get("totalBuyMoney").getAsInt());
        assertEquals(-5, c.get("coupons").getAsInt());
    }

    @Test
    public void goodsTheCustomerBought() {
        long style = goods("T100", "T恤", 80, 100, "T100-R-M", 5);
        long id = customer("孙丽", "13600000003", 1, Json.now());
        sold(id, style, "T100-R-M", 2, 80);
        sold(id, style, "T100-R-M", 1, 80);
        BrowseCustomerActivity a = list().get();
        row(a, R.id.rv_customer, 0).findViewById(R.id.btn_browse_stock).performClick();
        BrowseCustomerStockActivity stock = follow(a, BrowseCustomerStockActivity.class);
        View r = row(stock, R.id.rv_stock_list, 0);
        assertEquals("T恤[T100]", text(r, R.id.tv_product_name));
        assertEquals("采购数量：3", text(r, R.id.tv_purchase_amount));
        assertEquals("颜色：红", text(r, R.id.tv_product_color));
    }

    @Test
    public void memberStatisticsFromStoredSales() {
        long style = goods("T100", "T恤", 80, 100, "T100-R-M", 5);
        long old = customer("周老客", "13600000004", 1, Json.time(System.currentTimeMillis() - 30 * 86_400_000L));
        long fresh = customer("吴新客", "13600000005", 1, Json.now());
        sold(old, style, "T100-R-M", 1, 80);
        sold(0, style, "T100-R-M", 1, 80);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("accountId", account);
        coupon.addProperty("minSpend", 100);
        coupon.addProperty("discount", 10);
        coupon.addProperty("validStartTime", Json.now());
        coupon.addProperty("validEndTime", Json.time(System.currentTimeMillis() + 86_400_000L));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("couponId", Store.insert("coupon", coupon).get("id").getAsLong());
        receipt.addProperty("customerId", old);
        receipt.addProperty("status", 2);
        Store.insert("coupon_receive", receipt);
        CustomerStatisticsActivity s = Robolectric.buildActivity(CustomerStatisticsActivity.class,
                new Intent().putExtra("isNewCreated", true).putExtra("activity_id", 87)).setup().get();
        waitFor(() -> text(s, R.id.tv_title_customer_order_ratio).equals("今日订单数量：2；其中会员订单数量：1"));
        assertEquals("会员总数：2", text(s, R.id.tv_title_customer_amount));
        assertEquals("今日新增：1", text(s, R.id.tv_title_new_customer_amount));
        assertEquals("持有优惠券的会员数量：1", text(s, R.id.tv_title_customer_has_coupon));
        waitFor(() -> rows(s, R.id.rv_detail) > 0 && data(s, R.id.rv_detail) == 2);
        s.findViewById(R.id.tv_title_customer_has_coupon).performClick();
        waitFor(() -> text(row(s, R.id.rv_detail, 0), R.id.tv_customer_name).equals("客户名称：周老客"));
        assertEquals("持有优惠券：1张", text(row(s, R.id.rv_detail, 0), R.id.tv_customer_coupons));
        ((SearchView) bar(s).getMenu().findItem(R.id.search).getActionView()).setQuery("吴新", true);
        waitFor(() -> text(row(s, R.id.rv_detail, 0), R.id.tv_customer_name).equals("客户名称：吴新客"));
        assertEquals("消费积分：0", text(row(s, R.id.rv_detail, 0), R.id.tv_customer_point));
        row(s, R.id.rv_detail, 0).findViewById(R.id.tv_weixin_customer).performClick();
        waitFor(() -> true);
        assertEquals(null, org.robolectric.Shadows.shadowOf(s).getNextStartedActivity());
        row(s, R.id.rv_detail, 0).findViewById(R.id.tv_delivery_coupons).performClick();
        follow(s, CouponsManageActivity.class);
    }
}
