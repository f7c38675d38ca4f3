package com.selretix.clothjxc;

import static com.selretix.clothjxc.GoodsTest.addGoods;
import static com.selretix.clothjxc.GoodsTest.answer;
import static com.selretix.clothjxc.GoodsTest.back;
import static com.selretix.clothjxc.GoodsTest.dialog;
import static com.selretix.clothjxc.GoodsTest.draft;
import static com.selretix.clothjxc.GoodsTest.line;
import static com.selretix.clothjxc.GoodsTest.menu;
import static com.selretix.clothjxc.GoodsTest.newOrder;
import static com.selretix.clothjxc.GoodsTest.ok;
import static com.selretix.clothjxc.GoodsTest.openOrder;
import static com.selretix.clothjxc.GoodsTest.root;
import static com.selretix.clothjxc.GoodsTest.row;
import static com.selretix.clothjxc.GoodsTest.startUp;
import static com.selretix.clothjxc.GoodsTest.stockedStyle;
import static com.selretix.clothjxc.GoodsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.google.android.material.appbar.MaterialToolbar;

import com.google.gson.JsonObject;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Issue 6: suppliers and purchase orders. A tall screen lays out whole lists. */
@Config(qualifiers = "h3000dp")
public class PurchaseTest extends AppTestBase {

    static long shop(long accountId) {
        return Store.first("shop", s -> s.get("account_id").getAsLong() == accountId).get("id").getAsLong();
    }

    static JsonObject supplier(long accountId, String name, Long linkAccountId) {
        JsonObject s = Json.GSON.fromJson("{\"phone\":\"13800000002\",\"address\":\"\",\"wechat\":\"\",\"totalPurchaseMoney\":0,\"lastPurchaseTime\":null}", JsonObject.class);
        s.addProperty("account_id", accountId);
        s.addProperty("name", name);
        if (linkAccountId != null) s.addProperty("linkAccountId", linkAccountId);
        return Store.insert("supplier", s);
    }

    /** The supplier picker (menu 92's list as 921): the supplier chosen goes back to the screen. */
    static void chooseSupplier(Activity screen, String name) {
        screen.findViewById(R.id.tv_choose_supplier).performClick();
        BrowseSupplierActivity picker = follow(screen, BrowseSupplierActivity.class);
        row(picker, R.id.rv_customer, "供应商名称：" + name).findViewById(R.id.btn_choose).performClick();
        back(picker, screen);
    }

    static JsonObject order(long accountId) {
        return Store.first("purchase_order", o -> o.get("account_id").getAsLong() == accountId);
    }

    /** Another account that shipped a wholesale order of its style (barcode number+"1") to a customer linked to this account. */
    static long delivery(long accountId, String number, int pieces) {
        JsonObject seller = Store.first("account", a -> a.get("account_name").getAsString().equals("批发商行"));
        long sellerId = seller != null ? seller.get("id").getAsLong() : AccountApi.createAccount("13700000003", "批发商行", "王").get("id").getAsLong();
        JsonObject style = stockedStyle(sellerId, number, 10);
        JsonObject customer = Json.GSON.fromJson("{\"name\":\"测试服装店\",\"phone\":\"13900000001\"}", JsonObject.class);
        customer.addProperty("accountId", sellerId);
        customer.addProperty("linkAccountId", accountId);
        Store.insert("customer", customer);
        JsonObject sale = Json.GSON.fromJson("{\"saleType\":2,\"status\":2,\"saleMoney\":" + 80 * pieces + "}", JsonObject.class);
        sale.addProperty("accountId", sellerId);
        sale.add("customerId", customer.get("id"));
        sale.addProperty("shopId", shop(sellerId));
        sale.addProperty("saleAmount", pieces);
        sale.addProperty("createTime", Json.now());
        sale.addProperty("commitTime", Json.now());
        Store.insert("sale_order", sale);
        JsonObject detail = Json.GSON.fromJson("{\"color\":\"均色\",\"size\":\"均码\",\"salePrice\":80}", JsonObject.class);
        detail.add("saleOrderId", sale.get("id"));
        detail.add("styleId", style.get("id"));
        detail.addProperty("barCode", number + "1");
        detail.addProperty("saleAmount", pieces);
        Store.insert("sale_detail", detail);
        return sale.get("id").getAsLong();
    }

