/*
 * Drives the stock screens end to end under Robolectric against the stub server. Each test seeds
 * data through stocked() and the Store, Stock and post helpers, opens a screen by its menu number,
 * and works through it with taps and typed text. It then checks both the texts the rows show and
 * the rows left in Store. stocked() must run first in every test, because it fills accountId and
 * shopId, which sale, startedCheck, adjustment, secondShop and stock checks all depend on. Most
 * expected figures are sums over the three seeded styles, so changing any seeded price or quantity
 * shifts many assertions.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.youth.banner.Banner;

import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;
import stubserver.StubServer;

/** Product management, style detail, stock statistics, adjustments and stocktakes. */
@Config(qualifiers = "h3000dp")
public class StockTest extends AppTestBase {
    /**
     * Set only by stocked(), so both stay 0 until a test calls it.
     */
    long accountId, shopId;

    /** Signed in behind MainActivity's start-up; two styles of 女装 and one of 男装 bought into the first shop. */
    void stocked() {
        accountId = id(signedInAccount(30));
        shopId = firstShopId(accountId);
        // The first shop ends up with A1 3 (红色 S) and A2 2 (红色 M) of dress A at cost 50, price
        // 100; B1 4 of T-shirt B at 20/40; and C1 1 of jacket C at 100/200. Every later sum starts
        // from these figures.
        purchased(shopId, null, "A", "女装", "连衣裙", 50, 100, "红色/S/3", "红色/M/2");
        purchased(shopId, null, "B", "女装", "T恤", 20, 40, "白色/均码/4");
        purchased(shopId, null, "C", "男装", "夹克", 100, 200, "黑色/L/1");
    }

    @Test
    public void productManagementByCategory() {
        stocked();
        ProductManageActivity manage = fromMenu(54, ProductManageActivity.class);
        View women = row(manage, R.id.rv_products_first_category, "[女装]");
        // The 女装 row sums dress A and T-shirt B: 5 + 4 = 9 pieces, cost 5×50 + 4×20 = 330, tag
        // 5×100 + 4×40 = 660.
        assertEquals(List.of("[女装]", "9", "330", "660"), texts(women));
        // The second-category list fills after the first, so the test waits for a known row before
        // reading the T恤 row.
        waitFor(() -> viewWithText(manage.findViewById(R.id.rv_products_all), "[连衣裙]") != null);
        assertEquals(List.of("[T恤]", "4", "80", "160"), texts(row(manage, R.id.rv_products_all, "[T恤]")));
        // Selecting 男装 narrows the second-category list to 夹克, whose style list then shows jacket
        // C's single piece.
        row(manage, R.id.rv_products_first_category, "[男装]").performClick();
        row(manage, R.id.rv_products_all, "[夹克]").performClick();
        ProductManageBrowseActivity browse = follow(manage, ProductManageBrowseActivity.class);
        View jacket = row(browse, R.id.rv_product, "夹克C[C]");
        assertTrue(texts(jacket).contains("库存：1"));
    }

    /** Menu 54, 女装 / 连衣裙: the style list of product management. */
    ProductManageBrowseActivity dresses() {
        ProductManageActivity manage = fromMenu(54, ProductManageActivity.class);
        row(manage, R.id.rv_products_all, "[连衣裙]").performClick();
        return follow(manage, ProductManageBrowseActivity.class);
    }

    /** A submitted retail sale of the style's barcode, as the sales screens store it (the stock taken from the shop). */
    void sale(JsonObject style, String barCode, String color, String size, int pieces, int price) {
        // sold records the sale for a freshly added customer 张三. The shop's stock is lowered
        // separately by the negated piece count, so a sale of 2 of A1 leaves 3 − 2 = 1.
        sold(accountId, shopId, id(customer(accountId, "张三", "13800000009")), 1, id(style), barCode, color, size, pieces, price);
        Stock.add(accountId, shopId, id(style), barCode, color, size, -pieces);
    }

