package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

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
}
