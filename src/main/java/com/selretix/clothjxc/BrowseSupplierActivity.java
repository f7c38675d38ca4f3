/*
 * Shows the user's suppliers in a RecyclerView loaded from the server, with search, page-by-page
 * loading, adding a supplier by scanning a code, and per-row actions to dial, edit, pick and
 * return, or view purchase orders. onResume calls getData("empty"), which posts to the browse
 * endpoint, builds a fresh adapter from the first page and attaches it on the UI thread; a
 * submitted search posts to the query endpoint instead and turns paging off. Scrolling to the end
 * calls loadMore, which appends the next page, and the paging fields it reads are written by the
 * OkHttp callbacks of both methods. A scan runs through the permission check, start_scan,
 * onActivityResult and addSupplierByScanV2, which reloads the list when the server reports
 * success.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.SupplierEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customer.BrowseSupplierAdapter;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BrowseSupplierActivity extends AppCompatActivity {
    private static final String TAG = "BrowseSupplierActivity";
    BrowseSupplierAdapter browseSupplierAdapter;
    MaterialToolbar mtb;
    SearchView searchView;
    RecyclerView recyclerView;
    /**
     * Set to 0 or 1 by getType from the launching intent and handed to every adapter built in
     * getData; any other activity_id leaves it at 0.
     */
    int type = 0;
    /**
     * currentNumber is the page counter sent as pageNum by loadMore; it is taken from
     * pageable.pageNumber in each browse response, raised before a load-more request and lowered
     * again if that request fails.
     */
    int totalPage = 0, currentNumber = 0;
    /**
     * Both flags start true and are overwritten from the response's "last" field on every browse
     * or load-more response, after which they always hold opposite values.
     */
    boolean isLoadMore = true;
    boolean isLastPage = true;

    /**
     * Shared Gson used to parse the first page and to serialize a supplier into the extras passed
     * to other screens.
     */
    Gson gson = MyGson.getGson();

    Context mContext = BrowseSupplierActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_supplier);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_browse_supplier);
        // Order matters: initMtb assigns searchView from the toolbar menu, so it must run before
        // initSearchView attaches listeners to it.
        initMtb();
        getType();
        initRV();
        initSearchView();
    }

    private void initMtb() {
        mtb = findViewById(R.id.mtb);
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Handles the scan and create items; the listener always returns false.
        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.scan:
                        if (checkCameraPermission()) {
                            start_scan();
                        } else if (Config.isHuawei) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("申请相机权限");
                            builder.setMessage("申请相机权限用户扫码和对商品进行拍照");
                            builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        }
                        break;
                    case R.id.create:

                        // is_new_create true opens the editor empty; the row's modify button opens
                        // the same screen with false and the supplier as JSON.
                        Intent intent = new Intent(mContext, CreateSupplierActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_new_create",true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                return false;
            }
        });
        // The search item exists only because R.menu.search was inflated above, so the inflate
        // must come first.
        searchView = (SearchView) mtb.getMenu().findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);//打开搜索按钮
        searchView.setQueryHint("名字或手机号");
    }



    /**
     * Below Android M camera permission is granted at install time, so the method returns true
     * without checking.
     */
    private boolean checkCameraPermission() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }

    private void start_scan() {
        ScanCodeConfig.create(this)
                .setStyle(1002) //设置扫码区域样式
                .setPlayAudio(false) //是否开启扫码成功后的音频播放
                .buidler()
                .start(ScanCodeActivity.class);
    }

    private void getType() {
        // 92 对应 type 0
        // 921 对应 type 1
        Bundle bundle = getIntent().getExtras();
        // A missing activity_id reads as 0, which matches neither case and keeps type at 0.
        int activity_id = bundle.getInt("activity_id",0);
        switch (activity_id) {
            case 92:
                type = 0;
                break;
            case 921:
                type = 1;
                break;
        }
    }

    private void initRV() {
        // Only the view is looked up here; its adapter, layout manager and divider are set when
        // getData's response arrives.
        recyclerView = findViewById(R.id.rv_customer);
    }

    private void initSearchView() {
        // Only a submitted query reaches the server; text changes are ignored, so the list is not
        // filtered while typing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                getData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Closing the search box reloads the first page of the full list.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getData("empty");
                return false;
            }
        });
    }

    /**
     * The literal "empty" selects browse mode: a POST with no fields to /browse, whose reply is a
     * page object holding content, totalPages, pageable.pageNumber and last. Any other string is
     * posted as "query" to /query, whose reply is parsed as a plain JSON array. Each call builds a
     * new adapter, so pages added earlier by loadMore are dropped.
     */
    void getData(String query) {

        String url;
        FormBody formBody;
        if (query.equals("empty")) {
            url = Config.baseURL + "/api/supplier/browse";
            formBody = new FormBody.Builder().build();
        } else {
            url = Config.baseURL + "/api/supplier/query";
            formBody = new FormBody.Builder()
                    .add("query", query)
                    .build();
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        // The token saved in shared preferences goes in the jwtToken header of every request this
        // activity makes.
        Request request = new Request.Builder().post(formBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败时回调
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功时回调
                final String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                if (!response.isSuccessful()) {
                    return;
                }
                List<SupplierEntity> customers = null;
                final List<SupplierEntity> supplierEntities;
                if (query.equals("empty")) {

                    JsonElement element = new JsonParser().parse(res);
                    // A browse reply that is not an object with a content array ends the callback
                    // and leaves the current list on screen.
                    if (!element.isJsonObject() || !element.getAsJsonObject().has("content")
                            || !element.getAsJsonObject().get("content").isJsonArray()) {
                        return;
                    }
                    JsonObject jsonObject = element.getAsJsonObject();
                    JsonArray jsonArray = jsonObject.getAsJsonArray("content");

                    customers = gson.fromJson(jsonArray.toString(), new TypeToken<List<SupplierEntity>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + customers);

                    JsonObject jsonObject1 = jsonObject.getAsJsonObject("pageable");
                    totalPage = jsonObject.get("totalPages").getAsInt();
                    currentNumber = jsonObject1.get("pageNumber").getAsInt();
                    // For example "last": false gives isLoadMore true and isLastPage false, so the
                    // adapter keeps asking for pages.
                    isLoadMore = !jsonObject.get("last").getAsBoolean();
                    isLastPage = jsonObject.get("last").getAsBoolean();
                    supplierEntities = customers;
                } else {
                    // Query results carry no paging data, so the paging fields keep the values
                    // from the last browse.
                    supplierEntities = gson.fromJson(res.toString(),
                            new TypeToken<List<SupplierEntity>>() {
                            }.getType());
                }

                // The adapter is built on the OkHttp thread but attached to the RecyclerView only
                // inside runOnUiThread below.
                browseSupplierAdapter = new BrowseSupplierAdapter(supplierEntities, type);
                browseSupplierAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes the adapter's current data, which includes any pages
                        // appended by loadMore.
                        SupplierEntity supplierEntity = (SupplierEntity) adapter.getData().get(position);
                        Bundle extras = new Bundle();
                        switch (view.getId()) {
                            case R.id.tv_supplier_phone_number:
                                Intent intent = new Intent();
                                // ACTION_DIAL opens the dialer with the number filled in without
                                // placing the call.
                                intent.setAction("android.intent.action.DIAL");
                                intent.setData(Uri.parse("tel:" + ((SupplierEntity) adapter.getData().get(position)).getPhone()));
                                mContext.startActivity(intent);


                                break;
                            case R.id.btn_modify:
                                intent = new Intent(mContext, CreateSupplierActivity.class);
                                extras.putBoolean("is_new_create",false);
                                extras.putString("supplier",gson.toJson(supplierEntity));
                                intent.putExtras(extras);
                                BrowseSupplierActivity.this.startActivity(intent);
                                break;
                            // Choosing a row returns that supplier as JSON under "supplier" with
                            // RESULT_OK to the screen that started this one, then closes.
                            case R.id.btn_choose:
                                intent = new Intent();
                                extras.putString("supplier",gson.toJson(browseSupplierAdapter.getData().get(position)));
                                intent.putExtras(extras);
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case R.id.btn_browse_record:
                                Log.d(TAG, "onItemChildClick: 浏览供货商购买记录");
                                Intent intent1 = new Intent(BrowseSupplierActivity.this,BrowsePurchaseOrderActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("activity_id",15);
                                // The id and name are read from the list this response was parsed
                                // into, not from the adapter's data.
                                bundle.putLong("supplier_id",supplierEntities.get(position).getId());
                                bundle.putString("supplier_name",supplierEntities.get(position).getName());
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                break;
                        }
                    }
                });
                browseSupplierAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        // The counter is raised before the request; for example after a first page
                        // with pageNumber 0, scrolling to the end posts pageNum=1.
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);
                BrowseSupplierActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseSupplierAdapter);
                        // Search results arrive as one unpaged list, so the load-more footer is
                        // switched off for them.
                        if (!query.equals("empty")) {
                            browseSupplierAdapter.setEnableLoadMore(false);
                        }
                        // The DividerItemDecoration is added on the first response only.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), RecyclerView.VERTICAL));
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the current page counter to /browse and appends the returned content to the existing
     * adapter, which must already have been built by a browse-mode getData.
     */
    void loadMore() {
        String url = Config.baseURL + "/api/supplier/browse";
        FormBody requestBody = new FormBody.Builder().add("pageNum", currentNumber + "").build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败时回调
                BrowseSupplierActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Restoring the counter means the next retry asks for the same page again,
                        // and loadMoreFail lets the adapter offer that retry.
                        currentNumber--;
                        browseSupplierAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功时回调
                final String res = response.body().string();
                Gson gson = new Gson();
                JsonObject jsonObject = (JsonObject) new JsonParser().parse(res);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");

                totalPage = jsonObject.get("totalPages").getAsInt();
                JsonObject jsonObject2 = jsonObject.getAsJsonObject("pageable");
                // The counter is replaced by the server's page number, so it follows the pages
                // actually returned.
                currentNumber = jsonObject2.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();
                final List<SupplierEntity> customers = gson.fromJson(jsonArray.toString(), new TypeToken<List<SupplierEntity>>() {
                }.getType());
                BrowseSupplierActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page; the first also clears isLoadMore.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseSupplierAdapter.addData(customers);
                        } else {
                            browseSupplierAdapter.addData(customers);
                        }
                        // On the last page loadMoreEnd stops further load-more calls; otherwise
                        // loadMoreComplete re-arms the listener for the next page.
                        if (isLastPage) {
                            browseSupplierAdapter.loadMoreEnd(true);
                        } else {
                            browseSupplierAdapter.loadMoreComplete();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after returning from the create, edit or purchase-order screens,
        // so the list always shows a fresh first page and any search result is replaced.
        getData("empty");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Each CAMERA entry is checked separately: granted starts the scanner, denied shows an
            // alert that scanning is unavailable.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    start_scan();
                }
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    DlgWgt.showDialogAlert(BrowseSupplierActivity.this, "扫描功能由于缺少权限无法使用！");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16：扫码结果
        if (requestCode == 16 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The scanned text under "code" is sent to the server as the accountId of the
                    // supplier to add.
                    String content = bundle.getString("code");
                    addSupplierByScanV2(content);

                }
            }
        }

    }

    /**
     * Posts the scanned accountId to /createByScan and reads the reply as a map with "result",
     * "msg" and, on success, "supplier".
     */
    private void addSupplierByScan(String content) {

        String url = Config.baseURL + "/api/supplier/createByScan";
        FormBody requestBody = new FormBody.Builder()
                .add("accountId", content)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                // This Gson registers TimestampTypeAdapter and a millisecond date format so
                // Timestamp fields inside the supplier JSON can be read.
                GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                final Gson gsonOut = gsonBuilder.create();
                final Map map = gsonOut.fromJson(s, Map.class);
                // "result" arrives as a JSON string, so it is cast to String before being parsed
                // as an int.
                final int result = Integer.parseInt((String) map.get("result"));

                BrowseSupplierActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // On result 0 the "supplier" value is itself a JSON string, parsed a
                            // second time into a SupplierEntity and put at the top of the list.
                            SupplierEntity newSupplierEntity = gsonOut.fromJson((String) map.get("supplier"), SupplierEntity.class);
                            browseSupplierAdapter.addData(0, newSupplierEntity);
                            browseSupplierAdapter.notifyItemInserted(0);
                        }
                        // The server's msg is shown whether or not the supplier was added.
                        DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                    }
                });

            }
        });

    }

    /**
     * Sends the same accountId form to /createByScanV2, but on result 0 reloads the first page
     * through getData instead of inserting the new row locally.
     */
    private void addSupplierByScanV2(String content) {
        String url = Config.baseURL+"/api/supplier/createByScanV2";
        FormBody requestBody = new FormBody.Builder()
                .add("accountId",content)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(requestBody).url(url).addHeader("jwtToken", MySharePreference.getToken()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求失败时回调
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //请求成功时回调
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Timestamp.class,new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                final Gson gsonOut = gsonBuilder.create();
                final Map map = gsonOut.fromJson(result,Map.class);
                final int resultInt = Integer.parseInt((String) map.get("result"));
                BrowseSupplierActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultInt == 0) {
                            getData("empty");
                        }
                        // The message is shown for every reply, so a failed add still tells the
                        // user why.
                        DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                    }
                });
            }
        });
    }
}
