/*
 * Each test places widgets through the shadow AppWidgetManager, writes their prefs with save, then
 * triggers a redraw, click or broadcast and inspects the views getViewFor returns. Several toggles
 * in one widget share the btn id, so lookups walk the whole view tree and match toggles by their
 * label text. After clicks and broadcasts, idle drains the main looper so the providers finish
 * before any assertion. Pixel checks need native graphics, and the CPU test reads /proc/stat and
 * sleeps, so its result depends on the host.
 */
package com.fenrodex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.Toggle;

/**
 * The home-screen widgets with Robolectric's AppWidgetManager as the home screen: placed, drawn
 * from their saved prefs, tapped, modified and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * The plain switcher sizes and the mixed providers, which draw a clock between two toggles;
	 * the first test runs through all of them.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends AppWidgetProvider>[] PROVIDERS = new Class[] { SwitcherProviderSmall.class,
			SwitcherProvider.class, SwitcherProviderMedium.class, SwitcherProviderLarge.class, SwitcherProviderXLarge.class,
			SwitcherProviderV.class, SwitcherProviderVMedium.class, SwitcherProviderVLarge.class,
			SwitcherProviderVXLarge.class, MixedProviderSmall.class, MixedProviderMedium.class, MixedProviderLarge.class };

	/**
	 * Field initialisers run per test instance, after Robolectric has set up that test's
	 * application.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));

	/** Saves widget id's prefs as WidgetSettingsFragment.saveSettings writes them. */
	private void save(int id, boolean modif, int... toggleIds) {
		// Each toggle takes its slot index as its position and is stored under bt_<id>_<slot>.
		// buttons becomes the ids wrapped in commas, so ids 0, 4, 2 give ",0,4,2,".
		SharedPreferences.Editor e = context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE).edit();
		String buttons = ",";
		for (int i = 0; i < toggleIds.length; i++) {
			Toggle t = new Toggle(toggleIds[i], context);
			t.setPosition(i);
			e.putString("bt_" + id + "_" + i, t.serialise());
			buttons += toggleIds[i] + ",";
		}
		// showlabel is always on so toggles can be found by their label. ismodif decides whether
		// the modify button appears, and saved marks the prefs as complete.
		e.putInt("nbtoggles", toggleIds.length).putString("buttons", buttons).putBoolean("showlabel", true)
				.putBoolean("ismodif", modif).putBoolean("saved", true).commit();
	}

	private static void collect(View v, List<View> out) {
		// Depth-first with each parent before its children, so the list holds every view in the
		// tree.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The toggle (its click target btn) whose label reads label. */
	private static View toggleLabelled(View root, String label) {
		// findViewById would stop at the first btn, so every view is scanned and each btn is
		// matched by the text of its own toggle_txt child; returns null when no label matches.
		List<View> all = new ArrayList<View>();
		collect(root, all);
		for (View v : all)
			if (v.getId() == R.id.btn && label.equals(((TextView) v.findViewById(R.id.toggle_txt)).getText().toString()))
				return v;
		return null;
	}

	private static void idle() {
		// Runs the messages posted by clicks and broadcasts, so the providers' updates are applied
		// before the test reads the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachProviderDrawsTheSavedTogglesWithIconAndLabel() {
		int[] ids = new int[PROVIDERS.length];
		for (int p = 0; p < PROVIDERS.length; p++) {
			ids[p] = home.createWidget(PROVIDERS[p], R.layout.widget_loading);
			// The same three toggles are saved for every provider, so each one is checked against
			// the same labels.
			save(ids[p], false, 0, 4, 2);
		}
		// what saving a widget's settings does
		Globals.updateWidgets(context, -1);

		for (int p = 0; p < PROVIDERS.length; p++) {
			String name = PROVIDERS[p].getSimpleName();
			View root = home.getViewFor(ids[p]);
			if (name.startsWith("Mixed")) {
				// clock between the first two toggles
				assertEquals(name, context.getString(MyButtons.text[0]), ((TextView) root.findViewById(R.id.text_left)).getText().toString());
				assertEquals(name, context.getString(MyButtons.text[4]), ((TextView) root.findViewById(R.id.text_right)).getText().toString());
				assertNotNull(name, ((ImageView) root.findViewById(R.id.image_left)).getDrawable());
				assertNotNull(name, ((ImageView) root.findViewById(R.id.image_right)).getDrawable());
				assertNotNull(name, ((ImageView) root.findViewById(R.id.heure)).getDrawable());
				assertEquals(name, View.VISIBLE, root.findViewById(R.id.date).getVisibility());
				// no label size set: the date keeps the layout's
				assertEquals(name, ((TextView) View.inflate(context, R.layout.widget_mixed, null).findViewById(R.id.date)).getTextSize(),
						((TextView) root.findViewById(R.id.date)).getTextSize(), 0.01f);
			} else {
				for (int toggleId : new int[] { 0, 4, 2 }) {
					View toggle = toggleLabelled(root, context.getString(MyButtons.text[toggleId]));
					assertNotNull(name + " " + toggleId, toggle);
					assertNotNull(name + " " + toggleId, ((ImageView) toggle.findViewById(R.id.toggle_img)).getDrawable());
				}
				// ismodif was saved false, so the modify button must be hidden.
				assertEquals(name, View.GONE, root.findViewById(R.id.modify_widget_button).getVisibility());
			}
		}
	}

	/** Whether b holds a visible pixel right of column from. */
	private static boolean drawnFrom(Bitmap b, int from) {
		// Scans column by column from column from; when from is at or past the width, nothing is
		// scanned and the result is false.
		for (int x = from; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) > 0)
					return true;
		return false;
	}

	/** The colour of b's first fully opaque pixel. */
	private static int opaqueColour(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.alpha(b.getPixel(x, y)) == 255)
					return b.getPixel(x, y);
		// 0 is transparent black, not Color.BLACK, so a bitmap with no opaque pixel can't pass the
		// black check.
		return 0;
	}

	/**
	 * Native graphics mode makes bitmaps hold the drawn pixels, which getPixel and the helpers
	 * above depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clocksDrawTheTimeInTheChosenColourAndSize() {
		// a mixed widget set to black icons
		int id = home.createWidget(MixedProviderSmall.class, R.layout.widget_loading);
		save(id, false, 0, 53, 4);
		Toggle wifi = new Toggle(0, context), clock = new Toggle(53, context);
		// Setting icon_color 1 on the first two slots after save overwrites their stored toggles;
		// the assertions show this colour draws as black. The clock also gets showlabel.
		wifi.setIcon_color(1);
		clock.setIcon_color(1);
		clock.setShowlabel(true);
		context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE).edit().putString("bt_" + id + "_0", wifi.serialise())
				.putString("bt_" + id + "_1", clock.serialise()).commit();
		MixedProviderSmall.updateWidget(context, -1);
		View root = home.getViewFor(id);
		Bitmap left = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.image_left)).getDrawable()).getBitmap();
		assertEquals(Color.BLACK, opaqueColour(left));
		Bitmap time = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.heure)).getDrawable()).getBitmap();
		assertEquals(Color.BLACK, ((TextView) root.findViewById(R.id.am_pm)).getCurrentTextColor());
		// Starting at column 0 only asks whether anything at all was drawn.
		assertTrue(drawnFrom(time, 0));

		// the popup's clock at size 100 fills the bitmap measured for it
		clock.setClock_size(100);
		Bitmap big = ((BitmapDrawable) ((ImageView) clock.getWidgetView(context).findViewById(R.id.toggle_img)).getDrawable()).getBitmap();
		// At size 100 the clock must reach the last quarter of its bitmap, which shows the bitmap
		// was sized for the large text.
		assertTrue(drawnFrom(big, big.getWidth() * 3 / 4));
	}

	@Test
	public void aSavedCopyOfAnImageIconLeavesTheIconUsable() throws Exception {
		File png = new File(context.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Toggle t = new Toggle(0, context);
		t.setUrl_img(Uri.fromFile(png).toString());
		// The PNG is referenced as a file Uri. createInternalIcon copies it to internal_img, and
		// the icon loaded afterwards must not be a recycled bitmap.
		t.createInternalIcon(context);
		assertTrue(new File(t.getInternal_img()).exists());
		assertFalse(t.getIcon(context).isRecycled());
	}

	@Test
	public void tappingAToggleSwitchesItsSettingAndRedrawsIt() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		int id = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
		// Wifi is saved in the second slot, so the indicator checked is that of the widget's last
		// toggle, which uses tr7_on rather than the t7_on seen on a one-toggle widget.
		save(id, false, 4, 0);
		SwitcherProvider.updateWidget(context, -1);
		String label = context.getString(MyButtons.text[0]);

		toggleLabelled(home.getViewFor(id), label).performClick();
		idle();

		assertTrue(wifi.isWifiEnabled());
		// the last toggle's indicator now shows "on" in the default colour (7)
		ImageView indicator = (ImageView) toggleLabelled(home.getViewFor(id), label).findViewById(R.id.toggle_ind);
		assertEquals(R.drawable.tr7_on, shadowOf(indicator.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void brightnessAndTimeoutTapsGiveTheLevelsTheirModeNames() {
		ContentResolver cr = context.getContentResolver();
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Finds each number followed by %, s or min in a mode's display name. Minutes are
		// converted to seconds, so "2 min" gives 120.
		Pattern level = Pattern.compile("(\\d+) (%|s|min)");
		for (int toggleId : new int[] { 1, 8 }) {
			String[] names = context.getResources().getStringArray(toggleId == 1 ? R.array.brightness_name : R.array.screenTimeoutWidget);
			for (int mode = 0; mode < names.length; mode++) {
				// the levels the mode's name lists (% or seconds); the slider and custom levels list none
				List<Integer> named = new ArrayList<Integer>(), given = new ArrayList<Integer>();
				for (Matcher m = level.matcher(names[mode]); m.find();)
					named.add(Integer.parseInt(m.group(1)) * (m.group(2).equals("min") ? 60 : 1));
				// Modes whose names list no levels, such as the slider and custom ones, are
				// skipped.
				if (named.isEmpty())
					continue;
				// The setting starts at the last listed level, so the first tap wraps to the first
				// level and named.size() taps return the levels in the order they are listed.
				int last = named.get(named.size() - 1);
				// A percentage p is stored as round(p × 255 / 100); 50% becomes 127.5, which
				// rounds to 128, and reading back gives round(128 × 100 / 255) = 50. Both settings
				// are written every time, but each toggle reads only its own.
				Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, Math.round(last * 255 / 100f));
				Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, last * 1000);
				int id = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
				save(id, false, toggleId);
				Toggle t = new Toggle(toggleId, context);
				// Both modes are set to the same index; the brightness toggle reads brightmode and
				// the timeout toggle reads screenmode.
				t.setBrightmode(mode);
				t.setScreenmode(mode);
				context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE).edit().putString("bt_" + id + "_0", t.serialise()).commit();
				SwitcherProvider.updateWidget(context, -1);
				for (int i = 0; i < named.size(); i++) {
					home.getViewFor(id).findViewById(R.id.btn).performClick();
					idle();
					given.add(toggleId == 1 ? Math.round(Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255f)
							: Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0) / 1000);
				}
				assertEquals(names[mode], named, given);
			}
		}
	}

	/** The idle and total times of the "cpu" line of /proc/stat. */
	private static long[] cpu() throws Exception {
		// The first line holds the system-wide "cpu" counters in jiffies. f[0] is the label, f[4]
		// is the idle column, and the total is the sum of every numeric field.
		String[] f = new Scanner(new File("/proc/stat")).nextLine().split("\\s+");
		long total = 0;
		for (int i = 1; i < f.length; i++)
			total += Long.parseLong(f[i]);
		return new long[] { Long.parseLong(f[4]), total };
	}

	@Test
	public void afterTheRefreshAlarmCpuUseShowsTheUseSinceTheLastSample() throws Exception {
		int id = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
		// Toggle 51's text is read through the first toggle_txt. Toggle 32 makes a second
		// refreshable toggle, so each alarm redraws twice while the CPU sample must still be taken
		// once.
		save(id, false, 51, 32);
		// a second after the sample saving took, each alarm samples once, though it redraws the widget
		// once per refreshable toggle it holds
		Thread.sleep(1000);
		long[] before = cpu();
		context.sendBroadcast(new Intent("com.widgetsoid.update"));
		idle();
		// Two seconds between the samples gives enough jiffies for the percentage to settle.
		Thread.sleep(2000);
		long[] after = cpu();
		context.sendBroadcast(new Intent("com.widgetsoid.update"));
		idle();
		String shown = ((TextView) home.getViewFor(id).findViewById(R.id.toggle_txt)).getText().toString();
		// Use is 100 minus the idle share: if idle grew by 150 of 200 jiffies, this gives 100 - 75
		// = 25%. The widget may differ from it by up to 10 points.
		long use = 100 - (after[0] - before[0]) * 100 / (after[1] - before[1]);
		assertTrue(shown, shown.endsWith("%"));
		assertEquals(shown + " against " + use, use, Long.parseLong(shown.replace("%", "")), 10);
	}

	@Test
	public void clockTicksRedrawTheWidgetsShowingTheClockWhileTheScreenIsOn() {
		// Recreating the views on every update makes a redraw show as a new View object, so
		// assertSame means that widget wasn't redrawn.
		home.setAlwaysRecreateViewsDuringUpdate(true);
		int withClock = home.createWidget(SwitcherProviderV.class, R.layout.widget_loading);
		save(withClock, false, 53, 0);
		int without = home.createWidget(SwitcherProviderMedium.class, R.layout.widget_loading);
		save(without, false, 0);
		int mixed = home.createWidget(MixedProviderSmall.class, R.layout.widget_loading);
		save(mixed, false, 0, 4);
		Globals.updateWidgets(context, -1);
		View clockView = home.getViewFor(withClock), otherView = home.getViewFor(without), mixedView = home.getViewFor(mixed);

		// With false as the last argument a tick redraws nothing. With true, the widget with the
		// clock toggle and the mixed widget are redrawn, while the wifi-only widget is left alone.
		Globals.onReceive(context, new Intent(Intent.ACTION_TIME_TICK), false);
		assertSame(clockView, home.getViewFor(withClock));
		assertSame(mixedView, home.getViewFor(mixed));

		Globals.onReceive(context, new Intent(Intent.ACTION_TIME_TICK), true);
		assertNotSame(clockView, home.getViewFor(withClock));
		assertNotSame(mixedView, home.getViewFor(mixed));
		assertSame(otherView, home.getViewFor(without));
	}

	@Test
	public void theModifyButtonOpensTheWidgetsSettings() {
		int id = home.createWidget(SwitcherProviderV.class, R.layout.widget_loading);
		// Saved with ismodif true so the button is shown; its click must start
		// SettingWidgetActivity carrying this widget's id.
		save(id, true, 0);
		SwitcherProviderV.updateWidget(context, -1);

		home.getViewFor(id).findViewById(R.id.modify_widget_button).performClick();
		idle();

		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(SettingWidgetActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void removingAWidgetClearsItsPrefsAndPreview() {
		int id = home.createWidget(SwitcherProviderMedium.class, R.layout.widget_loading);
		save(id, false, 0, 4);
		// Writes the preview file b<id>_preview.png under external storage, which the delete must
		// remove.
		Globals.setBitmapToSD(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), id, false);
		File preview = new File(Environment.getExternalStorageDirectory(), "Widgetsoid/images/b" + id + "_preview.png");
		assertTrue(preview.exists());

		// The deleted broadcast is addressed to the provider class itself and carries the widget
		// id, as the home screen sends it when a widget is removed.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, SwitcherProviderMedium.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();

		SharedPreferences prefs = context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE);
		// Deletion leaves exactly one key, with saved false; it is read with a default of true so
		// that a missing key would fail. updateViews then returns null for this widget.
		assertEquals(1, prefs.getAll().size());
		assertFalse(prefs.getBoolean("saved", true));
		assertFalse(preview.exists());
		assertNull(Globals.updateViews(context, prefs, id, SwitcherProviderMedium.THIS_APPWIDGET));
	}
}
