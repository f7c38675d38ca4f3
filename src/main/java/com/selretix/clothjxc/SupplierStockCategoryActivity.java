/*
 * Shows the supplier stock category layout with the default action bar hidden and adds no other
 * behaviour.
 */
package com.selretix.clothjxc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SupplierStockCategoryActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_stock_category);
        getSupportActionBar().hide();
    }
}
