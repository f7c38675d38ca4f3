/*
 * Shows one page of sale orders parsed from the JSON text in info, and fetches later pages from
 * the server as the list scrolls to its end. onCreateView reads the content array,
 * pageable.pageNumber, totalPages and last from that JSON and builds the adapter. loadMore posts
 * the saved shop ids, time range and user with the next page number, and appends the result on the
 * UI thread. currentNumber and isLastPage are shared between the scroll listener, the network
 * callback and the UI runnables. Item buttons either open RetailActivity with the order or share a
 * link to it through the WeChat SDK, which regToWx registers and onDestroyView releases.
 */
package com.selretix.clothjxc.salestatistics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.R;
import com.selretix.clothjxc.RetailActivity;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.retail.BrowseRetailOrderAdapter;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SaleFragmentOrderDetail extends Fragment {
    String info;
    Timestamp time_start,time_end;
    ArrayList<Long> shopids;
    UserEntity userEntity;
    BrowseRetailOrderAdapter browseRetailOrderAdapter;
    /**
     * totalPage comes from the server's totalPages. currentNumber holds the page index last
     * requested or returned, read from pageable.pageNumber.
     */
    int totalPage=0,currentNumber=0;
    /**
     * Both flags come from the response's last field and always hold opposite values when set from
     * it.
     */
    boolean isLoadMore=true,isLastPage=true;
    /** The system recreates the fragment through this constructor; onCreate then restores its data. */
    public SaleFragmentOrderDetail() {
    }

    /**
     * The shop ids, time range and user are kept because loadMore sends the same query for every
     * later page. onSaveInstanceState keeps them for a recreated fragment.
     */
    public  SaleFragmentOrderDetail(String info, Timestamp time_start, Timestamp time_end, ArrayList<Long> shopids, UserEntity userEntity) {
        this.info=info;
        this.time_start=time_start;
        this.time_end=time_end;
        this.shopids=shopids;
        this.userEntity=userEntity;
    }

    /**
     * Passes the arguments straight to the constructor, with nothing put in a Bundle; a recreated
     * fragment gets its data only from onSaveInstanceState.
     */
    public static SaleFragmentOrderDetail newInstance(String info, Timestamp time_start, Timestamp time_end, ArrayList<Long> shopids, UserEntity userEntity) {
        SaleFragmentOrderDetail fragment = new SaleFragmentOrderDetail(info,time_start,time_end,shopids,userEntity);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation, so the fields set by the constructor are kept.
        if (savedInstanceState != null) {
            info = savedInstanceState.getString("info");
            time_start = (Timestamp) savedInstanceState.getSerializable("time_start");
            time_end = (Timestamp) savedInstanceState.getSerializable("time_end");
            shopids = (ArrayList<Long>) savedInstanceState.getSerializable("shopids");
            // userEntity is stored as a JSON string, so it is rebuilt with Gson rather than read
            // back as a Serializable.
            userEntity = new Gson().fromJson(savedInstanceState.getString("userEntity"), UserEntity.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("info", info);
        outState.putSerializable("time_start", time_start);
        outState.putSerializable("time_end", time_end);
        outState.putSerializable("shopids", shopids);
        // The keys written here must match the ones onCreate reads back.
        outState.putString("userEntity", new Gson().toJson(userEntity));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale_order_detail, container, false);
        RecyclerView rv_order = (RecyclerView) rootView.findViewById(R.id.rv_order);

        // The receiver is registered on each view creation, paired with the unregister in
        // onDestroyView.
        regToWx();

        JsonParser jsonParser = new JsonParser();
        // info must be a JSON object holding content, pageable, totalPages and last. The cast
        // throws if the text parses to anything else.
        final JsonObject jsonObject = (JsonObject) jsonParser.parse(info);
        JsonArray jsonArray = jsonObject.getAsJsonArray("content");
        final  Gson gson=new Gson();

        // The anonymous TypeToken keeps the generic element type, so Gson builds BrowseSaleOrder
        // items rather than untyped maps.
        List<BrowseSaleOrder> browseRetailOrders = gson.fromJson(jsonArray.toString(),
                new TypeToken<List<BrowseSaleOrder>>(){}.getType());

        JsonObject pageableObject= jsonObject.getAsJsonObject("pageable");
        totalPage=jsonObject.get("totalPages").getAsInt();
        currentNumber=pageableObject.get("pageNumber").getAsInt();

        browseRetailOrderAdapter=new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order,browseRetailOrders);
        browseRetailOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch(view.getId()){
                    case R.id.btn_browse:
                        // The selected order is handed over as JSON. isNewCreated false tells
                        // RetailActivity it is showing an existing order.
                        Intent intent=new Intent(getContext(), RetailActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("browseSaleOrder",gson.toJson(adapter.getData().get(position)));
                        bundle.putBoolean("isNewCreated",false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.btn_share:
                        // Sharing needs only the order id, which wxShare puts into the link's
                        // query string.
                        BrowseSaleOrder browseSaleOrder=(BrowseSaleOrder)adapter.getData().get(position);
                        wxShare(browseSaleOrder.getSaleOrderEntity().getId());
                        break;
                }
            }
        });

        // The first page's last flag decides whether further pages are expected.
        isLoadMore=!jsonObject.get("last").getAsBoolean();
        isLastPage=jsonObject.get("last").getAsBoolean();
        browseRetailOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is raised before the request, so loadMore asks for the next
                // page; for example, after page 0 it sends pageNum 1.
                currentNumber=currentNumber+1;
                loadMore();
            }
        },rv_order);
        // The adapter, layout manager and dividers are attached inside a runnable posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rv_order.setAdapter(browseRetailOrderAdapter);
                rv_order.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
                rv_order.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
                rv_order.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            }
        });
        return rootView;
    }
    void loadMore(){
        final  Gson gson=new Gson();
        // A second Gson is used for the timestamps and the user, with TimestampTypeAdapter and a
        // fixed date pattern; the shop ids go through the plain Gson.
        final Gson gsonTime=new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String url= Config.baseURL+"/api/retailOrder/browseByTime";

        OkHttpClient okHttpClient=new OkHttpClient();
        // Every form field except pageNum is sent as a JSON string, so the server receives the
        // same filter as the first page plus the new page number.
        FormBody formBody = new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("pageNum",String.valueOf(currentNumber))
                .add("time_start", gsonTime.toJson(time_start))
                .add("time_end", gsonTime.toJson(time_end))
                .add("user",gsonTime.toJson(userEntity))
                .build();
        Request request=new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own thread, so each view change below is posted back
        // with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Activity activity=getActivity();
                // The activity is null once the fragment is detached, and the result is then
                // dropped.
                if(activity==null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lowering the page number undoes the increment from onLoadMoreRequested,
                        // so a retry asks for the same page again.
                        currentNumber=currentNumber-1;
                        browseRetailOrderAdapter.loadMoreFail();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException{
                // The body is read here on the background thread, before any UI work.
                String responses=response.body().string();
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(responses);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                totalPage=jsonObject.get("totalPages").getAsInt();
                JsonObject pageableObject=jsonObject.getAsJsonObject("pageable");
                // The server's page number replaces the local one, keeping later requests in step
                // with what was actually returned.
                currentNumber = pageableObject.get("pageNumber").getAsInt();
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                final List<BrowseSaleOrder> browseSaleOrders = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<BrowseSaleOrder>>(){}.getType());
                // The response fields are parsed before this check, so only the UI update is
                // skipped for a detached fragment.
                final Activity activity=getActivity();
                if(activity==null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the new page to the adapter's existing data.
                        if(isLoadMore) {
                            isLoadMore=false;
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }
                        else{
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }
                        // On the last page, loadMoreEnd stops further load requests, and its true
                        // argument hides the end footer. Otherwise loadMoreComplete lets the next
                        // scroll trigger again.
                        if(isLastPage){
                            browseRetailOrderAdapter.loadMoreEnd(true);
                        }else{
                            browseRetailOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }
    /**
     * Builds a WeChat webpage message whose link carries the order id, with a title, description
     * and a thumbnail made from a drawable, then sends it through the api that regToWx created.
     */
    private void wxShare(Long saleOrderId ){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://share.example:8088/share/saleOrder?saleOrderId="+Long.toString(saleOrderId);
        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
        mediaMessage.title = "销售单分享";
        mediaMessage.description = "请点击浏览销售单具体内容";
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon108);
        byte[] bytes = Bitmap2Bytes(bitmap);
        mediaMessage.thumbData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        // WXSceneSession sends the message to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.userOpenId=APP_ID;
        api.sendReq(req);
    }
    private static final String APP_ID="YOUR_WECHAT_APP_ID";
    private IWXAPI api;
    private BroadcastReceiver wxReceiver;

    /**
     * Creates the api object and registers the app id. It must run before wxShare, which uses api.
     */
    private void regToWx(){
        api= WXAPIFactory.createWXAPI(getContext(),APP_ID,true);
        api.registerApp(APP_ID);
        // register again whenever WeChat asks apps to refresh
        getActivity().registerReceiver(wxReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    /**
     * Encodes the bitmap as JPEG at quality 100 and then recycles it, so the caller must not use
     * the bitmap afterwards.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bm.recycle();
        return baos.toByteArray();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes the receiver that regToWx registered, so each view lifecycle registers it
        // once and releases it once.
        getActivity().unregisterReceiver(wxReceiver);
    }
}
