/*
 * Drives the contact toggle end to end. It saves a one-toggle widget configuration into the
 * widget's shared preferences, renders it through SwitcherProvider, taps the button, and follows
 * the started intent into ActivityContacts. The ListView inside the dialog that activity shows is
 * found by search; its rows are checked, and its e-mail row must start an intent wrapping an
 * ACTION_SEND.
 */
package com.fenrodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.stubs.ContactsProvider;
import com.fenrodex.widgets.SwitcherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityContactsTest {

	/**
	 * Depth-first search of the view tree that returns the first ListView in child order, or null
	 * if there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void theContactToggleShowsTheContactsNumbersAndEmail() {
		ContactsProvider.register();
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int id = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
		// a widget holding the contact toggle, as its settings save it
		Toggle t = new Toggle(29, app);
		t.setContact_id(ContactsProvider.CONTACT_ID);
		t.setStext("Ada Lovelace");
		// Every key carries the widget id, so id 1 would use widget_prefs_1 and bt_1_0; buttons
		// lists toggle types between commas, and nbtoggles gives their count.
		app.getSharedPreferences("widget_prefs_" + id, 0).edit().putString("bt_" + id + "_0", t.serialise())
				.putInt("nbtoggles", 1).putString("buttons", ",29,").putBoolean("saved", true).commit();
		SwitcherProvider.updateWidget(app, -1);

		home.getViewFor(id).findViewById(R.id.btn).performClick();
		// Idling runs what the click queued on the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityContacts.class.getName(), started.getComponent().getClassName());

		// The captured intent is replayed so the activity receives the same extras the widget
		// sent.
		Robolectric.buildActivity(ActivityContacts.class, started).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = findList(d.getWindow().getDecorView());
		// call rows, text rows, then the e-mail
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = ((Choose_app_row_bean) list.getAdapter().getItem(i)).getName();
		assertArrayEquals(new String[] { "555-0101", "555-0102", "555-0101", "555-0102", "ada@example.org" }, rows);

		list.performItemClick(null, 4, 4);
		Intent mail = shadowOf(app).getNextStartedActivity();
		// The started intent wraps the send intent in EXTRA_INTENT, so the action and the address
		// are read from the inner intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertArrayEquals(new String[] { "ada@example.org" }, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
