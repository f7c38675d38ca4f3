/*
 * Drives a screen that either creates a new employee account or edits an existing one, chosen by
 * the boolean intent extra "is_new_create". onCreate fills the form and sends two asynchronous
 * POST requests for all shops and all permissions. Their responses fill shopPermissionShows,
 * permissionItemEntities and permissionItemToShows, and the add button does nothing until all
 * three are set. On submit, the selected permissions and shops are copied into userEntity, the
 * form is checked, and userEntity is posted as JSON to an add or a modify endpoint. When the
 * server's "result" is "0", the user JSON goes back to the caller as the activity result. Network
 * callbacks run off the main thread and switch to it through runOnUiThread before they touch any
 * view.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PermissionItemEntity;
import com.selretix.clothjxc.bean.ShopEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserEntity;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.shopmanage.ShopPermissionAdapter;
import com.selretix.clothjxc.shopmanage.ShopPermissionShow;
import com.selretix.clothjxc.userpermission.ChoosePermissionAdapter;
import com.selretix.clothjxc.userpermission.FirstLevelPermission;
import com.selretix.clothjxc.userpermission.SecondLevelPermission;
import com.selretix.clothjxc.userpermission.UserPermissionItemToShow;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.PhoneUtil;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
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

public class CreateEmployeeActivity extends AppCompatActivity {
    private static final String TAG = "CreateEmployeeActivity";
    Context mContext=this;
    MaterialToolbar mtb;
    Button btn_add,btn_cancel;
    RecyclerView rv_permission,rv_shop_permission;
    ShopPermissionAdapter shop_permission_adapter;
    TextInputEditText tie_user_name,tie_user_phone;
    CheckBox cb_cost_permission,cb_change_sale_price;
    /**
     * Plain Gson, used to parse every server response and to build the "user" extra returned to
     * the caller.
     */
    Gson gson=new Gson();
    /**
     * Used only to serialise the request body, so Timestamp fields such as the creation time go
     * through TimestampTypeAdapter and dates use the given pattern.
     */
    Gson myGson = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();
    /**
     * Set once in getType. True means create mode; false means edit mode. It selects the endpoint,
     * the tree builder, the shop preselection, and whether setData runs.
     */
    boolean is_new_create=false;
    /**
     * The record being built. In edit mode it is parsed from the "user" extra, and
     * getUserPermission, getShopPermission and createUser all write into it.
     */
    UserEntity userEntity;
    ChoosePermissionAdapter choosePermissionAdapter;
    /**
     * Null until the permission request answers. It then holds FirstLevelPermission entries, each
     * with SecondLevelPermission sub-items, and is the same list the permission adapter is given.
     */
    List<? extends MultiItemEntity> permissionItemToShows;
    /**
     * Null until the shop request answers. It holds one row per shop, with selected and default
     * flags that the shop list toggles.
     */
    ArrayList<ShopPermissionShow> shopPermissionShows;
    /**
     * Flat list from the server in which each entity has an id and a parenId. A parenId of 0 marks
     * a top-level entry.
     */
    ArrayList<PermissionItemEntity> permissionItemEntities;
    /**
     * Reused between submits. setPermission hands this same list to userEntity, so clearing it
     * also clears the user's permission list until it is refilled.
     */
    ArrayList<PermissionItem> permissionItems=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps must stay in this order: views are found before getType sets the toolbar title and
        // button text, and adapters exist before initData's responses call setNewData on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_employee);

        findAllView();
        getType();
        initBtn();
        initMtb();
        initRV();
        initData();
        if (!is_new_create){
            setData();
        }
    }

    private void setData(){
        // Edit mode only: copies the loaded user into the form. The phone field is then disabled,
        // so a modify request keeps the stored phone.
        tie_user_phone.setText(userEntity.getPhone());
        tie_user_phone.setEnabled(false);
        tie_user_name.setText(userEntity.getUserName());
        // A checkbox is ticked only when the stored flag equals exactly 1; any other value leaves
        // it clear.
        cb_cost_permission.setChecked(userEntity.getCostPermission()==1);
        cb_change_sale_price.setChecked(userEntity.getChangeSalePrice()==1);
    }

    private void findAllView(){
        mtb=findViewById(R.id.mtb);
        btn_add=findViewById(R.id.btn_add);
        btn_cancel=findViewById(R.id.btn_cancel);
        rv_permission=findViewById(R.id.rv_permission);
        rv_shop_permission=findViewById(R.id.rv_shop_permission);
        tie_user_name=findViewById(R.id.tie_employee_name);
        tie_user_phone=findViewById(R.id.tie_employee_phone);
        cb_cost_permission=findViewById(R.id.cb_cost_permission);
        cb_change_sale_price=findViewById(R.id.cb_change_sale_price);
    }

    private void getType(){
        // getExtras() must not be null. A missing "is_new_create" reads as false and so selects
        // edit mode, which then expects a "user" JSON extra.
        is_new_create=getIntent().getExtras().getBoolean("is_new_create");
        if (is_new_create){
            userEntity=new UserEntity();
        }else {
            userEntity=gson.fromJson(getIntent().getExtras().getString("user"),UserEntity.class);
            Log.d(TAG, "getType: "+userEntity.getShopPermissionItems());
            mtb.setTitle("修改用户");
            btn_add.setText("修改");
        }

    }


    private void initBtn(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before both loads finish is silently ignored, because the permission tree,
                // the server entities and the shop rows are all needed to build the request.
                if (permissionItemToShows==null||permissionItemEntities==null||shopPermissionShows==null)return;
                // Must run before createUser, because checkInput reads userEntity.getPermission(),
                // which this call sets.
                getUserPermission();
                // The number tells createUser which endpoint to use: 1 means add, and anything
                // else means modify.
                if (is_new_create)createUser(1);
                else createUser(2);
            }
        });
    }

    /**
     * Turns the on-screen two-level tree into a flat PermissionItem list on userEntity, then adds
     * the hidden third level. Each call builds the permissionItems field afresh.
     */
    private void getUserPermission(){
        permissionItems.clear();
//          获取是否有该权限
        for (MultiItemEntity item:permissionItemToShows
             ) {
            // Only top-level entries are read here, and their children come through getSubItems.
            // If the adapter has inserted expanded children into this shared list, the type test
            // keeps them from being counted twice.
            if (item instanceof FirstLevelPermission){
                FirstLevelPermission permission=(FirstLevelPermission) item;
//                获取一级权限
                PermissionItem permissionItem=new PermissionItem(permission.getUserPermissionItemToShow().getUserPermissionItem().getId(),permission.getUserPermissionItemToShow().isHas_permission());
                boolean is_sub_has_permission=false;
//                获取二级子权限
                for (SecondLevelPermission subpermission:permission.getSubItems()
                ) {
                    PermissionItem subPermissionItem=new PermissionItem(subpermission.getSecondLevelPermission().getUserPermissionItem().getId(),subpermission.getSecondLevelPermission().isHas_permission());
                    // Children are added before their parent, so a parent's entry follows its
                    // sub-items in the list sent to the server.
                    permissionItems.add(subPermissionItem);
                    if (subPermissionItem.isHasPermission()){
                        is_sub_has_permission=true;
                    }
                }
                // The parent's own shown flag is overwritten: it counts as granted only if at
                // least one child is. For example, children false and true give true, and a parent
                // with no children ends up false.
                permissionItem.setHasPermission(is_sub_has_permission);
                permissionItems.add(permissionItem);
            }
        }

        ArrayList<PermissionItemEntity> permissionItemEntities1=new ArrayList<>();
        ArrayList<PermissionItemEntity> permissionItemEntities2=new ArrayList<>();
        ArrayList<PermissionItemEntity> permissionItemEntities3=new ArrayList<>();
        ArrayList<PermissionItem> has_permissionItems=new ArrayList<>();
        // Splits the flat entity list by depth. Roots are entities whose parenId is 0.
        for (PermissionItemEntity p:permissionItemEntities
             ) {
            if (p.getParenId()==0){
                permissionItemEntities1.add(p);
            }
        }
        // Second level: entities whose parent is a root. For example, root 1 and entity 5 with
        // parenId 1 puts 5 here.
        for (PermissionItemEntity p:permissionItemEntities
        ) {
            for (PermissionItemEntity p1:permissionItemEntities1
             ) {
                if (p.getParenId().equals(p1.getId())){
                    permissionItemEntities2.add(p);
                }
            }
        }
        // Third level: entities whose parent is second level. Continuing the example, entity 9
        // with parenId 5 lands here. The screen never shows this level.
        for (PermissionItemEntity p:permissionItemEntities
        ) {
            for (PermissionItemEntity p1:permissionItemEntities2
            ) {
                if (p.getParenId().equals(p1.getId())){
                    permissionItemEntities3.add(p);
                }
            }
        }
        // Each granted first- or second-level item grants the third-level entities whose parent id
        // it equals. With 5 granted, this adds (9, true). Children of ungranted items are not sent
        // at all rather than sent as false.
        for (PermissionItem p:permissionItems
        ) {
            for (PermissionItemEntity p1:permissionItemEntities3
            ) {
                if (p.getPermission_item_id()==p1.getParenId() &&p.isHasPermission()){
                    has_permissionItems.add(new PermissionItem(p1.getId(),true));
                }
            }
        }
        Log.d(TAG, "getUserPermission: "+permissionItemEntities3);
        Log.d(TAG, "getUserPermission: "+has_permissionItems);
        permissionItems.addAll(has_permissionItems);
        // userEntity now holds the permissionItems list itself, not a copy.
        userEntity.setPermission(permissionItems);
        Log.d(TAG, "getUserPermission: "+permissionItems);

    }

    private void initRV(){
//        选择商店
        shop_permission_adapter=new ShopPermissionAdapter(null);
        rv_shop_permission.setAdapter(shop_permission_adapter);
        shop_permission_adapter.bindToRecyclerView(rv_shop_permission);
        shop_permission_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.cb_default:
                    case R.id.tv_default:
                        // With fewer than two shops, taps on the default control change nothing.
                        // Otherwise the tapped shop becomes the only default. For example, with A
                        // default, tapping B clears A and sets B. Tapping the current default
                        // keeps it, so a default can never be unset.
                        if (shopPermissionShows.size()>=2){
                            if (!shopPermissionShows.get(position).getShopPermissionItem().isDefault()){
                                for (ShopPermissionShow permissionItem:shopPermissionShows
                                ) {
                                    permissionItem.getShopPermissionItem().setDefault(false);
                                }
                                shopPermissionShows.get(position).getShopPermissionItem().setDefault(true);
                            }
                            shop_permission_adapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.cb_permission:
                    case R.id.tv_permission_name:
                        ((ShopPermissionShow)(adapter.getData().get(position))).setIs_select(!((ShopPermissionShow)(adapter.getData().get(position))).isIs_select());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
        // A one-column grid, so each shop row spans the full width.
        rv_shop_permission.setLayoutManager(new GridLayoutManager(mContext, 1));

        choosePermissionAdapter=new ChoosePermissionAdapter(null);
        rv_permission.setAdapter(choosePermissionAdapter);
        // Two columns: first-level rows fill a whole row, and their children sit two to a row
        // beneath them.
        final GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = choosePermissionAdapter.getData().get(position).getItemType();
                // first-level items take the whole row
                if (type == 0) {
                    return manager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        rv_permission.setLayoutManager(manager);
        rv_permission.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        choosePermissionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a first-level row opens or closes its children. Tapping a child row only
                // redraws it and does not change its flag.
                if (adapter.getItem(position) instanceof AbstractExpandableItem){
                    Log.d(TAG, "onItemClick: 一级");
                    if (((AbstractExpandableItem) (adapter.getItem(position))).isExpanded()){
                        adapter.collapse(position);
                    }else {
                        adapter.expand(position);
                    }
                }else {
                    Log.d(TAG, "onItemClick: 二级");
                    adapter.notifyItemChanged(position);
                }
            }
        });
        choosePermissionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.cb_permission:
                    case R.id.tv_name:
                        // The cast assumes only second-level rows contain these child views.
                        // Tapping the box or the name flips that child's flag in place, which
                        // getUserPermission later reads.
                        SecondLevelPermission permission=(SecondLevelPermission) adapter.getData().get(position);
                        permission.getSecondLevelPermission().setHas_permission(!permission.getSecondLevelPermission().isHas_permission());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
    }


    /**
     * type 1 adds a new user; any other value modifies an existing one.
     */
    private void createUser(int type){
        // This runs before checkInput because the shop check reads
        // userEntity.getShopPermissionItems().
        getShopPermission();
        // If the input is rejected, the buttons stay enabled, but userEntity already holds the new
        // shop list.
        if (!checkInput())return;
        // Both buttons stay disabled while the request runs, to block a second submit. Failure or
        // refusal re-enables them; success leaves them off.
        btn_cancel.setEnabled(false);
        btn_add.setEnabled(false);
        userEntity.setUserName(tie_user_name.getText().toString());
        userEntity.setPhone(tie_user_phone.getText().toString());
        userEntity.setCostPermission(cb_cost_permission.isChecked()?1:0);
        userEntity.setChangeSalePrice(cb_change_sale_price.isChecked()?1:0);
        String url="";
        // Only create mode sets user type 2, status 1 and the current time. Modify sends those
        // fields exactly as they came in the "user" extra.
        if (type==1){
            url= Config.baseURL+"/api/user/addUser";
            userEntity.setUserType(2);
            userEntity.setStatus(1);
            userEntity.setCreatTime(new Timestamp(System.currentTimeMillis()));
        }else {
            url= Config.baseURL+"/api/user/modifyUser";
        }
        OkHttpClient client=new OkHttpClient();
        // The whole user goes as one form field, "user", holding the myGson JSON.
        RequestBody requestBody=new FormBody.Builder()
                .add("user",myGson.toJson(userEntity))
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_cancel.setEnabled(true);
                        btn_add.setEnabled(true);
                        DlgWgt.showDialogAlert(mContext,"网络错误，请重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here on the OkHttp thread. Views are touched only inside
                // runOnUiThread.
                String resultStr = response.body().string();
                Log.d(TAG, "onResponse: " + resultStr);
                // The reply is read as a plain map. Success is decided by comparing its "result"
                // entry with the string "0".
                Map<String, String> resultMap = gson.fromJson(resultStr, Map.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refusal leaves the form open with its buttons back and the server's "msg".
                        if (!"0".equals(resultMap.get("result"))) {
                            btn_cancel.setEnabled(true);
                            btn_add.setEnabled(true);
                            DlgWgt.showDialogAlert(mContext,resultMap.get("msg"));
                            return;
                        }
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        // The caller receives the user as it was sent, serialised with the plain
                        // Gson.
                        bundle.putString("user",gson.toJson(userEntity));
                        intent.putExtras(bundle);
                        // The result is set but the activity is not finished here; the screen
                        // stays up behind the dialog.
                        setResult(RESULT_OK,intent);

                        DlgWgt.showDialogSave(CreateEmployeeActivity.this,resultMap.get("msg"),2);
                    }
                });
            }
        });
    }

    /**
     * Rebuilt on each call from the rows currently selected. With none selected it sets an empty
     * list, which checkInput then rejects.
     */
    private void getShopPermission(){
        ArrayList<ShopPermissionItem> shopPermissionItems=new ArrayList<>();
        for (ShopPermissionShow permissionItem:shopPermissionShows
             ) {
            if (permissionItem.isIs_select())shopPermissionItems.add(permissionItem.getShopPermissionItem());
        }
        userEntity.setShopPermissionItems(shopPermissionItems);
    }

    private boolean checkInput(){
        // Each failed check overwrites alert_msg, so only the last failure is shown. Priority runs
        // shops, then permissions, then phone, then name. For example, an empty name with no shop
        // shows only the shop message.
        String alert_msg="";
        if (TextUtils.isEmpty(tie_user_name.getText())) alert_msg="用户名称不能为空！";
        // An empty phone and one that PhoneUtil rejects produce the same message.
        if (TextUtils.isEmpty(tie_user_phone.getText())||!PhoneUtil.isValidPhoneNumber(tie_user_phone.getText().toString()))alert_msg="手机号码不正确";
        boolean is_permission_item_has_permission=false;
        // Relies on getUserPermission having already set the list. Because of the parent rule, any
        // granted child also makes its parent granted.
        for (PermissionItem item:userEntity.getPermission()){
            if (item.isHasPermission()){
                is_permission_item_has_permission=true;
                break;
            }
        }
        if (!is_permission_item_has_permission)alert_msg="必须至少选择一个权限";
        if (userEntity.getShopPermissionItems()==null ||userEntity.getShopPermissionItems().size()==0 )alert_msg="必须至少选择一个店铺";
        if (!TextUtils.isEmpty(alert_msg))DlgWgt.showDialogAlert(mContext,alert_msg);
        // Returns true only when every check passed; otherwise the dialog has already been shown.
        return TextUtils.isEmpty(alert_msg);
    }

    private void initMtb(){
        // The default action bar is hidden and the layout's toolbar takes its place. Its back
        // arrow closes the screen without setting a result.
        getSupportActionBar().hide();
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData(){
        // The two requests run independently and may finish in either order. The add button's null
        // checks wait for both.
        getShop();
        getPermission();
    }

    private void getShop(){
        String url= Config.baseURL+"/api/Account/getAllShop";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext,"网络错误，店铺加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Parsing assumes a valid body. The "shop" entry must itself be a JSON string,
                // because it is handed to fromJson as a String and parsed a second time.
                String resultStr = response.body().string();
                Log.d(TAG, "onResponse: " + resultStr);
                Map<String, String> resultMap = gson.fromJson(resultStr, Map.class);
                ArrayList<ShopEntity> shopEntities=gson.fromJson(resultMap.get("shop"),new TypeToken<ArrayList<ShopEntity>>(){}.getType());
                Log.d(TAG, "onResponse: "+shopEntities);
                // Create mode starts with no shop preselected. Edit mode marks the user's saved
                // shops, passing a new ArrayList copy of them.
                if (is_new_create){
                    shopPermissionShows=ShopPermissionShow.getShopPermissionToShow(shopEntities,null);
                }else {
                    shopPermissionShows=ShopPermissionShow.getShopPermissionToShow(shopEntities, new ArrayList<ShopPermissionItem>(userEntity.getShopPermissionItems()));
                    Log.d(TAG, "onResponse: "+userEntity.getShopPermissionItems());

                    Log.d(TAG, "onResponse: "+shopPermissionShows);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // shopPermissionShows is assigned on the network thread but reaches the
                        // adapter only on the main thread.
                        shop_permission_adapter.setNewData(shopPermissionShows);
                        shop_permission_adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void getPermission(){
        String url= Config.baseURL+"/api/permission/getAllPermission";
        OkHttpClient client=new OkHttpClient();
        RequestBody requestBody=new FormBody.Builder()
                .build();
        Request request=new Request.Builder()
                .post(requestBody)
                .url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        Call call=client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(mContext,"网络错误，权限加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                Log.d(TAG, "onResponse: " + resultStr);
                Map<String, String> resultMap = gson.fromJson(resultStr, Map.class);
                // As with shops, "permissionItemEntities" arrives as a JSON string and is parsed a
                // second time into a list.
                permissionItemEntities=gson.fromJson(resultMap.get("permissionItemEntities"),new TypeToken<ArrayList<PermissionItemEntity>>(){}.getType());
                Log.d(TAG, "onResponse: "+permissionItemEntities);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Create mode builds the tree with every box clear; edit mode marks the
                        // boxes from the user's saved permissions.
                        if (is_new_create){
                            permissionItemToShows=getPermissionItemToShow(permissionItemEntities);
                            choosePermissionAdapter.setNewData((List<MultiItemEntity>) permissionItemToShows);
                        }else {
                            permissionItemToShows=getPermissionItemToShow2(permissionItemEntities,userEntity.getPermission());
                            choosePermissionAdapter.setNewData((List<MultiItemEntity>) permissionItemToShows);
                        }
                    }
                });
            }
        });
    }


    /**
     * Two passes: the first makes a first-level entry, unticked, for each root; the second
     * attaches each entity whose parent is a root as a child. For example, entities 1 and 2 as
     * roots, 5 under 1, 6 under 2 and 9 under 5 give 1 with [5] and 2 with [6]; 9 is left out and
     * added later in getUserPermission.
     */
    private List<? extends MultiItemEntity> getPermissionItemToShow(ArrayList<PermissionItemEntity> permissionItemEntities){
        List<FirstLevelPermission> firstLevelPermissions=new ArrayList<>();
        // Both lists hold the same objects in the same order, so index i names the same parent in
        // each.
        List<FirstLevelPermission> firstLevelPermissionList =new ArrayList<>();
        for (PermissionItemEntity permissionItemEntity : permissionItemEntities) {
            if (permissionItemEntity.getParenId() == 0) {
                UserPermissionItemToShow userPermissionItemToShow=new UserPermissionItemToShow();
                userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(permissionItemEntity.getType(),permissionItemEntity.getId(),permissionItemEntity.getParenId(),permissionItemEntity.getName(),null,-1));
                userPermissionItemToShow.setHas_permission(false);
                FirstLevelPermission firstLevelPermission=new FirstLevelPermission();
                firstLevelPermission.setUserPermissionItemToShow(userPermissionItemToShow);
                firstLevelPermissions.add(firstLevelPermission);
                firstLevelPermissionList.add(firstLevelPermission);
            }
        }
        for (PermissionItemEntity permissionItemEntity : permissionItemEntities) {
            for (int i= 0; i < firstLevelPermissionList.size(); i++) {
                FirstLevelPermission permission=firstLevelPermissionList.get(i);
                if (permissionItemEntity.getParenId().equals(permission.getUserPermissionItemToShow().getUserPermissionItem().getId())){
//                    给对应的一级权限 firstLevelPermissions[i] 添加二级子权限
                    SecondLevelPermission secondLevelPermission=new SecondLevelPermission();
                    UserPermissionItemToShow userPermissionItemToShow=new UserPermissionItemToShow();
                    userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(permissionItemEntity.getType(),permissionItemEntity.getId(),permissionItemEntity.getParenId(),permissionItemEntity.getName(),null,-1));
                    userPermissionItemToShow.setHas_permission(false);
                    secondLevelPermission.setSecondLevelPermission(userPermissionItemToShow);
                    firstLevelPermissions.get(i).addSubItem(secondLevelPermission);
                }
            }
        }
        Log.d(TAG, "getPermissionItemToShow: "+firstLevelPermissions.size());
        return firstLevelPermissions;
    }


    /**
     * Builds the same tree as getPermissionItemToShow, but each flag is copied from the first
     * saved item with a matching id. An id with no match keeps whatever flag a new
     * UserPermissionItemToShow starts with. userpermission must not be null.
     */
    private List<? extends MultiItemEntity> getPermissionItemToShow2(ArrayList<PermissionItemEntity> permissionItemEntities, List<PermissionItem> userpermission){
        List<FirstLevelPermission> firstLevelPermissions=new ArrayList<>();
        List<FirstLevelPermission> firstLevelPermissionList =new ArrayList<>();
        for (PermissionItemEntity permissionItemEntity : permissionItemEntities) {
            if (permissionItemEntity.getParenId() == 0) {
                UserPermissionItemToShow userPermissionItemToShow=new UserPermissionItemToShow();
                userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(permissionItemEntity.getType(),permissionItemEntity.getId(),permissionItemEntity.getParenId(),permissionItemEntity.getName(),null,-1));
                for (PermissionItem permissionItem:userpermission
                     ) {
                    // A parent's shown flag comes from the saved list, but getUserPermission
                    // recomputes it from its children on submit.
                    if (permissionItemEntity.getId().equals(permissionItem.getPermission_item_id())){
                        userPermissionItemToShow.setHas_permission(permissionItem.isHasPermission());
                        break;
                    }
                }
                FirstLevelPermission firstLevelPermission=new FirstLevelPermission();
                firstLevelPermission.setUserPermissionItemToShow(userPermissionItemToShow);
                firstLevelPermissions.add(firstLevelPermission);
                firstLevelPermissionList.add(firstLevelPermission);
            }
        }
        for (PermissionItemEntity permissionItemEntity : permissionItemEntities) {
            for (int i= 0; i < firstLevelPermissionList.size(); i++) {
                FirstLevelPermission permission=firstLevelPermissionList.get(i);
                if (permissionItemEntity.getParenId().equals(permission.getUserPermissionItemToShow().getUserPermissionItem().getId())){
//                    给对应的一级权限 firstLevelPermissions[i] 添加二级子权限
                    SecondLevelPermission secondLevelPermission=new SecondLevelPermission();
                    UserPermissionItemToShow userPermissionItemToShow=new UserPermissionItemToShow();
                    userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(permissionItemEntity.getType(),permissionItemEntity.getId(),permissionItemEntity.getParenId(),permissionItemEntity.getName(),null,-1));
                    // Each second-level child is looked up in the saved list separately;
                    // third-level grants are never shown here.
                    for (PermissionItem permissionItem:userpermission
                    ) {
                        if (permissionItemEntity.getId().equals(permissionItem.getPermission_item_id())){
                            userPermissionItemToShow.setHas_permission(permissionItem.isHasPermission());
                            break;
                        }
                    }
                    secondLevelPermission.setSecondLevelPermission(userPermissionItemToShow);
                    firstLevelPermissions.get(i).addSubItem(secondLevelPermission);
                }
            }
        }
        return firstLevelPermissions;
    }
}
