/*
 * Shows a two-level stock category browser with a search box and a barcode scan entry point. On
 * creation it wires the toolbar, both lists and the search box, then posts to the stock statistics
 * endpoint. The returned first-category list fills the upper list, and its first entry triggers a
 * second request that fills the second-category list. Tapping a first category repeats that
 * request and records its name in first_category, which a tap on a second category passes on to
 * the browse screen. Network callbacks write the shared list fields on OkHttp's background thread
 * and push adapter updates back through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.stockstatistics.StockStatisticsCategoryAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProductManageActivity extends AppCompatActivity {
    private static final String TAG = "ProductManageActivity";
    RecyclerView rv_first_category;
    RecyclerView rv_second_category;
    StockStatisticsCategoryAdapter first;
    StockStatisticsCategoryAdapter second;
    MaterialToolbar mtb;
    SearchView searchView;
    Context mContext;
    Gson gson;
    /**
     * Replaced as a whole by each initData response; the item click handler indexes it by the
     * adapter's click position, so it must stay the same list the adapter was given.
     */
    ArrayList<StockStatistics> stockStatistics_first_category;
    ArrayList<StockStatistics> stockStatistics_second_category;
    /**
     * Index of the highlighted first-category row. It starts at 0 so the first row is highlighted
     * before any tap, which matches initData loading the first entry's second categories.
     */
    int currentFirstCategory = 0;
    /**
     * Name of the first category whose second categories are on screen. It is null until
     * initData's response arrives and is updated on each first-category tap.
     */
    String first_category;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);
        // The layout's MaterialToolbar (mtb) carries the menu and the navigation button, so the
        // default action bar is hidden.
        getSupportActionBar().hide();
        gson = new Gson();
        mContext =this;

        // Order matters: views must be found before initMTB uses mtb. initMTB assigns searchView
        // before initSearchView sets its listener, and initRV creates both adapters before
        // initData's callback fills them.
        findAllView();
        initMTB();
        initRV();
        initSearchView();
        initData();
    }

    private void findAllView() {
        mtb = findViewById(R.id.mtb);
        rv_first_category = findViewById(R.id.rv_products_first_category);
        rv_second_category = findViewById(R.id.rv_products_all);
    }

    private void initMTB() {
        mtb.inflateMenu(R.menu.stock_search_menu);

        // Only the scan item is handled. With camera permission the scanner opens at once.
        // Otherwise the CAMERA permission is requested with request code 100, preceded by an
        // explanatory dialog when Config.isHuawei is set.
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.scan) {
                    if(checkCameraPermission())
                        start_scan();
                    else {
                        if(Config.isHuawei) {
                            AlertDialog.Builder alb = new AlertDialog.Builder(mContext);
                            alb.setTitle("申请相机权限");
                            alb.setMessage("申请相机权限用户扫码和对商品进行拍照");
                            alb.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                                }
                            });
                            alb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alb.show();
                        }else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        }

                    }
                }
                return false;
            }
        });

        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search item's action view is cast to SearchView, so the menu must declare it with
        // that class.
        MenuItem searchView = mtb.getMenu().findItem(R.id.search);
        this.searchView = (SearchView)searchView.getActionView();

        this.searchView.setSubmitButtonEnabled(true);
        this.searchView.setQueryHint("款号、条码或货号");
        // Upper-case input suits style codes and barcodes; typed queries are upper-cased again on
        // submit.
        this.searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    /**
     * Runtime permissions exist only from API 23. Below that, camera access is granted at install
     * time, so true is returned.
     */
    private boolean checkCameraPermission() {
        int perssion=0;
        if (Build.VERSION.SDK_INT >= 23) {
            perssion = checkSelfPermission(Manifest.permission.CAMERA);
            return perssion == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Opens the scanner screen with style 1002 and no sound. onActivityResult reads the scanned
     * text under request code 16.
     */
    private void start_scan() {
        ScanCodeConfig config = ScanCodeConfig.create(this)
                .setStyle(1002)
                .setPlayAudio(false)
                .buidler();
        config.start(ScanCodeActivity.class);
    }


    private void initRV() {
        // Both adapters start with null data and are filled later through setNewData when
        // responses arrive.
        first = new StockStatisticsCategoryAdapter(null);
        rv_first_category.setAdapter(first);
        rv_first_category.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

        View headerView = LayoutInflater.from(mContext).inflate( R.layout.item_stock_category, null);
        first.addHeaderView(headerView);

        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the tapped position and redraws every row, so the selected-item callback
                // moves the highlight. It then requests that category's second categories.
                currentFirstCategory = position;
                adapter.notifyDataSetChanged();
                getFirstCategoryStock(stockStatistics_first_category.get(position).getCategory());

                first_category = stockStatistics_first_category.get(position).getCategory();
            }
        });

        // highlight the currently selected first category
        first.setItemSelectedCallBack(new StockStatisticsCategoryAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder holder, int position) {
                // The selected row gets the outline drawable and every other row the white
                // outline, so exactly one row looks selected once redrawn.
                TextView tv = holder.getView(R.id.tv_category);
                if (position == currentFirstCategory) {
                    tv.setBackgroundResource(R.drawable.shape_outline);
                }else {
                    tv.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }
        });

        second = new StockStatisticsCategoryAdapter(null);
        rv_second_category.setAdapter(second);
        rv_second_category.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,false));
        rv_second_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

        View headerView1 = LayoutInflater.from(mContext).inflate( R.layout.item_stock_category, null);
        second.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the browse screen with type 1, the tapped second category, and the
                // first_category last set by a tap or by initData.
                Intent i = new Intent(mContext,ProductManageBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                bundle.putString("second_category",stockStatistics_second_category.get(position).getCategory());
                bundle.putString("first_category",first_category);
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        second.addHeaderView(headerView1);

    }

    /**
     * Posts the first category plus an empty JSON array of shop ids ("[]") with the stored
     * jwtToken header. The result becomes the second-category list.
     */
    private void getFirstCategoryStock(String first_category) {
        ArrayList<String> shopids = new ArrayList<>();
        String url = Config.baseURL + "/api/statistics/stock_first";
        RequestBody requestBody = new FormBody.Builder().add("first_category",first_category).add("shopids",gson.toJson(shopids)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success response is closed and dropped, as is a network failure, so the
                // second list keeps whatever it showed before.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Reading and parsing run on OkHttp's worker thread. Only the adapter update is
                // posted to the UI thread, because views may only be touched there.
                String str = response.body().string();
                stockStatistics_second_category = gson.fromJson(str, new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        second.setNewData(stockStatistics_second_category);
                    }
                });
            }
        });
    }

    /**
     * Same request shape as getFirstCategoryStock, without a first category, sent to the overall
     * stock endpoint. The JSON array it returns becomes the first-category list.
     */
    private void initData (){
        ArrayList<String> shopids = new ArrayList<>();
        String url = Config.baseURL + "/api/statistics/stock";
        RequestBody requestBody = new FormBody.Builder().add("shopids",gson.toJson(shopids)).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                String str = response.body().string();
                // Logs the raw response body at debug level.
                Log.d(TAG, "onResponse: " + str);
                stockStatistics_first_category = gson.fromJson(str, new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null or empty result nothing is shown and no second request is
                        // made, so first_category stays null.
                        if (stockStatistics_first_category == null || stockStatistics_first_category.size() == 0)
                            return;
                        first.setNewData(stockStatistics_first_category);
                        // Loads the first entry's second categories by default, matching the
                        // initial highlight at index 0. first_category is set to the same name so
                        // later second-category taps carry it.
                        getFirstCategoryStock(stockStatistics_first_category.get(0).getCategory());
                        first_category = stockStatistics_first_category.get(0).getCategory();
                    }
                });
            }
        });
    }

    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The submitted text is upper-cased and treated as a barcode. Returning false
                // leaves SearchView's default submit handling in place. Text changes are ignored.
                productManage(query.toUpperCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });
    }

    /**
     * Shared by typed queries and scanned codes. Opens the search screen with type 2 and the given
     * text under "barcode".
     */
    private void productManage(String barcode) {
        Intent i = new Intent(mContext, ProductManageBySearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type",2);
        bundle.putString("barcode",barcode);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // result of the barcode scanner
        if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        productManage(code);
                    }
                }
            }
        }
    }
}
