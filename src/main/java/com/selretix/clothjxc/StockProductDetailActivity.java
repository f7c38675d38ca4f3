/*
 * Shows one product style's name, prices and amounts, followed by tabs of purchase, sale and
 * stock-adjustment details. onCreate decodes the product and shop ids from the extras, reads the
 * type flag, and fills the header text views. getAllInfo then posts the style id and shop ids to
 * the product detail endpoint. The response is a JSON object whose four entries are decoded into
 * lists that feed three fragments. On the UI thread the summed purchase amount replaces the header
 * value, and initVP builds the pager and tabs. A type of 2 hides the cost, stock and purchase
 * rows.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ProductEntity;
import com.selretix.clothjxc.bean.StockAdjust;
import com.selretix.clothjxc.bean.StyleSaleInfo;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.productdetail.AdjustInfoFragment;
import com.selretix.clothjxc.productdetail.PurchaseInfoFragment;
import com.selretix.clothjxc.productdetail.SaleInfoFragment;
import com.selretix.clothjxc.productmanage.StatisticsArticleWithSize;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StockProductDetailActivity extends AppCompatActivity {

    private static final String TAG = "StockProductDetailActiv";

    StatisticsArticleWithSize statisticsArticleWithSize;

    /**
     * These text views are bound in initTV. tv_purchase_amount is rewritten later, in the
     * getAllInfo callback.
     */
    TextView tv_product_name, tv_product_style_number, tv_cost_price, tv_sale_price, tv_stock_amount, tv_purchase_amount;

    /**
     * 1表示采购与库存信息 2，表示销售库存信息
     */
    int type;

    Context mContext;

    ArrayList<Long> shopIds;

    FragmentStateAdapter fragmentStateAdapter;
    /**
     * gson decodes the intent extras and encodes shopIds. newGson parses the detail response, with
     * dates in yyyy-MM-dd HH:mm:ss form.
     */
    Gson gson, myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class,
            new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create(), newGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    ViewPager2 vp_info;
    TabLayout tl_info;
    TabLayoutMediator mediator;

    /**
     * Titles are matched to pages by index, so this order must follow the order in which
     * getAllInfo adds fragments.
     */
    String[] tabs = {"采购与库存信息", "销售信息", "库存调整信息"};
    /**
     * Filled only in the network callback. It must hold three fragments before initVP runs,
     * because getItemCount always reports 3.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Keeps the TabLayoutMediator from being attached more than once.
     */
    boolean is_vp_init = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_product_detail);
        getSupportActionBar().hide();
        gson = new Gson();
        mContext = this;
        //获取数据
        Bundle bundle = getIntent().getExtras();
        // The caller serialises a StatisticsArticle, and Gson leaves any StatisticsArticleWithSize
        // field absent from that JSON at its default value.
        statisticsArticleWithSize = gson.fromJson(bundle.getString("product"), StatisticsArticleWithSize.class);
        Log.d(TAG, "onCreate: " + statisticsArticleWithSize);
        shopIds = gson.fromJson(bundle.getString("shopIds"), new TypeToken<ArrayList<Long>>() {
        }.getType());
        // getType must run before initTV, because initTV branches on type.
        getType();
        initMTB();
        initTV();
        getData();
    }

    private void getType() {
        // Bundle.getInt returns 0 when "type" is absent, which falls into the non-sale branch of
        // initTV.
        type = getIntent().getExtras().getInt("type");
    }

    private void initMTB() {
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        getAllInfo();
    }

    private void initTV() {
        tv_product_name = findViewById(R.id.tv_product_name);
        tv_product_name.setText("商品名称：" + statisticsArticleWithSize.getName());
        tv_product_style_number = findViewById(R.id.tv_product_style_number);
        tv_product_style_number.setText("商品款号：" + statisticsArticleWithSize.getStyle_number());
        tv_cost_price = findViewById(R.id.tv_cost_price);
        tv_sale_price = findViewById(R.id.tv_sale_price);
        tv_stock_amount = findViewById(R.id.tv_stock_amount);
        tv_purchase_amount = findViewById(R.id.tv_purchase_amount);
        if (type == 2) {
            //表示销售信息，不显示成本价，库存数量，进货数量
            tv_cost_price.setVisibility(View.GONE);
            tv_stock_amount.setVisibility(View.GONE);
            tv_purchase_amount.setVisibility(View.GONE);
        } else {
            // compareTo ignores scale: -999 compared with -999.00 gives 0, while equals would be
            // false. cost_price must be non-null here.
            if (statisticsArticleWithSize.getCost_price().compareTo(BigDecimal.valueOf(-999)) == 0) {
                tv_cost_price.setText("成本价：****");
            } else {
                tv_cost_price.setText("成本价：" + TypeChange.DecimalToString(statisticsArticleWithSize.getCost_price()));
            }
            tv_stock_amount.setText("库存数量：" + statisticsArticleWithSize.getStock_amount());
            // This value is replaced with the summed purchase amount once the detail response
            // arrives.
            tv_purchase_amount.setText("进货数量：" + statisticsArticleWithSize.getSale_amount());
        }
        tv_sale_price.setText("销售价：" + TypeChange.DecimalToString(statisticsArticleWithSize.getSale_price()));
    }

    private void getAllInfo() {
        String url = Config.baseURL + "/api/product/getProductDetailByStyleID";
        FormBody formBody = new FormBody.Builder()
                .add("styleId", statisticsArticleWithSize.getStyle_id().toString())
                .add("shopIds", gson.toJson(shopIds))
                .add("version", "2")
                .build();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(formBody).url(url).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                // The map is declared with String values and each value is parsed again as JSON.
                // The four entries are therefore expected as JSON text, and an absent entry yields
                // null.
                Map<String, String> data = newGson.fromJson(result, Map.class);
                ArrayList<BrowsePurchaseOrder> purchaseInfo = newGson.fromJson(data.get("purchaseInfo"), new TypeToken<ArrayList<BrowsePurchaseOrder>>() {
                }.getType());
                ArrayList<ProductEntity> productBasicInfo = newGson.fromJson(data.get("productBasicInfo"), new TypeToken<ArrayList<ProductEntity>>() {
                }.getType());
                ArrayList<StyleSaleInfo> saleInfo = newGson.fromJson(data.get("saleInfo"), new TypeToken<ArrayList<StyleSaleInfo>>() {
                }.getType());
                ArrayList<StockAdjust> adjustInfo = newGson.fromJson(data.get("adjustInfo"), new TypeToken<ArrayList<StockAdjust>>() {
                }.getType());

                // Sums every basic-info row's purchase amount: rows of 5 and 3 give 8. intValue
                // drops any fractional part.
                int total_purchase_amount = 0;

                for (ProductEntity pe : productBasicInfo) {
                    total_purchase_amount += pe.getPurchaseAmount().intValue();
                }
                //筛选，如果当前用户无成本价权限，则所有的成本价替换为-999
                if (AllUserPermissionItem.getInstance().getCost_permission() == 0) {
                    for (BrowsePurchaseOrder bo : purchaseInfo) {
                        // Masks purchase costs with the same -999 marker that the list screen
                        // uses, so the purchase fragment receives masked values.
                        bo.getPurchaseOrderEntity().setPurchaseCost(BigDecimal.valueOf(-999));
                    }
                }


                // The fragment order here defines the page order that tabs[] labels. type is
                // forwarded so the purchase page can follow the same mode as the header.
                fragments.add(new PurchaseInfoFragment(purchaseInfo, productBasicInfo, type));
                fragments.add(new SaleInfoFragment(saleInfo));
                fragments.add(new AdjustInfoFragment(adjustInfo));

                // The total is copied into a final local so the anonymous Runnable can capture it.
                int finalPurchaseAmount = total_purchase_amount;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_purchase_amount.setText("进货数量：" + finalPurchaseAmount);
                        // Runs on the UI thread after all three fragments are in the list, which
                        // initVP requires.
                        initVP();
                    }
                });
            }
        });
    }

    /**
     * Binds the pager to the prebuilt fragment list and links the tab strip to it once.
     */
    private void initVP() {
        Log.d(TAG, "initVP: 初始化VP");
        vp_info = findViewById(R.id.vp_info);
        tl_info = findViewById(R.id.tl_info);
        vp_info.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // createFragment returns the already-built instances by position instead of creating new
        // ones, and the page count is fixed at 3.
        fragmentStateAdapter = new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        };

        vp_info.setAdapter(fragmentStateAdapter);
        //TabLayout与VP关联
        if (!is_vp_init) {
            // Each tab takes its title from tabs[] by page position.
            mediator = new TabLayoutMediator(tl_info, vp_info, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(tabs[position]);
                }
            });
            mediator.attach();
        }
        is_vp_init = true;
    }


}
