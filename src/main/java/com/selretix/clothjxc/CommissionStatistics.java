/*
 * Shows the commission statistics layout; the activity only inflates it and adds no behavior of
 * its own.
 */
package com.selretix.clothjxc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CommissionStatistics extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_statistics);
    }
}
