/*
 * Lets the logged-in user set a new password after confirming a code sent to their phone. The
 * ViewModel's SetPwdLiveData is the shared state: text watchers and network callbacks write the
 * phone number, both password entries, uuid, SMS code and countdown text into it. An observer
 * redraws the countdown label and the get-code button whenever it changes. The confirm button
 * stays disabled until a code request succeeds. The confirm step then checks the passwords and the
 * typed code locally before posting the whole SetPwd object.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.selretix.clothjxc.bean.SetPwd;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.livedatas.SetPWDViewModel;
import com.selretix.clothjxc.livedatas.SetPwdLiveData;
import com.selretix.clothjxc.utils.MySharePreference;
import com.selretix.clothjxc.utils.PhoneUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SetPwdActivity extends AppCompatActivity {
    private static final String TAG = "SetPwdActivity";
    Button btn_get_verify_code, btn_cancel, btn_confirm;
    TextView tv_user_phone, tv_count_time;
    TextInputEditText tie_first_pwd, tie_confirm_pwd,tie_phone_verify_code;
    TextInputLayout til_first_pwd,til_confirm_pwd,til_phone_verify_code;
    /**
     * Obtained through ViewModelProvider, so the same instance and its live data outlive a
     * configuration change; initTextView depends on this to restore a running countdown.
     */
    SetPWDViewModel setPWDViewModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        getSupportActionBar().hide();
        setPWDViewModel = new ViewModelProvider(this).get(SetPWDViewModel.class);
        // initButton must run before initTextView, because initTextView enables or disables
        // btn_get_verify_code and would hit a null field otherwise.
        initButton();
        initTextView();
        intTil();
        // The observer touches tv_count_time and btn_get_verify_code, so it is registered only
        // after both view lookups have run.
        registerObserver();
        // Runs last because it needs tv_user_phone. It also fills the phone number that the
        // get-code click reads.
        getUserPhone();
    }

    private void initTextView() {
        tv_user_phone = (TextView)findViewById(R.id.tv_user_phone);
        tv_count_time = (TextView)findViewById(R.id.tv_count_down);
        if(setPWDViewModel != null) {
            // A timer text that is set and not "0s" means a countdown from before the activity was
            // recreated is still running. For example, "42s" after a rotation keeps the code
            // button off and the label visible.
            if (setPWDViewModel.getSetPwdLiveData().getTimer() != null && (!setPWDViewModel.getSetPwdLiveData().getTimer().equals("0s"))) {
                btn_get_verify_code.setEnabled(false);
                tv_count_time.setVisibility(View.VISIBLE);
                Log.d(TAG, "initTextView: "+setPWDViewModel.getSetPwdLiveData().toString());
            }else {
                btn_get_verify_code.setEnabled(true);
            }
        }
    }

    private void intTil() {
        tie_phone_verify_code = (TextInputEditText)findViewById(R.id.tie_phone_verify_code);
        til_first_pwd = (TextInputLayout)findViewById(R.id.til_first_pwd);
        til_first_pwd.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        til_confirm_pwd = (TextInputLayout)findViewById(R.id.til_confirm_pwd);
        til_confirm_pwd.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        til_phone_verify_code = (TextInputLayout)findViewById(R.id.til_phone_verify_code);
        til_phone_verify_code.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        tie_first_pwd = (TextInputEditText)findViewById(R.id.tie_first_pwd);
        tie_first_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Every edit is mirrored into the live data, so the confirm click reads the
                    // passwords from SetPwdLiveData rather than from the views.
                    setPWDViewModel.getSetPwdLiveData().setFirst_pwd(s.toString());
            }
        });
        tie_confirm_pwd = (TextInputEditText)findViewById(R.id.tie_confirm_pwd);
        tie_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPWDViewModel.getSetPwdLiveData().setConfirm_pwd(s.toString());
            }
        });
    }

    public void initButton() {
        btn_get_verify_code = (Button) findViewById(R.id.button_get_verify_code);
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot fire several requests. It is re-enabled
                // only on the invalid-phone path below; otherwise the timer observer controls it.
                btn_get_verify_code.setEnabled(false);
                String phone = setPWDViewModel.getSetPwdLiveData().getPhone_number();
                if(!PhoneUtil.isValidPhoneNumber(phone)){
                    DlgWgt.showDialogAlert(SetPwdActivity.this,"手机号码输入不正确");
                    btn_get_verify_code.setEnabled(true);
                    return;
                }
                String url = Config.baseURL + "/api/register/aliyunsmscode";
                RequestBody body = new FormBody.Builder()
                        .add("phone",phone)
                        .build();

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(body)
                        .url(url)
                        .build();

                Call call = client.newCall(request);
                // The callback runs on an OkHttp worker thread, which is why every view change
                // below goes through runOnUiThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        Log.d(TAG, "onResponse: sms code request answered");
                        Map map = new Gson().fromJson(responseText,Map.class);
                        // The result arrives as a string and is parsed to an int. A missing or
                        // non-numeric value makes Integer.valueOf throw inside the callback, and
                        // no dialog is shown.
                        int result = Integer.valueOf((String) map.get("result"));
                        if (result == 0){//获取验证码成功
                            // The returned uuid and code are kept in the live data. The confirm
                            // click compares the code with what the user typed and sends the uuid
                            // inside SetPwd.
                            setPWDViewModel.getSetPwdLiveData().setUuid((String) map.get("uuid"));
                            setPWDViewModel.getSetPwdLiveData().setSms_code((String) map.get("code"));
                            Log.d(TAG, "onResponse: "+setPWDViewModel.getSetPwdLiveData().toString());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This is the only place the confirm button is enabled, so
                                    // confirming is possible only after a successful code
                                    // response.
                                    btn_confirm.setEnabled(true);
                                }
                            });

                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On a non-zero result the server's errcode value is shown as
                                    // the alert text.
                                    DlgWgt.showDialogAlert(SetPwdActivity.this,(String) map.get("errcode"));
                                }
                            });
                        }
                    }
                });
                // The countdown starts as soon as the request is queued, without waiting for the
                // response. From then on, the observer keeps the code button disabled while the
                // timer text is non-empty.
                setPWDViewModel.getSetPwdLiveData().startTimer();

            }
        });

        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_confirm = (Button)findViewById(R.id.btn_confirm);
        // Starts disabled. The get-code success callback is what turns it on.
        btn_confirm.setEnabled(false);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetPwd setPwd = new SetPwd(setPWDViewModel.getSetPwdLiveData());
                // Both fields must be non-empty and identical. For example, "abc1"/"abc1" passes,
                // while "abc1"/"abc2", or either field left empty, shows the alert and stops.
                if(TextUtils.isEmpty(setPwd.getConfirm_pwd()) || TextUtils.isEmpty(setPwd.getFirst_pwd()) || (!setPwd.getConfirm_pwd().equals(setPwd.getFirst_pwd()))){
                    DlgWgt.showDialogAlert(SetPwdActivity.this,"密码为空或者两次输入密码不一致，请重新输入密码");
                    return;
                }
                // Compares the code stored from the server response with the text in the code
                // field, before any network call is made.
                if(!setPwd.getSms_code().equals(tie_phone_verify_code.getText().toString())){
                    DlgWgt.showDialogAlert(SetPwdActivity.this,"验证码不正确，请重新输入");
                    return;
                }
                Gson gson = new Gson();
                String url = Config.baseURL + "/api/user/setpwd";
                RequestBody body = new FormBody.Builder()
                        .add("pwd",gson.toJson(setPwd))
                        .build();

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .post(body)
                        .url(url)
                        .addHeader("jwtToken", MySharePreference.getToken())
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseText = response.body().string();
                        Map map = new Gson().fromJson(responseText,Map.class);
                        // A result of 0 means the password was set. Any other number shows the
                        // verification-code error message.
                        int result = Integer.parseInt((String) map.get("result"));
                        if (result == 0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogSave(SetPwdActivity.this,"设置密码成功！",2);
                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DlgWgt.showDialogAlert(SetPwdActivity.this,"验证码输入错误，请重新输入！");
                                }
                            });

                        }
                    }
                });

            }
        });
    }

    private void getUserPhone() {
        // The phone number comes from the AllUserPermissionItem singleton, not from user input,
        // and is both displayed and stored for the code request.
        String phone = AllUserPermissionItem.getInstance().getUser_phone();
        tv_user_phone.setText("手机号码："+phone);
        setPWDViewModel.getSetPwdLiveData().setPhone_number(phone);
    }

    private void registerObserver() {
        setPWDViewModel.getSetPwdLiveData().observe(this, new Observer<SetPwdLiveData>() {
            @Override
            public void onChanged(SetPwdLiveData setPwdLiveData) {
                // An empty or null timer text hides the countdown and re-enables the code button.
                // Any other text is shown and keeps the button disabled. Note that initTextView
                // tests for "0s" instead of emptiness.
                String time = setPwdLiveData.getTimer();
                if(TextUtils.isEmpty(time)){
                    tv_count_time.setVisibility(View.INVISIBLE);
                    btn_get_verify_code.setEnabled(true);
                }else {
                    tv_count_time.setVisibility(View.VISIBLE);
                    tv_count_time.setText(time);
                    btn_get_verify_code.setEnabled(false);
                }
            }
        });
    }
}
