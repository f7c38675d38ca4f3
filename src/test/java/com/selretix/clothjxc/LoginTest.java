package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.selretix.clothjxc.bean.LoginInfor;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountApi;
import stubserver.Store;

/** SMS registration, SMS-code and password login, account choice, one-key entry, setting a password. */
public class LoginTest extends AppTestBase {
    static final String PHONE = "13900000002";

    private static <T extends AppCompatActivity> T open(Class<T> screen, int type) {
        LoginInfor.getInstance().setSms_code(null);
        return Robolectric.buildActivity(screen, new Intent().putExtra("type", type)).setup().get();
    }

    /** Types the phone, asks for a code, types the code the server issued. */
    private static void smsCode(AppCompatActivity screen, String phone, boolean rightCode) {
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(phone);
        screen.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> LoginInfor.getInstance().getSms_code() != null);
        String code = LoginInfor.getInstance().getSms_code();
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText(rightCode ? code : String.valueOf((Integer.parseInt(code) + 1) % 1000000 + 1000000).substring(1));
    }

    private static void submit(AppCompatActivity screen) {
        screen.findViewById(R.id.cb_agree_private_policy).performClick();
        screen.findViewById(R.id.button_phone_number_login).performClick();
    }

    private static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void smsRegistrationCreatesTheAccountAndSignsIn() {
        SMSRegisterActivity register = open(SMSRegisterActivity.class, 1);
        smsCode(register, PHONE, true);
        submit(register);
        follow(register, MainActivity.class);
        JsonObject account = Store.first("account", a -> a.get("account_phone").getAsString().equals(PHONE));
        assertEquals(account.get("id").getAsLong(), Store.first("token", t -> t.get("token").getAsString().equals(MySharePreference.getToken())).get("account_id").getAsLong());
        assertEquals(1, Store.first("user", u -> u.get("phone").getAsString().equals(PHONE)).get("userType").getAsInt());
    }

    @Test
    public void smsLoginWithOneAccountOrChoosingAmongSeveral() {
        AccountApi.createAccount(PHONE, "一号店", "老板");
        SMSLoginActivity login = open(SMSLoginActivity.class, 1);
        smsCode(login, PHONE, true);
        submit(login);
        follow(login, MainActivity.class);

        long second = AccountApi.createAccount("13900000009", "二号店", "老板二").get("id").getAsLong();
        AccountApi.createUser(second, "店员", PHONE, 2);
        login = open(SMSLoginActivity.class, 1);
        smsCode(login, PHONE, true);
        submit(login);
        AccountChooseActivity choose = follow(login, AccountChooseActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = choose.findViewById(R.id.rv_choose_account);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.getChildAt(1).findViewById(R.id.button_choose_account_login).performClick();
        follow(choose, MainActivity.class);
        assertEquals(second, Store.first("token", t -> t.get("token").getAsString().equals(MySharePreference.getToken())).get("account_id").getAsLong());
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        AccountApi.createAccount(PHONE, "一号店", "老板");
        SMSLoginActivity login = open(SMSLoginActivity.class, 1);
        submit(login);
        assertEquals("手机号或验证码输入错误，请重新输入！", dialogMessage());
        smsCode(login, PHONE, false);
        login.findViewById(R.id.button_phone_number_login).performClick();
        assertEquals("手机号或验证码输入错误，请重新输入！", dialogMessage());

        login = open(SMSLoginActivity.class, 2);
        submit(login);
        assertEquals("用户名或密码没有输入", dialogMessage());
        ((EditText) login.findViewById(R.id.et_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong");
        login.findViewById(R.id.button_phone_number_login).performClick();
        assertEquals("用户名或密码错误", dialogMessage());
        assertFalse(login.isFinishing());
    }

    @Test
    public void setPasswordThenLogInWithIt() {
        signedInAccount(30);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MySharePreference.getAllPermission() != null && MySharePreference.getAllPermission().getUser_phone() != null);
        SetPwdActivity setPwd = Robolectric.buildActivity(SetPwdActivity.class).setup().get();
        setPwd.findViewById(R.id.button_get_verify_code).performClick();
        waitFor(() -> setPwd.findViewById(R.id.btn_confirm).isEnabled());
        String code = Store.first("sms_code", c -> true).get("code").getAsString();
        ((EditText) setPwd.findViewById(R.id.tie_phone_verify_code)).setText(code);
        ((EditText) setPwd.findViewById(R.id.tie_first_pwd)).setText("secret1");
        ((EditText) setPwd.findViewById(R.id.tie_confirm_pwd)).setText("secret1");
        setPwd.findViewById(R.id.btn_confirm).performClick();
        assertEquals("设置密码成功！", dialogMessage());

        SMSLoginActivity login = open(SMSLoginActivity.class, 2);
        ((EditText) login.findViewById(R.id.et_username)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
        submit(login);
        follow(login, MainActivity.class);
    }

    @Test
    public void oneKeyEntryCarriesOnWithSms() {
        OneKeyLoginActivity oneKey = open(OneKeyLoginActivity.class, 2);
        assertEquals(1, follow(oneKey, SMSLoginActivity.class).getIntent().getExtras().getInt("type"));
        oneKey = open(OneKeyLoginActivity.class, 1);
        follow(oneKey, SMSRegisterActivity.class);
        assertTrue(oneKey.isFinishing());
    }
}
