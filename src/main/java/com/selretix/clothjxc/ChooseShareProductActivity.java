/*
 * Lets the user pick a shop and then browse shared products to add to it, either from the mall
 * (mode 1) or from a chosen supplier (mode 2). Choosing a shop or supplier opens another screen;
 * onActivityResult stores the returned id in vshopId or supplierId. A new supplier triggers a
 * permission check, and only a result of 0 leads on to the browse request. Each request is
 * enqueued on OkHttp, and adapter changes are posted back with runOnUiThread. getProduct loads the
 * first page and installs a load-more listener, and it shares the paging fields with loadMore. A
 * left drawer holds the cached category list and opens from the floating button or a horizontal
 * swipe.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.bean.VshopEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.vshop.ChooseShareProduct;
import com.selretix.clothjxc.vshop.ChooseShareProductAdapter;
import com.selretix.clothjxc.vshop.ShareProductCategoryAdapter;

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

/**
 * Screen state lives in fields: view references, the chosen shop and supplier ids, and the paging
 * state shared by the first-page and load-more requests.
 */
public class ChooseShareProductActivity extends AppCompatActivity {
    private static final String TAG = "ChooseShareProductActiv";
    FloatingActionButton fab;
    DrawerLayout root;
    Button btn_cancel;

    TextView tv_vshop, tv_choose_vshop;
    MaterialButton mtb_choose_from_mall, mtb_choose_from_supplier;

    RecyclerView rv_product_list, rv_category;

    Context mContext;
    View view_drawer;
    /**
     * currentNumber holds the page number the server last reported. The load-more listener
     * increments it before a request, and a failed request decrements it again.
     */
    int totalPage = 0;
    int currentNumber = 0;
    /**
     * Both flags are copied from the response's "last" field, so isLoadMore starts out as the
     * opposite of isLastPage; loadMore later clears isLoadMore after appending.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    Gson gson = MyGson.getGson();
    /**
     * A value of 0 means no shop has been chosen yet, and both browse buttons refuse to run while
     * it is 0. supplierId stays 0 until a supplier is returned, and the mall request sends
     * whatever value it holds.
     */
    Long vshopId = 0l;
    Long supplierId = 0l;
    ChooseShareProductAdapter chooseShareProductAdapter;

