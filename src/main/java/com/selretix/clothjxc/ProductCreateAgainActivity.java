package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.bean.StyleEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.newprint.LabelTempleNew2;
import com.selretix.clothjxc.newprint.PrintJob;
import com.selretix.clothjxc.newprint.PrintModelNew2;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.purchase.BuhuoAdapter;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleColorAdapter;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * activity_product_create_again：依据已有款号选择颜色与尺码进行补货，由type区分数据来源。
 */
public class ProductCreateAgainActivity extends AppCompatActivity {
    private static final String TAG = "ProductCreateAgainActiv";
    /**
     * Read once from the intent in getType; initData, getType and the price watcher treat any
     * value other than 1 like 2, while generateProductCreate acts only on 1 or 2.
     */
    int type ;//取值1或2，决定数据来源和提交方式
    /**
     * Attribute labels restored from shared preferences; the "color" and "size" entries supply the
     * wording of the choose button.
     */
    Map<String, String> mapAttr ;
    MaterialToolbar mtb;

    /**
     * For type 1 it is decoded from the intent; for other types getProductInfoFromServer creates
     * it empty, carrying only the style number that generateBarCode uses as a prefix.
     */
    ProductWholesale productWholesale ;
    /**
     * For types other than 1 it is decoded from the "product" extra at start and refilled with
     * details on each generate call; for type 1 generateProductCreate builds it fresh.
     */
    ProductCreate productCreate;
    /**
     * Set only on the non-type-1 path; the type-1 code parses the extra again into a local of the
     * same name.
     */
    Long purchaseOrderId;

    TextView tv_product_name, tv_bar_code;
    RecyclerView rv_color, rv_size;
    EditText et_sell_price;

    ChooseWholesaleColorAdapter chooseWholesaleColorAdapter;
    /**
     * Model shared by both adapters: one entry per colour, each holding size rows with barcode,
     * quantity and stock. For types other than 1 it stays null until the server reply arrives.
     */
    ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales;
    /**
     * An alias of the selected colour's size list, not a copy, so quantity edits through the size
     * adapter change the model itself.
     */
    ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales;
    BuhuoAdapter buhuoAdapter;

    Button btn_cancel;
    Button btn_confirm;
    Gson gson ,gson1;
    Context mContext ;
    MaterialButton mb_choose_color_size ;
    /**
     * current_color_select indexes colorAndSizeAndNumberWholesales; onActivityResult sets it to -1
     * before addColorSize, which sets it back to 0 when any colour exists.
     */
    int barCode_sequence=1,current_color_select =0;//生成条码用的序号，type为2时从服务器获得
    ArrayList<String> all_size=new ArrayList<>() ;//收集所有选过的尺码
    /**
     * Snapshot of the details present at start; a new detail whose barcode appears here is marked
     * purchase type 2.
     */
    ArrayList<PurchaseDetailEntity> purchaseDetailEntities_repurchase = new ArrayList<>();//是不是第一次购买这个颜色、尺码、款号的商品

