// Stand-in for the YXing camera scanner's scan screen (no registry serves it): no camera, so it scans nothing.
package com.yxing;

import android.app.Activity;
import android.os.Bundle;

/** Closes at once with RESULT_CANCELED; see ScanCodeConfig for the result a real scan gives. */
public class ScanCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
