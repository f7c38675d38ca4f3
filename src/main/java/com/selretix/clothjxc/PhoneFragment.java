/*
 * Copies the phone and code fields into the shared LoginInfor singleton on every edit, so the
 * hosting screen reads them from there rather than from the views. "Get code" checks the number
 * with PhoneUtil, disables the button for a 60-second countdown and posts the number to the SMS
 * endpoint. A result of "0" stores the returned code in LoginInfor; anything else shows the error
 * text. The timer is cancelled when the view is destroyed.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selretix.clothjxc.bean.LoginInfor;
import com.selretix.clothjxc.cmnwgt.DlgWgt;
import com.selretix.clothjxc.config.Config;
import com.selretix.clothjxc.utils.PhoneUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SMS mode of the login and registration screens: phone number, "get code" (the server's code is kept in
 * LoginInfor.sms_code for the screen to compare) and the code typed in.
 */
public class PhoneFragment extends Fragment {
    EditText et_phone_number, et_verify_code;
    Button btn_get_verify_code;
    /**
     * Held so onDestroyView can cancel it; it stays null until the first code request.
     */
    CountDownTimer countDownTimer;

    public static PhoneFragment newInstance() {
        return new PhoneFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        LoginInfor loginInfor = LoginInfor.getInstance();
        // a new screen submits only what is typed on it
        loginInfor.setPhone_number(null);
        loginInfor.setVerify_code(null);
        et_phone_number = view.findViewById(R.id.et_phone_number);
        et_verify_code = view.findViewById(R.id.et_verify_code);
        btn_get_verify_code = view.findViewById(R.id.btn_get_verify_code);
        // Runs after every change, so LoginInfor always holds the field's current text, which is
        // an empty string rather than null once the field is cleared.
        et_phone_number.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginInfor.setPhone_number(s.toString());
            }
        });
        et_verify_code.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginInfor.setVerify_code(s.toString());
            }
        });
        btn_get_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_phone_number.getText().toString();
                // An invalid number stops here, so no timer starts and no request is sent.
                if (!PhoneUtil.isValidPhoneNumber(phone)) {
                    DlgWgt.showDialogAlert(getContext(), "手机号码输入不正确");
                    return;
                }
                getVerifyCode(phone);
            }
        });
        return view;
    }

    private void getVerifyCode(String phone) {
        // Disabled before the request, so further taps can't start a second timer or request. The
        // button re-enables only in onFinish, 60 seconds later, whether or not the request
        // succeeded.
        btn_get_verify_code.setEnabled(false);
        countDownTimer = new CountDownTimer(60_000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every 1000 ms, and the remaining time is divided as a whole number, so
                // 59400 ms shows "59s".
                btn_get_verify_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn_get_verify_code.setText("获取验证码");
                btn_get_verify_code.setEnabled(true);
            }
        }.start();
        Request request = new Request.Builder().url(Config.baseURL + "/api/register/aliyunsmscode")
                .post(new FormBody.Builder().add("phone", phone).build()).build();
        // OkHttp runs these callbacks on a background thread. A failure does nothing, and the
        // countdown simply runs out.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The server must send result as a JSON string such as "0", because it is cast to
                // String before it is parsed.
                Map map = new Gson().fromJson(response.body().string(), Map.class);
                if (Integer.parseInt((String) map.get("result")) == 0) {
                    // The code is kept so the screen can compare it with what the user types; a
                    // later request overwrites it.
                    LoginInfor.getInstance().setSms_code((String) map.get("code"));
                } else {
                    DlgWgt.showDialogAlert(getContext(), (String) map.get("errcode"));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is still null if the view closes before any code was requested. Cancelling it
        // stops onTick from writing to a button whose view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Supplies empty before and during callbacks, so the anonymous watchers above only implement
     * afterTextChanged.
     */
    abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
