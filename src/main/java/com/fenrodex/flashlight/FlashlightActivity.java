/*
 * Lights the phone with the screen: a title-less, full-screen white view that keeps the screen on
 * at full brightness.
 */
package com.fenrodex.flashlight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class FlashlightActivity extends Activity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setBackgroundColor(Color.WHITE);
        setContentView(mLinearLayout);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Window window = getWindow();
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // A value of 1 is the top of the 0 to 1 range. It applies only to this window, and the
        // system brightness setting stays as it was.
        windowLayoutParams.screenBrightness = 1;
        window.setAttributes(windowLayoutParams);
    }
}
