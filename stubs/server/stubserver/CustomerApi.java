/*
 * Routes the customer and points endpoints to handlers that read and change the "customer",
 * "points_adjust" and coupon rows of Store, each looked up within the requesting account. Lists
 * hold the non-deleted customers whose name or phone contains the query, newest first by
 * descending id. create refuses a phone already in use, and createByScan decrypts the sent text
 * into an account id and links that account only once. A coupon receipt counts while its status is
 * not 4 and its window has not ended, with the receipt's own window overriding the coupon's.
 * addPurchase and adjust raise totalBuyMoney or coupons and log a points_adjust row, which points
 * filters by type.
 */
package stubserver;

import static stubserver.Json.text;
import static stubserver.SalesApi.dec;
import static stubserver.SalesApi.num;
import static stubserver.Store.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Customers ("customer" = CustomerEntity rows; a customer added by scanning another account's QR code keeps
 * that account in "linkAccountId"), their points ("points_adjust" = PointsAdjustEntity rows; type 1 消费积分 =
 * totalBuyMoney, type 2 优惠积分 = coupons) and member figures computed from the stored sales. Coupons are
 * read in the coupon helper's shapes ("coupon", "coupon_receive"; receipt status 4 = used).
 */
public class CustomerApi {

    static void register() {
        StubServer.route("/api/customer/create", CustomerApi::create);
        StubServer.route("/api/customer/modify", CustomerApi::modify);
        StubServer.route("/api/customer/browse", r -> Json.page(customers(r.accountId(), ""), r));
        StubServer.route("/api/customer/query", r -> customers(r.accountId(), r.get("query")));
        StubServer.route("/api/customer/createByScanV2", CustomerApi::createByScan);
        StubServer.route("/api/customer/getCustomerByIdWithCouponV2", CustomerApi::customerWithCoupons);
        StubServer.route("/api/customer/customerStock", CustomerApi::customerStock);
        StubServer.route("/api/customer/statisticsSummary", CustomerApi::summary);
        StubServer.route("/api/customer/customerStatistics", r -> Json.page(mini(r.accountId(), r.getInt("type", 1), null), r));
        StubServer.route("/api/customer/customerQuery", r -> Json.page(mini(r.accountId(), 1, r.get("query")), r));
        StubServer.route("/api/pointAdjust/queryByCustomerIdV2", CustomerApi::points);
        StubServer.route("/api/pointAdjust/create", CustomerApi::adjust);
        StubServer.route("/api/miniprogram/getAccountLink", r -> Json.ok("url_link", StubServer.baseUrl() + "/miniprogram/account/" + r.accountId()));
    }

    static JsonObject customer(Req req, long id) {
        return Store.owned("customer", id, req.accountId());
    }

    /** The account's customers whose name or phone contains the text, newest first. */
    static List<JsonObject> customers(long acc, String query) {
        String q = query == null ? "" : query.trim();
        List<JsonObject> rows = Store.where("customer", c -> account(c) == acc && num(c, "isDel", 0) == 0
                && (text(c, "name") + "\n" + text(c, "phone")).contains(q));
        rows.sort(Comparator.comparingLong(c -> -num(c, "id", 0)));
        return rows;
    }

    public static JsonObject newCustomer(long acc, String name, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("accountId", acc);
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("vipType", 1);
        c.addProperty("totalBuyMoney", 0);
        c.addProperty("coupons", 0);
        c.addProperty("isDel", 0);
        c.addProperty("createTime", Json.now());
        return c;
    }

    static void edit(JsonObject c, JsonObject sent) {
        for (String k : new String[]{"name", "phone", "address", "vipNumber", "vipType", "duscount"}) {
            if (sent.has(k)) c.add(k, sent.get(k));
        }
        if (num(c, "vipType", 0) == 0) c.addProperty("vipType", 1);
    }

    static Object create(Req req) {
        long acc = req.accountId();
        JsonObject sent = JsonParser.parseString(req.get("customer")).getAsJsonObject();
        if (Store.first("customer", c -> account(c) == acc && num(c, "isDel", 0) == 0 && text(c, "phone").equals(text(sent, "phone"))) != null) {
            return Json.fail("该手机号码的客户已经存在");
        }
        JsonObject c = newCustomer(acc, text(sent, "name"), text(sent, "phone"));
        edit(c, sent);
        Store.insert("customer", c);
        return Json.ok("msg", "客户创建成功");
    }

