/*
 * Configures a mixed widget the way a home screen would. A bound widget is registered for
 * MixedProviderSmall with SettingMixedWidgetActivity as its configure component, and that activity
 * is launched with the configure action and the widget id. The test then checks which toggles the
 * catalogue offers, adds two of them through SettingWidgetActivityTest's helpers, sets label,
 * background and modify options, and saves. Finally it inspects the view Robolectric inflated from
 * the widget's last update. Native graphics mode lets the drawables checked on that view be
 * created for real.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.widgets.MixedProviderSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.HashSet;

/** A mixed widget placed on the home screen is configured by its own configure activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingMixedWidgetActivityTest {

	@Test
	public void aPlacedMixedWidgetTakesTwoTogglesOfTheMixedCatalogue() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		// as res/xml/mixedprovidersmall.xml declares it
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		// The provider component must match MixedProviderSmall's, since the saved update is
		// applied to widgets bound to it.
		info.provider = MixedProviderSmall.THIS_APPWIDGET;
		info.configure = new ComponentName(app, SettingMixedWidgetActivity.class);
		// Any id works as long as the bound widget and the launch intent use the same one.
		int id = 61;
		home.addBoundWidget(id, info);

		Activity a = Robolectric.buildActivity(SettingMixedWidgetActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		ListAdapter catalogue = ((android.widget.ListView) a.findViewById(R.id.togglelist)).getAdapter();
		HashSet<Integer> offered = new HashSet<Integer>();
		// Ids are collected into a set, so the catalogue's order does not matter; exactly 0, 50,
		// 54, 27 and 65 must be offered.
		for (int p = 0; p < catalogue.getCount(); p++)
			offered.add(((Toggle) catalogue.getItem(p)).getId());
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 50, 54, 27, 65)), offered);

		// The add button opens the catalogue, which addFromCatalogue needs to find its rows.
		a.findViewById(R.id.addToggle).performClick();
		// Toggle 0 is added first and toggle 50 second; they show up as the left and right sides
		// of the widget.
		SettingWidgetActivityTest.addFromCatalogue(a, 0);
		SettingWidgetActivityTest.addFromCatalogue(a, 50);
		a.findViewById(R.id.showLabel).performClick();
		// white background and the modify button
		((android.widget.Spinner) a.findViewById(R.id.backgroundImageSpinner)).setSelection(1);
		a.findViewById(R.id.toggleModifiable).performClick();
		a.findViewById(R.id.save_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A configure activity must return the same widget id with RESULT_OK, or the home screen
		// drops the widget.
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// the widget is drawn again: the clock between the two toggles
		View widget = home.getViewFor(id);
		// The left side shows toggle 0's label from MyButtons.text.
		assertEquals(app.getString(MyButtons.text[0]), ((TextView) widget.findViewById(R.id.text_left)).getText().toString());
		// the signal toggle shows its strength as its label
		assertEquals("0%", ((TextView) widget.findViewById(R.id.text_right)).getText().toString());
		assertNotNull(((ImageView) widget.findViewById(R.id.heure)).getDrawable());
		assertNotNull(((ImageView) widget.findViewById(R.id.image_left)).getDrawable());
		assertNotNull(((ImageView) widget.findViewById(R.id.image_right)).getDrawable());
		// getCreatedFromResId shows which resource the background image came from, here the white
		// one chosen above.
		assertEquals(R.drawable.appwidget_bg_white_100, shadowOf(((ImageView) widget.findViewById(R.id.image_background)).getDrawable()).getCreatedFromResId());
		widget.findViewById(R.id.modify_widget_button).performClick();
		// The click fires the button's pending intent, and the looper is drained so the start is
		// recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingMixedWidgetActivity.class.getName(), started.getComponent().getClassName());
		// The modify button must reopen this configure activity for the same widget.
		assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}
}
