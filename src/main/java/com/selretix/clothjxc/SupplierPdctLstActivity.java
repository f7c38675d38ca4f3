/*
 * Shows a paged list of styles for one supplier within one second-level category. The supplier,
 * purchase order and categories arrive as intent extras. getData posts the first request, builds
 * the adapter from the reply and wires its load-more and child-click listeners. Each load-more
 * then calls loadMore, which requests the page held in currentNumber and appends the results. Both
 * requests overwrite the shared page state from the server's pageable data, and onLoadMoreFailed
 * steps the index back when a later page fails. Tapping a row's manage button opens
 * ChooseGoodsFrmSupplierActivity, and tapping its picture opens BrowsePictureActivity.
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SupplierPdctLstActivity extends AppCompatActivity {
    private static final String TAG = "SupplierPdctLstActivity";
    MaterialToolbar mtb;
    RecyclerView rv_product;
    /**
     * firstCategory is only shown in the title and forwarded; secondCategory is also sent as the
     * request filter.
     */
    String firstCategory,secondCategory;
    /**
     * Boxed so the requests can call toString on it; getType fills it from getLong, which yields 0
     * rather than null when the key is absent.
     */
    Long supplierId;
    long purchaseOrderId;
    Gson gson=new Gson();
    ProductManageListAdapter productManageListAdapter;
    /**
     * Copied from the server's totalPages on every successful page response.
     */
    int totalPage=0;
    /**
     * Page index last reported in pageable.pageNumber; the load-more listener increments it before
     * each loadMore request, and onLoadMoreFailed decrements it again.
     */
    int currentNumber=0;
    /**
     * isLoadMore is always the negation of the response's last flag and isLastPage equals it; each
     * page response resets both.
     */
    boolean isLoadMore=true;
    boolean isLastPage=true;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_pdct_lst);
        mContext=this;

        // findAllView must run before getType, because getType writes the title onto mtb.
        findAllView();
        getType();
        initMtb();
        initRV();

        // initRV sets nothing up, so the RecyclerView has no adapter until getData's first
        // response arrives.
        getData();
    }

    private void findAllView() {
        mtb=findViewById(R.id.mtb);
        rv_product=findViewById(R.id.rv_product);
    }

    private void getType() {
        // Requires the launching intent to carry extras; SupplierProductSummaryActivity puts all
        // four keys read here.
        Bundle bundle = this.getIntent().getExtras();
        firstCategory=bundle.getString("first_category");
        secondCategory=bundle.getString("second_category");
        supplierId=bundle.getLong("supplierId");
        purchaseOrderId=bundle.getLong("purchaseOrderId");
        Log.d(TAG, "getType: "+supplierId);
        // Title joins first and second category with hyphens, followed by a fixed product-list
        // suffix.
        mtb.setTitle(firstCategory+"-"+secondCategory+"-商品列表");

    }

    private void initMtb() {
        // The layout's MaterialToolbar takes the action bar's place and supplies title and back
        // navigation.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initRV() {
    }
    //获取供应商在当前二级分类下的款式列表（第一页）
    private void getData() {

        // Same endpoint as loadMore, but no pageNum is sent, so the server chooses the first page.
        String url= Config.baseURL+"/api/statistics/supplierStyleDetailWithSize";
        // Serialised as "[]", so no shop filter is sent; the same empty list is forwarded when a
        // style is opened.
        ArrayList<Long> shopids=new ArrayList<>();

        FormBody formBody = new FormBody.Builder()
                .add("supplierId",supplierId.toString())
                .add("shopids", gson.toJson(shopids))
                .add("second_category",secondCategory)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();


        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        // Callbacks run on an OkHttp worker thread, so every view or adapter change below is
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson=new Gson();
                // The body is read before the status check; it can only be consumed once.
                String str=response.body().string();
                if (!response.isSuccessful()) {
                    return;
                }
                JsonElement jsonElement = new JsonParser().parse(str);
                // isPage has confirmed every field read below, so the getAs and get calls that
                // follow find their values.
                if (!isPage(jsonElement)) {
                    return;
                }
                JsonObject jsonObject = (JsonObject)jsonElement;
                String content=jsonObject.getAsJsonArray("content").toString();
                // The TypeToken keeps the element type, so Gson builds StatisticsArticleWithSize
                // objects instead of maps.
                List<StatisticsArticleWithSize> styleList=gson.fromJson(content,new TypeToken<List<StatisticsArticleWithSize>>(){}.getType());
                Log.d(TAG, "onResponse: "+styleList);
                JsonObject pageableJsonObject = jsonObject.getAsJsonObject("pageable");
                totalPage=jsonObject.get("totalPages").getAsInt();
                currentNumber=pageableJsonObject.get("pageNumber").getAsInt();


                // Each first-page response replaces the adapter, and loadMore appends to whichever
                // adapter was created here.
                productManageListAdapter = new ProductManageListAdapter(styleList, mContext,2);

                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();

                // Bound to rv_product. The index is advanced before loadMore so the request asks
                // for the next page. For example, after page 0 the listener sets currentNumber to
                // 1 and loadMore posts pageNum=1.
                productManageListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                },rv_product);
                productManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        StatisticsArticleWithSize style = (StatisticsArticleWithSize) adapter.getData().get(position);
                        Intent intent;
                        Bundle bundle = new Bundle();
                        // Only the manage button and the picture are handled; clicks on other
                        // child views fall through.
                        switch (view.getId()){
                            case R.id.btn_manage:
                                intent =new Intent(mContext,ChooseGoodsFrmSupplierActivity.class);
                                // Style id, style and shop list are passed as JSON strings; the
                                // shop list is the empty list built above.
                                bundle.putString("styleId",gson.toJson(productManageListAdapter.getData().get(position).getStyle_id()));
                                bundle.putString("shopIds", gson.toJson(shopids));
                                bundle.putString("first_category", firstCategory);
                                bundle.putString("second_category", secondCategory);
                                bundle.putLong("purchaseOrderId",purchaseOrderId);
                                bundle.putLong("supplierId", supplierId);
                                bundle.putString("style",gson.toJson(style));
                                bundle.putInt("type",1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case R.id.iv_product_picture:
                                // The pictures are copied into an ArrayList because browsePictures
                                // takes that type.
                                ArrayList<String> pics = new ArrayList<>(productManageListAdapter.getData().get(position).getPictures());
                                browsePictures(pics);
                                break;
                            default:
                                break;
                        }

                    }
                });

                // The adapter and layout manager are attached on the main thread, because views
                // may only be changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rv_product.setAdapter(productManageListAdapter);

                        rv_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    }
                });
            }
        });
    }
    /**
     * Sends the picture URLs to BrowsePictureActivity as a single JSON array string under "urls".
     */
    private void browsePictures(ArrayList<String> pics) {
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(pics));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Accepts only a JSON object that has a content array, a pageable object containing
     * pageNumber, and totalPages and last fields. These are exactly the fields both response
     * handlers read. Null, arrays and primitives return false. For example,
     * {"content":[],"pageable":{"pageNumber":0},"totalPages":0,"last":true} passes, while the same
     * object without last does not.
     */
    static boolean isPage(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return false;
        }
        JsonObject o = e.getAsJsonObject();
        return o.has("content") && o.get("content").isJsonArray()
                && o.has("pageable") && o.get("pageable").isJsonObject()
                && o.getAsJsonObject("pageable").has("pageNumber")
                && o.has("totalPages") && o.has("last");
    }

    /**
     * Called from OkHttp worker threads on network failure, a non-success status or a malformed
     * page.
     */
    private void onLoadMoreFailed() {
        // The page index was advanced before the request; step back so a retry asks for it again.
        currentNumber--;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Puts the adapter's footer into its failed state; a retry there calls
                // onLoadMoreRequested again, which re-advances the index.
                productManageListAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Requests the page whose index is already in currentNumber and appends it to the adapter
     * created by getData.
     */
    void loadMore(){
        ArrayList<Long> shopids=new ArrayList<>();
        String url= Config.baseURL+"/api/statistics/supplierStyleDetailWithSize";

        FormBody formBody = new FormBody.Builder()
                .add("supplierId",supplierId.toString())
                .add("pageNum",""+currentNumber)
                .add("shopids", gson.toJson(shopids))
                .add("second_category",secondCategory)

                .build();
        OkHttpClient okHttpClient = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        Request request = builder.post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw body is logged before any check, so failed replies can be inspected too.
                String str=response.body().string();
                Log.d(TAG, "onResponse: loadmore"+str);
                if (!response.isSuccessful()) {
                    onLoadMoreFailed();
                    return;
                }
                Gson gson=new Gson();
                JsonElement jsonElement = new JsonParser().parse(str);
                if (!isPage(jsonElement)) {
                    onLoadMoreFailed();
                    return;
                }
                JsonObject jsonObject = (JsonObject)jsonElement;
                JsonArray content=jsonObject.getAsJsonArray("content");
                totalPage=jsonObject.get("totalPages").getAsInt();
                JsonObject pageableJsonObject = jsonObject.getAsJsonObject("pageable");
                // The server's page number replaces the local one, so the next increment starts
                // from what was actually returned.
                currentNumber=pageableJsonObject.get("pageNumber").getAsInt();
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();

                List<StatisticsArticleWithSize> statisticsArticleWithSizes=gson.fromJson(content.toString(),new TypeToken<List<StatisticsArticleWithSize>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both branches append the page to the existing rows; the first branch
                        // also clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            productManageListAdapter.addData(statisticsArticleWithSizes);

                        } else {
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }
                        // Once the server marks a page as last, loadMoreEnd stops further
                        // load-more calls; otherwise loadMoreComplete re-arms the listener for the
                        // next page.
                        if (isLastPage) {
                            productManageListAdapter.loadMoreEnd(true);
                        } else {
                            productManageListAdapter.loadMoreComplete();
                        }
                     
                    }
                });
            }
        });


    }
}
