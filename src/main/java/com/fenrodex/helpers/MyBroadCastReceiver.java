/*
 * Handles three kinds of broadcast in one pass. A fire-setting intent switches a stored
 * notification or a toggle to a requested state, boot completion re-arms a periodic update alarm,
 * and any broadcast is a chance to start UpdateService when it is enabled and not running.
 * Notification requests return early, while toggle requests fall through to the boot, service and
 * screen-on steps in that order.
 */
package com.fenrodex.helpers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import com.fenrodex.UpdateService;

public class MyBroadCastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle b;
		String action;
		int id;
		int state;

		if (
        		"com.soldevo.locale.intent.action.FIRE_SETTING".equals(intent.getAction())
				) {

			b = intent.getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
			action = b.getString("com.widgetsoid.ACTION");
			id=b.getInt("com.widgetsoid.NOTIF_ID");
			// The requested state is kept as 1 or 0 so it can be compared with the integer
			// is_active column and with Toggle.getState.
			state=b.getBoolean("com.widgetsoid.STATE_NOTIF") ? 1 : 0;
			// A missing action is treated the same as a notifications request.
			if (action==null || action.equals("notifications")) {
				DataBaseHelper d=new DataBaseHelper(context);
				Cursor c=d.getNotification(id);
				if (c.getCount()==0) Toast.makeText(context, "No notification", Toast.LENGTH_LONG).show();
				else {
					c.moveToFirst();
					// Nothing is written or cancelled when the stored flag already matches.
					// Otherwise the row keeps its ordre and only its active flag changes.
					if (state!=(c.getInt(c.getColumnIndex("is_active")))) {
					d.updateNotification(id, c.getInt(c.getColumnIndex("ordre")), state);
					if (state==0) {
					    NotificationManager mNotificationManager =
					        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					    // The same id that keys the database row is used to cancel the posted
					    // notification.
					    mNotificationManager.cancel(id);
					}
					else UpdateService.restaureNotifications(context, -1);
				}}
				c.close();
				d.close();
				return;
			}
			else {
				Toggle t = new Toggle();
				t.setId(id);
				// Toggles can only flip, so the flip runs only when the current state differs from
				// the requested one.
				if (t.getState(context)!=state) t.toggleState(context);
			}

		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ) {
  			   SharedPreferences p = Globals.getMainPreferences(context);
   		  	  int val =p.getInt("refreshinterval",-1);
   		  	  // -1 means no interval was saved, so no alarm is set. Otherwise val is the repeat
   		  	  // period in milliseconds, starting now, and request code 234567 identifies this
   		  	  // PendingIntent.
   		  	  if (val!=-1) {
   		  		  Intent inten= new Intent("com.widgetsoid.update");
   		  		  
   		  		  PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 234567, inten, 0);
   		  		  AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
   		  		  alarmManager.setRepeating(AlarmManager.RTC,System.currentTimeMillis(),
   		  		         val, pendingIntent);
   		  	  } 
		}
			
		// bservice defaults to true. Besides boot, any broadcast that arrives while
		// UpdateService.is_active is false restarts the service.
		if ((Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && Globals.getMainPreferences(context).getBoolean("bservice", true)) || (!UpdateService.is_active && Globals.getMainPreferences(context).getBoolean("bservice", true))) { 
			Intent service= new Intent(context.getApplicationContext(), UpdateService.class);
		    context.startService(service);	
			}
		
		// Forwarding to Globals.onReceive happens only while the screen is on.
		if(((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) Globals.onReceive(context, intent, true);
		
	}

}
