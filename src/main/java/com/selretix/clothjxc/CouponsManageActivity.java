/*
 * Shows the server's coupons in a paged list, from which the user can create a coupon, hand one
 * back to the caller, open its QR code, or issue it to a customer. onCreate reads the launch mode
 * and sets up the toolbar, then getData fetches the first page, builds the adapter and wires the
 * item buttons and the load-more listener. Later pages arrive through loadMore, which appends them
 * to that adapter. Results from the create screen (request 100) and the customer picker (request
 * 200) come back in onActivityResult. A customer pick leads to showDeliverDlg, which uses the
 * coupon stored in chooseCoupons by the last item click.
 */
package com.selretix.clothjxc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.coupons.CouponsManageAdapter;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CouponsManageActivity extends AppCompatActivity {
    private static final String TAG = "CouponsManageActivity";
    Context mContext;

    RecyclerView rv_coupons;

    /**
     * Display mode passed to CouponsManageAdapter: 1 when the launching Intent sets isNewCreated
     * to true, otherwise 0.
     */
    int type;

    /**
     * Dates parsed from coupon JSON and written into outgoing JSON (coupon results, receive
     * records) use this pattern, for example 2000-01-01 08:30:00.
     */
    Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    int totalPage = 0;

    /**
     * Zero-based page index. It is overwritten by the server's pageable.pageNumber after each page
     * loads, and stepped forward and back by the load-more flow.
     */
    int currentNumber = 0;

    CouponsManageAdapter couponsManageAdapter;

    boolean isLoadMore = true;

    boolean isLastPage = true;

    /**
     * Coupon from the most recent item-button click. The customer-picker result and showDeliverDlg
     * read it later, so it must be set before request 200 returns.
     */
    CouponEntity chooseCoupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_manage);

        mContext = this;

        getType();

        initMtb();

        initRV();

        getData();
    }

    /**
     * Expects the launching Intent to carry extras. A missing isNewCreated key reads as false, so
     * the mode falls back to 0.
     */
    private void getType() {
        Bundle bundle = getIntent().getExtras();
        boolean isNewCreated = bundle.getBoolean("isNewCreated");
        if (isNewCreated) {
            type = 1;
        } else {
            type = 0;
        }
    }

    private void initRV() {
        rv_coupons = findViewById(R.id.rv_coupons);
    }

    private void initMtb() {
        getSupportActionBar().hide(); // 使用MateriaToolBar必须隐藏掉ActionBar
        MaterialToolbar mtb = findViewById(R.id.mtb);
        // 左侧返回按钮图标及逻辑
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 右侧按钮菜单栏的点击回调事件
        mtb.inflateMenu(R.menu.menu_add);
        // Only the create item acts. It opens CreateCouponsActivity under request code 100, whose
        // result onActivityResult inserts at the top of the list.
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.create) {
                    Log.d(TAG, "onMenuItemClick: 创建");
                    Intent intent = new Intent(mContext, CreateCouponsActivity.class);
                    startActivityForResult(intent, 100);
                }
                // Returning false leaves the click unconsumed, so other handlers may still see it.
                return false;
            }
        });
    }

    /**
     * Loads the first page and replaces the whole adapter. It runs at startup, and again from
     * onActivityResult if no adapter exists yet.
     */
    void getData() {
        String url = Config.baseURL
                + "/api/coupons/browse";
        // The form is empty, so no pageNum is sent and the server picks the page. currentNumber is
        // then set from the reply.
        RequestBody requestBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        // OkHttp runs both callbacks off the main thread, so every view or dialog call is posted
        // through runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext, "加载优惠券失败，请检查网络！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strBody = response.body().string();
                Log.d(TAG, "onResponse: " + strBody);

                // The reply is read as a page object: content holds the coupon array,
                // pageable.pageNumber the current index, totalPages the count and last whether
                // more pages follow.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(strBody);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                List<CouponEntity> couponEntities = gson.fromJson(jsonArray.toString(), new TypeToken<List<CouponEntity>>(){}.getType());
                Log.d(TAG, "onResponse: " + couponEntities);

                JsonObject joPageable = jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = joPageable.get("pageNumber").getAsInt();

                // The adapter is built on the network thread and only attached to the RecyclerView
                // in the UI runnable below.
                couponsManageAdapter = new CouponsManageAdapter(R.layout.item_coupons_manage, couponEntities, type);
                couponsManageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // Position indexes the adapter's current list, which includes rows added
                        // by loadMore and by the create result.
                        chooseCoupons = (CouponEntity) adapter.getData().get(position);
                        // 判断是哪个view发生了回调
                        int itemViewId = view.getId();
                        switch (itemViewId) {
                            case R.id.btn_choose: {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // Returns the selected coupon as JSON, along with prizeClass
                                // copied unchanged from the launching Intent, so the caller can
                                // tell which slot the choice is for.
                                bundle.putInt("prizeClass", getIntent().getExtras().getInt("prizeClass"));
                                bundle.putString("chooseCoupons", gson.toJson(chooseCoupons));
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            }
                            case R.id.btn_delivery: {
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent = new Intent(mContext, BrowseCustomerActivity.class);
                                Bundle bundle = new Bundle();
                                // Opens the customer picker under request code 200. The picked
                                // customer comes back to onActivityResult and is paired there with
                                // chooseCoupons.
                                bundle.putInt("activity_id", 911);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 200);
                                break;
                            }
                            case R.id.btn_qrCode2: {
                                getQrCode(chooseCoupons);
                                break;
                            }
                        }
                    }
                });
                // Both flags come from the same last field. On a single-page result, isLastPage is
                // true and isLoadMore false.
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                couponsManageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The index is advanced before the request so loadMore asks for the next
                        // page, for example 0 to 1. The failure path steps it back.
                        currentNumber++;
                        loadMore();
                    }
                }, rv_coupons);

                // The layout manager is set alongside the adapter on the UI thread, so the list
                // stays empty until the first page arrives.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_coupons.setAdapter(couponsManageAdapter);
                        rv_coupons.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                    }
                });
            }
        });
    }

    /**
     *  跳转到展示二维码图片的处理事件
     * @param chooseCoupons 选中的优惠券
     */
    private void getQrCode(CouponEntity chooseCoupons) {
        // Asks the server for QR data for one coupon, then opens QRCodeActivity with it, or shows
        // the server's message.
        String url = Config.baseURL
                + "/api/coupons/getQrCode";
        // Sends the coupon id as a string form field named couponsId. getId must not be null here.
        RequestBody requestBody = new FormBody.Builder()
                .add("couponsId", "" + chooseCoupons.getId().toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strBody = response.body().string();
                Log.d(TAG, "onResponse: " + strBody);

                Map map = gson.fromJson(strBody, Map.class);
                // Gson reads the reply into a raw Map, and result is cast to String before
                // parsing. The server must therefore send result as a quoted integer such as "0",
                // and 0 means success.
                int result = Integer.parseInt((String) map.get("result"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) { // 请求成功，跳转到专门生成二维码的Activity，传uuid和id参数
                            Intent intent = new Intent(mContext, QRCodeActivity.class);
                            Bundle bundle = new Bundle();
                            Map<String, String> map_json = new HashMap<>();
                            map_json.put("uuid", (String) map.get("uuid"));
                            map_json.put("id", (String) map.get("id"));
                            Log.d(TAG, "run: " + gson.toJson(map_json));
                            // The url extra is the JSON text of an object holding uuid and id,
                            // which QRCodeActivity receives as its content. The title joins min
                            // spend, discount and the coupon's validity range.
                            bundle.putString("url", gson.toJson(map_json));
                            bundle.putString("title",
                                    "优惠券：满" + chooseCoupons.getMinSpend() + "元减" + chooseCoupons.getDiscount() +
                                    "元\n有效期：" + DateTimeUtil.getStrTimeStamp(chooseCoupons.getValidStartTime()) +
                                    "到" + DateTimeUtil.getStrTimeStamp(chooseCoupons.getValidEndTime()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else{
                            DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Fetches page currentNumber and appends it to the existing adapter. It is only called from
     * the load-more listener, after getData has created that adapter.
     */
    void loadMore() {
        String url = Config.baseURL
                + "/api/coupons/browse";
        RequestBody requestBody = new FormBody.Builder()
                .add("pageNum", "" + currentNumber)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strBody = response.body().string();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(strBody);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject joPageable = jsonObject.getAsJsonObject("pageable");
                // The server's pageNumber replaces the locally incremented value, so the next
                // increment starts from what was actually returned.
                currentNumber = joPageable.get("pageNumber").getAsInt();

                // 如果是最后一页，则设计开关为false，走最后一页逻辑，显示没有更多了
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                List<CouponEntity> couponEntities = gson.fromJson(jsonArray.toString(), new TypeToken<List<CouponEntity>>(){}.getType());
                // Both branches append the page. The last flag decides whether the footer ends
                // with loadMoreEnd(true) or re-arms with loadMoreComplete for another request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) { // 不为最后一页
                            isLoadMore = false;
                            couponsManageAdapter.addData(couponEntities);
                        } else {
                            couponsManageAdapter.addData(couponEntities);
                        }
                        if (isLastPage) {
                            couponsManageAdapter.loadMoreEnd(true);
                        } else {
                            couponsManageAdapter.loadMoreComplete();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 本次请求的页码未加载成功，回退以便重试同一页
                        currentNumber--;
                        // Marks the footer as failed so the user can trigger the same page again.
                        couponsManageAdapter.loadMoreFail();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: 返回数据");
        // Request 100 is the create screen and 200 the customer picker. Any other code, or a
        // result other than OK, is ignored.
        switch (requestCode) {
            case 100: {
                if (resultCode == RESULT_OK) {
                    if (couponsManageAdapter == null) { // 列表尚未加载成功，重新加载即可包含新建的优惠券
                        getData();
                        break;
                    }
                    // The create screen returns the new coupon as JSON under the coupons key, in
                    // the date pattern the shared Gson expects.
                    Bundle bundle = data.getExtras();
                    String strCoupons = bundle.getString("coupons");
                    CouponEntity coupons = gson.fromJson(strCoupons, CouponEntity.class);
                    // Inserting at index 0 puts the new coupon first and shifts the positions of
                    // every later row by one.
                    couponsManageAdapter.addData(0, coupons);
                    couponsManageAdapter.notifyDataSetChanged();
                }
                break;
            }
            case 200: {
                if (resultCode == Activity.RESULT_OK) {
                    // This local Gson has no date pattern and is used only to read the customer
                    // JSON under the customer key.
                    Gson gson = new Gson();
                    String strCustomer = data.getExtras().getString("customer");
                    CustomerEntity customerEntity = gson.fromJson(strCustomer, CustomerEntity.class);
                    Log.d(TAG, "onActivityResult: " + customerEntity);
                    showDeliverDlg(customerEntity);
                }
                break;
            }
            default:
        }
    }

    // 弹框显示：是否确定对用户发放优惠券
    private void showDeliverDlg(CustomerEntity customerEntity) {
        // Builds the receive record from chooseCoupons and the picked customer. It is sent only if
        // the user confirms the dialog.
        CouponReceiveEntity couponReceiveEntity = new CouponReceiveEntity();

        couponReceiveEntity.setAccountId(chooseCoupons.getAccountId());
        couponReceiveEntity.setCouponId(chooseCoupons.getId());
        couponReceiveEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
        couponReceiveEntity.setCustomerId(customerEntity.getId());
        // Status 1 and createTime are set client-side at the moment the dialog is prepared, not
        // when it is confirmed.
        couponReceiveEntity.setStatus(1);

        // 计算优惠券生效起止时间戳
        Timestamp tsStart;
        Timestamp tsEnd;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // One Calendar is reused for three steps: today's date, the start timestamp, and the end
        // timestamp. Each step resets it with setTimeInMillis first.
        Calendar calendar = Calendar.getInstance();

        // 首先计算开始时间
        if (now.getTime() < chooseCoupons.getValidStartTime().getTime()) { // 优惠券主体未开始，则开始时间按优惠券设置为准即可
            tsStart = chooseCoupons.getValidStartTime();
        } else { // 优惠券主体已经开始，则以当前日期的0点为开始时间
            calendar.setTimeInMillis(now.getTime());
            // Calendar.MONTH is zero-based, so January is passed as 0.
            // DateTimeUtil.getHistoryDateBegin builds the start from that year, month and day.
            tsStart = DateTimeUtil.getHistoryDateBegin(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        // 然后计算结束时间
        calendar.setTimeInMillis(tsStart.getTime());
        // Adds validDays to the start through DateTimeUtil.getDateAddDaysEnd to get a candidate
        // end, which is then checked against the coupon's own end.
        Timestamp couponsEndTs = DateTimeUtil.getDateAddDaysEnd(calendar, chooseCoupons.getValidDays());

        Log.d(TAG, "showDeliverDlg: " + tsStart);
        Log.d(TAG, "showDeliverDlg: " + couponsEndTs);

        // 结束时间不能晚于优惠券主体的结束时间
        if (couponsEndTs.getTime() > chooseCoupons.getValidEndTime().getTime()) {
            // For example, if the candidate end falls 3 days after the coupon's validEndTime, the
            // issued coupon ends at validEndTime instead.
            tsEnd = chooseCoupons.getValidEndTime();
        } else{
            calendar.setTimeInMillis(couponsEndTs.getTime());
            // Otherwise the end is rebuilt from the candidate's year, zero-based month and day
            // through getHistoryDateEndCoupon.
            tsEnd = DateTimeUtil.getHistoryDateEndCoupon(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        couponReceiveEntity.setValidEndTime(tsEnd);
        couponReceiveEntity.setValidStartTime(tsStart);

        couponReceiveEntity.setMinSpend(chooseCoupons.getMinSpend());
        couponReceiveEntity.setDiscount(chooseCoupons.getDiscount());

        // 弹框提示，以二次确认
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("发放优惠券");
        // The prompt shows the customer's name and the coupon's min spend and discount, so the
        // user confirms before anything is sent.
        builder.setMessage("确认对用户 " + customerEntity.getName() + " 发放满" + chooseCoupons.getMinSpend() + "元减" + chooseCoupons.getDiscount() + "元优惠券？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 提交发放优惠券请求
                String url = Config.baseURL
                        + "/api/coupons/deliver";
                // The whole record is sent as JSON in one form field, with its Timestamps written
                // in the shared Gson date pattern.
                RequestBody requestBody = new FormBody.Builder()
                        .add("couponReceiveEntity", gson.toJson(couponReceiveEntity))
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url)
                        .addHeader("jwtToken", MySharePreference.getToken())
                        .build();

                // As with the other calls, both outcomes show their alert through runOnUiThread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: ", e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DlgWgt.showDialogAlert(mContext, "优惠券发放失败，请检查网络！");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String strBody = response.body().string();
                        Log.d(TAG, "onResponse: " + strBody);

                        Map map = gson.fromJson(strBody, Map.class);
                        // As in getQrCode, result must arrive as a quoted integer. 0 shows the
                        // success alert, and anything else shows the server's msg.
                        int result = Integer.parseInt((String) map.get("result"));

                        if (result == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "优惠券发放成功，请提醒用户登录小程序领取优惠券！");
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(mContext, "优惠券发放失败：" + map.get("msg"));
                                }
                            });
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so the dialog closes only through its confirm or cancel button.
        builder.setCancelable(false);
        builder.show();
    }

}
