/*
 * Shows the products available for sharing, filtered by an online/offline mode and a two-level
 * category, and lets each row be shared online to customers or to the mall, taken offline, or
 * opened in a picture viewer. onCreate reads the starting mode from the intent and fetches the
 * category list. Building the category spinner fires its first selection, which sends the first
 * product query, and only after that query is the mode radio group rewired to reload on toggle.
 * mode, the category strings and currentNumber are shared by the first-page query and the appended
 * pages. Every request is a form POST with a jwtToken header, and most UI work is posted back from
 * the OkHttp thread with runOnUiThread.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.AreaCode;
import com.selretix.clothjxc.bean.BrowseProductShare;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.bean.ShareProductEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.productmanage.ProductCategory;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.BrowseShareProductAdapter;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Field state is shared between the UI thread and OkHttp callback threads: callbacks write
 * productCategories, the paging fields and the initial category strings, and UI listeners read
 * them.
 */
public class ProductShareLaunchActivity extends AppCompatActivity {
    /**
     * Shared MyGson instance, used to parse the category list, serialize the share entity and
     * encode picture URLs; getProduct and loadMore parse with their own new Gson() instead.
     */
    Gson gson =MyGson.getGson();
    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 将这里替换为自己申请的appid
    private IWXAPI api;
    RadioGroup rg_mode;
    Context mContext;
    ArrayAdapter<String> firstAdapter;
    ArrayAdapter<String> secondAdapter;
    BrowseShareProductAdapter browseShareProductAdapter;
    MaterialToolbar mtb;
    int runType;
    /**
     * 0 matches rb_online and 1 matches rb_offline; the value is sent as the "share" form field by
     * getProduct and loadMore.
     */
    int mode;
    RadioButton rb_online;
    RadioButton rb_offline;
    private static final String TAG = "ProductShareLaunchActiv";
    RecyclerView rv_product;
    /**
     * Current filters sent with every product query; the spinner callbacks set them, using "一级全部"
     * and "二级全部" when a "全部" entry is picked.
     */
    String firstCategory;
    String secondCategory;
    String address;
    Spinner sp_first;
    Spinner sp_second;
    /**
     * Written by getAllCategory on a network thread and read by initSp on the UI thread; entry i
     * of the first spinner maps to element i - 1 because of the leading "全部" entry.
     */
    ArrayList<ProductCategory> productCategories;
    List<String> secondCategories = new ArrayList<>();
    int totalPage = 0;
    /**
     * Page number last reported by the server under pageable.pageNumber; the load-more listener
     * increments it before loadMore sends it as pageNum, and a failed load puts it back.
     */
    int currentNumber = 0;
    /**
     * Both flags come from the server's "last" field: isLoadMore is true while more pages exist,
     * isLastPage when the current page is the final one.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;
    AreaCode areaCode=new AreaCode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_share_launch);
        mContext = this;
        // runType and address are copied once here; productShare checks the singleton's runType
        // again at click time, while the delivery-area field uses this cached address.
        this.runType = AllUserPermissionItem.getInstance().getRunType();
        this.address = AllUserPermissionItem.getInstance().getAddress();
        this.areaCode.setProvinceCode(AllUserPermissionItem.getInstance().getProvinceCode());
        this.areaCode.setProvinceCode(AllUserPermissionItem.getInstance().getCityCode());
        this.areaCode.setProvinceCode(AllUserPermissionItem.getInstance().getDistrictCode());
        // Order matters: getType must set mode before initRG checks the matching button, and mtb
        // must be assigned before initRG1 later sets its title. No products are requested here;
        // the first query comes from the category spinner once getAllCategory has built it.
        findAllView();
        initMtb();
        getType();
        initRG();
        getAllCategory();

    }

    private void findAllView() {
        rg_mode = findViewById(R.id.rg_mode);
        rb_online = findViewById(R.id.rb_online);
        rb_offline = findViewById(R.id.rb_offline);
        sp_first = findViewById(R.id.sp_first_category);
        sp_second = findViewById(R.id.sp_second_category);
        rv_product = findViewById(R.id.rv_product_list);

    }

    /**
     * Maps the launching activity id to the starting mode: 94 gives online (0) and 95 offline (1);
     * any other id leaves mode at its default 0. The intent must carry extras, since getExtras()
     * is dereferenced directly.
     */
    private void getType() {
        Bundle extras = getIntent().getExtras();
        int activityId = extras.getInt("activity_id");
        if(activityId ==94){
            mode = 0;
        }
        if(activityId ==95){
            mode = 1;
        }
        Log.d(TAG, "getType: "+mode);
    }

