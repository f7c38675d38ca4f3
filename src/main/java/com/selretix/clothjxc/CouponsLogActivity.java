/*
 * Shows coupon statistics for a chosen time range: totals per coupon status, and a paged list of
 * coupon records for one status. The range lives in timestamp_start and timestamp_end, which
 * spinner presets or date pickers set. onCreate and the statistics button post that range with a
 * jwtToken header to the couponsSum and couponsDetail endpoints. OkHttp delivers the responses on
 * a background thread, and every view change is posted back with runOnUiThread. Paging is shared:
 * getCouponsDetail loads the first page, then the adapter's load-more callback calls loadMore, and
 * both keep the page counter and last-page flags in the same fields.
 */
package com.selretix.clothjxc;

import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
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
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.coupons.CouponsLog;
import com.selretix.clothjxc.coupons.CouponsLogAdapter;
import com.selretix.clothjxc.coupons.CouponsSum;
import com.selretix.clothjxc.mytool.DateTimeUtil;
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

public class CouponsLogActivity extends AppCompatActivity {

    private static final String TAG = "CouponsLogActivity";
    /**
     * Holds this activity as the Context for dialogs, adapters, toasts and startActivity.
     */
    Context mContext;
    Spinner spn_time_span;
    TextView tv_start_time, tv_end_time, tv_delivery_amount, tv_wait_to_take_amount, tv_take_amount, tv_use_amount, tv_unused_amount;
    Button btn_statistics;
    RecyclerView rv_coupons;
    /**
     * This instance is replaced in initRV before any data is loaded, so only the one created there
     * receives rows.
     */
    CouponsLogAdapter couponsLogAdapter = new CouponsLogAdapter(null);

    /**
     * Both are overwritten from every detail response. currentNumber is the page number the server
     * reported; the load-more callback increments it before loadMore and the failure path
     * decrements it back.
     */
    int totalPage = 0, currentNumber = 0; // 请求更多时 需要用到
    /**
     * Both come from the response's "last" flag, so after any detail response isLoadMore is the
     * negation of isLastPage.
     */
    boolean isLoadMore = true, isLastPage = true; //是否还有下一页
    /**
     * The default range is today, so the first requests from onCreate cover the current day until
     * the spinner or pickers change these fields.
     */
    Timestamp timestamp_start = DateTimeUtil.getCurrentDateBegin(), timestamp_end = DateTimeUtil.getCurrentDateEnd();

    /**
     * Used to serialize the range timestamps and parse the summary response; the detail callbacks
     * parse records with a plain new Gson() instead.
     */
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(java.sql.Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_log);
        mContext = this;
        initMtb();
        // View lookup must come before the init calls below, because they dereference these
        // fields.
        findAllView();
        initSpn();
        initTV();
        initRV();
        initBtn();

