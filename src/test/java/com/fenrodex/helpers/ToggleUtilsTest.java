/*
 * Exercises Toggle against Robolectric's shadow system services. Each test builds toggles for an
 * id, calls toggleState or getState, and checks the setting, started activity or broadcast the
 * toggle leaves behind. Widget-level checks use place, which writes the prefs of a saved
 * single-toggle SwitcherProvider widget and redraws it, and tap, which clicks that widget, drains
 * the main looper and reads back which drawable the indicator came from. Robolectric gives every
 * test a fresh application, so setUp refetches the fixtures each time, while static fields such as
 * CamaraView.is_active are reset by hand where a test relies on them.
 */
package com.fenrodex.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageView;

import com.fenrodex.ActivityBrightness;
import com.fenrodex.ActivityReboot;
import com.fenrodex.R;
import com.fenrodex.UpdateService;
import com.fenrodex.flashlight.CamaraView;
import com.fenrodex.flashlight.FlashlightActivity;
import com.fenrodex.stubs.WeatherStandIn;
import com.fenrodex.widgets.SwitcherProvider;

@RunWith(RobolectricTestRunner.class)
public class ToggleUtilsTest {

	private Application app;
	private ShadowApplication shadowApp;
	private ContentResolver cr;
	/**
	 * Shadow of the app's AppWidgetManager, used as the home screen: createWidget places a widget
	 * and getViewFor returns the views its latest update drew.
	 */
	private ShadowAppWidgetManager home;

	@Before
	public void setUp() {
		// Fetched per test, because each Robolectric test runs with a new Application instance and
		// prefs and settings from earlier tests are gone.
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		cr = app.getContentResolver();
		home = shadowOf(AppWidgetManager.getInstance(app));
	}

	private Toggle toggle(int id) {
		// Built from the id and context alone, so every toggle starts from that constructor's
		// defaults and tests change single fields with setters afterwards.
		return new Toggle(id, app);
	}

	private Intent nextActivity() {
		// Each call consumes the oldest start not yet read, so a test that wants a later activity
		// must first drain the earlier ones, as the brightness checks do.
		return shadowApp.getNextStartedActivity();
	}

	/** Places a widget holding toggle id alone, drawn; returns the widget's id. */
	private int place(int id) {
		int w = home.createWidget(SwitcherProvider.class, R.layout.widget_loading);
		// Writes the keys a saved widget carries: the serialised toggle for slot 0, a count of 1,
		// the id list wrapped in commas, and the saved flag. Both the prefs file name and the slot
		// key embed the widget id.
		app.getSharedPreferences("widget_prefs_" + w, 0).edit().putString("bt_" + w + "_0", toggle(id).serialise())
				.putInt("nbtoggles", 1).putString("buttons", "," + id + ",").putBoolean("saved", true).commit();
		// Must come after the commit, because the redraw reads these prefs; without it getViewFor
		// would still show the loading layout.
		SwitcherProvider.updateWidget(app, -1);
		return w;
	}

	/** The drawable widget w's toggle indicator is drawn from. */
	private int drawn(int w) {
		// getCreatedFromResId compares which drawable resource was chosen rather than its pixels,
		// so the result can be checked against constants such as R.drawable.t_off.
		return shadowOf(((ImageView) home.getViewFor(w).findViewById(R.id.toggle_ind)).getDrawable()).getCreatedFromResId();
	}

