/*
 * Builds the stub-server records that the marketing tests start from: an account ready to trade,
 * styles with stock per size, share records, and virtual shops with their style links. Each helper
 * writes into Store and returns the stored object, so a later helper can read the id that the
 * insert assigned. style must run before share or vshop, because both read the style's id from the
 * object it returns.
 */
package com.selretix.clothjxc;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Helpers of the marketing tests: goods, shares and virtual shops made the way the other programs make them. */
public abstract class MarketingTestBase extends AppTestBase {
    /** A signed-in account with its business type and address set. */
    static JsonObject startedAccount() {
        JsonObject account = signedInAccount(30);
        // run_type and address are set on the object that signedInAccount returned, after sign-in.
        account.addProperty("run_type", 1);
        account.addProperty("address", "云南省昆明市官渡区");
        return account;
    }

    /** A style of the account with one SKU per size in its first shop (as the goods screens make them). */
    static JsonObject style(JsonObject account, String name, String first, String second, int stock, String... sizes) {
        JsonObject style = new JsonObject();
        style.addProperty("accountId", id(account));
        style.addProperty("name", name);
        // The style number counts every stored style in any account, not just this one's. With two
        // styles already stored, the next number is K3.
        style.addProperty("style_number", "K" + (Store.all("style").size() + 1));
        style.addProperty("firstCategory", first);
        style.addProperty("secondCategory", second);
        style.addProperty("costPrice", 80);
        style.addProperty("salePrice", 199);
        style.add("pictures", new JsonArray());
        Store.insert("style", style);
        // styleId is copied from the id assigned by the insert above, so it can only be set after
        // Store.insert.
        style.addProperty("styleId", id(style));
        for (String size : sizes) {
            // Each size gets one black SKU in the account's first shop, whose barcode is the style
            // number plus the size. K1 with sizes S and M gives K1S and K1M, each holding stock
            // pieces. Passing no sizes leaves the style with no stock rows.
            Stock.add(id(account), firstShopId(id(account)), id(style), style.get("style_number").getAsString() + size, "黑", size, stock);
        }
        return style;
    }

    /** The style put on sharing (state 1 to customers, 2 open) as ProductShareLaunchActivity does it. */
    static JsonObject share(JsonObject style, int state, int price, int commission) {
        JsonObject share = new JsonObject();
        // The owner is read from the style's accountId, so the style must come from style() or
        // carry that field.
        share.addProperty("account_id", style.get("accountId").getAsLong());
        share.addProperty("styleId", id(style));
        share.addProperty("state", state);
        share.addProperty("salePrice", price);
        share.addProperty("commission", commission);
        // The categories are fixed here rather than taken from the style.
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
        // The shop is inserted before its links, so id(vshop) exists for every vshop_product row.
        // Passing no styles leaves the shop empty.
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

    /** A customer of the account, as the customer screen makes it. */
    static JsonObject customer(JsonObject account, String name, String phone) {
        // Delegates to the overload that takes an account id.
        return customer(id(account), name, phone);
    }
}