    static Object modify(Req req) {
        JsonObject sent = JsonParser.parseString(req.get("customer")).getAsJsonObject();
        JsonObject c = customer(req, num(sent, "id", 0));
        if (c == null) return Json.fail("客户不存在");
        edit(c, sent);
        return Json.ok("msg", "客户修改成功");
    }

    /** The scanned text is the account QR of the home screen; the account behind it becomes a customer. */
    static Object createByScan(Req req) throws Exception {
        long acc = req.accountId();
        String id = com.selretix.clothjxc.utils.MyAESUtil.Decrypt(req.get("accountId").trim(), "YOUR_AES_KEY_16B");
        JsonObject other = id == null || !id.matches("\\d+") ? null : Store.get("account", Long.parseLong(id));
        if (other == null) return Json.fail("无法识别的二维码");
        long otherId = num(other, "id", 0);
        if (otherId == acc) return Json.fail("不能添加自己为客户");
        if (Store.first("customer", c -> account(c) == acc && num(c, "linkAccountId", 0) == otherId) != null) return Json.fail("该客户已经存在");
        JsonObject c = newCustomer(acc, text(other, "account_name"), text(other, "account_phone"));
        c.addProperty("linkAccountId", otherId);
        Store.insert("customer", c);
        return Json.ok("msg", "添加客户成功");
    }

    /** CouponsForMiniProgram of a receipt: the receipt and its coupon, valid for the receipt's own window when it has one. */
    static JsonObject couponOf(JsonObject receipt) {
        JsonObject coupon = Store.get("coupon", num(receipt, "couponId", 0));
        if (coupon == null) return null;
        coupon = coupon.deepCopy();
        for (String k : new String[]{"validStartTime", "validEndTime"}) {
            if (receipt.has(k) && !receipt.get(k).isJsonNull()) coupon.add(k, receipt.get(k));
        }
        JsonObject c = new JsonObject();
        c.add("couponReceiveEntity", receipt);
        c.add("couponEntity", coupon);
        return c;
    }

