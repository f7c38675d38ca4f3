/*
 * Lets the user set per-colour, per-size quantities for one product style and returns them to the
 * caller through EventBus. onCreate reads the intent's "type". Type 1 loads colour and size data
 * by posting the style, supplier and purchase order ids to the server; type 2 rebuilds it from a
 * serialized ChooseGoods in the extras. Both paths fill colorAndSizeAndNumbers, mark the first
 * colour selected and show its sizes. The colour list picks which size list the lower RecyclerView
 * edits, and current_color_select links each size edit back to that colour's running total.
 * Confirm turns every colour row into purchase details, posts a ChooseGoods and closes.
 */
package com.selretix.clothjxc;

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
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.PurchaseDetailEntity;
import com.selretix.clothjxc.chooseproduct.ChooseGoods;
import com.selretix.clothjxc.chooseproduct.SupplierChooseColorAdapter;
import com.selretix.clothjxc.chooseproduct.SupplierChooseSizeAdapter;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.purchase.ColorAndSizeAndNumber;
import com.selretix.clothjxc.purchase.SizeAndNumber;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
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

public class ChooseGoodsFrmSupplierActivity extends AppCompatActivity {

    private static final String TAG = "ChooseGoodsFrmSupplierA";
    RecyclerView rv_color;
    SupplierChooseColorAdapter chooseColorAdapter;
    SupplierChooseSizeAdapter chooseSizeAdapter;
    /**
     * One entry per colour. Each loader replaces this field and hands the same list to the colour
     * adapter, so adapter positions and indexes here line up.
     */
    List<ColorAndSizeAndNumber> colorAndSizeAndNumbers;
    /**
     * The size rows of the selected colour, taken from that colour's getSizeAndNumbers() and given
     * to the size adapter. The size click handlers index into this list.
     */
    List<SizeAndNumber> sizeAndNumbers;
    RecyclerView rv_size;
    /**
     * Index into colorAndSizeAndNumbers of the colour whose sizes are shown. It starts at 0 to
     * match the first colour, which both loaders mark as selected.
     */
    int current_color_select = 0;
    Gson gson = new Gson();
    Button btn_cancel, btn_confirm;
    /**
     * Set only on the type 2 path. Confirm reads its StatisticsArticleWithSize instead of the
     * field filled by getType.
     */
    ChooseGoods chooseGoodsFromBundle;

    // 来自上一个并且上上个的信息
    Long purchaseOrderId, styleId, supplierId;
    StatisticsArticleWithSize statisticsArticleWithSize;

