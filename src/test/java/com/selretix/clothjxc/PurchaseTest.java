/*
 * Walks the purchase flows through the real screens against the stub server. Each test checks both
 * what the screens show and what Store ends up holding: stock per barcode, order status and
 * supplier totals. Status 1 is a saved draft, and status 2 a committed order whose goods are in
 * stock. Orders are either built through the screens or, for browsing, written straight into Store
 * by the PurchaseTestBase helpers. Cross-account flows create a second seller account, linked by
 * linkAccountId on a customer or supplier record, whose deliveries or stock the signed-in account
 * buys from.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;

import java.util.List;

import stubserver.AccountApi;
import stubserver.Stock;
import stubserver.Store;

/** Suppliers and purchase orders. */
public class PurchaseTest extends PurchaseTestBase {

    /** The supplier picker (menu 92's list as 921): the supplier chosen goes back to the screen. */
    static void chooseSupplier(Activity screen, String name) {
        // The picker is opened for a result. returnResult passes it back so the chosen supplier
        // appears on the screen.
        BrowseSupplierActivity picker = tapTo(screen, R.id.tv_choose_supplier, BrowseSupplierActivity.class);
        row(picker, R.id.rv_customer, "供应商名称：" + name).findViewById(R.id.btn_choose).performClick();
        returnResult(screen, picker);
    }

    static JsonObject order(long accountId) {
        // The account's first purchase order. Tests that make a single order rely on it being that
        // one.
        return Store.first("purchase_order", o -> o.get("account_id").getAsLong() == accountId);
    }

    /** Another account that shipped a wholesale order of its style (barcode number+"1") to a customer linked to this account. */
    static long delivery(long accountId, String number, int pieces) {
        // Reuses the seller if an earlier call created it, so a second delivery in the same test
        // does not create another account.
        JsonObject seller = Store.first("account", a -> a.get("account_name").getAsString().equals("批发商行"));
        long sellerId = seller != null ? id(seller) : id(AccountApi.createAccount("13700000003", "批发商行", "王"));
        // The seller's customer carries the signed-in shop's name and phone, and linkAccountId
        // ties it to the buyer's account.
        JsonObject customer = customer(sellerId, "测试服装店", "13900000001");
        customer.addProperty("linkAccountId", accountId);
        // A wholesale sale (type 2) of the given pieces at 80 each, out of 10 in stock; for
        // example, W1 with 3 pieces comes to 240. The sale order's id is returned.
        return id(sold(sellerId, firstShopId(sellerId), id(customer), 2, id(stockedStyle(sellerId, number, 10)), number + "1", "均色", "均码", pieces, 80));
    }

