/*
 * Lets the user set color and size quantities for one clothing style within a purchase order, edit
 * the per-size barcodes, print labels, and save the result to the server. The intent supplies a
 * ProductCreate, a label template, the shop name, the order id and a mode. In type 1 the detail
 * rows come with the intent; otherwise they are fetched from the server. Either way the rows are
 * grouped into colors that each hold their sizes and counts, and these feed the two lists. The
 * shared state is colorAndSizeAndNumbers, the selected color's sizeAndNumbers list,
 * current_color_select and barCode_sequence. getPurchaseDetailEntity flattens that state back into
 * detail rows on productCreate, merged with the server's rows, and every save and print path calls
 * it before it reads productCreate.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.bean.StyleEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.newprint.LabelTempleNew2;
import com.selretix.clothjxc.newprint.PrintJob;
import com.selretix.clothjxc.newprint.PrintModelNew2;
import com.selretix.clothjxc.newprint.PrintTaskStateReceiver;
import com.selretix.clothjxc.purchase.ChooseColorAdapter;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;
import com.selretix.clothjxc.purchase.ProductCreate;
import com.selretix.clothjxc.purchase.ProductPictureAdapter;
import com.selretix.clothjxc.purchase.ProductPictureToShow;
import com.selretix.clothjxc.purchase.SizeAndNumber;
import com.selretix.clothjxc.utils.FastClickListener;
import com.selretix.clothjxc.utils.MySharePreference;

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

import org.greenrobot.eventbus.EventBus;

public class CreateGoodsActivityRe extends AppCompatActivity {

    private static final String TAG = "CreateGoodsActivityRe";

    MaterialToolbar mtb;
    RadioGroup rg_item_number;
    RecyclerView rv_color;
    RecyclerView rv_size;
    MaterialButton mb_choose_picture;
    MaterialButton mb_print;

    EditText et_product_name;
    EditText et_product_bar_code;
    EditText et_product_purchase_price;
    EditText et_product_sell_price;

    MaterialButton mb_choose_color_size;
    EditText et_product_article_number;
    ImageButton ib_scan;
    TextView tv_choose_category;
    Context mContext;


    Button btn_cancel;
    Button btn_confirm;

    Gson gson;
    //标记当前选择的颜色
    int current_color_select = 0;
    /**
     * Next numeric suffix tried when a barcode is built as style number plus sequence. The
     * two-argument generateBarCode post-increments it on each attempt, and
     * getProductInfoFromServer resets it to the server row count plus one.
     */
    int barCode_sequence = 1;

    /**
     * One entry per color, each holding its sizes with counts and barcodes plus a running total.
     * In type 1 it is set in getType; otherwise it stays null until the server response arrives.
     */
    List<ColorAndSizeAndNumber> colorAndSizeAndNumbers;
    /**
     * The size list of the color at current_color_select, as returned by that color's
     * getSizeAndNumbers. The size handlers read and modify this list directly.
     */
    List<SizeAndNumber> sizeAndNumbers;
    /**
     * Union of every size returned by the color/size chooser. onActivityResult adds only the sizes
     * it does not already hold.
     */
    ArrayList<String> all_size;
    /**
     * Detail rows as they stand on the server. Three things use them: reusing a barcode for an
     * existing color/size, blocking barcode edits for rows with purchaseType 2, and sending rows
     * the user removed with amount 0.
     */
    ArrayList<PurchaseDetailEntity> purchaseDetailEntities_in_server;
    ChooseColorAdapter chooseColorAdapter;
    ChooseSizeAdapter chooseSizeAdapter;
    int type = 0; // 1 紧急补货
    String shopName = "";

    List<ProductPictureToShow> productPictureToShows;
    ArrayList<ProductPictureToShow> productPictureToShows_in_server;

    /**
     * Style data and detail rows parsed from the intent. getPurchaseDetailEntity replaces its
     * detail list before each save or print.
     */
    ProductCreate productCreate;

    ProductPictureAdapter productPictureAdapter;

    RecyclerView rv_picture;

    /**
     * Registered in onCreate for the "printTask" action and unregistered in onDestroy.
     */
    PrintTaskStateReceiver printTaskStateReceiver;

    /**
     * Label layout from the intent. When it is null, each print method substitutes
     * LabelTempleNew2.getDefault(2) the first time it runs.
     */
    LabelTempleNew2 labelTempleNew2;

    /**
     * Parsed from a string extra in getType, then sent with every request and stamped onto every
     * detail row.
     */
    Long purchaseOrderId;

    boolean showCost = false;

    boolean firstBarcode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_goods_re);

        gson = new Gson();
        mContext = this;
        all_size = new ArrayList<>();
        purchaseDetailEntities_in_server = new ArrayList<>();

        productPictureToShows = new ArrayList<>();

        // These calls must stay in this order. findAllView runs before getType because getType
        // ends in setEdtTxt, which writes into the EditTexts. getType runs before initRV and
        // initPictureRV because it fills colorAndSizeAndNumbers (in type 1) and
        // productPictureToShows, and the adapters are built on those lists.
        initMtb();
        findAllView();
        getType();
        initRV();
        initBtn();
        initPictureRV();

        IntentFilter intentFilter = new IntentFilter("printTask");
        printTaskStateReceiver = new PrintTaskStateReceiver(mContext, this);
        registerReceiver(printTaskStateReceiver, intentFilter);
    }

    /**
     * Hides the default action bar and lets the toolbar's navigation icon close the screen.
     */
    private void initMtb() {
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getType() {
        // getExtras() must be non-null, because every extra is read from it without a check.
        type = getIntent().getExtras().getInt("type");
        productCreate = gson.fromJson(getIntent().getExtras().getString("productCreate"),ProductCreate.class);
        labelTempleNew2 = gson.fromJson(getIntent().getExtras().getString("labelTemplate"),LabelTempleNew2.class);
        if(labelTempleNew2 == null) Log.d(TAG, "getType: null");
        Log.d(TAG, "getType: "+productCreate);
        shopName = getIntent().getExtras().getString("shopName");
        // The extra must hold a decimal string. Long.parseLong throws NumberFormatException on
        // null or on non-numeric text.
        purchaseOrderId = Long.parseLong(getIntent().getExtras().getString("purchaseOrderId"));
        Log.d(TAG, "getType: "+purchaseOrderId);
        if(this.type ==1){ //补货模式，带颜色和尺码过来的，
            // Type 1 groups the rows passed in by color. The first color's sizes are shown first,
            // matching the initial current_color_select of 0.
            colorAndSizeAndNumbers = ColorAndSizeAndNumber.getCASAN2(productCreate.getPurchaseDetailEntities());
            if(colorAndSizeAndNumbers != null && colorAndSizeAndNumbers.size() != 0 ){
                sizeAndNumbers = colorAndSizeAndNumbers.get(current_color_select).getSizeAndNumbers();
            }
            // The passed rows become the server reference list, so barcode reuse and the edit lock
            // also work in this mode.
            this.purchaseDetailEntities_in_server = productCreate.getPurchaseDetailEntities();
        } else {
            // The request is asynchronous, so initRV first runs with a null color list and runs
            // again when the response arrives.
            getProductInfoFromServer();
        }

        // Each picture name from the style is wrapped as a server picture. These entries fill the
        // list that initPictureRV later hands to the picture adapter.
        for (String picture : productCreate.getStyleEntity().getPictures()) {
            ProductPictureToShow tmp = new ProductPictureToShow();
            tmp.setPicture_from_server(picture);
            tmp.setShow_server_picture(true);
            productPictureToShows.add(tmp);
        }

        setEdtTxt();
    }

    private void setEdtTxt() {
        // All five fields are disabled, so the style data is display-only here. The "bar code"
        // field shows the style number, and prices are formatted through
        // TypeChange.DecimalToString.
        et_product_article_number.setText(productCreate.getStyleEntity().getArticle_number());
        et_product_sell_price.setEnabled(false);
        et_product_bar_code.setEnabled(false);
        et_product_purchase_price.setEnabled(false);
        et_product_name.setEnabled(false);
        et_product_article_number.setEnabled(false);

        et_product_bar_code.setText(productCreate.getStyleEntity().getStyle_number());
        et_product_name.setText(productCreate.getStyleEntity().getName());
        et_product_purchase_price.setText(TypeChange.DecimalToString(productCreate.getStyleEntity().getCostPrice()));
        et_product_sell_price.setText(TypeChange.DecimalToString(productCreate.getStyleEntity().getSalePrice()));
    }

    private void findAllView() {
        // Only the two lists and the five text fields are found here. The buttons and the picture
        // list are looked up in initBtn and initPictureRV.
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);
        et_product_name = findViewById(R.id.et_product_name);
        et_product_article_number = findViewById(R.id.et_article_number);
        et_product_bar_code = findViewById(R.id.et_item_number);
        et_product_purchase_price = findViewById(R.id.et_cost_price);
        et_product_sell_price = findViewById(R.id.et_sell_price);
    }

    private void initRV() {
        // Can run more than once. getProductInfoFromServer calls it again after the response,
        // which builds new adapters and listeners on the fields' current lists.
        chooseColorAdapter = new ChooseColorAdapter(R.layout.item_color_size_number, colorAndSizeAndNumbers,type);
        //点击某个颜色
        chooseColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //将所有颜色的选中状态都改为false
                for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                    // Clears every color's flag before the tapped one is set, so exactly one color
                    // shows as selected.
                    colorAndSizeAndNumber.setIs_selected(false);
                }
                //将选中的状态改为true
                List<ColorAndSizeAndNumber> colorAndSizeAndNumbers = adapter.getData();
                colorAndSizeAndNumbers.get(position).setIs_selected(true);
                //更新数据
                chooseColorAdapter.notifyDataSetChanged();
                //尺码跟换到当前颜色
                CreateGoodsActivityRe.this.sizeAndNumbers = CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(position).getSizeAndNumbers();//尺码切换掉
                chooseSizeAdapter.setNewData(CreateGoodsActivityRe.this.sizeAndNumbers);//更新尺码
                current_color_select = position; //更新当前选中颜色下标
            }
        });

        //内部子控件
        chooseColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_delete:
                        // The entry removed is the one at current_color_select. deleteColor then
                        // selects the first remaining color, or clears both lists when none is
                        // left.
                        CreateGoodsActivityRe.this.colorAndSizeAndNumbers.remove(current_color_select);//移除当前颜色
                        deleteColor();
                        break;
                    case R.id.btn_print:
                        Log.d(TAG, "onItemChildClick: 打印某个颜色");
                        // checkInput returns an empty string when the style is complete; otherwise
                        // the message is shown and nothing is printed.
                        String txt = checkInput();
                        if (!TextUtils.isEmpty(txt)) {
                            DlgWgt.showDialogAlert(mContext, txt);
                        } else {
                            // Prints labels for every size of the tapped row's color.
                            print_color(CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(position).getColor(),view);
                            Log.d(TAG, "onItemChildClick: print_color");
                        }
                        break;
                }
            }
        });

        rv_color.setAdapter(chooseColorAdapter);
        rv_color.setLayoutManager(new GridLayoutManager(mContext, 2));

        chooseSizeAdapter = new ChooseSizeAdapter(R.layout.item_size_number, sizeAndNumbers,type);
        chooseSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                // Stores the typed count, then rebuilds the color total by summing every size
                // rather than applying a difference. For example, sizes at 1, 3 and 2 give a total
                // of 6.
                CreateGoodsActivityRe.this.sizeAndNumbers.get(position).setNumber(number);
                int number_this_color = 0;
                for (SizeAndNumber sizeAndNumber : CreateGoodsActivityRe.this.sizeAndNumbers) {
                    number_this_color += sizeAndNumber.getNumber();
                }
                // current_color_select is -1 only while onActivityResult is adding colors. During
                // that time no color total is touched.
                if(current_color_select != -1){
                    CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(number_this_color);
                    chooseColorAdapter.notifyItemChanged(current_color_select);
                }

            }
        });
        rv_size.setAdapter(chooseSizeAdapter);
        rv_size.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        rv_size.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));


        //内部子项点击监听
        chooseSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_add:
                        // Increments the size count and the color total together, so the total
                        // stays equal to the sum of its sizes.
                        CreateGoodsActivityRe.this.sizeAndNumbers.get(position).setNumber(CreateGoodsActivityRe.this.sizeAndNumbers.get(position).getNumber() + 1);
                        CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() + 1);
                        chooseSizeAdapter.notifyItemChanged(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_sub:
                        // Decrements both by one, mirroring the + button, to keep the total equal
                        // to the sum.
                        CreateGoodsActivityRe.this.sizeAndNumbers.get(position).setNumber(CreateGoodsActivityRe.this.sizeAndNumbers.get(position).getNumber() - 1);
                        CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - 1);
                        chooseSizeAdapter.notifyItemChanged(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_delete:
                        List<SizeAndNumber> sizeAndNumbers = adapter.getData();
                        // The deleted size's count is subtracted from the color total before the
                        // row is removed. For example, a total of 5 with M at 2 leaves 3.
                        int num_to_delete = sizeAndNumbers.get(position).getNumber();
                        CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - num_to_delete);
                        CreateGoodsActivityRe.this.sizeAndNumbers.remove(position);//移除当前尺码
                        chooseSizeAdapter.notifyItemRemoved(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_modify_barCode:
                        modifyBarCode(position);
                        break;
                    case R.id.btn_print:
                        Log.d(TAG, "onItemChildClick: 打印某个尺码");
                        String txt = checkInput();
                        if (!TextUtils.isEmpty(txt)) {
                            DlgWgt.showDialogAlert(mContext, txt);
                        } else {
                            // Rebuilds productCreate's detail rows from the current counts, so the
                            // label uses the quantity now on screen.
                            CreateGoodsActivityRe.this.getPurchaseDetailEntity();
                            print_color_size(CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).getColor(),CreateGoodsActivityRe.this.sizeAndNumbers.get(position).getSize(),view);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Uses the same recompute-from-sum logic as the handler installed above.
        chooseSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                CreateGoodsActivityRe.this.sizeAndNumbers.get(position).setNumber(number);
                int number_this_color = 0;
                for (SizeAndNumber sizeAndNumber : CreateGoodsActivityRe.this.sizeAndNumbers) {
                    number_this_color += sizeAndNumber.getNumber();
                }

                if(current_color_select != -1){
                    CreateGoodsActivityRe.this.colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(number_this_color);
                    chooseColorAdapter.notifyItemChanged(current_color_select);
                }

            }
        });
    }

    private void initBtn() {
        mb_choose_color_size = findViewById(R.id.mb_choose_color_size);
        mb_choose_color_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChooseColorAndSizeActivity.class);
                // Request code 100 is the branch in onActivityResult that merges the chosen colors
                // and sizes.
                startActivityForResult(intent, 100);

            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);//取消
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回上一个界面
                CreateGoodsActivityRe.this.finish();
            }
        });
        btn_confirm = findViewById(R.id.btn_confirm);//确认修改或者创建
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        mb_print = findViewById(R.id.mb_print);
        // print_all is reached through FastClickListener's no-argument onClick.
        mb_print.setOnClickListener(new FastClickListener() {
            @Override
            protected void onClick() {
                print_all();
            }
        });

    }

    private String checkInput() {
        // Returns the first problem found, in this order: missing style, empty first category,
        // empty style number, zero sale price. An empty string means the input is valid.
        StyleEntity styleEntity = productCreate.getStyleEntity();
        if (styleEntity == null) {
            return "商品信息输入非法，请重新输入";
        }
        if (TextUtils.isEmpty(styleEntity.getFirstCategory())) {
            return "请选择分类";
        } else if (TextUtils.isEmpty(styleEntity.getStyle_number())) {
            return "请输入款号！";
        } else if (styleEntity.getSalePrice().compareTo(BigDecimal.valueOf(0.0)) == 0) {
            return "请输入销售价格！";
        }
        return "";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Puts the scanned "code" extra into the article number field, but only when both the
            // intent and its extras are non-null.
            case 16://扫码得到的货号
                if (resultCode == RESULT_OK) {
                    //如果数据不为空
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String article_number = bundle.getString("code");
                            et_product_article_number.setText(article_number);
                        }

                    }
                }
                break;
            case 100://颜色和尺码
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String color_json = bundle.getString("color");
                    String size_json = bundle.getString("size");

                    // Both extras are JSON string arrays produced by the chooser.
                    ArrayList<String> size = gson.fromJson(size_json, new TypeToken<ArrayList<String>>() {
                    }.getType());
                    ArrayList<String> color = gson.fromJson(color_json, new TypeToken<ArrayList<String>>() {
                    }.getType());


                    // If nothing was chosen, the lists are left exactly as they were.
                    if(color.size() ==0 && size.size() ==0) return;

                    for (String s : size) {
                        if(!this.all_size.contains(s)){
                            this.all_size.add(s);
                        }
                    }

                    // While this is -1, the size count callback skips the color total.
                    // addColorSize sets it back to 0 whenever at least one color exists.
                    this.current_color_select = -1;
                    //将颜色/尺码 映射到对象
                    addColorSize(color, size);

                    // The second call finds every color/size pair the first call added, so it adds
                    // no rows and only repeats the reselection of the first color.
                    addColorSize(color, size);

                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    // Both "first" and "second" must be non-empty strings; otherwise the category
                    // stays unchanged.
                    String category = data.getExtras().getString("category");
                    Map category_map = gson.fromJson(category, Map.class);
                    if (TextUtils.isEmpty((String) category_map.get("first")) || TextUtils.isEmpty((String) category_map.get("second"))) {
                        return;
                    }

                    // Shows the category as "first-second", writes both levels into the style, and
                    // uses the second level as the product name.
                    tv_choose_category.setText((String) category_map.get("first") + '-' + (String) category_map.get("second"));
                    //将分类填充到商品中
                    productCreate.getStyleEntity().setFirstCategory((String) category_map.get("first"));
                    productCreate.getStyleEntity().setSecondCategory((String) category_map.get("second"));
                    et_product_name.setText((String) category_map.get("second"));
                }
                break;
        }

        if (requestCode == 300) {
            // Passes the returned extras back to the caller, adds this screen's type, and closes.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                Bundle bundle = data.getExtras();
                bundle.putInt("type",this.type);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void addColorSize(ArrayList<String> color, ArrayList<String> size) {
        //将新颜色和尺码 映射到对象中
        for (String s : color) {
            // Each chosen color is merged into the existing list by name. An existing color gains
            // only the sizes it lacks, each at count 1; a new color gets every chosen size at
            // count 1. Example: Red holds S and M, and the user picks colors Red and Blue with
            // sizes M and L. Red gains L and its total rises by 1, while Blue is created with M
            // and L and a total of 2.
            String color_s = s;
            //检查 列表中是否有这个，每种颜色对应每种尺码一个
            boolean haveColor = false;
            // Requires colorAndSizeAndNumbers to be non-null. It is set in getType in type 1, and
            // by the server response otherwise.
            for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                if (colorAndSizeAndNumber.getColor().equals(color_s)) {
                    //有颜色
                    haveColor = true;
                    //检查当前颜色下有没有当前尺码，
                    for (String s1 : size) {
                        boolean haveSize = false;
                        //检查是不是相同的颜色 和尺码相同
                        for (SizeAndNumber sizeAndNumber : colorAndSizeAndNumber.getSizeAndNumbers()) {//先检查有没有
                            if (sizeAndNumber.getSize().equals(s1)) {
                                haveSize=true;
                            }
                        }
                        if(!haveSize){
                            // generateBarCode reuses the server barcode for this color/size when
                            // one exists, so sizes that were re-added keep their old code.
                            String barCode = generateBarCode(color_s, s1);
                            colorAndSizeAndNumber.getSizeAndNumbers().add(new SizeAndNumber(barCode, s1, 1));
                            // 计数器 都要加起来
                            colorAndSizeAndNumber.setNumber_this_color(colorAndSizeAndNumber.getNumber_this_color() + 1);
                        }
                    }
                    // Color names are matched one at a time, so the search stops at the first
                    // entry with this color.
                    break;
                }
            }
            //没有颜色就新建，颜色-尺码 一个对应数量
            if (!haveColor) {
                ColorAndSizeAndNumber colorAndSizeAndNumber = new ColorAndSizeAndNumber(color_s);
                for (String s1 : size) {
                    String barCode = generateBarCode(color_s, s1);
                    colorAndSizeAndNumber.getSizeAndNumbers().add(new SizeAndNumber(barCode, s1, 1));
                }
                // Each size starts at 1, so a new color's total equals the number of sizes chosen.
                colorAndSizeAndNumber.setNumber_this_color(size.size());
                colorAndSizeAndNumbers.add(colorAndSizeAndNumber);
            }
        }
        //只选择尺码而不选择颜色时，把尺码加到已有的每个颜色中
        if (color == null || color.size() == 0 ){
            for (ColorAndSizeAndNumber colorAndSizeAndNumber : colorAndSizeAndNumbers) {
                for (String s : size) {
                    boolean haveSize = false;
                    for (SizeAndNumber sizeAndNumber : colorAndSizeAndNumber.getSizeAndNumbers()){//先检查有没有
                        if (s.equals(sizeAndNumber.getSize())) {
                            haveSize = true;
                        }
                    }
                    if(!haveSize){
                        String barCode = generateBarCode(colorAndSizeAndNumber.getColor(), s);
                        colorAndSizeAndNumber.getSizeAndNumbers().add(new SizeAndNumber(barCode, s, 1));

                        int number_this_color = colorAndSizeAndNumber.getNumber_this_color();
                        colorAndSizeAndNumber.setNumber_this_color(number_this_color + 1);
                    }
                }

            }

        }

        // Selects the first color again and shows its sizes, so the lists and current_color_select
        // agree after the merge.
        if(colorAndSizeAndNumbers != null && colorAndSizeAndNumbers.size() !=0){
            this.sizeAndNumbers = colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
            this.current_color_select = 0;//颜色选择返回第一个颜色
            chooseSizeAdapter.setNewData(sizeAndNumbers);//更新尺码
            for (ColorAndSizeAndNumber colorAndSizeAndNumber : this.colorAndSizeAndNumbers) {
                colorAndSizeAndNumber.setIs_selected(false);
            }
            this.colorAndSizeAndNumbers.get(0).setIs_selected(true);
            chooseColorAdapter.notifyDataSetChanged();
            chooseColorAdapter.setNewData(colorAndSizeAndNumbers);
        }

        Log.d(TAG, "addColorSize: "+colorAndSizeAndNumbers);

    }

    private String generateBarCode() {//在款号后添加序号，找到第一个不重复的条码
        // Restarts at 1 on each call, so this returns the lowest style-number-plus-suffix code
        // that no local row uses. It checks only local rows, not the server. Example: with style
        // A100 and local codes A1001 and A1002, it returns A1003.
        barCode_sequence = 1;
        String style_number = productCreate.getStyleEntity().getStyle_number();
        boolean noRepeat = false;
        do {
            Log.d(TAG, "generateBarCode: 查找条码");
            String code = style_number + barCode_sequence++;
            noRepeat = !checkBarCodeIsRepeat(code);
            if(noRepeat){
                return code;
            }
        } while (!noRepeat);
        return "";
    }

    /**
     * Returns a barcode for the given color and size. If the server already has this color/size,
     * its barcode is returned unchanged. Otherwise the method tries style number plus
     * barCode_sequence, advancing the sequence, until a code appears in neither the local lists
     * nor the server rows. Example: style A100, sequence 3, and A1003 used locally. It tries
     * A1003, then returns A1004, leaving the sequence at 5.
     */
    private String generateBarCode(String color, String size) {
        //先看服务器中是否有条码与当前颜色尺码相同的数据
        if(purchaseDetailEntities_in_server!=null && purchaseDetailEntities_in_server.size() !=0){
            for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities_in_server) {
                if(purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size ) ){
                    return purchaseDetailEntity.getBarCode();
                }
            }
        }

        //在款号后添加序号，本地和服务器上都不重复才可以使用
        boolean noRepeat = false;
        do {
            Log.d(TAG, "generateBarCode: 查找条码");
            String code = productCreate.getStyleEntity().getStyle_number() + barCode_sequence++;
            noRepeat = !checkBarCodeIsRepeat(code);
            // Local uniqueness is checked first. The server rows are scanned only for a code that
            // already passed the local check, which catches codes whose rows were removed locally.
            if(noRepeat && purchaseDetailEntities_in_server!= null && purchaseDetailEntities_in_server.size() !=0 ){
                boolean someOneHaveThisBarCode = false;
                for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities_in_server) {
                    if(purchaseDetailEntity.getBarCode().equals(code)){
                        someOneHaveThisBarCode = true;
                    }
                }
                noRepeat = !someOneHaveThisBarCode;
            }

            if(noRepeat){
                return code;
            }
        } while (!noRepeat);
        return "";
    }

    /**
     * Scans every size of every color for an exact barcode match and returns at the first one
     * found. Empty lists give false.
     */
    private boolean checkBarCodeIsRepeat(String code) {
        boolean repeat = false;
        for (int i = 0; i < colorAndSizeAndNumbers.size(); i++) {
            List<SizeAndNumber> sizeAndNumbers = colorAndSizeAndNumbers.get(i).getSizeAndNumbers();
            for (SizeAndNumber sizeAndNumber : sizeAndNumbers) {
                if (code.equals(sizeAndNumber.getBarCode())) {
                    repeat = true;
                    break;
                }
            }
            if(repeat) return repeat;
        }
        return repeat;
    }

    private void deleteColor() {
        //更新颜色选中下标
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

    //更新条形码
    private void modifyBarCode(int position) {
        // Reads the style number, the selected color and the tapped size, then opens a dialog
        // where only the numeric suffix after the style number can change.
        String style = productCreate.getStyleEntity().getStyle_number();
        String color = CreateGoodsActivityRe.this.chooseColorAdapter.getData().get(current_color_select).getColor();

        String size = CreateGoodsActivityRe.this.chooseSizeAdapter.getData().get(position).getSize();


        //补货的商品不能修改条码
        boolean buHuo = false;
        // Rows that the server records with purchaseType 2 for this color/size are locked, and no
        // dialog is shown for them.
        for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities_in_server) {
            if(purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size) && purchaseDetailEntity.getPurchaseType() == 2 ){
                buHuo = true;
                break;
            }
        }
        if(buHuo){
            Toast.makeText(mContext,"补货商品不能修改条码！",Toast.LENGTH_SHORT).show();
            return;
        }
        String barCode = CreateGoodsActivityRe.this.chooseSizeAdapter.getData().get(position).getBarCode();
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_barcode, null);
        TextInputEditText tie_old_BarCode = view.findViewById(R.id.tie_old_barCode);
        tie_old_BarCode.setText(style);
        tie_old_BarCode.setEnabled(false);
        TextInputEditText tie_new_barCode = view.findViewById(R.id.tie_new_barCode);
        tie_new_barCode.setText(style);
        tie_new_barCode.setEnabled(false);
        TextView tv_color_size = view.findViewById(R.id.tv_color_size);
        tv_color_size.setText(color + "  " + size);
        TextInputEditText tie_old_sequence = view.findViewById(R.id.tie_old_sequence);
        tie_old_sequence.setEnabled(false);
        TextInputEditText tie_new_sequence = view.findViewById(R.id.tie_new_sequence);
        InputFilter inputFilter = new InputFilter.AllCaps();
        // AllCaps turns typed letters into upper case, so the new suffix is stored in upper case.
        tie_new_sequence.setFilters(new InputFilter[]{inputFilter});
        // The old suffix is the barcode minus its leading style number. For example, barcode A1007
        // with style A100 gives 7. The barcode must be at least as long as the style number.
        String old_number = barCode.substring(style.length());
        tie_old_sequence.setText(old_number);
        dialog.setView(view);

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(TextUtils.isEmpty(tie_new_sequence.getText())){
                    Toast.makeText(mContext,"商品条码更改失败，序号不能为空！",Toast.LENGTH_LONG).show();
                } else if(checkBarCodeIsRepeat(style + tie_new_sequence.getText().toString())){
                    Toast.makeText(mContext,"商品条码更改失败，序号重复！",Toast.LENGTH_LONG).show();
                } else {
                    // Only the barcode changes; the count and the color total stay the same.
                    CreateGoodsActivityRe.this.sizeAndNumbers.get(position).setBarCode(style+tie_new_sequence.getText());
                    chooseSizeAdapter.notifyItemChanged(position);
                }
            }
        });

        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }


    private void confirm() {
        // Input is validated before anything is sent. An empty color list stops the save with a
        // toast.
        String txt = checkInput();
        if (!TextUtils.isEmpty(txt)) {
            DlgWgt.showDialogAlert(mContext, txt);
        } else {
            if (colorAndSizeAndNumbers.size() == 0) {
                Toast.makeText(mContext, "请选择颜色和尺码添加商品", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rebuilds productCreate's detail rows from the current counts before either request
            // serializes them.
            getPurchaseDetailEntity();
            if (this.type == 1) {

                productCreate.setBuhuo(2);
                //立即创建商品
                // The button is disabled once the goods are sent, so they are sent at most once.
                btn_confirm.setEnabled(false);
                // The button is turned back on only through onSaveFailed, when the request cannot
                // be sent. Results 0, 1 and 2 all close the screen.
                createProduct(productCreate);

            } else {
                //弹窗提醒编辑商品
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle("提醒");
                alertDialog.setMessage("对商品进行修改将会立即上传到服务器，请确认是否进行修改");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //修改服务器上的采购订单
                        updateArticleAndProduct(productCreate.getStyleEntity().getStyleId());

                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }

    private void updateArticleAndProduct(Long styleId) {
        Log.d(TAG, "updateArticleAndProduct: "+colorAndSizeAndNumbers);
        // Refuses to send an empty detail list. By this point getPurchaseDetailEntity has already
        // filled the list from the current colors.
        if(productCreate.getPurchaseDetailEntities() == null || productCreate.getPurchaseDetailEntities().size() == 0) {
            DlgWgt.showDialogAlert(mContext,"商品列表为空，请选择颜色和尺码！");
            return;
        }
        // Disabled so the update is not sent twice while one is pending. onSaveFailed turns it
        // back on after a network failure.
        btn_confirm.setEnabled(false);

        String url = Config.baseURL + "/api/purchaseOrder/updateArticleAndPurchaseDetailRe";

        // Details, style and order id are each sent as a JSON string in a form field.
        FormBody formBody = new FormBody.Builder()
                .add("purchaseDetails", gson.toJson(productCreate.getPurchaseDetailEntities()))//采购单详情列表
                .add("style",gson.toJson(productCreate.getStyleEntity()))
                .add("purchaseOrderId", gson.toJson(purchaseOrderId))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();


        // The stored JWT goes in the "jwtToken" header, as in the other requests here.
        okHttpClient.newCall(new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(formBody)
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Map map = gson.fromJson(string, Map.class);
                // "result" must arrive as a JSON string. Gson maps JSON numbers to Double in a
                // Map, and the String cast would fail.
                int result = Integer.parseInt((String) map.get("result"));
                if(result == 0){
                    // On success the caller receives the updated productCreate as JSON together
                    // with this screen's type.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("productCreate",gson.toJson(productCreate));
                    bundle.putInt("type",type);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    CreateGoodsActivityRe.this.finish();
                } else {
                    // OkHttp calls onResponse on a worker thread, so the failure dialog is built
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setTitle("创建商品失败");
                            alertDialog.setMessage((String) map.get("msg"));
                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Results 1 and 2 both post MyMessage(5) and close once the
                                    // dialog is acknowledged.
                                    if(result== 1){
                                        EventBus.getDefault().post(new MyMessage(5));
                                        CreateGoodsActivityRe.this.finish();
                                    } else if(result == 2){ //采购单失效
                                        EventBus.getDefault().post(new MyMessage(5));
                                        CreateGoodsActivityRe.this.finish();
                                    }
                                }
                            });

                            alertDialog.show();

                        }
                    });
                }
            }
        });
    }
    private void getPurchaseDetailEntity() {
        //需要将目前列表中的版型进行保存
        // 从当前的采购单拿到数量列表，
        // 需要包含服务器端的颜色尺码 数量
        ArrayList<PurchaseDetailEntity> p = PurchaseDetailEntity.getPurchaseDetail(colorAndSizeAndNumbers);

        //记录版型 默认初始化
        for (PurchaseDetailEntity purchaseDetailEntity : p) {
            // Every new row starts at purchaseType 1. A matching server row later overwrites this
            // with the server's type.
            purchaseDetailEntity.setPurchaseType(1);
        }
        //记录shu liang
        if(p!= null && p.size() !=0) {
            // The total is taken before server rows are appended, and any appended row has amount
            // 0, so the total counts only on-screen quantities.
            int total_number = 0;
            for (PurchaseDetailEntity purchaseDetailEntity : p) {
                total_number += purchaseDetailEntity.getPurchaseAmount();
                purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
            }
            productCreate.setNumber(total_number);
        }
        for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities_in_server) {
            boolean findSame = false;
            for (PurchaseDetailEntity purchaseDetailEntity1 : p) {
                if(purchaseDetailEntity1.getColor().equals(purchaseDetailEntity.getColor()) && purchaseDetailEntity1.getSize().equals(purchaseDetailEntity.getSize())){
                    purchaseDetailEntity1.setPurchaseType(purchaseDetailEntity.getPurchaseType());
                    findSame = true;
                    break;
                }
            }
            if(!findSame){
                // A server row with no matching color/size on screen is sent with amount 0. This
                // amount is set on the entry in purchaseDetailEntities_in_server itself.
                purchaseDetailEntity.setPurchaseAmount(0);//本来没有这个商品
                p.add(purchaseDetailEntity);
            }
        }
        // Style, account and order ids are stamped on every row, including the appended server
        // rows.
        for (PurchaseDetailEntity purchaseDetailEntity : p) {
            purchaseDetailEntity.setStyleId(productCreate.getStyleEntity().getStyleId());
            purchaseDetailEntity.setAccountId(productCreate.getStyleEntity().getAccountId());
            purchaseDetailEntity.setPurchaseOrderId(purchaseOrderId);
        }

        // Save and print code reads productCreate's detail list, so it must call this method
        // first.
        productCreate.setPurchaseDetailEntities(p);
    }
    private void createProduct(ProductCreate productCreate) {
        String url = Config.baseURL + "/api/purchaseOrder/purchaseDetailCreateRe";
        // Sends one multipart form holding the local picture files, the style JSON, the order id
        // and the detail rows.
        OkHttpClient okHttpClient = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        List<ProductPictureToShow> productPictureToShows = productCreate.getProductPictureToShows();
        // Pictures come from the ProductCreate passed in. Only entries with a local path are
        // uploaded, each as a "file" part named by that path.
        for (ProductPictureToShow productPictureToShow : productPictureToShows) {
            if (!TextUtils.isEmpty(productPictureToShow.getPicture_from_local())) {
                //本地选取的图片随请求一起上传
                String uri = productPictureToShow.getPicture_from_local();
                File file = new File(uri);
                builder.addFormDataPart("file", uri, RequestBody.create(MediaType.parse("image/*"), file));
            }
        }

        builder.addFormDataPart("style",gson.toJson(productCreate.getStyleEntity()));
        builder.addFormDataPart("purchaseOrderId", gson.toJson(purchaseOrderId));
        builder.addFormDataPart("purchaseDetails",gson.toJson(productCreate.getPurchaseDetailEntities()));//采购单详情列表

        okHttpClient.newCall(new Request.Builder()
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(builder.build())
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.d(TAG, "onResponse: "+string);
                Map map = gson.fromJson(string, Map.class);
                // "result" is read as a string, as in updateArticleAndProduct.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On success the returned productCreate carries buhuo 2 and type 1,
                        // whatever this screen's own type was.
                        if (result == 0) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            productCreate.setBuhuo(2);
                            bundle.putString("productCreate", gson.toJson(productCreate));
                            bundle.putInt("type", 1);
                            Log.d(TAG, "onClick: "+String.valueOf(productCreate));
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if(result ==1 ){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setTitle("创建商品失败");
                            alertDialog.setMessage((String) map.get("msg"));
                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    EventBus.getDefault().post(new MyMessage(4));
                                    EventBus.getDefault().post(new MyMessage(5));
                                    finish();
                                }
                            });

                            alertDialog.show();
                        } else if(result == 2){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setTitle("创建商品失败");
                            alertDialog.setMessage((String) map.get("msg"));
                            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });

                            alertDialog.show();
                        }

                    }

                });

            }
        });

    }


    private void getProductInfoFromServer() {

        // Loads this style's detail rows for the order. The response body must be a JSON array of
        // PurchaseDetailEntity.
        String url = Config.baseURL +"/api/purchaseOrder/getDetailByStyleID";
        FormBody formBody = new FormBody.Builder()
                .add("articleID",productCreate.getStyleEntity().getStyleId().toString())
                .add("purchaseOrderId",purchaseOrderId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(formBody)
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.d(TAG, "onResponse: "+string);
                ArrayList<PurchaseDetailEntity> purchaseDetailEntities= gson.fromJson(string, new TypeToken<ArrayList<PurchaseDetailEntity>>(){}.getType());

                // New barcode suffixes start after the server row count. For example, 4 server
                // rows give a next suffix of 5; generateBarCode still skips any code already in
                // use.
                barCode_sequence = purchaseDetailEntities.size() +1 ;//条码序号，颜色的排序按照添加顺序把，自己添加的在后面
                colorAndSizeAndNumbers = ColorAndSizeAndNumber.getCASAN2(purchaseDetailEntities);
                // Selection is reset to the first color even when the response is empty.
                current_color_select = 0;
                if(colorAndSizeAndNumbers == null || colorAndSizeAndNumbers.size() == 0){
                } else {
                    sizeAndNumbers = colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
                    for (PurchaseDetailEntity purchaseDetailEntity : purchaseDetailEntities) {
                        // Each server row is copied, with its purchaseType carried over, into the
                        // reference list used for barcode reuse, the edit lock and the zero-amount
                        // merge.
                        PurchaseDetailEntity pNew = new PurchaseDetailEntity(purchaseDetailEntity);
                        pNew.setPurchaseType(purchaseDetailEntity.getPurchaseType());
                        purchaseDetailEntities_in_server.add(pNew); //记录服务器上版型信息
                        Log.d(TAG, "onResponse: "+pNew);
                    }
                }
                // The lists changed on a worker thread, so the adapters are rebuilt on the UI
                // thread against the new lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRV();
                    }
                });
            }
        });
    }

    private void print_all() {
        Log.d(TAG, "print_all: ");
        //采购单详情必须初始化
        if(labelTempleNew2 == null) {
            // getDefault(2) is used when the intent had no template. The field then keeps it for
            // later prints.
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
            Log.d(TAG, "print_all: null");
        }
        Log.d(TAG, "print_all: "+labelTempleNew2);
        // Rebuilds the rows first, so the printed quantities match the screen, and server rows
        // removed locally print with amount 0.
        getPurchaseDetailEntity();

        Log.d(TAG, "print_all: "+productCreate);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Each row's label bytes, produced with that row's purchase amount and the shop name, are
        // appended in order. All labels go to the printer as one task.
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
            Log.d(TAG, "print_all: 打印");
            byte[] bytes1 = PrintModelNew2.printProductBarCode(

                    productCreate,
                    purchaseDetailEntity.getColor(),
                    purchaseDetailEntity.getSize(),
                    labelTempleNew2,
                    mContext,purchaseDetailEntity.getPurchaseAmount(),shopName);
            try {
                byteArrayOutputStream.write(bytes1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        PrintJob.addPrintTask(bytes,mContext);
        return;
    }

    /**
     * Same process as print_all, limited to the rows of one color. The view argument is not read.
     */
    private void print_color(String color,View view) {  //只要颜色
        Log.d(TAG, "print_color: ");
        //采购单详情必须初始化
        if(labelTempleNew2 == null) {
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
            Log.d(TAG, "print_color: null");
        } else {
            Log.d(TAG, "print_color: "+labelTempleNew2.toString());
        }
        Log.d(TAG, "print_color: "+color);
        getPurchaseDetailEntity();
        Log.d(TAG, "run: "+productCreate);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
            // The color name must match exactly, since equals compares the strings character for
            // character.
            if(purchaseDetailEntity.getColor().equals(color)){
                byte[] bytes1 = PrintModelNew2.printProductBarCode(
                        productCreate,
                        purchaseDetailEntity.getColor(),
                        purchaseDetailEntity.getSize(),
                        labelTempleNew2,
                        mContext,purchaseDetailEntity.getPurchaseAmount(),shopName);
                try {
                    byteArrayOutputStream.write(bytes1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        PrintJob.addPrintTask(bytes,mContext);
        return;

    }

    /**
     * Same process as print_all, limited to rows matching both the color and the size.
     */
    private void print_color_size(String color,String size,View view) { //只要颜色+尺码
        Log.d(TAG, "print_color_size: "+color + size);
        //采购单详情必须初始化
        if(labelTempleNew2 == null) {
            labelTempleNew2 = LabelTempleNew2.getDefault(2);
            Log.d(TAG, "print_color_size: null");

        }
        getPurchaseDetailEntity();
        Log.d(TAG, "run: "+productCreate);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (PurchaseDetailEntity purchaseDetailEntity : productCreate.getPurchaseDetailEntities()) {
            if(purchaseDetailEntity.getColor().equals(color) && purchaseDetailEntity.getSize().equals(size)){
                byte[] bytes1 = PrintModelNew2.printProductBarCode(
                        productCreate,
                        purchaseDetailEntity.getColor(),
                        purchaseDetailEntity.getSize(),
                        labelTempleNew2,
                        mContext,purchaseDetailEntity.getPurchaseAmount(),shopName);
                Log.d(TAG, "print_color_size: 添加打印任务");
                try {
                    byteArrayOutputStream.write(bytes1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        byte[] bytes = byteArrayOutputStream.toByteArray();
        PrintJob.addPrintTask(bytes,mContext);
        return;

    }

    private void initPictureRV() {
        rv_picture = findViewById(R.id.rv_picture);
        // Built on the list that getType filled with server pictures, shown in a three-column
        // staggered grid.
        productPictureAdapter = new ProductPictureAdapter(R.layout.item_product_picture, productPictureToShows, mContext, 3);
        rv_picture.setAdapter(productPictureAdapter);
        StaggeredGridLayoutManager stagg = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rv_picture.setLayoutManager(stagg);
    }


    /** Saving could not be sent: 确认 works again and the user is told. */
    private void onSaveFailed() {
        // OkHttp calls onFailure on a worker thread, so the button and the toast are touched only
        // inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_confirm.setEnabled(true);
                Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(printTaskStateReceiver);
    }
}
