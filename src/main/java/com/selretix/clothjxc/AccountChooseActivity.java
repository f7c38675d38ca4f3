/*
 * Shows the accounts passed in the launching intent and logs in with the one the user picks.
 * Tapping a row's login button posts that account's ids and phone number to the server to get a
 * JWT. When the reply is successful and holds a string jwtToken, the token is stored through
 * MySharePreference, MainActivity is started and this screen is finished. On a network failure, an
 * error status or a reply with no token, nothing visible happens and the list stays.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.AccountAvailable;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.ChooseAccountAdapter;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AccountChooseActivity extends AppCompatActivity {
    static private final String TAG = "AccountChooseActivity";

    RecyclerView recyclerView;
    MaterialToolbar mtb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_choose);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        recyclerView = findViewById(R.id.rv_choose_account);
        mtb = findViewById(R.id.choose_account_page_mtb);

        mtb.setNavigationIcon(R.drawable.ic_baseline_arrow_back_24);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The launching intent must carry extras with a serializable list under
        // "AvailableAccount". Without them, this line or the adapter and log calls below fail.
        List<AccountAvailable> accountAvailables = (List<AccountAvailable>) bundle.getSerializable("AvailableAccount");
        ChooseAccountAdapter adapter = new ChooseAccountAdapter(accountAvailables);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

                switch (view.getId()){
                    // Only the login button is handled. Taps on other child views fall through the
                    // switch and do nothing.
                    case R.id.button_choose_account_login:
                        String url = Config.baseURL + "/api/user/jwttoken";
                        FormBody formBody = new FormBody.Builder()
                                .add("accountId", accountAvailables.get(position).getAccount_id().toString())
                                .add("userId", accountAvailables.get(position).getUser_id().toString())
                                .add("userPhone", accountAvailables.get(position).getUser_phone())
                                .build();
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder()
                                .post(formBody)
                                .url(url)
                                .build();
                        // The request runs in the background and the reply comes on an OkHttp
                        // thread. An empty onFailure means a failed connection gives the user no
                        // feedback.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {

                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                Gson gson = new Gson();
                                // The body is read and logged before the status is checked, so
                                // error replies are also visible in the log.
                                String responseData = response.body().string();
                                Log.d(TAG, "onResponse: " + responseData);
                                if (!response.isSuccessful()) {
                                    return;
                                }
                                Map map = gson.fromJson(responseData, HashMap.class);
                                Log.d(TAG, "onResponse: " + map);
                                if (map == null || !(map.get("jwtToken") instanceof String)) {
                                    return;
                                }
                                // Only a string "jwtToken" is saved as the token.
                                MySharePreference.updateToken((String) map.get("jwtToken"));
                                Intent intent = new Intent(AccountChooseActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                // Finishing here means Back from MainActivity does not return to
                                // the account list.
                                finish();
                            }
                        });
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        Log.d(TAG, "onCreate: " + accountAvailables.toString());
    }
}
