/*
 * Shows the products that match a barcode fragment for one shop and returns the one the user picks
 * to the calling screen. onCreate reads shopId and barcode from the intent, starts the first page
 * request, then builds the list. The request result is posted to the UI thread, so it is applied
 * after onCreate has created the adapter. Later pages come from loadMore when the adapter asks for
 * them, with currentNumber as the page cursor that both response handlers rewrite. A tap
 * serializes the chosen ProductRetail to JSON under "chooseProduct" and finishes with RESULT_OK.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.retail.ChooseRetailAdapter;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetailFuzzyActivity extends AppCompatActivity {

    Gson gson;
    String shopId, barcode;
    RecyclerView rv;
    ChooseRetailAdapter chooseRetailAdapter;
    ArrayList<ProductRetail> productRetailList;
    /**
     * Paging state written by every response: currentNumber mirrors the last response's
     * pageable.pageNumber and is advanced just before each loadMore request.
     */
    int totalPage = 0, currentNumber = 0;
    /**
     * Both are set as opposites from the response's "last" flag; isLastPage later decides whether
     * paging is ended or just completed for this page.
     */
    boolean isLoadMore = true, isLastPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail_fuzzy);

        gson = new Gson();
        // The starting intent must carry both extras; they are sent as form fields in every
        // request.
        shopId = getIntent().getExtras().getString("shopId");
        barcode = getIntent().getExtras().getString("barcode");
        initMtb();
        // The call is asynchronous, so the adapter built by initRV below is ready before the
        // posted result touches it.
        getProductByBarCodeFuzzy(barcode);
        initRV();
    }

    private void initMtb() {
        // The action bar is hidden in favour of the layout's toolbar. Navigating back finishes
        // without calling setResult, so the caller gets RESULT_CANCELED.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Parses a "products" extra, a JSON array of ProductRetail, into productRetailList.
     */
    private void getData() {

        String stringProducts = getIntent().getExtras().getString("products");
        productRetailList = gson.fromJson(stringProducts, new TypeToken<ArrayList<ProductRetail>>() {
        }.getType());
    }

    /**
     * Loads the first page. Unlike loadMore, it sends no pageNum field.
     */
    private void getProductByBarCodeFuzzy(String barCode) {
        String url = Config.baseURL + "/api/product/findProductsByBarcode";
        FormBody requestBody = new FormBody.Builder()
                .add("barcode", barCode)
                .add("shopid", shopId)
                .build();
        final OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read before the status check. A non-2xx reply then returns without
                // changing the list.
                String result = response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                JsonParser parser = new JsonParser();
                // The cast requires the reply's top level to be a JSON object.
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                JsonArray array = jsonObject.getAsJsonArray("content");
                if (array == null || !jsonObject.has("pageable") || !jsonObject.has("totalPages")
                        || !jsonObject.has("last")) {
                    return;
                }
                List<ProductWithStyle> mProductWithStyles = gson.fromJson(array.toString()
                        , new TypeToken<List<ProductWithStyle>>() {
                        }.getType());
                // The response is expected to carry "content", "pageable.pageNumber", "totalPages"
                // and "last"; a failed status or a response without any of them is ignored.
                JsonObject pageObj = jsonObject.getAsJsonObject("pageable");
                // Example: totalPages 3, pageNumber 0 and last false give currentNumber 0,
                // isLoadMore true and isLastPage false, so scrolling to the end can request page
                // 1.
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = pageObj.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                final ArrayList<ProductRetail> productRetails = new ArrayList<>();

                for (ProductWithStyle productWithStyle : mProductWithStyles) {
                    ProductRetail productRetail = new ProductRetail(productWithStyle);
                    // The discount is the original price minus the sale price. For example, 120
                    // and 90 give a discount of 30.
                    productRetail.setDiscount(productWithStyle.getOriginalSalePrice().subtract(productWithStyle.getSalePrice()));
                    productRetails.add(productRetail);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces whatever the adapter held, so this first page is
                        // never appended to older data.
                        chooseRetailAdapter.setNewData(productRetails);
                        chooseRetailAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void initRV() {
        rv = findViewById(R.id.rv_product_list);
        // The adapter starts with no data; the first response fills it.
        chooseRetailAdapter = new ChooseRetailAdapter(R.layout.item_product_retail_fuzzy, null, this);
        rv.setAdapter(chooseRetailAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        chooseRetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                // The row is read from the adapter's current data, which includes pages appended
                // by loadMore.
                ProductRetail productRetail = (ProductRetail) adapter.getData().get(position);
                bundle.putString("chooseProduct", gson.toJson(productRetail));
                resultIntent.putExtras(bundle);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        // The listener is bound to rv so the adapter can detect when the list is scrolled to its
        // end.
        chooseRetailAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The cursor moves before the request so loadMore sends the next page number. A
                // failed request steps it back.
                currentNumber++;
                loadMore();
            }
        }, rv);
    }

    /**
     * Requests page currentNumber for the same barcode and shop and appends the results to the
     * list.
     */
    void loadMore() {
        String url = Config.baseURL + "/api/product/findProductsByBarcode";
        FormBody requestBody = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid", shopId)
                .add("pageNum", currentNumber + "")
                .build();
        final OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolling back means that when loadMoreFail lets the user retry, the retry
                        // increments to the same page again.
                        currentNumber--;
                        chooseRetailAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String result = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject jsonObject = (JsonObject) parser.parse(result);
                JsonArray array = jsonObject.getAsJsonArray("content");
                // The server's values overwrite the local cursor, so the next increment starts
                // from the page actually returned.
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject pageObj = jsonObject.getAsJsonObject("pageable");
                currentNumber = pageObj.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                List<ProductWithStyle> productWithStyles = gson.fromJson(array.toString()
                        , new TypeToken<List<ProductWithStyle>>() {
                        }.getType());
                final ArrayList<ProductRetail> productRetails = new ArrayList<>();

                for (ProductWithStyle productWithStyle : productWithStyles) {
                    ProductRetail productRetail = new ProductRetail(productWithStyle);
                    productRetail.setDiscount(productWithStyle.getOriginalSalePrice().subtract(productWithStyle.getSalePrice()));
                    productRetails.add(productRetail);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the only difference is that a set
                        // isLoadMore is cleared first.
                        if (isLoadMore) {
                            isLoadMore = false;
                            chooseRetailAdapter.addData(productRetails);
                        } else {
                            chooseRetailAdapter.addData(productRetails);
                        }
                        // On the last page, loadMoreEnd(true) stops further load requests.
                        // Otherwise loadMoreComplete re-arms the listener for the next page.
                        if (isLastPage) {
                            chooseRetailAdapter.loadMoreEnd(true);
                        } else {
                            chooseRetailAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }
}
