/*
 * Shows a paged list of purchase orders fetched from the server, filtered by order status, shop
 * and, in one mode, supplier. onCreate reads the launch mode from the intent, wires the shop
 * picker and status radio group, then fetches the first page. Each fetch posts type, a JSON list
 * of chosen shops and a supplier id, and rebuilds the RecyclerView adapter from the response's
 * content array. Scrolling to the end triggers loadMore, which requests the next page and appends
 * it, while item buttons open an order for viewing or delete it on the server. Network callbacks
 * run off the main thread and post adapter attachment and list updates through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PurchaseOrderEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrderAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the current filter (type, shopChoice, supplierId) and the paging state shared by the
 * first-page fetch, the load-more requests and the item-click handlers.
 */
public class BrowsePurchaseOrderActivity extends AppCompatActivity {

    private static final String TAG = "BrowsePurchaseOrderActi";
    Context mContext;

    MaterialToolbar mtb;

    RecyclerView recyclerView;
    BrowsePurchaseOrderAdapter browsePurchaseOrderAdapter;

    /**
     * gson serializes shop choices and parses order lists with dates in yyyy-MM-dd HH:mm:ss. gson1
     * adds a Timestamp adapter and is used only for the delete request and its reply.
     */
    Gson gson;
    Gson gson1;


    /**
     * Replaced on every first-page fetch; the view and delete handlers look orders up here by
     * adapter position.
     */
    List<BrowsePurchaseOrder> browsePurchaseOrders;

    int shop_type = 1;

    /**
     * Shops the user may see, taken from the AllUserPermissionItem singleton. shopChoice is the
     * subset sent as the shops filter: either one copied item or every item.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    ArrayList<ShopPermissionItem> shopChoice;

    TextView tv_shop_name;
    TextView tv_choose_shop;

    RadioGroup rg;

    RadioButton rb_all;
    RadioButton rb_draft;
    RadioButton rb_commit;

    /**
     * List mode: 1 all orders, 2 drafts, 3 stocked-in orders, 4 stocked-in orders of one supplier.
     * It stays 0 if the launch activity id is none of 12, 14 or 15, in which case no title is set
     * and no radio button is checked.
     */
    int type = 0;


    /**
     * Paging state copied from each response: totalPage from totalPages, currentNumber from
     * pageable.pageNumber, and both flags from last. loadMore bumps currentNumber before sending
     * it and undoes that on failure.
     */
    int totalPage = 0;
    int currentNumber = 0;
    boolean isLoadMore = true;
    boolean isLastPage = true;

    /**
     * Sent as supplierId with every browse request; only mode 4 replaces the default 0 with the
     * intent's supplier_id.
     */
    Long supplierId = 0L;
    String supplier_name="";

    List<PurchaseOrderEntity> purchaseOrderEntities = new ArrayList<>();

