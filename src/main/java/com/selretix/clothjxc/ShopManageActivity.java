/*
 * Lists the account's shops and opens CreateShopActivity to add or edit one. onCreate wires the
 * toolbar, views, adapter and buttons once. The list is fetched in onResume, so it reloads every
 * time the screen returns from CreateShopActivity and shows any change made there. The reply is
 * parsed off the main thread and handed to the adapter on the UI thread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 店铺管理：列出账户的全部店铺，新增或修改店铺（CreateShopActivity）。
 */
public class ShopManageActivity extends AppCompatActivity {
    private static final String TAG = "ShopManageActivity";
    RecyclerView rv_shop;
    Button btn_add, btn_cancel;
    /**
     * Starts empty, and each fetch replaces its data wholesale.
     */
    ShopAdapter shopAdapter;
    Gson gson = new Gson();
    /**
     * The activity itself, used inside anonymous listeners, where "this" would mean the listener.
     */
    Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_manage);

        initMtb();
        findAllView();
        initRV();
        initBtn();
    }

    /**
     * Reloading here, not only in onCreate, keeps the list current after a shop is added or
     * edited.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findAllView() {
        rv_shop = findViewById(R.id.rv_shop);
        btn_add = findViewById(R.id.btn_add);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    private void initBtn() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新增店铺
                Intent intent = new Intent(mContext, CreateShopActivity.class);
                Bundle bundle = new Bundle();
                // True with no "shop" extra marks a new shop. The edit path below sends false plus
                // the shop as JSON.
                bundle.putBoolean("is_new_create", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initRV() {
        // Null data means an empty list until initData delivers.
        shopAdapter = new ShopAdapter(null);
        shopAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which is the last list set by
                // initData.
                ShopEntity shopEntity = (ShopEntity) adapter.getData().get(position);
                // Only the edit button is handled; any other child view id is ignored.
                switch (view.getId()) {
                    case R.id.ib_edit:
                        //修改店铺
                        Intent intent = new Intent(mContext, CreateShopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_new_create", false);
                        // The shop goes across as one JSON string, so the edit screen receives all
                        // its fields in a single extra.
                        bundle.putString("shop", gson.toJson(shopEntity));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }
        });
        rv_shop.setAdapter(shopAdapter);
        rv_shop.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

    //获取全部店铺
    private void initData() {
        String url = Config.baseURL + "/api/Account/getAllShop";
        // The request carries no parameters; only the jwtToken header identifies the caller.
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // Network failures are ignored, which leaves the list as it was.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                // The "shop" entry is a string that holds a JSON array, so it is parsed a second
                // time into ShopEntity objects. For example, {"shop":"[{...},{...}]"} gives a
                // two-item list.
                Map<String, String> map = gson.fromJson(res, Map.class);
                ArrayList<ShopEntity> shopEntities = gson.fromJson(map.get("shop"), new TypeToken<ArrayList<ShopEntity>>() {
                }.getType());
                // Adapter changes must run on the main thread, and this callback is not on it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces the whole list, so a renamed or removed shop does
                        // not linger.
                        shopAdapter.setNewData(shopEntities);
                    }
                });
            }
        });
    }
}