    @Test
    public void editStyle() throws Exception {
        stocked();
        JsonObject style = Store.first("style", s -> s.get("style_number").getAsString().equals("A"));
        // Style A gets one stored picture before the screen loads. The picture list then has two
        // children, and after the delete the remaining one is the child holding iv_add.
        style.getAsJsonArray("pictures").add(picture());
        ProductManageBrowseActivity browse = dresses();
        row(browse, R.id.rv_product, "连衣裙A[A]").findViewById(R.id.btn_manage).performClick();
        ProductManageDetailActivity edit = follow(browse, ProductManageDetailActivity.class);
        assertEquals("女装-连衣裙", text(edit, R.id.tie_product_category));
        edit.findViewById(R.id.tv_modify_category).performClick();
        // The chooser's result arrives as JSON and switches the style to 童装/上衣. After saving, 上衣
        // is also the style's name.
        answerStarted(edit, ChooseCategoryActivity.class, "category", "{\"first\":\"童装\",\"second\":\"上衣\"}");
        type(edit, R.id.tie_cost_price, "55");
        type(edit, R.id.tie_sale_price, "120");
        type(edit, R.id.tie_article_number, "HH-1");
        RecyclerView pictures = edit.findViewById(R.id.rv_product_picture);
        waitFor(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Both media-read permissions are granted before the add tile is tapped. The selector's
        // result listener is then called directly with one LocalMedia whose compress path holds
        // three bytes, and the list grows back to two.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitFor(() -> pictures.getChildCount() == 1);
        ((View) pictures.findViewById(R.id.iv_add).getParent()).performClick();
        LocalMedia photo = new LocalMedia();
        photo.setCompressPath(Files.write(Files.createTempFile("photo", ".jpg"), new byte[]{1, 2, 3}).toString());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(photo)));
        waitFor(() -> pictures.getChildCount() == 2);
        edit.findViewById(R.id.btn_save).performClick();
        // The style object held here is read again only after the screen finishes, and by then it
        // shows the saved values.
        waitFor(edit::isFinishing);
        assertEquals("上衣", style.get("name").getAsString());
        assertEquals(1, style.getAsJsonArray("pictures").size());
        String url = style.getAsJsonArray("pictures").get(0).getAsString();
        // The picture id is cut from the URL after "id=", the form picture() builds. The stored
        // data of that picture must equal the fixed encoded value of the three photo bytes.
        assertEquals("AQID", Store.get("picture", Long.parseLong(url.substring(url.indexOf("id=") + 3))).get("data").getAsString());
        assertEquals("童装/上衣/55/120/HH-1", style.get("firstCategory").getAsString() + "/" + style.get("secondCategory").getAsString() + "/"
                + style.get("costPrice").getAsInt() + "/" + style.get("salePrice").getAsInt() + "/" + style.get("article_number").getAsString());
    }

    @Test
    public void styleDetail() {
        stocked();
        JsonObject style = Store.first("style", s -> s.get("style_number").getAsString().equals("A"));
        // The sale of 2 of A1 at 90 is followed by a committed adjustment (type 2, status 2) of -1
        // on A2. That leaves A1 at 1 and A2 at 1, so 库存数量 reads 1 + 1 = 2 while 进货数量 stays at the
        // 5 bought.
        sale(style, "A1", "红色", "S", 2, 90);
        post("/api/adjustOrder/create", "type", "2", "adjustOrder", "{\"shopId\":" + shopId + ",\"adjustReason\":\"手工创建调整单\",\"status\":2,\"adjustType\":1}",
                "adjustDetail", "[{\"barcode\":\"A2\",\"adjustAmount\":-1}]");
        ProductManageBrowseActivity browse = dresses();
        row(browse, R.id.rv_product, "连衣裙A[A]").findViewById(R.id.btn_detail).performClick();
        StockProductDetailActivity detail = follow(browse, StockProductDetailActivity.class);
        waitFor(() -> shows(detail, "进货数量：5"));
        assertTrue(texts(root(detail)).containsAll(List.of("商品款号：A", "成本价：50", "销售价：100", "库存数量：2")));
        // Each barcode row reads code, colour and size, current stock, then the bought quantity:
        // A1 has 1 of 3, A2 has 1 of 2.
        assertEquals(List.of("[A1]", "红色 S", "1", "3"), texts(row(detail, R.id.rv_product, "[A1]")));
        assertEquals(List.of("[A2]", "红色 M", "1", "2"), texts(row(detail, R.id.rv_product, "[A2]")));
        // The purchase order totals 5 pieces at cost 50, giving 250.
        assertTrue(texts(row(detail, R.id.rv_purchase_order, "订单件数：5")).contains("订单金额：250"));
        ((TabLayout) detail.findViewById(R.id.tl_info)).getTabAt(1).select();
        // Tab 1 lists sales (张三's 2 at 90, 180 in all) and tab 2 lists adjustments, here A2's -1
        // in 红色 M.
        assertTrue(texts(row(detail, R.id.rv_sale_info, "客户名称：张三")).containsAll(List.of("件数：2", "单价：90", "总价：180")));
        ((TabLayout) detail.findViewById(R.id.tl_info)).getTabAt(2).select();
        assertTrue(texts(row(detail, R.id.rv_adjust_info, "调整数量：-1")).containsAll(List.of("颜色：红色", "尺码：M")));
    }

    @Test
    public void styleDetailChoosesBarcodeForRetail() {
        stocked();
        RetailActivity sale = newRetailSale();
        scan(sale, R.id.mb_scan, "A1");
        click(sale, R.id.rv_product_list, 0, R.id.mb_browse_stock);
        StockProductDetailActivity detail = follow(sale, StockProductDetailActivity.class);
        // Opened from a retail line, the detail screen hides the cost price. Tapping a barcode
        // row's colour finishes it with RESULT_OK and that barcode as the product extra.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_cost_price).getVisibility());
        row(detail, R.id.rv_product, "[A2]").findViewById(R.id.tv_color).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JsonObject product = Json.GSON.fromJson(shadowOf(detail).getResultIntent().getStringExtra("product"), JsonObject.class);
        // stockAmount 2 is A2's stock, untouched in this test.
        assertEquals("A2/红色/M/2", product.get("barCode").getAsString() + "/" + product.get("color").getAsString() + "/"
                + product.get("size").getAsString() + "/" + product.get("stockAmount"));
    }

    /** A stored picture's URL (its bytes are not an image: nothing here decodes them). */
    static String picture() {
        // Store.insert gives the row its id, which the URL carries as the id query parameter;
        // editStyle parses it back from there.
        JsonObject p = Store.insert("picture", Json.GSON.fromJson("{\"data\":\"AAAA\"}", JsonObject.class));
        return StubServer.baseUrl() + "/files/picture?id=" + id(p);
    }

    /** A second shop of the account. */
    long secondShop() {
        JsonObject shop = Json.GSON.fromJson("{\"shopName\":\"二店\",\"address\":\"\",\"phone\":\"\",\"receiptInfo\":\"\"}", JsonObject.class);
        shop.addProperty("account_id", accountId);
        // The stored row also gets a shopId property copied from the id the insert assigned.
        Store.insert("shop", shop).add("shopId", shop.get("id"));
        return id(shop);
    }

    @Test
    public void stockStatisticsPerShop() {
        stocked();
        long second = secondShop();
        // Shop two holds only style D: 2 pieces of 蓝色 L at cost 60 and price 150.
        JsonObject d = purchased(second, null, "D", "女装", "连衣裙", 60, 150, "蓝色/L/2");
        Store.get("style", id(d)).getAsJsonArray("pictures").add(picture());
        StockStatisticsActivity stats = fromMenu(41, StockStatisticsActivity.class);
        // Over all shops, 女装 adds D's 2 to the first shop's 9, giving 11 pieces, cost 330 + 120 =
        // 450 and tag 660 + 300 = 960. The total adds jacket C's 1, 100 and 200 for 12, 550 and
        // 1160. 连衣裙 is A's 5 plus D's 2: 7, 250 + 120 = 370 and 500 + 300 = 800.
        assertEquals(List.of("[女装]", "11", "450", "960"), texts(row(stats, R.id.rv_first_category, "[女装]")));
        assertEquals(List.of("总计", "12", "550", "1160"), texts(row(stats, R.id.rv_first_category, "总计")));
        assertEquals(List.of("[连衣裙]", "7", "370", "800"), texts(row(stats, R.id.rv_second_category, "[连衣裙]")));
        stats.findViewById(R.id.tv_choose_shop).performClick();
        // List entry 1 selects the second shop. Waiting for 男装 to vanish confirms the reload has
        // landed before its totals of 2, 120 and 300 are read.
        pickFromList(1);
        waitFor(() -> viewWithText(stats.findViewById(R.id.rv_first_category), "[男装]") == null);
        assertEquals(List.of("总计", "2", "120", "300"), texts(row(stats, R.id.rv_first_category, "总计")));
        assertEquals("所属店铺：二店", text(stats, R.id.tv_shop_name));

        row(stats, R.id.rv_second_category, "[连衣裙]").performClick();
        StockBySecondCategoryActivity styles = follow(stats, StockBySecondCategoryActivity.class);
        View dress = row(styles, R.id.rv_style, "款号：D");
        assertTrue(texts(dress).containsAll(List.of("库存：2", "进货：2", "进货价：60", "总成本：120", "总吊牌价：300")));
        // Style A exists only in the first shop, so it must be absent under the second.
        assertEquals(null, viewWithText(styles.findViewById(R.id.rv_style), "款号：A"));
        // D's single stored picture opens a banner with exactly one real page.
        dress.findViewById(R.id.iv_product_picture).performClick();
        BrowsePictureActivity pictures = follow(styles, BrowsePictureActivity.class);
        assertEquals(1, ((Banner<?, ?>) pictures.findViewById(R.id.banner)).getRealCount());
        dress.performClick();
        StockProductDetailActivity detail = follow(styles, StockProductDetailActivity.class);
        waitFor(() -> shows(detail, "进货数量：2"));
    }

    /** The first page of stocktakes (type as the list sends it) of all shops, as BrowseCheckOrder rows. */
    static JsonArray checks(int type) {
        // Only the content array of the first page comes back, with type passed through unchanged.
        return post("/api/checkOrder/browse", "type", "" + type, "shops", "[]").getAsJsonArray("content");
    }

    /** A stocktake of the first shop over these first categories, started (status 2) by the server. */
    String startedCheck(String categories) {
        // Type 2 makes the server start the stocktake at once. The first entry of the type 3 list
        // is returned as JSON text, and its checkOrderEntity holds the order's id.
        post("/api/checkOrder/create", "type", "2", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":" + categories + "}");
        return checks(3).get(0).toString();
    }

    static int stock(long shop, String barCode) {
        // Stock.amount needs the shop's owner as well, so the shop row is looked up by id and its
        // account_id passed along.
        return Stock.amount(Store.first("shop", x -> id(x) == shop).get("account_id").getAsLong(), shop, barCode);
    }

    @Test
    public void createAndStartStocktake() {
        stocked();
        CreateStockCheckActivity create = fromMenu(341, CreateStockCheckActivity.class);
        View women = row(create, R.id.rv_first_category, "女装");
        // 女装 counts 9 pieces (A1 3, A2 2, B1 4); ticking 男装 in the draft later adds C1's 1 for 10.
        assertEquals(List.of("女装", "9"), texts(women).subList(0, 2));
        women.findViewById(R.id.cb_stock_check).performClick();
        waitFor(() -> shows(create, "盘点数量：9件"));
        // Saving stores a draft and opens the draft list, while committing the reopened draft
        // starts it and opens the in-progress list.
        BrowseCheckOrderActivity drafts = tapTo(create, R.id.btn_save, BrowseCheckOrderActivity.class);
        assertEquals("盘点单草稿", toolbarTitle(drafts, R.id.mtb_title));
        View draft = row(drafts, R.id.rv_check_order, "状态：待盘点");
        assertTrue(texts(draft).contains("[女装]"));
        draft.findViewById(R.id.btn_browse).performClick();
        CreateStockCheckActivity edit = follow(drafts, CreateStockCheckActivity.class);
        waitFor(() -> shows(edit, "盘点数量：9件"));
        row(edit, R.id.rv_first_category, "男装").findViewById(R.id.cb_stock_check).performClick();
        waitFor(() -> shows(edit, "盘点数量：10件"));
        BrowseCheckOrderActivity started = tapTo(edit, R.id.btn_commit, BrowseCheckOrderActivity.class);
        assertTrue(texts(row(started, R.id.rv_check_order, "状态：进行中")).contains("[女装, 男装]"));
        // Starting creates one detail per barcode in the chosen categories: A1, A2, B1 and C1.
        assertEquals(4, Store.all("check_detail").size());
    }

    @Test
    public void startAndDeleteStocktakeDrafts() {
        stocked();
        // Two drafts (type 1) are made by the server, one per first category.
        post("/api/checkOrder/create", "type", "1", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":[\"男装\"]}");
        post("/api/checkOrder/create", "type", "1", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":[\"女装\"]}");
        BrowseCheckOrderActivity drafts = fromMenu(432, BrowseCheckOrderActivity.class);
        row(drafts, R.id.rv_check_order, "[男装]").findViewById(R.id.btn_delete).performClick();
        // The 男装 row is gone before the dialog left by the delete is dismissed with OK.
        waitFor(() -> viewWithText(drafts.findViewById(R.id.rv_check_order), "[男装]") == null);
        pressOk(dialog());
        View women = row(drafts, R.id.rv_check_order, "[女装]");
        // Draft rows hide the adjust button.
        assertEquals(View.GONE, women.findViewById(R.id.btn_adjust).getVisibility());
        viewWithText(women, "开始盘点").performClick();
        BrowseCheckOrderActivity started = follow(drafts, BrowseCheckOrderActivity.class);
        // Starting a draft replaces the draft list with the in-progress list.
        assertTrue(drafts.isFinishing());
        assertEquals("进行中盘点单", toolbarTitle(started, R.id.mtb_title));
        row(started, R.id.rv_check_order, "[女装]");
        // One order is left after the delete, and starting it created details for its three 女装
        // barcodes.
        assertEquals("1/3", Store.all("check_order").size() + "/" + Store.all("check_detail").size());
    }

    @Test
    public void countStocktake() {
        stocked();
        startedCheck("[\"女装\"]");
        BrowseCheckOrderActivity list = fromMenu(433, BrowseCheckOrderActivity.class);
        row(list, R.id.rv_check_order, "状态：进行中").findViewById(R.id.btn_join).performClick();
        CheckOrderDetailActivity count = follow(list, CheckOrderDetailActivity.class);
        View a1 = row(count, R.id.rv_check_list, "A1");
        // The A1 row shows style, barcode, colour, size, book stock 3, counted 0 and no picture.
        assertEquals(List.of("连衣裙A", "A1", "红色", "S", "3", "0", "无图"), texts(a1));
        // The lower-case barcode also counts toward A1, so two entries bring A1 to 2.
        typeBarcode(count, "a1");
        typeBarcode(count, "A1");
        // B1's count is set to 4 through the amount dialog, making the counted total 2 + 4 = 6.
        row(count, R.id.rv_check_list, "B1").findViewById(R.id.tv_check_amount).performClick();
        AlertDialog amount = dialog();
        type(amount, R.id.tie_check_amount, "4");
        pressOk(amount);
        waitFor(() -> shows(count, "已盘点数量：6件"));
        count.findViewById(R.id.btn_save).performClick();
        // Saving writes the counts to the server, which is confirmed by waiting for A1's stored
        // checkAmount.
        waitFor(() -> Store.first("check_detail", d -> d.get("barcode").getAsString().equals("A1")).get("checkAmount").getAsInt() == 2);
        // C1 is outside the 女装 stocktake, so a dialog asks first. After OK the row is added with
        // book stock 1 and count 1, for a total of 7.
        typeBarcode(count, "C1");
        pressOk(dialog());
        assertEquals(List.of("夹克C", "C1", "黑色", "L", "1", "1", "无图"), texts(row(count, R.id.rv_check_list, "C1")));
        assertTrue(shows(count, "已盘点数量：7件"));
        BrowseCheckOrderActivity done = tapTo(count, R.id.btn_finish, BrowseCheckOrderActivity.class);
        View finished = row(done, R.id.rv_check_order, "状态：已完成");
        // Book stock 3 + 2 + 4 + 1 = 10 against 7 counted gives 盘亏-3.
        assertTrue(texts(finished).contains("盘点结果：盘亏-3"));
        // The stored counts are in detail order A1, A2, B1, C1.
        assertEquals("2/0/4/1", Store.all("check_detail").stream().map(d -> d.get("checkAmount").getAsString()).reduce((x, y) -> x + "/" + y).get());
    }

    @Test
    public void adjustStockFromStocktake() {
        stocked();
        long id = id(Json.GSON.fromJson(startedCheck("[\"女装\"]"), JsonObject.class).getAsJsonObject("checkOrderEntity"));
        // Counts go straight to the server as A1 5 and B1 4, with A2 left at 0. Since 5 + 0 + 4 =
        // 9 equals the book 3 + 2 + 4 = 9, the result reads 盘平 even though single barcodes differ.
        post("/api/checkDetail/modify", "type", "2", "checkOrderID", "" + id, "checkData", "[{\"barcode\":\"A1\",\"checkAmount\":5},{\"barcode\":\"B1\",\"checkAmount\":4}]");
        BrowseCheckOrderActivity list = fromMenu(434, BrowseCheckOrderActivity.class);
        View finished = row(list, R.id.rv_check_order, "盘点结果：盘平");
        finished.findViewById(R.id.btn_adjust).performClick();
        // Confirming the adjustment sets each counted barcode's stock to its count, so A1 becomes
        // 5 and A2 becomes 0. C1, outside the stocktake, keeps its 1.
        pressOk(dialog());
        waitFor(list::isFinishing);
        assertEquals("5/0/4/1", stock(shopId, "A1") + "/" + stock(shopId, "A2") + "/" + stock(shopId, "B1") + "/" + stock(shopId, "C1"));
        BrowseCheckOrderActivity again = fromMenu(434, BrowseCheckOrderActivity.class);
        View adjusted = row(again, R.id.rv_check_order, "盘点结果：盘平 已调整");
        // Once adjusted, the order is labelled 已调整 and its adjust button is disabled.
        assertTrue(!adjusted.findViewById(R.id.btn_adjust).isEnabled());
        BrowseAdjustOrderActivity adjusts = fromMenu(453, BrowseAdjustOrderActivity.class);
        // The generated adjustment is +2 on A1, -2 on A2 and 0 on B1, netting 调整件数 0.
        assertTrue(texts(row(adjusts, R.id.rv_adjust_order, "调整原因：库存盘点")).containsAll(List.of("状态：已调整", "调整件数：0")));
        // Passing through the all tab to the finished tab retitles the toolbar.
        adjusts.findViewById(R.id.rb_all).performClick();
        adjusts.findViewById(R.id.rb_finish).performClick();
        assertEquals("已完成调整单", toolbarTitle(adjusts, R.id.mtb_adjust_order));
    }

    /** An adjustment of the first shop made by the server: status 1 a draft, 2 committed. */
    void adjustment(int status, String details) {
        // Type and status carry the same value. A status 1 draft leaves stock alone, as A1 still
        // reads 3 under a draft in browseDeleteAndCommitAdjustDrafts.
        post("/api/adjustOrder/create", "type", "" + status, "adjustDetail", details,
                "adjustOrder", "{\"shopId\":" + shopId + ",\"adjustReason\":\"手工创建调整单\",\"status\":" + status + ",\"adjustType\":1}");
    }

    @Test
    public void browseDeleteAndCommitAdjustDrafts() {
        stocked();
        adjustment(1, "[{\"barcode\":\"C1\",\"adjustAmount\":5}]");
        adjustment(1, "[{\"barcode\":\"A1\",\"adjustAmount\":-2},{\"barcode\":\"B1\",\"adjustAmount\":1}]");
        BrowseAdjustOrderActivity drafts = fromMenu(452, BrowseAdjustOrderActivity.class);
        // The draft totalling 5 is C1's +5, while the other totals -2 + 1 = -1.
        row(drafts, R.id.rv_adjust_order, "调整件数：5").findViewById(R.id.btn_delete).performClick();
        assertEquals("删除成功", message(dialog()));
        waitFor(() -> viewWithText(drafts.findViewById(R.id.rv_adjust_order), "调整件数：5") == null);
        assertEquals(1, Store.all("stock_adjust_order").size());
        View draft = row(drafts, R.id.rv_adjust_order, "调整件数：-1");
        assertTrue(texts(draft).containsAll(List.of("状态：待调整", "调整原因：手动创建调整单")));
        draft.findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity edit = follow(drafts, StockAdjustActivity.class);
        // Under the draft A1 still stands at 3, and -2 would bring it to 1.
        View a1 = row(edit, R.id.rv_adjust_list, "调整后库存:1");
        assertTrue(texts(a1).containsAll(List.of("连衣裙A[A1]", "调整前库存:3", "-2")));
        // The plus button moves A1 to -1, making the total 0. Typing 3 for B1 then replaces its
        // +1, for a total of -1 + 3 = 2.
        a1.findViewById(R.id.btn_add).performClick();
        waitFor(() -> shows(edit, "调整件数：0件"));
        ((EditText) row(edit, R.id.rv_adjust_list, "白色").findViewById(R.id.tv_number)).setText("3");
        assertTrue(shows(edit, "调整件数：2件"));
        BrowseAdjustOrderActivity done = tapTo(edit, R.id.btn_commit, BrowseAdjustOrderActivity.class);
        // Committing applies the edited amounts: A1 3 − 1 = 2, B1 4 + 3 = 7.
        assertEquals("2/7", stock(shopId, "A1") + "/" + stock(shopId, "B1"));
        View committed = row(done, R.id.rv_adjust_order, "调整件数：2");
        // Committed orders hide delete in the list and, when reopened, hide commit.
        assertEquals(View.GONE, committed.findViewById(R.id.btn_delete).getVisibility());
        committed.findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity view = follow(done, StockAdjustActivity.class);
        assertTrue(texts(row(view, R.id.rv_adjust_list, "连衣裙A[A1]")).containsAll(List.of("调整前库存:3", "调整后库存:2", "-1")));
        assertEquals(View.GONE, view.findViewById(R.id.btn_commit).getVisibility());
    }

    @Test
    public void adjustDraftsKeepDeleteAfterScrolling() {
        stocked();
        // 19 committed orders are followed by 6 drafts, 25 in all, each +1 on C1.
        for (int i = 0; i < 25; i++) adjustment(i < 19 ? 2 : 1, "[{\"barcode\":\"C1\",\"adjustAmount\":1}]");
        BrowseAdjustOrderActivity list = fromMenu(452, BrowseAdjustOrderActivity.class);
        list.findViewById(R.id.rb_all).performClick();
        RecyclerView orders = waitForRows(list, R.id.rv_adjust_order, 10);
        scrollToEnd(orders, 25);
        // Scrolling back to the top after every row has been bound checks that the recycled top
        // row still shows its delete button.
        orders.scrollBy(0, -100_000);
        assertEquals(View.VISIBLE, row(orders, 0).findViewById(R.id.btn_delete).getVisibility());
    }

    @Test
    public void searchStyleToManage() {
        stocked();
        ProductManageActivity manage = fromMenu(54, ProductManageActivity.class);
        // Searching lower-case b shows the subtitle in upper case and finds only style B, not A.
        search(manage, R.id.mtb, "b");
        ProductManageBySearchActivity found = follow(manage, ProductManageBySearchActivity.class);
        assertEquals("包含：B", ((MaterialToolbar) found.findViewById(R.id.mtb)).getSubtitle().toString());
        View b = row(found, R.id.rv_style, "T恤B[B]");
        assertTrue(texts(b).contains("库存：4"));
        assertEquals(null, viewWithText(found.findViewById(R.id.rv_style), "连衣裙A[A]"));
        b.findViewById(R.id.btn_manage).performClick();
        ProductManageDetailActivity edit = follow(found, ProductManageDetailActivity.class);
        assertEquals("女装-T恤", text(edit, R.id.tie_product_category));
    }

    @Test
    public void stockSearch() {
        stocked();
        // Selling 1 of A1 leaves style A with 2 + 2 = 4 pieces, cost 4 × 50 = 200 and tag 400.
        sale(Store.first("style", s -> s.get("style_number").getAsString().equals("A")), "A1", "红色", "S", 1, 100);
        StockStatisticsActivity stats = fromMenu(41, StockStatisticsActivity.class);
        // The totals row must be present before searching, so the screen has finished loading.
        row(stats, R.id.rv_first_category, "总计");
        // a2 matches style A through its barcode A2 and leaves B out.
        search(stats, R.id.mtb, "a2");
        StockStatisticsBySearch found = follow(stats, StockStatisticsBySearch.class);
        View a = row(found, R.id.rv_style, "款号：A");
        assertTrue(texts(a).containsAll(List.of("库存：4", "总成本：200", "总吊牌价：400")));
        assertEquals(null, viewWithText(found.findViewById(R.id.rv_style), "款号：B"));
        // Closing the search lists every style again, so C can be opened.
        found.findViewById(R.id.search_close_btn).performClick();
        row(found, R.id.rv_style, "款号：C").performClick();
        StockProductDetailActivity detail = follow(found, StockProductDetailActivity.class);
        waitFor(() -> shows(detail, "进货数量：1"));
    }

    @Test
    public void newStockAdjustment() {
        stocked();
        StockAdjustActivity adjust = fromMenu(451, StockAdjustActivity.class);
        waitFor(() -> shows(adjust, "所属店铺：测试服装店"));
        // Lower-case a1 is found as A1, and the second A1 makes its amount +2.
        typeBarcode(adjust, "a1");
        waitFor(() -> shows(adjust, "调整件数：1件"));
        typeBarcode(adjust, "A1");
        // An unknown barcode only raises a dialog and adds no row.
        typeBarcode(adjust, "ZZ9");
        assertEquals("没有找到此商品，请确认选择的店铺是否正确！", message(dialog()));
        pressOk(dialog());
        // B1 enters at +1, for a total of 3, and two minus taps take it to -1, giving 2 − 1 = 1.
        scan(adjust, R.id.mb_scan, "B1");
        View b1 = row(adjust, R.id.rv_adjust_list, "T恤B[B1]");
        b1.findViewById(R.id.btn_sub).performClick();
        b1.findViewById(R.id.btn_sub).performClick();
        waitFor(() -> shows(adjust, "调整件数：1件"));
        EditText b1Number = row(adjust, R.id.rv_adjust_list, "T恤B[B1]").findViewById(R.id.tv_number);
        // A lone minus sign is typed first and must not disturb the total. -3 then gives 2 − 3 =
        // -1, and -1 restores 1.
        b1Number.setText("-");
        b1Number.setText("-3");
        assertTrue(shows(adjust, "调整件数：-1件"));
        b1Number.setText("-1");
        // A1 reads 3 before and 3 + 2 = 5 after.
        assertTrue(texts(row(adjust, R.id.rv_adjust_list, "连衣裙A[A1]")).containsAll(List.of("调整前库存:3", "调整后库存:5")));
        BrowseAdjustOrderActivity drafts = tapTo(adjust, R.id.btn_save, BrowseAdjustOrderActivity.class);
        // Saving as a draft leaves stock at 3 and 4.
        assertEquals("3/4", stock(shopId, "A1") + "/" + stock(shopId, "B1"));
        row(drafts, R.id.rv_adjust_order, "调整件数：1").findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity draft = follow(drafts, StockAdjustActivity.class);
        // Removing B1 leaves A1's +2, and C1 then adds +1. Committing gives A1 5, B1 4 and C1 2,
        // with 调整件数 3.
        row(draft, R.id.rv_adjust_list, "T恤B[B1]").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> shows(draft, "调整件数：2件"));
        typeBarcode(draft, "C1");
        row(draft, R.id.rv_adjust_list, "夹克C[C1]");
        BrowseAdjustOrderActivity done = tapTo(draft, R.id.btn_commit, BrowseAdjustOrderActivity.class);
        assertEquals("5/4/2", stock(shopId, "A1") + "/" + stock(shopId, "B1") + "/" + stock(shopId, "C1"));
        assertTrue(texts(row(done, R.id.rv_adjust_order, "调整件数：3")).contains("状态：已调整"));
    }
}
