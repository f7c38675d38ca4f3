/*
 * Drives one purchase order screen in three modes chosen from the launching extras: 0 builds a new
 * draft order, 1 edits an order whose status is 0 or 1, and 2 shows any other order read-only.
 * Setup loads the user's shops and, for existing orders, the order's style lines from the server;
 * a new order is created on the server as soon as a shop is picked, so the product screens can
 * receive its id. Lines live in productCreates, are shown through productToShowAdapter and are
 * totalled by sumPurchaseOrder into purchaseOrderEntity, which save (status 1) and commit (status
 * 2) post back. OkHttp callbacks run off the main thread and switch to it with runOnUiThread
 * before touching views.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.PurchaseOrderEntity;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.StyleAndNumber;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.newprint.LabelTempleNew2;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.purchase.ProductToShowAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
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

/**
 * Fields here are shared between click handlers, activity results and OkHttp callback threads;
 * purchaseOrderEntity and productCreates in particular are reassigned from callbacks.
 */
public class PurchaseOrderCreateActivity extends AppCompatActivity {
    MaterialToolbar mtb;
    private static final String TAG = "PurchaseOrderCreateActi";
    MaterialButton mb_create;
    MaterialButton mb_search;
    Button btn_save;
    Button btn_cancel;
    Button btn_commit;
    Button btn_print_order;
    Context mContext;
    Gson gson;
    Gson gson1;
    LabelTempleNew2 labelTempleNew2;
    ObjectMapper objectMapper;
    RecyclerView rv_product;

    /**
     * Lines shown in the list and summed into the order totals; after initData loads an existing
     * order this field points at the same list object as productCreates_server.
     */
    ArrayList<ProductCreate> productCreates; //传递给后台的信息
    /**
     * Filled from the getStyle response for an existing order, then handed over to productCreates
     * by reference.
     */
    ArrayList<ProductCreate> productCreates_server; //服务器上的发货单信息
    //业务逻辑
    int type = 0;

    /**
     * Set from the JSON returned by the supplier picker (request code 200); only its id is copied
     * into the order.
     */
    SupplierEntity supplierEntity;
    /**
     * Full shop records from get_shop, searched by shop id to find a shop's label template.
     */
    ArrayList<ShopEntity> shopEntities;
    /**
     * Shops the user may choose, in the order the shop dialog lists them; the dialog index maps
     * straight back into this list.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    /**
     * Shop the order belongs to; its id goes into a new order and its name and template go to the
     * product screens, so those buttons stay disabled until it is set.
     */
    ShopPermissionItem shopPermissionItem_current;

    //显示操作
    TextView tv_choose_supplier;
    TextView tv_choose_shop;

    TextView tv_shop_name;
    TextView tv_supplier_name;
    //发货单展示管理
    TextView tv_purchase_create_product_summary;
    /**
     * Parsed from the "browsePurchaseOrder" extra only when the order is not new; it supplies the
     * header names and the order entity.
     */
    BrowsePurchaseOrder browsePurchaseOrder;


