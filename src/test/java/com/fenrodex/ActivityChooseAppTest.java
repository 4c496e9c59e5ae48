/*
 * Robolectric tests for the app chooser. The first installs an activity that is not on the
 * launcher through the shadow package manager, waits for the list loaded on a worker thread,
 * switches to the full activity list through a menu item, and filters it with search text. The
 * second drives ArrayAdapterApps inside a ListView one row high, so that each item is drawn into a
 * recycled row. The helpers poll the adapter while idling the main looper, so list contents are
 * only trusted after shown returns.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityChooseAppTest {

	/**
	 * Concatenates each adapter item's name followed by a comma, so a list holding only Notes
	 * settings gives "Notes settings," and an empty list gives an empty string.
	 */
	static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += ((Choose_app_row_bean) list.getAdapter().getItem(i)).getName() + ",";
		return names;
	}

	/** The names listed, once the list the worker thread loads holds the awaited one. */
	static String shown(ListView list, String awaited) throws InterruptedException {
		// Polls up to 200 times with 10 ms sleeps, about two seconds in all; on timeout it returns
		// whatever is listed rather than failing, so the caller's assertion reports it.
		for (int n = 0; n < 200 && !names(list).contains(awaited); n++) {
			Thread.sleep(10);
			// Under Robolectric, tasks queued for the main thread only run when the looper is
			// idled, so sleeping alone would leave the list unchanged.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return names(list);
	}

	@Test
	public void searchAfterAllActivitiesSearchesThatList() throws Exception {
		// an app whose settings activity is not on the launcher
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Settings");
		pm.addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes settings";
		// A MAIN filter lets queries for main activities find this one, while the lack of a
		// LAUNCHER category keeps it out of the first list.
		pm.addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_MAIN));

		ActivityChooseApp a = Robolectric.buildActivity(ActivityChooseApp.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Waiting for the name Fenrodex confirms that the first load has finished, so the absence
		// check is not made on a list that is still empty.
		assertFalse(shown(list, "Fenrodex").contains("Notes settings"));
		// Menu item 1 is the one the test name calls all activities; it reloads the list, which is
		// why the code waits again before searching.
		shadowOf(a).clickMenuItem(1);
		shown(list, "Notes settings");
		((EditText) a.findViewById(R.id.searchtext)).setText("notes");
		// Only the notes settings entry matches "notes", so the result is exactly one name with
		// its trailing comma; no wait is made here, so filtering must take effect at once.
		assertEquals("Notes settings,", names(list));
	}

	@Test
	public void scrolledRowsShowTheirOwnItem() {
		Context c = RuntimeEnvironment.getApplication();
		Drawable icon = c.getResources().getDrawable(R.drawable.ic_launcher);
		// a name only, an app with its class name, a shortcut, an activity without icon
		List<Choose_app_row_bean> items = Arrays.asList(new Choose_app_row_bean(null, "Recovery", null, ""),
				new Choose_app_row_bean(icon, "Mail", null, "org.example.Mail"), new Choose_app_row_bean(icon, "Wi-Fi", null, ""),
				new Choose_app_row_bean(null, "Notes", null, "org.example.Notes"));
		ListView list = new ListView(c);
		list.setAdapter(new ArrayAdapterApps(c, R.layout.list_apps_row, items, false));
		// one row high, scrolled an item at a time: each row is one the list recycled
		for (int i = 0; i < items.size(); i++) {
			// Selecting item i scrolls it to the top, and measuring and laying out again after
			// each change binds the new position to a view.
			list.setSelection(i);
			// At 480 by 40 pixels only one row fits, so child 0 is always the item just selected
			// and, after the first pass, a recycled view.
			list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 40);
			View row = list.getChildAt(0);
			Choose_app_row_bean item = items.get(i);
			assertEquals(item.getName(), ((TextView) row.findViewById(R.id.app_name)).getText().toString());
			ImageView image = (ImageView) row.findViewById(R.id.app_image);
			// A row for an item without an icon may have no image view at all, so a missing view
			// counts the same as an empty drawable.
			if (item.getIcon() != null)
				assertNotNull(item.getName(), image.getDrawable());
			else
				assertTrue(item.getName(), image == null || image.getDrawable() == null);
			// Empty descriptions are not checked, so the Recovery and Wi-Fi rows only need the
			// right name and icon state.
			if (!item.getDescription().equals(""))
				assertEquals(item.getDescription(), ((TextView) row.findViewById(R.id.app_desc)).getText().toString());
		}
	}
}