    boolean get_shop = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_purchase_order);
        // The layout's MaterialToolbar serves as the title bar instead, and its navigation icon
        // just finishes the activity.
        this.getSupportActionBar().hide();

        mContext = this;

        shopPermissionItems = new ArrayList<>();
        shopChoice = new ArrayList<>();


        mtb = findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.rv_purchase_order);


        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();


        // The call order matters: getType must set type before initRG checks a radio button, and
        // initTV must bind tv_shop_name before getSaleOrder writes the default shop into it.
        // initRG must also bind rg before setWgtStatus can hide it in mode 4.
        getType();

        initTV();


        initRG();

        getSaleOrder();

        setWgtStatus(type);
    }


    /**
     * Resets shopChoice to a single copy of the default shop, or of the first shop when none is
     * marked default, and shows its name. If the user has no shops, shopChoice and the label are
     * left unchanged. Because getSaleOrder calls this, each status change also discards any shop
     * picked in choose_shop.
     */
    private void getAllShop(){

        AllUserPermissionItem allUserPermissionItem = AllUserPermissionItem.getInstance();
        shopPermissionItems = allUserPermissionItem.getShopPermissionItems();
        if(shopPermissionItems == null || shopPermissionItems.size() == 0){
            return;
        }
        shopChoice.clear();
        boolean isGet = false;
        for(ShopPermissionItem shopPermissionItem :shopPermissionItems){
            if(shopPermissionItem.isDefault()){
                isGet = true;
                shopChoice.add(new ShopPermissionItem(shopPermissionItem));
                tv_shop_name.setText("所属店铺："+shopPermissionItem.getShop_name());
                break;
            }
        }
        if(!isGet){
            shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(0)));
            tv_shop_name.setText("所属店铺："+shopPermissionItems.get(0).getShop_name());
        }
    }

    private void initTV(){

        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_shop();
            }
        });

    }


    /**
     * Sets the toolbar title for the mode. Mode 4 also hides the radio group, so the status tabs
     * cannot switch away from the supplier's list. Mode 0 leaves the title unchanged.
     */
    private void setWgtStatus(int type){
        switch (type){
            case 1:
                mtb.setTitle("全部进货单");
                break;
            case 2:
                mtb.setTitle("进货单草稿");
                break;
            case 3:
                mtb.setTitle("已入库进货单");
                break;
            case 4:
                mtb.setTitle("已入库进货单_"+supplier_name);
                rg.setVisibility(View.GONE);
        }
    }



    /**
     * Restores the default shop filter and then fetches the first page; both the initial load and
     * each status switch go through here.
     */
    private void getSaleOrder() {

        getAllShop();

        getData();


    }

    private void initRG(){

        rg = findViewById(R.id.rg_type);

        rb_all = findViewById(R.id.rb_all);
        rb_draft = findViewById(R.id.rb_draft);
        rb_commit= findViewById(R.id.rb_commit);

        // Without permission 12 the all and draft buttons are disabled; without 14 the all and
        // stocked-in buttons are. The all button therefore needs both permissions.
        AllUserPermissionItem allUserPermissionItem = AllUserPermissionItem.getInstance();
        UserPermissionItem permission12 = allUserPermissionItem.getUserPermissionItem(12);
        UserPermissionItem permission14 = allUserPermissionItem.getUserPermissionItem(14);

        if(permission12 == null){
            rb_all.setEnabled(false);
            rb_draft.setEnabled(false);
        }
        if(permission14 == null){
            rb_all.setEnabled(false);
            rb_commit.setEnabled(false);
        }



        // The button is checked before the listener is attached, so this initial selection does
        // not trigger a second fetch on top of the one in onCreate.
        switch (type){
            case 1:
                rb_all.setChecked(true);
                break;
            case 2:
                rb_draft.setChecked(true);
                break;
            case 3:
                rb_commit.setChecked(true);
                break;
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked button to a mode; an id not listed here keeps the previous
                // type.
                switch (i){
                    case R.id.rb_all:
                        type = 1;
                        break;
                    case R.id.rb_draft:
                        type = 2;
                        break;
                    case R.id.rb_commit:
                        type = 3;
                        break;
                }
                // 设置wgt的样式
                setWgtStatus(type);
                // Refetches the first page for the new mode, which also resets the shop filter to
                // the default shop.
                getSaleOrder();
            }
        });

    }

    /**
     * 获取传递的type
     */
    private void getType(){
        // activity_id 12 opens drafts and 14 stocked-in orders. 15 opens one supplier's stocked-in
        // orders, with supplier_id and supplier_name also read from the extras. The launch intent
        // must carry extras, since getExtras() is dereferenced directly.
        int activity_id = getIntent().getExtras().getInt("activity_id");

        Log.d(TAG, "getType: "+activity_id);

        switch (activity_id){
            case 12:
                type = 2;
                break;
            case 14:
                type = 3;
                break;
            case 15:
                type = 4;
                supplierId = getIntent().getExtras().getLong("supplier_id");
                supplier_name = getIntent().getExtras().getString("supplier_name");
                break;
        }
    }

    /**
     * Lets the user pick one permitted shop or all of them, then refetches the first page with
     * that filter. Does nothing if the user has no shops.
     */
    private void choose_shop() {

        if(shopPermissionItems == null|| shopPermissionItems.size()==0)
            return;


        // 店铺展示
        CharSequence[] shops = new CharSequence[shopPermissionItems.size()+1] ;
        // The array has one slot more than the shop list for the trailing all entry. For example,
        // three shops give four items: indices 0 to 2 pick one shop and index 3 selects all.
        for(int i=0;i<shopPermissionItems.size();i++){
            shops[i] = shopPermissionItems.get(i).getShop_name();
        }
        shops[shops.length-1] = "全部";

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(shops, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The last index is the all entry, which fills shopChoice with every permitted
                // shop item. Any other index i maps straight to shopPermissionItems.get(i).
                if(i==shops.length-1) {
                    shopChoice.clear();
                    for(ShopPermissionItem shopPermissionItem:shopPermissionItems ){
                        shopChoice.add(shopPermissionItem);
                    }
                    tv_shop_name.setText("所属店铺：全部店铺");
                }else{
                    shopChoice.clear();
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(i)));
                    tv_shop_name.setText("所属店铺："+shopPermissionItems.get(i).getShop_name());
                }
                // 选择后重新获取一次进货单
               getData();


            }
        });
        builder.show();


    }

    /**
     * Fetches the first page for the current type, shops and supplier; unlike loadMore it sends no
     * pageNum. On success it replaces browsePurchaseOrders and builds a fresh adapter rather than
     * updating the old one, so pages appended by loadMore are dropped. Failures are ignored and
     * leave the current list on screen.
     */
    void getData(){

        String url = Config.baseURL+"/api/purchaseOrder/browse";

        FormBody formBody = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("shops",gson.toJson(shopChoice))
                .add("supplierId",supplierId.toString())
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call = client.newCall(request);
        // Both callbacks arrive on OkHttp's background thread; only the adapter attachment below
        // is posted to the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Log.d(TAG, "onResponse: "+result);

                // Expects a page object with a content array, totalPages, last and
                // pageable.pageNumber. A body without these fields makes the parsing below throw.
                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");

                browsePurchaseOrders = gson.fromJson(jsonArray.toString(),new TypeToken<List<BrowsePurchaseOrder>>(){}.getType());

                // When the user's cost permission is 0, each order's purchase cost is overwritten
                // with -999 before display, so the adapter receives that value instead of the
                // server's cost.
                if(AllUserPermissionItem.getInstance().getCost_permission() == 0){
                    for(BrowsePurchaseOrder browsePurchaseOrder:browsePurchaseOrders){
                        browsePurchaseOrder.getPurchaseOrderEntity().setPurchaseCost(BigDecimal.valueOf(-999));
                    }
                }


                Log.d(TAG, "onResponse: "+browsePurchaseOrders);

                // 设置总的page数和当前的number
                JsonObject jsonPage = jsonObject.getAsJsonObject("pageable");
                // currentNumber starts from the page the server reports; the load-more listener
                // increments from there.
                totalPage = jsonObject.get("totalPages").getAsInt();
                currentNumber = jsonPage.get("pageNumber").getAsInt();

                browsePurchaseOrderAdapter = new BrowsePurchaseOrderAdapter(R.layout.item_browse_purchase_order, browsePurchaseOrders);
                // 设置item内的按键监听
                browsePurchaseOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int viewId = view.getId();
                        // btn_browse opens PurchaseOrderCreateActivity with the order serialized
                        // as JSON and isNewCreated set to false. btn_delete asks the server to
                        // delete it. position indexes browsePurchaseOrders.
                        switch(viewId){
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                // 点击后调转到查看页面
                                Intent intent = new Intent(BrowsePurchaseOrderActivity.this,PurchaseOrderCreateActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("browsePurchaseOrder",gson.toJson(browsePurchaseOrders.get(position)));
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                Log.d(TAG, "onItemChildClick: 删除");
                                deletePurchaseOrder(position);
                                break;
                        }
                    }
                });

                // isLoadMore is simply the negation of last. For example, a response with last
                // false gives isLoadMore true and isLastPage false.
                isLoadMore = jsonObject.get("last").getAsBoolean()?false:true;
                isLastPage = jsonObject.get("last").getAsBoolean();

                // Registered with recyclerView so the adapter can request more rows when the list
                // end is reached. currentNumber is advanced first so that loadMore sends the next
                // page index.
                browsePurchaseOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dividers are added on the first fetch only.
                        recyclerView.setAdapter(browsePurchaseOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                        if(recyclerView.getItemDecorationCount() == 0){
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),LinearLayoutManager.VERTICAL));

                            recyclerView.addItemDecoration(new DividerItemDecoration(BrowsePurchaseOrderActivity.this,LinearLayoutManager.VERTICAL));
                        }


                    }
                });

            }
        });
    }

    /**
     * Requests page currentNumber with the same filters as getData and appends the parsed orders
     * to the existing adapter. On network failure it rolls currentNumber back and marks load-more
     * as failed. For example, from page 0 a scroll sets currentNumber to 1, and a failure returns
     * it to 0.
     */
    void loadMore(){
        Log.d(TAG, "loadMore: "+currentNumber);

        String url = Config.baseURL+"/api/purchaseOrder/browse";

        FormBody formBody = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("shops",gson.toJson(shopChoice))
                .add("pageNum",""+currentNumber)
                .add("supplierId",supplierId.toString())
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        browsePurchaseOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                Log.d(TAG, "onResponse: loadmore" + result);


                JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");


                // Paging state is overwritten from the response, so currentNumber follows the page
                // the server reports even if it differs from the one requested.
                totalPage = jsonObject.get("totalPages").getAsInt();
                // 设置当前的number
                JsonObject jsonPage = jsonObject.getAsJsonObject("pageable");
                currentNumber = jsonPage.get("pageNumber").getAsInt();
                isLoadMore = jsonObject.get("last").getAsBoolean()?false:true;
                isLastPage = jsonObject.get("last").getAsBoolean();



                List<BrowsePurchaseOrder> browsePurchaseOrders_more = gson.fromJson(jsonArray.toString(),new TypeToken<List<BrowsePurchaseOrder>>(){}.getType());

                // Applies the same cost masking as getData to the appended page.
                if(AllUserPermissionItem.getInstance().getCost_permission() == 0){
                    for(BrowsePurchaseOrder browsePurchaseOrder: browsePurchaseOrders_more){
                        browsePurchaseOrder.getPurchaseOrderEntity().setPurchaseCost(BigDecimal.valueOf(-999));
                    }
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the same page; the first also clears isLoadMore.
                        if(isLoadMore){
                            isLoadMore = false;
                            browsePurchaseOrderAdapter.addData(browsePurchaseOrders_more);
                        }else{
                            browsePurchaseOrderAdapter.addData(browsePurchaseOrders_more);
                        }


                        // On the last page load-more is ended. Otherwise it is marked complete, so
                        // reaching the end again can fire the next request.
                        if(isLastPage){
                            browsePurchaseOrderAdapter.loadMoreEnd(true);
                        }else{
                            browsePurchaseOrderAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });


    }


    /**
     * Posts the order's entity to the delete endpoint, serialized with gson1 so its Timestamp
     * fields go through TimestampTypeAdapter. The reply is read as a map: result 0 removes the row
     * at position from the adapter, and any other value shows msg in a dialog. Network failures
     * are ignored, so the row stays.
     */
    private void deletePurchaseOrder(int position){

        String url = Config.baseURL+"/api/purchaseOrder/deletePurchaseOrder";

        FormBody formBody = new FormBody.Builder()
                .add("purchaseOrder",gson1.toJson(browsePurchaseOrders.get(position).getPurchaseOrderEntity()))
                .build();


        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(formBody).url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Map<String,String> resultMap = gson1.fromJson(result,Map.class);

                // result must be a string holding an integer; Integer.parseInt throws on anything
                // else.
                int number = Integer.parseInt(resultMap.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(number == 0){
                            //修改recyclerView
                            browsePurchaseOrderAdapter.remove(position);

                        }else{
                            DlgWgt.showDialogSave(BrowsePurchaseOrderActivity.this,resultMap.get("msg"),2);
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
}
