/*
 * Shows a form for creating or editing an employee account, with a grid of role permissions and a
 * grid of shops, and posts the result to the server. onCreate finds the views and reads from the
 * launching Intent whether the account is new; if it is not, the user also arrives as JSON. It
 * then builds both grids empty. onResume fetches roles and shops, and their callbacks fill the
 * grids on the UI thread. The shared userEntity collects the name, phone, role, permissions and
 * selected shops, and on submit it is checked and posted as JSON to the add or modify endpoint.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.AccountRole;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.shopmanage.PermissionAdapter;
import com.selretix.clothjxc.shopmanage.ShopPermissionAdapter;
import com.selretix.clothjxc.shopmanage.ShopPermissionShow;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.PhoneUtil;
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

public class CreateEmployeeActivity_bak extends AppCompatActivity {

    private static final String TAG = "CreateEmployeeActivity";
    Context mContext = this;
    Gson gson = new Gson();
    /**
     * Second Gson used to send userEntity in createUser and to read the role list in getRole;
     * Timestamp fields go through TimestampTypeAdapter and other dates use the given pattern,
     * whereas the plain gson field handles the Intent JSON and the other responses.
     */
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    MaterialToolbar mtb;
    Button btn_add,btn_cancel;
    RecyclerView rv_permission;
    RecyclerView rv_shop_permission;
    PermissionAdapter permissionAdapter;
    TextInputEditText tie_user_role,tie_user_name,tie_user_phone;
    Spinner spn_role;
    ArrayList<AccountRole> accountRoles;
    ArrayAdapter arrayAdapter;
    /**
     * Written on the OkHttp callback thread in getShop and read in getShopPermission; until the
     * first shop response arrives it stays null, and submitting then yields an empty shop list.
     */
    ArrayList<ShopPermissionShow> shopPermissionShows;
    ShopPermissionAdapter shop_permission_adapter;
    /**
     * Holds the form state that is finally posted: a fresh entity for a new account, or the one
     * parsed from the Intent extra "user" when editing.
     */
    UserEntity userEntity;
    boolean is_new_create=false;//是否为新建账户
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_employee);
        // Order matters: getType sets the toolbar title and button text, so the views must be
        // found first. initRV must run before any server callback, because initSpn and getRole use
        // permissionAdapter. setData runs only when editing, since it reads the parsed userEntity.
        findAllView();
        getType();
        initBtn();
        initMtb();
        initRV();
        if(!is_new_create){
            setData();
        }
    }

    private void setData() {
       tie_user_role.setText(userEntity.getRole());
       tie_user_phone.setText(userEntity.getPhone());
       // When editing, the phone is shown but cannot be changed, so the modify request keeps the
       // stored number.
       tie_user_phone.setEnabled(false);
       tie_user_name.setText(userEntity.getUserName());
    }

    private void findAllView() {
        mtb=findViewById(R.id.mtb);
        btn_add=findViewById(R.id.btn_add);
        btn_cancel=findViewById(R.id.btn_cancel);
        rv_permission=findViewById(R.id.rv_permission);
        rv_permission=findViewById(R.id.rv_permission);
        rv_shop_permission=findViewById(R.id.rv_shop_permission);
        tie_user_name=findViewById(R.id.tie_employee_name);
        tie_user_phone=findViewById(R.id.tie_employee_phone);
    }

    private void getType() {
        // The caller must put "is_new_create" in the extras; when it is false, it must also put
        // the user as JSON under "user".
        is_new_create=getIntent().getExtras().getBoolean("is_new_create");
        if(is_new_create){
            userEntity=new UserEntity();
        }else {
            userEntity=gson.fromJson(getIntent().getExtras().getString("user"),UserEntity.class);
            mtb.setTitle("修改用户");
            btn_add.setText("修改");
        }
    }

    private void initBtn() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type argument picks the endpoint: 1 posts to addUser and fills the fields
                // for a new account, 2 posts to modifyUser.
                if(is_new_create){
                    createUser(1);
                }else {
                    createUser(2);

                }
            }
        });
    }

    private void initRV() {
        permissionAdapter=new PermissionAdapter(null);
        rv_permission.setAdapter(permissionAdapter);
        // Permissions are laid out in two columns; the shop grid below uses the same layout.
        rv_permission.setLayoutManager(new GridLayoutManager(mContext,2));
        permissionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on either the checkbox or the label flips that item's hasPermission flag,
                // and only that row is redrawn.
                switch (view.getId()) {
                    case R.id.cb_permission:
                    case R.id.tv_permission_name:
                        PermissionItem permission= (PermissionItem) adapter.getData().get(position);
                        permission.setHasPermission(!permission.isHasPermission());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });

        shop_permission_adapter=new ShopPermissionAdapter(null);
        rv_shop_permission.setAdapter(shop_permission_adapter);
        shop_permission_adapter.bindToRecyclerView(rv_shop_permission);
        shop_permission_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener(){
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Same toggle for shops, flipping is_select on the tapped ShopPermissionShow,
                // which getShopPermission later reads.
                switch (view.getId()) {
                    case R.id.cb_permission:
                    case R.id.tv_permission_name:
                        ((ShopPermissionShow) adapter.getData().get(position)).setIs_select(!((ShopPermissionShow) adapter.getData().get(position)).isIs_select());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
        rv_shop_permission.setLayoutManager(new GridLayoutManager(mContext,2));
    }

    private void initSpn() {

        ArrayList<String> spn_items=new ArrayList<>();
        // With no roles from the server, a default AccountRole supplies the permission list and
        // the role is fixed to "员工" without a spinner.
        if(accountRoles==null || accountRoles.size()==0){
            AccountRole accountRole=new AccountRole();
            Log.d(TAG, "initSpn: "+accountRole.getPermissionItems().toString());
            permissionAdapter.setNewData(accountRole.getPermissionItems());
            permissionAdapter.notifyDataSetChanged();
            userEntity.setPermission(accountRole.getPermissionItems());
            userEntity.setRole("员工");
            tie_user_role.setText("员工");

        }else{
            for(AccountRole accountRole:accountRoles){
                spn_items.add(accountRole.getRole_name());
            }
            // spn_items is built in the same order as accountRoles, so spinner position i indexes
            // the matching role in onItemSelected.
            arrayAdapter=new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item,spn_items);
            spn_role.setAdapter(arrayAdapter);
            spn_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking a role replaces the permission grid with that role's items and
                    // copies the items and role name into userEntity and the role field.
                    permissionAdapter.setNewData(accountRoles.get(i).getPermissionItems());
                    permissionAdapter.notifyDataSetChanged();
                    userEntity.setPermission(accountRoles.get(i).getPermissionItems());
                    userEntity.setRole(accountRoles.get(i).getRole_name());
                    tie_user_role.setText(accountRoles.get(i).getRole_name());
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }
    private void createUser(int type){
        String url;
        // The selected shops are copied into userEntity before validation, because checkInput
        // rejects an empty shop list.
        getShopPermission();
        if(!checkInput()){return;}
        userEntity.setUserName(tie_user_name.getText().toString());
        userEntity.setPhone(tie_user_phone.getText().toString());
        userEntity.setRole(tie_user_role.getText().toString());
        // A new account also gets user type 2, status 1 and the current time as its creation time;
        // a modified user keeps the values it arrived with.
        if(type==1){
            url=Config.baseURL+"/api/user/addUser";
            userEntity.setUserType(2);
            userEntity.setStatus(1);
            userEntity.setCreatTime(new Timestamp(System.currentTimeMillis()));
        }else {
            url=Config.baseURL+"/api/user/modifyUser";
        }

        // The whole user goes as one form field, "user", holding myGson's JSON.
        FormBody requestBody=new FormBody.Builder()
                .add("user", myGson.toJson(userEntity))
                .build();
        OkHttpClient client=new OkHttpClient();
        client.newCall(new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build())
        .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求出错
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, so the body is read here and the
                // dialogs and setResult are posted to the UI thread.
                String myResponse=response.body().string();
                Log.d(TAG, "onResponse: "+myResponse);
              Map<String,String> map=gson.fromJson(myResponse,Map.class);
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      // A refusal shows the server's "msg" and keeps the form open.
                      if (!"0".equals(map.get("result"))) {
                          DlgWgt.showDialogAlert(mContext,map.get("msg"));
                          return;
                      }
                      // The edited user is returned as JSON under "user", and the server's "msg"
                      // is shown.
                      Intent intent=new Intent();
                      Bundle bundle=new Bundle();
                      bundle.putString("user",gson.toJson(userEntity));
                      intent.putExtras(bundle);
                      setResult(RESULT_OK,intent);
                      DlgWgt.showDialogSave(CreateEmployeeActivity_bak.this,map.get("msg"),2);
                  }
              });
            }
        });
    }

    private void getShopPermission() {
        // Only shops whose is_select flag is true are kept; their ShopPermissionItem objects
        // become the user's shop list.
        ArrayList<ShopPermissionItem> shopPermissionItems=new ArrayList<>();
        if(shopPermissionShows!=null){
            for (ShopPermissionShow shopPermissionShow :
                    shopPermissionShows) {
                if(shopPermissionShow.isIs_select()){
                    shopPermissionItems.add(shopPermissionShow.getShopPermissionItem());
                }
            }
        }
        userEntity.setShopPermissionItems(shopPermissionItems);
    }

    private boolean checkInput() {
        // Each failing check overwrites msg, so only the last failing one is shown; for example,
        // an empty name with no shop selected shows only the shop message.
        String msg="";
        if(TextUtils.isEmpty(tie_user_name.getText())){msg="用户名称不能为空！";}
        if(TextUtils.isEmpty(tie_user_phone.getText())||!PhoneUtil.isValidPhoneNumber(tie_user_phone.getText().toString())){msg="手机号码不正确";}
        if(TextUtils.isEmpty(tie_user_role.getText()))msg="用户角色不能为空！";
        boolean has_permission=false;
        // Passes if at least one item in userEntity's permission list has hasPermission set.
        for (PermissionItem permissionItem :
                userEntity.getPermission()) {
            if (permissionItem.isHasPermission()){has_permission=true;break;}
        }
        if(!has_permission)msg="必须至少选择一个权限";
        if(userEntity.getShopPermissionItems()==null || userEntity.getShopPermissionItems().size()==0){
            msg="必须至少选择一个店铺";
        }
        if(!TextUtils.isEmpty(msg))DlgWgt.showDialogAlert(mContext,msg);
        // Returns true only when every check passed and no dialog was shown.
        return TextUtils.isEmpty(msg);
    }
    private void initMtb() {
        // The layout's MaterialToolbar replaces the action bar, and its navigation button closes
        // the screen like Cancel.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so roles and shops
        // are fetched again each time and the grids and spinner are rebuilt.
        initData();
    }

    private void initData() {
        getRole();
        getShop();
    }

    private void getShop() {
        String url= Config.baseURL+"/api/Account/getAllShop";
        FormBody requestBody=new FormBody.Builder()
                .build();
        OkHttpClient client=new OkHttpClient();
        client.newCall(new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //服务器连接失败
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String myResponse=response.body().string();
                        Log.d(TAG, "onResponse: "+myResponse);
                        Map<String,String> map= gson.fromJson(myResponse,Map.class);
                        // The shop list is read from the response's "shop" value.
                        ArrayList<ShopEntity> allShop=gson.fromJson(map.get("shop"),new TypeToken<ArrayList<ShopEntity>>(){}.getType());
                        Log.d(TAG, "onResponse: "+allShop);
                        //把所有店铺改成shopPermissionShow
                        if(is_new_create){
                            //新建账户 所有店铺都不选中
                            shopPermissionShows=ShopPermissionShow.getShopPermissionToShow(allShop,null);
                        }else {
                            //是否选中 根据被选中的店铺进行选定

                            shopPermissionShows=ShopPermissionShow.getShopPermissionToShow(allShop,
                                 new ArrayList<ShopPermissionItem>(userEntity.getShopPermissionItems()));
                        }
                        // The list is built on the network thread but handed to the adapter only
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shop_permission_adapter.setNewData(shopPermissionShows);
                                shop_permission_adapter.notifyDataSetChanged();
                            }
                        });

                    }
                });
    }

    private void getRole() {
        String url= Config.baseURL+"/api/Account/getRole";
        FormBody requestBody=new FormBody.Builder()
                .build();
        OkHttpClient client=new OkHttpClient();
        client.newCall(new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build())
        .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //请求出错
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String myResponse=response.body().string();
                Log.d(TAG, "onResponse: "+myResponse);
                Map<String,String> map=myGson.fromJson(myResponse,Map.class);
                // "result" is parsed as an integer; 0 means success, and the role list is then
                // read from "role".
                int result=Integer.parseInt(map.get("result"));
                String msg=map.get("msg");
                if(result==0) {
                    accountRoles=myGson.fromJson(map.get("role"), new TypeToken<ArrayList<AccountRole>>(){}.getType());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new account gets the role spinner. When editing, the spinner is
                            // hidden and the user's own permissions are shown instead, each
                            // rebuilt as a new PermissionItem from its id and flag; for ids 3, 9
                            // and 12, only 3 and 9 remain.
                            if(is_new_create){
                                initSpn();
                            }else {

                                spn_role.setVisibility(View.GONE);
                                //只保留 id 小于 10 的权限
                                ArrayList<PermissionItem> pms=new ArrayList<>();
                                for (PermissionItem permissionItem :userEntity.getPermission()) {
                                    if(permissionItem.getPermission_item_id()<10){
                                        pms.add(new PermissionItem(permissionItem.getPermission_item_id(),permissionItem.isHasPermission()));
                                    }
                                }
                                // The filtered list replaces the user's permissions, so checkInput
                                // and the modify request see only the kept items.
                                userEntity.setPermission(pms);
                                permissionAdapter.setNewData(userEntity.getPermission());
                                permissionAdapter.notifyDataSetChanged();
                                Log.d(TAG, "run: 修改员工");
                            }
                        }
                    });
                }else {
                    //请求失败
                    DlgWgt.showDialogSave(CreateEmployeeActivity_bak.this,msg,2);
                }
            }
        });
    }
}
