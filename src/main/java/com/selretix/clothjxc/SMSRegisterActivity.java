/*
 * Runs the registration screen, built the same way as the login screen. The "type" extra and a
 * toggle pick between SMS-code and account-password input. setLoginType keeps the mode flag, the
 * login type in the shared LoginInfor and the fragment in fl_fragment in step. Whichever mode is
 * showing, a valid form is posted to the SMS-code registration endpoint as JSON. On a result of 0
 * the returned accounts decide the next step: one account triggers a JWT token request and a jump
 * to MainActivity, and any other count opens AccountChooseActivity. The submit button is enabled
 * only while the policy checkbox is ticked.
 */
package com.selretix.clothjxc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.bean.AccountAvailable;
import com.selretix.clothjxc.bean.LoginInfor;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.MySharePreference;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SMSRegisterActivity extends AppCompatActivity {
    private static final String TAG = "SMSLoginActivity";
    Button button_phone_login;
    TextView tv_user_policy, tv_private_policy;
    TextView tv_change_login_type, tv_login_type;
    MaterialToolbar mtb;
    /**
     * True means the phone-and-code fragment is showing; setLoginType turns this flag into login
     * type 1 or 2 on loginInfor.
     */
    boolean is_sms_login;
    /**
     * The same getInstance() object the fragments' inputs end up in for validation; both the
     * checks and the posted JSON read from it.
     */
    LoginInfor loginInfor;
    CheckBox cb_agree_private_policy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsregister);
        // The stock action bar is hidden so that mtb serves as the header, with a per-mode title
        // and a back icon that finishes the activity.
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回事件
                finish();
            }
        });
        button_phone_login = findViewById(R.id.button_phone_number_login);
        // Starts disabled; the checkbox listener is the only place that turns it on.
        button_phone_login.setEnabled(false);//按钮默认不可用
        tv_change_login_type = findViewById(R.id.tv_change_login_type);
        cb_agree_private_policy = findViewById(R.id.cb_agree_private_policy);
        // Listeners are attached to tv_change_login_type and cb_agree_private_policy inside
        // initTextView, so both lookups must precede this call.
        initTextView();
        loginInfor = LoginInfor.getInstance();
        Log.d(TAG, "onCreate: "+getIntent().getExtras().getInt("type", 1));
        // With no "type" value the screen opens in SMS mode (1). A value such as 5 is written here
        // but replaced by 2 in setLoginType, because anything other than 1 means password mode.
        loginInfor.setLogin_type(getIntent().getExtras().getInt("type", 1));
        is_sms_login = getIntent().getExtras().getInt("type", 1) == 1 ? true : false;
        // loginInfor must already be assigned here, since setLoginType stores the login type on
        // it.
        setLoginType();
        button_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SMS mode requires a non-empty phone number and a six-character code equal to
                // getSms_code(); for example, a six-character code that differs from the stored
                // one still fails. Password mode requires only a non-empty username and password.
                Log.d(TAG, "onClick: "+loginInfor);
                //登录操作
                if (loginInfor.getLogin_type() == 1 && (TextUtils.isEmpty(loginInfor.getVerify_code()) || loginInfor.getVerify_code().length() != 6 || TextUtils.isEmpty(loginInfor.getPhone_number()) || !loginInfor.getVerify_code().equals(loginInfor.getSms_code()))) {
                    //短信登录：验证码空，或者输入验证码长度不对，或者手机号空白，或者验证码不一致
                    AlertDialog.Builder builder = new AlertDialog.Builder(SMSRegisterActivity.this);
                    builder.setTitle("登录错误");
                    builder.setMessage("手机号或验证码输入错误，请重新输入！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                } else if (loginInfor.getLogin_type() == 2 && (TextUtils.isEmpty(loginInfor.getUsername()) || TextUtils.isEmpty(loginInfor.getPwd()))) {
                    //账号密码登录：用户名或密码为空
                    AlertDialog.Builder builder = new AlertDialog.Builder(SMSRegisterActivity.this);
                    builder.setTitle("登录错误");
                    builder.setMessage("用户名或密码没有输入");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    //什么都没有错误，可以登录。
                    String url = Config.baseURL + "/api/register/smscoderegister";
                    //提交注册请求
                    Log.d(TAG, "onClick: "+loginInfor.toString());

                    Gson gson = new Gson();
                    // Gson serialises the LoginInfor object into one JSON string, which the server
                    // receives as the form field "logininfo".
                    String urlData = gson.toJson(loginInfor);
                    RequestBody requestBody = new FormBody.Builder().add("logininfo", urlData).build();
                    Request request = new Request.Builder()
                            .post(requestBody)
                            .url(url).build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Call call = okHttpClient.newCall(request);
                    // The request runs asynchronously and its callbacks run off the main thread;
                    // only the failure branch below switches back to the UI thread, for its
                    // dialog.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {

                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // The string is kept because a response body can be consumed only
                            // once.
                            String reString = response.body().string();
                            Log.d(TAG, "onResponse: " + reString);
                            Gson gson = new Gson();
                            // The reply is read as a flat map; "result" equal to 0 counts as
                            // success, "msg" holds the text shown on failure, and
                            // "accountAvailables" holds the account list.
                            Map<String, String> reCode = gson.fromJson(reString, Map.class);
                            int result = Integer.valueOf(reCode.get("result"));
                            String msg = reCode.get("msg");
                            if ( result == 0) {
                                //用户信息可用，登录成功
                                //解析账户信息，然后发送到服务器获取token
                                String account_infor = reCode.get("accountAvailables");
                                // The anonymous TypeToken subclass keeps the
                                // List<AccountAvailable> element type at runtime, so the nested
                                // JSON string becomes typed account objects.
                                Type typeOrder = new TypeToken<List<AccountAvailable>>() {
                                }.getType();
                                List<AccountAvailable> accountAvailables = gson.fromJson(account_infor, typeOrder);
                                Log.d(TAG, "onResponse: gson" + accountAvailables);
                                // A single account is logged in directly through the token
                                // request; an empty list or several accounts both go to
                                // AccountChooseActivity.
                                if (accountAvailables.size() == 1) {
                                    //单个用户
                                    //向服务器请求jwttoken
                                    AccountAvailable accountAvailable = accountAvailables.get(0);
                                    String url = Config.baseURL + "/api/user/jwttoken";
                                    // Only the chosen account's id, user id and phone are posted;
                                    // the ids are turned into text with toString.
                                    RequestBody requestBody = new FormBody.Builder()
                                            .add("accountId", accountAvailable.getAccount_id().toString())
                                            .add("userId", accountAvailable.getUser_id().toString())
                                            .add("userPhone", accountAvailable.getUser_phone())
                                            .build();
                                    OkHttpClient okHttpClient = new OkHttpClient();
                                    Request request = new Request.Builder()
                                            .post(requestBody)
                                            .url(url)
                                            .build();
                                    Call call1 = okHttpClient.newCall(request);
                                    call1.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(@NonNull Call call1, @NonNull IOException e) {

                                        }

                                        @Override
                                        public void onResponse(@NonNull Call call1, @NonNull Response response) throws IOException {
                                            String res = response.body().string();
                                            // A non-success HTTP status quietly ends the flow
                                            // after the body has been read.
                                            if (!response.isSuccessful()) {
                                                return;
                                            }
                                            Gson gson = new Gson();
                                            Map<String, String> result = gson.fromJson(res, HashMap.class);
                                            // Continues only if the reply is a JSON object with a
                                            // string "jwtToken"; a null map or any other value
                                            // type stops here without feedback.
                                            if (result == null || !(result.get("jwtToken") instanceof String)) {
                                                return;
                                            }
                                            //更新本地token信息
                                            MySharePreference.updateToken(result.get("jwtToken"));
                                            //跳转至主界面
                                            Intent intent = new Intent(SMSRegisterActivity.this, MainActivity.class);
                                            // MySharePreference keeps the token before
                                            // MainActivity opens, and finish removes this screen
                                            // so back does not return to it.
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    //多个用户，选择用户登录界面
                                    Intent intent = new Intent(SMSRegisterActivity.this, AccountChooseActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The whole list is passed under "AvailableAccount"; the
                                    // Serializable cast holds because Gson fills a List type with
                                    // an ArrayList.
                                    bundle.putSerializable("AvailableAccount", (Serializable) accountAvailables);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                //登录失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // SMS mode ignores the server's msg and shows a fixed
                                        // wrong-code text; password mode shows msg unchanged.
                                        if (loginInfor.getLogin_type() == 1) {
                                            DlgWgt.showDialogAlert(SMSRegisterActivity.this, "验证码输入错误，请重新输入！");
                                        } else {
                                            DlgWgt.showDialogAlert(SMSRegisterActivity.this, msg);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Wires the user-terms label (PolicyActivity type 1), the privacy label (type 2), the mode
     * toggle and the agreement checkbox.
     */
    private void initTextView() {
        tv_user_policy = findViewById(R.id.tv_user_policy);
        tv_private_policy = findViewById(R.id.tv_private_policy);
        tv_private_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSRegisterActivity.this, PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_user_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SMSRegisterActivity.this, PolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_change_login_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //切换登录方式
                is_sms_login = !is_sms_login;
                // setLoginType redraws the toggle, title and fragment and resets the login type
                // from the flag just flipped.
                setLoginType();
            }
        });
        // The checked state is copied straight onto the submit button, so unticking the box
        // disables it again.
        cb_agree_private_policy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                //动态设置button是否可用
                button_phone_login.setEnabled(checked);
            }
        });
    }
    /**
     * Every call commits a new fragment instance into fl_fragment, so input typed into the
     * previous fragment's views is lost, while values already in loginInfor stay. The toggle label
     * names the mode the user would switch to.
     */
    private void setLoginType(){
        if(is_sms_login){
            tv_change_login_type.setText("密码登录");
            Drawable img = getDrawable(R.drawable.ic_baseline_lock_24);
            // setCompoundDrawables uses the bounds already set on the drawable, so the icon is
            // sized to 80 by 80 pixels first.
            img.setBounds( 0, 0, 80, 80);
            tv_change_login_type.setCompoundDrawables( null, img, null, null);
            mtb.setTitle("短信验证码登录");
            loginInfor.setLogin_type(1);
            PhoneFragment phoneFragment = PhoneFragment.newInstance();
            // The replace transaction is committed asynchronously and takes effect after this
            // method returns.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, phoneFragment).commit();
        }else {
            tv_change_login_type.setText("短信登录");
            Drawable img = getDrawable(R.drawable.ic_baseline_message_24);
            img.setBounds( 0, 0, 80, 80);
            tv_change_login_type.setCompoundDrawables( null, img, null, null);
            mtb.setTitle("账号密码登录");
            loginInfor.setLogin_type(2);
            AccountFragment accountFragment = AccountFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, accountFragment).commit();
        }
    }
}
