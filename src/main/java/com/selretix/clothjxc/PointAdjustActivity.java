/*
 * Shows one customer's point-adjustment history for a single point kind and lets the user add a
 * new adjustment. onCreate reads the customer JSON and the "type" extra, builds the views, toolbar
 * and list, then calls getData to load the history. The toolbar's create item opens an input
 * dialog. A valid entry becomes a PointsAdjustEntity that createPointAdjust posts to the server,
 * and the saved record it returns is appended to the list. Both requests carry the stored token in
 * a "jwtToken" header. Responses are read on OkHttp's background thread, and only the adapter and
 * toast work is posted back with runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.bean.PointsAdjustEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customer.PointAdjustAdapter;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PointAdjustActivity extends AppCompatActivity {
    private static final String TAG = "PointAdjustActivity";
    Context mContext;
    TextView tv_customer_name;
    TextView tv_customer_phone;
    CustomerEntity customerEntity;
    MaterialToolbar mtb;
    RecyclerView rv_point_adjust;
    /**
     * Serializes outgoing records and parses the response envelopes and the history list, using a
     * date format precise to seconds.
     */
    Gson gson;
    PointAdjustAdapter pointAdjustAdapter;
    /**
     * Parses the customer passed in the intent and the record returned after a create, whose dates
     * carry milliseconds.
     */
    Gson gson_in;
    /**
     * Selects the point kind, where 1 is shopping points and 2 is discount points. It sets the
     * titles, is sent as the query filter, and is stored on each new record.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_adjust);
        mContext = this;
        gson = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        gson_in = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();
        // Needs non-null extras holding a "customer" JSON string. Every later step reads
        // customerEntity, including the id used by both requests.
        customerEntity = gson_in.fromJson(getIntent().getExtras().getString("customer"), CustomerEntity.class);
        // A missing "type" extra reads as 0. That value matches neither title branch but is still
        // sent to the server.
        type = getIntent().getExtras().getInt("type");
        findAllView();
        initTV();
        initMtb();
        // initRV must run before getData, because getData's callback writes into
        // pointAdjustAdapter.
        initRV();
        getData();
    }

    private void findAllView(){
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_phone = (TextView) findViewById(R.id.tv_customer_phone);
    }

    private void initTV(){
        tv_customer_name.setText("客户名称：" + customerEntity.getName());
        tv_customer_phone.setText("手机号码：" + customerEntity.getPhone());
    }

    private void initMtb(){
        getSupportActionBar().hide();
        mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.inflateMenu(R.menu.menu_add);
        // These are two separate checks, so a type other than 1 or 2 leaves the toolbar title
        // unchanged.
        if (type == 1){
            mtb.setTitle("购物积分变动明细");
        }
        if (type == 2){
            mtb.setTitle("优惠积分变动明细");
        }
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.create){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // The dialog view is inflated anew on each tap of the create item, so both
                    // fields start empty every time.
                    View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_point_adjust, null);
                    builder.setView(view);
                    TextInputEditText tie_adjust_value = (TextInputEditText) view.findViewById(R.id.tie_adjust_value);
                    TextInputEditText tie_adjust_reason = (TextInputEditText) view.findViewById(R.id.tie_adjust_reason);
                    if(type == 1){
                        builder.setTitle("消费积分调整");
                    }
                    if(type == 2){
                        builder.setTitle("优惠积分调整");
                    }
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty value is rejected here; a non-numeric or out-of-int-range
                            // value is rejected below when Integer.parseInt fails.
                            if (TextUtils.isEmpty(tie_adjust_value.getText())){
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("输入错误");
                                builder.setMessage("积分调整数值不能为空");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else {
                                PointsAdjustEntity pointsAdjustEntity = new PointsAdjustEntity();
                                // The timestamp comes from the device clock at the moment of
                                // confirming.
                                pointsAdjustEntity.setAdjustTime(DateTimeUtil.getCurrentDate());
                                // The reason is not checked and may be an empty string.
                                pointsAdjustEntity.setAdjustReason(tie_adjust_reason.getText().toString());
                                int adjustValue;
                                try {
                                    adjustValue = Integer.parseInt(tie_adjust_value.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(mContext, "积分调整数值无效", Toast.LENGTH_SHORT).show();
                                    // AlertDialog has already closed on the button press, so the
                                    // typed text is lost and the user must reopen the dialog to
                                    // retry.
                                    return;
                                }
                                pointsAdjustEntity.setAdjustValue(adjustValue);
                                pointsAdjustEntity.setCustomerId(customerEntity.getId());
                                // Tagging the record with this screen's type keeps it in the same
                                // point kind as the list it is appended to.
                                pointsAdjustEntity.setAdjustType(type);
                                createPointAdjust(pointsAdjustEntity);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return false;
            }
        });
    }

    //增加一条积分记录
    private void createPointAdjust(PointsAdjustEntity pointsAdjustEntity){
        Log.d(TAG, "createPointAdjust: " + pointsAdjustEntity);
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = Config.baseURL + "/api/pointAdjust/create";
        // The whole entity travels as one form field, "pointAdjust", holding JSON with dates
        // formatted to seconds by gson.
        FormBody requestBody = new FormBody.Builder()
                .add("pointAdjust", gson.toJson(pointsAdjustEntity))
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "网络错误，请稍后在试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // This runs on OkHttp's background thread. The body is read and parsed here, and
                // only the UI work is posted to the main thread.
                String result = response.body().string();
                Map<String, String> map_result = gson.fromJson(result, Map.class);
                // "result" is read as a string and parsed to an int. 0 means success, and any
                // other value shows the failure toast.
                int result_code = Integer.parseInt(map_result.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result_code == 0){
                            Toast.makeText(mContext, "积分调整成功", Toast.LENGTH_SHORT).show();
                            PointsAdjustEntity entity;
                            // "pointAdjust" holds the saved record as a nested JSON string, so it
                            // is parsed a second time with gson_in's millisecond format.
                            entity = gson_in.fromJson(map_result.get("pointAdjust"), PointsAdjustEntity.class);
                            // The saved record is appended after the records loaded by getData
                            // instead of reloading the whole list.
                            pointAdjustAdapter.addData(entity);
                            pointAdjustAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, "积分调整失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    private void initRV(){
        rv_point_adjust = (RecyclerView) findViewById(R.id.rv_point_adjust);
        // The adapter starts with no data. It is filled later by setNewData in getData or by
        // addData in createPointAdjust.
        pointAdjustAdapter = new PointAdjustAdapter(R.layout.item_point_adjust, null);
        rv_point_adjust.setAdapter(pointAdjustAdapter);
        rv_point_adjust.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    public void getData(){
        OkHttpClient okHttpClient = new OkHttpClient();
        String url = Config.baseURL + "/api/pointAdjust/queryByCustomerIdV2";
        // The server filters by customer id and by type, so each screen shows only one point kind.
        FormBody requestBody = new FormBody.Builder()
                .add("customerId", customerEntity.getId().toString())
                .add("type", Integer.toString(type))
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = response.body().string();
                Map<String, String> map = gson.fromJson(result, Map.class);
                // The list arrives as a JSON string nested under "pointsAdjustEntities". The
                // TypeToken keeps the element type, so the items become PointsAdjustEntity objects
                // rather than maps.
                ArrayList<PointsAdjustEntity> pointsAdjustEntities = gson.fromJson(map.get("pointsAdjustEntities"),
                        new TypeToken<ArrayList<PointsAdjustEntity>>(){}.getType());
                // A missing, null or empty list leaves the adapter untouched, so the screen keeps
                // whatever it already shows.
                if (pointsAdjustEntities != null && pointsAdjustEntities.size() != 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setNewData replaces the adapter's contents; it does not merge with
                            // them.
                            pointAdjustAdapter.setNewData(pointsAdjustEntities);
                        }
                    });
                }
            }
        });
    }
}
