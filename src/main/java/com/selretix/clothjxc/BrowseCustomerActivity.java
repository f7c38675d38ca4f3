/*
 * Lists customers from the server in a RecyclerView, with a toolbar search, a create action and a
 * camera scan that adds a customer from a scanned account id. Each time the screen resumes it
 * calls getData("empty"), which fetches the first browse page, builds a new BrowseCustomerAdapter
 * and wires its row buttons and load-more listener. loadMore then appends later pages, using
 * paging fields that getData and loadMore both read and write. Submitted searches also go through
 * getData, but to a query endpoint whose results have no paging. OkHttp callbacks arrive off the
 * main thread, so every adapter change is posted through runOnUiThread.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Context;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CustomerEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.customer.BrowseCustomerAdapter;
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

public class BrowseCustomerActivity extends AppCompatActivity {

    private static final String TAG = "BrowseSupplierActivity";

    MaterialToolbar mtb;
    RecyclerView recyclerView;
    BrowseCustomerAdapter browseCustomerAdapter;

    /**
     * Row mode handed to each new adapter. It starts at 0, and getType sets it to 1 only when
     * activity_id is 911.
     */
    int type = 0;

    Context mContext = this;
    /**
     * Gson with a Timestamp adapter and the "yyyy-MM-dd HH:mm:ss.SSS" date format. It parses the
     * delete and scan replies and serialises the customer passed to PointAdjustActivity; the other
     * JSON in this class goes through a plain Gson.
     */
    Gson gson_out;

    SearchView searchView;

    /**
     * Paging state copied from each browse reply: totalPages, pageable.pageNumber, and the "last"
     * flag. isLoadMore and isLastPage are always written together as opposites of that flag.
     */
    int totalPage = 0;
    /**
     * Incremented before loadMore sends it as pageNum, reduced by one again if that request fails,
     * and overwritten with the server's page number when it succeeds.
     */
    int currentNumber = 0;
    boolean isLoadMore = true;
    boolean isLastPage = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_customer);
        // The layout's MaterialToolbar provides the navigation and menu, so the default action bar
        // is hidden.
        getSupportActionBar().hide();
        gson_out = new GsonBuilder()
                .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                .create();

        mtb = findViewById(R.id.mtb);
        // The search menu must be inflated before the lookup of R.id.search below; otherwise
        // findItem finds no item and the SearchView setup has nothing to work on.
        mtb.inflateMenu(R.menu.search);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        MenuItem item = mtb.getMenu().findItem(R.id.search);

        mtb.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Create opens CreateCustomerActivity in new-customer mode, and the list reloads
                // in onResume when that screen closes. Scan starts at once if the camera is
                // already allowed. Otherwise it asks for the permission with request code 100, and
                // when Config.isHuawei is set it first shows a dialog that explains why.
                switch (menuItem.getItemId()) {
                    case R.id.create:
                        Intent intent = new Intent(mContext, CreateCustomerActivity.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("is_new_create", true);
                        intent.putExtras(extras);
                        startActivity(intent);
                        break;
                    case R.id.scan:
                        if (checkCameraPermission()) {
                            start_scan();
                        } else {
                            if (Config.isHuawei) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("申请相机权限");
                                builder.setMessage("申请相机权限用户扫码和对商品进行拍照");
                                builder.setPositiveButton("申请", (dialog, which) -> requestPermissions(new String[]{Manifest.permission.CAMERA}, 100));
                                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                                builder.show();
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        }
                        break;


                }
                // Returning false marks the click as not consumed; the actions above have already
                // run by then.
                return false;
            }
        });
        // The SearchView is the search item's action view. Its hint asks for a name or a phone
        // number.
        searchView = (SearchView) item.getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("名字或手机号");


        // getType has to run here, before any getData reply builds an adapter, because the adapter
        // reads type when it is constructed. initRV likewise sets recyclerView before onResume
        // triggers the first load.
        getType();

        initRV();
        initSearchView();
    }

    /**
     * Reads activity_id from the launching intent's extras. A value of 91 gives type 0 and 911
     * gives type 1; any other value leaves type at its current value, which is 0 on the first
     * call.
     */
    private void getType() {
        Bundle bundle = this.getIntent().getExtras();
        int activity_id = bundle.getInt("activity_id", 0);
        Log.d(TAG, "getType: " + activity_id);

        switch (activity_id) {
            case 91:
                type = 0;
                break;

            case 911:
                type = 1;
                break;

        }
    }

    private void initRV() {
        recyclerView = findViewById(R.id.rv_customer);
    }

    /**
     * Submitting a query passes the text to getData, while typing alone sends nothing. Closing the
     * search view reloads the full first page through the "empty" value.
     */
    private void initSearchView() {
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
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getData("empty");
                return false;
            }
        });


    }

    /**
     * The string "empty" selects the browse endpoint with an empty form, which returns a paged
     * object. Any other string is posted as "query" to the query endpoint, which is expected to
     * return a bare JSON array. Each reply replaces the adapter, so pages appended earlier are
     * dropped. A search for the literal word "empty" also takes the browse path.
     */
    void getData(String query) {

        String url;
        FormBody requestBody;

        if (query.equals("empty")) {
            url = Config.baseURL + "/api/customer/browse";
            requestBody = new FormBody.Builder()
                    .build();
        } else {

            url = Config.baseURL + "/api/customer/query";
            requestBody = new FormBody.Builder()
                    .add("query", query)
                    .build();
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads the whole body in one call, and the body can be read only once,
                // so the text is kept in a local for both logging and parsing.
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: " + responseBody);
                Gson gson = new Gson();

                List<CustomerEntity> browseCustomerDataSet;

                // A browse reply carries the customers in "content", plus pageable.pageNumber,
                // totalPages and last. For example, a reply with last=false sets isLoadMore to
                // true and isLastPage to false, so scrolling to the bottom triggers loadMore.
                if (query.equals("empty")) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = (JsonObject) jsonParser.parse(responseBody);
                    JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                    browseCustomerDataSet = gson.fromJson(jsonArray.toString(), new TypeToken<List<CustomerEntity>>() {
                    }.getType());
                    Log.d(TAG, "onResponse: " + browseCustomerDataSet);


                    JsonObject jsonObjectPageable = jsonObject.getAsJsonObject("pageable");
                    totalPage = jsonObject.get("totalPages").getAsInt();
                    currentNumber = jsonObjectPageable.get("pageNumber").getAsInt();
                    isLoadMore = !jsonObject.get("last").getAsBoolean();
                    isLastPage = jsonObject.get("last").getAsBoolean();


                } else {
                    // A query reply is a top-level JSON array of customers and carries no paging
                    // fields.
                    browseCustomerDataSet = gson.fromJson(responseBody.toString(), new TypeToken<List<CustomerEntity>>() {
                    }.getType());

                }

                browseCustomerAdapter = new BrowseCustomerAdapter(browseCustomerDataSet, type);
                browseCustomerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                        // position is the adapter index at the moment of the click. The entity is
                        // read from the adapter's current data, so rows already removed through
                        // delete are taken into account.
                        CustomerEntity customerEntity = (CustomerEntity) adapter.getData().get(position);
                        Log.d(TAG, "onItemChildClick: " + customerEntity);
                        switch (view.getId()) {
                            // Sends the chosen customer back to the caller as JSON under
                            // "customer" with RESULT_OK, then closes this screen.
                            case R.id.btn_choose: {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("customer", gson.toJson(customerEntity));
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                            break;

                            // Opens CreateCustomerActivity in edit mode with the row's customer;
                            // the list reloads in onResume when it returns.
                            case R.id.btn_modify: {
                                Intent intent = new Intent(mContext, CreateCustomerActivity.class);
                                CustomerEntity entity = browseCustomerAdapter.getData().get(position);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_new_create", false);
                                bundle.putString("customer", gson.toJson(entity));
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                            break;

                            case R.id.btn_browse_stock: {
                                Intent intent = new Intent(mContext, BrowseCustomerStockActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("customer", gson.toJson(customerEntity));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;

                            // The row is removed only after the server confirms the deletion, in
                            // deleteCustomer.
                            case R.id.btn_delete: {
                                deleteCustomer(customerEntity.getId(), position);
                            }
                            break;

                            // ACTION_DIAL opens the dialer with the number filled in but places no
                            // call, so no call permission is needed.
                            case R.id.tv_customer_phone_number: {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + ((CustomerEntity) adapter.getData().get(position)).getPhone()));
                                mContext.startActivity(intent);
                            }
                            break;

                            // This case and tv_coupon both open PointAdjustActivity with the
                            // customer serialised by gson_out. The "type" extra, 1 here and 2 for
                            // coupons, tells that screen which record to show.
                            case R.id.tv_purchase_money: {
                                Log.d(TAG, "onItemChildClick: 浏览客户积分变动记录");
                                Intent intent = new Intent(BrowseCustomerActivity.this, PointAdjustActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("customer", gson_out.toJson(browseCustomerAdapter.getData().get(position)));
                                bundle.putInt("type", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;
                            case R.id.tv_coupon: {
                                Log.d(TAG, "onItemChildClick: 浏览客户优惠积分变动记录");
                                Intent intent = new Intent(BrowseCustomerActivity.this, PointAdjustActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("customer", gson_out.toJson(browseCustomerAdapter.getData().get(position)));
                                bundle.putInt("type", 2);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                            break;

                        }
                    }
                });

                // When the adapter reaches the end of the list it advances the page counter and
                // fetches that page. The listener is bound to recyclerView so the adapter can
                // watch its scrolling.
                browseCustomerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentNumber++;
                        loadMore();
                    }
                }, recyclerView);
                // Search results have no paging information, so load-more is turned off for them.
                if (!query.equals("empty")) {
                    browseCustomerAdapter.setEnableLoadMore(false);
                }


                // Adapter and view changes must run on the main thread, while OkHttp callbacks
                // arrive on a background thread. The divider is added on the first refresh only.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(browseCustomerAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                                LinearLayoutManager.VERTICAL, false));
                        if (recyclerView.getItemDecorationCount() == 0) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(),
                                    DividerItemDecoration.VERTICAL));
                        }

                    }
                });


            }
        });
    }

    /**
     * Posts customerId to the delete endpoint. The reply's "result" decides what happens on the
     * main thread: 0 removes the row at the clicked position, and any other value shows a failure
     * alert.
     */
    private void deleteCustomer(Long customerId, int position) {
        String url = Config.baseURL + "/api/customer/delete";
        FormBody requestBody = new FormBody.Builder()
                .add("customerId", "" + customerId.toString())
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                Map map = gson_out.fromJson(responseBody, Map.class);
                // Parsing into a raw Map keeps JSON strings as String, and the cast below needs
                // "result" to arrive as a JSON string. For example, "result":"0" is parsed to 0.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            browseCustomerAdapter.remove(position);
                        } else {
                            DlgWgt.showDialogAlert(mContext, "删除用户失败！");
                        }
                    }
                });

                Log.d(TAG, "onResponse: " + responseBody);
            }
        });


    }

    /**
     * Posts pageNum=currentNumber to the browse endpoint and appends the returned page. For
     * example, after a first page reporting pageNumber 0, a scroll sets currentNumber to 1 and
     * requests page 1. If that request fails, onFailure puts the counter back to 0 and calls
     * loadMoreFail, so the same page is asked for again on the next attempt.
     */
    void loadMore() {
        Log.d(TAG, "loadMore: ");
        String url = Config.baseURL + "/api/customer/browse";

        FormBody requestBody = new FormBody.Builder()
                .add("pageNum", "" + currentNumber)
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d(TAG, "loadMore onFailure: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentNumber--;
                        browseCustomerAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                Log.d(TAG, "onResponse: " + responseBody);
                Gson gson = new Gson();
                JsonParser jsonParser = new JsonParser();

                JsonObject jsonObject = (JsonObject) jsonParser.parse(responseBody);
                JsonArray jsonArray = jsonObject.getAsJsonArray("content");
                totalPage = jsonObject.get("totalPages").getAsInt();

                JsonObject jsonObjectPageable = jsonObject.getAsJsonObject("pageable");
                // Takes the page number the server actually returned, so the next increment starts
                // from there.
                currentNumber = jsonObjectPageable.get("pageNumber").getAsInt();
                isLoadMore = !jsonObject.get("last").getAsBoolean();
                isLastPage = jsonObject.get("last").getAsBoolean();


                List<CustomerEntity> customers = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<CustomerEntity>>() {
                        }.getType());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches append the page in the same way; isLoadMore is cleared
                        // only on the first branch.
                        if (isLoadMore) {
                            isLoadMore = false;
                            browseCustomerAdapter.addData(customers);
                        } else {
                            browseCustomerAdapter.addData(customers);
                        }

                        // On the last page, loadMoreEnd stops further load-more requests.
                        // Otherwise loadMoreComplete lets the next scroll to the bottom trigger
                        // another load.
                        if (isLastPage) {
                            browseCustomerAdapter.loadMoreEnd(true);
                        } else {
                            browseCustomerAdapter.loadMoreComplete();

                        }
                    }
                });
            }
        });


    }

    /**
     * Runtime permission checks exist only from Android 6.0 (M). On older versions the camera
     * permission is granted at install, so the method returns true.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * Starts ScanCodeActivity with style 1002 and the scan sound turned off. The scanned text
     * comes back through onActivityResult.
     */
    private void start_scan() {
        //构建者模式
        ScanCodeConfig config = ScanCodeConfig.create(this)
                .setStyle(1002)
                .setPlayAudio(false)
                .buidler();
        config.start(ScanCodeActivity.class);
    }

    /**
     * Runs after onCreate and again whenever this screen returns to the foreground, for example
     * after creating or editing a customer. Each call resets the adapter and the paging state to
     * the first page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData("empty");
    }


    /**
     * For request code 100, each returned CAMERA entry either starts the scanner when granted or
     * shows an alert when denied. Empty arrays, as when the request is cancelled, do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA) &&
                        grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    start_scan();
                }
                if (permissions[i].equals(Manifest.permission.CAMERA) &&
                        grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    DlgWgt.showDialogAlert(this, "扫描功能由于缺少权限无法使用！");

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16 with RESULT_OK is handled. The scanned text under "code" is posted
        // as the account id through the V2 endpoint.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            if (data!=null){
                Bundle bundle=data.getExtras();
                if (bundle!=null){
                    addCustomerByScanV2(bundle.getString("code"));
                }
            }

        }

    }

    /**
     * Posts accountId to createByScan. When result is 0, the reply holds the new customer as a
     * JSON string under "customer"; it is parsed with gson_out and inserted at the top of the
     * list. The server's "msg" is shown whether or not the call succeeded.
     */
    private void addCustomerByScan(String accountId) {
        String url = Config.baseURL + "/api/customer/createByScan";

        FormBody requestBody = new FormBody.Builder()
                .add("accountId", accountId)
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                Map map = gson_out.fromJson(responseBody, Map.class);
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            CustomerEntity customer = gson_out.fromJson((String) map.get("customer"), CustomerEntity.class);
                            browseCustomerAdapter.addData(0, customer);
                            browseCustomerAdapter.notifyItemInserted(0);
                        }
                        DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                    }
                });


            }
        });
    }

    /**
     * Posts accountId to createByScanV2. When result is 0 it reloads the first browse page instead
     * of inserting the customer locally, so the list follows the server's order. The "msg" dialog
     * is shown in either case.
     */
    private void addCustomerByScanV2(String accountId) {
        String url = Config.baseURL + "/api/customer/createByScanV2";

        FormBody requestBody = new FormBody.Builder()
                .add("accountId", accountId)
                .build();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseBody = response.body().string();
                Map map = gson_out.fromJson(responseBody, Map.class);
                // As in deleteCustomer, "result" must be a JSON string, since it is cast to String
                // before it is parsed.
                int result = Integer.parseInt((String) map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            getData("empty");
                        }
                        DlgWgt.showDialogAlert(mContext, (String) map.get("msg"));
                    }
                });


            }
        });

    }
}
