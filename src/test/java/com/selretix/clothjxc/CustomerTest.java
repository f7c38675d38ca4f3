/*
 * Exercises the customer list, customer form, point adjustment, goods-bought and member statistics
 * screens against the stub server. Rows are seeded with the base class helpers (customer, goods,
 * sold) and Store, and the tests assert on row text and stored records. list opens the customer
 * screen from its menu intent and returns the controller, so a test can pause and resume it to
 * reload the list after a child screen saves. The statistics test records the broadcast receivers
 * present before launch and checks on close that the screen leaves none behind.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

/** Customers (menu 91), points, goods bought, member statistics (menu 87). */
public class CustomerTest extends SalesTestBase {

    ActivityController<BrowseCustomerActivity> list() {
        ActivityController<BrowseCustomerActivity> c = controller(menuIntent(91), BrowseCustomerActivity.class);
        waitFor(() -> itemCount(c.get(), R.id.rv_customer) >= 0);
        return c;
    }

    @Test
    public void listIsPagedSearchedAndAddsAScannedAccount() {
        // Eleven customers with phones 13800000011 to 13800000021; the last added, 客户11, is listed
        // first with the points-card tag.
        for (int i = 1; i <= 11; i++) customer(account, "客户" + i, "138000000" + (10 + i));
        BrowseCustomerActivity a = list().get();
        waitFor(() -> itemCount(a, R.id.rv_customer) == 11);
        assertEquals("客户名称：客户11[积分卡]", text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name));
        ((RecyclerView) a.findViewById(R.id.rv_customer)).scrollToPosition(10);
        // After scrolling to the last row the data count stays 11.
        waitFor(() -> dataCount(a, R.id.rv_customer) == 11);
        // Searching the phone of 客户5 narrows the data to one row; tapping its phone number starts
        // a tel: intent for that number.
        search(a, R.id.mtb, "13800000015");
        waitFor(() -> dataCount(a, R.id.rv_customer) == 1);
        click(a, R.id.rv_customer, 0, R.id.tv_customer_phone_number);
        assertEquals("tel:13800000015", waitForStart(a).getData().toString());
        // A second account's id is encrypted with the key into the scanned code; the app adds that
        // account as a customer linked through linkAccountId.
        long other = id(AccountApi.createAccount("13700000009", "李记服饰", "李老板"));
        scanFromToolbar(a, R.id.mtb, encrypt(other, "YOUR_AES_KEY_16B"));
        assertEquals("添加客户成功", message(dialog()));
        // After the add, the list reloads to 10 rows with the new customer first.
        waitFor(() -> dataCount(a, R.id.rv_customer) == 10 && text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name).equals("客户名称：李记服饰[积分卡]"));
        assertEquals(other, Store.first("customer", c -> c.get("name").getAsString().equals("李记服饰")).get("linkAccountId").getAsLong());
    }

    @Test
    public void customerIsCreatedAndEdited() {
        ActivityController<BrowseCustomerActivity> c = list();
        BrowseCustomerActivity a = c.get();
        toolbarAction(a, R.id.mtb, R.id.create);
        CreateCustomerActivity create = follow(a, CreateCustomerActivity.class);
        type(create, R.id.tie_customer_name, "赵敏");
        type(create, R.id.tie_customer_phone, "13600000001");
        // The coupon-card option shows up as the [优惠卡] tag in the name line.
        create.findViewById(R.id.rb_coupon).performClick();
        create.findViewById(R.id.btn_save).performClick();
        pressOk(dialog());
        waitFor(create::isFinishing);
        // Pausing and resuming the list makes it reload, so the saved customer appears.
        c.pause().resume();
        View r = row(a, R.id.rv_customer, 0);
        assertEquals("客户名称：赵敏[优惠卡]", text(r, R.id.tv_customer_name));
        r.findViewById(R.id.btn_modify).performClick();
        CreateCustomerActivity edit = follow(a, CreateCustomerActivity.class);
        assertEquals("13600000001", text(edit, R.id.tie_customer_phone));
        type(edit, R.id.tie_customer_name, "赵敏敏");
        edit.findViewById(R.id.btn_save).performClick();
        pressOk(dialog());
        waitFor(edit::isFinishing);
        c.pause().resume();
        waitFor(() -> text(row(a, R.id.rv_customer, 0), R.id.tv_customer_name).equals("客户名称：赵敏敏[优惠卡]"));
        // Editing updates the same record: there is still exactly one customer.
        assertEquals(1, Store.all("customer").size());
    }

    @Test
    public void pointsOfBothKindsAreListedAndAdjusted() {
        customer(account, "钱多多", "13600000002").addProperty("vipType", 3);
        BrowseCustomerActivity a = list().get();
        int[] kinds = {R.id.tv_purchase_money, R.id.tv_coupon};
        // The same flow runs for both point kinds: kind 0 adds 50 through the purchase figure,
        // kind 1 subtracts 5 through the coupon figure, each leaving one adjustment row.
        for (int kind = 0; kind < 2; kind++) {
            row(a, R.id.rv_customer, 0).findViewById(kinds[kind]).performClick();
            PointAdjustActivity points = follow(a, PointAdjustActivity.class);
            toolbarAction(points, R.id.mtb, R.id.create);
            AlertDialog adjust = dialog();
            type(adjust, R.id.tie_adjust_value, kind == 0 ? "50" : "-5");
            type(adjust, R.id.tie_adjust_reason, "活动");
            pressOk(adjust);
            waitFor(() -> itemCount(points, R.id.rv_point_adjust) == 1);
            assertEquals(kind == 0 ? "调整数量：50" : "调整数量：-5", text(row(points, R.id.rv_point_adjust, 0), R.id.tv_adjust_value));
        }
        // Each adjustment lands on its own field, totalBuyMoney 50 and coupons −5, so a negative
        // value is applied as typed.
        JsonObject c = Store.all("customer").get(0);
        assertEquals(50, c.get("totalBuyMoney").getAsInt());
        assertEquals(-5, c.get("coupons").getAsInt());
    }

    @Test
    public void goodsTheCustomerBought() {
        long style = goods("T100", "T恤", 80, 100, "T100-R-M", 5);
        long id = id(customer(account, "孙丽", "13600000003"));
        // Two sales of the same SKU, 2 and 1 pieces, are merged into one row with a quantity of 3.
        sold(account, shop, id, 1, style, "T100-R-M", "红", "M", 2, 80);
        sold(account, shop, id, 1, style, "T100-R-M", "红", "M", 1, 80);
        BrowseCustomerActivity a = list().get();
        click(a, R.id.rv_customer, 0, R.id.btn_browse_stock);
        BrowseCustomerStockActivity stock = follow(a, BrowseCustomerStockActivity.class);
        View r = row(stock, R.id.rv_stock_list, 0);
        assertEquals("T恤[T100]", text(r, R.id.tv_product_name));
        assertEquals("采购数量：3", text(r, R.id.tv_purchase_amount));
        assertEquals("颜色：红", text(r, R.id.tv_product_color));
    }

    @Test
    public void memberStatisticsFromStoredSales() {
        long style = goods("T100", "T恤", 80, 100, "T100-R-M", 5);
        long old = id(customer(account, "周老客", "13600000004"));
        // Backdating 周老客 by 30 days leaves 吴新客 as the only member added today.
        Store.get("customer", old).addProperty("createTime", Json.time(System.currentTimeMillis() - 30 * 86_400_000L));
        long fresh = id(customer(account, "吴新客", "13600000005"));
        sold(account, shop, old, 1, style, "T100-R-M", "红", "M", 1, 80);
        // Customer id 0 is a sale without a member, so today has 2 orders, 1 of them a member's.
        sold(account, shop, 0, 1, style, "T100-R-M", "红", "M", 1, 80);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("accountId", account);
        coupon.addProperty("minSpend", 100);
        coupon.addProperty("discount", 10);
        coupon.addProperty("validStartTime", Json.now());
        coupon.addProperty("validEndTime", Json.time(System.currentTimeMillis() + 86_400_000L));
        coupon.addProperty("validDays", 7);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("couponId", id(Store.insert("coupon", coupon)));
        receipt.addProperty("customerId", old);
        receipt.addProperty("status", 2);
        // The receipt is claimed (status 2), which makes 周老客 the one member holding a coupon.
        Store.insert("coupon_receive", receipt);
        Intent start = menuIntent(87);
        // Receivers registered before launch are kept to compare against after the screen closes.
        List<BroadcastReceiver> before = receivers();
        ActivityController<CustomerStatisticsActivity> screen = controller(start, CustomerStatisticsActivity.class);
        CustomerStatisticsActivity s = screen.get();
        waitFor(() -> text(s, R.id.tv_title_customer_order_ratio).equals("今日订单数量：2；其中会员订单数量：1"));
        assertEquals("会员总数：2", text(s, R.id.tv_title_customer_amount));
        assertEquals("今日新增：1", text(s, R.id.tv_title_new_customer_amount));
        assertEquals("持有优惠券的会员数量：1", text(s, R.id.tv_title_customer_has_coupon));
        waitFor(() -> itemCount(s, R.id.rv_detail) > 0 && dataCount(s, R.id.rv_detail) == 2);
        // Tapping the coupon-holder figure filters the list to 周老客 with his single coupon.
        s.findViewById(R.id.tv_title_customer_has_coupon).performClick();
        waitFor(() -> text(row(s, R.id.rv_detail, 0), R.id.tv_customer_name).equals("客户名称：周老客"));
        assertEquals("持有优惠券：1张", text(row(s, R.id.rv_detail, 0), R.id.tv_customer_coupons));
        // Searching 吴新 finds the new member, who has bought nothing and so has 0 points.
        search(s, R.id.mtb, "吴新");
        waitFor(() -> text(row(s, R.id.rv_detail, 0), R.id.tv_customer_name).equals("客户名称：吴新客"));
        assertEquals("消费积分：0", text(row(s, R.id.rv_detail, 0), R.id.tv_customer_point));
        click(s, R.id.rv_detail, 0, R.id.tv_weixin_customer);
        // the member's WeChat link (shared without WeChat) is the signed-in account's mini-program link
        String link = "run: " + StubServer.baseUrl() + "/miniprogram/account/" + account + "?type=2&id=" + account;
        waitFor(() -> ShadowLog.getLogsForTag("CustomerStatisticsActiv").stream().anyMatch(l -> l.msg.equals(link)));
        // The WeChat tap starts no activity; the link only appears in the log.
        assertEquals(null, shadowOf(s).getNextStartedActivity());
        // Issuing to 吴新客 appends a second coupon_receive row with status 1 for the chosen
        // template.
        click(s, R.id.rv_detail, 0, R.id.tv_delivery_coupons);
        chooseFrom(s, CouponsManageActivity.class, R.id.rv_coupons, 0);
        pressOk(dialog("确认对用户 吴新客 发放满100元减10元优惠券？"));
        dialog("优惠券发放成功，请提醒用户登录小程序领取优惠券！");
        JsonObject issued = Store.all("coupon_receive").get(1);
        assertEquals(Arrays.asList(fresh, id(coupon), 1L), Arrays.asList(issued.get("customerId").getAsLong(),
                issued.get("couponId").getAsLong(), issued.get("status").getAsLong()));
        // Closing the screen must unregister every receiver it registered.
        closeLeavesNoReceiver(screen, before);
    }
}
