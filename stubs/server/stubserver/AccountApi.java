package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Accounts, users and tokens: the start-up check (verifyToken, permissionbytokenV3) and the category
 * catalogue. Every new account is expired and unpaid; only a test's own call (setExpiry) gives it time.
 */
public class AccountApi {
    static final long DAY = 24L * 60 * 60 * 1000;

    static void register() {
        StubServer.route("/api/system/getCategory", r -> Store.all("share_product_category"));
        StubServer.route("/api/user/verifyToken", AccountApi::verifyToken);
        StubServer.route("/api/user/permissionbytokenV3", AccountApi::permissionByToken);
        StubServer.route("/api/user/get_shop", AccountApi::getShop);
    }

    /** A shop account with its owner (user_type 1, every permission) and one shop; trial, already expired. */
    public static JsonObject createAccount(String phone, String accountName, String userName) {
        long now = System.currentTimeMillis();
        JsonObject account = new JsonObject();
        account.addProperty("account_name", accountName);
        account.addProperty("account_phone", phone);
        account.addProperty("account_type", 1);
        account.addProperty("run_type", -1);
        account.addProperty("expireTime", now - 2 * DAY);
        account.addProperty("attr", "");
        account.addProperty("account_weChat", phone);
        account.addProperty("profitRate", "0");
        account.addProperty("createTime", Json.time(now));
        Store.insert("account", account);
        long accountId = account.get("id").getAsLong();
        JsonObject shop = new JsonObject();
        shop.addProperty("account_id", accountId);
        shop.addProperty("shopName", accountName);
        shop.addProperty("address", "");
        shop.addProperty("phone", phone);
        shop.addProperty("receiptInfo", "");
        Store.insert("shop", shop);
        shop.addProperty("shopId", shop.get("id").getAsLong());
        createUser(accountId, userName, phone, 1);
        return account;
    }

    /** A user of the account; an owner (userType 1) gets every permission and every shop. */
    public static JsonObject createUser(long accountId, String userName, String phone, int userType) {
        JsonObject user = new JsonObject();
        user.addProperty("account_id", accountId);
        user.addProperty("userName", userName);
        user.addProperty("phone", phone);
        user.addProperty("userType", userType);
        user.addProperty("costPermission", 1);
        user.addProperty("changeSalePrice", 1);
        user.addProperty("status", 1);
        user.addProperty("creatTime", Json.now());
        JsonArray permission = new JsonArray();
        for (JsonObject item : Store.all("permission_item_entity")) {
            JsonObject p = new JsonObject();
            p.addProperty("permission_item_id", item.get("id").getAsInt());
            p.addProperty("hasPermission", userType == 1);
            permission.add(p);
        }
        user.add("permission", permission);
        JsonArray shops = new JsonArray();
        for (JsonObject shop : Store.where("shop", s -> s.get("account_id").getAsLong() == accountId)) {
            shops.add(shopPermission(shop, shops.size() == 0));
        }
        user.add("shopPermissionItems", shops);
        return Store.insert("user", user);
    }

    static JsonObject shopPermission(JsonObject shop, boolean isDefault) {
        JsonObject item = new JsonObject();
        item.addProperty("shop_id", shop.get("id").getAsLong());
        item.addProperty("shop_name", shop.get("shopName").getAsString());
        item.addProperty("isDefault", isDefault);
        return item;
    }

    /** Test-only: the account's expiry (ms since the epoch). The app has no way to call this. */
    public static void setExpiry(long accountId, long millis) {
        Store.get("account", accountId).addProperty("expireTime", millis);
    }

    public static String issueToken(long accountId, long userId) {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("account_id", accountId);
        token.addProperty("user_id", userId);
        Store.insert("token", token);
        return token.get("token").getAsString();
    }

    static JsonObject session(String token) {
        return token == null ? null : Store.first("token", t -> t.get("token").getAsString().equals(token));
    }

