package com.fenrodex.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.SettingDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	static ActivityController<SettingDetailActivity> open(String action) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SettingDetailActivity.class).setAction(action);
		ActivityController<SettingDetailActivity> c = Robolectric.buildActivity(SettingDetailActivity.class, i).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void infoTabsShowTheDevice() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("technology", "Li-poly").putExtra("voltage", 4100)
				.putExtra("level", 50).putExtra("scale", 100).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = open("infos").get();
		assertTrue(text(a, R.id.os_version).contains(Build.VERSION.RELEASE));
		assertTrue(text(a, R.id.nom_model).contains(Build.MODEL));
		assertTrue(text(a, R.id.batterie_techno).contains("Li-poly"));
		assertTrue(text(a, R.id.batterie_volt).contains("4100mV"));
		assertTrue(text(a, R.id.batterie_state).contains("(50%)"));
		assertEquals(a.getString(R.string.sd_mounted), text(a, R.id.sd_state));
		assertFalse(text(a, R.id.phone_type).isEmpty());
	}
}
