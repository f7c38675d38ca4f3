/*
 * Answers the home-screen endpoints from Store rows: banners, today's sale totals, notices, help,
 * service phones, invites, the hall of shared goods and account data. An account sees a notice
 * that has no account_id or carries its own id. A notice counts as read for a user once a
 * notice_read row pairs the two, and read adds that row at most once. todaySales sums the sale
 * orders committed since local midnight. hall filters the shares through VShopApi, adds the pieces
 * sold in status 2 orders and sorts by rankMode. setAddressAndType works only while run_type is -1
 * and writes run_type last.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The first page: banners and today's figures, notices with a read flag per user, help, customer service,
 * invites, the account's address and business type, an account's public contact data.
 */
public class HomeApi {
    static void register() {
        StubServer.route("/api/user/registerMiPushId", r -> {
            Store.get("user", r.userId()).addProperty("pushId", r.get("pushId"));
            return Json.ok();
        });
        StubServer.route("/api/user/firstPage", HomeApi::firstPage);
        StubServer.route("/api/notice/getAll", HomeApi::notices);
        StubServer.route("/api/notice/read", HomeApi::read);
        StubServer.route("/api/help/getAll", r -> Json.ok("helpEntities", Store.all("help")));
        StubServer.route("/api/customerService/getServicePhone", r -> Json.ok("customerServices", Store.all("customer_service")));
        StubServer.route("/api/account/inviteInfo", HomeApi::inviteInfo);
        StubServer.route("/api/purchaseOrder/getById", r -> Json.ok("browsePurchaseOrder", PurchaseApi.browseRow(PurchaseApi.order(r, r.getLong("purchaseOrderID")))));
        StubServer.route("/api/account/setAddressAndType", HomeApi::setAddressAndType);
        StubServer.route("/api/hallShareProduct/browse", HomeApi::hall);
        StubServer.route("/api/hallShareProduct/search", HomeApi::hall);
        StubServer.route("/version/upgrade", r -> Store.first("release", x -> true).get("apk").getAsString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        StubServer.route("/api/account/getInfo", r -> {
            JsonObject account = Store.get("account", r.getLong("accountId"));
            return Json.ok("name", account.get("account_name").getAsString(), "phone", account.get("account_phone").getAsString(),
                    "wechat", account.get("account_weChat").getAsString());
        });
    }

    /** The notices an account sees: those made for it and those for every account (no account_id). */
    static List<JsonObject> noticesOf(long accountId) {
        return Store.where("notice", n -> !n.has("account_id") || n.get("account_id").getAsLong() == accountId);
    }

    /** A notice for the account's users; type 4 carries a purchase order's id in its content. */
    public static void notify(long accountId, int type, String title, String content) {
        JsonObject notice = new JsonObject();
        notice.addProperty("account_id", accountId);
        notice.addProperty("type", type);
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        Store.insert("notice", notice);
    }

    static boolean isRead(JsonObject notice, long userId) {
        return Store.first("notice_read", n -> n.get("notice_id").getAsLong() == notice.get("id").getAsLong()
                && n.get("user_id").getAsLong() == userId) != null;
    }

    static Object firstPage(Req req) {
        long accountId = req.accountId();
        long userId = req.userId();
        long unread = noticesOf(accountId).stream().filter(n -> !isRead(n, userId)).count();
        return Json.ok("lunbo", Store.all("lunbotu"), "saleBscInfo", todaySales(accountId), "userEntity", "{}",
                "noticeNum", String.valueOf(unread));
    }

    /** Today's sales of the account (bean SaleBscInfo): orders, pieces and money of the sale orders committed today. */
    static JsonObject todaySales(long accountId) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        long orders = 0, pieces = 0;
        java.math.BigDecimal money = java.math.BigDecimal.ZERO;
        for (JsonObject order : Store.where("sale_order", o -> o.get("accountId").getAsLong() == accountId
                && o.has("commitTime") && !o.get("commitTime").isJsonNull() && Json.millis(o.get("commitTime")) >= dayStart)) {
            orders++;
            pieces += order.get("saleAmount").getAsLong();
            money = money.add(order.get("saleMoney").getAsBigDecimal());
        }
        JsonObject info = new JsonObject();
        info.addProperty("order_number", orders);
        info.addProperty("total_amount", pieces);
        info.addProperty("sale_price", money);
        return info;
    }

    static Object notices(Req req) {
        JsonArray all = new JsonArray();
        for (JsonObject notice : noticesOf(req.accountId())) {
            JsonObject info = new JsonObject();
            JsonObject entity = notice.deepCopy();
            entity.remove("account_id");
            info.add("noticeEntity", entity);
            info.addProperty("is_read", isRead(notice, req.userId()));
            all.add(info);
        }
        return Json.ok("allNotice", all);
    }

