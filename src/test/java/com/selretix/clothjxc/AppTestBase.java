package com.selretix.clothjxc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.firstpage.UserPermissionItem;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountApi;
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

    /** Waits for the activity to start another one and builds that one from its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = waitForStart(from);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(to.getName()));
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** An account with its owner signed in (token saved), its expiry moved the given days ahead. */
    public static JsonObject signedInAccount(int daysLeft) {
        JsonObject account = AccountApi.createAccount("13900000001", "测试服装店", "老板");
        long accountId = account.get("id").getAsLong();
        AccountApi.setExpiry(accountId, System.currentTimeMillis() + daysLeft * 86_400_000L + 3_600_000L);
        long userId = Store.first("user", u -> u.get("account_id").getAsLong() == accountId).get("id").getAsLong();
        com.selretix.clothjxc.utils.MySharePreference.updateToken(AccountApi.issueToken(accountId, userId));
        return account;
    }

    /** The start-up check with the saved token, then the first page. */
    public static FirstPageActivity firstPage() {
        FirstPageActivity first = follow(Robolectric.buildActivity(MainActivity.class).setup().get(), FirstPageActivity.class);
        if (shadowOf(first).getLastRequestedPermission() != null) {
            shadowOf(first).getNextStartedActivity();
            first.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        }
        return first;
    }

    /** Taps the home menu's entry with this id (through its groups) and returns the screen it opens. */
    public static <T extends Activity> T fromMenu(FirstPageActivity first, int id, Class<T> screen) {
        String digits = String.valueOf(id);
        for (int n = 1; n <= digits.length(); n++) {
            tapMenu(first, Integer.parseInt(digits.substring(0, n)));
        }
        return follow(first, screen);
    }

    /** Taps the home menu entry with this id on the level shown. */
    public static void tapMenu(FirstPageActivity first, int id) {
        RecyclerView grid = first.findViewById(R.id.rv_main_button);
        BaseQuickAdapter<UserPermissionItem, ?> adapter = (BaseQuickAdapter<UserPermissionItem, ?>) grid.getAdapter();
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < adapter.getData().size(); i++) if (adapter.getData().get(i).getId() == id) at[0] = i;
            return at[0] >= 0 && grid.findViewHolderForAdapterPosition(at[0]) != null;
        });
        grid.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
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
}
