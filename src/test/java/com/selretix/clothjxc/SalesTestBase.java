package com.selretix.clothjxc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.bean.PermissionItemEntity;
import com.selretix.clothjxc.utils.MySharePreference;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.Stock;
import stubserver.Store;

/** Sales and customer tests: a signed-in shop with goods on the server, and the scanner answered as the device would. */
public abstract class SalesTestBase extends AppTestBase {
    long account, shop, user;

    /** An owner signed in, with what MainActivity's start-up saves from permissionbytokenV3. */
    void signIn() {
        account = signedInAccount(30).get("id").getAsLong();
        shop = Store.first("shop", s -> s.get("account_id").getAsLong() == account).get("id").getAsLong();
        JsonObject u = Store.first("user", x -> x.get("account_id").getAsLong() == account);
        user = u.get("id").getAsLong();
        Gson gson = new Gson();
        MySharePreference.setAttr("{\"color\":\"颜色\",\"defaultColor\":\"均色\",\"size\":\"尺码\",\"defaultSize\":\"均码\"}");
        AllUserPermissionItem p = new AllUserPermissionItem();
        p.setAccount_id(String.valueOf(account));
        p.setUser_id(String.valueOf(user));
        p.setAccount_name("测试服装店");
        p.setCost_permission(1);
        p.setChangeSalePrice(1);
        p.setShopPermissionItems(gson.fromJson(u.get("shopPermissionItems"), new TypeToken<ArrayList<ShopPermissionItem>>() {}.getType()));
        p.setUserInfos(gson.fromJson("[{\"id\":" + user + ",\"name\":\"老板\"}]", new TypeToken<ArrayList<UserInfo>>() {}.getType()));
        p.setUserPermissionItems(gson.fromJson(u.get("permission"), new TypeToken<ArrayList<PermissionItem>>() {}.getType()),
                gson.fromJson(gson.toJson(Store.all("permission_item_entity")), new TypeToken<ArrayList<PermissionItemEntity>>() {}.getType()));
        MySharePreference.setAllPermission(p);
    }

    /** A style (as the goods screens store it) with one barcode stocked in the shop. */
    long goods(String number, String name, int price, int tagPrice, String barCode, int stock) {
        JsonObject s = new JsonObject();
        s.addProperty("accountId", account);
        s.addProperty("name", name);
        s.addProperty("style_number", number);
        s.addProperty("article_number", number);
        s.addProperty("firstCategory", "女装");
        s.addProperty("secondCategory", "T恤");
        s.addProperty("costPrice", price / 2);
        s.addProperty("salePrice", price);
        s.addProperty("originalSalePrice", tagPrice);
        s.add("pictures", new JsonArray());
        long id = Store.insert("style", s).get("id").getAsLong();
        s.addProperty("styleId", id);
        Stock.add(account, shop, id, barCode, "红", "M", stock);
        return id;
    }

    /** Taps the scan button and answers the scanner with the code. */
    static void scan(Activity a, int button, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(button).performClick();
        Intent scanner = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
