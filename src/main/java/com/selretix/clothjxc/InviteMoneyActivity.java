/*
 * Shows the signed-in account's referral summary. On creation it hides the default action bar in
 * favour of a toolbar whose back arrow closes the screen, and fills the referral code from the
 * account phone held by AllUserPermissionItem. It then posts one authenticated request for
 * referral info. The response is parsed on OkHttp's worker thread into three counters and a list
 * of InviteInfo rows. Only the final view updates are posted to the main thread, where the
 * adapter, a vertical layout and a divider are attached to the RecyclerView.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.InviteInfo;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.invite.InviteUserAdapter;
import com.selretix.clothjxc.utils.MyGson;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InviteMoneyActivity extends AppCompatActivity {

    private static final String TAG = "InviteMoneyActivity";
    TextView tv_invite_code, tv_invite_amount, tv_invite_vip_amount, tv_invite_refund;
    Context mContext = this;
    int totalPage = 0;
    int currentNumber = 0;
    boolean isLoadMore = true;
    boolean isLastPage = true;
    RecyclerView rv_invite_detail;
    InviteUserAdapter inviteUserAdapter;
    Gson gson_out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_money);
        initMtb();
        findAllView();
        initRv();
        // getData runs last so every view it fills has already been looked up; its result arrives
        // later on a background thread.
        getData();
    }

    private void findAllView() {
        tv_invite_amount = findViewById(R.id.tv_invite_amount);
        tv_invite_vip_amount = findViewById(R.id.tv_invite_vip_amount);
        tv_invite_refund = findViewById(R.id.tv_invite_refund);
        tv_invite_code = findViewById(R.id.tv_invite_code);
        tv_invite_code.setText("我的推广码：" + AllUserPermissionItem.getInstance().getAccount_phone());
    }


    private void initRv() {
        rv_invite_detail = findViewById(R.id.rv_invite_detail);
    }

    private void initRvSummary() {

    }

    private void initMtb() {
        // getSupportActionBar() returns null when the theme has no action bar, so this line relies
        // on the activity theme providing one; the MaterialToolbar from the layout takes its
        // place.
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void getData() {
        // The form carries no fields: the server identifies the account only from the jwtToken
        // header read from MySharePreference.
        String url = Config.baseURL + "/api/account/inviteInfo";
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread, so no view is touched until runOnUiThread
                // below; string() consumes the body and can be read only once.
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                Gson gson = MyGson.getGson();
                Map map = gson.fromJson(res, Map.class);
                // inviteInfo arrives as a JSON string nested inside the outer object, so it is
                // decoded a second time into a typed list. Each counter must also be a JSON
                // string, because Gson maps JSON numbers in a raw Map to Double and the String
                // cast would throw.
                ArrayList<InviteInfo> inviteInfos = gson.fromJson((String) map.get("inviteInfo"), new TypeToken<ArrayList<InviteInfo>>() {
                }.getType());
                String inviteAmount = (String) map.get("inviteAmount");
                String inviteVipAmount = (String) map.get("inviteVipAmount");
                String refund = (String) map.get("refund");

                // The adapter is built off the main thread but is attached to the RecyclerView
                // only inside the UI runnable.
                inviteUserAdapter = new InviteUserAdapter(R.layout.item_invite_summary, inviteInfos);


                inviteUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                        Log.d(TAG, "onItemClick: 点击某个被邀请人");
                    }
                });


                inviteUserAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

                    }
                });


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_invite_amount.setText("推广数量：" + inviteAmount);
                        tv_invite_vip_amount.setText("Vip数量：" + inviteVipAmount);
                        // An empty or missing refund is shown as 0, so refund "" displays 累计收益：0.
                        tv_invite_refund.setText("累计收益：" + (TextUtils.isEmpty(refund) ? "0" : refund));
                        rv_invite_detail.setAdapter(inviteUserAdapter);
                        rv_invite_detail.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        // Each call adds one more divider decoration; it happens once because
                        // getData is only called from onCreate.
                        rv_invite_detail.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
                    }
                });

            }
        });

    }


}
