/*
 * Lets a user fill in a three-tier raffle and send it to the server. Each choose button opens
 * CouponsManageActivity with the tier number under request code 100. onActivityResult reads the
 * picked coupon back, stores its id on the shared raffleEntity and shows its description in that
 * tier's text view. The start and end pickers keep the timestamp fields and their labels in step.
 * Confirm runs checkInput, which copies the form into raffleEntity, then posts it as JSON with the
 * stored token. On a zero result the returned raffle JSON goes back to the caller under RESULT_OK
 * and the screen closes.
 */
package com.selretix.clothjxc;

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
import com.selretix.clothjxc.bean.RaffleEntity;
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

public class CreatePromotionActivity extends AppCompatActivity {
  private static final String TAG="CreatePromotionActivity";
  Context mContext;
  Button btn_cancel, btn_choose_first, btn_choose_second, btn_choose_third, btn_confirm;
  EditText et_daily_limit_times, et_total_limit_times;
  TextView tv_start_time, tv_end_time;
  EditText et_first_ratio, et_second_ratio, et_third_ratio;
  TextView tv_first_dscp, tv_second_dscp, tv_third_dscp;
  /**
   * Hold the chosen range. They start as the DateTimeUtil defaults set in findAllView and are
   * replaced by the date pickers, so checkInput reads whatever was picked last.
   */
  Timestamp timestamp_start, timestamp_end;
  /**
   * Built up over the screen's life: prize ids arrive one at a time from onActivityResult, and
   * checkInput fills the remaining fields just before upload.
   */
  RaffleEntity raffleEntity=new RaffleEntity();
  /**
   * Writes Timestamps in the yyyy-MM-dd HH:mm:ss form for the request, and also parses both the
   * server reply and the coupon JSON returned by the picker.
   */
  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_promotion);
    mContext=this;
    initMtb();
    // findAllView must run before initBtn, because initBtn attaches listeners to the buttons that
    // findAllView looks up.
    findAllView();
    initBtn();
  }

  private void initBtn() {
    btn_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    btn_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        uploadPromotion();
      }
    });
    btn_choose_first.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseCoupon(1);
      }
    });
    btn_choose_second.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseCoupon(2);
      }
    });
    btn_choose_third.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        chooseCoupon(3);
      }
    });
  }

  /**
   * The tier number travels as prizeClass so the picker can hand it back; request code 100 is the
   * one onActivityResult checks for.
   */
  private void chooseCoupon(int i) {
    Intent intent = new Intent(mContext, CouponsManageActivity.class);
    Bundle bundle=new Bundle();
    bundle.putInt("prizeClass",i);
    intent.putExtras(bundle);
    startActivityForResult(intent,100);
  }

  private void uploadPromotion() {
    // A null message means every check passed and raffleEntity has been filled in from the form.
    String error_msg=checkInput();
    Log.d(TAG, "uploadPromotion: "+error_msg);
    if(error_msg==null){
      String url = Config.baseURL + "/api/raffle/create";
      // The whole entity is sent as one JSON string in a single form field.
      FormBody requestBody = new FormBody.Builder()
              .add("raffleEntity",gson.toJson(raffleEntity))
              .build();
      OkHttpClient client = new OkHttpClient();
      Request request = new Request.Builder()
              .post(requestBody)
              .url(url)
              .addHeader("jwtToken", MySharePreference.getToken())
              .build();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          DlgWgt.showDialogAlert(mContext, "网络错误，活动创建失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // An OkHttp response body can be read only once, so it is kept in str for both logging
          // and parsing.
          String str=response.body().string();
          Log.d(TAG, "onResponse: "+str);
          Map map=gson.fromJson(str,Map.class);
          // result arrives as a string. 0 means the raffle was created; any other value shows the
          // server's msg instead.
          if(Integer.parseInt((String) map.get("result"))==0){//创建活动成功
            Intent intent =new Intent();
            Bundle bundle=new Bundle();
            Log.d(TAG, "onResponse: "+map);
            // The server's raffleEntity value is passed through unchanged for the calling screen
            // to read.
            bundle.putString("raffleEntity", (String) map.get("raffleEntity"));
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
          }else{
            DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
          }
        }
      });
    }else{//输入的信息不符合规范
      DlgWgt.showDialogAlert(mContext,error_msg);
    }
  }

  private void initMtb() {
    // The default action bar is hidden and the layout's MaterialToolbar is used instead; its
    // navigation icon closes the screen.
    getSupportActionBar().hide();
    MaterialToolbar mtb=(MaterialToolbar)findViewById(R.id.mtb);
    mtb.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  private void findAllView() {
    et_daily_limit_times =(EditText) findViewById(R.id.et_daily_max_time);
    et_total_limit_times=(EditText)findViewById(R.id.et_total_max_time);
    et_first_ratio=(EditText)findViewById(R.id.et_first_prize_ratio);
    et_second_ratio=(EditText)findViewById(R.id.et_second_prize_ratio);
    et_third_ratio=(EditText)findViewById(R.id.et_third_prize_ratio);

    tv_start_time=(TextView) findViewById(R.id.tv_start_date);
    tv_end_time=(TextView)findViewById(R.id.tv_end_date);
    btn_choose_first=(Button)findViewById(R.id.btn_choose_first);
    btn_choose_second=(Button)findViewById(R.id.btn_choose_second);
    btn_choose_third=(Button)findViewById(R.id.btn_choose_third);
    btn_cancel=(Button)findViewById(R.id.btn_cancel);
    btn_confirm=(Button)findViewById(R.id.btn_confirm);
    // The labels and the timestamps are set from the same helpers, so the screen opens with a
    // matching default range.
    tv_start_time.setText(""+ DateTimeUtil.getStrTimeStamp(DateTimeUtil.getCurrentDateBegin()));
    tv_end_time.setText(""+DateTimeUtil.getStrTimeStamp(DateTimeUtil.getCurrentDateAdd15End()));
    timestamp_start=DateTimeUtil.getCurrentDateBegin();
    timestamp_end=DateTimeUtil.getCurrentDateAdd15End();

    tv_start_time.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date. The chosen day goes through getHistoryDateBegin into
        // timestamp_start, while the end picker below uses getHistoryDateEndCoupon.
        DatePickerDialog datePickerDialog =new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            tv_start_time.setText(""+DateTimeUtil.getStrHistoryDate(year,month,dayOfMonth));
            timestamp_start= DateTimeUtil.getHistoryDateBegin(year,month,dayOfMonth);
          }
        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
      }
    });
    tv_end_time.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog =new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            tv_end_time.setText(""+ DateTimeUtil.getStrHistoryDate(year,month,dayOfMonth));
            timestamp_end= DateTimeUtil.getHistoryDateEndCoupon(year,month,dayOfMonth);
          }
        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
      }
    });

    tv_first_dscp =(TextView)findViewById(R.id.tv_first_prize_dcrp);
    tv_second_dscp=(TextView)findViewById(R.id.tv_second_prize_dcrp);
    tv_third_dscp=(TextView)findViewById(R.id.tv_third_prize_dcrp);
  }

  /**
   * Checks run in order and each failure overwrites error_msg, so only the last failing check is
   * reported. For example, with the daily field empty and no first prize chosen, the first-prize
   * message is the one returned.
   */
  private String checkInput() {
    String error_msg=null;
    if(TextUtils.isEmpty(et_daily_limit_times.getText().toString())) {
      error_msg="请输入每个用户每天抽奖次数！";
    }
    if(TextUtils.isEmpty(et_total_limit_times.getText().toString())) {
      error_msg="请输入每个用户总抽奖次数！";
    }

    if(TextUtils.isEmpty(et_first_ratio.getText().toString())){
      error_msg="请输入一等奖中奖比例！";
    }
    if(TextUtils.isEmpty(et_second_ratio.getText().toString())){
      error_msg="请输入二等奖中奖比例！";
    }
    if(TextUtils.isEmpty(et_third_ratio.getText().toString())){
      error_msg="请输入三等奖中奖比例！";
    }

    // Equal start and end times pass; only an end strictly earlier than the start fails.
    if(timestamp_end.getTime()<timestamp_start.getTime()){
      error_msg="截至时间必须晚于开始时间，请重新输入";
    }

    // Fields are parsed and copied only when every field is filled in, so the numeric checks below
    // never parse an empty string.
    if(error_msg==null){
      raffleEntity.setDailyLimitTimes(Integer.parseInt(et_daily_limit_times.getText().toString()));
      raffleEntity.setTotalLimitTimes(Integer.parseInt(et_total_limit_times.getText().toString()));
      raffleEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));
      raffleEntity.setFirstPrizeRatio(Integer.parseInt(et_first_ratio.getText().toString()));
      raffleEntity.setSecondPrizeRatio(Integer.parseInt(et_second_ratio.getText().toString()));
      raffleEntity.setThirdPrizeRatio(Integer.parseInt(et_third_ratio.getText().toString()));
      raffleEntity.setStartTime(timestamp_start);
      raffleEntity.setEndTime(timestamp_end);

      // For example, daily 3 with total 2 fails, while daily 3 with total 3 passes.
      if(raffleEntity.getTotalLimitTimes()<raffleEntity.getDailyLimitTimes())
      {
        error_msg="总抽奖次数不能小于每天抽奖次数";
      }
      // The ratios are summed as integers: 30+30+50=110 fails, while 20+30+50=100 passes.
      if(raffleEntity.getFirstPrizeRatio()+raffleEntity.getSecondPrizeRatio()+raffleEntity.getThirdPrizeRatio()>100)
      {
        error_msg="中奖比例不能大于100";
      }
    }

    // Prize checks run even after a form error. Because they come last, their messages replace any
    // earlier one.
    if(raffleEntity.getFirstPrize()==null){
      error_msg="请选择一等奖奖品";
    }
    if(raffleEntity.getSecondPrize()==null){
      error_msg="请选择二等奖奖品";
    }
    if(raffleEntity.getThirdPrize()==null){
      error_msg="请选择三等奖奖品";
    }

    return error_msg;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled picker returns a different result code and leaves the tier unchanged.
    if(requestCode==100&&resultCode==RESULT_OK){
      int prize_class=data.getExtras().getInt("prizeClass");
      String couponJSON=data.getExtras().getString("chooseCoupons");
      CouponEntity couponEntity = gson.fromJson(couponJSON,CouponEntity.class);
      Log.d(TAG, "onActivityResult: "+prize_class+couponEntity);
      // For example, minSpend 100 with discount 20 gives 满100元优惠20元.
      String discription="满"+couponEntity.getMinSpend()+"元"+"优惠"+couponEntity.getDiscount()+"元";
      // Choosing again for the same tier replaces its id and text. A prizeClass outside 1 to 3
      // changes nothing.
      switch (prize_class){
        case 1:
          raffleEntity.setFirstPrize(couponEntity.getId());
          tv_first_dscp.setText(discription);
          break;
        case 2:
          raffleEntity.setSecondPrize(couponEntity.getId());
          tv_second_dscp.setText(discription);
          break;
        case 3:
          raffleEntity.setThirdPrize(couponEntity.getId());
          tv_third_dscp.setText(discription);
          break;
      }
    }
  }
}
