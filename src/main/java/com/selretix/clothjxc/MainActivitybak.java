/*
 * Startup screen that gates entry behind a privacy-consent dialog and then routes the user by the
 * saved login token. After consent, checkToken posts the token to a verify endpoint, stores the
 * token returned by the server and, on success, posts it again to fetch account and permission
 * data. That data fills the shared AllUserPermissionItem before FirstPageActivity opens; a
 * rejected token is cleared and StartActivity opens instead. With no usable token, the
 * phone-number permission is requested, and a denial ends the activity. The isVerifyingToken flag
 * is shared between the dialogs and the network callbacks so that overlapping checkToken calls
 * send only one verify request.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.firstpage.PermissionItem;
import com.selretix.clothjxc.livedatas.UserAgreePolicyLiveData;
import com.selretix.clothjxc.livedatas.UserAgreePolicyViewModel;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.TimestampTypeAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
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

public class MainActivitybak extends AppCompatActivity {
    
    private static final String TAG = "MainActivity";
    /**
     * Scoped to this activity by the ViewModelProvider in onCreate; its live data carries a
     * change_type plus agreement and permission flags, read by registerObserver and written in
     * onRequestPermissionsResult.
     */
    UserAgreePolicyViewModel userAgreePolicyViewModel;


    /**
     * Process-wide instance filled from the permission response in checkToken before
     * FirstPageActivity starts.
     */
    AllUserPermissionItem allUserPermissionItem ;

    /**
     * Set when a verify request is enqueued and cleared in both network failure handlers on the UI
     * thread, so a later call can retry.
     */
    private boolean isVerifyingToken = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(TAG, "onCreate: mainactivity");
        allUserPermissionItem = AllUserPermissionItem.getInstance();
        userAgreePolicyViewModel = new ViewModelProvider(this).get(UserAgreePolicyViewModel.class);
        // Without stored consent only the privacy dialog shows, and the token check waits for
        // agree(). With consent, the token check starts and the permission dialog shows at the
        // same time.
        if(!MySharePreference.getIsUserAgreePrivatePolicy()){
            showPrivacy("test");
        }else{
            checkToken();
            showPermission("test");
        }

    }
    //请求权限
    @RequiresApi(api = Build.VERSION_CODES.M)

    private void RequestPermission(){
        // API 30 and up asks for READ_PHONE_NUMBERS, older versions for READ_PHONE_STATE; both use
        // request code 100, which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d(TAG, "RequestPermission:    R");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 100);
            } else {
                Log.d(TAG, "RequestPermission:     NR");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        }
    }

    //检查权限
    private boolean CheckPermission() {
        // Starts true so that below API 23, where runtime checks do not exist, the permission
        // counts as held. The permission is chosen by the same API 30 split as RequestPermission.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkResult;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) checkResult = checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS);
            else checkResult = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                Toast.makeText(this, "[2016],msg = 当前缺少权限", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onCreate: 权限不正确");
            }
        }
        return hasPermission;
    }
    //请求权限结果的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: "+requestCode+permissions);
        //系统权限许可申请回调
        if (requestCode == 100) {

            // permissions and grantResults are parallel arrays matched by index; if the request
            // was interrupted both can be empty, and nothing happens. A grant is only logged.
            for(int i=0;i<permissions.length;i++){
                if(permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)||permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                    if(grantResults[i]==PackageManager.PERMISSION_GRANTED){
                        Log.d(TAG, "onRequestPermissionsResult: goto onekey login");
                    }
                }
                if(permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)||permissions[i].equals(Manifest.permission.READ_PHONE_STATE)){
                    if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                        Log.d(TAG, "onRequestPermissionsResult: goto sms login");
                        //跳转到短信登录
                        userAgreePolicyViewModel.getUserAgreePolicyLiveData().setIs_permission_granted(false);
                        SMSLogin();
                    }
                }
            }
        }

    }

    //选择短信登录
    private void SMSLogin() {
        // Ends this activity and opens no other screen.
        finish();
    }

    //注册观察者，用来判定跳转
    private void registerObserver() {
        // Tied to this activity's lifecycle, so callbacks arrive only while it is active. Type 1
        // reports the consent choice, type 2 reports the permission result, and other values are
        // ignored.
        userAgreePolicyViewModel.getUserAgreePolicyLiveData().observe(this, new Observer<UserAgreePolicyLiveData>() {
            @Override
            public void onChanged(UserAgreePolicyLiveData userAgreePolicyLiveData) {
                Log.d(TAG, "onChanged: "+userAgreePolicyLiveData.getChange_type());
                switch (userAgreePolicyLiveData.getChange_type()){
                    //当前watch是用来监听协议参与
                    case 1:
                        if(userAgreePolicyLiveData.isIs_user_agree_policy()){
                            Log.d(TAG, "onChanged: requestpermission");
                            // Posts the permission request to the UI thread, where
                            // requestPermissions must run.
                            runOnUiThread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.M)
                                @Override
                                public void run() {
                                    RequestPermission();
                                }
                            });
                    }
                        break;
                    case 2:
                        if(!userAgreePolicyLiveData.isIs_permission_granted()){
                            SMSLogin();
                        }
                        break;
                    default:
                        break;

                }
            }
        });
    }

    //展示隐私政策内容
    @SuppressLint("ResourceAsColor")
    public void showPrivacy(String str) {

        View dialogView = LayoutInflater.from(MainActivitybak.this).inflate(R.layout.dialog_privacy_show, null);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        tv_title.setText("茶园助手隐私政策");
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        Button btnOk = dialogView.findViewById(R.id.btn_agree);
        Button btnNO = dialogView.findViewById(R.id.btn_disagree);
        TextView tv_privateplolicy = dialogView.findViewById(R.id.tv_user_policy);
        TextView tv_userservers = dialogView.findViewById(R.id.tv_private_policy);
        // Each policy link opens PolicyActivity with an int extra "type", 1 for this link and 2
        // for the other; the dialog stays open underneath.
        tv_privateplolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivitybak.this,PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_userservers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivitybak.this,PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tvContent.setText("感谢您选择使用示例公司茶园助手软件服务（以下简称本服务）！在您使用本服务前，请务必仔细阅读、充分理解《用户协议》和《隐私政策》各项条款，特别是免除或者限制责任的条款、对用户权利进行限制的条款。一旦您选择同意，将意味您同意并认可《用户协议》和《隐私政策》。我们会遵循隐私政策收集、使用您的信息，但不会仅因您同意本隐私政策而采用强制捆绑的方式一揽子收集个人信息。为实现业务功能或根据法律法规要求所必需，我们会在您使用特定功能或服务时收集、使用您的敏感个人信息。我们对于敏感个人信息实行严格保护，并将通过隐私政策、协议、即时告知等方式对涉及到处理敏感个人信息的业务场景进行告知，用于提示您需要特别关注该类信息的使用安全。");
        // Not cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        AlertDialog dialog = new AlertDialog.Builder(MainActivitybak.this).setView(dialogView)
                .setCancelable(false).show();
        // Declining closes the dialog and the activity, so the app cannot be used without consent.
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        // Agreeing stores consent and starts the token check through agree().
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                agree();

            }
        });
        //设置 dialog 的宽高属性
        DisplayMetrics dm = new DisplayMetrics();
        // The window attributes are changed after show(), when the dialog window exists. The
        // result is 4/5 of the screen each way, multiplied before dividing: a 1080x2340 screen
        // gives 864x1872.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dm.widthPixels * 4 / 5;
        params.height = dm.heightPixels * 4 / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void showPermission(String str){
        View dialogView = LayoutInflater.from(MainActivitybak.this).inflate(R.layout.dialog_permission_show, null);
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        tv_title.setText("权限请求");
        TextView tvContent = dialogView.findViewById(R.id.tv_content);
        Button btnOk = dialogView.findViewById(R.id.btn_agree);
        Button btnNO = dialogView.findViewById(R.id.btn_disagree);
        tvContent.setText("由于示例进销存App需要登录才能正常使用，为了提供便利的登录方式，示例进销存App可以使用一键登录，为了使用这一功能，示例进销存App需要获取您的手机号码，您可以选择是否授予相应的权限。");

        // Also non-cancelable. Declining here closes the activity, the same as declining the
        // privacy dialog.
        AlertDialog dialog = new AlertDialog.Builder(MainActivitybak.this).setView(dialogView)
                .setCancelable(false).show();
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Accepting this dialog also goes through agree(), which stores the policy flag
                // again and starts a token check unless one is already running.
                agree();

            }
        });
        //设置 dialog 的宽高属性
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = dm.widthPixels * 4 / 5;
        // This dialog is shorter, at 3/5 of the height: on a 2340-pixel screen, 2340*3/5 = 1404.
        params.height = dm.heightPixels * 3 / 5;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    // 同意隐私政策后 进入跳转逻辑
    private void agree() {
        // Stores consent under "IsUserAgreePrivatePolicy" in the "config" file. apply() writes to
        // disk in the background, but the new value is visible to readers at once.
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        //生成操作sharedpreferences的对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsUserAgreePrivatePolicy",true);
        //提交
        editor.apply();
        checkToken();
    }

    private void checkToken(){
        String token = MySharePreference.getToken();
        // A token counts only when it is non-empty and at least 10 characters long; for example,
        // "abc" skips verification and goes to the permission check in the else branch.
        if(!TextUtils.isEmpty(token)&&token.length()>=10) {
            // The guard sits inside the token branch, so a second call while a request is pending
            // returns before building another.
            if (isVerifyingToken) return;
            isVerifyingToken = true;
            // Responses are parsed into a raw Map. "result", "account_type", "user_type" and
            // "sequence" are cast to String before Integer.parseInt, so the server must send them
            // as JSON strings.
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()) // 注册自定义类型适配器
                    .setDateFormat("yyyy-MM-dd HH:mm:ss") // 设置日期格式
                    .create();
            String apiUrl = Config.baseURL + "/api/user/verifyToken";
            String token1 = MySharePreference.getToken();
            Log.d(TAG, "onCreate: verify token");
            // 创建 OkHttpClient 对象
            OkHttpClient client = new OkHttpClient();

            // 构建请求体
            RequestBody formBody = new FormBody.Builder()
                    .add("jwtToken", token1)
                    .build();

            // 构建 POST 请求
            Request request = new Request.Builder().post(formBody).url(apiUrl).addHeader("jwtToken", MySharePreference.getToken()).build();
            // The token goes both as the "jwtToken" form field and as a header of the same name.
            // enqueue returns at once, and the callbacks run later on an OkHttp worker thread.
            Call call = client.newCall(request);
            // Both OkHttp callbacks run on a background thread, not the UI thread. Network
            // failures show a message, and the activity then stays on its current screen.
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 处理响应结果
                    String result = response.body().string();
                    Map message1 = gson.fromJson(result, Map.class);
                    Log.d(TAG, "onResponse: " + result);
                    // Reading the response body with string() consumes it, so it is read once into
                    // result and then parsed.
                    int msg = Integer.parseInt((String) message1.get("result"));
                    Log.d(TAG, "onResponse: " + (String) message1.get("msg"));
                    Log.d(TAG, "onResponse: new token received");
                    String newtoken = ((String) message1.get("newToken"));
                    // The returned newToken is stored before result is checked; a non-zero result
                    // then clears it again at the else branch.
                    MySharePreference.updateToken(newtoken);

                    // A result of 0 means the token was accepted; any other value counts as
                    // rejected.
                    if (msg == 0) {
                        // 登录成功，处理业务逻辑
                        // 获取用户所有permission 信息，在首页展示
                        String apiUrl1 = Config.baseURL + "/api/user/permissionbytoken";
                        // Read after updateToken, so the permission request sends the token just
                        // returned by the server. Unlike the verify call, it goes only as a form
                        // field.
                        String token2 = MySharePreference.getToken();
                        Log.d(TAG, "onCreate: request permission by token");
                        // 创建 OkHttpClient 对象
                        OkHttpClient client1 = new OkHttpClient();

                        // 构建请求体
                        RequestBody formBody1 = new FormBody.Builder()
                                .add("jwtToken", token2)
                                .build();

                        // 构建 POST 请求
                        Request request1 = new Request.Builder().post(formBody1).url(apiUrl1).build();
                        Call call1 = client1.newCall(request1);
                        call1.enqueue(new Callback() {

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // 处理响应结果
                                String result2 = response.body().string();

                                Log.d(TAG, "onResponse: " + result2);

                                final Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter()) // 注册自定义类型适配器
                                        .setDateFormat("yyyy-MM-dd HH:mm:ss") // 设置日期格式
                                        .create();
                                // The "permission" value is itself a JSON string holding an array,
                                // so it is parsed a second time with a TypeToken into a List of
                                // PermissionItem.
                                Map message2 = gson.fromJson(result2, Map.class);
                                String permission = (String) message2.get("permission");
                                List<PermissionItem> permissionsList;
                                Type permissionsType = new TypeToken<List<PermissionItem>>() {
                                }.getType();
                                permissionsList = gson.fromJson(permission, permissionsType);

                                // All six account fields are copied into the shared singleton
                                // before the next screen starts, so FirstPageActivity finds them
                                // already set.
                                allUserPermissionItem.setAccount_name((String) message2.get("account_name"));
                                allUserPermissionItem.setAccount_type(Integer.parseInt((String) message2.get("account_type")));
                                allUserPermissionItem.setUser_name((String) message2.get("user_name"));
                                allUserPermissionItem.setUser_type(Integer.parseInt((String) message2.get("user_type")));
                                allUserPermissionItem.setUser_phone((String) message2.get("user_phone"));
                                allUserPermissionItem.setUser_sequence(Integer.parseInt((String) message2.get("sequence")));

                                Log.d(TAG, "onResponse: " + allUserPermissionItem.getAllUserPermissionItem());
                                // finish() after the start removes this screen, so going back from
                                // the first page does not return here.
                                Intent intent = new Intent(MainActivitybak.this, FirstPageActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                // 请求失败时提示用户
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing the flag lets a later checkToken send a new
                                        // verify request, starting the whole sequence over.
                                        isVerifyingToken = false;
                                        Toast.makeText(MainActivitybak.this, "获取权限信息失败，请检查网络", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // A rejected token is removed, so on the next launch checkToken takes the
                        // no-token branch.
                        MySharePreference.clearToken();
                        Intent intent = new Intent(MainActivitybak.this, StartActivity.class);
                        startActivity(intent);
                        finish();
                        // 登录失败，处理错误信息
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // 请求失败时提示用户
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Also clears the flag, so the check can be run again after a network
                            // error.
                            isVerifyingToken = false;
                            Toast.makeText(MainActivitybak.this, "验证登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });


        }
else {
            // With no usable token, the phone-number permission is requested only when it is
            // missing; the answer comes back through onRequestPermissionsResult.
            Log.d(TAG, "onCreate: token is empty");
            if(!CheckPermission()) RequestPermission();
        }

    }
}
