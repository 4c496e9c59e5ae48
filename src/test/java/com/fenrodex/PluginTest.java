/*
 * Runs the automation-host side of the plugin under Robolectric, in the order the host uses it.
 * edit() opens ActivityTasker with the edit action, a breadcrumb and, when reopening, the bundle
 * kept from an earlier save. save() taps save and checks that the screen finishes with the
 * expected result code. fire() sends the fire broadcast carrying that bundle to
 * MyBroadCastReceiver. Each test chains edit, save, an optional reopen, then fire, and checks the
 * effect on WifiManager or on the notification rows in DataBaseHelper's database.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.fenrodex.helpers.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The automation host's part, as README.md shows it: edit, keep the result, fire. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	/**
	 * Extra key under which the saved choice travels, both into a reopened edit screen and into
	 * the fire broadcast.
	 */
	static final String BUNDLE = "com.soldevo.locale.intent.extra.BUNDLE";
	/**
	 * Extra key of the summary text the host shows for the saved setting.
	 */
	static final String BLURB = "com.soldevo.locale.intent.extra.BLURB";
	/**
	 * Every helper sends its intents through this application, so they all share one context.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A null saved bundle stands for a first edit, where nothing is restored.
	 */
	private Activity edit(Bundle saved) {
		Intent i = new Intent("com.soldevo.locale.intent.action.EDIT_SETTING").setClassName(app, ActivityTasker.class.getName())
				.putExtra("com.soldevo.locale.intent.extra.BREADCRUMB", "At home");
		if (saved != null)
			i.putExtra(BUNDLE, saved);
		// setup() runs create, start and resume, so the views exist before the test clicks them.
		return Robolectric.buildActivity(ActivityTasker.class, i).setup().get();
	}

	/**
	 * Tests pass RESULT_OK when a choice was made and RESULT_CANCELED when none was; the returned
	 * intent is null for a cancel.
	 */
	private Intent save(Activity a, int expectedResult) {
		a.findViewById(R.id.save_task).performClick();
		assertTrue(a.isFinishing());
		assertEquals(expectedResult, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	private void fire(Bundle saved) {
		// The class name makes the intent explicit, so it is delivered to that receiver.
		app.sendBroadcast(new Intent("com.soldevo.locale.intent.action.FIRE_SETTING")
				.setClassName(app, "com.fenrodex.helpers.MyBroadCastReceiver").putExtra(BUNDLE, saved));
		// Broadcasts are delivered on the main looper, so it must be drained before checking;
		// otherwise onReceive would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void activateWifiIsSavedAndFired() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wifi starts off, so an enabled radio after fire() can only come from the plugin.
		wifi.setWifiEnabled(false);

		Activity a = edit(null);
		// The expected title is the breadcrumb, " > ", then the app name.
		assertEquals("At home > " + app.getString(R.string.app_name), a.getTitle().toString());
		((TabHost) a.findViewById(R.id.tabhost)).setCurrentTab(1);
		a.findViewById(R.id.toggleWifi).performClick();
		a.findViewById(R.id.activate).performClick();
		Intent result = save(a, Activity.RESULT_OK);
		// The expected blurb is the action's label, a space, then the toggle's label.
		assertEquals(app.getString(R.string.activate) + " " + app.getString(R.string.toggleWifi), result.getStringExtra(BLURB));
		Bundle saved = result.getBundleExtra(BUNDLE);

		// the host opens the edit screen again with what it kept: the choice is shown
		Activity again = edit(saved);
		assertEquals(1, ((TabHost) again.findViewById(R.id.tabhost)).getCurrentTab());
		assertTrue(((RadioButton) again.findViewById(R.id.toggleWifi)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.activate)).isChecked());

		fire(saved);
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void deactivateNotificationBarIsSavedAndFired() {
		DataBaseHelper d = new DataBaseHelper(app);
		// Two rows are inserted; only the second one, whose row id is kept, gets a widget name in
		// its own preferences file.
		d.insertNotification(0, 1);
		int id = (int) d.insertNotification(1, 1);
		d.close();
		app.getSharedPreferences("notif_prefs_" + id, 0).edit().putString("widgetname", "Top bar").commit();

		Activity a = edit(null);
		ListView list = (ListView) a.findViewById(R.id.list);
		// The list shows one entry per inserted row.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.deactivate).performClick();
		Intent result = save(a, Activity.RESULT_OK);
		// The widget name stored for the chosen row takes the place of a toggle label in the
		// blurb.
		assertEquals(app.getString(R.string.deactivate) + " Top bar", result.getStringExtra(BLURB));

		fire(result.getBundleExtra(BUNDLE));
		d = new DataBaseHelper(app);
		Cursor c = d.getNotification(id);
		c.moveToFirst();
		assertEquals(0, c.getInt(c.getColumnIndex("is_active")));
		c.close();
		// id - 1 is the first inserted row, on the assumption that the two inserts got consecutive
		// row ids; it must stay active, which shows the fire changed only the chosen row.
		c = d.getNotification(id - 1);
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex("is_active")));
		c.close();
		d.close();
	}

	@Test
	public void nothingChosenCancels() {
		Activity a = edit(null);
		// With nothing chosen, save reports a cancel and returns no data.
		assertEquals(null, save(a, Activity.RESULT_CANCELED));
	}
}
