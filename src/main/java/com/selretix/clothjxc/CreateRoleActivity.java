/*
 * Creates a new account role or edits an existing one, chosen by the is_new_create flag in the
 * launching intent. getType builds an empty AccountRole or parses the passed role JSON. That
 * object then feeds the name field and the permission grid, where tapping a checkbox or its label
 * flips the item's flag. The add button copies the name from the field into the role and posts the
 * role as JSON with the stored token to addRole or modifyRole. The msg from either reply is shown
 * in a save dialog on the UI thread, and network failures show a toast.
 */
package com.selretix.clothjxc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selretix.clothjxc.bean.AccountRole;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.shopmanage.PermissionAdapter;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CreateRoleActivity extends AppCompatActivity {
  private static final String TAG="CreateRoleActivity";
  Context mContext=this;
  MaterialToolbar mtb;
  RecyclerView rv_permission;
  PermissionAdapter permissionAdapter;
  Button btn_cancel,btn_add;
  TextInputEditText tie_role_name;
  /**
   * The single role object shared by the name field, the permission grid and the upload. It stays
   * null until getType runs.
   */
  AccountRole accountRole;
  boolean is_new_created;
  Gson gson= new Gson();
  /**
   * The name the role had when it was opened for editing; it stays empty when creating a new role.
   */
  String old_name="";
  Gson myGson = new GsonBuilder()
          .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
          .setDateFormat("yyyy-MM-dd HH:mm:ss")
          .create();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_role);
    findAllView();
    // getType needs mtb from findAllView to set the title, and it must run before initTIE and
    // initRV, which both read accountRole.
    getType();
    initMtb();
    initTIE();
    initRV();
    initBtn();
  }

  private void initTIE() {
    tie_role_name.setText(accountRole.getRole_name());
  }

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
        if(is_new_created){
          createRole();
        }else{
          modifyRole();
        }
      }
    });
  }

  /**
   * An empty name is rejected before the request is built, and accountRole is left unchanged.
   */
  private void modifyRole() {
    String roleName=tie_role_name.getText().toString();
    if(TextUtils.isEmpty(roleName)){
      DlgWgt.showDialogAlert(mContext,"角色名称不能为空");
      return;
    }
    accountRole.setRole_name(roleName);
    String url = Config.baseURL+"/api/Account/modifyRole";
    // The role_name field carries old_name, the name before this edit, because accountRole already
    // holds the new name.
    FormBody requestBody = new FormBody.Builder()
            .add("accountRole",gson.toJson(accountRole))
            .add("role_name",old_name)
            .build();
    OkHttpClient client = new OkHttpClient();
    Request request = new Request.Builder()
            .post(requestBody)
            .url(url)
            .addHeader("jwtToken",MySharePreference.getToken())
            .build();
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // OkHttp calls back on a worker thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(mContext, "网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String str=response.body().string();
        Log.d(TAG, "onResponse: "+str);
        Map map=gson.fromJson(str,Map.class);
        Integer.parseInt((String) map.get("result"));

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The server's msg is shown whatever result value came back.
            DlgWgt.showDialogSave(CreateRoleActivity.this, (String) map.get("msg"),2);
          }
        });
      }
    });
  }

  /**
   * Same flow as modifyRole, but it posts to addRole and sends no earlier name.
   */
  private void createRole() {
    String roleName=tie_role_name.getText().toString();
    if(TextUtils.isEmpty(roleName)){
      DlgWgt.showDialogAlert(mContext,"角色名称不能为空");
      return;
    }
    accountRole.setRole_name(roleName);
    String url = Config.baseURL+"/api/Account/addRole";
    FormBody requestBody = new FormBody.Builder()
            .add("accountRole",gson.toJson(accountRole))
            .build();
    OkHttpClient client = new OkHttpClient();
    Request request = new Request.Builder()
            .post(requestBody)
            .url(url)
            .addHeader("jwtToken",MySharePreference.getToken())
            .build();
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(mContext, "网络错误，请稍后重试！",Toast.LENGTH_SHORT).show();
          }
        });
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String str=response.body().string();
        Log.d(TAG, "onResponse: "+str);
        Map map=gson.fromJson(str,Map.class);
        Integer.parseInt((String) map.get("result"));

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            DlgWgt.showDialogSave(CreateRoleActivity.this, (String) map.get("msg"),2);
          }
        });
      }
    });
  }

  private void initMtb() {
    getSupportActionBar().hide();
    mtb.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }


  private void findAllView() {
    mtb =(MaterialToolbar)findViewById(R.id.mtb);
    rv_permission=(RecyclerView) findViewById(R.id.rv_permission);
    btn_cancel=(Button)findViewById(R.id.btn_cancel);
    btn_add=(Button)findViewById(R.id.btn_add);
    tie_role_name=(TextInputEditText) findViewById(R.id.tie_role_name);
  }

  private void getType() {
    // getExtras() is read directly, so the launcher must supply the is_new_create extra; when
    // editing, it must also supply the role as JSON under role.
    is_new_created=getIntent().getExtras().getBoolean("is_new_create");
    if(is_new_created){
      accountRole=new AccountRole();
    }else{
      String roleJSON = getIntent().getExtras().getString("role");
      accountRole= gson.fromJson(roleJSON,AccountRole.class);
      old_name=accountRole.getRole_name();
      mtb.setTitle("修改角色");
    }
  }

  private void initRV() {
    // The grid lists the role's permission items, two per row.
    permissionAdapter = new PermissionAdapter(accountRole.getPermissionItems());
    permissionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
          case R.id.cb_permission:
          case R.id.tv_permission_name:

            // Both the checkbox and its label toggle the permission, and only the tapped row is
            // redrawn.
            PermissionItem permissionItem = (PermissionItem) adapter.getData().get(position);
            permissionItem.setHasPermission(!permissionItem.isHasPermission());
            adapter.notifyItemChanged(position);

            break;

          default:
            break;
        }
      }
    });
    rv_permission.setAdapter(permissionAdapter);
    GridLayoutManager layoutManager = new GridLayoutManager(mContext,2);
    rv_permission.setLayoutManager(layoutManager);
  }
}
