/*
 * Lets the user pick one product from a list passed in by the caller, looks it up on the server
 * and hands the raw reply back as the activity result. onCreate reads the extras and sets up the
 * toolbar, then getData fills statisticsArticleWithSize_barcodes and shopId before initRV builds
 * the list from them. setRvData maps each entry to a StatisticsArticle for
 * BrowseStockProductAdapter. A row click calls getProductByBarCode, whose callback puts the reply
 * under "tmp", sets RESULT_OK and finishes, while a click on a row's picture opens
 * BrowsePictureActivity instead.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.stockstatistics.BrowseStockProductAdapter;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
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

public class WhosaleProductChooseActivity extends AppCompatActivity {
    private static final String TAG = "WhosaleProductChooseAct";
    Context mContext;
    MaterialToolbar mtb;
    Gson gson = new Gson();
    String search_string;
    /**
     * Filled once by getData from the "data" extra and read by initRV; it stays empty when the
     * extra decodes to null or to an empty list.
     */
    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_barcodes = new ArrayList<>();
    RecyclerView rv_barcode;
    Map<String, String> map;
    /**
     * Read from the "shopId" extra in getData and sent as the "shopid" form field with every
     * lookup.
     */
    String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whosale_product_choose);
        mContext = this;
        search_string = getIntent().getExtras().getString("search_string");
        initMtb();
        // getData must run before initRV, which builds the rows from the entries getData adds.
        getData();
        initRV();
    }

    private void getData() {
        String jsonString = getIntent().getExtras().getString("data");
        ArrayList<StatisticsArticleWithSize> list = gson.fromJson(jsonString, new TypeToken<ArrayList<StatisticsArticleWithSize>>() {
        }.getType());
        // A null or empty decode leaves the list empty, so setRvData later returns without
        // attaching an adapter.
        if (list != null && list.size() != 0) {
            statisticsArticleWithSize_barcodes.addAll(list);
            Log.d("TAG", "getData: " + statisticsArticleWithSize_barcodes);
        }
        shopId = getIntent().getExtras().getString("shopId");
    }

    private void initMtb() {
        // The theme must supply a support action bar here, since it is hidden without a null
        // check; the layout's MaterialToolbar takes its place.
        getSupportActionBar().hide();
        mtb = (com.google.android.material.appbar.MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
    }

    private void initRV() {
        rv_barcode = findViewById(R.id.rv_barcode);
        setRvData(rv_barcode, statisticsArticleWithSize_barcodes);
    }

    private void setRvData(RecyclerView recyclerView, ArrayList<StatisticsArticleWithSize> statisticsArticleWithSizes) {
        ArrayList<StatisticsArticle> stockProducts = new ArrayList<StatisticsArticle>();
        // With no entries the method returns before setting an adapter or layout manager, so the
        // RecyclerView shows nothing.
        if (statisticsArticleWithSizes == null || statisticsArticleWithSizes.size() == 0)
            return;
        for (StatisticsArticleWithSize i : statisticsArticleWithSizes) {
            // Each entry's stock and sale amounts are widened to long and its picture list is
            // copied into a new ArrayList, so getPictures() must not return null for any entry.
            StatisticsArticle stockProduct = new StatisticsArticle(i.getStyle_id(), i.getName(), i.getStyle_number(), (long) i.getStock_amount(), (long) i.getSale_amount(), i.getCost_price(), i.getSale_price(), new ArrayList<String>(i.getPictures()), i.getArticle_number());
            stockProducts.add(stockProduct);
        }
        BrowseStockProductAdapter adapter = new BrowseStockProductAdapter(R.layout.item_browse_purchase_order, stockProducts, mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                StatisticsArticle temp = (StatisticsArticle) adapter.getData().get(position);
                // The row's style number is what gets sent as the barcode in the lookup.
                getProductByBarCode(temp.getStyle_number());
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_product_picture:
                        StatisticsArticle temp = (StatisticsArticle) adapter.getData().get(position);
                        // Only the picture view is handled; clicks on any other child view the
                        // adapter reports fall to the default branch and do nothing.
                        browsePictures(temp.getPictures());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void browsePictures(ArrayList<String> pics) {
        // Rows without pictures open nothing.
        if (pics == null || pics.size() == 0)
            return;
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        // The list travels as a JSON string under "urls", the same key and string-array form that
        // ViewPictureActivity reads.
        String urls = gson.toJson(pics);
        bundle.putString("urls", urls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getProductByBarCode(String barcode) {
        Log.d(TAG, "getProductByBarCode: " + barcode);
        // The lookup is a form POST carrying barcode and shopid, with the stored token sent in a
        // "jwtToken" header.
        String url = Config.baseURL + "/api/product/findAllProductByBarcodeV2";
        FormBody formBody = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid", shopId)
                .build();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        // A fresh OkHttpClient is built for each lookup; enqueue runs the call off the main thread
        // and reports back through the callback.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept in tmp for both the log and
                // the result.
                String tmp = response.body().string();
                Log.d(TAG, "onResponse: " + tmp);
                // onResponse runs on an OkHttp worker thread, so setting the result and finishing
                // are moved to the UI thread; any response, whatever its HTTP status, comes back
                // as RESULT_OK with the raw body under "tmp".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("tmp", tmp);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

}
