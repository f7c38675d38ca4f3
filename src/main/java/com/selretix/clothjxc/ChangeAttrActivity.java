/*
 * Lets the user edit four attribute labels (color, size, and their default color and size),
 * prefilled from the locally stored attributes, and send them to the server. On confirm,
 * checkInput gathers the four fields into a map that also carries a "msg" entry, and a non-empty
 * msg stops the flow with an alert. Otherwise msg is dropped and the map is posted as JSON in the
 * form field "attr", with the stored token in the jwtToken header. The reply arrives on an OkHttp
 * background thread and is parsed into a map there. On the main thread, a result of 0 saves the
 * map locally and offers to restart the app, and any other result shows the server's msg.
 */
package com.selretix.clothjxc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeAttrActivity extends AppCompatActivity {

    private final static String TAG = "ChangeAttrActivity";

    String color = "", size = "", defaultColor = "", defaultSize="";
    Button btn_cancel, btn_confirm;
    TextInputEditText tie_color, tie_size, tie_default_color, tie_default_size;
    /**
     * Locally stored attribute map, loaded once in onCreate; initTie reads the keys color, size,
     * defaultColor and defaultSize from it.
     */
    Map<String, String> attr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_attr);
        // Must be loaded before initTie runs, because initTie reads attr directly to fill the text
        // fields.
        attr = MySharePreference.getAttr();
        Log.d(TAG, "onCreate: " + attr);
        initMtb();
        initBtn();
        initTie();
    }

    private void initTie() {
        tie_color = findViewById(R.id.tie_color);
        tie_color.setText(attr.get("color"));
        tie_size = findViewById(R.id.tie_size);
        tie_size.setText(attr.get("size"));
        tie_default_color = findViewById(R.id.tie_color_default);
        tie_default_color.setText(attr.get("defaultColor"));
        tie_default_size = findViewById(R.id.tie_size_default);
        tie_default_size.setText(attr.get("defaultSize"));
    }

    private void initBtn() {
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyAttr();
            }
        });

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeAttrActivity.this.finish();
            }
        });
    }

    private void initMtb() {
        // The default action bar is hidden so that the MaterialToolbar in the layout is the only
        // title bar; its navigation icon closes the screen without sending anything.
        getSupportActionBar().hide();
        MaterialToolbar toolbar = findViewById(R.id.mtb);
        toolbar.inflateMenu(R.menu.menu_add);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeAttrActivity.this.finish();
            }
        });
    }


    public void modifyAttr() {
        Gson gson = new Gson();
        Map<String, String> mapAttr = checkInput();
        // An empty msg means all four fields were filled; msg is removed so that only the four
        // attributes go into the JSON.
        if (!TextUtils.isEmpty(mapAttr.get("msg"))) {
            DlgWgt.showDialogAlert(this,  mapAttr.get("msg"));
            return;
        } else {
            mapAttr.remove("msg");
        }
        String url = Config.baseURL + "/api/Account/modifyAttr";
        // The form has the single field attr, whose value is the JSON object of the map, for
        // example {"color":…,"size":…,"defaultColor":…,"defaultSize":…}, with keys in HashMap
        // order.
        FormBody body = new FormBody.Builder()
                .add("attr", gson.toJson(mapAttr))
                .build();
        Request request = new Request.Builder()
                .post(body).url(url).addHeader("jwtToken", MySharePreference.getToken())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's background thread, and only the parsed
                // map is handed to the UI thread.
                String msg = response.body().string();
                Gson resGson = new Gson();
                final Map result = resGson.fromJson(msg, Map.class);

                // Dialogs and stored state are handled on the main thread, because this callback
                // runs off it.
                ChangeAttrActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result value is cast to String and parsed as an integer; 0 means the
                        // server accepted the attributes.
                        if (Integer.parseInt((String) result.get("result")) == 0) {
                            // The attributes are stored locally only once the server has accepted them.
                            MySharePreference.setAttr(resGson.toJson(mapAttr));
                            AlertDialog.Builder builder = new AlertDialog.Builder(ChangeAttrActivity.this);
                            builder.setTitle("重启应用");
                            builder.setMessage("点击确定按钮应用将会重新启动，如果不想重新启动点击取消按钮");
                            // Cancel only closes the dialog, so the attributes stay saved while
                            // the running app carries on without a restart.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Restart path: kill the package's background processes, relaunch the
                            // default launch activity in a cleared new task, then end this
                            // process.
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Context mContext = ChangeAttrActivity.this;
                                    //获取 ActivityManager 对象
                                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                    //结束本应用的后台进程
                                    if(am != null) {
                                        am.killBackgroundProcesses(getPackageName());
                                    }
                                    // 获取应用的默认启动Intent
                                    Intent intent = ChangeAttrActivity.this.getPackageManager()
                                            .getLaunchIntentForPackage(getApplication().getPackageName());
                                    if (intent != null) {
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        mContext.startActivity(intent);
                                        // The exit comes after startActivity, so the relaunch
                                        // request has already been handed to the system. If there
                                        // is no launch intent, the process is left running.
                                        System.exit(0);
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            DlgWgt.showDialogAlert(ChangeAttrActivity.this, (String) result.get("msg"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Every field is checked, and each empty one overwrites msg, so the last empty field decides
     * the message. For example, with color and size both empty, msg holds the size message, and
     * filled fields are still added.
     */
    private Map<String, String> checkInput() {
        Map<String, String> result = new HashMap<>();
        result.put("msg", "");
        if (TextUtils.isEmpty(tie_color.getText().toString())) {
            result.put("msg", "外观定义不能为空");
        } else {
            result.put("color", tie_color.getText().toString());
        }
        if (TextUtils.isEmpty(tie_size.getText().toString())) {
            result.put("msg", "规格定义不能为空");
        } else {
            result.put("size", tie_size.getText().toString());
        }
        if (TextUtils.isEmpty(tie_default_color.getText().toString())) {
            result.put("msg", "默认外观定义不能为空");
        } else {
            result.put("defaultColor", tie_default_color.getText().toString());
        }
        if (TextUtils.isEmpty(tie_default_size.getText().toString())) {
            result.put("msg", "默认规格不能为空");
        } else {
            result.put("defaultSize", tie_default_size.getText().toString());
        }
        return result;
    }
}
