/*
 * Shows one widget's toggles in a dialog. The dialog is built from the preferences file
 * "notif_prefs_<id>", where the id comes from the launching intent's data. onCreate reads the id,
 * registers a receiver, builds the dialog and calls updateWidget, which clears and refills the
 * dialog's views. The receiver calls updateWidget again on each airplane-mode change or
 * "updatenotif" broadcast. The activity finishes when it is paused or the dialog is dismissed, and
 * onDestroy then unregisters the receiver.
 */
package com.fenrodex;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.Toggle;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivityWidgetNotif extends Activity {

	/**
	 * Created once in onCreate; it stays null when onCreate returns early for missing data, which
	 * is why onDestroy checks it before unregistering.
	 */
	private BroadcastReceiver broadcastReceiverClick = null;
	private CustomizeDialog dialog = null;

	/**
	 * Stays -1 when the id is not parsed, so preferences are then read from "notif_prefs_-1".
	 */
	private int myAppWidgetId = -1;
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on pause means the dialog lives only while this activity is in the foreground;
		// a later open starts a fresh instance.
		finish();
	}

	/**
	 * Must run only after dialog is set, since every step finds its views in it. Removing the
	 * toggle views first lets repeated calls from the receiver rebuild the row instead of
	 * appending duplicates.
	 */
	public void updateWidget() {
		SharedPreferences prefs = this.getSharedPreferences("notif_prefs_" + myAppWidgetId, MODE_PRIVATE);
		((LinearLayout) dialog.findViewById(R.id.cbtn)).removeAllViews();
		
		// cbtn2 and the separator toggle are hidden on every rebuild; only the cbtn row is filled.
		dialog.findViewById(R.id.cbtn2).setVisibility(View.GONE);
		dialog.findViewById(R.id.toggle_sep).setVisibility(View.GONE);
		boolean separateur=prefs.getBoolean("hassep", true);
		
		int backgroundColor = prefs.getInt("bg_color", 0);
		String path_background=prefs.getString("img_bg", "");
		
		// Both flags default to true: the edit button shows unless "ismodif" is false, and with
		// "modificon" false it stays clickable but shows a blank image.
		if (prefs.getBoolean("ismodif", true)) {
			dialog.findViewById(R.id.modify_widget_button).setVisibility(View.VISIBLE);
			if (prefs.getBoolean("modificon", true)==false)
				((ImageView) dialog.findViewById(R.id.modify_widget_button)).setImageResource(R.drawable.blank_big);
		} else {
			dialog.findViewById(R.id.modify_widget_button).setVisibility(View.GONE);
		}
		
			
		dialog.findViewById(R.id.modify_widget_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent widgetsettings = new Intent();
				widgetsettings.setClass(ActivityWidgetNotif.this, SettingWidgetActivity.class);
				widgetsettings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myAppWidgetId);

				widgetsettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// toUri encodes the widget id extra put above, so intents for different widgets
				// carry different data; "notifmode" is added afterwards and is not part of it.
				widgetsettings.setData(Uri.parse(widgetsettings.toUri(Intent.URI_INTENT_SCHEME)));
				widgetsettings.putExtra("notifmode", true);
				ActivityWidgetNotif.this.startActivity(widgetsettings);

			}

		});

		// bg_widget selects the backdrop: 1 white, 2 blank, 3 a bitmap built from "bg_color", 4
		// the image at the URI in "img_bg", and any other value the default drawable. Cases 3 and
		// 4 draw into image_background2 and hide image_background.
		int background = prefs.getInt("bg_widget", 0);
		int transparency = prefs.getInt("alpha", 3);
		// Each step of "alpha" removes 10% of 255, as on the widget: 0 gives 255, 3 gives 179, 10 gives 0.
		int realtrans = 255 - transparency * 10 * 255 / 100;
		((ImageView) dialog.findViewById(R.id.image_background)).setAlpha(realtrans);
		((ImageView) dialog.findViewById(R.id.image_background2)).setAlpha(realtrans);

		if (background == 2) {
			((ImageView) dialog.findViewById(R.id.image_background)).setImageResource(R.drawable.blank);
		} else if (background == 3) {
			dialog.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.image_background).setVisibility(View.GONE);
			dialog.findViewById(R.id.image_background2).setBackgroundColor(Color.TRANSPARENT);
			dialog.findViewById(R.id.image_background).setBackgroundColor(Color.TRANSPARENT);

			((ImageView) dialog.findViewById(R.id.image_background2)).setImageBitmap(null);


			// The two calls differ only in the last argument, which is true only below Froyo.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

				((ImageView) dialog.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this, backgroundColor, false, false));
			} else {
				((ImageView) dialog.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this, backgroundColor, false, true));

			}


		} else if (background == 1) {
			((ImageView) dialog.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_white_100);
		} else if (background == 4) {
			// If the image cannot be read, the exception is printed and image_background2 stays
			// visible with whatever it already held.
			try {
				dialog.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.image_background).setVisibility(View.GONE);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(path_background));
				((ImageView) dialog.findViewById(R.id.image_background2)).setImageBitmap(bitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			((ImageView) dialog.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_100);
		}


		// These style values are read once and set on each toggle after it is deserialized in the
		// loop below.
		boolean hideIcons = prefs.getBoolean("hideicons", false);
		// hideLabels holds "showlabel", and setHide_labels later receives its negation, so
		// "showlabel" true means labels are shown.
		boolean hideLabels = prefs.getBoolean("showlabel", false);
		boolean roundcorner = prefs.getBoolean("round_corner", true);
		boolean highlight = prefs.getBoolean("iconhight", false);
		boolean singleline = prefs.getBoolean("linelabel", false);
		boolean addFilter = prefs.getBoolean("color_filter", false);
		boolean defaultState = prefs.getBoolean("defstate", true);


		int color_bottom = prefs.getInt("color_bottomval", Color.parseColor("#33B5E5"));
		int ccolor_icon = prefs.getInt("icon_colorval", Color.parseColor("#33B5E5"));
		int color_label = prefs.getInt("label_color", Color.WHITE);
		int color_icon = prefs.getInt("icon_color", Color.WHITE);
		int color_blur = prefs.getInt("outterblur", Color.parseColor("#33B5E5"));
		int type_ind = prefs.getInt("typeIndicator", 4);
		int blur_mode = prefs.getInt("outterblurmode", 0);
		int color_ind = prefs.getInt("indic_color", 7);

		// Toggle i is stored under "bt_<id>_<i>" for i from 0 to nbtoggles-1; with nbtoggles 0 the
		// row stays empty.
		int nb_toggles = prefs.getInt("nbtoggles", 0);
		for (int i = 0; i < nb_toggles; i++) {
			Toggle toggle = new Toggle();
			toggle.deserialize(prefs.getString("bt_" + myAppWidgetId + "_" + i, ""));

			toggle.setBlur_mode(blur_mode);
			toggle.setBlur_color(color_blur);
			toggle.setDefaultstate(defaultState);
			toggle.setHighlight(highlight);
			toggle.setIcon_color(color_icon);
			toggle.setCustom_icon_color(ccolor_icon);
			toggle.setAddFilter(addFilter);
			toggle.setBottom_color(color_ind);
			toggle.setCustom_bottom_color(color_bottom);
			toggle.setSinglelinelabels(singleline);
			toggle.setLabel_color(color_label);
			toggle.setType_ind(type_ind);
			toggle.setRounded_corner(roundcorner);
			toggle.setHide_icons(hideIcons);
			toggle.setHide_labels(!hideLabels);

			// With separators on and 3 toggles the row becomes toggle, separator, toggle,
			// separator, toggle. Each toggle gets zero width and weight 1, so toggles share the
			// row width equally while separators keep their wrap-content width.
			if (i > 0 && separateur) {
				LinearLayout sep = new LinearLayout(this);
				ImageView.inflate(this, R.layout.separation_view, sep);
				((LinearLayout) dialog.findViewById(R.id.cbtn)).addView(sep, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

			}

			((LinearLayout) dialog.findViewById(R.id.cbtn)).addView(toggle.getWidgetView(this), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

		}


	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Theme_NoTitle);
				Intent in=getIntent();
				// The data's scheme-specific part must be the widget id as a decimal integer.
				// Without data, the activity shows an error and finishes before any receiver is
				// registered.
				Uri uri = in.getData();
				
				if (uri==null){
					Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
					this.finish();
					return;
				}
				
				Globals.closeNotifications(this);
				
				// For a scheme-specific part of "12", the id is 12 and preferences come from
				// "notif_prefs_12".
				String id = uri.getSchemeSpecificPart();
				// a comma-separated list of ids is not parsed
				if (!id.contains(","))
				  myAppWidgetId = Integer.parseInt(id);
				
				SharedPreferences prefs = this.getSharedPreferences("notif_prefs_" + myAppWidgetId, MODE_PRIVATE);
				// The dialog title is "widgetname", or the app name when it is unset.
				String label=prefs.getString("widgetname", getString(R.string.app_name));
				if (broadcastReceiverClick == null) {
					broadcastReceiverClick = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							updateWidget();
						}
					};

					// Both airplane-mode changes and the "updatenotif" action trigger a rebuild of
					// the toggles.
					IntentFilter intentfilterSwitcher = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);

					intentfilterSwitcher.addAction("updatenotif");
					registerReceiver(broadcastReceiverClick, intentfilterSwitcher);
				}
				
				
				dialog = new CustomizeDialog(this);
				
				dialog.setLayout(R.layout.notification_layout);
				dialog.setIcon(R.drawable.ic_launcher);
				dialog.setTitle(label);
				// updateWidget depends on the layout set just above, because it finds every view
				// in the dialog.
				updateWidget();
				dialog.show();
				// Dismissing the dialog finishes the activity, and onDestroy then unregisters the
				// receiver.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						
					    ActivityWidgetNotif.this.finish();
						
					}
				});

	}

	@Override
	public void onDestroy() {
		if (broadcastReceiverClick != null)
			unregisterReceiver(broadcastReceiverClick);
		super.onDestroy();
	}

}
