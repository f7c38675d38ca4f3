/*
 * Helpers for purchase tests that either drive the purchase order and goods screens as a user
 * would, or write styles, stock and draft orders straight into the stub store. newOrder, newGoods,
 * fill and addGoods form a chain: open the order, open its goods screen, fill that screen in,
 * confirm it and hand the result back. Each step waits for the screen's asynchronous load before
 * the next step runs. stockedStyle, line and draft build rows without any screen: first a style
 * with stock, then lines on that style, then a draft that owns those lines.
 */
package com.selretix.clothjxc;

import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;

import stubserver.Json;
import stubserver.Stock;
import stubserver.Store;

/** Goods and purchase tests: the purchase order screen, the goods screen it opens, goods and orders made as those screens make them. A tall screen lays out whole lists. */
@Config(qualifiers = "h3000dp")
public abstract class PurchaseTestBase extends AppTestBase {

    /** Menu 11: a new purchase order, once the server has made its draft. */
    static PurchaseOrderCreateActivity newOrder() {
        PurchaseOrderCreateActivity order = fromMenu(11, PurchaseOrderCreateActivity.class);
        // An enabled create button is the sign that the server's draft has come back.
        waitFor(() -> order.findViewById(R.id.btn_create).isEnabled());
        return order;
    }

    /** 新建商品 on the order: the goods screen, once the account's default colour and size are in it. */
    static CreateGoodsActivity newGoods(PurchaseOrderCreateActivity order) {
        CreateGoodsActivity goods = tapTo(order, R.id.btn_create, CreateGoodsActivity.class);
        // An empty colour-and-size list means the account's defaults have not loaded yet, so
        // nothing is filled in before they arrive.
        waitFor(() -> goods.colorAndSizeAndNumbers.size() > 0);
        return goods;
    }

    /** Category 女装-连衣裙 (the picker's answer), a typed style number and the prices. */
    static void fill(CreateGoodsActivity goods, String number, String cost, String sale) {
        goods.findViewById(R.id.tv_choose_category).performClick();
        // The category picker never runs; its start is answered directly with this JSON result.
        answerStarted(goods, ChooseCategoryActivity.class, "category", "{\"first\":\"女装\",\"second\":\"连衣裙\"}");
        // Selects custom numbering, then the number and both prices go in as typed text.
        goods.findViewById(R.id.rb_custom_item).performClick();
        type(goods, R.id.et_item_number, number);
        type(goods, R.id.et_cost_price, cost);
        type(goods, R.id.et_sell_price, sale);
    }

    /** A new style with the default colour and size, one piece, handed back to the order. */
    static void addGoods(PurchaseOrderCreateActivity order, String number, String cost) {
        CreateGoodsActivity goods = newGoods(order);
        // The sale price is always 99 here; only the style number and the cost vary.
        fill(goods, number, cost, "99");
        goods.findViewById(R.id.btn_confirm).performClick();
        // The goods screen's result is delivered to the order by hand, and the wait ends when the
        // order lists the new style number.
        returnResult(order, goods);
        waitFor(() -> shows(order, "款号：" + number));
    }

    /** A style of the account already in stock in its first shop: the default colour and size, barcode number+"1". */
    static JsonObject stockedStyle(long accountId, String number, int stock) {
        JsonObject style = Json.GSON.fromJson("{\"name\":\"衬衫\",\"article_number\":\"\",\"firstCategory\":\"女装\",\"secondCategory\":\"衬衫\","
                + "\"costPrice\":40,\"salePrice\":80,\"originalSalePrice\":80,\"remark\":\"\",\"pictures\":[]}", JsonObject.class);
        style.addProperty("accountId", accountId);
        style.addProperty("style_number", number);
        // The insert gives the style its id, which the inserted row also carries as styleId.
        Store.insert("style", style).addProperty("styleId", id(style));
        // Stock in the account's first shop, with the barcode being the number plus "1": number S1
        // gives barcode S11.
        Stock.add(accountId, firstShopId(accountId), id(style), number + "1", "均色", "均码", stock);
        return style;
    }

    /** A saved draft (status 1) of the account's first shop with these lines, as the order screen saves it. */
    static JsonObject draft(long accountId, JsonObject... details) {
        // A draft starts at zero; purchaseAmount is summed from the lines below, and purchaseCost
        // stays 0.
        JsonObject order = Json.GSON.fromJson("{\"status\":1,\"purchaseAmount\":0,\"purchaseCost\":0,\"orderType\":1,\"supplierId\":null}", JsonObject.class);
        order.addProperty("account_id", accountId);
        order.addProperty("shopId", firstShopId(accountId));
        order.addProperty("createdTime", Json.now());
        // The order's own id doubles as purchaseOrderId, and each line is pointed back at it.
        Store.insert("purchase_order", order).add("purchaseOrderId", order.get("id"));
        for (JsonObject d : details) {
            d.addProperty("accountId", accountId);
            d.add("purchaseOrderId", order.get("id"));
            Store.insert("purchase_detail", d);
            // Every line must carry purchaseAmount, as line() sets it. Example: lines of 2 and 3
            // pieces leave purchaseAmount 5 on the returned order.
            order.addProperty("purchaseAmount", order.get("purchaseAmount").getAsInt() + d.get("purchaseAmount").getAsInt());
        }
        return order;
    }

    /** A line of the style's barcode in the default colour and size (type 1 new goods, 2 restocked). */
    static JsonObject line(JsonObject style, String barCode, int amount, int type) {
        // Every line uses the default colour and size; only the style, barcode, amount and type
        // vary.
        JsonObject d = Json.GSON.fromJson("{\"color\":\"均色\",\"size\":\"均码\"}", JsonObject.class);
        d.add("styleId", style.get("id"));
        d.addProperty("barCode", barCode);
        d.addProperty("purchaseAmount", amount);
        d.addProperty("purchaseType", type);
        return d;
    }
}
