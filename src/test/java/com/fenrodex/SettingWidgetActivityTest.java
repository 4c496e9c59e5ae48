/*
 * Drives SettingWidgetActivity as the configure activity of a placed SwitcherProvider widget. The
 * static helpers place a widget under a fresh id, open the screen for it, pump the main looper
 * while background work runs, click list rows and quick-action popup entries, and answer the
 * one-field dialog; addFromCatalogue and clickRow are also used by SettingMixedWidgetActivityTest.
 * Tests build the widget's buttons either through the catalogue or by writing serialised Toggles
 * into the "widget_prefs_<id>" preferences before opening. After a save they read the same file:
 * "buttons" lists the toggle ids in order, and "bt_<id>_<n>" holds the serialised toggle of slot
 * n.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.widgets.SwitcherProvider;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screen of a placed widget, started as its configure activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingWidgetActivityTest {

	/**
	 * Each placeWidget call takes the next value, so two widgets in one test get different ids,
	 * for example 41 then 42.
	 */
	static int nextId = 41;

	/** A widget placed on the home screen, bound to SwitcherProvider. */
	static int placeWidget() {
		// Only the provider is set; open() starts the activity by class, so no configure component
		// is needed.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), SwitcherProvider.class);
		int id = nextId++;
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(id, info);
		return id;
	}

	static SettingWidgetActivity open(int widgetId) {
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// setup() runs create, start and resume, so the screen is built and showing when it is
		// returned.
		ActivityController<SettingWidgetActivity> c = Robolectric.buildActivity(SettingWidgetActivity.class, i).setup();
		return c.get();
	}

	/** Runs the main looper until the background work of the screen has posted its result. */
	static void settle(long ms) throws InterruptedException {
		// Waits in real time because the background work runs on other threads; each pass drains
		// what they posted, then sleeps 20 ms so they can go on.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last drain picks up anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(ListView list, int pos) {
		// Gives the list a fixed 480 by 2000 pixel size and lays it out, as a shown list would be,
		// before the click.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// The row view comes from the adapter, so the click listener gets a real view, with both
		// position and id equal to pos.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
	}

	/** Taps the catalogue entry of a toggle id. */
	static void addFromCatalogue(Activity a, int toggleId) {
		// The catalogue must already be open through the add button, or its list holds no rows.
		ListView catalogue = (ListView) a.findViewById(R.id.togglelist);
		ListAdapter ad = catalogue.getAdapter();
		for (int p = 0; p < ad.getCount(); p++) {
			if (((Toggle) ad.getItem(p)).getId() == toggleId) {
				clickRow(catalogue, p);
				return;
			}
		}
		// Fails at once when the id is not offered, instead of the test going on with a toggle
		// missing.
		throw new AssertionError("no toggle " + toggleId + " in the catalogue");
	}

	/** Picks the action titled by the string res in the last popup (QuickAction). */
	static void pickAction(int titleRes) {
		// The quick-action menu that a row click opens is the most recent popup; its content's
		// children are TextViews, matched here by their title text.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		ViewGroup list = (ViewGroup) w.getContentView();
		String title = RuntimeEnvironment.getApplication().getString(titleRes);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(((android.widget.TextView) list.getChildAt(i)).getText().toString())) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	@Test
	public void addReorderAndSave() throws Exception {
		int widgetId = placeWidget();
		SettingWidgetActivity a = open(widgetId);
		// The screen opens on page 0 of the pager.
		assertEquals(0, ((HorizontalPager) a.findViewById(R.id.horizontal_pager)).getCurrentScreen());
		// the sort action shows once, however often the menu is opened
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
		// The menu is created once and prepared twice, so a sort item added on each prepare would
		// show up as a count of 2.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		int sorts = 0;
		for (int i = 0; i < menu.size(); i++)
			if (a.getString(R.string.sort_by).equals(menu.getItem(i).getTitle().toString()))
				sorts++;
		assertEquals(1, sorts);

		// the catalogue with its filter menu
		a.findViewById(R.id.addToggle).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.toggleView).getVisibility());
		addFromCatalogue(a, 0);
		addFromCatalogue(a, 4);

		// an app from the picker
		addFromCatalogue(a, 23);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ActivityChooseApp.class.getName(), pick.getComponent().getClassName());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "org.example.notes";
		ri.activityInfo.name = "org.example.notes.Main";
		ri.activityInfo.nonLocalizedLabel = "Notes";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "org.example.notes";
		// A launcher entry is registered, so the chooser has an app named Notes to list.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		ActivityChooseApp chooser = Robolectric.buildActivity(ActivityChooseApp.class, pick).setup().get();
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		// The chooser fills its list in the background; poll up to 100 times with short settles
		// until it has rows.
		for (int t = 0; t < 100 && apps.getAdapter().getCount() == 0; t++)
			settle(20);
		int notes = 0;
		// Scans the rows up to Notes; if Notes were missing, getItem would run past the end and
		// fail.
		while (!((Choose_app_row_bean) apps.getAdapter().getItem(notes)).getName().equals("Notes"))
			notes++;
		clickRow(apps, notes);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The chooser's result is delivered to the settings screen by hand, as the system would.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

		// reorder: the app goes first
		DragSortListView current = (DragSortListView) a.findViewById(R.id.current_buttons);
		// Tapping row 0 opens the quick-action popup, and its reorder action enables dragging.
		clickRow(current, 0);
		pickAction(R.string.reorder);
		assertTrue(current.isDragEnabled());
		// The app, added third at index 2, moves to the top: 0, 4, 23 becomes 23, 0, 4.
		current.moveItem(2, 0);

		a.findViewById(R.id.save_menu).performClick();
		SharedPreferences p = a.getSharedPreferences("widget_prefs_" + widgetId, 0);
		// Each id is framed by commas in saved order.
		assertEquals(",23,0,4,", p.getString("buttons", ""));
		// Slot 0 now holds the app toggle, whose serialised form begins with package and activity
		// name; the stored value is the failure message.
		assertTrue(p.getString("bt_" + widgetId + "_0", ""), p.getString("bt_" + widgetId + "_0", "").startsWith("org.example.notes|org.example.notes.Main"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(widgetId, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(a.isFinishing());
	}

	static android.app.Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the one-field dialog (notif_label) and presses OK. */
	static void answer(String text) {
		// Takes the newest dialog, which must be the one-field label dialog opened just before.
		android.app.Dialog d = latestDialog();
		((EditText) d.findViewById(R.id.label_notification)).setText(text);
		d.findViewById(R.id.button_ok).performClick();
	}

	@Test
	public void profileSavedFromOneWidgetLoadsIntoAnother() throws Exception {
		// External storage must be mounted for a profile to be written.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		SettingWidgetActivity a = open(placeWidget());
		a.findViewById(R.id.addToggle).performClick();
		addFromCatalogue(a, 0);
		addFromCatalogue(a, 4);
		a.findViewById(R.id.saveprofil).performClick();
		answer("home");
		// The profile file is named after the typed name with a suffix, under the app's profile
		// folder.
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Widgetsoid/profils/home_switcher.xml");
		// Waits up to 100 short settles for the file to appear, then a little longer so the write
		// can finish.
		for (int t = 0; t < 100 && !file.exists(); t++)
			settle(20);
		settle(100);
		assertTrue(file.exists());

		int other = placeWidget();
		SettingWidgetActivity b = open(other);
		b.findViewById(R.id.profil_menu).performClick();
		// The profile menu moves the pager to page 3.
		assertEquals(3, ((HorizontalPager) b.findViewById(R.id.horizontal_pager)).getCurrentScreen());
		ListView profiles = (ListView) b.findViewById(R.id.profil_list);
		assertEquals("home", ((Choose_app_row_bean) profiles.getAdapter().getItem(0)).getName());

		// share sends the profile file itself
		clickRow(profiles, 0);
		pickAction(R.string.shared);
		Intent share = shadowOf(b).getNextStartedActivity();
		// Sharing must attach the profile file itself as a file URI.
		assertEquals(android.net.Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// a supporter marks it as the default theme
		android.content.pm.PackageInfo key = new android.content.pm.PackageInfo();
		key.packageName = "com.fenrodex.donate";
		// With a package of this name installed, the screen allows marking a profile as default.
		shadowOf(b.getPackageManager()).installPackage(key);
		clickRow(profiles, 0);
		pickAction(R.string.chooser_default);
		assertTrue(((Choose_app_row_bean) profiles.getAdapter().getItem(0)).isIs_default());

		clickRow(profiles, 0);
		pickAction(R.string.chooser_load);
		// Loading runs in the background; wait until both toggles of the profile are in the list.
		for (int t = 0; t < 100 && ((ListView) b.findViewById(R.id.current_buttons)).getAdapter().getCount() < 2; t++)
			settle(20);
		b.findViewById(R.id.save_menu).performClick();
		// The second widget now saves the same two ids as the first.
		assertEquals(",0,4,", b.getSharedPreferences("widget_prefs_" + other, 0).getString("buttons", ""));
	}

	@Test
	public void leavingWhileAProfileIsWrittenOrReadKeepsTheAppAlive() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		final java.util.List<Throwable> crashes = new java.util.ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Collects uncaught exceptions from any thread; the finally block puts the previous
		// handler back.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Widgetsoid/profils/home_switcher.xml");
		file.getParentFile().mkdirs();
		// a slow card: the profile file opens only when the other side opens it too
		new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
		try {
			Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placeWidget());
			ActivityController<SettingWidgetActivity> c = Robolectric.buildActivity(SettingWidgetActivity.class, i).setup();
			c.get().findViewById(R.id.addToggle).performClick();
			addFromCatalogue(c.get(), 4);
			c.get().findViewById(R.id.saveprofil).performClick();
			answer("home");
			// home is pressed while the profile is written: the screen closes
			c.pause().stop().destroy();
			// Opening the pipe for reading releases the writer; readAllBytes returns what it wrote
			// once it closes its end.
			byte[] profile = java.nio.file.Files.readAllBytes(file.toPath());
			// Gives the background work time to finish after the screen is gone, so any crash
			// would reach the handler before the check.
			settle(200);
			assertTrue(new String(profile, "UTF-8").contains("<profil"));
			assertTrue(crashes.toString(), crashes.isEmpty());

			i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placeWidget());
			c = Robolectric.buildActivity(SettingWidgetActivity.class, i).setup();
			c.get().findViewById(R.id.profil_menu).performClick();
			clickRow((ListView) c.get().findViewById(R.id.profil_list), 0);
			// The load blocks on the pipe in the same way, this time waiting for a writer.
			pickAction(R.string.chooser_load);
			// and while one is read
			c.pause().stop().destroy();
			// Writing the saved bytes releases the reader after its screen is already destroyed.
			java.nio.file.Files.write(file.toPath(), profile);
			settle(200);
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			// Removes the pipe, so it cannot affect later file checks.
			file.delete();
		}
	}

	@Test
	public void eachToggleOpensItsSettingsDialog() throws Exception {
		// toggle id -> a view of its settings dialog
		int[][] dialogs = { { 0, R.id.toggleWifiSettings }, { 1, R.id.brightnessList }, { 3, R.id.gpsoneclick },
				{ 4, R.id.toggleBlueSettings }, { 5, R.id.apnModifier }, { 6, R.id.ringModeSpinner },
				{ 8, R.id.screenTimeoutSpinner }, { 10, R.id.typeFlash }, { 21, R.id.rebootModeSpinner },
				{ 27, R.id.addApp }, { 29, R.id.contact_action }, { 32, R.id.useCelsius }, { 33, R.id.refreshSpinner },
				{ 53, R.id.dateformat }, { 55, R.id.activecorner }, { 56, R.id.command } };
		// Each toggle's serialised form is stored in slot i, with the count and the saved flag, so
		// open() loads all of them without going through the catalogue.
		int widgetId = placeWidget();
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("widget_prefs_" + widgetId, 0).edit();
		for (int i = 0; i < dialogs.length; i++) {
			Toggle t = new Toggle(dialogs[i][0], RuntimeEnvironment.getApplication());
			// This date format is set on every toggle; only the clock, toggle 53, uses it, and it
			// is expected at spinner position 1.
			t.setDformat("MM/dd/y");
			e.putString("bt_" + widgetId + "_" + i, t.serialise());
		}
		e.putInt("nbtoggles", dialogs.length).putBoolean("saved", true).commit();

		SettingWidgetActivity a = open(widgetId);
		DragSortListView current = (DragSortListView) a.findViewById(R.id.current_buttons);
		for (int i = 0; i < dialogs.length; i++) {
			clickRow(current, i);
			// Each row's quick-action settings entry must open a dialog that contains the view
			// paired with that toggle.
			pickAction(R.string.parametre);
			android.app.Dialog d = latestDialog();
			assertTrue("toggle " + dialogs[i][0], d.isShowing());
			assertNotNull("toggle " + dialogs[i][0], d.findViewById(dialogs[i][1]));
			if (dialogs[i][0] == 0)
				d.findViewById(R.id.showlabel).performClick();
			if (dialogs[i][0] == 53) // the clock's stored format is found among the formats
				assertEquals(1, ((android.widget.Spinner) d.findViewById(R.id.dateformat)).getSelectedItemPosition());
			d.dismiss();
		}
		a.findViewById(R.id.save_menu).performClick();
		Toggle wifi = new Toggle();
		wifi.deserialize(a.getSharedPreferences("widget_prefs_" + widgetId, 0).getString("bt_" + widgetId + "_0", ""));
		assertTrue(wifi.isShowlabel());
	}

	@Test
	public void customBrightnessLevelsAreCheckedForTheChosenCount() throws Exception {
		int widgetId = placeWidget();
		// A single brightness toggle, id 1, in slot 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("widget_prefs_" + widgetId, 0).edit()
				.putString("bt_" + widgetId + "_0", new Toggle(1, RuntimeEnvironment.getApplication()).serialise())
				.putInt("nbtoggles", 1).putBoolean("saved", true).commit();
		SettingWidgetActivity a = open(widgetId);
		clickRow((ListView) a.findViewById(R.id.current_buttons), 0);
		pickAction(R.string.parametre);
		((android.widget.Spinner) latestDialog().findViewById(R.id.brightnessList)).setSelection(3);
		settle(50);
		android.app.Dialog d = latestDialog();
		assertNotNull(d.findViewById(R.id.levels_bright));
		// 3 levels, level 1 above level 2; then 2 levels, level 2 above level 3: both refused
		String[][] refused = { { "2", "60", "30", "90" }, { "1", "10", "95", "90" } };
		for (String[] r : refused) {
			((android.widget.Spinner) d.findViewById(R.id.levels_bright)).setSelection(Integer.parseInt(r[0]));
			((EditText) d.findViewById(R.id.b_level1)).setText(r[1]);
			((EditText) d.findViewById(R.id.b_level2)).setText(r[2]);
			((EditText) d.findViewById(R.id.b_level3)).setText(r[3]);
			d.findViewById(R.id.button_ok).performClick();
			assertTrue(r[2], d.isShowing());
		}
		// 3 levels, level 1 at 0 is raised to 1 in its own field
		((android.widget.Spinner) d.findViewById(R.id.levels_bright)).setSelection(2);
		((EditText) d.findViewById(R.id.b_level1)).setText("0");
		((EditText) d.findViewById(R.id.b_level2)).setText("30");
		// Level 3 still holds 90 from the last refused row and is kept.
		d.findViewById(R.id.button_ok).performClick();
		assertEquals("1", ((EditText) d.findViewById(R.id.b_level1)).getText().toString());
		assertEquals("90", ((EditText) d.findViewById(R.id.b_level3)).getText().toString());
		a.findViewById(R.id.save_menu).performClick();
		Toggle t = new Toggle();
		t.deserialize(a.getSharedPreferences("widget_prefs_" + widgetId, 0).getString("bt_" + widgetId + "_0", ""));
		// The saved toggle keeps the count of 3 and the checked levels 1, 30 and 90.
		assertEquals(3, t.getNblevel());
		assertEquals(1, t.getLevel1());
		assertEquals(30, t.getLevel2());
		assertEquals(90, t.getLevel3());
	}

	@Test
	public void aPickedContactLeavesNoClosedCursorToRequery() throws Exception {
		// Registers the stub contacts provider, so the picked contact URI resolves to a known
		// contact.
		com.fenrodex.stubs.ContactsProvider.register();
		int widgetId = placeWidget();
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<SettingWidgetActivity> c = Robolectric.buildActivity(SettingWidgetActivity.class, i).setup();
		SettingWidgetActivity a = c.get();
		a.findViewById(R.id.addToggle).performClick();
		// Toggle 29 starts a contact picker for a result.
		addFromCatalogue(a, 29);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The screen is stopped and restarted before the result arrives, as when the picker
		// covered it.
		c.pause().stop().restart().start();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.content.ContentUris
				.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, com.fenrodex.stubs.ContactsProvider.CONTACT_ID)));
		c.resume();
		// Confirms the contact dialog that the result opened.
		latestDialog().findViewById(R.id.button_ok).performClick();
		// the activity requeries the cursors it manages each time it comes back from a stop
		for (android.database.Cursor cursor : shadowOf(a).getManagedCursors())
			assertTrue(!cursor.isClosed());
		a.findViewById(R.id.save_menu).performClick();
		Toggle t = new Toggle();
		t.deserialize(a.getSharedPreferences("widget_prefs_" + widgetId, 0).getString("bt_" + widgetId + "_0", ""));
		// The contact's number is stored in the toggle's first info field.
		assertEquals("555-0101", t.getInfos1());
	}

	@Test
	@Config(qualifiers = "de")
	public void chosenLanguageIsSetBeforeTheScreenIsBuilt() {
		Locale before = Locale.getDefault();
		try {
			Globals.getMainPreferences(RuntimeEnvironment.getApplication()).edit().putString("lang", "en").commit();
			SettingWidgetActivity a = open(placeWidget());
			// The widget name view must already be laid out in English, which shows the language
			// was applied before the views were built.
			assertEquals("en", ((TextView) a.findViewById(R.id.widget_name)).getTextLocale().getLanguage());
		} finally {
			// Restores the default locale, which the activity may have changed.
			Locale.setDefault(before);
		}
	}

	@Test
	public void themePagePicksABackgroundColour() throws Exception {
		int widgetId = placeWidget();
		SettingWidgetActivity a = open(widgetId);
		a.findViewById(R.id.theme_menu).performClick();
		assertEquals(1, ((HorizontalPager) a.findViewById(R.id.horizontal_pager)).getCurrentScreen());
		((android.widget.Spinner) a.findViewById(R.id.backgroundImageSpinner)).setSelection(3);
		settle(50);
		android.app.Dialog picker = latestDialog();
		assertTrue(picker instanceof com.fenrodex.helpers.ColorPickerDialog);
		// The first child of the dialog content holds the picker rows; row 2 holds the red slider
		// as its second child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// red slider to 0: #33B5E5 becomes #00B5E5 (alpha kept)
		((android.widget.SeekBar) ((ViewGroup) rows.getChildAt(2)).getChildAt(1)).setProgress(0);
		((ViewGroup) rows).getChildAt(rows.getChildCount() - 1).performClick();
		// A chosen colour shows the second background image.
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_background2).getVisibility());
		a.findViewById(R.id.save_menu).performClick();
		SharedPreferences p = a.getSharedPreferences("widget_prefs_" + widgetId, 0);
		assertEquals(3, p.getInt("bg_widget", 0));
		// The stored colour keeps full alpha with red set to 0.
		assertEquals(android.graphics.Color.parseColor("#FF00B5E5"), p.getInt("bg_color", 0));
	}
}
