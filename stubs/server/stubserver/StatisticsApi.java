package stubserver;

import static stubserver.Json.text;
import static stubserver.SalesApi.dec;
import static stubserver.SalesApi.num;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

/**
 * Sales, profit and purchase statistics, computed from the stored orders. A sale counts when it is submitted
 * (sale_order status 2, retail and wholesale) in one of the shops sent, created within the time window, and
 * made by the seller sent (a `user` without id, or null, means every seller). A purchase counts when it is a
 * stock-in order (purchase_order orderType 1) that is committed (status 2), of the supplier sent if any.
 */
public class StatisticsApi {

    static void register() {
        StubServer.route("/api/statistics/sale", StatisticsApi::sale);
        StubServer.route("/api/retailOrder/browseByTime", r -> Json.page(sales(r).stream().map(SalesApi::browseSaleOrder)
                .collect(Collectors.toList()), r));
        StubServer.route("/api/statistics/saleByAttr", r -> {
            String first = r.get("category");
            return Json.ok("saleInfo", group(r.accountId(), sales(r), (l, s) -> first.equals(text(s, "firstCategory")) ? key(l, s, r) : null));
        });
        StubServer.route("/api/statistics/saleByAttr2", r -> {
            String first = r.get("firstCategory"), second = r.get("secondCategory");
            return Json.ok("saleInfo", group(r.accountId(), sales(r), (l, s) -> first.equals(text(s, "firstCategory"))
                    && second.equals(text(s, "secondCategory")) ? key(l, s, r) : null));
        });
        StubServer.route("/api/statistics/purchase", StatisticsApi::purchase);
    }

    /** The id of the object sent as JSON text, or null (JSON null, or an object without id). */
    static Long id(String json) {
        JsonElement e = json == null ? null : JsonParser.parseString(json);
        return e != null && e.isJsonObject() && e.getAsJsonObject().has("id") && !e.getAsJsonObject().get("id").isJsonNull()
                ? e.getAsJsonObject().get("id").getAsLong() : null;
    }

    static boolean within(Req r, JsonElement time) {
        Long start = SalesApi.time(r.get("time_start")), end = SalesApi.time(r.get("time_end"));
        long t = Json.millis(time);
        return (start == null || t >= start) && (end == null || t <= end);
    }

    /** The matching sale orders, newest first. */
    static List<JsonObject> sales(Req r) {
        long acc = r.accountId();
        Set<Long> shops = SalesApi.longs(r.get("shopids"));
        Long seller = id(r.get("user"));
        List<JsonObject> orders = Store.where("sale_order", o -> Store.account(o) == acc && num(o, "status", 0) == 2
                && shops.contains(num(o, "shopId", 0)) && within(r, o.get("createTime")) && (seller == null || num(o, "createBy", -1) == seller));
        orders.sort(Comparator.comparingLong(o -> -num(o, "id", 0)));
        return orders;
    }

    /** Drill-down key of a line: type 1 colour, 2 size, 3 style number, 4 second category. */
    static String key(JsonObject line, JsonObject style, Req r) {
        switch (r.getInt("type", 0)) {
            case 1: return text(line, "color");
            case 2: return text(line, "size");
            case 3: return text(style, "style_number");
            case 4: return text(style, "secondCategory");
            default: return null;
        }
    }

    static JsonObject row(String category) {
        JsonObject row = new JsonObject();
        row.addProperty("category", category);
        row.addProperty("amount", 0);
        row.addProperty("cost_price", BigDecimal.ZERO);
        row.addProperty("sale_price", BigDecimal.ZERO);
        return row;
    }

    /** Adds pieces, their cost (style cost price) and their money (the unit price given) to the row. */
    static void add(JsonObject row, long pieces, JsonObject style, BigDecimal unitPrice) {
        BigDecimal n = BigDecimal.valueOf(pieces);
        row.addProperty("amount", num(row, "amount", 0) + pieces);
        row.addProperty("cost_price", dec(row, "cost_price").add(dec(style, "costPrice").multiply(n)));
        row.addProperty("sale_price", dec(row, "sale_price").add(unitPrice.multiply(n)));
    }

