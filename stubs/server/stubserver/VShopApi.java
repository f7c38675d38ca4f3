package stubserver;

import static stubserver.Json.page;
import static stubserver.Json.text;
import static stubserver.Store.account;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Area F, mini program and sharing: virtual shops (table vshop, VshopEntity + account_id) and the goods picked
 * into them (vshop_product), shared goods (share_product: ShareProductEntity + account_id; one row per style
 * while it is shared; the hall reads the same rows through chooseShareProduct), the mini-program launch flag
 * (style_launch), the shop home (mini_program_home), share-goods orders (share_product_order) and mini-program
 * orders (online_order, SaleOrderEntity rows); the last two are placed by the mini program, not by the app.
 * Coupons and raffles: CouponApi.
 */
public class VShopApi {

    static void register() {
        CouponApi.register();
        StubServer.route("/api/vshop/browse", VShopApi::browseVShop);
        StubServer.route("/api/Account/addVShop", VShopApi::addVShop);
        StubServer.route("/api/vShop/delete", VShopApi::deleteVShop);
        StubServer.route("/api/vshopProduct/browse", VShopApi::browseVShopProduct);
        StubServer.route("/api/vshopProduct/delete", VShopApi::deleteVShopProduct);
        StubServer.route("/api/miniprogram/shareAccessToken", VShopApi::urlLink);
        StubServer.route("/api/miniprogram/accessToken", VShopApi::urlLink);
        StubServer.route("/api/shareProduct/browse", VShopApi::browseShared);
        StubServer.route("/api/shareProduct/checkPermission", VShopApi::checkPermission);
        StubServer.route("/api/shareProduct/choose", VShopApi::choose);
        StubServer.route("/api/product/allCategory", VShopApi::allCategory);
        StubServer.route("/api/product/shareV2", VShopApi::ownForShare);
        StubServer.route("/api/product/ShareOnline", VShopApi::shareOnline);
        StubServer.route("/api/product/ShareOffline", VShopApi::shareOffline);
        StubServer.route("/api/product/launchV2", VShopApi::ownForLaunch);
        StubServer.route("/api/product/changeLaunch", VShopApi::changeLaunch);
        StubServer.route("/api/account/getIntroduce", VShopApi::getIntroduce);
        StubServer.route("/api/account/updateIntroduce", VShopApi::updateIntroduce);
        StubServer.route("/api/account/updatePicture", VShopApi::updatePicture);
        StubServer.route("/api/user/permissionbytoken", VShopApi::permissionByToken);
        StubServer.route("/api/shareProductOrder/browse", VShopApi::browseShareOrders);
        StubServer.route("/api/shareProductOrder/orderDetail", VShopApi::shareOrderDetail);
        StubServer.route("/api/shareProductOrder/orderModify", VShopApi::shareOrderModify);
        StubServer.route("/api/onlineOrder/browse", VShopApi::browseOnlineOrders);
    }

    // ---- helpers shared with CouponApi

