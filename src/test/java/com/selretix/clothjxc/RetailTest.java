package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Stock;
import stubserver.Store;

/** Issue 7: retail sales from menu 31 to the order lists (32, 33). */
public class RetailTest extends SalesTestBase {

    @Before
    public void goods() {
        signIn();
        goods("T100", "T恤", 80, 100, "T100-R-M", 5);
    }

    RetailActivity newSale() {
        RetailActivity a = Robolectric.buildActivity(RetailActivity.class,
                new Intent().putExtra("isNewCreated", true).putExtra("activity_id", 31)).setup().get();
        waitFor(() -> a.findViewById(R.id.mb_scan).isEnabled());
        return a;
    }

    @Test
    public void scanAndSettleASale() {
        RetailActivity a = newSale();
        scan(a, R.id.mb_scan, "T100-R-M");
        scan(a, R.id.mb_scan, "T100-R-M");
        waitFor(() -> text(a, R.id.tv_pay_money).equals("实收：160元"));
        assertEquals("吊牌价金额：200元", text(a, R.id.tv_sale_money));
        a.findViewById(R.id.btn_commit).performClick();
        BrowseRetailOrderActivity list = follow(a, BrowseRetailOrderActivity.class);
        assertEquals(3, Stock.amount(account, shop, "T100-R-M"));
        RecyclerView rv = list.findViewById(R.id.rv_retail_order);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        JsonObject order = Store.all("sale_order").get(0);
        assertEquals(2, order.get("status").getAsInt());
        assertEquals(160, order.get("saleMoney").getAsInt());
    }
}
