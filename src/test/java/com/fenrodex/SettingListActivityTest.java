/*
 * Checks the main menu screen SettingListActivity under Robolectric. Each test builds a fresh
 * activity with setup(), taps one of its buttons or calls one of its callbacks, and reads what the
 * shadow recorded: the next started activity or service, the fragment in the detail pane, or the
 * finishing flag. One test also runs the started UpdateService by hand and checks that it posts a
 * notification.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.fenrodex.fragments.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {

	@Test
	public void widgetsButtonOpensTheWidgetList() {
		SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		activity.findViewById(R.id.widgets).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingDetailActivity.class.getName(), started.getComponent().getClassName());
		// The action tells SettingDetailActivity which screen to show.
		assertEquals("widgets", started.getAction());
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheChosenScreenShowsBesideTheMenu() {
		SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list).getVisibility());
		// Item 1 is expected to put a SettingsFragment in the detail container; the looper is
		// drained so the fragment transaction commits before the lookup.
		activity.onItemSelected(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.setting_detail_container) instanceof SettingsFragment);
		// In two-pane mode no activity may be started, since the detail pane replaces it.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void faqOpensTheFaqAndPausingClosesTheMenu() {
		SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		activity.findViewById(R.id.faq).performClick();
		assertEquals(ActivityFaq.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// onPause is called directly; the test expects the menu to finish itself when left.
		activity.onPause();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openingTheMenuStartsTheServiceThatPostsTheBar() {
		Application app = RuntimeEnvironment.getApplication();
		// as on a device, the system keeps a sticky battery broadcast
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
		Robolectric.buildActivity(SettingListActivity.class).setup();
		// Creating the menu must have requested UpdateService; its intent is then used to run the
		// service by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1; after this the notification with id 1 must exist.
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
	}

	@Test
	public void donateOpensTheSupporterKeysStorePage() {
		SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();
		// The donate button is expected to open a store page through its data URI.
		activity.findViewById(R.id.donate).performClick();
		assertEquals("market://details?id=com.fenrodex.donate", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
