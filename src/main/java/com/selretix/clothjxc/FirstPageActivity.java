/*
 * Hosts the main bottom-navigation screen and runs start-up chores on each creation. It sends the
 * Mi Push id to the server when push is ready, and starts PrintService if it is not among the
 * running services. It asks for notification permission if that has not been asked before, and
 * deletes a leftover temporary purchase order. The server calls are POSTs carrying the stored
 * jwtToken, and only the temporary-order call acts on its reply.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MySharePreference;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FirstPageActivity extends AppCompatActivity {

    private static final String TAG = "FirstPageActivity";
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_first_page);
        //定义该activity上下文
        context = this;

        BottomNavigationView navView = findViewById(R.id.nav_view);
        //初始化成功后向服务端注册设备id
        if (MySharePreference.getMiPushInitStatus() && !TextUtils.isEmpty(MiPushClient.getRegId(this))){
            Log.d(TAG, "onCreate: 注册小米推送");
            registerMiPushId();
        }
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();
        // The three ids given to AppBarConfiguration are treated as top-level destinations, so
        // switching tabs shows no up arrow; this controller links the bottom bar to the nav host.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        //判断打印服务是否在运行，不在运行则启动打印服务
        if (isRunning(context,"com.selretix.clothjxc.PrintService")){
            Log.d(TAG, "addPrintTask: PrintService is running");
        }else{
            Log.d(TAG, "addPrintTask: PrintService is stopped");
            //打开打印服务
            Intent intent = new Intent(context, PrintService.class);
            context.startService(intent);
        }

        //判断有没有通知权限
        boolean isNotify = checkNotificationPermission();
        Log.d(TAG, "onCreate: 通知权限"+isNotify);
        boolean isRequestedNotify = MySharePreference.getIsRequestedNotify();
        Log.d(TAG, "onCreate: 是否青丘国"+isRequestedNotify);
        // Requested only while the permission is missing and no earlier request has been recorded;
        // onRequestPermissionsResult records it, so after a denial this code does not ask again.
        if (!isNotify && !isRequestedNotify ) {
            Log.d(TAG, "onCreate: 申请权限");
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},101);
        }

        //删除临时订单
        deletePrcsOrdr();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: 退出程序");
    }

    /**
     * Walks the services the ActivityManager reports and returns true at the first whose class
     * name equals className; false when none match or the list is empty.
     */
    public boolean isRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public void deletePrcsOrdr(){
        // A stored id of 0 means no temporary order is pending.
        if (MySharePreference.getTmpPurchaseOrderId() != 0L){
            Log.d(TAG, "deletePrcsOrdr: ");
            String url = Config.baseURL+"/api/purchaseOrder/deletePurchaseOrderTmp";
            RequestBody formBody = new FormBody.Builder()
                    .add("purchaseOrderId", MySharePreference.getTmpPurchaseOrderId().toString())
                    .build();
            OkHttpClient okHttpClient=new OkHttpClient();
            //构建请求
            final Request request = new Request.Builder()
                    .post(formBody)
                    .url(url)
                    .addHeader("jwtToken",MySharePreference.getToken())
                    .build();
            //将请求放进队列执行，并回调
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {

                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    //收到响应后将临时订单id置为0
                    MySharePreference.saveTmpPurchaseOrderId(0L);
                }
            });
        }
    }

    /**
     * 检查通知权限
     */
    @SuppressLint("InlinedApi")
    private boolean checkNotificationPermission() {
        Log.d(TAG, "checkNotificationPermission: 检查通知权限");
        boolean isRequestedNotify = MySharePreference.getIsRequestedNotify();
        // From API level S upward the permission is checked; below that the method reports true,
        // so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;

        }
        return true;
    }

    /**
     * 向服务器注册设备id
     */
    private void registerMiPushId(){
        String url = Config.baseURL+"/api/user/registerMiPushId";
        RequestBody formBody = new FormBody.Builder()
                .add("pushId", MiPushClient.getRegId(FirstPageActivity.this))
                .build();
        OkHttpClient okHttpClient=new OkHttpClient();
        //构建请求
        final Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .addHeader("jwtToken",MySharePreference.getToken())
                .build();
        //将请求放进队列执行，并回调
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 matches the request made in onCreate. The flag is set whether the user granted or
        // denied, marking that the prompt has already been shown.
        if (requestCode == 101) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
                    MySharePreference.setIsRequestedNotify();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }



}
