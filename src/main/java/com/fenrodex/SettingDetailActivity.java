/*
 * Hosts one screen chosen by the launching intent's action: a widget list, optionally in
 * notification mode, the settings, or the info page. It applies the saved language and keeps the
 * screen on. It finishes itself when paused unless closeonpause was cleared to open
 * SettingWidgetActivity from the Add item. Each destroy broadcasts "com.widgetsoid.fswiping".
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrodex.fragments.InfoFragment;
import com.fenrodex.fragments.SettingsFragment;
import com.fenrodex.fragments.WidgetListFragment;
import com.fenrodex.helpers.Globals;

import java.util.Locale;

@SuppressLint("NewApi")
public class SettingDetailActivity extends SherlockFragmentActivity {
	/**
	 * True only for the "notif" action; it decides whether the Add item is shown.
	 */
	boolean notif = false;
	/**
	 * Cleared just before starting SettingWidgetActivity so this activity survives while that one
	 * is on top; onResume sets it back to true.
	 */
	public boolean closeonpause=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTheme(R.style.Theme_Sherlock);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_setting_detail);

		 // A non-empty "lang" becomes the default locale and the base context's resource
		 // configuration. This runs after setContentView, so only resources looked up later use
		 // it.
		 SharedPreferences prefs = Globals.getMainPreferences(this);
		 String lang=prefs.getString("lang", "");
			if(lang.equals("")==false)
			{
				Locale locale = new Locale(lang);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
				
			}
		 
		 // Shows the Up button in the action bar.
		 getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The action picks the fragment, and an action other than these four leaves the container
		// empty. Only "notif" puts the list in notification mode and sets notif.
		if (getIntent().getAction().equals("notif")) {
			WidgetListFragment fragment = new WidgetListFragment();

			getSupportFragmentManager().beginTransaction().add(R.id.setting_detail_container, fragment).commit();
			fragment.setNotification(true);
			notif=true;
		}
		else if (getIntent().getAction().equals("settings")) {
			SettingsFragment fragment = new SettingsFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.setting_detail_container, fragment).commit();
		}
		else if (getIntent().getAction().equals("widgets")) {
			WidgetListFragment  fragment = new WidgetListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.setting_detail_container, fragment).commit();
		}
		else if (getIntent().getAction().equals("infos")) {
			InfoFragment fragment = new InfoFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.setting_detail_container, fragment).commit();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-arms finishing on pause, including after returning from SettingWidgetActivity.
		closeonpause = true;

	}

	@Override
	public void onPause() {
		super.onPause();

		if(closeonpause==true)
		this.finish();
	}
	
	@Override
	public void onDestroy()
	{
		// Sent on every destroy, including the one that follows finishing on pause.
		Intent intent = new Intent("com.widgetsoid.fswiping");
        sendBroadcast(intent);
        super.onDestroy();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		 // Back finishes with the reverse transition. The method returns false for every key, back
		 // included.
		 if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			 this.finish();
			 overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
		 }
		return false;

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Removing before adding keeps a single Add item across repeated menu preparation, and
		// leaves none when notif is false.
		menu.removeItem(R.id.add);
		if (notif)
		menu.add(0, R.id.add, 0, "Add").setIcon(android.R.drawable.ic_menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			 overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
			 return true;
		}
		else if (item.getTitle().equals("Add"))
		{
			
			// The Add item is matched by its title, which is set in onPrepareOptionsMenu. Request
			// code 10 tags this launch, and closeonpause is cleared so onPause does not finish
			// this activity.
			Intent act=new Intent(this, SettingWidgetActivity.class);
			act.putExtra("notifmode", true);
			closeonpause = false;
			this.startActivityForResult(act, 10);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
		
		return super.onOptionsItemSelected(item);
		
	}
}
