/*
 * Serves an account's attribute trees, styles, purchase-order lines and pictures from Store rows.
 * config builds and stores the default colour, size and category trees the first time an account
 * asks, and names the first group and its items after the account's attribute names. tree numbers
 * the groups 1..n and gives item k of group n the id n*1000+k. createStyle and saveLines need a
 * draft order; putLines then deletes the style's old lines in that order, makes a SKU row for
 * every barcode sent, stores the lines with a non-zero amount and recounts the order. Pictures are
 * stored as Base64 and served back by id at /files/picture.
 */
package stubserver;

import static stubserver.Json.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Goods of an account: the colour / size / category trees and attribute names, styles (table "style", the
 * StyleEntity JSON plus "createdInOrder", the purchase order that created it), their barcodes (SKU rows through
 * Stock, made with stock 0 when a style or a line is stored), the lines of a style in a purchase order and pictures.
 */
public class GoodsApi {
    static final String[] TREES = {"color", "size", "category"};

    static void register() {
        StubServer.route("/api/Account/get_basic_config", r -> {
            JsonObject c = config(r.accountId());
            return Json.ok("color", c.get("color"), "size", c.get("size"), "category", c.get("category"));
        });
        StubServer.route("/api/Account/save_basic_config", GoodsApi::saveConfig);
        StubServer.route("/api/Account/modifyAttr", GoodsApi::modifyAttr);
        StubServer.route("/api/purchaseOrder/purchaseDetailCreate", GoodsApi::createStyle);
        StubServer.route("/api/purchaseOrder/purchaseDetailCreateRe", r -> saveLines(r, true, false));
        StubServer.route("/api/purchaseOrder/updateArticleAndPurchaseDetail", r -> saveLines(r, false, true));
        StubServer.route("/api/purchaseOrder/updateArticleAndPurchaseDetailRe", r -> saveLines(r, false, false));
        StubServer.route("/api/purchaseOrder/getDetailByStyleID", r -> lines(r.getLong("purchaseOrderId"), r.getLong("articleID")));
        StubServer.route("/api/product/updatePicture", GoodsApi::updatePicture);
        StubServer.route("/files/picture", r -> Base64.getDecoder().decode(Store.get("picture", r.getLong("id")).get("data").getAsString()));
    }

    /** The account's three trees; a new account gets the defaults, named after its attribute names. */
    static JsonObject config(long accountId) {
        JsonObject row = Store.first("basic_config", c -> c.get("account_id").getAsLong() == accountId);
        if (row == null) {
            JsonObject attr = attr(accountId);
            row = new JsonObject();
            row.addProperty("account_id", accountId);
            row.add("color", tree(attr.get("color").getAsString() + ":" + attr.get("defaultColor").getAsString(),
                    "纯色:红色,黄色,绿色,蓝色,紫色,白色,黑色", "花色:红花色,黄花色,蓝花色", "条纹:横条纹,竖条纹"));
            row.add("size", tree(attr.get("size").getAsString() + ":" + attr.get("defaultSize").getAsString(),
                    "上衣:S,M,L,XL,XXL", "裤子:26,27,28,29,30,31,32", "鞋:36,37,38,39,40,41,42"));
            row.add("category", tree("其他:其他", "女装:连衣裙,T恤,衬衫,裤子", "男装:T恤,衬衫,夹克,裤子", "童装:上衣,裤子"));
            Store.insert("basic_config", row);
        }
        return row;
    }

    /** Groups "name:item,item" (group_id 0, id n; items id n*1000+k); the items of the first group are the defaults. */
    static JsonArray tree(String... groups) {
        JsonArray out = new JsonArray();
        for (int g = 0; g < groups.length; g++) {
            String[] parts = groups[g].split(":");
            out.add(attrItem(parts[0], 0, g + 1, false));
            String[] items = parts[1].split(",");
            for (int k = 0; k < items.length; k++) out.add(attrItem(items[k], g + 1, (g + 1) * 1000 + k + 1, g == 0));
        }
        return out;
    }

    static JsonObject attrItem(String name, int groupId, int id, boolean isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("group_id", groupId);
        o.addProperty("id", id);
        o.addProperty("selected", false);
        o.addProperty("set_default", isDefault);
        return o;
    }

