/*
 * Lets the user list products by a two-level category and a listing mode, change a product's mini
 * program listing, and share a product link. At startup it reads the mode from the launching
 * intent and fetches all categories. It then builds two spinners, and their selections start a
 * paged product query whose result replaces the list. Once a list is loaded, the mode radio
 * buttons are rewired so that switching mode queries again. Paging, the listing change and sharing
 * all read the shared fields mode, firstCategory, secondCategory and currentNumber. Each request
 * is an asynchronous OkHttp call carrying the stored token in a jwtToken header, and list and
 * spinner updates are posted back to the UI thread.
 */
package com.selretix.clothjxc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.productmanage.ProductCategory;
import com.selretix.clothjxc.productmanage.ProductManageWeixinAdapter;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.ZxingUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProductMiniProgLaunchActivity extends AppCompatActivity {
    private static final String TAG = "ProductMiniProgLaunchAc";
    Context mContext;
RadioGroup rg_mode;
    RadioButton rb_online,rb_offline;
    Spinner sp_first, sp_second;
    ProductManageWeixinAdapter productManageListAdapter;
    RecyclerView rv_product;
    MaterialToolbar mtb;
    /**
     * Listing mode, sent as the launch parameter: 0 goes with rb_online and 1 with rb_offline. It
     * is set first from the intent and then by the radio group.
     */
    int mode = 0;
    Gson gson = new Gson();
    /**
     * Categories in spinner order. Index i here is first spinner position i + 1, because position
     * 0 is the added all entry.
     */
    ArrayList<ProductCategory> productCategories;
    /**
     * Filters sent with every product query. When an all row is chosen they hold fixed strings
     * instead of a category name.
     */
    String firstCategory;
    String secondCategory;
    /**
     * Second-level names of the chosen first category, split on commas, with the all entry
     * inserted at index 0.
     */
    List<String> secondCategories;
    ArrayAdapter<String> firstAdapter, secondAdapter;
    int totalPage = 0;
    /**
     * Page number last reported by the server in pageable.pageNumber. The load-more listener
     * increments it before loadMore sends it as pageNum.
     */
    int currentNumber = 0;
    //微信分享所需参数
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    /**
     * Kept in a field so onDestroy can unregister the receiver that regToWx registers.
     */
    private BroadcastReceiver wxReceiver;

    /**
     * Both flags come from the server's last field on the latest page: isLoadMore is its negation
     * and isLastPage is its value.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_mini_prog_launch);
        mContext = this;
        // Views must be bound before the toolbar, radio and spinner setup below use them.
        findAllView();
        initMtb();
        // Must run before initRG, so the radio button checked at start matches the entry mode.
        getType();
        initRG();
        // Categories arrive asynchronously, so the first product query only starts after they load
        // and the first spinner reports its starting selection.
        getAllCategory();
        // The share API is created here, before any product row can exist to be shared.
        regToWx();
    }

    private void findAllView() {
        rg_mode = findViewById(R.id.rg_mode);
        rb_online = findViewById(R.id.rb_online);
        rb_offline = findViewById(R.id.rb_offline);
        sp_first = findViewById(R.id.sp_first_category);
        sp_second = findViewById(R.id.sp_second_category);
        rv_product = findViewById(R.id.rv_product_list);
    }

    private void initMtb() {
        // Hides the theme's action bar so the layout's toolbar takes its place; its navigation
        // icon closes the screen.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
     //根据入口决定上架或下架模式
    private void getType() {
        // Requires the launching intent to carry extras. Any activity_id other than 82 or 83
        // leaves mode at its default of 0.
        int type = this.getIntent().getExtras().getInt("activity_id");
      if (type == 82){
            mode = 0;
        }
        if (type == 83 ){
            mode = 1;
        }
        Log.d(TAG, "getType: " + mode);
    }


    private void initRG() {
        // This first listener only updates title and mode, because no product list exists yet.
        // initRG1 later replaces it with a listener that also queries again.
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_offline:
                        mtb.setTitle("小程序商品下架");
                        mode = 1;
                        break;
                    case R.id.rb_online:
                        mtb.setTitle("商品上架小程序");
                        mode = 0;
                        break;
                }
            }
        });
        // The title is also set here, because setChecked fires the listener only when the button's
        // state actually changes.
        if (mode == 0){
            rb_online.setChecked(true);
            mtb.setTitle("商品上架小程序");
        }
        if (mode == 1){
            rb_offline.setChecked(true);
            mtb.setTitle("小程序商品下架");
        }
    }

    //在商品对象获取完毕后才能执行
    private void initRG1() {
        // Installed after each product load. Switching mode queries again with the current
        // category filters, and that query's response calls this method again.
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_offline:
                        mtb.setTitle("小程序商品下架");
                        mode = 1;
                        getProduct();
                        break;
                    case R.id.rb_online:
                        mtb.setTitle("商品上架小程序");
                        mode = 0;
                        getProduct();
                        break;
                }
            }
        });
        // The button matching mode is already checked whenever this runs, so setChecked raises no
        // change event and starts no query. This keeps the reinstall after each response from
        // looping.
        if (mode == 0){
            rb_online.setChecked(true);
            mtb.setTitle("商品上架小程序");
        }
        if (mode == 1){
            rb_offline.setChecked(true);
            mtb.setTitle("小程序商品下架");
        }
    }

    /**
     * Must run on the UI thread after productCategories is filled; getAllCategory calls it from
     * its response.
     */
    private void initSp() {
        ArrayList<String> strings = new ArrayList<>();
        for (ProductCategory productCategory : productCategories) {
            strings.add(productCategory.getFirstCategory());
        }
        // The all entry shifts every category down one position, which the listener undoes with
        // pos - 1.
        strings.add(0, "全部");

        firstAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, strings);
        sp_first.setAdapter(firstAdapter);
        sp_first.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A spinner reports its starting position 0 once its adapter is attached. This
                // branch therefore also performs the first product query.
                if (pos == 0) {
                    sp_second.setVisibility(View.INVISIBLE);
                    firstCategory = "一级全部";
                    secondCategory = "二级全部";
                    getProduct();
                } else {
                    sp_second.setVisibility(View.VISIBLE);
                    firstCategory = firstAdapter.getItem(pos);
                    // For example, with categories Tops and Pants the spinner shows all, Tops,
                    // Pants. Picking position 2 reads productCategories.get(1), and a second list
                    // of "Coat,Shirt" becomes all, Coat, Shirt.
                    secondCategories = new ArrayList<String>(
                            Arrays.asList(productCategories.get(pos - 1).getSecondCategory().split(","))
                    );
                    secondCategories.add(0, "全部");
                    secondAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, secondCategories);
                    // Attaching a new adapter makes the second spinner report position 0. So
                    // choosing a first category queries with the second-level all value through
                    // the listener below, not directly.
                    sp_second.setAdapter(secondAdapter);
                    sp_second.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            if (pos == 0) {
                                secondCategory = "二级全部";
                            } else {
                                secondCategory = secondAdapter.getItem(pos);
                            }
                            Log.d(TAG, "onItemSelected: " + firstCategory + secondCategory);
                            getProduct();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Until a first category other than all is chosen, selections in the second spinner are
        // ignored.
        sp_second.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Fetches a page for the current mode and filters, then replaces the whole list with a new
     * adapter. Earlier pages and load-more state are dropped.
     */
    private void getProduct() {
        String url = Config.baseURL + "/api/product/launchV2";
        Log.d(TAG, "getProduct: " + mode);
        // No pageNum is sent here, which leaves the page choice to the server; only loadMore sends
        // an explicit page.
        FormBody formBody = new FormBody.Builder()
                .add("launch", mode + "")
                .add("firstCategory", firstCategory)
                .add("secondCategory", secondCategory)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // A network failure leaves the previous list on screen unchanged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so error responses are logged as well.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                if (!response.isSuccessful()) {
                    return;
                }
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(result);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                // Without a content array, the method returns before the adapter, paging fields or
                // radio listener change.
                if (jsonArray == null) {
                    return;
                }
                List<StatisticsArticleWithSize> articles = gson.fromJson(jsonArray.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + articles);
                // totalPages and last are read from the top-level object, while the page number
                // comes from the nested pageable object.
                JsonObject jsonObject1 =jsonObject.getAsJsonObject("pageable");
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = jsonObject1.get("pageNumber").getAsInt();
                productManageListAdapter = new ProductManageWeixinAdapter(articles, mContext);
                productManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                        // The row's item is read from the adapter at tap time, so rows removed
                        // earlier do not shift it.
                        StatisticsArticleWithSize article = productManageListAdapter.getData().get(position);
                        switch (view.getId()) {
                            case R.id.btn_offline:
                            // Both buttons send the same request, which carries only the style id,
                            // and a successful call removes the row.
                            case R.id.btn_online: {
                                changeProduceLaunch(article.getStyle_id(), position);
                                break;
                            }
                            case R.id.iv_product_picture:{
                                List<String> pictures = ((StatisticsArticleWithSize) adapter.getData().get(position)).getPictures();
                                // Copies the list into the ArrayList that browsePictures takes. A
                                // null list passes through, and browsePictures then does nothing.
                                browsePictures(pictures == null ? null : new ArrayList<String>(pictures));
                                break;
                            }
                            case R.id.iv_share_friend:{
                                // wxShare treats 1 as a chat share and any other value, here 2, as
                                // a timeline share.
                                wxShare(article,1);
                                break;
                            }
                            case R.id.iv_share_line:{
                                wxShare(article,2);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                // currentNumber is advanced before loadMore runs. If this response reported
                // pageNumber 0, the next request asks for pageNum 1.
                productManageListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, rv_product);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rv_product.setAdapter(productManageListAdapter);
                        rv_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // initRG1 runs only here, after a list exists, so mode switches can query
                        // again.
                        initRG1();
                    }
                });
            }
        });
    }

    /**
     * Toggles the launch state of one style. On a successful response, the row tapped is removed,
     * because the product no longer belongs to the list for the current mode. It is looked up again
     * then, as rows above it may have gone while the request was pending.
     */
    private void changeProduceLaunch(Long styleId, final int position) {
        final StatisticsArticleWithSize changed = productManageListAdapter.getData().get(position);
        String url = Config.baseURL + "/api/product/changeLaunch";
        // The style id is the only value sent; the list mode is not part of this request.
        FormBody formBody = new FormBody.Builder().add("StyleId", styleId.toString()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // A network failure or a non-success status leaves the row in place and shows no message.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int index = productManageListAdapter.getData().indexOf(changed);
                        if (index >= 0) {
                            productManageListAdapter.remove(index);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the category list. The response body is parsed straight into ProductCategory objects
     * without a status check.
     */
    void getAllCategory() {
        String url = Config.baseURL + "/api/product/allCategory";
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                productCategories = gson.fromJson(body, new TypeToken<ArrayList<ProductCategory>>() {
                }.getType());
                // These starting filters are overwritten once the first spinner reports its
                // starting position, which sets both all values.
                firstCategory = productCategories.get(0).getFirstCategory();
                secondCategory = productCategories.get(0).getSecondCategory().split("0")[0];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSp();
                    }
                });
            }
        });
    }

    //加载下一页商品
    void loadMore(){
        // Same query as getProduct plus pageNum taken from currentNumber, which the load-more
        // listener has already incremented.
        String url = Config.baseURL + "/api/product/launchV2";
        FormBody formBody = new FormBody.Builder()
                .add("launch", mode + "")
                .add("pageNum", currentNumber +"")
                .add("firstCategory", firstCategory)
                .add("secondCategory", secondCategory)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the increment is rolled back, so the next attempt asks for
                // the same page again. The adapter is also told the load failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        productManageListAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed as a page object without a status check.
                String body = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + body);
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(body);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                //将总页数赋值给totalPage
                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject jsonObject1 =jsonObject.getAsJsonObject("pageable");
                // The server's page number replaces the local counter so the two stay in step.
                currentNumber = jsonObject1.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                final List<StatisticsArticleWithSize> statisticsArticleWithSizes = gson.fromJson(jsonArray.toString(), new TypeToken<List<StatisticsArticleWithSize>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the only difference is that isLoadMore is
                        // cleared first.
                        if(isLoadMore){
                            isLoadMore = false;
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }else {
                            productManageListAdapter.addData(statisticsArticleWithSizes);
                        }
                        // On the last page the adapter ends load-more so the listener stops
                        // firing. Otherwise it completes this load and waits for the next one.
                        if (isLastPage){
                            productManageListAdapter.loadMoreEnd(true);
                        }else {
                            productManageListAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }


    //微信分享所需方法
    private void wxShare(final StatisticsArticleWithSize statisticsArticleWithSize,final int type){
        AllUserPermissionItem parseDataIncludeToken = AllUserPermissionItem.getInstance();
        String accountId = parseDataIncludeToken.getAccount_id();
        Log.d(TAG, "setQRCode: 重新获取账号信息");
        // Asks the server for a link to the style. The token is sent both as a form field and in
        // the header.
        String url = Config.baseURL + "/api/miniprogram/accessToken";
        FormBody formBody = new FormBody.Builder()
                .add("jwtToken",MySharePreference.getToken())
                .add("style_id",statisticsArticleWithSize.getStyle_id().toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            //调微信
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed into a plain Map and url_link is read from it; a missing key
                // gives a null link.
                Gson gson = new Gson();
                final String data = response.body().string();
                Log.d(TAG, "onResponse: " + data);
                final Map map = gson.fromJson(data, Map.class);
                Log.d(TAG, "onResponse: " + (String) map.get("url_link"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String link = (String) map.get("url_link");
                        Log.d(TAG, "run: " + link);
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = link;
                        final WXMediaMessage msg = new WXMediaMessage(webpage);
                        // The title joins name and price with two spaces and a currency suffix;
                        // for example, name Coat and price 199 give "Coat  199元".
                        msg.title = statisticsArticleWithSize.getName() + "  " + statisticsArticleWithSize.getSale_price() + "元";
                        Log.d(TAG, "run: " + statisticsArticleWithSize.getRemark());
                        msg.description = (statisticsArticleWithSize.getRemark() == null) ? "点击浏览商品" : statisticsArticleWithSize.getRemark();
                        List<String> pictures = statisticsArticleWithSize.getPictures();
                        // With at least one picture, the thumbnail is the first picture loaded
                        // through Glide. Otherwise it is a QR code built from the link.
                        if (statisticsArticleWithSize.getPictures() != null && statisticsArticleWithSize.getPictures().size() != 0) {
                            Log.d(TAG, "run: 有图片");
                            //使用图片进行分享的路径
                            String picture = pictures.get(0);
                            Log.d(TAG, "run: "+picture);
                            // Glide loads asynchronously; both callbacks post their work to the UI
                            // thread before showing a dialog or sending.
                            Glide.with(mContext).asBitmap().
                                    load(picture).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    ProductMiniProgLaunchActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DlgWgt.showDialogAlert(mContext,"装载图片失败，无法完成分享");
                                        }
                                    });
                                }
                                @Override
                                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                    ProductMiniProgLaunchActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "onResourceReady: 资源ok");
                                            //准备图片
                                            int width = resource.getWidth();
                                            int height = resource.getHeight();
                                            Log.d(TAG, "run: "+width);
                                            Log.d(TAG, "run: "+height);
                                            Matrix matrix = new Matrix();
                                            // Width and height are scaled separately to 120
                                            // pixels, so the aspect ratio is not kept. For
                                            // example, 800 by 600 uses factors 0.15 and 0.2, and
                                            // both give 120.
                                            matrix.postScale(((float) 120) / width, ((float) 120) / height);
                                            // 得到新的图片
                                            Bitmap bmp = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, false);
                                            Log.d(TAG, "run: "+bmp.getHeight());
                                            Log.d(TAG, "run: "+bmp.getWidth());
                                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                                            // The current time in milliseconds serves as the
                                            // transaction id of this request.
                                            req.transaction = String.valueOf(System.currentTimeMillis());
                                            // Bitmap2Bytes recycles bmp, so bmp must not be used
                                            // after this line.
                                            msg.thumbData = Bitmap2Bytes(bmp);
                                            req.message = msg;
                                            // type 1 sends to a chat session; any other value
                                            // posts to the timeline.
                                            if (type == 1) {
                                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                            } else {
                                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                            }
                                            req.userOpenId = APP_ID;
                                            api.sendReq(req);
                                        }
                                    });
                                }
                            });
                        } else {
                            //二维码分享方式
                            Log.d(TAG, "run: 没有图片");
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            // The QR bitmap of the link, built with a size argument of 300,
                            // becomes the thumbnail and is recycled by Bitmap2Bytes.
                            Bitmap qrCode = ZxingUtils.createQRCode(link, 300);
                            msg.thumbData = Bitmap2Bytes(qrCode);
                            req.message = msg;
                            if (type == 1) {
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                            } else {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            }
                            req.userOpenId = APP_ID;
                            api.sendReq(req);
                        }
                    }
                });
            }
        });
    }

    //微信分享注册
    private void regToWx() {
        // The third argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        //将该应用注册到微信
        api.registerApp(APP_ID);
        //微信刷新时重新注册
        registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Decodes the image at the given URI and center-crops it to 100 by 200. A missing file or a
     * read error prints the trace and returns null.
     */
    public Bitmap getThumbnail(Uri uri, int width, int height) {
        try {
            InputStream input = this.getContentResolver().openInputStream(uri);
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeStream(input), 100, 200);
            input.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    //位图转 JPEG 字节数组，并回收位图
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        // Compresses at JPEG quality 100. The bitmap is then recycled, so the caller's bitmap is
        // unusable after this call.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bm.recycle();
        return baos.toByteArray();
    }

    /**
     * Passes the URLs to the picture viewer as one JSON string under the key urls. A null or empty
     * list opens nothing.
     */
    private void browsePictures(ArrayList<String> urls) {
        if (urls != null && urls.size() != 0) {
            Intent intent = new Intent(mContext, BrowsePictureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("urls", gson.toJson(urls));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call that regToWx makes during onCreate.
        unregisterReceiver(wxReceiver);
    }
}
