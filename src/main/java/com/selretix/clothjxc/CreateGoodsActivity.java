/*
 * Drives a screen for creating, editing or viewing one garment product on a purchase order: its
 * style fields, category, pictures (the picker caps them at six) and a grid of colors and sizes,
 * each size row carrying a quantity and its own bar code. The launching intent's "type" extra
 * picks the mode, and onCreate wires views in an order the later steps rely on before initData
 * loads server defaults (type 0) or a product passed as JSON (types 1 to 3). Text watchers copy
 * every field edit into productCreate's style entity, while colorAndSizeAndNumbers, sizeAndNumbers
 * and current_color_select hold the grid that addColorSize, the adapter handlers and
 * generateBarCode keep in step. Confirm posts the product or its changes over OkHttp with the
 * stored jwtToken header, and the print actions turn the grid into purchase details and queue
 * label bytes as one print task, whose status broadcasts reach a receiver registered for the
 * activity's lifetime.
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
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.bean.StyleEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.newprint.LabelTempleNew2;
import com.selretix.clothjxc.newprint.PrintJob;
import com.selretix.clothjxc.newprint.PrintModelNew2;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.purchase.ChooseColorAdapter;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.purchase.ProductPictureAdapter;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.purchase.SizeAndNumber;
import com.selretix.clothjxc.utils.ArticleNumber;
import com.selretix.clothjxc.utils.FastClickListener;
import com.selretix.clothjxc.utils.GlideEngine;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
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

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * State is kept in fields shared by many anonymous listeners. type is 0 for create, 1 or 2 for
 * modify and 3 for view, and it is read by the init methods, setPicture and confirm.
 * barCode_sequence is the next number appended to the style number when a bar code is generated.
 * current_color_select is the index of the highlighted color in colorAndSizeAndNumbers, and -1
 * tells the size adapter's setNumber callback not to update any color total.
 */
public class CreateGoodsActivity extends AppCompatActivity {
    private static final String TAG = "CreateGoodsActivity";
    //颜色
    ChooseColorAdapter chooseColorAdapter;
    /**
     * One entry per color, each holding its size rows and a running total for that color. The
     * field stays null until initRV assigns an empty list, which is why the bar code watcher
     * checks for null: that watcher already fires during initRG, before initRV runs.
     */
    List<ColorAndSizeAndNumber> colorAndSizeAndNumbers;

    //尺码
    ChooseSizeAdapter chooseSizeAdapter;
    /**
     * Size rows of the selected color. It is reassigned whenever the selection changes, and the
     * size adapter handlers edit it by position.
     */
    List<SizeAndNumber> sizeAndNumbers;

    //工具类
    Gson gson;
    MaterialToolbar mtb;

    //该商品
    ProductCreate productCreate;

    //UI组件
    EditText et_product_name;
    EditText et_product_article_number;
    EditText et_product_purchase_price;
    EditText et_product_sell_price;
    EditText et_product_bar_code;

    TextView tv_choose_category;
    MaterialButton mb_choose_picture;
    MaterialButton mb_choose_color_size;
    MaterialButton mb_print;
    RadioGroup rg_item_number;
    Button btn_confirm;
    Button btn_cancel;
    ImageButton ib_scan;

    RecyclerView rv_color;
    RecyclerView rv_size;
    RecyclerView rv_picture;

    //标识哪个颜色被选中
    int current_color_select = 0;
    //商品图片
    ProductPictureAdapter productPictureAdapter;
    /**
     * Pictures on screen. Entries picked in the gallery carry a local compressed path, while those
     * built in setPicture carry a server URL. createProduct and updatePicture upload only the
     * entries that have a local path.
     */
    List<ProductPictureToShow> productPictureToShows;
    //从服务器获取的商品图片
    ArrayList<ProductPictureToShow> productPictureToShows_in_server;
    ArrayList<PurchaseDetailEntity> purchaseDetailEntities_in_server;
    //采购单的id
    Long purchaseOrderId;
//    所有尺码
    ArrayList<String> all_size;
    //操作类型 0:新建商品 1,2:修改商品 3:查看商品
    int type = 0;

    //页面上下文
    Context mContext;

    //是否显示成本价
    boolean showCost = false;

    //标签模板
    LabelTempleNew2 labelTempleNew2;
    //店铺名
    String shopName = "";

