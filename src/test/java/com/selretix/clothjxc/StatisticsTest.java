/*
 * Robolectric tests for the sales, profit, purchase and commission statistics screens. Their data
 * are purchases and sales made through the stub server's own endpoints, so every expected total
 * can be worked out by hand from shopWithSales. That method sets the fields account, shop, owner
 * and clerk and books the sales through sell, which posts one order to the endpoint for its sale
 * type. page and statistics find a ViewPager2 page only once its fragment's view is in, so the
 * checks read laid-out rows.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.bean.SaleOrderEntity;
import com.selretix.clothjxc.retail.BrowseSaleOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Sales, profit, purchase and commission statistics (menu 71–73, 96), SaleDetailByAttrActivity. */
@Config(qualifiers = "w411dp-h2000dp")
public class StatisticsTest extends AppTestBase {
    /**
     * Set by shopWithSales or by the test itself; sell always posts to whichever shop the field
     * holds at that moment, and saleStatisticsOfOneSellerInOneShop moves it to a second shop.
     */
    long account, shop, owner, clerk;

    /** A sale through the sales endpoints (retail createV2 / wholesale create); lines "barcode/pieces/unit price". */
    void sell(int saleType, boolean submit, long seller, int payType, String... lines) {
        JsonArray details = new JsonArray();
        int pieces = 0, money = 0;
        for (String line : lines) {
            String[] l = line.split("/");
            // Each line's barcode is looked up in the current shop's stock, and styleId, barCode,
            // color and size are copied from it; a negative piece count makes a return line.
            JsonObject p = Stock.find(account, shop, l[0]), d = new JsonObject();
            for (String k : new String[]{"styleId", "barCode", "color", "size"}) d.add(k, p.get(k));
            d.addProperty("saleAmount", Integer.parseInt(l[1]));
            d.addProperty("salePrice", Integer.parseInt(l[2]));
            details.add(d);
            pieces += Integer.parseInt(l[1]);
            // Totals are summed from the lines, e.g. A1/2/100, B1/1/40 and A2/-1/100 give 2 − 1 +
            // 1 = 2 pieces and 200 + 40 − 100 = 140.
            money += Integer.parseInt(l[1]) * Integer.parseInt(l[2]);
        }
        String order = "{\"shopId\":" + shop + ",\"saleType\":" + saleType + ",\"saleAmount\":" + pieces + ",\"saleMoney\":" + money
                + ",\"payType\":" + payType + ",\"createBy\":" + seller + ",\"discountMoney\":0,\"vipDiscount\":0,\"vipCoupon\":0}";
        // saleType 1 goes to createV2 and any other type to create; type "2" submits the order and
        // "1" keeps it as a draft, and the answer must carry result "0".
        assertEquals("0", post(saleType == 1 ? "/api/retailOrder/createV2" : "/api/retailOrder/create", "type", submit ? "2" : "1",
                "retailOder", order, "retailDetail", details.toString()).get("result").getAsString());
    }

    /**
     * Three styles bought; today the owner sold a retail order (with a return) and the clerk a wholesale one.
     * A held draft and a sale of over a year ago don't count today.
     */
    void shopWithSales() {
        account = id(signedInAccount(30));
        shop = firstShopId(account);
        owner = id(Store.first("user", u -> u.get("account_id").getAsLong() == account));
        clerk = id(AccountApi.createUser(account, "小李", "13800000005", 2));
        // The two prices are cost and tag price, 50/100, 20/40 and 100/200, which the profit
        // figures below rely on.
        purchased(shop, null, "A", "女装", "连衣裙", 50, 100, "红色/S/5", "红色/M/5");
        purchased(shop, null, "B", "女装", "T恤", 20, 40, "白色/均码/5");
        purchased(shop, null, "C", "男装", "夹克", 100, 200, "黑色/L/5");
        // This first sale, 5 × A1 for 500, then has its createTime moved 400 days back, so it
        // counts only once the start date goes back two years.
        sell(1, true, owner, 1, "A1/5/100");
        Store.where("sale_order", o -> true).get(0).addProperty("createTime", Json.time(System.currentTimeMillis() - 400 * 86_400_000L));
        // Owner's retail order: 2 pieces for 140; clerk's wholesale order: C1 180 + A1 90, 2
        // pieces for 270. Today's totals are 2 orders, 4 pieces and 410.
        sell(1, true, owner, 2, "A1/2/100", "B1/1/40", "A2/-1/100");
        sell(2, true, clerk, 3, "C1/1/180", "A1/1/90");
        // A draft of 3 × B1 that none of the totals below include.
        sell(1, false, owner, 2, "B1/3/40");
    }

