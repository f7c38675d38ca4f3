/*
 * Lets the user adjust the colors and the quantity of each size for one wholesale product, then
 * returns the result to the caller. onCreate reads the product as JSON from the extras, wires the
 * buttons and two lists that start empty, and then posts the product's style id to the server. The
 * reply's products are grouped into colors, each with its own size list, and the groups are handed
 * to the adapters on the main thread. The handlers share three things: the color list, the size
 * list of the color currently shown, and its index. Confirm prunes zero quantities and returns the
 * rest as JSON under "colorAndSize".
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.purchase.ChooseSizeAdapter;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleColorAdapter;
import com.selretix.clothjxc.wholesale.ChooseWholesaleSizeAdapter;
import com.selretix.clothjxc.wholesale.ColorAndSizeAndNumberWholesale;
import com.selretix.clothjxc.wholesale.ProductWholesale;
import com.selretix.clothjxc.wholesale.SizeAndNumberWholesale;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RechooseWholesaleProductActivity extends AppCompatActivity {
    private static final String TAG = "RechooseWholesaleProduc";
    Button btn_cancel;
    Button btn_confirm;
    RecyclerView rv_color;
    RecyclerView rv_size;
    MaterialToolbar mtb;
    Gson gson,gson1;
    Context mContext;
    Map<String,String> mapAttr;
    int type = 1;// 是零售 还是 批发 0 表示零售     1 表示批发

    /**
     * The server reply replaces this reference, so the adapters only see the new list once
     * setNewData is called on them.
     */
    ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales;
    //用来接收批发页面选中的商品 进行再次选择
    ProductWholesale productWholesale;

    /**
     * After a color is chosen, this is the same list object as that color's getSizeAndNumbers(),
     * so edits made through it also change the color entry.
     */
    ArrayList<SizeAndNumberWholesale> sizeAndNumberWholesales;

    ChooseWholesaleColorAdapter chooseWholesaleColorAdapter;
    ChooseWholesaleSizeAdapter chooseWholesaleSizeAdapter;
    /**
     * Index into colorAndSizeAndNumberWholesales of the color whose sizes are listed. It starts at
     * the int default of 0, which matches the first color shown after loading.
     */
    int current_color_select;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechoose_wholesale_product);
        //去掉 标题栏
        getSupportActionBar().hide();

        mapAttr = MySharePreference.getAttr();
        colorAndSizeAndNumberWholesales = new ArrayList<>();
        sizeAndNumberWholesales = new ArrayList<>();
        mtb = findViewById(R.id.mtb_choose_goods);
        // The words for color and size come from the attribute map saved in preferences, not from
        // fixed text.
        mtb.setTitle("增加"+ mapAttr.get("color")+"与"+mapAttr.get("size"));
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        gson = new Gson();
        gson1 = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();

        mContext = this;

        Bundle bundle = getIntent().getExtras();
        // The product arrives as a JSON string under "productWholesale". Only its style id is used
        // here.
        productWholesale = gson.fromJson(bundle.getString("productWholesale"),ProductWholesale.class);

        Log.d(TAG, "onCreate: "+productWholesale);
        Long styleId = productWholesale.getStyle_id();
        Log.d(TAG, "onCreate: "+styleId);

        // Both adapters must exist before the request is sent, because the response callback calls
        // setNewData on them.
        initBtn();
        initRV();

        getAllProductByStyleNumber(styleId);

    }

    /**
     * Posts the style id as form field "articleID", with the saved token in the "jwtToken" header.
     * The callback runs on an OkHttp background thread.
     */
    private void getAllProductByStyleNumber(Long styleId) {
        Log.d(TAG, "getAllProductByStyleNumber: "+styleId);
        String actionURL = Config.baseURL + "/api/product/getProductBtStyleID";
        FormBody formBody = new FormBody.Builder()
                .add("articleID", gson.toJson(styleId))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(actionURL)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            // A network failure is ignored, so the screen stays empty.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so that it is logged either way; an
                // OkHttp body can be read only once.
                String fromServer = response.body().string();

                Log.d(TAG, "onResponse: "+fromServer);

                // A non-2xx status, unparsable JSON, or a JSON null each return without touching
                // the UI.
                if (!response.isSuccessful()) {
                    return;
                }
                ArrayList<ProductEntity> productEntities;
                try {
                    productEntities = gson.fromJson(fromServer, new TypeToken<ArrayList<ProductEntity>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    return;
                }
                if (productEntities == null) {
                    return;
                }

                ArrayList<ProductRetail> productRetails = new ArrayList<>();
                for (ProductEntity productEntity:productEntities){
                    ProductRetail productRetail = new ProductRetail(productEntity);
                    // Every product enters the grouping with a sale amount of 0, whatever the
                    // server sent.
                    productRetail.setSaleAmount(0);
                    productRetails.add(productRetail);
                }


                // This assignment happens on the background thread. The adapters keep the old list
                // until the main-thread block below runs.
                colorAndSizeAndNumberWholesales = ColorAndSizeAndNumberWholesale.getCASAN(productRetails);

                // The first color's sizes are listed first, when the server returned any product.
                if (!colorAndSizeAndNumberWholesales.isEmpty()) {
                    sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
                }

                //notify -->data changed
                runOnUiThread(new Runnable() {
                    // Adapters may only be changed on the main thread, so both new lists are
                    // handed over here.
                    @Override
                    public void run() {
                        //  设置颜色
                        chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
                        //  设置尺码
                        chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
                    }
                });

            }
        });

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
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Pruning works on the live list in place. That is harmless here because the
                // screen finishes right after.
                getChoosedColorAndSize(colorAndSizeAndNumberWholesales);
                Log.d(TAG, "onClick: "+ colorAndSizeAndNumberWholesales.toString());
                // The caller reads the kept colors, each with its remaining sizes, as JSON from
                // the "colorAndSize" extra.
                bundle.putString("colorAndSize",gson.toJson(colorAndSizeAndNumberWholesales));
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Clears every selection flag, drops colors whose total is 0, and drops sizes with quantity 0
     * from the colors that remain. After each removal the index steps back so the element that
     * shifted into its place is still checked. For example, with colors [A(0), B(3)], A is
     * removed, i becomes -1, and the loop raises it to 0, so B is examined next.
     */
    private void getChoosedColorAndSize(ArrayList<ColorAndSizeAndNumberWholesale> colorAndSizeAndNumberWholesales) {
        for (int i=0;i<colorAndSizeAndNumberWholesales.size();i++){
            colorAndSizeAndNumberWholesales.get(i).setIs_selected(false);
            //颜色下数量为0 删除颜色
            if (colorAndSizeAndNumberWholesales.get(i).getNumber_this_color()==0){
                colorAndSizeAndNumberWholesales.remove(i);
                i--;
                continue;
            }
            //尺码数量为0 删除该尺码 size
            for (int j=0;j<colorAndSizeAndNumberWholesales.get(i).getSizeAndNumbers().size();j++){
                if (colorAndSizeAndNumberWholesales.get(i).getSizeAndNumbers().get(j).getNumber()==0){
                    colorAndSizeAndNumberWholesales.get(i).getSizeAndNumbers().remove(j);
                    j--;
                }
            }
        }

    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private void cancel() {
        finish();
    }

    /**
     * Both adapters start on the empty lists made in onCreate; later data always arrives through
     * setNewData.
     */
    private void initRV() {
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);



        // The color grid has three columns and is given type 1, the wholesale mode.
        chooseWholesaleColorAdapter = new ChooseWholesaleColorAdapter(colorAndSizeAndNumberWholesales,type);
        chooseWholesaleColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Single selection: every flag is cleared first, then only the tapped color is
                // marked.
                for (ColorAndSizeAndNumberWholesale colorAndSizeAndNumberWholesale:colorAndSizeAndNumberWholesales){
                    colorAndSizeAndNumberWholesale.setIs_selected(false);
                }
                ((ColorAndSizeAndNumberWholesale) adapter.getData().get(position)).setIs_selected(true);
                chooseWholesaleColorAdapter.notifyDataSetChanged();
                // The index is used on colorAndSizeAndNumberWholesales, which is the list the
                // adapter holds after setNewData, so both refer to the same color.
                sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(position).getSizeAndNumbers();
                chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
                current_color_select = position;

            }
        });
        //删除颜色
        chooseWholesaleColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId()==R.id.iv_delete){
                    // The color removed is the one at current_color_select, the color whose sizes
                    // are shown. deleteColor then reselects from index 0.
                    colorAndSizeAndNumberWholesales.remove(current_color_select);
                    deleteColor();
                }
            }
        });

        rv_color.setAdapter(chooseWholesaleColorAdapter);
        rv_color.setLayoutManager(new GridLayoutManager(mContext,3));

        chooseWholesaleSizeAdapter = new ChooseWholesaleSizeAdapter(R.layout.item_wholesale_size,sizeAndNumberWholesales,type);
        chooseWholesaleSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // The color total is reduced by this size's quantity before the row goes, so
                    // the total stays equal to the sum of its sizes. For example, a total of 5
                    // with 2 in this size becomes 3. Because the size list belongs to the color,
                    // the row is also removed from the color itself.
                    case R.id.btn_delete:{
                        int num = ((SizeAndNumberWholesale) adapter.getData().get(position)).getNumber();
                        int number_in_this_color = colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color();
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(number_in_this_color-num);
                        sizeAndNumberWholesales.remove(position);
                        chooseWholesaleSizeAdapter.notifyItemRemoved(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    }
                    case R.id.btn_add:{
                        //尺码数量增加一件
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber() + 1 );
                        //对应颜色 增加一件商品
                        int num = colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color();
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color( num + 1);
                        // Both the size row and the color cell are refreshed, since the color cell
                        // shows the color's total.
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    }
                    case R.id.btn_sub:{
                        //尺码数量减少一件
                        if (sizeAndNumberWholesales.get(position).getNumber()<1){
                            break;
                        }
                        sizeAndNumberWholesales.get(position).setNumber(sizeAndNumberWholesales.get(position).getNumber() -1 );
                        //对应颜色 减少一件商品
                        int num = colorAndSizeAndNumberWholesales.get(current_color_select).getNumber_this_color();
                        colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(num - 1);
                        chooseWholesaleSizeAdapter.notifyItemChanged(position);
                        chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    }
                }
            }
        });

        // A typed quantity replaces the size's number. The color total is then recounted from all
        // of its sizes rather than adjusted by the difference. For example, sizes 2 and 3 with 5
        // typed into the first give a total of 5 + 3 = 8.
        chooseWholesaleSizeAdapter.setSetNumber(new ChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int num) {
                sizeAndNumberWholesales.get(position).setNumber(num);
                // 重新统计当前颜色的总数量
                int numbers = 0;
                for (SizeAndNumberWholesale sizeAndNumberWholesale:sizeAndNumberWholesales){
                    numbers +=sizeAndNumberWholesale.getNumber();
                }
                if (current_color_select != -1) {
                    colorAndSizeAndNumberWholesales.get(current_color_select).setNumber_this_color(numbers);
                    chooseWholesaleColorAdapter.notifyItemChanged(current_color_select);
                }

            }
        });

        rv_size.setAdapter(chooseWholesaleSizeAdapter);
        rv_size.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        rv_size.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

    }

    /**
     * When colors remain, the first becomes selected, the index resets to 0, and both adapters get
     * fresh data. When none remain, both adapters are cleared and the index is left as it was.
     */
    private void deleteColor() {
        if (colorAndSizeAndNumberWholesales.size()!=0){
            colorAndSizeAndNumberWholesales.get(0).setIs_selected(true);
            current_color_select = 0;
            sizeAndNumberWholesales = colorAndSizeAndNumberWholesales.get(0).getSizeAndNumbers();
            chooseWholesaleColorAdapter.setNewData(colorAndSizeAndNumberWholesales);
            chooseWholesaleSizeAdapter.setNewData(sizeAndNumberWholesales);
        }else {
            chooseWholesaleSizeAdapter.setNewData(null);
            chooseWholesaleColorAdapter.setNewData(null);
        }
    }
}
