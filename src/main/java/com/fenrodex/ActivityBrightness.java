/*
 * Shows or sets the screen brightness from a short-lived activity. onCreate reads the system
 * brightness and mode and applies that brightness to its own window. It then either opens a dialog
 * or shrinks to a one-pixel window that closes itself after a delay. The dialog has a read-only
 * slider for the popuplum extra, or an editable slider with an auto toggle and OK/Cancel when the
 * data URI's scheme-specific part is "manuel". The fields level and mode_auto are shared by the
 * slider, the checkbox and the OK button, which writes them back to Settings.System.
 */
package com.fenrodex;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;

public class ActivityBrightness extends Activity {
	
	/**
	 * Brightness as a percentage from 0 to 100, matching the slider; the OK button converts it
	 * back to the 0–255 system scale.
	 */
	private int level=0;
	/**
	 * mode_auto mirrors the automatic-brightness setting and is flipped by the checkbox; manuel
	 * selects the editable dialog and skips the self-closing timer.
	 */
	private boolean	mode_auto = false,
					manuel = false;
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen in any way ends the activity.
		finish();
	}
	
	@Override
    public void onDestroy() {
		// Paired with the broadcast sent at the start of onCreate; both depend on the same swipe
		// preference.
		if (Globals.getMainPreferences(this).getBoolean("swipe", false)==true)
			sendBroadcast(new Intent("com.widgetsoid.aswipe"));
    	super.onDestroy();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_NoTitle);
		if (Globals.getMainPreferences(this).getBoolean("swipe", false)==true)
			sendBroadcast(new Intent("com.widgetsoid.dswipe"));
		Uri data = getIntent().getData(); 
		boolean popuplum = false;
		Bundle p = getIntent().getExtras();
	    if (p != null)
	    	popuplum = p.getBoolean("popuplum");
		
		String action = "";
		
		final Window window = getWindow(); 
		
		if (data!=null)
			action = data.getSchemeSpecificPart(); 
		
		
	    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		if (action.equals("manuel"))
			manuel = true;
		
		final ContentResolver resolver = getContentResolver();
		
		// The system stores brightness as 0–255, so dividing by 255f gives the 0–1 fraction that
		// window brightness expects; a missing value reads as 0 and takes the fallback below.
		float	lum = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0)/255f;
		
		// Fallback to about 30% when no brightness is stored
		if (lum==0)
			lum = Math.round(30*255/100)/255f;
		
		mode_auto = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		
		
		// Example: a stored value of 128 gives lum ≈ 0.502 and level 50.
		level = Math.round(lum*100);
		
		
		// Applies the current reading to this window only, so the preview starts at the present
		// setting.
		WindowManager.LayoutParams layout = window.getAttributes(); 
    	layout.screenBrightness = lum;
		window.setAttributes(layout);
		
		
		if (popuplum || manuel)	{
			final CustomizeDialog dialog = new CustomizeDialog(this);
			dialog.setLayout(R.layout.brightness_layout); dialog.setIcon(R.drawable.display_on);
			if (mode_auto)
				dialog.setTitle(getString(R.string.luminosite_dialog_title, "auto"));
			else
				dialog.setTitle(getString(R.string.luminosite_dialog_title, Math.round(lum*100)+"%"));
			
			final SeekBar se = (SeekBar)dialog.findViewById(R.id.slider1);
			// Starts disabled; only the manuel branch re-enables it, and only while automatic mode
			// is off.
			se.setMax(100); se.setEnabled(false);
			se.setProgress(level);
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				// Dismissing the dialog by any means ends the activity.
				public void onDismiss(DialogInterface arg0) {
					finish();
				}
			});
			
			if (manuel) {
				se.setEnabled(true);
				if (mode_auto) {
					((CheckBox)dialog.findViewById(R.id.toggleAutoBright)).setChecked(true);
					se.setEnabled(false);
				}
				
				dialog.findViewById(R.id.button_ok).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.toggleAutoBright).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
				CheckBox toggleAutoBright = ((CheckBox)dialog.findViewById(R.id.toggleAutoBright));
				toggleAutoBright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					// Turning auto on resets level and the window preview to 30% and locks the
					// slider; turning it off only unlocks the slider and keeps the current level.
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (!isChecked) {
							mode_auto = false;
							se.setEnabled(true);						
						} else {
							mode_auto = true;
							level = 30;
							se.setProgress(level);
							dialog.setTitle(getString(R.string.luminosite_dialog_title, "auto"));
							WindowManager.LayoutParams layout = window.getAttributes(); 
					    	layout.screenBrightness = 0.3f;
							window.setAttributes(layout);
							se.setEnabled(false);
						}
					}
				});
				
				
				dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (mode_auto)
							Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
						else Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
						// The mode is written first, then the brightness. Level 50 gives
						// 50*255/100 = 127 by integer division, so Math.round has nothing left to
						// round.
						Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(level*255/100));
						dialog.dismiss();
						finish();
					}
				});
				dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
			} else {
				se.setEnabled(false);
				dialog.findViewById(R.id.button_ok).setVisibility(View.GONE);
				dialog.findViewById(R.id.toggleAutoBright).setVisibility(View.GONE);
				dialog.findViewById(R.id.button_cancel).setVisibility(View.GONE);
			}
			
			se.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar arg0) {}
				
				public void onStartTrackingTouch(SeekBar arg0) {}
				
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					// Progress 0 is raised to 1 so the window brightness never becomes 0; level
					// keeps the adjusted value for the OK button.
					if (progress==0) progress = 1;
					level = progress;
					dialog.setTitle(getString(R.string.luminosite_dialog_title, level + "%"));
					WindowManager.LayoutParams layout = window.getAttributes(); 
			    	layout.screenBrightness = progress/100f;
			    	window.setAttributes(layout);
				}
			});
			
			dialog.show();
		}
		
		// Without the editable dialog, the window becomes a 1x1 non-focusable window at the origin
		// that finishes itself after a delay. In manuel mode Globals.closeNotifications is called
		// instead.
		if (!manuel)	{
			WindowManager.LayoutParams params = window.getAttributes();
			params.x = 0;
			params.height = 1;
			params.width = 1;
			params.y = 0;
	
			window.setAttributes(params);
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
		    		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			
			// Waits 200 ms for a plain brightness change and 1000 ms when the read-only popup is
			// shown.
			int sec = 200;
			if (popuplum)
				sec = 1000;
			
			final int i = sec;
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... arg0) {
					// Object.wait requires holding the task's own monitor; the timed wait serves
					// as the delay before finish runs.
					synchronized (this) {
						try {
							this.wait(i);
							ActivityBrightness.this.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return null;
				}
			}.execute();
		}
		else Globals.closeNotifications(this);
	}
}
