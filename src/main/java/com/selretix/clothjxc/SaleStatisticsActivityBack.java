/*
 * Queries sales statistics. The user picks shops, a salesperson and a time range, and the button
 * posts these to the server's sale-statistics endpoint. The screen then shows the returned totals,
 * per-category rows and order list. The filters live in shopChoice, userEntity, timestamp_start
 * and timestamp_end: the dialogs, date pickers, spinner and salesperson-picker result write them,
 * and statistics() reads them. At start the shop list is fetched and every shop is preselected,
 * while the spinner's first selection fills in today's range. OkHttp callbacks run off the main
 * thread, so their view updates go through runOnUiThread.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaleStatisticsActivityBack extends AppCompatActivity {
    MaterialToolbar mtb;
    TextView tv_choose_shop, tv_shop, tv_choose_user, tv_user, tv_start_time, tv_end_time;
    TextView tv_orders_num, tv_units_number, tv_total_cost_price, tv_total_sale_price, tv_profit_rate;
    Button btn_statistics;
    Spinner spn_time_span;
    RecyclerView rv_order, rv_first;
    BrowseRetailOrderAdapter browseRetailOrderAdapter;
    StockStatisticsCategoryAdapter first;

    private static final String TAG = "SaleStatisticsActivity";
    Gson gson = new Gson();
    /**
     * myGson serializes Timestamp through TimestampTypeAdapter and is used for the time and user
     * form fields, while gson handles shop ids and every response.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    Context mContext = this;
    /**
     * Filled by getAllShop's reply on a background thread and empty until then, so chooseShop
     * offers nothing before the reply arrives.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems = new ArrayList<>();
    /**
     * The shops whose ids statistics() sends: all shops after loading, then either one shop or
     * all, depending on the last dialog choice.
     */
    ArrayList<ShopPermissionItem> shopChoice = new ArrayList<>();
    /**
     * Both stay null until the spinner or a date picker sets them. The spinner always sets both,
     * and each picker sets only its own bound.
     */
    Timestamp timestamp_start, timestamp_end;
    /**
     * Starts as an empty UserEntity. Choosing "全部" sets it to null, which myGson writes as JSON
     * null, and a picked employee replaces it in onActivityResult.
     */
    UserEntity userEntity = new UserEntity();
    /**
     * Latest server results, handed to the two list adapters in statistics().
     */
    ArrayList<StockStatistics> saleStatistics_first_category = new ArrayList<>();
    ArrayList<BrowseSaleOrder> browseSaleOrders = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findAllView must run first because every later init step uses the view fields. initRv
        // must run before any statistics reply can reach first and browseRetailOrderAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_statistics);

        findAllView();
        initMtb();
        initTv();
        initBtn();
        initSpn();
        initRv();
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

        tv_orders_num = findViewById(R.id.tv_orders_num);
        tv_units_number = findViewById(R.id.tv_units_number);
        tv_total_cost_price = findViewById(R.id.tv_total_cost_price);
        tv_total_sale_price = findViewById(R.id.tv_total_sale_price);
        tv_profit_rate = findViewById(R.id.tv_profit_rate);
        // These two views stay hidden; statistics() shows the sale amount through
        // tv_total_cost_price instead.
        tv_total_sale_price.setVisibility(View.GONE);
        tv_profit_rate.setVisibility(View.GONE);

        rv_first = findViewById(R.id.rv_first_category);
        rv_order = findViewById(R.id.rv_order);
    }

    private void initMtb() {
        // The MaterialToolbar takes the action bar's place, and its navigation icon closes the
        // screen.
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
            public void onClick(View v) {
                chooseShop();
            }
        });

        tv_choose_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseUserType();
            }
        });

        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date. Its month is zero-based (0 = January) and is
                // passed unchanged to DateTimeUtil.
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        // Only the start bound changes here; a later spinner selection overwrites
                        // both bounds.
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(year, month, dayOfMonth);
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE));
                dialog.show();
            }
        });

        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar ca = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        // The end bound comes from getHistoryDateEnd, while the start picker uses
                        // getHistoryDateBegin, for the same kind of picked date.
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(year, month, dayOfMonth);
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DATE));
                dialog.show();
            }
        });
    }

    private void chooseUserType() {
        CharSequence[] items = {"全部", "选择销售员"};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择销售员");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is "全部" and clears the salesperson filter; index 1 opens the employee
                // list.
                if (which == 0) {
                    tv_user.setText("销售员：全部");
                    userEntity = null;
                } else {
                    chooseUser();
                }
            }
        });
        builder.show();
    }

    private void chooseUser() {
        Intent intent = new Intent(mContext, EmployeeManageActivity.class);
        Bundle bundle = new Bundle();
        // isNewCreated=false is handed to EmployeeManageActivity. Its result returns to
        // onActivityResult under request code 100.
        bundle.putBoolean("isNewCreated", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    private void chooseShop() {
        // Until getAllShop's reply fills the list, tapping does nothing.
        if (shopPermissionItems == null || shopPermissionItems.size() == 0) return;
        // One slot per shop plus a final "全部" slot. With 3 shops, items has length 4, and index 3
        // means all shops.
        final CharSequence[] items = new CharSequence[shopPermissionItems.size() + 1];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            items[i] = shopPermissionItems.get(i).getShop_name();
        }
        items[items.length - 1] = "全部";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other index equals the shop's position in shopPermissionItems, because names
                // fill the array in list order.
                if (which == items.length - 1) {
                    shopChoice.clear();
                    // Selecting all re-adds the list's own items, so shopChoice matches the full
                    // shop list again.
                    for (ShopPermissionItem shopItem : shopPermissionItems) {
                        shopChoice.add(shopItem);
                    }
                    tv_shop.setText("所属店铺：全部店铺");
                } else {
                    shopChoice.clear();
                    // A single shop is stored as a copy made with the ShopPermissionItem copy
                    // constructor.
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                    tv_shop.setText("所属店铺：" + shopPermissionItems.get(which).getShop_name());
                }
            }
        });
        builder.show();
    }

    // 获取所有店铺
    private void getAllShop() {
        String url = Config.baseURL + "/api/user/get_shop";
        FormBody formBody = new FormBody.Builder().build();
        // POST with an empty form. The token from MySharePreference goes in the jwtToken header,
        // as in statistics().
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Map map = gson.fromJson(json, Map.class);
                // The "shops" field holds a JSON string, so it is parsed a second time into the
                // list. If the field is absent, Gson returns null and the method stops on the next
                // line.
                shopPermissionItems = gson.fromJson((String) map.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                if (shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: " + shopPermissionItems.toString());
                // Preselects every shop by adding copies to shopChoice, which matches the "全部店铺"
                // label set next.
                for (ShopPermissionItem shopItem : shopPermissionItems) {
                    shopChoice.add(new ShopPermissionItem(shopItem));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop.setText("所属店铺：全部店铺");
                    }
                });
            }
        });
    }

    private void initBtn() {
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statistics();
            }
        });
    }

    private void statistics() {
        ArrayList<Long> shopids = new ArrayList<>();
        // If the shops have not loaded yet, shopids stays empty and "[]" is sent.
        for (ShopPermissionItem shopItem : shopChoice) {
            shopids.add(shopItem.getShop_id());
        }
        String url = Config.baseURL + "/api/statistics/sale";
        // Form fields: shopids as a JSON array of ids, the two bounds through myGson's Timestamp
        // adapter, and user as a JSON object or null.
        FormBody formBody = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("time_start", myGson.toJson(timestamp_start))
                .add("time_end", myGson.toJson(timestamp_end))
                .add("user", myGson.toJson(userEntity))
                .build();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the views are only touched inside the
                // runOnUiThread block below.
                String json = response.body().string();
                Log.d(TAG, "onResponse: " + json);
                Map map = gson.fromJson(json, Map.class);
                // Each section is a JSON string nested in the reply. Without basicInfo the method
                // returns before any view update, so the previous results stay on screen.
                SaleBscInfo saleBscInfo = gson.fromJson((String) map.get("basicInfo"), SaleBscInfo.class);
                if (saleBscInfo == null) return;
                saleStatistics_first_category = gson.fromJson((String) map.get("categoryInfo"), new TypeToken<ArrayList<StockStatistics>>() {
                }.getType());
                browseSaleOrders = gson.fromJson((String) map.get("browseSaleOrders"), new TypeToken<ArrayList<BrowseSaleOrder>>() {
                }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_orders_num.setText("销售单数：" + saleBscInfo.getOrder_number());
                        // A null total amount is shown as "0" rather than "null".
                        tv_units_number.setText("销售件数：" + (saleBscInfo.getTotal_amount()==null? "0": saleBscInfo.getTotal_amount()));
                        tv_total_cost_price.setText("销售金额：" + TypeChange.DecimalToString(saleBscInfo.getSale_price()));
                        // Both lists are replaced wholesale by the newly parsed results.
                        first.setNewData(saleStatistics_first_category);
                        browseRetailOrderAdapter.setNewData(browseSaleOrders);
                    }
                });
            }
        });
    }

    private void initSpn() {
        // Positions 0, 1 and 2 map to today, this month and this year in the switch below.
        String[] items = {"今天", "当月", "今年"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, items);
        spn_time_span.setAdapter(adapter);
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);
                switch (position) {
                    case 0:
                        // 今天
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        timestamp_start = DateTimeUtil.getCurrentDateBegin();
                        timestamp_end = DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1:
                        // 当月
                        Map firstOfMonth = DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        Map lastOfMonth = DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间：" + firstOfMonth.get("string"));
                        tv_end_time.setText("结束时间：" + lastOfMonth.get("string"));
                        timestamp_start = (Timestamp) firstOfMonth.get("timestamp");
                        timestamp_end = (Timestamp) lastOfMonth.get("timestamp");
                        break;
                    case 2:
                        // 今年
                        Map currYearFirst = DateTimeUtil.getCurrYearFirst();
                        Map currYearLast = DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间：" + currYearFirst.get("string"));
                        tv_end_time.setText("结束时间：" + currYearLast.get("string"));
                        timestamp_start = (Timestamp) currYearFirst.get("timestamp");
                        timestamp_end = (Timestamp) currYearLast.get("timestamp");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initRv() {
        // 第一分类
        first = new StockStatisticsCategoryAdapter(null);
        rv_first.setAdapter(first);
        rv_first.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_first.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // A header row inflated from item_stock_category is added once, above the category rows.
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_stock_category, null);
        first.addHeaderView(header);

        // 销售单
        browseRetailOrderAdapter = new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order, null);
        rv_order.setAdapter(browseRetailOrderAdapter);
        rv_order.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_order.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        // Only the shop list is loaded at start; no statistics request is made until the button is
        // pressed.
        getAllShop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 from chooseUser with RESULT_OK is handled; a cancelled pick keeps
        // the previous userEntity.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The "user" extra holds the employee as UserEntity JSON. The label then shows the
            // name followed directly by the phone, with no separator.
            String userjson = data.getExtras().getString("user");
            userEntity = gson.fromJson(userjson, UserEntity.class);
            Log.d(TAG, "onActivityResult: " + userEntity.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_user.setText("销售员：" + userEntity.getUserName() + userEntity.getPhone());
                }
            });
        }
    }
}
