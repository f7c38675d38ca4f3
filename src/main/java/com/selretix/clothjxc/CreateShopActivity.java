/*
 * Screen for creating a new shop or editing an existing one, picked by the is_new_create intent
 * extra, along with the shop's employee list and label size. onCreate reads the extras into
 * shopEntity, wires the views, fills the form when editing, then fetches all users from the
 * server. It adds the relevant ones to userEntities, which backs the employee RecyclerView.
 * Employees are added through EmployeeManageActivity (request 100), edited through
 * CreateEmployeeActivity (request 200) and removed in place. On save the form is validated, copied
 * into shopEntity and posted with the employees and label type to the addShop or modifyShop
 * endpoint, each request carrying the stored jwtToken header.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.shopmanage.EmployeeAdapter;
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
import okhttp3.RequestBody;
import okhttp3.Response;

public class CreateShopActivity extends AppCompatActivity {

    private static final String TAG = "CreateShopActivity";
    MaterialToolbar mtb;
    EditText et_receipt_info;
    TextInputEditText tie_shop_name, tie_shop_address, tie_shop_phone;
    RecyclerView rv_user;
    EmployeeAdapter employeeAdapter;
    /**
     * Set once from the intent in getType. It decides whether saving calls createShop or
     * modifyShop, and how getAllUser picks users from the server reply.
     */
    boolean is_new_create = false;
    ShopEntity shopEntity;
    Gson gson = new Gson();
    /**
     * Serializes shopEntity and the users for requests, with the Timestamp adapter and the
     * yyyy-MM-dd HH:mm:ss date format; gson, which has neither, reads intent extras and reply
     * maps.
     */
    Gson myGson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    Context mContext = this;
    /**
     * Employees attached to the shop: handed to EmployeeAdapter, checked by checkInput and sent as
     * the users form field.
     */
    ArrayList<UserEntity> userEntities = new ArrayList<>();
    ImageView iv_label;
    RadioGroup rg_label;
    RadioButton rb_one, rb_two, rb_three, rb_four, rb_five,rb_six;
    /**
     * Label size code from 1 to 6, sent as the labelType form field. The starting 1 never reaches
     * a request, because initRG checks rb_four and its listener then sets this to 4.
     */
    int labelType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_shop);
        // getType has to run first so that shopEntity exists before setData reads it.
        getType();
        findAllView();
        initMtb();
        initRv();
        initBtn();
        // initRG checks rb_four by default; setData runs after it and may check another button,
        // whose listener then updates labelType and the preview.
        initRG();
        if (!is_new_create) {
            setData();
        }
        // Runs in both modes; the reply appends users on the UI thread, after the form values set
        // above.
        getAllUser();
    }

    private void initRG() {
        rg_label = findViewById(R.id.rg_label_size);
        rb_one = findViewById(R.id.rb_one);
        rb_two = findViewById(R.id.rb_two);
        rb_three = findViewById(R.id.rb_three);
        rb_four = findViewById(R.id.rb_four);
        rb_five = findViewById(R.id.rb_five);
        rb_six = findViewById(R.id.rb_six);
        // Each radio button sets labelType and swaps the preview in iv_label. An unknown id falls
        // back to type 2 and leaves the image as it is.
        rg_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_one:
                        labelType = 1;
                        iv_label.setImageResource(R.drawable.label1);
                        break;
                    case R.id.rb_two:
                        labelType = 2;
                        iv_label.setImageResource(R.drawable.label2);
                        break;
                    case R.id.rb_three:
                        //70mmx60mm
                        labelType = 3;
                        iv_label.setImageResource(R.drawable.label3);
                        break;
                    case R.id.rb_four:
                        //70mmx40mm
                        labelType = 4;
                        iv_label.setImageResource(R.drawable.label4);
                        break;
                    case R.id.rb_five:
                        //50mmx30mm
                        labelType = 5;
                        iv_label.setImageResource(R.drawable.label5);
                        break;
                    case R.id.rb_six:
                        //40mmx30mm
                        labelType = 6;
                        iv_label.setImageResource(R.drawable.label6);
                        break;
                    default:
                        labelType = 2;
                        break;
                }
            }
        });
        // Fires the listener above, so the form starts at type 4 with label4 shown.
        rb_four.setChecked(true);
    }

    private void getType() {
        // The caller has to supply extras holding the is_new_create boolean, plus the shop JSON
        // when that flag is false.
        is_new_create = getIntent().getExtras().getBoolean("is_new_create");
        Log.d(TAG, "getType: " + is_new_create);
        if (is_new_create == true) {
            shopEntity = new ShopEntity();
        } else {
            // Parsed with gson rather than myGson, so the Timestamp adapter is not applied to this
            // JSON.
            shopEntity = gson.fromJson(getIntent().getExtras().getString("shop"), ShopEntity.class);
        }
    }

    private void findAllView() {
        mtb = findViewById(R.id.mtb);
        tie_shop_name = findViewById(R.id.tie_shop_name);
        rv_user = findViewById(R.id.rv_employee_info);
        btn_add = findViewById(R.id.btn_add);
        btn_cancel = findViewById(R.id.btn_cancel);
        tie_shop_address = findViewById(R.id.tie_shop_address);
        tie_shop_phone = findViewById(R.id.tie_shop_phone);
        et_receipt_info = findViewById(R.id.et_receipt_info);
        iv_label = findViewById(R.id.iv_label);

    }

    private void initMtb() {
        // The MaterialToolbar mtb supplies the title and the back navigation in place of the
        // action bar.
        getSupportActionBar().hide();
        //点击返回按钮，finish此activity
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initRv() {
        employeeAdapter = new EmployeeAdapter(userEntities, false);
        rv_user.setAdapter(employeeAdapter);
        // Inflated without a parent and added as the list footer, so it sits after the last
        // employee and opens the picker when tapped.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.item_empty_image, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseUser();
            }
        });
        employeeAdapter.addFooterView(footer);
        employeeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter baseQuickAdapter, @NonNull View view, int i) {
                UserEntity userEntity = (UserEntity) baseQuickAdapter.getData().get(i);
                switch (view.getId()) {
                    case R.id.ib_edit:
                        //点击编辑按钮，编辑员工
                        Intent intent = new Intent(mContext, CreateEmployeeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_new_create", false);
                        bundle.putString("user", gson.toJson(userEntity));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 200);
                        break;
                    case R.id.ib_delete:
                        //点击删除按钮，删除
                        baseQuickAdapter.getData().remove(i);
                        baseQuickAdapter.notifyItemRemoved(i);
                        Log.d(TAG, "onItemChildClick: " + userEntities.toString());
                        break;
                }
            }
        });
        // A one-column grid lays the employees out as a plain vertical list.
        rv_user.setLayoutManager(new GridLayoutManager(mContext, 1));
    }

    private void chooseUser() {
        // Opens the employee manager as a picker; the chosen user comes back in onActivityResult
        // under request 100 and goes through addUser.
        Intent intent = new Intent(mContext, EmployeeManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNewCreated", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    Button btn_add, btn_cancel;

    private void initBtn() {
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击取消按钮，返回

                finish();
            }
        });
        // Disabling the button blocks a second submission while a request is pending. Only
        // onSaveFailed turns it back on, so after a server reply it stays disabled.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    btn_add.setEnabled(false);
                    // getInput runs before the request so that shopEntity carries the current form
                    // values.
                    getInput();
                    if (is_new_create) {
                        //点击添加按钮，添加

                        createShop();
                    } else {
                        //点击修改按钮，修改

                        modifyShop();
                    }
                }
            }
        });
    }

    private void getInput() {
        shopEntity.setShopName(tie_shop_name.getText().toString());
        shopEntity.setAddress(tie_shop_address.getText().toString());
        shopEntity.setPhone(tie_shop_phone.getText().toString());
        shopEntity.setReceiptInfo(et_receipt_info.getText().toString());
        // The created time is set to now on every save, including when an existing shop is
        // modified.
        shopEntity.setCreatedTime(new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Each failing check overwrites error, so only the last failure in the order name, employees,
     * phone is shown. For example, an empty name with no employees shows only the employee
     * message. Returns true when no check failed.
     */
    private boolean checkInput() {
        String error = "";
        if (TextUtils.isEmpty(tie_shop_name.getText())) {
            error = "店铺名称不能为空，请输入店铺名称";
        }
        if (userEntities == null || userEntities.size() == 0) {
            error = "必须选择至少一个员工，请选择员工";
        }
        // The phone is optional: it is validated only when something was typed.
        if (!TextUtils.isEmpty(tie_shop_phone.getText()) && !PhoneUtil.isValidPhoneNumber(tie_shop_phone.getText().toString())){
            error = "电话号码输入错误，请重新输入";
        }
        if (!TextUtils.isEmpty(error)) {
            DlgWgt.showDialogAlert(mContext, error);
        }
        return TextUtils.isEmpty(error);
    }

    private void createShop() {
        Log.d(TAG, "createShop: " + shopEntity);
        Log.d(TAG, "createShop: " + userEntities);
        String IP = Config.baseURL+"/api/Account/addShop";
        // shop and users go through myGson for the Timestamp format; labelType goes through
        // gson.toJson, so type 4 is sent as the text 4.
        RequestBody formBody = new FormBody.Builder()
                .add("shop", myGson.toJson(shopEntity))
                .add("users", myGson.toJson(userEntities))
                .add("labelType", gson.toJson(labelType))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(IP)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        // Callbacks run on an OkHttp background thread, so dialog and button work is posted with
        // runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                // The reply is read as a map and only its msg entry is used; showDialogSave
                // receives this activity and the value 2.
                Map<String, String> map = gson.fromJson(data, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogSave(CreateShopActivity.this,map.get("msg"),2);
                    }
                });
            }
        });
    }

    /**
     * Uses the same form fields, header and reply handling as createShop, posted to the modifyShop
     * endpoint instead.
     */
    private void modifyShop() {
        String IP = Config.baseURL+"/api/Account/modifyShop";
        RequestBody formBody = new FormBody.Builder()
                .add("shop", myGson.toJson(shopEntity))
                .add("users", myGson.toJson(userEntities))
                .add("labelType", gson.toJson(labelType))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(IP)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                onSaveFailed();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Map<String, String> map = gson.fromJson(data, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogSave(CreateShopActivity.this,map.get("msg"),2);
                    }
                });
            }
        });
    }

    /**
     * Posts only the employee list to modifyUsers. The reply's result entry is parsed as an
     * integer and its msg entry is shown in a dialog; a network failure does nothing.
     */
    private void modifyUser() {
        String IP = Config.baseURL+"/api/user/modifyUsers";
        RequestBody formBody = new FormBody.Builder()
                .add("users", myGson.toJson(userEntities))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(IP)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Map<String, String> map = gson.fromJson(data, Map.class);
                int result = Integer.parseInt(map.get("result"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            DlgWgt.showDialogSave(CreateShopActivity.this,map.get("msg"),2);
                        } else {
                            DlgWgt.showDialogSave(CreateShopActivity.this,map.get("msg"),2);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from chooseUser and 200 from the edit button in the list; both return
        // the user as JSON under the user extra. Results other than RESULT_OK are ignored.
        switch (requestCode) {
            case 100:
                //选择用户
                if (resultCode == RESULT_OK) {
                    UserEntity userEntity = gson.fromJson(data.getExtras().getString("user"), UserEntity.class);
                    Log.d(TAG, "onActivityResult: " + userEntity);
                    addUser(userEntity);
                }
                break;
            case 200:
                //点击编辑按钮，编辑员工数据
                if (resultCode == RESULT_OK) {
                    UserEntity userEntity = gson.fromJson(data.getExtras().getString("user"), UserEntity.class);
                    replaceUser(userEntity);
                }
                break;
        }
    }


    /**
     * Finds the entry with the same id, removes it and appends the edited user, so that employee
     * moves to the end of the list. The break is required, since continuing the for-each after
     * remove would throw ConcurrentModificationException. An id that is not in the list changes
     * nothing.
     */
    private void replaceUser(UserEntity userEntity) {
        for (UserEntity user : userEntities) {
            if (user.getId().equals(userEntity.getId())) {
                userEntities.remove(user);
                userEntities.add(userEntity);
                employeeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Ids are compared with equals; a user already in the list raises an alert and is not added a
     * second time.
     */
    private void addUser(UserEntity userEntity) {
        boolean userExist = false;
        for (UserEntity user : userEntities) {
            if (user.getId().equals(userEntity.getId())) {
                userExist = true;
                break;
            }
        }
        if (!userExist) {
            userEntities.add(userEntity);
            employeeAdapter.notifyDataSetChanged();
        } else {
            //提醒用户选择其他用户，此用户已经存在
            DlgWgt.showDialogAlert(mContext, "用户已经存在，请选择其他用户！");
        }
    }

    private void getAllUser() {
        String IP = Config.baseURL + "/api/user/getAllUser";
        // Posts an empty form; the reply must hold a users entry with the JSON array of all users.
        RequestBody formBody = new FormBody.Builder()
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .post(formBody)
                .url(IP)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String data = response.body().string();
                Log.d(TAG, "onResponse: " + data);
                Map<String, String> map = myGson.fromJson(data, Map.class);
                // The TypeToken gives Gson the element type, so the list holds UserEntity objects
                // rather than maps.
                ArrayList<UserEntity> fetchedUsers = myGson.fromJson(map.get("users"), new TypeToken<ArrayList<UserEntity>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For a new shop, every user with userType 1 is preselected. When editing,
                        // a user is added if any of its ShopPermissionItems has a shop_id equal to
                        // this shop's id, and the inner break keeps that user from being added
                        // twice. A network failure leaves the list unchanged.
                        if (is_new_create) {
                            //新建店铺时，添加用户类型为1的用户
                            for (UserEntity serverUserEntity : fetchedUsers) {
                                if (serverUserEntity.getUserType() == 1){
                                    userEntities.add(serverUserEntity);
                                }
                                employeeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            //判断这些用户有权限进入该店铺的添加进来
                            for (UserEntity serverUserEntity : fetchedUsers) {
                                if (serverUserEntity.getShopPermissionItems() != null && serverUserEntity.getShopPermissionItems().size() != 0) {
                                    for (ShopPermissionItem shopPermissionItem : serverUserEntity.getShopPermissionItems()){
                                        if (shopPermissionItem.getShop_id().equals(shopEntity.getShopId())) {
                                            userEntities.add(serverUserEntity);
                                            break;
                                        }
                                    }
                                }
                                employeeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the form from shopEntity, whose getLabelTemplate() has to be non-null here. The label
     * radio button is chosen from the template height; width only decides between the two sizes 30
     * high: width 50 checks rb_five and width 40 checks rb_six. Any other size leaves rb_four from
     * initRG checked. Checking a button fires the initRG listener, which sets labelType to match.
     */
    private void setData() {
        tie_shop_name.setText(shopEntity.getShopName());
        tie_shop_address.setText(shopEntity.getAddress());
        tie_shop_phone.setText(shopEntity.getPhone());
        et_receipt_info.setText(shopEntity.getReceiptInfo());
        // The same layout serves both modes, so editing retitles the toolbar.
        mtb.setTitle("修改店铺");
        int shopHeight =shopEntity.getLabelTemplate().getHeight();
        int shopWidth = shopEntity.getLabelTemplate().getWidth();
        if (shopHeight == 80){
            rb_one.setChecked(true);
        } else if (shopHeight == 70 ) {
                rb_two.setChecked(true);
        }else if(shopHeight == 60){
            rb_three.setChecked(true);
        }else if(shopHeight == 40){
            rb_four.setChecked(true);
        }else if(shopHeight == 30){
            if (shopWidth == 50){
                rb_five.setChecked(true);
            }else if (shopWidth == 40){
                rb_six.setChecked(true);
            }
        }

    }


    /** Adding or changing the shop could not be sent: the button works again and the user is told. */
    private void onSaveFailed() {
        // Posted to the UI thread because it is called from OkHttp failure callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_add.setEnabled(true);
                DlgWgt.showDialogAlert(mContext, "网络请求失败，请重试");
            }
        });
    }
}
