/*
 * Shows one shared-product order, passed in the intent as JSON, and lets the user mark it as
 * handled. onCreate parses the order first, because findAllView reads its status to decide whether
 * the handle button appears. getOrderInfo then posts the order id and, on the UI thread, fills the
 * customer fields, the totals and a product list parsed from a nested JSON string. handleOrder
 * asks for confirmation before posting the modify request with type 2 and showing the server's
 * message.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShareProductOrderEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.mytool.TypeChange;
import com.selretix.clothjxc.retail.ProductRetail;
import com.selretix.clothjxc.retail.ProductRetailAdapter;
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
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShareProductOrderActivity extends AppCompatActivity {
    private static final String TAG = "ShareProductOrderActivi";
    TextView tv_customer_name,tv_customer_phone,tv_order_info;
    RecyclerView rv_sale_detail;
    Button btn_cancel,btn_handle;
    /**
     * Parsed from the "shareProductOrder" extra in onCreate. findAllView, getOrderInfo and
     * handleOrder all read it.
     */
    ShareProductOrderEntity shareProductOrderEntity;
    Gson gson = new Gson();
    /**
     * Kept so the anonymous callbacks can build the adapter, layout manager, dialogs and toasts
     * with the activity as context.
     */
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_product_order);
        Bundle bundle = getIntent().getExtras();
        // Parsing must come before findAllView and getOrderInfo, which both dereference this
        // entity.
        shareProductOrderEntity = gson.fromJson(bundle.getString("shareProductOrder"),ShareProductOrderEntity.class);
        Log.d(TAG, "onCreate: "+shareProductOrderEntity);
        mContext = this;
        initMtb();
        findAllView();
        getOrderInfo();
    }

    private void findAllView() {
        tv_customer_name = (TextView)findViewById(R.id.tv_customer_name);
        tv_customer_phone = (TextView)findViewById(R.id.tv_customer_phone);
        tv_order_info = (TextView)findViewById(R.id.tv_order_info);
        rv_sale_detail = (RecyclerView)findViewById(R.id.rv_product_info);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_handle = (Button)findViewById(R.id.btn_handle);

        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Status 2 is the same value handleOrder sends as "type", so an order already marked
        // handled shows no handle button. Any other status leaves it visible.
        if(shareProductOrderEntity.getStatus()==2){                 //已经处理，隐藏按钮
            btn_handle.setEnabled(false);
            btn_handle.setVisibility(View.GONE);
        }

        btn_handle = (Button)findViewById(R.id.btn_handle);
        btn_handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOrder();
            }
        });
    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar materialToolbar = (MaterialToolbar)findViewById(R.id.mtb);
        materialToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getOrderInfo() {
        String url = Config.baseURL + "/api/shareProductOrder/orderDetail";
        RequestBody body = new FormBody.Builder()
                .add("shareProductOrderId", Long.toString(shareProductOrderEntity.getId()))
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Log.d(TAG, "onResponse: "+responseText);
                Map map = gson.fromJson(responseText,Map.class);
                // The parsed map is captured by the Runnable so that every view update happens on
                // the UI thread, not on OkHttp's worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String customerName = (String)map.get("customerName");
                        String customerPhone = (String)map.get("customerPhone");
                        tv_customer_name.setText(customerName);
                        tv_customer_phone.setText(customerPhone);
                        // The totals come from the intent entity, not from the response. For
                        // example, saleAmount 3 gives "3件  " followed by the money text from
                        // TypeChange.DecimalToString and "元".
                        String statistics = shareProductOrderEntity.getSaleAmount()+"件  "
                                +TypeChange.DecimalToString(shareProductOrderEntity.getSaleMoney())+"元";
                        tv_order_info.setText(statistics);
                        // productRetails is itself a JSON string inside the response, so it is
                        // parsed a second time. The TypeToken keeps the ArrayList<ProductRetail>
                        // element type, which a plain class literal would lose.
                        List<ProductRetail> mList = gson.fromJson((String) map.get("productRetails"), new TypeToken<ArrayList<ProductRetail>>() {
                        }.getType());
                        ProductRetailAdapter productRetailAdapter = new ProductRetailAdapter(R.layout.item_product_retail, mList,4,mContext);
                        rv_sale_detail.setAdapter(productRetailAdapter);
                        // A new adapter and layout manager are attached on each response, which
                        // replaces any earlier list contents.
                        rv_sale_detail.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,
                                false));
                    }
                });
            }
        });
    }

    private void handleOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("处理共享商品订单");
        // The message tells the user that handling only marks the order, and that a retail order
        // must be created separately.
        builder.setMessage("处理共享订单只是对订单进行标注，请自行创建零售订单。");
        builder.setPositiveButton("已处理", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = Config.baseURL + "/api/shareProductOrder/orderModify";
                RequestBody body = new FormBody.Builder()
                        .add("shareProductOrderId",shareProductOrderEntity.getId().toString())
                        .add("type","2")
                        .build();

                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("jwtToken", MySharePreference.getToken())
                        .build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the confirmation dialog is closed and a short toast
                        // is shown, again from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(mContext,"网络错误，请检查网络！",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        Log.d(TAG, "onResponse: "+responseText);
                        Map map = gson.fromJson(responseText,Map.class);
                        Integer.parseInt((String) map.get("result"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // The server's msg text is shown after the dialog closes. The
                                // local entity's status is not changed here.
                                DlgWgt.showDialogAlert(mContext,(String) map.get("msg"));
                            }
                        });
                    }
                });
            }
        });
        // Cancelling only closes the dialog, and no request is sent.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
