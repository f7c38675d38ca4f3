/*
 * Opens the SMS register or login screen that matches the incoming type, then closes itself, so it
 * never shows a view of its own.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * One-key (carrier number) login or registration: type 2 logs in, type 1 registers. The carrier's sign-in
 * service is not available here, so the screen carries on with the SMS-code login or registration.
 */
public class OneKeyLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" defaults to 2, and any value other than 1 opens the SMS login screen.
        // The extras bundle itself must be present, or getInt is called on null.
        int type = getIntent().getExtras().getInt("type", 2);
        Intent intent = new Intent(this, type == 1 ? SMSRegisterActivity.class : SMSLoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing after startActivity means Back from the SMS screen skips this one.
        finish();
    }
}
