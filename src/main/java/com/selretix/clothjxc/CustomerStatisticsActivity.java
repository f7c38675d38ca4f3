/*
 * Shows a customer statistics screen with three parts: today's order and member counts, a paged
 * customer list, and actions on each row. The list can be filtered by one of four counts or by a
 * name-or-phone search, and the row actions dial a number, copy it, browse or deliver coupons, or
 * share a mini-program link to WeChat. Every server call is an OkHttp POST with the stored
 * jwtToken header, and its results reach views or list data only through runOnUiThread. The list
 * loaders share the paging fields: a first-page call refills the list and binds a load-more
 * listener that repeats the same filter or query with the next pageNum. Coupon delivery spans the
 * remembered row in customerMiniStatistics, the coupon returned by CouponsManageActivity, and a
 * confirm dialog that posts the delivery.
 */
package com.selretix.clothjxc;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CouponEntity;
import com.selretix.clothjxc.bean.CouponReceiveEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customer.CustomerMiniAdapter;
import com.selretix.clothjxc.customer.CustomerMiniStatistics;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.utils.ZxingUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Activity for the customer statistics screen; the onCreate order and the lifetime of its shared
 * fields are what the rest of the class relies on.
 */
public class CustomerStatisticsActivity extends AppCompatActivity {
    private static final String TAG = "CustomerStatisticsActiv";
    /**
     * Used in three places: creating the WeChat API, each registerApp call, and the userOpenId of
     * every share request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    Context mContext;
    TextView tv_customer_order_ratio, tv_total_customer_amount, tv_title_new_customer_amount, tv_title_customer_mini_today, tv_title_customer_has_coupon;
    RecyclerView rv_customer;
    /**
     * Row whose child view was last tapped; onActivityResult reads it later to know which customer
     * receives the chosen coupon, so it must still hold that row when CouponsManageActivity
     * returns.
     */
    CustomerMiniStatistics customerMiniStatistics;
    CustomerMiniAdapter customerMiniAdapter;
    SearchView searchView;
    /**
     * Null until regToWx runs in onCreate; wxShare depends on it being set by then.
     */
    private IWXAPI api;
    /**
     * Kept so onDestroy can unregister the same receiver instance that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;

    /**
     * Shared converter that also handles Timestamp fields, used for the summary dates, search
     * results, coupon JSON and the delivery entity; some callbacks below build a plain local Gson
     * instead.
     */
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())    //解析json中时间戳
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    /**
     * Page count from the latest list response; written by every loader.
     */
    int totalPage = 0;
    /**
     * Page index as last reported by pageable.pageNumber; a load-more request raises it first and
     * sends it as pageNum. Example: after a first page reporting 0, scrolling sets it to 1 and
     * asks for page 1.
     */
    int currentNumber = 0;
    /**
     * Negation of the response's last flag; the append callbacks read and clear it.
     */
    boolean isLoadMore = true;
    /**
     * Copy of the response's last flag; decides whether the adapter stops or re-arms load-more
     * after an append.
     */
    boolean isLastPage = true;

    /**
     * Creates an adapter so the field is not null before onCreate; initRV replaces it with the
     * instance that is actually bound to the list.
     */
    public CustomerStatisticsActivity() {
        customerMiniAdapter = new CustomerMiniAdapter(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Toolbar setup runs before the views are looked up because it only needs the toolbar and
        // the search item. findAllView must run before initRV and initTV, which use the found
        // views. regToWx runs last, and the WeChat row action that needs api can only be tapped
        // after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_statistics);
        mContext = this;

        initMtb();
        findAllView();
        initRV();
        // Both requests run at once and answer in any order; the summary fills the count views
        // while type 1 fills the list.
        getData();
        getCustomer(1);
        initTV();
        regToWx();
    }

    private void findAllView() {
        tv_customer_order_ratio = findViewById(R.id.tv_title_customer_order_ratio);
        tv_total_customer_amount = findViewById(R.id.tv_title_customer_amount);
        tv_title_new_customer_amount = findViewById(R.id.tv_title_new_customer_amount);
        tv_title_customer_mini_today = findViewById(R.id.tv_title_customer_mini_today);
        tv_title_customer_has_coupon = findViewById(R.id.tv_title_customer_has_coupon);
        rv_customer = findViewById(R.id.rv_detail);
    }

    /**
     * Replaces the default action bar with the layout's MaterialToolbar, wiring its back arrow, a
     * create-customer menu item and a search field.
     */
    private void initMtb() {
        //隐藏原来ActionBar
        getSupportActionBar().hide();

        MaterialToolbar mtb = findViewById(R.id.mtb);
        // 在MaterialToolbar中设置返回事件
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //设置创建客户菜单
        mtb.inflateMenu(R.menu.search);
        // Sets the same finish-on-back listener again; it overrides the one set above with
        // identical behaviour.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The search menu item must carry an AppCompat SearchView as its action view, since it is
        // cast and used at once below.
        MenuItem searchMenu = mtb.getMenu().findItem(R.id.search);
        mtb.getMenu();

        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the create item starts an activity, flagged as a new customer via
                // is_new_create; false is returned for every item.
                if (item.getItemId() == R.id.create) {
                    Intent intent = new Intent(mContext, CreateCustomerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_new_create", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                return false;
            }
        });

        //searchView设置
        searchView = (SearchView) searchMenu.getActionView();

        searchView.setSubmitButtonEnabled(true);//设置提交按钮
        searchView.setQueryHint("名字或手机号");

        initSearchView();
    }

    /**
     * Closing the search restores the unfiltered list (type 1); submitting a query replaces the
     * list with search results; typing alone sends nothing.
     */
    private void initSearchView() {
        //关闭searchView的事件监听
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getCustomer(1);
                return false;
            }
        });

        //search框的文字提交监听
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                queryCustomer(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }


    /**
     * Each count view reloads the list with its type code after resetting the paging fields to
     * their starting values. Going by the summary keys shown in each view, customerAmount maps to
     * type 1, newCustomerAmount to 4, customerAmountLoginToday to 3, and
     * customerAmountHoldCouponByAccountId to 2.
     */
    private void initTV() {
        tv_total_customer_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalPage = 0;
                currentNumber = 0;
                isLoadMore = true;
                isLastPage = true;

                getCustomer(1);

            }
        });

        tv_title_new_customer_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalPage = 0;
                currentNumber = 0;
                isLoadMore = true;
                isLastPage = true;

                getCustomer(4);
            }
        });

        tv_title_customer_mini_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalPage = 0;
                currentNumber = 0;
                isLoadMore = true;
                isLastPage = true;

                getCustomer(3);
            }
        });

        tv_title_customer_has_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalPage = 0;
                currentNumber = 0;
                isLoadMore = true;
                isLastPage = true;

                getCustomer(2);
            }
        });
    }

    /**
     * Requests today's summary, bounded by the day's begin and end values encoded with the shared
     * gson, and writes five labelled counts into the header views.
     */
    private void getData() {
        String url = Config.baseURL + "/api/customer/statisticsSummary";

        RequestBody requestBody = new FormBody.Builder()
                .add("timeStart", gson.toJson(DateTimeUtil.getCurrentDateBegin()))
                .add("timeEnd", gson.toJson(DateTimeUtil.getCurrentDateEnd()))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // A failed request is ignored, so the views keep their layout text.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, and this callback runs on an OkHttp worker
                // thread, so the views are updated only in the runOnUiThread block below.
                String responseText = response.body().string();

                Log.d(TAG, "onResponse: " + responseText);

                // Parsed untyped, so each value is whatever Gson produced for that JSON field and
                // is shown through string concatenation.
                Map<String, String> customerSummary = gson.fromJson(responseText, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_customer_order_ratio.setText("今日订单数量：" + customerSummary.get("saleOrderAmountToday") + "；其中会员订单数量：" + customerSummary.get("saleOrderWithCustomerToday"));
                        tv_title_customer_has_coupon.setText("持有优惠券的会员数量：" + customerSummary.get("customerAmountHoldCouponByAccountId"));
                        tv_total_customer_amount.setText("会员总数：" + customerSummary.get("customerAmount"));
                        tv_title_new_customer_amount.setText("今日新增：" + customerSummary.get("newCustomerAmount"));
                        tv_title_customer_mini_today.setText("今日使用小程序会员数量：" + customerSummary.get("customerAmountLoginToday"));
                    }
                });
            }
        });
    }

    /**
     * Binds a fresh adapter with a vertical layout and wires three listeners: child taps, row
     * long-presses and child long-presses.
     */
    private void initRV() {
        customerMiniAdapter = new CustomerMiniAdapter(null);
        rv_customer.setAdapter(customerMiniAdapter);
        rv_customer.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

        //设置事件监听
        customerMiniAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Stored before the switch so that the coupon-delivery result, arriving later in
                // onActivityResult, knows which customer was tapped.
                customerMiniStatistics = (CustomerMiniStatistics) adapter.getData().get(position);
                switch (view.getId()) {
                    // Both the phone text and the call button open the dialer with a tel: URI;
                    // ACTION_DIAL only fills in the number and needs no call permission.
                    case R.id.tv_customer_phone:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + ((CustomerMiniStatistics) adapter.getData().get(position)).getPhone()));
                        mContext.startActivity(intent);
                        break;

                    case R.id.tv_customer_coupons:
                        //调用优惠券界面显示含有优惠券记录
                        Intent intent1 = new Intent(CustomerStatisticsActivity.this, BrowseCouponReceiveActivity.class);
                        Bundle bundle1 = new Bundle();
                        // Type 2 asks the browse screen to list coupons held by the customer given
                        // in customerId.
                        bundle1.putInt("type", 2); //按照会员来搜素已持有优惠券情况
                        bundle1.putString("customerId", customerMiniStatistics.getId().toString());
                        intent1.putExtras(bundle1);
                        startActivity(intent1);
                        break;

                    case R.id.tv_call_customer:
                        Intent intent2 = new Intent(Intent.ACTION_DIAL);
                        intent2.setData(Uri.parse("tel:" + customerMiniStatistics.getPhone()));
                        startActivity(intent2);
                        break;


                    case R.id.tv_delivery_coupons:
                        //调用发放优惠券功能
                        Intent intent3 = new Intent(mContext, CouponsManageActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("customerId", customerMiniStatistics.getId().toString());
                        bundle3.putBoolean("isNewCreated", false);
                        intent3.putExtras(bundle3);
                        // Request code 100 is the one onActivityResult checks before reading the
                        // chosen coupon.
                        startActivityForResult(intent3, 100);
                        break;

                    case R.id.tv_weixin_customer:
                        // Shares this account's mini-program link; the URL built in wxShare
                        // carries the account id, not the tapped customer's id.
                        wxShare(1L);
                        break;

                    default:
                        break;
                }
            }
        });


        //设置长按事件监听,便于复制电话号
        customerMiniAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemLongClick: 长按");
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("label", ((CustomerMiniStatistics) adapter.getData().get(position)).getPhone());
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(mContext, "电话号码已复制", Toast.LENGTH_SHORT).show();

                return true;
            }
        });
        // The same copy on the phone child view; other child views return false and are not
        // consumed.
        customerMiniAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_customer_phone:
                        Log.d(TAG, "onItemLongClick: 长按");
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("label", ((CustomerMiniStatistics) adapter.getData().get(position)).getPhone());
                        clipboardManager.setPrimaryClip(mClipData);
                        Toast.makeText(mContext, "电话号码已复制", Toast.LENGTH_SHORT).show();

                        return true;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Loads the first page of the list for a type code, sending no pageNum, and replaces the
     * adapter's data. The response must be a JSON object holding content, pageable.pageNumber,
     * totalPages and last, or the parsing below throws.
     */
    private void getCustomer(int type) {
        String url = Config.baseURL + "/api/customer/customerStatistics";

        RequestBody requestBody = new FormBody.Builder()
                .add("type", Integer.toString(type))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Log.d(TAG, "onResponse: " + responseText);
                JsonObject responseJsonObj = (JsonObject) new JsonParser().parse(responseText);

                JsonArray resultArray = responseJsonObj.getAsJsonArray("content");


                // A plain local Gson shadows the shared field here, so the list items are read
                // without the Timestamp adapter.
                Gson gson = new Gson();

                List<CustomerMiniStatistics> customerMini = gson.fromJson(resultArray.toString(), new TypeToken<List<CustomerMiniStatistics>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + customerMini);

                JsonObject pageJsonObj = responseJsonObj.getAsJsonObject("pageable");

                totalPage = responseJsonObj.get("totalPages").getAsInt();


                currentNumber = pageJsonObj.get("pageNumber").getAsInt();


                // Both flags come from the same last value. Example: last=false gives isLoadMore
                // true and isLastPage false.
                isLoadMore = !responseJsonObj.get("last").getAsBoolean();

                isLastPage = responseJsonObj.get("last").getAsBoolean();


                // Rebinding on every first-page response captures this call's type, so later
                // scrolls keep paging through the list that was last loaded rather than a search.
                customerMiniAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {//加载更多
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;

                        loadMore(type);
                    }
                }, rv_customer);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // setNewData replaces the rows instead of appending, which is how a filter
                        // tap or a closed search clears the previous list.
                        customerMiniAdapter.setNewData(customerMini);
                        customerMiniAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }


    /**
     * Resets paging, then posts the search text and replaces the list with the first page of
     * matches, parsed the same way as getCustomer but with the shared gson.
     */
    private void queryCustomer(String query) {
        totalPage = 0;
        currentNumber = 0;
        isLoadMore = true;
        isLastPage = true;

        String url = Config.baseURL + "/api/customer/customerQuery";

        RequestBody requestBody = new FormBody.Builder()
                .add("query", query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Log.d(TAG, "onResponse: " + responseText);
                JsonObject responseJsonObj = (JsonObject) new JsonParser().parse(responseText);

                JsonArray resultArray = responseJsonObj.getAsJsonArray("content");


                List<CustomerMiniStatistics> customerMini = gson.fromJson(resultArray.toString(), new TypeToken<List<CustomerMiniStatistics>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + customerMini);

                JsonObject pageJsonObj = responseJsonObj.getAsJsonObject("pageable");

                totalPage = responseJsonObj.get("totalPages").getAsInt();


                currentNumber = pageJsonObj.get("pageNumber").getAsInt();


                isLoadMore = !responseJsonObj.get("last").getAsBoolean();

                isLastPage = responseJsonObj.get("last").getAsBoolean();


                // Binds paging to the search: scrolling further calls queryMore with the same
                // text. Example: after searching "13", the next scroll sends query "13" with
                // pageNum 1.
                customerMiniAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {//加载更多
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;

                        queryMore(query);
                    }
                }, rv_customer);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        customerMiniAdapter.setNewData(customerMini);
                        customerMiniAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Fetches the page at currentNumber (already incremented by the listener) for the given type
     * code and appends it. A transport failure goes to onLoadMoreFailed, which rolls the counter
     * back.
     */
    void loadMore(int type) {
        String url = Config.baseURL + "/api/customer/customerStatistics";


        RequestBody requestBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .add("type", Integer.toString(type))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                JsonObject responseJsonObj = (JsonObject) new JsonParser().parse(responseText);

                JsonArray resultArray = responseJsonObj.getAsJsonArray("content");

                totalPage = responseJsonObj.get("totalPages").getAsInt();

                JsonObject pageJsonObj = responseJsonObj.getAsJsonObject("pageable");

                // Overwrites the local counter with the page the server says it returned, so the
                // two stay in step after each append.
                currentNumber = pageJsonObj.get("pageNumber").getAsInt();

                isLoadMore = !responseJsonObj.get("last").getAsBoolean();

                isLastPage = responseJsonObj.get("last").getAsBoolean();

                Gson gson = new Gson();


                List<CustomerMiniStatistics> customerMini = gson.fromJson(resultArray.toString(), new TypeToken<List<CustomerMiniStatistics>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both branches append the page; the flag is only cleared when set.
                        if (isLoadMore) {
                            isLoadMore = false;
                            customerMiniAdapter.addData(customerMini);
                        } else {
                            customerMiniAdapter.addData(customerMini);
                        }

                        // On the last page, load-more is ended and the true argument asks the
                        // adapter to hide its end footer; otherwise loadMoreComplete re-arms it
                        // for the next scroll.
                        if (isLastPage) {
                            customerMiniAdapter.loadMoreEnd(true);
                        } else {
                            customerMiniAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Search counterpart of loadMore: sends pageNum with the query text, appends the matches, and
     * ends or re-arms load-more from the last flag.
     */
    void queryMore(String query) {
        String url = Config.baseURL + "/api/customer/customerQuery";

        RequestBody requestBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .add("query", query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                JsonObject responseJsonObj = (JsonObject) new JsonParser().parse(responseText);

                JsonArray resultArray = responseJsonObj.getAsJsonArray("content");

                totalPage = responseJsonObj.get("totalPages").getAsInt();

                JsonObject pageJsonObj = responseJsonObj.getAsJsonObject("pageable");

                currentNumber = pageJsonObj.get("pageNumber").getAsInt();

                isLoadMore = !responseJsonObj.get("last").getAsBoolean();

                isLastPage = responseJsonObj.get("last").getAsBoolean();


                List<CustomerMiniStatistics> customerMini = gson.fromJson(resultArray.toString(), new TypeToken<List<CustomerMiniStatistics>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isLoadMore) {
                            isLoadMore = false;
                            customerMiniAdapter.addData(customerMini);
                        } else {
                            customerMiniAdapter.addData(customerMini);
                        }

                        if (isLastPage) {
                            customerMiniAdapter.loadMoreEnd(true);
                        } else {
                            customerMiniAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches this account's mini-program link, appends type=2 and the account id, and sends it to
     * WeChat as a web page with a QR-code thumbnail of the same URL.
     */
    private void wxShare(final Long id) {
        //先获取自己的accountId，然后组合accountId形成url
        final String accountId = AllUserPermissionItem.getInstance().getAccount_id();

        String url = Config.baseURL + "/api/miniprogram/getAccountLink";

        // The token travels both as a form field and as the header; style_id is sent as 0.
        RequestBody requestBody = new FormBody.Builder()
                .add("jwtToken", MySharePreference.getToken())
                .add("style_id", 0 + "")
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson = new Gson();
                String responseText = response.body().string();
                Log.d(TAG, "onResponse: " + responseText);

                final Map<String, String> map = gson.fromJson(responseText, Map.class);
                Log.d(TAG, "onResponse: " + map.get("url_link"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a url_link of L gives L?type=2&id= followed by the account id
                        // captured before the request.
                        String url = map.get("url_link") + "?type=2&id=" + accountId;
                        Log.d(TAG, "run: " + url);

                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);


                        // The QR bitmap is recycled inside Bitmap2Bytes, so only the returned
                        // bytes are used afterwards.
                        byte[] bmp = Bitmap2Bytes(ZxingUtils.createQRCode(url, 300));

                        msg.title = "您有优惠券可以使用";
                        msg.description = "请点击浏览优惠券详情";

                        msg.thumbData = bmp;
                        final SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Current milliseconds give each request its own transaction tag.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = 0;
                        req.userOpenId = APP_ID;

                        // Runs on the UI thread inside runOnUiThread, after api was created in
                        // onCreate.
                        api.sendReq(req);   //分享到微信
                    }
                });
            }
        });
    }

    /**
     * Creates the WeChat API and registers the app id once now. It also registers it again each
     * time WeChat sends its refresh broadcast, for as long as this activity lives.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);

        //将应用的appId注册到微信（APP_ID）
        api.registerApp(APP_ID);

        //动态监听微信启动广播进行注册到微信
        registerReceiver(wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 读取压缩图片的转换Bitmap2Bytes
     */
    private static byte[] Bitmap2Bytes(Bitmap pBitmap) {
        // Encodes as JPEG at quality 100, then recycles the bitmap; callers must not touch the
        // bitmap after this returns.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        pBitmap.recycle();
        return baos.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the delivery screen (request 100) that came back with RESULT_OK are
        // handled; with RESULT_OK the returned intent is expected to carry chooseCoupons.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle1 = data.getExtras();

            String couponJson = bundle1.getString("chooseCoupons");
            CouponEntity couponEntity = gson.fromJson(couponJson, CouponEntity.class);
            Log.d(TAG, "onActivityResult: " + couponEntity);

            // The recipient is the row remembered at tap time, not one passed through the result
            // intent.
            showDeliverDlg(customerMiniStatistics, couponEntity);
        }
    }

    /**
     * Builds the receive record first, stamped with the current time and status 1, then asks for
     * confirmation. The timestamp therefore marks when the dialog opened, not when it was
     * confirmed.
     */
    private void showDeliverDlg(final CustomerMiniStatistics customer, final CouponEntity coupon) {

        final CouponReceiveEntity couponReceiveEntity = new CouponReceiveEntity();
        couponReceiveEntity.setAccountId(coupon.getAccountId());
        couponReceiveEntity.setCouponId(coupon.getId());
        couponReceiveEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
        couponReceiveEntity.setCustomerId(customer.getId());
        couponReceiveEntity.setStatus(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("发放优惠券");
        builder.setMessage("确认对用户 " + customer.getName() + " 发放满" + coupon.getMinSpend() + "元减" + coupon.getDiscount() + "元优惠券？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String url = Config.baseURL + "/api/coupons/deliver";

                RequestBody requestBody = new FormBody.Builder()
                        .add("couponReceiveEntity", gson.toJson(couponReceiveEntity))
                        .build();
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url)
                        .addHeader("jwtToken", MySharePreference.getToken())
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        Log.d(TAG, "onResponse: " + responseText);

                        // Success is shown only when result parses to 0; any other result, or a
                        // failed request, gives no feedback.
                        Map<String, String> result = gson.fromJson(responseText, Map.class);

                        if (Integer.parseInt(result.get("result")) == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "优惠券发放成功，请提醒用户登录小程序领取优惠券！");
                                }
                            });
                        }
                    }
                });
            }
        });


        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps cannot close it; only the two buttons
        // can.
        builder.setCancelable(false);
        builder.show();
    }

    /** A page that was not received: the counter steps back so a retry asks for the same page again. */
    private void onLoadMoreFailed() {
        // Runs on the UI thread, because the failure arrives on an OkHttp worker thread and
        // loadMoreFail updates the list footer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNumber--;
                customerMiniAdapter.loadMoreFail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in regToWx; leaving it registered past destroy would leak
        // the receiver.
        unregisterReceiver(wxReceiver);
    }
}