    static String hash(String pwd) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static Object verifyToken(Req req) {
        JsonObject session = req.session();
        if (session == null) {
            return Json.fail("token invalid", "expireTime", Json.str(Json.time(0)));
        }
        JsonObject account = Store.get("account", session.get("account_id").getAsLong());
        return Json.ok("expireTime", Json.str(Json.time(account.get("expireTime").getAsLong())),
                "newToken", issueToken(account.get("id").getAsLong(), session.get("user_id").getAsLong()));
    }

    static Object permissionByToken(Req req) {
        JsonObject session = req.session();
        JsonObject account = Store.get("account", session.get("account_id").getAsLong());
        JsonObject user = Store.get("user", session.get("user_id").getAsLong());
        long accountId = account.get("id").getAsLong();
        JsonArray shops = user.getAsJsonArray("shopPermissionItems");
        if (user.get("userType").getAsInt() == 1) {
            shops = new JsonArray();
            for (JsonObject shop : Store.where("shop", s -> s.get("account_id").getAsLong() == accountId)) {
                shops.add(shopPermission(shop, shops.size() == 0));
            }
        }
        JsonArray allUser = new JsonArray();
        for (JsonObject u : Store.where("user", u -> u.get("account_id").getAsLong() == accountId)) {
            JsonObject info = new JsonObject();
            info.addProperty("id", u.get("id").getAsLong());
            info.addProperty("name", u.get("userName").getAsString());
            allUser.add(info);
        }
        return Json.ok("permission", user.get("permission"),
                "permissionItemEntities", Store.all("permission_item_entity"),
                "account_name", account.get("account_name").getAsString(),
                "account_type", account.get("account_type"),
                "run_type", account.get("run_type"),
                "provinceCode", text(account, "provinceCode"), "cityCode", text(account, "cityCode"),
                "districtCode", text(account, "districtCode"), "address", text(account, "address"),
                "attr", account.get("attr").getAsString(),
                "user_name", user.get("userName").getAsString(),
                "account_weChat", account.get("account_weChat").getAsString(),
                "account_phone", account.get("account_phone").getAsString(),
                "profitRate", account.get("profitRate").getAsString(),
                "user_type", user.get("userType"),
                "user_phone", user.get("phone").getAsString(),
                "costPermission", user.get("costPermission"),
                "changeSalePrice", user.get("changeSalePrice"),
                "shopPermission", shops,
                "userId", String.valueOf(user.get("id").getAsLong()),
                "account_id", String.valueOf(accountId),
                "allUser", allUser);
    }

    /** The shops the user may use (ShopPermissionItem), and those shops (ShopEntity with the label template of its size). */
    static Object getShop(Req req) {
        JsonObject user = Store.get("user", req.userId());
        long accountId = req.accountId();
        JsonArray shops = new JsonArray();
        JsonArray entities = new JsonArray();
        for (JsonObject shop : Store.where("shop", s -> s.get("account_id").getAsLong() == accountId)) {
            JsonObject mine = null;
            for (var item : user.getAsJsonArray("shopPermissionItems")) {
                JsonObject p = item.getAsJsonObject();
                if (mine == null && p.get("shop_id").getAsLong() == shop.get("id").getAsLong()) {
                    mine = shopPermission(shop, p.get("isDefault").getAsBoolean());
                }
            }
            if (user.get("userType").getAsInt() == 1) mine = shopPermission(shop, shops.size() == 0);
            if (mine == null) continue;
            shops.add(mine);
            entities.add(shopEntity(shop));
        }
        return Json.ok("shops", shops, "shopEntities", entities);
    }

    /** The ShopEntity of a shop row: the row with the label template of its label size. */
    static JsonObject shopEntity(JsonObject shop) {
        JsonObject entity = shop.deepCopy();
        entity.add("labelTemplate", Store.get("label_template", shop.has("labelType") ? shop.get("labelType").getAsLong() : 1));
        return entity;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
