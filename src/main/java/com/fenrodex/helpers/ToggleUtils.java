/*
 * Holds one toggle's settings and performs its two operations. id chooses what the toggle
 * controls; infos1, infos2 and the level and mode fields adjust it. getState reads the live system
 * state for the id, returns a small code, fills stext for value toggles and picks the drawable
 * named ICONS[id] plus a state suffix. toggleState calls getState first, then switches to the
 * opposite state or opens a settings screen, app or intent; most failures end in a toast. Static
 * fields hold state shared across instances: the wake lock and the last CPU sample. Weather is
 * fetched on a background thread and kept in the main prefs, where getState reads it on a later
 * redraw.
 */
package com.fenrodex.helpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashSet;
import java.util.Scanner;

import org.json.JSONObject;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenrodex.ActivityBrightness;
import com.fenrodex.ActivityContacts;
import com.fenrodex.ActivityReboot;
import com.fenrodex.AudioService;
import com.fenrodex.R;
import com.fenrodex.UpdateService;
import com.fenrodex.flashlight.DefaultLedFlashlight;
import com.fenrodex.flashlight.Droid2LedFlashing;
import com.fenrodex.flashlight.Flashlight;
import com.fenrodex.flashlight.FlashlightActivity;

/**
 * State and action of a toggle: the settings a toggle carries, its live state read from the
 * system (getState) and its action (toggleState). Toggle adds the look.
 */
@SuppressWarnings("serial")
public class ToggleUtils implements Serializable {

	/**
	 * Indexes ICONS and selects the case in both switches; it must lie within ICONS, because
	 * getState reads that array outside its try.
	 */
	int id;
	int icon;
	/**
	 * Text shown by value toggles; getState overwrites it only in the cases that produce text, so
	 * other ids keep whatever it held before.
	 */
	String stext = "";
	/**
	 * The payload for each id: the city for weather, the package for openApp, the number or
	 * address for a contact, the bookmark URL, the task name, the shell command, the file path,
	 * the intent URI, or the pref key of a stored list.
	 */
	String infos1 = "";
	/**
	 * openApp's class name, and the e-mail address used when infos1 holds none.
	 */
	String infos2 = null;
	int contact_mode = 0;
	/**
	 * Placed in the contact: URI given to the contacts activity.
	 */
	Long contact_id = Long.valueOf(0);
	/**
	 * Custom levels, in percent for brightness and in seconds for screen timeout; nblevel says how
	 * many of them customLevels uses.
	 */
	int level1, level2, level3, nblevel;
	int rebootmode, screenmode, soundmode, brightmode, clock_size;
	/**
	 * luminosite adds automatic mode to the brightness cycle; popuplum is passed to the brightness
	 * activity; showAp and showSignal add the network name and signal level to the Wi-Fi toggle.
	 */
	boolean luminosite = false, popuplum = false, showAp = false, showSignal = false;
	/**
	 * openactivity makes the Wi-Fi and Bluetooth toggles open their settings instead of switching;
	 * is_celcius selects the temperature unit.
	 */
	boolean showlabel = false, openactivity = false, is_celcius = true;

	public ToggleUtils() {
	}

	/**
	 * Drawable name prefix of each toggle id (index = id, as MyButtons.text). getState adds
	 * "_on", "_off" or "_mid" for the state it reads.
	 */
	static final String[] ICONS = { "wifi", "display", "sync", "gps", "bluetooth", "data", "sound",
			"net2g3g", "screen_timeout", "rotate", "flash", "airplane", "autolock", "wifiap", "scanner",
			"tether", "sd", "usbstorage", "previous", "playpause", "next", "reboot", "volume", "app",
			"stayawake", "net4g", "alwayson", "battery", "lockscreen", "contact", "bookmark",
			"forcesync", "temp", "mem", "memsd", "ram", "speaker", "lockpattern", "locale", "silent",
			"vibrate", "lockbutton", "image", "video", "music", "radio", "fm", "task", "usbdebug",
			"nfc", "signal", "cpu", "cpufreq", "clock", "meteo", "swipe", "command", "recorder",
			"haptic", "file", "cache", "custom", "empty", "twitter", "fb", "wifinetwork", "shortcut" };

	/** Address of the weather service (main pref "weather_url"); the city goes in "city". */
	public static final String WEATHER_URL = "http://localhost:8080/weather";

	/** Wake lock held by the "always on" toggle (26). */
	private static PowerManager.WakeLock wakeLock = null;
	/** Last /proc/stat totals, when they were read and the use they gave, for the CPU use toggle (51). */
	private static long lastIdle = 0, lastTotal = 0, lastRead = 0;
	private static String lastUse = null;