    //序列号生成
    int barCode_sequence = 1;


    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives "printTask" broadcasts
     * only while this activity exists.
     */
    PrintTaskStateReceiver printTaskStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_goods);
        if(savedInstanceState!=null){
            Log.d(TAG, "onCreate: "+savedInstanceState.getString("temp"));
        }

        getSupportActionBar().hide();
        mContext = this;

        //获取权限
        int cost_permission = AllUserPermissionItem.getInstance().getCost_permission();
        // A cost permission of 0 hides the cost price; any other value shows it. setEditText later
        // forces the value to true for type 0.
        showCost = cost_permission != 0;
        Log.d(TAG, "onCreate: " + showCost);
        //用户操作类型
        getType();

        //界面初始化
        this.productCreate = new ProductCreate();
        // getType has already set type, which initRG, initRV and initPictureRV read when building
        // views. productCreate must exist before initEditText, because every watcher writes into
        // its style entity.
        this.productPictureToShows = new ArrayList<ProductPictureToShow>();
        all_size = new ArrayList<String>();
        this.gson = new Gson();
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);

        // The action bar was hidden just above; this toolbar's navigation icon closes the screen,
        // and initData sets its title for the modify and view modes.
        mtb = findViewById(R.id.mtb);
        //返回键
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //输入框的控件
        initEditText();
        //条码生成方式
        initRG();
        //商品分类
        initTV();
        //底部按钮
        initBtn();
        //颜色尺寸列表
        initRV();
        //商品图片列表
        initPictureRV();
        // This call has to come after every init method. setEditText needs the text fields,
        // setEditTextDisable and setBtnStatus need the buttons from initBtn, setPicture needs the
        // picture adapter, and addColorSize, reached from getConfigFromServer, needs both grid
        // adapters. initEditText runs before initRG because checking the auto-generate radio fires
        // its listener, which writes into the bar code field.
        initData(this.type);
        // Print task state arrives as a broadcast with the "printTask" action. The receiver is
        // given both the context and this activity.
        IntentFilter intentFilter = new IntentFilter("printTask");
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext, this);
        registerReceiver(printTaskStateReceiver, intentFilter);
    }

    private void initRG() {
        RadioButton rb_copy_article_number = findViewById(R.id.rb_copy_article_number);
        // Copying the article number stays disabled until the article number watcher sees
        // non-empty text.
        rb_copy_article_number.setEnabled(false);
        rg_item_number = findViewById(R.id.rg_item);
        rg_item_number.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Each branch sets the bar code field's text, which fires the bar code watcher.
                // That watcher resets barCode_sequence and regenerates every size row's bar code
                // with the new prefix. The auto and copy modes also lock the field so it can only
                // change through these rules.
                switch (checkId) {
                    case R.id.rb_auto_generate:
                        et_product_bar_code.setEnabled(false);
                        et_product_bar_code.setText(ArticleNumber.getArticleNumber());
                        break;
                    case R.id.rb_copy_article_number:
                        et_product_bar_code.setEnabled(false);
                        et_product_bar_code.setText(et_product_article_number.getText());
                        break;
                    case R.id.rb_custom_item:
                        et_product_bar_code.setText("");
                        et_product_bar_code.setEnabled(true);
                        break;

                }
            }
        });
        RadioButton radioButton = findViewById(R.id.rb_auto_generate);
        // Checking the radio fires the listener at once, so a new product opens with a generated
        // style number. For types 1 to 3, setEditText overwrites it with the stored one
        // afterwards.
        radioButton.setChecked(true);

        // In modify and view modes the generation choices are hidden, so the style number shown is
        // only the one loaded from the product.
        if (type != 0) {
            findViewById(R.id.rb_copy_article_number).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.rb_auto_generate)).setVisibility(View.GONE);
            findViewById(R.id.rb_custom_item).setVisibility(View.GONE);
        }

    }

    private void initTV() {
        tv_choose_category = findViewById(R.id.tv_choose_category);
        tv_choose_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateGoodsActivity.this, ChooseCategoryActivity.class);
                // Request code 200 is handled in onActivityResult, which fills in both category
                // levels and the product name.
                startActivityForResult(intent, 200);
            }
        });
    }

    private void getType() {
        // The extras must not be null. A missing "type" key gives getInt's default of 0, which is
        // create mode.
        Bundle bundle = getIntent().getExtras();
        this.type = bundle.getInt("type");
        Log.d(TAG, "getType: " + this.type);
        if (this.type == 0) {
            barCode_sequence = 1;
        }
        // Only these modes create the list of pictures that are already on the server. setPicture
        // fills it for types 2 and 3, and updatePicture compares it with the current list to find
        // deletions.
        if (this.type == 1 || this.type == 2 || this.type == 3 ) {
            productPictureToShows_in_server = new ArrayList<>();
        }

    }

    private void initEditText() {
        et_product_name = findViewById(R.id.et_product_name);
        et_product_article_number = findViewById(R.id.et_article_number);
        // The filter upper-cases letters as they are entered, including text set programmatically.
        et_product_article_number.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_product_bar_code = findViewById(R.id.et_item_number);
        et_product_purchase_price = findViewById(R.id.et_cost_price);

        et_product_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is copied straight into the style entity, so checkInput and the
                // upload read the latest text without touching the view.
                productCreate.getStyleEntity().setName(editable.toString());
            }
        });

        et_product_article_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the article number is cleared, the copy option is disabled and
                // auto-generate is re-checked, which regenerates the bar code. When it has text
                // and copy is checked, the bar code mirrors it keystroke by keystroke; for
                // example, typing "AB" sets the bar code to "A" and then "AB".
                productCreate.getStyleEntity().setArticle_number(editable.toString());
                if (TextUtils.isEmpty(editable)) {
                    ((RadioButton) findViewById(R.id.rb_copy_article_number)).setEnabled(false);
                    ((RadioButton) findViewById(R.id.rb_auto_generate)).setChecked(true);
                } else {
                    ((RadioButton) findViewById(R.id.rb_copy_article_number)).setEnabled(true);
                    if (((RadioButton) findViewById(R.id.rb_copy_article_number)).isChecked()) {
                        et_product_bar_code.setText(editable);
                    }
                }
            }
        });
        // The key listener accepts only the characters in the wordAndNum string resource. It
        // reports a password variation as the input type, which affects the keyboard the system
        // offers.
        et_product_article_number.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getString(R.string.wordAndNum).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

        //编码的修改
        et_product_bar_code.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_product_bar_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The style number is the prefix of every size bar code. Resetting the sequence to
                // 1 and regenerating means a change from "A" to "B" over three size rows yields
                // B1, B2 and B3, provided none of them matches a code still in the grid; a clash
                // skips ahead to the next number.
                productCreate.getStyleEntity().setStyle_number(editable.toString().toUpperCase());
                //重置序列号
                barCode_sequence = 1;
                //修改已经获取的条码
                if (colorAndSizeAndNumbers != null && colorAndSizeAndNumbers.size() != 0) {
                    for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                        List<SizeAndNumber> sizeAndNumbers = colorAndSizeAndNumber.getSizeAndNumbers();
                        for (SizeAndNumber sizeAndNumber : sizeAndNumbers) {
                            sizeAndNumber.setBarCode(generateBarCode());
                        }
                        // The size adapter shows only the selected color's rows, but it is
                        // refreshed once per color so the visible rows pick up their new codes.
                        chooseSizeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        et_product_bar_code.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getString(R.string.wordAndNum).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });


        et_product_purchase_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is converted with TypeChange.getDecimal on each edit. checkInput later
                // rejects a cost that compares equal to zero.
                productCreate.getStyleEntity().setCostPrice(TypeChange.getDecimal(editable.toString()));
            }
        });

        et_product_sell_price = findViewById(R.id.et_sell_price);
        et_product_sell_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The sale price is stored the same way as the cost price, and checkInput also
                // rejects it when it compares equal to zero.
                productCreate.getStyleEntity().setSalePrice(TypeChange.getDecimal(editable.toString()));
                Log.d(TAG, "afterTextChanged: "+productCreate.toString());
            }
        });
    }

    //初始化信息

    private void initData(int type) {
        //选择模板
        this.labelTempleNew2 = this.gson.fromJson(getIntent().getExtras().getString("LabelTemplate"), LabelTempleNew2.class);
        //店铺名称
        this.shopName = getIntent().getExtras().getString("shopName");

        // The label template JSON and the shop name are read for every mode before branching. A
        // null template is replaced by a default later, when printing or when starting a restock.
        switch (type) {
            case 0:
                // Create mode starts empty and asks the server for default colors, sizes and
                // category, filling the grid through addColorSize.
                getConfigFromServer();
                break;
            case 1:
            case 2:
                // Modify mode replaces the blank productCreate with the product passed as JSON.
                // setEditText's setText calls then fire the watchers, which write the same values
                // back into this new object.
                this.productCreate = gson.fromJson(getIntent().getExtras().getString("product"), ProductCreate.class);
                this.purchaseOrderId = getIntent().getExtras().getLong("purchaseOrderId");
                Log.d(TAG, "initData: " + this.productCreate);
                setEditText();
                setPicture();
                // The color and size grid is not part of the passed product; it is fetched from
                // the server by style id and purchase order id.
                getProductInfo();
                mtb.setTitle("修改商品");
                break;
            case 3:
                this.productCreate = gson.fromJson(getIntent().getExtras().getString("product"), ProductCreate.class);
                this.purchaseOrderId = getIntent().getExtras().getLong("purchaseOrderId");
                Log.d(TAG, "initData: " + this.productCreate);
                setEditText();
                // View mode shows the same data as modify mode, then locks every input and hides
                // the confirm button.
                setEditTextDisable();
                setBtnStatus();
                setPicture();
                getProductInfo();
                mtb.setTitle("查看商品");
                break;
        }


    }

    /**
     * The confirm button is removed and cancel is relabeled, so leaving the screen is the only
     * action left in view mode.
     */
    private void setBtnStatus() {
        btn_confirm.setVisibility(View.GONE);
        btn_cancel.setText("返回");
    }

    //查询服务器中已有的颜色和尺码的量
    private void getProductInfo() {
        getProductInfoFromServer();
    }

    private void getProductInfoFromServer() {
        // The style id and the purchase order id are posted as form fields, so both must be
        // non-null. getLong returns 0 for a missing key, so purchaseOrderId is never null on this
        // path.
        String url = Config.baseURL + "/api/purchaseOrder/getDetailByStyleID";
        FormBody.Builder mBuilder = new FormBody.Builder();
        mBuilder.add("articleID", productCreate.getStyleEntity().getStyleId().toString());
        mBuilder.add("purchaseOrderId", purchaseOrderId.toString());
        FormBody logRegBody = mBuilder.build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(logRegBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, "onResponse: " + body);
                ArrayList<PurchaseDetailEntity> purchaseDetailEntities = gson.fromJson(body, new TypeToken<ArrayList<PurchaseDetailEntity>>() {
                }.getType());
                // New bar codes continue after the rows already stored; for example, four stored
                // details set the sequence to 5. generateBarCode still skips any number that is
                // already in use.
                barCode_sequence = purchaseDetailEntities.size() + 1;
                // getCASAN2 groups the flat purchase detail rows into per-color entries with their
                // size rows.
                final ArrayList<ColorAndSizeAndNumber> productInfoCASAN = ColorAndSizeAndNumber.getCASAN2(purchaseDetailEntities);
                Log.d(TAG, "onResponse: " + productInfoCASAN);
                if (productInfoCASAN.size() != 0) {
                    // The list is replaced on the OkHttp callback thread, while the adapters are
                    // only touched inside runOnUiThread.
                    colorAndSizeAndNumbers = productInfoCASAN;
                    // The first color is marked selected to match current_color_select, which is
                    // still 0, and the size list shown is that color's.
                    colorAndSizeAndNumbers.get(0).setIs_selected(true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chooseColorAdapter.setNewData(colorAndSizeAndNumbers);
                            chooseColorAdapter.notifyDataSetChanged();
                            sizeAndNumbers = colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
                            chooseSizeAdapter.setNewData(sizeAndNumbers);
                            chooseSizeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Every input and both picture and color/size buttons are disabled. The color/size button is
     * also hidden, while the picture button stays visible with a neutral label.
     */
    private void setEditTextDisable() {
        this.et_product_sell_price.setEnabled(false);
        this.et_product_bar_code.setEnabled(false);
        this.et_product_purchase_price.setEnabled(false);
        this.et_product_name.setEnabled(false);
        this.et_product_article_number.setEnabled(false);
        this.tv_choose_category.setEnabled(false);
        this.mb_choose_picture.setEnabled(false);
        this.mb_choose_color_size.setEnabled(false);
        this.mb_choose_color_size.setVisibility(View.GONE);
        this.mb_choose_picture.setText("商品图片");
    }


    /**
     * Type 1 reuses the picture list carried inside the passed product. Types 2 and 3 build
     * entries from the style's picture URLs and store a copy of each in
     * productPictureToShows_in_server. updatePicture later treats any of those copies that are
     * missing from the current list as deleted.
     */
    private void setPicture() {
        if (this.type == 1) {
            this.productPictureToShows = productCreate.getProductPictureToShows();
        } else {
            List<String> pictures = productCreate.getStyleEntity().getPictures();
            for (String picture_url : pictures) {
                ProductPictureToShow productPictureToShow = new ProductPictureToShow(false, true, picture_url, "", false);
                productPictureToShows_in_server.add(new ProductPictureToShow(productPictureToShow));
                productPictureToShows.add(productPictureToShow);
            }
        }
        this.productPictureAdapter.setNewData(this.productPictureToShows);
        this.productPictureAdapter.notifyDataSetChanged();
    }

    /**
     * Each setText fires the matching watcher, so the fields and productCreate's style entity end
     * up holding the same values.
     */
    private void setEditText() {
        StyleEntity styleEntity = productCreate.getStyleEntity();
        et_product_article_number.setText(styleEntity.getArticle_number());
        et_product_name.setText(styleEntity.getName());
        et_product_bar_code.setText(styleEntity.getStyle_number());

        //只有进货时可以看采购价
        if (this.type == 0) {
            // Type 0 shows the cost price regardless of the permission read in onCreate.
            showCost = true;
        }

        //是否展示采购价格的设置

        et_product_purchase_price.setText(styleEntity.getCostPrice().toString());
        // Without cost permission the field is disabled and masked with a password transformation,
        // but its text is still set, so the cost value stays in the style entity and is sent on
        // save.
        if (!showCost) {
            Log.d(TAG, "setEditText: 不显示价格");
            et_product_purchase_price.setEnabled(false);
            et_product_purchase_price.setText(styleEntity.getCostPrice().toString());
            et_product_purchase_price.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        et_product_sell_price.setText(styleEntity.getSalePrice().toString());
        // The category is shown as "first-second", the same format onActivityResult uses for
        // request code 200.
        tv_choose_category.setText(styleEntity.getFirstCategory() + "-" + styleEntity.getSecondCategory());

//        条码只读
        et_product_bar_code.setEnabled(false);


    }

    /**
     * 获取默认的颜色、尺码和分类
     */
    private void getConfigFromServer() {
        // A one-element array lets the callback, an inner class, write the chosen default
        // category.
        final String[] str_default_category = {""};
        String url = Config.baseURL + "/api/Account/get_basic_config";
        FormBody.Builder mBuilder = new FormBody.Builder();
        FormBody logRegBody = mBuilder.build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(logRegBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read before the success check, so a failed response is consumed and
                // then ignored.
                String body = response.body().string();
                if (!response.isSuccessful()) return;
                // The response is a JSON object whose "color", "size" and "category" values are
                // read as strings and parsed a second time into attribute lists.
                Map<String, String> map = gson.fromJson(body, Map.class);
                //获取颜色 和尺码
                ArrayList<ColorAndSizeAttr> all_color_and_size_item = gson.fromJson(map.get("color"), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                }.getType());
                ArrayList<ColorAndSizeAttr> all_color_and_size = gson.fromJson(map.get("size"), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                }.getType());
                //获取分类
                ArrayList<ColorAndSizeAttr> all_category = gson.fromJson(map.get("category"), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                }.getType());
                // If any of the three lists is missing, nothing is applied and the screen keeps
                // its empty grid.
                if (all_color_and_size_item == null || all_color_and_size == null || all_category == null) return;
                final ArrayList<String> str_default_color = new ArrayList<>();
                final ArrayList<String> str_default_size = new ArrayList<>();

                //设置默认颜色
                for (ColorAndSizeAttr colorAndSizeAttr : all_color_and_size_item) {
                    // Only attributes flagged as default are preselected; for example, two default
                    // colors and three default sizes produce two colors with three rows each.
                    if (colorAndSizeAttr.isSet_default()) {
                        str_default_color.add(colorAndSizeAttr.getName());
                    }
                }
                //设置默认尺码
                for (ColorAndSizeAttr colorAndSizeAttr : all_color_and_size) {
                    if (colorAndSizeAttr.isSet_default()) {
                        str_default_size.add(colorAndSizeAttr.getName());
                    }
                }
                //设置默认的类型
                for (ColorAndSizeAttr colorAndSizeAttr : all_category) {
                    // If several categories are flagged as default, the last one in the list wins.
                    if (colorAndSizeAttr.isSet_default()) {
                        str_default_category[0] = colorAndSizeAttr.getName();
                    }
                }

                // With neither colors nor sizes configured, the default category is not shown
                // either, because this return comes before the UI update.
                if (all_color_and_size_item.size() == 0 && all_color_and_size.size() == 0) {
                    return;
                }
                // Default sizes join all_size without duplicates, so a color added later from the
                // footer dialog gets the same sizes.
                for (String s : str_default_size) {
                    if (!all_size.contains(s)) {
                        all_size.add(s);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the label is set here; productCreate's first category is filled in
                        // by the category picker's result.
                        tv_choose_category.setText(str_default_category[0]);
                        addColorSize(str_default_color, str_default_size);
                    }
                });
            }
        });

    }

    private void initPictureRV() {
        rv_picture = findViewById(R.id.rv_picture);
        productPictureAdapter = new ProductPictureAdapter(R.layout.item_product_picture, productPictureToShows, this, this.type);
        productPictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // Selection is exclusive: every picture is cleared first and only the tapped one
                // is marked.
                for (ProductPictureToShow productPictureToShow : productPictureToShows) {
                    productPictureToShow.setSelected(false);
                }
                productPictureToShows.get(i).setSelected(true);
                productPictureAdapter.notifyDataSetChanged();
            }
        });
        productPictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (view.getId()) {
                    case R.id.iv_delete:
                        // Removing by adapter position and then notifying that position keeps the
                        // list and the grid in step without a full refresh.
                        productPictureToShows.remove(i);
                        CreateGoodsActivity.this.productPictureAdapter.notifyItemRemoved(i);
                        break;
                }
            }
        });

        rv_picture.setAdapter(productPictureAdapter);
        // Pictures are laid out in three columns that scroll vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_picture.setLayoutManager(layoutManager);
    }

    private void initBtn() {
        mb_choose_color_size = findViewById(R.id.mb_choose_color_size);
        mb_choose_color_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateGoodsActivity.this, ChooseColorAndSizeActivity.class);
                // Request code 100 returns the chosen colors and sizes as JSON lists, which
                // onActivityResult merges with addColorSize.
                startActivityForResult(intent, 100);

            }
        });
        mb_choose_picture = findViewById(R.id.mb_choose_picture);


        mb_choose_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker may select only as many images as remain below six; for example, four
                // existing pictures leave room for two.
                int max_n;
                if (productPictureToShows != null && productPictureToShows.size() != 0) {
                    max_n = 6 - productPictureToShows.size();
                } else {
                    max_n = 6;
                }
                //最多六张照片


                PictureSelector.create(CreateGoodsActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setMaxSelectNum(max_n)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setCompressEngine(new CompressFileEngine() {
                            @Override
                            public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                                // Luban compresses each picked image and leaves files under its
                                // ignoreBy size of 100 unchanged. Each result is reported back to
                                // the picker, keyed by its source.
                                Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String source, File compressFile) {
                                        // On success the picker learns the compressed file's
                                        // absolute path, which later becomes the picture's local
                                        // path.
                                        if (call != null) {
                                            //返回文件路径
                                            call.onCallback(source, compressFile.getAbsolutePath());
                                        }
                                    }

                                    @Override
                                    public void onError(String source, Throwable e) {
                                        // A failed compression reports a null path for that
                                        // source.
                                        if (call != null) {
                                            call.onCallback(source, null);
                                        }
                                    }
                                }).launch();


                            }
                        })

                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> localMediaList) {
                                // Nothing is added for an empty or missing result.
                                if (localMediaList == null || localMediaList.size() == 0) {
                                    return;
                                }

                                for (LocalMedia localMedia : localMediaList) {
                                    // The size check keeps the list at six or fewer, even if more
                                    // images come back than the limit computed above.
                                    if (productPictureToShows.size() < 6) {
                                        // Picked images are stored only by their compressed path,
                                        // which createProduct and updatePicture later upload as
                                        // files.
                                        productPictureToShows.add(new ProductPictureToShow(false, false, "", localMedia.getCompressPath(), false));
                                    }
                                }
                                // The notify is posted to the UI thread so the adapter is
                                // refreshed there whatever thread delivers the picker result.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        productPictureAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        mb_print = findViewById(R.id.mb_print);
        mb_print.setOnClickListener(new FastClickListener() {
            @Override
            protected void onClick() {
                print_all();
            }
        });
        ib_scan = findViewById(R.id.ib_scan);
        ib_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the camera permission granted the scanner starts at once; otherwise the
                // permission is requested with code 100.
                if (checkCameraPermission()) {
                    // 允许使用相机
                    start_scan();
                } else {
                    // 请求权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

                }
            }
        });
    }

    private void confirm() {
        // checkInput returns the first problem found, and an empty string lets saving go ahead.
        String check_result = checkInput();
        if(!TextUtils.isEmpty(check_result)){
            DlgWgt.showDialogAlert(this, check_result);
            return;
        }
        if(this.type == 0){
            // The grid is first converted into purchase details and a total quantity. The product
            // is then marked with buhuo set to 1, given the current pictures, and posted with save
            // type 0.
            getPurchaseDetailEntity();
            productCreate.setBuhuo(1);
            productCreate.setProductPictureToShows(productPictureToShows);
            createProduct(productCreate, 0);
        }else {
            // Type 2 asks for confirmation, because the changes go to the server at once.
            if (this.type == 2) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateGoodsActivity.this);
                builder.setTitle("提醒");
                builder.setMessage("对商品进行修改将会立即上传到服务器，请确认是否进行修改");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateArticleAndProduct(productCreate.getStyleEntity().getStyleId());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                // Types 1 and 3 close the screen without setting a result.
                finish();
            }
        }

    }

    /**
     * The parameter shadows the field of the same name; confirm passes that same field.
     */
    private void createProduct(ProductCreate productCreate , int saveType) {
        //发送商品颜色 尺寸 以及 图片到服务器   由服务器记录入库
        String url = Config.baseURL + "/api/purchaseOrder/purchaseDetailCreate";
        OkHttpClient client = new OkHttpClient();
        // 创建一个 MultipartBody.Builder 对象，并指定表单类型为 "form-data"
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        List<ProductPictureToShow> productPictureToShows = productCreate.getProductPictureToShows();
        // 遍历文件列表，将每个文件添加到表单中
        for (ProductPictureToShow productPictureToShow : productPictureToShows) {
            // Only pictures with a local path are uploaded. Pictures already on the server carry
            // an empty local path and are skipped.
            if(!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())){
                String picture_from_local = productPictureToShow.getPicture_from_local();
                File picture_file = new File(picture_from_local);
                // Each image is a form part named "file", with its local path used as the file
                // name.
                builder.addFormDataPart("file", picture_from_local, RequestBody.create(MediaType.parse("image/*"), picture_file));
            }
        }

        //表单的其他参数
        builder.addFormDataPart("style",gson.toJson(productCreate.getStyleEntity()));
        builder.addFormDataPart("purchaseOrderId", gson.toJson(purchaseOrderId));
        builder.addFormDataPart("purchaseDetails",gson.toJson(productCreate.getPurchaseDetailEntities()));
        builder.addFormDataPart("type",Integer.toString(saveType));
        //将表单添加到请求对象中
        Request request = new Request.Builder()
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .post(builder.build())
                .build();

        // 发送异步请求，并注册回调函数来处理响应结果
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: "+res);
                Map<String,String> map = gson.fromJson(res, Map.class);
                // The "result" value is read as a string and parsed as an int. Only 0, 2 and 3
                // produce any visible outcome.
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the style returned by the server replaces the local one. The
                        // whole product goes back to the caller as JSON with the mode, and the
                        // screen closes.
                        if(result == 0){
                            //资料创建成功
                            StyleEntity styleEntity = gson.fromJson(map.get("article"), StyleEntity.class);
                            productCreate.setStyleEntity(styleEntity);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("productCreate",gson.toJson(productCreate));
                            bundle.putInt("type",type);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else if(result == 2){
                            StyleEntity styleEntity = gson.fromJson(map.get("StyleEntity"), StyleEntity.class);

                            Log.d(TAG, "run: " + styleEntity);
                            ArrayList<ProductEntity> productEntities = gson.fromJson(map.get("productEntities"), new TypeToken<ArrayList<ProductEntity>>() {
                            }.getType());
                            ProductWholesale productWholesale = ProductWholesale.getProductWholesaleByProductWithStyle1(styleEntity, productEntities);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("创建商品失败");
                            builder.setMessage("款号重复，是否进行补货？");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(mContext, ProductCreateAgainActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productWholesale", gson.toJson(productWholesale));
                                    bundle.putString("style",gson.toJson(styleEntity));
                                    bundle.putString("purchaseOrderId",purchaseOrderId.toString());
                                    bundle.putInt("type",1);
                                    // The restock screen gets a default template of kind 5 when
                                    // none was passed in. Its result returns through request code
                                    // 300.
                                    if(labelTempleNew2 == null){
                                        labelTempleNew2 = LabelTempleNew2.getDefault(5);
                                    }
                                    bundle.putString("shopName",shopName);
                                    bundle.putString("labelTemplate",gson.toJson(labelTempleNew2));
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 300);
                                }
                            });
                            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }else if(result == 3){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("创建商品失败");
                            builder.setMessage("货号重复，请重新是否按照补货处理");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                }
                            });
                            builder.show();
                        }
                    }
                });

            }
        });


    }

    /**
     * 资料的修改：更新款号和采购明细，成功后再更新图片
     */
    private void updateArticleAndProduct(Long styleId) {
        Log.d(TAG, "updateArticleAndProduct: " + colorAndSizeAndNumbers);
        // The purchase details are rebuilt from the current grid, so quantity edits made on screen
        // are what gets saved.
        ArrayList<PurchaseDetailEntity> purchaseDetailEntities = PurchaseDetailEntity.getPurchaseDetail(colorAndSizeAndNumbers);

//        修改第一步 判断这些款号和尺码数量
        if (purchaseDetailEntities == null || purchaseDetailEntities.size() == 0) {
            DlgWgt.showDialogAlert(mContext, "商品列表为空，请选择颜色和尺码！");
            return;
        }

//        修改第二步  修改数量


        final int[] amount = {0};
        // The product total is the sum of every row's amount; for example, rows of 3 and 2 give 5.
        for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities) {
            int num = purchaseDetailEntity.getPurchaseAmount().intValue();
            amount[0] += num;
        }
        productCreate.setNumber(amount[0]);

