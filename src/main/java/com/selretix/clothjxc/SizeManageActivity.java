/*
 * Loads the whole basic config from the server and picks out the JSON for the chosen tree. Only
 * then does it create ManageFragment with that data and enable Save. Save serialises the
 * fragment's current list and posts it under the same key, so each visit edits and saves one tree.
 * The size and color titles use the names from MySharePreference.getAttr.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.productmanage.ManageFragment;
import com.selretix.clothjxc.purchase.ColorAndSizeAttr;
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

/**
 * 分类、尺码、颜色管理：activity_id 51 分类，52 尺码，53 颜色。读取账户的基础配置，用 ManageFragment
 * 编辑对应的一棵树，保存时整棵树上传到服务器。
 */
public class SizeManageActivity extends AppCompatActivity {
    private static final String TAG = "SizeManageActivity";
    //基础配置里三棵树的键，下标为 type-1
    private static final String[] KEYS = {"category", "size", "color"};
    //1分类 2尺码 3颜色
    int type;
    /**
     * Stays null until the config arrives. Save is disabled until then, so saveConfig never runs
     * without it.
     */
    ManageFragment manageFragment;
    Button btn_save;
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_manage);
        getSupportActionBar().hide();
        gson = new Gson();
        // An activity_id of 51 to 53 minus 50 gives a type of 1 to 3. For example, 52 gives 2,
        // which selects KEYS[1] "size" and titles[1]; any other id indexes outside both arrays.
        type = getIntent().getExtras().getInt("activity_id") - 50;
        Map<String, String> mapAttr = MySharePreference.getAttr();
        // Category has a fixed title, while size and color take their stored names. A stored size
        // name of X gives the title "X管理".
        String[] titles = {"分类管理", mapAttr.get("size") + "管理", mapAttr.get("color") + "管理"};
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setTitle(titles[type - 1]);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_save = findViewById(R.id.btn_save);
        // Disabled until the fragment exists, because saveConfig reads from it.
        btn_save.setEnabled(false);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
        // Called only from onCreate, so the tree loads once per screen.
        getConfigFromServer();
    }

    private void getConfigFromServer() {
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(new FormBody.Builder().build())
                .url(Config.baseURL + "/api/Account/get_basic_config")
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // A reply that is not 2xx stops here, leaving no editor and Save disabled.
                if (!response.isSuccessful()) return;
                Map<String, String> map = gson.fromJson(body, Map.class);
                // The config holds each tree as a JSON string, so the chosen key's value is parsed
                // a second time into the attribute list.
                ArrayList<ColorAndSizeAttr> colorAndSizeAttrs = gson.fromJson(map.get(KEYS[type - 1]), new TypeToken<ArrayList<ColorAndSizeAttr>>() {
                }.getType());
                // A missing key yields null, and the screen then stays without an editor.
                if (colorAndSizeAttrs == null) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manageFragment = ManageFragment.newInstance(type, colorAndSizeAttrs);
                        // replace keeps a single editor in the container.
                        getSupportFragmentManager().beginTransaction().replace(R.id.fl_manage, manageFragment).commit();
                        btn_save.setEnabled(true);
                    }
                });
            }
        });
    }

    private void saveConfig() {
        FormBody body = new FormBody.Builder()
                .add(KEYS[type - 1], gson.toJson(manageFragment.getColorAndSizeAttrs()))
                .build();
        Request request = new Request.Builder()
                .addHeader("jwtToken", MySharePreference.getToken())
                .post(body)
                .url(Config.baseURL + "/api/Account/save_basic_config")
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error is logged and the alert is shown on the main
                // thread.
                Log.e(TAG, "onFailure: ", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DlgWgt.showDialogAlert(SizeManageActivity.this, "网络错误，保存失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d(TAG, "onResponse: " + body);
                Map<String, String> map = gson.fromJson(body, Map.class);
                // result arrives as a string. "0" means saved and shows the server's msg through
                // showDialogSave; any other value shows msg as an alert.
                if (Integer.parseInt(map.get("result")) == 0) {
                    DlgWgt.showDialogSave(SizeManageActivity.this, map.get("msg"), 1);
                } else {
                    DlgWgt.showDialogAlert(SizeManageActivity.this, map.get("msg"));
                }
            }
        });
    }
}
