/*
 * Shows the detail lines of one stock-check order and lets the user count goods by typing or
 * scanning barcodes, then uploads those counts to the server. onCreate parses the order from the
 * "browseCheckOrder" intent extra and fills the header texts. It then requests the order's detail
 * rows, whose callback fills the list adapter. Every count change updates three things together:
 * the row's check_amount in browseCheckDetails, the running total in check_amount shown by
 * tv_check_amount, and the per-barcode deltas in check_data_new, which are what save and finish
 * send. A barcode missing from the rows can be added through the server first. Save (type 1)
 * reloads the rows from the reply, while finish (type 2) posts an EventBus message and opens the
 * order list.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.CheckDetailEntity;
import com.selretix.clothjxc.bean.CheckOrderEntity;
import com.selretix.clothjxc.bean.MyMessage;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.DateTimeUtil;
import com.selretix.clothjxc.stockCheck.BrowseCheckDetail;
import com.selretix.clothjxc.stockCheck.BrowseCheckDetailAdapter;
import com.selretix.clothjxc.stockCheck.BrowseCheckOrder;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;
import com.yxing.ScanCodeActivity;
import com.yxing.ScanCodeConfig;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CheckOrderDetailActivity extends AppCompatActivity {
    private static final String TAG = "CheckOrderDetailActiv";
    Context mContext;
    TextView tv_check_category;
    TextView tv_create_time;
    TextView tv_shop_name;
    TextView tv_total_amount;
    TextView tv_check_info;
    TextView tv_check_amount;

    RecyclerView rv_check_detail;
    BrowseCheckDetailAdapter browseCheckDetailAdapter;

    CheckOrderEntity checkOrderEntity;
    BrowseCheckOrder browseCheckOrder;


    /**
     * Rows on screen. getData replaces this reference with the parsed server list and hands that
     * same list to the adapter, and checkBarCode searches it by barcode.
     */
    ArrayList<BrowseCheckDetail> browseCheckDetails;
    /**
     * Counts not yet uploaded, with at most one entry per barcode when added through the count
     * paths, each holding the amount counted since the last successful upload. It is cleared only
     * when an upload returns result 0, and cancel() asks for confirmation while it is non-empty.
     */
    ArrayList<CheckDetailEntity> check_data_new;

    /**
     * Plain Gson used for every request body and every response parse in this class.
     */
    Gson gson = new Gson();
    Gson mygson = new GsonBuilder().
            registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).
            setDateFormat("yyyy-MM-dd HH:mm:ss").
            create();

    /**
     * Running total of counted pieces. getData adds each fetched row's check_amount, and every
     * manual, scanned or added count adds its amount, so a total of 5 plus an entered 3 shows 8.
     */
    int check_amount = 0;

    MaterialButton mb_input;
    MaterialButton mb_scan;
    Button btn_cancel;
    Button btn_save;
    Button btn_finish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_detail);

        mContext = this;
        browseCheckDetails = new ArrayList<>();
        check_data_new = new ArrayList<>();


        // getType must run before initTV, getData and setBtnDisable, since all of them read
        // checkOrderEntity, and initBtn must run before setBtnDisable because that method reads
        // the buttons it finds.
        initMtb();
        getType();
        initTV();
        initBtn();
        // getData is enqueued before initRV creates the adapter. Its UI work is posted through
        // runOnUiThread from a background thread, so it runs only after onCreate returns and the
        // adapter exists.
        getData();
        initRV();
        setBtnDisable();
    }

    /**
     * When the order status is 3, hides both count buttons, the info text, save and finish, and
     * relabels cancel as "确定". With no way to count, check_data_new stays empty, so cancel() just
     * finishes.
     */
    private void setBtnDisable() {
        if (checkOrderEntity.getStatus() == 3){
            mb_input.setEnabled(false);
            mb_input.setVisibility(View.GONE);
            mb_scan.setEnabled(false);
            mb_scan.setVisibility(View.GONE);
            tv_check_info.setVisibility(View.GONE);

            btn_save.setEnabled(false);
            btn_save.setVisibility(View.GONE);
            btn_finish.setEnabled(false);
            btn_finish.setVisibility(View.GONE);
            btn_cancel.setText("确定");
        }
    }

    private void initRV() {

        // Header labels come from the "color" and "size" keys of the stored attribute map.
        Map<String, String> map = MySharePreference.getAttr();

        rv_check_detail = findViewById(R.id.rv_check_list);
        browseCheckDetailAdapter = new BrowseCheckDetailAdapter(null, mContext);
        rv_check_detail.setAdapter(browseCheckDetailAdapter);
        rv_check_detail.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        @SuppressLint("InflateParams") View header = LayoutInflater.from(mContext).inflate(R.layout.item_check_order_detail, null);

        ((TextView)header.findViewById(R.id.tv_color)).setText(map.get("color"));
        ((TextView)header.findViewById(R.id.tv_size)).setText(map.get("size"));

        // Adding this header shifts every adapter position down by one relative to the data index,
        // which changeCheckAmount and checkBarCode account for when notifying changes.
        browseCheckDetailAdapter.addHeaderView(header);
        browseCheckDetailAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ArrayList<String> urls = ((BrowseCheckDetail) adapter.getData().get(position)).getPictures();
                browsePictures(urls);
            }
        });

        // Only a click on a row's tv_check_amount child opens the amount dialog, while a click
        // elsewhere on the row opens its pictures.
        browseCheckDetailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_check_amount){
                    changeCheckAmount(position);
                }
            }
        });


        rv_check_detail.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));


    }

    /**
     * Adds the entered number to the row's count instead of replacing it. For example, a row at 5
     * with 3 entered becomes 8, the total rises by 3, and the pending entry for that barcode grows
     * by 3 or is created with 3. An empty field changes nothing, and parseInt also accepts a value
     * such as -2, which lowers all three.
     */
    private void changeCheckAmount(final int position) {

        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams") View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_check_amount, null);
        TextInputEditText tie = v.findViewById(R.id.tie_check_amount);

        ad.setView(v);
        ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(tie.getText().toString())){
                    Log.d(TAG, "onClick: 修改数量"+ position);
                    BrowseCheckDetail browseCheckDetail = browseCheckDetailAdapter.getData().get(position);
                    browseCheckDetail.setCheck_amount(browseCheckDetail.getCheck_amount()+Integer.parseInt(tie.getText().toString()));
                    // Adapter positions include the header, so the header count is added to the
                    // data position before notifying the change.
                    int index = browseCheckDetailAdapter.getHeaderLayoutCount();
                    browseCheckDetailAdapter.notifyItemChanged(position + index);

                    check_amount += Integer.parseInt(tie.getText().toString());
                    tv_check_amount.setText("已盘点数量："+check_amount + "件");
                    boolean flag = false;
                    if (check_data_new != null && check_data_new.size() != 0){
                        for (CheckDetailEntity cd:check_data_new){
                            // Pending entries are matched by exact barcode equality, whereas
                            // checkBarCode matches rows without regard to case.
                            if (cd.getBarcode().equals(browseCheckDetail.getBarcode())){
                                flag = true;
                                cd.setCheckAmount(cd.getCheckAmount()+Integer.parseInt(tie.getText().toString()));
                                break;
                            }
                        }
                    }
                    if (!flag){
                        if (check_data_new == null) check_data_new = new ArrayList<>();
                        CheckDetailEntity temp = new CheckDetailEntity();
                        temp.setCheckAmount(Integer.parseInt(tie.getText().toString()));
                        temp.setBarcode(browseCheckDetail.getBarcode());
                        check_data_new.add(temp);
                    }

                }
            }
        });
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Returns with no action for a null or empty list; otherwise passes the URLs to
     * BrowsePictureActivity as one JSON string under "urls".
     */
    private void browsePictures(ArrayList<String> urls) {
        if (urls == null || urls.size() == 0)
            return;
        Intent intent = new Intent(mContext, BrowsePictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("urls", gson.toJson(urls));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getData() {

        // Posts the order id as a form field with the stored jwtToken header, and expects the
        // reply body to be a JSON array of detail rows.
        String url = Config.baseURL+"/api/checkDetail/getAllById";
        RequestBody requestBody = new FormBody.Builder()
                .add("checkOrderId", Long.toString(checkOrderEntity.getId()))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                browseCheckDetails = gson.fromJson(result, new TypeToken<ArrayList<BrowseCheckDetail>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        browseCheckDetailAdapter.setNewData(browseCheckDetails);
                        // The expected total sums each row's stock_amount, while the counted total
                        // adds each row's saved check_amount onto check_amount. For example, rows
                        // counted 2 and 3 add 5.
                        int total = 0;
                        for (BrowseCheckDetail bcd:browseCheckDetails){
                            total += bcd.getStock_amount();
                            check_amount += bcd.getCheck_amount();
                        }
                        tv_total_amount.setText("应盘点数量："+total+"件");
                        tv_check_amount.setText("已盘点数量："+check_amount+"件");
                    }
                });
            }
        });
    }

    private void initBtn() {
        mb_input = findViewById(R.id.mb_input);
        mb_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input();
            }
        });
        // With camera permission the scanner starts at once. Otherwise permission is requested
        // under code 100, and onRequestPermissionsResult starts the scan if it is granted.
        mb_scan = findViewById(R.id.mb_scan);
        mb_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 扫描
                if (checkCameraPermission()){
                    start_scan();
                }else {
                    // When Config.isHuawei is set, a dialog explaining the camera use is shown
                    // first, and the request is made only if the user taps "申请".
                    if (Config.isHuawei){
                        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                        ad.setTitle("申请相机权限");
                        ad.setMessage("申请相机权限用户扫码和对商品进行拍照");
                        ad.setPositiveButton("申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        });
                        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                    }else {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    }
                }
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        btn_finish = findViewById(R.id.btn_finish);
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCheckOrder();
            }
        });

    }

    private void finishCheckOrder() {

        uploadCheckData(2);
    }

    private void save() {

        uploadCheckData(1);
    }

    /**
     * Sends the pending deltas with a type of 1 for save or 2 for finish. A non-cancelable spinner
     * blocks the screen until a callback dismisses it. The order id and checkData are JSON-encoded
     * into form fields.
     */
    private void uploadCheckData(final int upload_type) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在上传数据");
        progressDialog.setCancelable(false);//点击不消失
        progressDialog.show();
        //  提交 盘点 数据
        String url = Config.baseURL + "/api/checkDetail/modify";
        RequestBody requestBody = new FormBody.Builder()
                .add("type", Integer.toString(upload_type))
                .add("checkOrderID", gson.toJson(checkOrderEntity.getId()))
                .add("checkData", gson.toJson(check_data_new))
                .build();
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().post(requestBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        DlgWgt.showDialogAlert(mContext, "上传失败，请检查网络后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs off the main thread. Only the error branch and the type 1
                // refresh post to runOnUiThread; onFailure dismisses the progress dialog and
                // shows an alert.
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                // The reply is parsed into a raw map. "result" must be a string that parses as an
                // integer, where 0 means success, and "msg" holds the error text otherwise.
                final Map<String, String> map = gson.fromJson(result, Map.class);
                if (Integer.parseInt(map.get("result")) == 0){
                    //清空 原来的 数据
                    check_data_new.clear();

                    progressDialog.dismiss();

                    if (upload_type == 1){ // 临时保存

                        // "data" is read as a string that itself holds a JSON array of the
                        // refreshed rows.
                        final ArrayList<BrowseCheckDetail> browseCheckDetails1 = gson.fromJson(map.get("data"), new TypeToken<ArrayList<BrowseCheckDetail>>(){}.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The list is refilled in place rather than reassigned, because
                                // the adapter keeps the list instance it received through
                                // setNewData in getData.
                                browseCheckDetails.clear();
                                browseCheckDetails.addAll(browseCheckDetails1);
                                browseCheckDetailAdapter.notifyDataSetChanged();
                            }
                        });
                    }else {
                        progressDialog.dismiss();
                        // 完成盘点，跳转到盘点单
                        EventBus.getDefault().post(new MyMessage(2));
                        Intent intent = new Intent(mContext, BrowseCheckOrderActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("activity_id", 434);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }

                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            DlgWgt.showDialogSave(CheckOrderDetailActivity.this, map.get("msg"), 2);
                        }
                    });

                }
            }
        });

    }

    // 取消 盘点单 详情
    private void cancel() {

        // Closes at once when nothing is pending; otherwise asks for confirmation through
        // DlgWgt.showDialogSave with the same code 2 used for upload errors.
        if (check_data_new == null || check_data_new.size() == 0)
            finish();
        else {
            DlgWgt.showDialogSave(this, "本次盘点商品没有上传，确认退出么？", 2);
        }
    }

    // 输入条码
    private void input() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.dialog_input_barcode, null);
        builder.setView(v);
        TextView title = v.findViewById(R.id.title);
        title.setText("请输入商品条码");
        TextView tvBarCode = v.findViewById(R.id.tv_bar_code);
        tvBarCode.setText("商品条码:");
        final EditText et_bar_code = v.findViewById(R.id.et_bar_code);
        // The AllCaps filter upper-cases letters as they are typed, and an empty field is ignored
        // when confirming.
        et_bar_code.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(et_bar_code.getText().toString())){
                checkBarCode(et_bar_code.getText().toString().toUpperCase());
                }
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

    private void getType() {
        // Requires the launching intent to carry extras with "browseCheckOrder" holding a
        // BrowseCheckOrder as JSON, and its embedded CheckOrderEntity becomes the order used by
        // every request here.
        String b = getIntent().getExtras().getString("browseCheckOrder");
        browseCheckOrder = gson.fromJson(b, BrowseCheckOrder.class);
        checkOrderEntity = browseCheckOrder.getCheckOrderEntity();
    }

    private void initTV() {
        tv_check_category = findViewById(R.id.tv_check_category);
        tv_create_time = findViewById(R.id.tv_create_time);
        tv_shop_name = findViewById(R.id.tv_shop_name);

        tv_shop_name.setText("盘点店铺："+browseCheckOrder.getShop_name());
        tv_create_time.setText("创建时间："+ DateTimeUtil.getStrTimeStampMinute(checkOrderEntity.getCreateTime()));
        tv_check_category.setText("盘点商品："+checkOrderEntity.getProductCategory().toString());
        tv_check_info = findViewById(R.id.tv_check_info);
        tv_check_amount = findViewById(R.id.tv_check_amount);
        tv_total_amount = findViewById(R.id.tv_total_amount);
    }

    private void initMtb() {
        // The default action bar is hidden because the layout's MaterialToolbar is used instead,
        // and its navigation icon closes the screen.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckOrderDetailActivity.this.finish();
            }
        });
    }


    private boolean checkCameraPermission(){
        // Runtime permissions exist only from API 23 (M). Below that, camera access is granted at
        // install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.CAMERA);
            return result == PackageManager.PERMISSION_GRANTED;
        }else {
            return true;
        }
    }

    private void start_scan(){
        // Launches ScanCodeActivity with audio off, and the scanned text returns through
        // onActivityResult.
        ScanCodeConfig.create(CheckOrderDetailActivity.this)
                .setStyle(1002) //背景的样式
                .setPlayAudio(false) //扫描后是否播放音效
                .buidler()
                .start(ScanCodeActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 16 and RESULT_OK are read. The "code" string extra is
        // handed to checkBarCode as a barcode.
        if (requestCode == 16){
            if (resultCode == Activity.RESULT_OK){
                if (data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        String code = bundle.getString("code");
                        checkBarCode(code);
                    }
                }
            }
        }
    }


    /**
     * Adds one piece to the first row whose barcode matches without regard to case. For example, a
     * row at 4 becomes 5, the total rises by 1, and the pending entry for that barcode rises by 1
     * or is created with 1. The break stops after the first match, so duplicate rows are never
     * both counted.
     */
    private void checkBarCode(String bar_code) {
        // 首先判断 盘点的条码是否 在 库存记录中出现 如果出现 则增加 盘点数量，同时记录条码，如果没有出现 则提示添加
        boolean flag = false;
        for (int i = 0; i < browseCheckDetails.size(); i++){
            if (browseCheckDetails.get(i).getBarcode().toUpperCase().equals(bar_code.toUpperCase())){
                flag = true;
                browseCheckDetails.get(i).setCheck_amount(browseCheckDetails.get(i).getCheck_amount()+1);
                // The +1 skips the single header view added in initRV.
                browseCheckDetailAdapter.notifyItemChanged(i+1);

                check_amount += 1;
                tv_check_amount.setText("已盘点数量："+check_amount+"件");

                boolean flag1 = false;
                if (check_data_new != null && check_data_new.size() != 0){
                    for (CheckDetailEntity cd:check_data_new){
                        if (cd.getBarcode().equals(bar_code)){
                            flag1 = true;
                            cd.setCheckAmount(cd.getCheckAmount()+1);
                            break;
                        }
                    }
                }
                if (!flag1){
                    CheckDetailEntity temp = new CheckDetailEntity();
                    temp.setCheckAmount(1);
                    temp.setBarcode(bar_code);
                    check_data_new.add(temp);
                }

                Log.d(TAG, "checkBarCode: "+check_data_new);

                break;
            }
        }


        // 退出 for 循环 且 未做任何操作
        if (!flag){
            // 弹窗 提示 是否 增加条码
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
                    ad.setTitle("增加盘点商品");
                    ad.setMessage("该商品数量为0或不在盘点类别中，是否将该商品增加到盘点单？");
                    ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.setPositiveButton("增加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //提交 添加商品 到 服务器
                            addProdouctToCheckOrder(bar_code);
                        }
                    });
                    ad.show();
                }
            });


        }
    }

    /**
     * Asks the server to add a barcode that matched no row, sending a single entry with a count of
     * 1, a stock amount of 0, the order id and the shop id. Nothing changes locally until the
     * server answers with result 0.
     */
    private void addProdouctToCheckOrder(final String bar_code) {

        final CheckDetailEntity temp = new CheckDetailEntity();
        temp.setCheckAmount(1);
        temp.setBarcode(bar_code);
        temp.setCheckOrderId(checkOrderEntity.getId());
        temp.setStockAmount(0);

        ArrayList<CheckDetailEntity> checkDetailEntities = new ArrayList<>();
        checkDetailEntities.add(temp);
        // 添加 显示 盘点商品 详情
        String url = Config.baseURL + "/api/checkDetail/addProduct";
        RequestBody requestBody = new FormBody.Builder()
                .add("type", Integer.toString(1))
                .add("checkOrderID", gson.toJson(checkOrderEntity.getId()))
                .add("checkData", gson.toJson(checkDetailEntities))
                .add("shopId", checkOrderEntity.getShopId().toString())
                .build();

        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).post(requestBody)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.d(TAG, "onResponse: "+result);
                final Map<String, String> map = gson.fromJson(result, Map.class);
                if (Integer.parseInt(map.get("result")) == 0){
                    // "checkDetailEntity" is read as a string holding the new row's JSON.
                    final BrowseCheckDetail browseCheckDetail = gson.fromJson(map.get("checkDetailEntity"), BrowseCheckDetail.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This inserts at data index 0, below the header, counting its first
                            // unit in the row, the header and the pending entry.
                            browseCheckDetail.setCheck_amount(1);
                            browseCheckDetailAdapter.addData(0, browseCheckDetail);
                            check_amount += 1;
                            tv_check_amount.setText("已盘点数量："+check_amount+"件");
                            // 把添加数据 传到 盘点 数据 处
                            CheckDetailEntity cde = new CheckDetailEntity();
                            cde.setCheckOrderId(checkOrderEntity.getId());
                            cde.setCheckAmount(1);
                            cde.setBarcode(bar_code);
                            cde.setStockAmount(browseCheckDetail.getStock_amount());
                            // The pending entry is appended without searching for a match, since
                            // this barcode had no row and so had no pending entry from the count
                            // paths.
                            check_data_new.add(cde);
                        }
                    });

                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DlgWgt.showDialogAlert(mContext, map.get("msg"));
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 100. For each CAMERA entry, a grant starts the scanner and a
        // denial shows an alert that scanning is unavailable.
        if (requestCode == 100){
            for (int i = 0; i < permissions.length; i++){
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] ==  PackageManager.PERMISSION_GRANTED){
                    start_scan();
                }
                if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] ==  PackageManager.PERMISSION_DENIED){
                    DlgWgt.showDialogAlert(mContext, "扫描功能由于缺少权限无法使用！");
                }
            }
        }
    }
}
