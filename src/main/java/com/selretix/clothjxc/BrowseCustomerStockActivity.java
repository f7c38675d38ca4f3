/*
 * Shows one customer's stock as a paged list. onCreate decodes the customer from the "customer"
 * JSON extra, puts the customer's name in the toolbar title, attaches an adapter with no data and
 * sends the first page request. That reply replaces the adapter's data and registers a load-more
 * listener. Each later scroll to the end raises currentNumber and calls loadMore, whose reply
 * appends its page and then either ends or re-arms loading. currentNumber, isLoadMore and
 * isLastPage are written on OkHttp worker threads and read on the UI thread, and both requests
 * send the stored token in the jwtToken header.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customer.BrowseCustomerStock;
import com.selretix.clothjxc.customer.BrowseCustomerStockAdapter;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BrowseCustomerStockActivity extends AppCompatActivity {

    private static final String TAG = "BrowseCustomerStockActi";
    RecyclerView rv_stock_list;
    BrowseCustomerStockAdapter browseCustomerStockAdapter;
    MaterialToolbar mtb;
    Gson gson;
    int totalPage = 0;
    /**
     * Page number last reported by the server. It is raised by one before each load-more request
     * and lowered again if that request fails, so a retry asks for the same page.
     */
    int currentNumber = 0;
    /**
     * isLoadMore and isLastPage are both taken from the reply's "last" flag and are always
     * opposites when set from a response.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    Context mContext;
    CustomerEntity customerEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_customer_stock);
        // Gson is created first because the next step decodes the customer with it, and the
        // network callbacks reuse the same instance.
        gson = new Gson();
        mContext = this;
//        获取传过来的客户
        customerEntity = gson.fromJson(getIntent().getExtras().getString("customer"), CustomerEntity.class);
//        toolbar
        initMtb();
//        recyclerview
        initRV();
//        请求库存信息
        getCustomerStock();
    }

    private void initRV() {
        rv_stock_list = findViewById(R.id.rv_stock_list);
        // Starts with null data, so the list is empty until the first reply calls setNewData.
        browseCustomerStockAdapter = new BrowseCustomerStockAdapter(R.layout.item_customer_stock,null,mContext);
        rv_stock_list.setAdapter(browseCustomerStockAdapter);
        rv_stock_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    private void initMtb() {
        mtb = findViewById(R.id.mtb);
        // Reads customerEntity, so onCreate must decode the customer extra before calling initMtb.
        mtb.setTitle("浏览库存："+customerEntity.getName());
        // Hides the theme's action bar so only the MaterialToolbar from the layout is shown.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Requests the first page. Only customerId is posted and no pageNum, so the server chooses
     * which page comes first.
     */
    private void getCustomerStock() {
        String url = Config.baseURL+"/api/customer/customerStock";
        RequestBody formBody = new FormBody.Builder()
                .add("customerId", customerEntity.getId().toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request getTaskRequest = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread. For that
        // reason every adapter change below is posted with runOnUiThread.
        client.newCall(getTaskRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                // An empty body returns before the adapter or the load-more listener is touched,
                // so scrolling never triggers loadMore.
                if (TextUtils.isEmpty(result)) {

                    return;
                }
                // JSON that is not an object, or has a missing field, throws a RuntimeException
                // (cast, null or syntax) that is only logged. If "last" is missing, the data has
                // already been posted but the load-more listener is not registered.
                try {
                JsonObject responseJson = (JsonObject) new JsonParser().parse(result);
                JsonArray content = responseJson.getAsJsonArray("content");
                Type type = new TypeToken<List<BrowseCustomerStock>>() {
                }.getType();
                ArrayList<BrowseCustomerStock> objects = gson.fromJson(content.toString(), type);
                JsonObject pageable = responseJson.getAsJsonObject("pageable");
//                获取总页数
                totalPage = responseJson.get("totalPages").getAsInt();
//                获取当前页号
                currentNumber = pageable.get("pageNumber").getAsInt();
//                把数据绑定到ui上

                BrowseCustomerStockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces the whole list rather than appending to it.
                        browseCustomerStockAdapter.setNewData(objects);

                    }
                });


//                设置监听器
                isLoadMore = !responseJson.get("last").getAsBoolean();
//                获取是否是最后一页
                isLastPage =responseJson.get("last").getAsBoolean();
                // The listener is registered only after the first page has loaded. It raises
                // currentNumber before calling loadMore, so if the server reported pageNumber 0,
                // the next request posts pageNum 1.
                browseCustomerStockAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, rv_stock_list);
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: ", e);
                }
            }
        });
    }

    /**
     * Posts pageNum (the already-raised currentNumber) together with customerId to the same
     * endpoint used for the first page.
     */
    void loadMore() {
        Log.d(TAG, "loadMore: " + currentNumber);
        String url = Config.baseURL+"/api/customer/customerStock";
        RequestBody formBody = new FormBody.Builder()
                .add("pageNum", "" + currentNumber)
                .add("customerId", customerEntity.getId().toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request getTaskRequest = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(getTaskRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both steps run on the UI thread. Lowering currentNumber there undoes the
                // increment, so the retry from loadMoreFail asks again for the page that failed.
                BrowseCustomerStockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        browseCustomerStockAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + result);
                JsonObject responseJson = (JsonObject) new JsonParser().parse(result);
                JsonArray content = responseJson.getAsJsonArray("content");
                totalPage = responseJson.get("totalPages").getAsInt();
//                获取当前页号
                JsonObject pageable = responseJson.getAsJsonObject("pageable");
                // The local counter is replaced with the server's pageNumber, so further paging
                // follows what the server actually returned.
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !responseJson.get("last").getAsBoolean();
                isLastPage =responseJson.get("last").getAsBoolean();
                Type type = new TypeToken<List<BrowseCustomerStock>>() {
                }.getType();
                List<BrowseCustomerStock> objects = gson.fromJson(content.toString(), type);
                BrowseCustomerStockActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page to the list; the only difference is that
                        // the first branch clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseCustomerStockAdapter.addData(objects);

                        } else {
                            browseCustomerStockAdapter.addData(objects);
                        }

                        // If this was the last page, loadMoreEnd stops further load-more requests;
                        // otherwise loadMoreComplete lets the next scroll to the end trigger one.
                        if (isLastPage) {
                            browseCustomerStockAdapter.loadMoreEnd(true);
                        } else {

                            browseCustomerStockAdapter.loadMoreComplete();
                        }


                    }
                });
            }
        });
    }
}
