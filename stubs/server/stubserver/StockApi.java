package stubserver;

import static stubserver.Json.text;
import static stubserver.SalesApi.style;
import static stubserver.Store.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Products and stock: statistics by category and style, a style's detail, style edits, stock adjustments
 * ("stock_adjust_order" = StockAdjustOrderEntity JSON + account_id; "stock_adjust_detail" = {adjustOrderId,
 * barcode, adjustAmount, stockAmount after a commit}) and stocktakes ("check_order" = CheckOrderEntity JSON +
 * account_id; "check_detail" = CheckDetailEntity JSON). Stock is the "product" table (through Stock); sales are
 * sale_order / sale_detail rows (status 2 = submitted), purchases committed purchase_order / purchase_detail rows.
 */
public class StockApi {

    static void register() {
        StubServer.route("/api/statistics/stock", r -> categories(r, null));
        StubServer.route("/api/statistics/stock_first", r -> categories(r, r.get("first_category")));
        StubServer.route("/api/statistics/styleDetail", r -> Json.page(styles(r, false), r));
        StubServer.route("/api/statistics/styleDetailWithSize", r -> Json.page(styles(r, true), r));
        StubServer.route("/api/product/updateStylePrice", StockApi::updateStyle);
        StubServer.route("/api/product/getProductDetailByStyleID", StockApi::styleDetail);
        StubServer.route("/api/adjustOrder/browse", StockApi::browseAdjust);
        StubServer.route("/api/adjustOrder/create", r -> saveAdjust(r, null));
        StubServer.route("/api/adjustOrder/modify", r -> saveAdjust(r, adjustOrder(r, obj(r.get("adjustOrder")).get("id").getAsLong())));
        StubServer.route("/api/adjustOrder/delete", StockApi::deleteAdjust);
        StubServer.route("/api/adjustOrder/getAdjustDetail", StockApi::adjustDetail);
        StubServer.route("/api/adjustOrder/createByStockCheck", StockApi::adjustByCheck);
        StubServer.route("/api/checkOrder/browse", StockApi::browseCheck);
        StubServer.route("/api/checkOrder/create", r -> saveCheck(r, null));
        StubServer.route("/api/checkOrder/modify", r -> saveCheck(r, checkOrder(r, obj(r.get("checkOrder")).get("id").getAsLong())));
        StubServer.route("/api/checkOrder/delete", StockApi::deleteCheck);
        StubServer.route("/api/checkDetail/getAllById", r -> checkRows(checkOrder(r, r.getLong("checkOrderId"))));
        StubServer.route("/api/checkDetail/modify", StockApi::count);
        StubServer.route("/api/checkDetail/addProduct", StockApi::addToCheck);
    }

    // ---- helpers ----

    static JsonObject obj(String json) {
        return Json.GSON.fromJson(json, JsonObject.class);
    }

    static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    /** The shops sent (ids, or ShopPermissionItem objects) that are the account's; none sent: the user's shops. */
    static Set<Long> shops(Req req, String json) {
        Set<Long> out = new LinkedHashSet<>();
        JsonArray sent = Json.GSON.fromJson(json == null || json.isEmpty() ? "[]" : json, JsonArray.class);
        if (sent.size() == 0) sent = Json.GSON.fromJson(((JsonObject) AccountApi.getShop(req)).get("shops").getAsString(), JsonArray.class);
        for (JsonElement e : sent) {
            long id = e.isJsonObject() ? e.getAsJsonObject().get("shop_id").getAsLong() : e.getAsLong();
            if (PurchaseApi.shop(req.accountId(), id) != null) out.add(id);
        }
        return out;
    }

    static String shopName(long shopId) {
        return text(Store.get("shop", shopId), "shopName");
    }

    /** The SKU row of a barcode of the account (any shop; the barcode's letters in any case). */
    static JsonObject sku(long accountId, String barcode) {
        return Store.first("product", p -> account(p) == accountId && text(p, "barCode").equalsIgnoreCase(barcode.trim()));
    }

    static List<JsonObject> stockRows(long accountId, Set<Long> shops, Predicate<JsonObject> filter) {
        return Store.where("product", p -> account(p) == accountId && shops.contains(num(p, "shopId")) && filter.test(p));
    }

