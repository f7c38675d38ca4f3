package stubserver;

import static stubserver.Json.page;
import static stubserver.Json.text;
import static stubserver.Store.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Sales area: retail and wholesale orders (table "sale_order" = SaleOrderEntity rows, "sale_detail" =
 * SaleDetailEntity rows; saleType 1 retail, 2 wholesale; status 1 draft, 2 submitted), the product look-ups
 * the sales screens make, and today's sales. Submitting moves stock through Stock, marks the coupon used and
 * adds the money to the customer's points (CustomerApi).
 */
public class SalesApi {

    static void register() {
        StubServer.route("/api/product/findProductByBarcode", SalesApi::findProductByBarcode);
        StubServer.route("/api/product/findProductsByBarcode", SalesApi::findProductsByBarcode);
        StubServer.route("/api/product/findProductByBarcodes", SalesApi::findProductByBarcodes);
        StubServer.route("/api/product/findAllProductByBarcodeV4", SalesApi::findAllProductByBarcode);
        StubServer.route("/api/product/findAllProductByBarcodeV2", SalesApi::findAllProductByBarcode);
        StubServer.route("/api/product/getProductBtStyleID", SalesApi::productsOfStyle);
        StubServer.route("/api/statistics/styleDetailWithSizeByBarcodeV3Page", SalesApi::styleSearch);
        StubServer.route("/api/retailOrder/createV2", SalesApi::createOrder);
        StubServer.route("/api/retailOrder/create", SalesApi::createOrder);
        StubServer.route("/api/retailOrder/browse", r -> browseOrders(r, null));
        StubServer.route("/api/retailOrder/query", r -> browseOrders(r, r.get("query")));
        StubServer.route("/api/retailOrder/delete", SalesApi::deleteOrder);
        StubServer.route("/api/retailOrder/getSailDetailAndCoupons", r -> orderDetail(r, true));
        StubServer.route("/api/retailOrder/getSailDetail", r -> orderDetail(r, false));
        StubServer.route("/api/statistics/saleFirstPage", SalesApi::saleFirstPage);
        CustomerApi.register();
    }

    // ---- helpers -------------------------------------------------------------------------------

    static BigDecimal dec(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }

    static long num(JsonObject o, String key, long fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : fallback;
    }

    /** A time the app sent (adapter-formatted JSON text, so maybe with quotes); null or "null" = open. */
    static Long time(String text) {
        if (text == null) return null;
        text = text.trim().replace("\"", "");
        return text.isEmpty() || text.equals("null") ? null : Json.millis(text);
    }

    static JsonObject style(long accountId, long styleId) {
        return Store.owned("style", styleId, accountId);
    }

    /** One row per barcode of the account (the SKU), whatever shop it was first stocked in. */
    static List<JsonObject> skus(long accountId, Predicate<JsonObject> filter) {
        Map<String, JsonObject> skus = new LinkedHashMap<>();
        for (JsonObject p : Store.where("product", p -> account(p) == accountId && filter.test(p))) {
            skus.putIfAbsent(text(p, "barCode"), p);
        }
        return new ArrayList<>(skus.values());
    }

    /** ProductEntity of the SKU in the shop (stock 0 where it never was). */
    static JsonObject inShop(JsonObject sku, long shopId) {
        JsonObject p = sku.deepCopy();
        p.remove("id");
        p.addProperty("shopId", shopId);
        p.addProperty("stockAmount", Stock.amount(account(sku), shopId, text(sku, "barCode")));
        return p;
    }