    // 类型 1. 表示信息是通过网络获取. 2表示是通过 bundle 获取
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are defaults only; getType overwrites type from the extras, and on type 1 it also
        // overwrites the ids.
        purchaseOrderId = styleId = -1L;
        type = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goods_frm_supplier);
        initMtb();
        findAllView();
        // getType must run before the load branch below, and initRV must run before it too,
        // because both loaders push data into the adapters that initRV creates.
        getType();
        initRV();
        initBtn();  //设置确定的监听

        // 如果是第一个信息是线上获取的
        if(type == 1)getProductInfoFromServer();
        if(type == 2)getProductInfoFromBundle();

    }


    private void initBtn() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChooseGoods chooseGoods = new ChooseGoods();

                if(type == 1){
                    chooseGoods.setStatisticsArticleWithSize(statisticsArticleWithSize);
                }else {
                    chooseGoods.setStatisticsArticleWithSize(chooseGoodsFromBundle.getStatisticsArticleWithSize());
                }

                // All colour rows are converted, not only the selected one, so counts entered
                // under earlier colours are kept.
                chooseGoods.setPurchaseDetailEntities(PurchaseDetailEntity.getPurchaseDetailWithShop(colorAndSizeAndNumbers));
                // The result is posted on the default EventBus before the activity finishes. The
                // toolbar's back navigation closes without posting anything.
                EventBus.getDefault().post(chooseGoods);
                finish();
            }
        });


    }

    private void getType() {
        // Type 2 reads nothing more here; its data is parsed later in getProductInfoFromBundle.
        this.type = getIntent().getExtras().getInt("type");
        Log.d(TAG, "getType: "+type);
        if(this.type == 1)
        {
            // styleId arrives as a string and is parsed, so a non-numeric value throws
            // NumberFormatException. The other two ids are read as longs.
            this.styleId = Long.parseLong(getIntent().getExtras().getString("styleId"));
            this.purchaseOrderId = getIntent().getExtras().getLong("purchaseOrderId");
            this.supplierId = getIntent().getExtras().getLong("supplierId");
            // The "style" extra is JSON; the parsed object is what confirm attaches on the type 1
            // path.
            this.statisticsArticleWithSize = gson.fromJson(getIntent().getExtras().getString("style"), StatisticsArticleWithSize.class);
            Log.d(TAG, "getType: "+this.statisticsArticleWithSize);
        }


    }

    private void findAllView() {
        rv_color = findViewById(R.id.rv_color);
        rv_size = findViewById(R.id.rv_size);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_cancel = findViewById(R.id.btn_cancel);

    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRV() {
        colorAndSizeAndNumbers = new ArrayList<>();
        sizeAndNumbers = new ArrayList<>();
        // The adapter starts on an empty list until a loader supplies real data.
        chooseColorAdapter = new SupplierChooseColorAdapter(R.layout.item_choose_color_size_number, colorAndSizeAndNumbers, 1);
        chooseColorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 先把之前选择的取消, 在把点击的尺码返回
                for (ColorAndSizeAndNumber ColorAndSizeAndNumber : colorAndSizeAndNumbers) {
                    ColorAndSizeAndNumber.setIs_selected(false);
                }
                ColorAndSizeAndNumber colorAndSizeAndNumber = (ColorAndSizeAndNumber) adapter.getData().get(position);
                colorAndSizeAndNumber.setIs_selected(true);
                chooseColorAdapter.notifyDataSetChanged();
                // 在添加新的尺码
                sizeAndNumbers = colorAndSizeAndNumbers.get(position).getSizeAndNumbers();
                chooseSizeAdapter.setNewData(sizeAndNumbers);

                current_color_select = position;
            }
        });
        chooseColorAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {

                }
            }
        });
        rv_color.setAdapter(chooseColorAdapter);
        rv_color.setLayoutManager(new GridLayoutManager(this, 2));

        // The size adapter starts with no data; it is filled once a colour is loaded or clicked.
        chooseSizeAdapter = new SupplierChooseSizeAdapter(R.layout.item_choose_size_number, null, 1);
        chooseSizeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Add raises both the size count and the colour total by one. For example, a
                    // size at 2 under a colour total of 5 becomes 3 and 6.
                    case R.id.btn_add:
                        sizeAndNumbers.get(position).setNumber(sizeAndNumbers.get(position).getNumber() + 1);
                        colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() + 1);
                        chooseSizeAdapter.notifyItemChanged(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                    case R.id.btn_delete:
                        // Delete subtracts the row's whole count from the colour total before
                        // removing the row. For example, a total of 6 with a row of 3 leaves 3.
                        int number = ((SizeAndNumber) adapter.getData().get(position)).getNumber();
                        colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - number);
                        sizeAndNumbers.remove(position);
                        chooseSizeAdapter.notifyItemRemoved(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);

                        break;
                    case R.id.btn_sub:
                        // Subtract stops at zero, so a count of 0 is left alone and the colour
                        // total does not drop.
                        if (sizeAndNumbers.get(position).getNumber() < 1) break;
                        sizeAndNumbers.get(position).setNumber(sizeAndNumbers.get(position).getNumber() - 1);
                        colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(colorAndSizeAndNumbers.get(current_color_select).getNumber_this_color() - 1);
                        chooseSizeAdapter.notifyItemChanged(position);
                        chooseColorAdapter.notifyItemChanged(current_color_select);
                        break;
                }
            }
        });

        // A typed quantity recomputes the colour total as the sum of all size rows instead of
        // applying a difference. For example, rows of 2, 0 and 4 give 6.
        chooseSizeAdapter.setSetNumber(new SupplierChooseSizeAdapter.setNumber() {
            @Override
            public void setNumber(int position, int number) {
                sizeAndNumbers.get(position).setNumber(number);
                int sum = 0;
                for (SizeAndNumber sizeAndNumber : sizeAndNumbers) {
                    sum += sizeAndNumber.getNumber();
                }
                if (current_color_select != -1) {
                    colorAndSizeAndNumbers.get(current_color_select).setNumber_this_color(sum);
                    chooseColorAdapter.notifyItemChanged(current_color_select);
                }
            }
        });
        rv_size.setAdapter(chooseSizeAdapter);
        rv_size.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_size.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    /**
     * 根据 style id 获取颜色尺码数量信息
     */
    private void getProductInfoFromServer() {
        // The three ids are sent as form fields, and the stored token goes in the "jwtToken"
        // header.
        String url = Config.baseURL + "/api/product/supplierProductDetailByStyleId";
        FormBody body = new FormBody.Builder()
                .add("styleId", styleId.toString())
                .add("supplierId", supplierId.toString())
                .add("purchaseOrderId", purchaseOrderId.toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        String token = MySharePreference.getToken();
        Request request = new Request.Builder()
                .addHeader("jwtToken", token)
                .post(body)
                .url(url).build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on an OkHttp background thread, which is why adapter updates
        // are wrapped in runOnUiThread below.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String string = response.body().string();
                Log.d(TAG, "onResponse: " + string);
                // The body is read and logged before the status check, so failed responses are
                // logged too.
                if (!response.isSuccessful()) return;
                Map map = gson.fromJson(string, Map.class);
                if (map == null) return;
                // "productEntities" holds a JSON string nested inside the outer JSON, so it is
                // cast to String and parsed a second time into a product list.
                ArrayList<ProductEntity> products = gson.fromJson((String) map.get("productEntities"), new TypeToken<ArrayList<ProductEntity>>() {
                }.getType());
                if (products == null) return;

                ArrayList<ColorAndSizeAndNumber> colorAndSizeAndNumbers = ColorAndSizeAndNumber.getCASAN(products);
                Log.d(TAG, "onResponse: " + colorAndSizeAndNumbers);
                // An empty result leaves the screen empty and nothing selected.
                if (colorAndSizeAndNumbers.size() == 0) return;

                // 处理result 成适配器所需要的类型
                ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers = colorAndSizeAndNumbers;
                // Selecting the first colour matches current_color_select, which is still 0.
                ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers.get(0).setIs_selected(true);

                // 进入主界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseColorAdapter.setNewData(ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers);
                        chooseColorAdapter.notifyDataSetChanged();
                        sizeAndNumbers = ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
                        chooseSizeAdapter.setNewData(sizeAndNumbers);
                        chooseSizeAdapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }


    private void getProductInfoFromBundle() {

        String chooseGoods = getIntent().getExtras().getString("chooseGoods");
        chooseGoodsFromBundle = gson.fromJson(chooseGoods, ChooseGoods.class);
        // getCASAN4 regroups the saved purchase details into colour rows, so an earlier pick can
        // be edited again.
        ArrayList<ColorAndSizeAndNumber> colorAndSizeAndNumbers = ColorAndSizeAndNumber.getCASAN4(chooseGoodsFromBundle.getPurchaseDetailEntities());
        if(colorAndSizeAndNumbers.size() == 0) return;

        // 处理result 成适配器所需要的类型
        this.colorAndSizeAndNumbers = colorAndSizeAndNumbers;
        this.colorAndSizeAndNumbers.get(0).setIs_selected(true);

        // 进入主界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChooseGoodsFrmSupplierActivity.this.chooseColorAdapter.setNewData(ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers);
                ChooseGoodsFrmSupplierActivity.this.chooseColorAdapter.notifyDataSetChanged();
                sizeAndNumbers = ChooseGoodsFrmSupplierActivity.this.colorAndSizeAndNumbers.get(0).getSizeAndNumbers();
                chooseSizeAdapter.setNewData(sizeAndNumbers);
                chooseSizeAdapter.notifyDataSetChanged();

            }
        });

    }
}
