/*
 * Shows a paged list of stock adjustment orders from the server, filtered by order status and by
 * shop. On each resume the activity loads the user's shops once through getShop, which fills
 * shopChoice with every shop and then calls getData for the first page using the current type and
 * shop selection. As the list scrolls, loadMore appends later pages. The radio group and the shop
 * dialog change type or shopChoice and reload from the first page. Row buttons delete an order on
 * the server or open it in StockAdjustActivity, and an EventBus message of type 3 closes the
 * screen.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.stockadjust.BrowseAdjustOrder;
import com.selretix.clothjxc.stockadjust.BrowseAdjustOrderAdapter;
import com.selretix.clothjxc.stockadjust.StockAdjustOrderEntity;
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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowseAdjustOrderActivity extends AppCompatActivity {
    private static final String TAG = "BrowseAdjustOrderActivi";

    BrowseAdjustOrderAdapter browseAdjustOrderAdapter;

    RecyclerView recyclerView;
    MaterialToolbar mtb;
    RadioGroup rg;
    RadioButton rb_all;
    RadioButton rb_draft;
    RadioButton rb_finish;
    TextView tv_shop_name;
    TextView tv_choose_shop;

    /**
     * Shops returned by getShop, replaced as a whole on each response; while it is null or empty
     * the shop dialog does not open.
     */
    List<ShopPermissionItem> shopPermissionItems;
    /**
     * Shops sent as the JSON "shops" field of every browse request; it starts with an entry for
     * every shop, and the dialog later sets it to all shops or exactly one.
     */
    ArrayList<ShopPermissionItem> shopChoice;

    /**
     * Holds 0 only until getType runs; afterwards 1 is all orders, 2 drafts and 3 finished,
     * matching the toolbar titles, and it is sent as the "type" form field.
     */
    int type = 0;

    int totalPage = 0;
    /**
     * Page index for the next loadMore: incremented before the request, decremented on network
     * failure, and overwritten by the server's pageNumber on success.
     */
    int currentNumber = 0;
    /**
     * isLoadMore and isLastPage always get opposite values from the response's "last" flag.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    Gson gson;
    Context mContext;
    /**
     * Set to true on the OkHttp thread after the first shop response; from then on, reloads skip
     * getShop and go straight to getData.
     */
    boolean get_shop=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_adjust_order);
        // The layout's MaterialToolbar takes the place of the hidden action bar, and setWgtStatus
        // writes the title into it.
        getSupportActionBar().hide();
        shopPermissionItems=new ArrayList<>();
        shopChoice = new ArrayList<>();
        mtb = findViewById(R.id.mtb_adjust_order);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mContext = this;
        gson = new Gson();
        findAllView();
        // getType must run before initRG and setWgtStatus, because both read type.
        getType();
        initTV();
        // The starting radio button is checked before the listener is attached, so it does not
        // trigger a load; the first load comes from onResume.
        initRG();
        setWgtStatus(type);
        // Registration is paired with unregister in onDestroy so killMyself can receive MyMessage
        // events.
        EventBus.getDefault().register(this);
    }

    private void findAllView() {
        rg = findViewById(R.id.rg_type);
        rb_all = findViewById(R.id.rb_all);
        rb_draft = findViewById(R.id.rb_draft);
        rb_finish = findViewById(R.id.rb_finish);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        recyclerView = findViewById(R.id.rv_adjust_order);
    }


    private void getType(){
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the key is absent, which falls to the default case; for example
        // 452 gives type 2 and 7 gives type 1.
        int id = bundle.getInt("activity_id");
        Log.d(TAG, "getType: "+id);
        switch (id){
            case 452:
                type = 2;   //草稿
                break;
            case 453:
                type = 3;  //已完成
                break;
            default:
                type = 1;  //全部
                break;
        }
    }

    private void initTV(){
        tv_shop_name = findViewById(R.id.tv_shop_name);

        tv_shop_name.setText("所属店铺："+"全部店铺");

        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });
    }

    private void choose_shop(){
        // Shops load asynchronously, so a tap before getShop has answered does nothing.
        if(shopPermissionItems==null || shopPermissionItems.size()==0)
            return;
        final CharSequence shopNames[] = new CharSequence[shopPermissionItems.size() + 1];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            shopNames[i] = shopPermissionItems.get(i).getShop_name();
        }
        // "全部" takes the extra last slot; with 3 shops the array has length 4, and which == 3
        // selects every shop.
        shopNames[shopPermissionItems.size()] = "全部";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(shopNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == shopNames.length - 1) {
                    shopChoice.clear();
                    for (ShopPermissionItem item : shopPermissionItems)
                        shopChoice.add(item);
                    tv_shop_name.setText("所属店铺："+"全部店铺");
                } else {
                    shopChoice.clear();
                    shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                    tv_shop_name.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                }
                // Any selection restarts the list from the first page with the new shop filter.
                getData();
            }
        });
        builder.show();
    }

    void getData() {
        String url = Config.baseURL + "/api/adjustOrder/browse";
        // No pageNum is sent here, so the server picks the page; later pages come through
        // loadMore.
        FormBody body = new FormBody.Builder()
                .add("type", Integer.toString(type))
                .add("shops",gson.toJson(shopChoice))
                .build();
        //创建一个Request
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //new call
        Call call = new OkHttpClient().newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //联网失败
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: "+responseData);
                JsonParser parser = new JsonParser();
                // The response is expected to be a page object with "content",
                // "pageable.pageNumber", "totalPages" and "last"; these are read without checks.
                JsonObject jsonRoot = (JsonObject) parser.parse(responseData);
                JsonArray jsonArray = jsonRoot.getAsJsonArray("content");
                List<BrowseAdjustOrder> browseAdjustOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<BrowseAdjustOrder>>() {
                }.getType());
                Log.d(TAG, "onResponse: "+browseAdjustOrders);
                JsonObject pageable = jsonRoot.getAsJsonObject("pageable");
                totalPage = jsonRoot.get("totalPages").getAsInt();
                currentNumber = pageable.get("pageNumber").getAsInt();
                // A new adapter is built on every call, so earlier rows and load-more state are
                // dropped rather than merged.
                browseAdjustOrderAdapter = new BrowseAdjustOrderAdapter(browseAdjustOrders);


                browseAdjustOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // position is used to index browseAdjustOrders, the list parsed from this
                        // first-page response.
                        StockAdjustOrderEntity stockAdjustOrderEntity = browseAdjustOrders.get(position).getStockAdjustOrderEntity();
                        Bundle bundle = new Bundle();
                        switch (view.getId()) {
                            case R.id.btn_delete:
                                Log.d(TAG, "onItemChildClick: 删除");
                                deleteAdjustOrder(stockAdjustOrderEntity, position);
                                break;
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                Intent intent = new Intent(mContext, StockAdjustActivity.class);
                                // The viewer receives the clicked row as JSON, and isNewCreated
                                // false marks it as an existing order.
                                bundle.putString("browseAdjustOrder", gson.toJson(adapter.getData().get(position)));
                                bundle.putBoolean("isNewCreated", false);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }

                    }
                });
                // For example, "last": false gives isLoadMore true and isLastPage false, so
                // scrolling to the end can request another page.
                isLoadMore = !(jsonRoot.get("last").getAsBoolean());
                isLastPage = jsonRoot.get("last").getAsBoolean();
                browseAdjustOrderAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The counter moves forward before the request because loadMore sends
                        // currentNumber as pageNum.
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);
                // This callback runs on an OkHttp worker thread, so the adapter and layout manager
                // are attached on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseAdjustOrderAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // Runs on every getData call; the dividers are added on the first one only.
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));
                        }
                    }
                });
            }
        });
    }

    private void deleteAdjustOrder(StockAdjustOrderEntity entity, int position) {
        String url = Config.baseURL + "/api/adjustOrder/delete";
        FormBody body = new FormBody.Builder()
                .add("adjustOrderId", entity.getId().toString())
                .build();
        //创建一个Request
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //new call
        Call call = new OkHttpClient().newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //联网失败
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String responseData = response.body().string();

                Map<String, String> map = gson.fromJson(responseData, Map.class);
                // "result" must arrive as a JSON string, because the map is typed as String values
                // and the value goes through parseInt; 0 counts as success.
                int result = Integer.parseInt(map.get("result"));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // Only on success is the row removed locally, at the position captured
                            // when the button was clicked; the server's msg is shown in both
                            // branches.
                            browseAdjustOrderAdapter.remove(position);
                            DlgWgt.showDialogAlert(mContext, map.get("msg"));
                        } else {
                            DlgWgt.showDialogAlert(mContext, map.get("msg"));
                        }
                    }
                });
            }
        });
    }

    void loadMore() {
        String url = Config.baseURL + "/api/adjustOrder/browse";

        FormBody body = new FormBody.Builder()
                .add("type", Integer.toString(type))
                .add("pageNum", "" + currentNumber)
                .add("shops",gson.toJson(shopChoice))
                .build();
        //创建一个Request
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //new call
        Call call = new OkHttpClient().newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //联网失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoing the increment makes a retry ask for the same page, and
                        // loadMoreFail puts the adapter into its failed load-more state.
                        currentNumber--;
                        browseAdjustOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                JsonParser parser = new JsonParser();
                JsonObject jsonRoot = (JsonObject) parser.parse(responseData);
                JsonArray jsonArray = jsonRoot.getAsJsonArray("content");

                totalPage = jsonRoot.get("totalPages").getAsInt();
                JsonObject pageable = jsonRoot.getAsJsonObject("pageable");
                // The server's page number replaces the local counter, so the next increment
                // starts from what was actually returned.
                currentNumber = pageable.get("pageNumber").getAsInt();
                isLoadMore = !(jsonRoot.get("last").getAsBoolean());
                isLastPage = jsonRoot.get("last").getAsBoolean();
                // Parsing runs on the worker thread, and only the adapter update is posted to the
                // main thread.
                List<BrowseAdjustOrder> browseAdjustOrders = gson.fromJson(jsonArray.toString(), new TypeToken<List<BrowseAdjustOrder>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the new rows; the only difference is that the first
                        // one clears the flag.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseAdjustOrderAdapter.addData(browseAdjustOrders);
                        } else {
                            browseAdjustOrderAdapter.addData(browseAdjustOrders);
                        }
                        // loadMoreEnd(true) stops further page requests, while loadMoreComplete
                        // lets scrolling trigger the next one.
                        if (isLastPage)
                            browseAdjustOrderAdapter.loadMoreEnd(true);
                        else
                            browseAdjustOrderAdapter.loadMoreComplete();
                    }
                });
            }
        });
    }

    //load the shop list once before fetching the orders
    private void getCheckOrder(){
        // Before the shops are known, the request goes through getShop, which calls getData itself
        // once its response arrives.
        if(!get_shop){
            getShop();
        }
        else
            getData();
    }
    private void initRG(){
        rg = findViewById(R.id.rg_type);
        rb_all = findViewById(R.id.rb_all);
        rb_draft = findViewById(R.id.rb_draft);
        rb_finish = findViewById(R.id.rb_finish);
        // Values other than 1 to 3 leave every button unchecked.
        switch (type){
            case 1:
                rb_all.setChecked(true);
                break;
            case 2:
                rb_draft.setChecked(true);
                break;
            case 3:
                rb_finish.setChecked(true);
                break;
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both rb_in_progress and rb_finish set type 3; any other id leaves type as it
                // was.
                switch (checkedId){
                    case R.id.rb_all:
                        type = 1;
                        break;
                    case R.id.rb_draft:
                        type = 2;
                        break;
                    case R.id.rb_in_progress:
                        type = 3;
                        break;
                    case R.id.rb_finish:
                        type = 3;
                        break;
                }
                setWgtStatus(type);
                // Each change of status filter reloads from the first page, using getShop first if
                // the shops have not loaded yet.
                getCheckOrder();
            }
        });
    }


    private void setWgtStatus(int type){
        // For any other value the toolbar keeps its current title.
        switch (type){
            case 1:
                mtb.setTitle("全部调整单");
                break;
            case 2:
                mtb.setTitle("调整单草稿");
                break;
            case 3:
                mtb.setTitle("已完成调整单");
                break;
        }
    }

    private void getShop(){
        String url = Config.baseURL + "/api/user/get_shop";
        FormBody body = new FormBody.Builder()
                .build();
        final Request request = new Request.Builder()
                .post(body)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //new call
        Call call = new OkHttpClient().newCall(request);
        //请求加入调度，重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //联网失败
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: "+responseData);
                // The "shops" entry must itself be a JSON-encoded string, because it is read as a
                // String and parsed a second time into the list.
                Map<String, String> map = gson.fromJson(responseData, Map.class);
                shopPermissionItems = gson.fromJson(map.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                // Items are appended without clearing shopChoice first; a null or empty list
                // leaves shopChoice as it was.
                if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
                    for(ShopPermissionItem item:shopPermissionItems)
                        shopChoice.add(new ShopPermissionItem(item));
                }
                get_shop = true;
                // The call is made from the OkHttp thread, which is allowed because getData only
                // enqueues a request and posts its view changes to the main thread.
                getData();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the first page, so the list is refetched after returning from
        // StockAdjustActivity.
        getCheckOrder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killMyself(MyMessage myMessage) {
        int message = myMessage.getMessageType();
        Log.d(TAG, "eventStickyMessage: should finish" + message);
        // Only message type 3 closes the screen; other types are logged and ignored.
        if (message == 3) {
            Log.d(TAG, "eventStickyMessage: finish");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears every sticky event on the default bus, not only those meant for this
        // activity, before unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }
}
