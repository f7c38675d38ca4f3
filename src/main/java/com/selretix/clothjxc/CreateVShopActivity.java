/*
 * Form that creates or edits a VshopEntity, with the mode taken from the "is_new_create" extra:
 * true gives type 1, false gives type 2, and in edit mode the entity is replaced by one parsed
 * from the "vShop" extra. The category is not typed but picked in ChooseShareCategoryActivity; its
 * result, matched by request code 100, fills both category and name in the entity and the fields.
 * A launch checkbox keeps the entity's launch flag in step through its listener. Saving copies
 * name and remark into the entity, checks name and category, stamps the create time and posts the
 * entity as JSON to addVShop in both modes. A zero result closes the screen; other results or
 * network failures show a message.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.bean.VshopEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateVShopActivity extends AppCompatActivity {

    private static final String TAG = "CreateVShopActivity";

    ArrayList<ShareProductCategoryEntity> shareProductCategoryEntities;
    TextInputEditText tieVShopCategory;
    TextInputEditText tieVShopName;
    TextInputEditText tieVShopRemark;
    CheckBox cbLaunch;
    /**
     * Starts as a new entity and is replaced in edit mode before any listener is set up; the
     * listeners read this field when they fire, so they always act on the current entity.
     */
    VshopEntity vshopEntity = new VshopEntity();
    Button btn_save;
    Button btn_cancel;
    TextView tv_choose_category;
    Gson gson = MyGson.getGson();
    Context mContext;
    int type = 0; //0: 非法 1: 新创建 2: 修改
    /**
     * Serializes the save body; the date format keeps seconds and no milliseconds.
     */
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_vshop);

        mContext = this;

        shareProductCategoryEntities = MySharePreference.getShareProductCategory();
        Log.d(TAG, "onCreate: " + shareProductCategoryEntities);
        // getExtras() is null for an intent without extras, so the caller must always pass them; a
        // missing key reads as false, which selects edit mode and then requires the "vShop" JSON.
        boolean is_new = getIntent().getExtras().getBoolean("is_new_create");
        type = is_new ? 1:2;
        Log.d(TAG, "onCreate: " + type);

        if(type == 2){
            VshopEntity vshopEntity_modify = gson.fromJson(getIntent().getExtras().getString("vShop"),VshopEntity.class);
            vshopEntity = vshopEntity_modify;
            Log.d(TAG, "onCreate: " + vshopEntity_modify);
        }

        // setData must follow findAllView and initCb because it writes into the bound views; its
        // setChecked call also fires the checkbox listener, which writes back the same launch
        // value.
        findAllView();
        initMtb();
        initBtn();
        initCb();

        setData();
    }

    /*修改状态下，把数据传给view*/
    private void setData(){
        if(type == 2 ){
            tieVShopName.setText(vshopEntity.getName());
            tieVShopCategory.setText(vshopEntity.getCategory());
            tieVShopRemark.setText(vshopEntity.getRemark());
            // A launch value of 1 checks the box; any other value leaves it unchecked.
            cbLaunch.setChecked(vshopEntity.getLaunch() == 1 );
        }

    }

    private void initCb() {
        cbLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps checked to 1 and unchecked to 0, the same mapping createVShop applies again
                // at save time.
                vshopEntity.setLaunch(isChecked ? 1 : 0);
            }

        });
    }

    private void findAllView() {

        tieVShopCategory = findViewById(R.id.tie_shop_category);
        tieVShopName = findViewById(R.id.tie_shop_name);
        tieVShopRemark = findViewById(R.id.tie_shop_remark);
        cbLaunch = findViewById(R.id.cb_launch);
        tv_choose_category = findViewById(R.id.tv_choose_category);
        tv_choose_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseCategory();
            }
        });
    }


    /*选择分享商品分类*/
    private void chooseCategory() {

        Intent intent = new Intent(mContext, ChooseShareCategoryActivity.class);
        // The code 100 is what onActivityResult matches to accept the chosen category.
        startActivityForResult(intent,100);
    }


    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /*查看点击添加*/
    private void initBtn() {
        btn_save = findViewById(R.id.btn_add);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createVShop();
            }
        });
    }

    /**
     * Used for both new and edited shops; validation reads the name from the field but the
     * category only from the entity, so a new shop must first get a category from the chooser.
     */
    private void createVShop() {

        vshopEntity.setName(tieVShopName.getText().toString());
        if ( TextUtils.isEmpty(vshopEntity.getName()) ){
            Toast.makeText(mContext,"店铺名称不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        if ( TextUtils.isEmpty(vshopEntity.getCategory()) ){
            Toast.makeText(mContext,"销售商品分类不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        vshopEntity.setRemark(tieVShopRemark.getText().toString());
        vshopEntity.setLaunch(cbLaunch.isChecked()? 1:0);
        // The create time is reset to the current moment on every save, including in edit mode.
        vshopEntity.setCreateTime(new Timestamp(System.currentTimeMillis()));

        Log.d(TAG, "createVShop: " + vshopEntity.toString());
        String url = Config.baseURL + "/api/Account/addVShop";
        RequestBody requestBody = new FormBody.Builder()
                .add("VShop",myGson.toJson(vshopEntity))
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
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // Runs on an OkHttp worker thread, so the toast is posted to the UI thread.
                Log.e(TAG, "onFailure: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"保存失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: " + responseBody);
                Map map = gson.fromJson(responseBody,Map.class);
                // The reply's "result" must be a numeric string; for example "0" closes the
                // screen, and any other number shows msg in an alert.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0){
                            finish();
                        }else{
                            DlgWgt.showDialogAlert(mContext, (String)map.get("msg"));
                        }
                    }
                });

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser or any other request code leaves the entity and fields unchanged.
        if(requestCode == 100 && resultCode == RESULT_OK){
            String shareProductCategoryEntity_json = data.getExtras().getString("category");
            ShareProductCategoryEntity shareProductCategoryEntity = gson.fromJson(shareProductCategoryEntity_json,ShareProductCategoryEntity.class);
            vshopEntity.setCategory(shareProductCategoryEntity.getName());
            tieVShopCategory.setText(shareProductCategoryEntity.getName());
            // The chosen category name also replaces the shop name, overwriting anything typed
            // before.
            tieVShopName.setText(shareProductCategoryEntity.getName());
            vshopEntity.setName(shareProductCategoryEntity.getName());
        }

    }
}
