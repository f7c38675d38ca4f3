/*
 * Robolectric tests of virtual shops, goods shared between accounts, share-goods and mini-program
 * orders, and the mini-program shop page. MarketingTestBase helpers create the accounts, styles,
 * shares and shops. Most data goes into the stub server's Store directly or through AccountApi; a
 * screen is then opened by menu id, and the test checks its rows and the Store rows its buttons
 * change. Several tests sign in as different accounts to check what one account's sharing lets
 * another see.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.purchase.ProductPictureToShow;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Store;

/** Virtual shops, shared goods, share-goods and mini-program orders, the mini-program shop. */
public class VShopTest extends MarketingTestBase {

    /**
     * Creates a launched shop with a remark, whose name comes from the chosen share category, then
     * renames it and deletes it.
     */
    @Test
    public void manageVirtualShops() {
        startedAccount();
        ActivityController<VShopActivity> list = controller(menuIntent(93), VShopActivity.class);
        toolbarAction(list.get(), R.id.mtb, R.id.create);
        CreateVShopActivity create = follow(list.get(), CreateVShopActivity.class);
        ChooseShareCategoryActivity categories = tapTo(create, R.id.tv_choose_category, ChooseShareCategoryActivity.class);
        click(waitForRows(categories, R.id.rv_share_category, 1), 0, R.id.tv_category_name);
        returnResult(create, categories);
        // Choosing the category 女装 also fills in the shop name.
        assertEquals("女装", text(create, R.id.tie_shop_name));
        type(create, R.id.tie_shop_remark, "春季上新");
        ((CheckBox) create.findViewById(R.id.cb_launch)).setChecked(true);
        create.findViewById(R.id.btn_add).performClick();
        waitFor(create::isFinishing);

        // Pausing and resuming reloads the list so it shows the new shop.
        list.pause().resume();
        RecyclerView rv = waitForRows(list.get(), R.id.rv_vShop, 1);
        // The ticked cb_launch shows as 上线, and the new shop holds no goods yet.
        assertEquals("[名称：女装, 状态：上线, 类别：女装, 商品数量0, 修改, 删除, 查看商品]", texts(rv.getChildAt(0)).toString());
        click(rv, 0, R.id.btn_modify);
        CreateVShopActivity edit = follow(list.get(), CreateVShopActivity.class);
        type(edit, R.id.tie_shop_name, "女装精品店");
        edit.findViewById(R.id.btn_add).performClick();
        waitFor(edit::isFinishing);
        JsonObject vshop = Store.all("vshop").get(0);
        assertEquals("女装精品店", vshop.get("name").getAsString());
        // The remark was not retyped on edit and must be kept.
        assertEquals("春季上新", vshop.get("remark").getAsString());

        click(rv, 0, R.id.btn_delete);
        // Deleting shows a dialog with this text and removes the vshop row.
        dialog("删除虚拟店铺成功");
        assertTrue(Store.all("vshop").isEmpty());
    }

