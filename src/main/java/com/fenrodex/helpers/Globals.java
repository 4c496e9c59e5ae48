/*
 * Static helpers with no state of their own beyond files and preferences. Toggle taps and system
 * broadcasts arrive in onReceive, which runs a Toggle and calls updateWidgets. updateViews and
 * updateMixedViews build the RemoteViews of a widget or notification from its preferences file,
 * styling each Toggle from it. Drawing helpers turn icons and colours into bitmaps, and savePng
 * writes pictures under the external Widgetsoid/images folder. A backup takes two steps: copyDB,
 * exportGP and exportNotifP fill the Widgetsoid/backup staging folder, then createZip packs it; a
 * restore runs unzip first, then restoreDB, restoreGP and restoreNotifP on what it unpacked.
 */
package com.fenrodex.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrodex.ActivitySwipe;
import com.fenrodex.R;
import com.fenrodex.SettingMixedWidgetActivity;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.UpdateService;
import com.fenrodex.widgets.MixedProviderLarge;
import com.fenrodex.widgets.MixedProviderMedium;
import com.fenrodex.widgets.MixedProviderSmall;
import com.fenrodex.widgets.SwitcherProvider;
import com.fenrodex.widgets.SwitcherProviderLarge;
import com.fenrodex.widgets.SwitcherProviderMedium;
import com.fenrodex.widgets.SwitcherProviderSmall;
import com.fenrodex.widgets.SwitcherProviderV;
import com.fenrodex.widgets.SwitcherProviderVLarge;
import com.fenrodex.widgets.SwitcherProviderVMedium;
import com.fenrodex.widgets.SwitcherProviderVXLarge;
import com.fenrodex.widgets.SwitcherProviderXLarge;

import com.dropbox.client2.session.Session;

/**
 * App-wide helpers: preferences, drawing of widgets and notifications, the toggle dispatcher,
 * backups and the supporter check.
 */
public class Globals {

	/**
	 * Access type given to the Dropbox session: the app's own folder rather than the whole
	 * account.
	 */
	public static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	public static SharedPreferences getMainPreferences(Context context) {
		// A private file named "main_prefs"; exportGP and restoreGP use the same name for the
		// backup file.
		return context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
	}

	// ---- supporter check

	/** Package of the supporter key, bought on the app store; its presence makes a supporter. */
	public static final String DONATE_PACKAGE = "com.fenrodex.donate";

	/**
	 * The supporter check: true when the supporter key is installed. Without it and with prompt,
	 * tells the user and offers the donate page.
	 */
	public static boolean isDonate(final Context context, boolean prompt) {
		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// return means the key is installed.
		try {
			context.getPackageManager().getPackageInfo(DONATE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// A dialog needs an activity window, so any other context gets a toast instead.
			if (prompt && context instanceof Activity) {
				new AlertDialog.Builder(context).setTitle(R.string.donate_menu_title).setMessage(R.string.donate_only)
						.setPositiveButton(R.string.donate_menu_title, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DONATE_PACKAGE)));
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
		// Every app answering the icon-pick intent is listed. Only those whose package starts with
		// this app's package plus ".theme" count: for com.fenrodex, a picker in
		// com.fenrodex.theme.blue matches.
		List<ResolveInfo> pickers = context.getPackageManager().queryIntentActivities(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 0);
		for (ResolveInfo ri : pickers) {
			if (ri.activityInfo != null && ri.activityInfo.packageName.startsWith(context.getPackageName() + ".theme"))
				return true;
		}
		return false;
	}

	// ---- drawing helpers

	/**
	 * The icon's shape filled with color; grey dims it (a toggle that is off or between states).
	 */
	public static Bitmap getBitmapColoredIcone(Context context, int color, Bitmap src, boolean grey) {
		// A new bitmap of the same size is drawn, so the source stays untouched.
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_IN keeps only the source's alpha and paints color through it: every opaque pixel
		// becomes color, and transparent ones stay transparent.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		// An alpha of 90 out of 255 draws the icon at about 35 % opacity.
		if (grey)
			paint.setAlpha(90);
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		return result;
	}

	public static Bitmap getBitmapColoredIcone(Context context, int color, int res, boolean grey) {
		return getBitmapColoredIcone(context, color, BitmapFactory.decodeResource(context.getResources(), res), grey);
	}

	/**
	 * Lays color over the image where it is drawn; a transparent color leaves it as it is.
	 */
	public static Bitmap addColorFilter(Context context, Bitmap src, int color) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// SRC_ATOP paints color only where the image already has alpha. A colour with alpha 0 adds
		// nothing, so the result matches the source.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		new Canvas(result).drawBitmap(src, 0, 0, paint);
		return result;
	}

