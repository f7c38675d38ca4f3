package stubserver;

import static stubserver.Json.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

/**
 * Login and registration: SMS codes, SMS-code and password login, registration, account choice with a token,
 * password setting. A phone may own or work for several accounts; each (account, user) pair a login returns
 * is granted once for /api/user/jwttoken.
 */
public class LoginApi {
    private static final Random random = new Random();

    static void register() {
        StubServer.route("/api/register/aliyunsmscode", LoginApi::smsCode);
        StubServer.route("/api/login/SMSCode", r -> login(r, false));
        StubServer.route("/api/user/pwdLogin", r -> login(r, false));
        StubServer.route("/api/register/smscoderegister", r -> login(r, true));
        StubServer.route("/api/user/jwttoken", LoginApi::jwtToken);
        StubServer.route("/api/account/allByToken", r -> Json.ok("accountAvailables", grant(Store.get("user", r.userId()).get("phone").getAsString())));
        StubServer.route("/api/user/setpwd", LoginApi::setPwd);
    }

    static Object smsCode(Req req) {
        String phone = req.get("phone", "");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return Json.fail("手机号码不正确", "errcode", "手机号码不正确");
        }
        JsonObject code = new JsonObject();
        code.addProperty("phone", phone);
        code.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        code.addProperty("uuid", UUID.randomUUID().toString());
        Store.insert("sms_code", code);
        return Json.ok("uuid", code.get("uuid").getAsString(), "code", code.get("code").getAsString(), "errcode", "");
    }

    /** Whether code (and uuid, when given) is the latest one issued for the phone. */
    static boolean codeMatches(String phone, String code, String uuid) {
        JsonObject issued = null;
        for (JsonObject c : Store.where("sms_code", c -> c.get("phone").getAsString().equals(phone))) issued = c;
        return issued != null && issued.get("code").getAsString().equals(code)
                && (uuid == null || issued.get("uuid").getAsString().equals(uuid));
    }

    /** SMS-code (login_type 1) or password (2) login; registering creates the account of a new phone. */
    static Object login(Req req, boolean register) throws Exception {
        JsonObject info = Json.GSON.fromJson(req.get("logininfo"), JsonObject.class);
        boolean sms = info.get("login_type").getAsInt() == 1;
        String phone = text(info, sms ? "phone_number" : "username");
        String pwd = text(info, "pwd");
        if (sms && !codeMatches(phone, text(info, "verify_code"), null)) {
            return Json.fail("验证码错误");
        }
        if (register && Store.first("user", u -> u.get("phone").getAsString().equals(phone)) == null) {
            if (!phone.matches("1[3-9]\\d{9}") || (!sms && pwd.isEmpty())) {
                return Json.fail("手机号码或密码不正确");
            }
            JsonObject account = AccountApi.createAccount(phone, phone, phone);
            if (!sms) {
                Store.first("user", u -> u.get("account_id").getAsLong() == account.get("id").getAsLong())
                        .addProperty("pwd", AccountApi.hash(pwd));
            }
        }
        if (!sms) {
            String hash = AccountApi.hash(pwd);
            boolean ok = !Store.where("user", u -> (u.get("phone").getAsString().equals(phone) || u.get("userName").getAsString().equals(phone))
                    && u.has("pwd") && u.get("pwd").getAsString().equals(hash)).isEmpty();
            if (!ok) return Json.fail("用户名或密码错误");
        }
        JsonArray pairs = grant(phone);
        if (pairs.size() == 0) {
            return Json.fail("该手机号未注册，请先注册");
        }
        return Json.ok("msg", "", "accountAvailables", pairs);
    }

    /** Every (account, user) pair of the users with this phone (or user name), each granted for a token. */
    static JsonArray grant(String phone) {
        JsonArray pairs = new JsonArray();
        for (JsonObject user : Store.where("user", u -> u.get("phone").getAsString().equals(phone) || u.get("userName").getAsString().equals(phone))) {
            JsonObject account = Store.get("account", user.get("account_id").getAsLong());
            JsonObject pair = new JsonObject();
            pair.addProperty("account_id", account.get("id").getAsLong());
            pair.addProperty("user_id", user.get("id").getAsLong());
            pair.addProperty("user_phone", user.get("phone").getAsString());
            pair.addProperty("account_name", account.get("account_name").getAsString());
            pair.addProperty("account_phone", account.get("account_phone").getAsString());
            pairs.add(pair);
            Store.insert("grant", pair.deepCopy());
        }
        return pairs;
    }

    static Object jwtToken(Req req) {
        long accountId = req.getLong("accountId");
        long userId = req.getLong("userId");
        JsonObject grant = Store.first("grant", g -> g.get("account_id").getAsLong() == accountId
                && g.get("user_id").getAsLong() == userId && g.get("user_phone").getAsString().equals(req.get("userPhone")));
        if (grant == null) {
            return Json.fail("未登录");
        }
        Store.delete("grant", grant.get("id").getAsLong());
        return Json.ok("jwtToken", AccountApi.issueToken(accountId, userId));
    }

    static Object setPwd(Req req) throws Exception {
        JsonObject pwd = Json.GSON.fromJson(req.get("pwd"), JsonObject.class);
        JsonObject user = Store.get("user", req.userId());
        String first = text(pwd, "first_pwd");
        if (!user.get("phone").getAsString().equals(text(pwd, "phone_number")) || first.isEmpty() || !first.equals(text(pwd, "confirm_pwd"))
                || !codeMatches(text(pwd, "phone_number"), text(pwd, "sms_code"), text(pwd, "uuid"))) {
            return Json.fail("验证码错误");
        }
        user.addProperty("pwd", AccountApi.hash(first));
        return Json.ok();
    }

}
