/*
 * Runs one Android screen that builds a new wholesale order, edits an existing order or shows one
 * read-only, then saves or commits it to the server. getType reads the intent extras and sets the
 * mode: 1 for new, 3 for an existing order with status 1, 4 for any other existing order. It also
 * loads saleOrderEntity and the current shop. Products come in three ways: a scanned code, a typed
 * code, or the stock-search screen. A scanned code and a row edit both pass through the amount
 * editor, and onActivityResult merges what comes back by style number into productWholesaleList.
 * sumSaleOrder writes the totals from that list into saleOrderEntity and the total label. Network
 * calls go through OkHttp callbacks on a background thread, and they hand widget updates back
 * through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.bean.SaleDetailEntity;
import com.selretix.clothjxc.bean.SaleOrderEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.newprint.PrinterLiveData;
import com.selretix.clothjxc.print.DeviceConnFactoryManager;
import com.selretix.clothjxc.print.PrintModel;
import com.selretix.clothjxc.print.RetailPrintTemplate;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.FastClickListener;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.ProductWholesaleAdapter;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Every callback reads and writes the fields below: the order header, the style list, the current
 * shop and the unsaved flag. Because of that, the order of setup steps in onCreate matters.
 */
public class WholesaleActivity extends AppCompatActivity {
    private static final String TAG = "WholesaleActivity";
    Context mContext;
    /**
     * Plain Gson for request bodies, intent extras and response maps. The server sends nested
     * objects and lists as JSON strings inside the response map, so they are parsed a second time
     * with this instance.
     */
    Gson gson;
    /**
     * Used only for the upload in uploadRetailOrder, so that Timestamp fields go out through
     * TimestampTypeAdapter and dates use the millisecond pattern set in onCreate.
     */
    Gson gson1;
    /**
     * True while there is nothing unsaved, so cancel can leave at once. A shop change, a customer
     * change or an added or edited product sets it to false.
     */
    boolean is_save = true;
    /**
     * The order header that is sent on upload. For an existing order, getType swaps it for the
     * entity carried in browseSaleOrder. The shop picker, the customer picker, the seller spinner
     * and sumSaleOrder each write their part into it.
     */
    SaleOrderEntity saleOrderEntity;
    ArrayList<ShopPermissionItem> shopPermissionItems;
    TextView tv_shop_name;
    TextView tv_choose_shop;
    /**
     * Supplies the shop id for barcode lookups and stock searches. onCreate creates it empty, so
     * getType can copy an existing order's shop into it before any lookup runs.
     */
    ShopPermissionItem shopPermissionItem_current;
    RecyclerView rv_product_list;
    ProductWholesaleAdapter productWholesaleAdapter;
    /**
     * One entry per style, each holding its per-barcode detail lines. The adapter is handed this
     * same instance, except in getSailDetail, which swaps in a new list and passes it to the
     * adapter with setNewData.
     */
    List<ProductWholesale> productWholesaleList;
    Button btn_cancel;
    Button btn_print;
    Button btn_save;
    Button btn_commit;

    MaterialButton mb_scan;
    MaterialButton mb_input;
    MaterialButton mb_search;
    // 从发货单传过来的主要是List<ProductRetail>，然后重新整合成为ProductWholesale;
    BrowseSaleOrder browseSaleOrder;

