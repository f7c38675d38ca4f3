/*
 * Shows a paged list of wholesale shipping orders filtered by status, shop and an optional search
 * text, and lets each row be opened, deleted or shared through the WeChat SDK. onCreate reads the
 * status from the launching intent, picks a starting shop, wires the radio group, toolbar search
 * and shop picker, then requests the first page. The first-page fetches (getData, orderSearch)
 * POST type, order_type and the JSON of shopChoice, build a fresh adapter from the response and
 * install it on the UI thread. That adapter's load-more listener bumps currentNumber and calls
 * loadMore or queryLoadMore, which append further pages. The fields type, shopChoice,
 * currentNumber, isLoadMore and isLastPage are written both on the UI thread and on OkHttp
 * callback threads.
 */
package com.selretix.clothjxc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.UIUtils;
import com.selretix.clothjxc.utils.ZxingUtils;
import com.selretix.clothjxc.wholesale.BrowseWholesaleOrderAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity also subscribes to EventBus for MyMessage events and keeps a WeChat API handle
 * alive for its lifetime, so both must be released in onDestroy.
 */
public class BrowseWholesaleOrderActivity extends AppCompatActivity {

    private static final String TAG = "BrowseWholesaleOrderAct";
    /**
     * Passed to the WeChat API factory, used when registering the app and set as userOpenId on
     * each share request.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI api;
    /**
     * Created in regToWx and unregistered in onDestroy, so regToWx must have run before the
     * activity is destroyed.
     */
    private BroadcastReceiver broadcastReceiver;

    RadioGroup rg;
    RadioButton rb_all;
    RadioButton rb_draft;
    RadioButton rb_commit;
    BrowseWholesaleOrderAdapter browseWholesaleOrderAdapter;
    Gson gson;
    SearchView searchView;

    MaterialToolbar mtb;
    /**
     * Order status sent to the server: 1 selects the all-orders radio, 2 drafts and 3 committed
     * orders; 0 means no status was chosen, in which case no radio is checked and the toolbar
     * title stays as laid out.
     */
    int type=0;
    int totalPage=0;
    /**
     * Page number of the last page loaded, taken from the server's pageable.pageNumber; the
     * load-more listener increments it before requesting, and onLoadMoreFailed steps it back.
     */
    int currentNumber=0;
    RecyclerView recyclerView;
    /**
     * Both flags are derived from the response's last field: when last is false, isLoadMore is
     * true and isLastPage is false, and the reverse when last is true.
     */
    boolean isLoadMore=true;
    boolean isLastPage=true;
    Context mContext;

