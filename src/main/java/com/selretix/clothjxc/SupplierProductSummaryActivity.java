/*
 * Shows a supplier's stock grouped first by first-level category and then by second-level
 * category. initData posts the supplier id, fills the first list and selects its first entry
 * automatically. Selecting a first-level row calls getFirstCategoryStock, which replaces the
 * contents of the second list. Tapping a second-level row opens SupplierPdctLstActivity with the
 * supplier, the purchase order and both categories. first_category is shared between these steps:
 * it is set on each first-level selection and forwarded when a second-level row is tapped.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.stockstatistics.SupplierStockStatistics;
import com.selretix.clothjxc.stockstatistics.SupplierStockStatisticsCategoryAdapter;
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

public class SupplierProductSummaryActivity extends AppCompatActivity {
    private static final String TAG = "SupplierProductSummaryA";
    RecyclerView rv_first_category,rv_second_category;
    Long supplierId;
    Long purchaseOrderId;
    Gson gson=new Gson();
    /**
     * Each list is replaced wholesale by its response and is indexed directly by click positions
     * in the matching adapter.
     */
    ArrayList<SupplierStockStatistics> stockStatistics_first_category;
    ArrayList<SupplierStockStatistics> stockStatistics_second_category;
    SupplierStockStatisticsCategoryAdapter first,second;
    /**
     * Last selected first-level category, which is forwarded with every second-level tap.
     */
    String first_category;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_product_summary);
        mContext=this;
        // getLong returns 0 when the key is missing, and autoboxing makes it a Long that is never
        // null here.
        supplierId=this.getIntent().getExtras().getLong("supplierId");
        purchaseOrderId=this.getIntent().getExtras().getLong("purchaseOrderId");
        Log.d(TAG, "onCreate: "+supplierId);

        initMtb();
        findAllView();

        initRV();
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
        rv_first_category=findViewById(R.id.rv_first_category);
        rv_second_category=findViewById(R.id.rv_second_category);

    }

    private void initRV() {
        // Both adapters start with null data and are filled later by setNewData.
        first=new SupplierStockStatisticsCategoryAdapter(null);
        rv_first_category.setAdapter(first);
        rv_first_category.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
        // The header uses the same row layout as the data rows and sits above the category rows.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.item_supplier_stock_category, null);
        first.addHeaderView(headerView);
        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click position indexes the data list rather than the header, so it matches
                // stockStatistics_first_category. The category is passed straight to the request,
                // so assigning first_category on the next line does not affect it.
                getFirstCategoryStock(stockStatistics_first_category.get(position).getCategory());
                first_category=stockStatistics_first_category.get(position).getCategory();

            }
        });

        second=new SupplierStockStatisticsCategoryAdapter(null);
        rv_second_category.setAdapter(second);
        rv_second_category.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));
        rv_second_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
        View headerView2 = LayoutInflater.from(mContext).inflate(R.layout.item_supplier_stock_category, null);
        second.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent=new Intent(mContext,SupplierPdctLstActivity.class);
                Bundle bundle=new Bundle();
                bundle.putLong("supplierId",supplierId);
                bundle.putLong("purchaseOrderId",purchaseOrderId);
                // The extras carry the keys that SupplierPdctLstActivity.getType reads.
                bundle.putInt("type",1);
                bundle.putString("second_category",stockStatistics_second_category.get(position).getCategory());
                // The second list only fills after a first-level category has been requested, and
                // each such request also sets first_category.
                bundle.putString("first_category",first_category);
                intent.putExtras(bundle);
                startActivity(intent);



            }
        });
        second.addHeaderView(headerView2);

    }
    /**
     * Loads the first-level stock summary for the supplier in supplierId.
     */
    private void initData() {
        String url= Config.baseURL+"/api/statistics/supplierStock";

        FormBody formBody = new FormBody.Builder()
                .add("supplierId",supplierId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str=response.body().string();
                Log.d(TAG, "onResponse: "+str);
                // The nested value is read as a String and parsed a second time, so the response
                // must carry the category list as a JSON-encoded string inside the outer object.
                Map<String,String> map=gson.fromJson(str,Map.class);
                stockStatistics_first_category=gson.fromJson(map.get("supplierStockGroupByFirstCategory"),new TypeToken<ArrayList<SupplierStockStatistics>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the first list untouched and skips the
                        // automatic selection.
                        if (stockStatistics_first_category!=null&&stockStatistics_first_category.size()!=0){
                            first.setNewData(stockStatistics_first_category);

                            // The first category is selected automatically so the second list
                            // fills without a tap.
                            getFirstCategoryStock(stockStatistics_first_category.get(0).getCategory());
                            first_category=stockStatistics_first_category.get(0).getCategory();
                        }

                    }
                });
            }
        });

    }
    /**
     * Fetches the second-level breakdown within one first-level category and replaces the second
     * list with it.
     */
    private void getFirstCategoryStock(String category){
        String url= Config.baseURL+"/api/statistics/supplierStockFirst";

        FormBody formBody = new FormBody.Builder()
                .add("firstCategory",category)
                .add("supplierId",supplierId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str=response.body().string();
                Log.d(TAG, "onResponse: "+str);
                Map<String,String> map=gson.fromJson(str,Map.class);
                // The same string-in-object rule applies here, using the key
                // supplierStockGroupBySecondCategory.
                stockStatistics_second_category=gson.fromJson(map.get("supplierStockGroupBySecondCategory"),new TypeToken<ArrayList<SupplierStockStatistics>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // setNewData replaces the previous category's rows instead of appending to
                        // them.
                        second.setNewData(stockStatistics_second_category);


                    }
                });
            }
        });



    }
}