    //进货单产品管理
    ProductToShowAdapter productToShowAdapter;
    //发货单信息
    PurchaseOrderEntity purchaseOrderEntity; //传递给web
    /**
     * True while nothing in the header has changed since load or save; choosing a shop or supplier
     * sets it false, and cancel asks before leaving while it is false.
     */
    boolean is_save = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_create);
        getSupportActionBar().hide();
        // Registration lets killMyself receive MyMessage events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        //初始化类实例
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // gson1 adds a Timestamp adapter and is used for every purchaseOrderEntity sent or read,
        // while gson handles the other payloads.
        gson1 = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        objectMapper = new ObjectMapper();
        mContext = PurchaseOrderCreateActivity.this;
        //初始化数据结构
        productCreates_server = new ArrayList<>();
        productCreates = new ArrayList<>();
        shopPermissionItems = new ArrayList<>();
        // Placeholder template until a shop lookup replaces it with that shop's own label
        // template.
        labelTempleNew2 = new LabelTempleNew2();
        shopEntities = new ArrayList<>();
        // Order matters: buttons and toolbar must exist before getType starts getAllShop, whose
        // callback enables them; type must be known before initRv passes it to the adapter; and
        // initTV must run before initData writes the header views.
        initButton();
        getType();
        initTV();
        initRv();
        initData();
        // Runs last because it reads type and needs every button and the toolbar already found.
        setButtonStatus(type);
    }
    /**
     * Mode 0 keeps the layout defaults; mode 1 only retitles the toolbar; mode 2 also disables
     * every editing control and relabels the cancel button as a plain confirm.
     */
    private void setButtonStatus(int type) {
        if(type==1){
            mtb.setTitle("修改进货单");
        }
        if(type==2){
            mtb.setTitle("查看进货单");
            mb_create.setEnabled(false);
            mb_search.setEnabled(false);
            btn_commit.setEnabled(false);
            btn_save.setEnabled(false);
            btn_commit.setEnabled(false);
            btn_cancel.setText("确定");
            tv_choose_supplier.setEnabled(false);
            tv_choose_shop.setEnabled(false);
        }
    }

    /**
     * Fresh lists are made here for every mode, but only modes 1 and 2 load lines; a new order
     * starts empty and gains lines through activity results.
     */
    private void initData(){
        productCreates = new ArrayList<>();
        productCreates_server = new ArrayList<>();
        if (type == 1 || type == 2) {
            tv_shop_name.setText("入库店铺："+browsePurchaseOrder.getShop_name());
            // An order without a supplier name still shows the bare label rather than a "null"
            // text.
            tv_supplier_name.setText(!TextUtils.isEmpty(browsePurchaseOrder.getSupplier_name())? "供应商："+browsePurchaseOrder.getSupplier_name():"供应商：");
            // The order id from purchaseOrderEntity selects which order's style lines the server
            // returns.
            String url = Config.baseURL+"/api/purchaseOrder/getStyle";
            FormBody body = new FormBody.Builder()
                    .add("purchaseOrderID",purchaseOrderEntity.getPurchaseOrderId().toString())
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("jwtToken", MySharePreference.getToken())
                    .post(body)
                    .url(url).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: "+result);
                    // The body is expected to be a JSON array of StyleAndNumber, each carrying a
                    // style and its quantity.
                    ArrayList<StyleAndNumber> styleAndNumberArrayList = gson.fromJson(result, new TypeToken<ArrayList<StyleAndNumber>>() {
                    }.getType());
                    for(StyleAndNumber styleAndNumber:styleAndNumberArrayList){
                        ProductCreate productCreate = new ProductCreate();
                        ArrayList<ProductPictureToShow> productPictureToShows = new ArrayList<>();
                        productCreate.setStyleEntity(styleAndNumber.getStyleEntity());
                        productCreate.setNumber(styleAndNumber.getNumber());
                        // Each stored picture string becomes a display entry with the same fixed
                        // flags, so every loaded picture is treated alike by the adapter.
                        for(String picture : styleAndNumber.getStyleEntity().getPictures()){
                            productPictureToShows.add(new ProductPictureToShow(false,true,picture,"",false));
                        }
                        productCreate.setProductPictureToShows(productPictureToShows);
                        // The buhuo value copied here later decides which editor the modify button
                        // opens, 1 or 2.
                        productCreate.setBuhuo(styleAndNumber.getBuhuo());
                        productCreates_server.add(productCreate);
                    }
                    // Both fields now refer to one list, so later edits to productCreates are also
                    // seen through productCreates_server.
                    productCreates = productCreates_server;
                    // sumPurchaseOrder writes to a TextView and the adapter, so it must run on the
                    // main thread rather than in this OkHttp callback.
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sumPurchaseOrder();
                        }
                    });
                }
            });
        }
    }
    /**
     * The response map holds "shops" and "shopEntities" as JSON strings, so each is decoded in a
     * second step into its own list.
     */
    private void getAllShop() {
        String url = Config.baseURL+"/api/user/get_shop";
        FormBody body = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(body)
                .url(url)
                //传递jwt中的token
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Map resultMap = gson.fromJson(result,Map.class);
                shopPermissionItems = gson.fromJson((String) resultMap.get("shops"),
                        new TypeToken<ArrayList<ShopPermissionItem>>() {
                        }.getType());
                shopEntities = gson.fromJson((String) resultMap.get("shopEntities"),
                        new TypeToken<ArrayList<ShopEntity>>() {
                        }.getType());
                // For an existing order the shop is not chosen but looked up: the shop entity
                // whose id equals the order's shop id supplies the template and a minimal
                // current-shop item holding only id and name.
                if(type != 0){//如果是修改或查看发货单
                    for(ShopEntity shopEntity: shopEntities){
                        if(shopEntity.getShopId().equals(purchaseOrderEntity.getShopId())){
                            labelTempleNew2 = shopEntity.getLabelTemplate();
                            shopPermissionItem_current = new ShopPermissionItem();
                            shopPermissionItem_current.setShop_id(shopEntity.getShopId());
                            shopPermissionItem_current.setShop_name(shopEntity.getShopName());
                            PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mb_create.setEnabled(true);
                                    mb_search.setEnabled(true);
                                }
                            });
                            // Stops at the first matching shop; if none matches,
                            // shopPermissionItem_current stays null and the add and search buttons
                            // stay disabled.
                            break;
                        }
                    }
                }else {//如果是新的发货单
                    // With no permitted shops nothing is selected and no order is created, leaving
                    // the add and search buttons disabled.
                    if (shopPermissionItems != null && shopPermissionItems.size() != 0) {
                        boolean flag = false;
                        // Selection rule: a single shop is taken as is; otherwise the first one
                        // flagged default wins, and with none flagged the first in the list is
                        // used. For example, three shops with only the second flagged default
                        // select the second.
                        if (shopPermissionItems.size() == 1) {
                            shopPermissionItem_current = shopPermissionItems.get(0);
                        } else {
                            for (ShopPermissionItem shopPermissionItem : shopPermissionItems) {
                                if (shopPermissionItem.isDefault()) {
                                    shopPermissionItem_current = shopPermissionItem;
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                shopPermissionItem_current = shopPermissionItems.get(0);
                            }
                        }
                        // Both calls need shopPermissionItem_current, so they follow the
                        // selection; createPurchaseOrder then sends a new status-0 order for that
                        // shop.
                        getLabelTemplate();
                        createPurchaseOrder();
                        PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_shop_name.setText("入库店铺：" + shopPermissionItem_current.getShop_name());
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Scans every shop without stopping, so with repeated ids the last match wins; with no match
     * the previous template is kept.
     */
    private void getLabelTemplate() {
        for (ShopEntity shopEntity:shopEntities){
            if(shopEntity.getShopId().equals(shopPermissionItem_current.getShop_id())){
                labelTempleNew2 = shopEntity.getLabelTemplate();
                Log.d(TAG, "getLabelTemplate: "+labelTempleNew2);
            }
        }
    }
    /**
     * Decides the mode from the "isNewCreated" extra; for existing orders a status of 0 or 1 gives
     * edit mode 1 and any other status gives view mode 2.
     */
    private void getType(){
        boolean isNewCreated = getIntent().getExtras().getBoolean("isNewCreated");
        // The shop request goes out for every mode; its callback branches on type when the
        // response arrives.
        getAllShop();
        if(isNewCreated){//新建进货单
            type = 0;
        }else{//修改或查看进货单
            // Reset to true because a loaded order starts with no unsaved header changes.
            is_save = true;
            browsePurchaseOrder = gson.fromJson(getIntent().getExtras().getString("browsePurchaseOrder"),BrowsePurchaseOrder.class);
            purchaseOrderEntity = browsePurchaseOrder.getPurchaseOrderEntity();
            if(purchaseOrderEntity.getStatus()==1 || purchaseOrderEntity.getStatus() == 0){//修改进货单
                type = 1;
            }else{//查看进货单
                type = 2;
            }
        }
    }
    /**
     * Wires the two choose labels to their pickers and finds the header views that initData and
     * the callbacks write.
     */
    private void initTV(){
        tv_purchase_create_product_summary = findViewById(R.id.tv_purchase_create_product_summary);
        tv_purchase_create_product_summary.setText("");
        tv_choose_supplier = findViewById(R.id.tv_choose_supplier);
        tv_choose_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_supplier();
            }
        });
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_supplier_name = findViewById(R.id.tv_supplier_name);
    }
    /**
     * Opens the supplier browser for request code 200; the chosen supplier comes back through
     * onActivityResult.
     */
    private void choose_supplier() {
        Intent intent = new Intent(PurchaseOrderCreateActivity.this,BrowseSupplierActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id", 921);
        intent.putExtras(bundle);
        startActivityForResult(intent,200);
    }
    private void choose_shop(){
        // Without loaded shops there is nothing to list, so the tap is ignored.
        if (shopPermissionItems == null || shopPermissionItems.size() == 0) {
            return;
        }
        // Labels are built in list order so the dialog's which index maps directly back into
        // shopPermissionItems.
        final CharSequence[] items = new CharSequence[shopPermissionItems.size()];
        for(int i = 0; i < shopPermissionItems.size(); i++){
            items[i] = shopPermissionItems.get(i).getShop_name(); //获取用户可以管理的店铺
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shopPermissionItem_current = shopPermissionItems.get(which);//选择店铺
                // The template must follow the newly chosen shop because it is passed on to the
                // product screens.
                getLabelTemplate();
                tv_shop_name.setText("入库店铺："+shopPermissionItem_current.getShop_name());
                // Only the shop id is written to the order; the change stays local until save or
                // commit posts it.
                purchaseOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                Log.d(TAG, "onClick: "+purchaseOrderEntity.toString());
                // Marks the header as changed so cancel asks before leaving and save or commit
                // become available.
                is_save = false;
                btn_save.setEnabled(true);
                btn_commit.setEnabled(true);
            }
        });
        builder.show();
    }
    /**
     * Builds the product list with a summary header view; prices are shown only when the user's
     * cost permission is not 0.
     */
    private void initRv(){
        rv_product = findViewById(R.id.rv_product);
        boolean isShowPrice = AllUserPermissionItem.getInstance().getCost_permission()!=0;
        // Starts with no data; sumPurchaseOrder later supplies productCreates through setNewData.
        productToShowAdapter = new ProductToShowAdapter(R.layout.item_product, null, mContext, type,isShowPrice);
        View item_summary = LayoutInflater.from(mContext).inflate(R.layout.item_single_textview,null);
        productToShowAdapter.addHeaderView(item_summary);
        productToShowAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.btn_delete:
                        // A line whose style has no id is removed locally at once; one with an id
                        // exists on the server and is deleted there only after confirmation.
                        if(productCreates.get(position).getStyleEntity().getStyleId() == null){
                            productCreates.remove(position);
                            productToShowAdapter.notifyItemRemoved(position);
                        }else{
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setTitle("删除商品");
                            alertDialog.setMessage("删除商品将马上同步到服务器，请确认是否删除？");
                            alertDialog.setNegativeButton("不删了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String url = Config.baseURL + "/api/purchaseOrder/deletePurchaseProduct";
                                    // The server identifies the line by the style id sent as
                                    // articleID together with this order's id.
                                    FormBody body = new FormBody.Builder()
                                            .add("articleID",productCreates.get(position).getStyleEntity().getStyleId().toString())
                                            .add("purchaseOrderId",purchaseOrderEntity.getPurchaseOrderId().toString())
                                            .build();
                                    OkHttpClient client = new OkHttpClient.Builder().build();
                                    Request request = new Request.Builder()
                                            .addHeader("jwtToken", MySharePreference.getToken())
                                            .post(body)
                                            .url(url).build();
                                    Call call = client.newCall(request);
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            String result = response.body().string();
                                            Map resultMap = gson.fromJson(result, Map.class);
                                            // The "result" field arrives as a string; 0 means
                                            // success, and any other value shows the server's
                                            // "msg".
                                            int result_int = Integer.parseInt((String) resultMap.get("result"));
                                            PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(result_int==0){
                                                        // Removal happens only after the server confirms,
                                                        // then sumPurchaseOrder recomputes totals and
                                                        // refreshes the adapter from the shortened list.
                                                        productCreates.remove(position);
                                                        productToShowAdapter.notifyItemRemoved(position);
                                                        sumPurchaseOrder();
                                                    }else {
                                                        DlgWgt.showDialogSave(PurchaseOrderCreateActivity.this,(String)resultMap.get("msg"),2);
                                                    }
                                                }
                                            });

                                        }
                                    });
                                }
                            });
                            alertDialog.show();

                        }

                        break;
                    // The line's buhuo value picks the editor: 1 opens CreateGoodsActivity for
                    // request 100, 2 opens CreateGoodsActivityRe for request 300, and any other
                    // value opens nothing.
                    case R.id.btn_modify:
                        ProductCreate productCreate = productCreates.get(position);
                        if(productCreate.getBuhuo()==1){
                            Intent intent = new Intent(PurchaseOrderCreateActivity.this, CreateGoodsActivity.class);
                            Bundle bundle = new Bundle();
                            // Editors receive 2 while the order status is 0 or 1 and 3 otherwise.
                            if(purchaseOrderEntity.getStatus()==1 || purchaseOrderEntity.getStatus() == 0){
                                bundle.putInt("type",2);//一件一件修改
                            }else {
                                bundle.putInt("type",3);
                            }
                            // The two editors expect different extra keys: this one reads
                            // "product", "LabelTemplate" and a long order id, the other
                            // "productCreate", "labelTemplate" and the id as a string.
                            bundle.putString("product",gson.toJson(productCreates.get(position)));
                            bundle.putLong("purchaseOrderId",purchaseOrderEntity.getPurchaseOrderId());
                            bundle.putString("LabelTemplate",gson.toJson(labelTempleNew2));
                            bundle.putString("shopName",shopPermissionItem_current.getShop_name());
                            intent.putExtras(bundle);
                            startActivityForResult(intent,100);
                        }else if(productCreate.getBuhuo()==2){
                            Intent intent = new Intent(PurchaseOrderCreateActivity.this, CreateGoodsActivityRe.class);
                            Bundle bundle = new Bundle();
                            if(purchaseOrderEntity.getStatus()==1 || purchaseOrderEntity.getStatus() == 0){
                                bundle.putInt("type",2);//一件一件修改
                            }else {
                                bundle.putInt("type",3);
                            }
                            bundle.putString("productCreate",gson.toJson(productCreate));
                            bundle.putString("purchaseOrderId",purchaseOrderEntity.getPurchaseOrderId().toString());
                            bundle.putString("labelTemplate",gson.toJson(labelTempleNew2));
                            bundle.putString("shopName",shopPermissionItem_current.getShop_name());
                            intent.putExtras(bundle);
                            startActivityForResult(intent,300);
                        }
                        break;
                }
            }
        });
        rv_product.setAdapter(productToShowAdapter);
        rv_product.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }
    /**
     * Finds the toolbar and buttons and attaches handlers; toolbar navigation and the cancel
     * button both go through cancel.
     */
    private void initButton(){
        mtb = findViewById(R.id.mtb_purchase_create);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(); //取消则把当前进货单作废
            }
        });
        mb_create = findViewById(R.id.btn_create);
        mb_search = findViewById(R.id.btn_search);
        // Add and search need an order id and a current shop, so they stay disabled until
        // createPurchaseOrder succeeds or getAllShop finds the existing order's shop.
        mb_create.setEnabled(false);
        mb_search.setEnabled(false);
        mb_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到新建单款页面
                Intent intent = new Intent(PurchaseOrderCreateActivity.this, CreateGoodsActivity.class);
                // Editor type 0 marks a new line; its result returns through request 100 and is
                // appended in onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putInt("type",0);//一件一件添加
                bundle.putLong("purchaseOrderId",purchaseOrderEntity.getPurchaseOrderId());
                bundle.putString("shopName",shopPermissionItem_current.getShop_name());
                bundle.putString("LabelTemplate",gson.toJson(labelTempleNew2));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
        mb_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stock category screen with the same order id, shop name and template
                // that the add button passes.
                Intent intent = new Intent(PurchaseOrderCreateActivity.this, SupplierStockCategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",0);
                bundle.putLong("purchaseOrderId",purchaseOrderEntity.getPurchaseOrderId());
                bundle.putString("shopName",shopPermissionItem_current.getShop_name());
                bundle.putString("LabelTemplate",gson.toJson(labelTempleNew2));
                intent.putExtras(bundle);
                startActivityForResult(intent, 500);
            }
        });
        btn_save = findViewById(R.id.btn_save);
        // is_save is still true here, so save starts disabled until the header changes.
        btn_save.setEnabled(!is_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled before the upload to block repeated taps;
                // uploadPurchaseOrder re-enables them if validation fails.
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                // Saving stores the order with status 1, committing with status 2.
                uploadPurchaseOrder(1);
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                uploadPurchaseOrder(2);
            }
        });
        btn_print_order = findViewById(R.id.btn_print);
        btn_print_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The print button is hidden, so its empty handler is never reached through the UI.
        btn_print_order.setVisibility(View.GONE);
    }
    /**
     * Three outcomes: no order, or an order that is not a status-0 draft, closes at once when
     * saved and otherwise asks first; a draft with no items is deleted straight away; a draft with
     * items is deleted only after the user confirms. For example, a draft holding 3 pieces shows
     * the dialog, and confirming deletes it and closes the screen.
     */
    private void cancel(){
        if(purchaseOrderEntity == null || purchaseOrderEntity.getStatus() != 0){
            if(is_save){
                finish();
            }else {
                DlgWgt.showDialogSave(this,"订单没有保存，确认退出？",2);
            }
        }else {
            // purchaseAmount is the piece count that sumPurchaseOrder writes, so 0 means no pieces
            // have been totalled into the order.
            if(purchaseOrderEntity.getPurchaseAmount().equals(0)){//如果订单中没有产品直接删除
                deletePurchaseOrder();
            }else {//如果含有产品，需要二次确认
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("订单没有保存");
                builder.setMessage("订单没有保存，确认退出？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePurchaseOrder();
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
        }
    }
    /**
     * Sends the whole order as JSON and closes the screen once the request ends, whether it
     * succeeded or failed and whatever the response says.
     */
    private void deletePurchaseOrder(){
        String url = Config.baseURL + "/api/purchaseOrder/deletePurchaseOrder";
        FormBody body = new FormBody.Builder()
                .add("purchaseOrder", gson1.toJson(purchaseOrderEntity))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(body)
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                finish();
            }
        });
    }

    /**
     * 保存进货单，到服务器
     */
    private void uploadPurchaseOrder(int type){
        // The parameter shadows the type field: here it is the status to store, 1 for save and 2
        // for commit. Validation failure shows the message and re-enables the buttons without
        // sending anything.
        String prompt = checkInput();
        if(!TextUtils.isEmpty(prompt)){
            DlgWgt.showDialogAlert(mContext,prompt);
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            return;
        }
        // Status is set before serialising so the posted JSON already carries the new value.
        purchaseOrderEntity.setStatus(type);
        String url = Config.baseURL+"/api/purchaseOrder/updatePurchaseOrder";
        FormBody body = new FormBody.Builder()
                .add("purchaseOrder", gson1.toJson(purchaseOrderEntity))
                .add("type",Integer.toString(type))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(body)
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                Map resultMap = gson1.fromJson(result,Map.class);
                int result_int = Integer.parseInt((String) resultMap.get("result"));
                //无论结果如何，SharedPreference中都需要清空
                MySharePreference.saveTmpPurchaseOrderId(0L);
                if(result_int!=0){
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(PurchaseOrderCreateActivity.this,
                                    (String) resultMap.get("msg"),2);
                        }
                    });
                }else {
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both outcomes open the order list with a different activity_id and
                            // then close this screen.
                            if(type==1){
                                btn_save.setEnabled(true);
                                btn_commit.setEnabled(true);
                                Intent intent1 = new Intent(PurchaseOrderCreateActivity.this, BrowsePurchaseOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("activity_id",12);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                PurchaseOrderCreateActivity.this.finish();
                            }else {
                                Intent intent1 = new Intent(PurchaseOrderCreateActivity.this, BrowsePurchaseOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("activity_id",14);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                PurchaseOrderCreateActivity.this.finish();
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * 新建进货单，保存到服务器
     */
    private void createPurchaseOrder(){
        // A fresh status-0 entity holding only the shop id is sent; the server's reply replaces
        // it, supplying the order id that the add, search and delete calls need.
        purchaseOrderEntity = new PurchaseOrderEntity();
        purchaseOrderEntity.setStatus(0);
        purchaseOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
        String url = Config.baseURL+"/api/purchaseOrder/createPurchaseOrder";
        FormBody body = new FormBody.Builder()
                .add("purchaseOrder",gson1.toJson(purchaseOrderEntity))
                .add("type",Integer.toString(0))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(body)
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Map resultMap = gson1.fromJson(result,Map.class);
                int result_int = Integer.parseInt((String) resultMap.get("result"));
                if(result_int!=0){
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(PurchaseOrderCreateActivity.this,
                                    (String) resultMap.get("msg"),2);
                        }
                    });
                }else {
                    // The order is replaced on the callback thread, before the buttons that read
                    // its id are enabled on the main thread.
                    purchaseOrderEntity = gson1.fromJson((String) resultMap.get("purchaseOrderEntity"),
                            PurchaseOrderEntity.class);
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mb_create.setEnabled(true);
                            mb_search.setEnabled(true);
                        }
                    });
                    // The new id is also saved as the temporary order id, which
                    // uploadPurchaseOrder later resets to 0.
                    MySharePreference.saveTmpPurchaseOrderId(purchaseOrderEntity.getPurchaseOrderId());
                }
            }
        });
    }
    /**
     * Posts the order with the given status and replaces purchaseOrderEntity with the server's
     * copy; the replacement happens even when result is not 0, after the message is shown. This
     * local gson1 has the same settings as the field it hides.
     */
    private void refreshPurchaseOrder(int type){
        /**
         * 刷新服务器上的进货单
         */
        Gson gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        purchaseOrderEntity.setStatus(type);
        String url = Config.baseURL+"/api/purchaseOrder/getPurchaseOrder";
        FormBody body = new FormBody.Builder()
                .add("purchaseOrder",gson1.toJson(purchaseOrderEntity))
                .add("type",Integer.toString(type))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(body)
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Map resultMap = gson1.fromJson(result,Map.class);
                int result_int = Integer.parseInt((String) resultMap.get("result"));
                if(result_int!=0){
                    DlgWgt.showDialogAlert(mContext,(String) resultMap.get("msg"));
                }
                purchaseOrderEntity = gson1.fromJson((String) resultMap.get("purchaseOrderEntity"),
                        PurchaseOrderEntity.class);
            }
        });

    }

    /**
     * Handles the supplier picker (200) and both product editors (100, 300); other request codes
     * and non-OK results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 200:
                if(resultCode == RESULT_OK){
                    String supplierEntity_tmp =  data.getExtras().getString("supplier");
                    supplierEntity = gson.fromJson(supplierEntity_tmp,SupplierEntity.class);
                    // Only the supplier id goes into the order; the name is shown in the header.
                    purchaseOrderEntity.setSupplierId(supplierEntity.getId());
                    PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_supplier_name.setText("供应商："+supplierEntity.getName());
                            // Marks the header as changed so cancel will ask before leaving.
                            is_save = false;
                            btn_save.setEnabled(true);
                            btn_commit.setEnabled(true);
                        }
                    });
                }
                break;
            // Both editors return "productCreate" and a "type" extra; type 0 means a new line,
            // anything else means an existing line changed on the server.
            case 100://因为添加进货单和修改进货单是一样的，唯一的区别就是type，因此直接整合
            case 300://补货商品的修改也要给变更一下
                if(resultCode == RESULT_OK){
                    String productCreate_str = data.getExtras().getString("productCreate");
                    ProductCreate productCreate = gson.fromJson(productCreate_str, ProductCreate.class);
                    // This local type is the editor's returned mode, not the screen's mode field.
                    int type = data.getExtras().getInt("type");
                    Log.d(TAG, "onActivityResult: "+type);
                    if(type == 0 && purchaseOrderEntity.getStatus() == 0){//如果是新建进货单
                        btn_commit.setEnabled(true);
                    }else{
                        btn_commit.setEnabled(true);
                    }
                    if(type == 0){//新建单个
                        // The contains and remove calls depend on ProductCreate's equals; a line
                        // equal to the returned one is dropped and the returned one appended at
                        // the end.
                        if(productCreates.contains(productCreate))
                            productCreates.remove(productCreate);
                        productCreates.add(productCreate); //把新添加的货物丢到未提交中
                        sumPurchaseOrder(); //给所有的货物进行汇总
                    }else {//修改已有商品，从服务器重新获取该款
                        // For a modified line the server copy is fetched by style id and order id,
                        // so quantities come from the server rather than from the returned object.
                        Long styleId = productCreate.getStyleEntity().getStyleId();
                        String url = Config.baseURL+"/api/purchaseOrder/getStyleAndNumberByStyleId";
                        FormBody body = new FormBody.Builder()
                                .add("styleId",Long.toString(styleId))
                                .add("purchaseOrderID",purchaseOrderEntity.getPurchaseOrderId().toString())
                                .build();
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .addHeader("jwtToken", MySharePreference.getToken())
                                .post(body)
                                .url(url).build();
                        Call call = okHttpClient.newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Map resultMap = gson.fromJson(response.body().string(), Map.class);
                                StyleAndNumber styleAndNumber = gson.fromJson((String) resultMap.get("styleAndNumber"), StyleAndNumber.class);
                                ProductCreate productCreate1 = new ProductCreate();
                                productCreate1.setStyleAndNumber(styleAndNumber);
                                // buhuo is taken from the returned line, keeping this line's
                                // choice of editor for the modify button.
                                productCreate1.setBuhuo(productCreate.getBuhuo());
                                ArrayList<ProductPictureToShow> productPictureToShows = new ArrayList<>();
                                for(String picture: styleAndNumber.getStyleEntity().getPictures()){
                                    productPictureToShows.add(new ProductPictureToShow(false,true,picture,"",false));
                                }
                                productCreate1.setProductPictureToShows(productPictureToShows);
                                //遍历productCreates寻找是否已经有此款
                                int position = -1;
                                // Lines are matched by style number; a match is replaced in place
                                // so list order is kept, and no match appends the line.
                                for(int i = 0; i < productCreates.size(); i ++){
                                    if(productCreates.get(i).getStyleEntity().getStyle_number().equals(productCreate1.getStyleEntity().getStyle_number())){
                                        position = i;
                                        break;
                                    }
                                }
                                if(position!=-1){
                                    productCreates.remove(position);
                                    productCreates.add(position,productCreate1);
                                }else{
                                    productCreates.add(productCreate1);
                                }
                                PurchaseOrderCreateActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Totals are recomputed first, then refreshPurchaseOrder
                                        // posts the order with status 1 and takes the server's
                                        // copy.
                                        sumPurchaseOrder(); //因为这块是主线程，否则出错。。。
                                        refreshPurchaseOrder(1);
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Sums cost price times quantity and the quantities over all lines. For example, lines at
     * 12.50 × 4 and 8.00 × 2 give 50.00 + 16.00, so "66.00" and 6 pieces; the cost is hidden in
     * the text when cost permission is 0 but is still stored in the order.
     */
    private void sumPurchaseOrder(){
        BigDecimal cost = BigDecimal.valueOf(0.0);
        int number = 0;
        for(ProductCreate productCreate:productCreates){
            // BigDecimal keeps the money sum exact; each line's quantity is converted before
            // multiplying.
            cost = cost.add(productCreate.getStyleEntity().getCostPrice().multiply(BigDecimal.valueOf(productCreate.getNumber())));
            number += productCreate.getNumber();
        }
        if(AllUserPermissionItem.getInstance().getCost_permission() == 0){//如果没有成本权限
            tv_purchase_create_product_summary.setText("总计："+number+"件  ****元");
        }else {
            tv_purchase_create_product_summary.setText("总计："+number+"件  "+cost+"元");
        }
        // These totals are what cancel reads as purchaseAmount and what save or commit send.
        purchaseOrderEntity.setPurchaseAmount(number);
        purchaseOrderEntity.setPurchaseCost(cost);
        // The adapter is handed productCreates again after every recompute, so the list and the
        // totals shown stay in step.
        productToShowAdapter.setNewData(productCreates);
        productToShowAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order and the first failure's message is returned; an empty string means the
     * order may be sent, as callers test with TextUtils.isEmpty.
     */
    private String checkInput(){
        if (purchaseOrderEntity == null){
            return "订单状态异常，请重新输入！";
        }else if(purchaseOrderEntity.getShopId() == null){
            return "请选择入库店铺！";
        }else if(productCreates == null || productCreates.size()==0){
            return "发货单没有商品！";
        }
        return "";
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // cancel() finishes the screen itself, after the confirmation where the order is unsaved.
        cancel();
    }

    /**
     * Runs on the main thread and closes the screen only for message type 5; other types are just
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killMyself(MyMessage eventMessage){
        int eventMessage_int = eventMessage.getMessageType();
        Log.d(TAG, "eventStickyMessage: should finish"+eventMessage_int);
        if(eventMessage_int == 5){
            Log.d(TAG, "eventStickyMessage: finish");
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: 进货单页面退出");
        // Removes every sticky event on the default bus, not only this screen's, before
        // unregistering.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        // cancel runs again here, so a status-0 draft with no items is still sent for deletion
        // however the screen ends.
        cancel();
    }
}
