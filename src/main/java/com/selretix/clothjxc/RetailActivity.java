/*
 * Runs the retail sale screen that creates, edits, views or confirms one sale order, with the mode
 * held in type. onCreate finds the views, reads the intent in getType, then initData loads either
 * the user's shops (new orders) or the saved lines, member and coupons (saved orders) over HTTP,
 * with view updates posted back to the UI thread. Lines enter productRetailList from a barcode
 * scan or the manual-entry screen. Price edits, refunds, deletions and member changes call
 * sumSaleOrder, which totals the list and, when a member is set, lets calculateCoupon spread the
 * largest eligible coupon across line prices. original_sale_price_map keeps each barcode's
 * pre-discount price for the price dialogs and coupon code, and uploadRetailOrder posts the header
 * and lines with a save or commit status.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CouponsForMiniProgram;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.ProductWithStyle;
import com.selretix.clothjxc.bean.SaleDetailEntity;
import com.selretix.clothjxc.bean.SaleOrderEntity;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.newprint.PrintJob;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.print.PrintModel;
import com.selretix.clothjxc.print.RetailPrintTemplate;
import com.selretix.clothjxc.retail.BrowseSaleOrder;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.retail.ProductRetailAdapter;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TTSUtil;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Screen state lives in the fields below. View listeners and OkHttp callbacks both read and write
 * it, and the callbacks run off the main thread, so most of them hand their view updates to
 * runOnUiThread.
 */
public class RetailActivity extends AppCompatActivity {
    private static final String TAG = "RetailActivity";
    Context mContext;

    EditText et_remark;
    TextView tv_choose_user;
    Spinner sp_user;
    TextView tv_scan_card;
    RadioGroup rg_pay_type;
    TextView tv_used_coupon, tv_change_order_price;
    RadioButton rb_pay_other, rb_pay_cash, rb_pay_online;
    MaterialButton mb_scan, mb_input;
    MaterialToolbar mtb;
    Button btn_cancel, btn_commit, btn_print, btn_save;
    TextView tv_shop_name, tv_choose_shop;
    TextView tv_customer_name, tv_customer_name_title, tv_choose_customer;
    ConstraintLayout cl_vip_info;
    TextView tv_vip_type, tv_vip_phone, tv_total_buy_money, tv_vip_discount, tv_coupon, tv_vip_info;
    ImageView iv_clear_vip;
    TextView tv_sale_amount, tv_sale_money, tv_goods_discount_money, tv_goods_money, tv_pay_money;


    RecyclerView rv_product_list;

    /**
     * When true, cancel() finishes at once. Choosing a shop or a member, or adding a product, sets
     * it false so that leaving first asks for confirmation through DlgWgt.showDialogSave.
     */
    boolean is_save = true;

    /**
     * Set in getType before initRV, initRB, initSp and initData read it. It stays 0 when a new
     * order arrives with an activity_id other than 31 or 331, and then initData matches no case.
     */
    int type; //1:新增   2:扫码   3:修改   4:查看   5:小程序单
    /**
     * Shop used for barcode lookups and for the manual-entry screen. getShop or choose_shop
     * replace it; for saved orders getType fills its id and name from the order.
     */
    ShopPermissionItem shopPermissionItem_current;
    /**
     * Shops the user may sell from, loaded by getShop. It stays empty for saved orders, so
     * choose_shop then does nothing.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    /**
     * Order header sent by uploadRetailOrder. It is created empty in onCreate and swapped for the
     * saved header in getType. The remark, pay-type and seller listeners and the total and coupon
     * calculations then keep it current.
     */
    SaleOrderEntity saleOrderEntity;
    /**
     * Selected member. When it is null or has no id, sumSaleOrder skips coupon selection and marks
     * the order as couponless with couponsId -1.
     */
    CustomerEntity customerEntity;
    BrowseSaleOrder browseSaleOrder;
    /**
     * Lines of the order. initRV and getSailDetail assign new lists, so the adapter is re-pointed
     * with setNewData after each reassignment.
     */
    List<ProductRetail> productRetailList = new ArrayList<>();

    /**
     * gson reads and writes plain payloads. gson1 adds TimestampTypeAdapter and the date pattern,
     * and is used where Timestamp fields travel: the upload body and the member/coupon reply.
     */
    Gson gson, gson1;

    ProductRetailAdapter productRetailAdapter;

    //把初始调价前的价格放里面   key:barcode    value:原售价
    Map<String, BigDecimal> original_sale_price_map = new HashMap<>();

    /**
     * Row index whose stock page browseStock opened; the result for request 300 replaces the row
     * at this index.
     */
    int position_retail = 0;

    /**
     * Coupons offered for the current member, including one already used on a loaded order.
     * getSailDetail appends to it and getCustomerById replaces it; the coupon calculations and the
     * chooser read it.
     */
    ArrayList<CouponsForMiniProgram> couponsForMiniPrograms = new ArrayList<>();

    //语音播报相关
    private TTSUtil ttsUtil;
    int ttsStatus = 0; // 开始朗读时为0，朗读完成时为1
    /**
     * Set just before a scan starts. It is read when the scan result returns under request code 16
     * and decides between a product lookup and a member lookup.
     */
    int scan_type; //1：扫销售商品   2：扫会员卡
    /**
     * Built only in getType, for saved orders; newPrint refuses to print while it is null.
     */
    ShopEntity shopEntity; //用于打印
    /**
     * Registered in onCreate for the "printTask" action and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    PrintTaskStateReceiver printTaskStateReceiver;



    /**
     * Set-up order matters. findAllView must precede initTV, which attaches a listener to
     * tv_scan_card and may hide tv_change_order_price. getType needs gson and the text views it
     * fills. initRV and initRB read type. initData comes after initButton because setWgtDisable
     * toggles those buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retail);
        getSupportActionBar().hide();
        mContext = this;

        mtb = findViewById(R.id.mtb_create_sale);
        // The toolbar's back arrow goes through cancel(), so unsaved changes prompt here just as
        // they do with the cancel button.
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();

            }
        });

        // Placeholder used for new orders. getType replaces it when a saved order is opened; the
        // listeners read the field at call time, so they follow the replacement.
        saleOrderEntity = new SaleOrderEntity();
        shopPermissionItems = new ArrayList<>();
        shopPermissionItem_current = new ShopPermissionItem();

        // Both parsers must exist before getType, which decodes the browseSaleOrder extra with
        // gson.
        gson = new Gson();
        gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();

        findAllView();
        initButton();
        initTV();
        getType();
        initRV();
        initRB();

        // Viewing a finished order (type 4) shows the stored seller as text instead, so the seller
        // spinner is not filled.
        if (type!=4) initSp();



        initData();
        setBtnStatus();

        IntentFilter filterSuccess = new IntentFilter("printTask");
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext, this);

        registerReceiver(printTaskStateReceiver, filterSuccess);

        initTTS();
    }



    /**
     * Fills the seller spinner from UserInfo.getUsersMap. With the choose-user switch on, a
     * placeholder with id 0L is put first, so an untouched spinner leaves createBy at 0 and both
     * save and commit refuse the order. Example: users A (id 7) and B (id 9) give rows
     * [placeholder 0, A 7, B 9], and picking row 2 sets createBy to 9.
     */
    private void initSp(){
        ArrayList<Map<String,Object>> maps = UserInfo.getUsersMap();
        if (MySharePreference.getChooseUserSwitch()){
            Map<String, Object> map = new HashMap<>();
            map.put("id", 0L);
            map.put("userName", "选择销售员");
            maps.add(0, map);
        }
        SimpleAdapter adapter = new SimpleAdapter(RetailActivity.this,
                maps,
                R.layout.item_choose_user,
                new String[]{"userName"},
                new int[]{R.id.tv_user_name});
        sp_user.setAdapter(adapter);
        sp_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the placeholder offset is
                // already counted. The spinner also reports its initial selection once it is laid
                // out, so createBy gets the first row's id without a tap.
                saleOrderEntity.setCreateBy((Long) maps.get(position).get("id"));
                Log.d(TAG, "onItemSelected: "+saleOrderEntity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Creates the speech helper that reads out scanned products and the collected total. Its start
     * and done callbacks only flip ttsStatus between 0 and 1.
     */
    private void initTTS(){
        ttsUtil = new TTSUtil(this, new TTSUtil.TTSListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess: ");
            }

            @Override
            public void onSpeechStart() {
                ttsStatus = 0;

            }

            @Override
            public void onSpeechDone() {
                ttsStatus = 1;
                Log.d(TAG, "onSpeechDone: TTS  TTSUtil onSpeechDone 语音合成完成");
            }

            @Override
            public void onInitFailure() {

            }

            @Override
            public void onSpeechError(String utteranceId) {

            }
        });
    }

    /**
     * Checks the radio button that matches payType. Each check fires the group listener set in
     * findAllView, which writes the same code back, so findAllView must run first. New orders
     * (type 1) start on online payment, which makes payType 3. Codes other than 1 to 3 leave no
     * button checked.
     */
    private void initRB(){
        Log.d(TAG, "initRB: "+saleOrderEntity.toString());
        if (type == 1){ //新建销售单，默认在线支付

            rb_pay_online.setChecked(true);
            return;
        }
        switch (saleOrderEntity.getPayType()){
            case 1:
                rb_pay_other.setChecked(true);
                break;
            case 2:

                rb_pay_cash.setChecked(true);

                break;
            case 3:

                rb_pay_online.setChecked(true);

                break;
        }

    }

