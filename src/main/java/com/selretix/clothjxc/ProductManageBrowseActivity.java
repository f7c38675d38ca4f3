/*
 * Lists products (style details with sizes) fetched from the server, either by second category
 * (type 1) or by a single barcode (type 2), as chosen by the launching intent's extras. onCreate
 * reads the extras, binds the views, sets up the toolbar and then calls initData, which posts a
 * form request with OkHttp and parses the JSON reply with Gson. The reply builds a
 * ProductManageListAdapter that is attached to the RecyclerView on the UI thread. In category mode
 * the adapter's load-more callback bumps currentNumber and calls loadMore, which appends the next
 * page; currentNumber, totalPage, isLoadMore and isLastPage are shared between these callbacks and
 * written from OkHttp's background thread. Item button clicks open picture browsing, the
 * management screen or the detail screen, passing the item serialized as JSON.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.productmanage.ProductManageListAdapter;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *浏览商品管理
 */
public class ProductManageBrowseActivity extends AppCompatActivity {
    private static final String TAG = "ProductManageBrowseActi";
    /**
     * Holds the activity itself so the anonymous callbacks below can build intents and the
     * adapter, where `this` would mean the callback object.
     */
    Context mContext = this;
    MaterialToolbar mtb;
    RecyclerView rv_product;
    Gson gson;
    /**
     * Filled only when the extras' type is not 2; second_category is sent with both the first and
     * the load-more requests and also forms the toolbar title.
     */
    String first_category;
    String second_category;

    //分页加载相关的变量
    int totalPage=0;
    /**
     * Page index of the last request. The load-more listener increments it before loadMore, and
     * each response resets it to the server's pageable.pageNumber. Example: the first reply gives
     * 0, scrolling sets 1 and loadMore sends pageNum=1; if that call fails it drops back to 0, so
     * the next scroll asks for page 1 again.
     */
    int currentNumber=0;
    /**
     * Both flags come from the reply's "last" field and are always set as opposites.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    /**
     * Only read in barcode mode; stays empty otherwise.
     */
    String barcode = "";
    /**
     * Default 1 is overwritten by getType from the intent extras before any other method reads it.
     */
    int type = 1;

