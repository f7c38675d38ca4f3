/*
 * Shows sale statistics for a chosen set of shops, one salesperson or all, and a time range, as
 * two tabbed pages: a summary and an order list. At start the shop list is fetched and every shop
 * is preselected into shopChoice. The spinner or the date pickers set timestamp_start and
 * timestamp_end, which both requests read. Each button press bumps statistics_no and starts a
 * chain: statistics1 posts for the summary and, on the UI thread, adds its page and calls
 * statistics2, whose callback adds the order page and calls initVP. A callback whose captured run
 * number no longer equals statistics_no is dropped, so only the latest press builds pages.
 */
package com.selretix.clothjxc;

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
import com.selretix.clothjxc.bean.SaleStatisticsByPayType;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.salestatistics.SaleFragmentBasic;
import com.selretix.clothjxc.salestatistics.SaleFragmentOrderDetail;
import com.selretix.clothjxc.salestatistics.SaleStatisticsPara;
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

public class SaleStatisticsActivity extends AppCompatActivity {
    private static final String TAG = "SaleStatisticsActivity";
    MaterialToolbar mtb;
    /**
     * tv_shop and tv_user show the current shop and salesperson choice, and tv_start_time and
     * tv_end_time show the range, each with a Chinese label prefix.
     */
    TextView tv_choose_shop,tv_shop,tv_choose_user,tv_user,
            tv_start_time,tv_end_time;
    Spinner spn_time_span;
    Button btn_statistics;
    /**
     * gson parses responses and encodes the id list, while myGson, with TimestampTypeAdapter and
     * the "yyyy-MM-dd HH:mm:ss" date format, encodes the timestamps and the user sent to the
     * server.
     */
    Gson gson=new Gson();
    Gson myGson=new GsonBuilder()
            .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    /**
     * Null until the spinner or a date picker sets them; a null value is sent by myGson as the
     * text "null".
     */
    Timestamp timestamp_start,timestamp_end;
    Context mContext=this;
    /**
     * Every shop the server returns for this user; it is replaced whole by getAllShop and is null
     * if the response has no shops.
     */
    ArrayList<ShopPermissionItem > shopPermissionItems =new ArrayList<>();
    /**
     * The shops currently selected; both requests send their ids, read at the moment each request
     * is built.
     */
    ArrayList<ShopPermissionItem> shopChoice=new ArrayList<>();
    /**
     * Starts as an empty UserEntity, becomes null when "all" is picked, or holds the salesperson
     * returned by EmployeeManageActivity.
     */
    UserEntity userEntity=new UserEntity();
    /**
     * Both lists are overwritten by each successful summary response in statistics1.
     */
    ArrayList<StockStatistics> saleStatistics_first_category=new ArrayList<>();
    ArrayList<BrowseSaleOrder> browseSaleOrders=new ArrayList<>();
    TabLayout tl_sale;
    ViewPager2 vp_sale;
    FragmentStateAdapter fragmentStateAdapter;
    TabLayoutMediator mediator;
    /**
     * True once initVP has run and attached the tab mediator.
     */
    boolean is_vp_init=false;
    /**
     * Incremented on each button press; callbacks compare their captured copy with it to ignore
     * older runs.
     */
    int statistics_no=0;
    /**
     * Pages of the current run in order: index 0 summary, index 1 orders.
     */
    ArrayList<Fragment> fragments=new ArrayList<>();
    /**
     * Tab titles indexed by page position, so they must match the two pages in fragments.
     */
    String[] tabs={"销售概况","销售订单"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_statistics);
        // The views must be found before the init methods attach listeners to them, and initData
        // runs last to start the shop request.
        findAllView();
        initMtb();
        initTv();
        initBtn();
        initSpn();
        initData();
    }

    private void findAllView() {
        mtb=findViewById(R.id.mtb);
        tv_choose_shop=findViewById(R.id.tv_choose_shop);
        tv_shop=findViewById(R.id.tv_shop);
        tv_choose_user=findViewById(R.id.tv_choose_user);
        tv_user=findViewById(R.id.tv_user);
        spn_time_span=findViewById(R.id.spn_time);
        tv_start_time=findViewById(R.id.tv_start_time);
        tv_end_time=findViewById(R.id.tv_end_time);
        btn_statistics=findViewById(R.id.btn_statistics);
        tl_sale=findViewById(R.id.tl_manage);
        vp_sale=findViewById(R.id.vp_manage);
    }

    private void initMtb() {
        // The toolbar mtb replaces the action bar, and its navigation button closes the screen.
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
                // The picker opens on today's date.
                Calendar calendar=Calendar.getInstance();
                new DatePickerDialog(mContext
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePickerDialog gives a zero-based month, and it is passed unchanged to
                        // DateTimeUtil, which builds both the label and the timestamp.
                        tv_start_time.setText("开始时间："+DateTimeUtil
                                .getStrHistoryDate(year,monthOfYear,dayOfMonth));
                        timestamp_start=DateTimeUtil.getHistoryDateBegin(year,monthOfYear,dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar=Calendar.getInstance();
                new DatePickerDialog(mContext
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_end_time.setText("结束时间："+ DateTimeUtil
                                .getStrHistoryDate(year,monthOfYear,dayOfMonth));
                        // The end uses getHistoryDateEnd while the start uses getHistoryDateBegin,
                        // so picking the same day for both gives a range bounded by that one day.
                        timestamp_end=DateTimeUtil.getHistoryDateEnd(year,monthOfYear,dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void chooseUserType() {
        // Choice 0 clears the salesperson filter; choice 1 opens the employee list.
        CharSequence[] userTypes={"全部","选择销售员"};
        MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择销售员");
        builder.setItems(userTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which==0){
                    tv_user.setText("销售员：全部");
                    // A null user is sent as "null" in the user field of both requests.
                    userEntity=null;
                }else {
                    chooseUser();
                }
            }
        });
        builder.show();
    }

    private void chooseUser() {
        // The result comes back through onActivityResult with request code 100, which must match
        // the value handled there.
        Intent intent=new Intent(mContext,EmployeeManageActivity.class);
        Bundle bundle=new Bundle();
        bundle.putBoolean("isNewCreated",false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    private void chooseShop() {
        // While no shops have loaded, or after a response without shops, tapping does nothing.
        if (shopPermissionItems!=null && shopPermissionItems.size()!=0){
            // One extra slot holds "全部" at the end; with 3 shops the array has length 4, and index
            // 3 means all shops.
            final CharSequence[] charSequences=new CharSequence[shopPermissionItems.size()+1];
            for (int i=0;i<shopPermissionItems.size();i++){
                charSequences[i]=shopPermissionItems.get(i).getShop_name();
            }
            charSequences[charSequences.length-1]="全部";
            MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择店铺");
            builder.setItems(charSequences, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which==charSequences.length-1){
                        shopChoice.clear();
                        for (ShopPermissionItem shopPermissionItem : shopPermissionItems) {
                            // Re-adds every loaded shop so the next run covers all of them.
                            shopChoice.add(shopPermissionItem);
                        }
                        tv_shop.setText("所属店铺：全部店铺");
                    }else {
                        shopChoice.clear();
                        // A single choice replaces the whole selection through the
                        // ShopPermissionItem(ShopPermissionItem) constructor.
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                        tv_shop.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                    }
                }
            });
            builder.show();
        }
    }
    private void getAllShop() {
        // Posts an empty form, and the server identifies the user by the jwtToken header alone.
        String url= Config.baseURL+"/api/user/get_shop";
        FormBody formBody=new FormBody.Builder()
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                // The raw map is read as String values, so "shops" must arrive as a JSON-encoded
                // string that is parsed a second time below.
                Map<String,String> back=gson.fromJson(responseStr, Map.class);
                shopPermissionItems = gson.fromJson(back.get("shops")
                        , new TypeToken<ArrayList<ShopPermissionItem>>() {}.getType());
                if (shopPermissionItems == null) return;
                Log.d(TAG, "onResponse: "+ shopPermissionItems.toString());
                // Preselects every shop, so a run before any manual choice covers all shops; this
                // runs on the OkHttp thread, not the UI thread.
                for (ShopPermissionItem shopPermissionItem : shopPermissionItems) {
                    shopChoice.add(new ShopPermissionItem(shopPermissionItem));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be changed on the UI thread, hence runOnUiThread.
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
                // Clears the fragments of any earlier run and tells the existing adapter, which
                // keeps its own copy of the pages until it is replaced. The new fragments are then
                // appended by the two callbacks of the latest run.
                fragments.clear();
                if (is_vp_init){
                    fragmentStateAdapter.notifyDataSetChanged();
                }
                // Incremented before statistics1 captures it, so the new run's number is the
                // current one and any earlier run in flight becomes stale.
                statistics_no++;
                statistics1();
            }
        });
    }

    /**
     * 第一部分统计，商品销售统计
     */
    private void statistics1() {
        // Captured now and compared on the UI thread after the response arrives.
        final int runNo=statistics_no;
        // If shops have not loaded yet, the list is empty and is sent as "[]".
        ArrayList<Long > shopids=new ArrayList<>();
        for (ShopPermissionItem shopPermissionItem : shopChoice) {
            shopids.add(shopPermissionItem.getShop_id());
        }
        String url=Config.baseURL+"/api/statistics/sale";
        // Each field is itself a JSON string, matching the same four fields sent by statistics2.
        FormBody formBody=new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end",myGson.toJson(timestamp_end))
                .add("user",myGson.toJson(userEntity))
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                Log.d(TAG, "onResponse: "+responseStr);
                Map<String,String> back=gson.fromJson(responseStr, Map.class);
                // "basicInfo" must also be a JSON-encoded string; if it is missing or parses to
                // null, the run ends here without pages.
                SaleBscInfo saleBscInfo=gson.fromJson(back.get("basicInfo"), SaleBscInfo.class);
                Log.d(TAG, "onResponse: "+saleBscInfo);
                if (saleBscInfo == null) return;
                saleStatistics_first_category=gson.fromJson(back.get("categoryInfo")
                        ,new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                browseSaleOrders=gson.fromJson(back.get("browseSaleOrders")
                        ,new TypeToken<ArrayList<BrowseSaleOrder>>(){}.getType());
                ArrayList<SaleStatisticsByPayType> saleStatisticsByPayTypes=gson.fromJson(back.get("saleStatisticsByPayType")
                        ,new TypeToken<ArrayList<SaleStatisticsByPayType>>(){}.getType());
                // Bundles the same filters the request used so the summary page can show or reuse
                // them.
                SaleStatisticsPara saleStatisticsPara=new SaleStatisticsPara(shopids,timestamp_start
                ,timestamp_end,userEntity);
                // The fragment is built on the OkHttp callback thread, then added to fragments on
                // the UI thread, and only for the latest run.
                final Fragment basicFragment=SaleFragmentBasic.newInstance(saleBscInfo,saleStatistics_first_category
                        ,saleStatisticsPara,saleStatisticsByPayTypes);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A stale run neither adds its page nor starts statistics2, so fragments
                        // only ever receives pages of the latest press.
                        if (runNo!=statistics_no) return;
                        fragments.add(basicFragment);
                        statistics2();
                    }
                });
            }
        });
    }
    /**
     * 第二部分统计，销售订单
     */
    private void statistics2() {
        // statistics2 is only called from statistics1's UI-thread callback, so this equals the run
        // number checked there unless a new press comes in.
        final int runNo=statistics_no;
        // Rebuilt from shopChoice at this later moment rather than reused from statistics1.
        ArrayList<Long > shopids=new ArrayList<>();
        for (ShopPermissionItem shopPermissionItem : shopChoice) {
            shopids.add(shopPermissionItem.getShop_id());
        }
        String url=Config.baseURL+"/api/retailOrder/browseByTime";
        FormBody formBody=new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("time_start",myGson.toJson(timestamp_start))
                .add("time_end",myGson.toJson(timestamp_end))
                .add("user",myGson.toJson(userEntity))
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                Log.d(TAG, "onResponse: "+responseStr);
                // The raw response text is handed to the order page, which does its own parsing.
                final Fragment orderFragment=SaleFragmentOrderDetail.newInstance(responseStr,timestamp_start,timestamp_end
                        ,shopids,userEntity);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same staleness check; passing it means fragments now holds the summary
                        // at 0 and the orders at 1, as initVP requires.
                        if (runNo!=statistics_no) return;
                        fragments.add(orderFragment);
                        initVP();
                    }
                });
            }
        });
    }
    private void initSpn() {
        // Three preset ranges: today, current month, current year.
        String[] items={"今天","当月","今年"};
        ArrayAdapter<String> arrayAdapter=new ArrayAdapter<>(mContext
                ,R.layout.support_simple_spinner_dropdown_item,items);
        spn_time_span.setAdapter(arrayAdapter);
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: "+position);
                // DateTimeUtil's month and year helpers return a map with a "string" entry for the
                // label and a "timestamp" entry for the range bound.
                Map<String,Object> map=null;
                switch (position){
                    case 0:
                        // For today the labels show the current moment, while the range bounds
                        // come from getCurrentDateBegin and getCurrentDateEnd.
                        tv_start_time.setText("开始时间："+ DateTimeUtil
                                .getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间："+DateTimeUtil
                                .getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        timestamp_start=DateTimeUtil.getCurrentDateBegin();
                        timestamp_end=DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1:
                        map=DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        Map<String,Object> map1=DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间："+map.get("string"));
                        tv_end_time.setText("结束时间："+map1.get("string"));
                        // The casts depend on DateTimeUtil storing a Timestamp under "timestamp".
                        timestamp_start=(Timestamp)map.get("timestamp");
                        timestamp_end=(Timestamp)map1.get("timestamp");
                        break;
                    case 2:
                        map= DateTimeUtil.getCurrYearFirst();
                        Map<String,Object> map2=DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间："+map.get("string"));
                        tv_end_time.setText("结束时间："+map2.get("string"));
                        timestamp_start=(Timestamp)map.get("timestamp");
                        timestamp_end=(Timestamp)map2.get("timestamp");
                        break;
                    default:break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Builds a new adapter on every statistics run, but attaches the tab mediator only the first
     * time (is_vp_init), so the tab titles are set once. The adapter always reports exactly 2
     * pages and reads a copy of fragments taken here by position, so fragments must hold the basic
     * page at index 0 and the order page at index 1 before this runs.
     */
    private void initVP(){
        Log.d(TAG, "initVP: 初始化VP");
        vp_sale.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // A private copy, so the fragments.clear() at the next press does not change the pages
        // this adapter serves.
        final ArrayList<Fragment> pages=new ArrayList<>(fragments);
        fragmentStateAdapter=new FragmentStateAdapter(getSupportFragmentManager(),getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The adapter asks for positions 0 and 1 only, which the copy must contain.
                return pages.get(position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        };
        vp_sale.setAdapter(fragmentStateAdapter);
        // The mediator is attached once, so the tab titles from tabs are set on the first run
        // only.
        if (!is_vp_init){
            mediator=new TabLayoutMediator(tl_sale, vp_sale, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(tabs[position]);
                }
            });
            mediator.attach();
        }
        is_vp_init=true;
    }
    private void initData() {
        // Only the shop list is loaded up front; statistics wait for the button.
        getAllShop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 100:
                // Only a confirmed pick changes userEntity; cancelling keeps the previous
                // salesperson choice.
                if (resultCode==RESULT_OK){
                    // The returned intent must carry a "user" extra holding the salesperson as
                    // JSON.
                    String string=data.getExtras().getString("user");
                    userEntity=gson.fromJson(string, UserEntity.class);
                    Log.d(TAG, "onActivityResult: "+ userEntity.toString());
                    // onActivityResult already runs on the UI thread, so runOnUiThread runs this
                    // at once.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_user.setText("销售员："+ userEntity.getUserName());
                        }
                    });
                }
            // Case 100 falls through to this default, which only breaks.
            default:break;
        }
    }
}