    private void initMtb() {
        getSupportActionBar().hide();

        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * First-stage wiring: a toggle only records the mode, because no product list exists yet to
     * reload. The listener is set before setChecked, so checking the button for the intent's mode
     * also runs it and leaves mode unchanged.
     */
    private void initRG() {
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id){
                    case R.id.rb_online:
                        mode = 0;
                        break;
                    case R.id.rb_offline:
                        mode = 1;
                        break;
                }
            }
        });
        if(mode==0){
            rb_online.setChecked(true);
        }
        if(mode==1){
            rb_offline.setChecked(true);
        }

    }

    /**
     * Replaces the first-stage listener once a product list is shown, so each later toggle
     * re-queries with the new mode and current categories. It runs after every getProduct load;
     * the button for mode is already checked by then, so setChecked(true) changes no state, fires
     * no callback and starts no extra query.
     */
    private void initRG1() {
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id){
                    case R.id.rb_online:
                        mode = 0;
                        getProduct();
                        break;
                    case R.id.rb_offline:
                        mode = 1;
                        getProduct();
                        break;
                }
            }
        });
        if(mode==0){
            rb_online.setChecked(true);
            mtb.setTitle("商品共享管理");
        }
        if(mode==1){
            rb_offline.setChecked(true);
            mtb.setTitle("商品共享管理");
        }

    }

    /**
     * Fetches the category list with an empty POST form and, if it is non-empty, builds the filter
     * spinners on the UI thread. A network failure or a null or empty list leaves the spinners
     * unbuilt, and then no product query is ever sent.
     */
    void getAllCategory() {
        String addr = Config.baseURL + "/api/product/allCategory";
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody form = new FormBody.Builder().build();
        final Request request = new Request.Builder()
                .post(form)
                .url(addr)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                            // Parsed on the OkHttp thread into the field that initSp reads after
                            // the hop to the UI thread.
                            String allStr = response.body().string();
                            productCategories = gson.fromJson(allStr, new TypeToken<ArrayList<ProductCategory>>() {
                            }.getType());
                            if (productCategories == null || productCategories.size()==0) {
                                return;
                            }
                            // 在结果返回前，提前锁定一级类别和二级类别，否则网络返回前，随手点，类别就会是null
                            firstCategory = productCategories.get(0).getFirstCategory();
                            // Keeps the text of the first entry's second-category string before
                            // its first "0" character, or the whole string if it has none.
                            secondCategory = productCategories.get(0).getSecondCategory().split("0")[0];

                        runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    initSp();
                                }
                            });
                    }
                });
    }

    /**
     * Builds the first-level spinner from productCategories with "全部" prepended, plus a
     * second-level spinner rebuilt for each chosen first category. The spinner's initial selection
     * of position 0 fires the first listener, which sends the first product query with both
     * filters at their 全部 values.
     */
    private void initSp() {

        List<String> items = new ArrayList<>();
        for (ProductCategory productCategory : productCategories) {
            items.add(productCategory.getFirstCategory());
        }
        items.add(0, "全部");
        firstAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, items);
        sp_first.setAdapter(firstAdapter);
        sp_first.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prepended "全部"; the second spinner is hidden because there is
                // no parent whose children could be listed.
                if (i == 0) {
                    sp_second.setVisibility(View.GONE);
                    firstCategory = "一级全部";
                    secondCategory = "二级全部";
                    getProduct();

                } else {
                    sp_second.setVisibility(View.VISIBLE);
                    firstCategory = firstAdapter.getItem(i);
                    // i - 1 undoes the offset from the prepended "全部". Children are stored
                    // comma-separated, so a value such as "a,b" becomes ["全部", "a", "b"] after the
                    // insert at 0.
                    secondCategories = new ArrayList<>(Arrays.asList(productCategories.get(i - 1).getSecondCategory().split(",")));
                    secondCategories.add(0,"全部");
                    secondAdapter = new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, secondCategories);
                    sp_second.setAdapter(secondAdapter);
                    // Setting the new adapter makes the spinner select position 0, which fires
                    // this listener with secondCategory "二级全部"; a non-zero first choice therefore
                    // reloads products without calling getProduct itself.
                    sp_second.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i == 0) {
                            secondCategory = "二级全部";
                            }else{
                                secondCategory = secondAdapter.getItem(i);
                            }
                            Log.d(TAG, "onItemSelected: "+firstCategory+secondCategory);
                            getProduct();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Placeholder for the hidden second spinner; it is replaced as soon as a specific first
        // category is chosen.
        sp_second.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Requests the first page for the current mode and filters (no pageNum is sent) and replaces
     * the whole list with a new adapter. Each call also resets paging from the response and
     * re-wires the row buttons and the load-more listener.
     */
    private void getProduct() {
        String addr = Config.baseURL + "/api/product/shareV2";
        Log.d(TAG, "getProduct: " + mode);
        OkHttpClient okHttpClient = new OkHttpClient();

        // firstCategory and secondCategory must be set before this runs; the spinner listeners
        // assign both before every call.
        RequestBody form = new FormBody.Builder()
                .add("share", "" + mode)
                .add("firstCategory", firstCategory)
                .add("secondCategory", secondCategory)
                .build();
        final Request request = new Request.Builder()
                .post(form)
                .url(addr)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {

                        String allStr = response.body().string();
                        Log.d(TAG, "onResponse: " + allStr);
                        Gson gson = new Gson();
                        // This parses a paged response with "content", "totalPages", "last" and
                        // "pageable.pageNumber". A failed status or a body missing any of these
                        // leaves the list as it is.
                        if (!response.isSuccessful()) {
                            return;
                        }
                        JsonObject asJsonObject = new JsonParser().parse(allStr).getAsJsonObject();
                        if (!asJsonObject.has("content") || !asJsonObject.has("pageable")
                                || !asJsonObject.has("totalPages") || !asJsonObject.has("last")) {
                            return;
                        }
                        JsonArray asJsonArray = asJsonObject.getAsJsonArray("content");
                        List<BrowseProductShare> list = gson.fromJson(asJsonArray.toString(), new TypeToken<List<BrowseProductShare>>() {
                        }.getType());
                        Log.d(TAG, "onResponse: " + list);
                        JsonObject jsonObject = asJsonObject.getAsJsonObject("pageable");
                        // totalPages and pageNumber from this response become the paging state
                        // that the load-more listener advances.
                        totalPage = asJsonObject.get("totalPages").getAsInt();
                        currentNumber = jsonObject.get("pageNumber").getAsInt();
                        // A fresh adapter is built on every query, so rows from earlier pages or
                        // filters are dropped rather than merged.
                        browseShareProductAdapter = new BrowseShareProductAdapter(R.layout.item_product_share, list,mContext);
                        browseShareProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                            @Override
                            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                // position is read at click time, and the online share later
                                // passes the same index to remove().
                                BrowseProductShare browseProductShare = browseShareProductAdapter.getData().get(position);
                                switch (view.getId()) {
                                    //线上分享,分享到客户
                                    case R.id.btn_online_customer:
                                        // State 1 marks a share to customers and state 2 (below) a
                                        // share to the mall; productShare stores it in the entity
                                        // sent to the server.
                                        productShare(position, browseProductShare,1);
                                        break;
                                    case R.id.iv_product_picture:
                                        // Copied into an ArrayList because browsePictures takes
                                        // that type; a null list is passed on as null and ignored
                                        // there.
                                        browsePictures(browseProductShare.getPictures() == null ? null : new ArrayList<>(browseProductShare.getPictures()));
                                        break;
                                        //线上分享，分享到商城
                                    case R.id.btn_online_mall:
                                        productShare(position, browseProductShare,2);
                                        break;

                                    case R.id.btn_offline:
                                        productShareOffline(position, browseProductShare.getShare_id());
                                        break;
                                }

                            }
                        });

                        // The same "last" flag drives both fields, so a single-page result gives
                        // isLoadMore false and isLastPage true.
                        isLoadMore = !asJsonObject.get("last").getAsBoolean();
                        isLastPage = asJsonObject.get("last").getAsBoolean();
                        browseShareProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                            @Override
                            public void onLoadMoreRequested() {
                                // Advance before requesting so loadMore sends the next page
                                // number; loadMore's failure path undoes this.
                                currentNumber++;
                                loadMore();

                            }
                        }, rv_product);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rv_product.setAdapter(browseShareProductAdapter);
                                rv_product.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                // Only now, with a list attached, is the radio group switched to
                                // the listener that reloads on each toggle.
                                initRG1();
                            }
                        });
                    }
                });
    }

    /**
     * Opens the price dialog for one row; state is 1 for a customer share and 2 for a mall share.
     * When the singleton's current runType is -1 it shows a non-cancelable dialog leading to
     * FillAddressActivity and shares nothing.
     */
    private void productShare(int position, BrowseProductShare browseProductShare,int state) {
        if (AllUserPermissionItem.getInstance().getRunType() == -1) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder .setTitle("完善账号信息")
                .setMessage("没有设置账号类别和地址，暂时无法上架代卖商品")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent addressIntent=new Intent(mContext, FillAddressActivity.class);
                        startActivity(addressIntent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false)
                .show();
            return;
        }
        // The entity gets the state and style id now, the categories from the dialog spinners as
        // they are selected, and the price and commission on confirm.
        ShareProductEntity shareProductEntity = new ShareProductEntity();
        shareProductEntity.setState(state);
        shareProductEntity.setStyleId(browseProductShare.getStyle_id());
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View sharePrice = LayoutInflater.from(mContext).inflate(R.layout.dialog_set_share_price, null);
        TextInputEditText tie_share_price = sharePrice.findViewById(R.id.tie_share_price);
        TextInputEditText tie_share_commission = sharePrice.findViewById(R.id.tie_share_commission);
        TextInputEditText tie_delivery_area=sharePrice.findViewById(R.id.tie_delivery_area);
        // Shows the address read in onCreate; the field cannot be edited here.
        tie_delivery_area.setText(address);
        tie_delivery_area.setEnabled(false);
        initDlgSp(sharePrice.findViewById(R.id.sp_first_category), sharePrice.findViewById(R.id.sp_second_category), shareProductEntity);
        builder.setView(sharePrice);
        // AlertDialog closes after a button listener returns, so an early return on bad input
        // still closes the dialog and the user must reopen it from the row.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(TAG, "onClick: " + shareProductEntity);
                // An empty field, or text that is not a number such as ".", only shows a toast
                // and returns.
                if (TextUtils.isEmpty(tie_share_price.getText())) {
                    Toast.makeText(mContext, "商品共享销售价格不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Double.parseDouble then BigDecimal.valueOf goes through the double's string
                    // form, so an input of "10" is stored as 10.0 and "12.50" as 12.5.
                    shareProductEntity.setSalePrice(BigDecimal.valueOf(Double.parseDouble(tie_share_price.getText().toString())));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "商品共享销售价格格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tie_share_commission.getText())) {
                    Toast.makeText(mContext, "商品共享销售佣金不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    shareProductEntity.setCommission(BigDecimal.valueOf(Double.parseDouble(tie_share_commission.getText().toString())));
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "商品共享销售佣金格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The position captured when the row was clicked is passed on and later used to
                // remove that row.
                productShareOnline(position, shareProductEntity);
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
     * Fills the dialog's two spinners from the category tree cached by MySharePreference: entries
     * with parentId 0 are first-level, and an entry's children are those whose parentId equals its
     * id. Each selection writes the chosen name into the entity, so it holds what is on screen
     * when the user confirms.
     */
    private void initDlgSp(Spinner spFirst, Spinner spSecond, ShareProductEntity shareProductEntity) {

        ArrayList<ShareProductCategoryEntity> shareProductCategory = MySharePreference.getShareProductCategory();
        List<ShareProductCategoryEntity> first = shareProductCategory.stream().filter((shareProductCategoryEntity) -> shareProductCategoryEntity.getParentId() == 0).collect(Collectors.toList());
        spFirst.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return first.size();
            }

            @Override
            public Object getItem(int i) {
                return first.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A new row view is inflated on every call instead of reusing the passed view;
                // BaseAdapter also uses this view for the dropdown.
                View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_single_textview, null);
                TextView tvInfo = inflate.findViewById(R.id.tv_info);
                tvInfo.setText(first.get(i).getName());
                return inflate;
            }
        });
        spFirst.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner's initial selection runs this for position 0, so the first
                // first-level entry is recorded without user action.
                ShareProductCategoryEntity shareProductCategoryEntity = first.get(i);
                shareProductEntity.setFirstCategory(shareProductCategoryEntity.getName());
                List<ShareProductCategoryEntity> second = shareProductCategory.stream().filter(shareProductCategoryEntity1 -> shareProductCategoryEntity1.getParentId() == shareProductCategoryEntity.getId()).collect(Collectors.toList());
                BaseAdapter baseAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return second.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return second.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_single_textview, null);
                        TextView tvInfo = inflate.findViewById(R.id.tv_info);
                        tvInfo.setText(second.get(i).getName());
                        return inflate;
                    }
                };
                // If the chosen parent has no children the adapter is empty, no second selection
                // fires, and the entity keeps any second category set for an earlier parent.
                spSecond.setAdapter(baseAdapter);
                spSecond.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        ShareProductCategoryEntity shareProductCategoryEntity1=second.get(i);
                        shareProductEntity.setSecondCategory(shareProductCategoryEntity1.getName());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Requests page currentNumber with the current mode and filters and appends its rows to the
     * existing adapter. In this class it is called only from the load-more listener, which has
     * already advanced currentNumber.
     */
    void loadMore() {
        String addr = Config.baseURL + "/api/product/shareV2";
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody form = new FormBody.Builder()
                .add("share", "" + mode)
                .add("pageNum", "" + currentNumber)
                .add("firstCategory", firstCategory)
                .add("secondCategory", secondCategory)
                .build();
        final Request request = new Request.Builder()
                .post(form)
                .url(addr)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Undoes the listener's increment so the same page is asked for
                                // again: if page 1 fails, currentNumber returns to 0 and the next
                                // attempt again sends pageNum=1.
                                currentNumber--;
                                browseShareProductAdapter.loadMoreFail();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String allStr = response.body().string();
                        Log.d(TAG, "onResponse: loadmore" + allStr);
                        Gson gson = new Gson();
                        JsonObject asJsonObject = new JsonParser().parse(allStr).getAsJsonObject();
                        JsonArray asJsonArray = asJsonObject.getAsJsonArray("content");
                        totalPage = asJsonObject.get("totalPages").getAsInt();
                        JsonObject jsonObject = asJsonObject.getAsJsonObject("pageable");
                        // The server's page number replaces the local counter, so the next
                        // increment starts from the page actually returned.
                        currentNumber = jsonObject.get("pageNumber").getAsInt();
                        isLoadMore = !asJsonObject.get("last").getAsBoolean();
                        isLastPage = asJsonObject.get("last").getAsBoolean();
                        List<BrowseProductShare> browseProductShares = gson.fromJson(asJsonArray.toString(), new TypeToken<List<BrowseProductShare>>() {
                        }.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoadMore) {
                                    isLoadMore = false;
                                    browseShareProductAdapter.addData(browseProductShares);
                                } else {
                                    browseShareProductAdapter.addData(browseProductShares);
                                }
                                // loadMoreEnd(true) ends load-more after the last page; otherwise
                                // loadMoreComplete lets the next scroll request another page.
                                if (isLastPage) {
                                    browseShareProductAdapter.loadMoreEnd(true);
                                } else {
                                    browseShareProductAdapter.loadMoreComplete();
                                }
                            }
                        });
                    }
                });


    }

    /**
     * A successful response removes the row that currently holds this share id.
     */
    private void productShareOffline(int position, Long share_id) {
        String addr = Config.baseURL + "/api/product/ShareOffline";
        OkHttpClient okHttpClient = new OkHttpClient();

        // Only the share id is sent; a network failure or non-success status leaves the list
        // unchanged.
        RequestBody form = new FormBody.Builder()
                .add("shareProductId", share_id.toString())
                .build();
        final Request request = new Request.Builder()
                .post(form)
                .url(addr)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The search stops at the first match; if a new query replaced the
                                // adapter meanwhile and the id is not in it, nothing is removed.
                                List<?> data = browseShareProductAdapter.getData();
                                for (int i = 0; i < data.size(); i++) {
                                    if (share_id.equals(((BrowseProductShare) data.get(i)).getShare_id())) {
                                        browseShareProductAdapter.remove(i);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                });


    }

    /**
     * Sends the whole entity as one JSON string in the "shareProductEntity" form field, serialized
     * with the MyGson instance.
     */
    private void productShareOnline(int position, ShareProductEntity addShare) {

        String addr = Config.baseURL + "/api/product/ShareOnline";
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody form = new FormBody.Builder()
                .add("shareProductEntity", gson.toJson(addShare))
                .build();
        final Request request = new Request.Builder()
                .post(form)
                .url(addr)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The success dialog and row removal run only for a successful status.
                        // Other statuses show a failure dialog, and network failures show nothing.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isSuccessful()) {
                                    DlgWgt.showDialogAlert(mContext, "商品共享成功");
                                    // Removal uses the click-time position, so it relies on the
                                    // rows above it being unchanged since the dialog opened.
                                    browseShareProductAdapter.remove(position);
                                } else {
                                    DlgWgt.showDialogAlert(mContext, "商品共享失败");
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Opens BrowsePictureActivity with the URLs as a JSON array string under "urls"; a null or
     * empty list opens nothing.
     */
    private void browsePictures(ArrayList<String> pictures) {
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(pictures));
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
