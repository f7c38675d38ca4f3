/*
 * Shows a square QR code for the URL passed in the launching intent, with the passed title in both
 * the toolbar and a text view and the current account name below. The image side is the screen
 * width minus 10 pixels, and the image view is resized to the same size. Tapping either the image
 * or the toolbar's navigation icon closes the screen.
 */
package com.selretix.clothjxc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;
import com.selretix.clothjxc.utils.MyAESUtil;
import com.selretix.clothjxc.utils.ScreenUtil;
import com.selretix.clothjxc.utils.ZxingUtils;

public class QRCodeActivity extends AppCompatActivity {
    private static final String TAG = "QRCodeActivity";
    ImageView iv_qr_code;
    TextView tv_shop_info,tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // The launching intent must carry extras with "title" and "url"; the bundle is used
        // without a null check.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        Log.d(TAG, "onCreate: "+title);
        Log.d(TAG, "onCreate: "+url);
        try {
            // The decrypted value is only logged. Any exception is printed and ignored, and the
            // screen goes on to encode the URL exactly as received.
            Log.d(TAG, "onCreate: " + MyAESUtil.Decrypt(url, "YOUR_AES_KEY_HERE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportActionBar().hide();
        iv_qr_code = findViewById(R.id.iv_qr_code);
        MaterialToolbar mtb = findViewById(R.id.mtb);
        mtb.setTitle(title);
        mtb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_shop_info = findViewById(R.id.tv_shop_name);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        // For a screen 1080 pixels wide, this gives a 1070 by 1070 bitmap.
        Bitmap qrcode = ZxingUtils.createQRCode(url,ScreenUtil.getScreenWidthPixels(this)-10);
        ViewGroup.LayoutParams layoutParams = iv_qr_code.getLayoutParams();
        // The view gets the same size as the bitmap, so the code is drawn at its own pixel size.
        layoutParams.height = ScreenUtil.getScreenWidthPixels(this)-10;
        layoutParams.width = ScreenUtil.getScreenWidthPixels(this)-10;
        iv_qr_code.setLayoutParams(layoutParams);
        iv_qr_code.setImageBitmap(qrcode);
        iv_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The name comes from the AllUserPermissionItem singleton, which must already be filled
        // before this screen opens.
        tv_shop_info.setText(AllUserPermissionItem.getInstance().getAccount_name());

    }


}
