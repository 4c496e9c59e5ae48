/*
 * Home-screen widget provider that redraws its instances through Globals.updateMixedViews and
 * resets per-instance state when instances are removed. The base onReceive dispatches system
 * broadcasts to onEnabled, onUpdate and onDeleted, and every intent then also goes to
 * Globals.onReceive with the screen state. Each instance owns a preferences file "widget_prefs_"
 * plus its id. onDeleted empties that file and buildUpdate reads it. The static updateWidget lets
 * other code redraw all placed instances, filtered by an event id.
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

public class MixedProviderLarge extends AppWidgetProvider {
    /**
     * Identifies this provider to the package manager, to AppWidgetManager when listing placed
     * instances, and to Globals when views are built.
     */
    public static final ComponentName THIS_APPWIDGET =
        new ComponentName("com.fenrodex", "com.fenrodex.widgets.MixedProviderLarge");
    
    
    @Override
    public void onEnabled(Context context) {
    	super.onEnabled(context);
        PackageManager pm = context.getPackageManager();
        // Marks the provider component enabled; DONT_KILL_APP keeps the running process alive
        // while the setting changes.
        pm.setComponentEnabledSetting(THIS_APPWIDGET,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP); 
    }


    @Override
    public void onDisabled(Context context) {
    	super.onDisabled(context);
    
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            SharedPreferences prefs = context.getSharedPreferences("widget_prefs_" + appWidgetId, Context.MODE_PRIVATE);
            
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    		// Per-instance preview image, e.g. id 42 gives b42_preview.png in the images folder on
    		// external storage.
    		File f = new File(path+"/"+"/Widgetsoid//images/b" +String.valueOf (appWidgetId)+"_preview.png");

    		if(f.exists()) {
    			f.delete();
    		}
            SharedPreferences.Editor e = prefs.edit();
            // Clearing drops every key, then "saved" is written back as false so readers find an
            // explicit flag; commit writes synchronously before the next id.
            e.clear();
            e.putBoolean("saved", false);
            e.commit();
           
        }
        super.onDeleted(context, appWidgetIds);
    }    
    
    public static void updateWidget(Context context, int id) {
		AppWidgetManager app = AppWidgetManager.getInstance(context);
		// Lists every placed instance, not just one; buildUpdate decides which are redrawn.
		final int[] widIds = app.getAppWidgetIds(THIS_APPWIDGET);
		

		buildUpdate(context, app, widIds, id);

	}    

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] widIds) {
        buildUpdate(context, appWidgetManager, widIds, -1);
        super.onUpdate(context, appWidgetManager, widIds);
    }


     public static void buildUpdate (Context context, AppWidgetManager appWidgetManager, int[] widIds, int id) {
            for (int appWidgetId : widIds) {
                SharedPreferences twPref = context.getSharedPreferences("widget_prefs_"+appWidgetId, Context.MODE_PRIVATE);
                // -1 refreshes unconditionally; otherwise only the listed ids trigger a redraw
                if (id==-1 || id==0 || id==65 
                		|| id==50 || id==27 || id==54) {

	    		    // The test depends only on id, not on the instance, so an event redraws all
	    		    // instances or none: id 27 redraws all, id 5 none.
	    		    RemoteViews remoteViews = Globals.updateMixedViews(context,twPref,appWidgetId,THIS_APPWIDGET);		
	    		    // A null view or manager skips this instance without stopping the loop.
	    		    if (remoteViews!=null && appWidgetManager!=null) 
	    		    	appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	                
                }
             }

      }

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean screenon = pm.isScreenOn();
		// Globals sees every intent, including ones the base class already dispatched, plus
		// whether the screen is on.
		Globals.onReceive(context,intent,screenon);
        
    }
}
