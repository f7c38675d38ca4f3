/*
 * Starts MainActivity under different token and expiry states and checks where it goes next: the
 * login chooser, a closing app, or the first page after any warning. The remaining tests tap
 * through the login and registration choosers and the policy links, checking the target activity
 * and its type extra each time.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Start-up check (MainActivity), the login and registration choosers, the policy pages. */
public class StartUpTest extends AppTestBase {

    @Test
    public void noTokenOpensLoginChooser() {
        // With no stored token, start-up hands over to the login chooser and finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, LogInActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredAccountIsToldAndTheAppCloses() {
        signedInAccount(-1); // 23 hours past
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(confirmMessage().startsWith("账号已到期"));
        waitFor(main::isFinishing);
        // Nothing is started after the expiry message; the app only closes.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fewDaysLeftWarnsThenLoadsPermissions() {
        // Five days left brings up the remaining-days warning before the first page, while the
        // 30-day test below sees no dialog at all.
        signedInAccount(5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("账号剩余有效期5天,请在首页面点击客服按钮，联系客服进行处理", confirmMessage());
        Intent next = waitForStart(main);
        assertEquals(FirstPageActivity.class.getName(), next.getComponent().getClassName());
        // Start-up also fills the AllUserPermissionItem singleton: the account name, nine entries
        // at index 0, and the item with id 53 at index 5.
        AllUserPermissionItem saved = AllUserPermissionItem.getInstance();
        assertEquals("测试服装店", saved.getAccount_name());
        assertEquals(9, saved.getUserPermissionIem(0).size());
        assertEquals("颜色管理", saved.getUserPermissionIem(5).stream().filter(i -> i.getId() == 53).findFirst().get().getName());
    }

    @Test
    public void manyDaysLeftGoesStraightToFirstPage() {
        signedInAccount(30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(FirstPageActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejectedTokenIsClearedAndLoginOpens() {
        // The stub server doesn't know this token, so start-up clears it to empty and opens the
        // login chooser.
        MySharePreference.updateToken("no-such-token-0123456789");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        follow(main, LogInActivity.class);
        assertEquals("", MySharePreference.getToken());
    }

    @Test
    public void choosersOpenTheirScreens() {
        // Each pair is a chooser button and the type extra its target must carry: one-key and
        // password login both pass 2, SMS login passes 1, and password login opens the SMS screen
        // as well.
        int[][] login = {{R.id.btn_one_key_login, 2}, {R.id.tv_sms_login, 1}, {R.id.tv_pwd_login, 2}};
        Class<?>[] targets = {OneKeyLoginActivity.class, SMSLoginActivity.class, SMSLoginActivity.class};
        for (int i = 0; i < login.length; i++) {
            // A fresh chooser is built every round, because each tap finishes the previous one.
            LogInActivity chooser = loginChooser();
            chooser.findViewById(login[i][0]).performClick();
            Intent next = shadowOf(chooser).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(login[i][1], next.getExtras().getInt("type"));
            assertTrue(chooser.isFinishing());
        }
        LogInActivity chooser = loginChooser();
        RegisterActivity register = tapTo(chooser, R.id.tv_register, RegisterActivity.class);
        register.findViewById(R.id.tv_sms_register).performClick();
        assertEquals(1, follow(register, SMSRegisterActivity.class).getIntent().getExtras().getInt("type"));
        register = tapTo(loginChooser(), R.id.tv_register, RegisterActivity.class);
        register.findViewById(R.id.btn_one_key_register).performClick();
        assertEquals(1, follow(register, OneKeyLoginActivity.class).getIntent().getExtras().getInt("type"));
        register = tapTo(loginChooser(), R.id.tv_register, RegisterActivity.class);
        register.findViewById(R.id.tv_login).performClick();
        follow(register, LogInActivity.class);
        // Going back to login from registration starts the chooser without finishing the
        // registration screen.
        assertTrue(!register.isFinishing());
    }

    @Test
    public void policyPages() {
        SMSLoginActivity login = tapTo(loginChooser(), R.id.tv_sms_login, SMSLoginActivity.class);
        String[] titles = {"用户协议", "隐私政策"};
        int[] links = {R.id.tv_user_policy, R.id.tv_private_policy};
        for (int i = 0; i < 2; i++) {
            login.findViewById(links[i]).performClick();
            PolicyActivity policy = follow(login, PolicyActivity.class);
            // The type extra is the link's position plus one: 1 for the user agreement and 2 for
            // the privacy policy, each loading its own HTML page.
            assertEquals(i + 1, policy.getIntent().getExtras().getInt("type"));
            assertEquals(titles[i], toolbarTitle(policy, R.id.mtb_policy));
            assertTrue(shadowOf((android.webkit.WebView) policy.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith(i == 0 ? "user_policy_jxc.html" : "private_policy_jxc.html"));
        }
    }
}