    TextView tv_shop_name;
    TextView tv_choose_shop;
    /**
     * The shops the user is allowed to see, read from AllUserPermissionItem in getShop and offered
     * in the shop picker.
     */
    List<ShopPermissionItem> shopPermissionItems;
    /**
     * The shops the list is filtered by; serialized to JSON and sent as the shops field of every
     * browse and query request.
     */
    ArrayList<ShopPermissionItem> shopChoice;
    /**
     * Guards getShop so the default shop is picked only once; without it each radio change would
     * append another entry to shopChoice.
     */
    boolean get_shop =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_wholesale_order);

        // Calling order matters: initTV must find tv_shop_name before getShop writes to it,
        // getType must set type before initRG checks a radio and before the first request sends
        // it, and gson and recyclerView must exist before getData runs.
        get_shop =false;
        getSupportActionBar().hide();
        shopPermissionItems= new ArrayList<>();
        shopChoice= new ArrayList<>();

        mtb= (MaterialToolbar) findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContext=this;
        recyclerView=(RecyclerView) findViewById(R.id.rv_retail_order);
        gson = new Gson();

        initTV();
        inflatMenu();
        getType();
        initRG();
        getSaleOrder();
        setWgtStatus(type);

        // Registered here and unregistered in onDestroy; killMyself is the only subscriber method.
        EventBus.getDefault().register(this);
        // Sets up api, which wxShare and wxSharePicture call, and the refresh receiver that
        // onDestroy unregisters.
        regToWx();
    }

    /**
     * First call picks the starting shop through getShop, later calls skip that step and only
     * reload the list with the current type and shopChoice.
     */
    private void getSaleOrder(){
        if(!get_shop){
            getShop();
        }
        getData();
    }

    /**
     * Tapping the shop label opens the picker built from shopPermissionItems; tv_shop_name is then
     * updated by both getShop and choose_shop.
     */
    private void initTV(){
        tv_shop_name = (TextView)findViewById(R.id.tv_shop_name);
        tv_choose_shop =(TextView) findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_shop();
            }
        });
    }

    /**
     * Replaces the toolbar's menu with a search box: submitting runs orderSearch with the typed
     * text, and closing it resets paging and reloads the unfiltered list.
     */
    private void inflatMenu(){
        getSupportActionBar().hide();
        mtb= (MaterialToolbar) findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mtb.inflateMenu(R.menu.search_only);
        MenuItem searchItem = mtb.getMenu().findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("客户或单号");
        // Sets capital-letter input as the search box's input type.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                orderSearch(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the query is sent.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone triggers no request; only a submitted query does.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                Log.d(TAG, "onMenuItemActionCollapse: 清空");
                // Paging state is reset to its initial values before the unfiltered reload, so the
                // next page request does not continue the search's page count.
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
     * Does nothing when no shop permissions were loaded; otherwise lists every shop name plus one
     * extra last entry that selects all of them.
     */
    private void choose_shop() {
        if (shopPermissionItems != null && shopPermissionItems.size() != 0) {
            // One slot more than there are shops: with 3 shops the array has length 4, indices 0
            // to 2 hold the names and index 3 holds the all-shops entry.
            int most_shop_num = shopPermissionItems.size() + 1;
            CharSequence[] shopNames = new CharSequence[most_shop_num];
            for (int i = 0; i < shopPermissionItems.size(); i++) {
                shopNames[i] = shopPermissionItems.get(i).getShop_name();
            }
            shopNames[most_shop_num - 1] = "全部";
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择店铺");
            builder.setItems(shopNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The last index is the all-shops entry, which fills shopChoice with every
                    // permitted shop; any other index selects exactly that one shop.
                    if (i == (shopNames.length - 1)) {
                        shopChoice.clear();
                        for (ShopPermissionItem tmp : shopPermissionItems) {
                            shopChoice.add(tmp);
                        }
                        tv_shop_name.setText("所属店铺：全部店铺");
                    } else {
                        shopChoice.clear();
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(i)));
                        tv_shop_name.setText("所属店铺：" + shopPermissionItems.get(i).getShop_name());
                    }
                    // Reloads page one through the browse endpoint with the new shop filter,
                    // regardless of any search text currently shown.
                    getData();

                }
            });
            builder.show();
        }
    }

    /**
     * Chooses the starting shop: the first one flagged as default, or the first in the list when
     * none is. With a null or empty list shopChoice stays empty and the label keeps its layout
     * text, yet get_shop is still set so this runs once.
     */
    private void getShop(){
        shopPermissionItems=AllUserPermissionItem.getInstance().getShopPermissionItems();
        if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
            boolean have_default=false;
            for (ShopPermissionItem tmp:shopPermissionItems) {
                // break keeps only the first default shop, so shopChoice holds a single entry even
                // when several are flagged.
                if(tmp.isDefault()){
                    have_default=true;
                    shopChoice.add(new ShopPermissionItem(tmp));
                    tv_shop_name.setText("所属店铺："+tmp.getShop_name());
                    break;
                }
            }
            if(!have_default){
                shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(0)));
                tv_shop_name.setText("所属店铺："+shopPermissionItems.get(0).getShop_name());
            }
        }
        get_shop =true;
    }

    /**
     * Sets the toolbar title for status 1, 2 or 3; any other value leaves the title as it was.
     */
    private void setWgtStatus(int type){
        switch (type){
            case 1:
                mtb.setTitle("全部发货单");
                break;
            case 2:
                mtb.setTitle("发货单草稿");
                break;
            case 3:
                mtb.setTitle("已发货发货单");
                break;
        }

    }

    /**
     * Finds the status radios, disables those the user lacks permission for, checks the one
     * matching type, and only then attaches the change listener.
     */
    private void initRG(){
        rg=(RadioGroup) findViewById(R.id.rg_type);
        rb_all=(RadioButton) findViewById(R.id.rb_all);
        rb_draft=(RadioButton) findViewById(R.id.rb_draft);
        rb_commit=(RadioButton) findViewById(R.id.rb_commit);

        // Permission 22 gates the draft list and 24 the committed list; the all-orders radio needs
        // both and is disabled when either is missing.
        UserPermissionItem left=AllUserPermissionItem.getInstance().getUserPermissionItem(22);
        UserPermissionItem right=AllUserPermissionItem.getInstance().getUserPermissionItem(24);
        if (left==null){
            rb_all.setEnabled(false);
            rb_draft.setEnabled(false);
        }
        if(right==null){
            rb_all.setEnabled(false);
            rb_commit.setEnabled(false);
        }

        // Done before the listener below is attached, so this initial check does not trigger a
        // second request on top of the one onCreate makes.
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

                // Maps the checked radio to type; an id not listed here leaves type unchanged.
                switch (i){
                    case R.id.rb_all:
                        type =1;
                        break;
                    case R.id.rb_draft:
                        type =2;
                        break;
                    case R.id.rb_commit:
                        type =3;
                        break;
                }
                setWgtStatus(type);
                Log.d(TAG, "onCheckedChanged: ");
                // Goes through getSaleOrder rather than getData, but since get_shop is already
                // true this only reloads page one for the new status.
                getSaleOrder();
            }
        });
    }

    /**
     * Reads activity_id from the launching intent's extras: 22 starts on drafts (type 2), 24 on
     * committed orders (type 3), and any other value keeps type at 0. The extras bundle must be
     * present.
     */
    private void getType(){
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        int activity_id=bundle.getInt("activity_id");
        switch (activity_id){
            case 22:
                type=2;
                break;
            case 24:
                type=3;
                break;
        }
    }

    /**
     * Requests the first page of orders for the current type and shop filter and replaces the list
     * with it. No pageNum field is sent, so the server chooses the page. Errors from the network
     * are ignored, and the response must hold content, pageable.pageNumber, totalPages and last.
     */
    void getData(){
        String url= Config.baseURL+"/api/retailOrder/browse";
        FormBody.Builder form = new FormBody.Builder();
        // order_type is always sent as 2 from this screen; the retail browse endpoint is shared,
        // and this field keeps the results to this screen's order type.
        RequestBody body= form.add("type",Integer.toString(type))
                .add("order_type","2")
                .add("shops",gson.toJson(shopChoice))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Callback callback=new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            // Runs on an OkHttp background thread, so only parsing and field updates happen here
            // and every view change is posted through runOnUiThread.
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);

                JsonObject object = (JsonObject) new JsonParser().parse(responseData);
                JsonArray array = object.getAsJsonArray("content");
                List<BrowseSaleOrder> browseSaleOrderList = gson.fromJson(array.toString(), new TypeToken<List<BrowseSaleOrder>>() {}.getType());
                Log.d(TAG, "onResponse: " + browseSaleOrderList);

                JsonObject pageable=object.getAsJsonObject("pageable");
                totalPage=object.get("totalPages").getAsInt();
                currentNumber=pageable.get("pageNumber").getAsInt();

                // A new adapter is built for every first-page response, so earlier pages and any
                // loaded-more rows are dropped and the listeners below are attached afresh.
                browseWholesaleOrderAdapter=new BrowseWholesaleOrderAdapter(R.layout.item_browse_retail_order,browseSaleOrderList);

                // The handlers below capture browseSaleOrderList and this adapter, so actions on a
                // row always refer to the list from this same response.
                browseWholesaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()){
                            case R.id.btn_browse:
                                //查看发货单详情
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent=new Intent(mContext,WholesaleActivity.class);
                                Bundle arguments=new Bundle();
                                // The whole row is serialized to JSON and handed to
                                // WholesaleActivity, with isNewCreated false so it opens an
                                // existing order rather than a new one.
                                arguments.putString("browseSaleOrder",gson.toJson(adapter.getData().get(position)));
                                arguments.putBoolean("isNewCreated",false);
                                intent.putExtras(arguments);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                //删除发货单
                                String url= Config.baseURL+"/api/retailOrder/delete";
                                // The order's entity id is posted under the form key retailOder,
                                // as named here.
                                RequestBody body= new FormBody.Builder()
                                        .add("retailOder",((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId().toString())
                                        .build();
                                OkHttpClient client =new OkHttpClient();
                                Request request =new Request.Builder().post(body).url(url ).addHeader("jwtToken", MySharePreference.getToken()).build();
                                Callback callback=new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {

                                        String responseData=response.body().string();
                                        Map result=gson.fromJson(responseData, Map.class);
                                        // The result value must arrive as a JSON string such as
                                        // "0", since Gson maps a bare JSON number into a Map as a
                                        // Double, which the String cast would reject; 0 means the
                                        // delete succeeded.
                                        if(Integer.parseInt((String)result.get("result"))==0){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Removes the row from the list the adapter was
                                                    // built on and tells the adapter which position
                                                    // left, so the rest of the list stays in place.
                                                    browseSaleOrderList.remove(position);
                                                    browseWholesaleOrderAdapter.notifyItemRemoved(position);
                                                }
                                            });
                                        }else
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Any non-zero result shows the server's msg text in
                                                    // an alert and leaves the list unchanged.
                                                    DlgWgt.showDialogAlert(mContext, (String) result.get("msg"));
                                                }
                                            });
                                        }
                                    }
                                };
                                client.newCall(request).enqueue(callback);
                                Log.d(TAG, "onItemChildClick: 删除");
                                break;
                            // Sharing errors, including those from encrypting the id, are caught
                            // and only printed, so a failed share leaves the list untouched.
                            case R.id.btn_share:
                                try {
                                    wxShare(((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.btn_share_import:
                                try {
                                    wxSharePicture(((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });

                // Example: a response with last set to false gives isLoadMore true and isLastPage
                // false, so the adapter keeps asking for more when the user reaches the bottom.
                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();
                browseWholesaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Advanced before the request so loadMore sends the next page number; if
                        // that request fails, onLoadMoreFailed undoes this step.
                        currentNumber++;
                        loadMore();

                    }
                },recyclerView);

                // Swapping the adapter and layout manager must happen on the UI thread because
                // this callback runs on a network thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The adapter, layout manager and dividers are set together on the UI
                        // thread; the two dividers are added to the list only once.
                        recyclerView.setAdapter(browseWholesaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        }

                    }
                });
            }
        };
        // enqueue returns at once; the list changes only when the callback above completes.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Same flow as getData but against the query endpoint with the submitted text added, so the
     * list is replaced by page one of the matches.
     */
    void orderSearch(String query){
        String url= Config.baseURL+"/api/retailOrder/query";
        FormBody.Builder form = new FormBody.Builder();
        RequestBody body= form.add("type",Integer.toString(type))
                .add("order_type","2")
                .add("shops",gson.toJson(shopChoice))
                .add("query",query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        Callback callback=new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);

                JsonObject object = (JsonObject) new JsonParser().parse(responseData);
                JsonArray array = object.getAsJsonArray("content");
                List<BrowseSaleOrder> browseSaleOrderList = gson.fromJson(array.toString(), new TypeToken<List<BrowseSaleOrder>>() {}.getType());
                Log.d(TAG, "onResponse: " + browseSaleOrderList);

                JsonObject pageable=object.getAsJsonObject("pageable");
                totalPage=object.get("totalPages").getAsInt();
                currentNumber=pageable.get("pageNumber").getAsInt();

                // Built fresh per search, as in getData, so results of an earlier search or browse
                // are discarded.
                browseWholesaleOrderAdapter=new BrowseWholesaleOrderAdapter(R.layout.item_browse_retail_order,browseSaleOrderList);

                browseWholesaleOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        switch (view.getId()){
                            case R.id.btn_browse:
                                //查看发货单详情
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent=new Intent(mContext,WholesaleActivity.class);
                                Bundle arguments=new Bundle();
                                arguments.putString("browseSaleOrder",gson.toJson(adapter.getData().get(position)));
                                arguments.putBoolean("isNewCreated",false);
                                intent.putExtras(arguments);
                                startActivity(intent);
                                break;
                            case R.id.btn_delete:
                                //删除发货单
                                String url= Config.baseURL+"/api/retailOrder/delete";
                                RequestBody body= new FormBody.Builder()
                                        .add("retailOder",((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId().toString())
                                        .build();
                                OkHttpClient client =new OkHttpClient();
                                Request request =new Request.Builder().post(body).url(url ).addHeader("jwtToken", MySharePreference.getToken()).build();
                                Callback callback=new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {

                                        String responseData=response.body().string();
                                        Map result=gson.fromJson(responseData, Map.class);
                                        if(Integer.parseInt((String)result.get("result"))==0){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    browseSaleOrderList.remove(position);
                                                    browseWholesaleOrderAdapter.notifyItemRemoved(position);
                                                }
                                            });
                                        }else
                                        {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DlgWgt.showDialogAlert(mContext, (String) result.get("msg"));
                                                }
                                            });
                                        }
                                    }
                                };
                                client.newCall(request).enqueue(callback);
                                Log.d(TAG, "onItemChildClick: 删除");
                                break;
                            case R.id.btn_share:
                                try {
                                    wxShare(((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.btn_share_import:
                                try {
                                    wxSharePicture(((BrowseSaleOrder)adapter.getData().get(position)).getSaleOrderEntity().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                });

                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();
                browseWholesaleOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Uses queryLoadMore with the captured query, so later pages keep the same
                        // filter as the first search page.
                        currentNumber++;
                        queryLoadMore(query);

                    }
                },recyclerView);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        recyclerView.setAdapter(browseWholesaleOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        }

                    }
                });
            }
        };
        // The list is replaced only when this request completes; an earlier getData still in
        // flight can finish after it and overwrite it, since both write the same adapter field.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Fetches the page numbered currentNumber from the browse endpoint and appends it to the
     * current adapter. It expects currentNumber to have just been advanced by the load-more
     * listener, and uses the same type and shopChoice as the first page.
     */
    void loadMore(){
        String url= Config.baseURL+"/api/retailOrder/browse";

        FormBody.Builder form = new FormBody.Builder();
        // pageNum is the only field that differs from getData; it carries the page the listener
        // asked for.
        RequestBody body= form.add("type",Integer.toString(type))
                .add("pageNum",""+currentNumber)
                .add("order_type","2")
                .add("shops",gson.toJson(shopChoice))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Callback callback=new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Restores the page counter and marks the load as failed, so scrolling again
                // retries the same page.
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                JsonObject object = (JsonObject) new JsonParser().parse(responseData);
                JsonArray array = object.getAsJsonArray("content");
                Log.d(TAG, "onResponse: " + responseData);
                totalPage=object.get("totalPages").getAsInt();

                JsonObject pageable=object.getAsJsonObject("pageable");
                // The server's page number overwrites the local counter, keeping the two in step
                // even if they drifted.
                currentNumber=pageable.get("pageNumber").getAsInt();

                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();

                final List<BrowseSaleOrder> browseSaleOrderList = gson.fromJson(array.toString(), new TypeToken<List<BrowseSaleOrder>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the same way; the only difference is that
                        // isLoadMore is cleared when it was set.
                        if (isLoadMore){
                            isLoadMore=false;
                            browseWholesaleOrderAdapter.addData(browseSaleOrderList);
                        }else
                        {
                            browseWholesaleOrderAdapter.addData(browseSaleOrderList);
                        }

                        // On the last page the adapter is told no more data exists, so it stops
                        // calling onLoadMoreRequested; otherwise it is told this load finished and
                        // can fire again.
                        if (isLastPage){
                            browseWholesaleOrderAdapter.loadMoreEnd(true);
                        }else{
                            browseWholesaleOrderAdapter.loadMoreComplete();
                        }

                    }
                });
            }
        };
        client.newCall(request).enqueue(callback);
    }

    /**
     * Same as loadMore but against the query endpoint with the search text, so appended pages
     * match the original search.
     */
    void queryLoadMore(String query){
        String url= Config.baseURL+"/api/retailOrder/query";

        FormBody.Builder form = new FormBody.Builder();
        RequestBody body= form.add("type",Integer.toString(type))
                .add("pageNum",""+currentNumber)
                .add("order_type","2")
                .add("shops",gson.toJson(shopChoice))
                .add("query",query)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Callback callback=new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same rollback as loadMore, so a retry asks for the same search page again.
                onLoadMoreFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData=response.body().string();
                JsonObject object = (JsonObject) new JsonParser().parse(responseData);
                JsonArray array = object.getAsJsonArray("content");
                Log.d(TAG, "onResponse: " + responseData);
                totalPage=object.get("totalPages").getAsInt();

                JsonObject pageable=object.getAsJsonObject("pageable");
                currentNumber=pageable.get("pageNumber").getAsInt();

                isLoadMore=!object.get("last").getAsBoolean();
                isLastPage=object.get("last").getAsBoolean();

                final List<BrowseSaleOrder> browseSaleOrderList = gson.fromJson(array.toString(), new TypeToken<List<BrowseSaleOrder>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadMore){
                            isLoadMore=false;
                            browseWholesaleOrderAdapter.addData(browseSaleOrderList);
                        }else
                        {
                            browseWholesaleOrderAdapter.addData(browseSaleOrderList);
                        }

                        if (isLastPage){
                            browseWholesaleOrderAdapter.loadMoreEnd(true);
                        }else{
                            browseWholesaleOrderAdapter.loadMoreComplete();
                        }

                    }
                });
            }
        };
        client.newCall(request).enqueue(callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delivered on the main thread, so finish can be called directly; a message of type 1 closes
     * this screen and any other type is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killMyself(MyMessage myMessage){
        int messageType=myMessage.getMessageType();
        Log.d(TAG, "eventStickyMessage: should finish"+messageType);
        if(messageType==1){
            Log.d(TAG, "eventStickyMessage: finish");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every sticky event on the default bus, not only those sent to this activity,
        // before unsubscribing it.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in regToWx; onCreate must have reached regToWx before this
        // runs.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Shares the order as a web page link to a WeChat chat. The order id is encrypted with
     * MyAESUtil.key and placed in the link's saleOrderId parameter, and the app icon is attached
     * as the thumbnail.
     */
    private void wxShare(Long id) throws Exception {
        WXWebpageObject webpageObject =new WXWebpageObject();

        String s= MyAESUtil.Encrypt(Long.toString(id),MyAESUtil.key);
        Log.d(TAG, "wxShare: "+s);
        webpageObject.webpageUrl = "http://www.order-share.example:8088/share/saleOrderE1?"+"saleOrderId="+s;
        WXMediaMessage msg=new WXMediaMessage(webpageObject);
        msg.title="发货单分享";
        msg.description="请点击浏览发货单具体内容";

        // Bitmap2Bytes recycles the decoded icon after compressing it, so a fresh bitmap is
        // decoded on every share.
        msg.thumbData= Bitmap2Bytes(BitmapFactory.decodeResource(this.getResources(),R.drawable.icon108));

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        // The current time in milliseconds labels this request so its reply can be matched to it.
        req.transaction=String.valueOf(System.currentTimeMillis());
        req.message=msg;
        // WXSceneSession sends the message to a chat rather than to other share targets.
        req.scene=SendMessageToWX.Req.WXSceneSession;
        req.userOpenId=APP_ID;
        api.sendReq(req);
    }

    /**
     * Shares the order as an image: a QR code of the encrypted order id with the account's label
     * text drawn in red near its bottom, sent to a WeChat chat with a small thumbnail of the same
     * image.
     */
    private void wxSharePicture(Long id) throws Exception {
        WXWebpageObject webpageObject =new WXWebpageObject();

        String s= MyAESUtil.Encrypt(Long.toString(id),MyAESUtil.key);
        Log.d(TAG, "wxShare: "+s);
        // Requested QR size in pixels; the text position below is computed from the returned
        // bitmap's actual size.
        int widthPixel=3000;

        Bitmap qrcode = ZxingUtils.createQRCode(s,widthPixel);

        Log.d(TAG, "wxSharePicture: "+qrcode.getHeight());
        Canvas canvas=new Canvas(qrcode);
        Log.d(TAG, "wxSharePicture: "+canvas.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The screen density scales the text size and snaps the text position to whole density
        // units.
        float scale = mContext.getResources().getDisplayMetrics().density;
        Log.d(TAG, "wxSharePicture: "+scale);
        // Example: at density 3 the text size is 48 × 3 = 144 pixels.
        paint.setTextSize((int) (48 * scale));
        paint.setShadowLayer(1f, 0f, 1f, Color.RED);

        String accountname =AllUserPermissionItem.getInstance().getAccount_name();
        // The label is the account name plus a fixed suffix, cut to its first 16 characters so it
        // fits across the code.
        String importCode=accountname+"入库码";
        if(importCode.length()>16){
            importCode=importCode.substring(0,16);
        }
        Rect bounds  =new Rect();
        // Measures the label at the current text size so its width can be used to center it.
        paint.getTextBounds(importCode,0,importCode.length(),bounds);
        paint.setColor(Color.RED);
        Log.d(TAG, "wxSharePicture: bounds"+bounds.width());
        // x centers the text and y places the baseline 20 density units above the bottom, both
        // rounded down to whole units. Example: width 3000, text width 1200, density 3 gives x =
        // (int)(1800 / 6) × 3 = 900, and height 3000 gives y = (int)(1000 − 20) × 3 = 2940.
        canvas.drawText(importCode,((int)((qrcode.getWidth() - bounds.width()) / (2*scale)))*scale,((int)(qrcode.getHeight() / scale -20.0f)) * scale, paint);

        // The full-size QR bitmap, text included, is the image sent to WeChat.
        WXImageObject imageObject = new WXImageObject(qrcode);
        WXMediaMessage msg=new WXMediaMessage();
        msg.mediaObject = imageObject;
        msg.title="发货单分享";
        msg.description="请点击浏览发货单具体内容";

        // The thumbnail is a 150×150 scaled copy, so the recycling inside Bitmap2Bytes hits that
        // copy and leaves qrcode intact for imageObject, as long as qrcode is not itself 150
        // pixels square.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(qrcode, 150, 150, true);
        msg.thumbData= Bitmap2Bytes(resizedBitmap);

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.transaction=String.valueOf(System.currentTimeMillis());
        req.message=msg;
        req.scene=SendMessageToWX.Req.WXSceneSession;
        req.userOpenId=APP_ID;
        api.sendReq(req);
    }

    /**
     * Draws text near the bottom-right corner of a copy of the bitmap. The text's right edge sits
     * marginRightDp from the right and its baseline marginBottomDp from the bottom, both converted
     * to pixels. Example: a 1000-pixel-wide bitmap, 200-pixel-wide text and a 10 dp margin at
     * density 2 give x = 1000 − 200 − 20 = 780.
     */
    public static Bitmap drawTextToRightBottom(Context context, Bitmap bitmap, String importCode, int fontSizeSp, int colorId, int marginRightDp, int marginBottomDp) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(colorId);
        p.setTextSize(UIUtils.dp2px(context,fontSizeSp));
        Rect bounds  =new Rect();
        p.getTextBounds(importCode,0,importCode.length(),bounds);
        return drawTextToBitmap(context, bitmap, importCode, p,bounds, bitmap.getWidth() - bounds.width() - UIUtils.dp2px(context, marginRightDp),
                bitmap.getHeight() - UIUtils.dp2px(context, marginBottomDp));
    }

    /**
     * Draws text at the given position with its baseline at paddingTop and returns a new bitmap;
     * the bitmap passed in is copied, not drawn on.
     */
    private static Bitmap drawTextToBitmap(Context context, Bitmap bitmap, String importCode,Paint paint,Rect bounds,
                                                int paddingLeft, int paddingTop) {
        android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
        paint.setDither(true); // 获取跟清晰的图像采样
        paint.setFilterBitmap(true);// 过滤一些
        // getConfig can return null for some bitmaps, and ARGB_8888 is used then so the copy below
        // always has a valid config.
        if (bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // The copy is made mutable so a Canvas can draw on it; drawing on the caller's bitmap
        // directly could fail if it is immutable.
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(importCode, paddingLeft, paddingTop, paint);
        return bitmap;
    }

    /**
     * Creates the WeChat API handle and registers the app, then listens for WeChat's refresh
     * broadcast and registers again whenever it arrives.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mContext, APP_ID, true);
        api.registerApp(APP_ID);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        };
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(broadcastReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and returns the bytes. The input bitmap is
     * recycled, so callers must not draw or send it afterwards.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        bm.recycle();
        byte[] result = baos.toByteArray();
        return result;
    }

    /** A page that was not received: the counter steps back so a retry asks for the same page again. */
    private void onLoadMoreFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, like the load-more listener that increments the counter,
                // so the increment and this decrement happen on the same thread.
                currentNumber--;
                browseWholesaleOrderAdapter.loadMoreFail();
            }
        });
    }
}
