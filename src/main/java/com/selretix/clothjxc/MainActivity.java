/*
 * Launch-time gate that decides which screen opens next. It fetches the product category list and
 * caches the raw response, then checks the stored JWT. A missing or short token goes straight to
 * LogInActivity; otherwise the token and app version are posted for verification. A passing
 * verification may first show an expiry warning, then hands its parsed response to
 * getPermissionByToken. That method saves the renewed token, fetches the account's permissions,
 * fills an AllUserPermissionItem, persists it, and opens FirstPageActivity after one second. The
 * network steps are chained through callbacks, so each runs only after the previous one has
 * answered.
 */
package com.selretix.clothjxc;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.PermissionItemEntity;
import com.selretix.clothjxc.bean.ShopPermissionItem;
import com.selretix.clothjxc.bean.UserInfo;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.livedatas.UserAgreePolicyViewModel;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Filled field by field in getPermissionByToken and then saved through
     * MySharePreference.setAllPermission before the next screen opens.
     */
    AllUserPermissionItem allUserPermissionItem = new AllUserPermissionItem();
    UserAgreePolicyViewModel userAgreePolicyViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: mainactivity");
        //获取商品分类
        getCategory();
        //验证token
        checkToken();
    }


    /**
     * Runs independently of checkToken and in parallel with it; the category JSON is stored as raw
     * response text without parsing, and a failed request stores nothing.
     */
    private void getCategory() {
        String url = Config.baseURL + "/api/system/getCategory";
        OkHttpClient okHttpClient = new OkHttpClient();
        // A plain GET with no token, so categories are requested before the login state is known.
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                MySharePreference.setShareProductCategory(res);
            }
        });
    }


    /**
     * 根据token验证该帐号是否还在有效期内,是否在登录状态
     */
    private void checkToken() {
        String token = MySharePreference.getToken();
        //token无效则跳转到登录页面
        if (TextUtils.isEmpty(token) || token.length() < 10) {
            // A token under 10 characters counts as absent, just like an empty one; finish() plus
            // return keep the verification request from being sent.
            startActivity(new Intent(MainActivity.this, LogInActivity.class));
            finish();
            return;
        }


        // The Timestamp adapter and date format are needed to turn expireTime into a Timestamp
        // below; the instance is final so the callback can capture it.
        final Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String url = Config.baseURL + "/api/user/verifyToken";
        String jwtToken = MySharePreference.getToken();
        Log.d(TAG, "onCreate: verify token");
        FormBody formBody = new FormBody.Builder()
                .add("jwtToken", jwtToken)
                .add("version", getPackagename())
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().post(formBody).url(url)
                .addHeader("jwtToken", MySharePreference.getToken())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast on the main thread; the activity stays on
                // this screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: " + e.getMessage());
                        Toast.makeText(MainActivity.this, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread. result must be a JSON string holding an
                // integer, because Gson maps JSON numbers in a raw Map to Double and the String
                // cast would fail.
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                Map map = gson.fromJson(res, Map.class);
                Log.d(TAG, "onResponse: " + res);
                int result = Integer.parseInt((String) map.get("result"));
                // Any non-zero result means the token was rejected: it is cleared before switching
                // to LogInActivity.
                if (result != 0) {
                    MySharePreference.clearToken();
                    startActivity(new Intent(MainActivity.this, LogInActivity.class));
                    finish();
                    return;
                }



                // Current time in epoch milliseconds, subtracted from the expiry instant to count
                // the days left.
                Long temp = System.currentTimeMillis();
                String expireTime = (String) map.get("expireTime");

                // expireTime is a date embedded as a string; the registered TimestampTypeAdapter
                // and date format turn it into a Timestamp.
                Timestamp timestamp = gson.fromJson(expireTime, Timestamp.class);
                // Whole days left, rounded down: 36 hours left gives 1, 20 hours past expiry gives -1.
                Long expireDays = Math.floorDiv(timestamp.getTime() - temp, 1000L * 60 * 60 * 24);

                Log.d(TAG, "onResponse: 过期" + expireDays);
                if (result == 0) {

                    String msg = "";
                    // Zero or more whole days left shows the remaining count; a negative value
                    // means the account has already expired.
                    if (expireDays >= 0) {
                        msg = "账号剩余有效期" + expireDays + "天,请在首页面点击客服按钮，联系客服进行处理";
                    } else {
                        msg = "账号已到期,请联系客服电话：13800000000";
                    }


                    // Warning window: 10 days or fewer, for example expireDays 3 or -1, shows a
                    // dialog that must be acknowledged before continuing. With 11 or more days the
                    // permission request starts straight away.
                    if (expireDays <= 10) {
                        String finalMsg = msg;
                        // The dialog has to be built on the main thread; finalMsg copies msg into
                        // an effectively final variable so the runnable can capture it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("账号提醒");
                                builder.setMessage(finalMsg);
                                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // After acknowledgement, an account with 0 to 10 days left
                                        // goes on to load permissions, while an expired one closes
                                        // this screen without loading them.
                                        if (expireDays >= 0) {
                                            getPermissionByToken(map);
                                        } else {
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    }
                                });

                                builder.show();
                            }
                        });

                    } else {
                        getPermissionByToken(map);
                    }
                } else {//未在有效期内，则跳转到登录页面
                    MySharePreference.clearToken();
                    startActivity(new Intent(MainActivity.this, LogInActivity.class));
                    finish();
                }
            }
        });
    }


    /**
     * 根据token获取权限
     */
    private void getPermissionByToken(Map<String, String> map) {
        Log.d(TAG, "onResponse: new token received");
        // map is the verifyToken response: its newToken replaces the stored token, which is read
        // back below, so the permission call uses the renewed token.
        MySharePreference.updateToken((String) map.get("newToken"));
        /**
         * 根据token获取权限
         */
        String url2 = Config.baseURL + "/api/user/permissionbytokenV3";
        final String token2 = MySharePreference.getToken();
        Log.d(TAG, "onCreate: request permission by token");
        FormBody formBody2 = new FormBody.Builder()
                .add("jwtToken", token2).build();
        OkHttpClient okHttpClient2 = new OkHttpClient();
        // Unlike verifyToken, this request carries the token only in the form body, with no
        // header.
        Request request2 = new Request.Builder().post(formBody2).url(url2).build();
        okHttpClient2.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: " + e.getMessage());
                        Toast.makeText(MainActivity.this, "网络错误，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.d(TAG, "onResponse: " + res);
                // Uses the same Timestamp adapter and date format as checkToken, for the nested
                // lists decoded below.
                Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()).setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Map map = gson.fromJson(res, Map.class);
                // Several fields are JSON arrays sent as strings inside the outer object, so each
                // is decoded a second time with a TypeToken for its element type.
                ArrayList<PermissionItem> permissionItems = gson.fromJson((String) map.get("permission"), new TypeToken<List<PermissionItem>>() {
                }.getType());
                ArrayList<PermissionItemEntity> permissionItemEntities = gson.fromJson((String) map.get("permissionItemEntities"), new TypeToken<ArrayList<PermissionItemEntity>>() {
                }.getType());
                allUserPermissionItem.setAccount_name((String) map.get("account_name"));
                // Integer.parseInt needs these numeric fields as decimal strings. A missing field
                // passes null and throws NumberFormatException, and nothing after it runs, so the
                // account is neither saved nor shown.
                allUserPermissionItem.setAccount_type(Integer.parseInt((String) map.get("account_type")));
                allUserPermissionItem.setRunType(Integer.parseInt((String) map.get("run_type")));

                allUserPermissionItem.setProvinceCode((String) map.get("provinceCode"));
                allUserPermissionItem.setCityCode((String) map.get("cityCode"));
                allUserPermissionItem.setDistrictCode((String) map.get("districtCode"));
                allUserPermissionItem.setAddress((String) map.get("address"));

                Map<String, String> tempList = new HashMap<>();
                // An empty or missing attr falls back to default labels for colour and size;
                // otherwise attr is a JSON object string decoded into the map. Either way the map
                // is stored re-encoded as JSON.
                if (TextUtils.isEmpty((String) map.get("attr"))) {
                    tempList.put("color", "颜色");
                    tempList.put("defaultColor", "均色");
                    tempList.put("size", "尺码");
                    tempList.put("defaultSize", "均码");
                } else {
                    tempList = gson.fromJson((String) map.get("attr"), Map.class);

                }
                MySharePreference.setAttr(gson.toJson(tempList));

                String VOODOO_RP_ASSETS_ROOT_NAME = "app_name";

                AssetManager assetManager = getResources().getAssets();
                // Builds a Resources object over the app's assets and looks up a string resource
                // named app_name; getIdentifier yields 0 when the name is not found, and the
                // result is only written to the log.
                Resources resources = new Resources(assetManager, getResources().getDisplayMetrics(), getResources().getConfiguration());
                int identifier = resources.getIdentifier(VOODOO_RP_ASSETS_ROOT_NAME, "string", getPackagename());

                Log.d(TAG, "onResponse: " + identifier);


                allUserPermissionItem.setUser_name((String) map.get("user_name"));
                allUserPermissionItem.setQRWechat((String) map.get("account_weChat"));
                allUserPermissionItem.setAccount_phone((String) map.get("account_phone"));
                allUserPermissionItem.setProfitRate((String) map.get("profitRate"));
                allUserPermissionItem.setUser_type(Integer.parseInt((String) map.get("user_type")));
                allUserPermissionItem.setUser_phone((String) map.get("user_phone"));
                allUserPermissionItem.setCost_permission(Integer.parseInt((String) map.get("costPermission")));
                allUserPermissionItem.setChangeSalePrice(Integer.parseInt((String) map.get("changeSalePrice")));


                // The cast fixes the generic result of fromJson to the list type the setter takes.
                allUserPermissionItem.setShopPermissionItems((ArrayList<ShopPermissionItem>) gson.fromJson((String) map.get("shopPermission"), new TypeToken<ArrayList<ShopPermissionItem>>() {
                }.getType()));
                allUserPermissionItem.setUser_id((String) map.get("userId"));
                allUserPermissionItem.setAccount_id((String) map.get("account_id"));
                // Permission items and their entities are handed over together in one call.
                allUserPermissionItem.setUserPermissionItems(permissionItems, permissionItemEntities);

                Log.d(TAG, "onResponse: " + (String) map.get("allUser"));
                // Only the user list is parsed inside try: malformed allUser JSON is logged and
                // the account is still saved without user infos, whereas a bad value in any field
                // above would throw.
                try {
                    ArrayList<UserInfo> allUsers = gson.fromJson((String) map.get("allUser"), new TypeToken<ArrayList<UserInfo>>() {
                    }.getType());
                    allUserPermissionItem.setUserInfos(allUsers);
                    Log.d(TAG, "onResponse: " + allUsers);
                } catch (Exception exception) {
                    Log.d(TAG, "onResponse: gson 错误");

                }

                //存储AllUserPermission单例
                MySharePreference.setAllPermission(allUserPermissionItem);

                Log.d(TAG, "onResponse: " + (String) map.get("userId"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A Handler created inside runOnUiThread is bound to the main looper. Its
                        // empty message, delayed 1000 ms, opens FirstPageActivity and finishes
                        // this screen.
                        Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                Intent intent = new Intent(MainActivity.this, FirstPageActivity.class);
                                startActivity(intent);
                                finish();
                                return false;
                            }
                        });
                        handler.sendEmptyMessageDelayed(0, 1000);

                    }
                });
            }
        });
    }

    /**
     * Returns the installed versionName, which is the value sent as version in checkToken, rather
     * than the package name. If the package info cannot be found, it returns "error" instead.
     */
    private String getPackagename() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "error";
        }
        return pi.versionName;
    }
}