    // 1---新建；3---发货单再次进入；4---发货单只读查看;
    int type;
    MaterialToolbar mtb;
    TextView tv_customer_name;
    CustomerEntity customerEntity;
    TextView tv_choose_customer;
    TextView tv_sale_order_total_money;
    TextView tv_choose_user;
    Spinner sp_user;
    /**
     * Registered for the "printTask" action in onCreate and unregistered in onDestroy, so it lives
     * exactly as long as the screen.
     */
    PrintTaskStateReceiver printTaskStateReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale);
        // The action bar is hidden because the layout's MaterialToolbar is used as the title bar,
        // and its navigation icon is wired to cancel.
        getSupportActionBar().hide();
        Log.d(TAG, "onCreate: " );
        mContext = this;
        mtb = findViewById(R.id.mtb_create_wholesale);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Back navigation goes through cancel, so unsaved changes still prompt for
               // confirmation.
               cancel();
            }
        });
        saleOrderEntity = new SaleOrderEntity();
        shopPermissionItems = new ArrayList<>();
        shopPermissionItem_current = new ShopPermissionItem();
        gson = new Gson();
        // A separate Gson is needed because the upload needs Timestamp handling, while the other
        // parsing here works with the default instance.
        gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();
        // Order matters. initButton and initTV must come before getType, because getType writes
        // the toolbar title, the shop label and the customer label. getType must run before
        // initRV, because the adapter is built with type. initData comes last, because it branches
        // on type and, in read-only mode, disables the buttons that initButton created.
        initButton();
        initTV();
        getType();
        initRV();
        initData();
        IntentFilter intentFilter4 = new IntentFilter("printTask");
        // 注册BroadcastReceiver
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext,this);
        // The receiver is registered here once and released only in onDestroy.
        registerReceiver(printTaskStateReceiver, intentFilter4);
        // In read-only mode the spinner gets no adapter. setWgtDisable hides it and shows the
        // stored seller's name in the label instead.
        if (type!=4) {
            initSp();
        }
    }

    /**
     * Only finds the labels and wires the shop and customer pickers. It must run before getType,
     * which fills these labels for existing orders.
     */
    private void initTV() {
        tv_sale_order_total_money = findViewById(R.id.tv_sale_order_total_money);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_shop();
            }
        });
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_choose_customer = findViewById(R.id.tv_choose_customer);
        tv_choose_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose_customer();
            }
        });

        tv_choose_user = findViewById(R.id.tv_choose_user);
        sp_user = findViewById(R.id.sp_choose_user);
    }

    private void choose_customer() {
        // The chosen customer comes back in onActivityResult under request code 200. The
        // activity_id extra tells the browser which caller opened it.
        Intent intent = new Intent(mContext,BrowseCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id",911);
        intent.putExtras(bundle);
        startActivityForResult(intent,200);
    }

    private void choose_shop() {
        Log.d(TAG, "choose_shop: 进来了");
        // getShop runs only for new orders, so for opened orders this list is still the empty list
        // made in onCreate and tapping does nothing.
        if (shopPermissionItems==null || shopPermissionItems.size()==0){
            return;
        }
        CharSequence[] choose_shop = new CharSequence[shopPermissionItems.size()];
        for (int i=0;i<shopPermissionItems.size();i++){
            choose_shop[i] = shopPermissionItems.get(i).getShop_name();
        }
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mContext);
        materialAlertDialogBuilder.setTitle("选择店铺");
        // Choosing a shop sets the current shop and the order's shopId, marks the order unsaved
        // and re-enables saving. It then empties the product list, because stock and lookups are
        // tied to the shop.
        materialAlertDialogBuilder.setItems(choose_shop,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shopPermissionItem_current = shopPermissionItems.get(i);
                tv_shop_name.setText("销售店铺："+ shopPermissionItem_current.getShop_name());
                saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                is_save = false;
                btn_save.setEnabled(true);
                // 如果改变了店铺，那么之前的数据也可以全部删除了;
                productWholesaleList.clear();
                productWholesaleAdapter.notifyDataSetChanged();
                productWholesaleAdapter.setNewData(productWholesaleList);
                sumSaleOrder();
            }
        });
        materialAlertDialogBuilder.show();
    }

    private void initRV() {
        rv_product_list = findViewById(R.id.rv_product_list);
        productWholesaleList = new ArrayList<>();
        // The adapter gets the activity's list instance and the current mode, so getType must
        // already have set type.
        productWholesaleAdapter = new ProductWholesaleAdapter(R.layout.item_product_wholesale,productWholesaleList,type,mContext);
        productWholesaleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // Removes the row at the tapped position, animates only that removal and
                    // recomputes the totals from what is left.
                    case R.id.mb_delete:
                        productWholesaleList.remove(position);
                        productWholesaleAdapter.notifyItemRemoved(position);
                        sumSaleOrder();
                        break;
                    case R.id.iv_product_picture:
                        BrowsePictures(productWholesaleList.get(position).getPictures());
                        break;

                    // The editor is not opened directly. refreshStock first brings each detail
                    // line's stock up to date for the current shop, and then opens the editor in
                    // modify mode (2).
                    case R.id.mb_modify_amount:
                        // 跳转到修改批发商品数量的界面;
                        ProductWholesale productWholesale = (ProductWholesale) adapter.getData().get(position);
                        // The editor is opened by refreshStock once the stock lookup has finished.
                        refreshStock(productWholesale);
                        break;
                }
            }
        });
        rv_product_list.setAdapter(productWholesaleAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_product_list.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));
    }

    private void BrowsePictures(ArrayList<String> pictures) {
        Intent intent = new Intent(mContext,BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        // The picture URLs travel as one JSON array string under "urls".
        bundle.putString("urls",gson.toJson(pictures));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 发货详情中包含库存进行同步;
    private void refreshStock(ProductWholesale productWholesale) {
        Log.d(TAG, "refreshStock: "+productWholesale.getSale_details());
        ArrayList<String> barcodes = new ArrayList<>();
        for (ProductRetail productRetail : productWholesale.getSale_details()){
            barcodes.add(productRetail.getBarCode());
        }
        String url = Config.baseURL+"/api/product/findProductByBarcodes";
        FormBody formBody = new FormBody.Builder()
                .add("barcodes",gson.toJson(barcodes))
                .add("shopid",saleOrderEntity.getShopId().toString())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody).url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request still lets the user edit the amounts, just with stock
                        // that may be out of date.
                        modifyWholesaleAmount(productWholesale,2);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json_response = response.body().string();
                Map<String,String> map = gson.fromJson(json_response,Map.class);
                // "result" is parsed from the map with Integer.parseInt, so the server must send
                // it as a numeric string. 0 means success.
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0){
                            // "productEntities" holds a JSON string containing an array, so it is
                            // decoded a second time into ProductEntity objects.
                            ArrayList<ProductEntity> productEntities = gson.fromJson(map.get("productEntities"),new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                            for (ProductRetail productRetail : productWholesale.getSale_details()){
                                for (ProductEntity productEntity : productEntities){
                                    if (productRetail.getBarCode().equals(productEntity.getBarCode())){
                                        productRetail.setStockAmount(productEntity.getStockAmount());
                                        // Stops at the first product with a matching barcode, so
                                        // each detail line takes at most one stock value.
                                        break;
                                    }
                                }
                            }
                        }
                        // Opened on the main thread in every branch. Type 2 tells the editor it is
                        // changing an existing style, which onActivityResult then replaces by
                        // style number.
                        modifyWholesaleAmount(productWholesale,2);
                    }
                });
            }
        });

    }

    private void initData() {
        // 新建的是列表为空的;
        // 从发货单里面来的是有数据的;

        switch (type){
            case 1:
                getShop();
                break;
            case 3:
                Bundle bundle = getIntent().getExtras();
                // The order itself has already been read from browseSaleOrder in getType. Only the
                // detail lines are fetched here.
                String sale_order_json = bundle.getString("saleOrder");
                getSailDetail();
                break;
            case 4:
                getSailDetail();
                setWgtDisable(type);
                break;
        }
        Log.d(TAG, "initData: "+type+saleOrderEntity.toString());
    }

    /**
     * Posts the order id and rebuilds the style-grouped list from the returned retail lines.
     * saleOrderEntity must already hold the id, which getType takes from browseSaleOrder.
     */
    private void getSailDetail() {
        String url = Config.baseURL+"/api/retailOrder/getSailDetail";
        FormBody formBody = new FormBody.Builder()
                .add("retailOrder",saleOrderEntity.getId().toString())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure only an alert is shown. The list stays empty, so the totals
                        // stay at zero and saving is refused for lack of products.
                        DlgWgt.showDialogAlert(mContext,"获取发货单明细失败，请检查网络后重新进入！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json_response = response.body().string();
                Log.d(TAG, "onResponse: "+json_response);
                Map<String,String> map = gson.fromJson(json_response,Map.class);

                // Both the retail lines and the customer arrive as JSON strings inside the
                // response map.
                ArrayList<ProductRetail> productRetails = gson.fromJson(map.get("productRetails"),new TypeToken<ArrayList<ProductRetail>>(){}.getType());
                customerEntity = gson.fromJson(map.get("customerEntity"),CustomerEntity.class);
                // ProductWholesale groups the flat retail lines into style entries. This
                // assignment replaces the field's list, so the adapter is handed the new instance
                // on the main thread below.
                productWholesaleList = ProductWholesale.getProductWholesaleByProductRetail(productRetails);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData makes the adapter use the new list instance, and the totals
                        // are recomputed from it.
                        productWholesaleAdapter.setNewData(productWholesaleList);
                        productWholesaleAdapter.notifyDataSetChanged();
                        sumSaleOrder();
                    }
                });

            }
        });
    }

    /**
     * Read-only mode. Every control that could change the order is disabled, but the print button
     * and row taps stay active. The seller is shown as text instead of the spinner.
     */
    private void setWgtDisable(int type) {
        btn_save.setEnabled(false);
        btn_commit.setEnabled(false);
        mb_scan.setEnabled(false);
        mb_input.setEnabled(false);
        tv_choose_customer.setEnabled(false);
        tv_choose_shop.setEnabled(false);
        List<UserInfo> userInfoList = AllUserPermissionItem.getInstance().getUserInfos();
        // Looks up the order's creator among the users held by AllUserPermissionItem. If no id
        // matches, the label keeps its layout text.
        UserInfo user = userInfoList.stream().filter(userInfo -> userInfo.getId().equals(saleOrderEntity.getCreateBy())).findFirst().orElse(null);
        if (user!=null){
            tv_choose_user.setText("销售员："+user.getName());
        }
        // INVISIBLE rather than GONE, so the spinner keeps its space and the layout does not
        // shift.
        sp_user.setVisibility(View.INVISIBLE);


    }

    private void initSp() {
        // Each map holds an "id" and a "userName". Only "userName" is shown, through
        // item_choose_user.
        ArrayList<Map<String,Object>> maps = UserInfo.getUsersMap();
        // When the choose-user setting is on, a placeholder entry is put first. Its id of 0 is
        // what uploadRetailOrder checks to refuse an order with no seller.
        if (MySharePreference.getChooseUserSwitch()){
            Map<String,Object> select_user = new HashMap<>();
            // Stored as a Long so that it compares equal to createBy, both in the preselect loop
            // and in the 0L check on upload.
            select_user.put("id",0l);
            select_user.put("userName","选择销售员");
            maps.add(0,select_user);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, maps, R.layout.item_choose_user, new String[]{"userName"}, new int[]{R.id.tv_user_name});
        sp_user.setAdapter(simpleAdapter);
        // For an editable existing order, the spinner is moved to the order's current seller.
        // equals only matches if the map's "id" has the same boxed type as createBy.
        if (type==3){
            for (int j=0;j<maps.size();j++){
                if (maps.get(j).get("id").equals(saleOrderEntity.getCreateBy())){
                    sp_user.setSelection(j);
                    break;
                }
            }
        }
        // Listener is attached after the preselection, so the first callback reports the chosen
        // entry rather than position 0.
        sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Android calls this for the initial selection too, so createBy is set to the
                // initially selected entry (the order's seller for an existing order, otherwise
                // the first entry, 0 when the placeholder is present) as soon as the adapter is
                // attached.
                saleOrderEntity.setCreateBy((Long) maps.get(i).get("id"));
                Log.d(TAG, "onItemSelected: "+saleOrderEntity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the shops this user may sell from. It runs only for new orders.
     */
    private void getShop() {
        String url = Config.baseURL+"/api/user/get_shop";

        FormBody formBody = new FormBody.Builder()
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json_response = response.body().string();
                Map<String,String> map = gson.fromJson(json_response,Map.class);
                // TypeToken就是为了传递泛型类型而存在的!
                shopPermissionItems = gson.fromJson(map.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){
                }.getType());
                // With no shops the screen stays without a current shop, and choose_shop will also
                // return at once.
                if (shopPermissionItems == null || shopPermissionItems.size()==0){
                    return;
                }

                // One shop is taken as it is. With several, the first one flagged default wins,
                // and if none is flagged the first one is used. Example: [A, B(default),
                // C(default)] selects B.
                if (shopPermissionItems.size() == 1){
                    shopPermissionItem_current = shopPermissionItems.get(0);
                }else {
                    boolean flag = false;
                    for (ShopPermissionItem shopPermissionItem : shopPermissionItems){
                        if (shopPermissionItem.isDefault()){
                            shopPermissionItem_current = shopPermissionItem;
                            flag = true;
                            break;
                        }
                    }
                    if (!flag){
                        shopPermissionItem_current = shopPermissionItems.get(0);
                    }
                }
                // The label and shopId are set on the main thread. Lookups made before this
                // callback still see the empty current shop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop_name.setText("当前店铺："+shopPermissionItem_current.getShop_name());
                        saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                    }
                });

            }
        });
    }

    /**
     * New orders arrive with isNewCreated true, and only activity_id 21 gives type 1; any other id
     * leaves type at 0. Existing orders arrive as BrowseSaleOrder JSON, which replaces
     * saleOrderEntity and fills the shop and customer labels.
     */
    private void getType() {
        Bundle bundle = getIntent().getExtras();
        boolean is_new = bundle.getBoolean("isNewCreated");
        if (is_new){
            int activity_id = bundle.getInt("activity_id");
            if (activity_id==21){
                type = 1;
            }
        }else {
            String branches_json = bundle.getString("browseSaleOrder");
            browseSaleOrder = gson.fromJson(branches_json,BrowseSaleOrder.class);
            // This logs the empty entity made in onCreate, before it is replaced on the next line.
            Log.d(TAG, "getType: "+saleOrderEntity.toString());
            saleOrderEntity = browseSaleOrder.getSaleOrderEntity();
            Log.d(TAG, "getType: "+saleOrderEntity.toString());
            tv_shop_name.setText("当前店铺："+browseSaleOrder.getShop_name());
            // A null customer name is shown as empty text rather than "null".
            String customer_name = browseSaleOrder.getCustomer_name() == null ? "" : browseSaleOrder.getCustomer_name();
            tv_customer_name.setText("客户名称："+ customer_name);
            // Copying the order's shop into the current shop makes barcode lookups and stock
            // searches use the order's shop, since choose_shop has no list to offer here.
            shopPermissionItem_current.setShop_id(saleOrderEntity.getShopId());
            shopPermissionItem_current.setShop_name(browseSaleOrder.getShop_name());
            // 此处进来就有发货单;
            if (saleOrderEntity.getStatus()==1){
                type = 3;
                mtb.setTitle("查看发货单");
            }else {
                type = 4;
                mtb.setTitle("查看发货单");
            }
        }
        Log.d(TAG, "getType: "+type);
    }

    private void initButton() {
        mb_scan = findViewById(R.id.mb_scan);
        mb_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permission is already granted, scanning starts at once. Otherwise it is
                // requested with code 100, and onRequestPermissionsResult starts the scan once the
                // user allows it.
                if (checkCameraPermission()){
                    start_scan();
                }else {
                    // When this Config flag is set, a dialog explains the camera use before the
                    // system request is made. Cancelling it leaves the permission unrequested.
                    if (Config.isHuawei){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("申请相机权限");
                        builder.setMessage("申请相机权限用户扫码和对商品进行拍照");
                        builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            }
        });

        mb_input = findViewById(R.id.mb_input);
        mb_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // 获取布局器
                LayoutInflater inflater = getLayoutInflater();
                // A dialog for typing a style or item number.
                View root_view = inflater.inflate(R.layout.dialog_input_barcode, null);
                TextView tv_title = root_view.findViewById(R.id.title);
                tv_title.setText("请输入商品款号或货号");
                TextView tv_bar_code = root_view.findViewById(R.id.tv_bar_code);
                tv_bar_code.setText("款号或货号:");
                builder.setView(root_view);
                EditText et_bar_code = root_view.findViewById(R.id.et_bar_code);
                InputFilter allCaps = new InputFilter.AllCaps();
                // The AllCaps filter turns typed letters into capitals before they reach
                // stockSearch.
                et_bar_code.setFilters(new InputFilter[]{allCaps});
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Empty input is ignored. Any other text opens stock search filtered by
                        // that code.
                        if (!TextUtils.isEmpty(et_bar_code.getText().toString()))
                            stockSearch(et_bar_code.getText().toString());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        });

        mb_search = findViewById(R.id.mb_search);
        mb_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens stock search with an empty code, for browsing the current shop.
                stockSearch("");
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new FastClickListener() {
            @Override
            protected void onClick() {
                // Any exception from building or queueing the print job is only printed, so a
                // failed print leaves the screen as it is.
                try {
                    newPrint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both save and commit are disabled before the request, so a second tap cannot
                // send the order twice. They come back on after a validation failure or a network
                // failure.
                btn_save.setEnabled(false);
                EventBus.getDefault().post(new MyMessage(1));
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                // Action codes sent to the server: save is 1 for a new order and 3 for an existing
                // one. Commit below uses 2 and 4.
                switch (type){
                    case 1:
                    case 2:
                        uploadRetailOrder(1);
                        break;
                    default:
                        uploadRetailOrder(3);
                        break;
                }

            }
        });

        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new MyMessage(1));
                btn_commit.setEnabled(false);
                btn_save.setEnabled(false);
                switch (type){
                    case 1:
                    case 2:
                        uploadRetailOrder(2);
                        break;
                    default:
                        uploadRetailOrder(4);
                        break;
                }
            }
        });
    }

    private void stockSearch(String code) {
        ArrayList<Long> shopIds = new ArrayList<>();
        // The stock screen takes a JSON list of shop ids. Here it always holds just the current
        // shop, whose id is unboxed, so a current shop without an id would fail here.
        shopIds.add(shopPermissionItem_current.getShop_id());
        Intent intent = new Intent(mContext,StockSearchWholesaleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type",1);
        bundle.putString("barcode",code);
        bundle.putString("shopIds",gson.toJson(shopIds));
        intent.putExtras(bundle);
        // The chosen styles come back under request code 300 as a JSON list in "wholeSaleList".
        startActivityForResult(intent,300);
    }

    private void print() {
        Log.d(TAG, "run: pickUpTeaPrint");
        // Registers the same receiver a second time, now for connection-state broadcasts, before
        // connecting printer slot 1 and printing.
        IntentFilter intentFilter = new IntentFilter("action_connect_state");
        // 注册BroadcastReceiver
        registerReceiver(printTaskStateReceiver, intentFilter);
        DeviceConnFactoryManager.getDeviceConnFactoryManagers(mContext,1);
        PrintModel.printWholesaleOrder(browseSaleOrder,productWholesaleList,new RetailPrintTemplate(),mContext);
    }

    private void newPrint() throws Exception {
        // Printing needs browseSaleOrder with a saved order id, and that exists only when the
        // screen was opened from an existing order. A newly built order, or an empty list, only
        // shows an alert.
        if (browseSaleOrder==null || browseSaleOrder.getSaleOrderEntity().getId()==null || productWholesaleList==null || productWholesaleList.size()==0){
            DlgWgt.showDialogAlert(mContext,"销售列表为空或者还没有计算，暂时无法打印");
            return;
        }
        // The ticket bytes are built from the order header and the style list, then handed to the
        // shared PrinterLiveData queue rather than printed here.
        Vector<Byte> bytes = PrintModel.printWholesaleOrder2(browseSaleOrder,productWholesaleList,new RetailPrintTemplate(),mContext);
        PrinterLiveData printerLiveData = PrinterLiveData.getInstance();
        printerLiveData.addPrintTask(bytes);

    }

    /**
     * The parameter type shadows the field and holds the server action code (1 to 4), not the
     * screen mode.
     */
    private void uploadRetailOrder(int type) {
        // 首先进行检测
        if (productWholesaleList == null || productWholesaleList.size()==0){
            DlgWgt.showDialogAlert(mContext,"销售订单中没有商品，无法进行保存或者提交！");
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            return;
        }

        // This only applies when the choose-user setting is on. createBy must not be null here,
        // because equals is called on it, and the spinner's initial callback is what sets it.
        if (saleOrderEntity.getCreateBy().equals(0l) && MySharePreference.getChooseUserSwitch()){
            DlgWgt.showDialogAlert(mContext,"销售订单中没有选择销售员，无法进行保存！");
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            return;
        }

        Log.d(TAG, "uploadRetailOrder: "+type);
        String url = Config.baseURL+"/api/retailOrder/create";
        // 此处将零售单打散成为细单进行提交;
        ArrayList<SaleDetailEntity> saleDetailEntities = getSaleDetailEntities();
        // This is logged before the sale type and create type are set, so the logged JSON does not
        // show them.
        Log.d(TAG, "uploadRetailOrder: "+gson1.toJson(saleOrderEntity));
        saleOrderEntity.setSaleType(2);// 1 == 零售;2 == 批发;
        saleOrderEntity.setCreateType(1);// 1是零售/批发；2是副机盘点生成的零售

        FormBody formBody = new FormBody.Builder()
                .add("type", Integer.toString(type))// 1保存零售，2提交零售；3保存已发货单保存修改；4：提交已发货单
                .add("retailOder",gson1.toJson(saleOrderEntity))
                .add("retailDetail",gson1.toJson(saleDetailEntities)).build();

        OkHttpClient client = new OkHttpClient();
               // The token from MySharePreference goes in the jwtToken header, as in every other
               // request here.
               Request request = new Request.Builder()
                .post(formBody)
                .url(url).addHeader("jwtToken", MySharePreference.getToken()).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure re-enables both buttons so the same order can be sent again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext,"网络异常，保存或提交失败，请重试！");
                        btn_save.setEnabled(true);
                        btn_commit.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String response_json = response.body().string();
                Log.d(TAG, "onResponse: " + response_json);
                // 获取跳转的信息;
                Map<String, String> map = gson.fromJson(response_json, Map.class);
                // 进行界面的刷新操作;
                int result = Integer.parseInt(map.get("result"));
                // A non-zero result shows the server's msg in a save dialog, and the screen stays
                // open.
                if (result != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(WholesaleActivity.this, map.get("msg"), 2);
                        }
                    });
                } else {
                    Intent intent = new Intent(mContext, BrowseWholesaleOrderActivity.class);
                    Bundle bundle = new Bundle();
                    // Save actions (1 and 3) open the order list with activity_id 22, and commit
                    // actions (2 and 4) with 24. finish removes this screen, so Back does not
                    // return to an order that has already been sent.
                    if (type==1 || type==3){
                       bundle.putInt("activity_id",22);
                    }else {
                        bundle.putInt("activity_id",24);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    /**
     * Walks the styles in list order and each style's detail lines in order. For example, styles
     * holding 3 and 2 lines give 5 entities, with the first style's lines first.
     */
    private ArrayList<SaleDetailEntity> getSaleDetailEntities() {
        ArrayList<SaleDetailEntity> saleDetailEntities = new ArrayList<>();
        for (ProductWholesale productWholesale : productWholesaleList){
            for (ProductRetail productRetail : productWholesale.getSale_details()){
                saleDetailEntities.add(new SaleDetailEntity(productRetail));
            }
        }
        return saleDetailEntities;

    }

    private boolean checkCameraPermission() {
        // Runtime permissions exist only from API 23 on. Below that, the camera permission was
        // granted at install, so true is returned.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        {
            return true;
        }
    }

    private void start_scan() {
        // Starts the third-party scan screen with title bar style 1002 and the success sound off.
        // onActivityResult reads the scanned text under request code 16.
        ScanCodeConfig config = ScanCodeConfig.create(this);
        config.setStyle(1002)//设置扫码标题栏样式
                .setPlayAudio(false)//设置是否开启扫码成功后的"哔哔"声
                .buidler()
                .start(ScanCodeActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 16 is a scan, 100 the amount editor, 200 the customer picker and 300 the
        // stock search. Code 100 is also the camera permission code, but that arrives in
        // onRequestPermissionsResult, so the two do not clash.
        switch (requestCode){
            case 16:
                if ((resultCode == RESULT_OK) && (data != null)) {
                    Bundle bundle = data.getExtras();
                    //匹配键值
                    if (bundle != null) {
                        String barCode = bundle.getString("code");
                        // A scan without a "code" extra passes null to the lookup.
                        getProductByBarCodeScan(barCode);
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK){
                    // This local type is the editor's mode, 1 for add and 2 for modify, not the
                    // screen mode. A RESULT_OK reply must carry extras.
                    int type = data.getExtras().getInt("type");
                    Log.d(TAG, "onActivityResult: "+type);
                    String productWholesaleJson =  data.getExtras().getString("productWholesale");
                    ProductWholesale productWholesale = gson.fromJson(productWholesaleJson,ProductWholesale.class);
                    Log.d(TAG, "onActivityResult: "+productWholesale.toString());
                    // type==1表示添加，type==2表示修改，这样子会进行遍历;
                    int index = -1;
                    // In modify mode the style is replaced at its old position, so rows do not
                    // move. Example: editing S2 in [S1, S2, S3] gives [S1, S2', S3]. An add, or a
                    // modify with no matching style, appends to the end.
                    if (type==2){
                        for (int i=0;i<productWholesaleList.size();i++){
                            ProductWholesale productWholesale_list = productWholesaleList.get(i);
                            if (productWholesale_list.getStyle_number().equals(productWholesale.getStyle_number())){
                                index = i;
                                break;
                            }
                        }
                    }

                    if (index != -1){
                        productWholesaleList.remove(index);
                        productWholesaleList.add(index,productWholesale);
                    }else    {
                        productWholesaleList.add(productWholesale);
                    }
                    // Marks the order unsaved so cancel asks before leaving.
                    is_save = false;

                    // Totals are recomputed before the adapter refresh. setNewData with the same
                    // list instance redraws the rows.
                    sumSaleOrder();
                    productWholesaleAdapter.setNewData(productWholesaleList);
                }
                break;

            case 200:
                if (resultCode == RESULT_OK){
                    String customerEntityJson = data.getExtras().getString("customer");
                    CustomerEntity customer_entity  = gson.fromJson(customerEntityJson,CustomerEntity.class);
                    tv_customer_name.setText("客户名称："+ customer_entity.getName());
                    // Only the id goes into the order. The name is used just for the label.
                    this.saleOrderEntity.setCustomerId(customer_entity.getId());
                    is_save = false;
                    btn_save.setEnabled(true);
                }
                break;
            case 300:
                if (resultCode == RESULT_OK){
                    String wholeSaleList = data.getExtras().getString("wholeSaleList");
                    ArrayList<ProductWholesale> productWholesales = gson.fromJson(wholeSaleList,new TypeToken<ArrayList<ProductWholesale>>(){}.getType());
                    // 接受到库存总览界面传回来的东西如果和之前的列表有重复的东西的话，那么进行删除，然后进行添加；
                    if (productWholesaleList.size() == 0){
                        productWholesaleList.addAll(productWholesales);
                    }else {
                        // For each returned style, an existing entry with the same style number is
                        // removed and the new one is appended, so a replaced style moves to the
                        // end. Example: [S1, S2] merged with [S2', S4] gives [S1, S2', S4].
                        for (ProductWholesale productWholesale_new:productWholesales){
                            boolean flag = false;
                            for (ProductWholesale productWholesale_old : productWholesaleList){
                                if (productWholesale_new.getStyle_number().equals(productWholesale_old.getStyle_number())){
                                    // Removing inside the for-each is safe only because break
                                    // follows at once, before the iterator is used again.
                                    productWholesaleList.remove(productWholesale_old);
                                    productWholesaleList.add(productWholesale_new);
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag){
                                productWholesaleList.add(productWholesale_new);
                            }
                        }
                    }
                    is_save = false;

                    sumSaleOrder();
                    productWholesaleAdapter.setNewData(productWholesaleList);
                }
                break;
        }

    }

    /**
     * The typed or scanned code may match a barcode, a style number or both. The server returns
     * each match with its products as JSON strings, and each is converted into a style entry and
     * opened in the editor in add mode.
     */
    private void getProductByBarCodeScan(String bar_code) {
        Log.d(TAG, "getProductByBarCode: "+bar_code);
        String url = Config.baseURL+"/api/product/findAllProductByBarcodeV4";
        FormBody formBody = new FormBody.Builder()
                .add("barcode",bar_code)
                .add("shopid",Long.toString(shopPermissionItem_current.getShop_id()))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json_response = response.body().string();
                Log.d(TAG, "onResponse: "+json_response);
                Map<String,String> map = gson.fromJson(json_response,Map.class);
                int result = Integer.parseInt(map.get("result"));
                ProductWholesale productWholesale_barcode = null;
                ProductWholesale productWholesale_style = null;
                if (result==0){
                    ProductWithStyle productWithStyle_barcode = gson.fromJson(map.get("productWithStyle_barcode"),ProductWithStyle.class);
                    ArrayList<ProductEntity> productEntities_barcode = gson.fromJson(map.get("productEntities_barcode"),new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                    ProductWithStyle productWithStyle_style = gson.fromJson(map.get("productWithStyle_style"),ProductWithStyle.class);
                    ArrayList<ProductEntity> productEntities_style = gson.fromJson(map.get("productEntities_style"),new TypeToken<ArrayList<ProductEntity>>(){}.getType());

                    // Only a style match opens that style's entry in the editor. This branch and
                    // the next one run on the OkHttp thread.
                    if (productWithStyle_barcode==null && productWithStyle_style !=null){
                        productWholesale_style = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_style,productEntities_style);
                        modifyWholesaleAmount(productWholesale_style,1);
                    }

                    if(productWithStyle_barcode!=null && productWithStyle_style==null){
                        productWholesale_barcode = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_barcode,productEntities_barcode);
                        modifyWholesaleAmount(productWholesale_barcode,1);
                    }

                    // When the code matches both a barcode and a style, a dialog lets the user
                    // choose which one was meant. If neither matched, nothing happens at all.
                    if (productWithStyle_barcode!=null && productWithStyle_style!=null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder =new AlertDialog.Builder(mContext);
                                builder.setMessage("同时有款号和条码为" + bar_code+"的商品，请选择输入的是款号还是条码?");
                                builder.setTitle("选择查找的商品");
                                builder.setPositiveButton("条码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ProductWholesale productWholesale_barcode = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_barcode,productEntities_barcode);
                                        modifyWholesaleAmount(productWholesale_barcode,1);
                                    }
                                });

                                builder.setNegativeButton("款号", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        ProductWholesale productWholesale_style = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_style,productEntities_style);
                                        modifyWholesaleAmount(productWholesale_style,1);

                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }else if(result==1){
                    String msg = map.get("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Result 1 means nothing was found. The alert points the user to the
                            // selected shop, because the lookup is limited to it.
                            DlgWgt.showDialogAlert(mContext,"没有找到此商品，请确认选择的店铺是否正确！");
                        }
                    });

                }

            }
        });
    }

    /**
     * Opens the amount editor with the style as JSON and the mode (1 for add, 2 for modify). The
     * edited style comes back under request code 100.
     */
    private void modifyWholesaleAmount(ProductWholesale productWholesale,int type) {
        Intent intent = new Intent(mContext,ModifyWholesaleProductAmountActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productWholesale",gson.toJson(productWholesale));
        bundle.putInt("type",type);
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
    }

    /**
     * Adds up the item counts and line totals of all styles and writes them, with a discount of 0,
     * into the order and the summary label. Example: styles of 3 items for 150.00 and 2 items for
     * 80.00 give 5 items and 230.00. An empty list gives 0 items and 0.
     */
    private void sumSaleOrder(){
       BigDecimal sale_money = BigDecimal.valueOf(0.0);
       int sale_amount = 0;
       for (ProductWholesale productWholesale : productWholesaleList){
           sale_amount+= productWholesale.getSale_amount();
           sale_money = sale_money.add(productWholesale.getTotal_sale_price());
       }
       // The discount is reset to 0 every time, so the saved money is the plain sum of the style
       // totals.
       saleOrderEntity.setDiscountMoney(BigDecimal.valueOf(0));
       saleOrderEntity.setSaleAmount(sale_amount);
       saleOrderEntity.setSaleMoney(sale_money);
       tv_sale_order_total_money.setText("销售件数："+sale_amount+"件  销售金额："+ TypeChange.DecimalToString(sale_money)+"元");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 100 comes from the camera request in initButton. A grant starts the scan, and a
        // denial explains that scanning is not available.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++)
            {
                if (permissions[i].equals(Manifest.permission.CAMERA)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    start_scan();
                }

                if ((permissions[i].equals(Manifest.permission.CAMERA)
                        && grantResults[i] == PackageManager.PERMISSION_DENIED))
                {
                    DlgWgt.showDialogAlert(mContext,"扫描功能由于缺少权限无法使用！");
                }
            }
        }
    }

    /**
     * Returns a message for the first check that fails, in this order: missing order, empty shop
     * id text, no products. An empty string means all checks passed.
     */
    private String checkInput(){
        if (saleOrderEntity==null){
            return "订单状态异常，请重新输入！";
        }else if (TextUtils.isEmpty(saleOrderEntity.getShopId().toString())){
            return "请选择入库店铺！";
        }else if (productWholesaleList==null || productWholesaleList.size()==0){
            return "发货单没有商品！";
        }else {
            return "";
        }
    }

    /**
     * Leaves at once when nothing is unsaved; otherwise asks for confirmation first. is_save
     * starts true and becomes false after a shop or customer change or when products are added
     * or edited.
     */
    private void cancel(){
        if (is_save){
            finish();
        }else {
            DlgWgt.showDialogSave(this,"您当前没有保存订单，确认退出么？",2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, pairing the two calls.
        unregisterReceiver(printTaskStateReceiver);
    }

}
