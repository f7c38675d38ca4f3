package stubserver;

import com.google.gson.JsonObject;

/**
 * Stock per SKU and shop: rows of the table "product" (the app's ProductEntity: accountId, shopId, styleId,
 * barCode, color, size, stockAmount). Purchases, sales, adjustments and stocktakes all move stock through here.
 */
public class Stock {
    /** The row of this barcode in this shop, made with stock 0 when missing. */
    public static synchronized JsonObject sku(long accountId, long shopId, long styleId, String barCode, String color, String size) {
        JsonObject row = find(accountId, shopId, barCode);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("accountId", accountId);
            row.addProperty("shopId", shopId);
            row.addProperty("styleId", styleId);
            row.addProperty("barCode", barCode);
            row.addProperty("color", color);
            row.addProperty("size", size);
            row.addProperty("stockAmount", 0);
            Store.insert("product", row);
        }
        return row;
    }

    /** Adds delta (negative to take away) to the stock of the barcode in the shop. */
    public static synchronized JsonObject add(long accountId, long shopId, long styleId, String barCode, String color, String size, int delta) {
        JsonObject row = sku(accountId, shopId, styleId, barCode, color, size);
        row.addProperty("stockAmount", row.get("stockAmount").getAsInt() + delta);
        return row;
    }

    public static JsonObject find(long accountId, long shopId, String barCode) {
        return Store.first("product", p -> p.get("accountId").getAsLong() == accountId
                && p.get("shopId").getAsLong() == shopId && p.get("barCode").getAsString().equals(barCode));
    }

    public static int amount(long accountId, long shopId, String barCode) {
        JsonObject row = find(accountId, shopId, barCode);
        return row == null ? 0 : row.get("stockAmount").getAsInt();
    }

    /** The stock of the barcode over all the account's shops. */
    public static int total(long accountId, String barCode) {
        return Store.where("product", p -> Store.account(p) == accountId && Json.text(p, "barCode").equals(barCode))
                .stream().mapToInt(p -> p.get("stockAmount").getAsInt()).sum();
    }
}
