/*
 * Shows the charge record screen from its layout, with the default action bar hidden and the
 * toolbar's navigation icon closing the screen. No data is loaded.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class ChargeRecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);
        initMtb();
    }

    private void initMtb() {
        getSupportActionBar().hide();
        MaterialToolbar toolbar = findViewById(R.id.mtb);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeRecordActivity.this.finish();
            }
        });
    }


}
