/*
 * Shows a web page under a toolbar, taking the title and the address from the "title" and "url"
 * intent extras; the toolbar's navigation icon closes the screen.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class MyWebViewActivity extends AppCompatActivity {
    MaterialToolbar mtb;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        getSupportActionBar().hide();
        mtb = findViewById(R.id.mtb_policy);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = findViewById(R.id.wv_content);
        // Both extras must be supplied; with no extras at all, getExtras returns null and this
        // line throws.
        String title = getIntent().getExtras().getString("title");
        String url = getIntent().getExtras().getString("url");
        mtb.setTitle(title);
        webView.loadUrl(url);
    }
}
