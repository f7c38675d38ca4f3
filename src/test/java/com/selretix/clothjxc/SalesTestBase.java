/*
 * Gives each sales or customer test a signed-in owner and that owner's first shop before it runs,
 * and lets it put a style with one stocked barcode on the stub server. Subclasses build stock with
 * goods() and read back the first stored sale order with order().
 */
package com.selretix.clothjxc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.annotation.Config;

import stubserver.Stock;
import stubserver.Store;

/** Sales and customer tests (on a common phone screen): a signed-in shop with goods on the server. */
@Config(qualifiers = "w411dp-h891dp")
public abstract class SalesTestBase extends AppTestBase {
    /**
     * Both are set by signInShop before every test; goods() writes both onto the style and its
     * stock row.
     */
    long account, shop;

    /** An owner signed in; the screens open from the first page after the start-up. */
    @Before
    public void signInShop() {
        account = id(signedInAccount(30));
        shop = firstShopId(account);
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
        // Cost is half the sale price by integer division, so a price of 99 gives a cost of 49.
        s.addProperty("costPrice", price / 2);
        s.addProperty("salePrice", price);
        s.addProperty("originalSalePrice", tagPrice);
        s.add("pictures", new JsonArray());
        long id = id(Store.insert("style", s));
        s.addProperty("styleId", id);
        Stock.add(account, shop, id, barCode, "红", "M", stock);
        return id;
    }

    /** The order the test made (the first of the store). */
    static JsonObject order() {
        return Store.all("sale_order").get(0);
    }
}
