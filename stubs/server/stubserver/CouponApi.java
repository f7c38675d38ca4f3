package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.Json.page;
import static stubserver.Json.text;
import static stubserver.Store.account;
import static stubserver.VShopApi.mine;
import static stubserver.VShopApi.parse;
import static stubserver.VShopApi.time;

/**
 * Area F, coupons and raffles. coupon = CouponEntity rows (templates, plus the claim-QR uuid); coupon_receive =
 * CouponReceiveEntity rows, one per coupon handed to a customer: status 1 issued (to be claimed in the mini
 * program), 2/3 claimed, 4 used by a sale (the sale order's couponsId is the receive id; the sales side sets
 * status 4). raffle = RaffleEntity rows (status 1 running, 0 stopped; at most one running per account).
 */
public class CouponApi {
    static void register() {
        StubServer.route("/api/coupons/browse", r -> page(mine("coupon", r.accountId()), r));
        StubServer.route("/api/coupons/create", CouponApi::create);
        StubServer.route("/api/coupons/getQrCode", CouponApi::qrCode);
        StubServer.route("/api/coupons/deliver", CouponApi::deliver);
        StubServer.route("/api/statistics/couponsSum", CouponApi::sum);
        StubServer.route("/api/statistics/couponsDetail", CouponApi::detail);
        StubServer.route("/api/customer/getCustomerByIdWithCoupon", CouponApi::customerCoupons);
        StubServer.route("/api/raffle/browse", CouponApi::browseRaffles);
        StubServer.route("/api/raffle/browseV2", CouponApi::browseRaffles);
        StubServer.route("/api/raffle/changeStatus", CouponApi::changeRaffleStatus);
        StubServer.route("/api/raffle/create", CouponApi::createRaffle);
    }