	/**
	 * A glow of color, radius pixels wide, around the image's shape; the image grows by radius on
	 * each side.
	 */
	public static Bitmap setOutterBlur(Bitmap src, int color, int radius) {
		// Worked size: a 48 x 48 icon with radius 4 becomes 56 x 56, leaving room for the glow on
		// every side.
		Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * radius, src.getHeight() + 2 * radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint blur = new Paint();
		blur.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
		int[] offset = new int[2];
		// extractAlpha with the OUTER blur returns only the halo outside the shape. offset
		// receives where the halo starts relative to the source's corner, negative when the halo
		// reaches beyond it.
		Bitmap glow = src.extractAlpha(blur, offset);
		Paint paint = new Paint();
		paint.setColor(color);
		if (glow != null)
			canvas.drawBitmap(glow, radius + offset[0], radius + offset[1], paint);
		canvas.drawBitmap(src, radius, radius, null);
		return result;
	}

	/**
	 * A plain background of color, with rounded corners when rounded. old (before Android 2.2)
	 * gets a small bitmap, which those versions stretch as well.
	 */
	public static Bitmap getBitmapColored(Context context, int color, boolean rounded, boolean old) {
		// The corner radius is an eighth of the side: 16 px on the 128 px bitmap, 4 px on the 32
		// px one.
		int size = old ? 32 : 128;
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		new Canvas(result).drawRoundRect(new RectF(0, 0, size, size), rounded ? size / 8 : 0, rounded ? size / 8 : 0, paint);
		return result;
	}

	/**
	 * What a laid-out view shows, as a bitmap; null while it has no size.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// A view not yet measured has a width or height of 0, and Bitmap.createBitmap refuses a
		// zero size, hence the early null.
		if (view.getWidth() <= 0 || view.getHeight() <= 0)
			return null;
		Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(result));
		return result;
	}

	/**
	 * Saves the preview of widget id (b<id>_preview.png) or notification id (n<id>_preview.png)
	 * where the providers' onDeleted and the lists look for it.
	 */
	public static void setBitmapToSD(Bitmap bitmap, int id, boolean notif) {
		// With a null bitmap nothing is written, so a failed getBitmapFromView leaves any earlier
		// preview file in place.
		if (bitmap != null)
			savePng(bitmap, (notif ? "n" : "b") + id + "_preview");
	}


	// ---- widgets

