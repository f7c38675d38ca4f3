/*
 * Entry screen for signing in, where each button or link only launches another activity with a
 * type extra that selects the login mode. The SMS and password links both open SMSLoginActivity
 * with type 1 and type 2, and the one-key button opens OneKeyLoginActivity with type 2. Each login
 * route closes this screen, while registration opens on top of it. The phone-number permission
 * helpers choose READ_PHONE_NUMBERS on Android 11 (R) and later and READ_PHONE_STATE on 6.0
 * through 10, using request code 100. The result handler sends a grant to one-key login and a
 * denial to SMS login.
 */
package com.selretix.clothjxc;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

public class LogInActivity extends AppCompatActivity {
    private static final String TAG = "LogInActivity";
    TextView tv_sms_login, tv_pwd_login, tv_register;
    Button btn_one_key_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        findAllView();
        initWgt();

    }

    /**
     * Wires the four entry points; the two text links share SMSLogin and differ only in the type
     * value they pass.
     */
    private void initWgt() {
        btn_one_key_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "checkToken: 一键登录页面");
                aliyunOneKeyLogin();
            }
        });
        tv_sms_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMSLogin(1);
            }
        });
        tv_pwd_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMSLogin(2);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens without finish(), so pressing back there returns to this
                // screen.
                Intent intent = new Intent(LogInActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

    }

    private void findAllView() {
        btn_one_key_login = findViewById(R.id.btn_one_key_login);
        tv_sms_login = findViewById(R.id.tv_sms_login);
        tv_pwd_login = findViewById(R.id.tv_pwd_login);
        tv_register = findViewById(R.id.tv_register);
    }


    /**
     * Below Android 6.0 (M) there are no runtime permissions, so the check passes unconditionally.
     * From M on, the permission tested depends on whether the device runs R or later, matching
     * RequestPermission.
     */
    private boolean CheckPermission() {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                }
            } else {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Must ask for the same permission CheckPermission tests and use request code 100, the only
     * code onRequestPermissionsResult acts on; below M nothing is requested, only logged.
     */
    private void RequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Log.d(TAG, "RequestPermission:    R");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_NUMBERS}, 100);
            } else {
                Log.d(TAG, "RequestPermission:     NR");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
            }
        } else {
            Log.d(TAG, "RequestPermission: 一键登录");
        }
    }

    private void aliyunOneKeyLogin() {
        Intent intent = new Intent(LogInActivity.this, OneKeyLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2); //2 一键登录
        intent.putExtras(bundle);
        startActivity(intent);
        // finish() removes this screen, so pressing back from the one-key screen leaves the app
        // instead of returning here.
        finish();
    }

    /**
     * type 1 selects SMS-code login and type 2 password login, matching the two link listeners;
     * this screen finishes just as the one-key route does.
     */
    private void SMSLogin(int type) {
        Intent intent = new Intent(LogInActivity.this, SMSLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode + permissions);
        if (requestCode == 100) {
            // Entries are matched by index with grantResults. For example, READ_PHONE_NUMBERS
            // denied gives PERMISSION_DENIED at index 0 and opens SMS login with type 1. If the
            // dialog is cancelled, Android passes empty arrays and nothing happens.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: goto onekey login");
                        aliyunOneKeyLogin();
                    }
                }
                if (permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS) || permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d(TAG, "onRequestPermissionsResult: goto sms login");
                        SMSLogin(1);
                    }
                }
            }
        }
    }
}