    /**
     * Read from shared preferences once, in onCreate, and shown in the drawer's category list.
     */
    ArrayList<ShareProductCategoryEntity> shareProductCategoryEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_share_product);
        // Loaded before initCategoryRV runs, because that method passes this list straight to its
        // adapter.
        shareProductCategoryEntities = MySharePreference.getShareProductCategory();
        mContext = this;
        view_drawer = findViewById(R.id.drawer_view);
        root = (DrawerLayout) findViewById(R.id.root);
        // The two system strings serve only as the toggle's open and close descriptions. The
        // toggle is only added as a drawer listener below, so it has no effect on the toolbar.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, root, android.R.string.yes, android.R.string.cancel) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // Must exist before any touch reaches the listeners below, including the one set in
        // initRV. Those listeners return false, so touches still reach normal scrolling and
        // clicks.
        gestureDetector = new GestureDetector(mContext, new MyGestureListener());
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        root.addDrawerListener(toggle);
        // Order matters: findAllView must run before initBtn, initRV and initCategoryRV, because
        // they use the views it looks up.
        initMtb();
        findAllView();
        initBtn();
        initRV();
        initCategoryRV();
        Log.d(TAG, "onCreate: " + shareProductCategoryEntities);
    }

    private void initRV() {
        // Starts with no data; setNewData fills it after the first page arrives.
        chooseShareProductAdapter = new ChooseShareProductAdapter(R.layout.item_product_share, null, mContext, 1);
        rv_product_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        rv_product_list.setAdapter(chooseShareProductAdapter);
        rv_product_list.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        chooseShareProductAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which getProduct replaces and
                // loadMore appends to.
                ChooseShareProduct chooseShareProduct = chooseShareProductAdapter.getData().get(position);
                int id = view.getId();
                switch (id) {
                    case R.id.btn_choose:
                        Log.d(TAG, "onItemChildClick: 上架到店铺");
                        chooseProduct(chooseShareProduct);
                        break;
                    case R.id.btn_product_belong:
                        // Shows the contact details of the account that owns this product.
                        getVshopProductAccountInfo(chooseShareProduct.getAccountId());
                        break;
                }
            }
        });
    }

    private void initBtn() {
        mtb_choose_from_mall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vshopId is a Long, so this compares its unboxed value with 0.
                if (vshopId == 0) {
                    Toast.makeText(mContext, "请先选择店铺", Toast.LENGTH_SHORT).show();
                } else {
                    // Mode 1 is the mall source; the supplier path below ends in mode 2.
                    getProduct(1);
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mtb_choose_from_supplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vshopId == 0) {
                    Toast.makeText(mContext, "请先选择店铺", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, BrowseSupplierActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("activity_id", 921);
                    intent.putExtras(b);
                    // Request code 200 is routed to the supplier case in onActivityResult.
                    startActivityForResult(intent, 200);
                }
            }
        });
    }

    private void findAllView() {
        fab = findViewById(R.id.flb_sliding);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same left drawer that the swipe gesture controls.
                root.openDrawer(Gravity.LEFT);
            }
        });
        btn_cancel = findViewById(R.id.btn_cancel);
        mtb_choose_from_mall = findViewById(R.id.btn_choose_from_mall);
        mtb_choose_from_supplier = findViewById(R.id.btn_choose_from_supplier);
        rv_product_list = findViewById(R.id.rv_product_list);
        tv_vshop = findViewById(R.id.tv_vshop);
        tv_choose_vshop = findViewById(R.id.tv_choose_vshop);
        tv_choose_vshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseShareProductActivity.this, VShopActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isNewCreated", false);
                intent.putExtras(b);
                // Request code 100 is routed to the shop case in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        rv_category = findViewById(R.id.rv_category);
    }

    private void initMtb() {
        // The MaterialToolbar from the layout takes the place of the hidden action bar, and its
        // navigation icon closes the screen.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Requests the first page for the given mode. No pageNum is sent, so the server picks the
     * page, and the result replaces the whole list. A network failure is ignored and the list
     * stays as it was.
     */
    private void getProduct(int mode) {
        String url = Config.baseURL + "/api/shareProduct/browse";
        Log.d(TAG, "getProduct: " + mode);
        FormBody formBody = new FormBody.Builder()
                .add("mode", mode + "")
                .add("supplierId", supplierId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check because it can only be read once, and
                // it is also logged.
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                // A failed status or a body without the paging fields leaves the list as it is.
                if (!response.isSuccessful()) {
                    return;
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(responseData);
                if (!SupplierPdctLstActivity.isPage(jsonObject)) {
                    return;
                }
                JsonArray content = jsonObject.getAsJsonArray("content");
                List<ChooseShareProduct> chooseShareProducts = gson.fromJson(content.toString(), new TypeToken<List<ChooseShareProduct>>() {
                }.getType());
                Log.d(TAG, "onResponse: " + chooseShareProducts);

                JsonObject pageObj = jsonObject.getAsJsonObject("pageable");
                // Paging state is written here on the OkHttp thread, before the list itself is
                // updated on the UI thread.
                totalPage = jsonObject.get("totalPages").getAsInt();//获取总页数
                currentNumber = pageObj.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();

                // Installed again on each first-page load. It captures this call's mode, so after
                // a mall browse every later page also comes from loadMore(1).
                chooseShareProductAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // Example: if the first page reported pageNumber 0, the next request sends
                        // pageNum 1.
                        currentNumber = currentNumber + 1;//当前页 + 1
                        loadMore(mode);
                    }
                }, rv_product_list);

                // OkHttp calls back on a background thread, and adapter changes must happen on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseShareProductAdapter.setNewData(chooseShareProducts);
                    }
                });
            }
        });
    }

    /**
     * Posts the product, serialized as JSON, together with the chosen shop id. A network failure
     * shows nothing.
     */
    private void chooseProduct(ChooseShareProduct chooseShareProduct) {
        String url = Config.baseURL + "/api/shareProduct/choose";
        FormBody formBody = new FormBody.Builder()
                .add("shareProduct", gson.toJson(chooseShareProduct))
                .add("vshopId", vshopId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Map<String, String> msg = gson.fromJson(responseData, Map.class);
                // The reply's "result" field is parsed as an integer: 0 shows a success alert, and
                // any other value shows the server's "msg" text.
                int result = Integer.parseInt(msg.get("result"));

                if (result == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext, "挑选商品成功");
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext, msg.get("msg"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by the touch listeners on the root layout and on the product list.
     */
    GestureDetector gestureDetector;

    /**
     * Treats a drag as a swipe once it covers more than 200 pixels horizontally from where the
     * gesture began. Example: a start x of 500 and a current x of 250 give 250 > 200, a leftward
     * swipe, so an open drawer closes. A rightward drag of the same length opens it instead.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int horizontalMinDistance = 200;
            if (e1.getX() - e2.getX() > horizontalMinDistance) {
                // onScroll fires again and again during one drag, so the open and closed checks
                // keep the drawer from being toggled repeatedly.
                if (root.isDrawerOpen(Gravity.LEFT))
                    root.closeDrawer(Gravity.LEFT);
            } else if (e2.getX() - e1.getX() > horizontalMinDistance) {
                if (!root.isDrawerOpen(Gravity.LEFT)) {
                    root.openDrawer(Gravity.LEFT);
                }
            }
            // Returns the superclass result so that the drag is not treated as handled.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Fetches page currentNumber from the same endpoint and source as the first page, then appends
     * it to the list.
     */
    void loadMore(int mode) {
        String url = Config.baseURL + "/api/shareProduct/browse";
        FormBody formBody = new FormBody.Builder()
                .add("mode", mode + "")
                .add("supplierId", supplierId.toString())
                .add("pageNum", currentNumber + "")
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the increment made by the load-more listener, so a retry asks for
                        // the same page again; loadMoreFail puts the adapter into its failed load
                        // state.
                        currentNumber = currentNumber - 1;
                        chooseShareProductAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: loadmore" + responseData);
                // A failed status or a body without the paging fields counts as a page not received.
                if (!response.isSuccessful()) {
                    // A non-2xx status goes through onFailure, so the page number is rolled back
                    // in the same way.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = (JsonObject) jsonParser.parse(responseData);
                if (!SupplierPdctLstActivity.isPage(jsonObject)) {
                    onFailure(call, new IOException(responseData));
                    return;
                }
                JsonArray content = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();//获取总页数
                JsonObject pageObj = jsonObject.getAsJsonObject("pageable");
                // The server's page number replaces the locally incremented one.
                currentNumber = pageObj.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                List<ChooseShareProduct> chooseShareProducts = gson.fromJson(content.toString(), new TypeToken<List<ChooseShareProduct>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new page is appended in both branches; isLoadMore is cleared after
                        // the first append.
                        if (isLoadMore) {
                            isLoadMore = false;
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        } else {
                            chooseShareProductAdapter.addData(chooseShareProducts);
                        }
                        // On the last page the adapter ends loading and stops asking for more;
                        // otherwise loadMoreComplete lets the next scroll to the end request
                        // another page.
                        if (isLastPage) {
                            chooseShareProductAdapter.loadMoreEnd(true);
                        } else {
                            chooseShareProductAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The shop arrives as a JSON string in the "vshop" extra; its id unlocks both
                    // browse buttons.
                    VshopEntity vshopEntity = gson.fromJson(data.getExtras().getString("vshop"), VshopEntity.class);
                    vshopId = vshopEntity.getId();
                    String shopName = vshopEntity.getName();
                    tv_vshop.setText("店铺：" + shopName);
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    SupplierEntity supplierEntity = gson.fromJson(data.getExtras().getString("supplier"), SupplierEntity.class);
                    // The supplier arrives as a JSON string in the "supplier" extra, and choosing
                    // one immediately starts the permission check.
                    supplierId = supplierEntity.getId();
                    checkChooseProductPermission();
                }
                break;
        }
    }

    /**
     * Clears the visible list at once, so the old products do not stay on screen while the check
     * runs. Then it asks whether the chosen supplier's products may be taken, and a failed check
     * shows the server message instead of loading.
     */
    private void checkChooseProductPermission() {
        if (chooseShareProductAdapter.getData() != null){
            chooseShareProductAdapter.getData().clear();
            chooseShareProductAdapter.notifyDataSetChanged();
        }

        String url = Config.baseURL + "/api/shareProduct/checkPermission";
        FormBody formBody = new FormBody.Builder()
                .add("supplierId", supplierId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                Map<String, String> msg = gson.fromJson(responseData, Map.class);
                int result = Integer.parseInt(msg.get("result"));

                if (result == 0) {
                    // Called from the OkHttp thread; getProduct only enqueues another request, and
                    // its UI update is posted to the main thread.
                    getProduct(2);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext, msg.get("msg"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the name, phone and WeChat id for an account and shows them in a dialog. A network
     * failure shows nothing.
     */
    private void getVshopProductAccountInfo(Long accountId) {
        String url = Config.baseURL + "/api/account/getInfo";
        FormBody formBody = new FormBody.Builder()
                .add("accountId", accountId.toString())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                Map<String, String> map = gson.fromJson(responseData, Map.class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is skipped when DlgWgt.isGone reports true for this context.
                        if (DlgWgt.isGone(mContext)) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_account_info, null);
                        TextView tv_name = view.findViewById(R.id.tv_shop_name);
                        tv_name.setText("账户名称：" + map.get("name"));
                        TextView tv_phone = view.findViewById(R.id.tv_shop_phone);
                        tv_phone.setText("联系电话：" + map.get("phone"));
                        // Making the text selectable lets the user copy the phone number; the
                        // WeChat line below does the same.
                        tv_phone.setTextIsSelectable(true);
                        TextView tv_wechat = view.findViewById(R.id.tv_shop_wechat);
                        // TextUtils.isEmpty treats a missing key the same as an empty value, so
                        // both show the placeholder text instead.
                        tv_wechat.setText("微信：" + (TextUtils.isEmpty(map.get("wechat")) ? "没有" : map.get("wechat")));
                        tv_wechat.setTextIsSelectable(true);

                        builder.setView(view);
                        builder.setTitle("联系信息");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.show();
                    }
                });

            }
        });
    }

    /**
     * Fills the drawer list from the cached categories; no click handling is attached here.
     */
    private void initCategoryRV() {
        ShareProductCategoryAdapter shareProductCategoryAdapter = new ShareProductCategoryAdapter(shareProductCategoryEntities);
        rv_category.setAdapter(shareProductCategoryAdapter);
        rv_category.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
    }

}
