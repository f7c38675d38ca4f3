/*
 * Lists stock check orders from the server, page by page, filtered by a status type and a set of
 * shops. Every resume goes through getCheckOrder: the first one fetches the shop list with
 * getShop, which fills shopChoice with every shop and then calls getData; later resumes call
 * getData directly. getData builds a fresh adapter from the first page, and loadMore appends later
 * pages by advancing currentNumber. The radio group changes type and the shop dialog replaces
 * shopChoice, and both reload the list. Row buttons open an order, move a draft into progress,
 * create a stock adjustment or delete the order; moving a draft posts MyMessage(2) over EventBus,
 * which closes registered instances of this screen, and then opens a new one on the in-progress
 * list.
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

import androidx.appcompat.app.AlertDialog;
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
import com.selretix.clothjxc.bean.CheckOrderEntity;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.stockCheck.BrowseCheckOrder;
import com.selretix.clothjxc.stockCheck.BrowseCheckOrderAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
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

public class BrowseCheckOrderActivity extends AppCompatActivity {

    private static final String TAG="BrowseCheckOrderActivit";
    /**
     * Shops returned by the server; they are the entries of the shop dialog, and the whole list is
     * replaced when the get_shop response arrives.
     */
    List<ShopPermissionItem> shopPermissionItems;
    /**
     * Shops sent as JSON with every browse and adjust request. It starts with copies of all
     * fetched shops, and the shop dialog then sets it to one shop or to all of them.
     */
    ArrayList<ShopPermissionItem> shopChoice;
    TextView tv_choose_shop,tv_shop_name;

    RecyclerView recyclerView;
    BrowseCheckOrderAdapter browseCheckOrderAdapter;
    /**
     * Status filter sent to the server. setWgtStatus titles give 1 all, 2 draft, 3 in progress and
     * 4 finished. It stays 0 when the launching activity_id is not one getType maps, and then no
     * radio button is checked and the title is left unchanged.
     */
    int type=0;

    /**
     * Paging state is taken from each browse response. currentNumber is the server's page number,
     * and the load-more listener raises it by one before loadMore sends it as pageNum.
     */
    int totalPage=0;
    int currentNumber =0;
    boolean isLoadMore=true;
    boolean isLastPage=true;
    Gson gson=new Gson();
    Context mContext;
    /**
     * Separate Gson that serializes Timestamp fields through TimestampTypeAdapter and dates as
     * "yyyy-MM-dd HH:mm:ss"; it is used only where a CheckOrderEntity is sent.
     */
    Gson mygson=new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    MaterialToolbar mtb;

    RadioGroup rg;
    RadioButton rb_all,rb_draft,rb_in_progress,rb_finish;
    /**
     * Becomes true once the shop request has answered, so later calls to getCheckOrder skip
     * getShop and load orders directly.
     */
    boolean get_shop=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No data is loaded here; onResume starts the first load. EventBus registration is undone
        // in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_check_order);
        getSupportActionBar().hide();


        shopPermissionItems=new ArrayList<>();
        shopChoice=new ArrayList<>();

        mtb=findViewById(R.id.mtb_title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext=this;
        recyclerView=findViewById(R.id.rv_check_order);
        gson=new Gson();
        initTV();
        // getType must run before initRG and setWgtStatus because both read type. initRG checks
        // the matching button before it attaches its listener, so that initial check does not
        // start an extra load.
        getType();
        initRG();
        setWgtStatus(type);
        EventBus.getDefault().register(this);

    }

    private void initTV() {
        tv_shop_name=findViewById(R.id.tv_shop_name);
        tv_shop_name.setText("所属店铺：全部店铺");
        tv_choose_shop=findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });
    }

    /**
     * Does nothing until shops have been loaded, or when the server returned none. The dialog
     * lists every shop plus a final "全部" entry. With 3 shops there are 4 entries, and which==3
     * selects all of them.
     */
    private void choose_shop() {
        if(shopPermissionItems==null||shopPermissionItems.size()==0)
            return;
        CharSequence[] charSequences=new CharSequence[shopPermissionItems.size()+1];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            charSequences[i]=shopPermissionItems.get(i).getShop_name();
        }
        charSequences[charSequences.length-1]="全部";


        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder
                .setItems(charSequences,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The all-shops choice puts the fetched items themselves back into
                        // shopChoice, while a single choice stores a copy made with the copy
                        // constructor. Either way the list is reloaded from its first page.
                        if(which==charSequences.length-1)
                        {
                            shopChoice.clear();
                            for (ShopPermissionItem s:shopPermissionItems){
                                shopChoice.add(s);
                            }
                            tv_shop_name.setText("所属店铺：全部店铺");
                        }
                        else {
                            shopChoice.clear();
                            shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                            tv_shop_name.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                        }
                        getData();
                    }
                });
        builder.show();
    }

    /**
     * Posts an empty form with the jwtToken header. The response map's "shops" value is read as a
     * String and parsed again as a JSON array of ShopPermissionItem.
     */
    private void getShop() {
        String url= Config.baseURL+"/api/user/get_shop";
        RequestBody requestBody=new FormBody.Builder().build();
        OkHttpClient client=new OkHttpClient();
        Call call= client.newCall(new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            // A failed request leaves get_shop false, so the next resume or radio change tries the
            // shop request again.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread. getData is itself asynchronous, so calling
                // it here touches no views.
                String result=response.body().string();
                Log.d(TAG, "onResponse: "+result);
                Map<String,String> infoGet=gson.fromJson(result,Map.class);
                shopPermissionItems=gson.fromJson( infoGet.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());

                if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
                    for (ShopPermissionItem shopPermissionItem:shopPermissionItems) {
                        shopChoice.add(new ShopPermissionItem(shopPermissionItem));
                    }
                }
                get_shop=true;
                getData();
            }
        });
    }

    /**
     * Only changes the toolbar title. A type outside 1 to 4 matches no case and keeps the current
     * title.
     */
    private void setWgtStatus(int type) {
        switch (type){
            case 1:
                mtb.setTitle("全部盘点单");
                break;
            case 2:
                mtb.setTitle("盘点单草稿");
                break;
            case 3:
                mtb.setTitle("进行中盘点单");
                break;
            case 4:
                mtb.setTitle("已完成盘点单");
                break;
        }
    }

    private void initRG() {
        rg=findViewById(R.id.rg_type);
        rb_all=findViewById(R.id.rb_all);
        rb_draft=findViewById(R.id.rb_draft);
        rb_in_progress=findViewById(R.id.rb_in_progress);
        rb_finish=findViewById(R.id.rb_finish);
        // Reflects the starting type in the radio group before the listener exists, so this check
        // does not trigger a reload.
        switch (type){
            case 1:
                rb_all.setChecked(true);
                break;
            case 2:
                rb_draft.setChecked(true);
                break;
            case 3:
                rb_in_progress.setChecked(true);
                break;
            case 4:
                rb_finish.setChecked(true);
                break;
        }
        // Each change maps the checked button to its type, retitles the toolbar and reloads
        // through getCheckOrder. That call still fetches shops first if they have not been loaded.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_all:
                        type=1;
                        break;
                    case R.id.rb_draft:
                        type=2;
                        break;
                    case R.id.rb_in_progress:
                        type=3;
                        break;
                    case R.id.rb_finish:
                        type=4;
                        break;
                }
                setWgtStatus(type);
                getCheckOrder();
            }
        });
    }

    /**
     * Maps the launching activity_id to a filter: 432 gives draft (2), 433 in progress (3) and 434
     * finished (4). Any other id leaves type at 0. modifyCheckOrder relaunches this screen with
     * 433.
     */
    private void getType(){
        Bundle bundle=getIntent().getExtras();
        int activityID=bundle.getInt("activity_id");
        switch (activityID){
            case 432:
                type=2;
                break;
            case 433:
                type=3;
                break;
            case 434:
                type=4;
                break;
        }

    }

    /**
     * Loads the first page for the current type and shopChoice. No pageNum is sent, so the server
     * chooses the page. The response is read for "content", "totalPages", "pageable.pageNumber"
     * and "last".
     */
    void getData( ){
        String url=Config.baseURL+"/api/checkOrder/browse";
        RequestBody body=new FormBody.Builder()
                .add("type", Integer.toString(type))
                .add("shops", gson.toJson(shopChoice))
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call = client.newCall(new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                Log.d(TAG, "onResponse: "+result);
                JsonObject jsonObject= (JsonObject) new JsonParser().parse(result);
                JsonArray jsonArray=jsonObject.getAsJsonArray("content");
                // Without a "content" array the previous adapter and list stay as they are.
                if(jsonArray==null)
                    return;
                List<BrowseCheckOrder> browseCheckOrders=gson.fromJson(jsonArray.toString(),new TypeToken<List<BrowseCheckOrder>>(){}.getType());
                Log.d(TAG, "onResponse: "+browseCheckOrders);
                JsonObject pageable= jsonObject.getAsJsonObject("pageable");
                totalPage=jsonObject.get("totalPages").getAsInt();
                currentNumber =pageable.get("pageNumber").getAsInt();

                // A new adapter is built on every reload, so the earlier rows and load-more state
                // are dropped rather than merged.
                browseCheckOrderAdapter=new BrowseCheckOrderAdapter(browseCheckOrders);
                browseCheckOrderAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int status= browseCheckOrders.get(position).getCheckOrderEntity().getStatus();
                        Bundle bundle1=new Bundle();
                        Intent intent;
                        switch (view.getId()){
                            case R.id.btn_browse:
                                Log.d(TAG, "onItemChildClick: 查看");
                                // Status 1 is a draft and reopens in the creation screen for
                                // editing; any other status opens the detail screen. Both screens
                                // receive the row as JSON and isNewCreated false.
                                if(status==1)
                                    intent=new Intent(mContext,CreateStockCheckActivity.class);
                                else
                                    intent=new Intent(mContext, CheckOrderDetailActivity.class);
                                bundle1.putString("browseCheckOrder",gson.toJson(adapter.getData().get(position)));
                                bundle1.putBoolean("isNewCreated",false);
                                intent.putExtras(bundle1);
                                startActivity(intent);
                                break;
                            case R.id.btn_join:
                                // A draft is moved to status 2 through the server before it can be
                                // counted. Other orders open the detail screen with the same
                                // extras as the browse button.
                                if(status==1){//草稿 继续盘点
                                    modifyCheckOrder((BrowseCheckOrder) adapter.getData().get(position),2);
                                }
                                else {
                                    intent=new Intent(mContext, CheckOrderDetailActivity.class);
                                    bundle1.putString("browseCheckOrder",gson.toJson(adapter.getData().get(position)));
                                    bundle1.putBoolean("isNewCreated",false);
                                    intent.putExtras(bundle1);
                                    startActivity(intent);
                                }

                                break;
                            case R.id.btn_adjust:
                                // The adjustment request is only sent after the user confirms.
                                AlertDialog.Builder alertDialog= new AlertDialog.Builder(mContext);
                                alertDialog.setTitle("库存调整");
                                alertDialog.setMessage("确定进行库存调整吗？");
                                alertDialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                createStockAdjust((BrowseCheckOrder) adapter.getData().get(position));
                                            }
                                        });
                                alertDialog.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alertDialog.show();
                                break;
                            case R.id.btn_delete:
                                Log.d(TAG, "onItemChildClick: 删除");
                                // The row position is passed along so a successful delete can
                                // remove that row without reloading.
                                deleteCheckOrder(((BrowseCheckOrder)(adapter.getData().get(position))).getCheckOrderEntity().getId(),position);
                                break;
                        }
                    }
                });

                // Both flags come from the same "last" field and are always opposite to each
                // other.
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();
                // The page number is advanced before the request, so after pageNumber 0 loadMore
                // asks for page 1. loadMore's failure path steps it back.
                browseCheckOrderAdapter.setOnLoadMoreListener( new BaseQuickAdapter.RequestLoadMoreListener(){
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber=currentNumber+1;
                        loadMore();
                    }
                },recyclerView);

                // Adapter and layout manager must be set on the UI thread because this callback
                // runs on a background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseCheckOrderAdapter);
                        // add divider
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // The count check means dividers are only added while the list has none,
                        // so repeated reloads do not stack more of them.
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

                            recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        }
                    }
                });

            }
        });
    }

    /**
     * Sends the order id and expects a map whose "result" is an integer string, with 0 meaning
     * success, and a "msg" to show.
     */
    private void deleteCheckOrder(Long checkOrderId, final int position) {
        String url = Config.baseURL + "/api/checkOrder/delete";
        RequestBody body = new FormBody.Builder()
                .add("checkOrderId", checkOrderId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonBack = response.body().string();
                Map<String, String> infoGet = gson.fromJson(jsonBack, Map.class);
                final int result = Integer.parseInt(infoGet.get("result"));
                // View work is posted to the UI thread. On success the row at the saved position
                // is removed and the server's message is shown; otherwise only the message is
                // shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result==0)
                        {
                            browseCheckOrderAdapter.remove(position);
                            DlgWgt.showDialogAlert(mContext, infoGet.get("msg"));
                        }
                        else
                        DlgWgt.showDialogAlert(mContext, infoGet.get("msg"));
                    }
                });
            }
        });
    }

    /**
     * Sends the current type, the order entity serialized with mygson so its timestamps use the
     * set format, and the shop selection. A "result" of 0 closes this screen, and any other value
     * shows the server's "msg".
     */
    private void createStockAdjust(BrowseCheckOrder checkOrder) {
        String url=Config.baseURL+"/api/adjustOrder/createByStockCheck";
        RequestBody body=new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("checkOrder",""+mygson.toJson(checkOrder.getCheckOrderEntity()))
                .add("shops", gson.toJson(shopChoice))
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call = client.newCall(new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onItemChildClick: go to stock adjust");
                String jsonBack=response.body().string();
                Map<String,String> infoGet=gson.fromJson(jsonBack,Map.class);
                final int result=Integer.parseInt(infoGet.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result==0) finish();
                        else DlgWgt.showDialogAlert(mContext, infoGet.get("msg"));
                    }
                });
            }
        });
    }


    /**
     * Requests page currentNumber with the same type and shop filters as getData, then appends the
     * rows to the existing adapter.
     */
    void loadMore( ){
        String url=Config.baseURL+"/api/checkOrder/browse";
        RequestBody body=new FormBody.Builder()
                .add("type",Integer.toString(type))
                .add("pageNum",""+ currentNumber)
                .add("shops", gson.toJson(shopChoice))
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call = client.newCall(new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page was not received, so a retry asks for the same page again.
                        currentNumber=currentNumber-1;
                        browseCheckOrderAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                JsonObject jsonObject= (JsonObject) new JsonParser().parse(result);
                JsonArray jsonArray=jsonObject.getAsJsonArray("content");

                totalPage=jsonObject.get("totalPages").getAsInt();
                JsonObject  pageable= jsonObject.getAsJsonObject("pageable");
                // The page number is overwritten with the server's value, so the next increment
                // follows the page actually returned.
                currentNumber =pageable.get("pageNumber").getAsInt();
                isLoadMore=!jsonObject.get("last").getAsBoolean();
                isLastPage=jsonObject.get("last").getAsBoolean();

                final List<BrowseCheckOrder> browseCheckOrders=gson.fromJson(jsonArray.toString(),new TypeToken<List<BrowseCheckOrder>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the rows; the first one also clears isLoadMore.
                        if(isLoadMore){
                            isLoadMore=false;
                            browseCheckOrderAdapter.addData(browseCheckOrders);

                        }
                        else {
                            browseCheckOrderAdapter.addData(browseCheckOrders);
                        }

                        // The last page ends load-more for good; otherwise the adapter is told
                        // this page is done and may ask for the next one.
                        if(isLastPage)
                            browseCheckOrderAdapter.loadMoreEnd(true);
                        else
                            browseCheckOrderAdapter.loadMoreComplete();
                    }
                });

            }
        });
    }

    /**
     * Shops must be known before orders are requested, because every browse request carries
     * shopChoice; getShop then calls getData itself.
     */
    private void getCheckOrder(){
        if(!get_shop){
            getShop();
        }else {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the screens opened from this list.
        // The first resume also triggers the shop fetch.
        getCheckOrder();
    }

    /**
     * Runs on the main thread. Only message type 2, which modifyCheckOrder posts, closes the
     * screen; other types are just logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killMyself(MyMessage myMessage) {
        int messageType = myMessage.getMessageType();
        Log.d(TAG, "eventStickyMessage: should finish"+messageType);
        if (messageType==2) {
            Log.d(TAG, "eventStickyMessage: finish");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every sticky event on the default bus, not only events for this screen, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Changes the row's own entity in place, setting the status to what and the start time to now,
     * before it is serialized. The same what is sent as "type" (1 draft, 2 in progress).
     */
    private void modifyCheckOrder(BrowseCheckOrder checkOrder,int what){
        CheckOrderEntity checkOrderEntity= checkOrder.getCheckOrderEntity();
        checkOrderEntity.setStatus(what);
        checkOrderEntity.setStartTime(new Timestamp(System.currentTimeMillis()));

        String url= Config.baseURL+"/api/checkOrder/modify";
        RequestBody body=new FormBody.Builder()
                .add("checkOrder", mygson.toJson(checkOrderEntity))
                .add("type",Integer.toString(what))//1--草稿,2--进行中
                .build();
        OkHttpClient client=new OkHttpClient();
        Call call = client.newCall(new Request.Builder().post(body).url(url).addHeader("jwtToken", MySharePreference.getToken()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                Log.d(TAG, "onResponse: "+result);
                Map<String,String> infoGet=gson.fromJson(result,Map.class);
                int resultInt=Integer.parseInt(infoGet.get("result"));
                // On success, the posted MyMessage(2) closes every registered instance of this
                // screen. A new instance is then opened with activity_id 433, so it shows
                // in-progress orders, and this one finishes.
                if(resultInt==0) {
                    EventBus.getDefault().post(new MyMessage(2));

                    Intent intent=new Intent(mContext,BrowseCheckOrderActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("activity_id", 433);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                else {
                    // A failure shows the server's message on the UI thread, because this callback
                    // runs on a background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(BrowseCheckOrderActivity.this,infoGet.get("msg"),2);
                        }
                    });
                }

            }
        });
    }
}
