/*
 * Lists mini-program online orders filtered by a type chosen with three radio buttons: 1 for all,
 * 2 for in progress, 3 for completed. onCreate checks the radio button for the current type,
 * requests the first page and sets the toolbar title. Every later radio change updates the title
 * and requests again. Each first-page reply builds a new OnlineOrderAdapter, wires its browse
 * button and load-more listener, then swaps it into the RecyclerView on the UI thread. loadMore
 * asks for page currentNumber of the same type and appends the result to whichever adapter was
 * installed last.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.share.BrowseOnlineOrder;
import com.selretix.clothjxc.share.OnlineOrderAdapter;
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

public class BrowseOnlineOrderActivity extends AppCompatActivity {

    private static final String TAG = "BrowseOnlineOrderActivi";
    RecyclerView recyclerView;
    Gson gson;
    Context mContext;
    OnlineOrderAdapter onlineOrderAdapter;
    MaterialToolbar mtb;
    RadioButton rb_all, rb_draft, rb_commit;
    RadioGroup rg;
    TextView tv_choose_shop, tv_shop_name;

    /**
     * Filter sent as the "type" form field. 1 is all, 2 is in progress and 3 is completed,
     * matching the titles set in setWgtStatus.
     */
    int type = 1;
    int totalPage = 0;
    /**
     * Page number last reported by the server. It is raised before each load-more request and
     * lowered again on failure.
     */
    int currentNumber = 0;
    boolean isLoadMore = true;
    boolean isLastPage = true;
    boolean get_shop = false;
    //请求的线上订单列表
    List<BrowseOnlineOrder> browseOnlineOrders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_online_order);
//        隐藏toolbar
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mContext must be set before getOnlineOrder, because the item click listener and divider
        // setup read it.
        mContext = this;
        recyclerView = findViewById(R.id.rv_online_order);
        gson = new Gson();
//        类型选择框
        initRG();
//        获取线上订单
        getOnlineOrder();
//        设置toolbar相关的显示状态
        setWgtStatus(type);

    }

    /**
     * The matching radio button is checked before the listener is attached, so this initial check
     * does not fire onCheckedChanged and does not send a second request.
     */
    private void initRG() {
        rg = findViewById(R.id.rg_type);
        rb_all = findViewById(R.id.rb_all);
        rb_draft = findViewById(R.id.rb_draft);
        rb_commit = findViewById(R.id.rb_commit);
        switch (type) {
            case 1:
                rb_all.setChecked(true);
                break;
            case 2:
                rb_draft.setChecked(true);
                break;
            case 3:
                rb_commit.setChecked(true);
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown checkedId leaves type unchanged, so the request below repeats the
                // current filter.
                switch (checkedId) {
                    case R.id.rb_all:
                        type = 1;
                        break;
                    case R.id.rb_draft:
                        type = 2;
                        break;
                    case R.id.rb_commit:
                        type = 3;
                        break;
                }
                // The title changes at once, while the list is replaced only when the new reply
                // arrives.
                setWgtStatus(type);
                getOnlineOrder();
            }
        });
    }

//    设置toolbar相关的显示状态
    private void setWgtStatus(int type) {
        // Any type other than 1, 2 or 3 leaves the current title as it is.
        switch (type) {
            case 1:
                mtb.setTitle("全部小程序订单");
                break;
            case 2:
                mtb.setTitle("处理中小程序订单");
                break;
            case 3:
                mtb.setTitle("已完成小程序订单");
                break;
        }
    }

