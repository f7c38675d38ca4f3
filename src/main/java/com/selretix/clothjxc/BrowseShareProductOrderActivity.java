/*
 * Fetches a paged list of order records from the server's shareProductOrder browse endpoint and
 * shows them in a RecyclerView. onCreate sets up the toolbar and list, then getShareProductOrder
 * posts once without a page number. It parses the paged JSON (content, pageable.pageNumber,
 * totalPages, last) and builds the adapter with a tap handler and a load-more listener. Each
 * load-more request bumps currentNumber and calls loadMore, which posts that page number and
 * appends the rows. On a network failure loadMore rolls the counter back. Network callbacks run on
 * OkHttp threads, so list updates, appends and toasts are posted through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
import com.selretix.clothjxc.bean.ShareProductOrderEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.share.BrowseShareProductOrderAdapter;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseShareProductOrderActivity extends AppCompatActivity {
    private static final String TAG = "BrowseShareProductOrder";
    RecyclerView rv_share_product_order;
    Gson gson = new Gson();
    /**
     * Page count taken from the server's totalPages field and refreshed on every response.
     */
    int totalPage = 0;
    /**
     * Index of the last page loaded. It is incremented before loadMore sends it as pageNum, then
     * overwritten with pageable.pageNumber from each response, so the server's value wins.
     */
    int currentNumber = 0;
    /**
     * Set to the inverse of the response's last flag. loadMore clears it after appending a page.
     */
    boolean isLoadMore = true;
    /**
     * Mirrors the response's last flag and decides whether loadMore ends loading or marks it
     * complete.
     */
    boolean isLastPage = true;
    BrowseShareProductOrderAdapter browseShareProductOrderAdapter;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_share_product_order);
        // The theme's action bar is hidden so only the layout's MaterialToolbar shows. Its
        // navigation button closes this screen.
        getSupportActionBar().hide();
        MaterialToolbar appBar = findViewById(R.id.mtb);

        //监听导航按钮的点击事件
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               BrowseShareProductOrderActivity.this.finish();
            }
        });
        // Assigned before the first request is sent, because the toast and item-click callbacks
        // read mContext.
        mContext = this;
        rv_share_product_order = findViewById(R.id.rv_share_product_order);
        // 获取所有的租借单
        getShareProductOrder();
    }

    /**
     * Loads the first page and builds the adapter, click handling and load-more wiring from that
     * response. Later pages go through loadMore.
     */
    void getShareProductOrder() {
        String url = Config.baseURL + "/api/shareProductOrder/browse";
        // The form is empty and sends no pageNum, so the first page is whatever the server returns
        // by default.
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Each request carries the stored token in the jwtToken header.
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast. The list is never attached and no retry is
                // made.
                showLoadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is closed here because its body is never read on this path.
                if (!response.isSuccessful()) {
                    response.close();
                    showLoadError();
                    return;
                }
                String str = response.body().string();
                Log.d(TAG, "onResponse: "+ str);
                // The body must be a JSON object holding a content array, a pageable object with
                // pageNumber, totalPages and last.
                JsonObject jb = (JsonObject)new JsonParser().parse(str);
                JsonArray jsonArray = jb.getAsJsonArray("content");
                List<ShareProductOrderEntity> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShareProductOrderEntity>>() {
                }.getType());
                Log.d(TAG, "onResponse: "+ list);
                JsonObject pageable = jb.getAsJsonObject("pageable");
                totalPage = jb.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                // The adapter is created on the OkHttp thread and attached to the RecyclerView
                // later, inside runOnUiThread.
                browseShareProductOrderAdapter = new BrowseShareProductOrderAdapter(R.layout.item_share_product_order,
                        list);
                browseShareProductOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes the adapter's full data, which includes rows
                        // appended by loadMore.
                        ShareProductOrderEntity shareProductOrderEntity = (ShareProductOrderEntity) adapter.getData().get(position);
                        if (view.getId() == R.id.btn_browse) {
                            Log.d(TAG, "onItemChildClick: 查看");
                            Intent intent = new Intent(mContext, ShareProductOrderActivity.class);
                            Bundle bundle = new Bundle();
                            // The tapped entity is passed as a JSON string. isNewCreated false
                            // opens the detail screen for an existing order.
                            bundle.putString("shareProductOrder", gson.toJson(shareProductOrderEntity));
                            bundle.putBoolean("isNewCreated", false);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });
                // 根据是否最后一页设置加载更多状态
                isLoadMore = !jb.get("last").getAsBoolean();
                isLastPage = jb.get("last").getAsBoolean();
                browseShareProductOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The increment happens before loadMore so the request asks for the next
                        // page. For example, after page 0 has loaded, currentNumber becomes 1 and
                        // pageNum=1 is posted.
                        currentNumber = currentNumber + 1;
                        loadMore();
                    }
                }, rv_share_product_order);
                // Setting the adapter, layout manager and dividers touches views, so it must run
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_share_product_order.setAdapter(browseShareProductOrderAdapter);
                        rv_share_product_order.setLayoutManager(new LinearLayoutManager(getApplicationContext(), DividerItemDecoration.VERTICAL, false));
                        rv_share_product_order.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        rv_share_product_order.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    }
                });
            }
        });
    }

    /**
     * Requests the page held in currentNumber and appends it to the existing adapter. Called only
     * from the load-more listener.
     */
    void loadMore() {
        String url = Config.baseURL + "/api/shareProductOrder/browse";
        FormBody formBody = new FormBody.Builder()
                .add("pageNum", "" + currentNumber)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment from onLoadMoreRequested. For example, 2 goes back
                        // to 1, so the retry posts pageNum=2 again.
                        currentNumber = currentNumber - 1;
                        browseShareProductOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Page fields are read on the OkHttp thread before the UI update. This replaces
                // currentNumber and both flags with the server's values.
                String loadMoreStr = response.body().string();
                JsonObject jb = (JsonObject)new JsonParser().parse(loadMoreStr);
                JsonArray jsonArray = jb.getAsJsonArray("content");
                totalPage = jb.get("totalPages").getAsInt();
                JsonObject pageable = jb.getAsJsonObject("pageable");
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !jb.get("last").getAsBoolean();
                isLastPage = jb.get("last").getAsBoolean();
                List<ShareProductOrderEntity> shareProductOrderEntities = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShareProductOrderEntity>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page. The only difference is that isLoadMore is
                        // cleared after a page that was not the last.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseShareProductOrderAdapter.addData(shareProductOrderEntities);
                        } else {
                            browseShareProductOrderAdapter.addData(shareProductOrderEntities);
                        }
                        // loadMoreEnd(true) stops load-more once the server reports the last page.
                        // loadMoreComplete re-arms it for the next scroll to the end.
                        if(isLastPage) {
                            browseShareProductOrderAdapter.loadMoreEnd(true);
                        } else {
                            browseShareProductOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts a short failure toast to the UI thread, since it is called from OkHttp callback
     * threads.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleShareProductOrder(BrowseSaleOrder shareProductOrderEntity, int type){

    }
}
