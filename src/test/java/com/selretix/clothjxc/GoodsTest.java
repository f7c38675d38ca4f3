/*
 * Drives the goods screens through Robolectric against the stub server's Store: the colour
 * manager, the attribute-rename screen, the colour/size and category pickers, and creating,
 * restocking and editing a style from a purchase order. Each test signs in an account, works the
 * UI with inherited helpers, then reads back the Store rows the server wrote (basic_config trees,
 * purchase_detail lines, style and product rows). The static helpers turn those rows into short
 * strings or name lists, so one assertion can compare a whole result.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.Store;

/** Categories, sizes and colours; attribute names; the pickers; create and restock goods. */
public class GoodsTest extends PurchaseTestBase {

    /**
     * Each purchase_detail row of the account becomes "barcode colour+size xamount typeN", in the
     * order Store.where yields them; e.g. barCode LY012, color 红色, size S, amount 3, type 1 gives
     * "LY012 红色S x3 type1". The tests compare whole lists, so that order matters.
     */
    static List<String> lines(long accountId) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : Store.where("purchase_detail", d -> d.get("accountId").getAsLong() == accountId)) {
            out.add(d.get("barCode").getAsString() + " " + d.get("color").getAsString() + d.get("size").getAsString()
                    + " x" + d.get("purchaseAmount").getAsInt() + " type" + d.get("purchaseType").getAsInt());
        }
        return out;
    }

    /**
     * The attribute array under key (such as "color") in the account's first basic_config row.
     */
    static JsonArray config(long accountId, String key) {
        return Store.first("basic_config", c -> c.get("account_id").getAsLong() == accountId).getAsJsonArray(key);
    }

    /**
     * Attribute trees are flat: entries with group_id 0 are the groups, and every other entry
     * names its group's id in group_id. Returns the names under groupId in array order, so
     * names(tree, 0) lists the groups.
     */
    static List<String> names(JsonArray tree, int groupId) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : tree) if (e.getAsJsonObject().get("group_id").getAsInt() == groupId) out.add(e.getAsJsonObject().get("name").getAsString());
        return out;
    }

    @Test
    public void manageColours() {
        long accountId = id(signedInAccount(30));
        // Menu item 53 opens SizeManageActivity as the colour manager.
        SizeManageActivity screen = fromMenu(53, SizeManageActivity.class);
        assertTrue(texts(root(screen)).contains("颜色管理"));
        // a new group, a colour in it, a renamed and a removed colour
        waitFor(() -> shows(screen, "纯色"));
        type(screen, R.id.et_add, "牛仔");
        screen.findViewById(R.id.btn_add).performClick();
        // The add icon on a group row opens an input dialog for a new colour inside that group.
        row(screen, R.id.rv_manage, "牛仔").findViewById(R.id.iv_add).performClick();
        AlertDialog add = dialog();
        type(add, R.id.et_input, "浅蓝");
        pressOk(add);
        row(screen, R.id.rv_manage, "黑色").performClick();
        row(screen, R.id.rv_manage, "黑色").findViewById(R.id.iv_edit).performClick();
        AlertDialog edit = dialog();
        type(edit, R.id.et_input, "藏青");
        pressOk(edit);
        row(screen, R.id.rv_manage, "白色").performClick();
        row(screen, R.id.rv_manage, "白色").findViewById(R.id.iv_delete).performClick();
        // Save asks for confirmation; only after OK does the screen finish with the new tree
        // stored.
        screen.findViewById(R.id.btn_save).performClick();
        pressOk(dialog());
        assertTrue(screen.isFinishing());

        JsonArray colors = config(accountId, "color");
        // The new group is appended last; its colour 浅蓝 sits under group id 5, so the appended
        // group got that id.
        assertEquals(List.of("颜色", "纯色", "花色", "条纹", "牛仔"), names(colors, 0));
        // 白色 is gone and the renamed colour is listed as 藏青.
        assertEquals(List.of("红色", "黄色", "绿色", "蓝色", "紫色", "藏青"), names(colors, 2));
        assertEquals(List.of("浅蓝"), names(colors, 5));
    }

    @Test
    public void deleteEveryColourGroup() {
        signedInAccount(30);
        SizeManageActivity screen = fromMenu(53, SizeManageActivity.class);
        // Deleting a group takes its colours with it: with all four groups gone, the list holds no
        // rows at all.
        for (String group : List.of("颜色", "纯色", "花色", "条纹")) row(screen, R.id.rv_manage, group).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, dataCount(screen, R.id.rv_manage));
    }

    @Test
    public void manageRowsKeepTheirControlsAfterScrolling() {
        long accountId = id(signedInAccount(30));
        post("/api/Account/get_basic_config");
        JsonArray colors = config(accountId, "color");
        // Flags the first colour entry as default; the checkbox checked at the end must be shown
        // for the default colour 均色.
        colors.get(0).getAsJsonObject().addProperty("set_default", true);
        // Adds 75 groups (ids 100 to 174), each with one colour whose id is the group id times
        // 1000: 150 rows, which with the 17 seeded ones gives the 167 rows waited for.
        for (int i = 100; i < 175; i++) {
            colors.add(Json.GSON.fromJson("{\"name\":\"组" + i + "\",\"group_id\":0,\"id\":" + i + "}", JsonObject.class));
            colors.add(Json.GSON.fromJson("{\"name\":\"色" + i + "\",\"group_id\":" + i + ",\"id\":" + i * 1000 + "}", JsonObject.class));
        }
        SizeManageActivity screen = fromMenu(53, SizeManageActivity.class);
        RecyclerView rows = waitForRows(screen, R.id.rv_manage, 167);
        // Scrolling to the end makes the RecyclerView rebind recycled row views; any bound row
        // that has an add icon (group rows; colour rows have none) must still show it.
        scrollToEnd(rows, 167);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View add = rows.getChildAt(i).findViewById(R.id.iv_add);
            assertTrue(add == null || add.getVisibility() == View.VISIBLE);
        }
        // Back at the top, the recycled view bound to 均色 must still show its default checkbox.
        rows.scrollBy(0, -100_000);
        assertEquals(View.VISIBLE, row(screen, R.id.rv_manage, "均色").findViewById(R.id.cb_default).getVisibility());
    }

    @Test
    public void renameAttributes() {
        long accountId = id(signedInAccount(30));
        // Menu item 55 opens the screen that renames the colour attribute and the default colour.
        ChangeAttrActivity screen = fromMenu(55, ChangeAttrActivity.class);
        type(screen, R.id.tie_color, "款色");
        type(screen, R.id.tie_color_default, "通色");
        // a change the server turns away (an error page for a stale sign-in) is not kept on the phone
        String token = MySharePreference.getToken(), kept = MySharePreference.getAttr().get("defaultColor");
        MySharePreference.updateToken("stale");
        screen.findViewById(R.id.btn_confirm).performClick();
        // Lets the failed request finish before checking that nothing was saved locally.
        settle();
        assertEquals(kept, MySharePreference.getAttr().get("defaultColor"));
        MySharePreference.updateToken(token);
        screen.findViewById(R.id.btn_confirm).performClick();
        // Success is reported with a dialog asking for an app restart, and the new names are then
        // both in the preferences and in the server's tree.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("重启应用"));
        assertEquals("通色", MySharePreference.getAttr().get("defaultColor"));
        assertEquals("款色", names(config(accountId, "color"), 0).get(0));
        // The default colour is the only entry of group 1.
        assertEquals(List.of("通色"), names(config(accountId, "color"), 1));

        // after the restart the menu and the picker use the new names; the renamed default still excludes the rest
        CreateGoodsActivity goods = newGoods(newOrder());
        // The colour manager's menu entry (item 53) now carries the renamed attribute.
        assertEquals("款色管理", AllUserPermissionItem.getInstance().getUserPermissionItem(53).getName());
        ChooseColorAndSizeActivity picker = tapTo(goods, R.id.mb_choose_color_size, ChooseColorAndSizeActivity.class);
        assertTrue(texts(root(picker)).contains("选择款色与尺码"));
        // Picking a colour and then the default leaves only the default in the result: choosing 通色
        // drops 红色.
        row(picker, R.id.categroy_right, "红色").performClick();
        row(picker, R.id.categroy_right, "通色").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[\"通色\"]", shadowOf(picker).getResultIntent().getStringExtra("color"));
    }

    @Test
    public void pickColoursAndSizes() {
        signedInAccount(30);
        ChooseColorAndSizeActivity picker = tapTo(newGoods(newOrder()), R.id.mb_choose_color_size, ChooseColorAndSizeActivity.class);
        // Sizes S, 均码, M, L are tapped in turn, yet the result holds only M and L: choosing 均码
        // drops S, and choosing M drops 均码, while the two ordinary colours both stay.
        row(picker, R.id.categroy_right, "红色").performClick();
        row(picker, R.id.categroy_right, "黑色").performClick();
        row(picker, R.id.size_right, "S").performClick();
        row(picker, R.id.size_right, "均码").performClick();
        row(picker, R.id.size_right, "M").performClick();
        row(picker, R.id.size_right, "L").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[\"红色\",\"黑色\"]", shadowOf(picker).getResultIntent().getStringExtra("color"));
        assertEquals("[\"M\",\"L\"]", shadowOf(picker).getResultIntent().getStringExtra("size"));

        // The size title opens the attribute manager with activity_id 52; the category title uses
        // 51.
        picker.findViewById(R.id.tv_title_size).performClick();
        assertEquals(52, shadowOf(picker).getNextStartedActivity().getIntExtra("activity_id", 0));
    }

    @Test
    public void pickCategory() {
        signedInAccount(30);
        ChooseCategoryActivity picker = tapTo(newGoods(newOrder()), R.id.tv_choose_category, ChooseCategoryActivity.class);
        // Only one category is kept: the second tap replaces the first, and the result carries its
        // first-level category too.
        row(picker, R.id.categroy_right, "衬衫").performClick();
        row(picker, R.id.categroy_right, "连衣裙").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("{\"first\":\"女装\",\"second\":\"连衣裙\"}", shadowOf(picker).getResultIntent().getStringExtra("category"));

        picker.findViewById(R.id.tv_title_category).performClick();
        assertEquals(51, shadowOf(picker).getNextStartedActivity().getIntExtra("activity_id", 0));
    }

    @Test
    public void createGoods() throws Exception {
        long accountId = id(signedInAccount(30));
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        // The style number is typed in lower case; the order later shows it upper-cased as LY01.
        fill(goods, "ly01", "50", "99");
        goods.findViewById(R.id.mb_choose_color_size).performClick();
        // The picker answers with two colours and two sizes, giving four lines of one piece each.
        answerStarted(goods, ChooseColorAndSizeActivity.class, "color", "[\"红色\",\"黑色\"]", "size", "[\"S\",\"M\"]");
        // Two taps raise the 红色S line from 1 to 3, so the order holds 3 + 1 + 1 + 1 = 6 pieces,
        // and 6 × 50 = 300.0.
        row(goods, R.id.rv_size, "S").findViewById(R.id.btn_add).performClick();
        row(goods, R.id.rv_size, "S").findViewById(R.id.btn_add).performClick();
        // A three-byte file is attached straight to the screen's picture list; it is downloaded
        // back from the stored URL to prove the upload.
        File picture = File.createTempFile("goods", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        goods.productPictureToShows.add(new ProductPictureToShow(false, false, "", picture.getPath(), false));
        goods.findViewById(R.id.btn_confirm).performClick();
        returnResult(order, goods);
        waitFor(() -> shows(order, "款号：LY01"));
        assertTrue(texts(root(order)).contains("总计：6件  300.0元"));

        JsonObject style = Store.first("style", x -> x.get("accountId").getAsLong() == accountId);
        // No category was picked in this test, yet the style is stored as 连衣裙 under 女装.
        assertEquals("连衣裙", style.get("name").getAsString());
        assertEquals("女装", style.get("firstCategory").getAsString());
        String url = style.getAsJsonArray("pictures").get(0).getAsString();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // Barcodes are the upper-cased style number followed by a running digit from 2 (LY012 to
        // LY015), in colour then size order; new goods lines are type 1.
        assertEquals(List.of("LY012 红色S x3 type1", "LY013 红色M x1 type1", "LY014 黑色S x1 type1", "LY015 黑色M x1 type1"), lines(accountId));
        // One product row per colour and size pair, each starting at zero stock.
        assertEquals(4, Store.where("product", p -> p.get("styleId").getAsLong() == id(style)
                && p.get("stockAmount").getAsInt() == 0).size());
    }

    @Test
    public void defaultColourAndSizeWhenNoneChosen() {
        long accountId = id(signedInAccount(30));
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        // With no picker used, the screen starts with a single 均色 均码 line of quantity 1.
        assertTrue(texts(root(goods)).containsAll(List.of("均色", "均码", "1")));
        fill(goods, "LY03", "40", "80");
        goods.findViewById(R.id.btn_confirm).performClick();
        returnResult(order, goods);
        waitFor(() -> shows(order, "数量：1"));
        assertEquals(List.of("LY031 均色均码 x1 type1"), lines(accountId));
    }

    @Test
    public void restockExistingStyle() {
        long accountId = id(signedInAccount(30));
        // An existing style LY02 with 5 in stock, which the restock screen shows.
        stockedStyle(accountId, "LY02", 5);
        PurchaseOrderCreateActivity order = newOrder();
        CreateGoodsActivity goods = newGoods(order);
        fill(goods, "LY02", "40", "80");
        goods.findViewById(R.id.btn_confirm).performClick();
        AlertDialog offer = dialog();
        // Reusing an existing style number offers a restock instead of creating a second style.
        assertTrue(texts(offer.getWindow().getDecorView()).contains("款号重复，是否进行补货？"));
        pressOk(offer);
        Intent start = waitForStart(goods);
        // Receivers registered before the restock screen opens, so that closing it can be checked
        // to leave none of its own behind.
        List<BroadcastReceiver> before = receivers();
        ActivityController<ProductCreateAgainActivity> restocking = controller(start, ProductCreateAgainActivity.class);
        ProductCreateAgainActivity restock = restocking.get();
        assertTrue(texts(root(restock)).contains("库存：5"));
        restock.findViewById(R.id.mb_choose_color_size).performClick();
        // The picker adds size XL and no colour, giving a new 均色XL line next to the existing 均色均码
        // line.
        answerStarted(restock, ChooseColorAndSizeActivity.class, "color", "[]", "size", "[\"XL\"]");
        row(restock, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        // While offline the confirm fails with a network-error toast and the button is enabled
        // again, so the second tap can resubmit.
        offline(() -> {
            restock.findViewById(R.id.btn_confirm).performClick();
            waitFor(() -> restock.findViewById(R.id.btn_confirm).isEnabled());
        });
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        restock.findViewById(R.id.btn_confirm).performClick();
        returnResult(goods, restock);
        returnResult(order, goods);
        waitFor(() -> shows(order, "数量：3"));
        assertTrue(shows(order, "补"));
        // The existing barcode is restocked as type 2 with 2 pieces, the new size gets the next
        // barcode LY022 as type 1; the order shows 2 + 1 = 3 and is marked 补.
        assertEquals(List.of("LY021 均色均码 x2 type2", "LY022 均色XL x1 type1"), lines(accountId));
        closeLeavesNoReceiver(restocking, before);
    }

    @Test
    public void editRestockedLine() {
        long accountId = id(signedInAccount(30));
        JsonObject style = stockedStyle(accountId, "LY05", 5);
        // A draft order with one restock line on barcode LY051.
        draft(accountId, line(style, "LY051", 2, 2));
        // Menu item 12 lists purchase orders, the draft among them.
        BrowsePurchaseOrderActivity drafts = fromMenu(12, BrowsePurchaseOrderActivity.class);
        row(drafts, R.id.rv_purchase_order, "草稿").findViewById(R.id.btn_browse).performClick();
        PurchaseOrderCreateActivity order = follow(drafts, PurchaseOrderCreateActivity.class);
        row(order, R.id.rv_product, "款号：LY05").findViewById(R.id.btn_modify).performClick();
        CreateGoodsActivityRe edit = follow(order, CreateGoodsActivityRe.class);
        row(edit, R.id.rv_size, "均码").findViewById(R.id.btn_add).performClick();
        edit.findViewById(R.id.btn_confirm).performClick();
        // Cancelling the confirmation must leave the screen open with its confirm button enabled
        // again.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(edit.findViewById(R.id.btn_confirm).isEnabled());
        edit.findViewById(R.id.btn_confirm).performClick();
        pressOk(dialog());
        returnResult(order, edit);
        waitFor(() -> shows(order, "数量：3"));
        // One tap on the add button took the existing line to 3 while it stayed a restock line
        // (type 2).
        assertEquals(List.of("LY051 均色均码 x3 type2"), lines(accountId));
    }
}
