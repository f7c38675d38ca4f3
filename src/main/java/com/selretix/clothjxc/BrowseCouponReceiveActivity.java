/*
 * Shows a list of coupons and hands the user's choice back to the calling screen through
 * setResult. The "type" extra picks the mode. Mode 1 parses coupons and a sale amount passed in as
 * JSON extras, and builds a selectable list with a footer for declining any coupon. Mode 2 posts a
 * customer id to the server and lists the coupons from the reply, with no footer or click listener
 * set here. The chosen coupon is returned as JSON in the "chooseCoupon" extra, and is an empty
 * string when declined.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CouponsForMiniProgram;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.coupons.CouponReceiveAdapter;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseCouponReceiveActivity extends AppCompatActivity {

    private static final String TAG = "BrowseCouponReceiveActi";

    /**
     * Plain Gson, used for the incoming extras and for the returned coupon; myGson is used only
     * for the server reply.
     */
    Gson gson = new Gson();
    Gson myGson = MyGson.getGson();

    CouponReceiveAdapter couponReceiveAdapter;

    RecyclerView rv_coupons;

    ArrayList<CouponsForMiniProgram> couponsForMiniPrograms;

    /**
     * Set only in mode 1, so in mode 2 it stays null and the log at the end of onCreate prints
     * null.
     */
    BigDecimal saleMoney;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_coupon_receive);

        initMtb();

        // The caller must supply extras, otherwise getExtras() returns null. Any type other than 1
        // or 2 leaves the list empty.
        int type = getIntent().getExtras().getInt("type");
        if (type == 1) {
            String coupons = getIntent().getExtras().getString("coupons");
            String saleMoneyStr = getIntent().getExtras().getString("saleMoney");
            //类型1需要增加一个不使用优惠券按钮,2表示不需要
            couponsForMiniPrograms = gson.fromJson(coupons, new TypeToken<ArrayList<CouponsForMiniProgram>>() {
            }.getType());
            // A missing or empty string becomes zero; otherwise it is read as a JSON number, e.g.
            // "128.50" gives 128.50.
            saleMoney = TextUtils.isEmpty(saleMoneyStr)?BigDecimal.ZERO:gson.fromJson(saleMoneyStr,BigDecimal.class);
            initRV1();
        } else if (type == 2) {
            String customerId = getIntent().getExtras().getString("customerId");
            getCustomerById(customerId);
        }
        Log.d(TAG, "onCreate: "+saleMoney);
    }

    private void initMtb() {
        ActionBar actionBar = getSupportActionBar();
        // The default action bar is hidden so the MaterialToolbar acts as the header. Its back
        // button finishes without setting a result, which the caller sees as RESULT_CANCELED.
        actionBar.hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRV1() {
        rv_coupons = findViewById(R.id.rv_coupon_receive);
        couponReceiveAdapter = new CouponReceiveAdapter(couponsForMiniPrograms,saleMoney ,1);
        rv_coupons.setAdapter(couponReceiveAdapter);

//        尾部
        View footView = LayoutInflater.from(BrowseCouponReceiveActivity.this).inflate(R.layout.footerview_text, null);
        TextView tv_footer = footView.findViewById(R.id.tv_footer);
        tv_footer.setText("任性，不想使用优惠券！");
        // The footer is a view inside the adapter, so it scrolls with the list. Its own listener
        // handles clicks, not the item-child listener below.
        couponReceiveAdapter.addFooterView(footView);
        tv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // An empty string, unlike a plain cancel, tells the caller the user chose to use
                // no coupon.
                bundle.putString("chooseCoupon",""); //设置优惠为空
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        rv_coupons.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        couponReceiveAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter's current data at the clicked position. Only the
                // btn_choose child returns a result.
                CouponsForMiniProgram mItem = (CouponsForMiniProgram) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.btn_choose:{
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The coupon is serialized with the same plain Gson, so the caller gets
                        // the same field shape that came in.
                        bundle.putString("chooseCoupon",gson.toJson(mItem));
                        intent.putExtras(bundle);
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    private void getCustomerById(String customerId) {
        String url = Config.baseURL + "/api/customer/getCustomerByIdWithCoupon";
        FormBody body = new FormBody.Builder().add("customerId",customerId).build();
        // The stored token is sent in the jwtToken header.
        Request request = new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, so the body is read and parsed here
                // before switching to the UI thread.
                String responseStr = response.body().string();
                Log.d(TAG, "onResponse: "+responseStr);
                Map map = myGson.fromJson(responseStr,Map.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "coupons" field is expected to hold a JSON string, which is parsed a
                        // second time into the list.
                        couponsForMiniPrograms = myGson.fromJson((String) map.get("coupons"),new TypeToken<ArrayList<CouponsForMiniProgram>>(){}.getType());
                        rv_coupons = findViewById(R.id.rv_coupon_receive);
                        // The two-argument constructor takes no sale amount, matching mode 2's
                        // lack of one.
                        couponReceiveAdapter = new CouponReceiveAdapter(couponsForMiniPrograms,2);
                        rv_coupons.setAdapter(couponReceiveAdapter);
                        rv_coupons.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    }
                });
            }
        });
    }

}
