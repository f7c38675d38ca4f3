/*
 * Searches stock styles by barcode and collects wholesale line items for the calling screen.
 * onCreate reads the barcode, the shop id list and a search type from the intent extras, sets up
 * the toolbar and search box, and requests the first page. Each page response is parsed on
 * OkHttp's background thread and then bound on the UI thread, and scrolling to the bottom requests
 * further pages through loadMore. When the type is 1, tapping a row fetches the product, opens an
 * amount editor, and records its result in productWholesaleList, which the confirm button returns
 * as JSON. The search term and the paging fields are shared by the first-page request and
 * loadMore, and background callbacks write them.
 */
package com.selretix.clothjxc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.SearchWholeSaleProductAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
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

public class StockSearchWholesaleActivity extends AppCompatActivity {
    private static final String TAG = "StockSearchWholesaleAct";

    Context mContext;

    MaterialToolbar mtb;

    RecyclerView rv_style;
    SearchView sv_condition;

    SearchWholeSaleProductAdapter searchWholeSaleProductAdapter;
    Button btn_confirm,btn_cancel;
    /**
     * 查询入参
     */
    Map<String,String> map;

    Gson gson = new Gson();

    /**
     * shopIds is a JSON array of shop ids and is sent unchanged as the "shopids" form field.
     * shopId is its first element and is used for the single-shop product lookup.
     */
    String shopIds;
    Long shopId;

    /**
     * The paging state is overwritten by each page response. currentNumber is also raised before
     * loadMore and lowered again on failure.
     */
    int totalPage = 0;
    int currentNumber = 0;

    boolean isLoadMore = true;
    boolean isLastPage = true;


    ArrayList<StatisticsArticleWithSize> statisticsArticleWithSize_styles = new ArrayList<>();



    /**
     * Selects what a row tap does: 3 opens the product detail, 1 opens the amount editor, and any
     * other value does nothing.
     */
    int searchType = 0;

    /**
     * onActivityResult keeps this list at one entry per style number, and confirm returns the
     * whole list.
     */
    ArrayList<ProductWholesale> productWholesaleList =  new ArrayList<>();


