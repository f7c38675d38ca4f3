/*
 * Lists the employees returned by the server and lets the user add, edit, delete or, in picking
 * mode, choose one. The list is reloaded from /api/user/getAllUser in onResume, so it refreshes
 * after returning from CreateEmployeeActivity. Clicks on child views in each row are routed by
 * view id to edit, delete or choose. Choosing sends the employee back as JSON under the "user" key
 * with RESULT_OK and closes the screen. The launch extra "isNewCreated" decides picking mode:
 * false, as DailySaleActivity sends it, turns picking on.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.shopmanage.EmployeeAdapter;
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

public class EmployeeManageActivity extends AppCompatActivity {
    private static final String TAG = "EmployeeManageActivity";
    RecyclerView rv_employee;
    Button btn_add;
    Button btn_cancel;

    Gson gson = new Gson();
    /**
     * Used for the delete request body and for parsing the employee list, so Timestamp fields go
     * through TimestampTypeAdapter. Plain gson handles the picked or edited user and the delete
     * reply.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat( "yyyy-MM-dd HH:mm:ss" ).create();
    Context mContext = this;

    EmployeeAdapter employeeAdapter;

    /**
     * Picking-mode flag passed to the adapter. It is set before initRV runs, so the adapter gets
     * the value from the launch extras.
     */
    boolean choose_user=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_manage);

        // getType comes before initRV because the adapter is built with choose_user. initRV also
        // needs rv_employee, so findAllView must run before it.
        getType();
        initMTB();
        findAllView();
        initRV();
        initBtn();
    }

    private void getType(){
        // Inverted: isNewCreated false, or missing, gives picking mode true.
        choose_user=!getIntent().getExtras().getBoolean("isNewCreated");
        Log.d(TAG, "getType: "+choose_user);
    }

    private void initMTB(){
        getSupportActionBar().hide();
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeManageActivity.this.finish();
            }
        });
    }

    private void findAllView(){
        rv_employee = findViewById(R.id.rv_employee);
        btn_add = findViewById(R.id.btn_add);
        btn_cancel = findViewById(R.id.btn_cancel);
    }

    private void initBtn(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeManageActivity.this.finish();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });
    }

    private void createUser(){
        Intent intent = new Intent(mContext,CreateEmployeeActivity.class);
        Bundle bundle = new Bundle();
        // true tells CreateEmployeeActivity to create rather than edit; the new employee appears
        // when onResume reloads the list.
        bundle.putBoolean("is_new_create",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initRV(){
        employeeAdapter = new EmployeeAdapter(null,choose_user);
        employeeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // position indexes the adapter's data list, so the clicked row's employee is read
                // before dispatching on the child view id.
                UserEntity userEntity = (UserEntity) adapter.getData().get(position);
                switch (view.getId()){
                    case R.id.ib_edit: {
                        Log.d(TAG, "onItemChildClick: 修改用户"+userEntity.getShopPermissionItems());
                        modifyUser(userEntity);
                        break;
                    }
                    case R.id.ib_delete:{
                        deleteUser(userEntity,position);
                        break;
                    }
                    case R.id.ib_choose:{
                        choose_user(userEntity);
                        break;
                    }
                }
            }
        });
        rv_employee.setAdapter(employeeAdapter);
        rv_employee.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
    }

    private void choose_user(UserEntity userEntity){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Serialized with plain gson; DailySaleActivity's onActivityResult parses it back with
        // plain gson as well.
        bundle.putString("user",gson.toJson(userEntity));
        intent.putExtras(bundle);
        // The result has to be set before finish so the caller's onActivityResult receives it.
        setResult(RESULT_OK,intent);
        finish();
    }

    private void deleteUser(UserEntity user, int position){
        String url = Config.baseURL+"/api/user/deleteUser";
        FormBody formBody = new FormBody.Builder()
                .add("user",myGson.toJson(user))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Map map =gson.fromJson(res,Map.class);
                // result arrives as a string and is parsed to an int. A value of 0 removes the
                // row, and the server's msg is shown whatever the outcome.
                int result = Integer.parseInt((String)map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(result==0){
                            // Removes the row at the position captured when it was clicked.
                            EmployeeManageActivity.this.employeeAdapter.remove(position);
                        }
                        DlgWgt.showDialogAlert(mContext,(String)map.get("msg"));
                    }
                });
            }
        });
    }

    void modifyUser(UserEntity userEntity){
        Intent intent = new Intent(mContext,CreateEmployeeActivity.class);
        Bundle bundle = new Bundle();
        // false plus the serialized user tells CreateEmployeeActivity to edit that employee; the
        // list reloads through onResume on return.
        bundle.putBoolean("is_new_create",false);
        bundle.putString("user",gson.toJson(userEntity));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initData(){ //获取全部员工
        String url = Config.baseURL+"/api/user/getAllUser";
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: "+res);
                // The users value is a JSON string inside the reply and is parsed again with
                // myGson into UserEntity objects.
                Map map = myGson.fromJson(res,Map.class);
                ArrayList<UserEntity> users = myGson.fromJson((String)map.get("users"),new TypeToken<ArrayList<UserEntity>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setNewData replaces the whole list, and a full refresh follows.
                        employeeAdapter.setNewData(users);
                        employeeAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers both the first display and returns from the create and
        // edit screens.
        initData();
    }
}
