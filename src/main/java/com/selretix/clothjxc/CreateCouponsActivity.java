/*
 * Lets a user enter a coupon's minimum spend, discount amount, valid days and a start/end date
 * range, then sends it to the server and returns the server's reply to the calling activity.
 * Startup runs findAllView, then initMtb, then initCouponsEntity. On confirm, checkInput validates
 * the fields and copies them into the shared couponEntity. createCoupons then posts that entity as
 * JSON. The date pickers update the timestamp fields that checkInput reads.
 */
package com.selretix.clothjxc;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.clothjxc.bean.CouponEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CreateCouponsActivity extends AppCompatActivity {

    Context mContext;
    private static final String TAG = "CreateCouponsActivity";
    /**
     * Timestamp fields of the coupon are serialized with this pattern when it is posted. The same
     * instance also parses the server's reply.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    EditText et_discount_value, et_min_spend, et_valid_date;
    TextView tv_start_time,tv_end_time;
    Button btn_confirm,btn_cancel;
    CouponEntity couponEntity;
    /**
     * These hold the chosen range that checkInput compares and copies into the coupon. Each
     * TextView beside them only shows the text form.
     */
    Timestamp timestamp_start, timestamp_end;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_coupons);
        mContext = this;
        findAllView();
        initMtb();
        // The entity is only filled later, when checkInput passes, so creating it empty here is
        // enough.
        initCouponsEntity();
    }

    private void findAllView() {
        et_discount_value = findViewById(R.id.et_discount_value);
        et_min_spend = findViewById(R.id.et_min_spend);
        et_valid_date = findViewById(R.id.et_valid_date);
        tv_start_time = findViewById(R.id.tv_start_date);
        tv_end_time =  findViewById(R.id.tv_end_date);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCoupons();

            }
        });
        // Defaults are set in pairs: the label shows a string and the matching field keeps the
        // Timestamp. Changing one without the other would make the screen disagree with what is
        // submitted.
        tv_start_time.setText(DateTimeUtil.getStrTimeStamp(DateTimeUtil.getCurrentDateBegin())+"");
        tv_end_time.setText(DateTimeUtil.getStrTimeStamp(DateTimeUtil.getCurrentDateAdd15End())+"");
        timestamp_start = DateTimeUtil.getCurrentDateBegin();
        timestamp_end = DateTimeUtil.getCurrentDateAdd15End();
        tv_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mycalendar=Calendar.getInstance();
                // The dialog always opens on today, not on the last pick. DatePickerDialog reports
                // the month zero-based, so i1 is 0 for January when passed on.
                DatePickerDialog datePickerDialog=new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_start_time.setText(DateTimeUtil.getStrHistoryDate(i, i1, i2) + "");
                        timestamp_start = DateTimeUtil.getHistoryDateBegin(i, i1, i2);
                    }
                },mycalendar.get(Calendar.YEAR),mycalendar.get(Calendar.MONTH),mycalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        tv_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mycalendar=Calendar.getInstance();
                DatePickerDialog datePickerDialog=new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        tv_end_time.setText(DateTimeUtil.getStrHistoryDate(i, i1, i2) + "");
                        // The end date goes through a different helper than the start date. The
                        // stored end can therefore differ from the start even when the same day is
                        // picked.
                        timestamp_end = DateTimeUtil.getHistoryDateEndCoupon(i, i1, i2);
                    }
                },mycalendar.get(Calendar.YEAR),mycalendar.get(Calendar.MONTH),mycalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

    }
    private void createCoupons(){
        Log.d(TAG, "createCoupons: 提交到服务器1");
        // A null or empty result means every check passed and couponEntity now holds the form
        // values. Any other value is the message to show.
        String result = checkInput();
        Log.d(TAG, "createCoupons: 提交到服务器1"+result);
        //上传
        if(!TextUtils.isEmpty(result)){
            DlgWgt.showDialogAlert(mContext, result);
            return;
        }else{
            Log.d(TAG, "createCoupons: 提交到服务器2");
            // The entity is serialized into a single form field, and the stored token is sent in
            // the jwtToken header.
            String url = Config.baseURL +"/api/coupons/create";
            FormBody formBody = new FormBody.Builder()
                    .add("coupons",gson.toJson(couponEntity))
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();

            Request request = new Request.Builder()
                    .post(formBody)
                    .url(url)
                    .addHeader("jwtToken", MySharePreference.getToken())
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue runs these callbacks on an OkHttp background thread. That is why the success
            // path hops to the UI thread before touching the activity.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Log.d(TAG, "onResponse: "+responseStr);

                    try {
                    // A reply counts as success only if its result entry parses to 0. Any
                    // RuntimeException on the way is caught below, such as malformed JSON, a
                    // missing result or a non-numeric value. In that case it is only logged and
                    // the screen stays open.
                    Map<String,String> map = gson.fromJson(responseStr,Map.class);
                    if (map != null && Integer.parseInt(map.get("result"))==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // The caller receives the reply's coupons value under the same
                                // key, with RESULT_OK.
                                bundle.putString("coupons",map.get("coupons"));
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }
                        });

                    }
                    } catch (RuntimeException e) {
                        Log.e(TAG, "onResponse: unexpected response", e);
                    }
                }
            });
        }

    }
    /**
     * Empty fields are checked first, and each returns its own message at once. parseInt is
     * reached only with non-empty text.
     */
    private String checkInput(){
        String result = null;
        if(TextUtils.isEmpty(et_min_spend.getText().toString())){
            return "请输入最低消费金额！";
        }
        if(TextUtils.isEmpty(et_discount_value.getText().toString())){
            return "请输入优惠券折扣金额！";
        }
        if(TextUtils.isEmpty(et_valid_date.getText().toString())){
            return "请输入优惠券有效时长！";
        }

        Integer minSpend = Integer.parseInt(et_min_spend.getText().toString());
        Integer discountvalue = Integer.parseInt(et_discount_value.getText().toString());
        Integer validDays = Integer.parseInt(et_valid_date.getText().toString());
        // later checks override earlier messages
        if(validDays<=1){
            result = "优惠券有效时长不合理，请重新输入！";
        }

        // An equal discount is allowed. For example, discount 50 with minimum spend 50 passes, and
        // 60 with 50 fails. If both this and the days check fail, this message is the one
        // returned.
        if(discountvalue>minSpend){
            result = "折扣金额不能高于消费金额，请重新输入！";
        }
        // An end equal to the start passes. Only a strictly earlier end is rejected, and its
        // message wins over both checks above.
        if(timestamp_end.getTime() < timestamp_start.getTime()){
            result = "截至时间必须晚于开始时间，请重新输入";
        }
        // The entity is written only when no rule failed, so a rejected attempt leaves the earlier
        // values in place.
        if(result==null){
            couponEntity.setDiscount(discountvalue);
            couponEntity.setMinSpend(minSpend);
            couponEntity.setValidStartTime(timestamp_start);
            couponEntity.setValidEndTime(timestamp_end);
            couponEntity.setValidDays(validDays);
            Log.d(TAG, "checkInput: "+couponEntity);
        }



        return result;
    }
    private void initCouponsEntity(){

        couponEntity = new CouponEntity();
    }
    private void initMtb(){
        // The layout's MaterialToolbar replaces the action bar. Its navigation button closes the
        // screen without setting a result.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