    /**
     * Null until the first response arrives; it is created on the OkHttp thread and attached to
     * the RecyclerView on the UI thread.
     */
    ProductManageListAdapter productManageListAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage_browse);
        gson = new Gson();
        // Must run first, because initMtb reads type and second_category for the title and
        // initData branches on type.
        getType();
        findAllView();
        initMtb();
        initData(type);

    }

    private void getType(){
        // Bundle.getInt returns 0 when the key is absent, so a missing type is read like a
        // category request here.
        type = getIntent().getExtras().getInt("type");
        Log.d(TAG, "getType: "+type);
        if (type == 2){
            barcode = getIntent().getExtras().getString("barcode");
            Log.d(TAG, "getType: "+barcode);
        }else {
            first_category = getIntent().getExtras().getString("first_category");
            second_category = getIntent().getExtras().getString("second_category");
        }
    }
    /**
     * 初始化所有控件
     */
    private void findAllView() {
        mtb = findViewById(R.id.mtb);
        rv_product = findViewById(R.id.rv_product);
    }

    /**
     * 初始化 toolbar
     */
    private void initMtb() {
        // Hides the theme's action bar so the MaterialToolbar is the only bar shown; the title is
        // only set in category mode.
        getSupportActionBar().hide();
        //如果是根据分类进入该页面的话，则设置标题
        if (type ==1 ){
            mtb.setTitle("商品管理-"+second_category);
        }
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 上拉加载
     */
    void loadMore(){
        // An empty list, so "shopids" is always sent as the JSON text "[]", the same value
        // initData sends.
        List<String> shopids = new ArrayList<>();
        String url = Config.baseURL+"/api/statistics/styleDetailWithSize";
        // Same form as the first category request plus pageNum, which the first request omits.
        RequestBody requestBody = new FormBody.Builder()
                .add("pageNum",""+this.currentNumber)
                .add("shopids", gson.toJson(shopids))
                .add("second_category",second_category)
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = client.newCall(request);
        // Runs asynchronously; both callbacks arrive off the main thread, so adapter calls are
        // posted through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the listener's increment so the failed page is requested again,
                        // and loadMoreFail lets the adapter offer a retry.
                        currentNumber = currentNumber-1;
                        productManageListAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for parsing and
                // logging.
                String res = response.body().string();
                Log.d(TAG, "onResponse: loadmore"+res);

                Gson gson = new Gson();
                // Assumes the root is a JSON object holding "content", "totalPages", "pageable"
                // and "last".
                JsonObject jsonObject  = (JsonObject )  new JsonParser().parse(res);


                JsonArray jsonArray = jsonObject.getAsJsonArray("content");

                totalPage = jsonObject.get("totalPages").getAsInt(); //总的页数
                JsonObject jo = jsonObject.getAsJsonObject("pageable");//当前的页数
                // Re-syncs the local page index with the page the server actually returned.
                currentNumber =  jo.get("pageNumber").getAsInt();


                //获取分页加载相关的
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                // When true, the adapter is told below that no more pages exist.
                isLastPage = jsonObject.get("last").getAsBoolean();
                // 返回的结果是一个 Json 格式
                // 使用 gson，将 json 转换为 pojo
                List<StatisticsArticleWithSize> statisticsArticleWithSizes = gson.fromJson(jsonArray.toString(), new TypeToken<List<StatisticsArticleWithSize>>(){}.getType());


                // Both branches append the page with addData, so isLoadMore only decides whether
                // the flag is cleared first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //根据是否是最后一页，决定adapter的数据加载模式
                        if (isLoadMore ){
                            isLoadMore = false;
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }else {
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }
                        //判断是否为最后一页
                        if (isLastPage){
                            //说明加载到最后一页
                            productManageListAdapter.loadMoreEnd(true);
                        }else {
                            //继续刷新
                            productManageListAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the picture URLs to BrowsePictureActivity as one JSON string under "urls".
     */
    private void browsePictures(ArrayList<String> urls){
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls",gson.toJson(urls));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * @param type 1代表按分类查询 2代表按条码查询
     */
    private void initData(int type ){
        // Type 1 asks for the first page by second category; any other value goes to the barcode
        // endpoint in the else branch.
        if (type ==1){
            String url = Config.baseURL+"/api/statistics/styleDetailWithSize";
            List<String> shopids = new ArrayList<>();
            RequestBody requestBody = new FormBody.Builder()
                    .add("shopids", gson.toJson(shopids))
                    .add("second_category",second_category)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .addHeader("jwtToken",MySharePreference.getToken())
                    .build();

            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply is closed and dropped, so no adapter is set and the list
                    // stays blank.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    String res = response.body().string();

                    Gson gson = new Gson();
                    JsonElement parsed = new JsonParser().parse(res);
                    // A reply that is not a JSON object, or that has no "content" array, also ends
                    // silently with no adapter.
                    if (!parsed.isJsonObject()) {
                        return;
                    }
                    JsonObject jsonObject  = parsed.getAsJsonObject();

                    // 获取结果
                    JsonArray content = jsonObject.getAsJsonArray("content");
                    if (content == null) {
                        return;
                    }
                    // 将 json转化为实体类

                    List<StatisticsArticleWithSize> statisticsArticleWithSizes = gson.fromJson(content.toString(), new TypeToken<List<StatisticsArticleWithSize>>(){}.getType());
                    Log.d(TAG, "onResponse: "+statisticsArticleWithSizes);


                    // "pageable" carries the page just returned, for example pageNumber 0 out of
                    // "totalPages" 5.
                    JsonObject jsonObject1 = jsonObject.getAsJsonObject("pageable");//当前的页数
                    totalPage = jsonObject.get("totalPages").getAsInt(); //总的页数
                    currentNumber = jsonObject1.get("pageNumber").getAsInt(); //当前页面数

                    // 构建ProductManageListAdapter 适配器
                    productManageListAdapter = new ProductManageListAdapter(statisticsArticleWithSizes,mContext,1);

                    //获取分页加载相关的
                    isLoadMore = !jsonObject.get("last").getAsBoolean();
                    // Read here so the adapter knows from the start whether loading more is
                    // possible.
                    isLastPage = jsonObject.get("last").getAsBoolean();
                    // Bound to rv_product, so scrolling near the end fires it; each call raises
                    // currentNumber by one and loadMore then fetches that page, for example going
                    // from 0 to 1 to 2 until "last" is true.
                    productManageListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            currentNumber = currentNumber+1;
                            loadMore();
                        }
                    }, rv_product);

                    // A new Bundle is made for every click, so extras never leak between clicks.
                    productManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            Bundle bundle = new Bundle();
                            switch (view.getId()){
                                case R.id.iv_product_picture://预览图片
                                    // A product with no pictures yields an empty list instead of
                                    // null.
                                    List<String> pictures = ((StatisticsArticleWithSize)(adapter.getData().get(position))).getPictures();
                                    ArrayList<String> urls = pictures == null ? new ArrayList<>() : new ArrayList<>(pictures);
                                    browsePictures(urls);
                                    break;
                                case R.id.btn_manage://管理
                                    //跳转到商品管理
                                    Intent intent = new Intent(mContext,ProductManageDetailActivity.class);
                                    // The product is read from productManageListAdapter, which is
                                    // the same object passed in as adapter.
                                    bundle.putString("product",gson.toJson(productManageListAdapter.getData().get(position)));
                                    // shopids is the empty list captured from initData, so this is
                                    // always "[]".
                                    bundle.putString("shopIds",gson.toJson(shopids));
                                    // Passes the categories this screen was opened with, since
                                    // category mode has them from the intent.
                                    bundle.putString("first_category",first_category);
                                    bundle.putString("second_category",second_category);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    break;
                                case R.id.btn_detail://详情
                                        // The detail screen gets the product JSON and shopIds but
                                        // no categories.
                                        Intent intent1 = new Intent(mContext, StockProductDetailActivity.class);
                                        Log.d(TAG, "onItemChildClick: "+gson.toJson(productManageListAdapter.getData().get(position)));
                                        bundle.putString("product", gson.toJson(productManageListAdapter.getData().get(position)));
                                        // 同时需要现在该货品的机构Id
                                        bundle.putString("shopIds",gson.toJson(shopids));
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);

                                    break;
                                default:
                            }

                        }
                    });

                    // RecyclerView must be changed on the main thread, so the adapter and a
                    // vertical LinearLayoutManager are set here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rv_product.setAdapter(productManageListAdapter); // 先设置adapter,再设置RecycleView的layoutManager
                            // 设置添加RecycleView的布局,这给我们提供了三个选项
                            // LinearLayoutManager:将item展示成一个平铺的列表
                            // GridLayoutManager：将items展示成一个网格
                            // StaggeredGridLayoutManager：展示Items以交错的网格。
                            rv_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false));

                        }
                    });
                }
            });
        }else{
            // Barcode mode asks a separate endpoint that returns one product wrapped in an object.
            String url = Config.baseURL+"/api/statistics/styleDetailWithSizeByBarcodeV2";
            List<String> shopids = new ArrayList<>();
                RequestBody requestBody = new FormBody.Builder()
                        .add("shopids", gson.toJson(shopids))
                        .add("barcode",barcode)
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
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String res = response.body().string();
                        Gson gson = new Gson();
                        // The reply is parsed to a Map, its "statisticsArticleWithSize" value is
                        // turned back into text with toString, and that text is parsed into the
                        // model class.
                        StatisticsArticleWithSize statisticsArticleWithSize = gson.fromJson(gson.fromJson(res,Map.class).get("statisticsArticleWithSize").toString(),StatisticsArticleWithSize.class);
                        // The single product is wrapped in a list so the same adapter type as
                        // category mode can show it.
                        List<StatisticsArticleWithSize> statisticsArticleWithSizes = new ArrayList<>();
                        statisticsArticleWithSizes.add(statisticsArticleWithSize);
                        Log.d(TAG, "onResponse: "+statisticsArticleWithSizes);
                        // 构建ProductManageListAdapter 适配器
                        productManageListAdapter = new ProductManageListAdapter(statisticsArticleWithSizes,mContext,1);
                        // Only the manage and detail buttons are handled here; the picture preview
                        // case exists only in category mode.
                        productManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                Bundle bundle = new Bundle();
                                switch (view.getId()){
                                    case R.id.btn_manage://管理
                                        //跳转到商品管理
                                        Intent intent = new Intent(mContext,ProductManageDetailActivity.class);
                                        bundle.putString("product",gson.toJson(productManageListAdapter.getData().get(position)));
                                        bundle.putString("shopIds",gson.toJson(shopids));
                                        // The categories come from the product itself, because
                                        // barcode mode receives none from the intent.
                                        bundle.putString("first_category",statisticsArticleWithSize.getFirst_category());
                                        bundle.putString("second_category",statisticsArticleWithSize.getSecond_category());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                        break;
                                    case R.id.btn_detail://详情
                                            Intent intent1 = new Intent(mContext, StockProductDetailActivity.class);
                                            bundle.putString("product", gson.toJson(productManageListAdapter.getData().get(position)));
                                            // 同时需要现在该货品的机构Id
                                            bundle.putString("shopIds",gson.toJson(shopids));
                                            intent1.putExtras(bundle);
                                            startActivity(intent1);

                                        break;
                                    default:
                                }

                            }
                        });

                        // Same UI-thread attach as category mode, now showing the single barcode
                        // product.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rv_product.setAdapter(productManageListAdapter); // 先设置adapter,再设置RecycleView的layoutManager
                                // 设置添加RecycleView的布局,这给我们提供了三个选项
                                // LinearLayoutManager:将item展示成一个平铺的列表
                                // GridLayoutManager：将items展示成一个网格
                                // StaggeredGridLayoutManager：展示Items以交错的网格。
                                rv_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false));

                            }
                        });
                    }

                });

        }

    }


}
