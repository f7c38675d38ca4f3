/*
 * Screen that only loads the activity_account_setting layout, with no logic of its own.
 */
package com.selretix.clothjxc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AccountSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
    }
}