    /**
     * A supplier account shares its 风衣, and this account has two virtual shops holding it.
     * Browsing the first listed shop shows stock 10 (5 in each of S and M), the shared price and
     * commission, and the supplier's contact details. Deleting the goods there removes only that
     * shop's link; the link left belongs to kept, so the first row is the shop made second.
     */
    @Test
    public void browseAShopsGoods() {
        JsonObject supplier = AccountApi.createAccount("13800000002", "潮牌批发", "王老板");
        JsonObject coat = style(supplier, "风衣", "女装", "外套", 5, "S", "M");
        share(coat, 2, 159, 20);
        JsonObject me = startedAccount();
        JsonObject kept = vshop(me, "外套", coat);
        vshop(me, "女装", coat);
        VShopActivity shops = fromMenu(93, VShopActivity.class);
        click(waitForRows(shops, R.id.rv_vShop, 1), 0, R.id.btn_browse_product);
        BrowseVshopProductAvtivity goods = follow(shops, BrowseVshopProductAvtivity.class);
        RecyclerView rv = waitForRows(goods, R.id.rv_product, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("风衣", "库存：10", "共享价格：159元", "销售佣金：20元")));
        click(rv, 0, R.id.btn_product_belong);
        assertTrue(texts(dialog("账户名称：潮牌批发").getWindow().getDecorView()).containsAll(Arrays.asList("联系电话：13800000002", "微信：13800000002")));
        click(rv, 0, R.id.btn_share_friend);
        click(rv, 0, R.id.btn_product_delete);
        waitFor(() -> dataCount(rv) == 0);
        assertEquals(1, Store.all("vshop_product").size());
        assertEquals(id(kept), Store.all("vshop_product").get(0).get("vshopId").getAsLong());
    }

    /**
     * From the mall only 风衣, shared with state 2, appears. 衬衫, shared with state 1, appears once
     * the wholesaler lists this account as a linked customer and goods are fetched through the
     * supplier record, which carries linkAccountId.
     */
    @Test
    public void pickSharedGoodsIntoAShop() {
        JsonObject wholesaler = AccountApi.createAccount("13800000002", "潮牌批发", "王老板");
        share(style(wholesaler, "风衣", "女装", "外套", 5, "S"), 2, 159, 20);
        share(style(wholesaler, "衬衫", "女装", "衬衫", 5, "S"), 1, 99, 10);
        JsonObject me = startedAccount();
        vshop(me, "女装");
        supplier(id(me), "潮牌批发", "13800000002").add("linkAccountId", wholesaler.get("id"));
        ChooseShareProductActivity pick = fromMenu(95, ChooseShareProductActivity.class);
        pick.findViewById(R.id.btn_choose_from_mall).performClick();
        // Picking from the mall before a shop is chosen only shows a toast.
        assertEquals("请先选择店铺", ShadowToast.getTextOfLatestToast());
        VShopActivity shops = tapTo(pick, R.id.tv_choose_vshop, VShopActivity.class);
        RecyclerView rv = waitForRows(shops, R.id.rv_vShop, 1);
        // In pick mode the shop row offers 选择 instead of edit, delete and browse.
        assertEquals("[名称：女装, 状态：上线, 类别：女装, 商品数量0, 选择]", texts(rv.getChildAt(0)).toString());
        click(rv, 0, R.id.btn_choose);
        returnResult(pick, shops);
        assertEquals("店铺：女装", text(pick, R.id.tv_vshop));

        pick.findViewById(R.id.btn_choose_from_mall).performClick();
        RecyclerView goods = waitForRows(pick, R.id.rv_product_list, 1);
        assertEquals(1, dataCount(goods));
        assertTrue(texts(goods.getChildAt(0)).containsAll(Arrays.asList("风衣", "共享价格：159元", "上架到店铺", "联系货主")));
        click(goods, 0, R.id.btn_choose);
        dialog("挑选商品成功");
        // Picking the same goods a second time is refused with a dialog.
        click(goods, 0, R.id.btn_choose);
        dialog("该商品已在店铺中");

        customer(id(wholesaler), "测试服装店", "13900000001").add("linkAccountId", me.get("id"));
        pick.findViewById(R.id.btn_choose_from_supplier).performClick();
        chooseFrom(pick, BrowseSupplierActivity.class, R.id.rv_customer, 0);
        waitFor(() -> dataCount(goods) == 2 && texts(goods.getChildAt(0)).contains("衬衫"));
        click(goods, 0, R.id.btn_choose);
        waitFor(() -> Store.all("vshop_product").size() == 2);

        // the owner's details that come after the screen is closed show nothing
        click(goods, 0, R.id.btn_product_belong);
        pick.finish();
        settle();
        assertTrue(!texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("联系信息"));
    }

    /** Taps the button on rows 0 and 1, the second before the first one's answer (once the server has it) reaches the list. */
    static void tapTwoRowsQuickly(RecyclerView rv, int button, BooleanSupplier firstServed) throws InterruptedException {
        // Both row views are taken before any tap, so the second tap lands on the view that showed
        // row 1 even if the list shifts. firstServed is polled every 20 ms with no limit, then 200
        // ms more pass before the second tap.
        View first = row(rv, 0), second = row(rv, 1);
        first.findViewById(button).performClick();
        while (!firstServed.getAsBoolean()) Thread.sleep(20);
        Thread.sleep(200);
        second.findViewById(button).performClick();
    }

    /**
     * Quick taps on rows 0 and 1 must remove exactly those two: one vshop_product link is left,
     * and the list's only row shows what row 2 showed. The same holds when putting rows 0 and 1 on
     * the mini program: two style_launch rows appear, and the third style is the one left listed.
     */
    @Test
    public void quickTapsOnTwoRowsTakeOutTheRowsTapped() throws InterruptedException {
        JsonObject supplier = AccountApi.createAccount("13800000002", "潮牌批发", "王老板");
        JsonObject[] styles = new JsonObject[3];
        for (int i = 0; i < 3; i++) share(styles[i] = style(supplier, "款" + i, "女装", "外套", 5, "S"), 2, 159, 20);
        JsonObject me = startedAccount();
        vshop(me, "外套", styles);
        VShopActivity shops = fromMenu(93, VShopActivity.class);
        click(waitForRows(shops, R.id.rv_vShop, 1), 0, R.id.btn_browse_product);
        RecyclerView rv = waitForRows(follow(shops, BrowseVshopProductAvtivity.class), R.id.rv_product, 3);
        List<String> left = texts(row(rv, 2));
        // The server has served the first delete once the links drop from 3 to 2.
        tapTwoRowsQuickly(rv, R.id.btn_product_delete, () -> Store.all("vshop_product").size() == 2);
        waitFor(() -> Store.all("vshop_product").size() == 1 && dataCount(rv) == 1);
        assertEquals(left, texts(row(rv, 0)));

        // putting two goods on the mini program
        for (int i = 0; i < 3; i++) style(me, "衫" + i, "男装", "T恤", 4, "M");
        RecyclerView launch = waitForRows(fromMenu(82, ProductMiniProgLaunchActivity.class), R.id.rv_product_list, 3);
        List<String> unlaunched = texts(row(launch, 2));
        // Here the first tap counts as served once one style_launch row exists.
        tapTwoRowsQuickly(launch, R.id.btn_online, () -> Store.all("style_launch").size() == 1);
        waitFor(() -> Store.all("style_launch").size() == 2 && dataCount(launch) == 1);
        assertEquals(unlaunched, texts(row(launch, 0)));
    }

    /**
     * The supplier record has no linkAccountId, even though an account with its phone exists, so
     * picking from it is refused and the goods list stays empty.
     */
    @Test
    public void aSupplierWithoutAnAccountIsRefused() {
        JsonObject me = startedAccount();
        vshop(me, "女装");
        AccountApi.createAccount("13800000002", "潮牌批发", "王老板");
        supplier(id(me), "潮牌批发", "13800000002");
        ChooseShareProductActivity pick = fromMenu(95, ChooseShareProductActivity.class);
        pick.findViewById(R.id.tv_choose_vshop).performClick();
        chooseFrom(pick, VShopActivity.class, R.id.rv_vShop, 0);
        pick.findViewById(R.id.btn_choose_from_supplier).performClick();
        chooseFrom(pick, BrowseSupplierActivity.class, R.id.rv_customer, 0);
        dialog("该供应商不是扫码添加的平台账号，无法挑选其共享商品");
        assertEquals(0, dataCount(pick.findViewById(R.id.rv_product_list)));
    }

    /**
     * Sharing a style openly at 159 with commission 20 stores state 2 and the style's two
     * categories. The offline tab then shows it with 停止开放共享, and stopping deletes the
     * share_product row.
     */
    @Test
    public void shareOwnGoods() {
        JsonObject me = startedAccount();
        style(me, "碎花裙", "女装", "连衣裙", 3, "S", "M");
        ProductShareLaunchActivity screen = fromMenu(94, ProductShareLaunchActivity.class);
        RecyclerView rv = waitForRows(screen, R.id.rv_product_list, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("碎花裙[K1]", "客户共享", "开放共享")));
        click(rv, 0, R.id.btn_online_mall);
        Dialog price = dialog(R.id.tie_share_price);
        type(price, R.id.tie_share_price, "159");
        type(price, R.id.tie_share_commission, "20");
        pressOk(price);
        dialog("商品共享成功");
        JsonObject share = Store.all("share_product").get(0);
        assertEquals("[2, 159, 20, 女装, 连衣裙]", Arrays.asList(share.get("state").getAsInt(), share.get("salePrice").getAsInt(),
                share.get("commission").getAsInt(), share.get("firstCategory").getAsString(), share.get("secondCategory").getAsString()).toString());

        screen.findViewById(R.id.rb_offline).performClick();
        waitFor(() -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).contains("停止开放共享"));
        assertTrue(texts(rv.getChildAt(0)).contains("共享价格：159"));
        click(rv, 0, R.id.btn_offline);
        waitFor(() -> Store.all("share_product").isEmpty());
    }

    /**
     * The account comes from signedInAccount rather than startedAccount; the refusal names the
     * account type and address as missing, and no share is stored.
     */
    @Test
    public void sharingNeedsTheAccountsTypeAndAddress() {
        JsonObject me = signedInAccount(30);
        style(me, "碎花裙", "女装", "连衣裙", 3, "S");
        ProductShareLaunchActivity screen = fromMenu(94, ProductShareLaunchActivity.class);
        click(waitForRows(screen, R.id.rv_product_list, 1), 0, R.id.btn_online_customer);
        dialog("没有设置账号类别和地址，暂时无法上架代卖商品");
        assertTrue(Store.all("share_product").isEmpty());
    }

    /** Goods reach another account's shop only while they are shared; sharing to customers reaches customers only. */
    @Test
    public void sharedGoodsAreSeenOnlyWhileShared() {
        // The share has state 1, so the other account's shop counts it only after the owner
        // records that account as a customer with linkAccountId. It drops out again once the owner
        // stops sharing from the offline tab.
        JsonObject owner = startedAccount();
        JsonObject dress = style(owner, "碎花裙", "女装", "连衣裙", 3, "S");
        JsonObject other = AccountApi.createAccount("13800000003", "小店", "李姐");
        vshop(other, "女装", dress);
        JsonObject share = share(dress, 1, 159, 20);
        // signIn switches the login, so shopGoods reads the other account's shop list.
        signIn(other, 30);
        assertEquals("商品数量0", shopGoods());
        customer(id(owner), "李姐", "13800000003").add("linkAccountId", other.get("id"));
        assertEquals("商品数量1", shopGoods());

        signIn(owner, 30);
        ProductShareLaunchActivity screen = fromMenu(94, ProductShareLaunchActivity.class);
        RecyclerView rv = waitForRows(screen, R.id.rv_product_list, 0);
        screen.findViewById(R.id.rb_offline).performClick();
        waitFor(() -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).contains("停止客户共享"));
        click(rv, 0, R.id.btn_offline);
        waitFor(() -> Store.get("share_product", id(share)) == null);
        signIn(other, 30);
        assertEquals("商品数量0", shopGoods());
    }

    /**
     * An order of 2 × 159 = 318 in status 1 lists as 处理中. Handling first asks to confirm that it
     * only marks the order, then stores status 2.
     */
    @Test
    public void handleShareGoodsOrders() {
        JsonObject me = startedAccount();
        JsonObject dress = style(me, "碎花裙", "女装", "连衣裙", 3, "S");
        shareOrder(me, customer(id(me), "张三", "13911112222"), dress);
        BrowseShareProductOrderActivity list = fromMenu(97, BrowseShareProductOrderActivity.class);
        RecyclerView rv = waitForRows(list, R.id.rv_share_product_order, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("处理中", "销售件数：2", "销售金额：318")));
        click(rv, 0, R.id.btn_browse);
        ShareProductOrderActivity order = follow(list, ShareProductOrderActivity.class);
        waitForRows(order, R.id.rv_product_info, 1);
        assertTrue(texts(root(order)).containsAll(Arrays.asList("张三", "13911112222", "2件  318元", "碎花裙 K1S", "库存：3")));
        order.findViewById(R.id.btn_handle).performClick();
        pressOk(dialog("处理共享订单只是对订单进行标注，请自行创建零售订单。"));
        dialog("订单已标注为已处理");
        assertEquals(2, Store.all("share_product_order").get(0).get("status").getAsInt());
    }

    /** A handled order lists as done, and its detail offers no handling. */
    @Test
    public void handledShareOrderStaysHandled() {
        // The order is stored already in status 2 by changing the row shareOrder returns.
        JsonObject me = startedAccount();
        shareOrder(me, customer(id(me), "张三", "13911112222"), style(me, "碎花裙", "女装", "连衣裙", 3, "S")).addProperty("status", 2);
        BrowseShareProductOrderActivity list = fromMenu(97, BrowseShareProductOrderActivity.class);
        RecyclerView rv = waitForRows(list, R.id.rv_share_product_order, 1);
        assertTrue(texts(rv.getChildAt(0)).contains("已完成"));
        click(rv, 0, R.id.btn_browse);
        ShareProductOrderActivity order = follow(list, ShareProductOrderActivity.class);
        waitForRows(order, R.id.rv_product_info, 1); // its goods arrive later, and must not reach the next test
        assertEquals(View.GONE, order.findViewById(R.id.btn_handle).getVisibility());
    }

    /**
     * 张三's order has status 1 and saleType 1; 李四's has status 2 and saleType 2. The rb_commit tab
     * shows only 李四's, as 代卖货品. The rb_draft tab shows 张三's, whose detail lists own goods, 3
     * pieces, 467 and a coupon of 10.
     */
    @Test
    public void miniProgramOrdersByStatus() {
        JsonObject me = startedAccount();
        JsonObject zhang = customer(id(me), "张三", "13911112222");
        onlineOrder(me, zhang, 1, 1);
        onlineOrder(me, customer(id(me), "李四", "13911113333"), 2, 2);
        BrowseOnlineOrderActivity list = fromMenu(88, BrowseOnlineOrderActivity.class);
        waitForRows(list, R.id.rv_online_order, 2);
        list.findViewById(R.id.rb_commit).performClick();
        waitFor(() -> dataCount(list.findViewById(R.id.rv_online_order)) == 1);
        RecyclerView rv = waitForRows(list, R.id.rv_online_order, 1);
        assertEquals("已完成小程序订单", toolbarTitle(list, R.id.mtb_title));
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("客户名称：李四", "已完成", "代卖货品")));
        list.findViewById(R.id.rb_draft).performClick();
        waitFor(() -> texts(((RecyclerView) list.findViewById(R.id.rv_online_order)).getChildAt(0)).contains("客户名称：张三"));
        click(list.findViewById(R.id.rv_online_order), 0, R.id.btn_browse);
        OnlineOrderActivity order = follow(list, OnlineOrderActivity.class);
        assertTrue(texts(root(order)).containsAll(Arrays.asList("客户名称：张三", "货品类型：自有货品",
                "订单件数：3件", "订单金额：467元", "优惠券：10元", "订单状态：处理中")));
    }

    /**
     * The QR image must already be a bitmap, and the adapter is waited for before a picture entry
     * is added straight to accountPictures. A temp file of three bytes is uploaded; after the
     * screen is reopened, the introduction is read back and the picture's server URL must serve
     * the same three bytes.
     */
    @Test
    public void miniProgramShopHome() throws Exception {
        JsonObject me = startedAccount();
        MiniProgramHomeActivity home = fromMenu(81, MiniProgramHomeActivity.class);
        assertTrue(((ImageView) home.findViewById(R.id.iv_account_qr_code)).getDrawable() instanceof BitmapDrawable);
        waitFor(() -> home.accountPictureAdapter != null);
        type(home, R.id.et_introduce, "本店主营女装");
        home.findViewById(R.id.btn_commit_introduce).performClick();
        dialog("更新店铺介绍成功！");
        File picture = File.createTempFile("shop", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        home.accountPictures.add(new ProductPictureToShow(false, false, "", picture.getPath(), false));
        home.findViewById(R.id.btn_commit).performClick();
        dialog("店铺图片已更新");

        MiniProgramHomeActivity again = fromMenu(81, MiniProgramHomeActivity.class);
        waitForRows(again, R.id.rv_account_picture, 1);
        assertEquals("本店主营女装", text(again, R.id.et_introduce));
        String url = again.accountPictures.get(0).getPicture_from_server();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    /**
     * Putting the style on moves it out of this list and adds a style_launch row; the offline tab
     * shows it with 下架 and a visible share icon. Taking it off empties style_launch, while the
     * style row itself stays with the same id.
     */
    @Test
    public void goodsOnTheMiniProgram() {
        JsonObject me = startedAccount();
        JsonObject tee = style(me, "T恤", "男装", "T恤", 4, "M");
        ProductMiniProgLaunchActivity screen = fromMenu(82, ProductMiniProgLaunchActivity.class);
        RecyclerView rv = waitForRows(screen, R.id.rv_product_list, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("T恤[K1]", "库存：4", "销售价格：199", "上架")));
        click(rv, 0, R.id.btn_online);
        waitFor(() -> dataCount(rv) == 0);
        assertEquals(1, Store.all("style_launch").size());
        screen.findViewById(R.id.rb_offline).performClick();
        waitFor(() -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).contains("下架"));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.iv_share_friend).getVisibility());
        click(rv, 0, R.id.iv_share_line);
        click(rv, 0, R.id.btn_offline);
        waitFor(() -> Store.all("style_launch").isEmpty());
        assertEquals(id(tee), id(Store.all("style").get(0)));
    }

    /** A share-goods order as the mini program places it: two of the style in size S. */
    private static JsonObject shareOrder(JsonObject account, JsonObject customer, JsonObject style) {
        // The barcode is the style number with S added, matching the single line of two pieces at
        // 159; the row Store.insert returns is handed back, so a caller can change it, as
        // handledShareOrderStaysHandled does with status.
        JsonObject line = new JsonObject();
        line.addProperty("styleId", id(style));
        line.addProperty("barCode", style.get("style_number").getAsString() + "S");
        line.addProperty("color", "黑");
        line.addProperty("size", "S");
        line.addProperty("saleAmount", 2);
        line.addProperty("salePrice", 159);
        JsonArray details = new JsonArray();
        details.add(line);
        JsonObject order = new JsonObject();
        order.addProperty("account_id", id(account));
        order.addProperty("customerId", id(customer));
        order.addProperty("status", 1);
        order.addProperty("createTime", Json.now());
        order.add("details", details);
        return Store.insert("share_product_order", order);
    }

    /** A mini-program order (SaleOrderEntity) as the mini program places it. */
    private static void onlineOrder(JsonObject account, JsonObject customer, int status, int saleType) {
        // Every such order has 3 pieces, 467 and a coupon of 10; only the customer, status and
        // saleType differ.
        JsonObject order = new JsonObject();
        order.addProperty("accountId", id(account));
        order.addProperty("customerId", id(customer));
        order.addProperty("createTime", Json.now());
        order.addProperty("status", status);
        order.addProperty("saleType", saleType);
        order.addProperty("saleAmount", 3);
        order.addProperty("saleMoney", 467);
        order.addProperty("discountMoney", 0);
        order.addProperty("couponsDiscount", 10);
        Store.insert("online_order", order);
    }

    /** The goods count the account's shop list shows for its first shop. */
    private static String shopGoods() {
        // A fresh VShopActivity opens on each call, so the count reflects whichever account is
        // signed in at that moment.
        VShopActivity shops = fromMenu(93, VShopActivity.class);
        return ((TextView) waitForRows(shops, R.id.rv_vShop, 1).getChildAt(0).findViewById(R.id.tv_amount)).getText().toString();
    }
}