    //打印部分
    PrintTaskStateReceiver printTaskStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_create_again);
        getSupportActionBar().hide();

        mapAttr = MySharePreference.getAttr();//从sharepreference里面还原出动态界面信息
        mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        gson = new Gson();
        gson1 = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create();//用来将不同精度的日期字符串装换成时间戳字符串

        mContext = this;

        // Must run before initRV and initData because it fills the lists and the productWholesale
        // or productCreate that they read.
        getType();

        initBtn();
        initTV();
        initET();
        // For types other than 1 the lists are still null here; getProductInfoFromServer calls
        // initRV again with the loaded data.
        initRV();

        initData();//最后再进行设置数据，不然可能会为空

        //打印部分，注册广播接受者
        IntentFilter filter = new IntentFilter("printTask");
        // Registered here and unregistered in onDestroy, so these two calls must stay paired.
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext,this);
        registerReceiver(printTaskStateReceiver, filter);

    }

    private void initBtn(){
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首先，从adapter管理的浏览里面取出颜色和对应的尺码数量
                Log.d(TAG, "onClick: "+colorAndSizeAndNumberWholesales);
                // Disabled so that a second tap cannot post twice; onSaveFailed enables it again
                // after a network failure, and success finishes the screen.
                btn_confirm.setEnabled(false);
                generateProductCreate();
            }
        });

        mb_choose_color_size = findViewById(R.id.mb_choose_color_size);
        // The label is built from the "color" and "size" attribute names in mapAttr.
        mb_choose_color_size.setText("选择"+mapAttr.get("color")+"与"+mapAttr.get("size"));
        mb_choose_color_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is matched in onActivityResult, which reads the chosen colours
                // and sizes as JSON string arrays.
                startActivityForResult(new Intent(mContext,ChooseColorAndSizeActivity.class),100);
            }
        });
    }
    //生成制作要上传服务器的商品信息
    //对于type的不同，上传到服务器的网址/数据不同
    private void generateProductCreate(){
        //首先，得到purchaseDetail集合
        ArrayList<PurchaseDetailEntity> purchaseDetailEntities = PurchaseDetailEntity.getPurchaseDetail2(this.colorAndSizeAndNumberWholesales);
        //给detail分配type
        for(PurchaseDetailEntity pde:purchaseDetailEntities){
            // Matches by barcode: a barcode found in purchaseDetailEntities_repurchase gets
            // purchase type 2, and any other gets 1. Example: with existing barcodes A1001 and
            // A1002 and a newly added A1003, details A1001 and A1003 get 2 and 1.
            boolean quhuo = false;
            for(PurchaseDetailEntity recorded_pde:purchaseDetailEntities_repurchase){
                if(pde.getBarCode().equals(recorded_pde.getBarCode())){
                    pde.setPurchaseType(2);
                    quhuo=true;
                    break;
                }
            }
            if(!quhuo) pde.setPurchaseType(1);
        }

        // Type 1 builds a new ProductCreate from the "style" extra; type 2 reuses the one decoded
        // at start. Any other type builds and posts nothing.
        if(type==1){
            productCreate = new ProductCreate();
            StyleEntity styleEntity = gson.fromJson(getIntent().getExtras().getString("style"), StyleEntity.class) ;//款号是保持不变的，方便识别
            productCreate.setStyleEntity(styleEntity);

            int number = 0;
            // Long.parseLong throws NumberFormatException when the extra is absent or not numeric.
            Long purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
            for(PurchaseDetailEntity pde:purchaseDetailEntities){
                pde.setPurchaseOrderId(purchaseOrderId);//得设置该条记录所属的进货单
                pde.setStyleId(styleEntity.getStyleId());//这个条记录所属的款号
                // number totals every detail's amount; for example, amounts 2, 1 and 3 give 6.
                number+=pde.getPurchaseAmount();
            }
            productCreate.setNumber(number);
            productCreate.setPurchaseDetailEntities(purchaseDetailEntities);

            // The upload is asynchronous, and its outcome is handled in the callback inside
            // createProduct.
            createProduct(productCreate);
        }else if(type==2){
            //修改detail，然后更新款号，同时提交新的purchaseDetailEntities
            int number = 0;
            Long purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
            for(PurchaseDetailEntity purchaseDetailEntity:purchaseDetailEntities){
                purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
                // Style and account ids come from the style decoded at start, so every detail
                // belongs to the style shown on screen.
                purchaseDetailEntity.setStyleId(productCreate.getStyleEntity().getStyleId());//这个条记录所属的款号
                purchaseDetailEntity.setAccountId(productCreate.getStyleEntity().getAccountId());
                number+=purchaseDetailEntity.getPurchaseAmount();
            }

            productCreate.setNumber(number);
            productCreate.setPurchaseDetailEntities(purchaseDetailEntities);

            // updateArticleAndProduct reads the details, the style and purchaseOrderId from the
            // fields, so productCreate must be filled before this call.
            updateArticleAndProduct(productCreate.getStyleEntity().getStyleId());
        }
    }
    //与generateProductCreate相同，但只生成数据，不提交服务器（打印时使用）
    private void generateProductCreate2(){
        //首先，得到purchaseDetail集合
        ArrayList<PurchaseDetailEntity> purchaseDetailEntities = PurchaseDetailEntity.getPurchaseDetail2(this.colorAndSizeAndNumberWholesales);
        //给detail分配type
        for(PurchaseDetailEntity pde:purchaseDetailEntities){
            // The same barcode test as in generateProductCreate, so printed labels see the same
            // purchase types that a confirm would send.
            boolean quhuo = false;
            for(PurchaseDetailEntity recorded_pde:purchaseDetailEntities_repurchase){
                if(pde.getBarCode().equals(recorded_pde.getBarCode())){
                    pde.setPurchaseType(2);
                    quhuo=true;
                    break;
                }
            }
            if(!quhuo) pde.setPurchaseType(1);
        }

        // Unlike generateProductCreate, this only leaves productCreate filled and sends nothing;
        // print_color_size reads it straight after the call.
        if(type==1){
            // For type 1, each print replaces productCreate, and a later confirm rebuilds it again
            // from the model.
            productCreate = new ProductCreate();
            StyleEntity styleEntity = gson.fromJson(getIntent().getExtras().getString("style"), StyleEntity.class) ;//款号是保持不变的，方便识别
            productCreate.setStyleEntity(styleEntity);

            int number = 0;
            Long purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
            for(PurchaseDetailEntity pde:purchaseDetailEntities){
                pde.setPurchaseOrderId(purchaseOrderId);//得设置该条记录所属的进货单
                pde.setStyleId(styleEntity.getStyleId());//这个条记录所属的款号
                number+=pde.getPurchaseAmount();
            }
            productCreate.setNumber(number);
            productCreate.setPurchaseDetailEntities(purchaseDetailEntities);
        }else if(type==2){
            int number = 0;
            Long purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
            for(PurchaseDetailEntity purchaseDetailEntity:purchaseDetailEntities){
                purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
                purchaseDetailEntity.setStyleId(productCreate.getStyleEntity().getStyleId());//这个条记录所属的款号
                purchaseDetailEntity.setAccountId(productCreate.getStyleEntity().getAccountId());
                number+=purchaseDetailEntity.getPurchaseAmount();
            }

            productCreate.setNumber(number);
            productCreate.setPurchaseDetailEntities(purchaseDetailEntities);
        }
    }

    //汇总productWholesale的销售明细，返回库存不足的颜色尺码
    private String getProductWholesale(){
        // Totals are reset before summing, so repeated calls do not add onto an earlier sum.
        productWholesale.setSale_amount(0);
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));
        ArrayList<ProductRetail> productRetails = new ArrayList<>();
        // Stays empty when every asked amount fits within stock.
        String message = "";
        for(ColorAndSizeAndNumberWholesale cas:colorAndSizeAndNumberWholesales){
            for(SizeAndNumberWholesale san:cas.getSizeAndNumbers()){
                ProductRetail p = new ProductRetail();
                p.setBarCode(san.getBarcode());
                p.setSaleAmount(san.getNumber());
                productWholesale.setSale_amount(productWholesale.getSale_amount()+p.getSaleAmount());
                // Adds sale price times amount for each size row; for example, at price 50,
                // amounts 2 and 3 take the total to 100 and then 250.
                productWholesale.setTotal_sale_price(productWholesale.getTotal_sale_price().add(productWholesale.getSale_price().multiply(BigDecimal.valueOf(p.getSaleAmount()))));

                p.setColor(cas.getColor());
                p.setSalePrice(productWholesale.getSale_price());
                p.setSize(san.getSize());
                p.setStockAmount(san.getStock_amount());
                p.setDiscount(BigDecimal.valueOf(0));
                productRetails.add(p);
                // Appends colour, size and a space when the asked amount exceeds stock; for
                // example, red with size M, asking 5 against a stock of 3, adds "redM ".
                if(p.getSaleAmount() > san.getStock_amount()) message += cas.getColor() + san.getSize() + " ";
            }
        }
        // Replaces the sale details with one ProductRetail per colour-size row, each with a
        // discount of 0.
        productWholesale.setSale_details(productRetails);
        return message;
    }


    private void cancel(){
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }

    private void initData(){
        // setText below fires the watcher from initET, which parses the text back into the same
        // price field of the model.
        et_sell_price.setEnabled(false);

        if(type==1){
            tv_product_name.setText("名称："+productWholesale.getProduct_name());
            tv_bar_code.setText("款号："+productWholesale.getStyle_number());
            // For type 1, getSale_price must be non-null here.
            et_sell_price.setText(productWholesale.getSale_price().toString());
        }else{
            tv_product_name.setText("名称："+productCreate.getStyleEntity().getName());
            tv_bar_code.setText("款号："+productCreate.getStyleEntity().getStyle_number());
            // Types other than 1 read from productCreate's style, because productWholesale exists
            // only after the server reply.
            et_sell_price.setText(TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()));
        }

    }

    private void initRV(){
        /*颜色*/
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);

        // The adapters wrap the current lists; on the non-type-1 path they are rebuilt once the
        // server data is in.
        chooseWholesaleColorAdapter = new ChooseWholesaleColorAdapter(colorAndSizeAndNumberWholesales,3);
        chooseWholesaleColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //1.颜色选中状态的变换
                for(ColorAndSizeAndNumberWholesale cas: colorAndSizeAndNumberWholesales){
                    cas.setIs_selected(false);
                }
                ((ColorAndSizeAndNumberWholesale)adapter.getData().get(position)).setIs_selected(true);
                chooseWholesaleColorAdapter.notifyDataSetChanged();

                //2.更新尺码数量适配器
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(position).getSizeAndNumbers();
                buhuoAdapter.setNewData(sizeAndNumberWholesales);

                current_color_select = position;
            }
        });
        //删除某一个颜色
        chooseWholesaleColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.iv_delete:
                        // Removes the entry at current_color_select; deleteColor then selects the
                        // first remaining colour.
                        colorAndSizeAndNumberWholesales.remove(current_color_select);
                        deleteColor();
                        break;
                }
            }
        });
        rv_color.setAdapter(chooseWholesaleColorAdapter);
        rv_color.setLayoutManager(new GridLayoutManager(mContext,3));

        /*尺码和数量*/
        buhuoAdapter = new BuhuoAdapter(R.layout.item_buhuo,sizeAndNumberWholesales,4);
        buhuoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.btn_add:
                        // Add and subtract change both the size row and its colour total by one.
                        // For example, sizes at 2 and 1 with a total of 3 become 3 and 1 with a
                        // total of 4 after one add on the first row.
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber()+1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color()+1);
                        buhuoAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_sub:
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber()-1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color()-1);
                        buhuoAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_print:
                        // Prints labels only for the selected colour and this row's size.
                        print_color_size(colorAndSizeAndNumberWholesales.get(current_color_select).getColor(),sizeAndNumberWholesales.get(position).getSize(),view);
                        break;
                }
            }
        });
        buhuoAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                // A typed quantity sets the row, and the colour total is then recomputed from all
                // of its sizes rather than adjusted by the difference.
                sizeAndNumberWholesales.get(position).setNumber(number);

                int number_this_color = 0 ;
                for(SizeAndNumberWholesale san:sizeAndNumberWholesales){
                    number_this_color+=san.getNumber();
                }
                // Skips the colour update while current_color_select is -1, the value
                // onActivityResult sets before addColorSize.
                if(current_color_select != -1){
                    colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(number_this_color);
                    chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                }

            }
        });
        rv_size.setAdapter(buhuoAdapter);
        rv_size.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        rv_size.addItemDecoration(new DividerItemDecoration(mContext,LinearLayoutManager.VERTICAL));

    }

    private void initET(){
        /*销售价格*/
        et_sell_price = (EditText) findViewById(R.id.et_sell_price);
        et_sell_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is parsed with TypeChange.getDecimal into the price of whichever model
                // the type uses; getProductWholesale and the submitted style read this value
                // later.
                if(type==1){
                    productWholesale.setSale_price(TypeChange.getDecimal(s.toString()));
                }else{
                    productCreate.getStyleEntity().setSalePrice(TypeChange.getDecimal(s.toString()));
                }
            }
        });
    }

    private void initTV(){
        /*名称款号*/
        tv_product_name = (TextView) findViewById(R.id.tv_product_name);
        tv_bar_code = (TextView) findViewById(R.id.tv_bar_code);
    }

    private void getType(){
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, which takes the else branch.
        type = extras.getInt("type");
        if(type==1){
            //从extra里面获取
            productWholesale = gson.fromJson(extras.getString("productWholesale"),ProductWholesale.class);
            colorAndSizeAndNumberWholesales = ColorAndSizeAndNumberWholesale.getCASAN(this.productWholesale.getSale_details());
            // Taken from the list before any edits, so its barcodes are exactly those that already
            // existed.
            purchaseDetailEntities_repurchase = PurchaseDetailEntity.getPurchaseDetail2(colorAndSizeAndNumberWholesales);//记录已有的条码，用来区分是否补货
            // With no colours, current_color_select keeps its initial 0 and
            // sizeAndNumberWholesales stays null.
            if(colorAndSizeAndNumberWholesales.size()!=0){
                current_color_select = 0;
                colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            }
        }else{
            //需要根据款号在服务器里面请求已有的颜色尺码信息
            productCreate = gson.fromJson(getIntent().getExtras().getString("product"),ProductCreate.class) ;
            Log.d(TAG, "getType: "+productCreate);
            // Parsed once here and used by both server calls on this path.
            purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));

            // The request is asynchronous, so onCreate carries on with the lists still unset.
            getProductInfoFromServer();
        }

    }
    //删除某一个颜色
    private void deleteColor(){
        // setNewData is passed the same list so that both adapters redraw after the removal.
        if(colorAndSizeAndNumberWholesales.size()!=0){
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);//设置第一个颜色是选择状态
            current_color_select = 0;//如果删除了某个颜色，重新设置当前选择的颜色是第一个颜色。即使删除的是中间的元素
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
            buhuoAdapter.setNewData(sizeAndNumberWholesales);
        }else{
            // With no colours left, both adapters are cleared.
            buhuoAdapter.setNewData(null);
            chooseWholesaleColorAdapter.setNewData(null);
        }
    }

    //用startActivityForResult的方式启动的activity回来的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A restock made from the duplicate-style offer goes back to this screen's caller.
        if(requestCode ==300 & resultCode==RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }
        //判断条件
        if(requestCode ==100 & resultCode==RESULT_OK){
            // Request code 100 comes from ChooseColorAndSizeActivity; both extras are JSON arrays
            // of strings.
            String s_colors = data.getExtras().getString("color");
            String s_sizes = data.getExtras().getString("size");
            //解析
            ArrayList<String>  colors = gson.fromJson(s_colors,new TypeToken<ArrayList<String>>(){}.getType());
            ArrayList<String>  sizes = gson.fromJson(s_sizes,new TypeToken<ArrayList<String>>(){}.getType());

            //如果两个都是空则返回，不进行任何操作
            if(colors.size()==0&&sizes.size()==0) return;

            //收集所有的尺码，无论该颜色是否选中
            for(String size:sizes){
                if(!all_size.contains(size)){
                    all_size.add(size);
                }
            }
            // Set to -1 so the quantity callback skips the colour total until addColorSize selects
            // colour 0.
            current_color_select = -1;
            //构造
            addColorSize(colors,sizes);
        }

    }

    //把选中的颜色和尺码加入colorAndSizeAndNumberWholesales，并刷新两个适配器
    private void addColorSize(ArrayList<String> colors, ArrayList<String> sizes){

        // Merges each chosen colour: an existing colour gains only the chosen sizes it lacks, and
        // a new colour gets every chosen size; each new row starts at quantity 1 with a fresh
        // barcode. Example: with red holding M, picking red and blue with M and L adds red L and
        // blue M and L, so red's total rises by 1 and blue's total is 2.
        for(String color:colors){
            //已有的颜色只补充没有的尺码；如果该颜色不曾被选中，则加一整套
            boolean color_exist = false ;

            for(ColorAndSizeAndNumberWholesale cas:colorAndSizeAndNumberWholesales){
                if(cas.getColor().equals(color)){//颜色相同，补充尺码；颜色不同，直接加入
                    color_exist = true;
                    for(String size:sizes){
                        boolean exist=false;
                        for (SizeAndNumberWholesale sn:cas.getSizeAndNumbers()){
                            if(sn.getSize().equals(size)){//尺码已存在则不再添加；尺码不同就加数量为1的
                                exist=true;
                                break;
                            }
                        }
                        if(!exist){
                            String barCode= generateBarCode();//需要注意barcode的生成方式
                            cas.getSizeAndNumbers().add(new SizeAndNumberWholesale(barCode,size,1));
                            cas.setNumber_this_color(cas.getNumber_this_color()+1);
                        }
                    }
                    // The first colour match ends the search, so only that entry is extended.
                    break;
                }
            }
            if(!color_exist){
                ColorAndSizeAndNumberWholesale w = new ColorAndSizeAndNumberWholesale(color);
                for(String size:sizes){
                    String barCode= generateBarCode();//需要注意barcode的生成方式
                    w.getSizeAndNumbers().add(new SizeAndNumberWholesale(barCode,size,1));
                }
                // The total equals the size count because each new row starts at 1.
                w.setNumber_this_color(sizes.size());
                colorAndSizeAndNumberWholesales.add(w);
            }
        }
        // With sizes but no colours, every existing colour gains the sizes it lacks, again at
        // quantity 1, with its total raised by one per added row.
        if(colors==null||colors.size()==0){//新增尺码
            for(ColorAndSizeAndNumberWholesale cas:colorAndSizeAndNumberWholesales){
                for(String size:sizes){
                    boolean exist=false;
                    for (SizeAndNumberWholesale sn:cas.getSizeAndNumbers()){
                        if(sn.getSize().equals(size)){
                            exist=true;
                            break;
                        }
                    }
                    if(!exist){
                        String barCode= generateBarCode();//需要注意barcode的生成方式
                        cas.getSizeAndNumbers().add(new SizeAndNumberWholesale(barCode,size,1));
                        cas.setNumber_this_color(cas.getNumber_this_color()+1);
                    }
                }
            }
        }

        // After any merge the first colour becomes the selection, as in deleteColor, and both
        // adapters are refreshed.
        if(colorAndSizeAndNumberWholesales!=null&&colorAndSizeAndNumberWholesales.size()!=0){
            //更新sizeandNumber,默认选择
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            current_color_select = 0 ;
            buhuoAdapter.setNewData(sizeAndNumberWholesales);
            //更新
            for(ColorAndSizeAndNumberWholesale cas:colorAndSizeAndNumberWholesales){
                cas.setIs_selected(false);
            }
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            chooseWholesaleColorAdapter.notifyDataSetChanged();
            chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
        }

    }

    //生成条码，用以识别货号和样本货号唯一对应
    private String generateBarCode(){
        String barCode ;
        // Candidates are the style number followed by barCode_sequence, tried in increasing order
        // until none in the model matches. Example: for style A100 with sequence 3 and A1003
        // already used, the result is A1004 and the sequence is left at 5.
        do{
            Log.d(TAG, "generateBarCode: 查找条码");
            barCode  = productWholesale.getStyle_number() + ( barCode_sequence ++ );
        }while(!(!checkBarCodeIsRepeat(barCode)));
        return barCode;
    }
    private boolean checkBarCodeIsRepeat(String barCode){
        boolean exist = false ;
        // Scans every size row of every colour and stops at the first barcode match.
        for(int i =0 ; i<this.colorAndSizeAndNumberWholesales.size() ; i++){
            for(SizeAndNumberWholesale s: this.colorAndSizeAndNumberWholesales.get(i).getSizeAndNumbers()){
                if(barCode.equals(s.getBarcode())){
                    exist=true;
                    break;
                }
            }
            if(exist) break;
        }
        return exist;
    }

    private void createProduct(ProductCreate productCreate){
        // Posts a multipart form with the local picture files, the style JSON, the order id and
        // the details JSON.
        String urlStr = Config.baseURL + "/api/purchaseOrder/purchaseDetailCreateRe";
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        java.util.List<ProductPictureToShow> productPictureToShows = productCreate.getProductPictureToShows();
        for(ProductPictureToShow productPictureToShow:productPictureToShows){
            // Only pictures with a local path are attached, each under the part name "file".
            if(!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())){
                String imagePath = productPictureToShow.getPicture_from_local();
                File file = new File(imagePath);
                builder.addFormDataPart("file",imagePath, RequestBody.create(MediaType.parse("image/*"),file));
            }
        }

        builder.addFormDataPart("style", gson.toJson(productCreate.getStyleEntity()));

        Long purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
        // The order id is sent as JSON, which for a Long is just its digits.
        builder.addFormDataPart("purchaseOrderId",gson.toJson(purchaseOrderId));

        builder.addFormDataPart("purchaseDetails",gson.toJson(productCreate.getPurchaseDetailEntities()));

        // The token from shared preferences is sent in the jwtToken header.
        Request request = new Request.Builder().url(urlStr).addHeader("jwtToken", MySharePreference.getToken()).post(builder.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so the string is kept for
                // parsing.
                String response_string = response.body().string();
                Log.d(TAG, "onResponse: " + response_string);

                // Gson decodes the reply into a map; "result" must hold a numeric string. A result
                // of 0 returns the data, 2 shows the duplicate-style dialog, 3 shows a message
                // only, and any other value does nothing.
                Map<String,String> map = gson.fromJson(response_string,Map.class);
                int result = Integer.parseInt(map.get("result"));
                // Dialogs and finish must run on the main thread, so the branch is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result == 0){
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // buhuo is set to 2 before serialising, so the caller receives that
                            // value.
                            productCreate.setBuhuo(2);
                            bundle.putString("productCreate",gson.toJson(productCreate));

                            Log.d(TAG, "onClick: "+productCreate);

                            intent.putExtras(bundle);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else if(result==2 ){
                            StyleEntity styleEntity1 = gson.fromJson(map.get("StyleEntity"), StyleEntity.class);//该stylenumber对应的styleentity
                            Log.d(TAG, "run: "+styleEntity1);
                            ArrayList<ProductEntity> productEntities = gson.fromJson(map.get("productEntities"), new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                            // The server's style and products become a ProductWholesale, the input
                            // a type-1 instance of this screen expects.
                            ProductWholesale productWholesale1 = ProductWholesale.getProductWholesaleByProductWithStyle1(styleEntity1,productEntities);
                            //跳转用户选择补货

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("创建商品失败");
                            builder.setMessage("款号重复，是否进行补货？");
                            builder.setPositiveButton("是",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext,ProductCreateAgainActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productWholesale",gson.toJson(productWholesale1));
                                    bundle.putString("style",gson.toJson(styleEntity1));
                                    bundle.putString("purchaseOrderId",purchaseOrderId.toString());
                                    // Passes this screen's own type and order id; the new screen's
                                    // result returns under request code 300 and is forwarded in
                                    // onActivityResult.
                                    bundle.putInt("type",type);

                                    intent.putExtras(bundle);
                                    startActivityForResult(intent,300);
                                }
                            });
                            builder.setNegativeButton("否",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }else if(result==3){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("创建商品失败");
                            builder.setMessage("货号重复，请重新是否按照补货处理");
                            builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
            }
        });
    }
    //根据款号从服务器获取已有的进货明细
    private void getProductInfoFromServer(){
        String urlStr = Config.baseURL + "/api/purchaseOrder/getDetailByStyleID";
        // Sends the style id as articleID together with the order id, as a form post.
        FormBody requestBody = new FormBody.Builder().add("articleID",productCreate.getStyleEntity().getStyleId().toString())
                .add("purchaseOrderId",purchaseOrderId.toString()).build();
        Request request = new Request.Builder().addHeader("jwtToken", MySharePreference.getToken()).post(requestBody).url(urlStr).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Without the existing details the colour lists stay unset, so the screen closes.
                DlgWgt.showDialogSave(ProductCreateAgainActivity.this, "网络错误，商品明细加载失败", 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: "+responseBody);
                // The reply is expected to be a JSON array of purchase details.
                ArrayList<PurchaseDetailEntity> purchaseDetailEntities = gson.fromJson(responseBody, new TypeToken<ArrayList<PurchaseDetailEntity>>() {}.getType());

                productWholesale = new ProductWholesale();
                productWholesale.setStyle_number(productCreate.getStyleEntity().getStyle_number());
                // Barcode numbering starts one past the existing detail count, so 4 details start
                // at 5; generateBarCode still skips any candidate that clashes.
                barCode_sequence = purchaseDetailEntities.size()+1;//条码最多的数量
                // These fields are assigned on the network thread; the adapters see them only when
                // initRV runs on the main thread below.
                colorAndSizeAndNumberWholesales = ColorAndSizeAndNumber.getCASAN3(purchaseDetailEntities);
                // Snapshot of the loaded barcodes, used later to mark details as purchase type 2.
                purchaseDetailEntities_repurchase = PurchaseDetailEntity.getPurchaseDetail2(colorAndSizeAndNumberWholesales);
                current_color_select = 0;
                // With no existing details, as in type 1, the size list stays null.
                if(colorAndSizeAndNumberWholesales.size()!=0){
                    sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // initRV builds new adapters over the loaded lists, replacing those made
                        // in onCreate.
                        initRV();
                    }
                });
            }
        });
    }
    //更新商品，同时添加barCode
    private void updateArticleAndProduct(Long styleId) {
        String urlStr = Config.baseURL + "/api/purchaseOrder/updateArticleAndPurchaseDetailRe";
        // The same fields as in createProduct but without pictures: details, style and order id,
        // each as JSON.
        FormBody requestBody = new FormBody.Builder().add("purchaseDetails", gson.toJson(productCreate.getPurchaseDetailEntities()))
                .add("style", gson.toJson(productCreate.getStyleEntity()))
                .add("purchaseOrderId", gson.toJson(purchaseOrderId)).build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(requestBody)
                .url(urlStr).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                Map map = gson.fromJson(responseBody, Map.class);
                // The value is cast to String, so "result" must be a string in the reply for this
                // parse to work.
                int result = Integer.parseInt((String) map.get("result"));
                // On success the result intent carries productCreate with buhuo set to 2.
                if(result==0){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    productCreate.setBuhuo(2);
                    bundle.putString("productCreate",gson.toJson(productCreate));
                    Log.d(TAG, "onClick: "+productCreate);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any other result shows the server's "msg" in a dialog on the main
                            // thread.
                            DlgWgt.showDialogSave(ProductCreateAgainActivity.this, (String) map.get("msg"),2);
                        }
                    });
                }
            }
        });
    }

    //打印指定颜色和尺码的标签
    private void print_color_size(String color, String size, View view){
            Log.d(TAG, "print_color_size: "+color+size);
            Bundle extras = getIntent().getExtras();
            // The shop name and label template come from the launching intent.
            String shopName = extras.getString("shopName");//获取商家店名
            LabelTempleNew2 labelTemplate = gson.fromJson(extras.getString("labelTemplate"),LabelTempleNew2.class);
            generateProductCreate2();//每打印一次，就会生成detail
                Log.d(TAG, "run: "+productCreate);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ArrayList<PurchaseDetailEntity> purchaseDetailEntities = productCreate.getPurchaseDetailEntities();
                for(PurchaseDetailEntity pde:purchaseDetailEntities){
                    // Only details matching both the colour and the size are printed; each passes
                    // its purchase amount to PrintModelNew2.
                    if(!pde.getColor().equals(color)) continue;
                    if(!pde.getSize().equals(size)) continue;
                    byte[] bytes = PrintModelNew2.printProductBarCode(productCreate,pde.getColor(),pde.getSize(),labelTemplate,mContext, pde.getPurchaseAmount(),shopName);
                    Log.d(TAG, "print_color_size: 添加打印任务");
                    try {
                        out.write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // All matching label bytes are joined into one print task; with no match, an empty
                // array is still queued.
                PrintJob.addPrintTask(out.toByteArray(),mContext);
    }

    private void onSaveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the network callback does not; re-enabling
                // confirm lets the user retry.
                btn_confirm.setEnabled(true);
                Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(printTaskStateReceiver);
    }
}
