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

	public static void putSwipeAction(Context context, int slot, boolean edit) {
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

	/** Staging folder of a backup: the files createZip packs and unzip unpacks. */
	private static File backupDir() {
		File dir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/backup/");
		dir.mkdirs();
		return dir;
	}

	/** The backup archive, <ext>/widgetsoid.zip. */
	private static File backupZip() {
		return new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/widgetsoid.zip");
	}

	private static boolean backupCopyFile(File from, File to) {
		try {
			java.io.InputStream in = new java.io.FileInputStream(from);
			java.io.OutputStream out = new java.io.FileOutputStream(to);
			backupCopyStream(in, out);
			in.close();
			out.close();
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void backupCopyStream(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/** Writes every value of a preferences file into a file. */
	private static boolean backupExportPrefs(SharedPreferences prefs, File to) {
		try {
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(to));
			out.writeObject(new java.util.HashMap<String, Object>(prefs.getAll()));
			out.close();
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Replaces every value of a preferences file with those backupExportPrefs wrote. */
	@SuppressWarnings("unchecked")
	private static boolean backupRestorePrefs(SharedPreferences prefs, File from) {
		try {
			java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(from));
			java.util.Map<String, Object> values = (java.util.Map<String, Object>) in.readObject();
			in.close();
			SharedPreferences.Editor e = prefs.edit().clear();
			for (java.util.Map.Entry<String, Object> v : values.entrySet()) {
				Object o = v.getValue();
				if (o instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) o);
				else if (o instanceof Integer) e.putInt(v.getKey(), (Integer) o);
				else if (o instanceof Long) e.putLong(v.getKey(), (Long) o);
				else if (o instanceof Float) e.putFloat(v.getKey(), (Float) o);
				else if (o instanceof String) e.putString(v.getKey(), (String) o);
				else if (o instanceof java.util.Set) e.putStringSet(v.getKey(), (java.util.Set<String>) o);
			}
			return e.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies the notification database ("database") into the backup folder. */
	public static boolean copyDB(Context context) {
		// opening it once creates it when no notification was ever made
		new DataBaseHelper(context).close();
		return backupCopyFile(context.getDatabasePath("database"), new File(backupDir(), "database"));
	}

	/** Exports the main preferences into the backup folder. */
	public static boolean exportGP(Context context) {
		return backupExportPrefs(getMainPreferences(context), new File(backupDir(), "main_prefs"));
	}

	/** Exports every widget_prefs_ and notif_prefs_ file into the backup folder's "prefs". */
	public static boolean exportNotifP(Context context) {
		File dir = new File(backupDir(), "prefs");
		dir.mkdirs();
		for (File f : dir.listFiles())
			f.delete();
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (files == null)
			return true;
		for (File f : files) {
			String name = f.getName().replace(".xml", "");
			if (name.startsWith("widget_prefs_") || name.startsWith("notif_prefs_"))
				if (!backupExportPrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE), new File(dir, name)))
					return false;
		}
		return true;
	}

	/** Packs the backup folder into <ext>/widgetsoid.zip. */
	public static boolean createZip() {
		File root = backupDir();
		try {
			java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(backupZip()));
			File[] files = { new File(root, "database"), new File(root, "main_prefs") };
			for (File f : files)
				backupAddToZip(zip, f, f.getName());
			File[] prefs = new File(root, "prefs").listFiles();
			if (prefs != null)
				for (File f : prefs)
					backupAddToZip(zip, f, "prefs/" + f.getName());
			zip.close();
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void backupAddToZip(java.util.zip.ZipOutputStream zip, File f, String name) throws java.io.IOException {
		zip.putNextEntry(new java.util.zip.ZipEntry(name));
		java.io.InputStream in = new java.io.FileInputStream(f);
		backupCopyStream(in, zip);
		in.close();
		zip.closeEntry();
	}

	/** Unpacks <ext>/widgetsoid.zip into an emptied backup folder. */
	public static boolean unzip() {
		File root = backupDir();
		File prefs = new File(root, "prefs");
		prefs.mkdirs();
		for (File f : prefs.listFiles())
			f.delete();
		try {
			java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(backupZip()));
			java.util.zip.ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File to = new File(root, entry.getName());
				java.io.OutputStream out = new java.io.FileOutputStream(to);
				backupCopyStream(zip, out);
				out.close();
			}
			zip.close();
			return true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Puts the backed-up database in place of the current one. */
	public static boolean restoreDB(Context context) {
		File from = new File(backupDir(), "database");
		if (!from.exists())
			return false;
		context.deleteDatabase("database");
		File to = context.getDatabasePath("database");
		to.getParentFile().mkdirs();
		return backupCopyFile(from, to);
	}

	/** Restores the main preferences from the backup folder. */
	public static boolean restoreGP(Context context) {
		return backupRestorePrefs(getMainPreferences(context), new File(backupDir(), "main_prefs"));
	}

	/** Restores each widget and notification preferences file from the backup folder. */
	public static boolean restoreNotifP(Context context) {
		File[] files = new File(backupDir(), "prefs").listFiles();
		if (files == null)
			return false;
		for (File f : files)
			if (!backupRestorePrefs(context.getSharedPreferences(f.getName(), Context.MODE_PRIVATE), f))
				return false;
		return true;
	}
}
