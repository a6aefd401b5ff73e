/*
 * Stand-in for the camera scanner screen: a plain screen where the camera preview would be. It scans
 * nothing; leaving it returns no result, as a cancelled scan does.
 */
package com.yxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ScanCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("Camera scanner stand-in");
        setContentView(view);
    }
}
