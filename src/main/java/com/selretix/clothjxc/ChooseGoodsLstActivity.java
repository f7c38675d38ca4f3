/*
 * Shows a paged list of supplier purchase orders fetched from the server, lets the user open one
 * in PurchaseFromSupActivity or delete it, and fetches further pages as the list scrolls to its
 * end. onCreate builds two Gson instances and calls getData, whose OkHttp callback parses the
 * first page, stores it in browsePurchaseOrders, builds the adapter with its click and load-more
 * listeners, and attaches it to rv_list on the UI thread. loadMore and deletePurchaseOrder rely on
 * the adapter, list and page state that first response sets up. When the user's cost permission is
 * 0, every order's purchase cost is replaced by -999 before it is shown or passed on.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrderAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChooseGoodsLstActivity extends AppCompatActivity {

    private static final String TAG = "ChooseGoodsLstActivity";
    /**
     * Orders from the first page, given to the adapter as its data; the browse and delete handlers
     * index this list by adapter position, so it has to stay in step with the rows on screen.
     */
    List<BrowsePurchaseOrder> browsePurchaseOrders;
    BrowsePurchaseOrderAdapter browsePurchaseOrderAdapter;
    RecyclerView rv_list;
    Gson gson;
    /**
     * Separate instance with TimestampTypeAdapter registered, used for the delete request body and
     * its reply so Timestamp fields of the order entity are written and read through that adapter.
     */
    Gson gson1;
    int totalPage = 0;
    /**
     * Zero-based page index as reported by the server in pageable.pageNumber; the load-more
     * listener increments it before requesting, and a failed request rolls it back.
     */
    int currentNumber = 0;
    /**
     * Both flags mirror the server's "last" field, one negated, and are reset on every page
     * response.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_lst);
        // Used to parse the page contents and to serialize the selected order handed to
        // PurchaseFromSupActivity.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        gson1 = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        initMtb();
        initRV();
        getSaleOrder();
    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar materialToolbar = findViewById(R.id.mtb);
        materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRV() {
        rv_list = findViewById(R.id.rv_list);
    }

    private void getSaleOrder() {

        // Only fetches the first page; later pages come through the adapter's load-more listener.
        getData();

    }

    void getData() {
        String url = Config.baseURL + "/api/purchaseOrderFromSupplier/browse";
        // No pageNum is sent, so the server chooses the first page; the page it actually returned
        // is read back from pageable.pageNumber.
        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken",MySharePreference.getToken()).build();
        Call call = okHttpClient.newCall(request);
        // Callbacks run on an OkHttp background thread, so parsing happens here and every view
        // change is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, "onResponse: " + body);
                // json处理
                JsonParser jsonParser = new JsonParser();
                JsonElement parse = jsonParser.parse(body);
                JsonObject jsonObject = parse.getAsJsonObject();
                // The reply is a page object: content holds the orders, pageable.pageNumber the
                // page index, plus totalPages and last.
                JsonArray content = jsonObject.getAsJsonArray("content");

                //content数组
                browsePurchaseOrders = gson.fromJson(content.toString()
                        , new TypeToken<List<BrowsePurchaseOrder>>() {
                        }.getType());
                // Without cost permission each cost is overwritten with -999, for example a cost
                // of 120.50 becomes -999, so the real value never reaches the list or the detail
                // screen.
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                    // 没有权限
                    //循环遍历
                    for (BrowsePurchaseOrder b : browsePurchaseOrders) {
                        b.getPurchaseOrderEntity().setPurchaseCost(BigDecimal.valueOf(-999));
                    }
                }
                Log.d(TAG, "onResponse: " + browsePurchaseOrders);
                //分页
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                // If the server reports page 0 here, the first load-more request asks for page 1.
                currentNumber = pageable.get("pageNumber").getAsInt();
                //分页
                browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(R.layout.item_browse_purchase_order, browsePurchaseOrders);
                browsePurchaseOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                        int id = view.getId();
                        switch (id) {
                            case R.id.btn_browse:
                                //查看
                                Log.d(TAG, "onItemChildClick: 查看");
                                // The chosen order travels as JSON under "browsePurchaseOrder",
                                // and isNewCreated false tells the target screen it is opening an
                                // existing order.
                                Intent intent = new Intent(ChooseGoodsLstActivity.this, PurchaseFromSupActivity.class);
                                Bundle bundle = new Bundle();
                                //传递json
                                String browsePurchaseOrderGoodsItemChooseListAdapter = gson.toJson(browsePurchaseOrders.get(position));
                                bundle.putString("browsePurchaseOrder", browsePurchaseOrderGoodsItemChooseListAdapter);
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                //删除
                                Log.d(TAG, "onItemChildClick: 删除");
                                // Position is the adapter row, which matches the index in
                                // browsePurchaseOrders because both share the same list.
                                deletePurchaseOrder(position);
                                break;
                        }
                    }
                });
                // Example: last false gives isLoadMore true and isLastPage false, so scrolling to
                // the end will request another page.
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                // Bound to rv_list so the adapter can detect scrolling to the final row; the index
                // is bumped first so loadMore sends the next page number.
                browsePurchaseOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber = currentNumber + 1;
                        loadMore();
                    }
                    //设置滑动到最后一个的监听器
                }, rv_list);
                // RecyclerView must be touched on the main thread, and the adapter is only
                // attached once the first page is in.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //配置采购单列表
                        rv_list.setAdapter(browsePurchaseOrderAdapter);
                        rv_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        rv_list.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        rv_list.addItemDecoration(new DividerItemDecoration(ChooseGoodsLstActivity.this, DividerItemDecoration.VERTICAL));

                    }
                });
            }
        });
    }

    /**
     * Requests page currentNumber, appends the result to the existing adapter and tells the
     * adapter whether more pages remain, all after getData has created the adapter.
     */
    void loadMore() {
        Log.d(TAG, "loadMore: " + currentNumber);
        String url = Config.baseURL + "/api/purchaseOrderFromSupplier/browse";
        // pageNum carries the already incremented page index as a string, e.g. "1" after the first
        // page.
        FormBody formBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken",MySharePreference.getToken()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment makes the next load-more request ask for the same
                        // page again instead of skipping it.
                        currentNumber = currentNumber - 1;
                        browsePurchaseOrderAdapter.loadMoreFail();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + body);
                // json处理
                JsonParser jsonParser = new JsonParser();
                JsonElement parse = jsonParser.parse(body);
                JsonObject jsonObject = parse.getAsJsonObject();
                JsonArray content = jsonObject.getAsJsonArray("content");
                //分页
                totalPage = jsonObject.get("totalPages").getAsInt();
                //获得currentNumber
                JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                // Overwritten with the server's own page number, so the next increment starts from
                // the page really received.
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                List<BrowsePurchaseOrder> browsePurchaseOrders_more = gson.fromJson(content.toString()
                        , new TypeToken<List<BrowsePurchaseOrder>>() {
                        }.getType());
                // Same cost masking as the first page, so appended rows follow the same permission
                // rule.
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                    // 没有权限
                    //循环遍历
                    for (BrowsePurchaseOrder b : browsePurchaseOrders_more) {
                        b.getPurchaseOrderEntity().setPurchaseCost(BigDecimal.valueOf(-999));
                    }
                }
                //切回主线程更新列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Either branch appends the new orders to the adapter's list.
                        if (isLoadMore){
                            isLoadMore = false;
                            browsePurchaseOrderAdapter.addData(browsePurchaseOrders_more);
                        }else {
                            browsePurchaseOrderAdapter.addData(browsePurchaseOrders_more);
                        }
                        // On the final page loadMoreEnd(true) stops further requests and hides the
                        // footer; otherwise loadMoreComplete re-arms the listener for the next
                        // page.
                        if (isLastPage) {
                            browsePurchaseOrderAdapter.loadMoreEnd(true);
                        } else {
                            //本页加载完成
                            browsePurchaseOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the order entity at position as JSON in the purchaseOrder form field; a reply whose
     * result field is the string "0" removes the row, any other result shows the server's msg in a
     * dialog.
     */
    private void deletePurchaseOrder(int position) { // 删除 采购单
        String url = Config.baseURL + "/api/purchaseOrder/deletePurchaseOrder";
        FormBody formBody = new FormBody.Builder()
                .add("purchaseOrder", gson1.toJson(browsePurchaseOrders.get(position).getPurchaseOrderEntity()))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(formBody).url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                Map map = gson1.fromJson(body, Map.class);
                // Expects result as a numeric string such as "0", which parseInt turns into the
                // code tested below.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // The list entry is removed first and the adapter told about that same
                            // position, so later positions stay aligned with browsePurchaseOrders.
                            browsePurchaseOrders.remove(position);
                            browsePurchaseOrderAdapter.notifyItemRemoved(position);
                        } else {
                            DlgWgt.showDialogSave(ChooseGoodsLstActivity.this, (String) map.get("msg"), 2);
                        }
                    }
                });
            }
        });
    }

}
