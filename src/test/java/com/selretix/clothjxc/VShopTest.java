package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stubserver.AccountApi;
import stubserver.Store;

/** Issue 13: virtual shops, shared goods, share-goods and mini-program orders, the mini-program shop. */
public class VShopTest extends MarketingTestBase {

    @Test
    public void manageVirtualShops() {
        startedAccount();
        ActivityController<VShopActivity> list = Robolectric.buildActivity(VShopActivity.class, menu(VShopActivity.class, 93)).setup();
        ((MaterialToolbar) list.get().findViewById(R.id.mtb)).getMenu().performIdentifierAction(R.id.create, 0);
        CreateVShopActivity create = follow(list.get(), CreateVShopActivity.class);
        create.findViewById(R.id.tv_choose_category).performClick();
        ChooseShareCategoryActivity categories = follow(create, ChooseShareCategoryActivity.class);
        click(rows(categories, R.id.rv_share_category, 1), 0, R.id.tv_category_name);
        returnResult(create, categories);
        assertEquals("女装", ((EditText) create.findViewById(R.id.tie_shop_name)).getText().toString());
        ((EditText) create.findViewById(R.id.tie_shop_remark)).setText("春季上新");
        ((CheckBox) create.findViewById(R.id.cb_launch)).setChecked(true);
        create.findViewById(R.id.btn_add).performClick();
        waitFor(create::isFinishing);

        list.pause().resume();
        RecyclerView rv = rows(list.get(), R.id.rv_vShop, 1);
        assertEquals("[名称：女装, 状态：上线, 类别：女装, 商品数量0, 修改, 删除, 查看商品]", texts(rv.getChildAt(0)).toString());
        click(rv, 0, R.id.btn_modify);
        CreateVShopActivity edit = follow(list.get(), CreateVShopActivity.class);
        ((EditText) edit.findViewById(R.id.tie_shop_name)).setText("女装精品店");
        edit.findViewById(R.id.btn_add).performClick();
        waitFor(edit::isFinishing);
        JsonObject vshop = Store.all("vshop").get(0);
        assertEquals("女装精品店", vshop.get("name").getAsString());
        assertEquals("春季上新", vshop.get("remark").getAsString());

        click(rv, 0, R.id.btn_delete);
        dialog("删除虚拟店铺成功");
        assertTrue(Store.all("vshop").isEmpty());
    }

    @Test
    public void browseAShopsGoods() {
        JsonObject supplier = AccountApi.createAccount("13800000002", "潮牌批发", "王老板");
        JsonObject coat = style(supplier, "风衣", "女装", "外套", 5, "S", "M");
        share(coat, 2, 159, 20);
        JsonObject me = startedAccount();
        vshop(me, "女装", coat);
        VShopActivity shops = start(VShopActivity.class, menu(VShopActivity.class, 93));
        click(rows(shops, R.id.rv_vShop, 1), 0, R.id.btn_browse_product);
        BrowseVshopProductAvtivity goods = follow(shops, BrowseVshopProductAvtivity.class);
        RecyclerView rv = rows(goods, R.id.rv_product, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("风衣", "库存：10", "共享价格：159元", "销售佣金：20元")));
        click(rv, 0, R.id.btn_product_belong);
        assertTrue(texts(dialog("账户名称：潮牌批发").getWindow().getDecorView()).containsAll(Arrays.asList("联系电话：13800000002", "微信：没有")));
        click(rv, 0, R.id.btn_share_friend);
        click(rv, 0, R.id.btn_product_delete);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(Store.all("vshop_product").isEmpty());
    }

    @Test
    public void shareOwnGoods() {
        JsonObject me = startedAccount();
        style(me, "碎花裙", "女装", "连衣裙", 3, "S", "M");
        ProductShareLaunchActivity screen = start(ProductShareLaunchActivity.class, menu(ProductShareLaunchActivity.class, 94));
        RecyclerView rv = rows(screen, R.id.rv_product_list, 1);
        assertTrue(texts(rv.getChildAt(0)).containsAll(Arrays.asList("碎花裙[K1]", "客户共享", "开放共享")));
        click(rv, 0, R.id.btn_online_mall);
        AlertDialog price = (AlertDialog) dialog(R.id.tie_share_price);
        ((EditText) price.findViewById(R.id.tie_share_price)).setText("159");
        ((EditText) price.findViewById(R.id.tie_share_commission)).setText("20");
        price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

    @Test
    public void sharingNeedsTheAccountsTypeAndAddress() {
        JsonObject me = signedInAccount(30);
        waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get());
        style(me, "碎花裙", "女装", "连衣裙", 3, "S");
        ProductShareLaunchActivity screen = start(ProductShareLaunchActivity.class, menu(ProductShareLaunchActivity.class, 94));
        click(rows(screen, R.id.rv_product_list, 1), 0, R.id.btn_online_customer);
        dialog("没有设置账号类别和地址，暂时无法上架代卖商品");
        assertTrue(Store.all("share_product").isEmpty());
    }

    /** Goods reach another account's shop only while they are shared; sharing to customers reaches customers only. */
    @Test
    public void sharedGoodsAreSeenOnlyWhileShared() {
        JsonObject owner = startedAccount();
        JsonObject dress = style(owner, "碎花裙", "女装", "连衣裙", 3, "S");
        JsonObject other = AccountApi.createAccount("13800000003", "小店", "李姐");
        vshop(other, "女装", dress);
        JsonObject share = share(dress, 1, 159, 20);
        signIn(other);
        assertEquals("商品数量0", shopGoods());
        customer(owner, "李姐", "13800000003");
        assertEquals("商品数量1", shopGoods());

        signIn(owner);
        ProductShareLaunchActivity screen = start(ProductShareLaunchActivity.class, menu(ProductShareLaunchActivity.class, 94));
        RecyclerView rv = rows(screen, R.id.rv_product_list, 0);
        screen.findViewById(R.id.rb_offline).performClick();
        waitFor(() -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).contains("停止客户共享"));
        click(rv, 0, R.id.btn_offline);
        waitFor(() -> Store.get("share_product", id(share)) == null);
        signIn(other);
        assertEquals("商品数量0", shopGoods());
    }

    /** The goods count the account's shop list shows for its first shop. */
    private static String shopGoods() {
        VShopActivity shops = start(VShopActivity.class, menu(VShopActivity.class, 93));
        return ((TextView) rows(shops, R.id.rv_vShop, 1).getChildAt(0).findViewById(R.id.tv_amount)).getText().toString();
    }
}
