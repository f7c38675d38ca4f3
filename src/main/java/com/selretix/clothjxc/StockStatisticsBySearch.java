/*
 * Searches per-style stock statistics for a barcode or query text across the shops given in the
 * starting intent, and shows them in a paged list. onCreate reads the extras, then getDataPage
 * posts the search and rebuilds the list adapter on the UI thread. Scrolling to the end calls
 * loadMore, which asks for the next page number and appends the rows. With type 3 a tapped row
 * opens a stock detail screen. With type 1 it fetches the product, opens an amount editor for a
 * result and keeps the edited wholesale entries, which the confirm button returns to the caller as
 * JSON.
 */
package com.selretix.clothjxc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.stockstatistics.BrowseStockProductAdapter;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.wholesale.ProductWholesale;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StockStatisticsBySearch extends AppCompatActivity {

    private static final String TAG = "StockStatisticsBySearch";
    RecyclerView rv_style;

    BrowseStockProductAdapter browseStockProductAdapter;

    MaterialToolbar mtb;
    Context mContext;

    Gson gson = new Gson();

    Button btn_confirm;
    Button btn_cancel;

    SearchView sv_condition;

    int totalPage = 0;
    /**
     * Page number last reported in the reply's pageable.pageNumber; the load-more listener
     * increments it before loadMore sends it as pageNum, and a failed load decrements it again.
     */
    int currentNumber = 0;
    /**
     * isLoadMore and isLastPage are both set from the reply's "last" flag, always as opposites of
     * each other.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    String barcode;
    /**
     * JSON array of shop ids, sent unchanged as "shopids" in the statistics requests and copied
     * into the detail screen's extras.
     */
    String shopIds;
    Map<String,String> map;


    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_styles = new ArrayList<>();
    /**
     * Chooses what a row tap does: 3 opens the stock detail screen, 1 starts the wholesale amount
     * edit, and any other value makes taps do nothing.
     */
    int searchType = 0;
    /**
     * Holds at most one edited entry per style number, as kept by onActivityResult; confirm
     * returns it as JSON, so it is "[]" when nothing was edited.
     */
    ArrayList<ProductWholesale> productWholesaleList = new ArrayList<>();
    /**
     * First id of shopIds, sent as "shopid" when a product is looked up for a wholesale edit.
     */
    Long shopId;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_statistics_by_search);
        mContext = this;
        // The intent must carry extras, or getExtras() is null and the activity fails while
        // starting.
        barcode = getIntent().getExtras().getString("barcode");
        shopIds = getIntent().getExtras().getString("shopIds");
        // shopIds must parse to a JSON array with at least one id; otherwise get(0) below throws.
        ArrayList<Long> shopIdLongs = gson.fromJson(shopIds,new TypeToken<ArrayList<Long>>(){}.getType());
        shopId = shopIdLongs.get(0);
        searchType = getIntent().getExtras().getInt("type");
        Log.d(TAG, "onCreate: "+barcode);
        Log.d(TAG, "onCreate: "+searchType);
        initMtb();
        initSV();
        // The first search uses the barcode from the intent, which initSV has also put into the
        // search field.
        getDataPage();
        initBtn();
    }

    private void initBtn() {
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the collected entries under "wholeSaleList".
                bundle.putString("wholeSaleList",gson.toJson(productWholesaleList));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSV() {
        sv_condition =findViewById(R.id.sv_condition);
        // The view is expanded and de-iconified so the text field is shown straight away rather
        // than only a search icon.
        sv_condition.onActionViewExpanded();
        sv_condition.setIconified(false);
        sv_condition.setIconifiedByDefault(false);
        SearchView.SearchAutoComplete mSearchSrcTextView = (SearchView.SearchAutoComplete) sv_condition.findViewById(R.id.search_src_text);

        sv_condition.setSubmitButtonEnabled(true);
        mSearchSrcTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Shows the incoming barcode in the field so the user can see and edit the code that was
        // searched.
        if (!TextUtils.isEmpty(barcode)){
            mSearchSrcTextView.setText(barcode);
        }
        sv_condition.clearFocus();
        sv_condition.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text replaces barcode, and the search runs again without a page
                // number, so the list restarts from the server's default page.
                barcode = query;
                getDataPage();
                // Returning false leaves the SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        ImageView closeButton = sv_condition.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 清空文本");
                sv_condition.setQuery("", true);
                // barcode is reset here and the search run directly, so clearing the field lists
                // results for an empty barcode.
                barcode = "";
                getDataPage();
            }
        });
    }

    private void getDataPage() {
        Log.d(TAG, "getDataPage: 提交查询");

        String url = Config.baseURL + "/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        // No pageNum is sent, so the reply is the server's default page; loadMore sends later
        // pages.
        RequestBody body = new FormBody.Builder()
                .add("shopids",shopIds)
                .add("barcode",barcode)
                .build();
        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status is only logged; the list on screen is left as it was.
                if (!response.isSuccessful()) {
                    Log.d(TAG, "onResponse: " + response.code());
                    response.close();
                    return;
                }
                String repStr = response.body().string();
                Log.d(TAG, "onResponse: "+repStr);
                // The reply is read as a Spring-style page: "content", "totalPages", "last" and
                // "pageable.pageNumber" must all be present, or the reply is logged and dropped.
                try {
                    // A missing field or a non-object reply throws a RuntimeException here, which
                    // the catch below logs.
                    JsonObject object = (JsonObject) new JsonParser().parse(repStr);
                    JsonArray content = object.getAsJsonArray("content");
                    List<StatisticsArticleWithSize> statisticsArticlesJson = gson.fromJson(content.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {
                    }.getType());
                    JsonObject pageable = object.getAsJsonObject("pageable");
                    totalPage = object.get("totalPages").getAsInt();
                    currentNumber = pageable.get("pageNumber").getAsInt();
                    isLoadMore = !object.get("last").getAsBoolean();
                    isLastPage = object.get("last").getAsBoolean();
                    // OkHttp runs this callback off the main thread, so the views are touched only
                    // inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRV();
                            // A fresh adapter is built for each search result, which discards any
                            // pages that loadMore appended before.
                            setRvData(rv_style, statisticsArticlesJson);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: unexpected reply", e);
                }
            }
        });
    }


    private void initMtb() {
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRV() {
        rv_style = findViewById(R.id.rv_style);
    }

    private void setRvData(RecyclerView rv_style, List<StatisticsArticleWithSize> statisticsArticlesJson) {

        ArrayList<StatisticsArticle> statisticsArticles = changeDataType(statisticsArticlesJson);
        // The adapter is also stored in the field, because loadMore and the click handlers work on
        // whichever adapter was set last.
        rv_style.setAdapter(browseStockProductAdapter = new BrowseStockProductAdapter(R.layout.item_browse_purchase_order, statisticsArticles, mContext));
        rv_style.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        browseStockProductAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (searchType == 3) {
                    Intent intent = new Intent(mContext, StockProductDetailActivity.class);

                    Bundle bundle = new Bundle();
                    // The tapped row's StatisticsArticle is passed as JSON, together with the same
                    // shopIds, with type fixed at 1.
                    bundle.putString("product", gson.toJson(browseStockProductAdapter.getData().get(position)));
                    bundle.putString("shopIds",shopIds);
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (searchType == 1) {
                    // The row's style number is sent as the barcode of the product lookup.
                    String styleNumber = browseStockProductAdapter.getData().get(position).getStyle_number();
                    getProductByBarCode(styleNumber);
                }

            }
        });
        browseStockProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_product_picture:
                        // Only taps on the product picture are handled; other child views fall
                        // through the switch.
                        StatisticsArticle statisticsArticleStyle = (StatisticsArticle) adapter.getData().get(position);
                        browsePictures(statisticsArticleStyle.getPictures());
                        break;
                }
            }
        });

        // The listener is bound to rv_style; it advances currentNumber before loading, so the page
        // that is asked for is one past the last page reported.
        browseStockProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currentNumber++;
                loadMore();
            }
        }, rv_style);
    }

    private void getProductByBarCode(String barcode) {
        Log.d(TAG, "getProductByBarCode: " + barcode);
        String url = Config.baseURL + "/api/product/findAllProductByBarcodeV2";
        RequestBody body = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid",shopId.toString())
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the status code, and nothing is done when the request
                // itself fails.
                String tmp = response.body().string();
                Log.d(TAG, "onResponse: " + tmp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is read as a flat map; the style and product list are then
                        // parsed again from their map values, so the server must send them as JSON
                        // strings.
                        Map<String, String> data = gson.fromJson(tmp, Map.class);
                        // Only a result of 0 leads on to the edit screen; any other result is
                        // ignored without a message.
                        if (Integer.parseInt(data.get("result")) == 0) {
                            ProductWithStyle productWithStyleStyle = gson.fromJson(data.get("productWithStyle_style"), ProductWithStyle.class);
                            ArrayList<ProductEntity> productEntityStyleArrayList = gson.fromJson(data.get("productEntities_style"), new TypeToken<ArrayList<ProductEntity>>() {
                            }.getType());
                            // Builds one wholesale entry from the style and its product rows,
                            // which the editor then changes.
                            ProductWholesale productWholesaleStyle = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyleStyle, productEntityStyleArrayList);
                            //跳转修改页面
                            modifyWholesaleAmount(productWholesaleStyle, 1);
                        }
                    }
                });
            }
        });
    }

    private void modifyWholesaleAmount(ProductWholesale productWholesaleStyle, int i) {
        Intent intent = new Intent(mContext, ModifyWholesaleProductAmountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productWholesale",gson.toJson(productWholesaleStyle));
        bundle.putInt("type",i);
        intent.putExtras(bundle);
        // Request code 100 is the one onActivityResult checks for.
        startActivityForResult(intent,100);
    }

    private ArrayList<StatisticsArticle> changeDataType(List<StatisticsArticleWithSize> statisticsArticlesJson) {
        ArrayList<StatisticsArticle> statisticsArticles = new ArrayList<>();
        for (StatisticsArticleWithSize item : statisticsArticlesJson) {
            // Each server row is turned into the StatisticsArticle type that the adapter shows.
            StatisticsArticle tmp = new StatisticsArticle(
                    item.getStyle_id(),
                    item.getName(),
                    item.getStyle_number(),
                    item.getStock_amount(),
                    item.getSale_amount(),
                    item.getCost_price(),
                    item.getSale_price(),
                    new ArrayList<>(item.getPictures()),
                    item.getArticle_number()
            );
            // With a cost permission of 0 the real cost price is replaced by -999 before the row
            // reaches the adapter.
            if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                tmp.setCost_price(BigDecimal.valueOf(-999));
            }
            statisticsArticles.add(tmp);
        }
        return statisticsArticles;
    }

    private void browsePictures(ArrayList<String> pictures) {
        // With no pictures nothing opens, so a tap on an empty picture does nothing.
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(pictures));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    void loadMore() {

        String url = Config.baseURL + "/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids",shopIds)
                .add("barcode",barcode)
                .add("pageNum", "" + currentNumber)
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
                Log.e(TAG, "loadMore: onFailure", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls back the increment so the next load-more attempt asks for the same
                        // page again.
                        currentNumber--;
                        browseStockProductAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String repStr = response.body().string();
                final ArrayList<StatisticsArticle> statisticsArticles;
                try {
                    JsonObject object = (JsonObject) new JsonParser().parse(repStr);
                    JsonArray content = object.getAsJsonArray("content");
                    totalPage = object.get("totalPages").getAsInt();
                    JsonObject pageable = object.getAsJsonObject("pageable");
                    // The page number reported by the server overwrites the local counter, so
                    // later requests follow the server.
                    currentNumber = pageable.get("pageNumber").getAsInt();
                    isLoadMore = !object.get("last").getAsBoolean();
                    isLastPage = object.get("last").getAsBoolean();
                    List<StatisticsArticleWithSize> statisticsArticlesJson = gson.fromJson(content.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {
                    }.getType());
                    //change data type from json type to detail type
                    statisticsArticles = changeDataType(statisticsArticlesJson);
                } catch (RuntimeException e) {
                    Log.e(TAG, "loadMore: unexpected reply", e);
                    // A bad reply goes through onFailure as well, so the counter is rolled back
                    // and the adapter is told the load failed.
                    onFailure(call, new IOException(e));
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page to the current adapter; the first branch
                        // also clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseStockProductAdapter.addData(statisticsArticles);
                        } else {
                            browseStockProductAdapter.addData(statisticsArticles);
                        }
                        // loadMoreEnd(true) stops further load-more requests after the last page;
                        // loadMoreComplete lets the next scroll to the end ask again.
                        if (isLastPage) {
                            browseStockProductAdapter.loadMoreEnd(true);
                        } else {
                            browseStockProductAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: " + data.getExtras().getInt("type"));
                // The editor returns the changed entry as JSON under "productWholesale".
                ProductWholesale productWholesale = gson.fromJson(data.getExtras().getString("productWholesale"), ProductWholesale.class);
                Log.d(TAG, "onActivityResult: " + productWholesale.toString());
                // Any earlier entry with the same style number is dropped, so each style appears
                // once. The break is needed because removing from the list while the for-each loop
                // goes on would throw ConcurrentModificationException on the next step.
                for (ProductWholesale oldWholesale : productWholesaleList){
                    if (oldWholesale.getStyle_number().equals(productWholesale.getStyle_number())){
                        productWholesaleList.remove(oldWholesale);
                        break;
                    }
                }
                // The new or replaced entry goes to the end of the list; for example, editing
                // style A, then B, then A again leaves the list as B, A.
                productWholesaleList.add(productWholesale);
                Log.d(TAG, "onActivityResult: "+productWholesaleList);
            }
        }
    }
}
