/*
 * Signs in an account, opens the first page and follows each control into the stub server's Store
 * and the screens it starts. The helpers read state from adapter data rather than views: menuNames
 * gives the menu grid's current names, isRead a notice row's flag, and back sends a Back press.
 * Started screens are checked through their intents and extras or followed with tapTo, follow and
 * fromMenu. Server effects are checked by polling Store with waitFor, since answers arrive after
 * the taps.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.BrowseAlertInfo;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.PurchaseApi;
import stubserver.Store;

/** The first page after the start-up check: menu, shortcuts, summary, notices, help, service, invites, account. */
public class HomeTest extends AppTestBase {

    /**
     * The names reflect the menu level now shown, top level or an opened group.
     */
    static List<String> menuNames(FirstPageActivity first) {
        RecyclerView grid = first.findViewById(R.id.rv_main_button);
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData()) names.add(((UserPermissionItem) item).getName());
        return names;
    }

    static boolean isRead(RecyclerView list, int position) {
        return ((BrowseAlertInfo) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(position)).getIs_read();
    }

    /** The Back key on the home page (its root view has the focus). */
    static void back(FirstPageActivity first) {
        // Focus goes to the root so the dispatched keys reach it; down and up are both sent, as a
        // real press delivers them.
        View root = (View) first.findViewById(R.id.cl_account_info).getParent();
        root.requestFocus();
        first.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        first.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstPageStartsItsChoresAndCleansTheLeftoverDraft() {
        JsonObject account = signedInAccount(30);
        // A draft order whose id sits in preferences, as if left over; the first page must delete
        // it on the server and reset the stored id to 0.
        long draftId = PurchaseApi.newOrder(id(account), id(Store.first("shop", s -> true)), null, 0, 1).get("id").getAsLong();
        MySharePreference.saveTmpPurchaseOrderId(draftId);
        FirstPageActivity first = firstPage();
        // The print service is the first service the page starts.
        assertEquals(PrintService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());
        waitFor(() -> MySharePreference.getTmpPurchaseOrderId() == 0L);
        assertNull(Store.get("purchase_order", draftId));
        assertTrue(MySharePreference.getIsRequestedNotify());
    }

    @Test
    public void menuOpensGroupsGoesBackAndStartsScreens() {
        long accountId = id(signedInAccount(30));
        FirstPageActivity first = firstPage();
        // A fully granted owner sees nine top-level items.
        waitFor(() -> menuNames(first).size() == 9);
        // Item 5 opens a group of five entries with 返回上级 last; item 10000 then brings back the
        // nine top items.
        tapMenu(first, 5);
        assertEquals(List.of("分类管理", "尺码管理", "颜色管理", "商品管理", "属性名称", "返回上级"), menuNames(first));
        tapMenu(first, 10000);
        assertEquals(9, menuNames(first).size());
        // After item 4 and then 45, Back leaves a menu that lists 库存统计, and item 42 then starts no
        // screen.
        tapMenu(first, 4);
        tapMenu(first, 45);
        back(first);
        assertTrue(menuNames(first).contains("库存统计"));
        tapMenu(first, 42);
        assertNull(shadowOf(first).getNextStartedActivity());
        back(first);
        // The menu item's id reaches the started screen as activity_id, with isNewCreated set
        // true.
        BrowseCustomerActivity customers = fromMenu(first, 91, BrowseCustomerActivity.class);
        assertTrue(customers.getIntent().getBooleanExtra("isNewCreated", false));
        assertEquals(91, customers.getIntent().getIntExtra("activity_id", 0));

        // a clerk given no permissions: Back twice on the empty menu exits, as on the top level
        MySharePreference.updateToken(AccountApi.issueToken(accountId, id(AccountApi.createUser(accountId, "店员", "13900000005", 2))));
        FirstPageActivity clerk = firstPage();
        assertTrue(menuNames(clerk).isEmpty());
        back(clerk);
        back(clerk);
        assertTrue(clerk.isFinishing());
    }

    @Test
    public void menuLeavesOutWhatIsNotGrantedOrNotOnline() {
        JsonObject account = signedInAccount(30);
        // Feature 54 goes offline and the owner loses permissions 2, 21 and 55; together they
        // remove 批发 from the top items, hide the deliver shortcut, whose activity_id is 21 in the
        // shortcut test, and drop 商品管理 and 属性名称 from group 5.
        Store.get("permission_item_entity", 54).addProperty("featureStatus", 0);
        JsonObject owner = Store.first("user", u -> u.get("account_id").getAsLong() == id(account));
        owner.getAsJsonArray("permission").forEach(p -> {
            int id = p.getAsJsonObject().get("permission_item_id").getAsInt();
            if (id == 2 || id == 21 || id == 55) p.getAsJsonObject().addProperty("hasPermission", false);
        });
        FirstPageActivity first = firstPage();
        waitFor(() -> menuNames(first).size() == 8);
        assertFalse(menuNames(first).contains("批发"));
        assertEquals(View.GONE, first.findViewById(R.id.tv_fast_deliver).getVisibility());
        tapMenu(first, 5);
        assertEquals(List.of("分类管理", "尺码管理", "颜色管理", "返回上级"), menuNames(first));
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        signedInAccount(30);
        int[] views = {R.id.tv_fast_retail, R.id.tv_fast_deliver, R.id.tv_fast_purchase};
        Class<?>[] screens = {RetailActivity.class, WholesaleActivity.class, PurchaseOrderCreateActivity.class};
        // Each shortcut sends its own activity_id: retail 31, deliver 21, purchase 11.
        int[] ids = {31, 21, 11};
        FirstPageActivity first = firstPage();
        for (int i = 0; i < 3; i++) {
            waitFor(() -> first.findViewById(R.id.tv_fast_retail) != null);
            first.findViewById(views[i]).performClick();
            Intent next = waitForStart(first);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getIntExtra("activity_id", 0));
        }
    }

    @Test
    public void summaryCountsTodaysSalesAndOpensThem() {
        long accountId = id(signedInAccount(30));
        // Each pair is quantity and days ago: 3 and 2 pieces today, 5 two days back, all at 40
        // each; only today counts, giving 5 pieces and 120 + 80 = 200.
        for (long[] sale : new long[][]{{3, 0}, {2, 0}, {5, 2}}) {
            JsonObject order = new JsonObject();
            order.addProperty("accountId", accountId);
            order.addProperty("status", 2);
            order.addProperty("saleAmount", sale[0]);
            order.addProperty("saleMoney", sale[0] * 40);
            order.addProperty("commitTime", Json.time(System.currentTimeMillis() - sale[1] * 86_400_000L));
            Store.insert("sale_order", order);
        }
        FirstPageActivity first = firstPage();
        assertEquals("今日销售：5件  200元", salesSummary(first));
        tapTo(first, R.id.tv_sell_summary, DailySaleActivity.class);
    }

    @Test
    public void noticesAreReadAndTheBadgeFollows() {
        signedInAccount(30);
        FirstPageActivity first = firstPage();
        // The badge shows 2 though this test adds no notice, so both come with the signed-in
        // account.
        waitFor(() -> first.findViewById(R.id.tv_alert_num) != null && first.findViewById(R.id.tv_alert_num).getVisibility() == View.VISIBLE);
        assertEquals("2", text(first, R.id.tv_alert_num));
        AlertInfoActivity alerts = tapTo(first, R.id.iv_alert_info, AlertInfoActivity.class);
        RecyclerView list = alerts.findViewById(R.id.rv_alert_info);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        click(list, 0, R.id.btn_set_read);
        // Marking row 0 read stores one notice_read record.
        waitFor(() -> Store.all("notice_read").size() == 1);
        // the screen marks its row read once the server's answer is in
        waitFor(() -> isRead(list, 0));
        android.widget.CompoundButton unread = alerts.findViewById(R.id.unread_switch);
        // The unread switch hides read rows, leaving one; a new first page then shows 1 in its
        // badge.
        unread.setChecked(true);
        assertEquals(1, list.getAdapter().getItemCount());
        FirstPageActivity again = firstPage();
        waitFor(() -> again.findViewById(R.id.tv_alert_num) != null && "1".equals(text(again, R.id.tv_alert_num)));
        // With the filter on, row 0 is the other notice; once it is read and the filter is off, no
        // row says 未读.
        click(list, 0, R.id.btn_set_read);
        waitFor(() -> isRead(list, 0));
        unread.setChecked(false);
        assertFalse(String.join("|", rowTexts(root(alerts), R.id.rv_alert_info)).contains("未读"));
    }

    @Test
    public void purchaseOrderNoticeOpensThatOrder() {
        long accountId = id(signedInAccount(30));
        long orderId = PurchaseApi.newOrder(accountId, id(Store.first("shop", s -> true)), null, 2, 1).get("id").getAsLong();
        // A type-4 notice carries the order id as its text payload; it becomes the third row,
        // after the account's two.
        stubserver.HomeApi.notify(accountId, 4, "进货单已入库", String.valueOf(orderId));
        FirstPageActivity first = firstPage();
        AlertInfoActivity alerts = tapTo(first, R.id.iv_alert_info, AlertInfoActivity.class);
        RecyclerView list = alerts.findViewById(R.id.rv_alert_info);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        click(list, 2, R.id.btn_browse_detail);
        // The detail button opens the order screen in browse mode, its extra a JSON holding
        // purchaseOrderId.
        PurchaseOrderCreateActivity order = follow(alerts, PurchaseOrderCreateActivity.class);
        assertTrue(order.getIntent().getStringExtra("browsePurchaseOrder").contains("\"purchaseOrderId\":" + orderId));
        assertTrue(texts(root(order)).contains("查看进货单"));
    }

    @Test
    public void accountQrCodeAndSwitchingAccounts() throws Exception {
        JsonObject account = signedInAccount(30);
        // A clerk with the owner's phone in a second account gives the chooser two rows; row 1
        // ends with a token for account 2.
        AccountApi.createUser(id(AccountApi.createAccount("13900000009", "二号店", "老板二")), "店员", "13900000001", 2);
        FirstPageActivity first = firstPage();
        QRCodeActivity qr = tapTo(first, R.id.iv_show_account_qrcode, QRCodeActivity.class);
        // The QR screen's url extra decrypts with MyAESUtil back to the account's id.
        assertEquals(account.get("id").getAsString(), com.selretix.clothjxc.utils.MyAESUtil.Decrypt(qr.getIntent().getStringExtra("url"), "YOUR_AES_KEY_16B"));
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        AccountChooseActivity choose = tapTo(first, R.id.iv_change_account, AccountChooseActivity.class);
        RecyclerView rv = choose.findViewById(R.id.rv_choose_account);
        click(rv, 1, R.id.button_choose_account_login);
        assertEquals(2, rv.getAdapter().getItemCount());
        follow(choose, MainActivity.class);
        assertEquals(2L, Store.first("token", t -> t.get("token").getAsString().equals(MySharePreference.getToken())).get("account_id").getAsLong());
    }

    @Test
    public void helpServiceAndInvites() {
        JsonObject account = signedInAccount(30);
        JsonObject invited = AccountApi.createAccount("13900000008", "受邀店", "店主");
        invited.addProperty("inviter", account.get("account_phone").getAsString());
        invited.addProperty("account_type", 2);
        // The invited account's expiry is 20 hours off, under a whole day, so its detail row shows
        // 0天.
        AccountApi.setExpiry(id(invited), System.currentTimeMillis() + 20 * 3_600_000L);
        FirstPageActivity first = firstPage();
        HelpActivity help = tapTo(first, R.id.iv_help, HelpActivity.class);
        RecyclerView helps = waitForRows(help, R.id.rv_help, 2); // its empty view holds row 0 until they come
        click(helps, 0, R.id.btn_browse);
        // The first help entry opens in the web view, the second plays as a video from its URL.
        assertEquals("http://127.0.0.1/help/purchase.html", follow(help, MyWebViewActivity.class).getIntent().getStringExtra("url"));
        click(helps, 1, R.id.btn_browse);
        PlayVideoActivity video = follow(help, PlayVideoActivity.class);
        assertEquals("http://127.0.0.1/help/retail.mp4", shadowOf((android.widget.VideoView) video.findViewById(R.id.vv_video)).getVideoURIString());

        CustomerServiceActivity service = tapTo(first, R.id.iv_customer_service, CustomerServiceActivity.class);
        RecyclerView phones = service.findViewById(R.id.rv_customer_service);
        click(phones, 0, R.id.btn_call);
        Intent dial = waitForStart(service);
        // ACTION_DIAL only fills in the dialer, so the number is checked without a call being
        // placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());

        // The invite counts and code come from accounts whose inviter is the owner's phone.
        InviteMoneyActivity invites = fromMenu(first, 65, InviteMoneyActivity.class);
        waitFor(() -> text(invites, R.id.tv_invite_amount).equals("推广数量：1"));
        assertEquals("Vip数量：1", text(invites, R.id.tv_invite_vip_amount));
        assertEquals("我的推广码：13900000001", text(invites, R.id.tv_invite_code));
        assertEquals("0天", text(row(invites, R.id.rv_invite_detail, 0), R.id.tv_pay_time));
    }

    @Test
    public void hallAsksForAddressAndTypeWhichAreSetOnce() {
        long accountId = id(signedInAccount(30));
        FirstPageActivity first = firstPage();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) first.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        // Opening the hall before address and run type are set asks first; OK leads to
        // FillAddressActivity.
        pressOk();
        FillAddressActivity address = follow(first, FillAddressActivity.class);
        address.findViewById(R.id.rb_retail).performClick();
        address.findViewById(R.id.tv_address_title).performClick();
        // Three OKs confirm province, city and district in the picker.
        for (int step = 0; step < 3; step++) pressOk();
        assertEquals("云南省 昆明市 官渡区", text(address, R.id.tv_address).trim());
        address.findViewById(R.id.btn_confirm).performClick();
        pressOk();
        // Confirming saves run type 1, from rb_retail, and the district code on the account; the
        // local permissions follow once the last dialog is closed.
        waitFor(() -> Store.get("account", accountId).get("run_type").getAsInt() == 1);
        assertEquals("530111", Store.get("account", accountId).get("districtCode").getAsString());
        pressOk();
        waitFor(address::isFinishing);
        assertEquals(1, MySharePreference.getAllPermission().getRunType());
    }
}
