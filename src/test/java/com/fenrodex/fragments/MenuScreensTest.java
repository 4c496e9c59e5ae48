/*
 * Drives the SettingDetailActivity screens, chosen by intent action: infos, settings, widgets and
 * notif. Helpers open a screen, click and idle, choose an item from the latest alert dialog, and
 * tap a list row followed by an action in its popup. A Before hook runs AsyncTasks inline, so
 * backup and restore finish inside the click that starts them. Settings are read from the app's
 * main preferences and from the per-widget widget_prefs_ files. Notification bars are counted
 * through DataBaseHelper.
 */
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

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.fenrodex.SettingMixedWidgetActivity;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.UpdateService;
import com.fenrodex.helpers.AdminReceiver;
import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.Widget_row_bean;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Each test gets a fresh folder that is deleted after it; the remote backup uses one.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * setup takes the activity through create, start, resume and visible. Idling afterwards lets
	 * work posted during start, such as a dialog, run before the asserts.
	 */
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
		// Battery details are read from the sticky broadcast, so it is sent before the screen
		// opens. Level 50 of scale 100 appears as (50%).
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

	static SharedPreferences main() {
		return Globals.getMainPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Installs a package under the supporter name, which the app checks before allowing
	 * supporter-only settings.
	 */
	static void becomeSupporter() {
		PackageInfo key = new PackageInfo();
		key.packageName = "com.fenrodex.donate";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(key);
	}

	/**
	 * Idles after every click, so listeners that post their work have finished before the next
	 * read.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void advancedSettingsAreStoredAndAct() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Activity a = open("settings").get();
		// Turning run_background off stores false, shows the saved toast and stops UpdateService;
		// turning it on again starts the service.
		click(a, R.id.haptic);
		assertTrue(main().getBoolean("vibrate", false));
		click(a, R.id.run_background);
		assertFalse(main().getBoolean("bservice", true));
		assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
		assertEquals(UpdateService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		click(a, R.id.run_background);
		assertTrue(main().getBoolean("bservice", false));
		assertEquals(UpdateService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		click(a, R.id.swipe_screen);
		assertTrue(main().getBoolean("disableswipe", false));
		// The label is the first child of the checkbox's parent. Its text must end with the
		// screen-off wording once the box is checked.
		assertTrue(((TextView) ((ViewGroup) a.findViewById(R.id.swipe_screen).getParent()).getChildAt(0)).getText().toString().endsWith("while the screen is off"));

		// the swipe zone is for supporters only
		click(a, R.id.swipe);
		// Without the supporter package the click is refused: the preference stays false and the
		// box unchecks.
		assertFalse(main().getBoolean("swipe", true));
		assertFalse(((CheckBox) a.findViewById(R.id.swipe)).isChecked());
		becomeSupporter();
		// Recorded broadcasts are cleared, so the first one after the click is the swipe update.
		app.clearBroadcastIntents();
		click(a, R.id.swipe);
		assertTrue(main().getBoolean("swipe", false));
		assertEquals("com.widgetsoid.aswipe", app.getBroadcastIntents().get(0).getAction());
		assertTrue(a.findViewById(R.id.factor).isEnabled());

		((SeekBar) a.findViewById(R.id.factor)).setProgress(17);
		// setProgress calls the listener synchronously, which stores factor together with the
		// height and width the zone uses.
		assertEquals(17, main().getInt("factor", 0));
		assertEquals(40, main().getInt("factor_height", 0));
		assertEquals(200, main().getInt("factor_width", 0));
		((Spinner) a.findViewById(R.id.activecorner)).setSelection(3);
		// The looper is idled so the spinner's selection callback runs before the preference is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(3, main().getInt("activecorner", 0));
	}

	@Test
	public void securityGivesUpDeviceAdmin() {
		ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), AdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
		// The app's admin receiver starts out active. The security click must remove it.
		shadowOf(dpm).setActiveAdmin(admin);
		click(open("settings").get(), R.id.security);
		assertFalse(dpm.isAdminActive(admin));
	}

	@Test
	public void hiddenSizeDisablesItsProviderUnlessPlaced() {
		AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Widget id 40 is bound to the size-5 provider, so that size counts as placed on the home
		// screen.
		shadowOf(awm).bindAppWidgetId(40, SettingsFragment.getComponent(5));
		Activity a = open("settings").get();
		click(a, R.id.hide_widgets);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers 12 sizes. Sizes 4 and 5 are checked and the choice confirmed: provider
		// 4 is disabled.
		assertEquals(12, d.getListView().getCount());
		d.getListView().performItemClick(null, 4, 4);
		d.getListView().performItemClick(null, 5, 5);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		PackageManager pm = a.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(SettingsFragment.getComponent(4)));
		// a size with a widget on the home screen stays
		assertFalse(pm.getComponentEnabledSetting(SettingsFragment.getComponent(5)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
	}

	@Test
	@Config(qualifiers = "de")
	public void languageIsStoredAndApplied() {
		// The JVM default locale is saved and put back in finally, so a language change made by
		// the screen cannot leak into later tests.
		Locale before = Locale.getDefault();
		try {
			Activity a = open("settings").get();
			// the system's language, and English: the only strings the app has
			assertEquals(2, ((Spinner) a.findViewById(R.id.lang)).getCount());
			((Spinner) a.findViewById(R.id.lang)).setSelection(1);
			ShadowLooper.idleMainLooper();
			assertEquals("en", main().getString("lang", ""));
			// Choosing English stores en, finishes the screen and restarts it with the settings
			// action. The new activity's resources use English.
			assertTrue(a.isFinishing());
			Intent again = shadowOf(a).getNextStartedActivity();
			assertEquals("settings", again.getAction());
			Activity b = Robolectric.buildActivity(SettingDetailActivity.class, again).setup().get();
			assertEquals("en", b.getResources().getConfiguration().locale.getLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	/**
	 * Item positions depend on the dialog's order: backup item 1 is the SD card, 0 the remote
	 * folder, 3 share; restore uses 1 and 0 the same way.
	 */
	static void choose(Activity a, int button, int item) {
		click(a, button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	static SharedPreferences widget(int id) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE);
	}

	static int bars() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		int n = db.getNbNotif();
		db.close();
		return n;
	}

	/** Settings as the backup takes them, then changed before the restore. */
	static void settings(boolean vibrate, String name, boolean bar) {
		main().edit().putBoolean("vibrate", vibrate).commit();
		widget(7).edit().putString("widgetname", name).commit();
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// True adds one notification row and false removes them all, so bars() shows whether the
		// restore brought the row back.
		if (bar)
			db.insertNotification(0, 0);
		else
			db.removeAllNotifications();
		db.close();
	}

	/**
	 * The values match the first settings call, so each one came from the archive. A restore ends
	 * by finishing the screen and starting settings again.
	 */
	static void assertRestored(ActivityController<SettingDetailActivity> c) {
		assertTrue(main().getBoolean("vibrate", false));
		assertEquals("Home", widget(7).getString("widgetname", ""));
		assertEquals(1, bars());
		assertTrue(c.get().isFinishing());
		assertEquals("settings", shadowOf(c.get()).getNextStartedActivity().getAction());
	}

	@Before
	public void runTasksInPlace() {
		// Every AsyncTask body runs on the calling thread, so a backup started by a click has
		// already run by the time choose idles for its result.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
	}

	@Test
	public void sdBackupRestoresChangedSettings() {
		settings(true, "Home", true);
		ActivityController<SettingDetailActivity> c = open("settings");
		// an archive that cannot be written is told as an error
		File zip = new File(Environment.getExternalStorageDirectory(), "widgetsoid.zip");
		zip.mkdirs();
		choose(c.get(), R.id.backup, 1);
		assertEquals(c.get().getString(R.string.error), ShadowToast.getTextOfLatestToast());
		zip.delete();
		choose(c.get(), R.id.backup, 1);
		assertEquals(c.get().getString(R.string.backupok), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "widgetsoid.zip").length() > 0);

		settings(false, "Changed", false);
		// Restore item 1 reads the SD card archive written above.
		choose(c.get(), R.id.restore, 1);
		assertRestored(c);
	}

	@Test
	public void sdBackupCanBeShared() {
		Activity a = open("settings").get();
		// Backup item 3 shares the archive through ACTION_SEND, with the file as the stream.
		choose(a, R.id.backup, 3);
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("widgetsoid.zip", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	@Test
	public void dropboxBackupLandsInItsFolderAndRestores() throws Exception {
		File remote = tmp.newFolder("dropbox");
		// The system property points the remote backup at the temporary folder.
		System.setProperty("dropbox.stand_in.dir", remote.getPath());
		settings(true, "Home", true);
		ActivityController<SettingDetailActivity> c = open("settings");
		// Remote backup is refused to non-supporters and writes nothing.
		choose(c.get(), R.id.backup, 0);
		assertFalse(new File(remote, "widgetsoid.zip").exists());

		becomeSupporter();
		choose(c.get(), R.id.backup, 0);
		// signing in leaves the screen and comes back to it
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(c.get().isFinishing());
		assertEquals(c.get().getString(R.string.backupok), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(remote, "widgetsoid.zip").length() > 0);

		settings(false, "Changed", false);
		// The local archive is deleted, so the restore can only succeed by reading the remote
		// copy.
		new File(Environment.getExternalStorageDirectory(), "widgetsoid.zip").delete();
		choose(c.get(), R.id.restore, 0);
		assertRestored(c);
	}

	static ListView list(Activity a) {
		// the support library wraps a fragment's view in a frame
		ViewGroup frame = (ViewGroup) ((ViewGroup) a.findViewById(R.id.setting_detail_container)).getChildAt(0);
		// The list is the first child of that frame.
		return (ListView) frame.getChildAt(0);
	}

	/**
	 * Reads the name view of a row the ListView has laid out as a child. Pos is a child index,
	 * which matches the item position while the list is scrolled to the top.
	 */
	static String name(ListView list, int pos) {
		return ((TextView) list.getChildAt(pos).findViewById(R.id.name)).getText().toString();
	}

	/** Taps a row, then the action of that title in the popup. */
	static void tap(ListView list, int pos, int action) {
		list.performItemClick(list.getChildAt(pos), pos, pos);
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		String title = list.getContext().getString(action);
		// Every popup entry whose text equals the title is clicked, so duplicate titles would each
		// be clicked.
		for (int i = 0; i < actions.getChildCount(); i++)
			if (((TextView) actions.getChildAt(i)).getText().toString().equals(title))
				actions.getChildAt(i).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Presses OK in the latest confirmation dialog, then idles so the deletion is done before the
	 * asserts.
	 */
	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void widgetListShowsPlacedWidgetsAndDeletesOne() {
		AppWidgetManager awm = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Two ids are bound to providers of different kinds, and the list shows each by its
		// widgetname.
		shadowOf(awm).bindAppWidgetId(21, SettingsFragment.getComponent(6));
		shadowOf(awm).bindAppWidgetId(22, SettingsFragment.getComponent(0));
		widget(21).edit().putString("widgetname", "Home").commit();
		widget(22).edit().putString("widgetname", "Weather").commit();
		Activity a = open("widgets").get();
		ListView list = list(a);
		assertEquals(2, list.getCount());
		assertEquals("Home", name(list, 0));
		assertEquals("Weather", name(list, 1));

		// Modify on the second row opens the mixed-widget editor for widget 22.
		tap(list, 1, R.string.modifier);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingMixedWidgetActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(22, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// Deleting Home after confirming removes its row and clears its name from widget 21's
		// prefs.
		tap(list, 0, R.string.supprimer);
		confirm();
		assertEquals(1, list.getCount());
		assertEquals("Weather", name(list, 0));
		assertFalse(widget(21).contains("widgetname"));
	}

	@Test
	public void noWidgetSaysSo() {
		Activity a = open("widgets").get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// With no widget placed, opening the list shows a dialog saying so.
		assertEquals(a.getString(R.string.no_widget), ((TextView) d.findViewById(R.id.title_tooltip)).getText().toString());
	}

	@Test
	public void notificationListAddsDeactivatesAndDeletesABar() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<SettingDetailActivity> c = open("notif");
		SettingDetailActivity a = c.get();
		assertEquals(0, list(a).getCount());

		// the action bar's Add opens the editor of a new bar; saved there, the bar is an active row
		ArrayList<View> add = new ArrayList<View>();
		// Add lives in the action bar, not in the fragment's views, so it is found by its text or
		// content description across the window.
		a.getWindow().getDecorView().findViewsWithText(add, "Add", View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		add.get(0).performClick();
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingWidgetActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(editor.getBooleanExtra("notifmode", false));
		// An intent without a widget id makes the editor create a new bar.
		assertFalse(editor.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
		// A battery level is sent first, because saving posts the bar and its icon is chosen from
		// that level.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		Activity editorActivity = Robolectric.buildActivity(SettingWidgetActivity.class, editor).setup().get();
		editorActivity.findViewById(R.id.save_menu).performClick();
		ShadowLooper.idleMainLooper();
		// the list stays open under the editor and shows the saved bar on return
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		ListView list = list(a);
		assertEquals(1, list.getCount());
		// The row's bean id is the id of the posted notification.
		int id = ((Widget_row_bean) list.getItemAtPosition(0)).getId();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(id) != null);

		// Deactivate keeps the row but marks it inactive and cancels its notification.
		// getNotifications(false) then returns no rows.
		tap(list, 0, R.string.deactivate);
		assertFalse(((Widget_row_bean) list.getItemAtPosition(0)).isActif());
		assertEquals(null, shadowOf(nm).getNotification(id));
		DataBaseHelper db = new DataBaseHelper(app);
		Cursor row = db.getNotifications(false);
		assertEquals(0, row.getCount());
		row.close();
		db.close();

		// Deleting after confirming empties both the list and the bar table.
		tap(list, 0, R.string.supprimer);
		confirm();
		assertEquals(0, list.getCount());
		assertEquals(0, bars());
	}
}
