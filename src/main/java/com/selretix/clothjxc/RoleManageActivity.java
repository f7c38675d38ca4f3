/*
 * Lists account roles and lets the user add, edit or delete them. Roles are reloaded from the
 * server in onResume, so the list refreshes whenever the screen returns, including after
 * CreateRoleActivity closes. Add and edit both open CreateRoleActivity and are told apart by the
 * "is_new_create" extra; edit also passes the role as JSON. Delete asks for confirmation, posts
 * the role, and removes the row only when the server's "result" is 0; otherwise the server's "msg"
 * is shown through DlgWgt.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.AccountRole;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.shopmanage.RoleAdapter;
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

public class RoleManageActivity extends AppCompatActivity {

    //<editor-fold desc="global property ">
    private static final String TAG = "RoleManageActivity";
    /**
     * Plain Gson serializes roles for outgoing requests and parses delete replies.
     */
    Gson gson = new Gson();

    /**
     * This Gson, with a Timestamp adapter and a "yyyy-MM-dd HH:mm:ss" date format, parses the
     * getRole reply so it can read date and Timestamp values in that format.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(
            Timestamp.class,
            new TimestampTypeAdapter()
    ).setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    // 全局变量
    RecyclerView rv_role;
    Button btn_add, btn_cancel;
    RoleAdapter roleAdapter;
    /**
     * Each successful getRole reply replaces this list wholesale, and it becomes the adapter's
     * data.
     */
    ArrayList<AccountRole> accountRoles = new ArrayList<>();
    /**
     * Captured at construction, this is the activity itself, used as the context for intents,
     * dialogs and the layout manager.
     */
    Context mContext = this;
    //</editor-fold>

    //<editor-fold desc="life cycle method">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_manage);

        // View lookup must come first because initBtn and initRV use the buttons and the
        // RecyclerView.
        findAllView();
        initMtb();
        initBtn();
        initRV();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate picks up roles added or edited in CreateRoleActivity
        // once it returns.
        initData();
    }
    //</editor-fold>

    //<editor-fold desc="about toolbar">
    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //</editor-fold>

    private void findAllView() {
        rv_role = findViewById(R.id.rv_role);
        btn_add = findViewById(R.id.btn_add);
        btn_cancel = findViewById(R.id.btn_cancel);
    }


    //<editor-fold desc="about btn">
    private void initBtn() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRole();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="about recyclerview">
    private void initRV() {
        // The adapter starts empty; initData supplies the rows.
        roleAdapter = new RoleAdapter(null);
        roleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                AccountRole item = (AccountRole) adapter.getData().get(position);
                // Taps are dispatched by child view id; taps on any other child are ignored.
                switch (view.getId()) {
                    case R.id.ib_edit:
                        modifyRole(item);
                        break;
                    case R.id.ib_delete:
                        deleteRole(item,position);
                        break;
                }
            }
        });
        rv_role.setAdapter(roleAdapter);
        rv_role.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

    }
    //</editor-fold>

    //<editor-fold desc="about role add delete change method">
    private void addRole() {
        Intent addIntent = new Intent(mContext, CreateRoleActivity.class);
        Bundle addBundle = new Bundle();
        // true marks a new role; modifyRole sends false together with the role's JSON.
        addBundle.putBoolean("is_new_create", true);
        addIntent.putExtras(addBundle);
        startActivity(addIntent);
    }
    //</editor-fold>

    //<editor-fold desc="about delete role">
    private void deleteRole(final AccountRole role, final int position) {
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(mContext);
        deleteDialogBuilder.setTitle("删除角色");
        deleteDialogBuilder.setMessage("确认要删除角色么？");
        deleteDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is only sent after the user confirms; cancelling just dismisses the
                // dialog.
                String url = Config.baseURL + "/api/Account/deleteRole";
                final FormBody requestBody = new FormBody.Builder()
                        .add("accountRole", gson.toJson(role))
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(requestBody)
                        .url(url)
                        .addHeader("jwtToken", MySharePreference.getToken())
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Map<String, String> map = gson.fromJson(result, Map.class);
                        // The "result" entry is parsed as an integer, and 0 means the deletion
                        // succeeded.
                        if (Integer.parseInt(map.get("result")) == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The position captured when the delete icon was tapped is
                                    // used to remove that row on the UI thread.
                                    roleAdapter.remove(position);
                                }
                            });
                        } else {
                            // On a non-zero result the row stays and the server's message is
                            // shown, with 2 passed as DlgWgt's third argument.
                            DlgWgt.showDialogSave(RoleManageActivity.this, map.get("msg"), 2);
                        }
                    }
                });
            }
        });
        deleteDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialogBuilder.show();
    }
    //</editor-fold>

    //<editor-fold desc="about modify role">
    private void  modifyRole(AccountRole role) {
        Intent modifyIntent = new Intent(mContext, CreateRoleActivity.class);
        Bundle modifyBundle = new Bundle();
        modifyBundle.putBoolean("is_new_create",false);
        // The role travels as JSON so CreateRoleActivity can rebuild it from the "role" extra.
        modifyBundle.putString("role", gson.toJson(role));
        modifyIntent.putExtras(modifyBundle);
        startActivity(modifyIntent);
    }
    //</editor-fold>

    //<editor-fold desc="getRole method">
    private void initData() {
        String url = Config.baseURL + "/api/Account/getRole";
        // The form body is empty, so the only thing this request carries is the jwtToken header.
        FormBody requestBody = new FormBody.Builder().build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonResult = response.body().string();
                Log.d(TAG, "onResponse: " + jsonResult);
                // The reply is read as a map whose "result" is parsed to an int and whose "msg" is
                // shown on failure.
                Map<String, String> result = myGson.fromJson(jsonResult, Map.class);
                int resultCode = Integer.parseInt(result.get("result"));
                String msg = result.get("msg");
                if (resultCode == 0) {
                    // The "role" entry is itself parsed as JSON text holding an array of
                    // AccountRole.
                    accountRoles = myGson.fromJson(
                            result.get("role")
                            , new TypeToken<ArrayList<AccountRole>>() {
                            }.getType()
                    );
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setNewData swaps in the freshly loaded list, discarding rows from
                            // any earlier load.
                            roleAdapter.setNewData(accountRoles);
                            roleAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    DlgWgt.showDialogSave(RoleManageActivity.this, msg, 2);
                }
            }
        });
    }
    //</editor-fold>

}