    @Test
    public void createEditAndCommitOrder() {
        long accountId = id(signedInAccount(30));
        JsonObject supplier = supplier(accountId, "广州制衣", "13800000002");
        PurchaseOrderCreateActivity order = newOrder();
        chooseSupplier(order, "广州制衣");
        addGoods(order, "A1", "50");
        addGoods(order, "A2", "30");
        // edit a line: one more piece, a new cost price
        row(order, R.id.rv_product, "款号：A1").findViewById(R.id.btn_modify).performClick();
        CreateGoodsActivity goods = follow(order, CreateGoodsActivity.class);
        // After this the A1 line holds 2 pieces at the new cost of 60, which makes the 120 total
        // once A2 is deleted.
        row(goods, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        type(goods, R.id.et_cost_price, "60");
        goods.findViewById(R.id.btn_confirm).performClick();
        pressOk(dialog());
        returnResult(order, goods);
        waitFor(() -> shows(order, "数量：2"));
        // delete a line
        row(order, R.id.rv_product, "款号：A2").findViewById(R.id.btn_delete).performClick();
        pressOk(dialog());
        waitFor(() -> !shows(order, "款号：A2"));
        assertTrue(texts(root(order)).contains("总计：2件  120.0元"));

        order.findViewById(R.id.btn_commit).performClick();
        // Commit puts 2 of A11 into the first shop, sets status 2 and cost 120, and adds 120 to
        // the supplier's purchase total.
        assertEquals(14, waitForStart(order).getIntExtra("activity_id", 0));
        assertEquals(2, Stock.amount(accountId, firstShopId(accountId), "A11"));
        assertEquals(2, order(accountId).get("status").getAsInt());
        assertEquals("120", order(accountId).get("purchaseCost").getAsBigDecimal().stripTrailingZeros().toPlainString());
        assertEquals(120, supplier.get("totalPurchaseMoney").getAsInt());
        assertFalse(supplier.get("lastPurchaseTime").isJsonNull());
        // Committing also clears the id of the temporary order kept in preferences.
        assertEquals(0L, (long) MySharePreference.getTmpPurchaseOrderId());
    }

    @Test
    public void savedDraftLeavesStock() {
        long accountId = id(signedInAccount(30));
        supplier(accountId, "广州制衣", "13800000002");
        PurchaseOrderCreateActivity order = newOrder();
        chooseSupplier(order, "广州制衣");
        addGoods(order, "A3", "50");
        // Backing out of an unsaved order asks first. The negative button keeps the screen open.
        order.onBackPressed();
        assertEquals("订单没有保存，确认退出？", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(order.isFinishing());
        // Saving opens the draft list. The order is stored with status 1 and leaves stock
        // untouched.
        BrowsePurchaseOrderActivity drafts = tapTo(order, R.id.btn_save, BrowsePurchaseOrderActivity.class);
        waitFor(() -> texts(root(drafts)).contains("供货商：广州制衣"));
        assertTrue(texts(root(drafts)).containsAll(List.of("进货单草稿", "草稿", "订单件数：1", "订单金额：50.0")));
        assertEquals(1, order(accountId).get("status").getAsInt());
        assertEquals(0, Stock.amount(accountId, firstShopId(accountId), "A31"));
    }

    @Test
    public void browseDeleteAndOpenOrders() {
        long accountId = id(signedInAccount(30));
        JsonObject style = stockedStyle(accountId, "B1", 0);
        // Two B11 orders of 2 and 4 pieces. The first stays a draft; the second is made committed
        // with a supplier.
        draft(accountId, line(style, "B11", 2, 2));
        JsonObject committed = draft(accountId, line(style, "B11", 4, 2));
        committed.addProperty("status", 2);
        committed.add("supplierId", supplier(accountId, "广州制衣", "13800000002").get("id"));

        BrowsePurchaseOrderActivity drafts = fromMenu(12, BrowsePurchaseOrderActivity.class);
        row(drafts, R.id.rv_purchase_order, "草稿").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> viewWithText(drafts.findViewById(R.id.rv_purchase_order), "草稿") == null);
        // Deleting the draft leaves only the committed order in the store.
        assertEquals(1, Store.where("purchase_order", o -> true).size());

        BrowsePurchaseOrderActivity done = fromMenu(14, BrowsePurchaseOrderActivity.class);
        View row = row(done, R.id.rv_purchase_order, "已入库");
        // A committed order offers no visible delete button in the list.
        assertTrue(row.findViewById(R.id.btn_delete).getVisibility() != View.VISIBLE);
        row.findViewById(R.id.btn_browse).performClick();
        PurchaseOrderCreateActivity view = follow(done, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(view)).contains("数量：4"));
        assertTrue(texts(root(view)).contains("查看进货单"));
        assertFalse(view.findViewById(R.id.btn_commit).isEnabled());

        // the supplier's purchase record lists it too
        BrowseSupplierActivity suppliers = fromMenu(92, BrowseSupplierActivity.class);
        row(suppliers, R.id.rv_customer, "供应商名称：广州制衣").findViewById(R.id.btn_browse_record).performClick();
        BrowsePurchaseOrderActivity record = follow(suppliers, BrowsePurchaseOrderActivity.class);
        waitFor(() -> texts(root(record)).contains("订单件数：4"));
        assertTrue(texts(root(record)).contains("已入库进货单_广州制衣"));
    }

    @Test
    public void deliveryBecomesPurchaseOrder() {
        long accountId = id(signedInAccount(30));
        delivery(accountId, "W1", 3);
        CreatePurchaseOrderBySupplierActivity deliveries = fromMenu(15, CreatePurchaseOrderBySupplierActivity.class);
        View row = row(deliveries, R.id.rv_list, "供应商：批发商行");
        // The delivery's 3 pieces at 80 show as 240.
        assertTrue(texts(row).containsAll(List.of("发货数量：3", "金额：240元")));
        row.findViewById(R.id.btn_generate_purchase_order).performClick();
        PurchaseOrderCreateActivity order = follow(deliveries, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(order)).containsAll(List.of("款号：W1", "数量：3")));
        assertTrue(texts(root(order)).containsAll(List.of("修改进货单", "供应商：批发商行")));
        order.findViewById(R.id.btn_commit).performClick();
        waitForStart(order);
        assertEquals(3, Stock.amount(accountId, firstShopId(accountId), "W11"));

