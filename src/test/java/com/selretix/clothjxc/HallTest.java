/*
 * Tests the first page's consignment hall, with goods shared into it by other stub accounts:
 * listing order and paging, price sort, category and supplier filters, search and its history,
 * picking a product into the user's own shop and showing its owner's contact. Each test creates
 * the other accounts and their shared styles first, then signs in and opens the hall; the results
 * are read from the list adapter's data. The screen is set 1200dp tall for every test.
 */
package com.selretix.clothjxc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.ChooseShareProduct;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountApi;
import stubserver.Json;
import stubserver.Store;

/** The consignment hall, the first page's second tab: browse, sort, filter, search, page, pick, contact. */
@Config(qualifiers = "h1200dp")
public class HallTest extends MarketingTestBase {

    /**
     * Reads the adapter's loaded data rather than the laid-out rows, so items scrolled off screen
     * still count; the names come back in list order.
     */
    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (Object p : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) out.add(((ChooseShareProduct) p).getName());
        return out;
    }

    /** The first page's second tab, the hall. */
    static void hallTab(FirstPageActivity first) {
        ((BottomNavigationView) first.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
    }

    /** The hall's goods list, once it shows a row and both of the first page's requests are answered. */
    static RecyclerView hall(FirstPageActivity first) {
        hallTab(first);
        // The hall's list exists only once the tab switch has taken effect, so its lookup waits
        // for it.
        waitFor(() -> first.findViewById(R.id.rv_product) != null);
        RecyclerView list = waitForRows(first, R.id.rv_product, 1);
        settle();
        return list;
    }

    @Test
    public void browseSortFilterSearchAndPage() {
        JsonObject other = AccountApi.createAccount("13900000007", "供货商店", "供货老板");
        // Ten filler styles in 童装 at 50, shared before the three named goods, so they fill the
        // list's later positions.
        for (int i = 0; i < 10; i++) share(style(other, "款" + i, "童装", "", 1, "S"), 2, 50, 5).addProperty("firstCategory", "童装");
        String[][] goods = {{"连衣裙甲", "女装", "100"}, {"衬衫乙", "男装", "60"}, {"T恤丙", "女装", "80"}};
        for (String[] g : goods) {
            share(style(other, g[0], g[1], "", 5, "M"), 2, Integer.parseInt(g[2]), 10).addProperty("firstCategory", g[1]);
        }
        startedAccount();
        FirstPageActivity first = firstPage();
        RecyclerView list = hall(first);
        waitFor(() -> names(list).size() >= 10);
        // The style shared last is listed first, so the three named goods lead in reverse order of
        // sharing.
        assertEquals(List.of("T恤丙", "衬衫乙", "连衣裙甲"), names(list).subList(0, 3));
        // Scrolling to the last row loads the next page, taking the list from at least 10 to all
        // 13 items, with the first filler, 款0, last.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> names(list).size() == 13);
        assertEquals("款0", names(list).get(12));

        // Sorting by sale price puts 100, 80, 60 in that order.
        first.findViewById(R.id.tv_sale_price_rank).performClick();
        waitFor(() -> names(list).size() >= 3 && names(list).subList(0, 3).equals(List.of("连衣裙甲", "T恤丙", "衬衫乙")));
        // The first category chip keeps only the two 女装 items, still in price order.
        click(waitForRows(first, R.id.rv_category, 1), 0, R.id.tv_category_name);
        waitFor(() -> names(list).equals(List.of("连衣裙甲", "T恤丙")));

        first.findViewById(R.id.tv_search).performClick();
        // The search screen's result narrows the hall to the matching style.
        answerStarted(first, SearchShareProductActivity.class, "searchCondition", "衬衫");
        waitFor(() -> names(list).equals(List.of("衬衫乙")));
    }

    @Test
    public void supplierFilterPickIntoAShopAndOwnerContact() {
        JsonObject other = AccountApi.createAccount("13900000007", "供货商店", "供货老板");
        JsonObject third = AccountApi.createAccount("13900000006", "别家店", "别家老板");
        share(style(other, "连衣裙甲", "女装", "", 5, "M"), 2, 100, 10);
        share(style(third, "裙乙", "女装", "", 5, "M"), 2, 90, 10);
        JsonObject me = startedAccount();
        JsonObject supplier = supplier(id(me), "供货商店", "13900000007");
        // The supplier record points at the sharing account through linkAccountId, which is what
        // the supplier filter uses to keep only that account's goods.
        supplier.addProperty("linkAccountId", id(other));
        JsonObject myShop = vshop(me, "我的微店");
        FirstPageActivity first = firstPage();
        RecyclerView list = hall(first);
        waitFor(() -> names(list).size() == 2);

        first.findViewById(R.id.tv_choose_supplier).performClick();
        answerStarted(first, BrowseSupplierActivity.class, "supplier", Json.GSON.toJson(supplier));
        waitFor(() -> names(list).equals(List.of("连衣裙甲")));

        // The pick button asks for one of the user's shops and then stores one vshop_product row
        // for it.
        click(list, 0, R.id.btn_choose);
        answerStarted(first, VShopActivity.class, "vshop", Json.GSON.toJson(myShop));
        dialog("挑选商品成功");
        assertEquals(1, Store.where("vshop_product", l -> l.get("vshopId").getAsLong() == id(myShop)).size());

        click(list, 0, R.id.btn_product_belong);
        // The owner button shows the sharing account's phone number.
        assertTrue(text(dialog(R.id.tv_shop_phone).getWindow().getDecorView(), R.id.tv_shop_phone).contains("13900000007"));
    }

    @Test
    public void searchHistoryOfSharedGoods() {
        startedAccount();
        FirstPageActivity first = firstPage();
        hallTab(first);
        SearchShareProductActivity search = tapTo(first, R.id.tv_search, SearchShareProductActivity.class);
        type(search, R.id.et_search, "风衣");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("风衣", shadowOf(search).getResultIntent().getStringExtra("searchCondition"));
        // Each search screen finishes with its condition as the result; a second search adds to
        // the same history.
        search = tapTo(first, R.id.tv_search, SearchShareProductActivity.class);
        type(search, R.id.et_search, "T恤");
        search.findViewById(R.id.btn_search).performClick();
        search = tapTo(first, R.id.tv_search, SearchShareProductActivity.class);
        RecyclerView history = waitForRows(search, R.id.rv_search_history, 2);
        // The history shows the newest search first, while the stored list keeps the oldest first.
        assertEquals("T恤", text(history.getChildAt(0), R.id.tv_share_first_category));
        // Tapping a history row returns that condition as if it had been searched again and closes
        // the screen.
        click(history, 1, R.id.tv_share_first_category);
        assertTrue(search.isFinishing());
        assertEquals("风衣", shadowOf(search).getResultIntent().getStringExtra("searchCondition"));
        assertEquals(List.of("风衣", "T恤"), MySharePreference.getSearchHistory());
    }
}