	/**
	 * The background (bg_widget, bg_color, alpha, img_bg) and the modify button (ismodif,
	 * modificon) of a widget, or of notification id with provider null; the button opens
	 * settings for it.
	 */
	private static void setBackground(Context context, SharedPreferences prefs, RemoteViews views, int id, ComponentName provider, Class<?> settings) {
		int background = prefs.getInt("bg_widget", 0);
		int backgroundColor = prefs.getInt("bg_color", Color.parseColor("#33B5E5"));
		// The alpha pref counts tenths of transparency. The default 3 gives 255 - 3*10*255/100 =
		// 255 - 76 = 179, and 10 gives 0, fully clear; integer division rounds down.
		int alpha = 255 - (prefs.getInt("alpha", 3) * 10 * 255 / 100);
		views.setInt(R.id.image_background, "setAlpha", alpha);
		// Both background images get the same alpha, so the choice of background never changes the
		// transparency.
		views.setInt(R.id.image_background2, "setAlpha", alpha);
		// A notification has a plain colour behind it instead of the two widget backgrounds
		if (provider == null && background < 2) {
			// Notification values 0 and 1 become a plain dark grey or white colour bitmap, drawn
			// as background 3.
			backgroundColor = background == 1 ? Color.WHITE : Color.DKGRAY;
			background = 3;
		}
		// Value 0 leaves the layout's own first image, values 1 and 2 replace it, and values 3 and
		// 4 hide it and show image_background2 instead.
		if (background == 2) {
			views.setImageViewResource(R.id.image_background, R.drawable.blank);
		} else if (background == 1) {
			views.setImageViewResource(R.id.image_background, R.drawable.appwidget_bg_white_100);
		} else if (background == 3 || background == 4) {
			views.setViewVisibility(R.id.image_background, View.GONE);
			views.setViewVisibility(R.id.image_background2, View.VISIBLE);
			Bitmap bitmap = null;
			if (background == 3) {
				bitmap = getBitmapColored(context, backgroundColor, false, Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO);
			} else {
				try {
					// img_bg holds a URI string. A missing or unreadable image is caught, and
					// image_background2 gets no new bitmap.
					bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(prefs.getString("img_bg", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null)
				views.setImageViewBitmap(R.id.image_background2, bitmap);
		}

		if (prefs.getBoolean("ismodif", false)) {
			views.setViewVisibility(R.id.modify_widget_button, View.VISIBLE);
			// With modificon off, the button stays tappable but shows a blank image.
			if (!prefs.getBoolean("modificon", true))
				views.setImageViewResource(R.id.modify_widget_button, R.drawable.blank_big);
			Intent widgetsettings = new Intent(context, settings);
			widgetsettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			widgetsettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Extras are not compared when PendingIntents are matched, so the intent's own URI,
			// which includes the widget id, is set as data. This gives each id its own
			// PendingIntent; otherwise, with request code 0 and no flags, every button would get
			// back the first one's extras.
			widgetsettings.setData(Uri.parse(widgetsettings.toUri(Intent.URI_INTENT_SCHEME)));
			if (provider == null)
				widgetsettings.putExtra("notifmode", true);
			views.setOnClickPendingIntent(R.id.modify_widget_button, PendingIntent.getActivity(context, 0, widgetsettings, 0));
		}
	}

	/**
	 * The views of switcher widget id from its prefs (widget_prefs_<id>), or, with provider null,
	 * the content of notification id (notif_prefs_<id>). Drawn as WidgetSettingsFragment's preview
	 * draws it. null for a widget not (or no longer) saved: it keeps what it shows.
	 */
	public static RemoteViews updateViews(Context context, SharedPreferences prefs, int id, ComponentName provider) {
		// Only widgets need "saved"; a notification (provider null) is always built.
		if (provider != null && !prefs.getBoolean("saved", false))
			return null;

		// Without an isvertical pref, the orientation follows the provider class: a class name
		// containing ProviderV, such as SwitcherProviderVLarge, means vertical.
		boolean isvertical = prefs.getBoolean("isvertical", provider != null && provider.getClassName().contains("ProviderV"));
		boolean tworow = prefs.getBoolean("tworow", false);
		boolean separateur = prefs.getBoolean("hassep", true);
		// nbfirstrow is how many toggles the first row holds when tworow is on; the default is 5.
		int limit = prefs.getInt("nbfirstrow", 5);
		RemoteViews views = new RemoteViews(context.getPackageName(), isvertical ? R.layout.widget_layout_v : R.layout.widget_layout);

		setBackground(context, prefs, views, id, provider, SettingWidgetActivity.class);

		boolean hideIcons = prefs.getBoolean("hideicons", false);
		boolean hideLabels = !prefs.getBoolean("showlabel", false);
		boolean roundcorner = prefs.getBoolean("round_corner", true);
		boolean highlight = prefs.getBoolean("iconhight", false);
		boolean singleline = prefs.getBoolean("linelabel", false);
		boolean addFilter = prefs.getBoolean("color_filter", false);
		boolean defaultState = prefs.getBoolean("defstate", true);
		int color_bottom = prefs.getInt("color_bottomval", Color.parseColor("#33B5E5"));
		int ccolor_icon = prefs.getInt("icon_colorval", Color.parseColor("#33B5E5"));
		int color_label = prefs.getInt("label_color", Color.WHITE);
		int color_icon = prefs.getInt("icon_color", 0);
		int color_blur = prefs.getInt("outterblur", Color.parseColor("#33B5E5"));
		int blur_mode = prefs.getInt("outterblurmode", 0);
		int type_ind = prefs.getInt("typeIndicator", 4);
		int color_ind = prefs.getInt("indic_color", 7);
		// Indicator colour 9 forces square corners, whatever round_corner says.
		if (color_ind == 9)
			roundcorner = false;

		// a home screen re-applies these views over the ones it shows: empty the rows first
		views.removeAllViews(R.id.cbtn);
		views.removeAllViews(R.id.cbtn2);
		// cbtn2 is shown only with tworow, so a one-row widget never shows an empty second row.
		views.setViewVisibility(R.id.cbtn2, tworow ? View.VISIBLE : View.GONE);
		views.setViewVisibility(R.id.toggle_sep, isvertical && separateur ? View.VISIBLE : View.GONE);

		int nb_toggles = prefs.getInt("nbtoggles", 0);
		for (int i = 0; i < nb_toggles; i++) {
			Toggle t = new Toggle();
			// Each toggle is a serialized string stored under bt_<id>_<index>, for example bt_12_0
			// for the first toggle of widget 12.
			t.deserialize(prefs.getString("bt_" + id + "_" + i, ""));
			t.setPosition(i);
			t.setWidget_id(id);
			// MyButtons.text is indexed by toggle id, so the label follows the toggle's id, not
			// its slot.
			t.setText(context.getString(MyButtons.text[t.getId()]));
			// Position trace with limit 5. On a horizontal two-row widget, toggle 0 gets 5, toggle
			// 5 gets 0 and the rest keep their index. On a vertical widget every toggle gets 5,
			// except toggle 4, which gets 0 when tworow is on.
			if ((tworow && i == 0) || isvertical)
				t.setPosition(limit);
			if (tworow && i == (limit - 1) && isvertical)
				t.setPosition(0);
			if (tworow && i == limit && !isvertical)
				t.setPosition(0);

			t.setBlur_mode(blur_mode);
			t.setBlur_color(color_blur);
			t.setSizeLabel(prefs.getInt("labelsize", -1));
			t.setDefaultstate(defaultState);
			t.setHighlight(highlight);
			t.setIcon_color(color_icon);
			t.setCustom_icon_color(ccolor_icon);
			t.setAddFilter(addFilter);
			t.setBottom_color(color_ind);
			t.setCustom_bottom_color(color_bottom);
			t.setSinglelinelabels(singleline);
			t.setLabel_color(color_label);
			t.setType_ind(type_ind);
			t.setRounded_corner(roundcorner);
			t.setHide_icons(hideIcons);
			t.setHide_labels(hideLabels);
			t.setIs_last(false);
			t.setIs_alone(false);
			// A lone toggle on a horizontal widget is marked alone and, by the next test, last as
			// well.
			if (1 == nb_toggles && !isvertical)
				t.setIs_alone(true);
			if (i == nb_toggles - 1)
				t.setIs_last(true);
			// On a single-row vertical widget, the last toggle is marked alone instead of last.
			if (i == nb_toggles - 1 && isvertical && !tworow) {
				t.setIs_last(false);
				t.setIs_alone(true);
			}

			// With two rows the first limit toggles go to cbtn and the rest to cbtn2; separators
			// only between toggles of a horizontal row.
			int row = (tworow && i >= limit) ? R.id.cbtn2 : R.id.cbtn;
			// Trace with limit 5 and 8 toggles: separators go before toggles 1 to 4 in cbtn and
			// before 6 and 7 in cbtn2, so neither row starts with one.
			if (separateur && !isvertical && (row == R.id.cbtn ? i > 0 : i > limit))
				views.addView(row, new RemoteViews(context.getPackageName(), R.layout.separation_view));
			views.addView(row, t.getRemoteView(context));
		}
		return views;
	}

	/**
	 * The views of mixed widget appWidgetId: a clock between its first two toggles (left, right),
	 * drawn by Toggle.getMixedView into the layout and then carried into the RemoteViews. A
	 * clock toggle (53) in the prefs sets the clock's look.
	 */
	public static RemoteViews updateMixedViews(Context context, SharedPreferences prefs, int appWidgetId, ComponentName provider) {
		if (!prefs.getBoolean("saved", false))
			return null;

		// The real layout is inflated so Toggle.getMixedView can set ordinary views. RemoteViews
		// cannot be read back, so the loop further down copies each result across.
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.widget_mixed, null);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_mixed);
		setBackground(context, prefs, views, appWidgetId, provider, SettingMixedWidgetActivity.class);
		int color_label = prefs.getInt("label_color", Color.WHITE);
		Toggle clock = new Toggle();
		// The default is a clock with a label, used when the prefs hold no toggle 53.
		clock.setId(53);
		clock.setShowlabel(true);
		clock.setLabel_color(color_label);

		int position = 0;
		// Only the first two non-clock toggles are drawn, into left and right; any further ones
		// are skipped.
		for (int i = 0; i < prefs.getInt("nbtoggles", 0); i++) {
			Toggle t = new Toggle();
			t.deserialize(prefs.getString("bt_" + appWidgetId + "_" + i, ""));
			if (t.getId() == 53) {
				clock = t;
			} else if (position < 2) {
				t.setPosition(position);
				t.setWidget_id(appWidgetId);
				t.setText(context.getString(MyButtons.text[t.getId()]));
				t.setLabel_color(color_label);
				if (prefs.getBoolean("showlabel", false))
					t.setShowlabel(true);
				t.getMixedView(context, layout);
				views.setOnClickPendingIntent(position == 0 ? R.id.left : R.id.right, getMixedIntent(context, t));
				position++;
			}
		}
		// Drawn after the loop, so a saved clock toggle replaces the default wherever it sits in
		// the list.
		clock.getMixedView(context, layout);

		// Only the views listed here reach the widget; a view that getMixedView fills must also be
		// listed to appear.
		for (int viewId : new int[] { R.id.left, R.id.right, R.id.heure, R.id.am_pm, R.id.date, R.id.image_left, R.id.text_left, R.id.image_right, R.id.text_right }) {
			View v = layout.findViewById(viewId);
			views.setViewVisibility(viewId, v.getVisibility());
			if (v instanceof TextView) {
				views.setTextViewText(viewId, ((TextView) v).getText());
				views.setTextColor(viewId, ((TextView) v).getCurrentTextColor());
				// getTextSize returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
				// scaling it a second time.
				views.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize());
			} else if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
				views.setImageViewBitmap(viewId, ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
			}
		}
		return views;
	}

