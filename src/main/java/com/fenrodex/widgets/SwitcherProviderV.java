/*
 * Runs one home-screen widget type whose per-instance settings sit in a private SharedPreferences
 * file named "widget_prefs_" plus the widget id. System updates and calls to updateWidget both go
 * through buildUpdate, which has Globals.updateViews build each instance's RemoteViews and hands
 * them to AppWidgetManager. Deleting an instance removes its preview image and resets its
 * preferences, and every broadcast also reaches Globals.onReceive with the screen-on state.
 */
package com.fenrodex.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.fenrodex.helpers.Globals;

import java.io.File;

public class SwitcherProviderV extends AppWidgetProvider {
	/**
	 * Used both to enable this component and to ask AppWidgetManager for the widget ids it owns.
	 */
	public static final ComponentName THIS_APPWIDGET =
		new ComponentName("com.fenrodex",
				"com.fenrodex.widgets.SwitcherProviderV");

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		PackageManager pkgManager = context.getPackageManager();
        pkgManager.setComponentEnabledSetting(THIS_APPWIDGET,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] ids) {
		
		for (int id: ids) {			
			SharedPreferences preferences = context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE);
			
			final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
	        + "/" + "/Widgetsoid//images/";
			File f = new File(PATH + "b" + id + "_preview.png");
	        if (f.exists())
	        	f.delete();
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			// After clear the file keeps just one key, saved, set to false.
			editor.putBoolean("saved", false);
			editor.commit();
		}	
		
		super.onDeleted(context, ids);
	}
		
	public static void updateWidget(Context context, int whichBtn){
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		int[] ids = widgetManager.getAppWidgetIds(THIS_APPWIDGET);
		
		SwitcherProviderV.buildUpdate(context, widgetManager, ids, whichBtn);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager gm, int[] ids) {
	
		// Updates the widget 
		SwitcherProviderV.buildUpdate(context, gm, ids, -1);
		super.onUpdate(context, gm, ids);
	}
	
	
	public static void buildUpdate(Context context, AppWidgetManager gm, int[] ids, int whichBtn){
		for (int id: ids) {			
			// Buttons are matched with commas on both sides: for ",3,13," button 13 matches but 1
			// does not, and a missing entry reads as "" so only -1 gets through.
			SharedPreferences preferences = context.getSharedPreferences("widget_prefs_" + id, Context.MODE_PRIVATE);
			// Only update widgets holding the button, or all of them for -1
			if(preferences.getString("buttons", "").contains("," + whichBtn + ",") || whichBtn == -1) {
				RemoteViews views = Globals.updateViews(context, preferences, id, THIS_APPWIDGET);
				// A null view or null manager skips only this id; the rest of the loop still runs.
				if(views != null && gm != null)	
					gm.updateAppWidget(id, views);
			}
		}
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Running super first lets the base class route update, deleted and enabled broadcasts to
		// the overrides above before Globals sees the intent.
		super.onReceive(context, intent);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		Globals.onReceive(context, intent, pm.isScreenOn());
	}	
	
};
