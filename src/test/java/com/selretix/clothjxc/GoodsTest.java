package com.selretix.clothjxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Issue 5: categories, sizes and colours; attribute names; the pickers; create and restock goods. A tall screen lays out whole lists. */
@Config(qualifiers = "h3000dp")
public class GoodsTest extends AppTestBase {

    /** A signed-in owner after the app's start-up check (MainActivity saves the attribute names and permissions). */
    static JsonObject startUp() {
        JsonObject account = signedInAccount(30);
        restart();
        return account;
    }

    static void restart() {
        waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** A home menu entry's Intent (HomeFragment: isNewCreated, activity_id). */
    static <T extends Activity> T menu(Class<T> screen, int id) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("isNewCreated", true);
        intent.putExtra("activity_id", id);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The first visible view showing exactly this text. */
    static TextView view(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = view(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Waits for the text, then taps it. */
    static void tap(Activity a, String text) {
        waitFor(() -> view(root(a), text) != null);
        view(root(a), text).performClick();
    }

    /** The row of the list that shows this text. */
    static View row(Activity a, int list, String text) {
        View rv = a.findViewById(list);
        waitFor(() -> view(rv, text) != null);
        View v = view(rv, text);
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** The dialog on top; a dialog's positive button. */
    static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the view, then answers the screen it started for a result with these extras. */
    static void answer(Activity a, int viewId, String... extras) {
        a.findViewById(viewId).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** The finished screen's result goes back to the screen that started it. */
    static void back(Activity from, Activity to) {
        waitFor(from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Menu 11: a new purchase order, once the server has made its draft. */
    static PurchaseOrderCreateActivity newOrder() {
        PurchaseOrderCreateActivity order = menu(PurchaseOrderCreateActivity.class, 11);
        waitFor(() -> order.findViewById(R.id.btn_create).isEnabled());
        return order;
    }

    /** 新建商品 on the order: the goods screen, once the account's default colour and size are in it. */
    static CreateGoodsActivity newGoods(PurchaseOrderCreateActivity order) {
        order.findViewById(R.id.btn_create).performClick();
        CreateGoodsActivity goods = follow(order, CreateGoodsActivity.class);
        waitFor(() -> goods.colorAndSizeAndNumbers.size() > 0);
        return goods;
    }

    /** Category 女装-连衣裙 (the picker's answer), a typed style number and the prices. */
    static void fill(CreateGoodsActivity goods, String number, String cost, String sale) {
        answer(goods, R.id.tv_choose_category, "category", "{\"first\":\"女装\",\"second\":\"连衣裙\"}");
        goods.findViewById(R.id.rb_custom_item).performClick();
        ((EditText) goods.findViewById(R.id.et_item_number)).setText(number);
        ((EditText) goods.findViewById(R.id.et_cost_price)).setText(cost);
        ((EditText) goods.findViewById(R.id.et_sell_price)).setText(sale);
    }

    /** A new style with the default colour and size, one piece, handed back to the order. */
    static void addGoods(PurchaseOrderCreateActivity order, String number, String cost) {
        CreateGoodsActivity goods = newGoods(order);
        fill(goods, number, cost, "99");
        goods.findViewById(R.id.btn_confirm).performClick();
        back(goods, order);
        waitFor(() -> view(root(order), "款号：" + number) != null);
    }

    /** A style of the account already in stock in its first shop: the default colour and size, barcode number+"1". */
    static JsonObject stockedStyle(long accountId, String number, int stock) {
        JsonObject style = Json.GSON.fromJson("{\"name\":\"衬衫\",\"article_number\":\"\",\"firstCategory\":\"女装\",\"secondCategory\":\"衬衫\","
                + "\"costPrice\":40,\"salePrice\":80,\"originalSalePrice\":80,\"remark\":\"\",\"pictures\":[]}", JsonObject.class);
        style.addProperty("accountId", accountId);
        style.addProperty("style_number", number);
        Store.insert("style", style).addProperty("styleId", style.get("id").getAsLong());
        long shopId = Store.first("shop", x -> x.get("account_id").getAsLong() == accountId).get("id").getAsLong();
        Stock.add(accountId, shopId, style.get("id").getAsLong(), number + "1", "均色", "均码", stock);
        return style;
    }

    /** A saved draft (status 1) of the account's first shop, as the order list hands it on (BrowsePurchaseOrder JSON). */
    static String draft(long accountId, JsonObject... details) {
        JsonObject shop = Store.first("shop", x -> x.get("account_id").getAsLong() == accountId);
        JsonObject order = Json.GSON.fromJson("{\"status\":1,\"purchaseAmount\":0,\"purchaseCost\":0,\"orderType\":1,\"supplierId\":null}", JsonObject.class);
        order.addProperty("account_id", accountId);
        order.add("shopId", shop.get("id"));
        order.addProperty("createdTime", Json.now());
        Store.insert("purchase_order", order).add("purchaseOrderId", order.get("id"));
        for (JsonObject d : details) {
            d.addProperty("accountId", accountId);
            d.add("purchaseOrderId", order.get("id"));
            Store.insert("purchase_detail", d);
            order.addProperty("purchaseAmount", order.get("purchaseAmount").getAsInt() + d.get("purchaseAmount").getAsInt());
        }
        return "{\"purchaseOrderEntity\":" + order + ",\"shop_name\":\"" + shop.get("shopName").getAsString() + "\",\"supplier_name\":\"\"}";
    }

    static JsonObject line(JsonObject style, String barCode, int amount, int type) {
        JsonObject d = Json.GSON.fromJson("{\"color\":\"均色\",\"size\":\"均码\"}", JsonObject.class);
        d.add("styleId", style.get("id"));
        d.addProperty("barCode", barCode);
        d.addProperty("purchaseAmount", amount);
        d.addProperty("purchaseType", type);
        return d;
    }

    /** The order screen as the order list opens it (J2: isNewCreated false, browsePurchaseOrder). */
    static PurchaseOrderCreateActivity openOrder(String browsePurchaseOrder) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PurchaseOrderCreateActivity.class);
        intent.putExtra("isNewCreated", false);
        intent.putExtra("browsePurchaseOrder", browsePurchaseOrder);
        return Robolectric.buildActivity(PurchaseOrderCreateActivity.class, intent).setup().get();
    }

    static List<String> lines(long accountId) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : Store.where("purchase_detail", d -> d.get("accountId").getAsLong() == accountId)) {
            out.add(d.get("barCode").getAsString() + " " + d.get("color").getAsString() + d.get("size").getAsString()
                    + " x" + d.get("purchaseAmount").getAsInt() + " type" + d.get("purchaseType").getAsInt());
        }
        return out;
    }

    static JsonArray config(long accountId, String key) {
        return Store.first("basic_config", c -> c.get("account_id").getAsLong() == accountId).getAsJsonArray(key);
    }

    static List<String> names(JsonArray tree, int groupId) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : tree) if (e.getAsJsonObject().get("group_id").getAsInt() == groupId) out.add(e.getAsJsonObject().get("name").getAsString());
        return out;
    }

    @Test
    public void manageColours() {
        long accountId = startUp().get("id").getAsLong();
        SizeManageActivity screen = menu(SizeManageActivity.class, 53);
        assertTrue(texts(root(screen)).contains("颜色管理"));
        // a new group, a colour in it, a renamed and a removed colour
        waitFor(() -> view(root(screen), "纯色") != null);
        ((EditText) screen.findViewById(R.id.et_add)).setText("牛仔");
        screen.findViewById(R.id.btn_add).performClick();
        row(screen, R.id.rv_manage, "牛仔").findViewById(R.id.iv_add).performClick();
        Dialog add = dialog();
        ((EditText) add.findViewById(R.id.et_input)).setText("浅蓝");
        ok(add);
        row(screen, R.id.rv_manage, "黑色").performClick();
        row(screen, R.id.rv_manage, "黑色").findViewById(R.id.iv_edit).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.et_input)).setText("藏青");
        ok(edit);
        row(screen, R.id.rv_manage, "白色").performClick();
        row(screen, R.id.rv_manage, "白色").findViewById(R.id.iv_delete).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        ok(dialog());
        assertTrue(screen.isFinishing());