    /** ProductWithStyle: the SKU in the shop with its style's name, numbers, prices and pictures. */
    static JsonObject withStyle(JsonObject sku, JsonObject style, long shopId) {
        JsonObject p = new JsonObject();
        p.addProperty("barCode", text(sku, "barCode"));
        p.addProperty("color", text(sku, "color"));
        p.addProperty("size", text(sku, "size"));
        p.addProperty("stockAmount", Stock.amount(account(sku), shopId, text(sku, "barCode")));
        p.addProperty("name", text(style, "name"));
        p.addProperty("style_number", text(style, "style_number"));
        p.addProperty("styleId", num(style, "styleId", num(style, "id", 0)));
        BigDecimal price = dec(style, "salePrice");
        BigDecimal original = dec(style, "originalSalePrice");
        p.addProperty("salePrice", price);
        p.addProperty("originalSalePrice", original.signum() == 0 ? price : original);
        p.add("pictureUrls", style.has("pictures") ? style.get("pictures") : new JsonArray());
        return p;
    }

    static long shopId(Req req) {
        return Long.parseLong(req.get("shopid").trim());
    }

    // ---- products -------------------------------------------------------------------------------

    static Object findProductByBarcode(Req req) {
        long acc = req.accountId();
        String code = req.get("barcode").trim();
        for (JsonObject sku : skus(acc, p -> text(p, "barCode").equals(code))) {
            JsonObject style = style(acc, num(sku, "styleId", 0));
            if (style != null) return Json.ok("productWithStyle", withStyle(sku, style, shopId(req)));
        }
        return Json.fail("没有找到此商品");
    }

