/*
 * Android screen for creating, editing or viewing a stock adjustment order: the user picks a shop,
 * adds products by typing or scanning a barcode, changes per-product quantities in a list, and
 * saves or commits the order to the server. onCreate reads the launch extras to set the mode held
 * in type (0 for a new order, otherwise the status of the passed-in order), then wires the views
 * and starts the network loads that mode needs. Each server call is an asynchronous OkHttp POST
 * carrying the stored jwtToken header; responses are parsed on the OkHttp thread and most view
 * changes are posted back with runOnUiThread. The product list productAdjusts, the shop choice in
 * shopChoice and stockAdjustOrderEntity are the state shared by these callbacks and the click
 * handlers, and sumAdjustOrder keeps the order's total in step with the list.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.stockadjust.BrowseStockAdjust;
import com.selretix.clothjxc.stockadjust.ProductAdjust;
import com.selretix.clothjxc.stockadjust.ProductAdjustAdapter;
import com.selretix.clothjxc.stockadjust.StockAdjustDetailEntity;
import com.selretix.clothjxc.stockadjust.StockAdjustOrderEntity;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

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
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class StockAdjustActivity extends AppCompatActivity {
    Button btn_cancel, btn_save, btn_commit;
    Context mContext;
    /**
     * gson parses server responses and the launch payload; myGson, with the Timestamp adapter and
     * date pattern, serializes the order and detail entities sent on save or commit, so their
     * timestamps go out in that format.
     */
    Gson gson, myGson;
    TextView tv_shop_name, tv_create_time, tv_adjust_reason, tv_adjust_info, tv_amount;
    MaterialButton mb_scan, mb_input;
    StockAdjustOrderEntity stockAdjustOrderEntity;
    private static final String TAG = "StockAdjustActivity";
    RecyclerView rv_adjust;
    ArrayList<ProductAdjust> productAdjusts;

    MaterialToolbar mtb;

    BrowseStockAdjust browseStockAdjust;

    boolean need_save = false;
    /**
     * Screen mode: 0 for a new order, otherwise the status copied from the order being viewed (1
     * or 2 per the codes noted in getType). initTV, initRV, getData and the save and commit
     * handlers all branch on it, so it must be set before they run.
     */
    int type;
    ProductAdjustAdapter productAdjustAdapter;
    /**
     * The list is created here so that it is non-null when initRV hands it to the adapter, and so
     * the empty check in createStockAdjust sees an empty list on a new order.
     */
    public StockAdjustActivity() {
        productAdjusts = new ArrayList<>();
    }
    /**
     * Shops the user may pick, filled from the get_shop response; chooseShop builds its dialog
     * from this list and does nothing while it is null or empty.
     */
    ArrayList<ShopPermissionItem>shopPermissionItems = new ArrayList<>();
    /**
     * The current shop, read only at index 0. getType seeds it from the viewed order, getAllShop
     * seeds a new order with the first permitted shop, and chooseShop replaces the entry. Barcode
     * lookups refuse to run while it is empty.
     */
    ArrayList<ShopPermissionItem>shopChoice = new ArrayList<>();
    /**
     * Becomes true once the shop list response has been parsed.
     */
    boolean get_shop = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_adjust);
        getSupportActionBar().hide();
        myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        gson = new Gson();
        mContext = this;
        // The calls run in this order because getType writes into the toolbar title and text
        // views, so initMtb and findAllView must come first, and initRV and getData read the type
        // that getType sets.
        initMtb();
        findAllView();

        getType();
        initTV();
        initBtn();
        initRV();
        getData();
    }
    private void initMtb(){
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void findAllView(){
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_save = findViewById(R.id.btn_save);
        btn_commit = findViewById(R.id.btn_commit);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_adjust_reason = findViewById(R.id.tv_adjust_reason);
        tv_amount = findViewById(R.id.tv_amount);
        mb_scan = findViewById(R.id.mb_scan);
        mb_input = findViewById(R.id.mb_input);
        rv_adjust = findViewById(R.id.rv_adjust_list);
        tv_adjust_info = findViewById(R.id.tv_adjust_info);
    }
    private void getType(){
        Bundle bundle = this.getIntent().getExtras();
        // 1-已创建
        // 0-新创建
        // 2-已完成
        type = bundle.getBoolean("isNewCreated") == true ? 0 : 1;
        // For an existing order the temporary 1 is overwritten by the order's own status from the
        // browseAdjustOrder JSON. That JSON also supplies the shop, count, time and reason shown,
        // and the viewed shop goes into shopChoice so barcode lookups and saves use it.
        if(type != 0){
            String temp = getIntent().getExtras().getString("browseAdjustOrder");
            browseStockAdjust = gson.fromJson(temp,BrowseStockAdjust.class);
            type = browseStockAdjust.getStockAdjustOrderEntity().getStatus();
            stockAdjustOrderEntity = browseStockAdjust.getStockAdjustOrderEntity();
            shopChoice.add(new ShopPermissionItem(stockAdjustOrderEntity.getShopId(), browseStockAdjust.getShop_name(), false));
            tv_amount.setText("调整件数："+browseStockAdjust.getStockAdjustOrderEntity().getAdjustAmount()+"件");
            tv_shop_name.setText("所属店铺："+browseStockAdjust.getShop_name());
            tv_create_time.setText("调整时间："+ DateTimeUtil.getStrTimeStampMinute(browseStockAdjust.getStockAdjustOrderEntity().getCreateTime()));
            tv_adjust_reason.setText("调整原因："+stockAdjustOrderEntity.getAdjustReason());
            mtb.setTitle("查看库存调整单");
        }else{
            // A new order starts with a fixed manual-creation reason; its create time is set in
            // initTV, and its shop id is set once getAllShop answers.
            stockAdjustOrderEntity = new StockAdjustOrderEntity();
            stockAdjustOrderEntity.setAdjustReason("手工创建调整单");
            tv_adjust_reason.setText("调整原因："+"手工创建调整单");
        }
    }
    private void initTV(){
        if(type == 0){
            // Only a new order gets the current time, both as the label and as the createTime
            // later serialized by myGson.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            tv_create_time.setText("创建时间："+DateTimeUtil.getStrTimeStampMinute(now));
            stockAdjustOrderEntity.setCreateTime(now);
        }
        // The shop label opens the picker in every mode, including viewed orders; a pick there
        // changes the shop id that the next modify call sends.
        tv_shop_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseShop();
            }
        });

    }
    private void initBtn(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled while the request is out. They are enabled again when
                // the list is empty or the request fails, and on success the screen finishes.
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                // Flag 1 saves the order and flag 2 commits it (status 2 is completed); type 0
                // sends a new order to create, and any other mode sends the loaded order to
                // modify.
                if(type == 0)
                    createStockAdjust(1);
                else
                    modifyStockAdjust(1);
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                if(type == 0)
                    createStockAdjust(2);
                else
                    modifyStockAdjust(2);
            }
        });
        mb_input = findViewById(R.id.mb_input);
        mb_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input();
            }
        });
        mb_scan = findViewById(R.id.mb_scan);
        mb_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the permission counts as granted. Otherwise the runtime CAMERA
                // request goes out with request code 100, and the scan does not start on this tap.
                if (checkCameraPermission())
                    start_scan();
                else
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        });
    }
    private void initRV(){
        // The adapter gets the mode in type; its setNumber callback writes a typed quantity back
        // into productAdjusts by row index and recomputes the total.
        productAdjustAdapter = new ProductAdjustAdapter(productAdjusts,type);
        productAdjustAdapter.setSetNumber(new ProductAdjustAdapter.setNumber() {
            @Override
            public void setNumber(int which, int num) {
                productAdjusts.get(which).setAdjustAmount(num);
                sumAdjustOrder();
            }
        });
        rv_adjust.setAdapter(productAdjustAdapter);
        rv_adjust.setLayoutManager(new LinearLayoutManager(mContext ,LinearLayoutManager.VERTICAL,false));
        rv_adjust.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        productAdjustAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Plus and minus change a row by exactly one, with no lower bound here, so a
                    // quantity can drop below zero: 1, then minus twice, gives -1. Each change
                    // redraws only that row and refreshes the total.
                    switch (view.getId())
                    {
                        case R.id.btn_add: {
                            ((ProductAdjust)adapter.getData().get(position)).setAdjustAmount(((ProductAdjust)adapter.getData().get(position)).getAdjustAmount()+1);
                            productAdjustAdapter.notifyItemChanged(position);
                            sumAdjustOrder();
                        }
                        break;
                        case R.id.btn_sub: {
                            ((ProductAdjust)adapter.getData().get(position)).setAdjustAmount(((ProductAdjust)adapter.getData().get(position)).getAdjustAmount()-1);
                            productAdjustAdapter.notifyItemChanged(position);
                            sumAdjustOrder();
                        }
                        break;
                        case R.id.btn_delete: {
                            // remove drops the row from the adapter's data, and the total is then
                            // summed from productAdjusts, so it matches the rows only while that
                            // field and the adapter's data are one list.
                            productAdjustAdapter.remove(position);
                            sumAdjustOrder();
                        }
                        break;
                    }
            }
        });
    }
    private boolean checkCameraPermission(){
        if (Build.VERSION.SDK_INT >= 23)
            return(checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED);
        else
            return true;

    }
    private void start_scan(){
        // Opens the scanner screen; the scanned code comes back through onActivityResult.
        ScanCodeConfig.create(this)
                .setStyle(1002)
                .setPlayAudio(false)
                .buidler()
                .start(ScanCodeActivity.class);
    }
    private void cancel(){
        finish();
    }
    private void input(){
        // Typed barcodes pass through AllCaps, so letters are sent in upper case ("ab12" becomes
        // "AB12"); an empty field is ignored and no lookup is made.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = getLayoutInflater().inflate(R.layout.dialog_input_barcode,null);
        builder.setView(view);
        EditText et_bar_code = view.findViewById(R.id.et_bar_code);
        InputFilter[] filters = new InputFilter[] {new InputFilter.AllCaps()};
        et_bar_code.setFilters(filters);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(!TextUtils.isEmpty(et_bar_code.getText().toString()))
                    getProductByBarCode(et_bar_code.getText().toString());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void getData(){
        // New orders only need the shop list. Saved (1) and completed (2) orders also load their
        // rows, and completed ones are made read-only. Any other status loads nothing.
        switch (type){
            case 0: {
                getAllShop();
            }break;
            case 1: {
                getAllShop();
                getAdjustDetail();
            }break;
            case 2:{
                getAllShop();
                getAdjustDetail();
                setBtnDisable();
            }break;
        }
    }
    private void setBtnDisable(){
        // Read-only view for a completed order: save, commit, scan and typed input are hidden, and
        // the cancel button is relabelled but still just closes the screen.
        btn_save.setEnabled(false);
        btn_commit.setEnabled(false);
        btn_commit.setVisibility(View.GONE);
        btn_save.setVisibility(View.GONE);
        btn_cancel.setText("确定");
        mb_input.setVisibility(View.GONE);
        mb_scan.setVisibility(View.GONE);
        tv_adjust_info.setVisibility(View.GONE);
    }

    private void getAdjustDetail(){
        // Loads the rows of the viewed order by its id. Only orders passed in through
        // browseAdjustOrder carry an id, which is why getData calls this only for types 1 and 2.
        String url = Config.baseURL+"/api/adjustOrder/getAdjustDetail";
        FormBody form_body = new FormBody.Builder()
                .add("adjustOrder",this.stockAdjustOrderEntity.getId().toString())
                .build();
        OkHttpClient client =new OkHttpClient();
        Request request =new Request.Builder()
                .post(form_body)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        Call call= client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext, "加载调整单明细失败，请检查网络！");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsebody = response.body().string();
                Log.d(TAG, "onResponse: "+responsebody);
                // The body is a JSON array of rows. It replaces productAdjusts outright, and the
                // new list is passed to the adapter with setNewData. The total label is not
                // recomputed here, so it keeps the stored count set in getType.
                productAdjusts = gson.fromJson(responsebody,new TypeToken<ArrayList<ProductAdjust>>() {}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productAdjustAdapter.setNewData(productAdjusts);
                        productAdjustAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    private void getAllShop(){
        // Fetches the shops this user may use by posting an empty form; the token header is the
        // only request data.
        String url = Config.baseURL+"/api/user/get_shop";
        FormBody.Builder form = new FormBody.Builder();
        FormBody formbody = form.build();
        OkHttpClient client= new OkHttpClient();
        Request request= new Request.Builder().
                post(formbody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responsebody = response.body().string();
                // The response is read as a map of strings, so "shops" must itself be a JSON
                // string holding the array, which is parsed a second time into ShopPermissionItem
                // objects.
                Map<String,String>map = gson.fromJson(responsebody, Map.class);
                shopPermissionItems = gson.fromJson(map.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());
                Log.d(TAG, "onResponse: "+shopPermissionItems);
                get_shop = true;
                // Only a new order takes a default: the first shop in the list becomes the choice
                // and the order's shop id. With no shops the method returns and shopChoice stays
                // empty, which later blocks barcode lookups.
                if(type == 0){
                    if(shopPermissionItems==null || shopPermissionItems.size()==0)
                        return;
                    shopChoice.add(shopPermissionItems.get(0));
                    stockAdjustOrderEntity.setShopId(shopChoice.get(0).getShop_id());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_shop_name.setText("所属店铺："+shopChoice.get(0).getShop_name());
                        }
                    });

                }
            }
        });

    }

    private void chooseShop() {
        // The dialog lists shop names in list order, so the picked index maps straight into
        // shopPermissionItems.
        if (shopPermissionItems != null && shopPermissionItems.size() != 0) {
            CharSequence[] items = new CharSequence[shopPermissionItems.size()];
            for(int i = 0; i < shopPermissionItems.size(); i++)
                items[i] = shopPermissionItems.get(i).getShop_name();
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择店铺");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shops are compared by name: picking the shop already chosen changes nothing,
                    // and any other pick replaces the entry with a copy and moves the order's shop
                    // id with it.
                    if(!shopPermissionItems.get(which).getShop_name().equals(shopChoice.get(0).getShop_name())){
                        shopChoice.clear();
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                        tv_shop_name.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                        stockAdjustOrderEntity.setShopId(shopChoice.get(0).getShop_id());
                    }
                }
            });
            builder.show();
        }
    }
    private void getProductByBarCode(String code){

        Log.d(TAG, "getProductByBarCode: "+code);
        // A lookup needs a shop because the chosen shop's id is sent as shopid along with the
        // barcode.
        if(shopChoice.isEmpty()){
            DlgWgt.showDialogAlert(mContext,"请先选择店铺！");
            return;
        }
        String url = Config.baseURL+"/api/product/findProductByBarcode";
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("barcode",code)
                .add("shopid",Long.toString(shopChoice.get(0).getShop_id()));
        FormBody formBody = formBuilder.build();
        OkHttpClient client= new OkHttpClient();
        Request.Builder builder= new Request.Builder().post(formBody).url(url);
        Request request= builder.addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call= client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responsebody = response.body().string();
                Log.d(TAG, "onResponse: "+responsebody);
                // result must be a string holding an integer, and 0 means found. productWithStyle
                // is then a nested JSON string, parsed a second time into ProductWithStyle.
                Map<String,String> map = gson.fromJson(responsebody,Map.class);
                int result = Integer.parseInt(map.get("result"));
                if(result==0){
                    need_save = true;
                    ProductWithStyle productObj = gson.fromJson(map.get("productWithStyle"),ProductWithStyle.class);
                    boolean flag = false;
                    // A barcode already in the list raises each matching row by one instead of
                    // adding a row, so scanning "AB12" twice leaves one row whose quantity rose by
                    // one on the second scan. An unknown barcode appends a new row built from the
                    // product.
                    for (ProductAdjust i : productAdjusts){
                        if (i.getBarCode().equals(productObj.getBarCode())){
                            i.setAdjustAmount(i.getAdjustAmount()+1);
                            flag = true;
                        }
                    }
                    if (!flag) //如果不存在，新增商品
                        productAdjusts.add(new ProductAdjust(productObj));
                        // The list was changed on the OkHttp thread; the adapter refresh and the
                        // total run on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                productAdjustAdapter.setNewData(productAdjusts);
                                productAdjustAdapter.notifyDataSetChanged();
                                sumAdjustOrder();
                            }
                        });

                } else{
                    // Any nonzero result shows the same not-found message, which asks the user to
                    // check the chosen shop.
                    String msg = map.get("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext,"没有找到此商品，请确认选择的店铺是否正确！");
                        }
                    });
                }
            }
        });
    }
    private void sumAdjustOrder(){
        // Sums the signed quantities of all rows into the order's adjustAmount and the label, so
        // rows of 3, -1 and 2 give 4. An empty list gives 0.
        int amount = 0;
        for(ProductAdjust a : productAdjusts){
            amount += a.getAdjustAmount();
        }
        stockAdjustOrderEntity.setAdjustAmount(amount);
        tv_amount.setText("调整件数："+amount+"件");
    }



    /**
     * flag becomes the order status sent to the server (1 saved, 2 completed) and is also posted
     * as type; adjustType is set to 1 for orders sent from here.
     */
    private void createStockAdjust(int flag){//2 -> 已完成

        // With no rows nothing is sent, and the buttons disabled by the click handler are enabled
        // again so the user can add products and retry.
        if (productAdjusts == null || productAdjusts.size() == 0) {
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            DlgWgt.showDialogAlert(mContext, "没有选择调整商品！");
        } else {
            stockAdjustOrderEntity.setStatus(flag);
            stockAdjustOrderEntity.setAdjustType(1);
            List<StockAdjustDetailEntity>stockAdjustDetailEntities = new ArrayList<>();

            // One detail entity is built per row, and the whole list is sent next to the order,
            // JSON-encoded by myGson.
            for (ProductAdjust one : productAdjusts) {
                StockAdjustDetailEntity stockAdjustDetailEntity = new StockAdjustDetailEntity(one);
                stockAdjustDetailEntity.setAdjustOrderId(stockAdjustDetailEntity.getId());
                stockAdjustDetailEntities.add(new StockAdjustDetailEntity(one));
            }

            String url = Config.baseURL + "/api/adjustOrder/create";
            FormBody formBody = new FormBody.Builder()
                    .add("adjustOrder", myGson.toJson(stockAdjustOrderEntity))
                    .add("adjustDetail", myGson.toJson(stockAdjustDetailEntities))
                    .add("type", Integer.toString(flag))
                    .build();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    onSaveFailed();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    final String responseData = response.body().string();
                    Map<String, String> map = gson.fromJson(responseData, Map.class);
                    // On result 0 a MyMessage(2) is posted on the default EventBus. Then the order
                    // list screen opens with an activity_id picked from the returned status, 1
                    // giving one value and any other status the other, and this screen finishes.
                    if (Integer.parseInt(map.get("result")) == 0) {
                        EventBus.getDefault().post(new MyMessage(2));
                        Intent intent = new Intent(mContext,BrowseAdjustOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_id",Integer.parseInt(map.get("status")) == 1?452:453);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // A refusal shows the server's msg through DlgWgt's save dialog on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DlgWgt.showDialogSave(StockAdjustActivity.this,map.get("msg"),2);
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Works like createStockAdjust but posts to the modify endpoint. The entity still carries the
     * id loaded from browseAdjustOrder, with the shop id possibly changed by chooseShop.
     */
    private void modifyStockAdjust(int flag){

        if (productAdjusts == null || productAdjusts.size() == 0){
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            DlgWgt.showDialogAlert(mContext,"没有选择调整商品！");
        }else{
            List<StockAdjustDetailEntity>stockAdjustDetailEntities = new ArrayList<>();
            for (ProductAdjust one : productAdjusts){
                StockAdjustDetailEntity stockAdjustDetailEntity = new StockAdjustDetailEntity(one);
                stockAdjustDetailEntity.setAdjustOrderId(stockAdjustDetailEntity.getId());
                stockAdjustDetailEntities.add(new StockAdjustDetailEntity(one));
            }
            stockAdjustOrderEntity.setStatus(flag);
            stockAdjustOrderEntity.setAdjustType(1);
            String url = Config.baseURL + "/api/adjustOrder/modify";
            FormBody formBody = new FormBody.Builder()
                    .add("adjustOrder", myGson.toJson(stockAdjustOrderEntity))
                    .add("adjustDetail", myGson.toJson(stockAdjustDetailEntities))
                    .add("type", Integer.toString(flag))
                    .build();
            OkHttpClient client= new OkHttpClient();
            Request request= new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    onSaveFailed();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    final String responseData = response.body().string();
                    Log.d(TAG, "onResponse: "+responseData);
                    Map<String,String> map = gson.fromJson(responseData, Map.class);
                    if (Integer.parseInt(map.get("result")) == 0){
                        EventBus.getDefault().post(new MyMessage(2));

                        Intent intent = new Intent(mContext,BrowseAdjustOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_id",Integer.parseInt(map.get("status")) == 1?452:453);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();

                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DlgWgt.showDialogSave(StockAdjustActivity.this,map.get("msg"),2);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scanned code goes through the same lookup as typed input, including the shop check; a
        // cancelled scan, a null intent or missing extras are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String result = bundle.getString("code");
                    getProductByBarCode(result);
                }
            }
        }
    }


    /** A save or commit request that could not be sent: both buttons work again and the user is told. */
    private void onSaveFailed() {
        // The OkHttp failure callback arrives on a background thread, so re-enabling the buttons
        // and showing the alert are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_save.setEnabled(true);
                btn_commit.setEnabled(true);
                DlgWgt.showDialogAlert(mContext, "网络连接失败，请重试！");
            }
        });
    }
}