        JsonArray colors = config(accountId, "color");
        assertEquals(List.of("颜色", "纯色", "花色", "条纹", "牛仔"), names(colors, 0));
        assertEquals(List.of("红色", "黄色", "绿色", "蓝色", "紫色", "藏青"), names(colors, 2));
        assertEquals(List.of("浅蓝"), names(colors, 5));
    }

    @Test
    public void renameAttributes() {
        long accountId = startUp().get("id").getAsLong();
        ChangeAttrActivity screen = menu(ChangeAttrActivity.class, 55);
        ((EditText) screen.findViewById(R.id.tie_color)).setText("款色");
        ((EditText) screen.findViewById(R.id.tie_color_default)).setText("通色");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("重启应用"));
        assertEquals("通色", MySharePreference.getAttr().get("defaultColor"));
        assertEquals("款色", names(config(accountId, "color"), 0).get(0));
        assertEquals(List.of("通色"), names(config(accountId, "color"), 1));

        // after the restart the menu and the picker use the new names; the renamed default still excludes the rest
        restart();
        assertEquals("款色管理", AllUserPermissionItem.getInstance().getUserPermissionItem(53).getName());
        ChooseColorAndSizeActivity picker = Robolectric.buildActivity(ChooseColorAndSizeActivity.class).setup().get();
        assertTrue(texts(root(picker)).contains("选择款色与尺码"));
        row(picker, R.id.categroy_right, "红色").performClick();
        row(picker, R.id.categroy_right, "通色").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[\"通色\"]", shadowOf(picker).getResultIntent().getStringExtra("color"));
    }

    @Test
    public void pickColoursAndSizes() {
        startUp();
        ChooseColorAndSizeActivity picker = Robolectric.buildActivity(ChooseColorAndSizeActivity.class).setup().get();
        row(picker, R.id.categroy_right, "红色").performClick();
        row(picker, R.id.categroy_right, "黑色").performClick();
        row(picker, R.id.size_right, "S").performClick();
        row(picker, R.id.size_right, "均码").performClick();
        row(picker, R.id.size_right, "M").performClick();
        row(picker, R.id.size_right, "L").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[\"红色\",\"黑色\"]", shadowOf(picker).getResultIntent().getStringExtra("color"));
        assertEquals("[\"M\",\"L\"]", shadowOf(picker).getResultIntent().getStringExtra("size"));

        picker.findViewById(R.id.tv_title_size).performClick();
        assertEquals(52, shadowOf(picker).getNextStartedActivity().getIntExtra("activity_id", 0));
    }

    @Test
    public void pickCategory() {
        startUp();
        ChooseCategoryActivity picker = Robolectric.buildActivity(ChooseCategoryActivity.class).setup().get();
        row(picker, R.id.categroy_right, "衬衫").performClick();
        row(picker, R.id.categroy_right, "连衣裙").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("{\"first\":\"女装\",\"second\":\"连衣裙\"}", shadowOf(picker).getResultIntent().getStringExtra("category"));

        picker.findViewById(R.id.tv_title_category).performClick();
        assertEquals(51, shadowOf(picker).getNextStartedActivity().getIntExtra("activity_id", 0));
    }

    @Test
    public void createGoods() throws Exception {
        long accountId = startUp().get("id").getAsLong();
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        fill(goods, "ly01", "50", "99");
        answer(goods, R.id.mb_choose_color_size, "color", "[\"红色\",\"黑色\"]", "size", "[\"S\",\"M\"]");
        row(goods, R.id.rv_size, "S").findViewById(R.id.btn_add).performClick();
        row(goods, R.id.rv_size, "S").findViewById(R.id.btn_add).performClick();
        File picture = File.createTempFile("goods", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        goods.productPictureToShows.add(new ProductPictureToShow(false, false, "", picture.getPath(), false));
        goods.findViewById(R.id.btn_confirm).performClick();
        back(goods, order);
        waitFor(() -> view(root(order), "款号：LY01") != null);
        assertTrue(texts(root(order)).contains("总计：6件  300.0元"));

        JsonObject style = Store.first("style", x -> x.get("accountId").getAsLong() == accountId);
        assertEquals("连衣裙", style.get("name").getAsString());
        assertEquals("女装", style.get("firstCategory").getAsString());
        String url = style.getAsJsonArray("pictures").get(0).getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        assertEquals(List.of("LY012 红色S x3 type1", "LY013 红色M x1 type1", "LY014 黑色S x1 type1", "LY015 黑色M x1 type1"), lines(accountId));
        assertEquals(4, Store.where("product", p -> p.get("styleId").getAsLong() == style.get("id").getAsLong()
                && p.get("stockAmount").getAsInt() == 0).size());
    }

    @Test
    public void defaultColourAndSizeWhenNoneChosen() {
        long accountId = startUp().get("id").getAsLong();
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        assertTrue(texts(root(goods)).containsAll(List.of("均色", "均码", "1")));
        fill(goods, "LY03", "40", "80");
        goods.findViewById(R.id.btn_confirm).performClick();
        back(goods, order);
        waitFor(() -> view(root(order), "数量：1") != null);
        assertEquals(List.of("LY031 均色均码 x1 type1"), lines(accountId));
    }

    @Test
    public void restockExistingStyle() {
        long accountId = startUp().get("id").getAsLong();
        stockedStyle(accountId, "LY02", 5);
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        fill(goods, "LY02", "40", "80");
        goods.findViewById(R.id.btn_confirm).performClick();
        Dialog offer = dialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("款号重复，是否进行补货？"));
        ok(offer);
        ProductCreateAgainActivity restock = follow(goods, ProductCreateAgainActivity.class);
        assertTrue(texts(root(restock)).contains("库存：5"));
        answer(restock, R.id.mb_choose_color_size, "color", "[]", "size", "[\"XL\"]");
        row(restock, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        restock.findViewById(R.id.btn_confirm).performClick();
        back(restock, goods);
        back(goods, order);
        waitFor(() -> view(root(order), "数量：3") != null);
        assertTrue(view(root(order), "补") != null);
        assertEquals(List.of("LY021 均色均码 x2 type2", "LY022 均色XL x1 type1"), lines(accountId));
    }

    @Test
    public void editRestockedLine() {
        long accountId = startUp().get("id").getAsLong();
        JsonObject style = stockedStyle(accountId, "LY05", 5);
        PurchaseOrderCreateActivity order = openOrder(draft(accountId, line(style, "LY051", 2, 2)));
        row(order, R.id.rv_product, "款号：LY05").findViewById(R.id.btn_modify).performClick();
        CreateGoodsActivityRe edit = follow(order, CreateGoodsActivityRe.class);
        row(edit, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        ok(dialog());
        back(edit, order);
        waitFor(() -> view(root(order), "数量：3") != null);
        assertEquals(List.of("LY051 均色均码 x3 type2"), lines(accountId));
    }
}
