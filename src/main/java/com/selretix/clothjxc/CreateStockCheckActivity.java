/*
 * Builds a stock-check order, either a new one or an existing one passed in for editing. The user
 * picks one shop and a set of first-level product categories, and the order is posted to the
 * server as saved or committed. onCreate wires the views and decides the mode. Each onResume loads
 * data: the first time the permitted shops, afterwards only the per-category stock of the chosen
 * shop. Stock rows become a checklist, and every toggle recomputes the shown total and writes the
 * chosen category names into the shared checkOrderEntity, which save and commit validate and
 * serialize.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CheckOrderEntity;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.stockCheck.BrowseCheckOrder;
import com.selretix.clothjxc.stockCheck.ChooseCategory;
import com.selretix.clothjxc.stockCheck.ChooseCategoryAdapter;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CreateStockCheckActivity extends AppCompatActivity {
    private final static String TAG = "CreateStockCheckActivit";

    RecyclerView rv_first_category;
    /**
     * Plain Gson for request fields and for parsing replies; the order itself is serialized with
     * mygson instead.
     */
    Gson gson = new Gson();
    /**
     * Serializes checkOrderEntity for the create and modify requests, with Timestamp fields
     * handled by TimestampTypeAdapter and dates written as yyyy-MM-dd HH:mm:ss.
     */
    Gson mygson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    /**
     * Shows chooseCategories below a single header view; it is created with no data and filled
     * once the stock reply arrives.
     */
    ChooseCategoryAdapter first_adapter;
    Context mContext;
    TextView tv_shop;
    TextView tv_choose_shop;
    TextView tv_check_product_amount;
    TextView tv_create_time;
    Button btn_cancel;
    Button btn_save;
    Button btn_commit;
    /**
     * Every shop the user may pick, as returned by the get_shop endpoint; it stays empty until
     * that reply is handled, so chooseShop shows nothing before then.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    /**
     * The selected shop; the labels and the shop-name comparison read its first element, while the
     * stock query sends the id of every entry.
     */
    ArrayList<ShopPermissionItem> shopChoice;
    /**
     * Checklist rows rebuilt from each stock reply; their choice flags are the source for the
     * shown total and for the order's category list.
     */
    ArrayList<ChooseCategory> chooseCategories;
    /**
     * The order being created or edited; in edit mode getType replaces it with the entity carried
     * in browseCheckOrder.
     */
    CheckOrderEntity checkOrderEntity;
    BrowseCheckOrder browseCheckOrder;

    /**
     * Set once the shop-list reply has been handled, so later onResume calls only refresh the
     * stock figures instead of reloading shops.
     */
    boolean get_shop = false;

    //创建类型为0，修改类型为1
    int type = 0;

    /**
     * The call order matters: initTV must run before getType, which writes into tv_shop and
     * tv_create_time, and initRV only builds the empty list, whose data comes from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_stock_check);
        shopPermissionItems = new ArrayList<>();
        shopChoice = new ArrayList<>();
        chooseCategories =new ArrayList<>();
        mContext = this;
        checkOrderEntity = new CheckOrderEntity();

        initMtb();
        initTV();
        initBtn();
        getType();

        initRV();
    }

    /**
     * Runs after onCreate and on every return to this screen, so the stock figures are fetched
     * again each time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //初始化页面数据
        getData();
    }

    /**
     * Both submit buttons are disabled before a request is sent so the order cannot be submitted
     * twice while one is in flight; save sends status 1, commit sends status 2, and type selects
     * the create or modify endpoint.
     */
    private void initBtn() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_save=findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                if(type==0){
                    createCheckOrder(1);
                }else{
                    modifyCheckOrder(1);
                }
            }
        });

        btn_commit=findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                if(type==0){
                    createCheckOrder(2);
                }else{
                    modifyCheckOrder(2);
                }
            }
        });
    }

    /**
     * Hides the default action bar, leaving the MaterialToolbar as the only bar; its navigation
     * icon closes the screen without saving.
     */
    private void initMtb(){
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTV(){
        tv_shop = findViewById(R.id.tv_shop_name);
        tv_choose_shop=findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseShop();
            }
        });
        tv_check_product_amount=findViewById(R.id.tv_check_product_amount);
        tv_create_time=findViewById(R.id.tv_create_time);
        // type still holds its default 0 here because getType runs after this method, so the
        // current time is always shown and stored first; in edit mode getType then replaces both
        // the entity and this text.
        if(type==0){
            Timestamp createTime=new Timestamp(System.currentTimeMillis());
            tv_create_time.setText("创建时间："+ DateTimeUtil.getStrTimeStampMinute(createTime));
            checkOrderEntity.setCreateTime(createTime);
        }
    }

    private void initRV() {
        rv_first_category = findViewById(R.id.rv_first_category);

        //设置一级目录的adapter
        first_adapter = new ChooseCategoryAdapter(null);
        rv_first_category.setAdapter(first_adapter);

        rv_first_category.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        //添加header
        View header = LayoutInflater.from(mContext).inflate(R.layout.item_choose_category_header, null);
        first_adapter.addHeaderView(header);
        // Only taps on the cb_stock_check child are handled: the row at position flips its choice
        // flag, the list is redrawn, and the total and category list are recomputed.
        first_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.cb_stock_check:
                        chooseCategories.get(position).setChoice(!chooseCategories.get(position).isChoice());
                        first_adapter.notifyDataSetChanged();
                        sumCheckProductAmount();
                        break;
                }
            }
        });
    }

    /**
     * Walks all rows, adding the amounts and names of the chosen ones; for example rows A (5,
     * chosen), B (3) and C (2, chosen) give a total of 7 and the category list [A, C]. This list
     * is what checkInput tests, so an order with nothing ticked is rejected.
     */
    private void sumCheckProductAmount(){
        int sumAmount=0;
        ArrayList<String> choiceCategory=new ArrayList<>();
        for(ChooseCategory c:chooseCategories){
            if(c.isChoice()){
                sumAmount+=c.getAmount();
                choiceCategory.add(c.getCategory_name());
            }
        }
        tv_check_product_amount.setText("盘点数量："+sumAmount+"件");
        checkOrderEntity.setProductCategory(choiceCategory);
    }

    /**
     * Chooses what to load from get_shop; the first pass loads the shops, and that reply then goes
     * on to load the stock.
     */
    private void getData() {
        if(!get_shop){
            getAllShop();
        }else{
            getStockGroupByFirstCategory();
        }
    }

    /**
     * Posts the ids of the selected shops as a JSON array in the shopids form field and expects a
     * JSON array of StockStatistics, each holding a category and its amount.
     */
    private void getStockGroupByFirstCategory() {
        ArrayList<Long> shopId=new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shopId.add(item.getShop_id());
        }

        String url = Config.baseURL + "/api/statistics/stock";
        RequestBody requestBody = new FormBody.Builder()
                .add("shopids",gson.toJson(shopId))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mString = response.body().string();
                Log.d(TAG, "onResponse: " + mString);
                ArrayList<StockStatistics> stockStatistics=gson.fromJson(mString, new TypeToken<ArrayList<StockStatistics>>(){}.getType());
                // The rows are rebuilt from scratch on each reply; in edit mode (type 1) a row
                // starts ticked when its name is in the saved order's category list, so a reopened
                // order shows its earlier selection.
                chooseCategories.clear();
                for(StockStatistics s:stockStatistics){
                    ChooseCategory c=new ChooseCategory();
                    c.setCategory_name(s.getCategory());
                    c.setAmount(s.getAmount());
                    c.setChoice(false);
                    if(type==1&&checkOrderEntity.getProductCategory().contains(c.getCategory_name())){
                        c.setChoice(true);
                    }
                    chooseCategories.add(c);
                }

                // Adapter and total updates go to the main thread; sumCheckProductAmount here also
                // rewrites the order's category list from the rebuilt rows, so saved names that no
                // longer appear in the stock reply are dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        first_adapter.setNewData(chooseCategories);
                        first_adapter.notifyDataSetChanged();
                        sumCheckProductAmount();
                    }
                });
            }
        });

    }

    /**
     * Posts an empty form and reads the shops field of the reply; that field is taken as a String
     * and parsed again, so it must hold the shop array as JSON text.
     */
    private void getAllShop() {
        String url = Config.baseURL + "/api/user/get_shop";
        RequestBody requestBody = new FormBody.Builder()
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mString = response.body().string();
                Map<String, String> map = gson.fromJson(mString, Map.class);
                shopPermissionItems = gson.fromJson(map.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + shopPermissionItems);
                // get_shop is set before the empty-list check, so a later onResume skips the shop
                // load even when no shop came back.
                get_shop = true;
                // In create mode the first permitted shop becomes the default; in edit mode
                // shopChoice already holds the order's shop from getType and is kept as it is.
                if(type==0){
                    if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
                        shopChoice.add(shopPermissionItems.get(0));
                        checkOrderEntity.setShopId(shopChoice.get(0).getShop_id());
                    }else{
                        // With an empty shop list no shop is chosen and nothing more is loaded.
                        return;
                    }
                }
                getStockGroupByFirstCategory();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop.setText("所属店铺："+shopChoice.get(0).getShop_name());
                    }
                });
            }
        });
    }

    /**
     * Does nothing until the shop list has loaded. The dialog lists the shop names in list order,
     * so which indexes shopPermissionItems directly.
     */
    private void chooseShop() {
        if (shopPermissionItems != null && shopPermissionItems.size() != 0) {

            CharSequence[] items = new CharSequence[shopPermissionItems.size()];
            for (int i = 0; i < shopPermissionItems.size(); i++) {
                items[i] = shopPermissionItems.get(i).getShop_name();
            }

            MaterialAlertDialogBuilder mBuilder = new MaterialAlertDialogBuilder(mContext);
            mBuilder.setTitle("选择店铺");
            mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shops are compared by name: picking the one already shown changes nothing.
                    // Otherwise a copy replaces the selection, the order's shop id is updated and
                    // the stock list is reloaded for the new shop.
                    if(!shopPermissionItems.get(which).getShop_name().equals(shopChoice.get(0).getShop_name())){
                        shopChoice.clear();
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                        tv_shop.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                        checkOrderEntity.setShopId(shopChoice.get(0).getShop_id());
                        getStockGroupByFirstCategory();
                    }

                }
            });
            mBuilder.show();
        }

    }

    /**
     * status is 1 for save and 2 for commit and is sent both inside the serialized order and as
     * the type field; the start time is stamped at submission, not at creation.
     */
    private void createCheckOrder(int status){
        // checkInput returns true when no category is chosen, so this branch re-enables the
        // buttons and stops before any request is made.
        if(checkInput()){
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            DlgWgt.showDialogAlert(mContext, "没有选择盘点商品！");
            return;
        }
        checkOrderEntity.setStatus(status);
        checkOrderEntity.setStartTime(new Timestamp(System.currentTimeMillis()));
        //上传后台，返回成功或失败
        String url = Config.baseURL + "/api/checkOrder/create";
        RequestBody requestBody = new FormBody.Builder()
                .add("checkOrder",mygson.toJson(checkOrderEntity))
                .add("type",Integer.toString(status))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mString = response.body().string();
                // result and status are read as strings and parsed with Integer.parseInt, so the
                // server must send them as digit strings.
                Map<String, String> map = gson.fromJson(mString, Map.class);
                if (Integer.parseInt(map.get("result")) == 0) {
                    //成功
                    //通知重新加载数据
                    EventBus.getDefault().post(new MyMessage(2));
                    Intent intent=new Intent(mContext,BrowseCheckOrderActivity.class);
                    Bundle bundle=new Bundle();
                    // The activity_id handed on depends on the status the server returns, not on
                    // the one sent: 1 selects the first value, any other value the second.
                    bundle.putInt("activity_id", Integer.parseInt(map.get("status"))==1 ? 432 : 433);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    //创建失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(CreateStockCheckActivity.this, map.get("msg"), 2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as createCheckOrder but posts to the modify endpoint, sending the edited entity,
     * which still carries the id and other fields it was loaded with in getType.
     */
    private void modifyCheckOrder(int status){
        if(checkInput()){
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            DlgWgt.showDialogAlert(mContext, "没有选择盘点商品！");
            return;
        }
        checkOrderEntity.setStatus(status);
        // The start time is overwritten with the current time on every modify as well.
        checkOrderEntity.setStartTime(new Timestamp(System.currentTimeMillis()));
        //上传后台，返回成功或失败
        String url = Config.baseURL + "/api/checkOrder/modify";
        RequestBody requestBody = new FormBody.Builder()
                .add("checkOrder",mygson.toJson(checkOrderEntity))
                .add("type",Integer.toString(status))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String mString = response.body().string();
                Log.d(TAG, "onResponse: "+mString);
                Map<String, String> map = gson.fromJson(mString, Map.class);
                if (Integer.parseInt(map.get("result")) == 0) {
                    //成功
                    //通知重新加载数据
                    EventBus.getDefault().post(new MyMessage(2));
                    Intent intent=new Intent(mContext,BrowseCheckOrderActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("activity_id", Integer.parseInt(map.get("status"))==1 ? 432 : 433);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    //修改失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(CreateStockCheckActivity.this, map.get("msg"), 2);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the launch extras: when isNewCreated is true, create mode is kept. Otherwise
     * browseCheckOrder must hold a JSON BrowseCheckOrder whose entity becomes the order being
     * edited and whose shop becomes the only selection. A missing isNewCreated reads as false and
     * so selects edit mode.
     */
    private void getType(){
        Bundle bundle=getIntent().getExtras();
        boolean isNewCreated=bundle.getBoolean("isNewCreated");
        if(isNewCreated){
            type=0;
        }else{
            browseCheckOrder=gson.fromJson(getIntent().getExtras().getString("browseCheckOrder"),BrowseCheckOrder.class);
            checkOrderEntity=browseCheckOrder.getCheckOrderEntity();
            ShopPermissionItem s=new ShopPermissionItem();
            s.setShop_id(browseCheckOrder.getCheckOrderEntity().getShopId());
            s.setShop_name(browseCheckOrder.getShop_name());
            shopChoice.add(s);
            tv_shop.setText("当前店铺："+browseCheckOrder.getShop_name());
            type=1;
            tv_create_time.setText("创建时间："+DateTimeUtil.getStrTimeStampMinute(checkOrderEntity.getCreateTime()));
        }
    }

    /**
     * Returns true when the order's category list is null or empty, meaning the input is not
     * acceptable and the caller must stop.
     */
    private boolean checkInput(){
        return checkOrderEntity.getProductCategory() == null || checkOrderEntity.getProductCategory().size() == 0;
    }

    /** A save or commit request that could not be sent: both buttons work again and the user is told. */
    private void onSaveFailed() {
        // OkHttp failure callbacks run off the main thread, so the button and dialog changes are
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_save.setEnabled(true);
                btn_commit.setEnabled(true);
                DlgWgt.showDialogAlert(mContext, "网络连接失败！");
            }
        });
    }
}
