/*
 * Stand-in for the camera scanner library's configuration (the scanner drives a camera, a device,
 * and is not rebuilt). start(cls) opens cls for a result with request code 1; the result carries
 * the scanned text under the extra "code".
 */
package com.yxing;

import android.app.Activity;
import android.content.Intent;

public class ScanCodeConfig {

    public static final int QUESTCODE = 1;

    private final Activity activity;

    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeConfig create(Activity activity) {
        return new ScanCodeConfig(activity);
    }

    /** The scanner's frame colour; the stand-in draws no frame. */
    public ScanCodeConfig setStyle(int style) {
        return this;
    }

    /** Whether a scan beeps; the stand-in plays nothing. */
    public ScanCodeConfig setPlayAudio(boolean playAudio) {
        return this;
    }

    public ScanCodeConfig buidler() {
        return this;
    }

    public void start(Class<?> cls) {
        activity.startActivityForResult(new Intent(activity, cls), QUESTCODE);
    }
}
