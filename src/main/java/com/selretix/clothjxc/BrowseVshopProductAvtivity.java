/*
 * Shows the products of one shop, passed in as JSON under the intent extra "vshop", in a paged
 * list, and lets the user share a product to WeChat, delete it from the shop, or see the contact
 * details of the account that owns it. onCreate decodes the shop, sets up the list, starts the
 * first page request and then registers with the WeChat API. Every server call is a form POST with
 * the stored token in a jwtToken header, sent through OkHttp's enqueue, so replies arrive on a
 * background thread and adapter updates and dialogs are posted back with runOnUiThread. The paging
 * fields are shared by the first-page request, the load-more listener it installs, and loadMore.
 */
package com.selretix.clothjxc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.selretix.clothjxc.bean.VshopEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.ZxingUtils;
import com.selretix.clothjxc.vshop.ChooseShareProduct;
import com.selretix.clothjxc.vshop.ChooseShareProductAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BrowseVshopProductAvtivity extends AppCompatActivity {

    RecyclerView rv_product_list;
    /**
     * Starts with no data; getProduct fills it, loadMore appends to it, and deleteVshopProduct
     * removes rows from it.
     */
    ChooseShareProductAdapter chooseShareProductAdapter;
    /**
     * Decoded in onCreate; its id is sent by getProduct and deleteVshopProduct, so it must be set
     * before either runs.
     */
    VshopEntity vshopEntity;
    Gson gson = MyGson.getGson();

    int totalPage =0; //总页数。
    /**
     * Raised by one before each load-more request and sent as pageNum, lowered again if that
     * request fails, and then overwritten by the page number the server reports.
     */
    int currentNumber =0; //当前页数
    boolean isLoadMore=true;  //是否加载数据
    boolean isLastPage=true;  //是否是最后一页

    /**
     * Used in three places: to create the API, to register with it, and as userOpenId on every
     * share request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Created in regToWx during onCreate; wxShare sends through it, so a share needs onCreate to
     * have finished.
     */
    private IWXAPI api;
    /**
     * Kept so onDestroy can unregister the same receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;
    private static final String TAG = "BrowseVshopProductAvtiv";

    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_vshop_product_avtivity);
        initMtb();
        rv_product_list=findViewById(R.id.rv_product);
        // Set before initRV because the adapter is built with mContext.
        mContext=this;
        initRV();

        // The shop arrives as a JSON string; the extras bundle and the "vshop" key must be
        // present, or the lookup or the decode fails before anything loads.
        String vshop = this.getIntent().getExtras().getString("vshop");
        vshopEntity = this.gson.fromJson(vshop, VshopEntity.class);
        // Only the first page is requested here; later pages come through the load-more listener
        // that this request installs.
        getProduct(vshopEntity.getId());

        regToWx();

    }

    private void initMtb(){
        // The support action bar is hidden so the layout's own toolbar is the only bar, and its
        // back arrow closes the screen.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);

        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowseVshopProductAvtivity.this.finish();
            }
        });
    }

    private void initRV(){
        //初始化adapter
        this.chooseShareProductAdapter = new ChooseShareProductAdapter(R.layout.item_product_share, null ,mContext, 2);
        //填充adapter
        this.rv_product_list.setAdapter(this.chooseShareProductAdapter);
        //设置rv的属性
        this.rv_product_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL, false));
        // One listener serves all buttons in a row; position indexes the adapter's current data,
        // and the view id picks the action.
        chooseShareProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ChooseShareProduct chooseShareProduct= (ChooseShareProduct) adapter.getData().get(position);
                switch (view.getId()){
                    case R.id.btn_share_friend:
                        Log.d(TAG, "onItemChildClick: 分享到好友");
                        // The range passed here is 1, and the timeline button below passes 2;
                        // wxShare treats any value other than 1 as the timeline.
                        wxShare(chooseShareProduct,WX_H_FRIEND);
                        break;
                    case R.id.btn_share_line:
                        Log.d(TAG, "onItemChildClick: 分享到朋友圈");
                        wxShare(chooseShareProduct,WX_F_LINE);
                        break;
                    case R.id.btn_product_delete:
                        Log.d(TAG, "onItemChildClick: 删除商品");
                        // The row's style id is what is sent as the product id to delete.
                        deleteVshopProduct(chooseShareProduct.getStyle_id(),position);
                        break;
                    case R.id.btn_product_belong:
                        // The account id must not be null, because the request builder calls
                        // toString on it.
                        getVshopProductAccountInfo(chooseShareProduct.getAccountId());
                        break;
                }
            }
        });
    }

    /**
     * Posts the account id and shows the returned name, phone and WeChat fields in a dialog with
     * selectable text; a failed request shows nothing.
     */
    private void getVshopProductAccountInfo(Long account_id){
        String url= Config.baseURL + "/api/account/getInfo";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .add("accountId",account_id.toString())
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String resp_info=response.body().string();
                Log.d(TAG, "onResponse: " + resp_info);
                // Parsed into a raw Map, so each field read below is cast to String and must be a
                // string or absent in the JSON.
                Map accountInfoMap=gson.fromJson(resp_info, Map.class);
                //显示提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stops here when DlgWgt.isGone reports the context gone, because building
                        // a dialog needs a live screen.
                        if (DlgWgt.isGone(mContext)) return;
                        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mContext);
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        final View accountInfoForm = inflater.inflate(R.layout.dialog_account_info, null);
                        TextView tv_name= accountInfoForm.findViewById(R.id.tv_shop_name);
                        tv_name.setText("账户名称：" + (String) accountInfoMap.get("name"));
                        TextView tv_phone= accountInfoForm.findViewById(R.id.tv_shop_phone);
                        tv_phone.setText("联系电话：" + (String) accountInfoMap.get("phone"));
                        tv_phone.setTextIsSelectable(true);
                        TextView tv_wechat=accountInfoForm.findViewById(R.id.tv_shop_wechat);
                        // TextUtils.isEmpty is true for both a missing value and an empty one, so
                        // either case shows the fallback text.
                        tv_wechat.setText("微信："+  ((TextUtils.isEmpty((String) accountInfoMap.get("wechat"))) ? "没有" : (String) accountInfoMap.get("wechat")));
                        tv_wechat.setTextIsSelectable(true);

                        dlgAlert.setView(accountInfoForm);
                        dlgAlert.setTitle("联系信息");
                        dlgAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            //点击确定按钮
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dlgAlert.show();
                    }
                });
            }
        });

    }

    /**
     * Deletes one product from this screen's shop by the style id given by the caller and the shop's
     * id, then removes the matching row on success.
     */
    private void deleteVshopProduct(Long vshopProductId, final int position){
        // The row object is captured before the request so it can be found again by equality once
        // the reply arrives, rather than trusting the old position.
        final ChooseShareProduct deleted = chooseShareProductAdapter.getData().get(position);
        String url= Config.baseURL + "/api/vshopProduct/delete";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .add("vshopProductId",vshopProductId.toString())
                .add("vshopId",vshopEntity.getId().toString())
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read once and parsed into a raw Map, the same way as the account lookup.
                String resp_info=response.body().string();
                Log.d(TAG, "onResponse: " + resp_info);
                Map accountInfoMap=gson.fromJson(resp_info, Map.class);
                // result must arrive as a string of digits; 0 counts as success below, and any
                // other value shows the server's msg.
                final int result = Integer.parseInt((String) accountInfoMap.get("result")) ;
                //显示提示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result == 0){
                            // The row is found again now, as rows above it may have gone while
                            // the request was pending.
                            int index = chooseShareProductAdapter.getData().indexOf(deleted);
                            if (index >= 0) {
                                chooseShareProductAdapter.remove(index);
                            }
                        }else {
                            // On failure the row stays and the server's msg text is shown.
                            DlgWgt.showDialogAlert(mContext, (String) accountInfoMap.get("msg"));
                        }
                    }
                });
            }

        });
    }

    /**
     * Requests the shop's products without a pageNum, replaces the list with the returned content,
     * records the paging fields, and installs the load-more listener that drives loadMore.
     */
    private void getProduct(final Long vshopId){
        String url= Config.baseURL + "/api/vshopProduct/browse";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .add("vshopId",vshopId.toString())
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp_info=response.body().string();
                Log.d(TAG, "onResponse: " + resp_info);

                // The reply is a page object with content, pageable.pageNumber, totalPages and
                // last, read field by field here.
                JsonObject accountInfo = (JsonObject) new JsonParser().parse(resp_info);
                JsonArray contentJson = accountInfo.getAsJsonArray("content");
                // A TypeToken keeps the generic list type so Gson builds ChooseShareProduct items
                // rather than plain maps.
                final List<ChooseShareProduct> chooseShareProducts = gson.fromJson(contentJson.toString(), new TypeToken<List<ChooseShareProduct>>(){}.getType());
                Log.d(TAG, "onResponse: " +chooseShareProducts);

                //获取最后一页页等信息，设置加载更多
//                取出部分json，设置部分值
                JsonObject pageableJson = accountInfo.getAsJsonObject("pageable");
                totalPage = accountInfo.get("totalPages").getAsInt();    //该用户总页数数
                currentNumber = pageableJson.get("pageNumber").getAsInt(); //当前页码

                // Both flags come from the same last field, so here they are always set to
                // opposite values.
                isLoadMore = !accountInfo.get("last").getAsBoolean(); //是否还要加载
                isLastPage = accountInfo.get("last").getAsBoolean();    //是否是最后一页


                // Installed anew on each first-page reply and tied to rv_product_list; each
                // request first advances the page, so if this reply reports pageNumber 0, the next
                // request sends pageNum 1.
                chooseShareProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        //发请求获取数据
                        currentNumber=currentNumber+1;
                        loadMore(vshopId);
                    }
                },rv_product_list);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces the whole list, so a repeated first-page load does
                        // not stack duplicate rows.
                        chooseShareProductAdapter.setNewData(chooseShareProducts);
                    }
                });
            }

        });
    }

    /**
     * Fetches the page held in currentNumber and appends it. On failure the page number is rolled
     * back before loadMoreFail, so the next attempt, which adds one again, asks for the same page.
     */
    void loadMore(Long vshopId){
        String url= Config.baseURL + "/api/vshopProduct/browse";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .add("vshopId", vshopId.toString())
                .add("pageNum", currentNumber + "")
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber=currentNumber-1;
                        chooseShareProductAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp_info=response.body().string();
                Log.d(TAG, "onResponse: loadmore" + resp_info);

                JsonObject resp_info_json = (JsonObject) new JsonParser().parse(resp_info);
                JsonArray contentJson = resp_info_json.getAsJsonArray("content");

                // The paging fields are overwritten from this reply, so the server's pageNumber
                // takes over from the value this request raised.
                totalPage = resp_info_json.get("totalPages").getAsInt();

                JsonObject pageInfo = resp_info_json.getAsJsonObject("pageable");
                currentNumber = pageInfo.get("pageNumber").getAsInt();
                isLoadMore = !resp_info_json.get("last").getAsBoolean();  //是否还要加载

                isLastPage = resp_info_json.get("last").getAsBoolean();    //是否是最后一页

                final List<ChooseShareProduct> chooseShareProducts = gson.fromJson(contentJson.toString(), new TypeToken<List<ChooseShareProduct>>(){}.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Both branches append the new rows after the existing ones; the first
                        // also clears isLoadMore.
                        if(isLoadMore){
                            //                            使用新数据去更新列表
                            isLoadMore=false;
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }else {
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }


                        // On the last page loadMoreEnd stops further requests; otherwise
                        // loadMoreComplete lets the next scroll to the bottom ask for another
                        // page.
                        if(isLastPage){
                            chooseShareProductAdapter.loadMoreEnd(true);    //设置到最后一页
                        }else {
                            chooseShareProductAdapter.loadMoreComplete();
                        }
                    }
                });
            }

        });
    }

    private final static int WX_H_FRIEND=1; //分享到微信好友
    private final static int WX_F_LINE=2;   //分享到微信朋友圈
    /***
     *  微信分享调用
     *  @param chooseShareProduct  需要分享的商品信息
     *  @param range    分享的范围  1为分享到好友  2分享到朋友圈
     * */
    private void wxShare(final ChooseShareProduct chooseShareProduct, final int range){
        AllUserPermissionItem.getInstance().getAccount_id();
        Log.d(TAG, "setQRCode: 重新获取账号信息");
        // Asks the server for a share link for this style with shareType 2; the token goes both in
        // the form body and in the header.
        String shareUrl= Config.baseURL + "/api/miniprogram/shareAccessToken";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .add("jwtToken", MySharePreference.getToken())
                .add("style_id",chooseShareProduct.getStyle_id().toString())  //商品编号
                .add("shareType","2") //分享类型
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(shareUrl)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call callshareUrl=client.newCall(request);
        callshareUrl.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Gson gson=new Gson();
                String resp_info=response.body().string();
                Log.d(TAG, "onResponse: " + resp_info);
                // A fresh Gson reads the reply as a raw Map; only url_link is used, and it becomes
                // the shared web page address.
                final Map shareAccessTokenUrl=gson.fromJson(resp_info, Map.class);
                Log.d(TAG, "onResponse: " + (String) shareAccessTokenUrl.get("url_link") );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url_link=(String) shareAccessTokenUrl.get("url_link");
                        Log.d(TAG, "run: " + url_link);
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = url_link;
                        final WXMediaMessage msg = new WXMediaMessage(webpageObject);


                        // Title is the name, two spaces, the share price and a currency character;
                        // for example, a name "Coat" with price 99 gives "Coat  99" followed by
                        // that character.
                        msg.title = chooseShareProduct.getName() + "  " + chooseShareProduct.getShare_price()+"元";
                        // A null remark falls back to fixed text; an empty remark is kept as it
                        // is.
                        msg.description = chooseShareProduct.getRemark() == null ? "点击浏览商品" : chooseShareProduct.getRemark();
                        // With no pictures the thumbnail is a QR code drawn at once; otherwise the
                        // first picture is loaded by Glide and the request is sent later from its
                        // callback.
                        if(chooseShareProduct.getPictures() == null ||chooseShareProduct.getPictures().size()==0){
                            Log.d(TAG, "run: 没有图片");
//            没有图片
                            //创建微信分享对象
                            final  SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds gives each request a distinct
                            // transaction string.
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            // The QR code encodes shareUrl at size 300, and Bitmap2Bytes turns it
                            // into JPEG bytes for the thumbnail.
                            final Bitmap bmp = ZxingUtils.createQRCode(shareUrl,300);
                            msg.thumbData = Bitmap2Bytes(bmp);
                            req.message =msg;
                            // Range 1 goes to a chat session; every other value goes to the
                            // timeline.
                            if(range == 1){
                                req.scene = SendMessageToWX.Req.WXSceneSession; // SendMessageToWX.Req.WXSceneTimeline 朋友圈 用 SendMessageToWX.Req.WXSceneSession 好友
                            }else {
                                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            }

                            req.userOpenId = APP_ID;

                            api.sendReq(req);

                        }else {
                            Log.d(TAG, "run: 有图片");
                            // Only the first picture is used for the thumbnail.
                            String mainPicture = chooseShareProduct.getPictures().get(0);
                            Log.d(TAG, "run: " + mainPicture);
                            //创建
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(mainPicture)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // If the image fails to load, nothing is sent and an
                                            // alert explains that the share could not finish.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DlgWgt.showDialogAlert(mContext,"装载图片失败，无法完成分享");
                                                }
                                            });

                                        }

                                        @Override
                                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "onResourceReady: 资源ok");