        // The summary and the status-1 list are both requested with the today range from the field
        // defaults.
        getData(); //请求数据
        getCouponsDetail(1);
    }

    private void findAllView() {
        spn_time_span = findViewById(R.id.spn_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        tv_delivery_amount = findViewById(R.id.tv_delivery_amount);
        tv_wait_to_take_amount = findViewById(R.id.tv_wait_to_take_amount);
        tv_take_amount = findViewById(R.id.tv_take_amount);
        tv_use_amount = findViewById(R.id.tv_use_amount);
        tv_unused_amount = findViewById(R.id.tv_unuse_amount);
        btn_statistics = findViewById(R.id.btn_statistics);
        rv_coupons = findViewById(R.id.rv_coupons);
    }

    private void initMtb() {
        // Hides the theme's action bar so the layout's MaterialToolbar takes its place; its
        // navigation icon closes the screen.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSpn() {
        //创建一个数组适配器
        String[] dataList = {"今天", "当月", "今年" }; //生成下拉表
        ArrayAdapter adapter_time = new ArrayAdapter(mContext, R.layout.support_simple_spinner_dropdown_item, dataList);
        spn_time_span.setAdapter(adapter_time);
        // The positions map to today, this month and this year. Each case updates only the labels
        // and the range fields and sends no request, so a new range applies from the next
        // statistics button press or label tap.
        spn_time_span.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemSelected: " + position);
                switch (position) {
                    case 0: //今天
                        // For today the labels show the current moment as formatted by
                        // getStrTimeStamp, while the query range is set to the day's begin and
                        // end.
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrTimeStamp(new Timestamp(System.currentTimeMillis())));
                        timestamp_start = DateTimeUtil.getCurrentDateBegin();
                        timestamp_end = DateTimeUtil.getCurrentDateEnd();
                        break;
                    case 1: //当月
                        // The month helpers return maps with a display "string" and a "timestamp"
                        // entry; the casts below require "timestamp" to hold a java.sql.Timestamp.
                        Map map_first = DateTimeUtil.getFirstOfMonth(new Timestamp(System.currentTimeMillis()));
                        Map map_last = DateTimeUtil.getLastOfMonth(new Timestamp(System.currentTimeMillis()));
                        tv_start_time.setText("开始时间：" + map_first.get("string"));
                        tv_end_time.setText("结束时间：" + map_last.get("string"));
                        timestamp_start = (Timestamp) map_first.get("timestamp");
                        timestamp_end = (Timestamp) map_last.get("timestamp");
                        break;
                    case 2: //今年
                        // The year helpers return the same two-entry map shape as the month
                        // helpers.
                        Map map_first_year = DateTimeUtil.getCurrYearFirst();
                        Map map_last_year = DateTimeUtil.getCurrYearLast();
                        tv_start_time.setText("开始时间：" + map_first_year.get("string"));
                        tv_end_time.setText("结束时间：" + map_last_year.get("string"));
                        timestamp_start = (Timestamp) map_first_year.get("timestamp");
                        timestamp_end = (Timestamp) map_last_year.get("timestamp");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initTV() {
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(); //日历 通过弹窗日历选择日期
                // The picker opens on today's date, not on the start currently chosen. DatePicker
                // months are zero-based, the same as Calendar.MONTH, and are passed on unchanged.
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_start_time.setText("开始时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        // The start takes the beginning of the picked day and the end takes its
                        // end, so picking the same day for both covers that whole day.
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance(); //日历 通过弹窗日历选择日期
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        tv_end_time.setText("结束时间：" + DateTimeUtil.getStrHistoryDate(year, month, dayOfMonth));
                        timestamp_end = DateTimeUtil.getHistoryDateEnd(year, month, dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Tapping the waiting, used and unused labels reloads the list with type 1, 4 and 3 for
        // the current range. The delivery and taken labels have no handler.
        tv_wait_to_take_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCouponsDetail(1);
            }
        });
        tv_use_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCouponsDetail(4);
            }
        });
        tv_unused_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCouponsDetail(3);
            }
        });
    }

    private void initRV() {
        // Starts with no rows; getCouponsDetail fills it through setNewData.
        couponsLogAdapter = new CouponsLogAdapter(null);
        rv_coupons.setAdapter(couponsLogAdapter);
        rv_coupons.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        couponsLogAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the phone view starts a call. ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                if (view.getId() == R.id.tv_customer_phone) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // position indexes the adapter's data list, whose items are CouponsLog
                    // records.
                    intent.setData(Uri.parse("tel:" + (((CouponsLog) (adapter.getData().get(position))).getPhone())));
                    mContext.startActivity(intent);
                }
            }
        });
        // A long press anywhere on a row copies that row's phone number. Returning true consumes
        // the event.
        couponsLogAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                Log.d(TAG, "onItemLongClick: 长按");
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("label", ((CouponsLog) (adapter.getData().get(position))).getPhone())); //将要复制的内容放入粘贴板
                Toast.makeText(mContext, "电话号码已复制", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        couponsLogAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press on the phone view copies the number as well. Any other child
                // returns false so the event is not consumed.
                switch (view.getId()) {
                    case R.id.tv_customer_phone:
                        Log.d(TAG, "onItemLongClick: 长按");
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("label", ((CouponsLog) (adapter.getData().get(position))).getPhone())); //将要复制的内容放入粘贴板
                        Toast.makeText(mContext, "电话号码已复制", Toast.LENGTH_SHORT).show();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void initBtn() {
        btn_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes both parts with the current range. The list always resets to type 1,
                // whichever label was tapped last.
                getData();
                getCouponsDetail(1);
            }
        });
    }

    /**
     * Posts the range to couponsSum and turns the per-status rows into the five count-and-money
     * labels.
     */
    private void getData() {
        String url = Config.baseURL + "/api/statistics/couponsSum";
        FormBody formBody = new FormBody.Builder()
                .add("time_start", gson.toJson(timestamp_start))
                .add("time_end", gson.toJson(timestamp_end))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody) //传参数、发送请求
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp background thread, so the views are changed only
                // inside runOnUiThread.
                String json = response.body().string();
                Log.d(TAG, "onResponse: " + json);
                // The response becomes a raw map. "result" must be text that parses as an int; 0
                // means success, and any other value leaves the labels unchanged.
                Map<String, String> resultMap = gson.fromJson(json, Map.class);
                int result = Integer.parseInt(resultMap.get("result"));
                if (result == 0) { //请求成功
                    // The couponsSums entry is itself JSON text and is parsed a second time into
                    // the list.
                    ArrayList<CouponsSum> couponsSums = gson.fromJson(resultMap.get("couponsSums"), new TypeToken<ArrayList<CouponsSum>>() {}.getType());
                    Integer totalCouponsAmount = 0;
                    Long totalCouponsMoney = 0L;
                    Integer takeCouponsAmount = 0;
                    Long takeCouponsMoney = 0L;
                    Integer unusedCouponsAmount = 0;
                    Long unusedCouponsMoney = 0L;
                    // runOnUiThread called from a background thread queues runnables on the main
                    // thread in order. The zero reset therefore runs first, and the per-status and
                    // total updates posted after it overwrite it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_wait_to_take_amount.setText("待领优惠券：" + "0张 0元");
                            tv_use_amount.setText("已用优惠券：" + "0张 0元");
                            tv_delivery_amount.setText("发放优惠券：" + "0张 0元");
                            tv_take_amount.setText("已领优惠券：" + "0张 0元");
                            tv_unused_amount.setText("未用优惠券：" + "0张 0元");
                        }
                    });
                    // A null or empty list leaves all five labels at zero.
                    if (couponsSums == null || couponsSums.size() == 0) {
                        return;
                    }
                    // 状态 1 待领，2、3 已领未用，4 已用
                    for (CouponsSum couponsSum: couponsSums) {
                        totalCouponsAmount += couponsSum.getAmount();
                        totalCouponsMoney += couponsSum.getMoney();
                        // The waiting label shows this row's own amount and money, not a running
                        // sum. If several status-1 rows arrive, the last one posted wins.
                        if (couponsSum.getStatus() == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_wait_to_take_amount.setText("待领优惠券：" + couponsSum.getAmount() + "张 " + couponsSum.getMoney() + "元");
                                }
                            });
                        }
                        // Statuses 2 and 3 both count toward taken and toward unused.
                        if (couponsSum.getStatus() == 2) {
                            takeCouponsAmount += couponsSum.getAmount();
                            takeCouponsMoney += couponsSum.getMoney();
                            unusedCouponsAmount += couponsSum.getAmount();
                            unusedCouponsMoney += couponsSum.getMoney();
                        }
                        if (couponsSum.getStatus() == 3) {
                            takeCouponsAmount += couponsSum.getAmount();
                            takeCouponsMoney += couponsSum.getMoney();
                            unusedCouponsAmount += couponsSum.getAmount();
                            unusedCouponsMoney += couponsSum.getMoney();
                        }
                        // Status 4 counts as taken but not unused. The used label shows this row's
                        // own values, the same way the status-1 label does.
                        if (couponsSum.getStatus() == 4) {
                            takeCouponsAmount += couponsSum.getAmount();
                            takeCouponsMoney += couponsSum.getMoney();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_use_amount.setText("已用优惠券：" + couponsSum.getAmount() + "张 " + couponsSum.getMoney() + "元");
                                }
                            });
                        }
                    }
                    // The accumulators were reassigned in the loop, so effectively final copies
                    // are needed before the anonymous Runnable can capture them.
                    Integer finalTotalCouponsAmount = totalCouponsAmount;
                    Long finalTotalCouponsMoney = totalCouponsMoney;

                    Integer finalUnusedCouponsAmount = unusedCouponsAmount;
                    Long finalUnusedCouponsMoney = unusedCouponsMoney;
                    Integer finalTakeCouponsAmount = takeCouponsAmount;
                    Long finalTakeCouponsMoney = takeCouponsMoney;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_delivery_amount.setText("发放优惠券：" + String.valueOf(finalTotalCouponsAmount) + "张 " + String.valueOf(finalTotalCouponsMoney) + "元");
                            tv_take_amount.setText("已领优惠券：" + String.valueOf(finalTakeCouponsAmount) + "张 " + String.valueOf(finalTakeCouponsMoney) + "元");
                            tv_unused_amount.setText("未用优惠券：" + String.valueOf(finalUnusedCouponsAmount) + "张 " + String.valueOf(finalUnusedCouponsMoney) + "元");
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the first page of records of one status type for the current range and replaces the
     * list. No pageNum is sent, so the server picks the page and reports its number back.
     */
    private void getCouponsDetail(int status) {
        String url = Config.baseURL + "/api/statistics/couponsDetail";
        FormBody formBody = new FormBody.Builder()
                .add("time_start", gson.toJson(timestamp_start))
                .add("time_end", gson.toJson(timestamp_end))
                .add("type", Integer.toString(status))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody) //传参数、发送请求
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.d(TAG, "onResponse: " + json);
                // The response is read as a page object with content, pageable.pageNumber,
                // totalPages and last. If any of these keys is missing, the lookups below fail
                // inside the callback.
                JsonObject rootObject = new JsonParser().parse(json).getAsJsonObject();
                JsonArray logArray = rootObject.getAsJsonArray("content");
                // The records are parsed with a plain Gson, without the timestamp adapter
                // registered on the gson field.
                List<CouponsLog> couponsLogList = new Gson().fromJson(logArray.toString(), new TypeToken<List<CouponsLog>>() {}.getType());
                Log.d(TAG, "onResponse: " + couponsLogList);
                JsonObject pageableObject = rootObject.getAsJsonObject("pageable");
                totalPage = rootObject.get("totalPages").getAsInt();
                currentNumber = pageableObject.get("pageNumber").getAsInt();
                isLoadMore = !rootObject.get("last").getAsBoolean();
                isLastPage = rootObject.get("last").getAsBoolean();
                // The listener is registered again on each first-page load, so later pages reuse
                // this call's status. It advances currentNumber and then fetches that page.
                couponsLogAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber += 1; //翻页
                        loadMore(status);
                    }
                }, rv_coupons);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData drops the rows of any earlier status or range.
                        couponsLogAdapter.setNewData(couponsLogList);
                        couponsLogAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Requests page currentNumber for the same range and status type and appends its records to
     * the list.
     */
    void loadMore(int status) { //翻页
        String url = Config.baseURL + "/api/statistics/couponsDetail";
        FormBody formBody = new FormBody.Builder()
                .add("pageNum", currentNumber + "")
                .add("type", Integer.toString(status))
                .add("time_start", gson.toJson(timestamp_start))
                .add("time_end", gson.toJson(timestamp_end))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody) //传参数、发送请求
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Undoes the listener's increment on the main thread so a retry asks for the same
                // page again. loadMoreFail tells the adapter the page did not arrive.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber -= 1;
                        couponsLogAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JsonObject rootObject = new JsonParser().parse(json).getAsJsonObject();
                Log.d(TAG, "onResponse: " + json);
                JsonArray logArray = rootObject.getAsJsonArray("content");
                totalPage = rootObject.get("totalPages").getAsInt();
                JsonObject pageableObject = rootObject.getAsJsonObject("pageable");
                // The server's page number replaces the local counter, so the next increment
                // starts from what the server actually returned.
                currentNumber = pageableObject.get("pageNumber").getAsInt();
                isLoadMore = !rootObject.get("last").getAsBoolean();
                isLastPage = rootObject.get("last").getAsBoolean();

                List<CouponsLog> couponsLogList = new Gson().fromJson(logArray.toString(), new TypeToken<List<CouponsLog>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append, so the new page always goes after the existing
                        // rows.
                        if (isLoadMore) {
                            couponsLogAdapter.addData(couponsLogList);
                        } else {
                            couponsLogAdapter.addData(couponsLogList);
                        }
                        // On the last page, loadMoreEnd stops further load-more calls. Otherwise
                        // loadMoreComplete lets the adapter trigger the next page.
                        if (isLastPage) { //最后一页
                            couponsLogAdapter.loadMoreEnd(true);
                        } else {
                            couponsLogAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }
}
