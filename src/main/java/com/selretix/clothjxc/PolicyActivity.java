/*
 * Shows one of three web pages in a WebView, picked by the "type" extra, and titles the toolbar to
 * match. The toolbar's navigation icon closes the screen.
 */
package com.selretix.clothjxc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class PolicyActivity extends AppCompatActivity {
    MaterialToolbar mtb;
    WebView webView;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_policy);
        getSupportActionBar().hide();
        mtb = (MaterialToolbar) findViewById(R.id.mtb_policy);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv_content);

        getType();
        initWebView();
    }

    private void getType(){
        // Defaults to 1, the user agreement, when the extra is absent. The extras bundle itself
        // must be non-null.
        type = getIntent().getExtras().getInt("type", 1);
    }


    private void initWebView() {
        // 2 is the privacy policy, 1 the user agreement and 3 the known-issues page. Any other
        // value leaves the title unset and the WebView blank.
        if (type == 2) {
            mtb.setTitle("隐私政策");
            webView.loadUrl("http://www.appvendor.example/private_policy_jxc.html");
        } else if (type == 1) {
            mtb.setTitle("用户协议");
            webView.loadUrl("http://www.appvendor.example/user_policy_jxc.html");
        } else if (type == 3) {
            mtb.setTitle("已知问题");
            webView.loadUrl("http://www.appvendor.example/unfixed_bugs_jxc.html");
        }
    }
}
