/*
 * Edits one CustomerEntity and posts it to the server. When editing, onCreate fills the form from
 * the "customer" JSON. On save, checkInput copies every field back into the entity and validates
 * it; saveCustomer then posts the entity as JSON to the create or modify path chosen by
 * is_new_create. The reply arrives on an OkHttp thread and is shown as a dialog on the UI thread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.PhoneUtil;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 新建或修改客户，由 "is_new_create" 决定；修改时 "customer" 为客户 JSON。
 */
public class CreateCustomerActivity extends AppCompatActivity {

    Button btn_save, btn_cancel;
    MaterialToolbar mtb;
    TextInputEditText tie_customer_name, tie_customer_phone, tie_customer_address, tie_vip_number, tie_discount;
    RadioGroup rg_vip_type;
    RadioButton rb_point, rb_discount, rb_coupon;
    CustomerEntity customerEntity;
    boolean is_new_create;
    /**
     * The field initializer captures this activity as the context used for dialogs.
     */
    Context mContext = this;
    Gson gson = new Gson();
    /**
     * Used only to serialize the entity for upload, with TimestampTypeAdapter handling Timestamp
     * fields; the plain gson reads the intent JSON and the server replies.
     */
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer);
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(v -> finish());
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        tie_customer_name = findViewById(R.id.tie_customer_name);
        tie_customer_phone = findViewById(R.id.tie_customer_phone);
        tie_customer_address = findViewById(R.id.tie_customer_address);
        tie_vip_number = findViewById(R.id.tie_vip_number);
        tie_discount = findViewById(R.id.tie_discount);
        rg_vip_type = findViewById(R.id.rg_vip_type);
        rb_point = findViewById(R.id.rb_point);
        rb_discount = findViewById(R.id.rb_discount);
        rb_coupon = findViewById(R.id.rb_coupon);

        // getExtras() must not be null. A missing flag reads as false, which means edit mode.
        is_new_create = getIntent().getExtras().getBoolean("is_new_create");
        if (is_new_create) {
            customerEntity = new CustomerEntity();
            // A new customer starts with the points type selected.
            rb_point.setChecked(true);
        } else {
            customerEntity = gson.fromJson(getIntent().getExtras().getString("customer"), CustomerEntity.class);
            mtb.setTitle("修改客户");
            setData();
        }
        btn_cancel.setOnClickListener(v -> finish());
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    // The path is chosen when the button is pressed; is_new_create does not change
                    // after onCreate.
                    saveCustomer(is_new_create ? "/api/customer/create" : "/api/customer/modify");
                }
            }
        });
    }

    /*新建或修改客户*/
    private void saveCustomer(String path) {
        // The whole entity goes as JSON in a single form field named "customer", and the stored
        // token travels in the jwtToken header.
        RequestBody requestBody = new FormBody.Builder()
                .add("customer", myGson.toJson(customerEntity))
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(Config.baseURL + path)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // On a network failure nothing is saved and the form stays filled, so the user can
                // press save again.
                runOnUiThread(() -> DlgWgt.showDialogAlert(mContext, "网络连接失败，客户未保存，请稍后重试"));

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read and parsed on the OkHttp thread, and only the dialog work is
                // posted to the UI thread. "result" must be a JSON string, because it is cast to
                // String before parseInt.
                Map map = gson.fromJson(response.body().string(), Map.class);
                runOnUiThread(() -> {
                    if (Integer.parseInt((String) map.get("result")) == 0) {
                        // A result of 0 is success and is shown with the server's msg through
                        // showDialogSave with 1; any other value shows msg as an alert.
                        DlgWgt.showDialogSave(CreateCustomerActivity.this, (String) map.get("msg"), 1);
                    } else {
                        DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                    }
                });
            }
        });
    }

    /*检查输入信息有效性*/
    boolean checkInput() {
        // The form is copied into the entity before validation, so even a rejected save leaves the
        // entity holding the typed values.
        customerEntity.setName(tie_customer_name.getText().toString());
        customerEntity.setPhone(tie_customer_phone.getText().toString());
        customerEntity.setAddress(tie_customer_address.getText().toString());
        customerEntity.setVipNumber(tie_vip_number.getText().toString());
        int checked = rg_vip_type.getCheckedRadioButtonId();
        // Radio ids map to VIP type codes: discount is 2, coupon is 3, and points or no selection
        // is 1.
        customerEntity.setVipType(checked == R.id.rb_discount ? 2 : checked == R.id.rb_coupon ? 3 : 1);
        // A blank discount is stored as null, not zero; otherwise TypeChange.getDecimal parses the
        // text.
        customerEntity.setDuscount(TextUtils.isEmpty(tie_discount.getText()) ? null : TypeChange.getDecimal(tie_discount.getText().toString()));
        String message = "";
        // Only the name and the phone are validated, name first, so just one message shows at a
        // time. Address, VIP number and discount are accepted as typed.
        if (TextUtils.isEmpty(customerEntity.getName())) {
            message = "客户名称不能为空，请输入客户名称";
        } else if (!PhoneUtil.isValidPhoneNumber(customerEntity.getPhone())) {
            message = "手机号码不正确，请重新输入";
        }
        if (!TextUtils.isEmpty(message)) {
            DlgWgt.showDialogAlert(mContext, message);
            return false;
        }
        return true;
    }

    /*设置数据至 view*/
    private void setData() {
        tie_customer_name.setText(customerEntity.getName());
        tie_customer_phone.setText(customerEntity.getPhone());
        tie_customer_address.setText(customerEntity.getAddress());
        tie_vip_number.setText(customerEntity.getVipNumber());
        // A null discount leaves the field empty, and checkInput turns an empty field back into
        // null.
        if (customerEntity.getDuscount() != null) tie_discount.setText(TypeChange.DecimalToString(customerEntity.getDuscount()));
        // Any VIP type other than 2 or 3, including null, selects points.
        Integer vipType = customerEntity.getVipType();
        (vipType != null && vipType == 2 ? rb_discount : vipType != null && vipType == 3 ? rb_coupon : rb_point).setChecked(true);
    }
}
