/*
 * Shows stock totals for each top-level product category across a chosen set of shops, with a
 * second list that breaks the selected top-level row into its finer categories, and sends text
 * searches and camera scans on to other screens. On creation the user's shops and the category
 * configuration are both requested without waiting for each other. When the shop reply arrives,
 * every returned shop goes into the selection and the top-level query runs; its reply fills the
 * first list with a grand-total footer and then loads the breakdown for the first row. The
 * shop-based requests and the screens this one opens build their shop ids from shopChoice, and
 * changing shops reruns the query. Network replies arrive on OkHttp background threads and hand
 * adapter changes to the main thread through runOnUiThread. Cost figures are overwritten with
 * -999, and the total cost with asterisks, when the permission singleton reports cost permission
 * 0.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;
import com.selretix.clothjxc.purchase.ScrollBean;
import com.selretix.clothjxc.stockstatistics.OneStringAdapter;
import com.selretix.clothjxc.stockstatistics.StatisticsArticle;
import com.selretix.clothjxc.stockstatistics.StockStatistics;
import com.selretix.clothjxc.stockstatistics.StockStatisticsCategoryAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen state is filled by asynchronous callbacks, so lists can still be empty when the user
 * first taps the filters; the filter dialogs check for this before opening.
 */
public class StockStatisticsActivity extends AppCompatActivity {
    private static final String TAG="StockStatisticsActivity";
    /**
     * Every shop the server returned for this user; stays null until the shop reply is parsed,
     * which keeps chooseShop from opening its dialog.
     */
    ArrayList<ShopPermissionItem> shopPermissionItems;
    /**
     * Current shop selection: the ids of these items go into the statistics requests, the search
     * and detail screens, and the second-level screen.
     */
    ArrayList<ShopPermissionItem> shopChoice;
    ArrayList<String> first_level_category;
    ArrayList<String> second_level_category;
    ArrayList<ColorAndSizeAttr> categories;
    ArrayList<String> categoryChoice;
    /**
     * Rows of the top-level list, replaced by each successful stockQuery reply; the list's click
     * handler and the automatic first breakdown index into it.
     */
    ArrayList<StockStatistics> stockStatistics_first_category;
    /**
     * Rows of the second-level list for whichever top-level category was loaded last; second-level
     * clicks read the category name from here by position.
     */
    ArrayList<StockStatistics> stockStatistics_second_category;

    Context mContext;
    TextView tv_shop;
    TextView tv_category;
    RecyclerView rv_first_category;
    RecyclerView rv_second_category;
    SearchView searchView;

    Button mb_statistics;


    TextView tv_choose_shop;
    TextView tv_choose_category;
    StockStatisticsCategoryAdapter first;
    StockStatisticsCategoryAdapter second;
    Gson gson;