    static Object read(Req req) {
        long id = Json.GSON.fromJson(req.get("notice"), JsonObject.class).get("id").getAsLong();
        JsonObject notice = Store.get("notice", id);
        if (notice == null || !noticesOf(req.accountId()).contains(notice)) {
            return Json.fail("没有该通知");
        }
        if (!isRead(notice, req.userId())) {
            JsonObject read = new JsonObject();
            read.addProperty("notice_id", id);
            read.addProperty("user_id", req.userId());
            Store.insert("notice_read", read);
        }
        return Json.ok();
    }

    /**
     * The consignment hall: the shared goods this account may see (of one supplier's account when supplierId is
     * not -1), by top share category and search text (name or style number); rankMode 1/2 by time shared,
     * 3/4 by pieces sold, 5/6 by share price, odd ascending, even descending.
     */
    static Object hall(Req req) {
        long me = req.accountId();
        long supplierId = Long.parseLong(req.get("supplierId", "-1"));
        long owner = supplierId == -1 ? -1 : VShopApi.supplierAccount(me, supplierId);
        String first = req.get("firstCategory", ""), search = req.get("searchCondition", "");
        int rank = req.getInt("rankMode", 2);
        List<JsonObject> shares = Store.where("share_product", sh -> VShopApi.visible(sh, me)
                && (supplierId == -1 || owner != -1 && Store.account(sh) == owner)
                && (first.isEmpty() || first.equals(Json.text(sh, "firstCategory"))));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject share : shares) {
            JsonObject row = VShopApi.chooseShareProduct(share);
            if (search.isEmpty() || row.get("name").getAsString().contains(search) || row.get("style_number").getAsString().contains(search)) {
                row.addProperty("sold", sold(share.get("styleId").getAsLong()));
                rows.add(row);
            }
        }
        if (rank > 2) {
            Comparator<JsonObject> order = rank <= 4 ? Comparator.comparingLong(r -> r.get("sold").getAsLong())
                    : Comparator.comparing(r -> r.get("share_price").getAsBigDecimal());
            rows.sort(rank % 2 == 1 ? order : order.reversed());
        } else if (rank == 2) {
            java.util.Collections.reverse(rows);
        }
        return Json.page(new ArrayList<>(rows), req);
    }

    /** Pieces of the style sold in submitted sale orders. */
    static long sold(long styleId) {
        long pieces = 0;
        for (JsonObject line : Store.where("sale_detail", d -> d.get("styleId").getAsLong() == styleId)) {
            JsonObject order = Store.get("sale_order", line.get("saleOrderId").getAsLong());
            if (order != null && order.get("status").getAsInt() == 2) pieces += line.get("saleAmount").getAsLong();
        }
        return pieces;
    }

    /** Accounts registered with this account's phone as their invite code; paid ones are of type 2 or 3. */
    static Object inviteInfo(Req req) {
        JsonObject me = Store.get("account", req.accountId());
        JsonArray invited = new JsonArray();
        int paid = 0;
        for (JsonObject account : Store.where("account", a -> a.has("inviter") && a.get("inviter").getAsString().equals(me.get("account_phone").getAsString()))) {
            JsonObject info = new JsonObject();
            info.addProperty("accountName", account.get("account_name").getAsString());
            info.addProperty("accountPhone", account.get("account_phone").getAsString());
            info.addProperty("accountType", account.get("account_type").getAsInt());
            info.addProperty("registerTime", account.get("createTime").getAsString());
            info.addProperty("expireTime", Json.time(account.get("expireTime").getAsLong()));
            invited.add(info);
            if (account.get("account_type").getAsInt() != 1) paid++;
        }
        return Json.ok("inviteInfo", invited, "inviteAmount", String.valueOf(invited.size()), "inviteVipAmount", String.valueOf(paid), "refund", "");
    }

    /** Sets the account's address and business type once. */
    static Object setAddressAndType(Req req) {
        JsonObject account = Store.get("account", req.accountId());
        if (account.get("run_type").getAsInt() != -1) {
            return Json.fail("账号地址和经营类型已经设置，不能修改");
        }
        JsonObject province = Json.GSON.fromJson(req.get("strProvince"), JsonObject.class);
        JsonObject city = Json.GSON.fromJson(req.get("strCity"), JsonObject.class);
        JsonObject district = Json.GSON.fromJson(req.get("strDistrict"), JsonObject.class);
        account.addProperty("provinceCode", province.get("id").getAsString());
        account.addProperty("cityCode", city.get("id").getAsString());
        account.addProperty("districtCode", district.get("id").getAsString());
        account.addProperty("address", province.get("name").getAsString() + " " + city.get("name").getAsString() + " " + district.get("name").getAsString());
        // Set last: a reader that sees the type set sees the address fields too.
        account.addProperty("run_type", Integer.parseInt(req.get("runType").trim()));
        return Json.ok("msg", "设置成功");
    }
}
