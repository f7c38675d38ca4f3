/*
 * Shows the sale-detail-by-attribute layout and nothing more; it keeps no state and wires no
 * listeners.
 */
package com.selretix.clothjxc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SaleDetailByAttrActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_detail_by_attr);
    }
}
