/*
 * Lets the user pick an activity and returns its ActivityInfo to the caller. getActivities queries
 * the package manager on a background thread, builds and sorts the rows, then on the UI thread
 * copies them into glistRow, the full set, and listRow, the rows the adapter shows. Both search
 * paths rebuild listRow from glistRow by a case-insensitive prefix match: the text field on older
 * platforms and the action-bar SearchView from Honeycomb on. A menu item toggles enableActivity,
 * which widens the query from launcher entries to every ACTION_MAIN activity and reloads.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;

import java.util.ArrayList;
import java.util.List;

public class ActivityChooseApp extends SherlockActivity {

	/**
	 * Progress dialog shown during each load and dismissed by setAppsListe.
	 */
	ProgressDialog	dialog;
	/**
	 * When enableActivity is true, every ACTION_MAIN activity is listed instead of launcher
	 * activities plus settings shortcuts.
	 */
	boolean 		enableActivity = false,
					initEnd = false;
	ArrayAdapterApps ad;
	/**
	 * listRow backs the adapter and holds the filtered rows; glistRow holds every loaded row and
	 * is the source each filter reads.
	 */
	ArrayList<Choose_app_row_bean>	listRow,
									glistRow;
	Menu			menu;
	private final int ENABLE_ALL_ACTIVITIES = 1;
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode==KeyEvent.KEYCODE_SEARCH) {
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
				menu.performIdentifierAction(R.id.search, 0);
				searchView.requestFocus();
			}
			else {
				findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
				((EditText)findViewById(R.id.searchtext)).requestFocus();
			}
			
            InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			ret = false;
		}
		else ret = super.onKeyUp(keyCode, event);
		return ret;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		setContentView(R.layout.activity_choose_app_layout);
		listRow = new ArrayList<Choose_app_row_bean>();
		glistRow = new ArrayList<Choose_app_row_bean>();
		
		// Shown before the first load starts and stays up until setAppsListe dismisses it.
		dialog = ProgressDialog.show(this, getString(R.string.wait),getString(R.string.wait));	
		
		((EditText)findViewById(R.id.searchtext)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Clears and refills from glistRow by prefix: typing "ca" keeps "Calendar" and
				// "Camera" but not "Music Cam", and empty text matches every row.
				listRow.clear();
				ad.notifyDataSetChanged();
				String newFilter = String.valueOf(s);
				for (int i=0;i<glistRow.size();i++) {
					if (glistRow.get(i).getName().toLowerCase().startsWith(newFilter.toLowerCase()))				
						listRow.add(glistRow.get(i));
				}
				ad.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		ListView mAppsList = (ListView) findViewById(android.R.id.list);
		mAppsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads through the adapter, so position refers to the filtered list on screen.
				Choose_app_row_bean crb = ((Choose_app_row_bean) parent.getAdapter().getItem(position));
				ActivityInfo r = crb.getInfo();
				Intent intent=new Intent();
				// ActivityInfo is Parcelable, so it can travel in the result Intent under the key
				// info_app.
				intent.putExtra("info_app", r);
				setResult(Activity.RESULT_OK, intent);
				finish(); 
			}
		});
		
		// The adapter wraps the listRow object itself, so changes to that list followed by
		// notifyDataSetChanged update the view.
		ad = new ArrayAdapterApps(getApplicationContext(),
					R.layout.list_apps_row, listRow,
                 	true);
		
        mAppsList.setAdapter(ad);
            
        
       getActivities();
	}
	
	/**
	 * Builds rows into a local list that shadows the field, so the rows on screen stay untouched
	 * until runOnUiThread hands the new ones over. Each call starts a new thread; the menu toggle
	 * calls this again to reload.
	 */
	public void getActivities() {
		Thread t = new Thread() {
            public void run() {
                    // Only launcher activities, unless all activities are enabled
                 PackageManager pm = getPackageManager();
		         Intent intent = new Intent(Intent.ACTION_MAIN);
                 if (!enableActivity)
               		intent.addCategory(Intent.CATEGORY_LAUNCHER);
                 
                 List<ResolveInfo> r = pm.queryIntentActivities(intent,0);
                 final ArrayList<Choose_app_row_bean>   listRow = new ArrayList<Choose_app_row_bean>();
                 
                 
                 ActivityInfo app;
                 for (int i=0; i<r.size();i++)  {
                         ResolveInfo ri = r.get(i);
                         // Rows without activityInfo are skipped; if the activity icon cannot be
                         // loaded, the application icon is used.
                         if (ri.activityInfo!=null)
                         {
                        	 Drawable image;
                        	 try {
                        		 image = pm.getActivityIcon(
                        				 new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                        	 }catch (Exception e) {
                        		 image = pm.getApplicationIcon(
                        				 ri.activityInfo.applicationInfo);
                        		}
 							 listRow.add(
 									 new Choose_app_row_bean(
 											 image, 
 											 ri.activityInfo.loadLabel(pm).toString(), 
 											ri.activityInfo, ri.activityInfo.name));
                         
                         }
                 }
                
                 // Extra entry: account settings
                
                 try {
                         // Adds one fixed settings activity when it resolves; any exception, such
                         // as the component not existing, leaves the list unchanged.
                         app=pm.getActivityInfo(new ComponentName("com.android.providers.subscribedfeeds","com.android.settings.ManageAccountsSettings"), 0);
                         Drawable image = pm.getActivityIcon(
                   				 new ComponentName(app.packageName,app.name));
                         listRow.add(new Choose_app_row_bean(image, app.loadLabel(pm).toString(), app, app.name));
                 } catch (Exception e) { }
                 
                
                 
                 // In launcher mode, this also adds activities from the settings package that
                 // match ACTION_MAIN with these categories; their last bean argument is an empty
                 // string rather than the class name.
                 if (!enableActivity)
                 {
                	 final Intent lintent = new Intent(Intent.ACTION_MAIN);
                	 lintent.addCategory(Intent.CATEGORY_DEFAULT);
                	 lintent.addCategory("android.intent.category.VOICE_LAUNCH");
                	 lintent.addCategory("com.android.settings.SHORTCUT");
                	 lintent.setPackage("com.android.settings");
                     // The earlier results are cleared before r is replaced by the second query's
                     // result.
                     r.clear();
                     r = pm.queryIntentActivities(lintent,0);
                     for (int i=0; i<r.size();i++)  {
                             ResolveInfo ri = r.get(i);
                             if (ri.activityInfo!=null)
                             {
                            	 Drawable image;
                            	 try {
                            		 image = pm.getActivityIcon(
                            				 new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                            	 }catch (PackageManager.NameNotFoundException e) {
                            		 image = pm.getApplicationIcon(
                            				 ri.activityInfo.applicationInfo);
                            		}
     							 listRow.add(
     									 new Choose_app_row_bean(
     											 image, 
     				 									ri.activityInfo.loadLabel(pm).toString(), 
     											ri.activityInfo, ""));
                             
                             }
                     }
                 }
                 
                 
                 // Sorted on the worker thread, before handing over, so the UI thread only copies.
                 ActivityChooseApp.TriAlphabetique(listRow);
                 
                 runOnUiThread(new Runnable() {
                         public void run() {
                         // Every load refills the search source, so search filters the list
                         // shown.
                         glistRow.clear();
                         // Both glistRow and the adapter list receive shallow copies of the sorted
                         // rows, so later filtering of listRow never shrinks the full set.
                         glistRow.addAll((ArrayList<Choose_app_row_bean>)listRow.clone());
                         setAppsListe(listRow);
                         }
                 });
            }
		};
		t.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}
	
	public void setAppsListe (ArrayList<Choose_app_row_bean>   listRow) {
		// The contents are replaced in place rather than the reference, because the adapter holds
		// this exact list object; any exception from dismissing the dialog is ignored.
		this.listRow.clear();
		ad.notifyDataSetChanged();
		this.listRow.addAll((ArrayList<Choose_app_row_bean>)listRow.clone());
		ad.notifyDataSetChanged();
		try {dialog.dismiss();} catch (Exception e) {}
	}
	
	/**
	 * Selection sort by lowercase name: each pass finds the smallest name from i onward and swaps
	 * it into i. Example: [b, A, c] picks A on pass 0, giving [A, b, c]. The run time grows with
	 * the square of the list size, and equal names keep no guaranteed order.
	 */
	static public void TriAlphabetique(ArrayList<Choose_app_row_bean> pListe)
	{
	    Integer i = 0;
	    Integer j = 0;
	    Integer min = 0;
	    for (i = 0; i < pListe.size(); i++)
	    {
	        min = i;
	        for (j = i; j < pListe.size(); j++)
	        {

	            if (pListe.get(min).getName().toLowerCase().compareTo(pListe.get(j).getName().toLowerCase()) >0)
	            {
	            	min = j;
	            }
	        }
	        Choose_app_row_bean temp = pListe.get(i);
	        pListe.set(i, pListe.get(min));
	        pListe.set(min, temp);
	    }
	}
	
	
	/**
	 * Set only from Honeycomb on, in onCreateOptionsMenu.
	 */
	SearchView searchView;
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Stored so onKeyUp can trigger the search item.
		this.menu = menu;
		// Below Honeycomb a plain search item is added instead; onOptionsItemSelected recognises
		// it by title and toggles the text field.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			getSherlock().getMenuInflater().inflate(R.menu.menu, menu);
			
		    searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		            public boolean onQueryTextSubmit(String query) {
		            	return false;
		            }

		            public boolean onQueryTextChange(String newText) {
		            	// Double quotes become single quotes, then the same prefix filter as the
		            	// text field runs; returning false leaves the SearchView's default
		            	// handling in place.
		            	String newFilter = newText.replace("\"","'");
		            	listRow.clear();
		 				ad.notifyDataSetChanged();
		 				for (int i=0;i<glistRow.size();i++) {
		 					if (glistRow.get(i).getName().toLowerCase().startsWith(newFilter.toLowerCase()))				
		 						listRow.add(glistRow.get(i));
		 				}
		 				ad.notifyDataSetChanged();
		              return false;
		            }
		        }); 
		} else menu.add(R.string.search)
			.setIcon(android.R.drawable.ic_menu_search)
	        .setShowAsAction(
	        		MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add (Menu.NONE, ENABLE_ALL_ACTIVITIES,
        		Menu.NONE, R.string.enableActivity)
        		.setIcon(android.R.drawable.ic_menu_preferences)
            	.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The item is removed and re-added on every preparation so its label follows the current
		// enableActivity state.
		menu.removeItem(ENABLE_ALL_ACTIVITIES);
		if (!enableActivity)
			menu.add (Menu.NONE, ENABLE_ALL_ACTIVITIES,
            		Menu.NONE, R.string.enableActivity)
            		.setIcon(android.R.drawable.ic_menu_preferences)
            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		else
			menu.add (Menu.NONE, ENABLE_ALL_ACTIVITIES,
            		Menu.NONE, R.string.disableActivity)
            		.setIcon(android.R.drawable.ic_menu_preferences)
            		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case ENABLE_ALL_ACTIVITIES:
				// Flips the mode, shows the progress dialog again and reloads; the reload replaces
				// both lists.
				enableActivity = !enableActivity;
				dialog.show();
				getActivities();
				break;
			
			default:
				// The fallback search item was added without its own id, so it is matched by its
				// title.
				if (item.getTitle().equals(getString(R.string.search))) {
					if (findViewById(R.id.searchtext).getVisibility()==View.GONE)
						findViewById(R.id.searchtext).setVisibility(View.VISIBLE);
					else findViewById(R.id.searchtext).setVisibility(View.GONE);
				}
				break;
		}
		
        return true;
    }
}
