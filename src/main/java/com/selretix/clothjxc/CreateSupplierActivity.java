/*
 * Supplier form that either creates a new supplier or edits an existing one, chosen by the boolean
 * extra "is_new_create" on the launching intent. onCreate binds the toolbar and fields, then
 * getType builds a fresh SupplierEntity or deserializes one from the "supplier" extra, and in edit
 * mode also locks the phone field. Only in edit mode does setData copy that entity into the
 * fields. On save, checkInput copies the four fields back into the same shared entity and
 * validates them; only then is the entity posted as JSON to the create or modify endpoint, with
 * the stored token in the jwtToken header. The server reply is read as a map whose result and msg
 * decide which dialog is shown on the UI thread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MyGson;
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

public class CreateSupplierActivity extends AppCompatActivity {


    private static final String TAG = "CreateSupplierActivity";

    Button btn_save,btn_cancel;
    MaterialToolbar mtb;
    TextInputEditText tie_supplier_name;
    TextInputEditText tie_supplier_phone;
    TextInputEditText tie_supplier_address;
    TextInputEditText tie_supplier_wechat;
    /**
     * Shared by getType, checkInput, setData and both request methods; checkInput writes the
     * current field text into it, so it holds the edited values only after a save click.
     */
    SupplierEntity supplierEntity;
    boolean is_new_create;
    Context mContext = this;
    /**
     * Used to read the intent extra, to build the create body and to parse every reply.
     */
    Gson gson = MyGson.getGson();
    /**
     * Used only for the modify body, so Timestamp fields use the registered adapter and dates use
     * millisecond precision.
     */
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_supplier);

        // Order matters: getType needs mtb from initMtb and tie_supplier_phone from findAllView,
        // and setData needs supplierEntity from getType.
        initMtb();
        findAllView();
        getType();
        initBtn();
        if(!is_new_create){
            setData();
        }
    }

    private void initMtb() {
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void findAllView() {

        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        tie_supplier_name = findViewById(R.id.tie_supplier_name);
        tie_supplier_phone = findViewById(R.id.tie_supplier_phone);
        tie_supplier_address = findViewById(R.id.tie_supplier_address);
        tie_supplier_wechat = findViewById(R.id.tie_supplier_wechat);


    }

    private void getType() {
        // getExtras() is null for an intent without extras, so callers must always pass extras; a
        // missing key reads as false and puts the screen in edit mode, which then expects the
        // "supplier" JSON.
        is_new_create = getIntent().getExtras().getBoolean("is_new_create");
        Log.d(TAG, "getType: " + is_new_create);
        if(is_new_create){
            supplierEntity = new SupplierEntity();
        }else{
            String supplier_json = getIntent().getExtras().getString("supplier");
            supplierEntity = gson.fromJson(supplier_json, SupplierEntity.class);
            // In edit mode the phone cannot be changed, so checkInput re-reads the original number
            // and modify sends it unchanged.
            tie_supplier_phone.setEnabled(false);
            TextInputLayout til_supplier_phone = (TextInputLayout) findViewById(R.id.til_supplier_phone);
            til_supplier_phone.setEndIconMode(TextInputLayout.END_ICON_NONE);
            mtb.setTitle("修改供应商");
        }
        Log.d(TAG, "getType: " + supplierEntity.toString());
    }

    private void initBtn() {

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkInput also copies the fields into supplierEntity, so it must run before
                // either request builds its body.
                if(checkInput()){
                    if(is_new_create){
                        createSupplier();
                    }else{
                        modifySupplier();
                    }
                }


            }
        });

    }

    /*新建供应商*/
    private void createSupplier() {

        // Unlike modifySupplier, the body is serialized with gson rather than myGson.
        String url = Config.baseURL + "/api/supplier/create";
        RequestBody requestBody = new FormBody.Builder()
                .add("supplier",gson.toJson(supplierEntity))
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read here and every dialog call
                // is posted through runOnUiThread.
                String response_json = response.body().string();
                Map map = gson.fromJson(response_json, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply's "result" must be a numeric string; for example
                        // {"result":"0","msg":"..."} leads to the save dialog with mode 2, and any
                        // other number shows msg in an alert.
                        if(Integer.parseInt((String) map.get("result")) == 0){
                            DlgWgt.showDialogSave(CreateSupplierActivity.this, (String)map.get("msg"), 2);
                        }else{
                            DlgWgt.showDialogAlert(mContext, (String)map.get("msg"));
                        }
                    }
                });
            }
        });

    }



    /*修改供应商信息*/
    private void modifySupplier() {

        String url = Config.baseURL + "/api/supplier/modify";
        RequestBody requestBody = new FormBody.Builder()
                .add("supplier", myGson.toJson(supplierEntity))
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String response_json = response.body().string();
                Map map = gson.fromJson(response_json, Map.class);
                // The parsed result does not affect which dialog appears; every reply goes to
                // showDialogSave with msg.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogSave(CreateSupplierActivity.this, (String)map.get("msg"), 2);

                    }
                });
            }
        });

    }

    /*检查输入信息有效性*/
    boolean checkInput(){
        // Checks run in order and the first failure sets the message, e.g. an empty name plus a
        // bad phone reports only the name; the phone is checked by PhoneUtil.isValidPhoneNumber.
        boolean result = true;
        String message = "";

        supplierEntity.setAddress(tie_supplier_address.getText().toString());
        supplierEntity.setPhone(tie_supplier_phone.getText().toString());
        supplierEntity.setName(tie_supplier_name.getText().toString());
        supplierEntity.setWechat(tie_supplier_wechat.getText().toString());
        if (TextUtils.isEmpty(supplierEntity.getName())){
            message = "供应商名称不能为空，请输入供应商名称";
        }else if (!PhoneUtil.isValidPhoneNumber(supplierEntity.getPhone())){
            message = "手机号码不正确，请重新输入";
        }


        // A non-empty message means a check failed: it is shown in an alert and false stops the
        // save.
        if (!TextUtils.isEmpty(message)){
            DlgWgt.showDialogAlert(mContext,message);
            result = false;
        }

        return result;
    }


    /*设置数据至 view*/
    private void setData(){
        // Called only in edit mode, after getType has loaded the entity and findAllView has bound
        // the fields.
        tie_supplier_wechat.setText(supplierEntity.getWechat());
        tie_supplier_name.setText(supplierEntity.getName());
        tie_supplier_phone.setText(supplierEntity.getPhone());
        tie_supplier_address.setText(supplierEntity.getAddress());
    }


}
