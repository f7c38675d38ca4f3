package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountApi;
import stubserver.CustomerApi;
import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Tests drive the real activities against the stub server, started in-process; OkHttp answers on its own
 * threads and posts back to the main looper, which waitFor idles until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() {
        Store.reset();
    }

    /** Idles the main looper (advancing its clock) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Idles the main looper for half a second, so that answers already on their way are handled. */
    static void settle() {
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
    }

    // ---- screens: the start-up, the home menu, the screens one starts

    /** Waits for the activity to start another one and builds that one from its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> to) {
        return open(waitForStart(from), to);
    }

    /** Builds the started activity from its intent, once it is the expected one. */
    static <T extends Activity> T open(Intent started, Class<T> to) {
        return controller(started, to).get();
    }

    /** The started activity's controller (for a screen the test pauses and resumes), once it is the expected one. */
    static <T extends Activity> ActivityController<T> controller(Intent started, Class<T> to) {
        assertEquals(to.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(to, started).setup();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An account with its owner signed in (token saved), its expiry moved the given days ahead. */
    public static JsonObject signedInAccount(int daysLeft) {
        return signIn(AccountApi.createAccount("13900000001", "测试服装店", "老板"), daysLeft);
    }

    /** Signs the app in as the owner of the account, its expiry moved the given days ahead. */
    static JsonObject signIn(JsonObject account, int daysLeft) {
        AccountApi.setExpiry(id(account), System.currentTimeMillis() + daysLeft * 86_400_000L + 3_600_000L);
        long userId = id(Store.first("user", u -> u.get("account_id").getAsLong() == id(account)));
        MySharePreference.updateToken(AccountApi.issueToken(id(account), userId));
        return account;
    }

    /** MainActivity's start-up check with the saved token; returns the screen it goes on to. */
    static Intent startUp() {
        return waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The login chooser, as the start opens it without a login (a saved one is dropped first, as a rejected one is). */
    static LogInActivity loginChooser() {
        MySharePreference.updateToken("");
        return open(startUp(), LogInActivity.class);
    }

    /** The start-up check with the saved token (and the share categories it loads), then the first page. */
    public static FirstPageActivity firstPage() {
        FirstPageActivity first = open(startUp(), FirstPageActivity.class);
        waitFor(() -> MySharePreference.getShareProductCategory() != null);
        if (shadowOf(first).getLastRequestedPermission() != null) {
            shadowOf(first).getNextStartedActivity();
            first.onRequestPermissionsResult(101, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        return first;
    }

    /** A new start of the app, then the home menu's entry with this id (through its groups). */
    static <T extends Activity> T fromMenu(int id, Class<T> screen) {
        return open(menuIntent(id), screen);
    }

    /** The intent the home menu's entry with this id starts (through its groups), after a new start of the app. */
    static Intent menuIntent(int id) {
        FirstPageActivity first = firstPage();
        tapMenuPath(first, id);
        return waitForStart(first);
    }

    /** Taps the home menu's entry with this id (through its groups) and returns the screen it opens. */
    public static <T extends Activity> T fromMenu(FirstPageActivity first, int id, Class<T> screen) {
        tapMenuPath(first, id);
        return follow(first, screen);
    }

    /** Taps the groups of the entry (its id's leading digits), then the entry. */
    static void tapMenuPath(FirstPageActivity first, int id) {
        String digits = String.valueOf(id);
        for (int n = 1; n <= digits.length(); n++) {
            tapMenu(first, Integer.parseInt(digits.substring(0, n)));
        }
    }

    /** Taps the home menu entry with this id on the level shown, scrolled to (groups 8 and 9 may lie below the fold). */
    public static void tapMenu(FirstPageActivity first, int id) {
        RecyclerView grid = first.findViewById(R.id.rv_main_button);
        int[] at = {-1};
        waitFor(() -> {
            List<?> items = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
            for (int i = 0; i < items.size(); i++) if (((UserPermissionItem) items.get(i)).getId() == id) at[0] = i;
            return at[0] >= 0;
        });
        row(grid, at[0]).performClick();
    }

    /** The first page's summary of today's sales, once loaded (tapped, it opens today's sales). */
    static String salesSummary(FirstPageActivity first) {
        waitFor(() -> first.findViewById(R.id.tv_sell_summary) != null && text(first, R.id.tv_sell_summary).startsWith("今日销售"));
        return text(first, R.id.tv_sell_summary);
    }

    /** Taps the view, waits for the screen it starts and builds it. */
    static <T extends Activity> T tapTo(Activity from, int viewId, Class<T> screen) {
        waitFor(() -> from.findViewById(viewId) != null);
        from.findViewById(viewId).performClick();
        return follow(from, screen);
    }

    /** The receivers registered in the app now. */
    static List<BroadcastReceiver> receivers() {
        List<BroadcastReceiver> out = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().forEach(r -> out.add(r.broadcastReceiver));
        return out;
    }

    /** Closes the screen, which must take back every receiver it registered: those left are the ones there before it. */
    static void closeLeavesNoReceiver(ActivityController<? extends Activity> screen, List<BroadcastReceiver> before) {
        screen.pause().stop().destroy();
        assertEquals(before, receivers());
    }

    /** Runs the step with the backend out of reach (its connections refused), as when the network is down. */
    static void offline(Runnable step) {
        String server = com.selretix.clothjxc.config.Config.baseURL;
        com.selretix.clothjxc.config.Config.baseURL = "http://127.0.0.1:1";
        try {
            step.run();
        } finally {
            com.selretix.clothjxc.config.Config.baseURL = server;
        }
    }

    /** Where the called screen finished: its result handed back to the caller. */
    static void returnResult(Activity caller, Activity called) {
        waitFor(called::isFinishing);
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** In the chooser the caller started, taps 选择 (btn_choose) on the row, once it holds data, and hands the choice back. */
    static void chooseFrom(Activity caller, Class<? extends Activity> chooser, int listId, int position) {
        Activity list = follow(caller, chooser);
        click(waitForRows(list, listId, position + 1), position, R.id.btn_choose);
        returnResult(caller, list);
    }

    /** Menu 31: a new retail sale, once its shop is loaded (scanning enabled). */
    static RetailActivity newRetailSale() {
        RetailActivity sale = fromMenu(31, RetailActivity.class);
        waitFor(() -> sale.findViewById(R.id.mb_scan).isEnabled());
        return sale;
    }

    /** Answers the screen the caller started (checked to be this one) as it would: RESULT_OK with these extras (key, value, …). */
    static void answerStarted(Activity caller, Class<? extends Activity> screen, String... extras) {
        Intent started = waitForStart(caller);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(caller).receiveResult(started, Activity.RESULT_OK, data);
    }

    /** Taps the scan view and answers the scanner with the code. */
    static void scan(Activity a, int viewId, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(viewId).performClick();
        answerScanner(a, code);
    }

    /** Picks the scan item of the toolbar's menu and answers the scanner with the code. */
    static void scanFromToolbar(Activity a, int toolbarId, String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        toolbarAction(a, toolbarId, R.id.scan);
        answerScanner(a, code);
    }

    private static void answerScanner(Activity a, String code) {
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("code", code));
    }

    /** Picks the item of the toolbar's menu. */
    static void toolbarAction(Activity a, int toolbarId, int itemId) {
        ((Toolbar) a.findViewById(toolbarId)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Submits the query in the search view of the toolbar's menu. */
    static void search(Activity a, int toolbarId, String query) {
        ((SearchView) ((Toolbar) a.findViewById(toolbarId)).getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
    }

    static String toolbarTitle(Activity a, int toolbarId) {
        return ((Toolbar) a.findViewById(toolbarId)).getTitle().toString();
    }

    // ---- views

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Texts of the visible TextViews (buttons included) under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /** The first visible view under the root showing exactly this text, or null. */
    static TextView viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return viewWithText(root(a), text) != null;
    }

    static String text(Activity a, int id) {
        return text(root(a), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    // ---- lists

    /** The row's view at the adapter position, once there and scrolled into sight (again while a new layout loses it). */
    static View row(RecyclerView rv, int position) {
        waitFor(() -> {
            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() <= position) return false;
            if (rv.findViewHolderForAdapterPosition(position) != null) return true;
            rv.scrollToPosition(position);
            return false;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Activity a, int listId, int position) {
        return row((RecyclerView) a.findViewById(listId), position);
    }

    /** The row of the list (it may come later, as a tab's page) that shows this text. */
    static View row(Activity a, int listId, String text) {
        waitFor(() -> a.findViewById(listId) != null && viewWithText(a.findViewById(listId), text) != null);
        View list = a.findViewById(listId);
        View v = viewWithText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Scrolls the list as a finger would down to its end, all n rows loaded: rows leaving sight are reused for those coming in. */
    static void scrollToEnd(RecyclerView rv, int n) {
        waitFor(() -> {
            rv.scrollBy(0, 2000);
            return dataCount(rv) >= n && !rv.canScrollVertically(1);
        });
    }

    static void click(RecyclerView rv, int position, int viewId) {
        row(rv, position).findViewById(viewId).performClick();
    }

    static void click(Activity a, int listId, int position, int viewId) {
        row(a, listId, position).findViewById(viewId).performClick();
    }

    /** Waits for the list to hold at least n rows of data (and to show one) and returns it. */
    static RecyclerView waitForRows(Activity a, int listId, int n) {
        RecyclerView rv = a.findViewById(listId);
        waitFor(() -> rv.getAdapter() != null && dataCount(rv) >= n && (n == 0 || rv.getChildCount() > 0));
        return rv;
    }

    /** The rows of the list's data (BRVAH's item count also holds its header, footer and load-more rows). */
    static int dataCount(RecyclerView rv) {
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    static int dataCount(Activity a, int listId) {
        return dataCount((RecyclerView) a.findViewById(listId));
    }

    /** The adapter's item count (-1 before it has an adapter). */
    static int itemCount(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Texts of the list's rows (one string per row, cells joined by spaces), header included, once all are laid out. */
    static List<String> rowTexts(View root, int listId) {
        RecyclerView rv = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        waitFor(() -> rv.getChildCount() == rv.getAdapter().getItemCount());
        for (int i = 0; i < rv.getChildCount(); i++) out.add(String.join(" ", texts(rv.getChildAt(i))));
        return out;
    }

    // ---- dialogs

    /** Waits for a shown AlertDialog and returns it. */
    static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown dialog whose texts contain the text. */
    static Dialog dialog(String text) {
        waitFor(() -> shownDialog() != null && String.join("|", texts(shownDialog().getWindow().getDecorView())).contains(text));
        return shownDialog();
    }

    /** Waits for a shown dialog holding the view. */
    static Dialog dialog(int viewId) {
        waitFor(() -> shownDialog() != null && shownDialog().findViewById(viewId) != null);
        return shownDialog();
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the dialog's positive button (either kind of AlertDialog). */
    static void pressOk(Dialog d) {
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown dialog (either kind of AlertDialog) and presses its positive button. */
    static void pressOk() {
        waitFor(() -> shownDialog() != null);
        pressOk(shownDialog());
    }

    /** Waits for a shown message dialog (either kind), presses its positive button and returns its message. */
    static String confirmMessage() {
        waitFor(() -> shownDialog() != null);
        String message = message(shownDialog());
        pressOk();
        return message;
    }

    /** Picks an item of the list dialog on top. */
    static void pickFromList(int which) {
        ListView items = dialog().getListView();
        items.performItemClick(items.getChildAt(which), which, which);
    }

    /** Types the code into the screen's barcode dialog (mb_input) and confirms it. */
    static void typeBarcode(Activity a, String code) {
        a.findViewById(R.id.mb_input).performClick();
        AlertDialog d = dialog();
        type(d, R.id.et_bar_code, code);
        pressOk(d);
    }

    // ---- data, as the app or the other programs make it

    static long id(JsonObject row) {
        return row.get("id").getAsLong();
    }

    static long firstShopId(long accountId) {
        return id(Store.first("shop", s -> s.get("account_id").getAsLong() == accountId));
    }

    /** A customer of the account, as the customer screen makes it. */
    static JsonObject customer(long accountId, String name, String phone) {
        return Store.insert("customer", CustomerApi.newCustomer(accountId, name, phone));
    }

    /** A supplier of the account, as the supplier screen makes it. */
    static JsonObject supplier(long accountId, String name, String phone) {
        JsonObject s = Json.GSON.fromJson("{\"address\":\"\",\"wechat\":\"\",\"totalPurchaseMoney\":0,\"lastPurchaseTime\":null}", JsonObject.class);
        s.addProperty("account_id", accountId);
        s.addProperty("name", name);
        s.addProperty("phone", phone);
        return Store.insert("supplier", s);
    }

    /** A settled sale (saleType 1 retail, 2 wholesale) of pieces of one barcode to the customer, as the sales screens store it. */
    static JsonObject sold(long accountId, long shopId, long customerId, int saleType, long styleId, String barCode, String color, String size,
                           int pieces, int price) {
        JsonObject order = Json.GSON.fromJson("{\"status\":2,\"saleType\":" + saleType + ",\"saleAmount\":" + pieces + ",\"saleMoney\":" + pieces * price + "}", JsonObject.class);
        order.addProperty("accountId", accountId);
        order.addProperty("shopId", shopId);
        order.addProperty("customerId", customerId);
        order.addProperty("createTime", Json.now());
        order.addProperty("commitTime", Json.now());
        JsonObject line = Json.GSON.fromJson("{\"saleAmount\":" + pieces + ",\"salePrice\":" + price + "}", JsonObject.class);
        line.addProperty("saleOrderId", id(Store.insert("sale_order", order)));
        line.addProperty("styleId", styleId);
        line.addProperty("barCode", barCode);
        line.addProperty("color", color);
        line.addProperty("size", size);
        Store.insert("sale_detail", line);
        return order;
    }

    /** A call to the stub server as the signed-in user. */
    static JsonObject post(String path, String... form) {
        return postAs(MySharePreference.getToken(), path, form);
    }

    /** A call to the stub server with this login's token. */
    static JsonObject postAs(String token, String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(StubServer.baseUrl() + path).post(body.build()).addHeader("jwtToken", token).build();
        try {
            return Json.GSON.fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A committed purchase order of a new style (named second+number) in the shop, made through the purchase endpoints as the
     * purchase screens make it: lines "color/size/pieces", barcodes number+index. Returns the style.
     */
    static JsonObject purchased(long shop, Long supplier, String number, String first, String second, int cost, int sale, String... lines) {
        String id = Json.GSON.fromJson(post("/api/purchaseOrder/createPurchaseOrder", "purchaseOrder", "{\"shopId\":" + shop + "}")
                .get("purchaseOrderEntity").getAsString(), JsonObject.class).get("purchaseOrderId").getAsString();
        JsonArray details = new JsonArray();
        for (int i = 0; i < lines.length; i++) {
            String[] l = lines[i].split("/");
            details.add(Json.GSON.fromJson("{\"barCode\":\"" + number + (i + 1) + "\",\"color\":\"" + l[0] + "\",\"size\":\"" + l[1]
                    + "\",\"purchaseAmount\":" + l[2] + "}", JsonObject.class));
        }
        JsonObject style = Json.GSON.fromJson(post("/api/purchaseOrder/purchaseDetailCreate", "purchaseOrderId", id, "purchaseDetails", details.toString(),
                "style", "{\"name\":\"" + second + number + "\",\"style_number\":\"" + number + "\",\"article_number\":\"\",\"firstCategory\":\"" + first
                        + "\",\"secondCategory\":\"" + second + "\",\"costPrice\":" + cost + ",\"salePrice\":" + sale + ",\"originalSalePrice\":" + sale
                        + ",\"remark\":\"\"}").get("article").getAsString(), JsonObject.class);
        assertEquals("0", post("/api/purchaseOrder/updatePurchaseOrder", "type", "2",
                "purchaseOrder", "{\"purchaseOrderId\":" + id + ",\"shopId\":" + shop + ",\"supplierId\":" + supplier + "}").get("result").getAsString());
        return style;
    }

    /** The text of an account's (or an order's) QR code: its id encrypted with the key. */
    static String encrypt(long id, String key) {
        try {
            return MyAESUtil.Encrypt(Long.toString(id), key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
