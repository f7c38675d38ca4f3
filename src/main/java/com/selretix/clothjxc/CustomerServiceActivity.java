/*
 * Shows a list of customer service phone numbers fetched from the server and lets the user open
 * the dialer for one of them. onCreate hides the action bar, wires the toolbar back button, builds
 * the list with an empty adapter, then calls getData. getData posts an empty form with the stored
 * token in the jwtToken header; the reply's "customerServices" entry is parsed into
 * CustomerService objects and handed to the adapter on the UI thread. A tap on a row's btn_call
 * reads that row's phone and opens the dialer.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.CustomerService;
import com.selretix.clothjxc.firstpage.CustomerServiceAdapter;
import com.selretix.clothjxc.utils.MySharePreference;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CustomerServiceActivity extends AppCompatActivity {

    private static final String TAG = "CustomerServiceActivity";

    Context context;
    RecyclerView rv_customer_service;
    CustomerServiceAdapter customerServiceAdapter;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        context = this;
        gson = new Gson();

        getSupportActionBar().hide();
        MaterialToolbar mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initRV();
        getData();
    }

    private void initRV() {
        rv_customer_service = (RecyclerView) findViewById(R.id.rv_customer_service);
        // Starts with no data; rows appear only after getData's reply calls setNewData.
        customerServiceAdapter = new CustomerServiceAdapter(R.layout.item_customer_service,null);
        rv_customer_service.setAdapter(customerServiceAdapter);
        rv_customer_service.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        customerServiceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()){
                    case R.id.btn_call:
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The position indexes the adapter's current list, which is the one last
                        // set by setNewData.
                        CustomerService customerService = (CustomerService) adapter.getData().get(position);
                        intent.setData(Uri.parse("tel:" + customerService.getPhone()));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void getData() {
        String url = Config.baseURL + "/api/customerService/getServicePhone";
        RequestBody requestBody = new FormBody.Builder()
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
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                String responseBody = response.body().string();
                Map map = gson.fromJson(responseBody,Map.class);
                Log.d(TAG, "onResponse: " + responseBody);
                // "customerServices" is itself a JSON string inside the reply, so it is cast to
                // String and parsed a second time into the typed list.
                ArrayList<CustomerService> customerServices = gson.fromJson(
                        (String)map.get("customerServices"),
                        new TypeToken<ArrayList<CustomerService>>(){}.getType()
                );


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces the whole list, so a repeated fetch shows the new
                        // rows rather than adding to the old ones.
                        customerServiceAdapter.setNewData(customerServices);
                        customerServiceAdapter.notifyDataSetChanged();
                    }
                });


            }
        });


    }

}
