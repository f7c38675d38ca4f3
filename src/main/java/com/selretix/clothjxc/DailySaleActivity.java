/*
 * Shows sales totals and a per-category breakdown for a set of shops, optionally narrowed to one
 * salesperson. On creation it loads the shops the token can see and selects all of them into
 * shopChoice. It then posts a statistics request whose JSON reply fills three summary labels and
 * the category list. The launch extra "isNewCreated" sets type, which picks between two endpoints:
 * type 0 also sends the selected user, while type 1 sends only shops and the time range. The shop
 * and salesperson pickers update shopChoice and userEntity, which the next request reads; a
 * salesperson is picked by launching EmployeeManageActivity for a result with request code 100.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.stockstatistics.StockStatisticsCategoryAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DailySaleActivity extends AppCompatActivity {
    Context mContext = this;
    Gson gson = new Gson();
    /**
     * Serializes Timestamp through TimestampTypeAdapter with the given date pattern and is used
     * for the two time range fields, while plain gson handles shop ids, the user and every
     * response.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat( "yyyy-MM-dd HH:mm:ss" ).create();
    /**
     * Bounds of the queried period, set once in onCreate from DateTimeUtil and sent unchanged by
     * each statistics request.
     */
    Timestamp timestamp_start;
    Timestamp timestamp_end;
    private static final String TAG = "DailySaleActivity";
    TextView tv_choose_shop;
    TextView tv_shop;
    TextView tv_choose_user;
    TextView tv_user;
    MaterialToolbar mtb;
    Button btn_statistics;

    RecyclerView rv_summary;
    TextView tv_orders_num;
    TextView tv_units_number;
    TextView tv_total_sale_price;

    SaleBscInfo saleBscInfo;
    /**
     * Shops returned by /api/user/get_shop, replaced as a whole when that reply arrives; the shop
     * picker builds its entries from this list.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems = new ArrayList<>();
    /**
     * Shops the next statistics request covers. It is first filled with copies of the loaded
     * shops, and the picker clears it and refills it with either every shop or exactly one.
     */
    ArrayList<ShopPermissionItem> shopChoice = new ArrayList<>();
    /**
     * Salesperson filter sent with type 0 requests. It is set to null when "全部" is picked, which
     * Gson writes as the text null, and replaced by the employee returned from
     * EmployeeManageActivity.
     */
    UserEntity userEntity = new UserEntity();
    StockStatisticsCategoryAdapter first;
    /**
     * Category rows of the latest reply, replaced on each response before being handed to the
     * adapter.
     */
    ArrayList<StockStatistics> saleStatistics_first_category = new ArrayList<>();

    int type=0; //0: /api/statistics/sale  1: /api/statistics/saleFirstPage

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_sale);

        timestamp_start=DateTimeUtil.getCurrentDateBegin();
        timestamp_end=DateTimeUtil.getCurrentDateEnd();
        // getType must run before any request, because statistics1 reads type. It reads the launch
        // extras, so the Intent has to carry a bundle.
        getType();
        findAllView();
        initMtb();
        initTv();
        initBtn();
        initRV();
        // Starts the network chain: the shop list reply triggers the first statistics request, so
        // the screen fills without a button press.
        getAllShop();
    }

    private void getType(){
        // Example: launched with isNewCreated true gives type 0 and /api/statistics/sale; false or
        // absent gives type 1 and /api/statistics/saleFirstPage.
        if(getIntent().getExtras().getBoolean("isNewCreated")){
            type=0;
        }
        else {
            type=1;
        }
    }

    private void findAllView(){
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_shop = findViewById(R.id.tv_shop);
        tv_choose_user = findViewById(R.id.tv_choose_user);
        tv_user = findViewById(R.id.tv_user);
        mtb = findViewById(R.id.mtb);
        btn_statistics = findViewById(R.id.btn_statistics);

        tv_orders_num = findViewById(R.id.tv_orders_num);
        tv_units_number = findViewById(R.id.tv_units_number);
        tv_total_sale_price = findViewById(R.id.tv_total_sale_price);
    }

    private void initMtb(){
        // The layout's MaterialToolbar takes the place of the action bar, and its navigation icon
        // closes the screen.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailySaleActivity.this.finish();
            }
        });
    }

    private void initTv(){
        // The shop and salesperson labels start hidden; the click listeners set below fire only
        // while a label is visible.
        tv_user.setVisibility(View.GONE);
        tv_choose_user.setVisibility(View.GONE);
        tv_shop.setVisibility(View.GONE);
        tv_choose_shop.setVisibility(View.GONE);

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
    }
    private void chooseUserType(){
        CharSequence[] choices = new CharSequence[]{"全部", "选择销售员"};
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
        alertDialog.setTitle("选择销售员");
        alertDialog.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 clears the filter. Index 1 opens the employee list in picking mode, and
                // that choice comes back through onActivityResult.
                if(i==0){
                    tv_user.setText("销售员："+"全部");
                    userEntity = null;
                }
                else chooseUser();
            }
        });
        alertDialog.show();
    }
    private void chooseUser(){
        Intent intent = new Intent(mContext,EmployeeManageActivity.class);
        Bundle bundle = new Bundle();
        // false puts EmployeeManageActivity into its choose-user mode, and request code 100 is the
        // code onActivityResult checks.
        bundle.putBoolean("isNewCreated",false);
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
    }

    private void chooseShop(){
        // Nothing is offered until the shop list has loaded.
        if(shopPermissionItems == null || shopPermissionItems.size()==0) return;
        // Holds one entry per shop plus a trailing "全部". With 3 shops the array has 4 items: index
        // 3 means all shops, while indices 0 to 2 map directly onto shopPermissionItems.
        CharSequence[] choices = new CharSequence[shopPermissionItems.size()+1];
        for(int i=0;i<shopPermissionItems.size();i++){
            choices[i] = shopPermissionItems.get(i).getShop_name();
        }
        choices[choices.length-1] = "全部";
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
        alertDialog.setTitle("选择店铺");
        alertDialog.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(i==choices.length-1) {
                    // Clearing first keeps earlier picks from piling up. The all-shops branch adds
                    // the loaded items themselves, and the single-shop branch adds a new item
                    // built from the chosen one.
                    shopChoice.clear();
                    for(ShopPermissionItem shopPermissionItem : shopPermissionItems){
                        shopChoice.add(shopPermissionItem);
                    }
                    tv_shop.setText("所属店铺："+"全部店铺");
                }
                else {
                    shopChoice.clear();
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(i)));
                    tv_shop.setText("所属店铺："+shopPermissionItems.get(i).getShop_name());
                }
            }
        });
        alertDialog.show();
    }

    private void initBtn(){
        // The button starts hidden, so the request is started from getAllShop's reply instead.
        btn_statistics.setVisibility(View.GONE);
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statistics1();
            }
        });
    }

    private void statistics1(){
        // Collects only the ids of the selected shops, which are sent as a JSON array in the
        // shopids field.
        ArrayList shop_ids = new ArrayList<>();
        for(ShopPermissionItem shopPermissionItem:shopChoice){
            shop_ids.add(shopPermissionItem.getShop_id());
        }
        String url = Config.baseURL+"/api/statistics/sale";
        // The default body, used for type 0, sends the salesperson filter along with the shops and
        // the period.
        FormBody formBody = new FormBody.Builder()
                .add("shopids",gson.toJson(shop_ids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end",myGson.toJson(timestamp_end))

                .add("user",gson.toJson(userEntity))
                .build();
        // type 1 swaps both the URL and the body and leaves out the user field, so the salesperson
        // choice has no effect on this endpoint.
        if(type==1){
            url = Config.baseURL+"/api/statistics/saleFirstPage";
            formBody = new FormBody.Builder()
                    .add("shopids",gson.toJson(shop_ids))
                    .add("time_start",myGson.toJson(timestamp_start))
                    .add("time_end",myGson.toJson(timestamp_end))
                    .build();
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        // The saved token is sent in the jwtToken header.
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread. The reply is a JSON object whose
                // categoryInfo and basicInfo values are themselves JSON strings, so each is parsed
                // a second time.
                String res=response.body().string();
                Log.d(TAG, "onResponse: "+res);
                Map map = gson.fromJson(res,Map.class);

                saleStatistics_first_category = gson.fromJson((String) map.get("categoryInfo"),new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                for(StockStatistics item:saleStatistics_first_category){
                    // Every category row gets a cost price of -999 before display.
                    item.setCost_price(BigDecimal.valueOf(-999));
                }

                saleBscInfo = gson.fromJson((String) map.get("basicInfo"),SaleBscInfo.class);
                // View updates are posted to the main thread, because this callback runs off it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_orders_num.setText("销售单数："+saleBscInfo.getOrder_number());
                        // A null total amount is shown as 0 rather than as the text null.
                        tv_units_number.setText("销售件数："+(saleBscInfo.getTotal_amount()==null?"0":saleBscInfo.getTotal_amount()));
                        tv_total_sale_price.setText("销售金额："+TypeChange.DecimalToString(saleBscInfo.getSale_price()));
                        first.setNewData(saleStatistics_first_category);
                    }
                });
            }
        });
    }

    private void initRV(){
        rv_summary = findViewById(R.id.rv_first_category);
        // The adapter starts with no data and gets its rows only from statistics1's reply; the
        // inflated category-row layout serves as a fixed header above them.
        first = new StockStatisticsCategoryAdapter(null);
        rv_summary.setAdapter(first);
        View header_first = LayoutInflater.from(mContext).inflate(R.layout.item_stock_category,null);
        first.setHeaderView(header_first);
        rv_summary.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        rv_summary.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));
    }

    private void getAllShop(){
        String url = Config.baseURL+"/api/user/get_shop";
        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map map = gson.fromJson(res,Map.class);
                // The shops value is a JSON string nested in the reply and is parsed again. A null
                // result leaves shopChoice empty, and no statistics request is made.
                shopPermissionItems = gson.fromJson((String)map.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());
                if(shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: "+shopPermissionItems.toString());
                for(ShopPermissionItem shopPermissionItem:shopPermissionItems){
                    // Selecting every shop here makes the first request cover all shops, which
                    // matches the label set below.
                    shopChoice.add(new ShopPermissionItem(shopPermissionItem));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop.setText("所属店铺："+"全部店铺");
                        // Called on the main thread after shopChoice is filled, so the request
                        // sees the full selection.
                        statistics1();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from chooseUser are handled; a cancelled pick leaves the current userEntity
        // in place.
        if(requestCode==100&&resultCode==RESULT_OK){
            String str = data.getExtras().getString("user");
            // The chosen employee arrives as the JSON that EmployeeManageActivity wrote with Gson
            // under the "user" key.
            userEntity = gson.fromJson(str,UserEntity.class);
            Log.d(TAG, "onActivityResult: "+userEntity.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_user.setText("销售员："+userEntity.getUserName()+userEntity.getPhone());
                }
            });
        }
    }
}
