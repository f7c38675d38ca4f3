/*
 * Shows a paged list of sale orders for a time range and a set of shops. It starts from a JSON
 * page passed in as a string and fetches later pages from the server as the user scrolls.
 * onCreateView parses the first page, builds the adapter and wires the item button that opens an
 * order in RetailActivity. The load-more listener advances currentNumber and calls loadMore, which
 * posts the same filters with that page number. The page counter and flags are written both on the
 * UI thread and in the OkHttp callback, while adapter changes from the callbacks are posted back
 * through the activity's runOnUiThread.
 */
package com.selretix.clothjxc.profitstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.RetailActivity;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.retail.BrowseRetailOrderAdapter;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//利润详细信息
public class ProfitFragmentOrderDetail extends Fragment {
    UserEntity userEntity;
    ArrayList<Long>shopids;
    /**
     * The time range, shop ids and user are kept only to rebuild the filter for each later page
     * request.
     */
    Timestamp time_start,time_end;
    /**
     * JSON text of the first page; it needs a content array, pageable.pageNumber, totalPages and
     * last.
     */
    String info;
    BrowseRetailOrderAdapter browseRetailOrderAdapter;

    int totalPage = 0;    //查看销售信息时 当前选择时间段 最多含有多少页
    int currentNumber = 0;    //查看销售信息时 当前选择时间段 处于第几页
    /**
     * Both flags come from the page's last field: isLoadMore holds its negation and isLastPage its
     * value.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    public ProfitFragmentOrderDetail(String info,Timestamp time_start,Timestamp time_end,ArrayList<Long>shopids,UserEntity userEntity) {
        this.info=info;
        this.time_start=time_start;
        this.time_end=time_end;
        this.shopids=shopids;
        this.userEntity=userEntity;
    }

    public static ProfitFragmentOrderDetail newInstance(String info,Timestamp time_start,Timestamp time_end,ArrayList<Long>shopids,UserEntity userEntity) {
        return new ProfitFragmentOrderDetail(info,time_start,time_end,shopids,userEntity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_sale_order_detail, container, false);
        final RecyclerView rv_order=view.findViewById(R.id.rv_order);     //销售单列表
        final JsonObject jsonObject = (JsonObject) new JsonParser().parse(info);
        JsonArray jsonArray = jsonObject.getAsJsonArray("content");    //获取content中的信息
        final Gson gson = new Gson();
        // The first page's content array becomes the adapter's initial rows, parsed with the plain
        // Gson instance.
        List<BrowseSaleOrder> browseSaleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<BrowseSaleOrder>>() {
        }.getType());
        JsonObject pageInfo = jsonObject.getAsJsonObject("pageable");
        totalPage = jsonObject.get("totalPages").getAsInt();
        // currentNumber takes the page number the server reports, so the next request asks for
        // that number plus one.
        currentNumber = pageInfo.get("pageNumber").getAsInt();
        //销售信息 适配器
        browseRetailOrderAdapter = new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order, browseSaleOrders);
        //查看销售单详情
        browseRetailOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the btn_browse child reacts: the clicked row is serialised back to JSON and
                // sent to RetailActivity together with isNewCreated set to false.
                if (view.getId() == R.id.btn_browse) {
                    Intent intent = new Intent(getContext(), RetailActivity.class);
                    Bundle bundle = new Bundle();
                    String retailToJson = gson.toJson(adapter.getData().get(position));
                    bundle.putString("browseSaleOrder", retailToJson);
                    bundle.putBoolean("isNewCreated", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        isLoadMore = !jsonObject.get("last").getAsBoolean();
        isLastPage = jsonObject.get("last").getAsBoolean();

        // Each load-more request increments currentNumber before loadMore reads it, so after page
        // 0 the first request asks for page 1. The listener is bound to rv_order.
        browseRetailOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currentNumber++;
                loadMore();
            }
        }, rv_order);
        // The adapter, the vertical layout manager and the dividers are attached to rv_order
        // through the activity's UI-thread queue.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rv_order.setAdapter(browseRetailOrderAdapter);
                rv_order.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                rv_order.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                rv_order.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            }
        });
        return view;
    }

    //销售单加载分页
    void loadMore() {
        // Two Gson instances are used: the plain one serialises shop ids and parses orders, while
        // gson1 serialises the timestamps through TimestampTypeAdapter and the user object, with
        // dates formatted as yyyy-MM-dd HH:mm:ss.
        final Gson gson = new Gson();
        Gson gson1 = new GsonBuilder()
                .registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        // A new OkHttpClient is built for each page request.
        OkHttpClient client = new OkHttpClient();
        String url = Config.baseURL + "/api/retailOrder/browseByTime";
        //请求参数中包含分页参数
        RequestBody requestBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("pageNum", currentNumber + "")
                .add("time_start", gson1.toJson(time_start))
                .add("time_end", gson1.toJson(time_end))
                .add("user",gson1.toJson(userEntity))
                .build();
        // The jwtToken header carries the token stored in MySharePreference.
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        // enqueue runs the call asynchronously, and OkHttp invokes these callbacks on a background
        // thread, which is why each adapter change below goes through runOnUiThread.
        call.enqueue(new Callback() {
            // A failed request restores currentNumber and marks the footer as failed so it can
            // be retried.
            @Override
            public void onFailure(Call call, IOException e) {
                // With the fragment detached there is no activity, so the failure is ignored and
                // currentNumber keeps its incremented value.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If a request for page 2 fails, currentNumber goes back to 1, so the
                        // retry increments it to 2 again.
                        currentNumber--;
                        browseRetailOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as a string and must be a page object with the same keys
                // as the first page.
                String responseMess = response.body().string();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(responseMess);
                final JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                // The page counter and flags are overwritten with the server's values on the
                // background thread, before the rows are posted to the UI.
                totalPage = jsonObject.get("totalPages").getAsInt();

                JsonObject pageInfo = jsonObject.getAsJsonObject("pageable");
                currentNumber = pageInfo.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                final List<BrowseSaleOrder> browseSaleOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<BrowseSaleOrder>>() {
                }.getType());
                // getActivity() is null if the fragment detached before the response arrived,
                // in which case the page is dropped.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page to the existing rows; the first one also
                        // clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        } else {
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }
                        // On the last page, loadMoreEnd(true) ends load-more with the end footer
                        // hidden; otherwise loadMoreComplete lets the next scroll to the bottom
                        // request another page.
                        if (isLastPage) {
                            browseRetailOrderAdapter.loadMoreEnd(true);
                        } else {
                            browseRetailOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });

    }
}
