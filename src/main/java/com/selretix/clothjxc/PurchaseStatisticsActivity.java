/*
 * Lets the user pick shops, a supplier and a date range, posts them to the purchase statistics
 * endpoint, and shows order totals, per-category rows and the matching purchase orders. onCreate
 * binds the views, wires the listeners and adapters, then fetches the shop list; that response
 * fills shopPermissionItems and preselects every shop into shopChoice. Dialogs, the spinner and
 * the supplier screen change shopChoice, the two timestamps and supplierEntity, and statistics()
 * reads all three when it sends the request. OkHttp callbacks run off the main thread, so every
 * view update is posted through runOnUiThread. A supplier is chosen in BrowseSupplierActivity and
 * comes back through onActivityResult with request code 200.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PrchsOdrBscInfo;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.profitstatistics.ProfitStatisticsCategoryAdapter;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrderAdapter;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.stockstatistics.StockStatisticsCategoryAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PurchaseStatisticsActivity extends AppCompatActivity {
    private static final String TAG = "PurchaseStatisticsActiv";
    MaterialToolbar mtb;
    TextView tv_choose_shop, tv_shop, tv_choose_supplier, tv_supplier, tv_start_time, tv_end_time, tv_orders_num,
    tv_units_number, tv_total_cost_price, tv_total_sale_price, tv_profit_rate;
    Button btn_statistics;
    RecyclerView rv_first_category, rv_order;
    Spinner spn_time_span;

    // 时间戳
    Timestamp timestamp_start, timestamp_end;

    /**
     * Shows the per-category rows from the "categoryInfo" section of the statistics response,
     * below a header row added in initRv.
     */
    ProfitStatisticsCategoryAdapter first;
    StockStatisticsCategoryAdapter second;
    BrowsePurchaseOrderAdapter browsePurchaseOrderAdapter;

    /**
     * Parses every response, serializes the shop id list for the request, and serializes an order
     * before it is passed to the order screen.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Registers TimestampTypeAdapter for Timestamp, so the time bounds and the supplier object in
     * the statistics request are written through that adapter rather than Gson's default date
     * handling.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).
            setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    Gson gson1 = new Gson();

    Context mContext;
    // 店铺列表
    ArrayList<ShopPermissionItem> shopPermissionItems;
    // 用户选择的店铺
    ArrayList<ShopPermissionItem> shopChoice;

    // 供应商
    SupplierEntity supplierEntity;
    // 库存统计列表
    ArrayList<StockStatistics> stockStatistics_first_category, stockStatistics_second_category;

    // 采购单列表
    ArrayList<BrowsePurchaseOrder> browsePurchaseOrders;

    /**
     * The lists are created here, so listeners that fire before the shop response arrives iterate
     * empty lists rather than null. supplierEntity starts as an empty object rather than null, so
     * a request sent before any supplier choice carries that empty object, while choosing "全部"
     * later sets it to null. mContext is only used from listeners and onCreate, after the Activity
     * is attached.
     */
    public PurchaseStatisticsActivity() {
        this.mContext = this;
        this.shopPermissionItems = new ArrayList<>();
        this.shopChoice = new ArrayList<>();
        this.supplierEntity = new SupplierEntity();
        this.stockStatistics_first_category = new ArrayList<>();
        this.stockStatistics_second_category = new ArrayList<>();
        this.browsePurchaseOrders = new ArrayList<>();
    }

    /**
     * findAllView must run before the init methods because they use the view fields. initRv must
     * run before any statistics response arrives, because that callback calls first.setNewData.
     * initData comes last because it starts the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_statistics);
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
        tv_choose_supplier = findViewById(R.id.tv_choose_supplier);
        tv_supplier = findViewById(R.id.tv_supplier);
        spn_time_span = findViewById(R.id.spn_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        btn_statistics = findViewById(R.id.btn_statistics);

        tv_orders_num = findViewById(R.id.tv_orders_num);
        tv_units_number = findViewById(R.id.tv_units_number);
        tv_total_cost_price = findViewById(R.id.tv_total_cost_price);
        tv_total_sale_price = findViewById(R.id.tv_total_sale_price);
        tv_profit_rate = findViewById(R.id.tv_profit_rate);

        rv_first_category = findViewById(R.id.rv_first_category);
        rv_order = findViewById(R.id.rv_order);
    }

    private void initMtb() {
        // Hides the theme's action bar so that only the layout's mtb toolbar is shown; its
        // navigation button closes the screen.
        getSupportActionBar().hide();
        // 后退按钮
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 选择店铺、供应商和时间，设置监听器
    private void initTv() {
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseShop();
            }
        });

        tv_choose_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSupplierType();
            }
        });

        // Both pickers open on today's date. The month they report is 0-based, as in Calendar, and
        // is passed unchanged to DateTimeUtil. A picked date overrides whatever the spinner last
        // set for that bound.
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        // The start bound comes from getHistoryDateBegin and the end bound from
                        // getHistoryDateEnd, so the two pickers use different helpers even for the
                        // same day.
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });
    }

    // 选择店铺
    private void chooseShop() {
        // Until the shop request succeeds, the list is empty, or null if the response had no
        // "shops" entry, and tapping does nothing.
        if (shopPermissionItems == null || shopPermissionItems.size() == 0) {
            return;
        }

        // The array has one slot more than the shop list, and the last slot holds "全部". With 3
        // shops the length is 4, indices 0–2 are shop names and index 3 selects all shops.
        CharSequence[] charSequences = new CharSequence[shopPermissionItems.size() + 1];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            charSequences[i] = shopPermissionItems.get(i).getShop_name();
        }
        charSequences[charSequences.length - 1] = "全部";

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(charSequences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both branches clear shopChoice first, so a new pick replaces the old selection
                // instead of adding to it.
                if (which == charSequences.length - 1) {
                    shopChoice.clear();
                    for (ShopPermissionItem item : shopPermissionItems) {
                        shopChoice.add(item);
                    }
                    tv_shop.setText("所属店铺：全部店铺");
                }
                else {
                    shopChoice.clear();
                    // A single choice keeps exactly one entry, built with the ShopPermissionItem
                    // constructor from the picked item at the same index as its name.
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                    tv_shop.setText("所属店铺：" + shopPermissionItems.get(which).getShop_name());
                }
            }
        });
        builder.show();
    }

    // 请求店铺列表
    private void getAllShop() {
        // Sends an empty form POST that carries only the jwtToken header. onFailure is empty, so
        // on a network error the shop list stays empty and the shop dialog never opens.
        String url = Config.baseURL + "/api/user/get_shop";
        RequestBody body = new FormBody.Builder().build();
        final Request request = new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String responseData = response.body().string();
                Map map = gson.fromJson(responseData, Map.class);
                // "shops" is itself a JSON string nested inside the outer JSON object, hence the
                // cast to String and the second parse. shopPermissionItems is reassigned on the
                // OkHttp thread.
                shopPermissionItems = gson.fromJson((String) map.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());
                if (shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: " + shopPermissionItems.toString());
                for (ShopPermissionItem item : shopPermissionItems) {
                    // shopChoice is appended to here, not cleared. The default selection is
                    // therefore every shop, which matches the "全部店铺" label set next.
                    shopChoice.add(new ShopPermissionItem(item));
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

    // 选择供应商类型
    private void chooseSupplierType() {
        // Index 0 means all suppliers and sets supplierEntity to null, which myGson sends as JSON
        // null. Index 1 opens the supplier list.
        final CharSequence[] charSequences = {"全部", "选择供应商"};
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择供应商");
        builder.setItems(charSequences, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    tv_supplier.setText("供应商：全部");
                    supplierEntity = null;
                }
                else {
                    chooseSupplier();
                }
            }
        });
        builder.show();
    }

    // 选择某个供应商
    private void chooseSupplier() {
        Intent intent = new Intent(mContext, BrowseSupplierActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id", 921);
        intent.putExtras(bundle);
        // Request code 200 is the value onActivityResult checks before it reads the returned
        // supplier.
        startActivityForResult(intent, 200);
    }


    // 初始化统计搜索按钮
    private void initBtn() {
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statistics();
            }
        });
    }

    // 统计，发送请求
    private void statistics() {
        // Builds a JSON array of the selected shop ids. If no shop list has loaded, shopChoice is
        // empty and the request sends "[]".
        ArrayList shopids = new ArrayList<>();
        for (ShopPermissionItem item : shopChoice) {
            shopids.add(item.getShop_id());
        }

        String url = Config.baseURL + "/api/statistics/purchase";
        // If neither the spinner nor a picker has set a bound, that timestamp is null and is sent
        // as "null".
        RequestBody body = new FormBody.Builder()
                .add("shopids", gson.toJson(shopids))
                .add("time_start", myGson.toJson(timestamp_start))
                .add("time_end", myGson.toJson(timestamp_end))
                .add("supplier", myGson.toJson(supplierEntity))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                // Each section of the response is a JSON string inside the outer object. Each is
                // cast to String and parsed again into its own type.
                Map map = gson.fromJson(responseData, Map.class);
                PrchsOdrBscInfo prchsOdrBscInfo = gson.fromJson((String) map.get("basicInfo"), PrchsOdrBscInfo.class);
                stockStatistics_first_category = gson.fromJson((String) map.get("categoryInfo"), new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                browsePurchaseOrders = gson.fromJson((String) map.get("browsePurchaseOrder"), new TypeToken<ArrayList<BrowsePurchaseOrder>>(){}.getType());

                // The tag-price total is the sum of sale_price over the category rows. It is not
                // taken from basicInfo, whereas the cost comes from basicInfo.
                BigDecimal total_sale_price = BigDecimal.ZERO;
                for (StockStatistics stockStatistics : stockStatistics_first_category) {
                    total_sale_price = total_sale_price.add(stockStatistics.getSale_price());
                }

                String profit_rate;
                // This guard avoids dividing by a zero total when there are no category rows.
                if (total_sale_price.equals(BigDecimal.ZERO)) {
                    profit_rate = "0%";
                }
                else {
                    // Computes (sale − cost) / sale, rounded half-up to 3 decimals, then
                    // multiplies by 100. For example, sale 200 and cost 150 give 50 / 200 = 0.250,
                    // then 25.000, which DecimalToString formats before "%" is added.
                    profit_rate = TypeChange.DecimalToString(total_sale_price.subtract(prchsOdrBscInfo.getCost_price())
                    .divide(total_sale_price, 3, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100))) + "%";
                }

                // Copies into effectively final locals because the anonymous Runnable below cannot
                // capture a reassigned variable.
                BigDecimal finalTotal_sale_price = total_sale_price;
                String finalProfit_rate = profit_rate;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_orders_num.setText("进货单数：" + prchsOdrBscInfo.getOrder_number());
                        // A null total_amount is shown as "0" instead of "null".
                        tv_units_number.setText("进货件数：" + (prchsOdrBscInfo.getTotal_amount() == null ? "0" : prchsOdrBscInfo.getTotal_amount()));
                        tv_total_cost_price.setText("成本价：" + TypeChange.DecimalToString(prchsOdrBscInfo.getCost_price()));
                        tv_total_sale_price.setText("吊牌价：" + TypeChange.DecimalToString(finalTotal_sale_price));
                        tv_profit_rate.setText("预期利润率：" + finalProfit_rate);

                        // Both adapters receive the freshly parsed lists, replacing the previous
                        // results entirely.
                        first.setNewData(stockStatistics_first_category);
                        browsePurchaseOrderAdapter.setNewData(browsePurchaseOrders);
                    }
                });
            }
        });
    }

    /**
     * Each span sets both label texts and both timestamps, so whichever span is chosen also
     * overrides dates picked earlier.
     */
    private void initSpn() {
        String[] timeSpan = {"今天", "当月", "今年"};
        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.support_simple_spinner_dropdown_item, timeSpan);
        spn_time_span.setAdapter(arrayAdapter);
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);
                switch (position) {
                    case 0:
                        // For "today" the labels show the current moment formatted by
                        // getStrTimeStamp. The bounds sent to the server come from
                        // getCurrentDateBegin and getCurrentDateEnd instead.
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        timestamp_start = DateTimeUtil.getCurrentDateBegin();
                        timestamp_end = DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1: {
                        // The month and year helpers return a Map holding a display text under
                        // "string" and the bound under "timestamp". Those keys must match what
                        // DateTimeUtil puts in the Map, or the casts below yield null.
                        Map map_start = DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        Map map_end = DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间：" + map_start.get("string"));
                        tv_end_time.setText("结束时间：" + map_end.get("string"));
                        timestamp_start = (Timestamp) map_start.get("timestamp");
                        timestamp_end = (Timestamp) map_end.get("timestamp");
                        break;
                    }
                    case 2: {
                        Map map_start = DateTimeUtil.getCurrYearFirst();
                        Map map_end = DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间：" + map_start.get("string"));
                        tv_end_time.setText("结束时间：" + map_end.get("string"));
                        timestamp_start = (Timestamp) map_start.get("timestamp");
                        timestamp_end = (Timestamp) map_end.get("timestamp");
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initRv() {
        // 初始化 rv
        first = new ProfitStatisticsCategoryAdapter(null);
        rv_first_category.setAdapter(first);
        rv_first_category.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The inflated item_profit_category layout serves as the column header above the category
        // rows. Inflating with a null parent means the root view's layout params are not applied
        // from a parent.
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_profit_category, null);
        first.addHeaderView(header);

        browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(R.layout.item_browse_purchase_order, null);
        browsePurchaseOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the btn_browse child is handled, and other child ids fall through. Because
                // this adapter has no header, position indexes browsePurchaseOrders, the list last
                // given to setNewData.
                switch (view.getId()) {
                    case R.id.btn_browse:
                        Log.d(TAG, "onItemChildClick: 查看");
                        Intent intent = new Intent(mContext, PurchaseOrderCreateActivity.class);
                        Bundle bundle = new Bundle();
                        // The selected order is passed as JSON, with isNewCreated set to false so
                        // that PurchaseOrderCreateActivity opens it as an existing order.
                        bundle.putString("browsePurchaseOrder", gson.toJson(browsePurchaseOrders.get(position)));
                        bundle.putBoolean("isNewCreated", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });

        rv_order.setAdapter(browsePurchaseOrderAdapter);
        rv_order.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_order.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }


    private void initData() {
        // Only the shop list is loaded at start-up. Statistics are fetched only when
        // btn_statistics is tapped.
        getAllShop();
    }

    // 接受从 BrowseSupplierActivity 返回的供应商对象
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the supplier screen that report RESULT_OK are handled. The supplier
        // arrives as a JSON string under "supplier" and is parsed with gson.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String supplier = data.getExtras().getString("supplier");
            supplierEntity = gson.fromJson(supplier, SupplierEntity.class);
            Log.d(TAG, "onActivityResult: " + supplierEntity.toString());
            // onActivityResult already runs on the main thread, so runOnUiThread runs this label
            // update immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_supplier.setText("供应商：" + supplierEntity.getName());
                }
            });
        }
    }
}
