/*
 * Runs a sales statistics screen: the user picks shops, a salesperson and a time range, and one
 * button press then sends two authenticated POST requests. One request returns summary totals and
 * per-category figures, and the other returns a paged list of retail orders. The shop options come
 * from a request started in onCreate. The chosen shops live in shopChoice, the salesperson in
 * userEntity and the range in timestamp_start and timestamp_end, and every request reads these
 * shared fields. OkHttp callbacks parse the replies off the UI thread and post view updates back
 * to it, and further order pages arrive through the list adapter's load-more hook.
 */
package com.selretix.clothjxc;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.SaleBscInfo;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.retail.BrowseRetailOrderAdapter;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.stockstatistics.StockStatisticsCategoryAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaleStatisticsActivityBack2 extends AppCompatActivity {


    private static final String TAG = "SaleStatisticsActivity";

    /**
     * rv_first lists the per-category sale figures under a header row, and rv_order lists the
     * retail orders in the chosen range.
     */
    RecyclerView rv_first, rv_order;

    /**
     * Created once in initRv with no data, and statistics1 swaps its list on each reply, so initRv
     * must run before the first statistics press.
     */
    StockStatisticsCategoryAdapter first;

    /**
     * Stays null until the first order list arrives; each statistics2 reply builds a fresh one,
     * and loadMore then adds pages to it.
     */
    BrowseRetailOrderAdapter browseRetailOrderAdapter;

    //初始化视图
    MaterialToolbar mtb;
    /**
     * Offers today, this month or this year, and any pick overwrites dates set earlier through the
     * date pickers.
     */
    Spinner spn_time_span;
    TextView tv_choose_shop,  tv_start_time, tv_end_time, tv_choose_user;
    TextView tv_shop, tv_user, tv_orders_num, tv_units_number, tv_total_cost_price, tv_total_sale_price, tv_profit_rate;
    Button btn_statistics;
    /**
     * Plain Gson parses every reply and encodes the shop ids.
     */
    Gson gson = new Gson();
    /**
     * Encodes the time bounds and the salesperson, writing Timestamp through TimestampTypeAdapter
     * and other dates in the yyyy-MM-dd HH:mm:ss pattern.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    Context mContext = this;
    /**
     * Holds every shop that getAllShop receives, and chooseShop offers no dialog while this list
     * is null or empty.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems = new ArrayList<>();
    /**
     * Holds the shops that statistics1, statistics2 and loadMore filter by; it starts as all
     * shops, and each dialog choice clears and refills it.
     */
    ArrayList<ShopPermissionItem> shopChoice = new ArrayList<>();
    /**
     * Salesperson filter: an empty entity until a choice is made, null after picking all,
     * otherwise the user returned by the employee screen.
     */
    UserEntity userEntity = new UserEntity();

    //数据源
    ArrayList<StockStatistics> saleStatistics_first_category = new ArrayList<>();//大类的数据
    ArrayList<BrowseSaleOrder> browseSaleOrders = new ArrayList<>();
    //开始时间  结束时间
    Timestamp timestamp_start, timestamp_end;
    //当前加载的页数
    int totalPage = 0;//总页数
    /**
     * Page index last reported under pageable.pageNumber; onLoadMoreRequested raises it before
     * loadMore sends it as pageNum, and a failed load lowers it again.
     */
    int currentNumber = 0;//当前
    /**
     * Both flags are set as opposites from the reply's last field, so isLoadMore is true while
     * more pages remain and isLastPage is true once the list has ended.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_statistics);
        //视图
        findAllView();
        initMtb();
        initTv();
        initBtn();
        initSpn();
        initRv();
        //数据
        initData();

    }

    private void findAllView() {
        mtb = findViewById(R.id.mtb);

        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_shop = findViewById(R.id.tv_shop);

        tv_choose_user = findViewById(R.id.tv_choose_user);
        tv_user = findViewById(R.id.tv_user);

        spn_time_span = findViewById(R.id.spn_time);

        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        btn_statistics = findViewById(R.id.btn_statistics);


        //基本信息
        tv_orders_num = findViewById(R.id.tv_orders_num);
        tv_units_number = findViewById(R.id.tv_units_number);
        tv_total_cost_price = findViewById(R.id.tv_total_cost_price);
        tv_total_sale_price = findViewById(R.id.tv_total_sale_price);
        // The total sale price and profit rate rows stay hidden; statistics1 fills only the order
        // count, unit count and amount rows.
        tv_total_sale_price.setVisibility(View.GONE);
        tv_profit_rate = findViewById(R.id.tv_profit_rate);
        tv_profit_rate.setVisibility(View.GONE);

        rv_first = findViewById(R.id.rv_first_category);

        rv_order = findViewById(R.id.rv_order);

    }

    private void initMtb() {
        // The layout brings its own MaterialToolbar, so the theme's action bar is hidden and the
        // toolbar's navigation icon closes the screen.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            finish();
            }
        });
    }

    private void initTv() {
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            //主要是选择店铺
                chooseShop();
            }
        });

        tv_choose_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择经手人
                chooseUserType();
            }
        });


        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today; i1 is the zero-based month the picker reports, passed
                // unchanged to DateTimeUtil, and getHistoryDateBegin's result is what the requests
                // send as time_start.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrHistoryDate(i, i1, i2));
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(i, i1, i2);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start picker but stores getHistoryDateEnd's result, which the
                // requests send as time_end.
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrHistoryDate(i, i1, i2));
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(i, i1, i2);

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    //选择销售员  有2个选项 全部    选择销售员
    private void chooseUserType() {
        // Index 0 sets the filter to all salespeople, and index 1 opens the employee list to pick
        // one.
        CharSequence[] items = new CharSequence[]{"全部", "选择销售员"};
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
        materialAlertDialogBuilder.setTitle("选择销售员");
        materialAlertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    //全部
                    tv_user.setText("销售员：全部");
                    // A null entity is how the requests express all salespeople: myGson writes it
                    // as the JSON literal null in the user field.
                    userEntity = null;
                } else {
                    //选择销售员
                    chooseUser();
                }
            }
        });
        materialAlertDialogBuilder.show();
    }

    private void chooseUser() {
        // Opens the employee list with isNewCreated false and waits on request code 100, which
        // onActivityResult matches to read back the picked user.
        Intent intent = new Intent(mContext, EmployeeManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewCreated", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the salesperson request is handled, so any other code or a
        // cancel leaves the current filter as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //数据是用户
            String json = data.getExtras().getString("user");
            userEntity = gson.fromJson(json, UserEntity.class);
            Log.d(TAG, "onActivityResult: " + userEntity.toString());
            // onActivityResult already runs on the UI thread, so this runnable executes at once;
            // the label joins name and phone with no separator.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_user.setText("销售员：" + userEntity.getUserName() + userEntity.getPhone());
                }
            });

        }
    }

    //选择店铺
    private void chooseShop() {
        // Until getAllShop has stored a list, a tap does nothing, so no empty dialog appears.
        if (shopPermissionItems == null || shopPermissionItems.size() == 0) {
            return;
        }
        // One slot per shop plus a trailing all-shops entry: with 3 shops, items has length 4, and
        // which == 3 selects all.
        CharSequence[] items = new CharSequence[shopPermissionItems.size() + 1];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            items[i] = shopPermissionItems.get(i).getShop_name();
        }
        items[items.length - 1] = "全部";
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
        materialAlertDialogBuilder.setTitle("选择店铺");
        materialAlertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == items.length - 1) {
                    //全部  就是所有商店的权限全拿过来
                    shopChoice.clear();
                    for (ShopPermissionItem item : shopPermissionItems) {
                        shopChoice.add(item);
                    }
                    tv_shop.setText("所属店铺：全部店铺");
                } else {
                    //具体某个店铺
                    shopChoice.clear();
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                    tv_shop.setText("所属店铺：" + shopPermissionItems.get(which).getShop_name());

                }

            }
        });


        materialAlertDialogBuilder.show();

    }

    private void getAllShop() {
        //获取所有商店
        String url = Config.baseURL + "/api/user/get_shop";
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // On a network failure nothing is stored, so chooseShop stays inert and statistics
        // requests carry an empty shop list.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // The shops value is itself a JSON string inside the reply object, so it is cast
                // to String and parsed a second time into the list.
                Map map = gson.fromJson(string, Map.class);
                String shops = (String) map.get("shops");

                shopPermissionItems = gson.fromJson(shops, new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                // A missing shops value leaves the field null, which chooseShop checks for, and
                // this return also leaves shopChoice unfilled.
                if (shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: " + shopPermissionItems.toString());

                // Seeds the filter with every shop to match the label set below, so a statistics
                // press without opening the dialog covers all shops.
                for (ShopPermissionItem item : shopPermissionItems) {
                    shopChoice.add(new ShopPermissionItem(item));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop.setText("所属店铺：" + "全部店铺");
                    }
                });

            }
        });

    }

    private void initBtn() {
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both requests read the same filter fields and run at the same time; their
                // replies may arrive in either order and update separate views.
                statistics1();
                statistics2();
            }
        });


    }


    private void statistics1() {
        //经营统计信息1
        ArrayList ids = new ArrayList<>();
        for (ShopPermissionItem item : shopChoice) {
            ids.add(item.getShop_id());
        }
        //调用接口
        String url = Config.baseURL + "/api/statistics/sale";
        FormBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(ids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end", myGson.toJson(timestamp_end))
                .add("user", myGson.toJson(userEntity))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.d(TAG, "onResponse: " + string);
                Map map = gson.fromJson(string, Map.class);
                // basicInfo and categoryInfo arrive as JSON strings nested in the reply and are
                // parsed again; if basicInfo is absent, the screen keeps its previous figures.
                String info = (String) map.get("basicInfo");
                SaleBscInfo saleBscInfo = gson.fromJson(info, SaleBscInfo.class);
                if (saleBscInfo == null) return;
                saleStatistics_first_category = gson.fromJson((String) map.get("categoryInfo"), new TypeToken<ArrayList<StockStatistics>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_orders_num.setText("销售单数：" + saleBscInfo.getOrder_number());
                        // A null unit total shows as 0, and the amount is formatted through
                        // TypeChange.DecimalToString.
                        tv_units_number.setText("销售件数：" + (saleBscInfo.getTotal_amount() == null ? "0" : saleBscInfo.getTotal_amount()));
                        tv_total_cost_price.setText("销售金额：" + TypeChange.DecimalToString(saleBscInfo.getSale_price()));
                        // setNewData replaces the category rows below the header added in initRv.
                        first.setNewData(saleStatistics_first_category);

                    }
                });
            }
        });

    }

    private void statistics2() {
        ArrayList ids = new ArrayList<>();
        for (ShopPermissionItem item : shopChoice) {
            ids.add(item.getShop_id());
        }
        //调用接口
        String url = Config.baseURL + "/api/retailOrder/browseByTime";
        // Sends the same filter fields as statistics1; unlike loadMore it sends no pageNum.
        FormBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(ids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end", myGson.toJson(timestamp_end))
                .add("user", myGson.toJson(userEntity))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.d(TAG, "onResponse: " + string);

                // The reply is a page object: content holds the orders, totalPages the page count,
                // pageable.pageNumber this page's index and last whether it is the final page.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(string);
                JsonArray content = jsonObject.getAsJsonArray("content");
                List<BrowseSaleOrder> browseOrders = gson.fromJson(content.toString(), new TypeToken<List<BrowseSaleOrder>>() {
                }.getType());

                Log.d(TAG, "onResponse: " + browseOrders);
                JsonObject jsonObject1 = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = jsonObject1.get("pageNumber").getAsInt();

                // A new adapter is built for each press, which drops earlier pages and load-more
                // state; loadMore later adds pages to this adapter.
                browseRetailOrderAdapter = new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order, browseOrders);
                //为每个item中的btn设置点击事件
                browseRetailOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                        switch (view.getId()) {
                            case R.id.btn_browse:
                                //跳转到查看界面
                                Log.d(TAG, "onItemChildClick: 查看");
                                // Passes the tapped order as JSON under browseSaleOrder, with
                                // isNewCreated false, to RetailActivity.
                                Intent intent = new Intent(mContext, RetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("browseSaleOrder", gson.toJson(adapter.getData().get(position)));
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                Log.d(TAG, "onItemChildClick: 删除");
                                break;
                        }
                    }
                });

                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                // The listener is bound to rv_order; when the list end is reached it raises
                // currentNumber before loadMore, so the request asks for the next page.
                browseRetailOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //加载更多
                        currentNumber = currentNumber + 1;
                        loadMore();

                    }
                }, rv_order);

                // The view work is posted to the UI thread because OkHttp delivers onResponse on a
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_order.setAdapter(browseRetailOrderAdapter);
                        rv_order.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        rv_order.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                        rv_order.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    }
                });
            }
        });
    }



    /**
     * Fetches the page named by currentNumber with the same filter fields as statistics2 and adds
     * it to the current order adapter.
     */
    void loadMore() {
        ArrayList ids = new ArrayList<>();
        for (ShopPermissionItem item : shopChoice) {
            ids.add(item.getShop_id());
        }
        //调用接口
        String url = Config.baseURL + "/api/retailOrder/browseByTime";
        FormBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(ids))
                .add("pageNum", currentNumber + "")
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end", myGson.toJson(timestamp_end))
                .add("user", myGson.toJson(userEntity))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure moves currentNumber back so a retry asks for the same page,
                // and marks the adapter's load as failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber = currentNumber - 1;
                        browseRetailOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(string);
                JsonArray content = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject jsonObject1 = jsonObject.getAsJsonObject("pageable");
                // The server's page index replaces the value raised locally, keeping the two in
                // step.
                currentNumber = jsonObject1.get("pageNumber").getAsInt();

                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                List<BrowseSaleOrder> browseSaleOrders = gson.fromJson(content.toString(), new TypeToken<List<BrowseSaleOrder>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the new page to the adapter's existing data; only
                        // the first clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        } else {
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }

                        // On the last page, loadMoreEnd(true) stops further load requests and
                        // hides the end view; otherwise loadMoreComplete lets the next scroll to
                        // the end trigger again.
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


    private void initSpn() {
        String[] time_span = new String[]{"今天", "当月", "今年"};
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, time_span);
        spn_time_span.setAdapter(arrayAdapter);

        // A spinner reports its first selection once it is laid out, so the range starts as today
        // with no user action.
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //i 表示 下标  当集成时间时  0今天 1当月 2今年
                Log.d(TAG, "onItemSelected: " + i);
                switch (i) {
                    case 0:
                        //今天
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));

                        timestamp_start = DateTimeUtil.getCurrentDateBegin();
                        timestamp_end = DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1:
                        //当月
                        Map monthFirst = DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        Map monthLast = DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间：" + monthFirst.get("string"));
                        tv_end_time.setText("结束时间：" + monthLast.get("string"));
                        timestamp_start = (Timestamp) monthFirst.get("timestamp");
                        timestamp_end = (Timestamp) monthLast.get("timestamp");

                        break;
                    case 2:
                        //今年
                        Map yearFirst = DateTimeUtil.getCurrYearFirst();
                        Map yearLast = DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间：" + yearFirst.get("string"));
                        tv_end_time.setText("结束时间：" + yearLast.get("string"));
                        timestamp_start = (Timestamp) yearFirst.get("timestamp");
                        timestamp_end = (Timestamp) yearLast.get("timestamp");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

    }

    private void initRv() {
        // Starts with no rows, and the header inflated below is added before any category data
        // arrives.
        first = new StockStatisticsCategoryAdapter(null);
        rv_first.setAdapter(first);
        rv_first.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_first.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        View header_stock_category = LayoutInflater.from(mContext).inflate(R.layout.item_stock_category, null);

        first.addHeaderView(header_stock_category);
    }

    private void initData() {
        // Only the shop list is loaded up front; the statistics wait for the button.
        getAllShop();
    }
}