    /** Lines of the committed purchase orders of the shops. */
    static List<JsonObject> purchased(long accountId, Set<Long> shops) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.where("purchase_order", o -> account(o) == accountId && num(o, "status") == 2 && shops.contains(num(o, "shopId")))) {
            out.addAll(PurchaseApi.lines(o));
        }
        return out;
    }

    /** Lines of the submitted sale orders of the shops, each with its order. */
    static Map<JsonObject, JsonObject> sold(long accountId, Set<Long> shops) {
        Map<JsonObject, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject o : Store.where("sale_order", o -> account(o) == accountId && num(o, "status") == 2 && shops.contains(num(o, "shopId")))) {
            for (JsonObject line : Store.where("sale_detail", d -> num(d, "saleOrderId") == num(o, "id"))) out.put(line, o);
        }
        return out;
    }

    static int sum(List<JsonObject> rows, String key) {
        return rows.stream().mapToInt(r -> (int) num(r, key)).sum();
    }

    // ---- statistics ----

    /** Stock of the shops per first category (or per second category within one first): pieces, cost and sale value. */
    static Object categories(Req req, String first) {
        long acc = req.accountId();
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject p : stockRows(acc, shops(req, req.get("shopids")), p -> true)) {
            JsonObject style = style(acc, num(p, "styleId"));
            if (style == null || first != null && !first.equals(text(style, "firstCategory"))) continue;
            JsonObject g = groups.computeIfAbsent(text(style, first == null ? "firstCategory" : "secondCategory"), k -> {
                JsonObject n = new JsonObject();
                n.addProperty("category", k);
                n.addProperty("amount", 0);
                n.addProperty("cost_price", BigDecimal.ZERO);
                n.addProperty("sale_price", BigDecimal.ZERO);
                return n;
            });
            BigDecimal n = BigDecimal.valueOf(num(p, "stockAmount"));
            g.addProperty("amount", num(g, "amount") + n.longValue());
            g.addProperty("cost_price", g.get("cost_price").getAsBigDecimal().add(style.get("costPrice").getAsBigDecimal().multiply(n)));
            g.addProperty("sale_price", g.get("sale_price").getAsBigDecimal().add(style.get("salePrice").getAsBigDecimal().multiply(n)));
        }
        return new ArrayList<>(groups.values());
    }

    /** The styles of a second category stocked in the shops (StatisticsArticle, or StatisticsArticleWithSize). */
    static List<JsonObject> styles(Req req, boolean withSize) {
        long acc = req.accountId();
        Set<Long> shops = shops(req, req.get("shopids"));
        String second = req.get("second_category");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject style : Store.where("style", s -> account(s) == acc && second.equals(text(s, "secondCategory")))) {
            long styleId = num(style, "id");
            List<JsonObject> stock = stockRows(acc, shops, p -> num(p, "styleId") == styleId);
            if (stock.isEmpty()) continue;
            JsonObject a = new JsonObject();
            a.addProperty("style_id", styleId);
            for (String k : new String[]{"name", "style_number", "article_number"}) a.addProperty(k, text(style, k));
            a.addProperty("stock_amount", sum(stock, "stockAmount"));
            a.add("cost_price", style.get("costPrice"));
            a.add("sale_price", style.get("salePrice"));
            a.add("pictures", style.get("pictures"));
            if (withSize) {
                a.addProperty("first_category", text(style, "firstCategory"));
                a.addProperty("second_category", second);
                a.addProperty("size", String.join(",", stock.stream().map(p -> text(p, "size")).distinct().toArray(String[]::new)));
                a.addProperty("color", String.join(",", stock.stream().map(p -> text(p, "color")).distinct().toArray(String[]::new)));
                a.addProperty("sale_amount", sold(acc, shops).keySet().stream().filter(l -> num(l, "styleId") == styleId).mapToLong(l -> num(l, "saleAmount")).sum());
                a.add("original_sale_price", style.get("originalSalePrice"));
                a.addProperty("remark", text(style, "remark"));
                a.addProperty("launch", num(style, "launch"));
            } else {
                a.addProperty("purchase_amount", sum(filter(purchased(acc, shops), styleId), "purchaseAmount"));
            }
            rows.add(a);
        }
        return rows;
    }

    static List<JsonObject> filter(List<JsonObject> lines, long styleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : lines) if (num(l, "styleId") == styleId) out.add(l);
        return out;
    }

    // ---- a style ----

    /** Name, categories, prices, article number and remark of a style (its pictures go through updatePicture). */
    static Object updateStyle(Req req) {
        JsonObject sent = obj(req.get("style"));
        JsonObject style = style(req.accountId(), num(sent, "styleId"));
        if (style == null) return Json.fail("商品不存在");
        for (String k : new String[]{"name", "firstCategory", "secondCategory", "article_number", "remark"}) style.addProperty(k, text(sent, k));
        for (String k : new String[]{"costPrice", "salePrice"}) if (sent.has(k) && !sent.get(k).isJsonNull()) style.add(k, sent.get(k));
        return Json.ok("msg", "修改成功");
    }

    /** The style's purchase orders, its barcodes with stock and purchased pieces, its sales and stock adjustments in the shops. */
    static Object styleDetail(Req req) {
        long acc = req.accountId();
        long styleId = req.getLong("styleId");
        Set<Long> shops = shops(req, req.get("shopIds"));
        if (style(acc, styleId) == null) return Json.fail("商品不存在");
        List<JsonObject> bought = filter(purchased(acc, shops), styleId);
        List<JsonElement> orders = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (JsonObject l : bought) {
            if (seen.add(num(l, "purchaseOrderId"))) orders.add(0, PurchaseApi.browseRow(Store.get("purchase_order", num(l, "purchaseOrderId"))));
        }
        JsonArray products = new JsonArray();
        Map<String, JsonObject> skus = new LinkedHashMap<>();
        for (JsonObject p : Store.where("product", p -> account(p) == acc && num(p, "styleId") == styleId)) skus.putIfAbsent(text(p, "barCode"), p);
        for (JsonObject p : skus.values()) {
            JsonObject e = p.deepCopy();
            e.remove("id");
            e.addProperty("stockAmount", shops.stream().mapToInt(s -> Stock.amount(acc, s, text(p, "barCode"))).sum());
            e.addProperty("purchaseAmount", bought.stream().filter(l -> text(l, "barCode").equals(text(p, "barCode"))).mapToLong(l -> num(l, "purchaseAmount")).sum());
            if (shops.size() == 1) e.addProperty("shopId", shops.iterator().next());
            products.add(e);
        }
        JsonArray sales = new JsonArray();
        for (Map.Entry<JsonObject, JsonObject> e : sold(acc, shops).entrySet()) {
            JsonObject line = e.getKey(), order = e.getValue();
            if (num(line, "styleId") != styleId) continue;
            JsonObject customer = order.has("customerId") && !order.get("customerId").isJsonNull() ? Store.get("customer", num(order, "customerId")) : null;
            JsonObject s = new JsonObject();
            s.addProperty("sale_order_id", num(order, "id"));
            s.add("sale_time", order.has("commitTime") && !order.get("commitTime").isJsonNull() ? order.get("commitTime") : order.get("createTime"));
            s.add("sale_amount", line.get("saleAmount"));
            s.add("sale_price", line.get("salePrice"));
            s.addProperty("style_number", text(style(acc, styleId), "style_number"));
            s.add("customer_id", customer == null ? null : customer.get("id"));
            s.addProperty("customer_name", customer == null ? "" : text(customer, "name"));
            s.addProperty("sale_shop", shopName(num(order, "shopId")));
            sales.add(s);
        }
        JsonArray adjusts = new JsonArray();
        for (JsonObject o : Store.where("stock_adjust_order", o -> account(o) == acc && num(o, "status") == 2 && shops.contains(num(o, "shopId")))) {
            for (JsonObject d : adjustLines(o)) {
                JsonObject p = skus.get(text(d, "barcode"));
                if (p == null) continue;
                JsonObject a = new JsonObject();
                a.addProperty("shopName", shopName(num(o, "shopId")));
                a.add("createTime", o.get("createTime"));
                a.add("adjustAmount", d.get("adjustAmount"));
                a.addProperty("color", text(p, "color"));
                a.addProperty("size", text(p, "size"));
                adjusts.add(a);
            }
        }
        return Json.ok("purchaseInfo", orders, "productBasicInfo", products, "saleInfo", sales, "adjustInfo", adjusts);
    }

    // ---- stock adjustments ----

    static JsonObject adjustOrder(Req req, long id) {
        return Store.owned("stock_adjust_order", id, req.accountId());
    }

    static List<JsonObject> adjustLines(JsonObject order) {
        return Store.where("stock_adjust_detail", d -> num(d, "adjustOrderId") == num(order, "id"));
    }

    /** Adds each line to the stock of the order's shop and keeps the stock after it. */
    static void apply(JsonObject order) {
        long acc = account(order), shopId = num(order, "shopId");
        for (JsonObject d : adjustLines(order)) {
            JsonObject sku = sku(acc, text(d, "barcode"));
            JsonObject row = Stock.add(acc, shopId, num(sku, "styleId"), text(sku, "barCode"), text(sku, "color"), text(sku, "size"), (int) num(d, "adjustAmount"));
            d.addProperty("stockAmount", num(row, "stockAmount"));
        }
        order.addProperty("status", 2);
    }

    /** Order and lines (type 1 a draft; 2 committed: the stock moves); a committed order stays as it is. */
    static Object saveAdjust(Req req, JsonObject order) {
        JsonObject sent = obj(req.get("adjustOrder"));
        JsonArray details = Json.GSON.fromJson(req.get("adjustDetail"), JsonArray.class);
        if (sent.has("id") && !sent.get("id").isJsonNull() && (order == null || num(order, "status") == 2)) return Json.fail("调整单已完成或不存在");
        if (PurchaseApi.shop(req.accountId(), num(sent, "shopId")) == null) return Json.fail("店铺不存在");
        if (details.size() == 0) return Json.fail("没有选择调整商品！");
        for (JsonElement e : details) {
            if (sku(req.accountId(), text(e.getAsJsonObject(), "barcode")) == null) return Json.fail("没有找到商品：" + text(e.getAsJsonObject(), "barcode"));
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("account_id", req.accountId());
            order.addProperty("createTime", sent.has("createTime") && !sent.get("createTime").isJsonNull() ? Json.time(Json.millis(sent.get("createTime"))) : Json.now());
            order.addProperty("adjustReason", text(sent, "adjustReason"));
            order.addProperty("adjustType", 1);
            Store.insert("stock_adjust_order", order);
        }
        order.add("shopId", sent.get("shopId"));
        for (JsonObject old : adjustLines(order)) Store.delete("stock_adjust_detail", num(old, "id"));
        int total = 0;
        for (JsonElement e : details) {
            JsonObject d = new JsonObject();
            d.addProperty("adjustOrderId", num(order, "id"));
            d.addProperty("barcode", text(sku(req.accountId(), text(e.getAsJsonObject(), "barcode")), "barCode"));
            d.addProperty("adjustAmount", num(e.getAsJsonObject(), "adjustAmount"));
            total += num(d, "adjustAmount");
            Store.insert("stock_adjust_detail", d);
        }
        order.addProperty("adjustAmount", total);
        order.addProperty("status", 1);
        if ("2".equals(req.get("type"))) apply(order);
        return Json.ok("status", String.valueOf(num(order, "status")), "msg", "保存成功");
    }

    /** type 2 drafts, 3 committed, else all; of the shops sent; newest first. */
    static Object browseAdjust(Req req) {
        int type = req.getInt("type", 1);
        Set<Long> shops = shops(req, req.get("shops"));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject o : Store.where("stock_adjust_order", o -> account(o) == req.accountId() && shops.contains(num(o, "shopId"))
                && (type < 2 || num(o, "status") == type - 1))) {
            JsonObject row = new JsonObject();
            row.add("stockAdjustOrderEntity", o);
            row.addProperty("shop_name", shopName(num(o, "shopId")));
            rows.add(0, row);
        }
        return Json.page(rows, req);
    }

    static Object deleteAdjust(Req req) {
        JsonObject order = adjustOrder(req, req.getLong("adjustOrderId"));
        if (order == null || num(order, "status") == 2) return Json.fail("已完成的调整单不能删除");
        for (JsonObject d : adjustLines(order)) Store.delete("stock_adjust_detail", num(d, "id"));
        Store.delete("stock_adjust_order", num(order, "id"));
        return Json.ok("msg", "删除成功");
    }

    /** ProductAdjust rows: stock now (a draft) or right after the adjustment (committed). */
    static Object adjustDetail(Req req) {
        JsonObject order = adjustOrder(req, req.getLong("adjustOrder"));
        JsonArray out = new JsonArray();
        if (order == null) return out;
        for (JsonObject d : adjustLines(order)) {
            JsonObject sku = sku(account(order), text(d, "barcode"));
            JsonObject a = new JsonObject();
            a.addProperty("name", text(style(account(order), num(sku, "styleId")), "name"));
            a.addProperty("barCode", text(sku, "barCode"));
            a.addProperty("size", text(sku, "size"));
            a.addProperty("color", text(sku, "color"));
            a.addProperty("stockAmount", num(order, "status") == 2 ? num(d, "stockAmount") : Stock.amount(account(order), num(order, "shopId"), text(sku, "barCode")));
            a.add("adjustAmount", d.get("adjustAmount"));
            out.add(a);
        }
        return out;
    }

    /** A finished stocktake not yet adjusted: a committed adjustment (type 2) of each counted − stocked difference. */
    static Object adjustByCheck(Req req) {
        JsonObject check = checkOrder(req, num(obj(req.get("checkOrder")), "id"));
        if (check == null || num(check, "status") != 3) return Json.fail("盘点单未完成");
        if (num(check, "adjust") == 0) return Json.fail("盘点单已调整");
        JsonObject order = new JsonObject();
        order.addProperty("account_id", req.accountId());
        order.add("shopId", check.get("shopId"));
        order.addProperty("createTime", Json.now());
        order.addProperty("adjustReason", "库存盘点");
        order.addProperty("adjustType", 2);
        Store.insert("stock_adjust_order", order);
        int total = 0;
        for (JsonObject row : checkLines(check)) {
            long delta = num(row, "checkAmount") - num(row, "stockAmount");
            if (delta == 0) continue;
            JsonObject d = new JsonObject();
            d.addProperty("adjustOrderId", num(order, "id"));
            d.add("barcode", row.get("barcode"));
            d.addProperty("adjustAmount", delta);
            Store.insert("stock_adjust_detail", d);
            total += delta;
        }
        order.addProperty("adjustAmount", total);
        apply(order);
        check.addProperty("adjust", 0);
        return Json.ok("msg", "库存调整完成");
    }

    // ---- stocktakes ----

    static JsonObject checkOrder(Req req, long id) {
        return Store.owned("check_order", id, req.accountId());
    }

    static List<JsonObject> checkLines(JsonObject order) {
        return Store.where("check_detail", d -> num(d, "checkOrderId") == num(order, "id"));
    }

    /** Started: one row per barcode of the shop in the chosen first categories with stock, stock as it is now, counted 0. */
    static void start(JsonObject order) {
        long acc = account(order);
        JsonArray categories = order.getAsJsonArray("productCategory");
        for (JsonObject p : stockRows(acc, Set.of(num(order, "shopId")), p -> num(p, "stockAmount") != 0)) {
            JsonObject style = style(acc, num(p, "styleId"));
            if (style == null || !categories.contains(style.get("firstCategory"))) continue;
            checkLine(order, p);
        }
    }

    static JsonObject checkLine(JsonObject order, JsonObject sku) {
        JsonObject d = new JsonObject();
        d.addProperty("checkOrderId", num(order, "id"));
        d.addProperty("barcode", text(sku, "barCode"));
        d.addProperty("stockAmount", Stock.amount(account(order), num(order, "shopId"), text(sku, "barCode")));
        d.addProperty("checkAmount", 0);
        return Store.insert("check_detail", d);
    }

    /** create / modify: type 1 a draft, 2 started (its rows are taken then); a started or finished order keeps its shop and categories. */
    static Object saveCheck(Req req, JsonObject order) {
        JsonObject sent = obj(req.get("checkOrder"));
        int status = req.getInt("type", 1);
        if (sent.has("id") && !sent.get("id").isJsonNull() && (order == null || num(order, "status") != 1)) return Json.fail("盘点单已开始或不存在");
        if (PurchaseApi.shop(req.accountId(), num(sent, "shopId")) == null) return Json.fail("店铺不存在");
        if (!sent.has("productCategory") || sent.getAsJsonArray("productCategory").size() == 0) return Json.fail("没有选择盘点商品！");
        if (order == null) {
            order = new JsonObject();
            order.addProperty("account_id", req.accountId());
            order.addProperty("createTime", sent.has("createTime") && !sent.get("createTime").isJsonNull() ? Json.time(Json.millis(sent.get("createTime"))) : Json.now());
            order.addProperty("result", 0);
            order.addProperty("adjust", 1);
            Store.insert("check_order", order);
        }
        order.add("shopId", sent.get("shopId"));
        order.add("productCategory", sent.get("productCategory"));
        order.addProperty("startTime", Json.now());
        order.addProperty("status", status);
        if (status == 2) start(order);
        return Json.ok("status", String.valueOf(status), "msg", "保存成功");
    }

    /** type 2 drafts, 3 started, 4 finished, else all; of the shops sent; newest first. */
    static Object browseCheck(Req req) {
        int type = req.getInt("type", 1);
        Set<Long> shops = shops(req, req.get("shops"));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject o : Store.where("check_order", o -> account(o) == req.accountId() && shops.contains(num(o, "shopId"))
                && (type < 2 || num(o, "status") == type - 1))) {
            JsonObject row = new JsonObject();
            row.add("checkOrderEntity", o);
            row.addProperty("shop_name", shopName(num(o, "shopId")));
            row.addProperty("stock_amount", sum(checkLines(o), "stockAmount"));
            row.addProperty("check_amount", sum(checkLines(o), "checkAmount"));
            rows.add(0, row);
        }
        return Json.page(rows, req);
    }

    static Object deleteCheck(Req req) {
        JsonObject order = checkOrder(req, req.getLong("checkOrderId"));
        if (order == null || num(order, "status") == 3) return Json.fail("已完成的盘点单不能删除");
        for (JsonObject d : checkLines(order)) Store.delete("check_detail", num(d, "id"));
        Store.delete("check_order", num(order, "id"));
        return Json.ok("msg", "删除成功");
    }

    /** BrowseCheckDetail of a row: the barcode with its style's name and pictures. */
    static JsonObject checkRow(JsonObject order, JsonObject d) {
        JsonObject sku = sku(account(order), text(d, "barcode"));
        JsonObject style = style(account(order), num(sku, "styleId"));
        JsonObject b = new JsonObject();
        b.addProperty("name", text(style, "name"));
        b.add("barcode", d.get("barcode"));
        b.addProperty("color", text(sku, "color"));
        b.addProperty("size", text(sku, "size"));
        b.add("stock_amount", d.get("stockAmount"));
        b.add("check_amount", d.get("checkAmount"));
        b.add("pictures", style.get("pictures"));
        return b;
    }

    static JsonArray checkRows(JsonObject order) {
        JsonArray out = new JsonArray();
        if (order != null) for (JsonObject d : checkLines(order)) out.add(checkRow(order, d));
        return out;
    }

    /** Adds the counts sent to the rows (type 2 also finishes: result = counted − stocked, not yet adjusted). */
    static Object count(Req req) {
        JsonObject order = checkOrder(req, req.getLong("checkOrderID"));
        if (order == null || num(order, "status") != 2) return Json.fail("盘点单不在进行中");
        for (JsonElement e : Json.GSON.fromJson(req.get("checkData"), JsonArray.class)) {
            String code = text(e.getAsJsonObject(), "barcode");
            JsonObject row = Store.first("check_detail", d -> num(d, "checkOrderId") == num(order, "id") && text(d, "barcode").equalsIgnoreCase(code));
            JsonObject sku = sku(req.accountId(), code);
            if (row == null && sku == null) continue;
            if (row == null) row = checkLine(order, sku);
            row.addProperty("checkAmount", num(row, "checkAmount") + num(e.getAsJsonObject(), "checkAmount"));
        }
        if ("2".equals(req.get("type"))) {
            order.addProperty("status", 3);
            order.addProperty("result", sum(checkLines(order), "checkAmount") - sum(checkLines(order), "stockAmount"));
            order.addProperty("adjust", 1);
        }
        return Json.ok("data", checkRows(order), "msg", "保存成功");
    }

    /** A barcode of the account not yet in the stocktake: a row with its stock in the shop, counted 0 (the count follows). */
    static Object addToCheck(Req req) {
        JsonObject order = checkOrder(req, req.getLong("checkOrderID"));
        if (order == null || num(order, "status") != 2) return Json.fail("盘点单不在进行中");
        String code = text(Json.GSON.fromJson(req.get("checkData"), JsonArray.class).get(0).getAsJsonObject(), "barcode");
        JsonObject sku = sku(req.accountId(), code);
        if (sku == null) return Json.fail("没有找到此商品");
        JsonObject row = Store.first("check_detail", d -> num(d, "checkOrderId") == num(order, "id") && text(d, "barcode").equalsIgnoreCase(code));
        return Json.ok("checkDetailEntity", checkRow(order, row != null ? row : checkLine(order, sku)));
    }
}
