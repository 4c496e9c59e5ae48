package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrodex.helpers.Choose_app_row_bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityChooseAppTest {

	static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names += ((Choose_app_row_bean) list.getAdapter().getItem(i)).getName() + ",";
		return names;
	}

	/** The names listed, once the list the worker thread loads holds the awaited one. */
	static String shown(ListView list, String awaited) throws InterruptedException {
		for (int n = 0; n < 200 && !names(list).contains(awaited); n++) {
			Thread.sleep(10);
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
		pm.addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_MAIN));

		ActivityChooseApp a = Robolectric.buildActivity(ActivityChooseApp.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertFalse(shown(list, "Fenrodex").contains("Notes settings"));
		shadowOf(a).clickMenuItem(1);
		shown(list, "Notes settings");
		((EditText) a.findViewById(R.id.searchtext)).setText("notes");
		assertEquals("Notes settings,", names(list));
	}
}
