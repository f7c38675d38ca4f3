/*
 * Binds the user-name and password fields of the password login mode to the LoginInfor singleton.
 * After every change, each field's watcher copies the field's full current text into LoginInfor.
 * Whichever screen submits the login therefore reads the latest input without asking this
 * fragment.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selretix.clothjxc.bean.LoginInfor;

/**
 * Password mode of the login and registration screens: user name (the phone number) and password into
 * LoginInfor.
 */
public class AccountFragment extends Fragment {

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        LoginInfor loginInfor = LoginInfor.getInstance();
        // a new screen submits only what is typed on it
        loginInfor.setUsername(null);
        loginInfor.setPwd(null);
        EditText et_username = view.findViewById(R.id.et_username);
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        // PhoneFragment.Watcher is subclassed only to override afterTextChanged. A field that has
        // been emptied stores an empty string, not null.
        et_username.addTextChangedListener(new PhoneFragment.Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginInfor.setUsername(s.toString());
            }
        });
        et_pwd.addTextChangedListener(new PhoneFragment.Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loginInfor.setPwd(s.toString());
            }
        });
        return view;
    }
}
