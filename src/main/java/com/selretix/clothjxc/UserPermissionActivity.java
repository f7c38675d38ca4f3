/*
 * Shows every permission fetched from the server as a two-level expandable grid and returns the
 * user's choices to the calling activity. onCreate sets up the toolbar, the RecyclerView and the
 * buttons, then calls getPermission. getPermission posts to the server and, back on the UI thread,
 * getPermissionItemToShow turns the flat entity list into FirstLevelPermission parents holding
 * SecondLevelPermission children, all unchecked. Clicks toggle expansion or flip a child's
 * has_permission flag in place. Confirm walks the same list and returns every item's id and flag
 * as JSON under "permissionItems" with RESULT_OK.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PermissionItemEntity;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.firstpage.UserPermissionItem;
import com.selretix.clothjxc.userpermission.ChoosePermissionAdapter;
import com.selretix.clothjxc.userpermission.FirstLevelPermission;
import com.selretix.clothjxc.userpermission.SecondLevelPermission;
import com.selretix.clothjxc.userpermission.UserPermissionItemToShow;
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
import okhttp3.Response;

public class UserPermissionActivity extends AppCompatActivity {
    Context mContext;
    RecyclerView rv_permission;
    ChoosePermissionAdapter choosePermissionAdapter;
    /**
     * This is the same list object handed to the adapter by setNewData. It stays null until the
     * server response arrives, and confirm relies on that null to do nothing.
     */
    List<? extends MultiItemEntity> permissionItemToShows;
    Gson gson;
    Button btn_cancel, btn_confirm;
    MaterialToolbar mtb;
    private static final String TAG = "UserPermissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permission);
        mContext = this;
        gson = new Gson();
        initMtb();
        initRV();
        initButton();
        getPermission();
    }

    private void initButton() {
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when there is no data yet, because the request failed or has not
                // returned; the activity stays open.
                if (permissionItemToShows == null) {
                    return;
                }
                ArrayList<PermissionItem> userPermissionItems = new ArrayList<>();
                // Only the adapter's list is walked, so children are reached two ways. An expanded
                // parent already has its children inserted after it in this list, where the else
                // branch picks them up. A collapsed parent's children exist only in its sub items
                // and are added below. Each item is therefore added exactly once.
                for (MultiItemEntity multiItemEntity : permissionItemToShows) {
                    if (multiItemEntity instanceof FirstLevelPermission) {
                        FirstLevelPermission temp = (FirstLevelPermission) multiItemEntity;
                        userPermissionItems.add(new PermissionItem(
                                temp.getUserPermissionItemToShow().getUserPermissionItem().getId(),
                                temp.getUserPermissionItemToShow().isHas_permission()
                        ));
                        // Expanded parents are skipped here so their children, already present in
                        // the walked list, are not added twice.
                        if (!temp.isExpanded() && temp.hasSubItem()) {
                            for (Object sub : temp.getSubItems()) {
                                SecondLevelPermission subTemp = (SecondLevelPermission) sub;
                                userPermissionItems.add(new PermissionItem(
                                        subTemp.getSecondLevelPermission().getUserPermissionItem().getId(),
                                        subTemp.getSecondLevelPermission().isHas_permission()
                                ));
                            }
                        }
                    } else {
                        // Any entry that is not a FirstLevelPermission is taken to be a visible
                        // child of an expanded parent.
                        SecondLevelPermission temp = (SecondLevelPermission) multiItemEntity;
                        userPermissionItems.add(new PermissionItem(
                                temp.getSecondLevelPermission().getUserPermissionItem().getId(),
                                temp.getSecondLevelPermission().isHas_permission()
                        ));
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The result is serialized as a flat list: the parent-child structure is dropped,
                // and only each id and its has_permission value are kept.
                bundle.putString("permissionItems", gson.toJson(userPermissionItems));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initMtb() {
        // The default action bar is hidden so the layout's MaterialToolbar is used instead; its
        // navigation icon closes the screen.
        getSupportActionBar().hide();
        mtb = (MaterialToolbar) findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRV() {
        rv_permission = (RecyclerView) findViewById(R.id.rv_user_permission);
        // The adapter starts with no data; getPermission fills it later.
        choosePermissionAdapter = new ChoosePermissionAdapter(null);
        rv_permission.setAdapter(choosePermissionAdapter);
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        // Items of type 0 take both columns and sit alone on their row, while all other items pair
        // up two per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = choosePermissionAdapter.getData().get(position).getItemType();
                if (type == 0) {
                    return 2;
                }
                return 1;
            }
        });
        rv_permission.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        rv_permission.addItemDecoration(dividerItemDecoration);

        choosePermissionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Expandable items toggle between collapsed and expanded. Expanding inserts the
                // children into the adapter list and collapsing removes them, which shifts the
                // positions of later rows.
                if (adapter.getItem(position) instanceof AbstractExpandableItem) {
                    Log.d(TAG, "onItemClick: 一级");
                    if (((AbstractExpandableItem<?>) adapter.getItem(position)).isExpanded()) {
                        adapter.collapse(position);
                    } else {
                        adapter.expand(position);
                    }
                } else {
                    Log.d(TAG, "onItemClick: 二级");
                    // Clicking a plain child only redraws it. Its permission is toggled only
                    // through the child views handled below.
                    adapter.notifyItemChanged(position);
                }
            }
        });

        choosePermissionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // The checkbox and the name label both flip the same flag, then the row is
                    // redrawn to show the new state. The item is cast to SecondLevelPermission, so
                    // these child views must appear only on child rows.
                    case R.id.cb_permission:
                    case R.id.tv_name:
                        SecondLevelPermission secondLevelPermission = (SecondLevelPermission) adapter.getData().get(position);
                        secondLevelPermission.getSecondLevelPermission().setHas_permission(!secondLevelPermission.getSecondLevelPermission().isHas_permission());
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
    }

    private void getPermission()
    {
        String request_url = Config.baseURL + "/api/permission/getAllPermission";

        // The POST body is empty; the stored token in the jwtToken header is the only input sent.
        FormBody formBody = new FormBody.Builder().build();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(request_url).addHeader("jwtToken", MySharePreference.getToken()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A failed request does nothing, leaving the list empty and permissionItemToShows
            // null.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread. body().string() reads the whole body
                // and can be called only once.
                String temp = response.body().string();
                Log.d(TAG, "onResponse: " + temp);
                Map map = gson.fromJson(temp, Map.class);
                // The response nests the list as a JSON string under "permissionItemEntities", so
                // it is parsed a second time with a TypeToken that keeps the element type.
                ArrayList<PermissionItemEntity> permissionItemEntities = gson.fromJson((String) map.get("permissionItemEntities"),
                        new TypeToken<ArrayList<PermissionItemEntity>>() {
                        }.getType());
                // The field and the adapter are both updated on the UI thread, so the RecyclerView
                // is touched only from there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        permissionItemToShows = getPermissionItemToShow(permissionItemEntities);
                        choosePermissionAdapter.setNewData((List<MultiItemEntity>) permissionItemToShows);
                    }
                });
            }
        });
    }

    /**
     * Builds the two-level tree in two passes over the same entities. First, every entity with
     * parent id 0 becomes a top-level item. Then every entity whose parent id equals a top-level
     * item's id is attached under that item. Entities whose parent is neither 0 nor a top-level id
     * are dropped. Example: top-level ids 3 and 7 plus an entity with parent id 7 give [item 3,
     * item 7], with that entity under item 7.
     */
    private List<? extends MultiItemEntity> getPermissionItemToShow(ArrayList<PermissionItemEntity> permissionItemEntities){
        List<MultiItemEntity> result = new ArrayList<MultiItemEntity>();
        // This list mirrors result in the same order. Because result holds only first-level items
        // when the second pass runs, index i in both lists refers to the same object.
        List<FirstLevelPermission> firstLevelPermissions = new ArrayList<>();
        for (PermissionItemEntity permissionItemEntity:permissionItemEntities)
        {
            if (permissionItemEntity.getParenId() == 0)
            {
                UserPermissionItemToShow userPermissionItemToShow = new UserPermissionItemToShow();
                userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(
                        permissionItemEntity.getType(),
                        permissionItemEntity.getItemId(),
                        permissionItemEntity.getParenId(),
                        permissionItemEntity.getName(),
                        null,
                        -1
                ));
                // Every item starts unchecked; no existing permission state is loaded here.
                userPermissionItemToShow.setHas_permission(false);
                FirstLevelPermission firstLevelPermission = new FirstLevelPermission();
                firstLevelPermission.setUserPermissionItemToShow(userPermissionItemToShow);
                result.add(firstLevelPermission);
                firstLevelPermissions.add(firstLevelPermission);
            }
        }
        for (PermissionItemEntity permissionItemEntity:permissionItemEntities)
        {
            for (int i = 0; i < firstLevelPermissions.size(); i++) {
                // Uses equals rather than ==, so equal values held in distinct boxed objects still
                // match. An entity that matches several top-level ids would be added under each of
                // them.
                if (permissionItemEntity.getParenId().equals(firstLevelPermissions.get(i).getUserPermissionItemToShow().getUserPermissionItem().getId())) {
                    SecondLevelPermission secondLevelPermission = new SecondLevelPermission();
                    UserPermissionItemToShow userPermissionItemToShow = new UserPermissionItemToShow();
                    userPermissionItemToShow.setUserPermissionItem(new UserPermissionItem(
                            permissionItemEntity.getType(),
                            permissionItemEntity.getItemId(),
                            permissionItemEntity.getParenId(),
                            permissionItemEntity.getName(),
                            null,
                            -1
                    ));
                    userPermissionItemToShow.setHas_permission(false);
                    // The child is attached through result.get(i), which is the same
                    // FirstLevelPermission as firstLevelPermissions.get(i).
                    secondLevelPermission.setSecondLevelPermission(userPermissionItemToShow);
                    ((FirstLevelPermission)result.get(i)).addSubItem(secondLevelPermission);
                }
            }
        }
        return result;
    }

}
