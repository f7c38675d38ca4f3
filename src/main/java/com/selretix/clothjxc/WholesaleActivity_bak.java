/*
 * Builds, edits or shows a wholesale order. A barcode or style number, scanned or typed, is looked
 * up on the server; the result opens ChooseWholeSaleProductActivity to pick amounts, and the group
 * that comes back is merged into productWholesaleList, which backs the adapter and which
 * sumSaleOrder totals into saleOrderEntity. onCreate must run initTV before getType, because
 * getType writes the shop and customer labels, and getType before initRV and initData, because
 * both read type. Save and commit post the order header and its flattened detail lines with a code
 * from 1 to 4, then open the order list and finish. Network replies arrive on OkHttp background
 * threads, and label, list and dialog updates are moved back with runOnUiThread.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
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

public class WholesaleActivity_bak extends AppCompatActivity {
    private static final String TAG = "WholesaleActivity";
    Context mContext;
    /**
     * gson handles request fields and parses replies; gson1, with its Timestamp adapter and
     * millisecond date format, is used only to serialize the order header and detail lines in
     * uploadRetailOrder.
     */
    Gson gson,gson1;
    /**
     * Each entry groups the retail lines of one style, read through getSale_details; sumSaleOrder,
     * getSaleDetailEntities and the adapter all work from this list, and getSailDetail replaces
     * the whole reference with a newly built list.
     */
    List<ProductWholesale> productWholesaleList;
    ProductWholesaleAdapter productWholesaleAdapter;
    MaterialButton mb_scan, mb_input; //扫描按钮和输入商品按钮
    MaterialToolbar mtb;
    RecyclerView rv_product_list;
    Button btn_print,btn_save,btn_cancel,btn_commit;
    /**
     * Starts blank for a new order; when browsing, getType swaps in the entity from
     * browseSaleOrder, so later shop, customer and total setters change the loaded order before it
     * is uploaded again.
     */
    SaleOrderEntity saleOrderEntity;
    TextView tv_sale_order_total_money;
    TextView tv_shop_name,tv_choose_shop,  //销售店铺，店铺名称和选择对应的店铺
            tv_customer_name,tv_choose_customer; //客户名称和对应的文字标记
    /**
     * Starts true, so a new order can be left without a prompt. Choosing a shop or a customer, or
     * adding or editing products, sets it to false; deleting products does not.
     */
    boolean is_save = true; //是否保存过
    /**
     * Save and commit treat 1 and 2 as a new order and every other value as an existing one.
     */
    int type; //页面类型：1新建，3和4为浏览已有的发货单，4时不可编辑
    /**
     * Filled only by getShop, which initData calls only for type 1, so while browsing an existing
     * order this list stays empty and choose_shop returns at once.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    /**
     * Its shop id is sent with every barcode lookup; it starts as an empty item and is filled
     * either by getShop's choice or by getType from the browsed order.
     */
    ShopPermissionItem shopPermissionItem_current;
    /**
     * Registered for the "printTask" action in onCreate and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    PrintTaskStateReceiver printTaskStateReceiver;
    /**
     * Set only in getType's browse branch; newPrint refuses to run while it is null, so a new,
     * unsaved order cannot be printed.
     */
    BrowseSaleOrder browseSaleOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale);
        // The layout brings its own MaterialToolbar, so the default action bar is hidden to avoid
        // showing two bars.
        getSupportActionBar().hide();
        Log.d(TAG, "onCreate: ");
        mContext = this;
        mtb = findViewById(R.id.mtb_create_wholesale);
        // Toolbar back goes through cancel so unsaved changes trigger the same prompt as the
        // cancel button.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // These defaults must exist before getType runs, since getType fills
        // shopPermissionItem_current and may replace saleOrderEntity.
        saleOrderEntity = new SaleOrderEntity();
        shopPermissionItems = new ArrayList<>();
        shopPermissionItem_current = new ShopPermissionItem();
        gson = new Gson();
        gson1=new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")//format to json
                .create();
        // The order matters: initButton and initTV find the views that getType and setWgtDisable
        // touch, initRV needs type for the adapter, and initData reads type to decide what to
        // load.
        initButton();
        initTV();
        getType();
        initRV();
        initData();
        //初始化打印广播接收器
        IntentFilter intentFilter = new IntentFilter("printTask");
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext,this);
        registerReceiver(printTaskStateReceiver, intentFilter);
    }

    /**
     * Finds the total, shop and customer labels; the two "choose" labels open the shop picker and
     * the customer browser.
     */
    private void initTV() {
        tv_sale_order_total_money = findViewById(R.id.tv_sale_order_total_money);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_choose_customer = findViewById(R.id.tv_choose_customer);
        tv_choose_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_customer();
            }
        });
    }

    /**
     * The chosen customer comes back in onActivityResult under request code 200, where its JSON is
     * parsed and its id is set on the order.
     */
    private void choose_customer() {
        Intent intent = new Intent(mContext, BrowseCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id", 911);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);
    }

    private void choose_shop() {
        Log.d(TAG, "choose_shop: 进来了");
        // Returns silently before getShop has answered, when the server gave no shops, or while
        // browsing an existing order, since the list is then never loaded.
        if(shopPermissionItems==null||shopPermissionItems.size()==0){
            return;
        }
        // Dialog rows are built in list order, so the clicked index "which" maps straight back to
        // shopPermissionItems.
        CharSequence[] shops = new CharSequence[shopPermissionItems.size()];
        for (int i = 0; i < shopPermissionItems.size(); i++) {
            shops[i] = shopPermissionItems.get(i).getShop_name();
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(shops, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shopPermissionItem_current = shopPermissionItems.get(which);
                tv_shop_name.setText("销售店铺：" + shopPermissionItem_current.getShop_name());
                saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                is_save = false;
                btn_save.setEnabled(true); //保存按钮可按
                // Clearing the lines is needed because every product line was looked up with the
                // previous shop's id; totals are then recomputed to zero.
                productWholesaleList.clear();
                productWholesaleAdapter.notifyDataSetChanged();
                productWholesaleAdapter.setNewData(productWholesaleList);
                sumSaleOrder(); //统计销售单信息
            }
        });
        builder.show();
    }

    /**
     * 初始化批发列表
     */
    private void initRV() {
        // The adapter is built over productWholesaleList and is also given type, so type must
        // already be set by getType.
        rv_product_list = findViewById(R.id.rv_product_list);
        productWholesaleList = new ArrayList<>();
        productWholesaleAdapter = new ProductWholesaleAdapter(R.layout.item_product_wholesale, productWholesaleList,type,mContext);
        productWholesaleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.mb_modify_amount:
                        //修改商品数量
                        // The edit screen is opened by refreshStock once the stock request has
                        // answered, so the product passed to it carries the refreshed amounts.
                        ProductWholesale productWholesale = (ProductWholesale) adapter.getData().get(position);
                        refreshStock(productWholesale); //刷新当前商品的库存数量
                        break;
                    case R.id.mb_delete:
                        // Removes by adapter position, notifies only that row and then recomputes
                        // the totals.
                        productWholesaleList.remove(position); //删除某一项
                        productWholesaleAdapter.notifyItemRemoved(position);
                        sumSaleOrder(); //重新统计销售单
                        break;
                    case R.id.iv_product_picture:
                        // Picture URLs of the tapped group are passed to the viewer as a JSON
                        // string.
                        browsePictures(productWholesaleList.get(position).getPictures());
                        break;
                }
            }
        });
        rv_product_list.setAdapter(productWholesaleAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_product_list.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    /*浏览图片*/
    private void browsePictures(ArrayList<String> urls){
        Intent intent = new Intent(mContext,BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls",gson.toJson(urls));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*当修改商品信息的时候，刷新商品的库存信息*/
    private void refreshStock(ProductWholesale productWholesale) {
        Log.d(TAG, "refreshStock: " + productWholesale.getSale_details());
        List<String> barcodes = new ArrayList<>();
        for (ProductRetail productRetail : productWholesale.getSale_details()) {
            barcodes.add(productRetail.getBarCode());
        }
        String url = Config.baseURL + "/api/product/findProductByBarcodes";
        FormBody formBody = new FormBody.Builder()
                .add("barcodes", gson.toJson(barcodes))
                .add("shopid", saleOrderEntity.getShopId().toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        modifyWholesaleAmount(productWholesale, 2);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's thread; the reply is read as a map whose "result" value must be
                // a numeric string, where "0" means success.
                String res = response.body().string();
                Map<String, String> resMap = gson.fromJson(res, Map.class);
                int result = Integer.parseInt(resMap.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // The "productEntities" value is expected to be JSON text itself and
                            // is parsed a second time into the entity list.
                            ArrayList<ProductEntity> productEntities = gson.fromJson(resMap.get("productEntities"), new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                            for (ProductRetail productRetail : productWholesale.getSale_details()) {
                                for (ProductEntity productEntity : productEntities) {
                                    // For each retail line, the first product with the same
                                    // barcode wins and the inner search stops there.
                                    if (productRetail.getBarCode().equals(productEntity.getBarCode())) {
                                        productRetail.setStockAmount(productEntity.getStockAmount());
                                        break;
                                    }
                                }
                            }
                        }
                        modifyWholesaleAmount(productWholesale, 2);
                    }
                });
            }
        });
    }

    /**
     * 获取对应的销售单数据，并展示在界面
     * 通过该销售单的id去服务器搜索对应的销售单信息
     * 包括其中的商品信息等
     * 更新界面
     * 必须放在后面，因为RecycleView等已经初始化
     * <p>
     * 根据页面类型更新各个控件是否可按，类型为4时不可编辑
     */
    private void initData() {
        switch (type) {
            case 1:
                getShop();
                break;
            case 3:
                String string = getIntent().getExtras().getString("saleOrder");
                getSailDetail();
                break;
            case 4:
                getSailDetail();
                // Controls are disabled right away while the lines are still loading
                // asynchronously.
                setWgtDisable(type);
                break;
        }
        Log.d(TAG, "initData: " + type+saleOrderEntity.toString());
    }


    /**
     * Posts the order id, which only getType's browse branch provides, and expects a JSON array of
     * retail lines. ProductWholesale regroups those lines into per-style entries, the list field
     * is replaced on the network thread, and the adapter and totals are refreshed on the UI
     * thread. sumSaleOrder then overwrites the order's amount, money and discount with values
     * computed from these lines.
     */
    private void getSailDetail() {
        String url = Config.baseURL + "/api/retailOrder/getSailDetail";
        FormBody formBody = new FormBody.Builder()
                .add("retailOrder", saleOrderEntity.getId().toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                ArrayList<ProductRetail> arrayList = gson.fromJson(res, new TypeToken<ArrayList<ProductRetail>>(){}.getType());
                productWholesaleList = ProductWholesale.getProductWholesaleByProductRetail(arrayList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productWholesaleAdapter.setNewData(productWholesaleList);
                        productWholesaleAdapter.notifyDataSetChanged();
                        sumSaleOrder();
                    }
                });
            }
        });
    }

    /**
     * 当销售单不是编辑的时候,将所有的控件置为不可编辑
     *
     * @param type
     */
    private void setWgtDisable(int type) {
        // Print, cancel and the toolbar back button stay enabled, so a locked order can still be
        // printed and left.
        btn_save.setEnabled(false);
        btn_commit.setEnabled(false);
        mb_scan.setEnabled(false);
        mb_input.setEnabled(false);
        tv_choose_customer.setEnabled(false);
        tv_choose_shop.setEnabled(false);

    }

    /*******
     * 获取对应用户的拥有的店铺信息
     * 添加店铺选项
     * 将选择改店铺,表示当前选择店铺,增加店铺名称显示
     *******/
    private void getShop() {
        String url = Config.baseURL + "/api/user/get_shop";
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map<String, String> resMap = gson.fromJson(res, Map.class);
                // The "shops" value is expected as JSON text and is parsed again into the item
                // list.
                shopPermissionItems = gson.fromJson(resMap.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                // With no shops, the current shop stays the empty item from onCreate and no shop
                // id is set on the order.
                if(shopPermissionItems==null||shopPermissionItems.size()==0){
                    return;
                }
                if (shopPermissionItems.size()==1){
                    shopPermissionItem_current = shopPermissionItems.get(0);
                }else {
                    boolean find_default = false;
                    for (ShopPermissionItem shopPermissionItem : shopPermissionItems) {
                        if (shopPermissionItem.isDefault()) {
                            find_default = true;
                            shopPermissionItem_current = shopPermissionItem;
                            break;
                        }
                    }
                    if (!find_default) {
                        //没有默认店铺时取第一个
                        shopPermissionItem_current = shopPermissionItems.get(0);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_shop_name.setText("当前店铺：" + shopPermissionItem_current.getShop_name());
                        saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                    }
                });

            }
        });

    }

    /**
     * 通过其他activity传递过来的参数确定页面类型
     * 新建时type为1；浏览已有发货单时，状态为1则type为3，否则为4
     */
    private void getType() {
        boolean isNewCreated = getIntent().getExtras().getBoolean("isNewCreated");
        if (isNewCreated) {
            int activity_id = getIntent().getExtras().getInt("activity_id");
            if (activity_id == 21) {
                type = 1;
            }
        } else {
            String string = getIntent().getExtras().getString("browseSaleOrder");
            browseSaleOrder = gson.fromJson(string,BrowseSaleOrder.class);
            Log.d(TAG, "getType: " + saleOrderEntity.toString());
            saleOrderEntity = browseSaleOrder.getSaleOrderEntity();
            Log.d(TAG, "getType: " + saleOrderEntity.toString());
            tv_shop_name.setText("当前店铺："+browseSaleOrder.getShop_name());
            // A missing customer name is shown as an empty value rather than the text "null".
            tv_customer_name.setText("客户名称："+(browseSaleOrder.getCustomer_name()==null?"":browseSaleOrder.getCustomer_name()));
            shopPermissionItem_current.setShop_id(saleOrderEntity.getShopId());
            shopPermissionItem_current.setShop_name(browseSaleOrder.getShop_name());
            int status = saleOrderEntity.getStatus();
            switch (status) {
                case 1:
                    type = 3;
                    mtb.setTitle("查看发货单");
                    break;
                default:
                    type = 4;
                    mtb.setTitle("查看发货单");
                    break;
            }
        }
        Log.d(TAG, "getType: " +type);
    }

    /*初始化按钮*/
    private void initButton() {
        mb_scan = findViewById(R.id.mb_scan);
        mb_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a granted permission the scan starts now; otherwise the request uses code
                // 100, and onRequestPermissionsResult starts the scan once it is granted. That
                // permission code is separate from the activity request code 100 used for amount
                // edits, since each arrives in its own callback.
                if (checkCameraPermission()) {
                    start_scan();
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 100);
                }
            }
        });
        mb_input = findViewById(R.id.mb_input);
        mb_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                View dialog_view = getLayoutInflater().inflate(R.layout.dialog_input_barcode, null);
                builder.setView(dialog_view);
                EditText et_bar_code = dialog_view.findViewById(R.id.et_bar_code);
                // Letters are turned to upper case as they are typed, so lookups always send
                // upper-case codes.
                et_bar_code.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); //字母自动切换为大写
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!TextUtils.isEmpty(et_bar_code.getText().toString())) { //如果输入为空，则不执行
                            getProductByBarCode(et_bar_code.getText().toString());
                        }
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
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_print = findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new FastClickListener() {
            @Override
            protected void onClick() {
                newPrint();
            }
        });
        //保存按钮不能频繁
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the upload so a second tap cannot send the order twice;
                // uploadRetailOrder re-enables it on an empty list or a network failure.
                btn_save.setEnabled(false);
                EventBus.getDefault().post(new MyMessage(1));
                // Upload codes: save sends 1 for a new order and 3 otherwise, and commit sends 2
                // and 4 the same way.
                if (type == 1||type==2) {
                    uploadRetailOrder(1);
                } else {
                    uploadRetailOrder(3);
                }
            }
        });
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MyMessage(1));
                btn_commit.setEnabled(false);//提交按钮不能频繁
                if (type == 1||type==2) {
                    uploadRetailOrder(2);
                } else {
                    uploadRetailOrder(4);
                }
            }
        });

    }

    private void print() {
        Log.d(TAG, "run: pickUpTeaPrint");
        IntentFilter intentFilter = new IntentFilter("action_connect_state");
        registerReceiver(printTaskStateReceiver, intentFilter);
        DeviceConnFactoryManager.getDeviceConnFactoryManagers(mContext, 1);
        PrintModel.printWholesaleOrder(browseSaleOrder, productWholesaleList, new RetailPrintTemplate(), mContext);
    }

    /*打印批发单*/
    private void newPrint(){
        if (browseSaleOrder==null||browseSaleOrder.getSaleOrderEntity().getId()==null
        ||productWholesaleList==null||productWholesaleList.size()==0){
            DlgWgt.showDialogAlert(mContext,"销售列表为空或者还没有计算，暂时无法打印");
            return;
        }
        Vector<Byte> data = PrintModel.printWholesaleOrder(browseSaleOrder, productWholesaleList, new RetailPrintTemplate(), mContext);
        PrinterLiveData.getInstance().addPrintTask(data);
    }

    /*上传销售单*/
    private void uploadRetailOrder(int btn_type) {
        if(productWholesaleList==null||productWholesaleList.size()==0){
            DlgWgt.showDialogAlert(mContext,"销售订单中没有商品，无法进行保存或者提交！");
            btn_save.setEnabled(true);
            btn_commit.setEnabled(true);
            return;
        }
        Log.d(TAG, "uploadRetailOrder: " + btn_type);
        String url = Config.baseURL + "/api/retailOrder/create";
        ArrayList<SaleDetailEntity> saleDetailEntities = getSaleDetailEntities();
        Log.d(TAG, "uploadRetailOrder: "+gson1.toJson(saleOrderEntity));
        // The log above prints the header before sale type 2 is set; the form below is built after
        // the change, so the upload carries it.
        saleOrderEntity.setSaleType(2);
        FormBody formBody = new FormBody.Builder()
                .add("type", Integer.toString(btn_type))
                .add("retailOder", gson1.toJson(saleOrderEntity))
                .add("retailDetail", gson1.toJson(saleDetailEntities))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext, "网络请求失败，请稍后重试！");
                        if (btn_type == 1 || btn_type == 3) {
                            btn_save.setEnabled(true);
                        } else {
                            btn_commit.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                Log.d(TAG, "onResponse: " + resStr);
                Map resMap = gson.fromJson(resStr, Map.class);
                int result = Integer.parseInt((String) resMap.get("result"));
                if (result != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(WholesaleActivity_bak.this, (String) resMap.get("msg"), 2);
                        }
                    });
                } else {
                    Intent intent = new Intent(mContext, BrowseWholesaleOrderActivity.class);
                    Bundle bundle = new Bundle();
                    if (btn_type == 1 || btn_type == 3) {
                        bundle.putInt("activity_id", 22);
                    } else {
                        bundle.putInt("activity_id", 24);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /*获取该销售商品列表*/
    private ArrayList<SaleDetailEntity> getSaleDetailEntities() {
        ArrayList<SaleDetailEntity> saleDetailEntities = new ArrayList<>();
        for (ProductWholesale productWholesale : productWholesaleList) {
            for (ProductRetail productRetail : productWholesale.getSale_details()) {
                SaleDetailEntity saleDetailEntity = new SaleDetailEntity(productRetail);
                saleDetailEntities.add(saleDetailEntity);
            }
        }
        return saleDetailEntities;
    }

    /*判断摄像头权限*/
    private boolean checkCameraPermission() {
        // Below API 23 camera permission is granted at install time, so true is returned without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int i = checkSelfPermission(Manifest.permission.CAMERA);
            if (i == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /*开始扫描*/
    private void start_scan() {
        ScanCodeConfig.create(this).setStyle(1002).setPlayAudio(false).buidler().start(ScanCodeActivity.class);
    }

    /*接收扫描的数据和从Activity中返回的数据*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A scanned code goes through the same lookup as a typed one.
            case 16:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String code = bundle.getString("code");
                        getProductByBarCode(code);
                    }
                }
                break;
            // The edited group comes back as JSON. When the returned "type" is 2, the first entry
            // with the same style number is removed and the new one is appended, so an edited
            // group moves to the end of the list. Any other type only appends, so adding a style
            // already in the list gives it a second entry.
            case 100: //商品数量修改返回
                if (resultCode == RESULT_OK) {
                    int type1 = data.getExtras().getInt("type");
                    Log.d(TAG, "onActivityResult: " + type1);
                    String string = data.getExtras().getString("productWholesale");
                    ProductWholesale productWholesale = gson.fromJson(string, ProductWholesale.class);
                    Log.d(TAG, "onActivityResult: " + productWholesale.toString());
                    if (type1 == 2) {
                        //更新商品数量，先删除旧的同款商品
                        for (ProductWholesale productWholesale1 : productWholesaleList) {
                            if (productWholesale1.getStyle_number().equals(productWholesale.getStyle_number())) {
                                productWholesaleList.remove(productWholesale1);
                                // Leaving the for-each right after remove stops the iterator from
                                // moving on, which would otherwise throw
                                // ConcurrentModificationException.
                                break; // 找到元素后立即退出循环
                            }
                        }
                    }
                    productWholesaleList.add(productWholesale); //更新商品列表
                    is_save = false;
                    sumSaleOrder(); //更新统计信息
                    productWholesaleAdapter.setNewData(productWholesaleList);
                }
                break;
            case 200: //返回选择了客户
                if (resultCode == RESULT_OK) {
                    // The customer comes back as JSON; only its name is shown, and only its id is
                    // stored on the order.
                    String string = data.getExtras().getString("customer");
                    CustomerEntity customerEntity = gson.fromJson(string, CustomerEntity.class);
                    tv_customer_name.setText("客户名称：" + customerEntity.getName());
                    saleOrderEntity.setCustomerId(customerEntity.getId());
                    is_save = false;
                    btn_save.setEnabled(true);//保存按键可按
                }
                break;
        }
    }

    /*修改批发*/
    private void modifyWholesaleAmount(ProductWholesale productWholesale, int type) {
        Intent intent = new Intent(mContext, ChooseWholeSaleProductActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("productWholesale", gson.toJson(productWholesale));
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    /*通过条码来刷选商品*/
    private void getProductByBarCode(String bar_code) {
        Log.d(TAG, "getProductByBarCode: " + bar_code);
        String url = Config.baseURL + "/api/product/findAllProductByBarcodeV2";
        FormBody formBody = new FormBody.Builder()
                .add("barcode", bar_code)
                .add("shopid", Long.toString(shopPermissionItem_current.getShop_id()))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                Map<String, String> resMap = gson.fromJson(res, Map.class);
                int result = Integer.parseInt(resMap.get("result"));
                if (result == 0) {
                    // Each value is expected as JSON text and is parsed a second time; a missing
                    // key yields null, which drives the branch choice below.
                    ProductWithStyle productWithStyle_barcode = gson.fromJson(resMap.get("productWithStyle_barcode"), ProductWithStyle.class);
                    ArrayList<ProductEntity> productEntities_barcode = gson.fromJson(resMap.get("productEntities_barcode"), new TypeToken<ArrayList<ProductEntity>>() {
                    }.getType());
                    ProductWithStyle productWithStyle_style = gson.fromJson(resMap.get("productWithStyle_style"), ProductWithStyle.class);
                    ArrayList<ProductEntity> productEntities_style = gson.fromJson(resMap.get("productEntities_style"), new TypeToken<ArrayList<ProductEntity>>() {
                    }.getType());
                    if (productWithStyle_barcode == null && productWithStyle_style != null) {
                        ProductWholesale productWholesale = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_style, productEntities_style);
                        modifyWholesaleAmount(productWholesale,1);
                    }
                    if (productWithStyle_barcode != null && productWithStyle_style == null) {
                        ProductWholesale productWholesale = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_barcode, productEntities_barcode);
                        modifyWholesaleAmount(productWholesale,1);
                    }
                    if (productWithStyle_barcode != null && productWithStyle_style != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage("同时有款号和条码为" + bar_code + "的商品，请选择输入的是款号还是条码?");
                                builder.setTitle("选择查找的商品");
                                builder.setPositiveButton("条码", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProductWholesale productWholesale = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_barcode, productEntities_barcode);
                                        modifyWholesaleAmount(productWholesale,1);
                                    }
                                });
                                builder.setNegativeButton("款号", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProductWholesale productWholesale = ProductWholesale.getProductWholesaleByProductWithStyle1(productWithStyle_style, productEntities_style);
                                        modifyWholesaleAmount(productWholesale,1);
                                    }
                                });
                                builder.show();
                            }
                        });

                    }
                } else {
                    String msg = resMap.get("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext, "没有找到此商品，请确认选择的店铺是否正确！");
                        }
                    });
                }

            }
        });
    }

    /*统计批发的总件数，总金额*/
    private void sumSaleOrder() {
        int total_sale_amount = 0;
        BigDecimal total_sale_money = BigDecimal.valueOf(0.0);
        for (ProductWholesale productWholesale : productWholesaleList) {
            total_sale_amount = total_sale_amount + productWholesale.getSale_amount();
            total_sale_money = total_sale_money.add(productWholesale.getTotal_sale_price());
        }
        saleOrderEntity.setDiscountMoney(BigDecimal.valueOf(0));
        saleOrderEntity.setSaleAmount(total_sale_amount);
        saleOrderEntity.setSaleMoney(total_sale_money);
        tv_sale_order_total_money.setText("销售件数：" + total_sale_amount + "件  销售金额：" + TypeChange.DecimalToString(total_sale_money) + "元");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request made by the scan button is handled; each returned permission is
        // checked, so a grant starts the scan and a denial shows an alert.
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.CAMERA") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    start_scan();
                }
                if (permissions[i].equals("android.permission.CAMERA") && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    DlgWgt.showDialogAlert(mContext, "扫描功能由于缺少权限无法使用！");
                }
            }
        }

    }

    /* 针对当前销售单的所有信息进行合理性分析*/
    private String checkInput() {
        if (saleOrderEntity == null) {
            return "订单状态异常，请重新输入！";
        }
        if (TextUtils.isEmpty(saleOrderEntity.getShopId().toString())) {
            return "请选择入库店铺！";
        }
        if (productWholesaleList == null || productWholesaleList.size() == 0) {
            return "发货单没有商品！";
        }

        return "";
    }

    /*返回当前销售订单*/
    private void cancel() {
        if (is_save) {
            finish();
        } else {
            DlgWgt.showDialogSave(this, "您当前没有保存订单，确认退出么？", 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out would leak the receiver past the
        // activity.
        unregisterReceiver(printTaskStateReceiver);
    }
}