	/** Taps widget w's toggle; returns what its indicator is drawn from then. */
	private int tap(int w) {
		home.getViewFor(w).findViewById(R.id.btn).performClick();
		// The click's handling completes only once the main looper is idled; reading the indicator
		// before this could still show the state from before the tap.
		ShadowLooper.idleMainLooper();
		return drawn(w);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowApp.getBroadcastIntents();
		// Throws on an empty list; callers rely on an earlier step in the same test having sent at
		// least one broadcast.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void switchesReadTheirSubjectAndFlipIt() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Forcing wifi off first makes state 0 and the wifi_off icon certain. After one toggle,
		// the state, the icon and the service all read on.
		wifi.setWifiEnabled(false);
		Toggle t = toggle(0);
		assertEquals(0, t.getState(app));
		assertEquals(R.drawable.wifi_off, t.getIcon());
		t.toggleState(app);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1, t.getState(app));
		assertEquals(R.drawable.wifi_on, t.getIcon());

		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is forced on so that toggle 4 is seen switching in the opposite direction to
		// wifi.
		shadowOf(bt).setEnabled(true);
		toggle(4).toggleState(app);
		assertFalse(bt.isEnabled());

		ContentResolver.setMasterSyncAutomatically(false);
		toggle(2).toggleState(app);
		assertTrue(ContentResolver.getMasterSyncAutomatically());

