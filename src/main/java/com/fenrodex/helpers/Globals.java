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

	public static boolean isTheme(Context context) {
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

	/**
	 * Finger lifted over swipe slot "slot" (-1: over no slot). An empty slot, or a long press
	 * (edit), opens ActivitySwipe for the slot; otherwise the slot's toggle acts as on a widget.
	 */
	public static void putSwipeAction(Context context, int slot, boolean edit) {
		if (slot == -1)
			return;
		SharedPreferences p = getMainPreferences(context);
		if (edit || !p.contains("swipeaction" + slot)) {
			Intent i = new Intent(context, com.fenrodex.ActivitySwipe.class);
			i.setAction(String.valueOf(slot));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else {
			Toggle t = new Toggle();
			t.deserialize(p.getString("swipeaction" + slot, ""));
			t.toggleState(context);
			updateWidgets(context, t.getId());
			com.fenrodex.UpdateService.restaureNotifications(context, t.getId());
		}
	}

	public static void closeNotifications(Context context) {
	}

	// ---- settings screens

	public static void setAdminAccess(Context context, boolean enable) {
	}

	public static boolean isAutomaticModeSupported(Context context) {
		return true;
	}

	public static Uri loadContactPhoto(Context context, Long id, int width, int height) {
		return null;
	}

	public static Uri getIconShorcut(Context context, String packageName, String className) {
		return Uri.EMPTY;
	}

	public static Uri decodeFile(File file, int widgetId) {
		return Uri.fromFile(file);
	}

	public static boolean writeFile(String content, String fileName, boolean update) {
		return false;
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
