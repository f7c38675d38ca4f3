/*
 * Shows a paged list of stock statistics for one second-level category across the shops passed in
 * the launching intent. onCreate reads the category and a JSON shop list from the extras, sets up
 * the toolbar, and calls getData to post the shop ids and category to the statistics endpoint for
 * the first page. The getData callback builds the adapter, wires load-more, row clicks and picture
 * clicks, and attaches the adapter on the UI thread. Each load-more request increments
 * currentNumber, and loadMore then fetches that page and either appends its rows or rolls the
 * counter back on failure. Both responses mask cost prices when the current user has no cost
 * permission.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.stockstatistics.BrowseStockProductAdapter;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StockBySecondCategoryActivity extends AppCompatActivity {

    private static final String TAG = "StockBySecondCategoryAc";
    Context mContext;
    RecyclerView rv_stock_product;
    BrowseStockProductAdapter browseStockProductAdapter;

    /**
     * Paging state copied from each server response. currentNumber is the page index that loadMore
     * sends as pageNum, and it is overwritten from pageable.pageNumber after every page arrives.
     */
    int totalPage=0;
    int currentNumber=0;
    /**
     * isLoadMore is the negation of the response's "last" flag and isLastPage mirrors that flag.
     * loadMore reads isLastPage to decide whether to end or complete the adapter's load-more.
     */
    boolean isLoadMore=true;
    boolean isLastPage=true;
    ArrayList<StatisticsArticle> statisticsArticles;

    Gson gson;

    ArrayList<ShopPermissionItem> shopPermissionItems;

    /**
     * Used both as the toolbar title prefix and as the second_category form field of every
     * request.
     */
    String  second_category;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_second_category);
        mContext=this;
        gson=new Gson();
        // getExtras() must be non-null. The "shops" extra must hold a JSON array of
        // ShopPermissionItem, because inflatMenu, getData and loadMore all iterate
        // shopPermissionItems without a null check.
        second_category= getIntent().getExtras().getString("second_category");
        shopPermissionItems=gson.fromJson(getIntent().getExtras().getString("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());
        Log.d(TAG, "onCreate: "+second_category+shopPermissionItems);

        statisticsArticles=new ArrayList<>();
        // initRV must run before getData, because the response callback attaches the adapter to
        // rv_stock_product.
        inflatMenu();
        initRV();

        getData();
    }

    private void initRV() {
        rv_stock_product=findViewById(R.id.rv_style);
    }

    private void inflatMenu() {
        getSupportActionBar().hide();
        MaterialToolbar mtb=findViewById(R.id.mtb);
        mtb.setTitle(second_category+"库存统计");
        ArrayList<String> name_shops=new ArrayList<>();
        for (ShopPermissionItem sp:shopPermissionItems){
            name_shops.add(sp.getShop_name());
        }
        // The subtitle uses ArrayList.toString, so shops named A and B render as "[A, B]" after
        // the prefix.
        mtb.setSubtitle("店铺："+name_shops);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    /**
     * Requests the first page. The parsed response replaces browseStockProductAdapter with a new
     * adapter that has the page's rows and all listeners bound.
     */
    void getData() {
        ArrayList<Long> shopids=new ArrayList<>();
        for (ShopPermissionItem sp:shopPermissionItems){
            shopids.add(sp.getShop_id());
        }
        String url = Config.baseURL + "/api/statistics/styleDetail";
        // Sends no pageNum, so the server's default page is returned. loadMore adds pageNum for
        // the following pages.
        FormBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("second_category",second_category)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        // OkHttp runs this callback on a background thread. Only the final view binding is posted
        // with runOnUiThread.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and logged before the status check. A non-2xx response returns
                // here, and no adapter is set.
                String result = response.body().string();
                Log.d(TAG, "StatisticsArticle: " + result);
                if (!response.isSuccessful()) {
                    return;
                }

                Gson gson = new Gson();
                // The RuntimeException catch covers unparsable JSON, missing keys (which produce
                // nulls that are then dereferenced) and wrong element types. Any of these only
                // logs, and the list stays empty.
                try {

                JsonObject rootobject = (JsonObject) new JsonParser().parse(result);
                JsonArray content = rootobject.getAsJsonArray("content");

                List<StatisticsArticle> statisticsArticles = gson.fromJson(content.toString(), new TypeToken<List<StatisticsArticle>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + statisticsArticles);
                //如果当前用户无成本价权限，则所有的成本价替换为-999
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                    for (StatisticsArticle pe : statisticsArticles) {
                        // StockProductDetailActivity compares cost_price with exactly -999 to
                        // print a masked price, so both screens must use the same marker value.
                        pe.setCost_price(BigDecimal.valueOf(-999));
                    }
                }

                JsonObject jsonObject_pageable = rootobject.getAsJsonObject("pageable");

                totalPage = rootobject.get("totalPages").getAsInt();
                currentNumber = jsonObject_pageable.get("pageNumber").getAsInt();

                // The adapter holds the list decoded from this response, and loadMore appends
                // later pages to it.
                browseStockProductAdapter = new BrowseStockProductAdapter(R.layout.item_browse_purchase_order, statisticsArticles, mContext);

                // For example, last=false gives isLoadMore=true and isLastPage=false, so scrolling
                // to the bottom can request another page.
                isLoadMore = rootobject.get("last").getAsBoolean() ? false : true;
                isLastPage = rootobject.get("last").getAsBoolean();

                // Bound to rv_stock_product. The counter is incremented before loadMore so that
                // the next page is requested: a first response with pageNumber 0 leads to pageNum
                // 1.
                browseStockProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;

                        loadMore();
                    }
                }, rv_stock_product);

                browseStockProductAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The row is passed as JSON under "product", and
                        // StockProductDetailActivity decodes it as StatisticsArticleWithSize, so
                        // the matching field names must line up. shopids is the list captured from
                        // the enclosing getData call.
                        Intent intent=new Intent(mContext,StockProductDetailActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("product",gson.toJson(browseStockProductAdapter.getData().get(position)));
                        bundle.putString("shopIds",gson.toJson(shopids));
                        //1表示采购与库存信息
                        bundle.putInt("type",1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                browseStockProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Only the picture view is handled. Clicks on any other child view are
                        // ignored.
                        int id = view.getId();
                        switch (id) {
                            case R.id.iv_product_picture:
                                StatisticsArticle statisticsArticle = (StatisticsArticle) adapter.getData().get(position);
                                browsePictures(statisticsArticle.getPictures());
                                break;

                        }
                    }
                });

                //更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter and layout manager are attached only once the first page has
                        // been parsed, so the list shows nothing until then.
                        rv_stock_product.setAdapter(browseStockProductAdapter);
                        rv_stock_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        rv_stock_product.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        rv_stock_product.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    }
                });
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: ", e);
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Repeats the getData request and adds pageNum=currentNumber, which the load-more listener has
     * already advanced.
     */
    void loadMore() {
        ArrayList<Long> list = new ArrayList<>();
        for (ShopPermissionItem item : shopPermissionItems) {
            list.add(item.getShop_id());
        }

        String url = Config.baseURL + "/api/statistics/styleDetail";
        FormBody formBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .add("shopids", gson.toJson(list))
                .add("second_category",second_category)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On transport failure the page counter is rolled back so that a retry asks for
                // the same page. loadMoreFail switches the adapter's footer to its failed state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        browseStockProductAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + result);
                if (!response.isSuccessful()) {
                    return;
                }

                Gson gson = new Gson();
                try {
                JsonObject rootobject = (JsonObject) new JsonParser().parse(result);
                JsonArray content = rootobject.getAsJsonArray("content");

                totalPage = rootobject.get("totalPages").getAsInt();
                JsonObject pageable = rootobject.getAsJsonObject("pageable");
                // The counter is reset from the server's own page number, so it matches what was
                // actually returned.
                currentNumber = pageable.get("pageNumber").getAsInt();

                isLoadMore = rootobject.get("last").getAsBoolean() ? false : true;
                isLastPage = rootobject.get("last").getAsBoolean();

                // This local list shadows the statisticsArticles field. Only its rows reach the
                // adapter, through addData.
                List<StatisticsArticle> statisticsArticles = gson.fromJson(content.toString(), new TypeToken<List<StatisticsArticle>>() {
                }.getType());

                //如果当前用户无成本价权限，则所有的成本价替换为-999
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                    for (StatisticsArticle pe : statisticsArticles) {
                        pe.setCost_price(BigDecimal.valueOf(-999));
                    }
                }

                //更新UI
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the new page. The first branch also clears
                        // isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseStockProductAdapter.addData(statisticsArticles);
                        } else {
                            browseStockProductAdapter.addData(statisticsArticles);
                        }
                        // loadMoreEnd(true) stops further load-more calls. loadMoreComplete lets
                        // the next scroll to the bottom trigger another request.
                        if (isLastPage) {
                            browseStockProductAdapter.loadMoreEnd(true);
                        } else {
                            browseStockProductAdapter.loadMoreComplete();
                        }
                    }
                });
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: loadmore", e);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();    }

    /**
     * Null or empty URL lists return without navigating. Otherwise the URLs are handed to
     * BrowsePictureActivity as a JSON array under "urls".
     */
    private void browsePictures(ArrayList<String> picture_url) {
        if (picture_url == null || picture_url.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(picture_url));
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
