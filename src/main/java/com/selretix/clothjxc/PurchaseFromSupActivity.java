/*
 * Builds a purchase order to one supplier, or shows an already saved one, chosen by the
 * "isNewCreated" extra that getType turns into type 0 (new) or 1 (browse); onCreate and the init
 * methods branch on that value. In new mode the user picks a supplier through
 * BrowseSupplierActivity, the server confirms the supplier may be bought from, and each chosen
 * style comes back as a ChooseGoods event. Each event replaces any earlier entry for the same
 * style at the top of chooseGoodsAdapter and refreshes the totals. commitPurchaseOrder flattens
 * every entry's details and posts them with the supplier id. In browse mode getData loads the
 * saved lines into browseAdapter, and the screen only offers viewing and pictures.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.chooseproduct.ChooseGoods;
import com.selretix.clothjxc.chooseproduct.ChooseGoodsAdapter;
import com.selretix.clothjxc.chooseproduct.ChooseProductBrowse;
import com.selretix.clothjxc.chooseproduct.ChooseProductBrowseAdapter;
import com.selretix.clothjxc.chooseproduct.PurchaseDetailEntityWithShop;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.math.BigDecimal;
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

public class PurchaseFromSupActivity extends AppCompatActivity {
    /**
     * Stays null until onActivityResult receives a supplier; chooseGoodsFromSupplier and
     * commitPurchaseOrder both read its id.
     */
    SupplierEntity supplierEntity = null;
    RecyclerView rv_choose_product;
    private static final String TAG = "PurchaseFromSupActivity";
    TextView tv_choose_supplier, tv_supplier_name;
    Button btn_cancel, btn_commit, btn_create;
    /**
     * One Gson instance serves the intent extras and the server replies, so dates in every JSON it
     * reads or writes use this pattern.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    ChooseGoodsAdapter chooseGoodsAdapter;
    Context mContext;
    boolean is_save = true;
    ArrayList<ShopPermissionItem> shopPermissionItems;
    ShopPermissionItem shopPermissionItem_current;
    //type=0为新创建采购，1为已创建，浏览
    int type=0;
    ChooseProductBrowseAdapter browseAdapter;
    BrowsePurchaseOrder browsePurchaseOrder;
    //==================订单概览
    TextView tv_purchase_create_product_summary;
    ArrayList<ChooseGoods> chooseGoods = new ArrayList<>();
    ArrayList<ProductCreate> productCreates_server = new ArrayList<>();
    /**
     * Set only in new mode, to -2; chooseGoodsFromSupplier forwards it to
     * SupplierProductSummaryActivity.
     */
    Long purchaseOrderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_from_sup);
        mContext = this;

        shopPermissionItems = AllUserPermissionItem.getInstance().getShopPermissionItems();


        initMtb();
        findAllView();
        //创建（新建）
        getType();

        initTV();
        initBtn();
        if(type==0){
            initRVNew();
        }else if(type==1){
            initRVBrowse();
        }
        //注册用于商品从供应商采购归来传输数据的EventBus
        EventBus.getDefault().register(this);
        if(type==1){
            getData();
        }
    }

    /**
     * Assumes the launching intent carries extras. In browse mode browsePurchaseOrder must
     * deserialize, because initTV and getData read its supplier name, totals and order id.
     */
    private void getType() {
        Bundle bundle=getIntent().getExtras();
        boolean isNewCreated=bundle.getBoolean("isNewCreated");
        if(isNewCreated){
            //新创建
            type=0;
            //新从供应商采购订单号，总为-2
            purchaseOrderId=-2l;
        }else {
            //已创建
            type=1;
            String json=bundle.getString("browsePurchaseOrder");
            browsePurchaseOrder=gson.fromJson(json,BrowsePurchaseOrder.class);
        }
    }

    //透过EventBus接收从供应商采购归来的数据
    /*
    用于接收从添加商品，回到此activity的信息
     */
    //ChooseGoodsFrmSupplierActivity在添加完选择的商品后，启动SupplierProductSummaryActivity，
    // 供应商概览，SupplierProductSummaryActivity再传输回来的这个数据
    //用于新添加订单，或者修改订单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseGoods chooseGoods){
        Log.d(TAG, "onMessageEvent: "+chooseGoods);
        ArrayList<PurchaseDetailEntityWithShop> purchaseDetailEntityWithShops = chooseGoods.getPurchaseDetailEntities();
        StatisticsArticleWithSize statisticsArticle = chooseGoods.getStatisticsArticleWithSize();
        // A null or empty detail list skips the tagging, but the ChooseGoods is still added to the
        // list below.
        if(purchaseDetailEntityWithShops!=null && purchaseDetailEntityWithShops.size()!=0){
            for(PurchaseDetailEntity purchaseDetailEntityWithShop: purchaseDetailEntityWithShops){
                //标识正在请求的是啥，
                purchaseDetailEntityWithShop.setStyleId(statisticsArticle.getStyle_id());
                purchaseDetailEntityWithShop.setPurchaseType(1);
            }
        }

        //因为修改也有可能，先把列表里原来有的那一条删除掉
        for(int i=0;i<chooseGoodsAdapter.getData().size();i++){
            if(chooseGoods.getStatisticsArticleWithSize().getStyle_id().equals(chooseGoodsAdapter.getData().get(i).getStatisticsArticleWithSize().getStyle_id())){
                chooseGoodsAdapter.getData().remove(i);
                chooseGoodsAdapter.notifyItemRemoved(i);
                break;
            }
        }

        //加到选取列表中去
        chooseGoodsAdapter.getData().add(0,chooseGoods);
        chooseGoodsAdapter.notifyItemInserted(0);
        //================订单总结===================================
        sumOrderInfo();
        //然后更新订单概要数据
    }

    /**
     * Adds up every entry's amount (truncated by intValue) and sale_price times that amount.
     * Example: 3 pieces at 12.50 plus 2 at 8 give 5 pieces and 37.50 + 16 = 53.50. With an empty
     * list both totals stay 0.
     */
    private void sumOrderInfo() {
        int amountTotal = 0;
        BigDecimal costTotao = BigDecimal.ZERO;
        for(ChooseGoods chooseGoods : chooseGoodsAdapter.getData()){
            amountTotal += chooseGoods.getAmount().intValue();
            costTotao = costTotao.add(chooseGoods.getStatisticsArticleWithSize().getSale_price().multiply(BigDecimal.valueOf(chooseGoods.getAmount().intValue())));
        }

        // Browse mode writes the server's stored totals in initTV instead; this new-order text has
        // no space before the cost.
        tv_purchase_create_product_summary.setText("总计：" + amountTotal + "件" + TypeChange.DecimalToString(costTotao) + "元");

    }

    private void initMtb() {
        // The layout's MaterialToolbar takes over, so the theme's action bar is hidden; its back
        // arrow simply closes the screen.
        getSupportActionBar().hide();
        MaterialToolbar mtb=findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findAllView() {
        tv_choose_supplier = findViewById(R.id.tv_choose_supplier);
        tv_supplier_name = findViewById(R.id.tv_supplier_name);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_commit = findViewById(R.id.btn_commit);
        //新建商品按钮
        btn_create = findViewById(R.id.btn_create);
        rv_choose_product = findViewById(R.id.rv_product);
        tv_purchase_create_product_summary = findViewById(R.id.tv_purchase_create_product_summary);

    }

    private void initTV() {
        tv_choose_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_supplier();
            }
        });
        // When browsing, the supplier is fixed by the saved order, so the picker is hidden and the
        // name and totals come from browsePurchaseOrder.
        if(type==1){
            //浏览之前生成的采购订单
            tv_choose_supplier.setVisibility(View.GONE);
            tv_supplier_name.setText("供应商："+ browsePurchaseOrder.getSupplier_name());
            tv_purchase_create_product_summary.setText("总计："+browsePurchaseOrder.getPurchaseOrderEntity().getPurchaseAmount() + "件 "+TypeChange.DecimalToString(browsePurchaseOrder.getPurchaseOrderEntity().getPurchaseCost())+"元");
        }

    }

    private void initBtn() {
        // A saved order cannot be changed here, so only the cancel button stays, relabelled "返回".
        if(type==1){
            btn_commit.setVisibility(View.GONE);
            btn_create.setVisibility(View.GONE);
            btn_cancel.setText("返回");
        }
        // Creating goods needs a supplier id, so this stays disabled until onActivityResult
        // enables it.
        btn_create.setEnabled(false);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断如果此供应商没有购买权限
                chooseGoodsFromSupplier();
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitPurchaseOrder();
            }
        });

    }

    /**
     * Each ChooseGoods holds detail rows per shop; they are merged into one list, sent as a single
     * JSON form field with supplierId, and authorised by the stored jwtToken header. The screen
     * closes only when the result is "0"; any other result or a network failure leaves it as it
     * is.
     */
    private void commitPurchaseOrder() {
        String url = Config.baseURL + "/api/purchaseOrder/createPurchaseOrderToSupplier";
        List<ChooseGoods>chooseGoodsList=chooseGoodsAdapter.getData();
        ArrayList<PurchaseDetailEntity> purchaseDetailEntities = new ArrayList<>();
        for(ChooseGoods chooseGoods: chooseGoodsList){
            purchaseDetailEntities.addAll(chooseGoods.getPurchaseDetailEntities());
        }

        FormBody formBody = new FormBody.Builder().add("purchaseDetail",gson.toJson(purchaseDetailEntities)).add("supplierId",supplierEntity.getId().toString()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().addHeader("jwtToken", MySharePreference.getToken()).post(formBody).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRes = response.body().string();
                Log.d(TAG, "onResponse: "+jsonRes);
                // The body is read as a flat map, with "result" expected as a numeric string such
                // as "0".
                Map<String,String> map = gson.fromJson(jsonRes,Map.class);
                int result = Integer.parseInt(map.get("result"));
                if(result==0){
                    // Runs on OkHttp's callback thread, not the main thread.
                    finish();
                }
            }
        });

    }

    /**
     * Starts with no data; entries arrive only through onMessageEvent. Each child click reads the
     * entry at the clicked position before acting on it.
     */
    private void initRVNew() {
        chooseGoodsAdapter = new ChooseGoodsAdapter(R.layout.item_choose_product,null);
        rv_choose_product.setAdapter(chooseGoodsAdapter);
        rv_choose_product.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        chooseGoodsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ChooseGoods rq_chooseGoods= (ChooseGoods) adapter.getData().get(position);
                switch (view.getId()){
                    case R.id.btn_delete:
                        // Removing an entry changes both totals, so the summary is recomputed
                        // right after.
                        chooseGoodsAdapter.remove(position);
                        //================订单总结===================================
                        sumOrderInfo();
                        break;
                    case R.id.btn_modify:
                        Log.d(TAG, "onItemChildClick: 修改条目");
                        Intent intent = new Intent(mContext,ChooseGoodsFrmSupplierActivity.class);
                        Bundle bundle = new Bundle();
                        // Type 2 plus the serialized entry open the goods chooser for editing; the
                        // edited result returns through EventBus, and onMessageEvent replaces the
                        // old entry by its style id.
                        bundle.putInt("type",2);
                        bundle.putString("chooseGoods",gson.toJson(rq_chooseGoods));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.iv_product_picture:
                        ArrayList<String> pictures = rq_chooseGoods.getStatisticsArticleWithSize().getPictures();
                        // A null picture list becomes an empty one, and the list is copied before
                        // being passed on.
                        browsePictures(pictures == null ? new ArrayList<>() : new ArrayList<>(pictures));
                        break;
                }

            }
        });
    }

    /**
     * The server decides whether this supplier may be bought from. On "0" the supplier summary
     * opens with the supplier and order ids. Otherwise the server's "msg" is shown in a dialog,
     * posted to the UI thread because this callback runs on a background thread.
     */
    private void chooseGoodsFromSupplier() {
        String url = Config.baseURL + "/api/purchaseOrder/checkSupplierPermission";
        FormBody formBody = new FormBody.Builder().add("supplierId",supplierEntity.getId().toString()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().addHeader("jwtToken", MySharePreference.getToken()).post(formBody).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRes = response.body().string();
                Log.d(TAG, "onResponse: "+jsonRes);
                Map<String,String> map = gson.fromJson(jsonRes,Map.class);
                int result = Integer.parseInt(map.get("result"));
                if(result==0){
                    //说明可以采购
                    Intent intent = new Intent(mContext,SupplierProductSummaryActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("supplierId",supplierEntity.getId());
                    bundle.putLong("purchaseOrderId",purchaseOrderId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    //如果可以采购，先去供应商概览
                }else {
                    //不能进货
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext,map.get("msg"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Used only in browse mode. The saved order's id is sent as "chooseOrderId".
     */
    private void getData() {
        //请求采购订单的商品信息详情

        String url = Config.baseURL + "/api/purchaseOrderFromSupplier/browseOrderDetail";
        FormBody formBody = new FormBody.Builder().add("chooseOrderId",browsePurchaseOrder.getPurchaseOrderEntity().getPurchaseOrderId().toString()).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().addHeader("jwtToken", MySharePreference.getToken()).post(formBody).url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonRes = response.body().string();
                Log.d(TAG, "onResponse: "+jsonRes);
                Map<String,String> map = gson.fromJson(jsonRes,Map.class);
                // "chooseProductBrowses" is itself a JSON string nested in the reply, so it is
                // parsed a second time.
                String chooseProductBrowses = map.get("chooseProductBrowses");
                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // ChooseProductBrowse objects rather than generic maps.
                ArrayList<ChooseProductBrowse> chooseProductBrowses_rs = gson.fromJson(chooseProductBrowses,new TypeToken<ArrayList<ChooseProductBrowse>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list arrives on OkHttp's thread, so the adapter is replaced on the
                        // UI thread.
                        browseAdapter.setNewData(chooseProductBrowses_rs);
                        browseAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    private void choose_supplier() {
        Intent intent = new Intent(mContext, BrowseSupplierActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id",921);
        intent.putExtras(bundle);
        // Request code 200 is the value onActivityResult checks to recognise the supplier pick.
        startActivityForResult(intent,200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==200){
            if(resultCode==RESULT_OK){
                String res = data.getExtras().getString("supplier");
                supplierEntity = gson.fromJson(res,SupplierEntity.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_supplier_name.setText("供应商："+supplierEntity.getName());
                        btn_create.setEnabled(true);
                        btn_commit.setEnabled(true);
                    }
                });
            }
        }
    }


    /**
     * Saved lines are read-only, so the picture is the only child click handled.
     */
    private void initRVBrowse() {
        browseAdapter = new ChooseProductBrowseAdapter(R.layout.item_choose_product_browse,null,mContext);
        rv_choose_product.setAdapter(browseAdapter);
        rv_choose_product.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        browseAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ChooseProductBrowse browse = (ChooseProductBrowse) adapter.getData().get(position);
                switch (view.getId()){
                    case R.id.iv_product_picture://查看大图
                        browsePictures(new ArrayList<>(browse.getUrls()));
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    //==========================浏览商品大图==============================================
    private void browsePictures(ArrayList<String> productPictures) {
        Intent intent = new Intent(mContext,BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        //带过去一个数组，这个数组要从商品中取出
        bundle.putString("urls",gson.toJson(productPictures));
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
