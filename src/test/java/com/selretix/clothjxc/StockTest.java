package com.selretix.clothjxc;

import static com.selretix.clothjxc.GoodsTest.menu;
import static com.selretix.clothjxc.GoodsTest.root;
import static com.selretix.clothjxc.GoodsTest.row;
import static com.selretix.clothjxc.GoodsTest.startUp;
import static com.selretix.clothjxc.GoodsTest.tap;
import static com.selretix.clothjxc.GoodsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.youth.banner.Banner;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;
import stubserver.StubServer;

/** Issue 10: product management, style detail, stock statistics, adjustments and stocktakes. */
@Config(qualifiers = "h3000dp")
public class StockTest extends AppTestBase {
    long accountId, shopId;

    /** A call to the stub server as the signed-in user. */
    static JsonObject post(String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(StubServer.baseUrl() + path).post(body.build())
                .addHeader("jwtToken", MySharePreference.getToken()).build();
        try {
            return Json.GSON.fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A committed purchase order of a new style in the shop: pieces per colour/size as "color/size/amount"; barcodes number+index. */
    JsonObject purchase(long shop, String number, String first, String second, int cost, int sale, String... lines) {
        JsonObject order = Json.GSON.fromJson(post("/api/purchaseOrder/createPurchaseOrder", "purchaseOrder", "{\"shopId\":" + shop + "}")
                .get("purchaseOrderEntity").getAsString(), JsonObject.class);
        String id = order.get("purchaseOrderId").getAsString();
        JsonArray details = new JsonArray();
        for (int i = 0; i < lines.length; i++) {
            String[] l = lines[i].split("/");
            details.add(Json.GSON.fromJson("{\"barCode\":\"" + number + (i + 1) + "\",\"color\":\"" + l[0] + "\",\"size\":\"" + l[1]
                    + "\",\"purchaseAmount\":" + l[2] + "}", JsonObject.class));
        }
        JsonObject style = Json.GSON.fromJson(post("/api/purchaseOrder/purchaseDetailCreate", "purchaseOrderId", id, "purchaseDetails", details.toString(),
                "style", "{\"name\":\"" + second + number + "\",\"style_number\":\"" + number + "\",\"article_number\":\"\",\"firstCategory\":\"" + first
                        + "\",\"secondCategory\":\"" + second + "\",\"costPrice\":" + cost + ",\"salePrice\":" + sale + ",\"originalSalePrice\":" + sale
                        + ",\"remark\":\"\"}").get("article").getAsString(), JsonObject.class);
        assertEquals("0", post("/api/purchaseOrder/updatePurchaseOrder", "type", "2",
                "purchaseOrder", "{\"purchaseOrderId\":" + id + ",\"shopId\":" + shop + ",\"supplierId\":null}").get("result").getAsString());
        return style;
    }

    /** Signed in behind MainActivity's start-up; two styles of 女装 and one of 男装 bought into the first shop. */
    void stocked() {
        accountId = startUp().get("id").getAsLong();
        shopId = PurchaseTest.shop(accountId);
        purchase(shopId, "A", "女装", "连衣裙", 50, 100, "红色/S/3", "红色/M/2");
        purchase(shopId, "B", "女装", "T恤", 20, 40, "白色/均码/4");
        purchase(shopId, "C", "男装", "夹克", 100, 200, "黑色/L/1");
    }

    @Test
    public void productManagementByCategory() {
        stocked();
        ProductManageActivity manage = menu(ProductManageActivity.class, 54);
        View women = row(manage, R.id.rv_products_first_category, "[女装]");
        assertEquals(List.of("[女装]", "9", "330", "660"), texts(women));
        waitFor(() -> view(manage.findViewById(R.id.rv_products_all), "[连衣裙]") != null);
        assertEquals(List.of("[T恤]", "4", "80", "160"), texts(row(manage, R.id.rv_products_all, "[T恤]")));
        row(manage, R.id.rv_products_first_category, "[男装]").performClick();
        row(manage, R.id.rv_products_all, "[夹克]").performClick();
        ProductManageBrowseActivity browse = follow(manage, ProductManageBrowseActivity.class);
        View jacket = row(browse, R.id.rv_product, "夹克C[C]");
        assertTrue(texts(jacket).contains("库存：1"));
    }

    /** Menu 54, 女装 / 连衣裙: the style list of product management. */
    ProductManageBrowseActivity dresses() {
        ProductManageActivity manage = menu(ProductManageActivity.class, 54);
        row(manage, R.id.rv_products_all, "[连衣裙]").performClick();
        return follow(manage, ProductManageBrowseActivity.class);
    }

    /** A submitted retail sale of the style's barcode, as the sales screens store it (SaleOrderEntity / SaleDetailEntity rows). */
    void sale(JsonObject style, String barCode, String color, String size, int pieces, int price) {
        JsonObject customer = Json.GSON.fromJson("{\"name\":\"张三\"}", JsonObject.class);
        customer.addProperty("accountId", accountId);
        Store.insert("customer", customer);
        JsonObject order = Json.GSON.fromJson("{\"saleType\":1,\"status\":2,\"saleAmount\":" + pieces + ",\"saleMoney\":" + pieces * price + "}", JsonObject.class);
        order.addProperty("accountId", accountId);
        order.addProperty("shopId", shopId);
        order.add("customerId", customer.get("id"));
        order.addProperty("createTime", Json.now());
        order.addProperty("commitTime", Json.now());
        Store.insert("sale_order", order);
        JsonObject line = Json.GSON.fromJson("{\"color\":\"" + color + "\",\"size\":\"" + size + "\",\"saleAmount\":" + pieces + ",\"salePrice\":" + price + "}", JsonObject.class);
        line.add("saleOrderId", order.get("id"));
        line.add("styleId", style.get("id"));
        line.addProperty("barCode", barCode);
        Store.insert("sale_detail", line);
        Stock.add(accountId, shopId, style.get("id").getAsLong(), barCode, color, size, -pieces);
    }

    /** The row of a list that appears later (a tab's page), once it shows the text. */
    static View later(Activity a, int list, String text) {
        waitFor(() -> a.findViewById(list) != null && view(a.findViewById(list), text) != null);
        return row(a, list, text);
    }

    @Test
    public void editStyle() throws Exception {
        stocked();
        JsonObject style = Store.first("style", s -> s.get("style_number").getAsString().equals("A"));
        style.getAsJsonArray("pictures").add(picture());
        ProductManageBrowseActivity browse = dresses();
        row(browse, R.id.rv_product, "连衣裙A[A]").findViewById(R.id.btn_manage).performClick();
        ProductManageDetailActivity edit = follow(browse, ProductManageDetailActivity.class);
        assertEquals("女装-连衣裙", ((EditText) edit.findViewById(R.id.tie_product_category)).getText().toString());
        GoodsTest.answer(edit, R.id.tv_modify_category, "category", "{\"first\":\"童装\",\"second\":\"上衣\"}");
        ((EditText) edit.findViewById(R.id.tie_cost_price)).setText("55");
        ((EditText) edit.findViewById(R.id.tie_sale_price)).setText("120");
        ((EditText) edit.findViewById(R.id.tie_article_number)).setText("HH-1");
        RecyclerView pictures = edit.findViewById(R.id.rv_product_picture);
        waitFor(() -> pictures.getChildCount() == 2);
        pictures.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        waitFor(() -> pictures.getChildCount() == 1);
        ((View) pictures.findViewById(R.id.iv_add).getParent()).performClick();
        LocalMedia photo = new LocalMedia();
        photo.setCompressPath(Files.write(Files.createTempFile("photo", ".jpg"), new byte[]{1, 2, 3}).toString());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(photo)));
        waitFor(() -> pictures.getChildCount() == 2);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("上衣", style.get("name").getAsString());
        assertEquals(1, style.getAsJsonArray("pictures").size());
        String url = style.getAsJsonArray("pictures").get(0).getAsString();
        assertEquals("AQID", Store.get("picture", Long.parseLong(url.substring(url.indexOf("id=") + 3))).get("data").getAsString());
        assertEquals("童装/上衣/55/120/HH-1", style.get("firstCategory").getAsString() + "/" + style.get("secondCategory").getAsString() + "/"
                + style.get("costPrice").getAsInt() + "/" + style.get("salePrice").getAsInt() + "/" + style.get("article_number").getAsString());
    }

