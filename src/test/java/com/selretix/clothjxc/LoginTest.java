/*
 * Walks the login and registration screens from the chooser, reading each SMS code the stub server
 * issues from the LoginInfor singleton and checking the token kept in preferences against Store.
 * smsCode clears that singleton before asking, so it only returns a code issued for that request.
 * submit ticks the policy box before pressing the login button. Failures are checked as the
 * message of the confirm dialog each one opens.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selretix.clothjxc.bean.LoginInfor;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.AccountApi;
import stubserver.Store;

/** SMS registration, SMS-code and password login, account choice, one-key entry, setting a password. */
public class LoginTest extends AppTestBase {
    static final String PHONE = "13900000002";

    /** No code issued yet in this run of the app (LoginInfor outlives a test). */
    @Before
    public void noCodeYet() {
        // LoginInfor lives across tests, so a code left by an earlier test could otherwise be
        // taken as issued here.
        LoginInfor.getInstance().setSms_code(null);
    }

    /** The login screen the chooser's button opens (tv_sms_login: by SMS code, tv_pwd_login: by password). */
    private static SMSLoginActivity login(int button) {
        return tapTo(loginChooser(), button, SMSLoginActivity.class);
    }

    /** Types the phone, asks for a code, types the code the server issued. */
    private static void smsCode(AppCompatActivity screen, String phone, boolean rightCode) {
        type(screen, R.id.et_phone_number, phone);
        LoginInfor.getInstance().setSms_code(null);
        screen.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> LoginInfor.getInstance().getSms_code() != null);
        String code = LoginInfor.getInstance().getSms_code();
        // A wrong code is the right one plus one, kept to six digits: 012345 becomes 012346, and
        // 999999 wraps through 1000000 to 000000.
        type(screen, R.id.et_verify_code, rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000 + 1000000).substring(1));
    }

    /** The registration screen (by SMS code) the chooser's 注册 opens. */
    private static SMSRegisterActivity register() {
        return tapTo(tapTo(loginChooser(), R.id.tv_register, RegisterActivity.class), R.id.tv_sms_register, SMSRegisterActivity.class);
    }

    private static void submit(AppCompatActivity screen) {
        // performClick toggles the box, so a second submit on one screen would untick it; the
        // retry in loginErrorsShowTheirDialogs presses the login button alone for that reason.
        screen.findViewById(R.id.cb_agree_private_policy).performClick();
        screen.findViewById(R.id.button_phone_number_login).performClick();
    }

    @Test
    public void smsRegistrationCreatesTheAccountAndSignsIn() {
        SMSRegisterActivity register = register();
        smsCode(register, PHONE, true);
        submit(register);
        follow(register, MainActivity.class);
        // The stored token must belong to the new account, and the user found by the phone has
        // userType 1.
        JsonObject account = Store.first("account", a -> a.get("account_phone").getAsString().equals(PHONE));
        assertEquals(id(account), Store.first("token", t -> t.get("token").getAsString().equals(MySharePreference.getToken())).get("account_id").getAsLong());
        assertEquals(1, Store.first("user", u -> u.get("phone").getAsString().equals(PHONE)).get("userType").getAsInt());
    }

    @Test
    public void smsLoginWithOneAccountOrChoosingAmongSeveral() {
        AccountApi.createAccount(PHONE, "一号店", "老板");
        SMSLoginActivity login = login(R.id.tv_sms_login);
        smsCode(login, PHONE, true);
        submit(login);
        follow(login, MainActivity.class);

        // A clerk with the same phone in a second account sends the login to the chooser, with two
        // rows; row 1 signs into the second.
        long second = id(AccountApi.createAccount("13900000009", "二号店", "老板二"));
        AccountApi.createUser(second, "店员", PHONE, 2);
        login = login(R.id.tv_sms_login);
        smsCode(login, PHONE, true);
        submit(login);
        AccountChooseActivity choose = follow(login, AccountChooseActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = choose.findViewById(R.id.rv_choose_account);
        click(rv, 1, R.id.button_choose_account_login);
        assertEquals(2, rv.getAdapter().getItemCount());
        follow(choose, MainActivity.class);
        assertEquals(second, Store.first("token", t -> t.get("token").getAsString().equals(MySharePreference.getToken())).get("account_id").getAsLong());
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        AccountApi.createAccount(PHONE, "一号店", "老板");
        smsCode(login(R.id.tv_sms_login), PHONE, true); // typed on a screen left unsubmitted
        SMSLoginActivity login = login(R.id.tv_sms_login);
        // This screen has neither phone nor code typed, and gets the same message as a wrong code.
        submit(login);
        assertEquals("手机号或验证码输入错误，请重新输入！", confirmMessage());
        smsCode(login, PHONE, false);
        login.findViewById(R.id.button_phone_number_login).performClick();
        assertEquals("手机号或验证码输入错误，请重新输入！", confirmMessage());

        login = login(R.id.tv_pwd_login);
        type(login, R.id.et_username, PHONE);
        type(login, R.id.et_pwd, "wrong");
        submit(login);
        assertEquals("用户名或密码错误", confirmMessage());
        login = login(R.id.tv_pwd_login);
        // Empty fields on a fresh screen give their own message and keep the screen open.
        submit(login);
        assertEquals("用户名或密码没有输入", confirmMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void setPasswordThenLogInWithIt() {
        signedInAccount(30);
        startUp();
        // The wait lets start-up store the permissions, with the user's phone, before
        // SetPwdActivity is built.
        waitFor(() -> MySharePreference.getAllPermission() != null && MySharePreference.getAllPermission().getUser_phone() != null);
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        setPwd.findViewById(R.id.button_get_verify_code).performClick();
        waitFor(() -> setPwd.findViewById(R.id.btn_confirm).isEnabled());
        // The code is read from the server's records; this test requests only this one.
        String code = Store.first("sms_code", c -> true).get("code").getAsString();
        type(setPwd, R.id.tie_phone_verify_code, code);
        type(setPwd, R.id.tie_first_pwd, "secret1");
        type(setPwd, R.id.tie_confirm_pwd, "secret1");
        setPwd.findViewById(R.id.btn_confirm).performClick();
        assertEquals("设置密码成功！", confirmMessage());
        SMSRegisterActivity register = register();
        // The register screen can switch to password login, where a wrong password gets the same
        // message as on the login screen.
        register.findViewById(R.id.tv_change_login_type).performClick();
        waitFor(() -> register.findViewById(R.id.et_username) != null);
        type(register, R.id.et_username, "13900000001");
        type(register, R.id.et_pwd, "wrong");
        submit(register);
        assertEquals("用户名或密码错误", confirmMessage());

        // The password set above now signs the owner in by phone.
        SMSLoginActivity login = login(R.id.tv_pwd_login);
        type(login, R.id.et_username, "13900000001");
        type(login, R.id.et_pwd, "secret1");
        submit(login);
        follow(login, MainActivity.class);
    }

    @Test
    public void oneKeyEntryCarriesOnWithSms() {
        OneKeyLoginActivity oneKey = tapTo(loginChooser(), R.id.btn_one_key_login, OneKeyLoginActivity.class);
        // One-key login hands on to SMS login with type 1 in its extras; from registration it
        // hands on to SMS registration and finishes itself.
        assertEquals(1, follow(oneKey, SMSLoginActivity.class).getIntent().getExtras().getInt("type"));
        oneKey = tapTo(tapTo(loginChooser(), R.id.tv_register, RegisterActivity.class), R.id.btn_one_key_register, OneKeyLoginActivity.class);
        follow(oneKey, SMSRegisterActivity.class);
        assertTrue(oneKey.isFinishing());
    }
}