    boolean get_shop=false;
    boolean get_category=false;
    /**
     * Position of the highlighted top-level row; it starts at 0 and is reset to 0 on a shop change
     * so that it matches the row stockQuery loads automatically.
     */
    int currentFirstCategory=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_statistics);
        shopPermissionItems=new ArrayList<>();
        shopChoice=new ArrayList<>();
        categories=new ArrayList<>();
        categoryChoice=new ArrayList<>();
        first_level_category=new ArrayList<>();
        second_level_category=new ArrayList<>();
        mContext=this;
        get_shop=false;
        get_category=false;
        stockStatistics_first_category=new ArrayList<>();
        stockStatistics_second_category=new ArrayList<>();
        gson=new Gson();
        // inflatMenu must run before initSearchView because it is where searchView is assigned; in
        // the other order initSearchView would call a method on null.
        inflatMenu();
        initTV();
        // Both requests return at once; their replies are posted to the main thread and cannot run
        // before onCreate ends, so the adapters built in initRV already exist when the chain
        // getAllShop, stockQuery, getFirstCategoryStock fills them.
        getAllShop();
        getAllCategory();
        initBtn();
        initRV();
        initSearchView();

    }

    private void initRV() {
        rv_first_category=findViewById(R.id.rv_first_category);
        // Both lists start with no data and are filled through setNewData once replies arrive.
        rv_first_category.setAdapter(first=new StockStatisticsCategoryAdapter(null));
        rv_first_category.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        rv_first_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

        //设置表头
        View first_header= LayoutInflater.from(mContext).inflate(R.layout.item_stock_category,null);
        // The header uses the same row layout as the data rows, so its columns line up with
        // theirs.
        first.addHeaderView(first_header);
        first.bindToRecyclerView(rv_first_category);
        first.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Stores the clicked position, then redraws every row so the selection callback
                // below can move the outline from the old row to the new one before the breakdown
                // for that category is fetched.
                currentFirstCategory=position;
                adapter.notifyDataSetChanged();
                getFirstCategoryStock(stockStatistics_first_category.get(position).getCategory());
            }
        });
        first.setItemSelectedCallBack(new StockStatisticsCategoryAdapter.ItemSelectedCallBack() {
            @Override
            public void convert(BaseViewHolder helper, int position) {
                //设置选择做的文字框的样式
                TextView tv_category=helper.getView(R.id.tv_category);
                // Runs for each bound row: only the row whose position equals currentFirstCategory
                // gets the outlined background, the rest get the white one.
                if(position==currentFirstCategory){
                    tv_category.setBackgroundResource(R.drawable.shape_outline);
                }else{
                    tv_category.setBackgroundResource(R.drawable.shape_outline_white);
                }
            }
        });


        rv_second_category=findViewById(R.id.rv_second_category);
        rv_second_category.setAdapter(second=new StockStatisticsCategoryAdapter(null));
        rv_second_category.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
        rv_second_category.addItemDecoration(new DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL));

        //设置表头
        View second_header= LayoutInflater.from(mContext).inflate(R.layout.item_stock_category,null);
        //设置二级商品库存的点击响应，跳转到二级设置库存的统计
        second.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the per-category detail screen with the tapped second-level category name
                // and the full selected shop items as JSON.
                ArrayList<Long> shops=new ArrayList<>();
                for(ShopPermissionItem item:shopChoice){
                    shops.add(item.getShop_id());
                }
                Intent intent=new Intent(mContext,StockBySecondCategoryActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("second_category",stockStatistics_second_category.get(position).getCategory());
                bundle.putString("shops",gson.toJson(shopChoice));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        second.addHeaderView(second_header);
    }
    private void initSearchView() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Typed queries are upper-cased before the search screen opens, so "ab12" is sent
                // as "AB12".
                stockSearch(query.toUpperCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false here and on submit leaves the SearchView's own default handling
                // in place.
                return false;
            }
        });
    }
    /**
     * 搜索框搜索后查找到条码转而在新的界面中的进行处理
     * @param search_string
     */
    private void stockSearch(String search_string){
        //获取符合条件的店铺ID
        ArrayList<Long> shops=new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shops.add(item.getShop_id());
        }
        Intent intent=new Intent(StockStatisticsActivity.this, StockStatisticsBySearch.class);
        Bundle bundle=new Bundle();
        bundle.putString("barcode",search_string);
        bundle.putString("shopIds",gson.toJson(shops));
        bundle.putInt("type",3);
        intent.putExtras(bundle);
        startActivity(intent);


    }

    /**
     * Opens the product detail screen for one article, serialised to JSON, limited to the selected
     * shop ids and flagged with type 3.
     */
    private void stockDetail(StatisticsArticle article){
        ArrayList<Long> shops=new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shops.add(item.getShop_id());
        }
        Intent intent=new Intent(StockStatisticsActivity.this, StockProductDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("type",3);
        bundle.putString("product",gson.toJson(article));
        bundle.putString("shopIds",gson.toJson(shops));
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Requests the second-level stock rows inside one top-level category for the selected shops,
     * masks costs if needed and shows them in the second list.
     */
    private void getFirstCategoryStock(String first_category){
        ArrayList<Long> shops=new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shops.add(item.getShop_id());
        }
        String url= Config.baseURL+"/api/statistics/stock_first";
        RequestBody r=new FormBody.Builder()
                .add("shopids",gson.toJson(shops))
                .add("first_category",first_category)
                .build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .post(r)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here; a body that does not parse as a list of rows leaves
                // the second list as it was.
                final String data=response.body().string();
                ArrayList<StockStatistics> parsed=parseStockStatistics(data);
                if(parsed==null){
                    return;
                }
                // The new rows replace the field first and masking happens before the post, so the
                // list only ever receives rows that are already masked.
                stockStatistics_second_category=parsed;
                //判断用户是否具有查看成本价格的权限
                if(AllUserPermissionItem.getInstance().getCost_permission()==0){
                    for(StockStatistics item:stockStatistics_second_category){
                        item.setCost_price(BigDecimal.valueOf(-999));
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData is posted to the main thread because adapter changes have to
                        // be made there.
                        second.setNewData(stockStatistics_second_category);
                    }
                });
            }
        });
    }
    private void initBtn(){
        mb_statistics=findViewById(R.id.mb_statistics);
        // The button starts hidden; the query it triggers also runs on its own after the shops
        // load and after each shop change.
        mb_statistics.setVisibility(View.GONE);
        mb_statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockQuery();
            }
        });
    }

    /**
     * Fetches top-level category stock for the selected shops, adds up a grand-total footer row,
     * and then loads the breakdown of the first row.
     */
    private void stockQuery() {
        ArrayList<Long> shops=new ArrayList<>();
        for(ShopPermissionItem item:shopChoice){
            shops.add(item.getShop_id());
        }
        String url= Config.baseURL+"/api/statistics/stock";
        RequestBody r=new FormBody.Builder()
                .add("shopids",gson.toJson(shops))
                .build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .post(r)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success reply closes the response and stops, leaving both lists as they
                // were.
                if(!response.isSuccessful()){
                    response.close();
                    return;
                }
                String data=response.body().string();
                Log.d(TAG, "onResponse: "+data);
                ArrayList<StockStatistics> parsed=parseStockStatistics(data);
                if(parsed==null){
                    return;
                }
                // The parsed rows become the new top-level data even if the list is empty; the
                // empty case is checked later, on the main thread.
                stockStatistics_first_category=parsed;
                AllUserPermissionItem item = AllUserPermissionItem.getInstance();
                // Amounts are summed as int from getAmount().intValue(), so any fraction in an
                // amount is dropped from the total.
                int sum_amount=0;
                BigDecimal sum_cost_money=BigDecimal.ZERO;
                BigDecimal sum_sale_money=BigDecimal.ZERO;
                // Each row's real cost is added to the total before that row's cost can be
                // overwritten, so with rows costing 10 and 20 the total is 30 even when the rows
                // themselves then show -999.
                for(StockStatistics i:stockStatistics_first_category){
                    sum_amount+=i.getAmount().intValue();
                    sum_cost_money=sum_cost_money.add(i.getCost_price());
                    sum_sale_money=sum_sale_money.add(i.getSale_price());
                    //隐藏成本价格
                    if(item.getCost_permission()==0){
                        i.setCost_price(BigDecimal.valueOf(-999));
                    }
                }
                // Final copies of the totals, because the Runnable below can only capture
                // variables that are effectively final.
                int finalSum_amount = sum_amount;
                BigDecimal finalSum_cost_money = sum_cost_money;
                BigDecimal finalSum_sale_money = sum_sale_money;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first list takes its new rows before the footer is rebuilt below.
                        first.setNewData(stockStatistics_first_category);
                        //设置第一个分类数据的尾部数据，为所有数据的总和
                        View footer= LayoutInflater.from(mContext).inflate(R.layout.item_stock_category,null);
                        TextView tv_category=footer.findViewById(R.id.tv_category);
                        //设置数量
                        TextView tv_amount=footer.findViewById(R.id.tv_amount);
                        tv_amount.setText(Integer.toString(finalSum_amount));
                        //设置成本

                        TextView tv_cost_price=footer.findViewById(R.id.tv_cost_price);
                        // Without cost permission the total cost shows asterisks, while the retail
                        // total is still shown.
                        if(AllUserPermissionItem.getInstance().getCost_permission() == 0){
                            tv_cost_price.setText("****");
                        }else{
                            tv_cost_price.setText(TypeChange.DecimalToString(finalSum_cost_money));
                        }
                        //设置零售
                        TextView tv_sale_price=footer.findViewById(R.id.tv_sale_price);
                        tv_sale_price.setText(TypeChange.DecimalToString(finalSum_sale_money));
                        //设置分类
                        tv_category.setText("总计");
                        // Existing footers are removed first so repeated queries, such as after
                        // each shop change, leave only one total row.
                        first.removeAllFooterView();
                        first.addFooterView(footer);
                        // With no rows there is no category to break down, so the second list
                        // keeps its previous contents.
                        if(stockStatistics_first_category==null||stockStatistics_first_category.size()==0){
                            return;
                        }
                        else{
                            // Loads the breakdown of row 0, which matches currentFirstCategory
                            // after a shop change or on first load.
                            getFirstCategoryStock(stockStatistics_first_category.get(0).getCategory());
                        }
                    }

                });
            }
        });
    }

    /**
     * Binds the filter labels and wires the two choice labels to the shop and category dialogs.
     */
    private void initTV() {
        tv_shop=findViewById(R.id.tv_shop_name);
        tv_category=findViewById(R.id.tv_category);
        tv_choose_shop=findViewById(R.id.tv_choose_shop);
        tv_choose_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chooseShop();
            }
        });
        tv_choose_category=findViewById(R.id.tv_choose_category);
        tv_choose_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategory();
            }
        });
    }


    /**
     * Hides the default action bar and uses the layout's toolbar instead: back closes the screen,
     * the search item supplies searchView, and the scan item starts scanning.
     */
    private void inflatMenu(){

        getSupportActionBar().hide();
        MaterialToolbar materialToolbar=findViewById(R.id.mtb);
        materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockStatisticsActivity.this.finish();
            }
        });
        materialToolbar.inflateMenu(R.menu.stock_search_menu);
        // The SearchView is taken from the inflated menu's search item, so that menu must be
        // inflated before this lookup.
        searchView=(SearchView) materialToolbar.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("款号、条码或货号");
        // Capital-letter input goes with the upper-casing done on submit.
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        materialToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // If camera permission is already granted, scanning starts at once; otherwise the
                // permission is requested with request code 100, and when Config.isHuawei is set
                // an explanation dialog comes first.
                if(item.getItemId()==R.id.scan){
                    if(checkCameraPermission()){
                        start_scan();
                    }else{
                        if(Config.isHuawei){
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("申请相机权限");
                            builder.setMessage("申请相机权限用户扫码和对商品进行拍照");
                            builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{
                                            Manifest.permission.CAMERA
                                    },100);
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
                            requestPermissions(new String[]{
                                    Manifest.permission.CAMERA
                            },100);
                        }

                    }


                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
    }
    /**
     * Before API 23 (M) permissions are granted at install time, so only newer devices need the
     * runtime check.
     */
    private boolean checkCameraPermission(){
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            return checkSelfPermission(Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED;
        }
        else{
            return true;
        }
    }
    /**
     * Opens the scanner screen with style 1002 and no sound.
     */
    private void start_scan(){
        ScanCodeConfig.create(this)
                .setStyle(1002)
                .setPlayAudio(false)
                .buidler()
                .start(ScanCodeActivity.class);
    }
    /**
     * Loads the shops this user may see, selects all of them and then starts the first stock
     * query.
     */
    private void getAllShop(){
        String url= Config.baseURL+"/api/user/get_shop";
        RequestBody l= new FormBody.Builder()

                .build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .post(l)
                .addHeader("jwtToken", MySharePreference.getToken())
                .url(url)
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data=response.body().string();
                // The reply's shops field is read as a String and parsed a second time, so the
                // server has to send that field as a string holding the JSON array.
                Map<String,String> map=gson.fromJson(data,Map.class);
                shopPermissionItems=gson.fromJson(map.get("shops"),new TypeToken<ArrayList<ShopPermissionItem>>(){}.getType());

                // A missing shops field gives null here, and the method stops with the selection
                // and lists left unchanged.
                if(shopPermissionItems==null){
                    return;
                }
                Log.d(TAG, "onResponse: "+shopPermissionItems.toString());
                // Each selected entry is built with the ShopPermissionItem constructor from the
                // matching item in shopPermissionItems.
                for(ShopPermissionItem item:shopPermissionItems){
                    shopChoice.add(new ShopPermissionItem(item));
                }
                // Set only after shopChoice has been filled.
                get_shop=true;
                // The label and the query are posted to the main thread; stockQuery then reads the
                // shopChoice filled just above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //初始化的时候，左边筛选界面每次都默认为全部店铺，这是固定的
                        tv_shop.setText("所属店铺："+"全部店铺");
                        stockQuery();
                    }
                });
            }
        });
    }

    /**
     * Offers each shop plus a final all-shops entry, updates shopChoice and the label, and reruns
     * the query from the first category.
     */
    private void chooseShop(){
        if(shopPermissionItems!=null&&shopPermissionItems.size()!=0){
            // One entry more than there are shops: with 3 shops the array has 4 entries, and index
            // 3 is the all-shops choice.
            CharSequence[] items=new CharSequence[shopPermissionItems.size()+1];
            for(int i=0;i<shopPermissionItems.size();i++){
                items[i]=shopPermissionItems.get(i).getShop_name();
            }
            items[items.length-1]="全部";
            MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择店铺");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The last index selects every shop; any other index selects only the shop at
                    // that same index in shopPermissionItems.
                    if(which==items.length-1){
                        shopChoice.clear();
                        for(ShopPermissionItem item:shopPermissionItems){
                            shopChoice.add(item);
                        }
                        tv_shop.setText("所属店铺："+"全部店铺");
                    }else{
                        shopChoice.clear();
                        shopChoice.add(new ShopPermissionItem(shopPermissionItems.get(which)));
                        tv_shop.setText("所属店铺："+shopPermissionItems.get(which).getShop_name());
                    }
                    //设置一级分类
                    currentFirstCategory=0;
                    // Reruns the query, which rebuilds both lists for the new selection.
                    stockQuery();
                }
            });
            builder.show();
        }

    }
    /**
     * Loads the category configuration and splits it into top-level and second-level names for the
     * category filter.
     */
    private void getAllCategory(){
        String url= Config.baseURL+"/api/Account/get_basic_config";
        RequestBody l= new FormBody.Builder()
                .build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().addHeader("jwtToken", MySharePreference.getToken())
                .post(l)
                .url(url)
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data=response.body().string();
                // The body is read before this check, so a failed reply is read in full and then
                // ignored.
                if(!response.isSuccessful()) return;
                Map<String,String> map=gson.fromJson(data,Map.class);

                // Like the shops field, category must arrive as a string holding JSON, because it
                // is parsed a second time here.
                categories=gson.fromJson(map.get("category"),new TypeToken<ArrayList<ColorAndSizeAttr>>(){}.getType());
                if(categories==null) return;
                // getAllScrollBean returns a map whose left entry holds the top-level names and
                // whose right entry holds the second-level data, each as JSON text.
                Map<String,String> first_and_second_level_category=ScrollBean.getAllScrollBean(categories);
                first_level_category=gson.fromJson(first_and_second_level_category.get("left"),new TypeToken<ArrayList<String>>(){}.getType());
                Log.d(TAG, "onResponse: "+first_level_category.toString());
                second_level_category=gson.fromJson(first_and_second_level_category.get("right"),new TypeToken<ArrayList<ScrollBean>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //初始化的时候，左边筛选界面每次都默认为全部分类，这是固定的
                        tv_category.setText("所属分类："+"全部分类");
                    }
                });

            }
        });
    }
    /**
     * Opens a three-column grid of top-level category names with a final all entry and a cancel
     * button; it needs the categories loaded by getAllCategory.
     */
    private void chooseCategory(){
        if(categories!=null&&categories.size()!=0){
            Map<String,String> first_and_second_level_category=ScrollBean.getAllScrollBean(categories);
            first_level_category=gson.fromJson(first_and_second_level_category.get("left"),new TypeToken<ArrayList<String>>(){}.getType());
            // The array holds each top-level name plus a trailing all entry, built the same way as
            // in chooseShop.
            CharSequence[] items=new CharSequence[first_level_category.size()+1];
            for(int i=0;i<first_level_category.size();i++){
                items[i]=first_level_category.get(i);
            }
            items[items.length-1]="全部";
            MaterialAlertDialogBuilder builder=new MaterialAlertDialogBuilder(mContext);
            builder.setTitle("选择分类");
            View view=LayoutInflater.from(mContext).inflate(R.layout.dialog_recyclerview,null);
            RecyclerView rv=view.findViewById(R.id.rv_category);
            // The dialog shows its own list view, and tapping a name there only shows that name in
            // a toast.
            OneStringAdapter oneStringAdapter=new OneStringAdapter(first_level_category);
            oneStringAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Toast.makeText(mContext,first_level_category.get(position),Toast.LENGTH_SHORT).show();
                }
            });
            View view1=LayoutInflater.from(mContext).inflate(R.layout.item_one_string,null);
            TextView textView=view1.findViewById(R.id.tv_category);
            textView.setText("全部");
            oneStringAdapter.addFooterView(view1);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext,"点我干啥",Toast.LENGTH_SHORT).show();
                }
            });
            rv.setAdapter(oneStringAdapter);
            // Three columns, so with seven names the grid has three rows before the footer.
            rv.setLayoutManager(new GridLayoutManager(mContext,3));
            builder.setView(view);

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

        }

    }
    /**
     * Looks up a barcode for the selected shops: result 0 opens the search screen with the raw
     * reply, and anything else shows a not-found dialog.
     */
    private void getProductByBarCode(String code){
        Log.d(TAG, "getProductByBarCode: "+code);
        ArrayList<Long> shopids=new ArrayList<>();
        for(ShopPermissionItem i:shopChoice){
            shopids.add(i.getShop_id());
        }
        String url= Config.baseURL+"/api/statistics/styleDetailWithSizeByBarcodeV3";
        RequestBody r=new FormBody.Builder()
                .add("shopids",gson.toJson(shopids))
                .add("barcode",code)
                .build();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder()
                .post(r)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data=response.body().string();
                Log.d(TAG, "onResponse: "+data);
                Gson g=new Gson();
                // The result field has to be a string of digits for parseInt to succeed.
                Map<String,String> map=g.fromJson(data,Map.class);
                int result=Integer.parseInt(map.get("result"));
                if(result==0){
                    Intent intent=new Intent(mContext,StockStatisticsBySearch.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("data",data);
                    bundle.putString("search_string",code);
                    // The same shop id list that was sent in the request is passed on as JSON.
                    bundle.putString("shopids",g.toJson(shopids));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogSave(com.selretix.clothjxc.StockStatisticsActivity.this,"没有找到相关商品！",2);
                        }
                    });

                }
            }
        });
    }
    /**
     * Handles results that come back with request code 16 and RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * 处理二维码扫描结果
         */
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == RESULT_OK) {
            if (data != null) {
                // 有扫描码返回内容的处理
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String brandCode = bundle.getString("code");//扫描出来的品牌码

                    // The scanned code is passed on as it is, while typed queries are upper-cased
                    // first.
                    stockSearch(brandCode);

                }
            }
        }
    }

    /** A category stock reply as its rows, or null when it is not a list of them. */
    private ArrayList<StockStatistics> parseStockStatistics(String data){
        // A JsonParseException, including syntax errors, is logged and turned into null so each
        // caller can stop without changing its lists.
        try{
            return gson.fromJson(data,new TypeToken<ArrayList<StockStatistics>>(){}.getType());
        }catch (JsonParseException e){
            Log.d(TAG, "onResponse: "+e.getMessage());
            return null;
        }
    }
}