    @Test
    public void styleDetail() {
        stocked();
        JsonObject style = Store.first("style", s -> s.get("style_number").getAsString().equals("A"));
        sale(style, "A1", "红色", "S", 2, 90);
        post("/api/adjustOrder/create", "type", "2", "adjustOrder", "{\"shopId\":" + shopId + ",\"adjustReason\":\"手工创建调整单\",\"status\":2,\"adjustType\":1}",
                "adjustDetail", "[{\"barcode\":\"A2\",\"adjustAmount\":-1}]");
        ProductManageBrowseActivity browse = dresses();
        row(browse, R.id.rv_product, "连衣裙A[A]").findViewById(R.id.btn_detail).performClick();
        StockProductDetailActivity detail = follow(browse, StockProductDetailActivity.class);
        waitFor(() -> view(root(detail), "进货数量：5") != null);
        assertTrue(texts(root(detail)).containsAll(List.of("商品款号：A", "成本价：50", "销售价：100", "库存数量：2")));
        assertEquals(List.of("[A1]", "红色 S", "1", "3"), texts(later(detail, R.id.rv_product, "[A1]")));
        assertEquals(List.of("[A2]", "红色 M", "1", "2"), texts(later(detail, R.id.rv_product, "[A2]")));
        assertTrue(texts(later(detail, R.id.rv_purchase_order, "订单件数：5")).contains("订单金额：250"));
        ((TabLayout) detail.findViewById(R.id.tl_info)).getTabAt(1).select();
        assertTrue(texts(later(detail, R.id.rv_sale_info, "客户名称：张三")).containsAll(List.of("件数：2", "单价：90", "总价：180")));
        ((TabLayout) detail.findViewById(R.id.tl_info)).getTabAt(2).select();
        assertTrue(texts(later(detail, R.id.rv_adjust_info, "调整数量：-1")).containsAll(List.of("颜色：红色", "尺码：M")));
    }

