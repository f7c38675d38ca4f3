/*
 * Lets the user edit one wholesale product's quantities per color and size, and its unit price,
 * before handing the product back to the screen that launched it. The launching intent supplies
 * the product as JSON plus an int type. The product's sale details are grouped by color into
 * colorAndSizeAndNumberWholesales. A three-column color grid and a vertical size list are driven
 * from that grouping, with current_color_select naming which color's sizes are shown. A second
 * screen can add colors and sizes, and its result is merged back in. On confirm, the groups are
 * flattened into sale detail lines with recomputed totals, and the user is asked to confirm first
 * if any quantity exceeds stock.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleColorAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleSizeAdapter;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

public class ChooseWholeSaleProductActivity extends AppCompatActivity {

    private static final String TAG = "ChooseWholeSaleProductA";

    MaterialToolbar mtb;
    TextView tv_product_name;
    TextView tv_bar_code;
    EditText et_sell_price;
    /**
     * Sale lines grouped by color; each entry holds its size rows and a per-color total that the
     * handlers below keep equal to the sum of its sizes.
     */
    ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales;
    /**
     * Size rows of the selected color, as bound to the size list; stays null if the product
     * arrived with no sale details.
     */
    ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales;
    ChooseWholesaleColorAdapter chooseWholesaleColorAdapter;
    RecyclerView rv_color;
    RecyclerView rv_size;
    ChooseWholesaleSizeAdapter chooseWholesaleSizeAdapter;
    Button btn_confirm;
    Button btn_cancel;
    ProductWholesale productWholesale;
    Context mContext;
    Gson gson;
    Gson gson1;
    MaterialButton mb_choose_color_size;
    /**
     * Read from the launching intent, passed to both adapters and returned unchanged in the result
     * bundle.
     */
    int type = 0;
    /**
     * Identifies the rechoose screen's result in onActivityResult.
     */
    final int REQUEST_CODE = 100;
    Map<String, String> mapAttr;//颜色属性 尺码属性
    /**
     * Index into colorAndSizeAndNumberWholesales whose sizes are shown; reset to 0 whenever the
     * color list is rebuilt.
     */
    int current_color_select = 0;//当前选择的颜色属性序号



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_whole_sale_product);
        // The layout's own toolbar, mtb, takes the place of the hidden action bar.
        getSupportActionBar().hide();
        mapAttr = MySharePreference.getAttr();

        mtb = findViewById(R.id.mtb_choose_goods);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // gson must exist before getType runs, because getType parses the intent's JSON with it.
        gson = new Gson();
        gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();

        mContext = this;
        // The order matters: getType fills productWholesale, type and the lists before initRV
        // hands them to the adapters, and initET attaches the price watcher before initData writes
        // the price into that field.
        getType();
        initBtn();
        initTV();
        initET();
        initRV();
        initData();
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
            public void onClick(View view) {
                // Rebuilds totals and details from scratch on every press, so pressing again after
                // cancelling the dialog does not double-count.
                String warning = getProductWholesale();
                if(!warning.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("超卖提醒");
                    // The warning joins color and size with a trailing space per oversold cell,
                    // e.g. colors "Red" and sizes "M" and "L" give "RedM RedL ".
                    builder.setMessage(warning + "销售数量大于库存数量，确认销售么？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The caller receives the product serialized with the plain Gson
                            // instance, together with the original type.
                            bundle.putString("productWholesale",gson.toJson(productWholesale));
                            bundle.putInt("type",type);
                            intent.putExtras(bundle);
                            ChooseWholeSaleProductActivity.this.setResult(RESULT_OK,intent);
                            ChooseWholeSaleProductActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }else{
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("productWholesale",gson.toJson(productWholesale));
                    bundle.putInt("type",type);
                    intent.putExtras(bundle);
                    ChooseWholeSaleProductActivity.this.setResult(RESULT_OK,intent);
                    ChooseWholeSaleProductActivity.this.finish();
                }
            }
        });
        mb_choose_color_size = findViewById(R.id.mb_choose_color_size);
        // The button label uses the configured names under the keys "color" and "size" in the
        // attribute map.
        mb_choose_color_size.setText("选择" + mapAttr.get("color") + "与" + mapAttr.get("size"));
        mb_choose_color_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RechooseWholesaleProductActivity.class);
                Bundle bundle = new Bundle();
                // The rechoose screen receives the product's current serialized state; its answer
                // comes back through onActivityResult.
                bundle.putString("productWholesale",gson.toJson(productWholesale));
                intent.putExtras(bundle);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }

    /**
     * Zeroes sale_amount and total_sale_price, then walks every color and every size, making one
     * detail line per size row, including rows whose quantity is 0. Each row adds its quantity to
     * sale_amount and price times quantity to the total. For example, with price 25.00 and two
     * rows of 2 and 3, sale_amount becomes 5 and the total 0 + 50 + 75 = 125.00. The returned
     * string is empty when nothing is oversold.
     */
    private String getProductWholesale(){//提交数据，返回超卖的颜色尺码
        productWholesale.setSale_amount(0);//销售总数
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));//总金额
        ArrayList<ProductRetail> productRetails = new ArrayList<>();//销售详情
        String warning = "";
        for (ColorAndSizeAndNumberWholesale colorAndSizeAndNumberWholesale : colorAndSizeAndNumberWholesales){
            for(SizeAndNumberWholesale sizeAndNumberWholesale : colorAndSizeAndNumberWholesale.getSizeAndNumbers()){
                ProductRetail productRetail = new ProductRetail();
                productRetail.setBarCode(sizeAndNumberWholesale.getBarcode());
                productRetail.setSaleAmount(sizeAndNumberWholesale.getNumber());//总数
                productWholesale.setSale_amount(productRetail.getSaleAmount() + productWholesale.getSale_amount());//赋值总的数量
                productWholesale.setTotal_sale_price(productWholesale.getTotal_sale_price()
                .add(productWholesale.getSale_price().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()))));//总金额
                productRetail.setStyleId(productWholesale.getStyle_id());
                productRetail.setColor(colorAndSizeAndNumberWholesale.getColor());
                productRetail.setSalePrice(productWholesale.getSale_price());
                productRetail.setSize(sizeAndNumberWholesale.getSize());
                productRetail.setStockAmount(sizeAndNumberWholesale.getStock_amount());
                // Every line gets a discount of zero.
                productRetail.setDiscount(BigDecimal.valueOf(0));
                productRetails.add(productRetail);
                // A row is flagged only when its quantity is positive and above stock, so a zero
                // quantity against negative stock gives no warning.
                if(productRetail.getSaleAmount() > sizeAndNumberWholesale.getStock_amount() && productRetail.getSaleAmount() > 0){
                    warning += colorAndSizeAndNumberWholesale.getColor() + sizeAndNumberWholesale.getSize() + " ";
                }
            }
        }
        // Replaces the product's previous detail list with the freshly built one.
        productWholesale.setSale_details(productRetails);
        return warning;
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED and keeps its own copy
     * of the product.
     */
    private void cancel() {
        finish();
    }

    /**
     * Setting the price text fires the watcher from initET, which parses the text back into
     * productWholesale's sale price.
     */
    private void initData() {
        tv_product_name.setText("名称：" + productWholesale.getProduct_name());
        tv_bar_code.setText("款号：" + productWholesale.getStyle_number());
        et_sell_price.setText(productWholesale.getSale_price().toString());
    }

    private void initRV() {
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);

        chooseWholesaleColorAdapter = new ChooseWholesaleColorAdapter(colorAndSizeAndNumberWholesales,type);
        // Tapping a color clears every selection flag, marks the tapped entry, and swaps that
        // color's sizes into the size list.
        chooseWholesaleColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (ColorAndSizeAndNumberWholesale colorAndSizeAndNumberWholesale : colorAndSizeAndNumberWholesales){
                    colorAndSizeAndNumberWholesale.setIs_selected(false);
                }
                ((ColorAndSizeAndNumberWholesale)adapter.getData().get(position)).setIs_selected(true);
                chooseWholesaleColorAdapter.notifyDataSetChanged();
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(position).getSizeAndNumbers();
                chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
                // Later size edits use this index to keep the right color's total in step.
                current_color_select = position;
            }
        });
        //点击控件时，点击事件无效 除非复写item中控件点击事件
        chooseWholesaleColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch(view.getId()){
                    case R.id.iv_delete:
                        // The entry removed is the one at current_color_select; deleteColor then
                        // selects whatever color is first.
                        colorAndSizeAndNumberWholesales.remove(current_color_select);
                        deleteColor();
                }

            }
        });

        rv_color.setAdapter(chooseWholesaleColorAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,3);
        rv_color.setLayoutManager(gridLayoutManager);


        chooseWholesaleSizeAdapter = new ChooseWholesaleSizeAdapter(R.layout.item_wholesale_size,sizeAndNumberWholesales,type);
        chooseWholesaleSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // Size quantity and color total both move by one, so the color total stays the
                    // sum of its sizes.
                    case R.id.btn_add://增加数量
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber()+1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(
                                colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color()+1);
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    // Mirrors the add case with a step of minus one.
                    case R.id.btn_sub://减少数量
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber()-1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(
                                colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color()-1);
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_delete://删除某项
                        Log.d(TAG, "onItemChildClick: 删除某个尺码");
                        // The removed row's quantity is taken off the color total before the row
                        // goes, e.g. a total of 7 with a removed row of 3 leaves 4.
                        int number = ((SizeAndNumberWholesale)adapter.getData().get(position)).getNumber();//删除的尺码中的数量
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(
                                colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color() - number);
                        sizeAndNumberWholesales.remove(position);

                        // Only the removed row is animated out; the color cell is refreshed to
                        // show its new total.
                        chooseWholesaleSizeAdapter.notifyItemRemoved(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;

                }
            }
        });
        // Called when a quantity is typed in. Instead of adjusting by the difference, it
        // recomputes the color total as the sum of all shown sizes. For example, rows of 2 and 3
        // with 5 typed into the first give a total of 8.
        chooseWholesaleSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                sizeAndNumberWholesales.get(position).setNumber(number);
                int sum = 0;
                for(SizeAndNumberWholesale sizeAndNumber:sizeAndNumberWholesales){
                    sum += sizeAndNumber.getNumber();
                }
                if(current_color_select != -1){
                    colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(sum);
                    chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                }
            }
        });
        rv_size.setAdapter(chooseWholesaleSizeAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        rv_size.setLayoutManager(linearLayoutManager);
        // Draws a divider between size rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL);//分割线
        rv_size.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Each edit re-parses the whole text through TypeChange.getDecimal into the product's sale
     * price, so confirm always uses the last value typed.
     */
    private void initET() {
        et_sell_price = findViewById(R.id.et_sell_price);
        et_sell_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                productWholesale.setSale_price(TypeChange.getDecimal(s.toString()));
            }
        });
    }

    private void initTV() {
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_bar_code = findViewById(R.id.tv_bar_code);
    }

    /**
     * Parses the product from the intent and groups its sale details by color. When at least one
     * color exists, the first is marked selected and its sizes become the shown list. Otherwise
     * the size list stays null and the index stays 0.
     */
    private void getType() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        productWholesale = gson.fromJson(bundle.getString("productWholesale"),ProductWholesale.class);
        Log.d(TAG, "getType: " + productWholesale);
        type = bundle.getInt("type");
        colorAndSizeAndNumberWholesales = ColorAndSizeAndNumberWholesale.getCASAN(productWholesale.getSale_details());
        if(colorAndSizeAndNumberWholesales.size() != 0) {
            current_color_select = 0;
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
        }
    }

    /**
     * Called after a color is removed. If colors remain, the first becomes the selection and both
     * adapters get fresh data. If none remain, both lists are emptied by passing null.
     */
    private void deleteColor() {//删除某个颜色
        if(colorAndSizeAndNumberWholesales.size() != 0){
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            current_color_select = 0;
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
            chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
        }else{
            chooseWholesaleSizeAdapter.setNewData(null);
            chooseWholesaleColorAdapter.setNewData(null);
        }
    }

    /**
     * Merges the rechoose screen's colors into the current ones. For a color already present, each
     * returned size either adds its quantity to the matching size row or is appended as a new row,
     * and the color total grows by the same amounts. A color not yet present is appended whole,
     * with its own total as returned. For example, Red {M:2} merged with Red {M:1, L:4} becomes
     * Red {M:3, L:4}, and its total rises by 5. Afterwards all selection flags are cleared, the
     * first color is selected, and both lists are rebound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            String newColorAndSize = data.getExtras().getString("colorAndSize");
            // This local Type shadows the int field type inside this method; the field keeps its
            // value.
            Type type = new TypeToken<ArrayList<ColorAndSizeAndNumberWholesale>>() {}.getType();
            ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesalesRechoose
                    = gson.fromJson(newColorAndSize,type);//重新选择后的属性
            //比较重新选择的 ArrayList<ColorAndSizeAndNumberWholesale>：
            //颜色是否相同
            for(ColorAndSizeAndNumberWholesale colorAndSizeAndNumberWholesaleRechoosed : colorAndSizeAndNumberWholesalesRechoose){
                boolean if_color_exist = false;
                for (ColorAndSizeAndNumberWholesale originColorAndSizeAndNumberWholesale : colorAndSizeAndNumberWholesales){//原来的属性数据
                    // Colors are matched by equal name strings, and sizes by equal size strings
                    // below.
                    if(originColorAndSizeAndNumberWholesale.getColor().equals(colorAndSizeAndNumberWholesaleRechoosed.getColor())){//如果颜色存在，修改或者增加
                        if_color_exist = true;
                        for(SizeAndNumberWholesale sizeAndNumberWholesale : colorAndSizeAndNumberWholesaleRechoosed.getSizeAndNumbers()){
                            boolean if_size_exist = false;
                            for(SizeAndNumberWholesale originSizeAndNumberWholesale : originColorAndSizeAndNumberWholesale.getSizeAndNumbers()){
                                if(sizeAndNumberWholesale.getSize().equals(originSizeAndNumberWholesale.getSize())){//尺码存在
                                    if_size_exist = true;
                                    originSizeAndNumberWholesale.setNumber(originSizeAndNumberWholesale.getNumber() + sizeAndNumberWholesale.getNumber());
                                    originColorAndSizeAndNumberWholesale.setNumber_this_color
                                            (originColorAndSizeAndNumberWholesale.getNumber_this_color() + sizeAndNumberWholesale.getNumber());
                                    break;
                                }
                            }
                            if(!if_size_exist){//如果尺码不存在，新增
                                originColorAndSizeAndNumberWholesale.getSizeAndNumbers().add(sizeAndNumberWholesale);
                                originColorAndSizeAndNumberWholesale.setNumber_this_color
                                        (originColorAndSizeAndNumberWholesale.getNumber_this_color() + sizeAndNumberWholesale.getNumber());
                            }
                        }
                    }
                }
                if(!if_color_exist){//颜色不存在，新增
                    colorAndSizeAndNumberWholesales.add(colorAndSizeAndNumberWholesaleRechoosed);
                }
            }

            // With no colors after the merge, the adapters keep whatever they last showed.
            if(colorAndSizeAndNumberWholesales.size() != 0){
                for(ColorAndSizeAndNumberWholesale colorAndSizeAndNumberWholesale : colorAndSizeAndNumberWholesales){
                    colorAndSizeAndNumberWholesale.setIs_selected(false);
                }
                current_color_select = 0;
                colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
                Log.d(TAG, "onActivityResult: " + colorAndSizeAndNumberWholesales);
                chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
                chooseWholesaleColorAdapter.notifyDataSetChanged();
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
                chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
                chooseWholesaleSizeAdapter.notifyDataSetChanged();
            }
        }
    }
}