        // a second delivery by its printed QR code; the first is marked as taken
        long second = delivery(accountId, "W2", 2);
        CreatePurchaseOrderBySupplierActivity again = fromMenu(15, CreatePurchaseOrderBySupplierActivity.class);
        // The first delivery is now marked as already turned into an order.
        waitFor(() -> texts(root(again)).contains("已生成进货单"));
        // The scanned text is the delivery's id encrypted with the app's key, as its printed QR
        // code carries it.
        scanFromToolbar(again, R.id.mtb, encrypt(second, MyAESUtil.key));
        PurchaseOrderCreateActivity fromQr = follow(again, PurchaseOrderCreateActivity.class);
        waitFor(() -> texts(root(fromQr)).contains("款号：W2"));
    }

    @Test
    public void buyFromSupplierStockAndBrowseThoseOrders() {
        long accountId = id(signedInAccount(30));
        // The seller account whose stock is bought. The supplier record links to it through
        // linkAccountId.
        long sellerId = id(AccountApi.createAccount("13700000003", "批发商行", "王"));
        stockedStyle(sellerId, "S1", 7);
        supplier(accountId, "批发商行", "13800000002").addProperty("linkAccountId", sellerId);
        PurchaseFromSupActivity buy = fromMenu(16, PurchaseFromSupActivity.class);
        chooseSupplier(buy, "批发商行");
        SupplierProductSummaryActivity summary = tapTo(buy, R.id.btn_create, SupplierProductSummaryActivity.class);
        row(summary, R.id.rv_second_category, "[衬衫]").performClick();
        SupplierPdctLstActivity styles = follow(summary, SupplierPdctLstActivity.class);
        row(styles, R.id.rv_product, "衬衫[S1]").findViewById(R.id.btn_manage).performClick();
        ChooseGoodsFrmSupplierActivity choose = follow(styles, ChooseGoodsFrmSupplierActivity.class);
        row(choose, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        choose.findViewById(R.id.btn_confirm).performClick();
        // Two pieces at the seller's 80 give the 160 total.
        waitFor(() -> texts(root(buy)).contains("总计：2件160元"));
        buy.findViewById(R.id.btn_commit).performClick();
        waitFor(buy::isFinishing);

        ChooseGoodsLstActivity orders = fromMenu(17, ChooseGoodsLstActivity.class);
        row(orders, R.id.rv_list, "供货商：批发商行").findViewById(R.id.btn_browse).performClick();
        PurchaseFromSupActivity shown = follow(orders, PurchaseFromSupActivity.class);
        waitFor(() -> texts(root(shown)).containsAll(List.of("款号：S1", "数量：2件", "总价：160元")));
        // Ordering from the supplier leaves the seller's stock of S11 at its original 7.
        assertEquals(7, Stock.amount(sellerId, firstShopId(sellerId), "S11"));
    }

    @Test
    public void suppliers() {
        long accountId = id(signedInAccount(30));
        long sellerId = id(AccountApi.createAccount("13700000003", "批发商行", "王"));
        BrowseSupplierActivity list = fromMenu(92, BrowseSupplierActivity.class);
        toolbarAction(list, R.id.mtb, R.id.create);
        CreateSupplierActivity create = follow(list, CreateSupplierActivity.class);
        type(create, R.id.tie_supplier_name, "广州制衣");
        type(create, R.id.tie_supplier_phone, "13800000002");
        create.findViewById(R.id.btn_save).performClick();
        pressOk(dialog());
        assertTrue(create.isFinishing());
        // edit the address in the list opened again
        BrowseSupplierActivity again = fromMenu(92, BrowseSupplierActivity.class);
        row(again, R.id.rv_customer, "供应商名称：广州制衣").findViewById(R.id.btn_modify).performClick();
        CreateSupplierActivity edit = follow(again, CreateSupplierActivity.class);
        type(edit, R.id.tie_supplier_address, "广州");
        edit.findViewById(R.id.btn_save).performClick();
        pressOk(dialog());
        assertEquals("广州", Store.first("supplier", x -> true).get("address").getAsString());
        // add by the other account's QR code, then search
        scanFromToolbar(again, R.id.mtb, encrypt(sellerId, "YOUR_AES_KEY_16B"));
        waitFor(() -> viewWithText(again.findViewById(R.id.rv_customer), "供应商名称：批发商行") != null);
        // Searching 1380 keeps the supplier whose phone starts with it and drops the scanned
        // seller, whose phone does not.
        search(again, R.id.mtb, "1380");
        waitFor(() -> viewWithText(again.findViewById(R.id.rv_customer), "供应商名称：批发商行") == null);
        assertTrue(texts(again.findViewById(R.id.rv_customer)).contains("供应商名称：广州制衣"));
    }
}