    static Object findProductsByBarcode(Req req) {
        long acc = req.accountId();
        String code = req.get("barcode").trim().toUpperCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject sku : skus(acc, p -> text(p, "barCode").toUpperCase().contains(code))) {
            JsonObject style = style(acc, num(sku, "styleId", 0));
            if (style != null) found.add(withStyle(sku, style, shopId(req)));
        }
        return page(found, req);
    }

    static Object findProductByBarcodes(Req req) {
        long acc = req.accountId();
        JsonArray products = new JsonArray();
        for (JsonElement code : JsonParser.parseString(req.get("barcodes")).getAsJsonArray()) {
            for (JsonObject sku : skus(acc, p -> text(p, "barCode").equals(code.getAsString()))) {
                products.add(inShop(sku, shopId(req)));
            }
        }
        return Json.ok("productEntities", products);
    }

    /** The code as a barcode (that SKU) and as a style number (every SKU of the style), stock in the shop. */
    static Object findAllProductByBarcode(Req req) {
        long acc = req.accountId();
        long shop = shopId(req);
        String code = req.get("barcode").trim();
        JsonObject reply = Json.ok();
        for (JsonObject sku : skus(acc, p -> text(p, "barCode").equals(code))) {
            JsonObject style = style(acc, num(sku, "styleId", 0));
            if (style == null) continue;
            JsonArray one = new JsonArray();
            one.add(inShop(sku, shop));
            Json.put(reply, "productWithStyle_barcode", withStyle(sku, style, shop), "productEntities_barcode", one);
        }
        JsonObject style = Store.first("style", s -> account(s) == acc && text(s, "style_number").equalsIgnoreCase(code));
        if (style != null) {
            long styleId = num(style, "id", 0);
            List<JsonObject> skus = skus(acc, p -> num(p, "styleId", 0) == styleId);
            if (!skus.isEmpty()) {
                JsonArray all = new JsonArray();
                skus.forEach(s -> all.add(inShop(s, shop)));
                Json.put(reply, "productWithStyle_style", withStyle(skus.get(0), style, shop), "productEntities_style", all);
            }
        }
        return reply.has("productEntities_barcode") || reply.has("productEntities_style") ? reply : Json.fail("没有找到此商品");
    }

    /** Every SKU of the style with its stock over all the account's shops (no shop is sent). */
    static Object productsOfStyle(Req req) {
        long acc = req.accountId();
        long styleId = Long.parseLong(req.get("articleID").trim());
        JsonArray products = new JsonArray();
        for (JsonObject sku : skus(acc, p -> num(p, "styleId", 0) == styleId)) {
            JsonObject p = sku.deepCopy();
            p.remove("id");
            p.addProperty("stockAmount", Stock.total(acc, text(sku, "barCode")));
            products.add(p);
        }
        return products;
    }

    /** Styles whose number, article number, name or a barcode contains the text; stock and sales in the shops. */
    static Object styleSearch(Req req) {
        long acc = req.accountId();
        String code = req.get("barcode", "").trim().toUpperCase();
        Set<Long> shops = longs(req.get("shopids"));
        if (shops.isEmpty()) Store.where("shop", s -> account(s) == acc).forEach(s -> shops.add(num(s, "id", 0)));
        List<JsonObject> found = new ArrayList<>(), sold = soldLines(acc, shops);
        for (JsonObject style : Store.where("style", s -> account(s) == acc)) {
            long styleId = num(style, "id", 0);
            List<JsonObject> rows = Store.where("product", p -> account(p) == acc && num(p, "styleId", 0) == styleId);
            boolean match = (text(style, "style_number") + "\n" + text(style, "article_number") + "\n" + text(style, "name")).toUpperCase().contains(code)
                    || rows.stream().anyMatch(p -> text(p, "barCode").toUpperCase().contains(code));
            if (!match) continue;
            JsonObject a = new JsonObject();
            a.addProperty("style_id", styleId);
            for (String k : new String[]{"name", "style_number", "article_number", "remark"}) a.addProperty(k, text(style, k));
            a.addProperty("first_category", text(style, "firstCategory"));
            a.addProperty("second_category", text(style, "secondCategory"));
            a.addProperty("color", rows.stream().map(p -> text(p, "color")).distinct().collect(Collectors.joining(",")));
            a.addProperty("size", rows.stream().map(p -> text(p, "size")).distinct().collect(Collectors.joining(",")));
            a.addProperty("stock_amount", rows.stream().filter(p -> shops.contains(num(p, "shopId", 0))).mapToLong(p -> p.get("stockAmount").getAsLong()).sum());
            a.addProperty("sale_amount", sold.stream().filter(l -> num(l, "styleId", 0) == styleId).mapToLong(l -> num(l, "saleAmount", 0)).sum());
            a.addProperty("cost_price", dec(style, "costPrice"));
            a.addProperty("sale_price", dec(style, "salePrice"));
            a.addProperty("original_sale_price", dec(style, "originalSalePrice"));
            a.add("pictures", style.has("pictures") ? style.get("pictures") : new JsonArray());
            found.add(a);
        }
        return page(found, req);
    }

    static Set<Long> longs(String json) {
        Set<Long> out = new HashSet<>();
        if (json != null && !json.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("shop_id").getAsLong() : e.getAsLong());
            }
        }
        return out;
    }

    // ---- orders ---------------------------------------------------------------------------------

    static List<JsonObject> lines(long orderId) {
        return Store.where("sale_detail", l -> num(l, "saleOrderId", 0) == orderId);
    }

    /** The lines of the account's submitted orders in the shops. */
    static List<JsonObject> soldLines(long acc, Set<Long> shops) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.where("sale_order", o -> account(o) == acc && num(o, "status", 0) == 2 && shops.contains(num(o, "shopId", 0)))) {
            out.addAll(lines(num(o, "id", 0)));
        }
        return out;
    }

    /** createV2 (retail) and create (wholesale): type 1/2 save/submit a new order, 3/4 save/submit a draft. */
    static synchronized Object createOrder(Req req) {
        long acc = req.accountId();
        int type = Integer.parseInt(req.get("type").trim());
        JsonObject sent = JsonParser.parseString(req.get("retailOder")).getAsJsonObject();
        JsonObject order;
        if (type >= 3) {
            order = Store.get("sale_order", num(sent, "id", 0));
            if (order == null || account(order) != acc || num(order, "status", 0) != 1) return Json.fail("订单已提交或不存在，无法修改");
        } else {
            order = new JsonObject();
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (!Set.of("id", "accountId", "createTime", "commitTime", "status").contains(e.getKey())) order.add(e.getKey(), e.getValue());
        }
        order.addProperty("accountId", acc);
        boolean submit = type % 2 == 0;
        order.addProperty("status", submit ? 2 : 1);
        if (num(order, "couponsId", -1) == -1) {
            order.addProperty("couponsId", -1);
            order.addProperty("couponsDiscount", 0);
        }
        for (String k : new String[]{"discountMoney", "couponsDiscount", "saleMoney"}) if (!order.has(k) || order.get(k).isJsonNull()) order.addProperty(k, 0);
        if (num(order, "payType", 0) == 0) order.addProperty("payType", 1);
        if (num(order, "createType", 0) == 0) order.addProperty("createType", 1);
        if (!order.has("id")) {
            order.addProperty("createTime", Json.now());
            Store.insert("sale_order", order);
        }
        long orderId = num(order, "id", 0);
        lines(orderId).forEach(l -> Store.delete("sale_detail", num(l, "id", 0)));
        for (JsonElement e : JsonParser.parseString(req.get("retailDetail")).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.remove("id");
            line.addProperty("saleOrderId", orderId);
            Store.insert("sale_detail", line);
        }
        if (submit) {
            order.addProperty("commitTime", Json.now());
            long shop = num(order, "shopId", 0);
            for (JsonObject l : lines(orderId)) {
                Stock.add(acc, shop, num(l, "styleId", 0), text(l, "barCode"), text(l, "color"), text(l, "size"), (int) -num(l, "saleAmount", 0));
            }
            JsonObject receipt = Store.get("coupon_receive", num(order, "couponsId", -1));
            if (receipt != null) {
                receipt.addProperty("status", 4);
                receipt.addProperty("usedTime", Json.now());
                receipt.addProperty("saleOrderId", orderId);
            }
            CustomerApi.addPurchase(order);
        }
        return Json.ok("msg", submit ? "销售单提交成功" : "销售单保存成功");
    }

    /** BrowseSaleOrder: the order with its shop's and customer's details. */
    public static JsonObject browseSaleOrder(JsonObject order) {
        JsonObject shop = Store.get("shop", num(order, "shopId", 0));
        JsonObject customer = order.has("customerId") && !order.get("customerId").isJsonNull() ? Store.get("customer", num(order, "customerId", 0)) : null;
        JsonObject b = new JsonObject();
        b.add("saleOrderEntity", order);
        b.addProperty("shop_name", shop == null ? "" : text(shop, "shopName"));
        b.addProperty("shop_phone", shop == null ? "" : text(shop, "phone"));
        b.addProperty("shop_address", shop == null ? "" : text(shop, "address"));
        b.addProperty("receipt_info", shop == null ? "" : text(shop, "receiptInfo"));
        b.addProperty("customer_name", customer == null ? null : text(customer, "name"));
        return b;
    }

    /** browse / query: type 1 (or 0) all, 2 drafts, 3 submitted; order_type 1 retail, 2 wholesale; newest first. */
    static Object browseOrders(Req req, String query) {
        long acc = req.accountId();
        int type = req.getInt("type", 1);
        int saleType = req.getInt("order_type", 1);
        Set<Long> shops = longs(req.get("shops"));
        String q = query == null ? "" : query.trim().toLowerCase();
        String number = q.startsWith("xsd") ? q.substring(3) : q;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : Store.where("sale_order", o -> account(o) == acc && num(o, "saleType", 1) == saleType
                && shops.contains(num(o, "shopId", 0)) && (type < 2 || num(o, "status", 0) == type - 1))) {
            JsonObject b = browseSaleOrder(o);
            JsonObject customer = Store.get("customer", num(o, "customerId", 0));
            boolean match = q.isEmpty() || String.valueOf(num(o, "id", 0)).equals(number)
                    || (customer != null && !q.startsWith("xsd") && (text(customer, "name") + "\n" + text(customer, "phone")).toLowerCase().contains(q));
            if (match) rows.add(b);
        }
        rows.sort(Comparator.comparingLong(b -> -num(b.getAsJsonObject("saleOrderEntity"), "id", 0)));
        return page(rows, req);
    }

    static Object deleteOrder(Req req) {
        JsonObject order = Store.get("sale_order", Long.parseLong(req.get("retailOder").trim()));
        if (order == null || account(order) != req.accountId() || num(order, "status", 0) != 1 || num(order, "createType", 1) == 2) {
            return Json.fail("只能作废挂单");
        }
        lines(num(order, "id", 0)).forEach(l -> Store.delete("sale_detail", num(l, "id", 0)));
        Store.delete("sale_order", num(order, "id", 0));
        return Json.ok("msg", "销售单已作废");
    }

    /** The lines as ProductRetail (stock now in the order's shop), the customer and, for retail, its coupons. */
    static Object orderDetail(Req req, boolean coupons) {
        long acc = req.accountId();
        JsonObject order = Store.get("sale_order", Long.parseLong(req.get("retailOrder").trim()));
        if (order == null || account(order) != acc) return Json.fail("销售单不存在");
        JsonArray products = new JsonArray();
        for (JsonObject l : lines(num(order, "id", 0))) {
            JsonObject p = l.deepCopy();
            JsonObject style = style(acc, num(l, "styleId", 0));
            p.addProperty("stockAmount", Stock.amount(acc, num(order, "shopId", 0), text(l, "barCode")));
            p.addProperty("name", style == null ? "" : text(style, "name"));
            p.addProperty("style_number", style == null ? "" : text(style, "style_number"));
            p.add("pictures", style != null && style.has("pictures") ? style.get("pictures") : new JsonArray());
            for (String k : new String[]{"discount", "couponDiscount", "salePrice"}) if (!p.has(k) || p.get(k).isJsonNull()) p.addProperty(k, 0);
            products.add(p);
        }
        JsonObject customer = Store.get("customer", num(order, "customerId", 0));
        JsonObject reply = Json.ok("productRetails", products, "customerEntity", customer);
        if (coupons) {
            long used = num(order, "couponsId", -1);
            JsonArray valid = new JsonArray();
            JsonObject usedCoupon = null;
            if (customer != null) {
                for (JsonObject c : CustomerApi.coupons(num(customer, "id", 0))) {
                    if (num(c.getAsJsonObject("couponReceiveEntity"), "id", 0) != used) valid.add(c);
                }
            }
            JsonObject receipt = Store.get("coupon_receive", used);
            if (receipt != null) usedCoupon = CustomerApi.couponOf(receipt);
            Json.put(reply, "usedCoupon", usedCoupon, "allValidCoupons", valid);
        }
        return reply;
    }

    /** Today's sales of the shops: submitted orders created in the window, per first category. */
    static Object saleFirstPage(Req req) {
        long acc = req.accountId();
        Set<Long> shops = longs(req.get("shopids"));
        List<JsonObject> orders = Store.where("sale_order", o -> account(o) == acc && num(o, "status", 0) == 2 && shops.contains(num(o, "shopId", 0))
                && StatisticsApi.within(req, o.get("createTime")));
        List<JsonObject> categories = StatisticsApi.group(acc, orders, (l, s) -> text(s, "firstCategory"));
        JsonObject basic = new JsonObject();
        basic.addProperty("order_number", orders.size());
        basic.addProperty("total_amount", orders.stream().mapToLong(o -> num(o, "saleAmount", 0)).sum());
        basic.addProperty("sale_price", StatisticsApi.sum(orders, "saleMoney"));
        basic.addProperty("discountMoney", StatisticsApi.sum(orders, "discountMoney"));
        basic.addProperty("cost_price", StatisticsApi.sum(categories, "cost_price"));
        return Json.ok("categoryInfo", categories, "basicInfo", basic);
    }
}
