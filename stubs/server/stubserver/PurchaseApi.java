package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Suppliers and purchase orders. "purchase_order" rows are the PurchaseOrderEntity JSON plus account_id,
 * orderType (1 进货单, stock rises on commit; 2 an order placed on a linked supplier's stock) and saleOrderId
 * (the delivery it was made from); status 0 new, 1 draft, 2 committed. "purchase_detail" rows are
 * PurchaseDetailEntity JSON (plus shopId of the supplier's shop in orders of type 2). "supplier" rows are
 * SupplierEntity JSON plus account_id and linkAccountId (the supplier's own account, when linked).
 * Deliveries to this account are submitted wholesale orders (sale_order: saleType 2, status 2) of another
 * account whose customer row has linkAccountId = this account; their lines are sale_detail rows.
 */
public class PurchaseApi {
    static final String ACCOUNT_QR_KEY = "YOUR_AES_KEY_16B";
    static final String ORDER_QR_KEY = "AES_KEY_16_CHARS";

    static void register() {
        GoodsApi.register();
        StubServer.route("/api/purchaseOrder/createPurchaseOrder", PurchaseApi::create);
        StubServer.route("/api/purchaseOrder/updatePurchaseOrder", PurchaseApi::update);
        StubServer.route("/api/purchaseOrder/getPurchaseOrder", PurchaseApi::refresh);
        StubServer.route("/api/purchaseOrder/deletePurchaseOrder", r -> delete(r, order(r, sentId(r, "purchaseOrder"))));
        StubServer.route("/api/purchaseOrder/deletePurchaseOrderTmp", r -> delete(r, draft(r, r.getLong("purchaseOrderId"))));
        StubServer.route("/api/purchaseOrder/getStyle", r -> styles(r.getLong("purchaseOrderID"), null));
        StubServer.route("/api/purchaseOrder/getStyleAndNumberByStyleId",
                r -> Json.ok("styleAndNumber", styles(r.getLong("purchaseOrderID"), r.getLong("styleId")).get(0)));
        StubServer.route("/api/purchaseOrder/deletePurchaseProduct", PurchaseApi::deleteStyle);
        StubServer.route("/api/purchaseOrder/browse", PurchaseApi::browse);
        StubServer.route("/api/purchaseOrderFromSupplier/browse", r -> Json.page(orders(r, o -> type(o) == 2), r));
        StubServer.route("/api/purchaseOrderFromSupplier/browseOrderDetail", PurchaseApi::supplierOrderDetail);
        StubServer.route("/api/purchaseOrder/sendToMe", PurchaseApi::sendToMe);
        StubServer.route("/api/purchaseOrder/createBySendToMe", r -> fromDelivery(r, r.getLong("SaleOrderId"), false));
        StubServer.route("/api/purchaseOrder/createByWholesaleOrder", PurchaseApi::fromOrderQr);
        StubServer.route("/api/purchaseOrder/checkSupplierPermission", r -> linked(r, r.getLong("supplierId")) != null
                ? Json.ok() : Json.fail("该供应商没有关联账户，不能在线采购"));
        StubServer.route("/api/purchaseOrder/createPurchaseOrderToSupplier", PurchaseApi::orderFromSupplier);
        StubServer.route("/api/statistics/supplierStock", r -> Json.ok("supplierStockGroupByFirstCategory",
                supplierStock(r, null)));
        StubServer.route("/api/statistics/supplierStockFirst", r -> Json.ok("supplierStockGroupBySecondCategory",
                supplierStock(r, r.get("firstCategory"))));
        StubServer.route("/api/statistics/supplierStyleDetailWithSize", PurchaseApi::supplierStyles);
        StubServer.route("/api/product/supplierProductDetailByStyleId", PurchaseApi::supplierSkus);
        StubServer.route("/api/supplier/browse", r -> Json.page(suppliers(r, s -> true), r));
        StubServer.route("/api/supplier/query", r -> suppliers(r, s -> Json.text(s, "name").contains(r.get("query"))
                || Json.text(s, "phone").contains(r.get("query"))));
        StubServer.route("/api/supplier/create", PurchaseApi::createSupplier);
        StubServer.route("/api/supplier/modify", PurchaseApi::modifySupplier);
        StubServer.route("/api/supplier/createByScanV2", PurchaseApi::supplierByScan);
    }

    // ---- purchase orders ----

    static long id(String json) {
        return json == null || json.trim().equals("null") ? -1 : Long.parseLong(json.trim());
    }

    static long sentId(Req req, String field) {
        JsonObject o = Json.GSON.fromJson(req.get(field), JsonObject.class);
        return o.has("purchaseOrderId") && !o.get("purchaseOrderId").isJsonNull() ? o.get("purchaseOrderId").getAsLong() : -1;
    }

    static JsonObject order(Req req, long id) {
        return Store.owned("purchase_order", id, req.accountId());
    }

    /** The order if it is the caller's and not committed. */
    static JsonObject draft(Req req, long id) {
        JsonObject o = order(req, id);
        return o != null && o.get("status").getAsInt() != 2 ? o : null;
    }

    static int type(JsonObject order) {
        return order.get("orderType").getAsInt();
    }

    public static JsonObject newOrder(long accountId, long shopId, Long supplierId, int status, int orderType) {
        JsonObject o = new JsonObject();
        o.addProperty("account_id", accountId);
        o.addProperty("shopId", shopId);
        o.addProperty("supplierId", supplierId);
        o.addProperty("status", status);
        o.addProperty("purchaseAmount", 0);
        o.addProperty("purchaseCost", 0);
        o.addProperty("createdTime", Json.now());
        o.addProperty("orderType", orderType);
        Store.insert("purchase_order", o);
        o.addProperty("purchaseOrderId", o.get("id").getAsLong());
        return o;
    }

    static JsonObject shop(long accountId, long shopId) {
        return Store.owned("shop", shopId, accountId);
    }

    static Object create(Req req) {
        JsonObject sent = Json.GSON.fromJson(req.get("purchaseOrder"), JsonObject.class);
        if (shop(req.accountId(), sent.get("shopId").getAsLong()) == null) return Json.fail("店铺不存在");
        return Json.ok("purchaseOrderEntity", newOrder(req.accountId(), sent.get("shopId").getAsLong(), null, 0, 1));
    }

    /** Pieces and money from the stored lines (cost price; a supplier order: the supplier's sale price). */
    static void recount(JsonObject order) {
        int amount = 0;
        BigDecimal money = BigDecimal.ZERO;
        for (JsonObject line : lines(order)) {
            JsonObject style = Store.get("style", line.get("styleId").getAsLong());
            int n = line.get("purchaseAmount").getAsInt();
            amount += n;
            money = money.add(style.get(type(order) == 2 ? "salePrice" : "costPrice").getAsBigDecimal().multiply(BigDecimal.valueOf(n)));
        }
        order.addProperty("purchaseAmount", amount);
        order.addProperty("purchaseCost", money);
    }

    static List<JsonObject> lines(JsonObject order) {
        long id = order.get("id").getAsLong();
        return Store.where("purchase_detail", d -> d.get("purchaseOrderId").getAsLong() == id);
    }

    /** Save (type 1: a draft) or commit (type 2: stock rises in the order's shop; the supplier's totals grow). */
    static Object update(Req req) {
        JsonObject sent = Json.GSON.fromJson(req.get("purchaseOrder"), JsonObject.class);
        JsonObject order = order(req, sentId(req, "purchaseOrder"));
        if (order == null) return Json.fail("进货单不存在");
        if (order.get("status").getAsInt() == 2) return Json.fail("进货单已入库，不能修改");
        long shopId = sent.get("shopId").getAsLong();
        if (shop(req.accountId(), shopId) == null) return Json.fail("店铺不存在");
        Long supplierId = sent.has("supplierId") && !sent.get("supplierId").isJsonNull() ? sent.get("supplierId").getAsLong() : null;
        JsonObject supplier = supplierId == null ? null : Store.get("supplier", supplierId);
        if (supplierId != null && (supplier == null || supplier.get("account_id").getAsLong() != req.accountId())) {
            return Json.fail("供应商不存在");
        }
        if (lines(order).isEmpty()) return Json.fail("进货单没有商品");
        order.addProperty("shopId", shopId);
        order.addProperty("supplierId", supplierId);
        recount(order);
        if (!"2".equals(req.get("type"))) {
            order.addProperty("status", 1);
            return Json.ok("msg", "保存成功");
        }
        order.addProperty("status", 2);
        for (JsonObject line : lines(order)) {
            Stock.add(req.accountId(), shopId, line.get("styleId").getAsLong(), line.get("barCode").getAsString(),
                    Json.text(line, "color"), Json.text(line, "size"), line.get("purchaseAmount").getAsInt());
        }
        if (supplier != null) {
            BigDecimal total = supplier.get("totalPurchaseMoney").getAsBigDecimal();
            supplier.addProperty("totalPurchaseMoney", total.add(order.get("purchaseCost").getAsBigDecimal()));
            supplier.addProperty("lastPurchaseTime", Json.now());
        }
        HomeApi.notify(req.accountId(), 4, "进货单已入库", String.valueOf(order.get("id").getAsLong()));
        return Json.ok("msg", "入库成功");
    }

    /** A new order whose line was edited on the server becomes a draft, with the shop and supplier sent; the stored entity goes back. */
    static Object refresh(Req req) {
        JsonObject order = order(req, sentId(req, "purchaseOrder"));
        if (order == null) return Json.fail("进货单不存在", "purchaseOrderEntity", null);
        if (order.get("status").getAsInt() != 2) {
            JsonObject sent = Json.GSON.fromJson(req.get("purchaseOrder"), JsonObject.class);
            if (shop(req.accountId(), sent.get("shopId").getAsLong()) != null) order.add("shopId", sent.get("shopId"));
            JsonObject supplier = sent.has("supplierId") && !sent.get("supplierId").isJsonNull() ? Store.get("supplier", sent.get("supplierId").getAsLong()) : null;
            if (supplier != null && supplier.get("account_id").getAsLong() == req.accountId()) order.add("supplierId", sent.get("supplierId"));
            if ("1".equals(req.get("type"))) order.addProperty("status", 1);
        }
        return Json.ok("purchaseOrderEntity", order);
    }

    /** Deletes a draft and its lines (a missing order is already gone); a committed one stays. */
    static Object delete(Req req, JsonObject order) {
        if (order == null) return Json.ok("msg", "进货单已删除");
        if (order.get("status").getAsInt() == 2) return Json.fail("已入库的进货单不能删除");
        List<Long> styles = new ArrayList<>();
        for (JsonObject line : lines(order)) {
            Store.delete("purchase_detail", line.get("id").getAsLong());
            styles.add(line.get("styleId").getAsLong());
        }
        Store.delete("purchase_order", order.get("id").getAsLong());
        for (long styleId : styles) dropUnused(styleId, order.get("id").getAsLong());
        return Json.ok("msg", "删除成功");
    }

    /** A style the order created goes with it when no line and no stock is left of it. */
    static void dropUnused(long styleId, long orderId) {
        JsonObject style = Store.get("style", styleId);
        if (style == null || !style.has("createdInOrder") || style.get("createdInOrder").getAsLong() != orderId
                || Store.first("purchase_detail", d -> d.get("styleId").getAsLong() == styleId) != null) return;
        List<JsonObject> skus = Store.where("product", p -> p.get("styleId").getAsLong() == styleId);
        for (JsonObject p : skus) if (p.get("stockAmount").getAsInt() != 0) return;
        for (JsonObject p : skus) Store.delete("product", p.get("id").getAsLong());
        Store.delete("style", styleId);
    }

    static Object deleteStyle(Req req) {
        JsonObject order = draft(req, req.getLong("purchaseOrderId"));
        if (order == null) return Json.fail("进货单已入库或不存在");
        long styleId = req.getLong("articleID");
        for (JsonObject line : GoodsApi.lines(order.get("id").getAsLong(), styleId)) {
            Store.delete("purchase_detail", line.get("id").getAsLong());
        }
        dropUnused(styleId, order.get("id").getAsLong());
        recount(order);
        return Json.ok("msg", "删除成功");
    }

    /** StyleAndNumber per style of the order (or of one style): pieces, and buhuo 1 if the order created it, else 2. */
    static JsonArray styles(long orderId, Long onlyStyle) {
        Map<Long, Integer> numbers = new LinkedHashMap<>();
        for (JsonObject line : Store.where("purchase_detail", d -> d.get("purchaseOrderId").getAsLong() == orderId)) {
            numbers.merge(line.get("styleId").getAsLong(), line.get("purchaseAmount").getAsInt(), Integer::sum);
        }
        if (onlyStyle != null) numbers.putIfAbsent(onlyStyle, 0);
        JsonArray out = new JsonArray();
        for (Map.Entry<Long, Integer> e : numbers.entrySet()) {
            if (onlyStyle != null && !onlyStyle.equals(e.getKey())) continue;
            JsonObject style = Store.get("style", e.getKey());
            JsonObject o = new JsonObject();
            o.add("styleEntity", style);
            o.addProperty("number", e.getValue());
            o.addProperty("buhuo", style.has("createdInOrder") && style.get("createdInOrder").getAsLong() == orderId ? 1 : 2);
            out.add(o);
        }
        return out;
    }

    /** BrowsePurchaseOrder rows: the order with its shop's and supplier's names; newest first. */
    static List<JsonElement> orders(Req req, Predicate<JsonObject> filter) {
        long accountId = req.accountId();
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject o : Store.where("purchase_order", o -> o.get("account_id").getAsLong() == accountId && filter.test(o))) {
            out.add(0, browseRow(o));
        }
        return out;
    }

    static JsonObject browseRow(JsonObject order) {
        JsonObject row = new JsonObject();
        row.add("purchaseOrderEntity", order);
        row.addProperty("shop_name", Store.get("shop", order.get("shopId").getAsLong()).get("shopName").getAsString());
        JsonObject supplier = order.get("supplierId").isJsonNull() ? null : Store.get("supplier", order.get("supplierId").getAsLong());
        row.addProperty("supplier_name", supplier == null ? "" : supplier.get("name").getAsString());
        return row;
    }

    /** type 2 drafts, 3 committed, 4 committed of one supplier, else all; of the shops sent (none: all). */
    static Object browse(Req req) {
        int type = req.getInt("type", 0);
        List<Long> shops = new ArrayList<>();
        for (JsonElement s : Json.GSON.fromJson(req.get("shops", "[]"), JsonArray.class)) {
            shops.add(s.getAsJsonObject().get("shop_id").getAsLong());
        }
        long supplierId = Long.parseLong(req.get("supplierId", "0"));
        return Json.page(orders(req, o -> {
            int status = o.get("status").getAsInt();
            boolean ofSupplier = !o.get("supplierId").isJsonNull() && o.get("supplierId").getAsLong() == supplierId;
            return type(o) == 1 && (shops.isEmpty() || shops.contains(o.get("shopId").getAsLong()))
                    && (type == 2 ? status != 2 : type == 3 ? status == 2 : type != 4 || status == 2 && ofSupplier);
        }), req);
    }

    // ---- deliveries from suppliers (wholesale orders of linked accounts) ----

    static JsonObject delivery(Req req, long saleOrderId, boolean anyBuyer) {
        JsonObject sale = Store.get("sale_order", saleOrderId);
        if (sale == null || sale.get("saleType").getAsInt() != 2 || sale.get("status").getAsInt() != 2
                || sale.get("accountId").getAsLong() == req.accountId()) return null;
        if (anyBuyer) return sale;
        JsonObject customer = !sale.has("customerId") || sale.get("customerId").isJsonNull() ? null
                : Store.get("customer", sale.get("customerId").getAsLong());
        return customer != null && customer.has("linkAccountId") && customer.get("linkAccountId").getAsLong() == req.accountId() ? sale : null;
    }

    static List<JsonObject> saleLines(long saleOrderId) {
        return Store.where("sale_detail", d -> d.get("saleOrderId").getAsLong() == saleOrderId && d.get("saleAmount").getAsInt() > 0);
    }

    static JsonObject madeFrom(Req req, long saleOrderId) {
        long accountId = req.accountId();
        return Store.first("purchase_order", o -> o.get("account_id").getAsLong() == accountId
                && o.has("saleOrderId") && o.get("saleOrderId").getAsLong() == saleOrderId);
    }

    static Object sendToMe(Req req) {
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject sale : Store.all("sale_order")) {
            if (delivery(req, sale.get("id").getAsLong(), false) == null) continue;
            JsonObject seller = Store.get("account", sale.get("accountId").getAsLong());
            int amount = 0;
            BigDecimal money = BigDecimal.ZERO;
            for (JsonObject line : saleLines(sale.get("id").getAsLong())) {
                amount += line.get("saleAmount").getAsInt();
                money = money.add(line.get("salePrice").getAsBigDecimal().multiply(BigDecimal.valueOf(line.get("saleAmount").getAsInt())));
            }
            JsonObject made = madeFrom(req, sale.get("id").getAsLong());
            JsonObject row = new JsonObject();
            row.addProperty("deliveryId", sale.get("id").getAsLong());
            row.add("deliveryTime", sale.has("commitTime") && !sale.get("commitTime").isJsonNull() ? sale.get("commitTime") : sale.get("createTime"));
            row.addProperty("supplierName", seller.get("account_name").getAsString());
            row.addProperty("supplierPhone", seller.get("account_phone").getAsString());
            row.addProperty("deliverAmount", amount);
            row.add("deliverMoney", sale.has("saleMoney") && !sale.get("saleMoney").isJsonNull() ? sale.get("saleMoney") : Json.GSON.toJsonTree(money));
            row.add("createPurchaseOrderTime", made == null ? null : made.get("createdTime"));
            rows.add(0, row);
        }
        return Json.page(rows, req);
    }

    static Object fromOrderQr(Req req) {
        String id = decrypt(req.get("encryptWholesaleOrder"), ORDER_QR_KEY);
        if (id == null || !id.matches("\\d+")) return Json.put(Json.fail("无效的发货单二维码"), "result", "2");
        return fromDelivery(req, Long.parseLong(id), true);
    }

    /**
     * A draft (status 1) in the first shop from a delivery: each style found by its style number (or copied from the
     * seller's, with the delivery price as cost), barcodes kept; the supplier is the seller's account (added if new).
     */
    static Object fromDelivery(Req req, long saleOrderId, boolean byQr) {
        JsonObject sale = delivery(req, saleOrderId, byQr);
        if (sale == null) return Json.put(Json.fail("该发货单不是发给您的"), "result", "2");
        JsonObject made = madeFrom(req, saleOrderId);
        if (made != null) return Json.fail("该发货单已经生成进货单", "browsePurchaseOrder", browseRow(made));
        long me = req.accountId(), seller = sale.get("accountId").getAsLong();
        JsonObject supplier = Store.first("supplier", s -> s.get("account_id").getAsLong() == me
                && s.has("linkAccountId") && s.get("linkAccountId").getAsLong() == seller);
        if (supplier == null) supplier = newSupplier(me, Store.get("account", seller));
        long shopId = Store.first("shop", s -> s.get("account_id").getAsLong() == me).get("id").getAsLong();
        JsonObject order = newOrder(me, shopId, supplier.get("id").getAsLong(), 1, 1);
        order.addProperty("saleOrderId", saleOrderId);
        for (JsonObject line : saleLines(saleOrderId)) {
            JsonObject theirs = Store.get("style", line.get("styleId").getAsLong());
            String number = theirs.get("style_number").getAsString();
            JsonObject mine = Store.first("style", s -> s.get("accountId").getAsLong() == me && number.equals(Json.text(s, "style_number")));
            if (mine == null) {
                mine = theirs.deepCopy();
                mine.remove("id");
                mine.addProperty("accountId", me);
                mine.add("costPrice", line.get("salePrice"));
                mine.addProperty("createdInOrder", order.get("id").getAsLong());
                Store.insert("style", mine);
                mine.addProperty("styleId", mine.get("id").getAsLong());
            }
            String barCode = line.get("barCode").getAsString();
            JsonObject detail = new JsonObject();
            detail.addProperty("accountId", me);
            detail.addProperty("purchaseOrderId", order.get("id").getAsLong());
            detail.addProperty("styleId", mine.get("id").getAsLong());
            detail.add("purchaseAmount", line.get("saleAmount"));
            detail.addProperty("barCode", barCode);
            detail.add("color", line.get("color"));
            detail.add("size", line.get("size"));
            detail.addProperty("purchaseType", Store.first("product", p -> p.get("accountId").getAsLong() == me
                    && p.get("barCode").getAsString().equals(barCode)) == null ? 1 : 2);
            Store.insert("purchase_detail", detail);
            Stock.sku(me, shopId, mine.get("id").getAsLong(), barCode, Json.text(line, "color"), Json.text(line, "size"));
        }
        recount(order);
        return Json.ok("browsePurchaseOrder", browseRow(order));
    }

    static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- buying from a linked supplier's stock ----

    /** The supplier's own account, when the supplier is the caller's and linked. */
    static Long linked(Req req, long supplierId) {
        JsonObject s = Store.get("supplier", supplierId);
        return s != null && s.get("account_id").getAsLong() == req.accountId() && s.has("linkAccountId")
                ? s.get("linkAccountId").getAsLong() : null;
    }

    /** The linked supplier's styles that have stock, with that stock. */
    static Map<JsonObject, Integer> supplierStyles(Req req, Predicate<JsonObject> filter) {
        Long account = linked(req, req.getLong("supplierId"));
        Map<JsonObject, Integer> out = new LinkedHashMap<>();
        if (account == null) return out;
        for (JsonObject style : Store.where("style", s -> s.get("accountId").getAsLong() == account && filter.test(s))) {
            int stock = 0;
            for (JsonObject p : Store.where("product", p -> p.get("styleId").getAsLong() == style.get("id").getAsLong())) {
                stock += p.get("stockAmount").getAsInt();
            }
            if (stock > 0) out.put(style, stock);
        }
        return out;
    }

    /** Styles in stock grouped by first category (or by second category within one first): count and average sale price. */
    static JsonArray supplierStock(Req req, String first) {
        Map<String, List<BigDecimal>> groups = new LinkedHashMap<>();
        for (JsonObject style : supplierStyles(req, s -> first == null || first.equals(Json.text(s, "firstCategory"))).keySet()) {
            groups.computeIfAbsent(Json.text(style, first == null ? "firstCategory" : "secondCategory"), k -> new ArrayList<>())
                    .add(style.get("salePrice").getAsBigDecimal());
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, List<BigDecimal>> g : groups.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("category", g.getKey());
            o.addProperty("styleAmount", g.getValue().size());
            o.addProperty("avgSalePrice", g.getValue().stream().reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(BigDecimal.valueOf(g.getValue().size()), 2, RoundingMode.HALF_UP));
            out.add(o);
        }
        return out;
    }

    /** StatisticsArticleWithSize rows of one second category, sizes and colours joined by commas. */
    static Object supplierStyles(Req req) {
        List<JsonElement> rows = new ArrayList<>();
        String second = req.get("second_category");
        for (Map.Entry<JsonObject, Integer> e : supplierStyles(req, s -> second.equals(Json.text(s, "secondCategory"))).entrySet()) {
            JsonObject style = e.getKey();
            List<String> sizes = new ArrayList<>(), colors = new ArrayList<>();
            for (JsonObject p : Store.where("product", p -> p.get("styleId").getAsLong() == style.get("id").getAsLong())) {
                if (!sizes.contains(p.get("size").getAsString())) sizes.add(p.get("size").getAsString());
                if (!colors.contains(p.get("color").getAsString())) colors.add(p.get("color").getAsString());
            }
            JsonObject row = new JsonObject();
            row.addProperty("style_id", style.get("id").getAsLong());
            for (String key : new String[]{"name", "style_number", "article_number", "remark"}) row.addProperty(key, Json.text(style, key));
            row.addProperty("first_category", Json.text(style, "firstCategory"));
            row.addProperty("second_category", second);
            row.addProperty("size", String.join(",", sizes));
            row.addProperty("color", String.join(",", colors));
            row.addProperty("stock_amount", e.getValue());
            row.addProperty("sale_amount", 0);
            row.add("sale_price", style.get("salePrice"));
            row.add("original_sale_price", style.get("originalSalePrice"));
            row.add("pictures", style.get("pictures"));
            rows.add(row);
        }
        return Json.page(rows, req);
    }

    /** The linked supplier's SKU rows of a style that have stock, one per barcode and shop. */
    static Object supplierSkus(Req req) {
        Long account = linked(req, req.getLong("supplierId"));
        long styleId = req.getLong("styleId");
        JsonArray out = new JsonArray();
        if (account != null) {
            for (JsonObject p : Store.where("product", p -> p.get("accountId").getAsLong() == account
                    && p.get("styleId").getAsLong() == styleId && p.get("stockAmount").getAsInt() > 0)) out.add(p);
        }
        return Json.ok("productEntities", out);
    }

    /** An order on the linked supplier's stock (type 2, status 1), priced at the supplier's sale prices. */
    static Object orderFromSupplier(Req req) {
        long supplierId = req.getLong("supplierId");
        Long account = linked(req, supplierId);
        JsonArray details = Json.GSON.fromJson(req.get("purchaseDetail"), JsonArray.class);
        if (account == null || details.size() == 0) return Json.fail("采购单无效");
        long shopId = Store.first("shop", s -> s.get("account_id").getAsLong() == req.accountId()).get("id").getAsLong();
        JsonObject order = newOrder(req.accountId(), shopId, supplierId, 1, 2);
        for (JsonElement e : details) {
            JsonObject line = e.getAsJsonObject();
            JsonObject style = Store.get("style", line.get("styleId").getAsLong());
            if (style == null || style.get("accountId").getAsLong() != account) continue;
            line.addProperty("accountId", req.accountId());
            line.addProperty("purchaseOrderId", order.get("id").getAsLong());
            Store.insert("purchase_detail", line);
        }
        recount(order);
        return Json.ok("msg", "采购单已提交");
    }

    /** Per style of a supplier order: name, style number, unit price, pieces and pictures. */
    static Object supplierOrderDetail(Req req) {
        JsonObject order = order(req, req.getLong("chooseOrderId"));
        JsonArray out = new JsonArray();
        if (order != null) {
            for (JsonElement e : styles(order.get("id").getAsLong(), null)) {
                JsonObject style = e.getAsJsonObject().getAsJsonObject("styleEntity");
                JsonObject o = new JsonObject();
                o.add("name", style.get("name"));
                o.add("styleNumber", style.get("style_number"));
                o.add("costPrice", style.get("salePrice"));
                o.add("amount", e.getAsJsonObject().get("number"));
                o.add("urls", style.get("pictures"));
                out.add(o);
            }
        }
        return Json.ok("chooseProductBrowses", out);
    }

    // ---- suppliers ----

    static List<JsonElement> suppliers(Req req, Predicate<JsonObject> filter) {
        long accountId = req.accountId();
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject s : Store.where("supplier", s -> s.get("account_id").getAsLong() == accountId && filter.test(s))) out.add(0, s);
        return out;
    }

    static JsonObject newSupplier(long accountId, JsonObject linkedAccount) {
        JsonObject s = new JsonObject();
        s.addProperty("account_id", accountId);
        s.addProperty("name", linkedAccount.get("account_name").getAsString());
        s.addProperty("phone", linkedAccount.get("account_phone").getAsString());
        s.addProperty("address", "");
        s.addProperty("wechat", "");
        s.addProperty("totalPurchaseMoney", 0);
        s.add("lastPurchaseTime", null);
        s.addProperty("linkAccountId", linkedAccount.get("id").getAsLong());
        return Store.insert("supplier", s);
    }

    static Object createSupplier(Req req) {
        JsonObject sent = Json.GSON.fromJson(req.get("supplier"), JsonObject.class);
        String phone = Json.text(sent, "phone");
        if (Json.text(sent, "name").isEmpty()) return Json.fail("供应商名称不能为空");
        if (!suppliers(req, s -> phone.equals(Json.text(s, "phone"))).isEmpty()) return Json.fail("该手机号码的供应商已存在");
        JsonObject s = new JsonObject();
        s.addProperty("account_id", req.accountId());
        for (String key : new String[]{"name", "phone", "address", "wechat"}) s.addProperty(key, Json.text(sent, key));
        s.addProperty("totalPurchaseMoney", 0);
        s.add("lastPurchaseTime", null);
        Store.insert("supplier", s);
        return Json.ok("msg", "供应商创建成功");
    }

    static Object modifySupplier(Req req) {
        JsonObject sent = Json.GSON.fromJson(req.get("supplier"), JsonObject.class);
        JsonObject s = Store.get("supplier", sent.get("id").getAsLong());
        if (s == null || s.get("account_id").getAsLong() != req.accountId()) return Json.fail("供应商不存在");
        for (String key : new String[]{"name", "address", "wechat"}) s.addProperty(key, Json.text(sent, key));
        return Json.ok("msg", "修改成功");
    }

    /** The scanned account QR (the other account's id, encrypted) adds that account as a linked supplier. */
    static Object supplierByScan(Req req) {
        String id = decrypt(req.get("accountId"), ACCOUNT_QR_KEY);
        JsonObject account = id == null || !id.matches("\\d+") ? null : Store.get("account", Long.parseLong(id));
        if (account == null) return Json.fail("无效的二维码");
        if (account.get("id").getAsLong() == req.accountId()) return Json.fail("不能添加自己为供应商");
        if (!suppliers(req, s -> s.has("linkAccountId") && s.get("linkAccountId").getAsLong() == account.get("id").getAsLong()).isEmpty()) {
            return Json.fail("该供应商已存在");
        }
        newSupplier(req.accountId(), account);
        return Json.ok("msg", "添加供应商成功");
    }
}
