/*
 * Settings screen for a home-screen widget, or for the notification when the "notifmode" extra is
 * present. It reads the widget id from the standard extra or from "widget_id". Outside
 * notification mode, the id must map to a live widget provider; otherwise the screen shows a toast
 * and closes. The rest of the work goes to the WidgetSettingsFragment in R.id.setting_list: it
 * gets the id, and in the two-pane layout a side list switches its screens. The sort and save menu
 * items call into that fragment. While closeonpause is true, any pause ends the activity, and
 * onActivityResult sets the flag back to true.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrodex.fragments.SettingsFragment;
import com.fenrodex.fragments.WidgetSettingsFragment;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MainMenuAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SettingWidgetActivity extends SherlockFragmentActivity implements WidgetSettingsFragment.Callbacks{
	/**
	 * True only when the layout has setting_detail_container. It controls the side list, the save
	 * menu item and onItemSelected.
	 */
	private boolean mTwoPane;
	/**
	 * Public flag read by onPause. While it is true, leaving the screen finishes it rather than
	 * keeping it in the back stack.
	 */
	public boolean closeonpause = true;
	/**
	 * Selects the exit animation: fade for widgets, anim_in2/anim_out2 for notification mode.
	 */
	private boolean is_notif=false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout inflates with the Sherlock theme.
		setTheme(R.style.Theme_Sherlock);
		Globals.closeNotifications(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        // An empty "lang" keeps the system locale. Any other value replaces the default locale
        // before the layout inflates, so its strings come out in that language.
        String lang=Globals.getMainPreferences(this).getString("lang", "");
        if(!lang.equals("")){
        	Locale locale = new Locale(lang); 
        	Locale.setDefault(locale);
        	Configuration config = new Configuration();
        	config.locale = locale;
        	getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
		setContentView(R.layout.widget_settings);
	
        // The standard widget extra wins. "widget_id" is only read when that extra is missing or
        // invalid.
        int myAppWidgetId=getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if(myAppWidgetId==AppWidgetManager.INVALID_APPWIDGET_ID){
        	myAppWidgetId=getIntent().getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        AppWidgetManager mAppWidgetManager= AppWidgetManager.getInstance(this);
        
        AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(myAppWidgetId);
        // Without "notifmode", the screen closes when the id is invalid, the manager has no info
        // for it, or the info has no provider. With "notifmode" it always continues, even when the
        // id is invalid.
        is_notif=getIntent().hasExtra("notifmode");
        // c'est pas une notif et l'id est à 0 ou bien
        if((!getIntent().hasExtra("notifmode") && myAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) ||				
        // c'est pas une notif et l'id n'est pas à 0
        		(!getIntent().hasExtra("notifmode") && (appWidgetInfo == null ||
        // c'est pas une notif et l'id n'est pas à 0 mais l'appwidedgtinfo est nulle
        		appWidgetInfo.provider == null ||
        // c'est pas une notif et l'id n'est pas à 0 l'appwidedgtinfo n'est pas nulle mais le provider est nulle				
        		appWidgetInfo.provider.getShortClassName() == null))) {
        // génère un message d'alerte
        	Toast.makeText(this,R.string.widget_deleted,Toast.LENGTH_LONG).show();
			finish();
		}else{
			// The detail container only exists in the large-screen layout.
			if(findViewById(R.id.setting_detail_container)!=null){
				mTwoPane=true;
				((WidgetSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.setting_list)).setTablet(true);
				
				final ListView list = ((ListView)findViewById(R.id.list));
				
				// Row positions follow getMenu order, 0 to 3, and the same position goes to
				// setScreen.
				list.setAdapter(new MainMenuAdapter(this, getMenu()));
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						((WidgetSettingsFragment)getSupportFragmentManager()
								.findFragmentById(R.id.setting_list)).setScreen(position);
					}
				});
			}

			((WidgetSettingsFragment)getSupportFragmentManager()
					.findFragmentById(R.id.setting_list)).setWidgetId(myAppWidgetId,getIntent().hasExtra("notifmode"));
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onActivityResult sets this back to true, so the flag only needs to be false while
		// another activity is in front.
		if (closeonpause){
			finish();
		}
	}
	
	/**
	 * Four rows, each holding a drawable id and then a string id, in this order: toggles, options,
	 * advanced, profile.
	 */
	private ArrayList<ArrayList<Object>> getMenu(){
		ArrayList<ArrayList<Object>> items=new ArrayList<ArrayList<Object>>();
		
		ArrayList<Object> item_toggle=new ArrayList<Object>();
		item_toggle.add(R.drawable.autre_2);
		item_toggle.add(R.string.toggles);
		items.add(item_toggle);
		
		ArrayList<Object> item_theme=new ArrayList<Object>();
		item_theme.add(R.drawable.theme_4);
		item_theme.add(R.string.options_menu_title);
		items.add(item_theme);
		
		ArrayList<Object> item_adv=new ArrayList<Object>();
		item_adv.add(R.drawable.options_1);
		item_adv.add(R.string.advanced_menu_title);
		items.add(item_adv);
		
		ArrayList<Object> item_profil=new ArrayList<Object>();
		item_profil.add(R.drawable.profil_2);
		item_profil.add(R.string.profil_menu_title);
		items.add(item_profil);
		return items;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save appears only in the two-pane layout.
		if(mTwoPane){
			menu.add(R.string.save_menu_title)
					.setIcon(android.R.drawable.ic_menu_save)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The item is removed and then added again, using R.string.sort_by as its id. This way
		// there is never a duplicate, and the item shows only while the fragment's current screen
		// is 0.
		menu.removeItem(R.string.sort_by);
		if(((WidgetSettingsFragment)getSupportFragmentManager()
				.findFragmentById(R.id.setting_list)).getCurrentScreen()==0){
			menu.add(0, R.string.sort_by, 0, R.string.sort_by)
					.setIcon(R.drawable.grabber)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and back both finish the screen with the same animation choice.
		if (item.getItemId() == android.R.id.home) {
			finish();
			if(!is_notif){
			    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}else{
				overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
			}
			return true;
		} else {
			// Items are matched by title text, so these strings must stay unique among the menu
			// titles.
			if(item.getTitle().equals(getString(R.string.sort_by))){
				((WidgetSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.setting_list)).sortToggles();
			}
			if(item.getTitle().equals(getString(R.string.save_menu_title))){
				((WidgetSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.setting_list)).saveSettings();
			}
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up. Returning false for every key still lets the default handling
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			if(!is_notif){
    		    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		}else{
    			overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
    		}
		}
		return false;
	}

	/**
	 * Callback method from {@link WidgetSettingsFragment.Callbacks}
	 * indicating that the item with the given ID was selected.
	 */
	@Override
	public void onItemSelected(int id) {
		// The selected id is ignored. Each call swaps in a new SettingsFragment with empty
		// arguments, and does nothing outside two-pane.
		if (mTwoPane) {
			Bundle arguments = new Bundle();
			SettingsFragment fragment = new SettingsFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.setting_detail_container, fragment).commit();
		}
	}
	
	@Override 
    protected void onActivityResult(int requestCode,int resultCode, Intent intent){ 
		super.onActivityResult(requestCode,resultCode, intent); 
		// Set back to true before the fragment handles the result.
		closeonpause=true;
		((WidgetSettingsFragment)getSupportFragmentManager().findFragmentById(R.id.setting_list))
				.onActivityResult(requestCode,resultCode,intent);
	}
}
