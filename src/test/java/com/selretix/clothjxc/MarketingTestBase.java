package com.selretix.clothjxc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.utils.MySharePreference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Helpers of the area F tests: goods, customers and orders made the way the other programs make them. */
public abstract class MarketingTestBase extends AppTestBase {
    /** A signed-in account with its business type and address set. */
    static JsonObject startedAccount() {
        JsonObject account = signedInAccount(30);
        account.addProperty("run_type", 1);
        account.addProperty("address", "云南省昆明市官渡区");
        return account;
    }

    /** The intent the home menu starts, after the start-up, when the user taps the group and then its entry
     *  (scrolled to: groups 8 and 9 lie below the fold). */
    static Intent menu(int group, int entry) {
        FirstPageActivity first = firstPage();
        waitFor(() -> MySharePreference.getShareProductCategory() != null);
        RecyclerView grid = first.findViewById(R.id.rv_main_button);
        for (int id : new int[]{group, entry}) {
            List<?> items = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
            int at = 0;
            while (((UserPermissionItem) items.get(at)).getId() != id) at++;
            row(grid, at).performClick();
        }
        return waitForStart(first);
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

    /** The style put on sharing (state 1 to customers, 2 open) as ProductShareLaunchActivity does it. */
    static JsonObject share(JsonObject style, int state, int price, int commission) {
        JsonObject share = new JsonObject();
        share.addProperty("account_id", style.get("accountId").getAsLong());
        share.addProperty("styleId", id(style));
        share.addProperty("state", state);
        share.addProperty("salePrice", price);
        share.addProperty("commission", commission);
        share.addProperty("firstCategory", "女装");
        share.addProperty("secondCategory", "连衣裙");
        return Store.insert("share_product", share);
    }

    /** A virtual shop of the account with the styles picked into it. */
    static JsonObject vshop(JsonObject account, String name, JsonObject... styles) {
        JsonObject vshop = new JsonObject();
        vshop.addProperty("account_id", id(account));
        vshop.addProperty("name", name);
        vshop.addProperty("category", "女装");
        vshop.addProperty("remark", "");
        vshop.addProperty("launch", 1);
        vshop.addProperty("createTime", Json.now());
        Store.insert("vshop", vshop);
        for (JsonObject style : styles) {
            JsonObject link = new JsonObject();
            link.addProperty("vshopId", id(vshop));
            link.addProperty("account_id", id(account));
            link.addProperty("styleId", id(style));
            Store.insert("vshop_product", link);
        }
        return vshop;
    }

    /** Signs the app in as the owner of the account (given time). */
    static void signIn(JsonObject account) {
        AccountApi.setExpiry(id(account), System.currentTimeMillis() + 30 * 86_400_000L);
        long userId = id(Store.first("user", u -> u.get("account_id").getAsLong() == id(account)));
        MySharePreference.updateToken(AccountApi.issueToken(id(account), userId));
    }

    /** A customer of the account, as the customer screen makes it. */
    static JsonObject customer(JsonObject account, String name, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("accountId", id(account));
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("vipType", 1);
        c.addProperty("totalBuyMoney", 0);
        c.addProperty("coupons", 0);
        c.addProperty("isDel", 0);
        c.addProperty("createTime", Json.now());
        return Store.insert("customer", c);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }


    /** Waits for the list to hold at least n rows (and to show one) and returns it. */
    static RecyclerView rows(Activity a, int rvId, int n) {
        RecyclerView rv = a.findViewById(rvId);
        waitFor(() -> rv.getAdapter() != null && count(rv) >= n && (n == 0 || rv.getChildCount() > 0));
        return rv;
    }

    /** The rows of the list's data (BRVAH's item count also holds its load-more and footer rows). */
    static int count(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** The row's view, scrolled into sight. */
    static View row(RecyclerView rv, int row) {
        rv.scrollToPosition(row);
        waitFor(() -> rv.findViewHolderForAdapterPosition(row) != null);
        return rv.findViewHolderForAdapterPosition(row).itemView;
    }

    static void click(RecyclerView rv, int row, int viewId) {
        row(rv, row).findViewById(viewId).performClick();
    }

    /** Waits for a shown dialog holding the view. */
    static Dialog dialog(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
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
