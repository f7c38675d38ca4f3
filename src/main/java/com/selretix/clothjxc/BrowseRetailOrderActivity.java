/*
 * Shows a paged list of retail orders for the user's shops, filtered by status (the type field),
 * by shop (a dialog) and by text (the toolbar search), and lets the user open, delete or share
 * each order through WeChat. onCreate reads the status from the intent, picks a default shop and
 * loads the first page through getData; each first-page load builds a new adapter, and scrolling
 * to its end increments currentNumber and calls loadMore or queryLoadMore, which append the next
 * page. Every request sends the shared type and shopChoice state. OkHttp answers on background
 * threads, so all view changes go through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.retail.BrowseRetailOrderAdapter;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseRetailOrderActivity extends AppCompatActivity {
    private static final String TAG="BrowseRetailOrderActivi";
    /**
     * Used both to create and register the IWXAPI instance and as the userOpenId of every share
     * request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信AppId
    /**
     * Created in regToWx, which onCreate calls last, so wxShare depends on onCreate having
     * finished before any row button is pressed.
     */
    private IWXAPI api;
    /**
     * Kept in a field so onDestroy can unregister the same receiver that regToWx registered.
     */
    private BroadcastReceiver wxReceiver;
    Context mContext;
    RecyclerView recyclerView;
    BrowseRetailOrderAdapter browseRetailOrderAdapter;
    Gson gson;
    int type = 0;//1：全部零售单,2:零售单挂单,3: 已结算的零售单，
    TextView tv_shop_name;
    TextView tv_choose_shop;
    int totalPage=0;
    /**
     * Index of the page most recently received, as reported in the response's pageable.pageNumber.
     * The load-more listeners increment it before a request and onLoadMoreFailed steps it back
     * after a failure.
     */
    int currentNumber=0;
    /**
     * After every response isLoadMore is the negation of the response's last flag and isLastPage
     * equals it, so the two always hold opposite values until loadMore clears isLoadMore.
     */
    boolean isLoadMore=true;
    boolean isLastPage=true;
    /**
     * Set by getShop so the default shop is chosen only once. Later reloads keep whatever the user
     * picked in the shop dialog.
     */
    boolean get_shop=false;
    RadioGroup rg;
    RadioButton rb_all;
    RadioButton rb_commit;
    RadioButton rb_draft;
    SearchView searchView;
    MaterialToolbar mtb;
    /**
     * Static reference set to the current instance in onCreate.
     */
    public static BrowseRetailOrderActivity mBrowseRetailOrderActivity;
    /**
     * All shops the user may see, taken from AllUserPermissionItem. It supplies the dialog entries
     * and the all-shops choice.
     */
    List<ShopPermissionItem> shopPermissionItems;
    /**
     * Serialized with Gson into the shops field of every browse and query request. It stays empty
     * when the user has no shop items.
     */
    ArrayList<ShopPermissionItem> shopChoice;

    List<BrowseSaleOrder> browseSaleOrders=new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_retail_order);
        // Publishes this instance through the static field before any view setup.
        mBrowseRetailOrderActivity=this;
        getSupportActionBar().hide();

        shopPermissionItems=new ArrayList<>();
        shopChoice=new ArrayList<>();
        mContext=this;
        recyclerView=findViewById(R.id.rv_retail_order);
        gson=new Gson();

        // Must run before getSaleOrder, because getShop writes the chosen shop name into
        // tv_shop_name.
        initTV();
        // Creates the toolbar that setWgtStatus later titles, so it has to come before
        // setWgtStatus.
        inflatMenu();
        // Sets type before initRG, so the matching radio button is checked before its change
        // listener exists and the initial check does not start a second load.
        getType();
        initRG();
        // First load: picks the default shop, then fetches the first page for the current type.
        getSaleOrder();
        setWgtStatus(type);

        // Registers a broadcast receiver that onDestroy unregisters.
        regToWx();
    }

    /**
     * Sets up the toolbar: the navigation icon closes the screen, and the search action filters by
     * customer or order number.
     */
    private void inflatMenu(){
        getSupportActionBar().hide();
        mtb=findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mtb.inflateMenu(R.menu.search_only);

        MenuItem searchItem=mtb.getMenu().findItem(R.id.search);
        searchView=(SearchView)searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("客户或单号");
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Submitting runs a server-side search. Returning false leaves the SearchView's own submit
        // handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                orderSearch(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        // Closing the search returns to the unfiltered browse list with the current type and
        // shops.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d(TAG, "onMenuItemActionCollapse: 清空");
                // Paging state is reset so nothing from the search pages carries over; getData's
                // response sets these values again from the server.
                totalPage=0;
                currentNumber=0;
                isLoadMore=true;
                isLastPage=true;
                getData();
                return false;
            }
        });
    }
    /**
     * Same request and response handling as getData, but against the query endpoint with the typed
     * text in the query field. The load-more listener captures s, so each further page is fetched
     * with the same filter through queryLoadMore. A failed request leaves the current list and
     * adapter as they were, with no message.
     */
    private void orderSearch(String s){
        Log.d(TAG, "orderSearch: "+s);
        String urlSale = Config.baseURL + "/api/retailOrder/query";
        FormBody body = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("order_type","1")
                .add("shops", gson.toJson(shopChoice))
                .add("query",s)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(urlSale)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: " + responseBody);
                // The body is a page object: content holds the orders, totalPages and last
                // describe the whole result, and pageable.pageNumber is the index of this page.
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseBody);
                JsonArray array = jsonObject.getAsJsonArray("content");

                List<BrowseSaleOrder> browseSaleOrders = gson.fromJson(array.toString(), new TypeToken<List<BrowseSaleOrder>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + browseSaleOrders);

                JsonObject pageableObj = jsonObject.getAsJsonObject("pageable");
                totalPage =jsonObject.get("totalPages").getAsInt();
                currentNumber=pageableObj.get("pageNumber").getAsInt();

                // A new adapter replaces the previous one, so search results never mix with rows
                // shown before the search.
                browseRetailOrderAdapter = new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order, browseSaleOrders);
                browseRetailOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        BrowseSaleOrder browseSaleOrder = (BrowseSaleOrder) adapter.getData().get(position);

                        switch (view.getId()) {
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent = new Intent(mContext, RetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("browseSaleOrder", gson.toJson(browseSaleOrder));
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                BrowseRetailOrderActivity.this.startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                deleteRetailOrder(browseSaleOrder, position);
                                break;
                            case R.id.btn_share:
                                try {
                                    wxShare(browseSaleOrder.getSaleOrderEntity().getId());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });
                // Example: a response with last false gives isLoadMore true and isLastPage false,
                // so the adapter keeps asking for pages when scrolled to the end.
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                browseRetailOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The counter is raised before the request so queryLoadMore asks for the
                        // following page. If page 0 is showing, the first scroll to the end asks
                        // for pageNum 1.
                        currentNumber++;
                        queryLoadMore(s);
                    }
                },recyclerView);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseRetailOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

                        // 添加分割线
                        if (recyclerView.getItemDecorationCount() == 0) {
                            // Only the first adapter ever installed adds decorations. The count
                            // check keeps later searches and reloads from stacking more dividers.
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));
                        }

                    }
                });

            }
        });

    }
    /**
     * Called from onCreate and on every status change. After the first call get_shop is true, so
     * only getData runs and the shop choice is kept.
     */
    private void getSaleOrder(){
        if(!get_shop){
            getShop();
        }
        getData();
    }

    /**
     * Binds the shop label and makes the choose-shop text open the shop dialog.
     */
    private void initTV(){
        tv_shop_name=findViewById(R.id.tv_shop_name);
        tv_choose_shop=findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });
    }

    /**
     * Builds one dialog entry per shop plus a final all-shops entry. With three shops, indices 0
     * to 2 pick a single shop and index 3 picks all. No dialog appears while the shop list is null
     * or empty.
     */
    private void choose_shop(){
        if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
            int length=shopPermissionItems.size()+1;
            CharSequence[] charSequences=new CharSequence[length];
            for(int i=0;i<shopPermissionItems.size();i++){
                charSequences[i]=shopPermissionItems.get(i).getShop_name();
                // Every default flag is cleared as the dialog opens, so at most the shop picked
                // here ends up marked. Cancelling the dialog leaves none marked.
                shopPermissionItems.get(i).setDefault(false);
            }
            charSequences[charSequences.length-1]="全部";
            MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择店铺");
            builder.setItems(charSequences, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The last index is the added all-shops entry. It puts each shop item itself
                    // into shopChoice, while a single pick stores a copy made with the copy
                    // constructor.
                    if(i==charSequences.length-1){
                        shopChoice.clear();
                        for(ShopPermissionItem pi:shopPermissionItems){
                            shopChoice.add(pi);
                        }
                        tv_shop_name.setText("所属店铺："+"全部店铺");
                    }
                    else{
                        shopChoice.clear();
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(i)));
                        tv_shop_name.setText("所属店铺："+shopPermissionItems.get(i).getShop_name());
                        shopPermissionItems.get(i).setDefault(true);
                    }
                    // Reloads from the first page with the new shop selection.
                    getData();
                }
            });
            builder.show();
        }
    }

    /**
     * Chooses the starting shop: the first item flagged default, or the first item if none is
     * flagged. It stores a copy in shopChoice and shows its name. get_shop is set even when the
     * list is null or empty, so the choice is never retried.
     */
    private void getShop(){
        shopPermissionItems=AllUserPermissionItem.getInstance().getShopPermissionItems();
        if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
            boolean dflt=false;
            for(ShopPermissionItem item:shopPermissionItems){
                if(item.isDefault()){
                    shopChoice.add(new ShopPermissionItem(item));
                    tv_shop_name.setText("所属店铺："+item.getShop_name());
                    dflt=true;
                    break;
                }
            }
            if(!dflt){
                shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(0)));
                tv_shop_name.setText("所属店铺："+shopPermissionItems.get(0).getShop_name());
            }
        }
        get_shop=true;
    }
    /**
     * Maps type 1, 2 or 3 to a toolbar title; any other value leaves the title unchanged.
     */
    private void setWgtStatus(int type){

        switch (type){
            case 1:
                mtb.setTitle("全部零售单");
                break;
            case 2:
                mtb.setTitle("零售单挂单");
                break;
            case 3:
                mtb.setTitle("已结算零售单");
                break;
        }
    }
    /**
     * Without permission item 32, the draft and all buttons are disabled; without 33, the commit
     * and all buttons are. The all button therefore needs both items.
     */
    private void initRG(){
        rg=findViewById(R.id.rg_type);
        rb_all=findViewById(R.id.rb_all);
        rb_draft=findViewById(R.id.rb_draft);
        rb_commit=findViewById(R.id.rb_commit);

        AllUserPermissionItem ip=AllUserPermissionItem.getInstance();
        UserPermissionItem up32=ip.getUserPermissionItem(32);
        UserPermissionItem up33=ip.getUserPermissionItem(33);
        if(up32==null){
            rb_all.setEnabled(false);
            rb_draft.setEnabled(false);
        }
        if(up33==null){
            rb_all.setEnabled(false);
            rb_commit.setEnabled(false);
        }
        // Checked while no listener is attached yet, so this does not trigger a load. Type 0
        // checks no button.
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
        // Each status change updates type and the title, then reloads the first page with the
        // shops already chosen.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_all:
                        type=1;
                        break;
                    case R.id.rb_draft:
                        type=2;
                        break;
                    case R.id.rb_commit:
                        type=3;
                        break;
                }
                setWgtStatus(type);
                getSaleOrder();
            }
        });
    }

    /**
     * Activity id 32 opens the screen on type 2 and id 33 on type 3. Any other id keeps type 0: no
     * radio button is checked, the title is not set and requests carry type 0.
     */
    private void getType(){
        Bundle bundle=getIntent().getExtras();
        int aid=bundle.getInt("activity_id");
        switch (aid){
            case 32:
                type=2;
                break;
            case 33:
                type=3;
                break;
        }
    }

    /**
     * Fetches the first page of the browse endpoint. No pageNum is sent, so the server picks the
     * starting page. A fresh adapter with row click handling replaces the old one, and further
     * pages come from loadMore. A failed request leaves the current list as it is.
     */
    void getData(){
        String urlSale = Config.baseURL+"/api/retailOrder/browse";
        FormBody body = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("order_type","1")
                .add("shops",gson.toJson(shopChoice))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(urlSale)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: "+responseBody);
                JsonObject jsonObject= (JsonObject) new JsonParser().parse(responseBody);
                JsonArray array=jsonObject.getAsJsonArray("content");

                List<BrowseSaleOrder> browseSaleOrders=gson.fromJson(array.toString(),new TypeToken<List<BrowseSaleOrder>>(){}.getType());
                Log.d(TAG, "onResponse: "+browseSaleOrders);

                JsonObject pageableObj=jsonObject.getAsJsonObject("pageable");
                totalPage =jsonObject.get("totalPages").getAsInt();
                currentNumber=pageableObj.get("pageNumber").getAsInt();



                browseRetailOrderAdapter=new BrowseRetailOrderAdapter(R.layout.item_browse_retail_order,browseSaleOrders);
                browseRetailOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        BrowseSaleOrder browseSaleOrder= (BrowseSaleOrder) adapter.getData().get(position);

                        switch (view.getId()){
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent=new Intent(mContext,RetailActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("browseSaleOrder",gson.toJson(browseSaleOrder));
                                bundle.putBoolean("isNewCreated",false);
                                intent.putExtras(bundle);
                                BrowseRetailOrderActivity.this.startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                deleteRetailOrder(browseSaleOrder,position);
                                break;
                            case R.id.btn_share:
                                try {
                                    wxShare(browseSaleOrder.getSaleOrderEntity().getId());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                break;
                        }
                    }
                });
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                browseRetailOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Asks for the page after the one last reported; onLoadMoreFailed undoes
                        // this step if the request fails.
                        currentNumber++;
                        loadMore();
                    }
                },recyclerView);
                // RecyclerView may only be touched on the main thread, and OkHttp delivers
                // responses on a background thread. The two divider decorations are added
                // only once to the same RecyclerView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseRetailOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

                        // 添加分割线
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));
                        }

                    }
                });

            }
        });

    }

    /**
     * Asks the server to delete one order, identified by its sale order entity id in the
     * retailOder field, and removes the row at the clicked position on success. The reply is
     * expected to be JSON with result and msg fields.
     */
    private void deleteRetailOrder(BrowseSaleOrder browseSaleOrder,  int position){
        String urlSale = Config.baseURL+"/api/retailOrder/delete";
        FormBody body = new FormBody.Builder()
                .add("retailOder", Long.toString(browseSaleOrder.getSaleOrderEntity().getId()))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(urlSale)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Toasts must be shown on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"网络错误，请检查网络连接！",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String retailOrderResponse = response.body().string();
                // Gson reads the reply into a raw map. The result value is treated as a String and
                // passed to Integer.parseInt, so it must arrive as a JSON string such as "0".
                Map<String, String> map = gson.fromJson(retailOrderResponse, Map.class);
                int result=Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Result 0 means the order was deleted: the row at the clicked position is
                        // removed and the server's message is shown. Any other value shows the
                        // message through showDialogSave with 2.
                        if(result==0){
                            BrowseRetailOrderActivity.this.browseRetailOrderAdapter.remove(position);
                            DlgWgt.showDialogAlert(BrowseRetailOrderActivity.this.mContext,map.get("msg"));
                        }
                        else{
                            DlgWgt.showDialogSave(BrowseRetailOrderActivity.this,map.get("msg"),2);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches page currentNumber of the browse endpoint with the same type and shops, and appends
     * it to the current adapter. Paging fields are then overwritten from the response, so the
     * server's pageNumber, not the local count, decides the next request.
     */
    void loadMore(){
        String urlSale = Config.baseURL+"/api/retailOrder/browse";
        FormBody body = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("pageNum",currentNumber+"")
                .add("order_type","1")
                .add("shops",gson.toJson(shopChoice))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(urlSale)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseBody);
                JsonArray array = jsonObject.getAsJsonArray("content");
                totalPage =jsonObject.get("totalPages").getAsInt();
                JsonObject pageableObj = jsonObject.getAsJsonObject("pageable");
                currentNumber=pageableObj.get("pageNumber").getAsInt();
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                List<BrowseSaleOrder> browseSaleOrders=gson.fromJson(array.toString(),new TypeToken<List<BrowseSaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; isLoadMore is only cleared here.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        } else {
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }
                        // On the last page, loadMoreEnd(true) stops further requests. Otherwise
                        // loadMoreComplete lets the adapter ask for the next page on the next
                        // scroll to the end.
                        if (isLastPage) {
                            //没有更多
                            browseRetailOrderAdapter.loadMoreEnd(true);
                        } else {
                            //成功获取更多数据
                            browseRetailOrderAdapter.loadMoreComplete();
                        }
                    }
                });

            }
        });
    }
    /**
     * Same as loadMore, but against the query endpoint with the search text, so paging through
     * search results keeps the filter. Failures go through the same onLoadMoreFailed step back.
     */
    void queryLoadMore(String s){
        String urlSale = Config.baseURL+"/api/retailOrder/query";
        FormBody body = new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("pageNum",currentNumber+"")
                .add("order_type","1")
                .add("shops",gson.toJson(shopChoice))
                .add("query",s)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(urlSale)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseBody);
                JsonArray array = jsonObject.getAsJsonArray("content");
                totalPage =jsonObject.get("totalPages").getAsInt();
                JsonObject pageableObj = jsonObject.getAsJsonObject("pageable");
                currentNumber=pageableObj.get("pageNumber").getAsInt();
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                List<BrowseSaleOrder> browseSaleOrders=gson.fromJson(array.toString(),new TypeToken<List<BrowseSaleOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        } else {
                            browseRetailOrderAdapter.addData(browseSaleOrders);
                        }
                        if (isLastPage) {
                            //没有更多
                            browseRetailOrderAdapter.loadMoreEnd(true);
                        } else {
                            //成功获取更多数据
                            browseRetailOrderAdapter.loadMoreComplete();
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
     * Shares one order to a WeChat chat as a web page link. The order id is encrypted with
     * MyAESUtil and the encrypted text becomes the saleOrderId parameter of the link. Any
     * exception, from encryption for example, propagates to the row click handler, which prints
     * it.
     */
    private void wxShare(Long saleOrderId) throws Exception{
        WXWebpageObject webPage=new WXWebpageObject();
        String id= MyAESUtil.Encrypt(Long.toString(saleOrderId), MyAESUtil.key);
        Log.d(TAG, "wxShare: "+id);
        webPage.webpageUrl = "http://orders.example:8088/share/saleOrderE1?saleOrderId="+id;

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = "销售单分享";
        msg.description = "请点击浏览销售单具体内容";
        // Decoded again on every share because Bitmap2Bytes recycles the bitmap it is given.
        Bitmap  thumb   = BitmapFactory.decodeResource(getResources(), R.drawable.icon108);
        msg.thumbData   = Bitmap2Bytes(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message     = msg;
        // WXSceneSession sends the message to a chat session.
        req.scene       = SendMessageToWX.Req.WXSceneSession;
        req.userOpenId  = APP_ID;
        api.sendReq(req);
    }

    /**
     * Creates the IWXAPI with signature checking and registers the app id. The receiver registers
     * the app id again whenever the refresh broadcast arrives.
     */
    private void regToWx(){
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);

        api.registerApp(APP_ID);
        // The receiver is stored in wxReceiver as it is registered, so onDestroy can later
        // unregister it.
        registerReceiver(wxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                api.registerApp(APP_ID);
            }
        },new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }
    /**
     * Encodes the bitmap as JPEG at quality 100 and recycles it, so the caller must not use the
     * bitmap afterwards.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bm.recycle();
        return baos.toByteArray();
    }

    /** A page that was not received: the counter steps back so a retry asks for the same page again. */
    private void onLoadMoreFailed() {
        // Posted to the main thread, where the adapter must be touched and where the load-more
        // listener raises the counter. Example: a failed request for page 3 steps the counter back
        // to 2, so the retry asks for page 3 again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentNumber--;
                browseRetailOrderAdapter.loadMoreFail();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in regToWx, which onCreate always performs.
        unregisterReceiver(wxReceiver);
    }
}
