/*
 * Keeps the app's custom-view notifications posted, reacts to system and app broadcasts, tracks
 * phone signal level and can draw a floating swipe overlay over other apps. onCreate runs init,
 * which seeds defaults on first run, posts notifications through restaureNotifications, builds the
 * overlay with createView, registers the receiver made by createBroadcast and starts the phone
 * listener. The receiver and the phone listener both pass events on to Globals.onReceive. The
 * overlay's view, layout params, handler and long-press runnable are instance fields that
 * broadcasts tear down or rebuild, and onDestroy releases the receiver, the overlay and the phone
 * callbacks.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.SwipeAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateService extends Service
{
	/**
	 * Signal bar level from 0 to 4, computed in onSignalStrengthsChanged from GSM or CDMA
	 * readings; it is static so other classes can read it without holding the service.
	 */
	public static int mSignalStrength = 0;
	/**
	 * Set once testNotifVersion has run, so restaureNotifications probes only while it is still
	 * false; hasNotifBuilder holds the probe's result.
	 */
	private static boolean notifBuilderTested = false;
    private static boolean hasNotifBuilder = false;
    /**
     * Flipped by the "com.widgetsoid.fmarchos" broadcast and used to choose which accessory id is
     * broadcast next.
     */
    public static boolean fm = false;
    /**
     * Last raw readings kept by the phone listener: a GSM value in asu units and a CDMA value in
     * dBm.
     */
    public static int signal = 0, signal_cdma = 0;
    /**
     * True while the keyguard is treated as enabled; the "autolock" broadcast uses it to decide
     * whether to disable or re-enable the keyguard, then flips it.
     */
    public static boolean lockscreen = true;
    /**
     * Set to true only after onCreate has finished init; nothing in this class sets it back to
     * false.
     */
    public static boolean is_active = false;

    /**
     * Overlay state: ll is null whenever no overlay is attached, createView builds one only in
     * that case, and the "dswipe" handler removes it and clears all four fields together.
     */
    Handler handler;
    RelativeLayout ll;
    WindowManager.LayoutParams ll_lp;
    Runnable mLongPressed;

	private BroadcastReceiver broadcastReceiver = null;
	public KeyguardManager.KeyguardLock lock = null;
	/**
	 * Tracks whether the screen is on; while it is false, the receiver forwards nothing to
	 * Globals.onReceive.
	 */
	Boolean screenState = true;
    /**
     * Becomes true the first time the grid is revealed; later touches reveal it at once instead of
     * posting to the grid's queue. It is never reset, even when the overlay is rebuilt.
     */
    boolean init_swipe = false;
    /**
     * ox and oy hold the touch point where the highlighted cell was last recomputed; size is the
     * cursor image's side in pixels, set in createView.
     */
    int ox=0,oy=0,size=0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return(START_STICKY);
    }

	/**
	 * Calls initKeyguard first so lock is never null, writes the lock-pattern system settings back
	 * to 1, then re-enables the keyguard through the same KeyguardLock that disableKeyguard used.
	 */
	private synchronized void enableKeyguard() {
		initKeyguard();
        Settings.System.putInt(getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED,1);
        Settings.System.putInt(getContentResolver(), Settings.System.LOCK_PATTERN_VISIBLE,1);
		lock.reenableKeyguard();
	}
	
	/**
	 * Mirror of enableKeyguard: clears both lock-pattern settings and disables the keyguard
	 * through the shared lock. Writing Settings.System throws if the app may not write settings.
	 */
	private synchronized void disableKeyguard() {
		initKeyguard();
        Settings.System.putInt(getContentResolver(), Settings.System.LOCK_PATTERN_ENABLED,0);
        Settings.System.putInt(getContentResolver(), Settings.System.LOCK_PATTERN_VISIBLE,0);
		lock.disableKeyguard();
	}
	
	/**
	 * Creates the KeyguardLock only once. Disable and re-enable must go through the same lock
	 * object, so later calls reuse it.
	 */
	private synchronized void initKeyguard() {
		if (lock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
					Context.KEYGUARD_SERVICE);
			lock = keyguardManager.newKeyguardLock("Widgetsoid");
		}
	}

	/**
	 * Builds the receiver but does not register it; init registers it with a filter. It dispatches
	 * on the action string, and after the chain every intent is forwarded to Globals.onReceive,
	 * provided the screen is on.
	 */
	public void createBroadcast()
	{
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			@SuppressLint("NewApi")
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				
				if (action.equals(Intent.ACTION_MEDIA_BUTTON))
				{
					
					 Log.e("test","ok");
				}else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                    // A configuration change such as rotation resets the grid's column count for
                    // the new orientation and works out the strip's size and corner again. The new
                    // layout reaches the window manager only while the "swipe" preference is on.
                    if(ll!=null) {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

                        GridView g = (GridView) ll.findViewById(R.id.grid);
                        g.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4);

                        int height = Globals.getMainPreferences(context).getInt("factor_height", 20);
                        int width = Globals.getMainPreferences(context).getInt("factor_width", 100);
                        // Corners 1 to 3 and the default keep the strip horizontal (height from
                        // factor_height, width from factor_width); 4 to 7 swap them for a vertical
                        // strip. Example: with the fallbacks 20 and 100, corner 5 gives a strip 20
                        // wide and 100 tall at the top left. Corner 0, or any unknown value, gives
                        // a horizontal strip at the top right.
                        switch (Globals.getMainPreferences(context).getInt("activecorner", 0)) {
                            case 1:
                                ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 2:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 3:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 4:
                                ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 5:
                                ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 6:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 7:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            default:
                                ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                        }

                        // The touch child mswipe is given the same size as the window, so its
                        // touch area matches the visible strip.
                        if (Globals.getMainPreferences(context).getBoolean("swipe", false)) {
                            ll.findViewById(R.id.mswipe).setLayoutParams(new RelativeLayout.LayoutParams(ll_lp.width, ll_lp.height));
                            wm.updateViewLayout(ll, ll_lp);
                        }
                    }
				}else if ("com.widgetsoid.aswipe".equals(action)) {
                    // Builds the overlay if it is missing (createView itself re-checks the swipe
                    // preference and the isDonate result), then enables it and clears the strip's
                    // tint.
                    if(Globals.isDonate(UpdateService.this,false)) {
                        createView();
                        if (ll != null) {
                            ll.setEnabled(true);
                            ll.findViewById(R.id.mswipe).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }else if ("updateSwipeData".equals(action)) {
                    if(ll!=null && Globals.getMainPreferences(context).getBoolean("swipe", false)) {
                        GridView g = ((GridView) ll.findViewById(R.id.grid));
                        if (g != null && g.getAdapter() != null) {
                            ((SwipeAdapter) g.getAdapter()).updateData();
                        }
                    }
                }else if ("com.widgetsoid.dswipe".equals(action)) {
                    // Removes the window and nulls every overlay field so a later createView
                    // builds a fresh one. The isEnabled check stops a second "dswipe" from
                    // removing the view twice.
                    if(ll!=null && ll.isEnabled()) {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        ll.findViewById(R.id.mswipe).setBackgroundColor(Color.TRANSPARENT);
                        ll.setEnabled(false);
                        wm.removeView(ll);
                        ll = null;
                        handler = null;
                        mLongPressed = null;
                        ll_lp = null;
                    }
                }else if ("com.widgetsoid.fswiping".equals(action)) {
                    if(ll!=null) {
                        ll.findViewById(R.id.mswipe).setBackgroundColor(Color.TRANSPARENT);
                    }
                }else if ("com.widgetsoid.swiping".equals(action)) {
                    if(ll!=null) {
                        createView();
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        ll.findViewById(R.id.mswipe).setBackgroundColor(Color.parseColor("#9933B5E5"));

                        int height = Globals.getMainPreferences(context).getInt("factor_height", 20);
                        int width = Globals.getMainPreferences(context).getInt("factor_width", 100);
                        switch (Globals.getMainPreferences(context).getInt("activecorner", 0)) {
                            case 1:
                                ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 2:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 3:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                            case 4:
                                ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 5:
                                ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 6:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            case 7:
                                ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                ll_lp.height = width;
                                ll_lp.width = height;
                                break;
                            default:
                                ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                ll_lp.height = height;
                                ll_lp.width = width;
                                break;
                        }

                        if (Globals.getMainPreferences(context).getBoolean("swipe", false)) {
                            ll.findViewById(R.id.mswipe).setLayoutParams(new RelativeLayout.LayoutParams(ll_lp.width, ll_lp.height));
                            wm.updateViewLayout(ll, ll_lp);
                        }
                    }
                } else if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Toggles the keyguard. init has normally created lock already, so the null
                    // check here seldom creates a new one.
                    if ("autolock".equals(action)) {
                        if (lock == null) {
                            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
                                    Context.KEYGUARD_SERVICE);
                            lock = keyguardManager.newKeyguardLock("keyguard");
                        }

                        if (lockscreen) {
                            disableKeyguard();
                            lockscreen = false;
                        } else {
                            enableKeyguard();
                            lockscreen = true;
                        }
                    } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                        // screenState is cleared before the forwarding check at the end, so the
                        // screen-off intent itself is not forwarded.
                        screenState = false;
                        SharedPreferences p = Globals.getMainPreferences(UpdateService.this);
                        // When both "disableswipe" and "swipe" are on, the service sends itself
                        // "dswipe" to remove the overlay and records "enableswipe" so that
                        // screen-on can bring it back.
                        if (p.getBoolean("disableswipe", false) && p.getBoolean("swipe", false)) {
                            sendBroadcast(new Intent("com.widgetsoid.dswipe"));
                            p.edit().putBoolean("enableswipe", true).commit();
                        }
                    } else if (action.equals("android.intent.action.SCREEN_ON")) {
                        screenState = true;
                        SharedPreferences p = Globals.getMainPreferences(UpdateService.this);
                        // Restores the overlay only if screen-off removed it, then clears the
                        // flag. Example: swipe and disableswipe are on; screen-off removes the
                        // overlay and sets the flag; screen-on sends "aswipe" and resets the flag.
                        if (p.getBoolean("enableswipe", false)) {
                            sendBroadcast(new Intent("com.widgetsoid.aswipe"));
                            p.edit().putBoolean("enableswipe", false).commit();
                        }
                    } else if (intent.getAction().equals("com.widgetsoid.fmarchos")) {
                        // Sends the accessory-change broadcast with id 16 when switching off and
                        // id 7 when switching on, both with a null state string.
                        if (fm) {
                            fm = false;
                            Intent i = new Intent();
                            i.setAction("android.accessory.ACCESSORY_CHANGED");
                            i.putExtra("id", 16);
                            i.putExtra("state_string", (String) null);
                            context.sendBroadcast(i);
                        } else {
                            fm = true;
                            Intent i = new Intent();
                            i.setAction("android.accessory.ACCESSORY_CHANGED");
                            i.putExtra("id", 7);
                            i.putExtra("state_string", (String) null);
                            context.sendBroadcast(i);
                        }
                    }
                }

                // Every action, including unhandled ones such as TIME_TICK or battery changes,
                // goes to Globals.onReceive, but only while the screen is on.
                if (screenState)
                    Globals.onReceive(context, intent, screenState);


			}
		};

	}

	@Override
	public void onDestroy()
	{
		if (broadcastReceiver != null)
		{
            unregisterReceiver(broadcastReceiver);
		}
        if (ll != null)
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(ll);
        if (mPhoneStateListener != null)
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

    /**
     * Posts, for each stored notification that matches id_button, an ongoing notification whose
     * content is the RemoteViews built by Globals.updateViews, using the row id as the
     * notification id. id_button -1 posts all of them, -2 does the same but also cancels and
     * re-posts on systems older than Jelly Bean, and 27 also matches notifications with the
     * battery icon. Any other value must appear between commas in the "buttons" preference; for
     * example ",3,27," matches 3.
     */
    @SuppressLint("NewApi")
    public static void restaureNotifications(Context context,int id_button)
	{
		DataBaseHelper d = new DataBaseHelper(context);
		Cursor c = d.getNotifications(false);
        boolean ontop = false;
        // -2 is turned into -1 so that every notification matches, with ontop remembering the
        // cancel-and-repost request.
        if(id_button==-2){
            ontop = true;
            id_button = -1;
        }
		
		int notifId = 0;
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = 0;
		CharSequence tickerText = "";
		CharSequence contentTitle;
		CharSequence contentText;
		

		// An extreme "when" value is used for every notification; from Gingerbread on its sign is
		// flipped.
		long when = Long.MAX_VALUE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            when = -Long.MAX_VALUE;
        }
        // On older systems with "notifontop", when becomes minus the time seven days ahead.
        // Example: at T milliseconds, when = -(T + 604800000).
        if (Globals.getMainPreferences(context).getBoolean("notifontop", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            final java.util.GregorianCalendar calendar = new GregorianCalendar();
            java.util.Date maDate = new Date();
            calendar.setTime(maDate);
            calendar.add(Calendar.DAY_OF_MONTH, 7);

            when = -calendar.getTime().getTime();
        }
		
		CharSequence contentTitle2;

		// The builder probe runs once per process; after that the cached hasNotifBuilder decides
		// the path.
		if(!notifBuilderTested)
            testNotifVersion(context);



		// cursor
		try
		{
			if (c != null)
			{
				if (c.moveToFirst())
				{

					do
					{
						// Each row has its own try, so a failure on one notification does not stop
						// the rest from being posted.
						try
						{

                        Notification.Builder mBuilder = null;

						notifId = c.getInt(c.getColumnIndex("id"));
                        SharedPreferences pref_notif = context.getSharedPreferences("notif_prefs_" + notifId, Context.MODE_PRIVATE);
                        int notif_icon = pref_notif.getInt("notif_icon", 0);


						String commandes = pref_notif.getString("buttons", "");

                        // && binds tighter than ||, so the 27 case matches only notifications
                        // whose icon setting is 0.
                        boolean is_ok = commandes.contains(","+id_button+",") || id_button == -1 || id_button==27 && notif_icon == 0;
                        if (is_ok)
                        {
							// Icon setting 0 shows the battery percentage icon, 1 the launcher
							// icon, and anything else a blank drawable.
							if (notif_icon == 0)
							{
              								// Registering a null receiver for
              								// ACTION_BATTERY_CHANGED returns the sticky battery
              								// intent without installing a listener.
              								Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                             							int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                             							float scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                             							int level = 0;
                             							// The level stays 0 when the extras are missing.
                             							// Example: level 45 of scale 100 rounds to 45, so
                             							// the drawable looked up is "nbat_45"; getIdentifier
                             							// returns 0 if no drawable has that name.
                             							if (rawlevel >= 0 && scale > 0)
                             							{
                                     								level = Math.round(((rawlevel / scale) * 100));
                             							}
                             							icon = context.getResources().getIdentifier("nbat_" + level, "drawable", context.getPackageName());
							} else if (notif_icon == 1)
							{
								icon = R.drawable.ic_launcher;
							} else
							{
								icon =R.drawable.blank;
							}

							RemoteViews views = Globals.updateViews(context, pref_notif,notifId,null);

							if (views != null)
							{
							// The fallback title is the notification id as text; it is only used
							// as content text on the legacy path.
							contentTitle2 = pref_notif.getString("widgetname", notifId+"");

							// The builder path needs Honeycomb or later and a successful probe;
							// otherwise the fields are filled in directly below.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && hasNotifBuilder)
							{
                                mBuilder = new Notification.Builder(context);
                                Intent i;
                                // With "notifpopup" on, tapping opens ActivityWidgetNotif for this
                                // id. NEW_TASK is needed because the start does not come from an
                                // activity, and the empty intent otherwise gives a tap action that
                                // opens nothing.
                                if(!pref_notif.getBoolean("notifpopup",false)) {
                                    i = new Intent();
                                }else{
                                    i = new Intent(context, ActivityWidgetNotif.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setData(Uri.parse("widget_id:" + notifId));
                                }

                                // Every PendingIntent uses request code 0, but the
                                // "widget_id:<id>" data is part of intent matching, so each popup
                                // notification keeps its own target.
                                final PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

                                mBuilder.setContentIntent(pi).setSmallIcon(icon).setTicker("").setWhen(when).setOngoing(true).setAutoCancel(false).setContentTitle("").setContent(views);

                                // Priority exists from Jelly Bean on: maximum when the
                                // notification asks to stay on top, minimum for the blank-icon
                                // setting, otherwise the default.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    if (pref_notif.getBoolean("notifontop", true)) {
                                        mBuilder.setPriority(Notification.PRIORITY_MAX);
                                    } else if (notif_icon == 2) {
                                        mBuilder.setPriority(Notification.PRIORITY_MIN);
                                    }
                                }
                                Notification notification = mBuilder.build();

                                // On older systems, cancelling before notify makes the
                                // notification be posted again instead of updated in place.
                                if(ontop && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    mNotificationManager.cancel(notifId);
                                }
                                mNotificationManager.notify(notifId, notification);

							} else
							{
								// Legacy path: flags make the notification ongoing and not
								// clearable, and contentView is replaced with the custom views
								// after setLatestEventInfo has filled the standard layout.
								Notification notification = new Notification();
								notification.when = when;
								notification.icon = icon;
								notification.tickerText = tickerText;
								notification.flags |= Notification.FLAG_ONGOING_EVENT;
                                notification.flags |= Notification.FLAG_NO_CLEAR;
								notification.iconLevel = 0x80000001;

								contentTitle = "Widgetsoid";
								contentText = contentTitle2;
								Intent i;
                                // Same popup choice as the builder path, using the
                                // per-notification "notifpopup" preference.
                                if(!pref_notif.getBoolean("notifpopup",true)) {
                                    i = new Intent();
                                }else{
                                    i = new Intent(context, ActivityWidgetNotif.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setData(Uri.parse("widget_id:" + notifId));
                                }

								final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);



								notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                                notification.contentView = views;
								// Send the notification.
								mNotificationManager.notify(notifId, notification);
							}
							}
						}
						} catch (Exception ex)
						{
							ex.printStackTrace();
						}
					} while (c.moveToNext());
				}
			}
		} catch (Exception v)
		{
		}
		// The cursor and the database helper are closed after all rows are processed.
		c.close();
		d.close();
	}

    /**
     * Builds a throwaway Notification.Builder. Any exception, or a linkage error thrown when the
     * class or build method is missing at runtime, marks the builder as unavailable, and the
     * tested flag is set in every case.
     */
    @SuppressLint("NewApi")
    public static void testNotifVersion(Context context){
        try
        {
            Notification.Builder mBuilder = new Notification.Builder(context);
            mBuilder.build();
            hasNotifBuilder = true;

        } catch (Exception v)
        {
            hasNotifBuilder = false;
        } catch (NoSuchMethodError v)
        {
            hasNotifBuilder = false;
        }catch (java.lang.NoClassDefFoundError v)
        {
            hasNotifBuilder = false;
        }
        notifBuilderTested = true;
    }

    /**
     * Builds the overlay only when none exists, swipe is on and Globals.isDonate agrees. A small,
     * non-focusable edge strip sits above other apps. Pressing it expands the window to full
     * screen and shows the grid, moving the finger picks a cell, and lifting shrinks the window
     * back and reports the choice through Globals.putSwipeAction.
     */
    public void createView(){

        if(ll==null && Globals.getMainPreferences(this).getBoolean("swipe",false) && Globals.isDonate(this,false)) {
            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            ll = new RelativeLayout(this);
            ll_lp = new WindowManager.LayoutParams();

            ll_lp.format = PixelFormat.TRANSLUCENT;
            // The view starts disabled and is enabled only after addView succeeds at the end; the
            // "dswipe" handler relies on this flag to know the view is attached.
            ll.setEnabled(false);

            // A system-level window type lets the strip float above other apps. FLAG_NOT_FOCUSABLE
            // leaves key input with the app beneath.
            ll_lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            ll_lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            ll_lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            LinearLayout.inflate(this, R.layout.swipe, ll);

            int height = Globals.getMainPreferences(this).getInt("factor_height", 20);
            int width = Globals.getMainPreferences(this).getInt("factor_width", 100);
            switch (Globals.getMainPreferences(this).getInt("activecorner", 0)) {
                case 1:
                    ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                    ll_lp.height = height;
                    ll_lp.width = width;
                    break;
                case 2:
                    ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    ll_lp.height = height;
                    ll_lp.width = width;
                    break;
                case 3:
                    ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    ll_lp.height = height;
                    ll_lp.width = width;
                    break;
                case 4:
                    ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    ll_lp.height = width;
                    ll_lp.width = height;
                    break;
                case 5:
                    ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                    ll_lp.height = width;
                    ll_lp.width = height;
                    break;
                case 6:
                    ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    ll_lp.height = width;
                    ll_lp.width = height;
                    break;
                case 7:
                    ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    ll_lp.height = width;
                    ll_lp.width = height;
                    break;
                default:
                    ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    ll_lp.height = height;
                    ll_lp.width = width;
                    break;
            }

            // The touch child gets the same size as the window, which is the strip size worked out
            // just above.
            ll.findViewById(R.id.mswipe).setLayoutParams(new RelativeLayout.LayoutParams(ll_lp.width, ll_lp.height));

            // init grid
            ll.findViewById(R.id.ctn_grid).setVisibility(View.GONE);

            // put data
            int[] data = new int[12];



            // The adapter starts with twelve zero entries.
            GridView g = ((GridView) ll.findViewById(R.id.grid));
            g.setAdapter(new SwipeAdapter(this, data));
            // The handler is created on the thread running createView, so the long-press runnable
            // runs on that same thread.
            handler = new Handler();

            // Fires one second after the finger last moved more than the threshold; if a cell is
            // highlighted it vibrates and switches the adapter to edit mode.
            mLongPressed = new Runnable() {
                public void run() {
                    if (ll != null) {
                        GridView g = ((GridView) ll.findViewById(R.id.grid));
                        // getCurrent of -1 means no cell is under the finger, which matches what
                        // pointToPosition returns outside the grid.
                        if (g.getAdapter() != null && ((SwipeAdapter) g.getAdapter()).getCurrent() != -1) {
                            final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibe.vibrate(50);
                            // set edit mode
                            ((SwipeAdapter) g.getAdapter()).setEdit(true);
                        }
                    }
                }
            };


           GridView g2 = ((GridView) ll.findViewById(R.id.grid));
           // Three columns in portrait, five otherwise.
           g2.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5);


            ll.setHapticFeedbackEnabled(true);
            // Handles the rest of a gesture on the expanded window. The strip's own listener
            // returns false for the press, so dispatch of that press carries on.
            ll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    GridView g = ((GridView) ll.findViewById(R.id.grid));
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE: {

                            // Touch coordinates are relative to the overlay window.
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            // Only moves of more than 10 pixels on either axis restart the
                            // long-press timer, leave edit mode and recompute the highlighted
                            // cell. Example: from (195, 495) to (200, 500) neither difference
                            // exceeds 10, so nothing is recomputed, but the cursor still follows
                            // the finger.
                            if (Math.abs(x - ox) > 10 | Math.abs(y - oy) > 10) {
                                // Removing before posting keeps at most one pending long-press, so
                                // staying still for a full second is what triggers edit mode.
                                handler.removeCallbacks(mLongPressed);
                                handler.postDelayed(mLongPressed, 1000);

                                if (g.getAdapter() != null) {
                                    ((SwipeAdapter) g.getAdapter()).setEdit(false);
                                    ((SwipeAdapter) g.getAdapter()).setCurrent(g.pointToPosition(x, y - g.getTop()));
                                }
                                // The reference point moves only when the threshold is crossed, so
                                // slow drifts build up until they pass 10 pixels.
                                ox = x;
                                oy = y;
                            }

                            // gestion du cursor
                            ImageView img = (ImageView) ll.findViewById(R.id.cursor);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                            // Centres the cursor image on the finger. Example: with size 300
                            // pixels (150 dp at density 2) and the finger at (400, 600), the
                            // margins become 250 and 450.
                            params.leftMargin = (x - size / 2);
                            params.topMargin = (y - size / 2);
                            img.setLayoutParams(params);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            // Lifting cancels any pending long-press, so edit mode is entered only
                            // while the finger stays down.
                            handler.removeCallbacks(mLongPressed);
                            int height = Globals.getMainPreferences(UpdateService.this).getInt("factor_height", 20);
                            int width = Globals.getMainPreferences(UpdateService.this).getInt("factor_width", 100);
                            switch (Globals.getMainPreferences(UpdateService.this).getInt("activecorner", 0)) {
                                case 1:
                                    ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                    ll_lp.height = height;
                                    ll_lp.width = width;
                                    break;
                                case 2:
                                    ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                    ll_lp.height = height;
                                    ll_lp.width = width;
                                    break;
                                case 3:
                                    ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                    ll_lp.height = height;
                                    ll_lp.width = width;
                                    break;
                                case 4:
                                    ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                    ll_lp.height = width;
                                    ll_lp.width = height;
                                    break;
                                case 5:
                                    ll_lp.gravity = Gravity.TOP | Gravity.LEFT;
                                    ll_lp.height = width;
                                    ll_lp.width = height;
                                    break;
                                case 6:
                                    ll_lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                                    ll_lp.height = width;
                                    ll_lp.width = height;
                                    break;
                                case 7:
                                    ll_lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                                    ll_lp.height = width;
                                    ll_lp.width = height;
                                    break;
                                default:
                                    ll_lp.gravity = Gravity.TOP | Gravity.RIGHT;
                                    ll_lp.height = height;
                                    ll_lp.width = width;
                                    break;
                            }

                            ll.findViewById(R.id.mswipe).setLayoutParams(new RelativeLayout.LayoutParams(ll_lp.width, ll_lp.height));
                            wm.updateViewLayout(ll, ll_lp);

                            // Hides the background, grid and cursor after the window has shrunk
                            // back to the strip, then reports the final cell and edit flag. A
                            // cancelled gesture goes through neither branch.
                            ll.findViewById(R.id.bg).setVisibility(View.GONE);
                            ll.findViewById(R.id.ctn_grid).setVisibility(View.GONE);
                            ll.findViewById(R.id.cursor).setVisibility(View.GONE);
                            if (g.getAdapter() != null)
                                Globals.putSwipeAction(UpdateService.this, ((SwipeAdapter) g.getAdapter()).getCurrent(), ((SwipeAdapter) g.getAdapter()).getEdit());
                            break;
                    }
                    // Consuming every event keeps the rest of the gesture coming to this listener.
                    return true;
                }
            });




            // init la taille du curseur

            size = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 150, getResources()
                            .getDisplayMetrics());
            // size is 150 dp turned into pixels for this display; the cursor gets square params of
            // that size.
            ll.findViewById(R.id.cursor).setLayoutParams(new RelativeLayout.LayoutParams(size, size));

            // Only handles the press: vibrates, puts the cursor at the top left and grows the
            // window to the whole display. Returning false in both branches lets dispatch carry
            // on.
            ll.findViewById(R.id.mswipe).setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vibe.vibrate(50);

                        // set top left cursor
                        ImageView img = (ImageView) ll.findViewById(R.id.cursor);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                        params.leftMargin = 0;
                        params.topMargin = 0;
                        img.setLayoutParams(params);

                        int Measuredwidth, Measuredheight;
                        // Newer systems report the display size through getSize; older ones use
                        // the deprecated getWidth and getHeight.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            Point size = new Point();
                            wm.getDefaultDisplay().getSize(size);
                            Measuredwidth = size.x;
                            Measuredheight = size.y;
                        } else {
                            Display d = wm.getDefaultDisplay();
                            Measuredwidth = d.getWidth();
                            Measuredheight = d.getHeight();
                        }

                        // The window now covers the full display, so later moves can reach any
                        // grid cell.
                        ll_lp.height = Measuredheight;
                        ll_lp.width = Measuredwidth;
                        wm.updateViewLayout(ll, ll_lp);


                        // init grid
                        if (!init_swipe) {
                            // On the first press, showing the grid is posted to its message queue
                            // so it runs after the window has been resized; later presses show it
                            // straight away.
                            ll.findViewById(R.id.grid).post(new Runnable() {
                                @Override
                                public void run() {
                                    init_swipe = true;

                                    ll.findViewById(R.id.bg).setVisibility(View.VISIBLE);
                                    ll.findViewById(R.id.cursor).setVisibility(View.VISIBLE);
                                    ll.findViewById(R.id.ctn_grid).setVisibility(View.VISIBLE);

                                }
                            });
                        } else {
                            ll.findViewById(R.id.bg).setVisibility(View.VISIBLE);
                            ll.findViewById(R.id.cursor).setVisibility(View.VISIBLE);
                            ll.findViewById(R.id.ctn_grid).setVisibility(View.VISIBLE);
                        }
                        return false;
                    }else{
                        return false;
                    }
                }
            });
            // The window is added only after all listeners are attached, and the view is enabled
            // last.
            wm.addView(ll, ll_lp);
            ll.setEnabled(true);
        }
    }
	
	
	/**
	 * The order matters: size defaults, first-run seeding, keyguard lock, builder probe, posting
	 * the notifications, the overlay, the receiver and finally the phone listener.
	 */
	@SuppressLint("NewApi")
	public void init()
	{

        // On first run this stores 26 and 130 as the strip factors, which override the 20 and 100
        // fallbacks used elsewhere when the keys are missing.
        if(!Globals.getMainPreferences(this).contains("factor_height")){
            Globals.getMainPreferences(UpdateService.this).edit().putInt("factor_height", 26).commit();
            Globals.getMainPreferences(UpdateService.this).edit().putInt("factor_width", 130).commit();
            Globals.getMainPreferences(UpdateService.this).edit().putInt("factor", 10).commit();
        }

        // The "initnotif" flag is committed before seeding, so a failure during seeding is never
        // retried on a later start.
        if(!Globals.getMainPreferences(this).getBoolean("initnotif",false)){
            Globals.getMainPreferences(this).edit().putBoolean("initnotif",true).commit();
            DataBaseHelper d = new DataBaseHelper(this);
            // Seeds only when the database holds no notifications; the id returned by the insert
            // names the preference file and the preview image.
            if(d.getNbNotif()==0) {
                long id = d.insertNotification(0, 1);
                SharedPreferences.Editor e;

                SharedPreferences p = getSharedPreferences("notif_prefs_" + id, Context.MODE_PRIVATE);
                e = p.edit();
                e.commit();

                AssetManager assetManager = getAssets();

                try {
                    // Copies the bundled preview image to external storage under the new id's
                    // name, in 1024-byte chunks.
                    File exportDir = new File(Environment.getExternalStorageDirectory() + "/Widgetsoid/" + "/images/", "");
                    if (!exportDir.exists()) {
                        exportDir.mkdirs();
                    }

                    File icon = new File(exportDir.getAbsolutePath() + "/" + "n"+id+"_preview.png");
                    icon.createNewFile();

                    // The source asset name is fixed; only the target file name carries the new
                    // id.
                    InputStream fin = assetManager.open("n1" + "_preview.png");
                    OutputStream out = new FileOutputStream(exportDir.getAbsolutePath() + "/" + "n"+id+"_preview.png");
                    byte[] buffer = new byte[1024];
                    int read;

                    while ((read = fin.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    fin.close();
                    out.flush();
                    out.close();

                    // default preferences of the first notification, read from the bundled asset
                    InputStream in = assetManager.open("notif_prefs_1.xml");
                    // Reads the bundled default preferences: each child element under the first
                    // "pref" element gives the type by its tag, the key by its "name" attribute
                    // and the value by its text.
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                    SharedPreferences.Editor prefs = getSharedPreferences("notif_prefs_" + id, Context.MODE_PRIVATE).edit();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document dom = builder.parse(in);
                    // Throws if the asset has no "pref" element, which the catch below handles.
                    NodeList list = dom.getElementsByTagName("pref").item(0).getChildNodes();
                    for (int i = 0; i < list.getLength(); i++) {
                        Node current = list.item(i);
                        String type = current.getNodeName();
                        // Whitespace between elements appears as "#text" nodes and is skipped;
                        // tags other than the five types are ignored too.
                        if (type.equals("#text"))
                            continue;
                        if (type.equals("int")) {
                            prefs.putInt(
                                    current.getAttributes().getNamedItem("name").getNodeValue(),
                                    Integer.parseInt(current.getChildNodes().item(0).getNodeValue())
                            );
                        } else if (type.equals("boolean")) {
                            prefs.putBoolean(
                                    current.getAttributes().getNamedItem("name").getNodeValue(),
                                    Boolean.parseBoolean(current.getChildNodes().item(0).getNodeValue())
                            );
                        } else if (type.equals("string")) {
                            // Keys starting with "bt_" have their middle part replaced by the new
                            // id, and only the third part is kept. Example with id 5: "bt_1_3"
                            // becomes "bt_5_3". String elements with no text are stored as "".
                            if (current.getAttributes().getNamedItem("name").getNodeValue().startsWith("bt_")) {
                                String[] v = current.getAttributes().getNamedItem("name").getNodeValue().split("_");

                                prefs.putString(
                                        v[0] + "_" + id + "_" + v[2],
                                        current.getChildNodes().item(0) == null ? "" : current.getChildNodes().item(0).getNodeValue()
                                );
                            } else {
                                prefs.putString(
                                        current.getAttributes().getNamedItem("name").getNodeValue(),
                                        current.getChildNodes().item(0) == null ? "" : current.getChildNodes().item(0).getNodeValue()
                                );
                            }
                        } else if (type.equals("float")) {
                            prefs.putFloat(
                                    current.getAttributes().getNamedItem("name").getNodeValue(),
                                    Float.parseFloat(current.getChildNodes().item(0).getNodeValue())
                            );
                        } else if (type.equals("long")) {
                            prefs.putLong(
                                    current.getAttributes().getNamedItem("name").getNodeValue(),
                                    Long.parseLong(current.getChildNodes().item(0).getNodeValue())
                            );
                        }
                    }
                    // The commit comes only after the whole loop, so any exception while parsing
                    // or copying leaves none of the asset's values saved.
                    prefs.commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }




                // Older systems get fixed colour and indicator values written over the asset
                // defaults.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    e = getSharedPreferences("notif_prefs_" + id, Context.MODE_PRIVATE).edit();

                    e.putInt("icon_color", 1);
                    e.putInt("indic_color", 9);
                    e.putInt("color_bottomval", 0xff000000);

                    e.commit();
                }
            }
            d.close();

        }

        // The lock is created before any "autolock" broadcast can arrive.
        initKeyguard();
		testNotifVersion(this);
		restaureNotifications(this, -1);

        createView();
        // If init runs while a receiver is still registered, that receiver is unregistered first,
        // so the same object is never registered twice.
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

		// broadcastReceiver is always null at this point, so the filter is always built before
		// registering.
		IntentFilter filter = null;
		if (broadcastReceiver == null)
		{
			createBroadcast();

			filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_BUTTON);
			filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
            filter.addAction("changebright");
            filter.addAction("updateSwipeData");
            filter.addAction("com.widgetsoid.lockbutton");
            filter.addAction("com.widgetsoid.swiping");
            filter.addAction("com.widgetsoid.fswiping");
            filter.addAction("com.widgetsoid.aswipe");
            filter.addAction("com.widgetsoid.dswipe");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("autolock");
            filter.addAction("com.widgetsoid.fmarchos");

			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_POWER_CONNECTED);
			filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
			filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		}

		// The permission argument means broadcasts are delivered only from senders holding
		// "com.fenrodex.permission.BROADCAST".
		registerReceiver(broadcastReceiver, filter, "com.fenrodex.permission.BROADCAST", null);
        createPhoneListener();
	}

    /**
     * is_active is set only after init returns; an exception inside init leaves it false.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        init();
        is_active = true;
    }

	/**
	 * Null until createPhoneListener runs; onDestroy checks this before stopping the callbacks.
	 */
	private PhoneStateListener mPhoneStateListener = null;

    /**
     * Listens for signal strength and data connection changes and turns both into an
     * "action_network_change" intent for Globals.onReceive.
     */
    private void createPhoneListener() {
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state, int networkType) {
                // The current screenState is passed along, so Globals.onReceive can decide what to
                // do while the screen is off.
                Globals.onReceive(UpdateService.this, new Intent("action_network_change"), screenState);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // A null reading counts as not CDMA and goes to the GSM branch.
                boolean isCdma = signalStrength != null && !signalStrength.isGsm();
				int iconLevel = 0;
                if (!isCdma) {
                    //GSM
                    signal = signalStrength.getGsmSignalStrength();
                    // The GSM value is in asu, where 99 means unknown. Values 0 to 2 and 99 give 0
                    // bars, 3 to 4 give 1, 5 to 7 give 2, 8 to 11 give 3 and 12 or more give 4.
                    // Example: 10 gives 3 bars.
                    if (signal > 2 && signal != 99) {
                        if (signal >= 12) {
                            iconLevel = 4;
                        } else if (signal >= 8) {
                            iconLevel = 3;
                        } else if (signal >= 5) {
                            iconLevel = 2;
                         } else {
                            iconLevel = 1;
                        }
                    } else {
                        iconLevel = 0;
                    }
                } else if (isCdma) {
                    //CDMA
                    signal_cdma = signalStrength.getCdmaDbm();
                    // The CDMA ranges do not overlap: below -107 dBm gives 0, -107 to -104 gives
                    // 1, -103 to -98 gives 2, -97 to -90 gives 3 and -89 or more gives 4. Example:
                    // -100 gives 2.
                    if (signal_cdma < -107) {
                        iconLevel = 0;
                    }
                    if (signal_cdma >= -107 && signal_cdma < -103) {
                        iconLevel = 1;
                    }
                    if (signal_cdma >= -103 && signal_cdma < -97) {
                        iconLevel = 2;
                    }
                    if (signal_cdma >= -97 && signal_cdma < -89) {
                        iconLevel = 3;
                    }
                    if (signal_cdma >= -89) {
                        iconLevel = 4;
                    }
                }
                AppWidgetManager.getInstance(getApplicationContext());

                // The level is stored before forwarding, so Globals.onReceive sees the new value.
                mSignalStrength = iconLevel;

                Globals.onReceive(UpdateService.this, new Intent("action_network_change"),screenState);
            }
        };

        // Registers for both event types with one call; onDestroy later unregisters with
        // LISTEN_NONE.
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

}