	/**
	 * The tap of a mixed widget's toggle: the broadcast Toggle.getRemoteView makes for a switcher.
	 */
	private static PendingIntent getMixedIntent(Context context, Toggle t) {
		Intent launchIntent = new Intent();
		// A random suffix makes each action unique. PendingIntent.getBroadcast with request code 0
		// and flags 0 then creates a new PendingIntent instead of returning an earlier one with
		// stale extras, which are not compared.
		launchIntent.setAction(t.getId() + "" + Math.random());
		launchIntent.setClass(context, MyBroadCastReceiver.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		launchIntent.putExtra("infos1", t.getInfos1());
		launchIntent.putExtra("infos2", t.getInfos2());
		launchIntent.putExtra("openactivity", t.isOpenactivity());
		// onReceive parses the toggle id back from this data string.
		launchIntent.setData(Uri.parse(t.getId() + ""));
		return PendingIntent.getBroadcast(context, 0, launchIntent, 0);
	}

	/**
	 * Redraws the placed widgets of every provider that show toggle id (-1: all of them) and the
	 * notifications that show it.
	 */
	public static void updateWidgets(Context context, int id) {
		// The id, including -1, is passed unchanged to every provider and then to
		// restaureNotifications.
		SwitcherProviderSmall.updateWidget(context, id);
		SwitcherProvider.updateWidget(context, id);
		SwitcherProviderMedium.updateWidget(context, id);
		SwitcherProviderLarge.updateWidget(context, id);
		SwitcherProviderXLarge.updateWidget(context, id);
		SwitcherProviderV.updateWidget(context, id);
		SwitcherProviderVMedium.updateWidget(context, id);
		SwitcherProviderVLarge.updateWidget(context, id);
		SwitcherProviderVXLarge.updateWidget(context, id);
		MixedProviderSmall.updateWidget(context, id);
		MixedProviderMedium.updateWidget(context, id);
		MixedProviderLarge.updateWidget(context, id);
		UpdateService.restaureNotifications(context, id);
	}

	/**
	 * Every broadcast the providers, MyBroadCastReceiver and UpdateService get ends here. A toggle
	 * tap (category ALTERNATIVE, data = toggle id, the toggle's settings in extras) does the
	 * toggle's action and redraws it; the refresh alarm, the clock, the battery, the network, the
	 * screen coming on and UpdateService having flipped auto lock or FM redraw the toggles they
	 * concern. Nothing is drawn with the screen off. With haptic feedback (main pref "vibrate")
	 * on, a tap vibrates briefly.
	 */
	public static void onReceive(Context context, Intent intent, boolean screenOn) {
		if (!screenOn)
			return;
		String action = intent.getAction();
		// A tap is told apart from system broadcasts by the ALTERNATIVE category together with
		// data, both of which getMixedIntent sets.
		if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE) && intent.getData() != null) {
			Toggle t = new Toggle();
			// The data is the toggle id in decimal, such as "7". Extras a sender leaves out read
			// as 0 or false, as with the three extras getMixedIntent sends.
			t.setId(Integer.parseInt(intent.getData().toString()));
			t.setInfos1(intent.getStringExtra("infos1"));
			t.setInfos2(intent.getStringExtra("infos2"));
			t.setContact_mode(intent.getIntExtra("mode", 0));
			t.setContact_id(intent.getLongExtra("contact_id", 0));
			t.setRebootmode(intent.getIntExtra("rebootmode", 0));
			t.setBrightmode(intent.getIntExtra("brightmode", 0));
			t.setScreenmode(intent.getIntExtra("screenmode", 0));
			t.setLevel1(intent.getIntExtra("level1", 0));
			t.setLevel2(intent.getIntExtra("level2", 0));
			t.setLevel3(intent.getIntExtra("level3", 0));
			t.setNblevel(intent.getIntExtra("nblevel", 0));
			t.setLuminosite(intent.getBooleanExtra("luminosite", false));
			t.setPopuplum(intent.getBooleanExtra("popuplum", false));
			t.setSoundmode(intent.getIntExtra("soundmode", 0));
			t.setOpenactivity(intent.getBooleanExtra("openactivity", false));
			if (getMainPreferences(context).getBoolean("vibrate", false))
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
			t.toggleState(context);
			// Only the widgets and notifications showing this toggle id are redrawn.
			updateWidgets(context, t.getId());
			// the notification's popup (ActivityWidgetNotif) redraws itself on this
			context.sendBroadcast(new Intent("updatenotif"));
		} else if ("com.widgetsoid.update".equals(action)) {
			for (int id : new int[] { 32, 33, 34, 35, 51, 52, 54 })
				updateWidgets(context, id);
		} else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
			// Toggle 53 is the clock; ACTION_TIME_TICK arrives once a minute.
			updateWidgets(context, 53);
			// the mixed widgets' clock
			MixedProviderSmall.updateWidget(context, -1);
			MixedProviderMedium.updateWidget(context, -1);
			MixedProviderLarge.updateWidget(context, -1);
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action) || Intent.ACTION_POWER_CONNECTED.equals(action)
				|| Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
			updateWidgets(context, 27);
			updateWidgets(context, 32);
		} else if ("action_network_change".equals(action)) {
			for (int id : new int[] { 50, 5, 7, 25, 65 })
				updateWidgets(context, id);
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Everything is redrawn, since broadcasts that arrived with the screen off were
			// dropped at the top.
			updateWidgets(context, -1);
		} else if ("autolock".equals(action) || "com.widgetsoid.fmarchos".equals(action)) {
			updateWidgets(context, "autolock".equals(action) ? 12 : 46);
		}
	}

	/**
	 * Finger lifted over swipe slot "slot" (-1: over no slot). An empty slot, or a long press
	 * (edit), opens ActivitySwipe for the slot; otherwise the slot's toggle acts as on a widget.
	 */
	public static void putSwipeAction(Context context, int slot, boolean edit) {
		if (slot == -1)
			return;
		SharedPreferences p = getMainPreferences(context);
		// contains, not the stored value, decides whether a slot is set.
		if (edit || !p.contains("swipeaction" + slot)) {
			Intent i = new Intent(context, ActivitySwipe.class);
			i.setAction(String.valueOf(slot));
			// NEW_TASK lets a context that is not an Activity start the activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		else {
			Toggle t = new Toggle();
			t.deserialize(p.getString("swipeaction" + slot, ""));
			// The stored toggle carries all its settings, unlike a tap's intent, so it runs as
			// deserialized.
			t.toggleState(context);
			updateWidgets(context, t.getId());
			context.sendBroadcast(new Intent("updatenotif"));
		}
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
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (enable) {
			// The request is made only when the app is not yet an administrator. The system screen
			// lets the user accept or refuse, so the right is not held when startActivity returns.
			if (!dpm.isAdminActive(admin)) {
				Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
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
			Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			return true;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	/**
	 * The contact's photo copied to <ext>/Widgetsoid/images/contact_<id>.png (scaled when a size
	 * is given), or null when the contact has none.
	 */
	public static Uri loadContactPhoto(Context context, Long id, int width, int height) {
		try {
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
			// A null stream means the contact has no photo; nothing is decoded or saved.
			if (in == null)
				return null;
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			if (b == null)
				return null;
			// A size of 0 or less on either side keeps the photo's own size.
			if (width > 0 && height > 0)
				b = Bitmap.createScaledBitmap(b, width, height, true);
			// The file name depends only on the contact id, so a new copy overwrites the old one.
			return savePng(b, "contact_" + id);
		} catch (Exception e) {
			// Any failure, including unavailable external storage, ends as null.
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
			Drawable d;
			try {
				// An activity that no longer exists falls back to its application's icon. If the
				// package is gone too, the outer catch returns Uri.EMPTY.
				d = pm.getActivityIcon(new ComponentName(packageName, className));
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getApplicationIcon(packageName);
			}
			// The icon is drawn at the system's app icon size, whatever the drawable's own size.
			int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, size, size);
			d.draw(new Canvas(b));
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
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size, into outWidth and outHeight, without allocating
		// pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		int scale = 1;
		// Halving until both sides fit: a 3000 x 2000 picture goes from scale 1 to 2 (1500 x 1000,
		// still too wide) to 4 (750 x 500), so it loads at a quarter size.
		while (o.outWidth / scale > 1024 || o.outHeight / scale > 1024)
			scale *= 2;
		// A fresh Options object, since inJustDecodeBounds must be off for the real decode.
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
		Uri uri = b == null ? null : savePng(b, "bg_" + widgetId);
		// Falls back to the picked file when decoding or saving fails.
		return uri == null ? Uri.fromFile(file) : uri;
	}

	private static Uri savePng(Bitmap b, String name) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "Widgetsoid/images");
			// mkdirs does nothing when the folder already exists, so calling it every time costs
			// nothing.
			dir.mkdirs();
			File f = new File(dir, name + ".png");
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return Uri.fromFile(f);
		} catch (Exception e) {
			// null tells the callers the image was not saved: getIconShorcut turns it into
			// Uri.EMPTY, and decodeFile into the picked file.
			return null;
		}
	}

	/**
	 * Writes a profile into <ext>/Widgetsoid/profils/, over the file of that name if there is one
	 * (update or a new profile saved under a taken name).
	 */
	public static boolean writeFile(String content, String fileName, boolean update) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "Widgetsoid/profils");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			// Written as UTF-8, replacing any earlier content of that file.
			out.write(content.getBytes("UTF-8"));
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// ---- backup and restore

	/** Staging folder of a backup: the files createZip packs and unzip unpacks. */
	private static File backupDir() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Widgetsoid/backup/");
		dir.mkdirs();
		return dir;
	}

	/** The backup archive, <ext>/widgetsoid.zip. */
	private static File backupZip() {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/widgetsoid.zip");
	}

	private static boolean backupCopyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			backupCopyStream(in, out);
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void backupCopyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream. In a ZipInputStream that is the end of the
		// current entry, which is what lets unzip copy one entry at a time.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}

	/** Writes every value of a preferences file into a file. */
	private static boolean backupExportPrefs(SharedPreferences prefs, File to) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(to));
			// Copied into a HashMap because ObjectOutputStream needs a Serializable object, and
			// the map getAll returns is not promised to be one.
			out.writeObject(new HashMap<String, Object>(prefs.getAll()));
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Replaces every value of a preferences file with those backupExportPrefs wrote. */
	@SuppressWarnings("unchecked")
	private static boolean backupRestorePrefs(SharedPreferences prefs, File from) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(from));
			// Anything but the map backupExportPrefs wrote fails the cast or the read and ends as
			// false.
			Map<String, Object> values = (Map<String, Object>) in.readObject();
			in.close();
			// clear() comes first, so keys absent from the backup are removed on commit rather
			// than kept.
			SharedPreferences.Editor e = prefs.edit().clear();
			for (Map.Entry<String, Object> v : values.entrySet()) {
				Object o = v.getValue();
				// Each value goes back through the put method of its own type; a value of any
				// other type is dropped.
				if (o instanceof Boolean) e.putBoolean(v.getKey(), (Boolean) o);
				else if (o instanceof Integer) e.putInt(v.getKey(), (Integer) o);
				else if (o instanceof Long) e.putLong(v.getKey(), (Long) o);
				else if (o instanceof Float) e.putFloat(v.getKey(), (Float) o);
				else if (o instanceof String) e.putString(v.getKey(), (String) o);
				else if (o instanceof Set) e.putStringSet(v.getKey(), (Set<String>) o);
			}
			// commit writes at once and reports whether it succeeded.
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
		// Old files are deleted first, so a widget removed since the last backup is not carried
		// into the new one.
		for (File f : dir.listFiles())
			f.delete();
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		if (files == null)
			return true;
		for (File f : files) {
			// ".xml" is stripped because getSharedPreferences takes the name without it;
			// restoreNotifP reuses these names as preference names.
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
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(backupZip()));
			// database and main_prefs are required. If copyDB or exportGP has not written them,
			// opening the missing file throws and the result is false.
			File[] files = { new File(root, "database"), new File(root, "main_prefs") };
			for (File f : files)
				backupAddToZip(zip, f, f.getName());
			File[] prefs = new File(root, "prefs").listFiles();
			if (prefs != null)
				for (File f : prefs)
					backupAddToZip(zip, f, "prefs/" + f.getName());
			zip.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void backupAddToZip(ZipOutputStream zip, File f, String name) throws IOException {
		// Each entry is closed before the next putNextEntry.
		zip.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(f);
		backupCopyStream(in, zip);
		in.close();
		zip.closeEntry();
	}

	/** Unpacks <ext>/widgetsoid.zip into an emptied backup folder. */
	public static boolean unzip() {
		File root = backupDir();
		File prefs = new File(root, "prefs");
		// prefs is created and emptied first. Entries named prefs/... are written into it without
		// any folder being made, and leftovers from another backup would otherwise be restored
		// too.
		prefs.mkdirs();
		for (File f : prefs.listFiles())
			f.delete();
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(backupZip()));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Each entry lands under the backup folder with its stored name, for example
				// prefs/widget_prefs_12.
				File to = new File(root, entry.getName());
				OutputStream out = new FileOutputStream(to);
				backupCopyStream(zip, out);
				out.close();
			}
			zip.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Puts the backed-up database in place of the current one. */
	public static boolean restoreDB(Context context) {
		File from = new File(backupDir(), "database");
		if (!from.exists())
			return false;
		// The current database is removed first, and its parent folder is made again, so the copy
		// works even when no database existed yet.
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
		// listFiles returns null when the prefs folder does not exist, which gives false.
		if (files == null)
			return false;
		for (File f : files)
			if (!backupRestorePrefs(context.getSharedPreferences(f.getName(), Context.MODE_PRIVATE), f))
				return false;
		return true;
	}
}