//      修改第三步  重新生成purchaseDetails
        for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities) {
            // Each row is tied to the style, the account, the purchase order, and purchase type 1.
            purchaseDetailEntity.setStyleId(styleId);
            purchaseDetailEntity.setAccountId(productCreate.getStyleEntity().getAccountId());
            purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
            purchaseDetailEntity.setPurchaseType(1);
        }

//        修改第四步  上传到服务器
        String url = Config.baseURL + "/api/purchaseOrder/updateArticleAndPurchaseDetail";
        FormBody.Builder mBuilder = new FormBody.Builder();
        // The details, the style and the order id are sent as JSON strings in a plain form post.
        mBuilder.add("purchaseDetails", gson.toJson(purchaseDetailEntities));
        mBuilder.add("style", gson.toJson(productCreate.getStyleEntity()));
        mBuilder.add("purchaseOrderId", gson.toJson(purchaseOrderId));


        FormBody logRegBody = mBuilder.build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(logRegBody)
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                Map<String, String> result = gson.fromJson(body, Map.class);
                int i = Integer.parseInt(result.get("result"));
                // Pictures are updated only after the data update succeeds, so updatePicture runs
                // from this network callback.
                if (i == 0) {
                    //资料修改成功
//                        处理图片
                    updatePicture(productCreate.getStyleEntity().getStyleId());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any other result shows the server's "msg" text in a save dialog.
                            DlgWgt.showDialogSave(CreateGoodsActivity.this, result.get("msg"), 2);
                        }
                    });

                }
            }
        });
    }

    private void getPurchaseDetailEntity() {
        // The order id is read again from the extras each time, so it is set even in create mode,
        // where initData never reads it.
        this.purchaseOrderId = getIntent().getExtras().getLong("purchaseOrderId");
        ArrayList<PurchaseDetailEntity> purchaseDetailEntities = PurchaseDetailEntity.getPurchaseDetail(colorAndSizeAndNumbers);
        // 默认都是进货
        for (PurchaseDetailEntity purchaseDetailEntity :
                purchaseDetailEntities){
            // Every row is saved as purchase type 1.
            purchaseDetailEntity.setPurchaseType(1);
        }
        //每个颜色的数
        if (purchaseDetailEntities != null && purchaseDetailEntities.size() != 0) {
            final int[] amount = {0};
            for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities) {
                int num = purchaseDetailEntity.getPurchaseAmount().intValue();
                // The total quantity is summed while stamping each row with the order id; for
                // example, amounts of 2, 1 and 4 set the product number to 7.
                amount[0] += num;
                purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
            }
            productCreate.setNumber(amount[0]);
        }
        // The details are attached even when empty, and the print methods loop over this list.
        productCreate.setPurchaseDetailEntities(purchaseDetailEntities);

    }

    /**
     * Checks run in a fixed order, category, style number, cost and sale price, and only the first
     * failure is reported.
     */
    private String checkInput(){
        StyleEntity styleEntity = productCreate.getStyleEntity();
        if(styleEntity == null)
            return "商品信息输入非法，请重新输入";

        if(TextUtils.isEmpty(styleEntity.getFirstCategory())){
            return "请选择分类";
        }
        if(TextUtils.isEmpty(styleEntity.getStyle_number())){
            return "请输入款号！";
        }
        // compareTo ignores scale, so a cost typed as "0.00" is still treated as missing; equals
        // would have treated it as different from 0.0.
        if(styleEntity.getCostPrice().compareTo(BigDecimal.valueOf(0.0))==0){
            return "请输入进货价格！";
        }
        if(styleEntity.getSalePrice().compareTo(BigDecimal.valueOf(0.0)) == 0){
            return "请输入销售价格！";
        }
        return "";
    }

    private void updatePicture(Long item_id) {
        String url = Config.baseURL + "/api/product/updatePicture";
        OkHttpClient client = new OkHttpClient();
        // 创建一个 MultipartBody.Builder 对象，并指定表单类型为 "form-data"
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Only newly picked pictures are uploaded as files. Pictures that remain on the server are
        // kept by simply not being listed for deletion.
        for (ProductPictureToShow productPictureToShow : productPictureToShows) {
            if (!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())) {
                String picture_from_local = productPictureToShow.getPicture_from_local();
                File picture_file = new File(picture_from_local);
                builder.addFormDataPart("file", picture_from_local, RequestBody.create(MediaType.parse("image/*"), picture_file));
            }
        }
        // Server pictures missing from the current list are sent for deletion by URL. The match
        // uses contains, so it follows ProductPictureToShow's equals.
        ArrayList<String> deletePictures = new ArrayList<>();
        //找到服务器中删除的照片
        for (ProductPictureToShow productPictureToShow : productPictureToShows_in_server) {
            if (!this.productPictureToShows.contains(productPictureToShow)) {
                deletePictures.add(productPictureToShow.getPicture_from_server());
            }
        }
        //表单的其他参数
        builder.addFormDataPart("item_id", Long.toString(item_id));
        builder.addFormDataPart("deletePictures", gson.toJson(deletePictures));
        // The style id and the list of deleted URLs go with the files, and "type" is sent as the
        // fixed value "1".
        builder.addFormDataPart("type", "1");
        //将表单添加到请求对象中
        Request request = new Request.Builder()
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(builder.build())
                .build();

        // 发送异步请求，并注册回调函数来处理响应结果
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
//               把商品数据返回给之前的界面进行处理
                Intent intent = new Intent();
                // The response is not inspected; any reply returns the product JSON and the mode
                // to the caller and closes the screen.
                Bundle bundle = new Bundle();
                bundle.putString("productCreate", gson.toJson(productCreate));
                bundle.putInt("type", type);
                intent.putExtras(bundle);
                CreateGoodsActivity.this.setResult(RESULT_OK, intent);
                finish();


            }
        });
    }


    private void initRV() {
        //填入自定义布局

        colorAndSizeAndNumbers = new ArrayList<>();
        sizeAndNumbers = new ArrayList<>();
        // The color adapter gets the mode so it can adjust its rows for the read-only view.
        chooseColorAdapter = new ChooseColorAdapter(R.layout.item_color_size_number, colorAndSizeAndNumbers, type);
        //添加表尾
        @SuppressLint("InflateParams") View inflate = LayoutInflater.from(this).inflate(R.layout.footerview_text, null);
        // The footer opens a one-field dialog. A non-empty color name is added with every size in
        // all_size, so a new color gets the same size set.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateGoodsActivity.this);
                builder.setTitle("添加颜色");
                @SuppressLint("InflateParams") View inflate1 = LayoutInflater.from(CreateGoodsActivity.this).inflate(R.layout.dialog_one_edittext, null);
                EditText et_color = inflate1.findViewById(R.id.et_input);
                builder.setView(inflate1);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button_id) {
                        String color = et_color.getText().toString();
                        if (!TextUtils.isEmpty(color)) {
                            ArrayList<String> temp = new ArrayList<String>();
                            temp.add(color);
                            addColorSize(temp, all_size);
                        }
                    }
                });
                builder.show();

            }
        });

        //查看模式下不添加表尾
        if (type != 3) {
            // View mode leaves out the footer, so no colors can be added there.
            chooseColorAdapter.addFooterView(inflate);
        }
        chooseColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {

                // Selection is exclusive. The size list switches to the tapped color and
                // current_color_select follows it, so size edits apply to that color.
                for (ColorAndSizeAndNumber item : colorAndSizeAndNumbers) {
                    item.setIs_selected(false);
                }
                ColorAndSizeAndNumber item = (ColorAndSizeAndNumber) adapter.getData().get(i);
                item.setIs_selected(true);
                chooseColorAdapter.notifyDataSetChanged();

                sizeAndNumbers = colorAndSizeAndNumbers.get(i).getSizeAndNumbers();
                chooseSizeAdapter.setNewData(sizeAndNumbers);
                current_color_select = i;
            }
        });
        chooseColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (view.getId()) {
                    case R.id.iv_delete:
                        // Deletion removes the entry at current_color_select, the highlighted
                        // color, rather than the row at position i. deleteColor then selects the
                        // first color left.
                        colorAndSizeAndNumbers.remove(current_color_select);
                        deleteColor();
                        break;
                    case R.id.btn_print:
                        Log.d(TAG, "onItemChildClick: 打印某个颜色");
                        String check_result = checkInput();
                        if(!TextUtils.isEmpty(check_result)){
                            DlgWgt.showDialogAlert(CreateGoodsActivity.this, check_result);
                        }else{
                            // Printing requires valid input, because label data comes from the
                            // style entity. The details are rebuilt first, so the labels use the
                            // quantities now on screen.
                            getPurchaseDetailEntity();
                            print_color(colorAndSizeAndNumbers.get(i).getColor(),view);
                            Log.d(TAG, "onItemChildClick: print_color");
                        }
                        break;
                }
            }
        });
        rv_color.setAdapter(chooseColorAdapter);

        rv_color.setLayoutManager(new GridLayoutManager(this, 2));

        // The size adapter starts with no data; it is given a list when a color gets selected.
        chooseSizeAdapter = new ChooseSizeAdapter(R.layout.item_size_number, null, type);
        chooseSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (view.getId()) {
                    // 修改条码
                    case R.id.btn_modify_barCode:
                        modifyBarCode(i);
                        break;
                    case R.id.btn_delete:
                        // Deleting a size row subtracts its quantity from the selected color's
                        // total before the row is removed, so the two stay in step.
                        int item = ((SizeAndNumber) adapter.getData().get(i)).getNumber();
                        colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - item);
                        sizeAndNumbers.remove(i);
                        chooseSizeAdapter.notifyItemRemoved(i);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_add:
                        // Each press adds one to the size row and one to the color total.
                        sizeAndNumbers.get(i).setNumber(sizeAndNumbers.get(i).getNumber() + 1);
                        colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() + 1);
                        chooseSizeAdapter.notifyItemChanged(i);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_sub:
                        // Decrementing stops at zero, so neither the row nor the color total goes
                        // negative.
                        if (sizeAndNumbers.get(i).getNumber() >= 1) {
                            sizeAndNumbers.get(i).setNumber(sizeAndNumbers.get(i).getNumber() - 1);
                            colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - 1);
                            chooseSizeAdapter.notifyItemChanged(i);
                            chooseColorAdapter.notifyItemChanged(current_color_select);
                        }
                        break;
                    case R.id.btn_print:
                        Log.d(TAG, "onItemChildClick: 打印某个尺码");
                        String check_result = checkInput();
                        if(!TextUtils.isEmpty(check_result)){
                            DlgWgt.showDialogAlert(CreateGoodsActivity.this, check_result);
                        }else{
                            getPurchaseDetailEntity();
                            // The selected color and the tapped size pick the detail rows that
                            // print_color_size turns into labels.
                            print_color_size(colorAndSizeAndNumbers.get(current_color_select).getColor(),sizeAndNumbers.get(i).getSize(),view);
                        }
                        break;
                }
            }
        });
        chooseSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                // A typed quantity replaces the row's value and the color total is recomputed from
                // all rows; for example, rows of 2 and 3 with the first set to 5 give a total of
                // 8.
                sizeAndNumbers.get(position).setNumber(number);
                int num_this_color = 0;
                for (SizeAndNumber sizeAndNumber : sizeAndNumbers) {
                    num_this_color += sizeAndNumber.getNumber();
                }
                // With no selection (-1) the color total is left alone.
                if (current_color_select != -1) {
                    colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(num_this_color);
                    chooseColorAdapter.notifyItemChanged(current_color_select);
                }

            }
        });
        rv_size.setAdapter(chooseSizeAdapter);

        rv_size.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        rv_size.addItemDecoration(new DividerItemDecoration(CreateGoodsActivity.this, DividerItemDecoration.VERTICAL));
    }

    private void modifyBarCode(int position) {
        // Only the sequence part after the style number can be changed; both style number fields
        // are filled and locked.
        final String styleCode = productCreate.getStyleEntity().getStyle_number();
        String color = chooseColorAdapter.getData().get(current_color_select).getColor();
        String size = chooseSizeAdapter.getData().get(position).getSize();
        String barCode = chooseSizeAdapter.getData().get(position).getBarCode();
        // 暂定款号不变
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_barcode, null);

        // 设置款号
        TextInputEditText tie_old_styleCode = inflate.findViewById(R.id.tie_old_barCode);
        tie_old_styleCode.setText(styleCode);
        tie_old_styleCode.setEnabled(false);

        TextInputEditText tie_new_styleCode = inflate.findViewById(R.id.tie_new_barCode);
        tie_new_styleCode.setText(styleCode);
        tie_new_styleCode.setEnabled(false);

        // 设置颜色和尺码
        TextView tv_color_size = inflate.findViewById(R.id.tv_color_size);
        tv_color_size.setText(color + "  " + size);

        // 原条码的序列号
        TextInputEditText tie_old_sequence = inflate.findViewById(R.id.tie_old_sequence);
        tie_old_sequence.setEnabled(false);

        //新条码的序列号
        final TextInputEditText tie_new_sequence = inflate.findViewById(R.id.tie_new_sequence);
        tie_new_sequence.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The old sequence is the bar code with the style number prefix cut off; for example,
        // style "AB1" and bar code "AB17" show "7". A bar code shorter than the style number
        // throws here.
        tie_old_sequence.setText(barCode.substring(styleCode.length()));
        builder.setView(inflate);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An empty sequence is refused, and so is a new code that already exists anywhere
                // in the grid. Otherwise the selected color's row gets the style number followed
                // by the new sequence.
                if (TextUtils.isEmpty(tie_new_sequence.getText())) {
                    Toast.makeText(mContext, "商品条码更改失败，序号不能为空！", Toast.LENGTH_LONG).show();
                } else if (checkBarCodeIsRepeat(styleCode + tie_new_sequence.getText().toString())) {
                    Toast.makeText(mContext, "商品条码更改失败，序号重复！", Toast.LENGTH_LONG).show();
                } else {
                    sizeAndNumbers.get(position).setBarCode(styleCode + tie_new_sequence.getText());
                    chooseSizeAdapter.notifyItemChanged(position);
                }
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

    /**
     * Searches every color's size rows and stops at the first match. A code equal to the row's own
     * current code also counts as a repeat.
     */
    private boolean checkBarCodeIsRepeat(String barCode) {
        boolean is_repeat = false;
        for (int i = 0; i < colorAndSizeAndNumbers.size(); i++) {

            for (SizeAndNumber sizeAndNumber : colorAndSizeAndNumbers.get(i).getSizeAndNumbers()) {
                if (barCode.equals(sizeAndNumber.getBarCode())) {
                    is_repeat = true;
                    break;
                }
            }
            if (is_repeat) {
                break;
            }
        }
        return is_repeat;
    }

    /**
     * After a deletion the first remaining color becomes selected and its sizes are shown. With no
     * colors left, both adapters are cleared.
     */
    private void deleteColor() {
        if (colorAndSizeAndNumbers.size() != 0) {
            colorAndSizeAndNumbers.get(0).setIs_selected(true);
            current_color_select = 0;
            sizeAndNumbers = colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
            chooseColorAdapter.setNewData(colorAndSizeAndNumbers);
            chooseSizeAdapter.setNewData(sizeAndNumbers);
        } else {
            chooseSizeAdapter.setNewData(null);
            chooseColorAdapter.setNewData(null);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 16 returns a "code" extra, which is written into the article number
            // field and passes through that field's watcher.
            case 16:
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String script = bundle.getString("code");
                        et_product_article_number.setText(script);
                    }
                }
                break;
            //颜色尺码选择界面回传消息
            case 100:
                // Request code 100 brings back the chosen colors and sizes as JSON lists; if both
                // are empty, nothing changes.
                if (resultCode == RESULT_OK) {
                    Intent intent = data;
                    String color_json = intent.getExtras().getString("color");
                    String size_json = intent.getExtras().getString("size");
                    ArrayList<String> arr_color = gson.fromJson(color_json, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    ArrayList<String> arr_size = gson.fromJson(size_json, new TypeToken<ArrayList<String>>() {
                    }.getType());

                    if (arr_color.size() == 0 && arr_size.size() == 0) {
                        return;
                    }

                    // New sizes are added to all_size without duplicates for later colors added
                    // from the footer.
                    for (String size : arr_size) {
                        if (!all_size.contains(size)) {
                            all_size.add(size);
                        }
                    }

                    //颜色分尺码的增加
                    current_color_select = -1;
                    // Selection is set to -1 while the grid is merged. The first merge adds the
                    // chosen colors and sizes, and addColorSize then selects the first color.
                    addColorSize(arr_color, arr_size);
                    // 一开始的默认均色要移除
                    for (ColorAndSizeAndNumber color : colorAndSizeAndNumbers) {
                        // The default color named "均色" is removed once real colors have been
                        // chosen. The loop breaks right after the removal, before the iterator
                        // would move on.
                        if (color.getColor().equals("均色")) {
                            colorAndSizeAndNumbers.remove(color);
                            break;
                        }
                    }
                    // The merge runs a second time after the removal. Colors and sizes already
                    // present are skipped by its existence checks, so only chosen colors that are
                    // no longer in the list get added again.
                    addColorSize(arr_color, arr_size);
                }
                break;

            case 200:
                // Both category levels must be present. The second level also becomes the product
                // name, which overwrites any name typed before.
                if(resultCode == RESULT_OK){
                    Bundle extras = data.getExtras();
                    String category = extras.getString("category");
                    Map<String,String> map = gson.fromJson(category,Map.class);
                    if(TextUtils.isEmpty(map.get("first")) || TextUtils.isEmpty(map.get("second"))){
                        return;
                    }
                    tv_choose_category.setText(map.get("first")+"-"+map.get("second"));
                    productCreate.getStyleEntity().setFirstCategory(map.get("first"));
                    productCreate.getStyleEntity().setSecondCategory(map.get("second"));
                    et_product_name.setText(map.get("second"));
                }
                break;
            //补货请求的返回
            case 300:
                // A completed restock closes this screen too, passing the restock result to the
                // caller with this screen's mode added.
                if(resultCode == RESULT_OK){
                    //将数据传送到前一界面
                    Intent intent = new Intent();
                    Bundle bundle_result = data.getExtras();
                    bundle_result.putInt("type",type);
                    intent.putExtras(bundle_result);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 添加颜色和尺码
     *
     */
    private void addColorSize(ArrayList<String> arr_color, ArrayList<String> arr_size) {
        // An existing color gets only the sizes it lacks, each with quantity 1 and a fresh bar
        // code, and its total rises by one per added size.
        for (String color : arr_color) {
            boolean exist_color = false;
            for (ColorAndSizeAndNumber item : colorAndSizeAndNumbers) {
                if (item.getColor().equals(color)) {
                    for (String r_size : arr_size) {
                        boolean is_exist = false;
                        for (SizeAndNumber sizeAndNumber : item.getSizeAndNumbers()) {
                            if (sizeAndNumber.getSize().equals(r_size)) {
                                is_exist = true;
                            }
                        }
                        if (!is_exist) {
                            // Each new row draws a bar code from generateBarCode, which advances
                            // barCode_sequence, so rows added in one call get increasing numbers.
                            String barCode = generateBarCode();
                            item.getSizeAndNumbers().add(new SizeAndNumber(barCode, r_size, 1));
                            item.setNumber_this_color(item.getNumber_this_color() + 1);
                        }
                    }
                    exist_color = true;
                    break;
                }
            }
            if (!exist_color) {
                // A new color gets one row per size, each with quantity 1, so its total equals the
                // number of sizes; for example, three sizes give a total of 3.
                ColorAndSizeAndNumber colorAndSizeAndNumber = new ColorAndSizeAndNumber(color);
                for (String size : arr_size) {
                    String barCode = generateBarCode();
                    colorAndSizeAndNumber.getSizeAndNumbers().add(new SizeAndNumber(barCode, size, 1));
                }
                //每个尺码默认数量为1
                colorAndSizeAndNumber.setNumber_this_color(arr_size.size());
                colorAndSizeAndNumbers.add(colorAndSizeAndNumber);
            }
        }
        //没选择颜色时，把尺码加到所有颜色
        if (arr_color == null || arr_color.size() == 0) {
            // With no colors chosen, the sizes are added to every existing color, again skipping
            // sizes a color already has.
            for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                for (String size : arr_size) {
                    boolean is_exist = false;
                    for (SizeAndNumber r_sizeAndNumber : colorAndSizeAndNumber.getSizeAndNumbers()) {
                        if (size.equals(r_sizeAndNumber.getSize())) {
                            is_exist = true;
                        }
                    }
                    if (!is_exist) {
                        String barCode = generateBarCode();
                        colorAndSizeAndNumber.getSizeAndNumbers().add(new SizeAndNumber(barCode, size, 1));
                        colorAndSizeAndNumber.setNumber_this_color(colorAndSizeAndNumber.getNumber_this_color() + 1);
                    }
                }
            }
        }
        // After any merge the first color is selected, current_color_select becomes 0, and both
        // adapters are refreshed.
        if (colorAndSizeAndNumbers != null && colorAndSizeAndNumbers.size() != 0) {
            sizeAndNumbers = colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
            current_color_select = 0;
            chooseSizeAdapter.setNewData(sizeAndNumbers);
            for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                colorAndSizeAndNumber.setIs_selected(false);
            }
            colorAndSizeAndNumbers.get(0).setIs_selected(true);
            chooseColorAdapter.notifyDataSetChanged();
            chooseColorAdapter.setNewData(colorAndSizeAndNumbers);
        }
        Log.d(TAG, "addColorSize: " + this.colorAndSizeAndNumbers);
    }

    /**
     * Keeps appending the next sequence number to the style number until the code is unused in the
     * grid. For example, with style "A1", sequence 1 and "A11" already present, it tries A11, then
     * returns A12 and leaves the sequence at 3. The flag is_repeat is set once a free code is
     * found, which ends the loop.
     */
    private String generateBarCode() {
        String productBarCode = null;
        boolean is_repeat = false;
        do {
            Log.d(TAG, "generateBarCode: 查找条码");
            productBarCode = productCreate.getStyleEntity().getStyle_number() + (barCode_sequence++);
            if (!checkBarCodeIsRepeat(productBarCode)) {
                is_repeat = true;
            }
        } while (!is_repeat);

        return productBarCode;
    }

    private void print_all(){
        Log.d(TAG, "print_all: ");
        if (labelTempleNew2 == null) {
            // When no template was passed in, a default of kind 2 is used and kept for later
            // prints.
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
        }

        Log.d(TAG, "print_all: " + labelTempleNew2);
        // The details are rebuilt from the grid so that each row's label count is its current
        // purchase amount.
        getPurchaseDetailEntity();
        Log.d(TAG, "print_all: " + productCreate);

        // The label bytes for all rows are joined into one buffer and queued as a single print
        // task.
        ByteArrayOutputStream task = new ByteArrayOutputStream();
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
            Log.d(TAG, "print_all: 打印");
            byte[] bytes = PrintModelNew2.printProductBarCode(productCreate, purchaseDetailEntity.getColor(), purchaseDetailEntity.getSize(), labelTempleNew2, mContext, purchaseDetailEntity.getPurchaseAmount(), shopName);
            try {
                task.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PrintJob.addPrintTask(task.toByteArray(),mContext);
    }

    private void print_color(String color,View view) {
        Log.d(TAG, "print_color: ");
        if (labelTempleNew2 == null) {
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
        }
        Log.d(TAG, "print_color: " + color);
        getPurchaseDetailEntity();
        Log.d(TAG, "run: " + productCreate);

        ByteArrayOutputStream task = new ByteArrayOutputStream();
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
            // Only rows whose color matches are printed; their bytes are joined into one task, as
            // in print_all.
            if (purchaseDetailEntity.getColor().equals(color)) {
                byte[] bytes = PrintModelNew2.printProductBarCode(productCreate, purchaseDetailEntity.getColor(), purchaseDetailEntity.getSize(), labelTempleNew2, mContext, purchaseDetailEntity.getPurchaseAmount(), shopName);
                try {
                    task.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        PrintJob.addPrintTask(task.toByteArray(),mContext);

    }


    private void print_color_size(String color, String size,View view) {
        Log.d(TAG, "print_color_size: " + color + size);
        if (labelTempleNew2 == null) {
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
        }
        getPurchaseDetailEntity();
        Log.d(TAG, "run: " + productCreate);

        ByteArrayOutputStream task = new ByteArrayOutputStream();
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {

            // Only rows that match both the color and the size are printed.
            if (purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size)) {
                byte[] bytes = PrintModelNew2.printProductBarCode(productCreate, purchaseDetailEntity.getColor(), purchaseDetailEntity.getSize(), labelTempleNew2, mContext, purchaseDetailEntity.getPurchaseAmount(), shopName);
                Log.d(TAG, "print_color_size: 添加打印任务");
                try {
                    task.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        PrintJob.addPrintTask(task.toByteArray(),mContext);

    }


    //扫码
    private boolean checkCameraPermission() {
        // 检查是否具有相机权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks apply from API level M; below it, the camera permission is
            // granted at install time.
            return checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private void start_scan() {

        // The scanner is configured with style 1002 and no prompt sound, then launches its scan
        // activity.
        ScanCodeConfig config = ScanCodeConfig.create(this);
        //不播放提示音
        config.setStyle(1002).setPlayAudio(false).buidler().start(ScanCodeActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters the receiver registered in onCreate, so print broadcasts stop reaching
        // this activity once it is destroyed.
        unregisterReceiver(printTaskStateReceiver);
    }
}
