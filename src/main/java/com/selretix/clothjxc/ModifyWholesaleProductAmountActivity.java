/*
 * Lets the user revise the colors, sizes, quantities and unit price of one wholesale product line,
 * then returns the revised product to the caller. getType decodes the product from the
 * "productWholesale" extra and groups its sale details into a list of colors, with the first color
 * selected. The size list on screen is taken from the selected color, and size edits also adjust
 * that color's number_this_color. A separate picker, started with request code 100, can add colors
 * and sizes; onActivityResult merges them into the list. On confirm, getProductWholesale flattens
 * the color list back into sale details and totals and reports stock shortfalls. The product is
 * then returned as JSON together with the original "type".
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
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleColorAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleSizeAdapter;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ModifyWholesaleProductAmountActivity extends AppCompatActivity {

    Context mContext;
    private static final String TAG = "SearchWholesaleProductA";
    MaterialToolbar mtb;
    RecyclerView rv_color;
    RecyclerView rv_size;
    ChooseWholesaleSizeAdapter chooseWholesaleSizeAdapter;
    ChooseWholesaleColorAdapter chooseWholesaleColorAdapter;
    TextView tv_product_name;
    TextView tv_bar_code;
    EditText et_sell_price;
    ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales; // 选择的款式
    /**
     * Sizes of the color at current_color_select, taken from that color's getSizeAndNumbers and
     * handed to the size adapter; the add, sub and delete buttons edit this list.
     */
    ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales;
    /**
     * Used for every JSON encode and decode in this activity: the incoming product, the result
     * extras, the product sent to the picker and the picker's returned color list.
     */
    Gson gson;
    Gson gson1;
    /**
     * Read from the launching intent and passed back unchanged in the result extras.
     */
    int type = 0;
    /**
     * Index into colorAndSizeAndNumberWholesales of the color whose sizes are shown; add, sub,
     * delete and setNumber use it to update that color's total, and it is reset to 0 after a color
     * delete or a merge.
     */
    int current_color_select = 0;
    /**
     * Decoded in getType; its sale_price follows the price field, while its sale amount, total
     * price and sale details are rebuilt only by getProductWholesale.
     */
    ProductWholesale productWholesale;
    Button btn_cancel;
    Button btn_confirm;
    MaterialButton mb_choose_color_size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wholesale_product);
        // The built-in action bar is hidden and the layout's MaterialToolbar is used instead; its
        // navigation icon cancels like the cancel button.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb_choose_goods);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        gson = new Gson();
        gson1 = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();
        mContext = this;
        // getType must run first, because initRV hands the lists it builds to the adapters and
        // initData reads productWholesale.
        getType();
        initBtn();
        initTV();
        initET();
        initRV();
        initData();
    }

    private void initBtn() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds sale details and totals from the current selections; a non-empty result
                // names oversold color/size pairs and asks for confirmation before returning.
                String s = getProductWholesale();
                if (!s.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("超卖提醒");
                    builder.setMessage(s + "销售数量大于库存数量，确认销售么？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            Bundle extras = new Bundle();
                            Log.d(TAG, "onClick: " + productWholesale);
                            // Same result as the no-shortage branch below: the product JSON plus
                            // the unchanged type.
                            extras.putString("productWholesale", gson.toJson(productWholesale));
                            extras.putInt("type", type);
                            intent.putExtras(extras);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog; the rebuilt productWholesale
                            // stays in memory and is recomputed from zero on the next confirm.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putString("productWholesale", gson.toJson(productWholesale));
                    //添加到type中
                    extras.putInt("type", type);
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        mb_choose_color_size = findViewById(R.id.mb_choose_color_size);
        mb_choose_color_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker receives the product with the sale_details decoded in getType or last
                // rebuilt by a confirm, not the counts being edited on this screen; its result
                // arrives in onActivityResult under request code 100.
                Intent intent = new Intent(mContext, RechooseWholesaleProductActivity.class);
                Bundle extras = new Bundle();
                extras.putString("productWholesale", gson.toJson(productWholesale));
                intent.putExtras(extras);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Flattens every color's sizes into one ProductRetail per size, each carrying the style id,
     * current sale price, stock and a zero discount, and recomputes sale_amount and
     * total_sale_price. For price 50 with sizes counted 2 and 3, the totals become 5 and 250.
     * Returns a space-separated list of color+size names whose count exceeds stock (red M with 3
     * sold and 1 in stock adds "redM "), or an empty string when nothing is short.
     */
    private String getProductWholesale() {
        // Totals are reset first so that repeated confirms do not add onto earlier results.
        productWholesale.setSale_amount(0);
        productWholesale.setTotal_sale_price(BigDecimal.valueOf(0));
        ArrayList<ProductRetail> productRetails = new ArrayList<>();
        String number_unenough = "";
        for (ColorAndSizeAndNumberWholesale bbb : colorAndSizeAndNumberWholesales) {
            for (SizeAndNumberWholesale c : bbb.getSizeAndNumbers()) {
                ProductRetail productRetail = new ProductRetail();
                productRetail.setBarCode(c.getBarcode());
                productRetail.setSaleAmount(c.getNumber());
                productWholesale.setSale_amount(productRetail.getSaleAmount() + productWholesale.getSale_amount());
                productWholesale.setTotal_sale_price(productWholesale.getTotal_sale_price().add(productWholesale.getSale_price().multiply(BigDecimal.valueOf(productRetail.getSaleAmount()))));
                productRetail.setStyleId(productWholesale.getStyle_id());
                productRetail.setColor(bbb.getColor());
                productRetail.setSalePrice(productWholesale.getSale_price());
                productRetail.setSize(c.getSize());
                productRetail.setStockAmount(c.getStock_amount());
                productRetail.setDiscount(BigDecimal.valueOf(0));
                productRetails.add(productRetail);
                // The count > 0 test keeps zero-count sizes from being reported when stock is zero
                // or negative.
                if (productRetail.getSaleAmount() > c.getStock_amount() && productRetail.getSaleAmount() > 0) {
                    number_unenough = number_unenough + bbb.getColor() + c.getSize() + " ";
                }
            }
        }
        productWholesale.setSale_details(productRetails);
        return number_unenough;
    }

    private void cancel() {
        finish();
    }

    private void initData() {
        tv_product_name.setText("名称：" + productWholesale.getProduct_name());
        tv_bar_code.setText("款号：" + productWholesale.getStyle_number());
        // initET has already attached the watcher, so setting this text also writes the parsed
        // price back into productWholesale.
        et_sell_price.setText(productWholesale.getSale_price().toString());
    }

    private void initRV() {
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);
        chooseWholesaleColorAdapter = new ChooseWholesaleColorAdapter(colorAndSizeAndNumberWholesales, 3);
        chooseWholesaleColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only one color is marked selected at a time: all flags are cleared before the
                // tapped one is set.
                for (ColorAndSizeAndNumberWholesale c :
                        colorAndSizeAndNumberWholesales) {
                    c.setIs_selected(false);
                }
                ColorAndSizeAndNumberWholesale current_colorAndSize = ((ColorAndSizeAndNumberWholesale) adapter.getData().get(position));
                current_colorAndSize.setIs_selected(true);
                chooseWholesaleColorAdapter.notifyDataSetChanged();

                // Switches the size list to the tapped color and remembers its index so that later
                // size edits update the right color total.
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(position).getSizeAndNumbers();
                chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);

                current_color_select = position;
            }
        });
        chooseWholesaleColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_delete:
                        // Removes the entry at current_color_select; deleteColor then reselects
                        // the first remaining color and refreshes both adapters.
                        colorAndSizeAndNumberWholesales.remove(current_color_select);
                        deleteColor();
                        break;
                }
            }
        });
        rv_color.setAdapter(chooseWholesaleColorAdapter);
        rv_color.setLayoutManager(new GridLayoutManager(mContext, 3));

        chooseWholesaleSizeAdapter = new ChooseWholesaleSizeAdapter(R.layout.item_wholesale_size, sizeAndNumberWholesales, 1);

        //删除一个尺码的时候，一定要再colorAndSize里面处理
        chooseWholesaleSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_add:
                        // Each +1, -1 or delete adjusts number_this_color by the same delta, so
                        // the color total stays equal to the sum of its sizes.
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber() + 1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color() + 1);
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_delete:
                        Log.d(TAG, "onItemChildClick: 删除某个尺码");
                        //删除颜色的尺码数量
                        int n_delete = ((SizeAndNumberWholesale) adapter.getData().get(position)).getNumber();
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color() - n_delete);
                        //删除尺码
                        sizeAndNumberWholesales.remove(position);
                        chooseWholesaleSizeAdapter.notifyItemRemoved(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_sub:
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber() - 1);
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color() - 1);
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    default:
                        break;
                }
            }
        });
        chooseWholesaleSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                // A typed count replaces the size's number, so the color total is recomputed as a
                // full sum instead of a delta; sizes of 2, 5 and 1 give 8.
                sizeAndNumberWholesales.get(position).setNumber(number);
                int totalNumber = 0;
                for (SizeAndNumberWholesale s : sizeAndNumberWholesales) {
                    totalNumber = totalNumber + s.getNumber();
                }
                if (current_color_select != -1) {
                    colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(totalNumber);
                    chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                }
            }
        });
        rv_size.setAdapter(chooseWholesaleSizeAdapter);
        rv_size.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rv_size.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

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
                // Each edit reparses the text with TypeChange.getDecimal; the new price reaches
                // the totals only when getProductWholesale runs on confirm.
                productWholesale.setSale_price(TypeChange.getDecimal(s.toString()));
            }
        });

    }

    private void initTV() {
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_bar_code = findViewById(R.id.tv_bar_code);
    }

    private void getType() {
        Bundle extras = getIntent().getExtras();
        // Requires the "productWholesale" extra; its sale details are regrouped by color through
        // getCASAN.
        productWholesale = gson.fromJson(extras.getString("productWholesale"), ProductWholesale.class);
        Log.d(TAG, "getType: " + productWholesale);
        type = extras.getInt("type");
        colorAndSizeAndNumberWholesales = ColorAndSizeAndNumberWholesale.getCASAN(productWholesale.getSale_details());
        // With no sale details, no color is selected and sizeAndNumberWholesales stays unassigned,
        // so the size adapter starts from null data.
        if (colorAndSizeAndNumberWholesales.size() != 0) {
            current_color_select = 0;
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
        }
    }

    /**
     * Called after a color has been removed: selects the first remaining color and shows its
     * sizes, or clears both lists when none remain.
     */
    private void deleteColor() {
        if (colorAndSizeAndNumberWholesales.size() != 0) {
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            current_color_select = 0;
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
            chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
        } else {
            chooseWholesaleSizeAdapter.setNewData(null);
            chooseWholesaleColorAdapter.setNewData(null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merges the picker's colors into the current list by name. With an existing red {M:2} and
        // a returned red {M:1, L:4} and blue {S:1}, red's M becomes 3, L:4 is appended to red,
        // red's total grows by 5, and blue is added as returned, keeping its own
        // number_this_color.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String s = data.getExtras().getString("colorAndSize");
            ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales1 = gson.fromJson(s, new TypeToken<ArrayList<ColorAndSizeAndNumberWholesale>>() {
            }.getType());
            boolean is_exit_color;
            for (ColorAndSizeAndNumberWholesale c : colorAndSizeAndNumberWholesales1) {
                is_exit_color = false;
                for (ColorAndSizeAndNumberWholesale d : colorAndSizeAndNumberWholesales) {
                    // Colors and sizes match only on exact string equality.
                    if (d.getColor().equals(c.getColor())) {
                        is_exit_color = true;
                        boolean is_exit_size;
                        for (SizeAndNumberWholesale e : c.getSizeAndNumbers()) {
                            is_exit_size = false;
                            for (SizeAndNumberWholesale f : d.getSizeAndNumbers()) {
                                if (e.getSize().equals(f.getSize())) {
                                    is_exit_size = true;
                                    f.setNumber(f.getNumber() + e.getNumber());
                                    d.setNumber_this_color(d.getNumber_this_color() + e.getNumber());
                                    break;
                                }
                            }
                            if (!is_exit_size) {
                                d.getSizeAndNumbers().add(e);
                                d.setNumber_this_color(d.getNumber_this_color() + e.getNumber());
                            }
                        }


                    }
                }
                if (!is_exit_color) {
                    colorAndSizeAndNumberWholesales.add(c);
                }
            }

            // After every merge, the selection goes back to the first color and the earlier flags
            // are cleared, so current_color_select and the size list agree again.
            if (colorAndSizeAndNumberWholesales.size() != 0) {
                for (ColorAndSizeAndNumberWholesale c :
                        colorAndSizeAndNumberWholesales) {
                    c.setIs_selected(false);
                }
                //默认选中第一个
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
