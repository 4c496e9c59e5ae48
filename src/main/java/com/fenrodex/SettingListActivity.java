/*
 * Shows the main menu and sends each choice to its screen: beside the list in the layout's detail
 * container on a large screen, otherwise through SettingDetailActivity with an action string.
 * Before the layout is set, it applies the chosen language and starts UpdateService when the
 * bservice pref allows it. Unless closeonpause is cleared, leaving the screen finishes the
 * activity.
 */
package com.fenrodex;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fenrodex.fragments.InfoFragment;
import com.fenrodex.fragments.SettingListFragment;
import com.fenrodex.fragments.SettingsFragment;
import com.fenrodex.fragments.WidgetListFragment;
import com.fenrodex.helpers.Globals;

import java.util.Locale;

/**
 * The launcher: the main menu. On a large screen the layout holds setting_detail_container and the
 * chosen screen is shown beside the list, as SettingDetailActivity shows it on its own.
 */
public class SettingListActivity extends SherlockFragmentActivity implements SettingListFragment.Callbacks {

	/**
	 * onResume resets this to true, so setting it false keeps the activity alive across the next
	 * pause only.
	 */
	public boolean closeonpause = true;
	/**
	 * True when the inflated layout has setting_detail_container. It is decided once, in onCreate.
	 */
	private boolean mTwoPane = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the views are built with
		// it.
		this.setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		// An empty "lang" preference keeps the system locale.
		String lang = Globals.getMainPreferences(this).getString("lang", "");
		if (!lang.equals("")) {
			// Locale.setDefault and the updated configuration make resources load strings for
			// lang, for example "fr". This runs before setContentView so the layout is inflated in
			// that language.
			Locale locale = new Locale(lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		setContentView(R.layout.activity_setting_list);
		// Starts the service that posts the notification bars, as a boot does.
		if (Globals.getMainPreferences(this).getBoolean("bservice", true))
			startService(new Intent(this, UpdateService.class));
		mTwoPane = findViewById(R.id.setting_detail_container) != null;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, once the list fragment declared in the layout is in place.
		if (mTwoPane)
			((SettingListFragment) getSupportFragmentManager().findFragmentById(R.id.setting_list)).setTablet(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		closeonpause = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (closeonpause)
			this.finish();
	}

	@Override
	public void onItemSelected(int id) {
		// The array is indexed by id for ids 0 to 3. Ids 4 and 5 are handled before it is read, so
		// they never index it.
		String[] actions = { "widgets", "settings", "notif", "infos" };
		if (id == 4) {
			startActivity(new Intent(this, ActivityFaq.class));
		} else if (id == 5) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Globals.DONATE_PACKAGE)));
		} else if (mTwoPane) {
			Fragment fragment;
			if (id == 1)
				fragment = new SettingsFragment();
			else if (id == 3)
				fragment = new InfoFragment();
			else {
				WidgetListFragment list = new WidgetListFragment();
				// Id 2 shows the widget list in notification mode; id 0 shows it for widgets.
				list.setNotification(id == 2);
				list.setTablet(true);
				fragment = list;
			}
			getSupportFragmentManager().beginTransaction().replace(R.id.setting_detail_container, fragment).commit();
		} else {
			Intent detail = new Intent(this, SettingDetailActivity.class);
			// Trace: id 2 on a phone starts SettingDetailActivity with the action "notif".
			detail.setAction(actions[id]);
			startActivity(detail);
			// This must follow startActivity to apply to that transition.
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
	}
}
