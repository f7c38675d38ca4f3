package com.selretix.clothjxc;

import static com.selretix.clothjxc.GoodsTest.menu;
import static com.selretix.clothjxc.GoodsTest.root;
import static com.selretix.clothjxc.GoodsTest.row;
import static com.selretix.clothjxc.GoodsTest.startUp;
import static com.selretix.clothjxc.GoodsTest.tap;
import static com.selretix.clothjxc.GoodsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selretix.clothjxc.utils.MySharePreference;

import org.junit.Test;

import java.util.List;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import stubserver.Json;
import stubserver.StubServer;

/** Issue 10: product management, style detail, stock statistics, adjustments and stocktakes. */
@Config(qualifiers = "h3000dp")
public class StockTest extends AppTestBase {
    long accountId, shopId;

    /** A call to the stub server as the signed-in user. */
    static JsonObject post(String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url(StubServer.baseUrl() + path).post(body.build())
                .addHeader("jwtToken", MySharePreference.getToken()).build();
        try {
            return Json.GSON.fromJson(new OkHttpClient().newCall(request).execute().body().string(), JsonObject.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A committed purchase order of a new style in the shop: pieces per colour/size as "color/size/amount"; barcodes number+index. */
    JsonObject purchase(long shop, String number, String first, String second, int cost, int sale, String... lines) {
        JsonObject order = Json.GSON.fromJson(post("/api/purchaseOrder/createPurchaseOrder", "purchaseOrder", "{\"shopId\":" + shop + "}")
                .get("purchaseOrderEntity").getAsString(), JsonObject.class);
        String id = order.get("purchaseOrderId").getAsString();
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
                "purchaseOrder", "{\"purchaseOrderId\":" + id + ",\"shopId\":" + shop + ",\"supplierId\":null}").get("result").getAsString());
        return style;
    }

    /** Signed in behind MainActivity's start-up; two styles of 女装 and one of 男装 bought into the first shop. */
    void stocked() {
        accountId = startUp().get("id").getAsLong();
        shopId = PurchaseTest.shop(accountId);
        purchase(shopId, "A", "女装", "连衣裙", 50, 100, "红色/S/3", "红色/M/2");
        purchase(shopId, "B", "女装", "T恤", 20, 40, "白色/均码/4");
        purchase(shopId, "C", "男装", "夹克", 100, 200, "黑色/L/1");
    }

    @Test
    public void productManagementByCategory() {
        stocked();
        ProductManageActivity manage = menu(ProductManageActivity.class, 54);
        View women = row(manage, R.id.rv_products_first_category, "[女装]");
        assertEquals(List.of("[女装]", "9", "330", "660"), texts(women));
        waitFor(() -> view(manage.findViewById(R.id.rv_products_all), "[连衣裙]") != null);
        assertEquals(List.of("[T恤]", "4", "80", "160"), texts(row(manage, R.id.rv_products_all, "[T恤]")));
        row(manage, R.id.rv_products_first_category, "[男装]").performClick();
        row(manage, R.id.rv_products_all, "[夹克]").performClick();
        ProductManageBrowseActivity browse = follow(manage, ProductManageBrowseActivity.class);
        View jacket = row(browse, R.id.rv_product, "夹克C[C]");
        assertTrue(texts(jacket).contains("库存：1"));
    }
}
