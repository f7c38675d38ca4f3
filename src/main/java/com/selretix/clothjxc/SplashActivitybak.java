/*
 * Shows a full-screen splash ad at launch, then moves on to MainActivity. onCreate sets the
 * layout, creates the ad loader and requests an ad. The loader's callbacks either put the rendered
 * ad view into the container or, on a load or render failure, a missing view or a finishing
 * activity, go straight to the main screen. Closing the ad also leads to goToMainActivity, which
 * finishes this activity so the splash does not stay on the back stack.
 */
package com.selretix.clothjxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.selretix.clothjxc.utils.ScreenUtil;

public class SplashActivitybak extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    private boolean mForceGoMain;
    /**
     * Passed as the timeout argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 5000;

    private String mCodeId = "YOUR_SPLASH_CODE_ID";
    private FrameLayout mSplashContainer;
    private boolean mIsExpress = false;

    private TTAdNative mTTAdNative;

    private boolean mIsHalfSize = false;
    private LinearLayout mSplashHalfSizeLayout;
    private FrameLayout mSplashSplashContainer;
    private boolean mIsSplashClickEye = true;
    private CSJSplashAd.SplashClickEyeListener mSplashClickEyeListener;
    private CSJSplashAd mSplashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        mSplashContainer = (FrameLayout) findViewById(R.id.splash_container);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
        //请求开屏广告
        Log.d(TAG, "onCreate: 开屏广告请求");
        loadSplashAd();
    }

    private void loadSplashAd() {
        //创建广告请求参数AdSlot，高度预留40dp
        int heightDp = 40;
        // The 40 dp gap is converted to pixels for the image size, e.g. density 3.0 gives 120 px,
        // so a 2400 px tall screen asks for 2280 px; the express size subtracts the dp value
        // directly.
        int heightPx = (int) (ScreenUtil.getScreenDensity(this)*heightDp);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setImageAcceptedSize(ScreenUtil.getScreenWidthPixels(this), ScreenUtil.getScreenHeightPixels(this)-heightPx)
                .setExpressViewAcceptedSize(ScreenUtil.getScreenWidthDp(this),ScreenUtil.getScreenHeightDp(this)-heightDp)
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Nothing happens on load alone; the ad is shown only once onSplashRenderSuccess
            // fires.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.d(TAG, String.valueOf(error.getMsg()));
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                //广告渲染成功，展示广告
                Log.d(TAG, "onSplashRenderSuccess: ");
                if (ad == null) {
                    return;
                }
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        goToMainActivity();
                    }
                });

                View splashView = ad.getSplashView();
                // Adding the view to a finishing activity would be pointless, so that case falls
                // through to the main screen.
                if (splashView != null && mSplashContainer!=null&& !SplashActivitybak.this.isFinishing()) {
                    // Clearing first keeps at most one splash view in the container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                } else {
                    goToMainActivity();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.d(TAG, String.valueOf(error.getMsg()));
                goToMainActivity();
            }
        }, AD_TIME_OUT);
    }
    private void goToMainActivity() {
        // MainActivity is started before finish() so there is no gap between the two screens.
        startActivity(new Intent(this, MainActivity.class));
        // Detaches the ad view before the activity finishes.
        if(mSplashContainer!=null){
            mSplashContainer.removeAllViews();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showToast(String msg) {
    }
}
