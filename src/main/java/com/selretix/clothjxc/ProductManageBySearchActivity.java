/*
 * Searches for products whose barcode contains a text passed in the launching intent and shows the
 * matches as a paged list. onCreate reads that text, sets up the toolbar and requests the first
 * page. The response is parsed on the network thread, where the page fields (totalPage,
 * currentNumber, isLoadMore, isLastPage) are stored, and the list is built on the UI thread.
 * Scrolling to the end moves currentNumber forward and calls loadMore, which appends the next page
 * and tells the adapter whether more pages remain. Row buttons open a stock detail or a manage
 * screen, passing the row as JSON.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.productmanage.ProductManageListAdapter;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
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

public class ProductManageBySearchActivity extends AppCompatActivity {

    Context mContext;
    RecyclerView rv_style;
    ProductManageListAdapter productManageListAdapter;
    private static final String TAG = "ProductManageBySearchAc";
    /**
     * Page state shared by the first-page and load-more callbacks; each response overwrites it
     * with the server's values.
     */
    int totalPage=0;
    int currentNumber=0;
    boolean isLoadMore=true;
    /**
     * Mirrors the server's "last" flag; isLoadMore is set to its negation on each response.
     */
    boolean isLastPage=true;
    MaterialToolbar mtb;
    /**
     * Search text from the intent; it is sent with every request and shown in the toolbar
     * subtitle.
     */
    String barcode;
    Gson gson=new Gson();
    /**
     * These three lists are filled only by getData, from the barcode, style and article parts of
     * its response.
     */
    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_barcodes=new ArrayList<>();
    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_styles=new ArrayList<>();
    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_articles=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage_by_search);
        mContext=this;
        // getExtras() is used without a check, so a launch with no extras bundle throws here, and
        // a bundle without "barcode" leaves the field null.
        barcode=getIntent().getExtras().getString("barcode");
        // barcode must be read before this call because initMtb puts it in the subtitle.
        initMtb();
        getDataFuzzy();
    }

    private void initMtb() {
        // Hides the theme's action bar so the MaterialToolbar from the layout is the only bar; its
        // back arrow closes the screen.
        getSupportActionBar().hide();
        mtb=findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtb.setSubtitle("包含："+barcode);
    }

    /**
     * Posts the barcode and an empty shop list to the non-paged endpoint, merges the three result
     * lists into the fields, then looks up the RecyclerView on the UI thread.
     */
    private void getData() {
        Log.d(TAG, "getData: "+barcode);
        ArrayList<String> shopids=new ArrayList<>();
        String requestUrl= Config.baseURL+"/api/statistics/styleDetailWithSizeByBarcodeV3";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("barcode",barcode)
                .build();

        OkHttpClient client = new OkHttpClient();
        final Request okRequest = new Request.Builder()
                .post(formBody)
                .url(requestUrl)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                Log.d(TAG, "onResponse: "+responseData);
                // With a raw Map, "result" must arrive as a JSON string such as "0" for parseInt
                // to take it, and "barcode", "style" and "article" must be strings that hold JSON
                // arrays, which the calls below parse a second time.
                Map<String,String> jsonMap=gson.fromJson(responseData, Map.class);
                int result=Integer.parseInt(jsonMap.get("result"));
                if (result==0){
                    String statisticsData_barcode=jsonMap.get("barcode");
                    ArrayList<StatisticsArticleWithSize> temp=gson.fromJson(statisticsData_barcode,new TypeToken<ArrayList<StatisticsArticleWithSize>>(){}.getType());
                    // A null or empty list is skipped, so rows already in the field stay as they
                    // are.
                    if (temp!=null &&temp.size()!=0){
                        statisticsArticleWithSize_barcodes.addAll(temp);
                        Log.d("TAG", "getData: "+statisticsArticleWithSize_barcodes);
                    }

                    String statisticsData_style=jsonMap.get("style");
                    temp=gson.fromJson(statisticsData_style,new TypeToken<ArrayList<StatisticsArticleWithSize>>(){}.getType());
                    if (temp!=null &&temp.size()!=0){
                        statisticsArticleWithSize_styles.addAll(temp);
                    }

                    String statisticsData_article=jsonMap.get("article");
                    // Unlike the two lists above, this one is replaced outright and can become
                    // null.
                    statisticsArticleWithSize_articles=gson.fromJson(statisticsData_article,new TypeToken<ArrayList<StatisticsArticleWithSize>>(){}.getType());

                    //可以在界面显示了
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRV();


                        }
                    });
                }else {
                    return;
                }
            }
        });

    }

    private void getDataFuzzy() {
        Log.d(TAG, "getData: "+barcode);
        // The shop list is always empty, so it is sent as "[]".
        ArrayList<String> shopids=new ArrayList<>();
        // No pageNum is sent, so the server picks the page returned for the first request.
        String requestUrl= Config.baseURL+"/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("barcode",barcode)
                .build();

        OkHttpClient client = new OkHttpClient();
        final Request okRequest = new Request.Builder()
                .post(formBody)
                .url(requestUrl)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                return;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                Log.d(TAG, "onResponse: "+responseData);
                // The body is read and logged before the status check, so failed responses still
                // show in the log.
                if (!response.isSuccessful()){
                    return;
                }
                JsonParser parser=new JsonParser();
                // Expects a paged response object with content, pageable, totalPages and last; a
                // failed status or a body without content is dropped, and one missing the other
                // fields throws here on the network thread.
                JsonObject object= (JsonObject) parser.parse(responseData);
                JsonArray dataArray=object.getAsJsonArray("content");
                if (dataArray==null){
                    return;
                }
                List<StatisticsArticleWithSize> content = gson.fromJson(dataArray.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {}.getType());

                JsonObject pageable=object.getAsJsonObject("pageable");
                // Example: totalPages 5, pageNumber 0 and last false give totalPage 5,
                // currentNumber 0, isLoadMore true and isLastPage false.
                totalPage=object.get("totalPages").getAsInt();
                currentNumber=pageable.get("pageNumber").getAsInt();
                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();
                //可以在界面显示了
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initRV must run first, since rv_style stays null until it is looked up.
                        initRV();
                        setRvData(rv_style,content);
                    }
                });

            }
        });

    }

    private void initRV() {
        // Looked up on the UI thread when the first response arrives, not in onCreate.
        rv_style=findViewById(R.id.rv_style);

    }

    private void setRvData(RecyclerView rv,List<StatisticsArticleWithSize> data){
        // An empty first page attaches no adapter and no load-more listener, so loadMore can never
        // be triggered for this search.
        if (data==null || data.size()==0){
            return ;
        }
        productManageListAdapter=new ProductManageListAdapter(data,mContext,1);
        rv.setAdapter(productManageListAdapter);

        rv.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        // Empty, so each opened screen receives "[]" as its shop ids.
        ArrayList<String> shopids=new ArrayList<>();
        productManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row at the tapped position; its categories are forwarded to the manage
                // screen.
                StatisticsArticleWithSize t= (StatisticsArticleWithSize) adapter.getData().get(position);
                Bundle bundle=new Bundle();
                switch (view.getId()){
                    case R.id.btn_detail:
                        Intent intent_stock_detail=new Intent(mContext, StockProductDetailActivity.class);
                        // The row is serialized with Gson because a Bundle carries it only as a
                        // string.
                        bundle.putString("product",gson.toJson(productManageListAdapter.getData().get(position)));
                        bundle.putString("shopIds",gson.toJson(shopids));
                        intent_stock_detail.putExtras(bundle);
                        startActivity(intent_stock_detail);
                        break;
                    case R.id.btn_manage:
                        Intent intent=new Intent(mContext, ProductManageDetailActivity.class);
                        bundle.putString("product",gson.toJson(productManageListAdapter.getData().get(position)));
                        bundle.putString("shopIds",gson.toJson(shopids));
                        bundle.putString("first_category",t.getFirst_category());
                        bundle.putString("second_category",t.getSecond_category());
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }

            }
        });
        // The counter is raised before the request so loadMore asks for the next page; after page
        // 0, currentNumber becomes 1 and pageNum=1 is sent.
        productManageListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currentNumber++;
                loadMore();
            }
        },rv_style);
    }

    /**
     * Sends the same form as the first request plus pageNum taken from currentNumber, and appends
     * the returned rows to the existing adapter.
     */
    void loadMore(){
        ArrayList<String> shopids=new ArrayList<>();
        String requestUrl= Config.baseURL+"/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("barcode",barcode)
                .add("pageNum",""+currentNumber)
                .build();

        OkHttpClient client = new OkHttpClient();
        final Request okRequest = new Request.Builder()
                .post(formBody)
                .url(requestUrl)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the UI thread so the counter change and the adapter call happen in the
                // same order as UI-side updates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls the counter back so a retry requests the same page again, and
                        // loadMoreFail lets the adapter offer that retry.
                        currentNumber--;
                        productManageListAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                JsonParser parser=new JsonParser();
                JsonObject object= (JsonObject) parser.parse(responseData);
                JsonArray dataArray=object.getAsJsonArray("content");
                totalPage=object.get("totalPages").getAsInt();
                JsonObject pageable=object.getAsJsonObject("pageable");
                // The server's page number replaces the local counter, so the next increment
                // follows what the server actually returned.
                currentNumber=pageable.get("pageNumber").getAsInt();
                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();
                // The rows are parsed on the network thread; only the adapter update is posted to
                // the UI thread.
                List<StatisticsArticleWithSize> statisticsArticleWithSizes = gson.fromJson(dataArray.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the true branch also clears isLoadMore.
                        if (isLoadMore){
                            isLoadMore=false;
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }else {
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }
                        if (isLastPage){
                            // loadMoreEnd(true) stops further load-more requests and hides the
                            // end-of-list footer; loadMoreComplete keeps the listener active for
                            // the next page.
                            productManageListAdapter.loadMoreEnd(true);
                        }else {
                            productManageListAdapter.loadMoreComplete();
                        }

                    }
                });
            }
        });
    }
}
