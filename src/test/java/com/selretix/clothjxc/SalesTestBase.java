package com.selretix.clothjxc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import stubserver.Stock;
import stubserver.Store;

/** Sales and customer tests (on a common phone screen): a signed-in shop with goods on the server, and the scanner answered as the device would. */
@Config(qualifiers = "w411dp-h891dp")
public abstract class SalesTestBase extends AppTestBase {
    long account, shop, user;

    /** An owner signed in and MainActivity's start-up run (it saves the permissions); the menus are not in the build yet. */
    void signIn() {
        account = signedInAccount(30).get("id").getAsLong();
        shop = Store.first("shop", s -> s.get("account_id").getAsLong() == account).get("id").getAsLong();
        user = Store.first("user", x -> x.get("account_id").getAsLong() == account).get("id").getAsLong();
        waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get());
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
        scanWith(a, () -> a.findViewById(button).performClick(), code);
    }

    static void scanWith(Activity a, Runnable tap, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap.run();
        Intent scanner = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    /** Where the called screen finished: its result handed back to the caller. */
    static void answer(Activity caller, Activity called) {
        waitFor(called::isFinishing);
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The row of the list at the position, once laid out. */
    static View row(Activity a, int list, int position) {
        RecyclerView rv = a.findViewById(list);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity a, int list) {
        RecyclerView rv = a.findViewById(list);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Items of the list's adapter (header, footer and load-more rows left out). */
    static int data(Activity a, int list) {
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(list)).getAdapter()).getData().size();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