    static List<JsonObject> mine(String table, long accountId) {
        List<JsonObject> rows = Store.where(table, r -> account(r) == accountId);
        rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("id").getAsLong()).reversed());
        return rows;
    }

    static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A time the app sent, stored as the wire text. */
    static String time(JsonElement e) {
        return Json.time(Json.millis(e));
    }

    // ---- goods

    /** A style as the goods lists show it: sizes and colours (comma lists) and stock summed over the owner's shops. */
    static JsonObject goods(JsonObject style) {
        long id = style.get("id").getAsLong();
        Set<String> sizes = new LinkedHashSet<>(), colors = new LinkedHashSet<>();
        int stock = 0;
        for (JsonObject p : Store.where("product", p -> p.get("styleId").getAsLong() == id)) {
            sizes.add(text(p, "size"));
            colors.add(text(p, "color"));
            stock += p.get("stockAmount").getAsInt();
        }
        JsonObject o = new JsonObject();
        o.addProperty("style_id", id);
        o.addProperty("name", text(style, "name"));
        o.addProperty("style_number", text(style, "style_number"));
        o.addProperty("size", String.join(",", sizes));
        o.addProperty("color", String.join(",", colors));
        o.addProperty("stock_amount", stock);
        o.add("sale_price", style.get("salePrice"));
        o.add("pictures", style.has("pictures") ? style.get("pictures") : new JsonArray());
        o.add("remark", style.get("remark"));
        return o;
    }

    /** A shared style as ChooseShareProduct (the hall, the pick screen and the virtual shops list these). */
    public static JsonObject chooseShareProduct(JsonObject share) {
        JsonObject o = goods(Store.get("style", share.get("styleId").getAsLong()));
        o.addProperty("accountId", account(share));
        o.add("share_price", share.get("salePrice"));
        o.add("share_commission", share.get("commission"));
        return o;
    }

    static JsonObject shareOf(long styleId) {
        return Store.first("share_product", s -> s.get("styleId").getAsLong() == styleId);
    }

    /** Open sharing (state 2) is seen by every account; sharing to customers (state 1) by accounts that are the owner's customers (linkAccountId). */
    public static boolean visible(JsonObject share, long accountId) {
        long owner = account(share);
        return share.get("state").getAsInt() == 2 || owner == accountId || Store.first("customer", c -> account(c) == owner
                && c.has("linkAccountId") && c.get("linkAccountId").getAsLong() == accountId) != null;
    }

    static boolean inCategory(JsonObject style, Req req) {
        String first = req.get("firstCategory", "一级全部"), second = req.get("secondCategory", "二级全部");
        return (first.equals("一级全部") || first.equals(text(style, "firstCategory")))
                && (second.equals("二级全部") || second.equals(text(style, "secondCategory")));
    }

    static Object allCategory(Req req) {
        Map<String, Set<String>> tree = new LinkedHashMap<>();
        for (JsonObject style : mine("style", req.accountId())) {
            tree.computeIfAbsent(text(style, "firstCategory"), k -> new LinkedHashSet<>()).add(text(style, "secondCategory"));
        }
        JsonArray out = new JsonArray();
        tree.forEach((first, seconds) -> {
            JsonObject o = new JsonObject();
            o.addProperty("firstCategory", first);
            o.addProperty("secondCategory", String.join(",", seconds));
            out.add(o);
        });
        return out;
    }

    /** share=0: own styles not shared; share=1: own shared styles with their share record. */
    static Object ownForShare(Req req) {
        boolean shared = req.getInt("share", 0) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject style : mine("style", req.accountId())) {
            JsonObject share = shareOf(style.get("id").getAsLong());
            if ((share != null) != shared || !inCategory(style, req)) continue;
            JsonObject o = goods(style);
            if (share != null) {
                o.add("shareStatus", share.get("state"));
                o.add("share_id", share.get("id"));
                o.add("share_price", share.get("salePrice"));
                o.add("share_commission", share.get("commission"));
            }
            rows.add(o);
        }
        return page(rows, req);
    }

    static Object shareOnline(Req req) {
        long me = req.accountId();
        JsonObject share = parse(req.get("shareProductEntity"));
        JsonObject style = Store.owned("style", share.get("styleId").getAsLong(), me);
        int state = share.has("state") ? share.get("state").getAsInt() : 0;
        if (style == null) return Json.fail("商品不存在");
        if ((state != 1 && state != 2) || !share.has("salePrice") || !share.has("commission")) return Json.fail("共享信息不完整");
        if (shareOf(style.get("id").getAsLong()) != null) return Json.fail("该商品已经共享");
        share.addProperty("account_id", me);
        share.addProperty("deliveryArea", text(Store.get("account", me), "address"));
        share.addProperty("createTime", Json.now());
        Store.insert("share_product", share);
        return Json.ok("msg", "商品共享成功");
    }

    static Object shareOffline(Req req) {
        JsonObject share = Store.owned("share_product", req.getLong("shareProductId"), req.accountId());
        if (share == null) return Json.fail("共享记录不存在");
        Store.delete("share_product", share.get("id").getAsLong());
        return Json.ok("msg", "已停止共享");
    }

    /** launch=0: own styles not on the mini program; launch=1: those on it. */
    static Object ownForLaunch(Req req) {
        int launch = req.getInt("launch", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject style : mine("style", req.accountId())) {
            int on = launchOf(style.get("id").getAsLong()) == null ? 0 : 1;
            if (on != launch || !inCategory(style, req)) continue;
            JsonObject o = goods(style);
            o.addProperty("launch", on);
            rows.add(o);
        }
        return page(rows, req);
    }

    static JsonObject launchOf(long styleId) {
        return Store.first("style_launch", l -> l.get("styleId").getAsLong() == styleId);
    }

    static Object changeLaunch(Req req) {
        long me = req.accountId();
        JsonObject style = Store.owned("style", req.getLong("StyleId"), me);
        if (style == null) return Json.fail("商品不存在");
        JsonObject launch = launchOf(style.get("id").getAsLong());
        if (launch != null) {
            Store.delete("style_launch", launch.get("id").getAsLong());
            return Json.ok("msg", "商品已下架");
        }
        launch = new JsonObject();
        launch.addProperty("styleId", style.get("id").getAsLong());
        launch.addProperty("account_id", me);
        Store.insert("style_launch", launch);
        return Json.ok("msg", "商品已上架");
    }

    // ---- shared goods of other accounts, virtual shops

    /** The account behind one of my suppliers (its linkAccountId, set when it was added from that account's QR code), or -1. */
    static long supplierAccount(long me, long supplierId) {
        JsonObject supplier = Store.owned("supplier", supplierId, me);
        return supplier == null || !supplier.has("linkAccountId") ? -1 : supplier.get("linkAccountId").getAsLong();
    }

    static List<JsonObject> sharedBy(long owner, long me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject share : Store.all("share_product")) {
            if ((owner < 0 ? share.get("state").getAsInt() == 2 : account(share) == owner) && visible(share, me)) {
                out.add(0, chooseShareProduct(share));
            }
        }
        return out;
    }

    /** mode 1: goods shared openly by any account; mode 2: the goods the supplier's account lets me see. */
    static Object browseShared(Req req) {
        long me = req.accountId();
        if (req.getInt("mode", 1) == 1) return page(sharedBy(-1, me), req);
        long owner = supplierAccount(me, req.getLong("supplierId"));
        return page(owner < 0 ? new ArrayList<JsonObject>() : sharedBy(owner, me), req);
    }

    static Object checkPermission(Req req) {
        long me = req.accountId();
        if (Store.owned("supplier", req.getLong("supplierId"), me) == null) return Json.fail("供应商不存在");
        long owner = supplierAccount(me, req.getLong("supplierId"));
        if (owner < 0) return Json.fail("该供应商不是扫码添加的平台账号，无法挑选其共享商品");
        if (sharedBy(owner, me).isEmpty()) return Json.fail("该供应商没有向您共享商品");
        return Json.ok("msg", "");
    }

    static Object choose(Req req) {
        long me = req.accountId();
        long styleId = parse(req.get("shareProduct")).get("style_id").getAsLong();
        JsonObject vshop = Store.owned("vshop", req.getLong("vshopId"), me);
        JsonObject share = shareOf(styleId);
        if (vshop == null) return Json.fail("请先选择店铺");
        if (share == null || !visible(share, me)) return Json.fail("该商品已停止共享");
        if (Store.first("vshop_product", l -> l.get("vshopId").getAsLong() == vshop.get("id").getAsLong()
                && l.get("styleId").getAsLong() == styleId) != null) return Json.fail("该商品已在店铺中");
        JsonObject link = new JsonObject();
        link.addProperty("vshopId", vshop.get("id").getAsLong());
        link.addProperty("account_id", me);
        link.addProperty("styleId", styleId);
        link.addProperty("createTime", Json.now());
        Store.insert("vshop_product", link);
        return Json.ok("msg", "挑选商品成功");
    }

    /** The goods of one shop that are still shared with me. */
    static List<JsonObject> shopGoods(long vshopId, long me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject link : Store.where("vshop_product", l -> l.get("vshopId").getAsLong() == vshopId)) {
            JsonObject share = shareOf(link.get("styleId").getAsLong());
            if (share != null && visible(share, me)) out.add(chooseShareProduct(share));
        }
        return out;
    }

    static Object browseVShop(Req req) {
        long me = req.accountId();
        JsonArray out = new JsonArray();
        for (JsonObject vshop : mine("vshop", me)) {
            JsonObject o = new JsonObject();
            o.add("vshopEntity", vshop);
            o.addProperty("productAmount", shopGoods(vshop.get("id").getAsLong(), me).size());
            out.add(o);
        }
        return Json.ok("vshopEntity", out);
    }

    static Object addVShop(Req req) {
        long me = req.accountId();
        JsonObject sent = parse(req.get("VShop"));
        if (text(sent, "name").trim().isEmpty()) return Json.fail("店铺名称不能为空");
        if (text(sent, "category").isEmpty()) return Json.fail("销售商品分类不能为空");
        JsonObject vshop = new JsonObject();
        if (sent.has("id") && !sent.get("id").isJsonNull()) {
            vshop = Store.owned("vshop", sent.get("id").getAsLong(), me);
            if (vshop == null) return Json.fail("店铺不存在");
        }
        vshop.addProperty("account_id", me);
        for (String key : new String[]{"name", "category", "remark"}) vshop.addProperty(key, text(sent, key));
        vshop.addProperty("launch", sent.has("launch") && !sent.get("launch").isJsonNull() ? sent.get("launch").getAsInt() : 0);
        vshop.addProperty("createTime", sent.has("createTime") ? time(sent.get("createTime")) : Json.now());
        Store.insert("vshop", vshop);
        return Json.ok("msg", "保存成功");
    }

    static Object deleteVShop(Req req) {
        JsonObject vshop = Store.owned("vshop", req.getLong("VShopId"), req.accountId());
        if (vshop == null) return Json.fail("店铺不存在");
        long id = vshop.get("id").getAsLong();
        Store.delete("vshop", id);
        for (JsonObject link : Store.where("vshop_product", l -> l.get("vshopId").getAsLong() == id)) {
            Store.delete("vshop_product", link.get("id").getAsLong());
        }
        return Json.ok("msg", "删除虚拟店铺成功");
    }

    static Object browseVShopProduct(Req req) {
        long me = req.accountId();
        JsonObject vshop = Store.owned("vshop", req.getLong("vshopId"), me);
        return page(vshop == null ? new ArrayList<JsonObject>() : shopGoods(vshop.get("id").getAsLong(), me), req);
    }

    /** The app sends the style id and its shop's id: the style leaves that shop of the account. */
    static Object deleteVShopProduct(Req req) {
        long me = req.accountId(), styleId = req.getLong("vshopProductId"), vshopId = req.getLong("vshopId");
        List<JsonObject> links = Store.where("vshop_product", l -> account(l) == me && l.get("styleId").getAsLong() == styleId
                && l.get("vshopId").getAsLong() == vshopId);
        if (links.isEmpty()) return Json.fail("商品不在店铺中");
        for (JsonObject link : links) Store.delete("vshop_product", link.get("id").getAsLong());
        return Json.ok("msg", "删除成功");
    }

    /** A link to the style in the seller's mini-program shop (the app shares it on WeChat). */
    static Object urlLink(Req req) {
        return Json.ok("url_link", StubServer.baseUrl() + "/miniprogram/goods?account_id=" + req.accountId()
                + "&style_id=" + req.getLong("style_id") + "&share_type=" + req.get("shareType", "1"));
    }

    // ---- mini-program shop home

    static JsonObject home(long me) {
        JsonObject home = Store.first("mini_program_home", h -> account(h) == me);
        if (home == null) {
            home = new JsonObject();
            home.addProperty("account_id", me);
            home.addProperty("introduce", "");
            home.add("pictures", new JsonArray());
            Store.insert("mini_program_home", home);
        }
        return home;
    }

    static Object getIntroduce(Req req) {
        JsonObject home = home(req.accountId());
        return Json.ok("introduce", text(home, "introduce"), "accountPictures", home.get("pictures"));
    }

    static Object updateIntroduce(Req req) {
        String introduce = req.get("introduce", "").trim();
        if (introduce.isEmpty()) return Json.fail("店铺介绍不能为空");
        home(req.accountId()).addProperty("introduce", introduce);
        return Json.ok("msg", "更新店铺介绍成功");
    }

    /** New pictures go to the goods helper's picture store (served by /files/picture); deleted URLs leave the list. */
    static Object updatePicture(Req req) {
        JsonObject home = home(req.accountId());
        JsonArray pictures = home.getAsJsonArray("pictures").deepCopy();
        for (JsonElement url : JsonParser.parseString(req.get("deletePictures", "[]")).getAsJsonArray()) pictures.remove(url);
        List<byte[]> files = req.fileLists.getOrDefault("file", new ArrayList<>());
        if (pictures.size() + files.size() > 6) return Json.fail("店铺图片最多6张");
        for (byte[] file : files) {
            JsonObject picture = new JsonObject();
            picture.addProperty("data", Base64.getEncoder().encodeToString(file));
            pictures.add(StubServer.baseUrl() + "/files/picture?id=" + Store.insert("picture", picture).get("id").getAsLong());
        }
        home.add("pictures", pictures);
        return Json.ok("msg", "店铺图片已更新");
    }

    static Object permissionByToken(Req req) {
        JsonObject account = Store.get("account", req.accountId());
        return Json.ok("account_id", String.valueOf(req.accountId()), "account_name", text(account, "account_name"),
                "account_type", text(account, "account_type"));
    }

    // ---- orders placed through the mini program

    static JsonObject customer(JsonObject order) {
        JsonObject c = order.has("customerId") ? Store.get("customer", order.get("customerId").getAsLong()) : null;
        return c == null ? new JsonObject() : c;
    }

    /** Lines of a share-goods order: {styleId, barCode, color, size, saleAmount, salePrice}. */
    static JsonArray lines(JsonObject order) {
        return order.has("details") ? order.getAsJsonArray("details") : new JsonArray();
    }

    static Object browseShareOrders(Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : mine("share_product_order", req.accountId())) {
            int amount = 0;
            java.math.BigDecimal money = java.math.BigDecimal.ZERO;
            for (JsonElement e : lines(order)) {
                JsonObject line = e.getAsJsonObject();
                amount += line.get("saleAmount").getAsInt();
                money = money.add(line.get("salePrice").getAsBigDecimal().multiply(line.get("saleAmount").getAsBigDecimal()));
            }
            JsonObject o = new JsonObject();
            o.add("id", order.get("id"));
            o.add("status", order.get("status"));
            o.addProperty("saleAmount", amount);
            o.addProperty("saleMoney", money);
            o.add("createTime", order.get("createTime"));
            rows.add(o);
        }
        return page(rows, req);
    }

    static Object shareOrderDetail(Req req) {
        JsonObject order = Store.owned("share_product_order", req.getLong("shareProductOrderId"), req.accountId());
        if (order == null) return Json.fail("订单不存在");
        JsonArray retails = new JsonArray();
        for (JsonElement e : lines(order)) {
            JsonObject line = e.getAsJsonObject(), style = Store.get("style", line.get("styleId").getAsLong());
            JsonObject r = line.deepCopy();
            r.addProperty("name", text(style, "name"));
            r.addProperty("style_number", text(style, "style_number"));
            r.add("pictures", style.get("pictures"));
            r.addProperty("stockAmount", Stock.total(account(order), text(line, "barCode")));
            r.addProperty("discount", 0);
            r.addProperty("couponDiscount", 0);
            retails.add(r);
        }
        JsonObject customer = customer(order);
        return Json.ok("customerName", text(customer, "name"), "customerPhone", text(customer, "phone"), "productRetails", retails);
    }

    static Object shareOrderModify(Req req) {
        JsonObject order = Store.owned("share_product_order", req.getLong("shareProductOrderId"), req.accountId());
        if (order == null) return Json.fail("订单不存在");
        if (req.getInt("type", 0) != 2) return Json.fail("不支持的操作");
        order.addProperty("status", 2);
        return Json.ok("msg", "订单已标注为已处理");
    }

    /** type 1 all, 2 processing (status 1), 3 completed. */
    static Object browseOnlineOrders(Req req) {
        int type = req.getInt("type", 1);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject order : mine("online_order", req.accountId())) {
            int status = order.get("status").getAsInt();
            if (type == 2 && status != 1 || type == 3 && status == 1) continue;
            JsonObject o = new JsonObject();
            o.addProperty("customerName", text(customer(order), "name"));
            o.add("onlineOrderEntity", order);
            rows.add(o);
        }
        return page(rows, req);
    }
}