    /**
     * Looks up the remark, seller, pay-type and coupon views and binds their listeners. initTV
     * relies on tv_scan_card and tv_change_order_price being found here.
     */
    private void findAllView() {
        //初始化用户Spinner
        tv_choose_user = findViewById(R.id.tv_choose_user);
        sp_user = findViewById(R.id.sp_choose_user);

        //初始化备注输入框
        et_remark = findViewById(R.id.et_remark);
        // Copies the whole remark into the order after every edit, including the setText that
        // getType does for saved orders.
        et_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                saleOrderEntity.setRemark(et_remark.getText().toString());

            }
        });

        //扫描会员卡
        tv_scan_card = findViewById(R.id.tv_scan_card);



        //初始化付款方式
        rg_pay_type = findViewById(R.id.rg_pay_type);
        rb_pay_other = findViewById(R.id.rb_other);
        rb_pay_cash = findViewById(R.id.rb_cash);
        rb_pay_online = findViewById(R.id.rb_online);
        // Maps the checked button to payType: other is 1, cash is 2 and online is 3, the inverse
        // of initRB.
        rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.d(TAG, "onCheckedChanged: "+checkedId);
                switch (checkedId){
                    case R.id.rb_other:
                        saleOrderEntity.setPayType(1);
                        break;
                    case R.id.rb_cash:
                        saleOrderEntity.setPayType(2);
                        break;
                    case R.id.rb_online:
                        saleOrderEntity.setPayType(3);
                        break;
                }
            }
        });

        //整单调价
        tv_change_order_price = findViewById(R.id.iv_change_money);


        //初始化使用优惠券的功能
        tv_used_coupon = findViewById(R.id.tv_used_coupon);
        // Opens the coupon chooser only when candidates exist. A null or empty list, such as
        // before any member is chosen, shows a toast instead.
        tv_used_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponsForMiniPrograms == null || couponsForMiniPrograms.size() == 0){
                    Toast.makeText(mContext, "无可用优惠券，请联系店家领取！", Toast.LENGTH_SHORT).show();
                } else {
                    chooseCoupons();
                }
            }
        });



    }

    /**
     * Binds the shop, member, member-detail and total views. It must run after findAllView and
     * before getType, which writes into tv_shop_name, tv_customer_name and tv_customer_name_title.
     */
    private void initTV() {
        tv_shop_name = findViewById(R.id.tv_shop_name);

        //切换店铺
        tv_choose_shop = findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_shop();
            }
        });

        //会员姓名
        tv_customer_name = findViewById(R.id.tv_customer_name);
        tv_customer_name_title = findViewById(R.id.tv_customer_name_title);


        //选择客户
        tv_choose_customer = findViewById(R.id.tv_choose_customer);
        tv_choose_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_customer();
            }
        });

        //扫描会员卡
        tv_scan_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scan_type 2 marks the coming scan as a member card. Without camera permission
                // the request goes out with code 100, and onRequestPermissionsResult starts the
                // scan once it is granted. On devices flagged by Config.isHuawei, a dialog
                // explains the request first.
                scan_type = 2;
                if (checkCameraPermission()) {
                    start_scan();
                } else {
                    //如果华为手机则解释下
                    if (Config.isHuawei) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("申请相机权限");
                        alertDialog.setMessage("申请相机权限用户扫码和对商品进行拍照");
                        alertDialog.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                            }
                        });
                        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            }
        });

        //会员信息
        cl_vip_info = findViewById(R.id.cl_customer_info);
        tv_vip_type = findViewById(R.id.tv_vip_type);
        tv_vip_phone = findViewById(R.id.tv_vip_phone);
        tv_vip_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the member's phone filled in; it does not
                // place the call.
                intent.setData(Uri.parse("tel:" + tv_vip_phone.getText().toString()));
                mContext.startActivity(intent);
            }
        });
        tv_vip_info = findViewById(R.id.tv_vip_info);
        tv_total_buy_money = findViewById(R.id.tv_total_buy_money);
        tv_vip_discount = findViewById(R.id.tv_vip_discount);
        tv_coupon = findViewById(R.id.tv_coupon);
        iv_clear_vip = findViewById(R.id.iv_clear_vip);
        // Removing the member first undoes any spread coupon: calculateChooseCoupon(null) restores
        // line prices and sets couponsId to -1. sumSaleOrder(1) then totals again and, with
        // customerEntity now null, skips coupon selection.
        iv_clear_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_customer_name.setText("");
                tv_customer_name_title.setVisibility(View.VISIBLE);
                saleOrderEntity.setCustomerId(null);
                iv_clear_vip.setVisibility(View.GONE);
                cl_vip_info.setVisibility(View.GONE);
                customerEntity = null;
                calculateChooseCoupon(null);
                sumSaleOrder(1);

            }
        });


        //总计金额
        tv_sale_amount = findViewById(R.id.tv_sale_amount);
        tv_sale_money = findViewById(R.id.tv_sale_money);
        tv_goods_discount_money = findViewById(R.id.tv_goods_discount_money);
        tv_goods_money = findViewById(R.id.tv_good_money);
        // Whole-order repricing is hidden when the user's change-sale-price permission is 0; the
        // click listener is still attached.
        if (AllUserPermissionItem.getInstance().getChangeSalePrice()==0)
            tv_change_order_price.setVisibility(View.GONE);
        tv_change_order_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeOrderPrice();
            }
        });
        tv_pay_money = findViewById(R.id.tv_pay_money);
    }

    private void changeOrderPrice(){
        // A coupon is already spread into the line prices, so repricing is refused until the
        // coupon is removed; -1 and null both mean no coupon.
        if (saleOrderEntity.getCouponsId()!=null&&saleOrderEntity.getCouponsId()!=-1){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("无法更改价格");
            builder.setMessage("订单中使用了优惠券，无法修改价格，请先取消优惠券再修改价格");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        BigDecimal total_money = BigDecimal.valueOf(0.0);
        BigDecimal total_discount = BigDecimal.valueOf(0.0);
        // Totals are summed before the emptiness check; an empty list simply leaves them at zero.
        for (ProductRetail productRetail:productRetailList){
            BigDecimal temp = productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
            total_money = total_money.add(temp);
            total_discount = total_discount.add(productRetail.getDiscount());
        }
        if (productRetailList ==null || productRetailList.size() ==0){
            Toast.makeText(mContext, "销售列表为空，请先选择商品", Toast.LENGTH_SHORT).show();
            return;
        }
        // A zero total would make the division in the dialog throw ArithmeticException. Refunded
        // lines with negative amounts can also cancel the total to zero.
        if (total_money.compareTo(BigDecimal.ZERO)==0){
            Toast.makeText(mContext, "销售列表为空，请先选择商品", Toast.LENGTH_SHORT).show();
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view_one_textinput = LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_one_textinput,null);
        ((TextView)view_one_textinput.findViewById(R.id.title)).setText("整单折扣");
        ((TextView)view_one_textinput.findViewById(R.id.tv_account_name_hint)).setText("设置整单销售价格：");
        TextInputEditText tie_price = view_one_textinput.findViewById(R.id.tie_account_name);
        tie_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setView(view_one_textinput);
        BigDecimal finalTotal_money = total_money;
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BigDecimal temp = TypeChange.getDecimal(tie_price.getText().toString()).divide(finalTotal_money, 4,BigDecimal.ROUND_HALF_UP);

                for (ProductRetail productRetail:productRetailList){
                    BigDecimal sale_discount = original_sale_price_map.get(productRetail.getBarCode()).subtract(productRetail.getSalePrice());//记录原价和折扣后的价格之间的差
                    // temp_dis is the cut on this unit price, price x (1 - ratio). Adding it to
                    // the gap already recorded against the original price keeps discount measured
                    // from the original price.
                    BigDecimal temp_dis =productRetail.getSalePrice().subtract(productRetail.getSalePrice().multiply(temp));
                    productRetail.setDiscount(sale_discount.add(temp_dis));
                    productRetail.setSalePrice(productRetail.getSalePrice().subtract(temp_dis));
                }
                productRetailAdapter.notifyDataSetChanged();
                sumSaleOrder(1);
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

    /**
     * Opens the customer list with request code 200. onActivityResult then reloads that member and
     * the member's coupons through getCustomerById.
     */
    private void choose_customer() {
        Intent intent = new Intent(mContext, BrowseCustomerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("activity_id", 911);
        intent.putExtras(bundle);
        startActivityForResult(intent, 200);

    }

    /**
     * Lists the loaded shops by name. Picking one sets the order's shopId, clears the lines,
     * totals again and marks the order unsaved, so no line from the previous shop stays in the
     * order. Does nothing when getShop has loaded no shops.
     */
    private void choose_shop() {
        Log.d(TAG, "choose_shop: 进来了");
        if (shopPermissionItems == null || shopPermissionItems.size() == 0){
            return;
        }
        CharSequence[] sequence_array = new CharSequence[shopPermissionItems.size()];
        for (int i = 0;i<shopPermissionItems.size();i++){
            sequence_array[i] = shopPermissionItems.get(i).getShop_name();
        }
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
        builder.setTitle("选择店铺");
        builder.setItems(sequence_array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shopPermissionItem_current = shopPermissionItems.get(which);
                tv_shop_name.setText("销售店铺：" + shopPermissionItem_current.getShop_name());
                saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                is_save = false;
                btn_save.setEnabled(true);
                // clear() empties the list the adapter already holds; setNewData then re-binds it.
                productRetailList.clear();
                productRetailAdapter.notifyDataSetChanged();
                productRetailAdapter.setNewData(productRetailList);
                sumSaleOrder(1);
            }
        });
        builder.show();
    }

    /**
     * Builds the line list with the final type, so getType must already have run. Row buttons edit
     * the price, flip the line to a refund, open stock detail, show pictures or delete the line.
     * Price edits, refunds and deletions all total again through sumSaleOrder(1).
     */
    private void initRV() {
        rv_product_list = findViewById(R.id.rv_product_list);
        productRetailList = new ArrayList<>();
        productRetailAdapter = new ProductRetailAdapter(R.layout.item_product_retail, productRetailList, type, mContext);
        productRetailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // adapter.getData() is the same list as productRetailList after setNewData, so
                // position indexes both.
                ProductRetail productRetail = (ProductRetail) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.mb_modify_sale_price:
                        changePrice(position);
                        break;
                    case R.id.mb_refund:
                        refund(position);
                        break;
                    case R.id.mb_browse_stock:
                        browseStock(position);
                        break;
                    case R.id.iv_product_picture:
                        browsePictures(productRetail.getPictures());
                        break;
                    case R.id.mb_delete:
                        // The list is changed first so that notifyItemRemoved matches the data the
                        // adapter reads.
                        productRetailList.remove(position);
                        productRetailAdapter.notifyItemRemoved(position);
                        sumSaleOrder(1);
                        break;
                }
            }
        });
        rv_product_list.setAdapter(productRetailAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rv_product_list.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    /**
     * Passes the line's picture URLs to BrowsePictureActivity as one JSON string under "urls".
     */
    private void browsePictures(ArrayList<String> pictures) {
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(pictures));
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Opens stock detail for the line's style with request code 300, limited to the order's shop
     * and sent with type 2. The StatisticsArticle carries zero counts and the current sale price.
     * position_retail is stored first so the result can replace this row.
     */
    private void browseStock(int position) {
        position_retail = position;
        ProductRetail productRetail = productRetailList.get(position);
        Intent intent = new Intent(mContext, StockProductDetailActivity.class);
        Bundle bundle = new Bundle();
        StatisticsArticle article = new StatisticsArticle(productRetail.getStyleId(), productRetail.getName(), productRetail.getStyle_number(),
                0L, 0L, BigDecimal.ZERO, productRetail.getSalePrice(),null,null);
        bundle.putString("product", gson.toJson(article));
        ArrayList<Long> shopIds = new ArrayList<>();
        shopIds.add(saleOrderEntity.getShopId());
        bundle.putString("shopIds", gson.toJson(shopIds));
        bundle.putInt("type", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent,300);

    }

    /**
     * Negating the amount turns a sale line into a return, and a second tap turns it back (3
     * becomes -3, then 3 again). sumSaleOrder multiplies price by this signed amount, so an 80 x
     * -3 line takes 240 off the total.
     */
    private void refund(int position) {
        ProductRetail productRetail = productRetailList.get(position);
        productRetail.setSaleAmount(0 - productRetail.getSaleAmount());
        productRetailAdapter.notifyItemChanged(position);
        sumSaleOrder(1);
    }

    /**
     * Reprices one line through a dialog. It shows the barcode's original price from
     * original_sale_price_map read-only and the current sale price editable. The spinner presets
     * original x 1, 0.85, 0.8, 0.75, 0.7 or 0.5. Confirming sets sale price to the typed value and
     * discount to original minus that value. Example: original 200 with the 0.8 preset fills 160
     * and stores discount 40.
     */
    private void changePrice(int position) {
        //判断是否用了优惠券，用了优惠券的不能修改价格
        if (saleOrderEntity.getCouponsId()!=null&&saleOrderEntity.getCouponsId()!=-1){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("无法更改价格");
            builder.setMessage("订单中使用了优惠券，无法修改价格，请先取消优惠券再修改价格");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
            return;
        }


        // A one-element array lets the anonymous listener change the flag. The flag skips the
        // spinner's first automatic selection, so the field keeps the current sale price instead
        // of being overwritten with original x 1.
        final boolean[] is_first = {true};
        ProductRetail productRetail = productRetailList.get(position);
        BigDecimal sale_price, cost_price;
        sale_price = productRetail.getSalePrice();
        Log.d(TAG, "changePrice: "+sale_price);
        cost_price = original_sale_price_map.get(productRetail.getBarCode());
        AlertDialog.Builder alertDialog_add = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams") View view_add = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_sale_price, null);

        AppCompatSpinner spinner = view_add.findViewById(R.id.spn_sale_price);
        String[] names = {"---原价---", "-八五折-", "-八折-", "-七五折-", "-七折-", "-五折-"};
        BigDecimal[] values = {BigDecimal.ONE, BigDecimal.valueOf(0.85), BigDecimal.valueOf(0.8), BigDecimal.valueOf(0.75), BigDecimal.valueOf(0.7), BigDecimal.valueOf(0.5)};

        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.item_one_string, R.id.tv_category, names);
        spinner.setAdapter(arrayAdapter);

        TextInputEditText tie_cost_price = view_add.findViewById(R.id.tie_cost_price);
        tie_cost_price.setText(TypeChange.DecimalToString(cost_price));
        tie_cost_price.setEnabled(false);
        TextInputEditText tie_sale_price = view_add.findViewById(R.id.tie_sale_price);
        tie_sale_price.setText(TypeChange.DecimalToString(sale_price));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position_current, long id) {
                if (is_first[0]) {
                    is_first[0] = false;
                } else {
                    tie_sale_price.setText(TypeChange.DecimalToString(cost_price.multiply(values[position_current])));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tie_sale_price.setText(TypeChange.DecimalToString(sale_price));
        tie_cost_price.setEnabled(false);
        alertDialog_add.setView(view_add);
        alertDialog_add.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                productRetailList.get(position).setSalePrice(TypeChange.getDecimal(tie_sale_price.getText().toString()));
                // Discount is read back from the disabled field, which still holds the original
                // price.
                productRetailList.get(position).setDiscount(TypeChange.getDecimal(tie_cost_price.getText().toString()).subtract(TypeChange.getDecimal(tie_sale_price.getText().toString())));
                productRetailAdapter.notifyItemChanged(position);
                sumSaleOrder(1);
            }
        });
        alertDialog_add.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog_add.show();
    }

    /**
     * Starts loading according to the mode. New orders (types 1 and 2) fetch the user's shops, and
     * type 2 opens the scanner straight away. Saved orders (types 3, 4 and 5) fetch their lines,
     * member and coupons with getSailDetail. setWgtDisable then locks the widgets each mode does
     * not allow. The scan and input buttons stay disabled until one of those replies arrives.
     */
    private void initData() {
        //判断销售单类型
        switch (type) {
            case 1:
                getShop();
                setWgtDisable(type);

                break;
            case 2:
                getShop();
                //扫一次
                if (type == 2) {
                    if (checkCameraPermission()) {
                        start_scan();
                    } else {
                        // The permission result comes back to onRequestPermissionsResult under
                        // code 100, which starts the scan once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                    }
                }

                mtb.setTitle("修改销售单");
                setWgtDisable(type);

                break;
            case 3:
                getSailDetail();
                mtb.setTitle("修改销售单");
                setWgtDisable(type);

                break;
            case 4:

                getSailDetail();
                setWgtDisable(type);
                mtb.setTitle("查看销售单");
                break;
            case 5:

                getSailDetail();
                setWgtDisable(type);
                mtb.setTitle("确认小程序销售单");
                break;

        }
        Log.d(TAG, "initData: "+type+saleOrderEntity.toString());

    }

    /**
     * Loads a saved order's lines, member and coupons by the order's id, so it needs the id set by
     * getType. The reply is a JSON object whose fields are themselves JSON strings, each decoded
     * with a second gson call. The UI step then totals with sumSaleOrder(0), the display mode for
     * saved orders.
     */
    private void getSailDetail() {
        String url_saleOrderDetail = Config.baseURL + "/api/retailOrder/getSailDetailAndCoupons";
        FormBody formBody = new FormBody.Builder()
                .add("retailOrder", saleOrderEntity.getId().toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url_saleOrderDetail)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Map map = gson.fromJson(data, Map.class);
                // productRetailList is reassigned on the OkHttp thread; the adapter sees the new
                // list only once setNewData runs on the UI thread below.
                productRetailList = gson.fromJson((String)map.get("productRetails"),new TypeToken<ArrayList<ProductRetail>>(){}.getType());
                customerEntity = gson.fromJson((String) map.get("customerEntity"), CustomerEntity.class);

                //赋值原售价
                if (productRetailList != null && productRetailList.size() != 0) {

                    for (ProductRetail productRetail : productRetailList) {

                        // The original price is rebuilt as stored sale price plus stored discount,
                        // so a line sold at 90 with discount 10 maps to 100.
                        original_sale_price_map.put(productRetail.getBarCode(), productRetail.getSalePrice().add(productRetail.getDiscount()));
                    }
                }

                CouponsForMiniProgram couponsForMiniProgram = gson.fromJson((String) map.get("usedCoupon"),CouponsForMiniProgram.class);
                ArrayList<CouponsForMiniProgram> coupons = gson.fromJson((String) map.get("allValidCoupons"),new TypeToken<ArrayList<CouponsForMiniProgram>>(){}.getType());
                if (coupons!=null &&coupons.size()!=0){

                    couponsForMiniPrograms.addAll(coupons);
                }
                // Adding the used coupon lets sumSaleOrder(0) and checkCouponStatus find it by
                // receive id.
                if (couponsForMiniProgram!=null) couponsForMiniPrograms.add(couponsForMiniProgram);



                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        productRetailAdapter.setNewData(productRetailList);
                        productRetailAdapter.notifyDataSetChanged();
                        // For types 4 and 5, setWgtDisable has already hidden these buttons, so
                        // enabling them does not show them.
                        mb_input.setEnabled(true);
                        mb_scan.setEnabled(true);
                        sumSaleOrder(0);
                    }
                });

            }
        });

    }

    /**
     * Fits the widgets to the mode. The member panel shows only for saved orders that have a
     * customer id, and type 3 locks member selection. Type 4 disables the editing controls and
     * shows the stored seller. Type 5 turns off remark, scanning, member and shop choice, save and
     * whole-order repricing, but enables commit. btn_print is left enabled only for type 4.
     */
    private void setWgtDisable(int type) {

        if (type == 1) cl_vip_info.setVisibility(View.GONE);
        else {
            if (saleOrderEntity.getCustomerId() == null) {
                cl_vip_info.setVisibility(View.GONE);
            } else cl_vip_info.setVisibility(View.VISIBLE);
        }

        if (type == 3){
            tv_scan_card.setEnabled(false);
            tv_choose_customer.setEnabled(false);
        }
        if (type == 4) {
            AllUserPermissionItem allUserPermissionItem = AllUserPermissionItem.getInstance();
            // Finds the seller among all users by createBy. When none matches, the seller label
            // keeps its layout text.
            UserInfo creator = allUserPermissionItem.getUserInfos().stream().filter(userInfo -> userInfo.getId().equals(saleOrderEntity.getCreateBy())).findFirst().orElse(null);
            // createType 2 marks an order placed from the mini program, which is shown as the
            // seller instead of a user.
            if (saleOrderEntity.getCreateType()==2){
                tv_choose_user.setText("销售员：小程序");
            }else if (creator!=null){
                tv_choose_user.setText("销售员："+creator.getName());
            }
            sp_user.setVisibility(View.INVISIBLE);
            et_remark.setVisibility(View.VISIBLE);
            et_remark.setEnabled(false);
            tv_scan_card.setEnabled(false);
            btn_save.setEnabled(false);
            btn_commit.setEnabled(false);
            mb_scan.setEnabled(false);
            mb_input.setEnabled(false);
            mb_input.setVisibility(View.GONE);
            mb_scan.setVisibility(View.GONE);
            tv_choose_customer.setEnabled(false);
            tv_choose_customer.setVisibility(View.GONE);
            tv_choose_shop.setEnabled(false);
            tv_choose_shop.setVisibility(View.GONE);
            rg_pay_type.setEnabled(false);
            tv_change_order_price.setVisibility(View.GONE);

        }else{
            btn_print.setEnabled(false);
        }


        if (type == 5) {
            et_remark.setEnabled(false);
            tv_scan_card.setEnabled(false);
            btn_save.setEnabled(false);
            btn_commit.setEnabled(true);
            mb_scan.setEnabled(false);
            mb_input.setEnabled(false);
            mb_input.setVisibility(View.GONE);
            mb_scan.setVisibility(View.GONE);
            tv_choose_customer.setEnabled(false);
            tv_choose_customer.setVisibility(View.GONE);
            tv_choose_shop.setEnabled(false);
            tv_choose_shop.setVisibility(View.GONE);
            rg_pay_type.setEnabled(false);
            tv_change_order_price.setVisibility(View.GONE);

        }

    }

    /**
     * Fetches the shops the user may sell from and picks the current one: the only shop, else the
     * first one marked default, else the first. Example: [A, B default, C] gives B. An empty or
     * missing list changes nothing, so scan and manual input stay disabled.
     */
    private void getShop() {
        String url = Config.baseURL + "/api/user/get_shop";
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                Map map = gson.fromJson(data, Map.class);
                shopPermissionItems = gson.fromJson((String) map.get("shops"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType());
                if (shopPermissionItems != null && shopPermissionItems.size() != 0) {
                    if (shopPermissionItems.size() == 1){
                        shopPermissionItem_current = shopPermissionItems.get(0);
                    }else {
                        boolean is_default = false;
                        for (ShopPermissionItem item : shopPermissionItems) {
                            if (item.isDefault()) {
                                shopPermissionItem_current = item;
                                is_default = true;
                                break;
                            }
                        }
                        if (!is_default) {
                            shopPermissionItem_current = shopPermissionItems.get(0);
                        }
                    }
                    // Only the view updates and shopId go to the UI thread; the shop list and
                    // current shop were already set on the OkHttp thread.
                    runOnUiThread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            tv_shop_name.setText("当前店铺：" + shopPermissionItem_current.getShop_name());
                            saleOrderEntity.setShopId(shopPermissionItem_current.getShop_id());
                            mb_scan.setEnabled(true);
                            mb_input.setEnabled(true);

                        }
                    });


                }
            }
        });

    }

    /**
     * Fetches the shop for the order's shopId and copies its name and id into the current shop
     * item, then refreshes the label. The parsed ShopEntity is a local variable, so the shopEntity
     * field used by newPrint keeps its value.
     */
    private void getShopByID(){
        String url = Config.baseURL + "/api/shop/getShopByID";
        FormBody formBody = new FormBody.Builder()
                .add("shopID", saleOrderEntity.getShopId().toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                ShopEntity shopEntity = gson.fromJson(data, ShopEntity.class);
                shopPermissionItem_current.setShop_name(shopEntity.getShopName());
                shopPermissionItem_current.setShop_id(shopEntity.getShopId());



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
     * Reads the mode from the intent extras, which must be present. New orders map activity_id to
     * type 1 or 2. Saved orders are decoded from the browseSaleOrder JSON, which replaces
     * saleOrderEntity, builds the shop details for printing and fills the shop, member and remark
     * views. Status 1 gives editable type 3 and any other status gives read-only type 4; status 1
     * with createType 2 is then raised to type 5, while status 2 with createType 2 stays at 4.
     */
    private void getType(){
        if (getIntent().getExtras().getBoolean("isNewCreated")){
            int which_activity = getIntent().getExtras().getInt("activity_id");
            if (which_activity == 31) {
                type = 1; //新增
            }
            else if (which_activity == 331)  type = 2; //扫码

        }else  {
            browseSaleOrder = gson.fromJson(getIntent().getExtras().getString("browseSaleOrder"), BrowseSaleOrder.class);
            Log.d(TAG, "getType: "+saleOrderEntity.toString());
            saleOrderEntity = browseSaleOrder.getSaleOrderEntity();
            shopEntity = new ShopEntity();
            shopEntity.setPhone(browseSaleOrder.getShop_phone());
            shopEntity.setAddress(browseSaleOrder.getShop_address());
            shopEntity.setShopName(browseSaleOrder.getShop_name());
            Log.d(TAG, "getType: "+saleOrderEntity.toString());
            tv_shop_name.setText("当前店铺：" + browseSaleOrder.getShop_name());

            if (TextUtils.isEmpty(browseSaleOrder.getCustomer_name())) tv_customer_name_title.setVisibility(View.GONE);
            else tv_customer_name_title.setVisibility(View.VISIBLE);
            tv_customer_name.setText(TextUtils.isEmpty(browseSaleOrder.getCustomer_name()) ? "" : browseSaleOrder.getCustomer_name());
            shopPermissionItem_current.setShop_id(saleOrderEntity.getShopId());
            shopPermissionItem_current.setShop_name(browseSaleOrder.getShop_name());

            // The remark watcher copies this text back into saleOrderEntity, which is already the
            // loaded header because it was reassigned above.
            et_remark.setText(browseSaleOrder.getSaleOrderEntity().getRemark());
            if (saleOrderEntity.getStatus() == 1) {
                type = 3;//修改
            } else {
                type = 4; //查看
            }
            if (saleOrderEntity.getStatus() == 1 && saleOrderEntity.getCreateType() == 2) type = 5; //小程序草稿单
        }
        Log.d(TAG, "getType: "+type);
    }


    /**
     * Binds scan, manual entry, cancel, print, save and commit. Scan and manual entry start
     * disabled; getShop or getSailDetail enable them once a shop is known.
     */
    private void initButton() {

        mb_scan = findViewById(R.id.mb_scan);
        mb_scan.setEnabled(false);
        mb_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scan_type 1 marks the coming scan as a product barcode, which
                // getProductByBarCode looks up.
                scan_type =1;
                if (checkCameraPermission()) {
                    start_scan();
                } else {
                    //如果华为手机则解释下
                    if (Config.isHuawei) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("申请相机权限");
                        alertDialog.setMessage("申请相机权限用户扫码和对商品进行拍照");
                        alertDialog.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                            }
                        });
                        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            }
        });
        mb_input = findViewById(R.id.mb_input);
        mb_input.setEnabled(false);
        // Manual entry asks for a barcode, forced to upper case, and sends it with the current
        // shop id to RetailFuzzyActivity under request code 400. onActivityResult adds the chosen
        // product. An empty barcode closes the dialog without opening that screen.
        mb_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                View view = getLayoutInflater().inflate(R.layout.dialog_input_barcode,null);
                ((TextView)view.findViewById(R.id.title)).setText("输入商品条码");
                ((TextView)view.findViewById(R.id.tv_bar_code)).setText("条码");
                builder.setView(view);
                EditText et_bar_code = view.findViewById(R.id.et_bar_code);
                et_bar_code.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(et_bar_code.getText().toString())) return;
                        Intent intent = new Intent(mContext, RetailFuzzyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("shopId", shopPermissionItem_current.getShop_id().toString());
                        bundle.putString("barcode", et_bar_code.getText().toString());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 400);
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
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPrint();

            }
        });
        btn_save = findViewById(R.id.btn_save);
        // Saving needs at least one line and, with the choose-user switch on, a seller other than
        // placeholder 0. New orders (types 1 and 2) post status 1 and saved orders post status 3.
        // Both buttons are disabled while the request runs, and uploadRetailOrder's onFailure
        // re-enables them.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (productRetailList == null || productRetailList.size() == 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("无法保存订单");
                    builder.setMessage("销售订单中没有商品，无法进行保存！");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }

                if (saleOrderEntity.getCreateBy().equals(0L) && (MySharePreference.getChooseUserSwitch())) {
                    Log.d(TAG, "onClick: "+saleOrderEntity.getCreateBy());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("无法保存订单");
                    builder.setMessage("销售订单中没有选择销售员，无法进行保存！");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }


                btn_save.setEnabled(false);
                btn_commit.setEnabled(false);
                if (type == 1 || type == 2) {
                    uploadRetailOrder(1); //状态为1表示保存
                } else {
                    uploadRetailOrder(3);
                }
            }
        });
        btn_commit = findViewById(R.id.btn_commit);
        // Commit applies the same line and seller checks as save, then posts status 2 for new
        // orders and status 4 for saved ones.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (productRetailList == null || productRetailList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("无法提交订单");
                    builder.setMessage("销售订单中没有商品，无法进行提交！");
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    return;
                }
                if (saleOrderEntity.getCreateBy().equals(0L)){
                    if (MySharePreference.getChooseUserSwitch()) {
                        Log.d(TAG, "onClick: "+saleOrderEntity.getCreateBy());
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("无法保存订单");
                        builder.setMessage("销售订单中没有选择销售员，无法进行保存！");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    }else {
                        // With the switch off, placeholder 0 is replaced by the logged-in user's
                        // id from the stored permissions.
                        saleOrderEntity.setCreateBy(Long.parseLong(MySharePreference.getAllPermission().getUser_id()));
                    }
                }else {
                    btn_commit.setEnabled(false);
                    btn_save.setEnabled(false);
                    if (type == 1 || type == 2) {
                        uploadRetailOrder(2); //状态为2表示售出
                    } else {
                        uploadRetailOrder(4);
                    }
                }
            }
        });
    }

    /**
     * Printing needs a saved order id, at least one line and shopEntity, which getType builds only
     * for saved orders; any missing part shows the same alert. PrintModel.printRetailOrder builds
     * the task from browseSaleOrder, the lines and the shop, and PrintJob queues it.
     */
    private void newPrint() {
        if (saleOrderEntity == null || saleOrderEntity.getId() == null) {
            DlgWgt.showDialogAlert(mContext, "销售单为空，请结算后打印！");

            return;
        }
        if (productRetailList == null || productRetailList.size() == 0) {
            DlgWgt.showDialogAlert(mContext, "销售单为空，请结算后打印！");
            return;
        }
        if (shopEntity == null) {
            DlgWgt.showDialogAlert(mContext, "销售单为空，请结算后打印！");
            return;

        }

        PrintJob.addPrintTask(PrintModel.printRetailOrder(browseSaleOrder, productRetailList, shopEntity, new RetailPrintTemplate()),mContext);

    }


    /**
     * Posts the header and lines to createV2 with status 1 (save new), 2 (commit new), 3 (save
     * existing) or 4 (commit existing), as the save and commit buttons pass it. A reply whose
     * result is not 0 shows its msg. On 0 the order list opens, with activity_id 32 after a save
     * and 33 after a commit; any list screen already open is finished first, and this screen
     * closes.
     */
    private void uploadRetailOrder(int status) {
        Log.d(TAG, "uploadRetailOrder: "+status);
        String url = Config.baseURL + "/api/retailOrder/createV2";

        // Lines are converted before the header fields below are set. Both header and lines are
        // serialized with gson1, so Timestamp fields go through TimestampTypeAdapter.
        ArrayList<SaleDetailEntity> saleDetailEntities = getSaleDetailEntities();
        Log.d(TAG, "uploadRetailOrder: "+saleDetailEntities);
        Log.d(TAG, "uploadRetailOrder: "+gson1.toJson(saleOrderEntity));
        Log.d(TAG, "uploadRetailOrder: "+gson.toJson(saleOrderEntity));
        // saleType and createType are forced to 1 before the body is built, so a mini-program
        // order (createType 2) is posted with createType 1. The log lines above still show the
        // earlier values.
        saleOrderEntity.setSaleType(1);
        saleOrderEntity.setCreateType(1);
        FormBody formBody = new FormBody.Builder()
                .add("type",Integer.toString(status))
                .add("retailOder", gson1.toJson(saleOrderEntity))
                .add("retailDetail", gson1.toJson(saleDetailEntities))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure reports the error and re-enables the buttons that the save and
                // commit handlers disabled, so the user can retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext, "网络异常，保存或提交失败，请重试！");
                        // An order opened for submission only (type 5) keeps save disabled.
                        btn_save.setEnabled(type != 5);
                        btn_commit.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Map<String, String> map = gson.fromJson(data, Map.class);
                int result = Integer.parseInt(map.get("result").toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result of 0 means success. Any other value shows the server's msg
                        // through DlgWgt.showDialogSave and leaves this screen open.
                        if (result != 0) {

                            DlgWgt.showDialogSave(RetailActivity.this, map.get("msg"), 2);

                        } else {
                            Intent intent = new Intent(mContext, BrowseRetailOrderActivity.class);
                            Bundle bundle = new Bundle();
                            if (status == 1 || status == 3){
                                bundle.putInt("activity_id", 32);
                            } else {
                                bundle.putInt("activity_id", 33);
                            }
                            intent.putExtras(bundle);
                            //关闭已打开的销售单列表页
                            if (BrowseRetailOrderActivity.mBrowseRetailOrderActivity!=null){
                                BrowseRetailOrderActivity.mBrowseRetailOrderActivity.finish();
                            } else {
                                Log.d(TAG, "onResponse: 这时候不能退出");
                            }

                            // With voice on, the collected total from
                            // saleOrderEntity.getSaleMoney() is read out before the list opens.
                            if (MySharePreference.getVoiceSwitch()){
                                String voice_string = "实收总金额" + TypeChange.DecimalToString(saleOrderEntity.getSaleMoney()) + "元";
                                ttsUtil.speak(voice_string);
                                try {
                                    Thread.sleep(2500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                });

            }
        });
    }

    /**
     * Converts each line, in list order, into a SaleDetailEntity for upload; an empty list gives
     * an empty array.
     */
    private ArrayList<SaleDetailEntity> getSaleDetailEntities() {
        ArrayList<SaleDetailEntity> saleDetailEntities_result = new ArrayList<>();
        for (ProductRetail productRetail : productRetailList) {
            saleDetailEntities_result.add(new SaleDetailEntity(productRetail));
        }
        return saleDetailEntities_result;
    }

    /**
     * Returns true when the scanner may open. Older versions grant the permission at install time,
     * so only newer ones are asked at run time.
     */
    private boolean checkCameraPermission() {
        int permission = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
            permission = checkSelfPermission(Manifest.permission.CAMERA);
            return permission == PackageManager.PERMISSION_GRANTED;
        }else return true;
    }

    /**
     * Opens the scanner screen with the configured style and no sound. Its result is handled in
     * onActivityResult under request code 16, where scan_type decides what to look up.
     */
    private void start_scan() {
        ScanCodeConfig.create(this)
                .setStyle(1001)
                .setPlayAudio(false)
                .buidler()
                .start(ScanCodeActivity.class);
    }

    /**
     * Releases the speech engine and unregisters the print receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ttsUtil.release();
        unregisterReceiver(printTaskStateReceiver);

    }

    /**
     * Routes results by request code: 500 is the coupon chooser, 16 the scanner, 200 the customer
     * list, 300 stock detail and 400 manual product choice. Every branch acts only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 500:
                if (resultCode == RESULT_OK){
                    Bundle bundle = data.getExtras();
                    // An empty chooseCoupon string means no coupon; calculateChooseCoupon(null)
                    // handles that by restoring prices and clearing couponsId.
                    String chooseCoupon_string = bundle.getString("chooseCoupon");
                    CouponsForMiniProgram chooseCoupon = null;
                    if (!TextUtils.isEmpty(chooseCoupon_string)){
                        chooseCoupon = gson.fromJson(chooseCoupon_string, CouponsForMiniProgram.class);
                    }
                    BigDecimal total_money = BigDecimal.valueOf(0.0);
                    for (ProductRetail productRetail : productRetailList) {
                        BigDecimal temp = productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
                        total_money = total_money.add(temp);
                    }
                    calculateChooseCoupon(chooseCoupon); // 选择优惠券后，计算价格
                }
                break;
            case 16: //处理扫码结果
                if (resultCode == RESULT_OK) {
                    if (null != data) {
                        Bundle bundle = data.getExtras();
                        if (bundle == null) {
                            return;
                        }
                        // scan_type was set by the button that started the scan: 1 looks the code
                        // up as a product barcode and 2 as a customer id.
                        int code_type = scan_type;
                        switch (code_type){
                            case 1:
                                getProductByBarCode(bundle.getString("code")); //通过条码可以获取到库存商品
                                break;
                            case 2: {
                                String customer_id_string = bundle.getString("code");
                                Log.d(TAG, "onActivityResult: "+ customer_id_string);
                                getCustomerById(customer_id_string);
                                break;
                            }
                        }

                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Only the chosen member's id is used. getCustomerById reloads the member with
                    // coupons and replaces customerEntity when it answers.
                    customerEntity = gson.fromJson(bundle.getString("customer"), CustomerEntity.class);
                    getCustomerById(customerEntity.getId().toString());
                    is_save = false;
                    btn_save.setEnabled(true);
                }
                break;

            case 300:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String updated_product = bundle.getString("product");
                    // book_productRetail is the row that browseStock opened. The replacement takes
                    // product fields from the returned ProductEntity but keeps that row's price,
                    // discount, pictures, name, amount, order id and style. Example: a barcode X
                    // row sold at 120 becomes a barcode Y row sold at 120, and
                    // original_sale_price_map maps Y to 120, the old row's current sale price.
                    ProductRetail book_productRetail = productRetailList.get(position_retail);
                    ProductEntity productEntity = gson.fromJson(updated_product,ProductEntity.class);
                    ProductRetail productRetail = new ProductRetail(productEntity);
                    productRetail.setStyleId(book_productRetail.getStyleId());
                    productRetail.setDiscount(book_productRetail.getDiscount());
                    productRetail.setSalePrice(book_productRetail.getSalePrice());
                    productRetail.setPictures(book_productRetail.getPictures());
                    productRetail.setDiscountReason(book_productRetail.getDiscountReason());
                    productRetail.setName(book_productRetail.getName());
                    productRetail.setSaleAmount(book_productRetail.getSaleAmount());
                    productRetail.setSaleOrderId(book_productRetail.getSaleOrderId());
                    productRetail.setStyle_number(book_productRetail.getStyle_number());



                    // remove and addData at the same index keep the row at its place in the list.
                    productRetailAdapter.remove(position_retail);
                    productRetailAdapter.addData(position_retail, productRetail);
                    original_sale_price_map.put(productEntity.getBarCode(), book_productRetail.getSalePrice());
                    productRetailAdapter.notifyDataSetChanged();
                }
                break;
            case 400:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String chooseProduct = bundle.getString("chooseProduct");
                    // A product whose barcode is already in the list raises that row's amount by
                    // one (2 becomes 3). Otherwise it is inserted at the top, and its original
                    // price is stored as sale price plus discount.
                    ProductRetail productRetail = gson.fromJson(chooseProduct, ProductRetail.class);
                    Log.d(TAG, "onActivityResult: "+MySharePreference.getVoiceSwitch());
                    if (MySharePreference.getVoiceSwitch()){
                        ttsUtil.speak(productRetail.getName() + TypeChange.DecimalToString(productRetail.getSalePrice()) + "元");
                    }

                    AtomicBoolean isExist = new AtomicBoolean(false);
                    productRetailList.forEach(productRetail_record -> {
                        if (productRetail_record.getBarCode().equals(productRetail.getBarCode())) {
                            Integer amount = productRetail_record.getSaleAmount();
                            amount += 1;
                            productRetail_record.setSaleAmount(amount);

                            isExist.set(true);
                        }
                    });
                    if (!isExist.get()) {
                        Log.d(TAG, "onActivityResult: "+productRetail);
                        productRetailList.add(0, productRetail);
                        original_sale_price_map.put(productRetail.getBarCode(), productRetail.getSalePrice().add(productRetail.getDiscount()));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            is_save = false;

                            productRetailAdapter.setNewData(productRetailList);
                            productRetailAdapter.notifyDataSetChanged();
                            sumSaleOrder(1);
                        }
                    });
                    break;

                }
                break;
        }
    }



    /**
     * Loads a member and the member's coupons by id, taken from a scanned card or the customer
     * list. The reply is parsed with gson1 because the coupons carry Timestamp validity dates. On
     * the UI thread it replaces customerEntity and the candidate coupons, adds any used coupon,
     * fills the member panel and sets customerId and vipType. sumSaleOrder(1) then totals again
     * and lets calculateCoupon apply the best coupon.
     */
    private void getCustomerById(String customer_id_string){
        String url = Config.baseURL + "/api/customer/getCustomerByIdWithCouponV2";
        FormBody formBody = new FormBody.Builder()
                .add("customerId",customer_id_string)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Map map = gson1.fromJson(data, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cl_vip_info.setVisibility(View.VISIBLE);
                        customerEntity = gson1.fromJson((String) map.get("customer"), CustomerEntity.class);
                        couponsForMiniPrograms = gson1.fromJson((String)map.get("coupons"),new TypeToken<ArrayList<CouponsForMiniProgram>>(){}.getType());
                        Log.d(TAG, "run: "+couponsForMiniPrograms);
                        // The label reflects the list before the used coupon is appended below.
                        if (couponsForMiniPrograms.size()!=0){
                            tv_used_coupon.setText("有优惠券可用，查看详情");
                        } else {
                            tv_used_coupon.setText("没有可用优惠券");
                        }
                        CouponsForMiniProgram couponsForMiniProgram = gson1.fromJson((String)map.get("usedCoupon"),CouponsForMiniProgram.class);
                        if (couponsForMiniProgram!=null){
                            couponsForMiniPrograms.add(couponsForMiniProgram);
                        }
                        tv_customer_name.setText(customerEntity.getName());
                        tv_customer_name_title.setVisibility(View.GONE);
                        iv_clear_vip.setVisibility(View.VISIBLE);
                        saleOrderEntity.setCustomerId(customerEntity.getId());
                        saleOrderEntity.setVipType(customerEntity.getVipType());
                        tv_vip_type.setText("会员电话：");
                        tv_vip_phone.setText(customerEntity.getPhone());
                        tv_total_buy_money.setText("消费积分：" + TypeChange.DecimalToString(customerEntity.getTotalBuyMoney()));

                        sumSaleOrder(1);
                    }
                });





            }
        });
    }



    /**
     * Looks up one product by barcode in the current shop. On result 0, an existing row with the
     * same barcode gains one unit. Otherwise a new row goes to the top with discount original
     * minus sale price (original 199 and sale 159 give 40), and the original price is stored in
     * original_sale_price_map. With voice on, name and price are read out. Any other result shows
     * a not-found alert.
     */
    private void getProductByBarCode(String barcode) {
        Log.d(TAG, "getProductByBarCode: "+barcode);
        String url = Config.baseURL + "/api/product/findProductByBarcode";
        FormBody formBody = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid", Long.toString(shopPermissionItem_current.getShop_id()))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Map<String, String> map = gson.fromJson(data, Map.class);
                int result = Integer.parseInt(map.get("result").toString());
                if (result == 0) {
                    ProductWithStyle productWithStyle = gson.fromJson(map.get("productWithStyle").toString(), ProductWithStyle.class);
                    AtomicBoolean isExist = new AtomicBoolean(false);
                    // The list is updated inside the OkHttp callback; only the adapter refresh and
                    // the totals are posted to the UI thread.
                    productRetailList.forEach(productRetail -> {
                        if (productRetail.getBarCode().equals(productWithStyle.getBarCode())) {
                            Integer amount = productRetail.getSaleAmount();
                            amount += 1;
                            productRetail.setSaleAmount(amount);
                            if (MySharePreference.getVoiceSwitch()){
                                ttsUtil.speak(productRetail.getName() + TypeChange.DecimalToString(productRetail.getSalePrice()) + "元");
                            }
                            isExist.set(true);
                        }
                    });

                    if (!isExist.get()) {
                        ProductRetail productRetail = new ProductRetail(productWithStyle);
                        productRetail.setDiscount(productWithStyle.getOriginalSalePrice().subtract(productRetail.getSalePrice()));

                        productRetailList.add(0, productRetail);
                        original_sale_price_map.put(productRetail.getBarCode(), productWithStyle.getOriginalSalePrice());
                        if (MySharePreference.getVoiceSwitch()) {
                            ttsUtil.speak(productRetail.getName() + TypeChange.DecimalToString(productRetail.getSalePrice()) + "元");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            is_save = false;

                            productRetailAdapter.setNewData(productRetailList);
                            productRetailAdapter.notifyDataSetChanged();
                            sumSaleOrder(1);
                        }
                    });
                } else {
                    String msg = map.get("msg");
                    runOnUiThread(new Runnable( ) {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext,"没有找到此商品，请确认选择的店铺是否正确！");
                        }
                    });

                }


            }
        });
    }

    /**
     * Looks up every product matching a partial barcode in the current shop and gives each a
     * discount of original minus sale price. The list goes to RetailFuzzyActivity as "products"
     * under request code 400, and the choice is added like a manual entry.
     */
    private void getProductByBarCodeFuzzy(String barcode) {
        Log.d(TAG, "getProductByBarCode: "+barcode);
        String url = Config.baseURL + "/api/product/findProductsByBarcode";
        FormBody formBody = new FormBody.Builder()
                .add("barcode", barcode)
                .add("shopid", Long.toString(shopPermissionItem_current.getShop_id()))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Map<String, String> map = gson.fromJson(data, Map.class);
                int result = Integer.parseInt(map.get("result").toString());
                if (result == 0) {
                    ArrayList<ProductWithStyle> productWithStyles = gson.fromJson(map.get("productWithStyles"), new TypeToken<ArrayList<ProductWithStyle>>() {
                    }.getType());
                    ArrayList<ProductRetail> productRetails = new ArrayList<>();
                    for (ProductWithStyle productWithStyle:productWithStyles){
                        ProductRetail productRetail = new ProductRetail(productWithStyle);
                        productRetail.setDiscount(productWithStyle.getOriginalSalePrice().subtract(productWithStyle.getSalePrice()));
                        productRetails.add(productRetail);
                    }
                    Intent intent = new Intent(mContext, RetailFuzzyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("products", gson.toJson(productRetails));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 400);




                } else {
                    String msg = map.get("msg");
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

    /**
     * Opens the coupon chooser (type 1) with the candidates and the current total of line prices
     * as "saleMoney"; the pick returns under request code 500. Line prices may already include a
     * coupon spread by calculateCoupon, in which case this total is after that coupon.
     */
    private void chooseCoupons(){
        BigDecimal total_money = BigDecimal.valueOf(0.0);
        for (ProductRetail productRetail : productRetailList) {
            BigDecimal temp = productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
            total_money = total_money.add(temp);
        }
        Intent intent = new Intent(mContext, BrowseCouponReceiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putString("coupons",gson.toJson(couponsForMiniPrograms));
        bundle.putString("saleMoney", total_money.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, 500);
    }

    //销售单汇总，含有是否更新销售单的功能
    private void sumSaleOrder(int isSumSaleOrder) {

        // Each line adds its signed amount to the count and price x amount to total_money. Coupon
        // and goods discounts are per unit, so they are multiplied by the amount as well. Example:
        // price 85, discount 10, coupon discount 5 and amount 2 give total 170, discount 20 and
        // coupon 10.
        BigDecimal total_money = BigDecimal.valueOf(0.0);
        BigDecimal total_discount = BigDecimal.valueOf(0.0);
        BigDecimal coupon_discount = BigDecimal.valueOf(0.0);
        int amount = 0;
        for (ProductRetail productRetail : productRetailList) {
            amount += productRetail.getSaleAmount();
            total_money = total_money.add(productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount())));
            if (productRetail.getCouponDiscount()!=null)
                coupon_discount = coupon_discount.add(productRetail.getCouponDiscount().multiply(BigDecimal.valueOf(productRetail.getSaleAmount())));
            total_discount = total_discount.add(productRetail.getDiscount().multiply(BigDecimal.valueOf(productRetail.getSaleAmount())));
        }

        if (isSumSaleOrder == 0) { //从服务端载入的销售单：草稿单或已提交单(已提交单复用tv_used_coupon显示所用优惠券)
            if (saleOrderEntity.getStatus() == 1){//草稿订单
                Log.d(TAG, "sumSaleOrder: 草稿订单");
                // For saved lines the coupon is already inside the price. Tag price is therefore
                // total plus discount plus coupon, and goods-after-discount is total plus coupon.
                // Example: one unit at 85 with discount 10 and coupon 5 shows tag 100, goods 90
                // and collected 85.
                tv_sale_amount.setText("销售件数：" + amount + "件");
                tv_sale_money.setText("吊牌价金额：" + TypeChange.DecimalToString(total_money.add(total_discount).add(coupon_discount)) + "元");
                tv_goods_discount_money.setText("商品折扣：" + TypeChange.DecimalToString(total_discount) + "元");
                tv_goods_money.setText("商品折后金额：" + TypeChange.DecimalToString(total_money.add(coupon_discount)));
                tv_pay_money.setText("实收：" + TypeChange.DecimalToString(total_money) + "元");

                if (saleOrderEntity.getCustomerId() != null &&saleOrderEntity.getCustomerId()!=-1){
                    // Uses the customerEntity loaded by getSailDetail; intValue shows the points
                    // as a whole number.
                    tv_total_buy_money.setText("消费积分：" + this.customerEntity.getTotalBuyMoney().intValue());
                    tv_vip_type.setText("会员电话：");
                    tv_vip_phone.setText(this.customerEntity.getPhone());
                }

                //判断小程序的单是否可用了优惠券，在价格变化后再检查一遍优惠券是否可用
                if (saleOrderEntity.getCouponsId()!=null&&saleOrderEntity.getCouponsId()!=-1){
                    // A still-valid coupon ends the method here and leaves prices as loaded. An
                    // expired one shows a notice and falls through to the member check and
                    // calculateCoupon below, which pick again.
                    if (checkCouponStatus(saleOrderEntity.getCouponsId()))return; //优惠券生效
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("优惠券过期");
                    builder.setMessage("销售单中的优惠券已经过期，需要重新计算可用优惠券");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                }

            }else if (saleOrderEntity.getStatus()==2){
                Log.d(TAG, "sumSaleOrder: 已提交订单");
                tv_sale_amount.setText("销售件数：" + amount + "件");
                tv_sale_money.setText("吊牌价金额：" + TypeChange.DecimalToString(total_money.add(total_discount).add(coupon_discount)) + "元");
                tv_goods_discount_money.setText("商品折扣：" + TypeChange.DecimalToString(total_discount) + "元");
                tv_goods_money.setText("商品折后金额：" + TypeChange.DecimalToString(total_money.add(coupon_discount)));
                tv_pay_money.setText("实收：" + TypeChange.DecimalToString(total_money) + "元");
                if (saleOrderEntity.getCustomerId() != null) {
                    tv_total_buy_money.setText("消费积分：" + this.customerEntity.getTotalBuyMoney().intValue());
                    tv_vip_type.setText("会员电话：");
                    tv_vip_phone.setText(this.customerEntity.getPhone());
                }
                // Submitted orders are display-only. The used coupon is described when it is
                // found, and the method returns before any coupon is recalculated.
                if (saleOrderEntity.getCouponsId()!=-1){
                    for (CouponsForMiniProgram couponsForMiniProgram:couponsForMiniPrograms){
                        if (couponsForMiniProgram.getCouponReceiveEntity().getId().equals(saleOrderEntity.getCouponsId())){
                            tv_used_coupon.setText("使用满"+couponsForMiniProgram.getCouponEntity().getMinSpend()+"元优惠"+couponsForMiniProgram.getCouponEntity().getDiscount()+"元优惠券");
                            return;
                        }
                    }

                }
                return;
            }
        } else { //重新汇总并更新销售单

            // Shows totals from the current prices and writes count, goods discount and money into
            // the header. The coupon step below may overwrite the money.
            tv_sale_amount.setText("销售件数：" + amount + "件");
            tv_sale_money.setText("吊牌价金额：" + TypeChange.DecimalToString(total_money.add(total_discount)) + "元");
            tv_goods_discount_money.setText("商品折扣：" + TypeChange.DecimalToString(total_discount) + "元");
            tv_goods_money.setText("商品折后金额：" + TypeChange.DecimalToString(total_money) + "元");
            tv_pay_money.setText("实收：" + TypeChange.DecimalToString(total_money) + "元");

            saleOrderEntity.setSaleAmount(amount);
            saleOrderEntity.setDiscountMoney(total_discount);
            saleOrderEntity.setSaleMoney(total_money);

        }

        // Without a member no coupon applies: couponsId becomes -1 and the method returns, leaving
        // any coupon amount already inside line prices as it is. Removing a member therefore calls
        // calculateChooseCoupon(null) first.
        if (customerEntity == null || customerEntity.getId()==null) {
            Log.d(TAG, "sumSaleOrder: 没有选择客户"+ saleOrderEntity);
            tv_used_coupon.setText("无可用优惠券");
            saleOrderEntity.setCouponsId(-1L);
            return;
        }

        tv_total_buy_money.setText("消费积分：" + this.customerEntity.getTotalBuyMoney().intValue());
        tv_vip_type.setText("会员电话：");

        tv_vip_phone.setText(this.customerEntity.getPhone());
        Log.d(TAG, "sumSaleOrder: "+couponsForMiniPrograms);
        // calculateCoupon restores line prices and reapplies the best coupon, so whenever this
        // point is reached a coupon picked by hand is replaced by calculateCoupon's own choice.
        calculateCoupon();

    }

    /**
     * 检查优惠券是否可用，已经过期则不能使用
     */
    private boolean checkCouponStatus(Long couponId){
        // Returns true only when a candidate with this receive id is inside its validity window at
        // this moment, both ends inclusive, and then sets the coupon label. An empty list, an
        // unknown id or a coupon outside its window gives false.
        Log.d(TAG, "checkCouponStatus: "+couponId);
        if (couponsForMiniPrograms==null||couponsForMiniPrograms.size()==0) return false;
        for (CouponsForMiniProgram couponsForMiniProgram:couponsForMiniPrograms){
            Log.d(TAG, "checkCouponStatus: "+couponsForMiniProgram);
            if (couponsForMiniProgram.getCouponReceiveEntity().getId().equals(couponId)){

                if (couponsForMiniProgram.getCouponEntity().getValidStartTime().getTime() <=System.currentTimeMillis()&&
                        couponsForMiniProgram.getCouponEntity().getValidEndTime().getTime()>=System.currentTimeMillis()){
                    tv_used_coupon.setText("使用满"+couponsForMiniProgram.getCouponEntity().getMinSpend()+"元优惠"+couponsForMiniProgram.getCouponEntity().getDiscount()+"元优惠券");
                    Log.d(TAG, "checkCouponStatus: 优惠券有效");
                    return true;
                }
            }
        }
        return false;
    }

    /*计算优惠券，原则：1，计算符合条件优惠多的券；2，分摊到相应商品上*/
    private void calculateCoupon(){

        //保证所有价格回归
        for (ProductRetail productRetail : productRetailList) {

            // Each line gets its previous coupon discount back and that discount is set to zero,
            // so repeated calls never stack coupons.
            if (productRetail.getCouponDiscount() != null){

                productRetail.setSalePrice(productRetail.getSalePrice().add(productRetail.getCouponDiscount()));
                productRetail.setCouponDiscount(BigDecimal.ZERO);
            }
        }

        //计算商品总价，目的是看能用哪些券
        BigDecimal total_money = BigDecimal.ZERO;
        for (ProductRetail productRetail : productRetailList) {
            BigDecimal temp = productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
            total_money = total_money.add(temp);
        }

        //找出可以用的券
        CouponsForMiniProgram validCoupons = null;
        int validCouponCount = 0;
        for (CouponsForMiniProgram couponsForMiniProgram:couponsForMiniPrograms){
            Log.d(TAG, "calculateCoupon: "+couponsForMiniProgram.getCouponEntity().getValidStartTime().getTime());
            Log.d(TAG, "calculateCoupon: "+couponsForMiniProgram.getCouponEntity().getValidEndTime().getTime());

            Log.d(TAG, "calculateCoupon: "+System.currentTimeMillis());

            // A coupon is eligible when minSpend is at most the total truncated to a whole number
            // (longValue turns 99.9 into 99), its receive status is not 1, and now lies inside its
            // validity window. Among eligible coupons the larger discount wins, and ties keep the
            // earlier one.
            if (couponsForMiniProgram.getCouponEntity().getMinSpend()<=total_money.longValue() &&
                    couponsForMiniProgram.getCouponReceiveEntity().getStatus()!=1&&
                    couponsForMiniProgram.getCouponEntity().getValidStartTime().getTime() <=System.currentTimeMillis()&&
                    couponsForMiniProgram.getCouponEntity().getValidEndTime().getTime()>=System.currentTimeMillis()){
                if (validCouponCount == 0){
                    validCoupons = couponsForMiniProgram;
                    validCouponCount++;
                    Log.d(TAG, "calculateCoupon: "+couponsForMiniProgram);
                }else {
                    if (validCoupons.getCouponEntity().getDiscount() < couponsForMiniProgram.getCouponEntity().getDiscount() ){
                        validCoupons = couponsForMiniProgram;
                    }
                }
            }
        }
        if (validCouponCount != 0){
            saleOrderEntity.setCouponsDiscount(BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount()));
            saleOrderEntity.setCouponsId(validCoupons.getCouponReceiveEntity().getId());
            BigDecimal total_money2 = BigDecimal.valueOf(0.0);
            for (ProductRetail productRetail : productRetailList){
                BigDecimal temp = productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
                total_money2 = total_money2.add(temp);
            }
            Log.d(TAG, "calculateCoupon: "+total_money2);
            // rate is coupon value over total, to four places. Each unit price loses price x rate,
            // while saleMoney is set to exactly total minus coupon. Example: 120 x1 and 80 x2
            // total 280 with a 30 coupon give rate 0.1071 and prices 107.148 and 71.432, so the
            // lines sum to 250.012 against saleMoney 250.
            BigDecimal rate = BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount()).divide(total_money2,4,BigDecimal.ROUND_HALF_UP);
            Log.d(TAG, "calculateCoupon: "+rate);

            for (ProductRetail product_record:productRetailList){
                BigDecimal discount_money = product_record.getSalePrice().multiply(rate);
                Log.d(TAG, "calculateCoupon: "+discount_money);
                product_record.setCouponDiscount(discount_money);
                Log.d(TAG, "calculateCoupon: "+product_record.getSalePrice());
                product_record.setSalePrice(product_record.getSalePrice().subtract(discount_money));
                Log.d(TAG, "calculateCoupon: "+product_record);
            }
            tv_used_coupon.setText("使用满"+validCoupons.getCouponEntity().getMinSpend()+"减"+validCoupons.getCouponEntity().getDiscount()+"元优惠券");
            saleOrderEntity.setSaleMoney(total_money2.subtract(BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount())));
            tv_pay_money.setText("实收：" + TypeChange.DecimalToString(saleOrderEntity.getSaleMoney()) + "元");
        } else {
            // When no coupon qualifies, couponsId is -1. saleMoney is reset to the restored total
            // only when candidates exist; with none, it keeps the value sumSaleOrder wrote.
            saleOrderEntity.setCouponsId(-1L);
            if (couponsForMiniPrograms!=null&&couponsForMiniPrograms.size()!=0) {
                for (CouponsForMiniProgram couponsForMiniProgram:couponsForMiniPrograms){
                }
                tv_used_coupon.setText("有优惠券可用");
                saleOrderEntity.setSaleMoney(total_money);
                tv_pay_money.setText("实收：" + TypeChange.DecimalToString(total_money) + "元");
            }
        }
        productRetailAdapter.notifyDataSetChanged();

    }

    /**
     * 手动选择优惠券后计算销售金额、优惠等
     */
    private void calculateChooseCoupon(CouponsForMiniProgram chooseCoupon){
        // Applies the coupon picked in the chooser. Each line's base is original price minus goods
        // discount, taken from original_sale_price_map, so every line's barcode must be in that
        // map. Eligibility is not rechecked here. Example: base 100 x1 and 50 x2 total 200 with a
        // 20 coupon give rate 0.1000, prices 90 and 45, and saleMoney 180.
        if (chooseCoupon != null){
            //保证所有价格回归
            for (ProductRetail productRetail : productRetailList) {

                // The null check guards only the price restore; couponDiscount is zeroed for every
                // line.
                if (productRetail.getCouponDiscount() != null)
                productRetail.setSalePrice(productRetail.getSalePrice().add(productRetail.getCouponDiscount()));
                productRetail.setCouponDiscount(BigDecimal.ZERO);
            }

            //使用选中的券
            CouponsForMiniProgram validCoupons = chooseCoupon;
            saleOrderEntity.setCouponsDiscount(BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount()));
            saleOrderEntity.setCouponsId(validCoupons.getCouponReceiveEntity().getId());
            BigDecimal total_money = BigDecimal.valueOf(0.0);
            for (ProductRetail productRetail : productRetailList){
                BigDecimal temp = (original_sale_price_map.get(productRetail.getBarCode()).subtract(productRetail.getDiscount())).multiply(BigDecimal.valueOf(productRetail.getSaleAmount()));
                total_money = total_money.add(temp);
            }
            Log.d(TAG, "calculateCoupon: "+total_money);
            BigDecimal rate = BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount()).divide(total_money,4,BigDecimal.ROUND_HALF_UP);
            Log.d(TAG, "calculateCoupon: "+rate);

            for (ProductRetail product_record:productRetailList){
                BigDecimal discount_money = (original_sale_price_map.get(product_record.getBarCode()).subtract(product_record.getDiscount())).multiply(rate);
                Log.d(TAG, "calculateCoupon: "+discount_money);
                product_record.setCouponDiscount(discount_money);
                Log.d(TAG, "calculateCoupon: "+product_record.getSalePrice());
                product_record.setSalePrice((original_sale_price_map.get(product_record.getBarCode()).subtract(product_record.getDiscount())).subtract(discount_money));
                Log.d(TAG, "calculateCoupon: "+product_record);
            }
            tv_used_coupon.setText("使用满"+validCoupons.getCouponEntity().getMinSpend()+"减"+validCoupons.getCouponEntity().getDiscount()+"元优惠券");
            saleOrderEntity.setSaleMoney(total_money.subtract(BigDecimal.valueOf(validCoupons.getCouponEntity().getDiscount())));
            tv_pay_money.setText("实收：" + TypeChange.DecimalToString(saleOrderEntity.getSaleMoney()) + "元");

        } else {
            // With no coupon chosen, prices are restored and all totals are shown again from them.
            // The header gets couponsId -1 and couponsDiscount 0.
            BigDecimal total_money = BigDecimal.valueOf(0.0);
            BigDecimal total_discount = BigDecimal.valueOf(0.0);
            //保证所有价格回归
            for (ProductRetail productRetail : productRetailList) {

                if (productRetail.getCouponDiscount() != null)
                productRetail.setSalePrice(productRetail.getSalePrice().add(productRetail.getCouponDiscount()));
                productRetail.setCouponDiscount(BigDecimal.ZERO);
            }
            int amount = 0;
            for (ProductRetail productRetail : productRetailList) {
                amount += productRetail.getSaleAmount();
                total_money = total_money.add(productRetail.getSalePrice().multiply(BigDecimal.valueOf(productRetail.getSaleAmount())));
                total_discount = total_discount.add(productRetail.getDiscount().multiply(BigDecimal.valueOf(productRetail.getSaleAmount())));
            }
            tv_used_coupon.setText("有优惠券可用，不想用");

            tv_sale_amount.setText("销售件数：" + amount + "件");
            saleOrderEntity.setSaleAmount(amount);
            saleOrderEntity.setDiscountMoney(total_discount);
            saleOrderEntity.setSaleMoney(total_money);
            saleOrderEntity.setCouponsId(-1L);
            tv_sale_money.setText("吊牌价金额：" + TypeChange.DecimalToString(total_money.add(total_discount)) + "元");
            tv_goods_discount_money.setText("商品折扣：" + TypeChange.DecimalToString(total_discount) + "元");
            tv_goods_money.setText("商品折后金额：" + TypeChange.DecimalToString(total_money) + "元");
            tv_pay_money.setText("实收：" + TypeChange.DecimalToString(total_money) + "元");
            saleOrderEntity.setCouponsDiscount(BigDecimal.ZERO);
        }
        productRetailAdapter.notifyDataSetChanged();
    }



    /**
     * Handles code 100, requested by both scan buttons and by initData. A granted camera
     * permission opens the scanner, which uses the scan_type the button set before asking; a
     * denial shows an alert.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        start_scan();
                    }
                    if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        DlgWgt.showDialogAlert(this, "扫描功能由于缺少权限无法使用！");
                    }
                }

                break;

        }
    }

    /**
     * Leaves at once when is_save is true; otherwise DlgWgt.showDialogSave asks for confirmation
     * first. Both the toolbar back arrow and the cancel button use it.
     */
    private void cancel() {
        if (is_save) {
            finish();
        } else {
            DlgWgt.showDialogSave(this, "您当前没有保存订单，确认退出么？", 2);
        }
    }

    private void setBtnStatus() {
    }


}