    @Test
    public void createEditAndCommitOrder() {
        long accountId = startUp().get("id").getAsLong();
        JsonObject supplier = supplier(accountId, "广州制衣", null);
        PurchaseOrderCreateActivity order = newOrder();
        chooseSupplier(order, "广州制衣");
        addGoods(order, "A1", "50");
        addGoods(order, "A2", "30");
        // edit a line: one more piece, a new cost price
        row(order, R.id.rv_product, "款号：A1").findViewById(R.id.btn_modify).performClick();
        CreateGoodsActivity goods = follow(order, CreateGoodsActivity.class);
        row(goods, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        ((EditText) goods.findViewById(R.id.et_cost_price)).setText("60");
        goods.findViewById(R.id.btn_confirm).performClick();
        ok(dialog());
        back(goods, order);
        waitFor(() -> view(root(order), "数量：2") != null);
        // delete a line
        row(order, R.id.rv_product, "款号：A2").findViewById(R.id.btn_delete).performClick();
        ok(dialog());
        waitFor(() -> view(root(order), "款号：A2") == null);
        assertTrue(texts(root(order)).contains("总计：2件  120.0元"));

        order.findViewById(R.id.btn_commit).performClick();
        assertEquals(14, waitForStart(order).getIntExtra("activity_id", 0));
        assertEquals(2, Stock.amount(accountId, shop(accountId), "A11"));
        assertEquals(2, order(accountId).get("status").getAsInt());
        assertEquals("120", order(accountId).get("purchaseCost").getAsBigDecimal().stripTrailingZeros().toPlainString());
        assertEquals(120, supplier.get("totalPurchaseMoney").getAsInt());
        assertFalse(supplier.get("lastPurchaseTime").isJsonNull());
        assertEquals(0L, (long) MySharePreference.getTmpPurchaseOrderId());
    }

    @Test
    public void savedDraftLeavesStock() {
        long accountId = startUp().get("id").getAsLong();
        supplier(accountId, "广州制衣", null);
        PurchaseOrderCreateActivity order = newOrder();
        chooseSupplier(order, "广州制衣");
        addGoods(order, "A3", "50");
        order.findViewById(R.id.btn_save).performClick();
        BrowsePurchaseOrderActivity drafts = follow(order, BrowsePurchaseOrderActivity.class);
        waitFor(() -> texts(root(drafts)).contains("供货商：广州制衣"));
        assertTrue(texts(root(drafts)).containsAll(List.of("进货单草稿", "草稿", "订单件数：1", "订单金额：50.0")));
        assertEquals(1, order(accountId).get("status").getAsInt());
        assertEquals(0, Stock.amount(accountId, shop(accountId), "A31"));
    }

    @Test
    public void browseDeleteAndOpenOrders() {
        long accountId = startUp().get("id").getAsLong();
        JsonObject style = stockedStyle(accountId, "B1", 0);
        draft(accountId, line(style, "B11", 2, 2));
        JsonObject committed = Json.GSON.fromJson(draft(accountId, line(style, "B11", 4, 2)), JsonObject.class).getAsJsonObject("purchaseOrderEntity");
        Store.get("purchase_order", committed.get("id").getAsLong()).addProperty("status", 2);
        Store.get("purchase_order", committed.get("id").getAsLong()).add("supplierId", supplier(accountId, "广州制衣", null).get("id"));

        BrowsePurchaseOrderActivity drafts = menu(BrowsePurchaseOrderActivity.class, 12);
        row(drafts, R.id.rv_purchase_order, "草稿").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> view(drafts.findViewById(R.id.rv_purchase_order), "草稿") == null);
        assertEquals(1, Store.where("purchase_order", o -> true).size());

        BrowsePurchaseOrderActivity done = menu(BrowsePurchaseOrderActivity.class, 14);
        View row = row(done, R.id.rv_purchase_order, "已入库");
        assertTrue(row.findViewById(R.id.btn_delete).getVisibility() != View.VISIBLE);
        row.findViewById(R.id.btn_browse).performClick();
        PurchaseOrderCreateActivity view = follow(done, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(view)).contains("数量：4"));
        assertTrue(texts(root(view)).contains("查看进货单"));
        assertFalse(view.findViewById(R.id.btn_commit).isEnabled());