	/**
	 * The live state of the toggle's subject: 1 on, 0 off, 2 to 5 intermediate levels, -1 when
	 * the toggle has no on/off state. Sets icon, and stext for the value toggles.
	 */
	public int getState(Context context) {
		// Stays -1 for ids without a case and when a read throws; the icon then gets "_on",
		// because -1 is neither 0 nor above 1.
		int state = -1;
		ContentResolver cr = context.getContentResolver();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			switch (id) {
			case 0: {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int ws = wm.getWifiState();
				// The enabling and disabling transitions are shown as the mid state 2.
				state = ws == WifiManager.WIFI_STATE_ENABLED ? 1 : (ws == WifiManager.WIFI_STATE_ENABLING || ws == WifiManager.WIFI_STATE_DISABLING ? 2 : 0);
				WifiInfo info = state == 1 ? wm.getConnectionInfo() : null;
				stext = showAp && info != null ? ssid(info) : "";
				// The level shown: 4 of 4 is plain on, lower levels are the mid states 2 to 5
				if (showSignal && info != null && info.getNetworkId() != -1) {
					int level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
					// calculateSignalLevel gives 0 to 4; level 3 maps to state 2 and level 0 to
					// state 5.
					state = level == 4 ? 1 : 5 - level;
				}
				break;
			}
			case 1: {
				int mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				// Converts the 0-255 setting to a percent: 178 gives 178*100/255 = 69.8, rounded
				// to 70, which is not above 70 and so shows as mid.
				int percent = Math.round(Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255f);
				state = mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC || percent > 70 ? 1 : (percent <= 30 ? 0 : 2);
				break;
			}
			case 2:
				state = ContentResolver.getMasterSyncAutomatically() ? 1 : 0;
				break;
			case 3:
				state = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
				break;
			case 4: {
				BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
				if (bt != null) {
					int bs = bt.getState();
					state = bs == BluetoothAdapter.STATE_ON ? 1 : (bs == BluetoothAdapter.STATE_TURNING_ON || bs == BluetoothAdapter.STATE_TURNING_OFF ? 2 : 0);
				}
				break;
			}
			case 5:
				state = new DataConManager(context).isEnabled() ? 1 : 0;
				break;
			case 6: {
				int ring = am.getRingerMode();
				state = ring == AudioManager.RINGER_MODE_NORMAL ? 1 : (ring == AudioManager.RINGER_MODE_VIBRATE ? 2 : 0);
				break;
			}
			case 7:
			case 25: {
				int type = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
				// Id 25 is on only for LTE. Id 7 counts every type outside the listed slow types
				// as on, LTE included; an unknown type counts as off.
				if (id == 25)
					state = type == TelephonyManager.NETWORK_TYPE_LTE ? 1 : 0;
				else
					state = type == TelephonyManager.NETWORK_TYPE_UNKNOWN || type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
							|| type == TelephonyManager.NETWORK_TYPE_CDMA || type == TelephonyManager.NETWORK_TYPE_1xRTT || type == TelephonyManager.NETWORK_TYPE_IDEN ? 0 : 1;
				break;
			}
			case 8: {
				int timeout = Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
				// 30 s or less is off, 10 minutes or more is on, anything between is mid; a
				// missing setting reads 60000 and so shows as mid.
				state = timeout <= 30000 ? 0 : (timeout >= 600000 ? 1 : 2);
				break;
			}
			case 9:
				state = Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0) == 1 ? 1 : 0;
				break;
			case 10:
				state = getFlashlight(context).isOn(context) ? 1 : 0;
				break;
			case 11:
				state = globalInt(cr, Settings.Global.AIRPLANE_MODE_ON) == 1 ? 1 : 0;
				break;
			case 12:
				state = UpdateService.lockscreen ? 1 : 0;
				break;
			case 13:
				// A hidden method called through reflection; if it is missing, the exception is
				// caught below and the state stays -1.
				state = (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)) ? 1 : 0;
				break;
			case 15: {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				String[] usb = (String[]) ConnectivityManager.class.getMethod("getTetherableUsbRegexs").invoke(cm);
				String[] tethered = (String[]) ConnectivityManager.class.getMethod("getTetheredIfaces").invoke(cm);
				state = 0;
				// On when any tethered interface matches any of the USB tethering patterns.
				for (String iface : tethered)
					for (String regex : usb)
						if (iface.matches(regex))
							state = 1;
				break;
			}
			case 16:
				state = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 1 : 0;
				break;
			case 17:
				state = Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState()) ? 1 : 0;
				break;
			case 19:
				state = am.isMusicActive() ? 1 : 0;
				break;
			case 24:
				state = globalInt(cr, Settings.Global.STAY_ON_WHILE_PLUGGED_IN) != 0 ? 1 : 0;
				break;
			case 26:
				state = wakeLock != null && wakeLock.isHeld() ? 1 : 0;
				break;
			case 27:
			case 32: {
				Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				if (battery != null) {
					if (id == 27) {
						// Converts level and scale to a percent, e.g. 45 of 50 gives 90. Charging
						// counts as on, 15% or less as off, anything else as mid.
						int percent = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
						stext = percent + "%";
						state = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : (percent <= 15 ? 0 : 2);
					} else
						stext = temperature(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
				}
				break;
			}
			case 33:
			case 34: {
				StatFs fs = new StatFs((id == 33 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory()).getPath());
				// The cast to long comes before the multiply, so large cards do not overflow int.
				stext = Formatter.formatShortFileSize(context, (long) fs.getAvailableBlocks() * fs.getBlockSize());
				break;
			}
			case 35: {
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
				stext = Formatter.formatShortFileSize(context, mi.availMem);
				break;
			}
			case 36:
				state = am.isSpeakerphoneOn() ? 1 : 0;
				break;
			case 37:
				state = Settings.System.getInt(cr, Settings.System.LOCK_PATTERN_ENABLED, 0) == 1 ? 1 : 0;
				break;
			case 39:
				state = am.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? 1 : 0;
				break;
			case 40:
				state = am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ? 1 : 0;
				break;
			case 46:
				state = UpdateService.fm ? 1 : 0;
				break;
			case 48:
				state = globalInt(cr, Settings.Global.ADB_ENABLED) == 1 ? 1 : 0;
				break;
			case 49: {
				NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context);
				if (nfc != null)
					state = nfc.isEnabled() ? 1 : 0;
				break;
			}
			case 50:
				// 0 to 4 bars: none is off, full is on, the rest are the mid states
				stext = UpdateService.mSignalStrength * 25 + "%";
				state = UpdateService.mSignalStrength == 0 ? 0 : (UpdateService.mSignalStrength == 4 ? 1 : UpdateService.mSignalStrength + 1);
				break;
			case 51: {
				// A new sample about a second after the last; the redraws in between show its figure
				if (System.currentTimeMillis() - lastRead < 1000) {
					stext = lastUse;
					break;
				}
				// The first line of /proc/stat is "cpu" followed by counters; after the split,
				// cpu[4] is the idle count and fields 1 onward sum to the total.
				String[] cpu = readFile("/proc/stat").trim().split("\\s+");
				long idle = Long.parseLong(cpu[4]), total = 0;
				for (int i = 1; i < cpu.length; i++)
					total += Long.parseLong(cpu[i]);
				// Use is 100 minus the idle share of the change: if the total rose by 200 and idle
				// by 150, this gives 100-75 = 25%. The first sample is compared with zeros, so it
				// covers the time since boot; if the total did not grow, stext is left as it was.
				if (total > lastTotal)
					stext = (100 - (idle - lastIdle) * 100 / (total - lastTotal)) + "%";
				lastIdle = idle;
				lastTotal = total;
				lastRead = System.currentTimeMillis();
				lastUse = stext;
				break;
			}
			case 52:
				stext = Long.parseLong(readFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq").trim()) / 1000 + " MHz";
				break;
			case 53:
				stext = DateFormat.getTimeFormat(context).format(new Date());
				break;
			case 54: {
				// The last value fetched for the city, fetched again when older than 30 minutes
				String[] cached = Globals.getMainPreferences(context).getString("weather_" + infos1, "").split("[|]");
				// A stale value is still shown on this draw, because getValue fetches in the
				// background and redraws later; with no stored entry, a fetch starts only if a
				// city is set.
				if (cached.length == 2) {
					stext = temperature(Float.parseFloat(cached[0]));
					if (System.currentTimeMillis() - Long.parseLong(cached[1]) > 1800000)
						getValue(context);
				} else if (infos1 != null && !infos1.equals(""))
					getValue(context);
				break;
			}
			case 55:
				state = Globals.getMainPreferences(context).getBoolean("swipe", false) ? 1 : 0;
				break;
			case 57:
				state = AudioService.is_active ? 1 : 0;
				break;
			case 58:
				state = Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1 ? 1 : 0;
				break;
			case 65: {
				WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm.getConnectionInfo();
				state = wm.isWifiEnabled() && info != null && info.getNetworkId() != -1 ? 1 : 0;
				stext = state == 1 ? ssid(info) : "";
				break;
			}
			}
		} catch (Exception e) {
			// A subject this device does not have reads as stateless
			e.printStackTrace();
		}
		// State 0 takes "_off", states above 1 take "_mid", and 1 and -1 take "_on"; getIdentifier
		// returns 0 when no such drawable exists.
		icon = context.getResources().getIdentifier(ICONS[id] + (state == 0 ? "_off" : (state > 1 ? "_mid" : "_on")), "drawable", context.getPackageName());
		return state;
	}

	/**
	 * mixed is ignored; this gives the same result as the single-argument form.
	 */
	public int getState(Context context, boolean mixed) {
		return getState(context);
	}

	/**
	 * Performs the toggle's action.
	 */
	public void toggleState(Context context) {
		ContentResolver cr = context.getContentResolver();
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences prefs = Globals.getMainPreferences(context);
		// Most cases act on the opposite of this reading, so 0 turns the subject on; a failed read
		// (-1) is treated like on.
		int state = getState(context);
		try {
			switch (id) {
			case 0:
				if (openactivity)
					start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
				else
					((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(state == 0);
				break;
			case 1: {
				// Brightness levels in percent; brightmode 2 writes nothing here and leaves the
				// choice to the activity's dialog.
				int[] levels = brightmode == 0 ? new int[] { 10, 50, 100 } : (brightmode == 1 ? new int[] { 10, 100 } : customLevels());
				if (brightmode != 2) {
					boolean auto = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
					// From automatic mode the cycle restarts at the first level. Otherwise it
					// moves to the next level: with {10,50,100}, 50% goes to 100 and 100% wraps to
					// 10, which becomes automatic mode when luminosite is set.
					int next = auto ? levels[0] : nextLevel(levels, Math.round(Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255f));
					// With the auto mode in the cycle, it comes after the highest level
					boolean toAuto = luminosite && !auto && next == levels[0];
					Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, toAuto ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					if (!toAuto)
						Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, Math.round(next * 255 / 100f));
				}
				// The activity applies the new brightness to its window (or shows the dialog)
				Intent i = new Intent(context, ActivityBrightness.class);
				i.setData(Uri.parse("brightness:" + (brightmode == 2 ? "manuel" : "level")));
				i.putExtra("popuplum", popuplum);
				start(context, i);
				break;
			}
			case 2:
				ContentResolver.setMasterSyncAutomatically(state == 0);
				break;
			case 3:
				// With "gpsoneclick" the secure setting is written directly; otherwise location
				// settings are opened for the user.
				if (prefs.getBoolean("gpsoneclick", false))
					Settings.Secure.setLocationProviderEnabled(cr, LocationManager.GPS_PROVIDER, state == 0);
				else
					start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				break;
			case 4:
				if (openactivity)
					start(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
				else if (state == 0)
					BluetoothAdapter.getDefaultAdapter().enable();
				else
					BluetoothAdapter.getDefaultAdapter().disable();
				break;
			case 5: {
				// Defaults to 2 from Honeycomb on and 0 before it. 0 rewrites the APNs; 1 and 2
				// use DataConManager's two switch methods.
				int type = prefs.getInt("datatype", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 2 : 0);
				if (type == 0)
					switchApn(context, state == 0);
				else if (type == 1)
					new DataConManager(context).switchState(state == 0);
				else
					new DataConManager(context).switchState(context, state == 0);
				break;
			}
			case 6: {
				int ring = am.getRingerMode();
				// soundmode: 0 sound, vibrate, silent; 1 sound, silent; 2 sound, vibrate
				if (ring != AudioManager.RINGER_MODE_NORMAL)
					am.setRingerMode(soundmode == 0 && ring == AudioManager.RINGER_MODE_VIBRATE ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
				else
					am.setRingerMode(soundmode == 1 ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_VIBRATE);
				break;
			}
			case 7:
			case 25:
				start(context, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
				break;
			case 8: {
				// Levels in seconds: 0 is 15 s, 1 min, 10 min; 1 is 30 s, 5 min; 2 the custom levels
				int[] levels = screenmode == 0 ? new int[] { 15, 60, 600 } : (screenmode == 1 ? new int[] { 30, 300 } : customLevels());
				// The current timeout in seconds chooses the next level: with screenmode 0, 60 s
				// goes to 600 and 600 wraps to 15.
				int next = nextLevel(levels, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000) / 1000);
				Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, next * 1000);
				break;
			}
			case 9:
				Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, state == 0 ? 1 : 0);
				break;
			case 10:
				if (prefs.getBoolean("whitescreen", false))
					start(context, new Intent(context, FlashlightActivity.class));
				else
					getFlashlight(context).setOn(state == 0, context);
				break;
			case 11:
				try {
					// The setting is written and then the change is broadcast; being refused opens
					// airplane mode settings, and any other failure reaches the toast at the end.
					putGlobalInt(cr, Settings.Global.AIRPLANE_MODE_ON, state == 0 ? 1 : 0);
					context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", state == 0));
				} catch (SecurityException e) {
					start(context, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
				}
				break;
			case 12:
				context.sendBroadcast(new Intent("autolock"));
				break;
			case 13:
				try {
					// Uses a hidden method through reflection; if the call fails for any reason,
					// tether settings are opened instead.
					WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(context.getApplicationContext().getSystemService(Context.WIFI_SERVICE), null, state == 0);
				} catch (Exception e) {
					start(context, new Intent().setClassName("com.android.settings", "com.android.settings.TetherSettings"));
				}
				break;
			case 14:
				start(context, new Intent("com.google.zxing.client.android.SCAN"));
				break;
			case 15:
				start(context, new Intent().setClassName("com.android.settings", "com.android.settings.TetherSettings"));
				break;
			case 16:
			case 17:
			case 34:
				start(context, new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS));
				break;
			case 18:
			case 19:
			case 20: {
				int key = id == 18 ? KeyEvent.KEYCODE_MEDIA_PREVIOUS : (id == 19 ? KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE : KeyEvent.KEYCODE_MEDIA_NEXT);
				// A down and then an up event are sent, like a full key press, as ordered
				// broadcasts to whichever media receivers handle them.
				context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)), null);
				context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)), null);
				break;
			}
			case 21:
				// rebootmode 0 shows the menu; 1 to 5 run its rows directly
				if (rebootmode == 0)
					start(context, new Intent(context, ActivityReboot.class).putExtra("rebootmode", rebootmode));
				else
					run(new String[] { "su", "-c", new String[] { "reboot -p", "reboot now", "killall system_server", "reboot recovery", "reboot bootloader" }[rebootmode - 1] });
				break;
			case 22:
				// ADJUST_SAME leaves the volume unchanged; FLAG_SHOW_UI only brings up the system
				// volume panel.
				am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				break;
			case 23:
				openApp(context);
				break;
			case 24:
				try {
					// The AC and USB flags together keep the screen on with either kind of
					// charger.
					putGlobalInt(cr, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, state == 0 ? BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB : 0);
				} catch (SecurityException e) {
					start(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
				}
				break;
			case 26:
				// State 1 means the static lock is held, so it is released; otherwise a new lock
				// is created and acquired.
				if (state == 1)
					wakeLock.release();
				else {
					wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Widgetsoid");
					wakeLock.acquire();
				}
				break;
			case 27:
			case 32:
				if (!openApp(context))
					start(context, new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
				break;
			case 28: {
				DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// Without active device admin it asks for admin rights instead of locking, so a
				// second tap can lock.
				if (dpm.isAdminActive(new ComponentName(context, AdminReceiver.class)))
					dpm.lockNow();
				else
					Globals.setAdminAccess(context, true);
				break;
			}
			case 29:
				// contact_mode: 0 the contact's choices, 1 call, 2 text, 3 e-mail
				if (contact_mode == 1)
					start(context, new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", infos1, null)));
				else if (contact_mode == 2)
					start(context, new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", infos1, null)));
				else if (contact_mode == 3)
					start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", infos1 != null && infos1.contains("@") ? infos1 : infos2, null)));
				else
					start(context, new Intent(context, ActivityContacts.class).setData(Uri.parse("contact:" + contact_id)).putExtra("mode", contact_mode));
				break;
			case 30:
				start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(infos1)));
				break;
			case 31: {
				Bundle extras = new Bundle();
				extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				// Requests a manual sync for every pair of an account and a sync adapter of the
				// same account type.
				for (Account account : AccountManager.get(context).getAccounts())
					for (SyncAdapterType adapter : ContentResolver.getSyncAdapterTypes())
						if (adapter.accountType.equals(account.type))
							ContentResolver.requestSync(account, adapter.authority, extras);
				break;
			}
			case 33:
				if (!openApp(context))
					start(context, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
				break;
			case 35:
				if (!openApp(context)) {
					// Frees memory: ends the background processes of the other apps
					ActivityManager activity = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					for (ActivityManager.RunningAppProcessInfo process : activity.getRunningAppProcesses())
						for (String pkg : process.pkgList)
							if (!pkg.equals(context.getPackageName()))
								activity.killBackgroundProcesses(pkg);
				}
				break;
			case 36:
				am.setSpeakerphoneOn(state == 0);
				break;
			case 37:
				start(context, new Intent(Settings.ACTION_SECURITY_SETTINGS));
				break;
			case 38:
				start(context, new Intent(Settings.ACTION_LOCALE_SETTINGS));
				break;
			case 39:
				am.setRingerMode(state == 0 ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
				break;
			case 40:
				am.setRingerMode(state == 0 ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
				break;
			case 41:
				context.sendBroadcast(new Intent("com.widgetsoid.lockbutton"));
				break;
			case 42:
				start(context, new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
				break;
			case 43:
				start(context, new Intent(Intent.ACTION_VIEW, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
				break;
			case 44:
			case 45:
				start(context, new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER));
				break;
			case 46:
				context.sendBroadcast(new Intent("com.widgetsoid.fmarchos"));
				break;
			case 47:
				if (TaskerIntent.taskerInstalled(context))
					context.sendBroadcast(new TaskerIntent(infos1));
				break;
			case 48:
				try {
					putGlobalInt(cr, Settings.Global.ADB_ENABLED, state == 0 ? 1 : 0);
				} catch (SecurityException e) {
					start(context, new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
				}
				break;
			case 49:
				start(context, new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Settings.ACTION_NFC_SETTINGS : Settings.ACTION_WIRELESS_SETTINGS));
				break;
			case 50:
				if (!openApp(context))
					start(context, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				break;
			case 51:
			case 52:
				if (!openApp(context))
					start(context, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
				break;
			case 53:
				if (!openApp(context))
					start(context, new Intent(Settings.ACTION_DATE_SETTINGS));
				break;
			case 54:
				getValue(context);
				break;
			case 55:
				prefs.edit().putBoolean("swipe", state == 0).commit();
				context.sendBroadcast(new Intent(state == 0 ? "com.widgetsoid.aswipe" : "com.widgetsoid.dswipe"));
				break;
			case 56:
				run(new String[] { "sh", "-c", infos1 });
				break;
			case 57:
				if (AudioService.is_active)
					context.sendBroadcast(new Intent("widgetsoidstopaudio"));
				else
					context.startService(new Intent(context, AudioService.class));
				break;
			case 58:
				Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, state == 0 ? 1 : 0);
				break;
			case 59: {
				File file = new File(infos1);
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase());
				start(context, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type));
				break;
			}
			case 60:
				// Empties the cache of every app: asks the system to free all it can
				PackageManager.class.getMethod("freeStorageAndNotify", long.class, Class.forName("android.content.pm.IPackageDataObserver")).invoke(context.getPackageManager(), Long.MAX_VALUE, null);
				break;
			case 61:
				// Each entry of the list set to its stored state: 1 on, 0 off, -2 switched
				for (String serialised : prefs.getStringSet(infos1, new HashSet<String>())) {
					Toggle t = new Toggle();
					t.deserialize(serialised);
					// An entry is switched when its stored state is -2 or differs from the live
					// one, so entries already in the stored state are left alone.
					if (t.getState() == -2 || t.getState(context) != t.getState())
						t.toggleState(context);
				}
				break;
			case 63:
			case 64: {
				// Opens the installed app if there is one, and the web page otherwise.
				Intent app = context.getPackageManager().getLaunchIntentForPackage(id == 63 ? "com.twitter.android" : "com.facebook.katana");
				start(context, app != null ? app : new Intent(Intent.ACTION_VIEW, Uri.parse(id == 63 ? "https://twitter.com" : "https://www.facebook.com")));
				break;
			}
			case 65:
				start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
				break;
			case 66:
				// infos1 holds an intent in URI form; a malformed URI throws and reaches the toast
				// below.
				start(context, Intent.parseUri(infos1, 0));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure not handled by a case shows the same message that the action needs
			// system rights.
			Toast.makeText(context, context.getString(R.string.need_system_app), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Refreshes the value shown (weather after its city changed): the service is asked in the
	 * background, then the widgets showing the weather are redrawn.
	 */
	public String getValue(final Context context) {
		// The city is copied before the thread starts, so the fetch uses the name that was set at
		// call time.
		final String city = infos1;
		if (id == 54 && city != null && !city.equals(""))
			new Thread() {
				public void run() {
					// The network request runs off the main thread; only after a successful fetch
					// is the redraw of weather widgets posted back to the main looper.
					if (fetchWeather(context, city))
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Globals.updateWidgets(context, 54);
							}
						});
				}
			}.start();
		// Returns the current text at once; the fetched value appears only after the redraw.
		return stext;
	}

	/**
	 * Asks the weather service for the city's temperature (Celsius) and keeps it in the main
	 * prefs as "temperature|time" under "weather_<city>".
	 */
	static boolean fetchWeather(Context context, String city) {
		SharedPreferences prefs = Globals.getMainPreferences(context);
		try {
			// The main pref "weather_url" overrides the default address; the city is URL-encoded
			// into the query.
			HttpURLConnection c = (HttpURLConnection) new URL(prefs.getString("weather_url", WEATHER_URL) + "?city=" + URLEncoder.encode(city, "UTF-8")).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			// The "\A" delimiter reads the whole response as a single token.
			Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
			double temp = new JSONObject(in.next()).getDouble("temp");
			in.close();
			// Stored as "temperature|millis", which getState splits on "|" to show the value and
			// judge its age.
			prefs.edit().putString("weather_" + city, temp + "|" + System.currentTimeMillis()).commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether network or parsing, returns false and leaves the old stored
			// value in place.
			return false;
		}
	}

	private String temperature(float celsius) {
		// Rounds after converting: 21.6 gives 22°C, and 20 gives 20*9/5+32 = 68°F.
		return is_celcius ? Math.round(celsius) + "°C" : Math.round(celsius * 9 / 5 + 32) + "°F";
	}

	private static String ssid(WifiInfo info) {
		// The SSID is reported in double quotes; they are removed for display.
		return info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	private static String readFile(String path) throws IOException {
		BufferedReader r = new BufferedReader(new FileReader(path));
		try {
			// Only the first line is returned; the CPU and frequency readers need nothing more.
			return r.readLine();
		} finally {
			r.close();
		}
	}

	private static int globalInt(ContentResolver cr, String name) {
		// These settings are in the Global table from Android 4.2 and in System before it; a
		// missing value reads 0.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(cr, name, 0) : Settings.System.getInt(cr, name, 0);
	}

	private static void putGlobalInt(ContentResolver cr, String name, int value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			Settings.Global.putInt(cr, name, value);
		else
			Settings.System.putInt(cr, name, value);
	}

	/** The custom levels: level3 alone, level2 and level3, or all three (nblevel 1 to 3). */
	private int[] customLevels() {
		// nblevel 0 or 1 gives just level3, so the cycle always has at least one entry.
		return nblevel <= 1 ? new int[] { level3 } : (nblevel == 2 ? new int[] { level2, level3 } : new int[] { level1, level2, level3 });
	}

	/** The first level above the current value, or the first one after the last. */
	private static int nextLevel(int[] levels, int current) {
		// The levels must be in ascending order: with {15,60,600}, 60 gives 600 and 600 wraps to
		// 15.
		for (int level : levels)
			if (level > current)
				return level;
		return levels[0];
	}

	/** Opens the app in infos1 (package) and infos2 (class); false when none is set. */
	private boolean openApp(Context context) {
		if (infos1 == null || infos1.equals("") || infos2 == null || infos2.equals(""))
			return false;
		// Launches the exact component given by package and class, as a launcher start.
		start(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(infos1, infos2));
		return true;
	}

	private static void start(Context context, Intent intent) {
		// NEW_TASK is needed because the context may be a service or receiver rather than an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getString(R.string.nohandler), Toast.LENGTH_LONG).show();
		}
	}

	private static void run(final String[] command) {
		new Thread() {
			public void run() {
				try {
					// waitFor runs on this background thread, so the command finishes without
					// blocking the caller; errors are only printed.
					Runtime.getRuntime().exec(command).waitFor();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The flashlight of main pref "flashmode" (-1 automatic: the vibrator LED, else the camera LED). */
	private static Flashlight getFlashlight(Context context) {
		int mode = Globals.getMainPreferences(context).getInt("flashmode", -1);
		if (mode == -1 || mode == Flashlight.TYPE_DROID2)
			try {
				// If this flashlight cannot be created, the camera LED flashlight below is used
				// instead.
				return new Droid2LedFlashing(context);
			} catch (Exception e) {
			}
		return new DefaultLedFlashlight();
	}

	/**
	 * APN data switch: disables the APNs by adding a suffix to their apn and/or type (main pref
	 * PREF_APN_MODIFIER 0 apn, 1 type, 2 both), enables them by taking it off. Without main pref
	 * "dapn" the MMS APNs are left alone.
	 */
	private static void switchApn(Context context, boolean on) {
		SharedPreferences prefs = Globals.getMainPreferences(context);
		int modifier;
		try {
			// The pref may be stored as an int or as a string; getInt throws on a string, and then
			// the string is parsed.
			modifier = prefs.getInt("PREF_APN_MODIFIER", 2);
		} catch (Exception e) {
			modifier = Integer.parseInt(prefs.getString("PREF_APN_MODIFIER", "2"));
		}
		boolean all = prefs.getBoolean("dapn", false);
		ContentResolver cr = context.getContentResolver();
		Uri carriers = Uri.parse("content://telephony/carriers");
		Cursor c = cr.query(carriers, new String[] { "_id", "apn", "type" }, null, null, null);
		while (c.moveToNext()) {
			String apn = c.getString(1) == null ? "" : c.getString(1), type = c.getString(2) == null ? "" : c.getString(2);
			// APNs whose type contains "mms" are skipped unless "dapn" is set.
			if (!all && type.contains("mms"))
				continue;
			ContentValues values = new ContentValues();
			if (modifier != 1)
				values.put("apn", on ? apn.replace(APN_SUFFIX, "") : (apn.endsWith(APN_SUFFIX) ? apn : apn + APN_SUFFIX));
			if (modifier != 0)
				values.put("type", on ? type.replace(APN_SUFFIX, "") : (type.endsWith(APN_SUFFIX) ? type : type + APN_SUFFIX));
			// Each row is updated by its own _id.
			cr.update(carriers, values, "_id = ?", new String[] { c.getString(0) });
		}
		c.close();
	}

	private static final String APN_SUFFIX = "-off";

	public int getContact_mode() {
		return contact_mode;
	}

	public void setContact_mode(int contact_mode) {
		this.contact_mode = contact_mode;
	}

	public int getLevel1() {
		return level1;
	}

	public void setLevel1(int level1) {
		this.level1 = level1;
	}

	public int getLevel2() {
		return level2;
	}

	public void setLevel2(int level2) {
		this.level2 = level2;
	}

	public int getLevel3() {
		return level3;
	}

	public void setLevel3(int level3) {
		this.level3 = level3;
	}

	public int getNblevel() {
		return nblevel;
	}

	public void setNblevel(int nblevel) {
		this.nblevel = nblevel;
	}

	public int getRebootmode() {
		return rebootmode;
	}

	public void setRebootmode(int rebootmode) {
		this.rebootmode = rebootmode;
	}

	public int getScreenmode() {
		return screenmode;
	}

	public void setScreenmode(int screenmode) {
		this.screenmode = screenmode;
	}

	public int getSoundmode() {
		return soundmode;
	}

	public void setSoundmode(int soundmode) {
		this.soundmode = soundmode;
	}

	public int getBrightmode() {
		return brightmode;
	}

	public void setBrightmode(int brightmode) {
		this.brightmode = brightmode;
	}

	public int getClock_size() {
		return clock_size;
	}

	public void setClock_size(int clock_size) {
		this.clock_size = clock_size;
	}

	public boolean isLuminosite() {
		return luminosite;
	}

	public void setLuminosite(boolean luminosite) {
		this.luminosite = luminosite;
	}

	public boolean isPopuplum() {
		return popuplum;
	}

	public void setPopuplum(boolean popuplum) {
		this.popuplum = popuplum;
	}

	public boolean isShowAp() {
		return showAp;
	}

	public void setShowAp(boolean showAp) {
		this.showAp = showAp;
	}

	public boolean isShowSignal() {
		return showSignal;
	}

	public void setShowSignal(boolean showSignal) {
		this.showSignal = showSignal;
	}

	public boolean isShowlabel() {
		return showlabel;
	}

	public void setShowlabel(boolean showlabel) {
		this.showlabel = showlabel;
	}

	public boolean isOpenactivity() {
		return openactivity;
	}

	public void setOpenactivity(boolean openactivity) {
		this.openactivity = openactivity;
	}

	public boolean isIs_celcius() {
		return is_celcius;
	}

	public void setIs_celcius(boolean is_celcius) {
		this.is_celcius = is_celcius;
	}
}