    /** One row per key of the orders' lines (returns count negative); a line whose key is null is left out. */
    static List<JsonObject> group(long acc, List<JsonObject> orders, BiFunction<JsonObject, JsonObject, String> key) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            for (JsonObject l : SalesApi.lines(num(o, "id", 0))) {
                JsonObject style = SalesApi.style(acc, num(l, "styleId", 0));
                if (style == null) style = new JsonObject();
                String k = key.apply(l, style);
                if (k != null) add(rows.computeIfAbsent(k, StatisticsApi::row), num(l, "saleAmount", 0), style, dec(l, "salePrice"));
            }
        }
        return new ArrayList<>(rows.values());
    }

    static BigDecimal sum(List<JsonObject> rows, String key) {
        return rows.stream().map(o -> dec(o, key)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    static Object sale(Req r) {
        List<JsonObject> orders = sales(r);
        List<JsonObject> categories = group(r.accountId(), orders, (l, s) -> text(s, "firstCategory"));
        JsonObject basic = new JsonObject();
        basic.addProperty("order_number", orders.size());
        basic.addProperty("total_amount", orders.stream().mapToLong(o -> num(o, "saleAmount", 0)).sum());
        basic.addProperty("sale_price", sum(orders, "saleMoney"));
        basic.addProperty("cost_price", sum(categories, "cost_price"));
        for (String k : new String[]{"discountMoney", "vipDiscount", "vipCoupon"}) basic.addProperty(k, sum(orders, k));
        Map<Long, BigDecimal> byPay = new TreeMap<>();
        for (JsonObject o : orders) byPay.merge(num(o, "payType", 1), dec(o, "saleMoney"), BigDecimal::add);
        List<JsonObject> payTypes = new ArrayList<>();
        byPay.forEach((type, money) -> {
            JsonObject p = new JsonObject();
            p.addProperty("type", type);
            p.addProperty("money", money);
            payTypes.add(p);
        });
        return Json.ok("basicInfo", basic, "categoryInfo", categories, "saleStatisticsByPayType", payTypes,
                "browseSaleOrders", orders.stream().map(SalesApi::browseSaleOrder).collect(Collectors.toList()));
    }

    static Object purchase(Req r) {
        long acc = r.accountId();
        Set<Long> shops = SalesApi.longs(r.get("shopids"));
        Long supplier = id(r.get("supplier"));
        List<JsonObject> orders = Store.where("purchase_order", o -> num(o, "account_id", -1) == acc && num(o, "orderType", 0) == 1
                && num(o, "status", 0) == 2 && shops.contains(num(o, "shopId", 0)) && within(r, o.get("createdTime"))
                && (supplier == null || num(o, "supplierId", -1) == supplier));
        orders.sort(Comparator.comparingLong(o -> -num(o, "id", 0)));
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            for (JsonObject l : PurchaseApi.lines(o)) {
                JsonObject style = Store.get("style", num(l, "styleId", 0));
                add(categories.computeIfAbsent(text(style, "firstCategory"), StatisticsApi::row), num(l, "purchaseAmount", 0), style, dec(style, "salePrice"));
            }
        }
        BigDecimal cost = sum(orders, "purchaseCost"), tag = sum(new ArrayList<>(categories.values()), "sale_price");
        JsonObject basic = new JsonObject();
        basic.addProperty("order_number", orders.size());
        basic.addProperty("total_amount", orders.stream().mapToLong(o -> num(o, "purchaseAmount", 0)).sum());
        basic.addProperty("cost_price", cost);
        basic.addProperty("sale_price", tag);
        basic.addProperty("profit_rate", tag.signum() == 0 ? 0 : tag.subtract(cost).divide(tag, 3, RoundingMode.HALF_UP).doubleValue());
        return Json.ok("basicInfo", basic, "categoryInfo", new ArrayList<>(categories.values()),
                "browsePurchaseOrder", orders.stream().map(PurchaseApi::browseRow).collect(Collectors.toList()));
    }
}
