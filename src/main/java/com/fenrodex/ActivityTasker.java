/*
 * Lets the user pick one action for a plug-in host and returns it as a result Intent. Tab 0 lists
 * notification rows loaded from the database, and tab 1 holds toggle radio buttons. Both tabs
 * share the activate/deactivate radio pair. On a fresh launch, the incoming BUNDLE extra
 * preselects a row or a toggle and that state. save() packs the action type, numeric id and state
 * into a new BUNDLE extra with a readable BLURB. Any pause finishes the screen, so only save()
 * produces a result.
 */
package com.fenrodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.MyArrayAdapter;
import com.fenrodex.helpers.Widget_row_bean;
import com.soldevo.locale.BreadCrumber;

import java.util.ArrayList;

public final class ActivityTasker extends Activity
{
	
	/**
	 * Adapter over listRow; call notifyDataSetChanged on it after any change to listRow or to a
	 * row's actif flag.
	 */
	MyArrayAdapter ad;
	private boolean				mIsCancelled			= false;
	/**
	 * Rows shown in tab 0. The actif flag marks the selection, and save() reads it to find the
	 * chosen notification id.
	 */
	ArrayList<Widget_row_bean>	listRow					= new ArrayList<Widget_row_bean>();
	/**
	 * Tab index 0 is the notification list and 1 is the toggles group; save() and the preselection
	 * both rely on this order.
	 */
	TabHost						tabs;
	
    
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/*
		 * Touch the extras so that unreadable ones throw here; they are then
		 * dropped instead of crashing the Activity later.
		 */
		  try
	      {
		Bundle extras =getIntent().getExtras();
      	if (extras != null)
	    	  extras.containsKey(null);
	      }
	      catch (Exception e)
	      {
	    	  getIntent().replaceExtras((Bundle)null);
	      }
			// The nested plug-in bundle gets the same probe. If it cannot be read, it is replaced
			// with null so the preselection below sees no bundle and leaves defaults.
			try
			{
				Bundle pluginBundle =getIntent().getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
				if (pluginBundle != null)
					pluginBundle.containsKey(null);
			}
			catch (Exception e)
			{
				getIntent().putExtra("com.soldevo.locale.intent.extra.BUNDLE",(Bundle)null);
			}
		
		setContentView(R.layout.tasker_layout);
		tabs = (TabHost)findViewById(R.id.tabhost);
		// setup() must run before addTab because the TabHost comes from findViewById rather than a
		// TabActivity.
		tabs.setup();
	    
	    TabHost.TabSpec spec;
	    
	    spec = tabs.newTabSpec("tag1");
	    spec.setIndicator(getString(R.string.notif_menu_title),getResources().getDrawable(R.drawable.ic_launcher));
	    spec.setContent(R.id.list);
	    tabs.addTab(spec);
	    
	    spec = tabs.newTabSpec("tag2");
	    spec.setContent(R.id.options_group_ctn);
	    spec.setIndicator(getString(R.string.toggles),getResources().getDrawable(R.drawable.ic_launcher));
	    tabs.addTab(spec);
        
