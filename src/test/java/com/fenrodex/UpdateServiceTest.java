/*
 * Checks UpdateService's notification bars, the popup they open, its receivers and its boot
 * handling. setUp stores a sticky battery broadcast at 50 of 100, because a bar's status icon is
 * chosen from that level; tests resend it to move the icon. Each bar is configured in notif_prefs_
 * plus its id, its row lives in DataBaseHelper, and posted finds the notification the shadow
 * manager holds under that id. labels reads the toggle labels of a bar row in order, for
 * comparison with DEFAULT_BAR.
 */
package com.fenrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Labels of the four toggles a fresh install puts in bar 1, each followed by a comma as labels
	 * builds them.
	 */
	private static final String DEFAULT_BAR = "Wi-Fi,Bluetooth,Sound,Brightness,";
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the system keeps a sticky battery broadcast; the status icon is read from it
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	/**
	 * Returns the notification whose instance is the one the shadow holds under id, or null if
	 * none is posted.
	 */
	private Notification posted(int id) {
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (shadowOf(nm).getNotification(id) == n)
				return n;
		return null;
	}

	@Test
	public void freshInstallPostsDefaultBar() {
		Robolectric.buildService(UpdateService.class).create();
		shadowOf(Looper.getMainLooper()).idle();

		// A fresh install writes bar 1 with four toggles and renders its preview picture to
		// external storage.
		assertEquals(4, app.getSharedPreferences("notif_prefs_1", 0).getInt("nbtoggles", 0));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Widgetsoid/images/n1_preview.png").length() > 0);

		Notification n = posted(1);
		assertNotNull(n);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// The icon is the drawable named after the battery level, nbat_50 here, looked up by name
		// at runtime.
		assertEquals(app.getResources().getIdentifier("nbat_50", "drawable", app.getPackageName()), n.icon);
		// Applying the RemoteViews into a throwaway parent yields real views whose labels can be
		// read.
		View content = n.contentView.apply(app, new FrameLayout(app));
		assertEquals(DEFAULT_BAR, labels((ViewGroup) content.findViewById(R.id.cbtn)));
	}

	private String labels(ViewGroup row) {
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++) {
			TextView t = (TextView) row.getChildAt(i).findViewById(R.id.toggle_txt);
			if (t != null)
				s += t.getText() + ",";
		}
		return s;
	}

	@Test
	public void barFollowsBatteryWhileScreenOn() {
		Robolectric.buildService(UpdateService.class).create();
		// Cancelling first means the notification found later was posted because of the new
		// battery level, not left over from create.
		nm.cancelAll();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getResources().getIdentifier("nbat_80", "drawable", app.getPackageName()), posted(1).icon);

		// While the screen is off, a battery change posts nothing. On screen-on the bar is posted
		// again with the level stored meanwhile, 70.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		nm.cancelAll();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 70).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getResources().getIdentifier("nbat_70", "drawable", app.getPackageName()), posted(1).icon);
	}

	@Test
	public void otherBarsPostedWithTheirIcon() {
		Robolectric.buildService(UpdateService.class).create();
		DataBaseHelper d = new DataBaseHelper(app);
		// insertNotification returns the new row id. The test uses it both as the notification id
		// and as the suffix of the bar's prefs.
		int launcher = (int) d.insertNotification(1, 1);
		int blank = (int) d.insertNotification(2, 1);
		d.close();
		copyBar(launcher, 1);
		copyBar(blank, 2);

		UpdateService.restaureNotifications(app, -1);

		// Three are posted: bar 1 from create and the two copies. Each copy's notif_icon picks its
		// icon: 1 gives the launcher icon, 2 gives blank.
		assertEquals(3, shadowOf(nm).size());
		assertEquals(R.drawable.ic_launcher, posted(launcher).icon);
		assertEquals(R.drawable.blank, posted(blank).icon);
	}

	/**
	 * Gives the new bar one toggle by copying bar 1's first serialised toggle under the new id's
	 * key. notif_icon chooses its status icon.
	 */
	private void copyBar(int id, int icon) {
		android.content.SharedPreferences src = app.getSharedPreferences("notif_prefs_1", 0);
		android.content.SharedPreferences.Editor e = app.getSharedPreferences("notif_prefs_" + id, 0).edit();
		e.putInt("nbtoggles", 1).putString("buttons", ",0,").putInt("notif_icon", icon);
		e.putString("bt_" + id + "_0", src.getString("bt_1_0", "")).commit();
	}

	@Test
	public void tapOpensPopupOfSameToggles() throws IOException {
		Robolectric.buildService(UpdateService.class).create();
		// The content intent is read back from the bar's pending intent so the popup can be
		// started with exactly that intent.
		Intent open = shadowOf(posted(1).contentIntent).getSavedIntent();
		assertEquals(ActivityWidgetNotif.class.getName(), open.getComponent().getClassName());
		// the bar's own picture behind it, at the transparency the widget uses: 5 steps give 128 of 255
		File picture = new File(app.getCacheDir(), "bg.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The background settings are committed before the popup is built, so they are in place
		// when it reads them.
		app.getSharedPreferences("notif_prefs_1", 0).edit().putInt("bg_widget", 4).putInt("alpha", 5)
				.putString("img_bg", Uri.fromFile(picture).toString()).commit();

		ActivityWidgetNotif popup = Robolectric.buildActivity(ActivityWidgetNotif.class, open).create().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Toggles", ((TextView) d.findViewById(R.id.title_tooltip)).getText().toString());
		LinearLayout row = (LinearLayout) d.findViewById(R.id.cbtn);
		assertEquals(DEFAULT_BAR, labels(row));
		ImageView background = (ImageView) d.findViewById(R.id.image_background2);
		// Robolectric names a decoded bitmap after the picture it read
		assertEquals("Bitmap for " + Uri.fromFile(picture), shadowOf(((BitmapDrawable) background.getDrawable()).getBitmap()).getDescription());
		assertEquals(128, background.getImageAlpha());

		// Modify opens the settings editor for bar 1, with notifmode set, rather than for a
		// home-screen widget.
		d.findViewById(R.id.modify_widget_button).performClick();
		Intent edit = shadowOf(popup).getNextStartedActivity();
		assertEquals(SettingWidgetActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(edit.getBooleanExtra("notifmode", false));

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean was = wifi.isWifiEnabled();
		// The first toggle in the popup row is wifi, so clicking it inverts the wifi state.
		row.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!was, wifi.isWifiEnabled());
	}

	@Test
	public void ownActionsHeardOnlyFromHoldersOfTheAppsSignaturePermission() throws Exception {
		Robolectric.buildService(UpdateService.class).create();
		String permission = null;
		// The receiver for the autolock action carries a broadcast permission. That permission
		// must be signature-level and held by the app itself, which limits senders to apps signed
		// with the same key.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.intentFilter.hasAction("autolock"))
				permission = w.broadcastPermission;
		assertNotNull(permission);
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);
		assertEquals(PackageManager.PERMISSION_GRANTED, app.getPackageManager().checkPermission(permission, app.getPackageName()));
	}

	@Test
	public void phoneListenerSetsSignalLevel() {
		Robolectric.buildService(UpdateService.class).create();
		org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

		// A GSM reading, then a CDMA one. The service's listener turns each into the level kept in
		// the static mSignalStrength, 4 and 2 here.
		tm.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-89, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		assertEquals(4, UpdateService.mSignalStrength);

		tm.setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(-100, -10, -120, -10, 0), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr()));
		assertEquals(2, UpdateService.mSignalStrength);
	}

	@Test
	public void bootStartsServiceAndRearmsRefresh() {
		// the refresh choice "Off" (the first value the settings store) arms nothing
		android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The first configured refresh value is parsed as an interval. Booting with it schedules
		// no alarm.
		Globals.getMainPreferences(app).edit().putInt("refreshinterval", Integer.parseInt(app.getResources().getStringArray(R.array.refresh_interval_values)[0])).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());

		// With 60000 ms, boot starts UpdateService and schedules exactly one repeating alarm at
		// that interval.
		Globals.getMainPreferences(app).edit().putInt("refreshinterval", 60000).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(60000, alarms.get(0).getIntervalMs());
	}
}
