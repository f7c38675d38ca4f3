/*
 * Lets the user choose which shops, which salesperson and which date range to analyse, then
 * fetches profit and sales statistics from the server and shows them in two tabs. onCreate binds
 * the views and installs their listeners, and getAllShop loads the shop list in the background.
 * Once it arrives, every shop becomes the default selection. The statistics button runs two
 * chained POST requests: statistics1 adds the overview fragment and then calls statistics2, which
 * adds the order fragment and calls initVP on the UI thread. Shared fields carry the filters
 * (shopChoice, userEntity, timestamp_start, timestamp_end) and the fragments list between these
 * steps. The button stays disabled from the tap until the chain finishes or a request fails.
 */
package com.selretix.clothjxc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.SaleBscInfo;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.profitstatistics.ProfitFragmentBasic;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.salestatistics.SaleFragmentOrderDetail;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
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

public class ProfitStatisticsActivity extends AppCompatActivity {
    private static final String TAG = "ProfitStatisticsActivit";
    /**
     * gson serializes the shop id list and parses responses; myGson adds a Timestamp adapter and a
     * date format, and is used for the timestamp and user form fields.
     */
    Gson gson = new Gson();
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    /**
     * Kept as a field so that dialogs and toasts created inside anonymous listeners can reach the
     * activity, since this inside those classes refers to the listener.
     */
    Context mContext = this;
    MaterialToolbar mtb;
    //选择店铺
    TextView tv_choose_shop;
    TextView tv_shop;
    //员工
    TextView tv_choose_user;
    TextView tv_user;
    //日期
    Spinner spn_time_span;
    TextView tv_start_time;
    TextView tv_end_time;
    //确认
    Button btn_statistics;
    //TAB
    TabLayout tl_sale;
    //VP
    ViewPager2 vp_sale;
    /**
     * Rebuilt on every initVP call and null until the first statistics run completes, which is why
     * the button handler checks is_vp_init before notifying it.
     */
    FragmentStateAdapter fragmentStateAdapter;
    //中介
    TabLayoutMediator mediator;
    //所有数据
    //所属店铺
    ArrayList<ShopPermissionItem> shopPermissionItems = new ArrayList<>();
    /**
     * Holds the shops whose ids are sent with both statistics requests; getAllShop fills it with
     * every shop and chooseShop replaces its contents.
     */
    ArrayList<ShopPermissionItem> shopChoice = new ArrayList<>();
    //销售员
    UserEntity userEntity = new UserEntity();
    //开启时间和结束时间
    Timestamp timestamp_start;
    /**
     * Both bounds are written by the spinner presets or the date pickers, and the requests send
     * whatever value they hold at that moment.
     */
    Timestamp timestamp_end;
    //一级类别利润统计
    ArrayList<StockStatistics> saleStatistics_first_category = new ArrayList<>();
    //所有销售订单
    ArrayList<BrowseSaleOrder> browseSaleOrders = new ArrayList<>();
    //vp第一次初始化
    boolean is_vp_init = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_statistics);
        // Must run first, because every init method below dereferences the view fields it assigns.
        findAllView();
        initMtb();
        initTv();
        initBtn();
        initSpn();
        // Starts the asynchronous shop load; until it returns, the shop chooser exits without
        // showing a dialog.
        initData();
    }

    private void findAllView(){
        mtb = findViewById(R.id.mtb);
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_shop = findViewById(R.id.tv_shop);
        tv_choose_user = findViewById(R.id.tv_choose_user);
        tv_user = findViewById(R.id.tv_user);
        spn_time_span = findViewById(R.id.spn_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        btn_statistics = findViewById(R.id.btn_statistics);
        tl_sale = findViewById(R.id.tl_manage);
        vp_sale = findViewById(R.id.vp_manage);
    }

    private void initMtb() {
        //隐藏系统actionbar
        getSupportActionBar().hide();
        // The toolbar's navigation icon just closes the activity.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initTv(){
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseShop();
            }
        });

        tv_choose_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUserType();
            }
        });

        //start time
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeds the picker with today's date; the month from Calendar is zero-based and is
                // passed unchanged to DateTimeUtil, as the picker also reports it.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        tv_start_time.setText("开始时间："+ DateTimeUtil.getStrHistoryDate(year, month, day));
                        // The label and the timestamp are computed separately; the start bound
                        // comes from getHistoryDateBegin while the end picker uses
                        // getHistoryDateEnd.
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(year, month, day);

                    }
                }
                        , calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
                picker.show();
            }
        });
        //end time
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog picker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        tv_end_time.setText("结束时间："+ DateTimeUtil.getStrHistoryDate(year, month, day));
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(year,month,day);
                    }
                }
                        , calendar.get(Calendar.YEAR), calendar.get(calendar.MONTH), calendar.get(calendar.DAY_OF_MONTH));
                picker.show();
            }
        });
    }

    private void chooseUserType(){
        CharSequence[] userOptions = new CharSequence[]{"全部","选择销售员"};
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
        alertDialogBuilder.setTitle("选择销售员");
        alertDialogBuilder.setItems(userOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Option 0 (全部) sets userEntity to null, which myGson serializes as the JSON text
                // null in the user field; option 1 opens the employee screen instead.
                if(i==0){
                    tv_user.setText("销售员：全部");
                    userEntity = null;
                }else{
                    chooseUser();
                }
            }
        });
        alertDialogBuilder.show();
    }

    private void chooseUser(){
        //跳转到用户管理页面
        Intent intent = new Intent(mContext,EmployeeManageActivity.class);
        Bundle bundle = new Bundle();
        // Request code 100 is the value onActivityResult matches to read the chosen user back.
        bundle.putBoolean("isNewCreated",false);
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
    }

    //全部店铺 和 单选
    private void chooseShop(){
        // Returns silently while the list is still null or empty, for example before getAllShop
        // has answered.
        if(shopPermissionItems == null || shopPermissionItems.size() == 0){
            return;
        }
        // One slot longer than the shop list, with 全部 in the last slot; with 3 shops, indices 0 to
        // 2 are shops and index 3 means all.
        CharSequence[] shops = new CharSequence[shopPermissionItems.size()+1];
        for(int i = 0;i<shopPermissionItems.size();i++){
            shops[i] = shopPermissionItems.get(i).getShop_name();
        }
        shops[shops.length-1] = "全部";

        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
        alertDialogBuilder.setTitle("选择店铺");
        alertDialogBuilder.setItems(shops, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tapping the last entry restores every shop; any other index selects a single
                // shop at that same position in shopPermissionItems.
                if(i == shops.length-1){
                    shopChoice.clear();
                    // For 全部 the original items are added, while a single pick adds a new
                    // ShopPermissionItem built from the chosen item.
                    for(ShopPermissionItem item : shopPermissionItems){
                        shopChoice.add(item);
                    }
                    tv_shop.setText("所属店铺：全部店铺");
                }else{
                    shopChoice.clear();
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(i)));
                    tv_shop.setText("所属店铺："+shopPermissionItems.get(i).getShop_name());
                }
            }
        });

        alertDialogBuilder.show();
    }

    private void getAllShop(){
        String url = Config.baseURL+"/api/user/get_shop";
        FormBody formBody = new FormBody.Builder().build();
        // Empty form body; the server identifies the caller only through the jwtToken header.
        Call call = new OkHttpClient().newCall(new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "获取店铺失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // The response is a JSON object whose shops value is itself a JSON string, so it
                // is parsed a second time with a list type token.
                Map<String,Object> map = gson.fromJson(str,Map.class);
                shopPermissionItems = gson.fromJson((String)map.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());
                // A missing shops entry leaves shopPermissionItems null, so chooseShop keeps
                // returning early and shopChoice stays empty.
                if(shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: "+shopPermissionItems.toString());
                // The default selection is every shop, matching the 全部店铺 label set below; this
                // callback runs off the main thread, so the label update is posted with
                // runOnUiThread.
                for(ShopPermissionItem item : shopPermissionItems){
                    shopChoice.add(new ShopPermissionItem(item));
                }
                //更新店铺信息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop.setText("所属店铺：全部店铺");
                    }
                });

            }
        });

    }

    private void initBtn(){
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果VP已经初始化则清空数据列表，执行统计操作
                if(is_vp_init){
                    //清空数据
                    fragments.clear();
                    fragmentStateAdapter.notifyDataSetChanged();
                }
                // Disabled for the whole chain; initVP's runnable or showStatisticsError turns it
                // back on.
                btn_statistics.setEnabled(false);
                statistics1();

            }
        });

    }

    private void statistics1(){
        //选中店铺的id
        ArrayList<Long> shopids = new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shopids.add(item.getShop_id());
        }
        //按店铺、销售员和时间段统计销售概况
        String url = Config.baseURL+"/api/statistics/sale";
        // Every form value is a JSON string: ids via gson, timestamps and user via myGson, so a
        // null bound or user is sent as null.
        FormBody formBody = new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end",myGson.toJson(timestamp_end))
                .add("user",myGson.toJson(userEntity))
                .build();
        Call call = new OkHttpClient().newCall(new Request.Builder()
                .post(formBody)
                .url(url).addHeader("jwtToken",MySharePreference.getToken())
                .build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showStatisticsError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.d(TAG, "onResponse: "+json);
                Map<String,Object> map = gson.fromJson(json,Map.class);
                // basicInfo, categoryInfo and browseSaleOrders are each JSON strings nested inside
                // the top-level object and are decoded one by one.
                SaleBscInfo saleBscInfo = gson.fromJson((String)map.get("basicInfo"),SaleBscInfo.class);
                //一级类目利润统计
                saleStatistics_first_category = gson.fromJson((String)map.get("categoryInfo"),new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                //所有订单信息
                browseSaleOrders = gson.fromJson((String)map.get("browseSaleOrders"),new TypeToken<ArrayList<BrowseSaleOrder>>(){}.getType());
                //基本信息VP数据源
                fragments.add(ProfitFragmentBasic.newInstance(saleBscInfo,saleStatistics_first_category));
                //获取订单信息
                statistics2();
            }
        });
    }



    /**
     * Sends the same shop, time and user filters as statistics1, so both tabs describe the same
     * selection.
     */
    private void statistics2(){
        //选中店铺的id
        ArrayList<Long> shopids = new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shopids.add(item.getShop_id());
        }
        //按店铺、销售员和时间段查询销售订单
        String url = Config.baseURL+"/api/retailOrder/browseByTime";
        FormBody formBody = new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end",myGson.toJson(timestamp_end))
                .add("user",myGson.toJson(userEntity))
                .build();
        // The list given to the order fragment is the same one that was sent in this request.
        ArrayList<Long> finalShopids = shopids;
        Call call = new OkHttpClient().newCall(new Request.Builder()
                .post(formBody)
                .url(url).addHeader("jwtToken",MySharePreference.getToken())
                .build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showStatisticsError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.d(TAG, "onResponse: "+json);
                //订单信息VP数据源
                fragments.add(SaleFragmentOrderDetail.newInstance(json,timestamp_start,timestamp_end, finalShopids,userEntity));
                //初始化VP
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is built only after both fragments exist, since
                        // createFragment indexes directly into the list.
                        initVP();
                        btn_statistics.setEnabled(true);
                    }
                });
            }
        });
    }


    /**
     * Shared failure path for both requests: shows a toast and re-enables the button on the UI
     * thread.
     */
    private void showStatisticsError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "统计失败，请检查网络", Toast.LENGTH_SHORT).show();
                btn_statistics.setEnabled(true);
            }
        });
    }

    private void initSpn(){

        // Three presets: today, the current month and the current year.
        String[] times = new String[]{"今天","当月","今年"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item,times);
        spn_time_span.setAdapter(adapter);
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemSelected: "+i);
                Map<String, Object> map1;
                Map<String, Object> map2;
                switch (i){
                    case 0:
                        // Labels show the current timestamp formatted by getStrTimeStamp, while
                        // the request bounds come from getCurrentDateBegin and getCurrentDateEnd.
                        tv_start_time.setText("开始时间："+DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间："+DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        timestamp_start = DateTimeUtil.getCurrentDateBegin();
                        timestamp_end = DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1:
                        // The month and year helpers return a map with a "string" entry for the
                        // label and a "timestamp" entry for the request bound.
                        map1 = DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        map2 = DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间："+map1.get("string"));
                        tv_end_time.setText("结束时间："+map2.get("string"));
                        timestamp_start = (Timestamp) map1.get("timestamp");
                        timestamp_end = (Timestamp) map2.get("timestamp");
                        break;
                    case 2:
                        // Same map layout as the month case, taken from the year helpers.
                        map1 = DateTimeUtil.getCurrYearFirst();
                        map2 = DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间："+map1.get("string"));
                        tv_end_time.setText("结束时间："+map2.get("string"));
                        timestamp_start = (Timestamp) map1.get("timestamp");
                        timestamp_end = (Timestamp) map2.get("timestamp");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    //viewpager 数据源
    ArrayList<Fragment> fragments = new ArrayList<>();
    //tab数据源
    String[] tabs = new String[]{"销售概况","销售订单"};

    private void initVP(){
        Log.d(TAG, "initVP: 初始化VP");
        // -1 equals ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT, so off-screen pages are left to
        // RecyclerView's default handling.
        vp_sale.setOffscreenPageLimit(-1);
        // A fresh adapter on each run; createFragment returns the instances already stored in
        // fragments rather than creating new ones.
        fragmentStateAdapter = new FragmentStateAdapter(getSupportFragmentManager(),getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                    return fragments.get(position);

            }

            @Override
            public int getItemCount() {
                // Fixed at 2, matching the two fragments the request chain adds and the two tab
                // titles.
                return 2;
            }
        };
        vp_sale.setAdapter(fragmentStateAdapter);

        // The mediator is created and attached only on the first run; is_vp_init is set
        // afterwards, so later runs skip this block.
        if(!is_vp_init){
            mediator = new TabLayoutMediator(tl_sale, vp_sale, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(tabs[position]);
                }
            });
            mediator.attach();
        }
        is_vp_init = true;


    }

    private void initData(){
        getAllShop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the employee screen's request code with RESULT_OK is handled; its user extra is a
        // JSON string parsed into userEntity.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            String u = data.getExtras().getString("user");
            userEntity = gson.fromJson(u,UserEntity.class);
            Log.d(TAG, "onActivityResult: "+userEntity.toString());
            //更新UI
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Name and phone are joined with no separator in the label.
                    tv_user.setText("销售员："+userEntity.getUserName()+userEntity.getPhone());
                }
            });

        }
    }
}
