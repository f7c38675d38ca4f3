package stubserver;

import static stubserver.Json.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Shops, employees (user rows), roles and the permission catalogue of an account. What is stored here is
 * what the start-up check (AccountApi.permissionByToken) and get_shop hand to a user's login.
 */
public class ShopApi {

    static void register() {
        StubServer.route("/api/Account/getAllShop", ShopApi::getAllShop);
        StubServer.route("/api/Account/addShop", r -> saveShop(r, true));
        StubServer.route("/api/Account/modifyShop", r -> saveShop(r, false));
        StubServer.route("/api/user/getAllUser", ShopApi::getAllUser);
        StubServer.route("/api/user/addUser", ShopApi::addUser);
        StubServer.route("/api/user/modifyUser", r -> modifyUser(r, obj(r.get("user"))));
        StubServer.route("/api/user/modifyUsers", ShopApi::modifyUsers);
        StubServer.route("/api/user/deleteUser", ShopApi::deleteUser);
        StubServer.route("/api/permission/getAllPermission",
                r -> Json.ok("permissionItemEntities", Store.all("permission_item_entity")));
        StubServer.route("/api/Account/getRole", ShopApi::getRole);
        StubServer.route("/api/Account/addRole", ShopApi::addRole);
        StubServer.route("/api/Account/modifyRole", ShopApi::modifyRole);
        StubServer.route("/api/Account/deleteRole", ShopApi::deleteRole);
    }

    static JsonObject obj(String json) {
        return Json.GSON.fromJson(json, JsonObject.class);
    }

    static List<JsonObject> users(long accountId) {
        return Store.where("user", u -> u.get("account_id").getAsLong() == accountId);
    }

    static JsonObject user(Req req, JsonObject sent) {
        JsonElement id = sent.get("id");
        return id == null || id.isJsonNull() ? null : Store.owned("user", id.getAsLong(), req.accountId());
    }

    static Object getAllShop(Req req) {
        JsonArray shops = new JsonArray();
        long accountId = req.accountId();
        for (JsonObject shop : Store.where("shop", s -> s.get("account_id").getAsLong() == accountId)) {
            shops.add(AccountApi.shopEntity(shop));
        }
        return Json.ok("shop", shops);
    }

    /** addShop / modifyShop: the shop's fields and label size; the listed users become exactly those holding the shop. */
    static Object saveShop(Req req, boolean create) {
        JsonObject sent = obj(req.get("shop"));
        long accountId = req.accountId();
        JsonObject shop;
        if (create) {
            shop = new JsonObject();
            shop.addProperty("account_id", accountId);
        } else {
            JsonElement id = sent.get("shopId");
            shop = id == null || id.isJsonNull() ? null : Store.get("shop", id.getAsLong());
            if (shop == null || shop.get("account_id").getAsLong() != accountId) return Json.fail("店铺不存在");
        }
        int labelType = Integer.parseInt(req.get("labelType").trim());
        if (Store.get("label_template", labelType) == null) return Json.fail("标签尺寸错误");
        for (String key : new String[]{"shopName", "address", "phone", "receiptInfo"}) {
            shop.addProperty(key, text(sent, key));
        }
        if (sent.has("createdTime") && create) shop.addProperty("createdTime", Json.time(Json.millis(sent.get("createdTime"))));
        shop.addProperty("labelType", labelType);
        if (create) {
            Store.insert("shop", shop);
            shop.addProperty("shopId", shop.get("id").getAsLong());
        }
        long shopId = shop.get("id").getAsLong();
        JsonArray listed = Json.GSON.fromJson(req.get("users"), JsonArray.class);
        for (JsonObject user : users(accountId)) {
            boolean holds = false;
            for (JsonElement u : listed) {
                JsonElement id = u.getAsJsonObject().get("id");
                holds |= id != null && !id.isJsonNull() && id.getAsLong() == user.get("id").getAsLong();
            }
            JsonArray items = user.getAsJsonArray("shopPermissionItems");
            JsonArray kept = new JsonArray();
            boolean hasDefault = false;
            for (JsonElement e : items) {
                if (e.getAsJsonObject().get("shop_id").getAsLong() == shopId) continue;
                kept.add(e);
                hasDefault |= e.getAsJsonObject().get("isDefault").getAsBoolean();
            }
            if (holds) {
                boolean wasDefault = false;
                for (JsonElement e : items) {
                    JsonObject item = e.getAsJsonObject();
                    wasDefault |= item.get("shop_id").getAsLong() == shopId && item.get("isDefault").getAsBoolean();
                }
                kept.add(AccountApi.shopPermission(shop, wasDefault || !hasDefault));
            } else if (!hasDefault && kept.size() > 0) {
                kept.get(0).getAsJsonObject().addProperty("isDefault", true);
            }
            user.add("shopPermissionItems", kept);
        }
        return Json.ok("msg", create ? "添加店铺成功" : "修改店铺成功");
    }

