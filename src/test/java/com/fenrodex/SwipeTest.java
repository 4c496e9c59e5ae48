/*
 * Exercises the swipe zone that UpdateService lays over the screen, and the two screens that fill
 * its slots: ActivitySwipe for one slot and ActivityCustomToggle for a custom list of toggles.
 * Every test runs with the swipe preference on. Most tests first install the supporter package,
 * because the zone and custom lists are refused without it. Helpers drive the real views: swipeTo
 * touches the zone, moves onto a grid cell and lifts; pick taps a toggle's row in the chooser by
 * id; findBtn searches a widget's view tree. Slots are read back from the main preferences under
 * swipeaction plus the slot number, and custom lists from string sets under their key.
 */
package com.fenrodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.app.Dialog;
import android.widget.TextView;

import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.fenrodex.widgets.SwitcherProvider;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import com.fenrodex.helpers.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {
	/**
	 * Application context, taken again in setUp for every test.
	 */
	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so a service created right after this already reads the
		// swipe preference as on.
		Globals.getMainPreferences(app).edit().putBoolean("swipe", true).commit();
	}

	/**
	 * The app looks for a package with this name in the shadow package manager. Tests that skip
	 * this call see the zone and custom lists refused.
	 */
	void supporter() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.fenrodex.donate";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Down time and event time are both now. The coordinates are pixels relative to the view the
	 * event is dispatched to, and there is no meta state.
	 */
	static MotionEvent ev(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** Touches the zone, moves over the slot and lifts the finger there. */
	static void swipeTo(UpdateService s, int slot) {
		swipeTo(s, slot, 0);
	}

	/**
	 * The down goes first to the zone view, which opens the grid, then to the overlay root, which
	 * tracks the gesture. Idling lets the grid lay out so the cell's position can be read. The
	 * target is the cell's centre, for example left 100 and width 60 give x 130. The grid's top is
	 * added to y because cell coordinates are relative to the grid. Holding for holdSeconds before
	 * the up lets delayed handlers fire; the long-press test holds 2, and 0 lifts at once.
	 */
	static void swipeTo(UpdateService s, int slot, int holdSeconds) {
		s.ll.findViewById(R.id.mswipe).dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = (GridView) s.ll.findViewById(R.id.grid);
		View cell = g.getChildAt(slot);
		int x = cell.getLeft() + cell.getWidth() / 2, y = g.getTop() + cell.getTop() + cell.getHeight() / 2;
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x, y));
		shadowOf(Looper.getMainLooper()).idleFor(holdSeconds, TimeUnit.SECONDS);
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
	}

	@Test
	public void zoneOpensEmptySlot() {
		supporter();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		assertTrue(s.ll.isAttachedToWindow());
		assertEquals(130, s.ll.findViewById(R.id.mswipe).getLayoutParams().width);
		swipeTo(s, 4);
		// An empty slot opens ActivitySwipe in a new task, with the slot number as a string in the
		// action, so the editor knows which swipeaction key to fill.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySwipe.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void screenOffHidesTheZoneWhenAsked() {
		supporter();
		Globals.getMainPreferences(app).edit().putBoolean("disableswipe", true).commit();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		// With disableswipe set, screen-off removes the overlay and nulls the service's field.
		// Screen-on builds a new overlay and attaches it again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(s.ll);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.ll.isAttachedToWindow());
	}

	@Test
	public void noZoneWithoutSupporter() {
		// No supporter package is installed, so create builds no overlay and the field stays null.
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		assertNull(s.ll);
	}

	/** Taps the catalogue row of toggle "id" in the screen's chooser (R.id.togglelist). */
	static void pick(Activity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.togglelist);
		TogglesAdapter ad = (TogglesAdapter) list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i).getId() == id) {
				list.performItemClick(null, i, 0);
				return;
			}
		fail("toggle " + id + " not offered");
	}

	@Test
	public void savedSlotFlipsWifi() {
		supporter();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		// Slot 4 is opened with its number as the action, wifi (toggle 0) is added, and save is
		// tapped. The save finishes the screen and stores the slot for the service.
		ActivityController<ActivitySwipe> c = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("4")).setup();
		c.get().findViewById(R.id.addToggle).performClick();
		pick(c.get(), 0);
		c.get().findViewById(R.id.save_menu).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Idling after teardown runs the queued main-looper work from the save before the grid is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = (GridView) s.ll.findViewById(R.id.grid);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean was = wifi.isWifiEnabled();
		swipeTo(s, 4);
		shadowOf(Looper.getMainLooper()).idle();
		// A filled slot runs its toggle instead of opening the editor. The cell shows wifi's
		// label, no activity starts, and the wifi state is inverted.
		assertEquals(new Toggle(0, app).getLabel(), ((TextView) g.getChildAt(4).findViewById(R.id.txt)).getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(!was, wifi.isWifiEnabled());
	}

	@Test
	public void longPressEditsAFilledSlot() {
		supporter();
		// Slot 1 holds wifi before the service starts, so the grid is built with that cell already
		// filled.
		Globals.getMainPreferences(app).edit().putString("swipeaction1", new Toggle(0, app).serialise()).commit();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean was = wifi.isWifiEnabled();
		// Holding two seconds over slot 1 opens its editor, with action 1, and leaves wifi
		// untouched, unlike the plain swipe in savedSlotFlipsWifi.
		swipeTo(s, 1, 2);
		assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertEquals(was, wifi.isWifiEnabled());
	}

	@Test
	public void clearedSlotShowsEmptyWithoutItsIcon() {
		supporter();
		Toggle t = new Toggle(0, app);
		t.setPosition(1);
		Globals.getMainPreferences(app).edit().putString("swipeaction1", t.serialise()).commit();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		// the grid opens on a touch of the zone
		s.ll.findViewById(R.id.mswipe).dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = (GridView) s.ll.findViewById(R.id.grid);
		TextView text = (TextView) g.getChildAt(1).findViewById(R.id.txt);
		// A filled cell shows the toggle icon as a bitmap background and a 7 dp label converted by
		// density. At density 1.5 that is 10.5 px; the check allows 0.5 px either way.
		assertTrue(text.getBackground() instanceof BitmapDrawable);
		assertEquals(7 * app.getResources().getDisplayMetrics().density, text.getTextSize(), 0.5f);

		Globals.getMainPreferences(app).edit().remove("swipeaction1").commit();
		// This broadcast makes the service read the slots again. The cell view is then fetched
		// anew rather than reusing the old reference.
		app.sendBroadcast(new Intent("updateSwipeData"));
		shadowOf(Looper.getMainLooper()).idle();
		text = (TextView) g.getChildAt(1).findViewById(R.id.txt);
		assertEquals(app.getString(R.string.empty), text.getText().toString());
		assertFalse(text.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void cancelledPickerKeepsTheList() {
		supporter();
		// The list editor is opened for id 3. Wifi is added first, then toggle 23, whose pick
		// starts a picker activity that is cancelled below.
		ActivityController<ActivityCustomToggle> c = Robolectric.buildActivity(ActivityCustomToggle.class, new Intent(app, ActivityCustomToggle.class).putExtra("id", 3)).setup();
		ActivityCustomToggle a = c.get();
		a.findViewById(R.id.addToggle).performClick();
		pick(a, 0);
		a.findViewById(R.id.add).performClick();
		pick(a, 23);
		ShadowActivity sa = shadowOf(a);
		// The cancelled result is delivered as the system would, and add is pressed again. The
		// list must still hold only wifi, so a cancelled pick adds nothing.
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.add).performClick();
		assertEquals(1, a.toggles.size());
		assertEquals(0, a.toggles.get(0).getId());
	}

	@Test
	public void pickedBookmarkShowsInTheSlotList() {
		supporter();
		ActivitySwipe a = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("3")).setup().get();
		a.findViewById(R.id.addToggle).performClick();
		pick(a, 30);
		ShadowActivity sa = shadowOf(a);
		// Toggle 30 starts a bookmark picker. Its result carries a title and a URL extra, and the
		// slot's list of current buttons gains exactly one row.
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("book_title", "Docs").putExtra("book_url", "http://example.org/"));
		assertEquals(1, ((ListView) a.findViewById(R.id.current_buttons)).getCount());
	}

	/** Three levels, level 1 above level 2: refused; level 1 of 0 is raised to 1 in its own field. */
	@Test
	public void threeBrightnessLevelsMustRise() {
		supporter();
		ActivityCustomToggle list = Robolectric.buildActivity(ActivityCustomToggle.class, new Intent(app, ActivityCustomToggle.class).putExtra("id", 3)).setup().get();
		ActivitySwipe slot = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("3")).setup().get();
		// Both editors offer the same brightness dialog through their own current_toggle field and
		// openBrightnessDialog, so the loop runs the same checks once per screen.
		for (Activity a : new Activity[] { list, slot }) {
			Toggle t = new Toggle(1, app);
			if (a == list) {
				list.current_toggle = t;
				list.openBrightnessDialog(false);
			} else {
				slot.current_toggle = t;
				slot.openBrightnessDialog(false);
			}
			Dialog d = ShadowDialog.getLatestDialog();
			((Spinner) d.findViewById(R.id.levels_bright)).setSelection(2);
			((EditText) d.findViewById(R.id.b_level1)).setText("50");
			((EditText) d.findViewById(R.id.b_level2)).setText("20");
			((EditText) d.findViewById(R.id.b_level3)).setText("100");
			// Levels 50 then 20 do not rise, so OK is refused: the dialog stays open and the
			// toggle never takes 50 as its first level.
			d.findViewById(R.id.button_ok).performClick();
			assertNotEquals(50, t.getLevel1());
			assertTrue(d.isShowing());
			((EditText) d.findViewById(R.id.b_level1)).setText("0");
			d.findViewById(R.id.button_ok).performClick();
			assertEquals("1", ((EditText) d.findViewById(R.id.b_level1)).getText().toString());
			assertEquals("100", ((EditText) d.findViewById(R.id.b_level3)).getText().toString());
			assertEquals(1, t.getLevel1());
			assertEquals(3, t.getNblevel());
		}
	}

	/** A picked contact leaves no closed cursor for the screen to requery when it comes back. */
	@Test
	public void pickedContactLeavesNoClosedCursor() {
		supporter();
		// The contacts provider is registered so that the contact in the result below can be
		// queried.
		com.fenrodex.stubs.ContactsProvider.register();
		ActivityCustomToggle list = Robolectric.buildActivity(ActivityCustomToggle.class, new Intent(app, ActivityCustomToggle.class).putExtra("id", 3)).setup().get();
		ActivitySwipe slot = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("3")).setup().get();
		for (Activity a : new Activity[] { list, slot }) {
			a.findViewById(R.id.addToggle).performClick();
			pick(a, 29);
			ShadowActivity sa = shadowOf(a);
			// Toggle 29 starts a contact picker for a result, and the reply points at the contact
			// the registered provider serves. Afterwards every cursor the activity manages must
			// still be open.
			sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(android.content.ContentUris
					.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, com.fenrodex.stubs.ContactsProvider.CONTACT_ID)));
			for (android.database.Cursor cursor : sa.getManagedCursors())
				assertFalse(cursor.isClosed());
		}
	}

	@Test
	public void settingsOfTheSlotToggleSaveTheSlot() {
		supporter();
		// Slot 5 holds toggle 55 while the screen loads. The preference is removed right after, so
		// a value found there after the dismiss was written by the settings path.
		Globals.getMainPreferences(app).edit().putString("swipeaction5", new Toggle(55, app).serialise()).commit();
		ActivitySwipe a = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("5")).setup().get();
		// the preview keeps its text size for the saved default label size -1
		assertTrue(((TextView) a.findViewById(R.id.txt)).getTextSize() > 0);
		Globals.getMainPreferences(app).edit().remove("swipeaction5").commit();
		a.showSettings(55);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the settings dialog saves the slot and finishes the screen.
		assertTrue(a.isFinishing());
		assertTrue(Globals.getMainPreferences(app).getString("swipeaction5", "").length() > 0);
	}

	@Test
	public void settingsOfASlotsCustomListOpenItInTheListEditor() {
		supporter();
		Toggle custom = new Toggle(61, app);
		// Toggle 61 is a custom list; infos1 names the string set holding its members, which here
		// is wifi alone.
		custom.setInfos1("Tcustom_1");
		Globals.getMainPreferences(app).edit().putStringSet("Tcustom_1", new HashSet<String>(Arrays.asList(new Toggle(0, app).serialise())))
				.putString("swipeaction6", custom.serialise()).commit();
		ActivitySwipe a = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("6")).setup().get();
		// The slot's own toggle is tapped and the settings action picked. For a custom list this
		// starts the list editor for slot 6 instead of showing a settings dialog.
		a.findViewById(R.id.swipe).performClick();
		SettingWidgetActivityTest.pickAction(R.string.parametre);
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(6, editor.getIntExtra("id", -1));
		shadowOf(a).receiveResult(editor, Activity.RESULT_CANCELED, null); // Back keeps the slot's list
		assertEquals(1, a.toggles.size());
		// The same intent is built as a real ActivityCustomToggle. It loads the saved wifi member,
		// and bluetooth (toggle 4) is added and saved.
		ActivityCustomToggle list = Robolectric.buildActivity(ActivityCustomToggle.class, editor).setup().get();
		assertEquals(0, list.toggles.get(0).getId());
		list.findViewById(R.id.addToggle).performClick();
		pick(list, 4);
		list.findViewById(R.id.add).performClick();
		list.findViewById(R.id.save_menu).performClick();
		// The list editor's code and data are passed back to the slot screen by hand, as the
		// system would on return, before the slot itself is saved.
		shadowOf(a).receiveResult(editor, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		a.findViewById(R.id.save_menu).performClick();
		Toggle slot = new Toggle();
		slot.deserialize(Globals.getMainPreferences(app).getString("swipeaction6", ""));
		// The slot still points at the same key, whose set now holds two serialised toggles.
		assertEquals("Tcustom_1", slot.getInfos1());
		assertEquals(2, Globals.getMainPreferences(app).getStringSet("Tcustom_1", null).size());
	}

	@Test
	public void customListRefusedWithoutSupporter() {
		// No supporter here, so picking custom list 61 shows the supporters-only message and
		// starts nothing.
		ActivityController<ActivitySwipe> c = Robolectric.buildActivity(ActivitySwipe.class, new Intent(app, ActivitySwipe.class).setAction("2")).setup();
		c.get().findViewById(R.id.addToggle).performClick();
		pick(c.get(), 61);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.donate_only), d.getMessage().toString());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// The dialog's positive button then opens the store page of the supporter package through
		// a market URI.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.fenrodex.donate", shadowOf(c.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void customListOnWidget() {
		supporter();
		ActivityController<ActivityCustomToggle> c = Robolectric.buildActivity(ActivityCustomToggle.class, new Intent(app, ActivityCustomToggle.class).putExtra("id", 3)).setup();
		ActivityCustomToggle a = c.get();
		a.findViewById(R.id.addToggle).performClick();
		// Wifi is set to turn off and bluetooth to turn on. Each add appends the current pick
		// together with its radio choice.
		pick(a, 0);
		((RadioButton) a.findViewById(R.id.off)).setChecked(true);
		a.findViewById(R.id.add).performClick();
		pick(a, 4);
		((RadioButton) a.findViewById(R.id.on)).setChecked(true);
		a.findViewById(R.id.add).performClick();
		a.findViewById(R.id.save_menu).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The saved list's key comes back as the result action. The first custom list gets
		// Tcustom_1, and its set holds two entries.
		String key = shadowOf(a).getResultIntent().getAction();
		assertEquals("Tcustom_1", key);
		assertEquals(2, Globals.getMainPreferences(app).getStringSet(key, null).size());

		// toggle 61 with that list on a widget, tapped
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The states start opposite to what the list sets, so both changes are visible after the
		// tap.
		wifi.setWifiEnabled(true);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.disable();
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
		int w = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
		Toggle t = new Toggle(61, app);
		t.setInfos1(key);
		// The widget's preferences are written directly in the layout the provider reads: one
		// toggle, 61 at index 0, pointing at the list key, with the widget marked as saved.
		app.getSharedPreferences("widget_prefs_" + w, Context.MODE_PRIVATE).edit().putString("bt_" + w + "_0", t.serialise())
				.putInt("nbtoggles", 1).putString("buttons", ",61,").putBoolean("showlabel", true).putBoolean("saved", true).commit();
		// After updateWidget runs, the shadow widget manager holds the widget's rendered views,
		// which findBtn searches for the button to click.
		SwitcherProvider.updateWidget(app, -1);
		findBtn(home.getViewFor(w)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi.isWifiEnabled());
		assertTrue(bt.isEnabled());
	}

	@Test
	public void customListReopensInItsSavedOrder() {
		supporter();
		Intent open = new Intent(app, ActivityCustomToggle.class).putExtra("id", 3);
		ActivityCustomToggle a = Robolectric.buildActivity(ActivityCustomToggle.class, open).setup().get();
		a.findViewById(R.id.addToggle).performClick();
		// wifi on, bluetooth on, sync switched: the set reads these back as sync, bluetooth, wifi
		for (int[] entry : new int[][] { { 0, R.id.on }, { 4, R.id.on }, { 2, R.id.toggle } }) {
			pick(a, entry[0]);
			((RadioButton) a.findViewById(entry[1])).setChecked(true);
			a.findViewById(R.id.add).performClick();
		}
		a.findViewById(R.id.save_menu).performClick();
		// The key returned on save is passed back as the key extra, so the editor reopens that
		// list instead of starting a new one.
		open.putExtra("key", shadowOf(a).getResultIntent().getAction());
		// reopened, saved there and reopened again: wifi, bluetooth, sync
		for (int n = 0; n < 2; n++) {
			a = Robolectric.buildActivity(ActivityCustomToggle.class, open).setup().get();
			String ids = "";
			for (Toggle t : a.toggles)
				ids += t.getId() + ",";
			assertEquals("0,4,2,", ids);
			a.findViewById(R.id.save_menu).performClick();
		}
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first view with id
	 * btn. It returns null when there is none, and callers click the result without a null check.
	 */
	static View findBtn(View v) {
		if (v.getId() == R.id.btn)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View b = findBtn(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}
}