    /** The pager's page at the position, once its fragment's view is in. */
    static View page(Activity a, int position) {
        // Waits for both pages in the adapter and jumps to the page without animation. It then
        // uses the ViewPager2's inner RecyclerView, its child 0, to wait first for the page's
        // holder and then for the fragment view inside it.
        ViewPager2 vp = a.findViewById(R.id.vp_manage);
        waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getItemCount() == 2);
        vp.setCurrentItem(position, false);
        RecyclerView pages = (RecyclerView) vp.getChildAt(0);
        waitFor(() -> pages.findViewHolderForAdapterPosition(position) != null);
        waitFor(() -> ((android.view.ViewGroup) pages.findViewHolderForAdapterPosition(position).itemView).getChildCount() > 0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the shops, presses 统计 and returns the page. */
    static View statistics(Activity a, int position) {
        // The shop label reading 全部店铺 shows the shop list has loaded before 统计 is pressed.
        waitFor(() -> text(a, R.id.tv_shop).equals("所属店铺：全部店铺"));
        a.findViewById(R.id.btn_statistics).performClick();
        return page(a, position);
    }

    /**
     * Today's basic page: 2 orders, 4 pieces and 410, split into 男装 1/180 (C1) and 女装 3/230 (200 +
     * 40 − 100 + 90). Moving the start date two years back brings in the 500 sold 400 days ago: 3
     * orders and 910.
     */
    @Test
    public void saleStatisticsOfToday() {
        shopWithSales();
        SaleStatisticsActivity a = fromMenu(71, SaleStatisticsActivity.class);
        View basic = statistics(a, 0);
        assertEquals("销售单数：2", text(basic, R.id.tv_orders_num));
        assertEquals("销售件数：4", text(basic, R.id.tv_units_number));
        assertEquals("销售额：410折扣：0", text(basic, R.id.tv_total_sale_price));
        assertEquals(List.of("类别 件数 销售额", "男装 1 180", "女装 3 230"), rowTexts(basic, R.id.rv_first_category));
        basic.findViewById(R.id.tv_total_sale_price).performClick();
        // Tapping the total splits it by pay type into the owner's 140 and the clerk's 270.
        assertEquals("现            金：140元\n微信/支付宝：270元\n", message(dialog()));

        a.findViewById(R.id.tv_start_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        picker.updateDate(twoYearsAgo.get(Calendar.YEAR), twoYearsAgo.get(Calendar.MONTH), twoYearsAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(a, R.id.tv_start_time).startsWith("开始时间：" + twoYearsAgo.get(Calendar.YEAR)));
        a.findViewById(R.id.btn_statistics).performClick();
        waitFor(() -> text(page(a, 0), R.id.tv_orders_num).equals("销售单数：3"));
        assertEquals("销售额：910折扣：0", text(page(a, 0), R.id.tv_total_sale_price));
    }

    /**
     * After recreate the pages must be rebuilt: the basic page counts again, and the orders page
     * still lists today's 2 orders.
     */
    @Test
    public void saleStatisticsPagesComeBackWhenTheScreenIsRecreated() {
        shopWithSales();
        ActivityController<SaleStatisticsActivity> screen = controller(menuIntent(71), SaleStatisticsActivity.class);
        statistics(screen.get(), 0);
        page(screen.get(), 1);
        screen.recreate();
        assertEquals("销售单数：2", text(statistics(screen.get(), 0), R.id.tv_orders_num));
        assertEquals(2, dataCount((RecyclerView) page(screen.get(), 1).findViewById(R.id.rv_order)));
    }

    /**
     * A second shop is stored directly and added to the owner's shopPermissionItems, and shop then
     * points at it so the clerk's 2 × C1 at 200 is sold there. Filtering by the first shop and the
     * clerk leaves only his wholesale order, 270. Choosing shop-list entry 2 instead covers both
     * shops: 2 orders and 270 + 400 = 670.
     */
    @Test
    public void saleStatisticsOfOneSellerInOneShop() {
        shopWithSales();
        JsonObject second = Store.insert("shop", Json.GSON.fromJson("{\"account_id\":" + account + ",\"shopName\":\"二店\",\"address\":\"\",\"phone\":\"\",\"receiptInfo\":\"\"}", JsonObject.class));
        Store.get("user", owner).getAsJsonArray("shopPermissionItems").add(Json.GSON.fromJson("{\"shop_id\":" + second.get("id") + ",\"shop_name\":\"二店\",\"isDefault\":false}", JsonObject.class));
        long first = shop;
        shop = id(second);
        // The second shop gets 3 of C1 under the first shop's styleId, so Stock.find for C1
        // succeeds in it.
        Stock.add(account, shop, Stock.find(account, first, "C1").get("styleId").getAsLong(), "C1", "黑色", "L", 3);
        sell(1, true, clerk, 2, "C1/2/200");

        SaleStatisticsActivity a = fromMenu(71, SaleStatisticsActivity.class);
        waitFor(() -> text(a, R.id.tv_shop).equals("所属店铺：全部店铺"));
        a.findViewById(R.id.tv_choose_shop).performClick();
        pickFromList(0);
        assertEquals("所属店铺：测试服装店", text(a, R.id.tv_shop));
        a.findViewById(R.id.tv_choose_user).performClick();
        // Entry 1 of the seller list opens EmployeeManageActivity to pick the seller from.
        pickFromList(1);
        EmployeeManageActivity employees = follow(a, EmployeeManageActivity.class);
        waitFor(() -> dataCount(employees, R.id.rv_employee) == 2);
        click(employees, R.id.rv_employee, 1, R.id.ib_choose);
        returnResult(a, employees);
        assertEquals("销售员：小李", text(a, R.id.tv_user));
        a.findViewById(R.id.btn_statistics).performClick();
        View basic = page(a, 0);
        assertEquals("销售单数：1", text(basic, R.id.tv_orders_num));
        assertEquals("销售额：270折扣：0", text(basic, R.id.tv_total_sale_price));

        a.findViewById(R.id.tv_choose_shop).performClick();
        pickFromList(2);
        a.findViewById(R.id.btn_statistics).performClick();
        waitFor(() -> text(page(a, 0), R.id.tv_orders_num).equals("销售单数：2"));
        assertEquals("销售额：670折扣：0", text(page(a, 0), R.id.tv_total_sale_price));
    }

    /** Taps the row, then the item of the popup menu it opens. */
    static void menuItem(View list, int row, int item) {
        // The row is found by adapter position, so it must already have a holder; the popup item
        // is then run by its index in the menu.
        RecyclerView rv = list.findViewById(R.id.rv_first_category);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(item).getItemId(), 0);
    }

    /**
     * Row 2 is 女装. Its menu items 0 to 2 break it down by colour, size and style, and tapping the
     * first leaf row goes back to the category view each time. Item 3 lists second categories
     * instead; from there, item 2 of the 连衣裙 row's menu lists its sizes: S 3 290 (A1 2 × 100 + 1 ×
     * 90), and M −1 −100 from the return.
     */
    @Test
    public void saleDrillDownByColourSizeStyleAndCategory() {
        shopWithSales();
        View basic = statistics(fromMenu(71, SaleStatisticsActivity.class), 0);
        RecyclerView rv = basic.findViewById(R.id.rv_first_category);
        // For example 红色 2 190 is A1 2 + A2 −1 + A1 1 pieces with 200 − 100 + 90, and 均码 1 40 is
        // the one B1.
        String[][] leaves = {{"红色 2 190", "白色 1 40"}, {"S 3 290", "均码 1 40", "M -1 -100"}, {"A 2 190", "B 1 40"}};
        for (int item = 0; item < 3; item++) {
            menuItem(basic, 2, item);
            List<String> expected = new ArrayList<>(List.of("类别 件数 销售额"));
            expected.addAll(List.of(leaves[item]));
            waitFor(() -> rowTexts(basic, R.id.rv_first_category).equals(expected));
            rv.findViewHolderForAdapterPosition(1).itemView.performClick();
            waitFor(() -> rowTexts(basic, R.id.rv_first_category).equals(List.of("类别 件数 销售额", "男装 1 180", "女装 3 230")));
        }
        menuItem(basic, 2, 3);
        waitFor(() -> rowTexts(basic, R.id.rv_first_category).equals(List.of("类别 件数 销售额", "连衣裙 2 190", "T恤 1 40")));
        menuItem(basic, 1, 2);
        waitFor(() -> rowTexts(basic, R.id.rv_first_category).equals(List.of("类别 件数 销售额", "S 3 290", "M -1 -100")));
    }

    /**
     * Ten more retail sales of 40 make 12 orders today. The list loads 10 and fetches the other 2
     * when scrolled to its end. Those last two are the clerk's wholesale 270 and the owner's
     * retail 140, and browsing the retail one opens RetailActivity with that order and
     * isNewCreated false.
     */
    @Test
    public void ordersOfTheQueryArePagedAndOpenInRetail() {
        shopWithSales();
        for (int i = 0; i < 10; i++) sell(1, true, owner, 2, "B1/1/40");
        View orders = statistics(fromMenu(71, SaleStatisticsActivity.class), 1);
        RecyclerView rv = orders.findViewById(R.id.rv_order);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor(() -> adapter.getData().size() == 10);
        // Scrolling to the last loaded row is what makes the list fetch its next page.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        waitFor(() -> adapter.getData().size() == 12);
        SaleOrderEntity wholesale = ((BrowseSaleOrder) adapter.getData().get(10)).getSaleOrderEntity();
        SaleOrderEntity retail = ((BrowseSaleOrder) adapter.getData().get(11)).getSaleOrderEntity();
        assertEquals("2 270 1 140", wholesale.getSaleType() + " " + wholesale.getSaleMoney() + " " + retail.getSaleType() + " " + retail.getSaleMoney());
        rv.scrollToPosition(11);
        waitFor(() -> rv.findViewHolderForAdapterPosition(11) != null);
        rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.btn_browse).performClick();
        Intent open = waitForStart((Activity) orders.getContext());
        assertEquals(RetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(retail.getId(), Json.GSON.fromJson(open.getStringExtra("browseSaleOrder"), BrowseSaleOrder.class).getSaleOrderEntity().getId());
        assertTrue(!open.getBooleanExtra("isNewCreated", true));
    }

    /**
     * Cost: 男装 1 × 100; 女装 2 × 50 + 20 − 50 + 50 = 120; 220 in all. Profit 410 − 220 = 190 at
     * 190/410 = 46.3%; 男装 80/180 = 44.4%, 女装 110/230 = 47.8%.
     */
    @Test
    public void profitStatistics() {
        shopWithSales();
        View basic = statistics(fromMenu(72, ProfitStatisticsActivity.class), 0);
        assertEquals(List.of("销售单数：2", "销售件数：4", "成本金额：220", "利润金额：190", "销售金额：410", "利润率：46.3%"),
                texts(basic).subList(0, 6));
        assertEquals(List.of("类别 件数 成本 销售额 利润 利润率", "男装 1 100 180 80 44.4%", "女装 3 120 230 110 47.8%"),
                rowTexts(basic, R.id.rv_first_category));
    }

    /**
     * Eight of A from the supplier (cost 400, tag 800) and two of C without one (cost 200, tag
     * 400) make 10 pieces, 600 and 1200, a 50% expected rate. The third post creates an order
     * holding only a shopId, which the count of 2 leaves out. Filtering by 广州服饰 keeps only the A
     * order at cost 400, and browsing it opens PurchaseOrderCreateActivity carrying the supplier's
     * name.
     */
    @Test
    public void purchaseStatisticsBySupplier() {
        account = id(signedInAccount(30));
        shop = firstShopId(account);
        long supplier = id(supplier(account, "广州服饰", "13800000002"));
        purchased(shop, supplier, "A", "女装", "连衣裙", 50, 100, "红色/S/5", "红色/M/3");
        purchased(shop, null, "C", "男装", "夹克", 100, 200, "黑色/L/2");
        post("/api/purchaseOrder/createPurchaseOrder", "purchaseOrder", "{\"shopId\":" + shop + "}");

        PurchaseStatisticsActivity a = fromMenu(73, PurchaseStatisticsActivity.class);
        waitFor(() -> text(a, R.id.tv_shop).equals("所属店铺：全部店铺"));
        a.findViewById(R.id.btn_statistics).performClick();
        waitFor(() -> text(a, R.id.tv_orders_num).equals("进货单数：2"));
        assertEquals(List.of("进货件数：10", "成本价：600", "吊牌价：1200", "预期利润率：50%"), List.of(text(a, R.id.tv_units_number),
                text(a, R.id.tv_total_cost_price), text(a, R.id.tv_total_sale_price), text(a, R.id.tv_profit_rate)));
        assertEquals(List.of("类别 件数 成本 销售额 利润 利润率", "男装 2 200 400 200 50%", "女装 8 400 800 400 50%"),
                rowTexts(root(a), R.id.rv_first_category));

        a.findViewById(R.id.tv_choose_supplier).performClick();
        pickFromList(1);
        chooseFrom(a, BrowseSupplierActivity.class, R.id.rv_customer, 0);
        assertEquals("供应商：广州服饰", text(a, R.id.tv_supplier));
        a.findViewById(R.id.btn_statistics).performClick();
        waitFor(() -> text(a, R.id.tv_orders_num).equals("进货单数：1"));
        assertEquals("成本价：400", text(a, R.id.tv_total_cost_price));
        click(a, R.id.rv_order, 0, R.id.btn_browse);
        Intent open = waitForStart(a);
        assertEquals(PurchaseOrderCreateActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("browsePurchaseOrder").contains("广州服饰"));
    }

    /**
     * Only checks that both screens start and show their titles.
     */
    @Test
    public void commissionStatisticsAndSaleDetailShowTheirLayouts() {
        signedInAccount(30);
        assertEquals("提成统计", fromMenu(96, CommissionStatistics.class).getTitle());
        assertEquals("销售明细", Robolectric.buildActivity(SaleDetailByAttrActivity.class).setup().get().getTitle());
    }
}