//    获取线上订单信息
    void getOnlineOrder() {
        // First-page request: only type is posted, with no pageNum, so the server chooses the
        // starting page.
        String url = Config.baseURL + "/api/onlineOrder/browse";
        RequestBody formBody = new FormBody.Builder()
                .add("type", Integer.toString(type))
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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the response is closed to release its connection, and the
                // list on screen is left as it was.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                final JsonObject responseJson;
                final List<BrowseOnlineOrder> objects;
                // responseJson and objects are final and assigned inside the try, so they are
                // definitely assigned once the catch has returned.
                try {
                    responseJson = (JsonObject) new JsonParser().parse(result);
                    JsonArray content = responseJson.getAsJsonArray("content");
                    objects = gson.fromJson(content.toString(), new TypeToken<List<BrowseOnlineOrder>>() {
                    }.getType());
                    // A reply without the paging fields read below is dropped before anything is changed.
                    responseJson.get("totalPages").getAsInt();
                    responseJson.getAsJsonObject("pageable").get("pageNumber").getAsInt();
                    responseJson.get("last").getAsBoolean();
                } catch (RuntimeException e) {
                    return;
                }
                Log.d(TAG, "onResponse: " + objects);
                JsonObject pageable = responseJson.getAsJsonObject("pageable");
//                获取总页数
                totalPage = responseJson.get("totalPages").getAsInt();
//                获取当前页号
                currentNumber = pageable.get("pageNumber").getAsInt();
                // A new adapter is built for every first-page reply, so the next filter change
                // discards the previous adapter and its loaded pages.
                onlineOrderAdapter = new OnlineOrderAdapter(R.layout.item_online_order, objects);
//                列表按钮的监听器
                onlineOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes the clicked adapter's own data, which includes any
                        // pages appended by loadMore.
                        BrowseOnlineOrder order = (BrowseOnlineOrder) adapter.getData().get(position);
                        switch (view.getId()) {
                            // The handle button only logs; nothing else happens on this click.
                            case R.id.btn_handle:
                                Log.d(TAG, "onItemChildClick: 处理");
                                break;
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                // Opens OnlineOrderActivity with the order serialized as JSON
                                // under "onlineOrder" and isNewCreated set to false.
                                Intent intent = new Intent(mContext, OnlineOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("onlineOrder", gson.toJson(order));
                                bundle.putBoolean("isNewCreated",false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                        }
                    }
                });

                isLoadMore = !responseJson.get("last").getAsBoolean();
//                获取是否是最后一页
                isLastPage = responseJson.get("last").getAsBoolean();
//                设置加载更多的监听
                onlineOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);
                // The adapter, layout manager and dividers are set on the UI thread; the dividers
                // are added on the first load only.
                BrowseOnlineOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new layout manager is also installed on every reload, together with
                        // the new adapter.
                        recyclerView.setAdapter(onlineOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // After the first load the decoration count is 2, so later reloads skip
                        // this block and the dividers are not stacked.
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        }
                    }
                });
            }
        });


    }

//    加载更多
    void loadMore() {
        // Posts the current type together with pageNum. type is read when the request is built, so
        // it uses whatever filter is selected at that moment.
        String url = Config.baseURL + "/api/onlineOrder/browse";
        RequestBody formBody = new FormBody.Builder()
                .add("type", Integer.toString(type))
                .add("pageNum", "" + currentNumber)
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
                // On the UI thread, the page counter is undone so the retry from loadMoreFail asks
                // again for the same page.
                BrowseOnlineOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        onlineOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JsonObject responseJson = (JsonObject) new JsonParser().parse(result);
                JsonArray content = responseJson.getAsJsonArray("content");
//                获取总页数
                totalPage = responseJson.get("totalPages").getAsInt();
//                获取当前页号
                JsonObject pageable = responseJson.getAsJsonObject("pageable");
                // The local counter is replaced with the server's pageNumber so later paging
                // follows the server.
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !responseJson.get("last").getAsBoolean();
//                获取是否加载的是最后一页
                isLastPage = responseJson.get("last").getAsBoolean();
                Type type = new TypeToken<List<BrowseOnlineOrder>>() {
                }.getType();
                List<BrowseOnlineOrder> objects = gson.fromJson(content.toString(), type);
                BrowseOnlineOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page to the list; the only difference is that
                        // the first branch clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            onlineOrderAdapter.addData(objects);
                        } else {
                            onlineOrderAdapter.addData(objects);
                        }
                        // On the last page, loadMoreEnd stops further requests; otherwise
                        // loadMoreComplete re-arms loading for the next scroll to the end.
                        if (isLastPage) {

                            onlineOrderAdapter.loadMoreEnd(true);
                        } else {

                            onlineOrderAdapter.loadMoreComplete();
                        }


                    }
                });
            }
        });
    }

}