    /** The attribute names the account stored, or the app's defaults. */
    static JsonObject attr(long accountId) {
        String text = AccountApi.text(Store.get("account", accountId), "attr");
        if (text != null && !text.isEmpty()) return Json.GSON.fromJson(text, JsonObject.class);
        JsonObject attr = new JsonObject();
        attr.addProperty("color", "颜色");
        attr.addProperty("defaultColor", "均色");
        attr.addProperty("size", "尺码");
        attr.addProperty("defaultSize", "均码");
        return attr;
    }

    /** Replaces the trees sent (category, size, color: JSON arrays of ColorAndSizeAttr). */
    static Object saveConfig(Req req) {
        JsonObject row = config(req.accountId());
        for (String key : TREES) {
            if (req.get(key) == null) continue;
            JsonArray tree = Json.GSON.fromJson(req.get(key), JsonArray.class);
            for (JsonElement e : tree) e.getAsJsonObject().addProperty("selected", false);
            row.add(key, tree);
        }
        return Json.ok("msg", "保存成功");
    }

    /** Stores the attribute names (login sends them back as attr) and renames the default items and their group. */
    static Object modifyAttr(Req req) {
        JsonObject attr = Json.GSON.fromJson(req.get("attr"), JsonObject.class);
        for (String key : new String[]{"color", "size", "defaultColor", "defaultSize"}) {
            if (!attr.has(key) || attr.get(key).getAsString().isEmpty()) return Json.fail("属性名称不能为空");
        }
        JsonObject row = config(req.accountId());
        Store.get("account", req.accountId()).addProperty("attr", attr.toString());
        for (String key : new String[]{"color", "size"}) {
            String group = attr.get(key).getAsString();
            String item = attr.get(key.equals("color") ? "defaultColor" : "defaultSize").getAsString();
            for (JsonElement e : row.getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("set_default").getAsBoolean()) continue;
                o.addProperty("name", item);
                for (JsonElement g : row.getAsJsonArray(key)) {
                    if (g.getAsJsonObject().get("group_id").getAsInt() == 0 && g.getAsJsonObject().get("id").getAsInt() == o.get("group_id").getAsInt()) {
                        g.getAsJsonObject().addProperty("name", group);
                    }
                }
            }
        }
        return Json.ok("msg", "修改成功");
    }

    /** A new style with its pictures and lines in a draft ("2": the style number exists, "3": the article number). */
    static Object createStyle(Req req) {
        long accountId = req.accountId();
        JsonObject order = PurchaseApi.draft(req, PurchaseApi.id(req.get("purchaseOrderId")));
        if (order == null) return Json.fail("采购单失效");
        JsonObject sent = Json.GSON.fromJson(req.get("style"), JsonObject.class);
        String number = text(sent, "style_number");
        JsonObject same = Store.first("style", s -> s.get("accountId").getAsLong() == accountId
                && number.equals(text(s, "style_number")));
        if (same != null) {
            return Json.put(Json.ok(), "result", "2", "msg", "款号重复", "StyleEntity", same,
                    "productEntities", skus(same, order.get("shopId").getAsLong()));
        }
        String article = text(sent, "article_number");
        if (!article.isEmpty() && Store.first("style", s -> s.get("accountId").getAsLong() == accountId
                && article.equals(text(s, "article_number"))) != null) {
            return Json.put(Json.ok(), "result", "3", "msg", "货号重复");
        }
        JsonObject style = new JsonObject();
        style.addProperty("accountId", accountId);
        copyStyle(sent, style);
        if (style.get("originalSalePrice").getAsBigDecimal().signum() == 0) style.add("originalSalePrice", style.get("salePrice"));
        style.add("pictures", new JsonArray());
        addPictures(req, style);
        style.addProperty("createdInOrder", order.get("id").getAsLong());
        Store.insert("style", style);
        style.addProperty("styleId", style.get("id").getAsLong());
        putLines(order, style, Json.GSON.fromJson(req.get("purchaseDetails"), JsonArray.class));
        return Json.ok("article", style);
    }

    /**
     * Replaces the lines of a style in a draft with those sent: a restock (with pictures; "1" for an order that is
     * no longer a draft), an edit of the style's fields too, or of its lines only ("2" for an invalid order).
     */
    static Object saveLines(Req req, boolean restock, boolean edit) {
        JsonObject order = PurchaseApi.draft(req, PurchaseApi.id(req.get("purchaseOrderId")));
        if (order == null) return restock ? Json.fail("采购单失效") : Json.put(Json.fail("采购单失效"), "result", "2");
        JsonObject sent = Json.GSON.fromJson(req.get("style"), JsonObject.class);
        JsonObject style = Store.get("style", sent.get("styleId").getAsLong());
        if (style == null || style.get("accountId").getAsLong() != req.accountId()) return Json.fail("商品不存在");
        if (edit) copyStyle(sent, style);
        if (restock) addPictures(req, style);
        putLines(order, style, Json.GSON.fromJson(req.get("purchaseDetails"), JsonArray.class));
        return Json.ok("msg", "保存成功");
    }

    static void copyStyle(JsonObject from, JsonObject to) {
        for (String key : new String[]{"name", "style_number", "article_number", "firstCategory", "secondCategory", "remark"}) {
            to.addProperty(key, text(from, key));
        }
        for (String key : new String[]{"costPrice", "salePrice", "originalSalePrice"}) {
            to.add(key, from.has(key) && !from.get(key).isJsonNull() ? from.get(key) : Json.GSON.toJsonTree(0));
        }
    }

    /** The order's lines of this style become the ones sent (amount 0: no line); each barcode gets its SKU row in the order's shop. */
    static void putLines(JsonObject order, JsonObject style, JsonArray details) {
        long orderId = order.get("id").getAsLong(), styleId = style.get("id").getAsLong();
        long accountId = style.get("accountId").getAsLong(), shopId = order.get("shopId").getAsLong();
        for (JsonObject old : Store.where("purchase_detail", d -> d.get("purchaseOrderId").getAsLong() == orderId
                && d.get("styleId").getAsLong() == styleId)) {
            Store.delete("purchase_detail", old.get("id").getAsLong());
        }
        for (JsonElement e : details) {
            JsonObject line = e.getAsJsonObject();
            Stock.sku(accountId, shopId, styleId, line.get("barCode").getAsString(), text(line, "color"), text(line, "size"));
            if (line.get("purchaseAmount").getAsInt() == 0) continue;
            line.remove("id");
            line.addProperty("accountId", accountId);
            line.addProperty("purchaseOrderId", orderId);
            line.addProperty("styleId", styleId);
            if (!line.has("purchaseType") || line.get("purchaseType").isJsonNull()) line.addProperty("purchaseType", 1);
            Store.insert("purchase_detail", line);
        }
        PurchaseApi.recount(order);
    }

    /** The order's lines of the style (PurchaseDetailEntity JSON). */
    static List<JsonObject> lines(long orderId, long styleId) {
        return Store.where("purchase_detail", d -> d.get("purchaseOrderId").getAsLong() == orderId
                && d.get("styleId").getAsLong() == styleId);
    }

    /** One SKU row per barcode of the style, with its stock in the shop (ProductEntity JSON). */
    static JsonArray skus(JsonObject style, long shopId) {
        long styleId = style.get("id").getAsLong(), accountId = style.get("accountId").getAsLong();
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject p : Store.where("product", p -> p.get("styleId").getAsLong() == styleId)) {
            String barCode = p.get("barCode").getAsString();
            if (seen.contains(barCode)) continue;
            seen.add(barCode);
            JsonObject sku = p.deepCopy();
            sku.addProperty("shopId", shopId);
            sku.addProperty("stockAmount", Stock.amount(accountId, shopId, barCode));
            out.add(sku);
        }
        return out;
    }

    /** Appends the uploaded pictures, removes the listed ones. */
    static Object updatePicture(Req req) {
        JsonObject style = Store.get("style", req.getLong("item_id"));
        if (style == null || style.get("accountId").getAsLong() != req.accountId()) return Json.fail("商品不存在");
        JsonArray deleted = Json.GSON.fromJson(req.get("deletePictures", "[]"), JsonArray.class);
        JsonArray kept = new JsonArray();
        for (JsonElement url : style.getAsJsonArray("pictures")) if (!deleted.contains(url)) kept.add(url);
        style.add("pictures", kept);
        addPictures(req, style);
        return Json.ok("msg", "图片已更新");
    }

    /** Stores each uploaded "file" part and adds its URL (served by /files/picture) to the style. */
    static void addPictures(Req req, JsonObject style) {
        for (byte[] bytes : req.fileLists.getOrDefault("file", new ArrayList<>())) {
            JsonObject picture = new JsonObject();
            picture.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            Store.insert("picture", picture);
            style.getAsJsonArray("pictures").add(StubServer.baseUrl() + "/files/picture?id=" + picture.get("id").getAsLong());
        }
    }

}
