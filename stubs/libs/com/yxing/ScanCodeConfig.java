// Stand-in for the YXing camera scanner's ScanCodeConfig (no registry serves it): no camera here.
package com.yxing;

import android.app.Activity;
import android.content.Intent;

/**
 * Result contract (what the callers read in onActivityResult, and what a test answers for the
 * scanner): request code {@link #QUESTCODE} (16), result {@code Activity.RESULT_OK}, and an Intent
 * whose extras hold the scanned text as a String under {@link #CODE_KEY} ("code"). The stand-in
 * {@link ScanCodeActivity} scans nothing and answers RESULT_CANCELED without data.
 */
public class ScanCodeConfig {

    public static final int QUESTCODE = 16;
    public static final String CODE_KEY = "code";

    private final Activity activity;

    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeConfig create(Activity activity) {
        return new ScanCodeConfig(activity);
    }

    /** Look of the scan screen; nothing to show here. */
    public ScanCodeConfig setStyle(int style) {
        return this;
    }

    /** Beep after a scan; nothing to play here. */
    public ScanCodeConfig setPlayAudio(boolean playAudio) {
        return this;
    }

    public ScanCodeConfig buidler() {
        return this;
    }

    /** Opens the scan screen for a result under {@link #QUESTCODE}. */
    public void start(Class<?> scanActivity) {
        activity.startActivityForResult(new Intent(activity, scanActivity), QUESTCODE);
    }
}