		// auto-rotate, airplane, stay awake, speaker, silent, vibrate, usb debug, haptic
		for (int id : new int[] { 9, 11, 24, 36, 39, 40, 48, 58 }) {
			Toggle s = toggle(id);
			int before = s.getState(app);
			s.toggleState(app);
			assertNotEquals("toggle " + id, before, s.getState(app));
			s.toggleState(app);
			assertEquals("toggle " + id, before, s.getState(app));
		}
		// After its two flips airplane mode is back at 0. The last broadcast is still the airplane
		// change, so none of the ids after it in the loop broadcast anything.
		assertEquals(0, Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON));
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, lastBroadcast().getAction());

		// open settings instead of switching
		t.setOpenactivity(true);
		t.toggleState(app);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextActivity().getAction());
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void levelTogglesFollowTheirModes() {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal, the default sound mode cycles vibrate, silent, normal; getState
		// then reads 1 for normal.
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Toggle sound = toggle(6);
		int[] cycle = { AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL };
		for (int mode : cycle) {
			sound.toggleState(app);
			assertEquals(mode, am.getRingerMode());
		}
		assertEquals(1, sound.getState(app));
		// Sound mode 1 changes the cycle: from normal the next tap goes straight to silent, which
		// reads as state 0.
		sound.setSoundmode(1);
		sound.toggleState(app);
		assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
		assertEquals(0, sound.getState(app));

		// brightness: low, medium, high, then auto when it is in the cycle
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 128 of 255 counts as the middle level, state 2. With popuplum set, the next tap goes to
		// the top value 255 and also opens ActivityBrightness with a level Uri and the popuplum
		// extra.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 128);
		Toggle bright = toggle(1);
		assertEquals(2, bright.getState(app));
		bright.setPopuplum(true);
		bright.toggleState(app);
		assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
		Intent shown = nextActivity();
		assertEquals(ActivityBrightness.class.getName(), shown.getComponent().getClassName());
		assertEquals("level", shown.getData().getSchemeSpecificPart());
		assertTrue(shown.getBooleanExtra("popuplum", false));
		// Setting luminosite adds automatic mode to the cycle, so after 255 one tap turns auto on
		// and the next wraps to the low value 26, state 0.
		bright.setLuminosite(true);
		bright.toggleState(app);
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
		bright.toggleState(app);
		assertEquals(26, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(0, bright.getState(app));
		bright.setBrightmode(2);
		// The two taps above each opened ActivityBrightness; draining both makes the next intent
		// read belong to the tap under brightmode 2, whose Uri part is manuel.
		nextActivity();
		nextActivity();
		bright.toggleState(app);
		assertEquals("manuel", nextActivity().getData().getSchemeSpecificPart());

		// screen timeout, custom levels (seconds): 2 levels use level2 and level3
		Toggle timeout = toggle(8);
		// Screen mode 2 uses the custom levels in seconds, and with nblevel 2 these are level2 and
		// level3. From 30 s the next tap goes up to level3, 40000 ms, and the one after wraps to
		// level2, 20000 ms.
		timeout.setScreenmode(2);
		timeout.setNblevel(2);
		timeout.setLevel2(20);
		timeout.setLevel3(40);
		Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		timeout.toggleState(app);
		assertEquals(40000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));
		timeout.toggleState(app);
		assertEquals(20000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));
	}

	@Test
	public void actionTogglesStartWhatTheyName() throws Exception {
		Toggle reboot = toggle(21);
		reboot.toggleState(app);
		// Reboot only opens the confirming ActivityReboot and performs no action itself.
		assertEquals(ActivityReboot.class.getName(), nextActivity().getComponent().getClassName());

		Toggle contact = toggle(29);
		// Contact mode 1 calls the number in infos1 directly with ACTION_CALL, and the number
		// comes back as the Uri's scheme-specific part.
		contact.setContact_mode(1);
		contact.setInfos1("0123");
		contact.toggleState(app);
		Intent shown = nextActivity();
		assertEquals(Intent.ACTION_CALL, shown.getAction());
		assertEquals("0123", shown.getData().getSchemeSpecificPart());

		Toggle appToggle = toggle(23);
		// The package in infos1 and the class in infos2 together form the explicit component that
		// is started.
		appToggle.setInfos1("org.example");
		appToggle.setInfos2("org.example.Main");
		appToggle.toggleState(app);
		assertEquals(new ComponentName("org.example", "org.example.Main"), nextActivity().getComponent());

		Toggle bookmark = toggle(30);
		bookmark.setInfos1("http://example.org/");
		bookmark.toggleState(app);
		assertEquals("http://example.org/", nextActivity().getDataString());

		Toggle shortcut = toggle(66);
		// A shortcut stores a whole Intent as its toUri(0) string; toggling parses it back and
		// starts it unchanged.
		shortcut.setInfos1(new Intent(Intent.ACTION_DIAL).toUri(0));
		shortcut.toggleState(app);
		assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());

		Toggle file = toggle(59);
		file.setInfos1("/sdcard/notes.txt");
		file.toggleState(app);
		// The .txt path is started with the type text/plain, so the viewer is chosen by type.
		assertEquals("text/plain", nextActivity().getType());

		// the broadcasts the background service acts on: auto lock and FM, tapped on a widget, are
		// drawn with the state they read back once it has; a tap vibrates with haptic feedback on
		toggle(41).toggleState(app);
		assertEquals("com.widgetsoid.lockbutton", lastBroadcast().getAction());
		// Created so that the service is present to act on the lock and FM broadcasts the widget
		// taps send; without it their states would not change.
		Robolectric.buildService(UpdateService.class).create();
		// Turns on haptic feedback for widget taps, which is checked once after both toggles have
		// been tapped.
		Globals.getMainPreferences(app).edit().putBoolean("vibrate", true).commit();
		for (int id : new int[] { 12, 46 }) {
			int w = place(id);
			for (int i = 0; i < 2; i++) {
				int before = toggle(id).getState(app);
				// Right after a tap the indicator shows the new state: t7_on if it was off and
				// t_off if it was on. getState must agree with 1 - before, and two taps per id
				// check both directions.
				assertEquals(before == 0 ? R.drawable.t7_on : R.drawable.t_off, tap(w));
				assertEquals(1 - before, toggle(id).getState(app));
			}
		}
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// task: only with the automation app installed
		toggle(47).toggleState(app);
		// Without the automation app's package installed, toggle 47 sends no task broadcast, so
		// the last broadcast is still an earlier one.
		assertNotEquals(TaskerIntent.ACTION_TASK, lastBroadcast().getAction());
		PackageInfo tasker = new PackageInfo();
		tasker.packageName = "net.dinglisch.android.taskerm";
		shadowOf(app.getPackageManager()).installPackage(tasker);
		Toggle task = toggle(47);
		task.setInfos1("Night");
		task.toggleState(app);
		assertEquals(TaskerIntent.ACTION_TASK, lastBroadcast().getAction());
		// The task name given in infos1 travels as EXTRA_TASK_NAME on the ACTION_TASK broadcast.
		assertEquals("Night", lastBroadcast().getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
	}

	@Test
	public void flashlightAndLockScreen() {
		// flashlight: the white screen when chosen
		Globals.getMainPreferences(app).edit().putBoolean("whitescreen", true).commit();
		// With the whitescreen pref set, toggle 10 opens FlashlightActivity instead of lighting
		// the camera torch.
		toggle(10).toggleState(app);
		assertEquals(FlashlightActivity.class.getName(), nextActivity().getComponent().getClassName());

		// lock screen: locks with the app's device admin active
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Toggle 28 locks only when this app's AdminReceiver is an active device admin, so it is
		// made active first; the keyguard then reports locked.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
		toggle(28).toggleState(app);
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
	}

	@Test
	public void flashlightTappedOnAWidgetIsDrawnOffWhenCamaraViewEnds() {
		// is_active is static and outlives earlier tests, so it is cleared before the first tap,
		// which must take the off-to-on path.
		CamaraView.is_active = false;
		int w = place(10);
		// no camera: CamaraView ends at once
		assertEquals(R.drawable.t7_on, tap(w));
		// With no camera registered, CamaraView is built from the started intent and destroyed at
		// once, and the widget is redrawn off.
		Robolectric.buildActivity(CamaraView.class, nextActivity()).setup().destroy();
		assertEquals(R.drawable.t_off, drawn(w));

		// the torch is lit until Back
		CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
		// Registering camera 0 gives CamaraView a torch to light. The widget stays drawn on for as
		// long as the activity lives.
		shadowOf(cm).addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
		tap(w);
		ActivityController<CamaraView> lit = Robolectric.buildActivity(CamaraView.class, nextActivity()).setup();
		assertTrue(shadowOf(cm).getTorchMode("0"));
		assertEquals(R.drawable.t7_on, drawn(w));
		lit.get().onBackPressed();
		// Back is followed by pause, stop and destroy, as a real activity would go through; only
		// after these are both the torch and the indicator off.
		lit.pause().stop().destroy();
		assertFalse(shadowOf(cm).getTorchMode("0"));
		assertEquals(R.drawable.t_off, drawn(w));
		// or until the next tap
		tap(w);
		lit = Robolectric.buildActivity(CamaraView.class, nextActivity()).setup();
		// A tap while CamaraView is running finishes it rather than starting another one.
		tap(w);
		assertTrue(lit.get().isFinishing());
	}

	@Test
	public void valueTogglesShowTheirValue() {
		// The battery toggles read this sticky ACTION_BATTERY_CHANGED. 42 of 100 gives 42%, state
		// 2 and battery_mid. The temperature is in tenths of a degree, so 315 is 31.5, which
		// rounds to 32°C.
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 42);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
		app.sendStickyBroadcast(battery);
		Toggle level = toggle(27);
		assertEquals(2, level.getState(app));
		assertEquals("42%", level.getStext());
		assertEquals(R.drawable.battery_mid, level.getIcon());
		Toggle temp = toggle(32);
		assertEquals("32°C", temp.getStext());
		temp.setIs_celcius(false);
		// The text is recomputed only by getState, so that call has to follow the switch to
		// Fahrenheit: 31.5 × 9/5 + 32 = 88.7, shown as 89°F.
		temp.getState(app);
		assertEquals("89°F", temp.getStext());

		// mSignalStrength is static on UpdateService and is read by the toggle directly. 4 shows
		// as 100% and state 1, while 0 gives state 0.
		UpdateService.mSignalStrength = 4;
		Toggle signal = toggle(50);
		assertEquals(1, signal.getState(app));
		assertEquals("100%", signal.getStext());
		UpdateService.mSignalStrength = 0;
		assertEquals(0, signal.getState(app));
	}

	@Test
	public void customListSetsEachToggleToItsStoredState() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ContentResolver.setMasterSyncAutomatically(false);
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		// A stored state of 1 forces a setting on, 0 forces it off, and -2 flips its current
		// value. All three start off, so wifi ends on, sync stays off and rotation flips to 1.
		Toggle on = toggle(0), off = toggle(2), flip = toggle(9);
		on.setState(1);
		off.setState(0);
		flip.setState(-2);
		// The custom toggle finds its list through the pref key named in its infos1, stored as a
		// set of serialised toggles.
		Globals.getMainPreferences(app).edit().putStringSet("Tcustom_1",
				new HashSet<String>(Arrays.asList(on.serialise(), off.serialise(), flip.serialise()))).commit();
		Toggle custom = toggle(61);
		custom.setInfos1("Tcustom_1");
		custom.toggleState(app);
		assertTrue(wifi.isWifiEnabled());
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0));
	}

	@Test
	public void serialiseRoundTrips() {
		// Uses fields of several types, including a Long contact id, a negative state and a colour
		// with its top bit set, so the string form must keep each one intact.
		Toggle t = toggle(29);
		t.setInfos1("0123");
		t.setContact_id(99L);
		t.setContact_mode(2);
		t.setLevel2(20);
		t.setNblevel(2);
		t.setBrightmode(3);
		t.setCustom_text("Mum");
		t.setShowlabel(true);
		t.setIs_celcius(false);
		t.setPosition(3);
		t.setState(-2);
		t.setLabel_color(0xff112233);
		t.setSizeLabel(14);
		Toggle back = new Toggle();
		back.deserialize(t.serialise());
		// Comparing the two serialised strings checks every field at once; the getters confirm
		// that a few of them parse back with the right types.
		assertEquals(t.serialise(), back.serialise());
		assertEquals(29, back.getId());
		assertEquals(Long.valueOf(99), back.getContact_id());
		assertEquals(-2, back.getState());
	}

	@Test
	public void togglesSortByTheirTexts() {
		List<Toggle> list = Arrays.asList(new Toggle(0, 0, "Bluetooth", 0), new Toggle(4, 0, "Wi-Fi", 0), new Toggle(6, 0, "Sound", 0));
		// A bare Toggle serves as the Comparator, and it orders by text from last to first: Wi-Fi,
		// then Sound, then Bluetooth.
		Collections.sort(list, new Toggle());
		assertEquals("Wi-Fi", list.get(0).getText());
		assertEquals("Sound", list.get(1).getText());
		assertEquals("Bluetooth", list.get(2).getText());
	}

	@Test
	public void weatherShowsTheTemperatureOfTheCity() throws Exception {
		WeatherStandIn server = new WeatherStandIn();
		server.start();
		try {
			// The weather_url pref points the fetch at the server this test started.
			Globals.getMainPreferences(app).edit().putString("weather_url", server.url()).commit();
			Toggle weather = toggle(54);
			weather.setInfos1("Oslo");
			weather.getValue(app);
			// getValue starts the fetch in the background. The loop waits up to 100 × 50 ms, about
			// five seconds, for the weather_Oslo pref the fetch caches.
			for (int i = 0; i < 100 && !Globals.getMainPreferences(app).contains("weather_Oslo"); i++)
				Thread.sleep(50);
			weather.getState(app);
			assertEquals(Math.round(WeatherStandIn.temperature("Oslo")) + "°C", weather.getStext());

			// an unknown city leaves the value empty
			Toggle unknown = toggle(54);
			unknown.setInfos1("Atlantis");
			// fetchWeather returns false for a city the server doesn't know, and the toggle's text
			// stays empty.
			assertFalse(ToggleUtils.fetchWeather(app, "Atlantis"));
			unknown.getState(app);
			assertEquals("", unknown.getStext());
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave the server running.
			server.stop();
		}
	}
}