    static Object getAllUser(Req req) {
        JsonArray users = new JsonArray();
        for (JsonObject user : users(req.accountId())) users.add(user);
        return Json.ok("users", users);
    }

    static Object addUser(Req req) {
        JsonObject sent = obj(req.get("user"));
        String phone = text(sent, "phone");
        if (Store.first("user", u -> text(u, "phone").equals(phone)) != null) return Json.fail("该手机号码已被使用");
        JsonObject user = new JsonObject();
        user.addProperty("account_id", req.accountId());
        user.addProperty("phone", phone);
        user.addProperty("userType", 2);
        user.addProperty("status", 1);
        user.addProperty("creatTime", Json.now());
        Store.insert("user", copyEditable(sent, user));
        return Json.ok("msg", "添加用户成功");
    }

    /** What an employee's edit may change: name, role, cost/price flags, permissions, shops (the phone stays). */
    static JsonObject copyEditable(JsonObject sent, JsonObject user) {
        user.addProperty("userName", text(sent, "userName"));
        if (sent.has("role")) user.add("role", sent.get("role"));
        user.addProperty("costPermission", sent.get("costPermission").getAsInt());
        user.addProperty("changeSalePrice", sent.get("changeSalePrice").getAsInt());
        user.add("permission", sent.has("permission") ? sent.get("permission") : new JsonArray());
        user.add("shopPermissionItems", sent.has("shopPermissionItems") ? sent.get("shopPermissionItems") : new JsonArray());
        return user;
    }

    static Object modifyUser(Req req, JsonObject sent) {
        JsonObject user = user(req, sent);
        if (user == null) return Json.fail("用户不存在");
        copyEditable(sent, user);
        return Json.ok("msg", "修改用户成功");
    }

    static Object modifyUsers(Req req) {
        for (JsonElement sent : Json.GSON.fromJson(req.get("users"), JsonArray.class)) {
            JsonObject reply = (JsonObject) modifyUser(req, sent.getAsJsonObject());
            if (!reply.get("result").getAsString().equals("0")) return reply;
        }
        return Json.ok("msg", "修改用户成功");
    }

    static Object deleteUser(Req req) {
        JsonObject user = user(req, obj(req.get("user")));
        if (user == null) return Json.fail("用户不存在");
        if (user.get("userType").getAsInt() == 1) return Json.fail("不能删除店主");
        long id = user.get("id").getAsLong();
        Store.delete("user", id);
        for (JsonObject token : Store.where("token", t -> t.get("user_id").getAsLong() == id)) {
            Store.delete("token", token.get("id").getAsLong());
        }
        return Json.ok("msg", "删除用户成功");
    }

    static JsonObject role(long accountId, String name) {
        return Store.first("account_role", r -> r.get("account_id").getAsLong() == accountId
                && r.get("role_name").getAsString().equals(name));
    }

    static Object getRole(Req req) {
        JsonArray roles = new JsonArray();
        long accountId = req.accountId();
        for (JsonObject role : Store.where("account_role", r -> r.get("account_id").getAsLong() == accountId)) {
            JsonObject out = new JsonObject();
            out.add("role_name", role.get("role_name"));
            out.add("permissionItems", role.get("permissionItems"));
            roles.add(out);
        }
        return Json.ok("msg", "", "role", roles);
    }

    static Object addRole(Req req) {
        JsonObject sent = obj(req.get("accountRole"));
        if (role(req.accountId(), text(sent, "role_name")) != null) return Json.fail("角色名称已存在");
        JsonObject role = new JsonObject();
        role.addProperty("account_id", req.accountId());
        role.addProperty("role_name", text(sent, "role_name"));
        role.add("permissionItems", sent.get("permissionItems"));
        Store.insert("account_role", role);
        return Json.ok("msg", "添加角色成功");
    }

    static Object modifyRole(Req req) {
        JsonObject sent = obj(req.get("accountRole"));
        JsonObject role = role(req.accountId(), req.get("role_name"));
        if (role == null) return Json.fail("角色不存在");
        JsonObject same = role(req.accountId(), text(sent, "role_name"));
        if (same != null && same != role) return Json.fail("角色名称已存在");
        role.addProperty("role_name", text(sent, "role_name"));
        role.add("permissionItems", sent.get("permissionItems"));
        return Json.ok("msg", "修改角色成功");
    }

    static Object deleteRole(Req req) {
        JsonObject role = role(req.accountId(), text(obj(req.get("accountRole")), "role_name"));
        if (role == null) return Json.fail("角色不存在");
        Store.delete("account_role", role.get("id").getAsLong());
        return Json.ok("msg", "删除角色成功");
    }
}