    /** The customer's coupons neither used nor expired. */
    static List<JsonObject> coupons(long customerId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : Store.where("coupon_receive", r -> num(r, "customerId", 0) == customerId && num(r, "status", 0) != 4)) {
            JsonObject c = couponOf(r);
            if (c != null && Json.millis(c.getAsJsonObject("couponEntity").get("validEndTime")) >= System.currentTimeMillis()) out.add(c);
        }
        return out;
    }

    static Object customerWithCoupons(Req req) {
        String id = req.get("customerId").trim();
        JsonObject c = id.matches("\\d+") ? customer(req, Long.parseLong(id)) : null;
        if (c == null) return Json.fail("没有找到此会员");
        return Json.ok("customer", c, "coupons", coupons(num(c, "id", 0)), "usedCoupon", null);
    }

    /** After a submitted sale: the money becomes 消费积分, recorded as an adjustment of type 1. */
    static void addPurchase(JsonObject order) {
        JsonObject c = Store.get("customer", num(order, "customerId", 0));
        if (c == null) return;
        BigDecimal money = dec(order, "saleMoney");
        c.addProperty("totalBuyMoney", dec(c, "totalBuyMoney").add(money));
        c.addProperty("lastBuyTime", Json.now());
        JsonObject p = new JsonObject();
        p.addProperty("customerId", num(c, "id", 0));
        p.addProperty("adjustValue", money.intValue());
        p.addProperty("adjustReason", "消费");
        p.addProperty("adjustTime", Json.now());
        p.addProperty("adjustType", 1);
        p.addProperty("saleOrderId", num(order, "id", 0));
        Store.insert("points_adjust", p);
    }

    /** Per SKU the customer bought in submitted orders: amount, last time, and its stock at the customer's own account. */
    static Object customerStock(Req req) {
        JsonObject c = customer(req, Long.parseLong(req.get("customerId").trim()));
        if (c == null) return Json.page(new ArrayList<>(), req);
        long acc = req.accountId(), link = num(c, "linkAccountId", 0);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject o : Store.where("sale_order", o -> account(o) == acc && num(o, "status", 0) == 2 && num(o, "customerId", 0) == num(c, "id", 0))) {
            for (JsonObject l : SalesApi.lines(num(o, "id", 0))) {
                JsonObject style = SalesApi.style(acc, num(l, "styleId", 0));
                JsonObject r = rows.computeIfAbsent(text(l, "barCode"), k -> {
                    JsonObject n = new JsonObject();
                    n.addProperty("name", style == null ? "" : text(style, "name"));
                    n.addProperty("articleNumber", style == null ? "" : text(style, "article_number"));
                    n.addProperty("color", text(l, "color"));
                    n.addProperty("size", text(l, "size"));
                    n.addProperty("purchaseAmount", 0);
                    n.addProperty("stockAmount", link == 0 ? 0 : Stock.total(link, k));
                    n.add("picture_url", style != null && style.has("pictures") ? style.get("pictures") : new JsonArray());
                    return n;
                });
                r.addProperty("purchaseAmount", num(r, "purchaseAmount", 0) + num(l, "saleAmount", 0));
                r.add("buyTime", o.get("commitTime"));
            }
        }
        return Json.page(new ArrayList<>(rows.values()), req);
    }

    static boolean within(JsonObject row, String key, long start, long end) {
        if (!row.has(key) || row.get(key).isJsonNull()) return false;
        long t = Json.millis(row.get(key));
        return t >= start && t <= end;
    }

    static Object summary(Req req) {
        long acc = req.accountId();
        long start = SalesApi.time(req.get("timeStart")), end = SalesApi.time(req.get("timeEnd"));
        List<JsonObject> orders = Store.where("sale_order", o -> account(o) == acc && num(o, "status", 0) == 2 && within(o, "createTime", start, end));
        List<JsonObject> all = customers(acc, "");
        return Json.ok("saleOrderAmountToday", String.valueOf(orders.size()),
                "saleOrderWithCustomerToday", String.valueOf(orders.stream().filter(o -> num(o, "customerId", 0) != 0).count()),
                "customerAmountHoldCouponByAccountId", String.valueOf(all.stream().filter(c -> !coupons(num(c, "id", 0)).isEmpty()).count()),
                "customerAmount", String.valueOf(all.size()),
                "newCustomerAmount", String.valueOf(all.stream().filter(c -> within(c, "createTime", start, end)).count()),
                "customerAmountLoginToday", String.valueOf(all.stream().filter(c -> within(c, "loginTime", start, end)).count()));
    }

    /** CustomerMiniStatistics of the customers: type 1 all, 2 holding coupons, 3 used the mini program today, 4 new today. */
    static List<JsonObject> mini(long acc, int type, String query) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        long dayEnd = dayStart + AccountApi.DAY - 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : customers(acc, query)) {
            int held = coupons(num(c, "id", 0)).size();
            if (type == 2 && held == 0 || type == 3 && !within(c, "loginTime", dayStart, dayEnd) || type == 4 && !within(c, "createTime", dayStart, dayEnd)) continue;
            JsonObject m = new JsonObject();
            m.add("id", c.get("id"));
            m.addProperty("name", text(c, "name"));
            m.addProperty("phone", text(c, "phone"));
            m.addProperty("couponsAmount", held);
            m.addProperty("total_buy_money", dec(c, "totalBuyMoney"));
            m.add("create_time", c.get("createTime"));
            out.add(m);
        }
        return out;
    }

    static Object points(Req req) {
        long customerId = Long.parseLong(req.get("customerId").trim());
        int type = req.getInt("type", 1);
        if (customer(req, customerId) == null) return Json.fail("客户不存在");
        return Json.ok("pointsAdjustEntities", Store.where("points_adjust", p -> num(p, "customerId", 0) == customerId && num(p, "adjustType", 1) == type));
    }

    static Object adjust(Req req) {
        JsonObject sent = JsonParser.parseString(req.get("pointAdjust")).getAsJsonObject();
        JsonObject c = customer(req, num(sent, "customerId", 0));
        if (c == null) return Json.fail("客户不存在");
        int type = (int) num(sent, "adjustType", 1);
        String key = type == 2 ? "coupons" : "totalBuyMoney";
        c.addProperty(key, dec(c, key).add(BigDecimal.valueOf(num(sent, "adjustValue", 0))));
        c.addProperty("lastBuyTime", Json.now());
        JsonObject p = new JsonObject();
        p.addProperty("customerId", num(c, "id", 0));
        p.addProperty("adjustValue", num(sent, "adjustValue", 0));
        p.addProperty("adjustReason", text(sent, "adjustReason"));
        p.addProperty("adjustTime", Json.now());
        p.addProperty("adjustType", type);
        Store.insert("points_adjust", p);
        return Json.ok("pointAdjust", p);
    }
}