        final ListView mRecetteList = (ListView)findViewById(R.id.list);
        mRecetteList.setSelector(R.drawable.list_view_style);
        // The adapter wraps listRow while it is still empty; getList() fills it later and
        // notifies.
        ad = new MyArrayAdapter(this, 0, listRow);
    	mRecetteList.setAdapter(ad);
    	mRecetteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	
    	mRecetteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(final AdapterView<?> parent, final View v,final int position, final long id) {
    			// Clearing every row before marking the clicked one keeps at most one row active.
    			// position indexes listRow directly, so the list must not have header rows.
    			for (int i=0;i<listRow.size();i++)
    			{
    				listRow.get(i).setActif(false);
    			}
    			listRow.get(position).setActif(true);
    			ad.notifyDataSetChanged();
    	    }
    	  }); 
        // Must run before the preselection block, which matches incoming ids against the rows
        // loaded here.
        getList();
        setTitle(BreadCrumber.generateBreadcrumb(getApplicationContext(), getIntent(), getString(R.string.app_name)));

        findViewById(R.id.save_task).setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		        save();
		    }
		});

        // Only on a first creation, so a restored instance keeps the user's choices instead of the
        // incoming bundle.
        if (savedInstanceState == null)
        {
			final Bundle pluginBundle = getIntent().getBundleExtra("com.soldevo.locale.intent.extra.BUNDLE");
			if (pluginBundle != null)
			{
				// getInt yields 0 when the key is absent, so a bundle without an id matches a row
				// or toggle numbered 0 rather than the -1 "none" case.
				final int id = pluginBundle.getInt("com.widgetsoid.NOTIF_ID");
				final String ac = pluginBundle.getString("com.widgetsoid.ACTION");
				final boolean notif_state = pluginBundle.getBoolean("com.widgetsoid.STATE_NOTIF");
				
				// A missing ACTION is treated like "notifications", so such a bundle leaves tab 0
				// shown.
				if (ac==null || ac.equals("notifications"))
				{
					if (id!=-1)
					{
						// Every row whose id matches is marked. If nothing matches, no row is
						// selected and saving on tab 0 cancels.
						for (int i=0;i<listRow.size();i++)
						{
							if (listRow.get(i).getId()==id)
							{
								listRow.get(i).setActif(true);
							}
						}
						ad.notifyDataSetChanged();
					}
				}
				else
				{
					// Toggle path: show tab 1 and check the radio button that getButtonId maps
					// back from the stored action number, e.g. 13 → toggleWifiAp.
					tabs.setCurrentTab(1);
					final RadioButton rb = (RadioButton)findViewById(getButtonId(id,true));
					rb.setChecked(true);
				}
		        // The state radios are set on both paths, from STATE_NOTIF (false when absent).
		        if (notif_state)
		        	((RadioButton)findViewById(R.id.activate)).setChecked(true);
		        else
		        	((RadioButton)findViewById(R.id.deactivate)).setChecked(true);
			}
		}
	}
	
	/**
	 * Fills listRow from getNotifications(true). For each id it reads "widgetname" from the
	 * preferences file "notif_prefs_<id>", defaulting to "". Each row starts inactive. The cursor
	 * and helper are closed before notifying the adapter. An empty cursor leaves the list empty.
	 */
	private void getList()
    {
    	final DataBaseHelper d = new DataBaseHelper(this);
	    final Cursor c = d.getNotifications(true);
	    if (c.moveToFirst())
	    {
	    	do
	    	{
	    		final SharedPreferences pref = this.getSharedPreferences("notif_prefs_"+c.getInt(c.getColumnIndex("id")),Context.MODE_PRIVATE);
		    	Widget_row_bean w = new Widget_row_bean(c.getInt(c.getColumnIndex("id")),"Switcher",pref.getString("widgetname", ""),true);
	    		w.setActif(false);
		    	listRow.add(w);
	        }
	    	while(c.moveToNext());
	    }
	    c.close();
	    d.close();
	    ad.notifyDataSetChanged();
    }
	
	/**
	 * Leaving the screen for any reason ends it. The result is only set in save(), so a pause
	 * without saving leaves the default result.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		this.finish();
	}

	/**
	 * Returns the selected action as the plug-in Bundle with its blurb, then finishes.
	 */
	public void save()
	{
		// -1 means "nothing chosen" and leads to RESULT_CANCELED below.
		int button_id=-1;
		String label="";
		if (tabs.getCurrentTab()==0)
		{
			// The loop does not stop at the first hit; with several active rows the last one wins.
			for (int i=0;i<listRow.size();i++)
			{
				if (listRow.get(i).isActif())
				{
					button_id=listRow.get(i).getId();
					// An empty widget name falls back to "notif <id>", e.g. id 3 gives "notif 3".
					if (listRow.get(i).getWidgetName().equals(""))
						label="notif"+" "+listRow.get(i).getId();
					else
						label=listRow.get(i).getWidgetName();
				}
			}
		}
		else
		{
			final RadioGroup rg = (RadioGroup)findViewById(R.id.options_group);
			// With no radio checked, getCheckedRadioButtonId gives -1, getButtonId returns -1, and
			// the save is cancelled.
			button_id = getButtonId(rg.getCheckedRadioButtonId(),false);
			// getTxtValue returns 0 for toggles without a short label, e.g. toggleNFC. The label
			// is then empty and the blurb ends in "activate "/"deactivate " with a trailing space.
			final int txt = getTxtValue(rg.getCheckedRadioButtonId());
			label = txt != 0 ? getString(txt) : "";
		}
		// The state is read from the activate radio whichever tab is shown.
		final boolean state = ((RadioButton)findViewById(R.id.activate)).isChecked();
		
		final Intent returnIntent = new Intent();

		if (button_id==-1)
		{
			setResult(Activity.RESULT_CANCELED);
		}
		else
		{
			// These keys are the same ones onCreate reads, so reopening the editor with this
			// bundle restores the same selection and state.
			final Bundle storeAndForwardExtras = new Bundle();
			if (tabs.getCurrentTab()==0)
			{
				storeAndForwardExtras.putString("com.widgetsoid.ACTION","notifications");
				// Blurb example: state on and label "notif 3" gives the activate string, a space,
				// then "notif 3".
				returnIntent.putExtra("com.soldevo.locale.intent.extra.BLURB", new StringBuilder(state?getString(R.string.activate):getString(R.string.deactivate)).append(" ").append(label).toString());
			}
			else
			{
				storeAndForwardExtras.putString("com.widgetsoid.ACTION","toggles");
				returnIntent.putExtra("com.soldevo.locale.intent.extra.BLURB", new StringBuilder(state?getString(R.string.activate):getString(R.string.deactivate)).append(" ").append(label).toString());
			}
			storeAndForwardExtras.putInt("com.widgetsoid.NOTIF_ID", button_id);
			storeAndForwardExtras.putBoolean("com.widgetsoid.STATE_NOTIF", state);
			returnIntent.putExtra("com.soldevo.locale.intent.extra.BUNDLE", storeAndForwardExtras);
			setResult(Activity.RESULT_OK, returnIntent);
		}
		// Calls Activity.finish directly to close after the result is set.
		super.finish();
	}
	
	/**
	 * Maps a radio button id to its action number, or an action number back
	 * to its radio button id when reverse is set. Returns -1 if unknown.
	 */
    public static int getButtonId(final int id,final boolean reverse)
    {
    	// Any id not listed returns -1, in both directions.
    	int ret=-1;
    	if (!reverse)
    	{
    		switch (id)
    		{
    			// Forward table: radio button id → action number. The action numbers are not
    			// contiguous; for example there is no 53 or 54.
    			case R.id.toggleWifi: ret=0; break;
    			case R.id.toggleWifiAp: ret=13; break;
    			case R.id.toggleBluetooth: ret=4; break;
    			case R.id.toggleData: ret=5; break;
    			case R.id.toggle2g3g: ret=7; break;
    			case R.id.toggle4G: ret=25; break;
    			case R.id.toggleSync: ret=2; break;
    			case R.id.toggleForceSync: ret=31; break;
    			case R.id.toggleTetherUSB: ret=15; break;
    			case R.id.toggleUSBStorage: ret=17; break;
    			case R.id.toggleAirplane: ret=11; break;
    			case R.id.toggleGPS: ret=3; break;
    			case R.id.toggleBattery: ret=27; break;
    			case R.id.toggleTemperature: ret=32; break;
    			case R.id.toggleCPUsage: ret=51; break;
    			case R.id.toggleCPUFreq: ret=52; break;
    			case R.id.toggleMem: ret=33; break;
    			case R.id.toggleMemSd: ret=34; break;
    			case R.id.toggleRam: ret=35; break;
    			case R.id.toggleFlashlight: ret=10; break;
    			case R.id.toggleSD: ret=16; break;
    			case R.id.toggleLockButton: ret=41; break;
    			case R.id.toggleReboot: ret=21; break;
    			case R.id.toggleLocale: ret=38; break;
    			case R.id.toggleScreenTimeout: ret=8; break;
    			case R.id.toggleLockScreen: ret=28; break;
    			case R.id.toggleLockPattern: ret=37; break;
    			case R.id.toggleAutoLock: ret=12; break;
    			case R.id.toggleImageArchos: ret=42; break;
    			case R.id.toggleVideoArchos: ret=43; break;
    			case R.id.toggleMusicArchos: ret=44; break;
    			case R.id.toggleRadioArchos: ret=45; break;
    			case R.id.toggleFmArchos: ret=46; break;
    			case R.id.toggleAutoRotate: ret=9; break;
    			case R.id.toggleBrightness: ret=1; break;
    			case R.id.toggleAlwaysOn: ret=26; break;
    			case R.id.toggleStayAwake: ret=24; break;
    			case R.id.toggleSignal: ret=50; break;
    			case R.id.toggleSound: ret=6; break;
    			case R.id.toggleVibrate: ret=40; break;
    			case R.id.toggleSilent: ret=39; break;
    			case R.id.toggleSpeaker: ret=36; break;
    			case R.id.toggleUSBDebug: ret=48; break;
    			case R.id.toggleNFC: ret=49; break;
    			case R.id.toggleVolumeManager: ret=22; break;
    			case R.id.addShortcut: ret=23; break;
    			case R.id.addContact: ret=29; break;
    			case R.id.addBookmark: ret=30; break;
    			case R.id.togglePlayPause: ret=19; break;
    			case R.id.toggleNext: ret=20; break;
    			case R.id.togglePrevious: ret=18; break;
    			case R.id.addTask: ret=47; break;
    			case R.id.swipe: ret=55; break;
    			case R.id.toggleScanner: ret=14; break;
    		}
    	}
    	else
    	{
    		// Reverse table. It must stay the exact inverse of the forward one, so a new toggle
    		// needs an entry in both switches or preselection and saving disagree.
    		switch (id)
    		{
    			case 0: ret=R.id.toggleWifi; break;
    			case 13: ret=R.id.toggleWifiAp; break;
    			case 4: ret=R.id.toggleBluetooth; break;
    			case 5: ret=R.id.toggleData; break;
    			case 7: ret=R.id.toggle2g3g; break;
    			case 25: ret=R.id.toggle4G; break;
    			case 2: ret=R.id.toggleSync; break;
    			case 31: ret=R.id.toggleForceSync; break;
    			case 17: ret=R.id.toggleUSBStorage; break;
    			case 15: ret=R.id.toggleTetherUSB; break;
    			case 11: ret=R.id.toggleAirplane; break;
    			case 3: ret=R.id.toggleGPS; break;
    			case 27: ret=R.id.toggleBattery; break;
    			case 32: ret=R.id.toggleTemperature; break;
    			case 51: ret=R.id.toggleCPUsage; break;
    			case 52: ret=R.id.toggleCPUFreq; break;
    			case 33: ret=R.id.toggleMem; break;
    			case 34: ret=R.id.toggleMemSd; break;
    			case 35: ret=R.id.toggleRam; break;
    			case 10: ret=R.id.toggleFlashlight; break;
    			case 16: ret=R.id.toggleSD; break;
    			case 41: ret=R.id.toggleLockButton; break;
    			case 21: ret=R.id.toggleReboot; break;
    			case 38: ret=R.id.toggleLocale; break;
    			case 8: ret=R.id.toggleScreenTimeout; break;
    			case 28: ret=R.id.toggleLockScreen; break;
    			case 37: ret=R.id.toggleLockPattern; break;
    			case 12: ret=R.id.toggleAutoLock; break;
    			case 42: ret=R.id.toggleImageArchos; break;
    			case 43: ret=R.id.toggleVideoArchos; break;
    			case 44: ret=R.id.toggleMusicArchos; break;
    			case 45: ret=R.id.toggleRadioArchos; break;
    			case 46: ret=R.id.toggleFmArchos; break;
    			case 9: ret=R.id.toggleAutoRotate; break;
    			case 1: ret=R.id.toggleBrightness; break;
    			case 26: ret=R.id.toggleAlwaysOn; break;
    			case 24: ret=R.id.toggleStayAwake; break;
    			case 50: ret=R.id.toggleSignal; break;
    			case 6: ret=R.id.toggleSound; break;
    			case 40: ret=R.id.toggleVibrate; break;
    			case 39: ret=R.id.toggleSilent; break;
    			case 36: ret=R.id.toggleSpeaker; break;
    			case 48: ret=R.id.toggleUSBDebug; break;
    			case 49: ret=R.id.toggleNFC; break;
    			case 22: ret=R.id.toggleVolumeManager; break;
    			case 23: ret=R.id.addShortcut; break;
    			case 29: ret=R.id.addContact; break;
    			case 30: ret=R.id.addBookmark; break;
    			case 19: ret=R.id.togglePlayPause; break;
    			case 20: ret=R.id.toggleNext; break;
    			case 18: ret=R.id.togglePrevious; break;
    			case 47: ret=R.id.addTask; break;
    			case 55: ret=R.id.swipe; break;
    			case 14: ret=R.id.toggleScanner; break;
    		}
    	}
    	return ret;
    }
    
    /**
     * Maps a radio button id to the string resource used as the blurb label, or 0 when none is
     * listed. Examples are toggleCPUsage, toggleSignal, toggleUSBDebug, addTask and the Archos
     * toggles. Some ids share a label: toggleForceSync reuses toggleSyncSmall, and toggleMem,
     * toggleMemSd and toggleRam all give toggleRam.
     */
    private int getTxtValue(int val)
    {
    	int ret=0;
    	switch (val)
		{
			case R.id.toggleWifi: ret=R.string.toggleWifi; break;
			case R.id.toggleWifiAp: ret=R.string.toggleWifiApSmall; break;
			case R.id.toggleBluetooth: ret=R.string.toggleBluetooth; break;
			case R.id.toggleData: ret=R.string.toggleDataSmall; break;
			case R.id.toggle2g3g: ret=R.string.toggle2g3g; break;
			case R.id.toggle4G: ret=R.string.toggle4G; break;
			case R.id.toggleSync: ret=R.string.toggleSyncSmall; break;
			case R.id.toggleForceSync: ret=R.string.toggleSyncSmall; break;
			case R.id.toggleTetherUSB: ret=R.string.toggleTetherUSBSmall; break;
			case R.id.toggleUSBStorage: ret=R.string.toggleUSBStorageSmall; break;
			case R.id.toggleAirplane: ret=R.string.toggleAirplane; break;
			case R.id.toggleGPS: ret=R.string.toggleGPS; break;
			case R.id.toggleBattery: ret=R.string.toggleBattery; break;
			case R.id.toggleTemperature: ret=R.string.toggleTemp; break;
			case R.id.toggleMem: ret=R.string.toggleRam; break;
			case R.id.toggleMemSd: ret=R.string.toggleRam; break;
			case R.id.toggleRam: ret=R.string.toggleRam; break;
			case R.id.toggleFlashlight: ret=R.string.toggleFlashlight; break;
			case R.id.toggleSD: ret=R.string.toggleSD; break;
			case R.id.toggleLockButton: ret=R.string.toggleLockButton; break;
			case R.id.toggleReboot: ret=R.string.hot_reboot; break;
			case R.id.toggleLocale: ret=R.string.toggleLocale; break;
			case R.id.toggleScreenTimeout: ret=R.string.toggleScreenTimeoutSmall; break;
			case R.id.toggleLockScreen: ret=R.string.toggleLockScreenSmall; break;
			case R.id.toggleLockPattern: ret=R.string.toggleLockPattern; break;
			case R.id.toggleAutoLock: ret=R.string.toggleAutoLockSmall; break;
			case R.id.toggleAutoRotate: ret=R.string.toggleAutoRotateSmall; break;
			case R.id.toggleBrightness: ret=R.string.toggleBrightness; break;
			case R.id.toggleAlwaysOn: ret=R.string.toggleAlwaysOn; break;
			case R.id.toggleStayAwake: ret=R.string.toggleStayAwakeSmall; break;
			case R.id.toggleSound: ret=R.string.toggleSoundSmall; break;
			case R.id.toggleVibrate: ret=R.string.toggleVibrate; break;
			case R.id.toggleSilent: ret=R.string.toggleSilent; break;
			case R.id.toggleSpeaker: ret=R.string.toggleSpeaker; break;
			case R.id.toggleVolumeManager: ret=R.string.toggleVolumeManagerSmall; break;
			case R.id.addShortcut: ret=R.string.addShortcut; break;
			case R.id.addContact: ret=R.string.addContact; break;
			case R.id.addBookmark: ret=R.string.addBookmark; break;
			case R.id.togglePlayPause: ret=R.string.togglePlayPause; break;
			case R.id.toggleNext: ret=R.string.toggleNext; break;
			case R.id.togglePrevious: ret=R.string.togglePrevious; break;
			case R.id.swipe: ret=R.string.toggleSwipe; break;
			case R.id.toggleScanner: ret=R.string.toggleScannerSmall; break;
		}
    	return ret;
    }
}
