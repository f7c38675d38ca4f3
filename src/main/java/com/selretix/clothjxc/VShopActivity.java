/*
 * Lists the user's virtual shops from the server and lets each row open its products, open the
 * shop for editing, delete it, or return it to the caller. The launching intent's isNewCreated
 * flag sets type, which is passed to the adapter. The list is fetched again in every onResume, so
 * changes made in CreateVShopActivity appear when the user comes back. Shop entities travel
 * between screens as JSON from the shared gson, which uses the yyyy-MM-dd HH:mm:ss date form and
 * TimestampTypeAdapter for Timestamp fields.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.vshop.BrowseVShop;
import com.selretix.clothjxc.vshop.BrowseVShopAdapter;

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

public class VShopActivity extends AppCompatActivity {
    Context mContext;
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    RecyclerView rv_vShop;
    BrowseVShopAdapter browseVShopAdapter;
    /**
     * Replaced by each getData response and handed to the adapter. deleteVShop removes entries
     * from this same list.
     */
    ArrayList<BrowseVShop> browseVShops;
    /**
     * Stays 0 only until getType runs in onCreate, which is before the adapter is built.
     */
    int type = 0;//1 新建店铺   2 非新建店铺

    private static final String TAG = "VShopActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vshop);
        mContext = this;
        // getType must run before initRV because the adapter receives type in its constructor.
        getType();
        initMtb();
        initRV();
    }

    private void getType() {
        Bundle bundle = this.getIntent().getExtras();
        // A missing flag counts as false, which gives type 2.
        boolean isNewCreated = bundle.getBoolean("isNewCreated", false);
        type = isNewCreated ? 1 : 2;
        Log.d(TAG, "getType: " + type);
    }

    private void initRV() {
        rv_vShop = (RecyclerView) findViewById(R.id.rv_vShop);
        // The adapter is created with no data; getData, called from onResume, fills it.
        browseVShopAdapter = new BrowseVShopAdapter(R.layout.item_browse_vshop, null, type);
        rv_vShop.setAdapter(browseVShopAdapter);
        rv_vShop.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        browseVShopAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The shop at the clicked position is read before the switch, so every button acts
                // on the row it belongs to.
                BrowseVShop browseVShop = (BrowseVShop) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.btn_browse_product:
                        Log.d(TAG, "onItemChildClick: 查看商品");
                        Intent intent = new Intent(mContext, BrowseVshopProductAvtivity.class);
                        Bundle bundle = new Bundle();
                        // The products screen receives the shop under the key "vshop", while
                        // CreateVShopActivity below receives it under "vShop". The keys differ in
                        // case and must match what each receiver reads.
                        bundle.putString("vshop", gson.toJson(browseVShop.getVshopEntity()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.btn_modify:
                        Log.d(TAG, "onItemChildClick: 修改店铺");
                        intent = new Intent(mContext, CreateVShopActivity.class);
                        bundle = new Bundle();
                        // Editing passes is_new_create as false together with the shop JSON; the
                        // toolbar's create item passes true and no shop.
                        bundle.putBoolean("is_new_create", false);
                        bundle.putString("vShop", gson.toJson(browseVShop.getVshopEntity()));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.btn_delete:
                        Log.d(TAG, "onItemChildClick: 删除店铺");
                        deleteVShop(browseVShop.getVshopEntity().getId(), position);
                        break;
                    // Returns the chosen shop as JSON under "vshop" with RESULT_OK and closes the
                    // screen, for callers that started it for a result.
                    case R.id.btn_choose:
                        Log.d(TAG, "onItemChildClick: choose");
                        intent = new Intent();
                        bundle = new Bundle();
                        bundle.putString("vshop", gson.toJson(browseVShop.getVshopEntity()));
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Posts the given id as the form field VShopId. If the reply's result is "0", the row at
     * position is removed from browseVShops and the adapter; otherwise the server's msg is shown.
     * A failed request does nothing.
     */
    private void deleteVShop(Long userId, int position) {
        String request_url = Config.baseURL + "/api/vShop/delete";
        FormBody formBody = new FormBody.Builder().add("VShopId", userId.toString()).build();
        new OkHttpClient().newCall(new Request.Builder().post(formBody).url(request_url).addHeader("jwtToken", MySharePreference.getToken()).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String temp = response.body().string();
                        Log.d(TAG, "onResponse: " + temp);
                        Map map = gson.fromJson(temp, Map.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // result arrives as a string, so it is cast and parsed and must
                                // hold an integer. 0 means success; any other value shows msg.
                                if (Integer.parseInt((String) map.get("result")) == 0) {
                                    browseVShops.remove(position);
                                    browseVShopAdapter.notifyItemRemoved(position);
                                    DlgWgt.showDialogAlert(mContext, "删除虚拟店铺成功");
                                } else {
                                    DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here also covers the first display, because onResume always follows onCreate.
        getData();
    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.inflateMenu(R.menu.menu_add);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.create:
                        Intent intent = new Intent(mContext, CreateVShopActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_new_create", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                // Returning false reports the click as not consumed; the create screen has already
                // been started by this point.
                return false;
            }
        });
    }

    private void getData() {
        String request_url = Config.baseURL + "/api/vshop/browse";
        // The POST body is empty; the jwtToken header is the only input sent.
        FormBody formBody = new FormBody.Builder().build();
        new OkHttpClient().newCall(new Request.Builder().post(formBody).url(request_url).addHeader("jwtToken", MySharePreference.getToken()).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String temp = response.body().string();
                        Log.d(TAG, "onResponse: " + temp);
                        Map map = gson.fromJson(temp, Map.class);
                        // The shop list arrives as a JSON string under "vshopEntity" and is parsed
                        // again with a TypeToken. The field is assigned on the network thread and
                        // read on the UI thread below.
                        browseVShops = gson.fromJson(
                                (String) map.get("vshopEntity"),
                                new TypeToken<ArrayList<BrowseVShop>>() {
                                }.getType()
                        );
                        Log.d(TAG, "onResponse: " + browseVShops);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // setNewData makes browseVShops the adapter's data, which lets a
                                // later successful delete remove the row from both by removing it
                                // from this list.
                                browseVShopAdapter.setNewData(browseVShops);
                                browseVShopAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }
}