//                进行缩小操作
                                                    int w = resource.getWidth();
                                                    int h = resource.getHeight();
                                                    Log.d(TAG, "run: " + w);
                                                    Log.d(TAG, "run: " + h);
                                                    // Width and height are scaled separately, so a 600
                                                    // by 900 image gets factors 0.2 and about 0.133 and
                                                    // ends near 120 by 120, with its aspect ratio not
                                                    // kept.
                                                    int new_w = 120;
                                                    int new_h = 120;

                                                    Matrix matrix = new Matrix();
                                                    float scaleW = ((float) new_w) / w;
                                                    float scaleH = ((float) new_h) / h;
                                                    matrix.postScale(scaleW, scaleH);// 使用后乘
                                                    // createBitmap applies the matrix to the whole
                                                    // source, from 0,0 at full width and height,
                                                    // producing the small bitmap used as the thumbnail.
                                                    Bitmap bm2 = Bitmap.createBitmap(resource, 0, 0, w, h, matrix, false);
                                                    Log.d(TAG, "run: " + bm2.getHeight());
                                                    Log.d(TAG, "run: " + bm2.getWidth());
//创建微信分享对象
                                                    final  SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                    req.transaction = String.valueOf(System.currentTimeMillis());

                                                    // msg was built outside this callback and is
                                                    // finished here, once the thumbnail bytes exist.
                                                    msg.thumbData = Bitmap2Bytes(bm2);
                                                    req.message = msg;
                                                    if(range == 1){
                                                        req.scene = SendMessageToWX.Req.WXSceneSession; // SendMessageToWX.Req.WXSceneTimeline 朋友圈 用 SendMessageToWX.Req.WXSceneSession 好友
                                                    }else {
                                                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                                    }

                                                    req.userOpenId = APP_ID;
                                                    api.sendReq(req);
                                                }
                                            });

                                        }
                                    });
                        }

                    }
                });
            }

        });

    }


    /**
     * Creates the API object with the app id, registers once, and then registers again each time
     * the refresh broadcast arrives; the receiver is stored in wxReceiver so onDestroy can remove
     * it.
     */
    private void regToWx() {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);

        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        //动态监听微信启动广播进行注册到微信
        registerReceiver(wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }
//    获得图片缩略图
    public Bitmap getThumbnail(final Uri uri, final int reqWidth, final int reqHeight) {
        // Opens the image at uri through the content resolver, decodes it whole, and has
        // ThumbnailUtils scale and centre-crop it to a fixed 100 by 200; a FileNotFoundException
        // or IOException prints the stack trace and returns null.
        InputStream is;
        try {
            is = getContentResolver().openInputStream(uri);

            Bitmap source = BitmapFactory.decodeStream(is);

            Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(source, 100, 200);

            is.close();

            return thumbnailBitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Encodes as JPEG at quality 100 and then recycles the input, so the caller must not use that
     * bitmap afterwards; both callers pass bitmaps made only for the thumbnail.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bm.recycle();
        return baos.toByteArray();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in regToWx, which always runs in onCreate, so
        // wxReceiver is set here.
        unregisterReceiver(wxReceiver);
    }
}
