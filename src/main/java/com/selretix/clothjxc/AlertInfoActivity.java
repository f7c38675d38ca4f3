/*
 * Lists the user's notices from the server, lets each one be marked read, and can open the
 * purchase order a notice points to. getData runs on each resume and stores the full list in
 * browseAlertInfos. showNotices then shows either that list or only the unread entries, depending
 * on the switch. Network replies come on OkHttp threads, so every change to the adapter is posted
 * back with runOnUiThread. Each request carries the stored JWT in a jwtToken header.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.NoticeEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AlertInfoAdapter;
import com.selretix.clothjxc.firstpage.BrowseAlertInfo;
import com.selretix.clothjxc.purchase.BrowsePurchaseOrder;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AlertInfoActivity extends AppCompatActivity {

    private static final String TAG = "AlertInfoActivity";

    MaterialToolbar mtb;
    Context context;
    RecyclerView rv_alert_info;
    SwitchMaterial switchMaterial;
    AlertInfoAdapter alertInfoAdapter;
    /**
     * Plain Gson parses the inner JSON strings embedded in the replies. myGson, which has the
     * Timestamp adapter and date format, parses the outer replies and serializes objects sent to
     * the server or passed on to other screens.
     */
    Gson gson = new Gson();
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    /**
     * Holds the full, unfiltered list from the last getData reply and is null until the first one
     * arrives. It is written on an OkHttp thread and read by showNotices on the UI thread.
     */
    ArrayList<BrowseAlertInfo> browseAlertInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_info);

        mtb = findViewById(R.id.mtb);

        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        getSupportActionBar().hide();
        findAllView();
        initRV();
        initSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the read states after returning from a detail screen.
        getData();
    }

    private void findAllView(){
        rv_alert_info = findViewById(R.id.rv_alert_info);
        switchMaterial = findViewById(R.id.unread_switch);
    }

    private void initRV(){
        // The adapter starts with no data, and showNotices fills it once getData returns.
        alertInfoAdapter = new AlertInfoAdapter(R.layout.item_alert_info, null, context);
        rv_alert_info.setAdapter(alertInfoAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rv_alert_info.setLayoutManager(linearLayoutManager);
        
        alertInfoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The position indexes the adapter's current data, which is the unread-only list
                // while the switch is on.
                BrowseAlertInfo browseAlertInfo00 = (BrowseAlertInfo) baseQuickAdapter.getData().get(position);
                NoticeEntity noticeEntity = browseAlertInfo00.getNoticeEntity();

                switch(view.getId()){
                    case R.id.btn_set_read:
                        confirmReadNotice(noticeEntity, position);
                        break;
                    case R.id.btn_browse_detail:
                        jumpToAlertActivity(noticeEntity);
                        break;
                }
            }
        });
    }

    /**
     * Sends the whole notice, serialized with myGson, to the server. Only a reply whose "result"
     * string parses to 0 marks the item read, in the adapter's data at the same position. Any
     * other result, or a network failure, leaves the row unchanged.
     */
    private void confirmReadNotice(NoticeEntity noticeEntity, int position){
        String url = Config.baseURL + "/api/notice/read";
        FormBody formBody = new FormBody.Builder()
                .add("notice", myGson.toJson(noticeEntity))
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseData = response.body().string();
                Map map = gson.fromJson(responseData, Map.class);
                // The server sends "result" as a string, so it is cast and parsed. For example,
                // "0" becomes 0, which counts as success.
                int result = Integer.parseInt((String) map.get("result"));
                if (result == 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertInfoAdapter.getData().get(position).setIs_read(true);
                            alertInfoAdapter.notifyItemChanged(position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only notices of type 4 do anything. Their content is sent as the purchase order id, and the
     * order that comes back opens PurchaseOrderCreateActivity as an existing order, with
     * isNewCreated set to false. Any other type ignores the tap.
     */
    private void jumpToAlertActivity(NoticeEntity noticeEntity){ //跳转
        Bundle bundle = new Bundle();
        if (noticeEntity.getType() == 4){
            Intent intent = new Intent(context, PurchaseOrderCreateActivity.class);
            bundle.putBoolean("isNewCreated", false);
            String url = Config.baseURL + "/api/purchaseOrder/getById";
            FormBody formBody = new FormBody.Builder()
                    .add("purchaseOrderID", noticeEntity.getContent())
                    .build();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .post(formBody)
                    .url(url)
                    .addHeader("jwtToken", MySharePreference.getToken())
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String responseData = response.body().string();
                    Log.d(TAG, "onResponse: " + responseData);
                    Map map = myGson.fromJson(responseData, Map.class);
                    // The reply's "browsePurchaseOrder" field is itself a JSON string, so it is
                    // parsed in a second step into the order object.
                    BrowsePurchaseOrder browsePurchaseOrder = gson.fromJson((String)map.get("browsePurchaseOrder"), BrowsePurchaseOrder.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The order is passed on as JSON written by myGson, so its timestamps
                            // use the "yyyy-MM-dd HH:mm:ss" format.
                            bundle.putString("browsePurchaseOrder", myGson.toJson(browsePurchaseOrder));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    private void initSwitch(){
        switchMaterial.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Filtering is done on the list held locally, with no new request.
                showNotices(isChecked);
            }
        });
    }

    /**
     * While the switch is on, only unread notices are shown; turning it off shows the full list
     * again. Called by the switch and by each reply of getData.
     */
    private void showNotices(boolean unreadOnly){
        ArrayList<BrowseAlertInfo> newList =new ArrayList<BrowseAlertInfo>();
        if (unreadOnly){
            // If getData has not returned yet, browseAlertInfos is null and the list
            // stays empty until the data arrives.
            for(BrowseAlertInfo info: browseAlertInfos != null ? browseAlertInfos : new ArrayList<BrowseAlertInfo>()){
                if (!info.getIs_read()){
                    newList.add(info);
                }
            }
            alertInfoAdapter.setNewData(newList);
            alertInfoAdapter.notifyDataSetChanged();
        }else {
            alertInfoAdapter.setNewData(browseAlertInfos);
            alertInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts an empty form with the token header. The reply's "allNotice" field is a JSON string
     * holding the notice list.
     */
    private void getData(){
        String url = Config.baseURL + "/api/notice/getAll";
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseData = response.body().string();
                Log.d(TAG, "onResponse: " + responseData);
                Map map = myGson.fromJson(responseData, Map.class);
                // Replaces the stored list completely, so each reply drops any state from earlier
                // fetches.
                browseAlertInfos = gson.fromJson((String) map.get("allNotice"), new TypeToken<ArrayList<BrowseAlertInfo>>() { }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the switch's current state, so a refresh keeps the unread-only
                        // filter if it is on.
                        showNotices(switchMaterial.isChecked());
                    }
                });
            }
        });
    }

}
