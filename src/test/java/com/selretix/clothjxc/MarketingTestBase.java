package com.selretix.clothjxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MySharePreference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Helpers of the area F tests: goods, customers and orders made the way the other programs make them. */
public abstract class MarketingTestBase extends AppTestBase {
    /** What MainActivity's start-up saves for the screens (MainActivity is not in the build yet). */
    static void savedByStartUp(JsonObject account) {
        AllUserPermissionItem item = new AllUserPermissionItem();
        item.setAccount_id(account.get("id").getAsString());
        item.setAccount_name(account.get("account_name").getAsString());
        item.setAccount_phone(account.get("account_phone").getAsString());
        item.setRunType(account.get("run_type").getAsInt());
        item.setAddress(account.has("address") ? account.get("address").getAsString() : null);
        item.setUser_type(1);
        MySharePreference.setAllPermission(item);
        MySharePreference.setAttr("{\"color\":\"颜色\",\"size\":\"尺码\"}");
        MySharePreference.setShareProductCategory(Json.GSON.toJson(Store.all("share_product_category")));
    }

    /** A signed-in account behind the start-up, with its type and address set. */
    static JsonObject startedAccount() {
        JsonObject account = signedInAccount(30);
        account.addProperty("run_type", 1);
        account.addProperty("address", "云南省昆明市官渡区");
        savedByStartUp(account);
        return account;
    }

    static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    /** A style of the account with one SKU per size in its first shop (as the goods screens make them). */
    static JsonObject style(JsonObject account, String name, String first, String second, int stock, String... sizes) {
        JsonObject style = new JsonObject();
        style.addProperty("accountId", id(account));
        style.addProperty("name", name);
        style.addProperty("style_number", "K" + (Store.all("style").size() + 1));
        style.addProperty("firstCategory", first);
        style.addProperty("secondCategory", second);
        style.addProperty("costPrice", 80);
        style.addProperty("salePrice", 199);
        style.add("pictures", new JsonArray());
        Store.insert("style", style);
        style.addProperty("styleId", id(style));
        long shop = id(Store.first("shop", s -> s.get("account_id").getAsLong() == id(account)));
        for (String size : sizes) {
            Stock.add(id(account), shop, id(style), style.get("style_number").getAsString() + size, "黑", size, stock);
        }
        return style;
    }

    static JsonObject customer(JsonObject account, String name, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("accountId", id(account));
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("createTime", Json.now());
        return Store.insert("customer", c);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent menu(Class<?> screen, int menuId) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("isNewCreated", true).putExtra("activity_id", menuId);
    }

    /** Waits for the list to show at least n rows and returns it. */
    static RecyclerView rows(Activity a, int rvId, int n) {
        RecyclerView rv = a.findViewById(rvId);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() >= n && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    static void click(RecyclerView rv, int row, int viewId) {
        rv.getChildAt(row).findViewById(viewId).performClick();
    }

    /** Waits for a shown dialog whose texts contain the text. */
    static Dialog dialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && String.join("|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** Hands the chooser's result back to the screen that started it. */
    static void returnResult(Activity from, Activity chooser) {
        waitFor(chooser::isFinishing);
        shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
