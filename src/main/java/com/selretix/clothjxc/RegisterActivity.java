/*
 * Entry screen for new users that offers three routes: one-key registration, SMS registration, and
 * a link to the login screen. The two registration routes open their screen with "type" 1 and
 * close this one. The login link leaves this screen on the back stack. The phone-permission
 * helpers request access with code 100. Their result handler sends the user to one-key
 * registration if access is granted and to SMS registration if it is denied.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "LogInActivity";

    Button btn_one_key_register;
    TextView tv_sms_register,tv_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findAllView();
        initWgt();
    }

    private void findAllView() {
        btn_one_key_register = findViewById(R.id.btn_one_key_register);
        tv_sms_register = findViewById(R.id.tv_sms_register);
        tv_login = findViewById(R.id.tv_login);
    }

    private void initWgt() {
        btn_one_key_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起一键登录请求
                Log.d(TAG, "checkToken: 一键登录页面");
                aliyunOneKeyLogin();
            }
        });

        tv_sms_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转短信登录
                SMSLogin(1);

            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so Back from the login screen returns to it.
                Intent intent = new Intent(RegisterActivity.this, LogInActivity.class);
                startActivity(intent);
            }
        });
    }

    //检查读取手机状态权限
    private boolean CheckPermission() {
        // Before API 23, permissions are granted at install time. From API 30 on, the check is for
        // READ_PHONE_NUMBERS; on earlier versions it is for READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT < 23){
            return true;
        }
        //6.0以上
        if (Build.VERSION.SDK_INT>=30){
            return checkSelfPermission("android.permission.READ_PHONE_NUMBERS")
                    ==PackageManager.PERMISSION_GRANTED;
        }else {
            return checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        }
    }

    //请求权限
    private void RequestPermission() {
        // Request code 100 is the one onRequestPermissionsResult looks for. Below API 23 nothing
        // is requested and only a log line is written.
        if (Build.VERSION.SDK_INT >=23){
            if (Build.VERSION.SDK_INT >=30){
                Log.d(TAG, "RequestPermission:    R");
                requestPermissions(new String[]{"android.permission.READ_PHONE_NUMBERS"},100);
            }else{
                Log.d(TAG, "RequestPermission:     NR");
                requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"},100);
            }
            return;
        }
        Log.d(TAG, "RequestPermission: 一键登录");
    }

    //跳转一键登录页面
    private void aliyunOneKeyLogin() {
        // Finishing this screen means Back from the one-key screen does not return here.
        Intent intent = new Intent(RegisterActivity.this, OneKeyLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type",1);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    //短信登录
    private void SMSLogin(int type) {
        Intent intent = new Intent(RegisterActivity.this, SMSRegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: "+requestCode+permissions);
        if (requestCode == 100){
            // Results are matched to permissions by index. A value of 0 is PERMISSION_GRANTED and
            // leads to one-key registration; -1 is PERMISSION_DENIED and leads to SMS
            // registration. Empty arrays, as when the request is interrupted, lead to neither.
            for (int i=0;i<permissions.length;i++){
                if ((permissions[i].equals("android.permission.READ_PHONE_NUMBERS") ||
                        permissions[i].equals("android.permission.READ_PHONE_STATE")) && grantResults[i]==0){
                    Log.d(TAG, "onRequestPermissionsResult: goto onekey login");
                    aliyunOneKeyLogin();
                }
                if ((permissions[i].equals("android.permission.READ_PHONE_NUMBERS") ||
                        permissions[i].equals("android.permission.READ_PHONE_STATE"))&& grantResults[i]==-1){
                    Log.d(TAG, "onRequestPermissionsResult: goto sms login");
                    SMSLogin(1);
                }
            }

        }
    }
}