    @Test
    public void styleDetailChoosesBarcodeForRetail() {
        stocked();
        JsonObject style = Store.first("style", s -> s.get("style_number").getAsString().equals("A"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockProductDetailActivity.class);
        intent.putExtra("product", "{\"style_id\":" + style.get("id") + ",\"name\":\"连衣裙A\",\"style_number\":\"A\",\"stock_amount\":0,"
                + "\"purchase_amount\":0,\"cost_price\":0,\"sale_price\":100}");
        intent.putExtra("shopIds", "[" + shopId + "]");
        intent.putExtra("type", 2);
        StockProductDetailActivity detail = Robolectric.buildActivity(StockProductDetailActivity.class, intent).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.tv_cost_price).getVisibility());
        later(detail, R.id.rv_product, "[A2]").findViewById(R.id.tv_color).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        JsonObject product = Json.GSON.fromJson(shadowOf(detail).getResultIntent().getStringExtra("product"), JsonObject.class);
        assertEquals("A2/红色/M/2", product.get("barCode").getAsString() + "/" + product.get("color").getAsString() + "/"
                + product.get("size").getAsString() + "/" + product.get("stockAmount"));
    }

    /** A stored picture's URL (its bytes are not an image: nothing here decodes them). */
    static String picture() {
        JsonObject p = Store.insert("picture", Json.GSON.fromJson("{\"data\":\"AAAA\"}", JsonObject.class));
        return StubServer.baseUrl() + "/files/picture?id=" + p.get("id").getAsLong();
    }

    /** A second shop of the account. */
    long secondShop() {
        JsonObject shop = Json.GSON.fromJson("{\"shopName\":\"二店\",\"address\":\"\",\"phone\":\"\",\"receiptInfo\":\"\"}", JsonObject.class);
        shop.addProperty("account_id", accountId);
        Store.insert("shop", shop).add("shopId", shop.get("id"));
        return shop.get("id").getAsLong();
    }

    /** Picks an item of the list dialog on top. */
    static void pick(int which) {
        ((AlertDialog) GoodsTest.dialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    public void stockStatisticsPerShop() {
        stocked();
        long second = secondShop();
        JsonObject d = purchase(second, "D", "女装", "连衣裙", 60, 150, "蓝色/L/2");
        Store.get("style", d.get("id").getAsLong()).getAsJsonArray("pictures").add(picture());
        StockStatisticsActivity stats = menu(StockStatisticsActivity.class, 41);
        assertEquals(List.of("[女装]", "11", "450", "960"), texts(row(stats, R.id.rv_first_category, "[女装]")));
        assertEquals(List.of("总计", "12", "550", "1160"), texts(row(stats, R.id.rv_first_category, "总计")));
        assertEquals(List.of("[连衣裙]", "7", "370", "800"), texts(row(stats, R.id.rv_second_category, "[连衣裙]")));
        stats.findViewById(R.id.tv_choose_shop).performClick();
        pick(1);
        waitFor(() -> view(stats.findViewById(R.id.rv_first_category), "[男装]") == null);
        assertEquals(List.of("总计", "2", "120", "300"), texts(row(stats, R.id.rv_first_category, "总计")));
        assertEquals("所属店铺：二店", ((TextView) stats.findViewById(R.id.tv_shop_name)).getText().toString());

        row(stats, R.id.rv_second_category, "[连衣裙]").performClick();
        StockBySecondCategoryActivity styles = follow(stats, StockBySecondCategoryActivity.class);
        View dress = row(styles, R.id.rv_style, "款号：D");
        assertTrue(texts(dress).containsAll(List.of("库存：2", "进货：2", "进货价：60", "总成本：120", "总吊牌价：300")));
        assertEquals(null, view(styles.findViewById(R.id.rv_style), "款号：A"));
        dress.findViewById(R.id.iv_product_picture).performClick();
        BrowsePictureActivity pictures = follow(styles, BrowsePictureActivity.class);
        assertEquals(1, ((Banner<?, ?>) pictures.findViewById(R.id.banner)).getRealCount());
        dress.performClick();
        StockProductDetailActivity detail = follow(styles, StockProductDetailActivity.class);
        waitFor(() -> view(root(detail), "进货数量：2") != null);
    }

    /** The first page of stocktakes (type as the list sends it) of all shops, as BrowseCheckOrder rows. */
    static JsonArray checks(int type) {
        return post("/api/checkOrder/browse", "type", "" + type, "shops", "[]").getAsJsonArray("content");
    }

    /** A stocktake of the first shop over these first categories, started (status 2) by the server. */
    String startedCheck(String categories) {
        post("/api/checkOrder/create", "type", "2", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":" + categories + "}");
        return checks(3).get(0).toString();
    }

    /** Types a barcode into the input dialog of the screen (mb_input). */
    static void type(Activity a, String code) {
        a.findViewById(R.id.mb_input).performClick();
        AlertDialog d = (AlertDialog) GoodsTest.dialog();
        ((EditText) d.findViewById(R.id.et_bar_code)).setText(code);
        GoodsTest.ok(d);
    }

    static int stock(long shop, String barCode) {
        return Stock.amount(Store.first("shop", x -> x.get("id").getAsLong() == shop).get("account_id").getAsLong(), shop, barCode);
    }

    @Test
    public void createAndStartStocktake() {
        stocked();
        CreateStockCheckActivity create = menu(CreateStockCheckActivity.class, 341);
        View women = row(create, R.id.rv_first_category, "女装");
        assertEquals(List.of("女装", "9"), texts(women).subList(0, 2));
        women.findViewById(R.id.cb_stock_check).performClick();
        waitFor(() -> view(root(create), "盘点数量：9件") != null);
        create.findViewById(R.id.btn_save).performClick();
        BrowseCheckOrderActivity drafts = follow(create, BrowseCheckOrderActivity.class);
        assertEquals("盘点单草稿", ((MaterialToolbar) drafts.findViewById(R.id.mtb_title)).getTitle().toString());
        View draft = row(drafts, R.id.rv_check_order, "状态：待盘点");
        assertTrue(texts(draft).contains("[女装]"));
        draft.findViewById(R.id.btn_browse).performClick();
        CreateStockCheckActivity edit = follow(drafts, CreateStockCheckActivity.class);
        waitFor(() -> view(root(edit), "盘点数量：9件") != null);
        row(edit, R.id.rv_first_category, "男装").findViewById(R.id.cb_stock_check).performClick();
        waitFor(() -> view(root(edit), "盘点数量：10件") != null);
        edit.findViewById(R.id.btn_commit).performClick();
        BrowseCheckOrderActivity started = follow(edit, BrowseCheckOrderActivity.class);
        assertTrue(texts(row(started, R.id.rv_check_order, "状态：进行中")).contains("[女装, 男装]"));
        assertEquals(4, Store.all("check_detail").size());
    }

    @Test
    public void startAndDeleteStocktakeDrafts() {
        stocked();
        post("/api/checkOrder/create", "type", "1", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":[\"男装\"]}");
        post("/api/checkOrder/create", "type", "1", "checkOrder", "{\"shopId\":" + shopId + ",\"productCategory\":[\"女装\"]}");
        BrowseCheckOrderActivity drafts = menu(BrowseCheckOrderActivity.class, 432);
        row(drafts, R.id.rv_check_order, "[男装]").findViewById(R.id.btn_delete).performClick();
        waitFor(() -> view(drafts.findViewById(R.id.rv_check_order), "[男装]") == null);
        GoodsTest.ok(GoodsTest.dialog());
        View women = row(drafts, R.id.rv_check_order, "[女装]");
        assertEquals(View.GONE, women.findViewById(R.id.btn_adjust).getVisibility());
        view(women, "开始盘点").performClick();
        BrowseCheckOrderActivity started = follow(drafts, BrowseCheckOrderActivity.class);
        assertTrue(drafts.isFinishing());
        assertEquals("进行中盘点单", ((MaterialToolbar) started.findViewById(R.id.mtb_title)).getTitle().toString());
        row(started, R.id.rv_check_order, "[女装]");
        assertEquals("1/3", Store.all("check_order").size() + "/" + Store.all("check_detail").size());
    }

    @Test
    public void countStocktake() {
        stocked();
        startedCheck("[\"女装\"]");
        BrowseCheckOrderActivity list = menu(BrowseCheckOrderActivity.class, 433);
        row(list, R.id.rv_check_order, "状态：进行中").findViewById(R.id.btn_join).performClick();
        CheckOrderDetailActivity count = follow(list, CheckOrderDetailActivity.class);
        View a1 = row(count, R.id.rv_check_list, "A1");
        assertEquals(List.of("连衣裙A", "A1", "红色", "S", "3", "0", "无图"), texts(a1));
        type(count, "a1");
        type(count, "A1");
        row(count, R.id.rv_check_list, "B1").findViewById(R.id.tv_check_amount).performClick();
        AlertDialog amount = (AlertDialog) GoodsTest.dialog();
        ((EditText) amount.findViewById(R.id.tie_check_amount)).setText("4");
        GoodsTest.ok(amount);
        waitFor(() -> view(root(count), "已盘点数量：6件") != null);
        count.findViewById(R.id.btn_save).performClick();
        waitFor(() -> Store.first("check_detail", d -> d.get("barcode").getAsString().equals("A1")).get("checkAmount").getAsInt() == 2);
        type(count, "C1");
        GoodsTest.ok(GoodsTest.dialog());
        waitFor(() -> view(count.findViewById(R.id.rv_check_list), "C1") != null);
        count.findViewById(R.id.btn_finish).performClick();
        BrowseCheckOrderActivity done = follow(count, BrowseCheckOrderActivity.class);
        View finished = row(done, R.id.rv_check_order, "状态：已完成");
        assertTrue(texts(finished).contains("盘点结果：盘亏-3"));
        assertEquals("2/0/4/1", Store.all("check_detail").stream().map(d -> d.get("checkAmount").getAsString()).reduce((x, y) -> x + "/" + y).get());
    }

    @Test
    public void adjustStockFromStocktake() {
        stocked();
        long id = Json.GSON.fromJson(startedCheck("[\"女装\"]"), JsonObject.class).getAsJsonObject("checkOrderEntity").get("id").getAsLong();
        post("/api/checkDetail/modify", "type", "2", "checkOrderID", "" + id, "checkData", "[{\"barcode\":\"A1\",\"checkAmount\":5},{\"barcode\":\"B1\",\"checkAmount\":4}]");
        BrowseCheckOrderActivity list = menu(BrowseCheckOrderActivity.class, 434);
        View finished = row(list, R.id.rv_check_order, "盘点结果：盘平");
        finished.findViewById(R.id.btn_adjust).performClick();
        GoodsTest.ok(GoodsTest.dialog());
        waitFor(list::isFinishing);
        assertEquals("5/0/4/1", stock(shopId, "A1") + "/" + stock(shopId, "A2") + "/" + stock(shopId, "B1") + "/" + stock(shopId, "C1"));
        BrowseCheckOrderActivity again = menu(BrowseCheckOrderActivity.class, 434);
        View adjusted = row(again, R.id.rv_check_order, "盘点结果：盘平 已调整");
        assertTrue(!adjusted.findViewById(R.id.btn_adjust).isEnabled());
        BrowseAdjustOrderActivity adjusts = menu(BrowseAdjustOrderActivity.class, 453);
        assertTrue(texts(row(adjusts, R.id.rv_adjust_order, "调整原因：库存盘点")).containsAll(List.of("状态：已调整", "调整件数：0")));
    }

    /** An adjustment of the first shop made by the server: status 1 a draft, 2 committed. */
    void adjustment(int status, String details) {
        post("/api/adjustOrder/create", "type", "" + status, "adjustDetail", details,
                "adjustOrder", "{\"shopId\":" + shopId + ",\"adjustReason\":\"手工创建调整单\",\"status\":" + status + ",\"adjustType\":1}");
    }

    @Test
    public void browseDeleteAndCommitAdjustDrafts() {
        stocked();
        adjustment(1, "[{\"barcode\":\"C1\",\"adjustAmount\":5}]");
        adjustment(1, "[{\"barcode\":\"A1\",\"adjustAmount\":-2},{\"barcode\":\"B1\",\"adjustAmount\":1}]");
        BrowseAdjustOrderActivity drafts = menu(BrowseAdjustOrderActivity.class, 452);
        row(drafts, R.id.rv_adjust_order, "调整件数：5").findViewById(R.id.btn_delete).performClick();
        assertEquals("删除成功", ((TextView) GoodsTest.dialog().findViewById(android.R.id.message)).getText().toString());
        waitFor(() -> view(drafts.findViewById(R.id.rv_adjust_order), "调整件数：5") == null);
        assertEquals(1, Store.all("stock_adjust_order").size());
        View draft = row(drafts, R.id.rv_adjust_order, "调整件数：-1");
        assertTrue(texts(draft).containsAll(List.of("状态：待调整", "调整原因：手动创建调整单")));
        draft.findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity edit = follow(drafts, StockAdjustActivity.class);
        View a1 = row(edit, R.id.rv_adjust_list, "调整后库存:1");
        assertTrue(texts(a1).containsAll(List.of("连衣裙A[A1]", "调整前库存:3", "-2")));
        a1.findViewById(R.id.btn_add).performClick();
        waitFor(() -> view(root(edit), "调整件数：0件") != null);
        ((EditText) row(edit, R.id.rv_adjust_list, "白色").findViewById(R.id.tv_number)).setText("3");
        edit.findViewById(R.id.btn_commit).performClick();
        BrowseAdjustOrderActivity done = follow(edit, BrowseAdjustOrderActivity.class);
        assertEquals("2/7", stock(shopId, "A1") + "/" + stock(shopId, "B1"));
        View committed = row(done, R.id.rv_adjust_order, "调整件数：2");
        assertEquals(View.GONE, committed.findViewById(R.id.btn_delete).getVisibility());
        committed.findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity view = follow(done, StockAdjustActivity.class);
        assertTrue(texts(row(view, R.id.rv_adjust_list, "连衣裙A[A1]")).containsAll(List.of("调整前库存:3", "调整后库存:2", "-1")));
        assertEquals(View.GONE, view.findViewById(R.id.btn_commit).getVisibility());
    }

    /** Submits a query in a SearchView. */
    static void search(SearchView view, String text) {
        view.setQuery(text, true);
    }

    @Test
    public void searchStyleToManage() {
        stocked();
        ProductManageActivity manage = menu(ProductManageActivity.class, 54);
        MaterialToolbar mtb = manage.findViewById(R.id.mtb);
        search((SearchView) mtb.getMenu().findItem(R.id.search).getActionView(), "b");
        ProductManageBySearchActivity found = follow(manage, ProductManageBySearchActivity.class);
        assertEquals("包含：B", ((MaterialToolbar) found.findViewById(R.id.mtb)).getSubtitle().toString());
        View b = row(found, R.id.rv_style, "T恤B[B]");
        assertTrue(texts(b).contains("库存：4"));
        assertEquals(null, view(found.findViewById(R.id.rv_style), "连衣裙A[A]"));
        b.findViewById(R.id.btn_manage).performClick();
        ProductManageDetailActivity edit = follow(found, ProductManageDetailActivity.class);
        assertEquals("女装-T恤", ((EditText) edit.findViewById(R.id.tie_product_category)).getText().toString());
    }

    @Test
    public void stockSearch() {
        stocked();
        sale(Store.first("style", s -> s.get("style_number").getAsString().equals("A")), "A1", "红色", "S", 1, 100);
        StockStatisticsActivity stats = menu(StockStatisticsActivity.class, 41);
        row(stats, R.id.rv_first_category, "总计");
        MaterialToolbar mtb = stats.findViewById(R.id.mtb);
        search((SearchView) mtb.getMenu().findItem(R.id.search).getActionView(), "a2");
        StockStatisticsBySearch found = follow(stats, StockStatisticsBySearch.class);
        View a = row(found, R.id.rv_style, "款号：A");
        assertTrue(texts(a).containsAll(List.of("库存：4", "总成本：200", "总吊牌价：400")));
        assertEquals(null, view(found.findViewById(R.id.rv_style), "款号：B"));
        found.findViewById(R.id.search_close_btn).performClick();
        row(found, R.id.rv_style, "款号：C").performClick();
        StockProductDetailActivity detail = follow(found, StockProductDetailActivity.class);
        waitFor(() -> view(root(detail), "进货数量：1") != null);
    }

    @Test
    public void newStockAdjustment() {
        stocked();
        StockAdjustActivity adjust = menu(StockAdjustActivity.class, 451);
        waitFor(() -> view(root(adjust), "所属店铺：测试服装店") != null);
        type(adjust, "a1");
        waitFor(() -> view(root(adjust), "调整件数：1件") != null);
        type(adjust, "A1");
        type(adjust, "ZZ9");
        assertEquals("没有找到此商品，请确认选择的店铺是否正确！", ((TextView) GoodsTest.dialog().findViewById(android.R.id.message)).getText().toString());
        GoodsTest.ok(GoodsTest.dialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        adjust.findViewById(R.id.mb_scan).performClick();
        shadowOf(adjust).receiveResult(shadowOf(adjust).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("code", "B1"));
        View b1 = row(adjust, R.id.rv_adjust_list, "T恤B[B1]");
        b1.findViewById(R.id.btn_sub).performClick();
        b1.findViewById(R.id.btn_sub).performClick();
        waitFor(() -> view(root(adjust), "调整件数：1件") != null);
        assertTrue(texts(row(adjust, R.id.rv_adjust_list, "连衣裙A[A1]")).containsAll(List.of("调整前库存:3", "调整后库存:5")));
        adjust.findViewById(R.id.btn_save).performClick();
        BrowseAdjustOrderActivity drafts = follow(adjust, BrowseAdjustOrderActivity.class);
        assertEquals("3/4", stock(shopId, "A1") + "/" + stock(shopId, "B1"));
        row(drafts, R.id.rv_adjust_order, "调整件数：1").findViewById(R.id.btn_browse).performClick();
        StockAdjustActivity draft = follow(drafts, StockAdjustActivity.class);
        row(draft, R.id.rv_adjust_list, "T恤B[B1]");
        type(draft, "C1");
        row(draft, R.id.rv_adjust_list, "夹克C[C1]");
        draft.findViewById(R.id.btn_commit).performClick();
        BrowseAdjustOrderActivity done = follow(draft, BrowseAdjustOrderActivity.class);
        assertEquals("5/3/2", stock(shopId, "A1") + "/" + stock(shopId, "B1") + "/" + stock(shopId, "C1"));
        assertTrue(texts(row(done, R.id.rv_adjust_order, "调整件数：2")).contains("状态：已调整"));
    }
}
