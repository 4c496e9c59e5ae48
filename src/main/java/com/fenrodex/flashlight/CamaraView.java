package com.fenrodex.flashlight;

import android.app.Activity;

public class CamaraView extends Activity {
	public static boolean is_active = false;
}