        // the supplier's purchase record lists it too
        BrowseSupplierActivity suppliers = menu(BrowseSupplierActivity.class, 92);
        row(suppliers, R.id.rv_customer, "供应商名称：广州制衣").findViewById(R.id.btn_browse_record).performClick();
        BrowsePurchaseOrderActivity record = follow(suppliers, BrowsePurchaseOrderActivity.class);
        waitFor(() -> texts(root(record)).contains("订单件数：4"));
        assertTrue(texts(root(record)).contains("已入库进货单_广州制衣"));
    }

    @Test
    public void deliveryBecomesPurchaseOrder() {
        long accountId = startUp().get("id").getAsLong();
        delivery(accountId, "W1", 3);
        CreatePurchaseOrderBySupplierActivity deliveries = menu(CreatePurchaseOrderBySupplierActivity.class, 15);
        View row = row(deliveries, R.id.rv_list, "供应商：批发商行");
        assertTrue(texts(row).containsAll(List.of("发货数量：3", "金额：240元")));
        row.findViewById(R.id.btn_generate_purchase_order).performClick();
        PurchaseOrderCreateActivity order = follow(deliveries, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(order)).containsAll(List.of("款号：W1", "数量：3")));
        assertTrue(texts(root(order)).containsAll(List.of("修改进货单", "供应商：批发商行")));
        order.findViewById(R.id.btn_commit).performClick();
        waitForStart(order);
        assertEquals(3, Stock.amount(accountId, shop(accountId), "W11"));

        // a second delivery by its printed QR code; the first is marked as taken
        long second = delivery(accountId, "W2", 2);
        CreatePurchaseOrderBySupplierActivity again = menu(CreatePurchaseOrderBySupplierActivity.class, 15);
        waitFor(() -> texts(root(again)).contains("已生成进货单"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((MaterialToolbar) again.findViewById(R.id.mtb)).getMenu().performIdentifierAction(R.id.scan, 0);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("code", encrypt(second, MyAESUtil.key)));
        PurchaseOrderCreateActivity fromQr = follow(again, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(fromQr)).contains("款号：W2"));
    }

    @Test
    public void buyFromSupplierStockAndBrowseThoseOrders() {
        long accountId = startUp().get("id").getAsLong();
        long sellerId = AccountApi.createAccount("13700000003", "批发商行", "王").get("id").getAsLong();
        stockedStyle(sellerId, "S1", 7);
        supplier(accountId, "批发商行", sellerId);
        PurchaseFromSupActivity buy = menu(PurchaseFromSupActivity.class, 16);
        chooseSupplier(buy, "批发商行");
        buy.findViewById(R.id.btn_create).performClick();
        SupplierProductSummaryActivity summary = follow(buy, SupplierProductSummaryActivity.class);
        row(summary, R.id.rv_second_category, "[衬衫]").performClick();
        SupplierPdctLstActivity styles = follow(summary, SupplierPdctLstActivity.class);
        row(styles, R.id.rv_product, "衬衫[S1]").findViewById(R.id.btn_manage).performClick();
        ChooseGoodsFrmSupplierActivity choose = follow(styles, ChooseGoodsFrmSupplierActivity.class);
        row(choose, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> texts(root(buy)).contains("总计：2件160元"));
        buy.findViewById(R.id.btn_commit).performClick();
        waitFor(buy::isFinishing);

        ChooseGoodsLstActivity orders = menu(ChooseGoodsLstActivity.class, 17);
        row(orders, R.id.rv_list, "供货商：批发商行").findViewById(R.id.btn_browse).performClick();
        PurchaseFromSupActivity shown = follow(orders, PurchaseFromSupActivity.class);
        waitFor(() -> texts(root(shown)).containsAll(List.of("款号：S1", "数量：2件", "总价：160元")));
        assertEquals(7, Stock.amount(sellerId, shop(sellerId), "S11"));
    }

    @Test
    public void suppliers() {
        long accountId = startUp().get("id").getAsLong();
        long sellerId = AccountApi.createAccount("13700000003", "批发商行", "王").get("id").getAsLong();
        BrowseSupplierActivity list = menu(BrowseSupplierActivity.class, 92);
        MaterialToolbar bar = list.findViewById(R.id.mtb);
        bar.getMenu().performIdentifierAction(R.id.create, 0);
        CreateSupplierActivity create = follow(list, CreateSupplierActivity.class);
        ((EditText) create.findViewById(R.id.tie_supplier_name)).setText("广州制衣");
        ((EditText) create.findViewById(R.id.tie_supplier_phone)).setText("13800000002");
        create.findViewById(R.id.btn_save).performClick();
        ok(dialog());
        assertTrue(create.isFinishing());
        // edit the address in the list opened again
        BrowseSupplierActivity again = menu(BrowseSupplierActivity.class, 92);
        row(again, R.id.rv_customer, "供应商名称：广州制衣").findViewById(R.id.btn_modify).performClick();
        CreateSupplierActivity edit = follow(again, CreateSupplierActivity.class);
        ((EditText) edit.findViewById(R.id.tie_supplier_address)).setText("广州");
        edit.findViewById(R.id.btn_save).performClick();
        ok(dialog());
        assertEquals("广州", Store.first("supplier", x -> true).get("address").getAsString());
        // add by the other account's QR code, then search
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((MaterialToolbar) again.findViewById(R.id.mtb)).getMenu().performIdentifierAction(R.id.scan, 0);
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("code", encrypt(sellerId, "YOUR_AES_KEY_16B")));
        waitFor(() -> view(again.findViewById(R.id.rv_customer), "供应商名称：批发商行") != null);
        SearchView search = (SearchView) ((MaterialToolbar) again.findViewById(R.id.mtb)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("1380", true);
        waitFor(() -> view(again.findViewById(R.id.rv_customer), "供应商名称：批发商行") == null);
        assertTrue(texts(again.findViewById(R.id.rv_customer)).contains("供应商名称：广州制衣"));
    }

    static String encrypt(long id, String key) {
        try {
            return MyAESUtil.Encrypt(Long.toString(id), key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