    String barcode;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search_wholesale);

        mContext = this;
        barcode = getIntent().getExtras().getString("barcode");
        shopIds = getIntent().getExtras().getString("shopIds");
        // shopIds must parse as a JSON array of numbers with at least one element; for example
        // "[5,7]" gives shopId 5.
        shopId = ((ArrayList<Long>) gson.fromJson(shopIds,new TypeToken<ArrayList<Long>>(){}.getType())).get(0);
        // getInt returns 0 when the extra is missing, and 0 matches no row-tap branch.
        searchType = getIntent().getExtras().getInt("type");
        Log.d(TAG, "onCreate: " + barcode);
        Log.d(TAG, "onCreate: " + searchType);




        // initSV must run before the first request so the search box already shows the incoming
        // barcode. The request is asynchronous, so binding the buttons afterwards is fine.
        initMtb();
        initSV();
        getDataPage();
        initBtn();
    }

    private void initBtn() {
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Even an empty selection is returned with RESULT_OK, as the JSON "[]".
                bundle.putString("wholeSaleList",gson.toJson(productWholesaleList));
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller Android's default RESULT_CANCELED.
                finish();
            }
        });
    }

    @SuppressLint("RestrictedApi")
    private void initSV() {
        sv_condition = findViewById(R.id.sv_condition);
        //执行动画
        sv_condition.onActionViewExpanded();
        sv_condition.setIconified(false);
        sv_condition.setIconifiedByDefault(false);
        // Reaches the inner text field through AppCompat's search_src_text id so its text size can
        // be set to 14sp.
        SearchView.SearchAutoComplete cmstextView = sv_condition.findViewById(R.id.search_src_text);
        sv_condition.setSubmitButtonEnabled(true);//显示确认按钮
        cmstextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (!TextUtils.isEmpty(barcode)){
            // Pre-filling the text does not submit it; the first query comes from the getDataPage
            // call in onCreate.
            cmstextView.setText(barcode);
        }
        //取消焦点
        sv_condition.clearFocus();
        //输入文本事件监听
        sv_condition.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String barcode) {
                // Storing the submitted term in the field makes later loadMore pages use the same
                // term.
                StockSearchWholesaleActivity.this.barcode = barcode;
                getDataPage();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        //清空搜索框
        View view = sv_condition.findViewById(R.id.search_close_btn);
        ImageView imageView = (ImageView) view;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 清空文本");
                // Clears the box, then resets barcode and reloads the first page so the list shows
                // results for an empty term.
                sv_condition.setQuery("",true);
                barcode = "";
                getDataPage();
            }
        });
    }

    /**
     * 图号查询
     */
    private void getDataPage() {
        Log.d(TAG, "getDataPage: 提交查询");
        // No pageNum is sent, so the server picks the page. loadMore posts to the same endpoint
        // with the same fields plus pageNum.
        String url = Config.baseURL + "/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids", shopIds)
                .add("barcode", barcode)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request build = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = okHttpClient.newCall(build);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.d(TAG, "onResponse: " + s);
                final List<StatisticsArticleWithSize> statisticsArticleWithSizes;
                try {
                    // Expects an object with a content array, totalPages, pageable.pageNumber and
                    // last. A missing field or a non-object body throws a RuntimeException, which
                    // is logged with the HTTP status while the old list is kept.
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(s);



                    JsonArray content = jsonObject.getAsJsonArray("content");
                    Type type= new TypeToken<List<StatisticsArticleWithSize>>(){}.getType();
                    statisticsArticleWithSizes = gson.fromJson(content.toString(),type);

                    JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                    totalPage = jsonObject.get("totalPages").getAsInt();
                    currentNumber = pageable.get("pageNumber").getAsInt();
                    // Both flags come from the same "last" value as opposites; for example,
                    // last=false gives isLoadMore true and isLastPage false.
                    isLoadMore = !jsonObject.get("last").getAsBoolean();
                    isLastPage = jsonObject.get("last").getAsBoolean();
                } catch (RuntimeException e) {
                    Log.e(TAG, "onResponse: " + response.code(), e);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initRV only looks up the view, but it must run before setRvData because
                        // rv_style is still null until the first response.
                        initRV();
                        // Installs a fresh adapter, so rows appended by earlier loadMore calls are
                        // dropped.
                        setRvData(rv_style,statisticsArticleWithSizes);
                    }
                });

            }
        });
    }


    private void initMtb() {
        getSupportActionBar().hide();

        mtb = (MaterialToolbar)findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initRV() {
        rv_style = findViewById(R.id.rv_style);
    }


    /**
     * 设置商品数据
     *
     * @param recyclerView
     * @param productsWithSizeList
     */
    private void setRvData(RecyclerView
                                   recyclerView, List<StatisticsArticleWithSize> productsWithSizeList) {

        // This local list shadows the field of the same name; only the converted rows reach the
        // adapter.
        ArrayList<StatisticsArticle> statisticsArticleWithSize_styles = changeDataType(productsWithSizeList);


        recyclerView.setAdapter(searchWholeSaleProductAdapter = new SearchWholeSaleProductAdapter(R.layout.item_wholsale_choose, statisticsArticleWithSize_styles,mContext));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));


        searchWholeSaleProductAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // position indexes the adapter data, which includes rows appended by loadMore.
                if (searchType == 3){
                    //跳转到StockProductDetailActivity
                    Intent intent = new Intent(mContext, StockProductDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("product", gson.toJson(searchWholeSaleProductAdapter.getData().get(position)));
                    bundle.putString("shopIds", shopIds);
                    bundle.putInt("type",1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if (searchType == 1){
                    // The row's style number is passed as the barcode for the product lookup.
                    String style_number = searchWholeSaleProductAdapter.getData().get(position).getStyle_number();
                    getProductByBarCode(style_number);
                }
            }
        });

        searchWholeSaleProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                if (view.getId() == R.id.iv_product_picture) {
                    StatisticsArticle statisticsArticle = (StatisticsArticle) adapter.getData().get(position);
                    // Rows built by changeDataType never carry null pictures, and browsePictures
                    // ignores an empty list.
                    browsePictures(statisticsArticle.getPictures());
                }
            }
        });


        searchWholeSaleProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page. For example, with page 0 shown the request sends pageNum
                // 1; a success then sets the server's pageNumber and a failure rolls it back to 0.
                currentNumber++;
                loadMore();
            }
        }, rv_style);
    }

    /**
     * Looks up only in the first shop, shopId, not in the whole shopIds list.
     */
    private void getProductByBarCode(String barcode) {
        Log.d(TAG, "getProductByBarCode: " + barcode);
        String url = Config.baseURL + "/api/product/findAllProductByBarcodeV2";

        RequestBody formBody = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid", shopId.toString())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request build = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Call call = okHttpClient.newCall(build);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String tmp = response.body().string();
                Log.d(TAG, "onResponse: " + tmp);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response must carry result as a JSON string such as "0", because
                        // Gson maps JSON numbers to Double, which the String cast rejects. The two
                        // product fields are themselves JSON strings and are parsed a second time.
                        Map result = gson.fromJson(tmp, Map.class);
                        // Any non-zero result silently skips opening the editor.
                        if (Integer.parseInt((String) result.get("result")) == 0) {
                            ProductWithStyle productWithStyle =
                                    gson.fromJson((String) result.get("productWithStyle_style"), ProductWithStyle.class);
                            ArrayList<ProductEntity> productEntityList_style =
                                    gson.fromJson((String) result.get("productEntities_style"), new TypeToken<ArrayList<ProductEntity>>() {
                                    }.getType());
                            /**
                             * 封装成rv串，传到修改界面
                             */
                            ProductWholesale productWholesaleByProductWithStyle = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle, productEntityList_style);
                            /**
                             * 跳入修改界面
                             */
                            modifyWholesaleAmount(productWholesaleByProductWithStyle, 1);
                        }
                    }
                });

            }
        });

    }

    /**
     * 跳入修改界面，修改提交表
     */
    private void modifyWholesaleAmount(ProductWholesale productWholesale, int type) {
        Intent intent = new Intent(mContext, ModifyWholesaleProductAmountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productWholesale", gson.toJson(productWholesale));
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        // Request code 100 is the only one onActivityResult handles.
        startActivityForResult(intent, 100);
    }


    /**
     * Converts each server row into the adapter's row type. Stock and sale amounts are cast to
     * long, and null pictures become an empty list.
     */
    private ArrayList<StatisticsArticle> changeDataType(List<StatisticsArticleWithSize> list) {
        ArrayList<StatisticsArticle> temp = new ArrayList<>();
        for (StatisticsArticleWithSize StatisticsArticleWithSize_style : list) {

            StatisticsArticle newStyle = null;
                newStyle = new StatisticsArticle(
                        StatisticsArticleWithSize_style.getStyle_id(),
                        StatisticsArticleWithSize_style.getName(),
                        StatisticsArticleWithSize_style.getStyle_number(),
                        (long) StatisticsArticleWithSize_style.getStock_amount(),
                        (long) StatisticsArticleWithSize_style.getSale_amount(),
                        StatisticsArticleWithSize_style.getCost_price(),
                        StatisticsArticleWithSize_style.getSale_price(),
                        StatisticsArticleWithSize_style.getPictures() == null ? new ArrayList<>() : new ArrayList<>(StatisticsArticleWithSize_style.getPictures()),
                        StatisticsArticleWithSize_style.getArticle_number()
                );
                // Without cost permission (value 0), every row's cost price is replaced with -999,
                // so the real cost never reaches the adapter.
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) newStyle.setCost_price(BigDecimal.valueOf(-999));
                temp.add(newStyle);

        }
        return temp;
    }

    /**
     * 浏览图片
     *
     * @param urls
     */
    private void browsePictures(ArrayList<String> urls) {
        // A null or empty list opens nothing.
        if (urls == null || urls.size() == 0) return;
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(urls));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 上拉加载
     */
    void loadMore() {
        String url = Config.baseURL + "/api/statistics/styleDetailWithSizeByBarcodeV3Page";
        RequestBody formBody = new FormBody.Builder()
                .add("shopids", shopIds)
                .add("barcode", barcode)
                .add("pageNum", "" + currentNumber)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request build = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();


        Call call = okHttpClient.newCall(build);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Undoes the increment so a retry requests the same page. loadMoreFail tells the
                // adapter the load did not complete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        searchWholeSaleProductAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                final ArrayList<StatisticsArticle> statisticsArticleWithSize_styles;
                try {
                    JsonObject jsonObject = (JsonObject) new JsonParser().parse(s);

                    JsonArray content = jsonObject.getAsJsonArray("content");

                    totalPage = jsonObject.get("totalPages").getAsInt();

                    JsonObject pageable = jsonObject.getAsJsonObject("pageable");
                    // The server's page number replaces the local counter.
                    currentNumber = pageable.get("pageNumber").getAsInt();
                    isLoadMore = !jsonObject.get("last").getAsBoolean();
                    isLastPage = jsonObject.get("last").getAsBoolean();

                    Type type = new TypeToken<List<StatisticsArticleWithSize>>() {
                    }.getType();
                    List<StatisticsArticleWithSize> list = gson.fromJson(content.toString(), type);
                    statisticsArticleWithSize_styles = changeDataType(list);
                } catch (RuntimeException e) {
                    Log.e(TAG, "loadMore: " + response.code(), e);
                    // Parse errors are routed through onFailure so they get the same rollback and
                    // loadMoreFail on the UI thread.
                    onFailure(call, new IOException(e));
                    return;
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the first one also clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            searchWholeSaleProductAdapter.addData(statisticsArticleWithSize_styles);
                        } else {
                            searchWholeSaleProductAdapter.addData(statisticsArticleWithSize_styles);
                        }
                        // On the last page paging is ended; otherwise the load is marked complete
                        // so the next scroll to the bottom can request another page.
                        if (isLastPage) {
                            searchWholeSaleProductAdapter.loadMoreEnd(true);
                        } else {
                            searchWholeSaleProductAdapter.loadMoreComplete();
                        }
                    }
                });


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the amount editor (request 100) are handled.
        if (requestCode !=100) return;
        // Cancelled or failed edits leave the collected list unchanged.
        if (resultCode!=RESULT_OK ) return;
        // On RESULT_OK the editor is expected to return extras holding the edited productWholesale
        // JSON.
        Log.d(TAG, "onActivityResult: " + data.getExtras().getInt("type"));
        Log.d(TAG, "onActivityResult: " + data.getExtras().getString("productWholesale"));
        ProductWholesale productWholesale = gson.fromJson(data.getExtras().getString("productWholesale"),ProductWholesale.class);
        Log.d(TAG, "onActivityResult: " + productWholesale.toString());

        //判断这个款号是否已经存在在集合里了
        for (ProductWholesale tmp : productWholesaleList){
            if (tmp.getStyle_number().equals(productWholesale.getStyle_number())){
                productWholesaleList.remove(tmp);
                break;
            }
        }
        productWholesaleList.add(productWholesale);
        Log.d(TAG, "onActivityResult: " + productWholesaleList);

    }
}
