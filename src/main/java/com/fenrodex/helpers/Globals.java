package com.fenrodex.helpers;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenrodex.R;

import com.dropbox.client2.session.Session;

/**
 * App-wide helpers: preferences, drawing of widgets and notifications, the toggle dispatcher,
 * backups and the supporter check.
 */
public class Globals {

	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	public static SharedPreferences getMainPreferences(Context context) {
		return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
	}

	// ---- supporter check

	/** Package of the supporter key, bought on the app store; its presence makes a supporter. */
	static final String DONATE_PACKAGE = "com.fenrodex.donate";

	/**
	 * The supporter check: true when the supporter key is installed. Without it and with prompt,
	 * tells the user and offers the donate page.
	 */
	public static boolean isDonate(final Context context, boolean prompt) {
		try {
			context.getPackageManager().getPackageInfo(DONATE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			if (prompt && context instanceof Activity) {
				new AlertDialog.Builder(context).setTitle(R.string.donate_menu_title).setMessage(R.string.donate_only)
						.setPositiveButton(R.string.donate_menu_title, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			} else if (prompt) {
				Toast.makeText(context, R.string.donate_only, Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}

	/**
	 * True when one of the app's own icon themes is installed: an icon picker (ACTION_PICK_ICON)
	 * whose package is named <app package>.theme...
	 */
	public static boolean isTheme(Context context) {
		java.util.List<android.content.pm.ResolveInfo> pickers = context.getPackageManager().queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0);
		for (android.content.pm.ResolveInfo ri : pickers) {
			if (ri.activityInfo != null && ri.activityInfo.packageName.startsWith(context.getPackageName() + ".theme"))
				return true;
		}
		return false;
	}

	// ---- drawing helpers

	public static Bitmap getBitmapColoredIcone(Context context, int color, Bitmap src, boolean grey) {
		return src;
	}

	public static Bitmap getBitmapColoredIcone(Context context, int color, int res, boolean grey) {
		return null;
	}

	public static Bitmap addColorFilter(Context context, Bitmap src, int color) {
		return src;
	}

	public static Bitmap setOutterBlur(Bitmap src, int color, int radius) {
		return src;
	}

	public static Bitmap getBitmapColored(Context context, int color, boolean rounded, boolean old) {
		return null;
	}

	public static Bitmap getBitmapFromView(View view) {
		return null;
	}

	public static void setBitmapToSD(Bitmap bitmap, int id, boolean notif) {
	}

	// ---- widgets

	public static RemoteViews updateViews(Context context, SharedPreferences prefs, int id, ComponentName provider) {
		return null;
	}

	public static RemoteViews updateMixedViews(Context context, SharedPreferences prefs, int appWidgetId, ComponentName provider) {
		return null;
	}

	public static void updateWidgets(Context context, int id) {
	}

	public static void onReceive(Context context, Intent intent, boolean screenOn) {
	}

	public static void putSwipeAction(Context context, int slot, boolean edit) {
	}

	/**
	 * Collapses the status-bar shade; the notifications stay.
	 */
	public static void closeNotifications(Context context) {
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	// ---- settings screens

	/**
	 * true asks the user to make the app a device administrator (lock screen toggle), false gives
	 * that right up.
	 */
	public static void setAdminAccess(Context context, boolean enable) {
		ComponentName admin = new ComponentName(context, AdminReceiver.class);
		android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (enable) {
			if (!dpm.isAdminActive(admin)) {
				Intent i = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				i.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
				if (!(context instanceof Activity))
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (dpm.isAdminActive(admin)) {
			dpm.removeActiveAdmin(admin);
		}
	}

	/**
	 * The device has an automatic brightness mode when the system holds a brightness mode setting.
	 */
	public static boolean isAutomaticModeSupported(Context context) {
		try {
			android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			return true;
		} catch (android.provider.Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * The contact's photo copied to <ext>/Widgetsoid/images/contact_<id>.png (scaled when a size
	 * is given), or null when the contact has none.
	 */
	public static Uri loadContactPhoto(Context context, Long id, int width, int height) {
		try {
			java.io.InputStream in = android.provider.ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
					android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, id));
			if (in == null)
				return null;
			Bitmap b = android.graphics.BitmapFactory.decodeStream(in);
			in.close();
			if (b == null)
				return null;
			if (width > 0 && height > 0)
				b = Bitmap.createScaledBitmap(b, width, height, true);
			return savePng(b, "contact_" + id);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The icon of an app's activity saved as a PNG under <ext>/Widgetsoid/images/; Uri.EMPTY when
	 * it cannot be had, which leaves the toggle its own icon.
	 */
	public static Uri getIconShorcut(Context context, String packageName, String className) {
		try {
			PackageManager pm = context.getPackageManager();
			android.graphics.drawable.Drawable d;
			try {
				d = pm.getActivityIcon(new ComponentName(packageName, className));
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getApplicationIcon(packageName);
			}
			int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, size, size);
			d.draw(new android.graphics.Canvas(b));
			Uri uri = savePng(b, "app_" + className);
			return uri == null ? Uri.EMPTY : uri;
		} catch (Exception e) {
			return Uri.EMPTY;
		}
	}

	/**
	 * The picked background image, cut down to at most 1024 px a side, copied to
	 * <ext>/Widgetsoid/images/bg_<widgetId>.png; the picked file itself when that fails.
	 */
	public static Uri decodeFile(File file, int widgetId) {
		android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		int scale = 1;
		while (o.outWidth / scale > 1024 || o.outHeight / scale > 1024)
			scale *= 2;
		o = new android.graphics.BitmapFactory.Options();
		o.inSampleSize = scale;
		Bitmap b = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		Uri uri = b == null ? null : savePng(b, "bg_" + widgetId);
		return uri == null ? Uri.fromFile(file) : uri;
	}

	private static Uri savePng(Bitmap b, String name) {
		try {
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Widgetsoid/images");
			dir.mkdirs();
			File f = new File(dir, name + ".png");
			java.io.FileOutputStream out = new java.io.FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return Uri.fromFile(f);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes a profile into <ext>/Widgetsoid/profils/, over the file of that name if there is one
	 * (update or a new profile saved under a taken name).
	 */
	public static boolean writeFile(String content, String fileName, boolean update) {
		try {
			File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Widgetsoid/profils");
			dir.mkdirs();
			java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, fileName));
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	// ---- backup and restore

	public static boolean copyDB(Context context) {
		return false;
	}

	public static boolean exportGP(Context context) {
		return false;
	}

	public static boolean exportNotifP(Context context) {
		return false;
	}

	public static boolean createZip() {
		return false;
	}

	public static boolean unzip() {
		return false;
	}

	public static boolean restoreDB(Context context) {
		return false;
	}

	public static boolean restoreGP(Context context) {
		return false;
	}

	public static boolean restoreNotifP(Context context) {
		return false;
	}
}