    static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : -1;
    }

    static long millis(JsonObject o, String key) {
        return Json.millis(o.get(key));
    }

    static Object create(Req req) {
        JsonObject c = parse(req.get("coupons"));
        int minSpend = num(c, "minSpend"), discount = num(c, "discount"), days = num(c, "validDays");
        if (minSpend < 0 || discount < 0 || days < 0 || !c.has("validStartTime") || !c.has("validEndTime")) {
            return Json.fail("优惠券信息不完整");
        }
        if (days <= 1) return Json.fail("优惠券有效时长不合理");
        if (discount > minSpend) return Json.fail("折扣金额不能高于消费金额");
        if (millis(c, "validEndTime") < millis(c, "validStartTime")) return Json.fail("截至时间必须晚于开始时间");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("accountId", req.accountId());
        coupon.addProperty("minSpend", minSpend);
        coupon.addProperty("discount", discount);
        coupon.addProperty("validStartTime", time(c.get("validStartTime")));
        coupon.addProperty("validEndTime", time(c.get("validEndTime")));
        coupon.addProperty("validDays", days);
        return Json.ok("coupons", Store.insert("coupon", coupon));
    }

    /** The claim token of a coupon (the mini program reads the QR {uuid, id}). */
    static Object qrCode(Req req) {
        JsonObject coupon = Store.owned("coupon", req.getLong("couponsId"), req.accountId());
        if (coupon == null) return Json.fail("优惠券不存在");
        if (millis(coupon, "validEndTime") < System.currentTimeMillis()) return Json.fail("优惠券已过期");
        if (!coupon.has("uuid")) coupon.addProperty("uuid", UUID.randomUUID().toString());
        return Json.ok("uuid", text(coupon, "uuid"), "id", String.valueOf(coupon.get("id").getAsLong()), "msg", "");
    }

    /** Hands a coupon to a customer (status 1); a validity not sent is worked out as the coupon screen does:
     *  from the coupon's start, or today if it has begun, to the end of the day validDays later, within the coupon's end. */
    static Object deliver(Req req) {
        long me = req.accountId();
        JsonObject sent = parse(req.get("couponReceiveEntity"));
        JsonObject coupon = Store.owned("coupon", sent.get("couponId").getAsLong(), me);
        JsonObject customer = Store.owned("customer", sent.get("customerId").getAsLong(), me);
        if (coupon == null) return Json.fail("优惠券不存在");
        if (customer == null) return Json.fail("客户不存在");
        long now = System.currentTimeMillis(), end = millis(coupon, "validEndTime");
        if (end < now) return Json.fail("优惠券已过期");
        JsonObject r = new JsonObject();
        r.addProperty("accountId", me);
        r.addProperty("couponId", coupon.get("id").getAsLong());
        r.addProperty("customerId", customer.get("id").getAsLong());
        r.addProperty("createTime", Json.time(now));
        r.addProperty("status", 1);
        if (sent.has("validStartTime") && sent.has("validEndTime")) {
            r.addProperty("validStartTime", time(sent.get("validStartTime")));
            r.addProperty("validEndTime", time(sent.get("validEndTime")));
        } else {
            long start = Math.max(now, millis(coupon, "validStartTime"));
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(start);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            if (start == now) start = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, coupon.get("validDays").getAsInt() + 1);
            r.addProperty("validStartTime", Json.time(start));
            r.addProperty("validEndTime", Json.time(Math.min(day.getTimeInMillis() - 1, end)));
        }
        r.add("minSpend", coupon.get("minSpend"));
        r.add("discount", coupon.get("discount"));
        Store.insert("coupon_receive", r);
        return Json.ok("msg", "优惠券发放成功");
    }

    /** The account's coupons handed out within [time_start, time_end] (the app sends Timestamps as JSON text). */
    static List<JsonObject> delivered(Req req) {
        long start = Json.millis(JsonParser.parseString(req.get("time_start")));
        long end = Json.millis(JsonParser.parseString(req.get("time_end")));
        List<JsonObject> rows = mine("coupon_receive", req.accountId());
        rows.removeIf(r -> millis(r, "createTime") < start || millis(r, "createTime") > end);
        return rows;
    }

    static Object sum(Req req) {
        TreeMap<Integer, long[]> byStatus = new TreeMap<>();
        for (JsonObject r : delivered(req)) {
            long[] s = byStatus.computeIfAbsent(r.get("status").getAsInt(), k -> new long[2]);
            s[0]++;
            s[1] += r.get("discount").getAsLong();
        }
        JsonArray sums = new JsonArray();
        byStatus.forEach((status, s) -> {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("amount", s[0]);
            o.addProperty("money", s[1]);
            sums.add(o);
        });
        return Json.ok("couponsSums", sums);
    }

    /** type 1 to be claimed, 3 claimed and not used (statuses 2 and 3, as the summary counts them), 4 used. */
    static Object detail(Req req) {
        int type = req.getInt("type", 1);
        List<Integer> statuses = type == 3 ? Arrays.asList(2, 3) : Arrays.asList(type);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : delivered(req)) {
            if (!statuses.contains(r.get("status").getAsInt())) continue;
            long id = r.get("id").getAsLong();
            JsonObject customer = Store.get("customer", r.get("customerId").getAsLong());
            JsonObject sale = Store.first("sale_order", s -> s.has("couponsId") && !s.get("couponsId").isJsonNull()
                    && s.get("couponsId").getAsLong() == id);
            JsonObject o = new JsonObject();
            o.addProperty("name", text(customer, "name"));
            o.addProperty("phone", text(customer, "phone"));
            o.add("minSpend", r.get("minSpend"));
            o.add("discount", r.get("discount"));
            o.add("deliveryTime", r.get("createTime"));
            if (r.get("status").getAsInt() == 4 && sale != null) {
                o.add("usedTime", sale.has("commitTime") && !sale.get("commitTime").isJsonNull() ? sale.get("commitTime") : sale.get("createTime"));
                o.add("orderNumber", sale.get("id"));
            }
            rows.add(o);
        }
        return page(rows, req);
    }

    /** All the customer's coupons, each shown with the customer's own validity. */
    static Object customerCoupons(Req req) {
        long me = req.accountId(), customerId = req.getLong("customerId");
        JsonArray out = new JsonArray();
        for (JsonObject r : mine("coupon_receive", me)) {
            if (r.get("customerId").getAsLong() == customerId) out.add(CustomerApi.couponOf(r));
        }
        return Json.ok("coupons", out);
    }

    static Object browseRaffles(Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject raffle : mine("raffle", req.accountId())) {
            JsonObject o = new JsonObject();
            o.add("raffleEntity", raffle);
            o.add("firstPrize", Store.get("coupon", raffle.get("firstPrize").getAsLong()));
            o.add("secondPrize", Store.get("coupon", raffle.get("secondPrize").getAsLong()));
            o.add("thirdPrize", Store.get("coupon", raffle.get("thirdPrize").getAsLong()));
            rows.add(o);
        }
        return page(rows, req);
    }

    /** Starting a raffle stops the account's other running one. */
    static Object changeRaffleStatus(Req req) {
        long me = req.accountId();
        JsonObject raffle = Store.owned("raffle", req.getLong("raffleId"), me);
        int status = req.getInt("status", 0);
        if (raffle == null) return Json.fail("活动不存在");
        if (status == 1) for (JsonObject other : mine("raffle", me)) other.addProperty("status", 0);
        raffle.addProperty("status", status == 1 ? 1 : 0);
        return Json.ok("msg", status == 1 ? "活动已开始" : "活动已停止");
    }

    static Object createRaffle(Req req) {
        long me = req.accountId();
        JsonObject r = parse(req.get("raffleEntity"));
        int daily = num(r, "dailyLimitTimes"), total = num(r, "totalLimitTimes");
        int ratios = num(r, "firstPrizeRatio") + num(r, "secondPrizeRatio") + num(r, "thirdPrizeRatio");
        if (daily < 0 || total < 0 || !r.has("startTime") || !r.has("endTime")) return Json.fail("活动信息不完整");
        if (millis(r, "endTime") < millis(r, "startTime")) return Json.fail("截至时间必须晚于开始时间");
        if (total < daily) return Json.fail("总抽奖次数不能小于每天抽奖次数");
        if (ratios > 100) return Json.fail("中奖比例不能大于100");
        for (String prize : new String[]{"firstPrize", "secondPrize", "thirdPrize"}) {
            if (!r.has(prize) || Store.owned("coupon", r.get(prize).getAsLong(), me) == null) return Json.fail("请选择奖品");
        }
        for (String key : new String[]{"startTime", "endTime", "createTime"}) {
            r.addProperty(key, r.has(key) ? time(r.get(key)) : Json.now());
        }
        r.remove("id");
        r.addProperty("accountId", me);
        r.addProperty("status", 0);
        return Json.ok("raffleEntity", Store.insert("raffle", r));
    }
}
