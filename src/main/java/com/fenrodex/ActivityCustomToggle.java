/*
 * Lets the user build and edit a named list of toggles, stored as one string set in the main
 * preferences and handed back to the caller under its key. onCreate loads the available toggles
 * into one list and any saved entries, sorted by their stored position, into a drag-sort list. It
 * then wires the clicks: picking an available toggle clones it into current_toggle, optional
 * pickers started with startActivityForResult fill in its data, and Add appends a copy with the
 * chosen On, Toggle or Off state. current_toggle is the shared target of every picker result,
 * settings dialog and quick action, so each flow sets it before starting and onActivityResult
 * writes into it. closeonpause is cleared before each child activity and set again in
 * onActivityResult, because onPause otherwise finishes the screen. Save numbers the entries,
 * writes the set under the existing or a new key, and returns that key as the action of the result
 * intent.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.fenrodex.fragments.WidgetSettingsFragment;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.MySpinner;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.TaskerIntent;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Screen with two lists: the available toggles on one side and the edited list on the other, which
 * can be reordered by dragging and changed through quick actions and settings dialogs. Most state
 * is shared through fields, so a flow that starts another activity must set current_toggle first
 * and clear closeonpause, or onPause would finish this screen before the result arrives.
 */
@SuppressLint("NewApi")
public class ActivityCustomToggle extends SherlockActivity {

	/**
	 * Adapter over the available toggles, built without the excluded ids; its selection marks the
	 * template the user picked, and setFilter narrows it by the category item id chosen in the
	 * action mode submenu.
	 */
	TogglesAdapter adapter;
	/**
	 * Adapter over toggles, the list being edited; it is switched to settings mode and set to show
	 * state, and is notified after every change made to toggles or to an entry in it.
	 */
	TogglesAdapter current_adapter;
	/**
	 * Target of every edit: a clone of the picked template before Add, or the list entry itself
	 * when reached through a quick action. Picker results and dialogs write into whatever it holds
	 * at that moment.
	 */
	Toggle current_toggle;
    ListView listToggle;
    /**
     * Read from the "id" extra; stamped on toggles filled by the app, bookmark and task pickers,
     * used in saved image file names, and passed on to the bookmark screen and to nested instances
     * of this screen.
     */
    int myAppWidgetId;
    /**
     * Preference key of the set being edited; null or empty means a new list, and Save then picks
     * the first free "Tcustom_N" name and stores it here.
     */
    String key = null;
    /**
     * When true, onPause finishes the activity; each path that starts a child activity sets it
     * false first, and onActivityResult sets it back to true.
     */
    boolean closeonpause = true;
    /**
     * Entries being edited, in display order; Save writes each one's index as its position, so
     * this order is the order that gets restored on the next load.
     */
    ArrayList <Toggle> toggles = new ArrayList<Toggle>();
    /**
     * Action mode that is currently shown, either the filter mode from the addToggle button or the
     * reorder mode from sortToggles.
     */
    ActionMode mMode;
    /**
     * Menu of the filter action mode, stored by onCreateActionMode so the addToggle click can open
     * the submenu on first use.
     */
    Menu menu;
    /**
     * Item id of the filter submenu inside menu; used with performIdentifierAction to open it.
     */
    int id;
    ProgressDialog dialog;
    DragSortListView current_buttons;
    /**
     * Shared by all spinners of the settings dialog that is open: the first onItemSelected that
     * arrives, fired by the initial selection, only sets it true, and later calls apply the
     * change. showSettings resets it, so in a dialog with several spinners only the first callback
     * to arrive is skipped.
     */
    boolean spinnerInit = false;
    
    /**
     * Moves the dragged entry from index from to index to by removing it and inserting it again.
     * Example: [A, B, C] with from 0 and to 2 gives [B, C] after removal, then [B, C, A].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            Toggle item = current_adapter.getItem(from);

            current_adapter.notifyDataSetChanged();
            current_adapter.remove(item);
            current_adapter.insert(item, to);
        }
    };

    /**
     * Removes the entry at which from the edited list when the drag-sort list reports a removal.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            current_adapter.remove(current_adapter.getItem(which));
        }
    };

    /**
     * Drag scrolling runs at a constant speed of 0.5, whatever the values of w and t.
     */
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            return 0.5f;
        }
    };
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	
    	// The theme is set before setContentView so the layout is inflated with it.
    	setTheme(R.style.Theme_Sherlock);
    	setContentView(R.layout.configuretogglelayout);
		
		setTitle(R.string.custom);
		
    	// All known toggles; the matching ones are collected first and removed in one call after
    	// the loop, so the indexed loop never walks a list that is shrinking.
    	ArrayList <Toggle> btoggles = MyButtons.getButtons(this);
    	ArrayList <Toggle> rtoggles = new ArrayList <Toggle> ();
    	
	    //Exclude these toggles from the available list
	    for(int i=0; i< btoggles.size(); i++){
	    	// Seven ids are left out of the available list. Id 61 is among them; it is the toggle
	    	// whose settings open a nested instance of this screen, so it cannot be added from
	    	// here.
	    	if(btoggles.get(i).getId() == 1 || btoggles.get(i).getId() == 8 || btoggles.get(i).getId() == 61 || btoggles.get(i).getId() == 53 || btoggles.get(i).getId() == 65 || btoggles.get(i).getId() == 6 || btoggles.get(i).getId() == 54){
	    		rtoggles.add(btoggles.get(i));
	    	}
		}
	    btoggles.removeAll(rtoggles);
    	
    	adapter = new TogglesAdapter (this,btoggles,true);
		
    	// The launching intent must carry extras, since both "key" and "id" are read from them; a
    	// missing "key" leaves key null and starts an empty, new list.
    	key = getIntent().getExtras().getString("key");
    	
    	//retrieve toggles
    	SharedPreferences prefs = Globals.getMainPreferences(this);
    	if(key != null && !key.equals("")){
    		// An absent key yields the empty default set, so nothing is loaded and toggles stays
    		// empty.
    		Set<String> set = prefs.getStringSet(key,new HashSet <String> ());
    		for (String toggle : set) {
    			Toggle t = new Toggle ();
    			t.deserialize(toggle);
    			
        		// Set order is not list order, so each entry carries its saved position. It is
        		// inserted before the first entry with a higher position, so any read order gives
        		// the saved order. Example: positions read as 2, 1, 0 give [2], [1, 2], [0, 1, 2].
        		int at = 0;
        		while(at < toggles.size() && toggles.get(at).getPosition() < t.getPosition()){
        			at++;
        		}
        		toggles.add(at, t);
    		}
    	}
    	
    	// The edited list is shown in settings mode with state visible, so each entry can show its
    	// chosen On, Toggle or Off state.
    	current_adapter =  new TogglesAdapter (this,toggles,false);
    	current_adapter.setIs_settings(true);
    	current_adapter.setState(true);
    	
    	myAppWidgetId = getIntent().getExtras().getInt("id");
    	
    	listToggle = (ListView)findViewById(R.id.togglelist); 
        listToggle.setAdapter(adapter);
    	
        
        current_buttons = (DragSortListView)findViewById(R.id.current_buttons);
        current_buttons.setAdapter(current_adapter);
        
        current_buttons.setDropListener(onDrop);
        current_buttons.setRemoveListener(onRemove);
        current_buttons.setDragScrollProfile(ssProfile);
        
        
        // Tapping an entry opens a quick-action popup for that row. Its action ids are 1 settings,
        // 2 delete, 3 state and 5 reorder; position indexes toggles directly, so the adapter rows
        // must match toggles one to one.
        current_buttons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
            	 QuickAction q = new QuickAction (ActivityCustomToggle.this,1);
				 ActionItem supprimer = new  ActionItem (2, ActivityCustomToggle.this.getString(R.string.supprimer), ActivityCustomToggle.this.getResources().getDrawable(android.R.drawable.ic_menu_delete));
        		 ActionItem params = new  ActionItem (1, ActivityCustomToggle.this.getString(R.string.parametre), ActivityCustomToggle.this.getResources().getDrawable(android.R.drawable.ic_menu_preferences));
        		 ActionItem state = new  ActionItem (3, ActivityCustomToggle.this.getString(R.string.action), ActivityCustomToggle.this.getResources().getDrawable(android.R.drawable.ic_menu_edit));
        		 ActionItem order = new  ActionItem (5, ActivityCustomToggle.this.getString(R.string.reorder), ActivityCustomToggle.this.getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));
				 q.addActionItem(order);
				 // Settings and state actions are offered only when a settings layout exists for
				 // the toggle's id; reorder and delete are always present.
				 if(WidgetSettingsFragment.getLayoutSettings(toggles.get(position).getId()) != -1){
						q.addActionItem(params);
						q.addActionItem(state);
				 }
				 q.addActionItem(supprimer);
				 q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {					
	    				@Override
	    				public void onItemClick(QuickAction source, int pos, int actionId) {
	    					
	    					switch(actionId)
	    					{
	    					
	    					case 1:
	    						// current_toggle is set to the stored entry itself, not a clone,
	    						// so the settings dialog changes the saved list in place.
	    						current_toggle = toggles.get(position);
	    						showSettings(toggles.get(position).getId());
	    						break;
	    					
	    					case 2:
	    						// The size check skips the removal when the list has shrunk below
	    						// the tapped position since the popup opened.
	    						if(toggles.size()> position){
	    							toggles.remove(position);
	    						}
	    						current_adapter.notifyDataSetChanged();
								break;
	    					 
	    					case 3:
	    						current_toggle = toggles.get(position);
	    						// The state dialog writes into the entry just set as
	    						// current_toggle, so the edit lands on the tapped row.
	    						showPopupState();
	    						break;
	    						
	    					case 4:
	    						current_toggle = toggles.get(position);
	    						break;
	    						
	    					case 5:
	    						// Reorder turns on drag mode for the whole list, not just for the
	    						// tapped entry.
	    						sortToggles();
	    						break;

	    					}
	    				}
    		    		
            	});
				q.show(v);
				return;
            }
        });
        
        
        // Picking an available toggle selects it, clones it into current_toggle, and for ids that
        // need extra data starts a picker whose result onActivityResult writes into that clone
        // before Add stores it.
        listToggle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelected(position);
				
				// A clone is taken so picker results and state changes never touch the template in
				// the available list.
				current_toggle = adapter.getItem(position).clone();
				
				// A toggle that reports state -1 has no On, Toggle or Off choice, so the three
				// radio buttons are disabled until another toggle is picked.
				if(current_toggle.getState(ActivityCustomToggle.this) == -1){
					ActivityCustomToggle.this.findViewById(R.id.on).setEnabled(false);
					ActivityCustomToggle.this.findViewById(R.id.toggle).setEnabled(false);
					ActivityCustomToggle.this.findViewById(R.id.off).setEnabled(false);
				}
				else{
					ActivityCustomToggle.this.findViewById(R.id.on).setEnabled(true);
					ActivityCustomToggle.this.findViewById(R.id.toggle).setEnabled(true);
					ActivityCustomToggle.this.findViewById(R.id.off).setEnabled(true);
				}
								
				// Id 28 turns on admin access through Globals and keeps the screen open across the
				// pause that this may cause.
				if(current_toggle.getId() == 28){
					closeonpause = false;
					Globals.setAdminAccess(ActivityCustomToggle.this,true);
					current_adapter.notifyDataSetChanged();
					
				}
				else if(current_toggle.getId() == 66){
					// Id 66 first asks the user to pick a shortcut-creating activity (request 11);
					// onActivityResult then launches that activity for the shortcut itself
					// (request 12).
					closeonpause = false;
					Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
			        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
			        pickIntent.putExtra(Intent.EXTRA_TITLE, ActivityCustomToggle.this.getText(R.string.app_name));
			        startActivityForResult(pickIntent, 11);
			        ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				
				else if(current_toggle.getId() == 23){
					// Id 23 opens the app chooser; request 0 fills the label, icon, package, class
					// and widget id of the clone.
					Intent intent = new Intent(ActivityCustomToggle.this,ActivityChooseApp.class);
					closeonpause = false;
					startActivityForResult(intent, 0);
					ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				
				else if(current_toggle.getId() == 59){
					// Id 59 asks any content picker for a file; request 7 stores the chosen path.
					// If no handler exists the toast is shown and no result will come.
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("file/*");
					closeonpause = false;
					try {
						startActivityForResult(i, 7);
					} catch (Exception e) {
						Toast.makeText(ActivityCustomToggle.this, R.string.nohandler, Toast.LENGTH_LONG).show();
					}
					ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				
				else if(current_toggle.getId() == 29){
					// Id 29 picks a contact; request 1 reads its name, photo, numbers and emails,
					// and may open a dialog to choose among several.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					closeonpause = false;
					try {
						startActivityForResult(intent, 1);
						ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ActivityCustomToggle.this, "No application found to pick contact!", Toast.LENGTH_LONG).show();
						
					}
				}
				
				else if(current_toggle.getId() == 30){
					// Id 30 opens the bookmark chooser and passes the widget id as a string;
					// request 2 fills title, URL and icon.
					Intent intent = new Intent(Intent.ACTION_VIEW);		
					intent.putExtra("id",myAppWidgetId + "");
					intent.setClass(ActivityCustomToggle.this,ActivityChooseBookmark.class);
					closeonpause = false;
					startActivityForResult(intent, 2);
					ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					
				}
				
				else if(current_toggle.getId() == 47){
			        // Id 47 requests the task picker intent; request 3 stores the returned task
			        // name as both label and data. A failure either building or starting the
			        // intent shows the update toast.
			        try {
			        	 closeonpause = false;
						startActivityForResult(TaskerIntent.getTaskSelectIntent(), 3);
						ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					} catch (Exception e) {
						Toast.makeText(ActivityCustomToggle.this, "Old version of tasker, please update it v1.0.18 minimum.", Toast.LENGTH_LONG).show();
					}
			    }
				else{
					// Toggles without a picker only refresh the edited list; they still have to be
					// added with the Add button.
					current_adapter.notifyDataSetChanged();
				}
						
			}
						
		});
        
        // Add stores a copy of current_toggle with the state read from the radio group. A picker
        // that was cancelled sets current_toggle to null, so Add then only shows the hint.
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(current_toggle == null){
					Toast.makeText(getBaseContext(), "Choose toggle first", Toast.LENGTH_LONG).show();
				}
				else{
					// State encoding: Toggle gives -2, On gives 1, otherwise 0. Example: with On
					// checked, the first test yields 0, the second yields 1.
					int state = (((RadioButton)findViewById(R.id.toggle)).isChecked()) ? -2 : 0;
					if(state == 0)
						state = (((RadioButton)findViewById(R.id.on)).isChecked()) ? 1 : 0;
						
					current_toggle.setState(state);
					
					// A clone is appended, so picking Add again after a state change adds a
					// second, independent entry rather than changing the first.
					toggles.add(current_toggle.clone());
					
					// Clearing the selection in the available list shows that the pick has been
					// used up.
					adapter.setSelected(-1);
					current_adapter.notifyDataSetChanged();
					Toast.makeText(getBaseContext(), "Toggle added", Toast.LENGTH_LONG).show();
				}
				
			}
		});
        
		// Save writes the whole edited list under key and returns it to the caller; the activity
		// finishes right after.
		findViewById(R.id.save_menu).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = Globals.getMainPreferences(ActivityCustomToggle.this);
            	// A new list takes the lowest free suffix. Example: with Tcustom_1 and Tcustom_2
            	// present, i reaches 3 and key becomes Tcustom_3.
            	if(key ==null || key.equals("")){
            		int i = 1;
            		key = "Tcustom_" +i;
            		while(prefs.contains(key)){
            			i++;
            			key = "Tcustom_" +i;
            		}
            	}
            	
            	Set<String> set = new HashSet <String> ();
            	// Each entry's index becomes its position before serialising, because the set
            	// keeps no order and onCreate sorts by this number on the next load.
            	for(int i=0; i< toggles.size(); i++){
	    			toggles.get(i).setPosition(i);
	    			set.add(toggles.get(i).serialise());
            	}
            	
            	// The string set replaces any earlier set stored under the same key, so removed
            	// entries disappear too.
            	prefs.edit().putStringSet(key, set).commit();
            	
            	// The key travels back as the action of the result intent; a parent instance of
            	// this screen reads it with getAction under request 9.
            	Intent i = new Intent ();
            	i.setAction(key);
            	ActivityCustomToggle.this.setResult(RESULT_OK, i);	
				ActivityCustomToggle.this.finish();
			}
		});
        
        // Slides the available-toggles panel in from the left and starts the filter action mode;
        // when that mode ends, onDestroyActionMode slides the panel out again.
        findViewById(R.id.addToggle).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.2f,Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
        		anim.setDuration(300);
        		
        		ActivityCustomToggle.this.findViewById(R.id.toggleView).setVisibility(View.VISIBLE); 
        		ActivityCustomToggle.this.findViewById(R.id.toggleView).startAnimation(anim);
        		// Type 0 builds the filter submenu and stores menu and id while the mode is being
        		// created, which the first-use check below needs.
        		mMode = ActivityCustomToggle.this.startActionMode(new sortActions());
        		
        		// On first use only, the filter submenu is opened automatically; the flag is then
        		// saved so later visits skip it.
        		if(!Globals.getMainPreferences(ActivityCustomToggle.this).getBoolean("menu_init",false)){
        			menu.performIdentifierAction(id, 0);
        		}
        		
        		Globals.getMainPreferences(ActivityCustomToggle.this).edit().putBoolean("menu_init",true).commit();
			}
		});
        
	}
    
    /**
     * Single-choice dialog that sets the state of current_toggle, using the same encoding as the
     * Add button, and refreshes the edited list.
     */
    private void showPopupState(){
    	
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		String[] states = {"On",getString(R.string.toggle), "Off"};

		ArrayAdapter <String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,states);
		
		ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				// Choice 0 (On) maps to 1, choice 1 (Toggle) to -2, and choice 2 (Off) to 0.
				int state = which==1 ? -2:0;
				if(state == 0)
					state = which==0 ? 1:0;
				current_toggle.setState(state);

				current_adapter.notifyDataSetChanged();
				dialog.dismiss();
				}
		});
		ad.show();
	}
    
    /**
     * Dialog editing the clock size of current_toggle with a phone-style numeric keyboard; a
     * stored size of 0 is shown as 50.
     */
    private void showLabelSize(final int type){
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.sizeLabel));
		
		((TextView)dialog.findViewById(R.id.text_notif)).setText(R.string.sizeLabelDesc);
		((EditText)dialog.findViewById(R.id.label_notification)).setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.setIcon(R.drawable.modifier_1);
		
		((EditText)dialog.findViewById(R.id.label_notification)).setText(current_toggle.getClock_size() == 0 ? "50": current_toggle.getClock_size()+"");
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			int size;
			@Override
			public void onClick(View v) {
				// A comma becomes a space, which parseInt rejects, so "1,5" shows the integer
				// toast and leaves the dialog open; only plain integers are saved.
				String s = ((EditText)dialog.findViewById(R.id.label_notification)).getText().toString().replace(",", " ");
		        try{
		        	size = Integer.parseInt(s);
		        }
		        catch (Exception e) {
		            Toast.makeText(ActivityCustomToggle.this, "Only integer", Toast.LENGTH_LONG).show();
		            return;
		        }
				current_toggle.setClock_size(size);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {	
			}
		});		
		dialog.show();
	}
    
	
	/**
	 * Dialog for the city name of current_toggle. The name goes into infos1, and infos2 holds the
	 * name of a preference entry that keeps the name permanently.
	 */
	private void showCityName() {
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.city_name));
		
		dialog.findViewById(R.id.text_notif).setVisibility(View.GONE);
		dialog.setIcon(R.drawable.ic_launcher);
		
		((EditText)dialog.findViewById(R.id.label_notification)).setHint(R.string.city_hint);
		// infos2 is the preference key of the stored name; when it is set, the field starts with
		// the text stored under it.
		if(current_toggle.getInfos2() != null)
			((EditText)dialog.findViewById(R.id.label_notification)).setText(Globals.getMainPreferences(this).getString(current_toggle.getInfos2(),""));
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String label = ((EditText)dialog.findViewById(R.id.label_notification)).getText().toString();
				
				current_toggle.setInfos1(label);
				//Make it permanent
				if(current_toggle.getInfos2() == null){

					SharedPreferences p = Globals.getMainPreferences(ActivityCustomToggle.this);
					// The first free "mycity_N" key is chosen. Example: with mycity_1 taken, i
					// stops at 2 and the name is stored under mycity_2, which infos2 then records.
					int i=1;
					while(p.contains("mycity_"+i))
						i++;
					current_toggle.setInfos2("mycity_"+i);
					Globals.getMainPreferences(ActivityCustomToggle.this).edit().putString("mycity_"+i,label).commit();
				}
				else
				{
					Globals.getMainPreferences(ActivityCustomToggle.this).edit().putString(current_toggle.getInfos2(), label).commit();
				}
				current_toggle.getValue(ActivityCustomToggle.this);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {	
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Dialog for a free-form date format string, stored on current_toggle when OK is pressed;
	 * reached when the clock settings pick the custom entry.
	 */
	private void dateFormat() {
		
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.date_format_title));
		dialog.setIcon(R.drawable.ic_launcher);
		
		((EditText)dialog.findViewById(R.id.label_notification)).setText(current_toggle.getDformat());
		((TextView)dialog.findViewById(R.id.text_notif)).setText(R.string.dformat);
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String label = ((EditText)dialog.findViewById(R.id.label_notification)).getText().toString();
				current_toggle.setDformat(label);
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {	
			}
		});
		dialog.show();
	}
	
	
    /**
     * Shared dialog for up to three levels, used for brightness (false) and screen timeout (true).
     * The spinner position 0 to 2 is stored as 1 to 3 levels, and the dialog writes level1 to
     * level3 and nblevel of current_toggle only when all checks pass.
     */
    public void openBrightnessDialog(boolean screenTimeout) {
		final CustomizeDialog dialog = new CustomizeDialog(this);		
		dialog.setLayout(R.layout.brightness_custom_layout);
		if(screenTimeout){
			dialog.setTitle(R.string.toggleScreenTimeout);
			dialog.setIcon(R.drawable.screen_timeout_on);
		}
		else{
			dialog.setTitle(R.string.toggleBrightness);
			dialog.setIcon(R.drawable.display_on);
		}
		
		int level1=current_toggle.getLevel1();
		int level2=current_toggle.getLevel2();
		int level3=current_toggle.getLevel3();

		int levels_bright = current_toggle.getNblevel();
		
		// Timeout values are capped at six characters; brightness fields keep no length limit
		// here, and a separate check caps level 3 at 100.
		if(screenTimeout){
			((EditText)dialog.findViewById(R.id.b_level1)).setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(6)
			});
			((EditText)dialog.findViewById(R.id.b_level2)).setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(6)
			});
			((EditText)dialog.findViewById(R.id.b_level3)).setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(6)
			});
		}
		
		((EditText)dialog.findViewById(R.id.b_level1)).setText(level1+"");
		((EditText)dialog.findViewById(R.id.b_level2)).setText(level2+"");
		((EditText)dialog.findViewById(R.id.b_level3)).setText(level3+"");
		
		// Création d'un ArrayAdapter utilisant le tableau de chaines en guise d'item.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.bright_levels, android.R.layout.simple_spinner_dropdown_item);
		
	    ((Spinner)dialog.findViewById(R.id.levels_bright)).setAdapter(adapter);
	    ((Spinner)dialog.findViewById(R.id.levels_bright)).setSelection(levels_bright-1);
	    
	    
	    ((Spinner)dialog.findViewById(R.id.levels_bright)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Enables only the fields the level count uses: one level uses field 3 alone, two
			// levels add field 2, three enable all. The spinner starts at nblevel minus 1, so a
			// stored count of 2 selects position 1.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	

				if(position == 0){
					((EditText)dialog.findViewById(R.id.b_level1)).setEnabled(false);
					((EditText)dialog.findViewById(R.id.b_level2)).setEnabled(false);
				}
				if(position == 1){
					((EditText)dialog.findViewById(R.id.b_level1)).setEnabled(false);
					((EditText)dialog.findViewById(R.id.b_level2)).setEnabled(true);
				}
				if(position == 2){
					((EditText)dialog.findViewById(R.id.b_level1)).setEnabled(true);
					((EditText)dialog.findViewById(R.id.b_level2)).setEnabled(true);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {				
			}
	    });
	    
	    dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			dialog.cancel();
			}
		});
	    
	    // Checks run in order, and the first failure marks a field red and leaves the dialog open;
	    // the colours are reset to black before the checks so an old red mark clears.
	    dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			int t1,t2,t3;
			@Override
			public void onClick(View v) {
				
			// An empty field aborts with the short toast before any parsing is tried.
			if(((EditText)dialog.findViewById(R.id.b_level1)).getText().toString().equals("") || ((EditText)dialog.findViewById(R.id.b_level2)).getText().toString().equals("") || ((EditText)dialog.findViewById(R.id.b_level3)).getText().toString().equals("")){
				Toast.makeText(ActivityCustomToggle.this, "All",Toast.LENGTH_SHORT).show();
			}
			else{
				
		        try{
		        	t1 = Integer.parseInt(((EditText)dialog.findViewById(R.id.b_level1)).getText().toString());
		        	t2 = Integer.parseInt(((EditText)dialog.findViewById(R.id.b_level2)).getText().toString());
		        	t3 = Integer.parseInt(((EditText)dialog.findViewById(R.id.b_level3)).getText().toString());
		        }
		        catch (Exception e) {
		            Toast.makeText(ActivityCustomToggle.this, "Only integer", Toast.LENGTH_SHORT).show();
		            return;
		        }

				((EditText)dialog.findViewById(R.id.b_level1)).setTextColor(Color.BLACK);
				((EditText)dialog.findViewById(R.id.b_level2)).setTextColor(Color.BLACK);
				((EditText)dialog.findViewById(R.id.b_level3)).setTextColor(Color.BLACK);

				// 0 means one level, 1 two and 2 three; it is stored as this value plus 1.
				int levels_bright = ((Spinner)dialog.findViewById(R.id.levels_bright)).getSelectedItemPosition();
				
				// Levels 2 and 3 are never saved as 0; a 0 is raised to 1. Level 1 is raised only
				// when three levels are in use, and the field shows the new value.
				if(t2 == 0)
					t2 = 1;
				if(t3 == 0)
					t3 = 1;
				
				// Example with three levels and inputs 0, 40, 30: t1 becomes 1, 1 is not above 40,
				// then 40 above 30 fails and field 2 turns red.
				if(t1 == 0 && levels_bright == 2){
					t1 = 1;
					((EditText)dialog.findViewById(R.id.b_level1)).setText(t1+"");
				}
				
				
				// Ordering checks. Level 1 must not exceed level 2 when the position is 2, and
				// level 2 must not exceed level 3 from position 1 on. For brightness, level 3
				// may not pass 100. A failed check marks the field red and keeps the dialog open.
				if(t1 > t2 && levels_bright == 2 ){
					((EditText)dialog.findViewById(R.id.b_level1)).setTextColor(Color.RED);
					Toast.makeText(ActivityCustomToggle.this, R.string.b1_b2,Toast.LENGTH_SHORT).show();
				}
				else if(t2 > t3 && levels_bright >= 1){
					((EditText)dialog.findViewById(R.id.b_level2)).setTextColor(Color.RED);
					Toast.makeText(ActivityCustomToggle.this, R.string.b2_b3,Toast.LENGTH_SHORT).show();
				}
				else if(!screenTimeout && t3 > 100){
					((EditText)dialog.findViewById(R.id.b_level3)).setTextColor(Color.RED);
					Toast.makeText(ActivityCustomToggle.this, R.string.max_brightness,Toast.LENGTH_SHORT).show();
				}
				else{
					// All checks passed, so the three values and the count are written to
					// current_toggle, which is the list entry when reached from its settings.
					current_toggle.setLevel1(t1);
					current_toggle.setLevel2(t2);
					current_toggle.setLevel3(t3);
					
					current_toggle.setNblevel(levels_bright+1);
					dialog.hide();
				}
			  }
	
			}
		});
	    
	    dialog.show();
	}

	/**
	 * Builds a settings dialog for one toggle id from the layout that WidgetSettingsFragment gives
	 * for it and binds each control to current_toggle or to global preferences. Some choices write
	 * preferences at once, others only change current_toggle, and those persist only when the list
	 * is saved.
	 */
	public void showSettings(int id){
		final CustomizeDialog dialog = new CustomizeDialog(this);
		int layout = WidgetSettingsFragment.getLayoutSettings(id);
		// Id 61 uses no dialog layout; its case starts a nested instance of this screen instead.
		if(id != 61)
			dialog.setLayout(layout);
		int image = android.R.drawable.ic_menu_preferences;
		
		dialog.setIcon(image);
		String label = getString(R.string.global_pref);
		dialog.setTitle(label);
	
		// Reset so that the first spinner callback of this new dialog is treated as the initial
		// selection and ignored.
		spinnerInit = false;
		
		ArrayAdapter<CharSequence> adapter;
		
		switch(id){
			
			
		// Id 1 binds auto mode, popup and label checkboxes to current_toggle; the auto-mode row is
		// hidden when Globals reports that automatic mode is not supported.
		case 1:
			

			((CheckBox)dialog.findViewById(R.id.useAutoMode)).setChecked(current_toggle.isLuminosite());
			((CheckBox)dialog.findViewById(R.id.popupBright)).setChecked(current_toggle.isPopuplum());
			
			if(!Globals.isAutomaticModeSupported(this)){
				dialog.findViewById(R.id.useAuto_content).setVisibility(View.GONE);
			}
			
			((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					boolean label = ((CheckBox)v).isChecked();
					current_toggle.setShowlabel(label);
				}
			});
			
			MySpinner myspinner = (MySpinner)dialog.findViewById(R.id.brightnessList);
			adapter = ArrayAdapter.createFromResource(this,R.array.brightness_name, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner.setAdapter(adapter);
			
			myspinner.setSelection(current_toggle.getBrightmode());

			myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
					
					// Position 3 of the brightness modes also opens the custom-levels dialog for
					// brightness before the mode is stored.
					if(spinnerInit){
						if(position == 3){
							openBrightnessDialog(false);
						}
						
					current_toggle.setBrightmode(position);
					}
					else
						spinnerInit = true;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {	
					
				}

			});
			
			dialog.findViewById(R.id.useAutoMode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox c = (CheckBox)v;
					current_toggle.setLuminosite(c.isChecked());
				}
			});
			
			dialog.findViewById(R.id.popupBright).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox c = (CheckBox)v;
					current_toggle.setPopuplum(c.isChecked());
				}
			});

			break;
		
		
			// Id 6 stores the ring mode spinner position on current_toggle.
			case 6:			
				
				Spinner myspinner2 = (Spinner)dialog.findViewById(R.id.ringModeSpinner);
				ArrayAdapter<CharSequence> ring = ArrayAdapter.createFromResource(this,R.array.ringModeWidget, android.R.layout.simple_spinner_item);
				ring.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner2.setAdapter(ring);
				myspinner2.setSelection(current_toggle.getSoundmode());
				myspinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit)
							current_toggle.setSoundmode(position);
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
	
				});
				
			break;
				
			// Id 8 stores the screen timeout mode; position 2 opens the custom-levels dialog in
			// timeout mode.
			case 8:
				
				
				MySpinner screenSpinner = (MySpinner)dialog.findViewById(R.id.screenTimeoutSpinner);
				adapter = ArrayAdapter.createFromResource(this,R.array.screenTimeoutWidget, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				screenSpinner.setAdapter(adapter);
				
				screenSpinner.setSelection(current_toggle.getScreenmode());

				screenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						
						if(spinnerInit){
							if(position == 2){
								openBrightnessDialog(true);
							}
							
						current_toggle.setScreenmode(position);
						}
						else
							spinnerInit = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
						
					}

				});
				
				((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
				dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						boolean label = ((CheckBox)v).isChecked();
						current_toggle.setShowlabel(label);
					}
				});
				
				break;
				
			// Id 21 stores the reboot mode; the listener reads the spinner's current selection,
			// which matches position.
			case 21:
				Spinner myspinner3 = (Spinner)dialog.findViewById(R.id.rebootModeSpinner);
				ArrayAdapter<CharSequence> reboot = ArrayAdapter.createFromResource(this,R.array.reboot_name, android.R.layout.simple_spinner_item);
				reboot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner3.setAdapter(reboot);
				myspinner3.setSelection(current_toggle.getRebootmode());
				myspinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit)
							current_toggle.setRebootmode(((Spinner)dialog.findViewById(R.id.rebootModeSpinner)).getSelectedItemPosition());
						else
							spinnerInit = true;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
				});
			break;
			
			// Id 3 writes a global preference at once instead of changing current_toggle, so it
			// applies to every toggle that reads it.
			case 3:			
				((CheckBox)dialog.findViewById(R.id.gpsoneclick)).setChecked(Globals.getMainPreferences(this).getBoolean("gpsoneclick", false));
				dialog.findViewById(R.id.gpsoneclick).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
					Globals.getMainPreferences(ActivityCustomToggle.this).edit().putBoolean("gpsoneclick", ((CheckBox)v).isChecked()).commit();
					}
				});
			break;
			
			// Id 4 stores whether tapping opens a settings activity, on current_toggle.
			case 4:
				((CheckBox)dialog.findViewById(R.id.toggleBlueSettings)).setChecked(current_toggle.isOpenactivity());
				dialog.findViewById(R.id.toggleBlueSettings).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox)v).isChecked());
					}
				});
			break;
			
			// Id 5 edits global data preferences only: the data type, whether all APNs are used,
			// and the APN modifier. Each write is committed as soon as the control changes.
			case 5:
				
				((CheckBox)dialog.findViewById(R.id.allapn)).setChecked(Globals.getMainPreferences(this).getBoolean("dapn", false));
				Spinner modifier = (Spinner)dialog.findViewById(R.id.typeApnModifier);
				adapter = ArrayAdapter.createFromResource(this,R.array.data_toggle_type, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				modifier.setAdapter(adapter);
				// With no stored type, the default is 2 on Honeycomb and later, else 0.
				int data_mode = Globals.getMainPreferences(this).getInt("datatype",Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 2 : 0);
				modifier.setSelection(data_mode);
				modifier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit){
							// Type 1 is refused on versions after Froyo: a toast is shown and the
							// spinner is set back to 0, which fires the listener again and stores
							// 0.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && position == 1){
								Toast.makeText(ActivityCustomToggle.this, getString(R.string.doesntwork), Toast.LENGTH_LONG).show();
								((Spinner)dialog.findViewById(R.id.typeApnModifier)).setSelection(0);
							}
							else{
								if(position == 0){
									dialog.findViewById(R.id.allapn).setEnabled(true);
									dialog.findViewById(R.id.apnModifier).setEnabled(true);
								}
								else{
									// Any type other than 0 disables and unchecks the APN options
									// and clears dapn, so dapn is true only alongside type 0.
									dialog.findViewById(R.id.allapn).setEnabled(false);
									((CheckBox)dialog.findViewById(R.id.allapn)).setChecked(false);
									dialog.findViewById(R.id.apnModifier).setEnabled(false);
									Globals.getMainPreferences(ActivityCustomToggle.this).edit().putBoolean("dapn", false).commit();
								}
								Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("datatype",position).commit();
							}
						}
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
				});
			
			
				// The same rule is applied when the dialog opens, for a type stored earlier.
				if(data_mode != 0){
					dialog.findViewById(R.id.allapn).setEnabled(false);
					((CheckBox)dialog.findViewById(R.id.allapn)).setChecked(false);
					dialog.findViewById(R.id.apnModifier).setEnabled(false);
					Globals.getMainPreferences(this).edit().putBoolean("dapn", false).commit();
				}

				Spinner apnmodif = (Spinner)dialog.findViewById(R.id.apnModifier);
				ArrayAdapter<CharSequence> sign = ArrayAdapter.createFromResource(this,R.array.apn_modifier_names, android.R.layout.simple_spinner_item);
				sign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				apnmodif.setAdapter(sign);
				
				//Fall back to a value stored as a string
				try{
					apnmodif.setSelection(Globals.getMainPreferences(this).getInt("PREF_APN_MODIFIER",2));
				}
				catch(Exception e){
					// getInt throws ClassCastException when the key holds a String, which lands
					// here; that string is parsed, with "2" as its default.
					apnmodif.setSelection(Integer.parseInt(Globals.getMainPreferences(this).getString("PREF_APN_MODIFIER","2")));
				}
				apnmodif.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit)
							Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("PREF_APN_MODIFIER",position).commit();
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {			
					}
	
				});
				
				dialog.findViewById(R.id.allapn).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
					Globals.getMainPreferences(ActivityCustomToggle.this).edit().putBoolean("dapn", ((CheckBox)v).isChecked()).commit();
					}
				});
			break;
			
			// Id 0 binds four checkboxes, open-activity, label, access point and signal, to
			// current_toggle.
			case 0:
				((CheckBox)dialog.findViewById(R.id.toggleWifiSettings)).setChecked(current_toggle.isOpenactivity());
				dialog.findViewById(R.id.toggleWifiSettings).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox)v).isChecked());
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
				dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						boolean label = ((CheckBox)v).isChecked();
						current_toggle.setShowlabel(label);
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.showlabelW)).setChecked(current_toggle.isShowAp());
				dialog.findViewById(R.id.showlabelW).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						boolean label = ((CheckBox)v).isChecked();
						current_toggle.setShowAp(label);
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.showlevelW)).setChecked(current_toggle.isShowSignal());
				dialog.findViewById(R.id.showlevelW).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						boolean label = ((CheckBox)v).isChecked();
						current_toggle.setShowSignal(label);
					}
				});
				
			break;
			
			// Id 10 writes global flash preferences. The white-screen checkbox commits at once;
			// the flash type is stored one below the spinner position.
			case 10:
				 ((CheckBox)dialog.findViewById(R.id.whiteScreen)).setChecked(Globals.getMainPreferences(this).getBoolean("whitescreen",false));
				
				 Spinner typeFlash = (Spinner)dialog.findViewById(R.id.typeFlash);
				 ArrayAdapter<CharSequence> typeT = ArrayAdapter.createFromResource(this,R.array.flash_toggle_type, android.R.layout.simple_spinner_item);
				 typeT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 typeFlash.setAdapter(typeT);
	             // Position is the stored value plus 1, so the default -1 selects position 0.
	             // Example: a stored 1 selects position 2, and picking position 2 stores 1 again.
	             typeFlash.setSelection(Globals.getMainPreferences(this).getInt("flashmode",-1)+1);
	             typeFlash.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit){
							Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("flashmode",position-1 ).commit();
						}
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {			
					}
	
				});
				
				dialog.findViewById(R.id.whiteScreen).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox c = (CheckBox)v;
						Globals.getMainPreferences(ActivityCustomToggle.this).edit().putBoolean("whitescreen", c.isChecked()).commit();
					}
				});	
			 break;
			 
			// Shared case for five ids: 27 and 50 get an app chooser (request 6), while the others
			// hide the row holding the addApp button. All five bind the label checkbox.
			case 27:
			case 30:
			case 47:
			case 50:
			case 66:
					
					if(current_toggle.getId() == 27  || current_toggle.getId() == 50 ){
							dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ActivityCustomToggle.this,ActivityChooseApp.class);
								closeonpause = false;
								startActivityForResult(intent, 6);
								ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
							}
						});
	
					}
					else{
						((View)dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
					}
					
					((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
					dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							current_toggle.setShowlabel(((CheckBox)v).isChecked());
						}
					});
				break;	
			
			// Shared case for five ids: an app chooser (request 6) and a global refresh interval
			// that schedules or cancels the repeating update broadcast.
			case 33:
			case 34:
			case 35:
			case 51:
			case 52:
				dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCustomToggle.this,ActivityChooseApp.class);
						closeonpause = false;
						startActivityForResult(intent, 6);
						ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
				});
				
				
				MySpinner refreshSpinner3 = (MySpinner)dialog.findViewById(R.id.refreshSpinner);
				adapter = ArrayAdapter.createFromResource(this,R.array.refresh_interval, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				refreshSpinner3.setAdapter(adapter);
				// Values run parallel to the names array: position i shows name i and stores value
				// i.
				String [] values2 = getResources().getStringArray(R.array.refresh_interval_values);
				int value2 = Globals.getMainPreferences(this).getInt("refreshinterval", -1);
				// The entry whose value equals the stored interval is selected; with no match, for
				// example the default -1 if no value equals it, the spinner keeps its first entry.
				for(int i=0; i<values2.length;i++){
					if(Integer.parseInt(values2[i]) == value2){
						refreshSpinner3.setSelection(i);
					}
				}
				
				refreshSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						String [] values = getResources().getStringArray(R.array.refresh_interval_values);
						if(spinnerInit){
						Intent intent = new Intent("com.widgetsoid.update");
						// Fixed request code 234567 and the same action give a matching
						// PendingIntent each time, so cancel removes the alarm set earlier and
						// setRepeating replaces it.
						PendingIntent pendingIntent = PendingIntent.getBroadcast( ActivityCustomToggle.this, 234567, intent, 0 );
						AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
							if(position ==0){
								alarmManager.cancel(pendingIntent);		
							}
							else{
								// The parsed value goes straight into setRepeating as its
								// interval, so the values are milliseconds; the first broadcast is
								// due immediately in wall-clock time.
								alarmManager.setRepeating(AlarmManager.RTC,  System.currentTimeMillis(), Integer.parseInt(values[position]), pendingIntent );
							}
						// The value of the chosen position is stored even at position 0, where the
						// alarm was just cancelled.
						Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("refreshinterval",Integer.parseInt(values[position])).commit();
						}	
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
	
				});
				
				
				break;
			
			// Id 29 stores the contact action spinner position on current_toggle.
			case 29:
				
				Spinner contactAction = (Spinner)dialog.findViewById(R.id.contact_action);
				ArrayAdapter<CharSequence> action = ArrayAdapter.createFromResource(this,R.array.contact_actions, android.R.layout.simple_spinner_item);
				action.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				contactAction.setAdapter(action);
				contactAction.setSelection(current_toggle.getContact_mode());
				contactAction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						
						if(spinnerInit){
							current_toggle.setContact_mode(position);
						}
						else
							spinnerInit = true;
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
				});
				
			break;	
			
			// Ids 32 and 54 share weather-style settings: 32 gets an app chooser and hides the
			// city row, 54 hides the chooser row. Both bind Celsius and label to current_toggle
			// and share the global refresh interval.
			case 32:	
			case 54:
					
					if(current_toggle.getId() == 32){
						dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ActivityCustomToggle.this,ActivityChooseApp.class);
								closeonpause = false;
								startActivityForResult(intent, 6);
								ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
							}
						});
					}
					else{
							((View)dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
					}
					
					if(id == 32)
						dialog.findViewById(R.id.content_city).setVisibility(View.GONE);
					
					((CheckBox)dialog.findViewById(R.id.useCelsius)).setChecked(current_toggle.isIs_celcius());
					dialog.findViewById(R.id.useCelsius).setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							current_toggle.setIs_celcius(((CheckBox)v).isChecked());
						}
					});
					
					// The city button opens showCityName, which writes infos1 and infos2 of
					// current_toggle.
					dialog.findViewById(R.id.city_name).setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							showCityName();
						}
					});
					
					((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
					dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							current_toggle.setShowlabel(((CheckBox)v).isChecked());
						}
					});
					
					
					// Same refresh-interval handling as the shared case above, with the same
					// request code and action, so both control one alarm.
					MySpinner refreshSpinner7 = (MySpinner)dialog.findViewById(R.id.refreshSpinner);
					adapter = ArrayAdapter.createFromResource(this,R.array.refresh_interval, android.R.layout.simple_spinner_item);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					refreshSpinner7.setAdapter(adapter);
					String [] values = getResources().getStringArray(R.array.refresh_interval_values);
					int value = Globals.getMainPreferences(this).getInt("refreshinterval", -1);
					for(int i=0; i<values.length;i++){
						if(Integer.parseInt(values[i]) == value){
							refreshSpinner7.setSelection(i);
						}
					}
					
					refreshSpinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
							String [] values = getResources().getStringArray(R.array.refresh_interval_values);
							if(spinnerInit){
								Intent intent = new Intent("com.widgetsoid.update");
								PendingIntent pendingIntent = PendingIntent.getBroadcast( ActivityCustomToggle.this, 234567, intent, 0 );
								AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
								if(position ==0){
									alarmManager.cancel(pendingIntent);		
								}
								else{
									alarmManager.setRepeating(AlarmManager.RTC,  System.currentTimeMillis(), Integer.parseInt(values[position]), pendingIntent );
								}
								Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("refreshinterval",Integer.parseInt(values[position])).commit();
							}	
							else
								spinnerInit = true;
						}
		
						@Override
						public void onNothingSelected(AdapterView<?> parent) {	
						}
	
					});	
				
				break;
				
			// Id 61 edits a nested list: this screen starts again with the nested list's key in
			// infos1, and request 9 stores the key it returns.
			case 61:
				Intent inten;
				inten = new Intent(ActivityCustomToggle.this,ActivityCustomToggle.class);
				inten.putExtra("id",myAppWidgetId);
				inten.putExtra("key",current_toggle.getInfos1());
				closeonpause = false;
				startActivityForResult(inten,9);
				ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				// Returns before dialog.show, so for id 61 no dialog appears.
				return;
				
			// Id 56 keeps the command text in infos1; it is saved only through the apply button,
			// which also closes the dialog.
			case 56:
				Button b = (Button)dialog.findViewById(R.id.apply);
				EditText edit = (EditText)dialog.findViewById(R.id.command);
				edit.setText(current_toggle.getInfos1());
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EditText e = (EditText)dialog.findViewById(R.id.command);
						current_toggle.setInfos1(e.getText().toString());
						dialog.dismiss();
					}
				});
			break;
			
			// Id 53 builds a font list from the .ttf files at the root of the assets, with the
			// default entry first, plus app, size, label, 12/24-hour and date-format controls.
			case 53:

				MySpinner myspinner5 = (MySpinner)dialog.findViewById(R.id.font);
				AssetManager assets = getAssets();
				final ArrayList<String> spinnerArray = new ArrayList<String>();
				spinnerArray.add(getString(R.string.defaut));
				// Index of the current font in spinnerArray. Example: assets a.ttf and b.ttf with
				// font "b" give ["default", "a", "b"] and index 2.
				int index = 0;
				String [] list;
				try {
					list = assets.list("");
					for(int i=0; i< list.length;i++){
						if(list[i].endsWith(".ttf")){
							if(list[i].replace(".ttf", "").equals(current_toggle.getFont()))
								index = spinnerArray.size() ;
							spinnerArray.add(list[i].replace(".ttf", ""));
						}
					}
				} catch (IOException e1) {
					// A failed asset listing leaves only the default entry, and index stays 0.
					e1.printStackTrace();
				}
				
				ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,spinnerArray); 
				spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner5.setAdapter(spinnerArrayAdapter);
				myspinner5.setSelection(index);
				
				myspinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						
						// Position 0 is the default entry and is stored as an empty font name;
						// this spinner does not use spinnerInit, so the first selection is also
						// written.
						if(position == 0){
							current_toggle.setFont("");
						}
						else{
							current_toggle.setFont(spinnerArray.get(position));
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {	
					}
		
				});
				
				dialog.findViewById(R.id.font);
				
				dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ActivityCustomToggle.this,ActivityChooseApp.class);
						closeonpause = false;
						startActivityForResult(intent, 6);
						ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
				});
				
				dialog.findViewById(R.id.clockSize).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						showLabelSize(1);
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
				dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						current_toggle.setShowlabel(((CheckBox)v).isChecked());
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.showampm)).setChecked(current_toggle.isAm_pm());
				dialog.findViewById(R.id.showampm).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// AM/PM can only stay checked while the 24-hour checkbox is checked;
						// otherwise it is unchecked at once before its value is stored.
						if(!((CheckBox)dialog.findViewById(R.id.hformat)).isChecked())
							((CheckBox)dialog.findViewById(R.id.showampm)).setChecked(false);
						current_toggle.setAm_pm(((CheckBox)v).isChecked());
					}
				});
				
				((CheckBox)dialog.findViewById(R.id.hformat)).setChecked(current_toggle.isType_heure());
				dialog.findViewById(R.id.hformat).setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Unchecking the 24-hour box also unchecks AM/PM, though current_toggle's
						// AM/PM flag is left as it was.
						if(!((CheckBox)v).isChecked())
							((CheckBox)dialog.findViewById(R.id.showampm)).setChecked(false);
						current_toggle.setType_heure(((CheckBox)v).isChecked());
					}
				});
				
				MySpinner myspinner6 = (MySpinner)dialog.findViewById(R.id.dateformat);
				ArrayAdapter<CharSequence> adapte = ArrayAdapter.createFromResource(this,R.array.date_format_preferences, android.R.layout.simple_spinner_item);
				adapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner6.setAdapter(adapte);
				// The stored format is looked up in the display array; when it is not found, entry
				// 8, the custom one, is selected.
				int p1 = adapte.getPosition(current_toggle.getDformat());
				if(p1 == -1)
					p1 = 8;
				myspinner6.setSelection(p1);
				
				myspinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit){
							// Entry 8 opens the free-form dialog; any other entry stores the value
							// at the same index of the values array.
							if(position == 8)
								dateFormat();
							else{
								ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(ActivityCustomToggle.this,R.array.date_format_valeurs_preferences, android.R.layout.simple_spinner_item);
								current_toggle.setDformat((String)adapter.getItem(position));
							}
						}
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {			
					}
	
				});
				
				
			break;
			
			// Id 55 edits a global corner setting. A broadcast is sent when the dialog opens and
			// on each change, and a different broadcast is sent when the dialog is dismissed.
			case 55:	
				MySpinner myspinner4 = (MySpinner)dialog.findViewById(R.id.activecorner);
				myspinner4.setSelection(Globals.getMainPreferences(this).getInt("activecorner",0));
				
				Intent intent = new Intent("com.widgetsoid.swiping");
				sendBroadcast(intent);
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent("com.widgetsoid.fswiping");
						sendBroadcast(intent);
					}
				});
				
				
				myspinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
						if(spinnerInit){
							Globals.getMainPreferences(ActivityCustomToggle.this).edit().putInt("activecorner",position).commit();
							Intent intent = new Intent("com.widgetsoid.swiping");
							sendBroadcast(intent);
						}
						else
							spinnerInit = true;
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent) {			
					}
	
				});
				
			break;
			
			// Any other id shows its layout with no bindings; ids without a layout never reach
			// here, because the quick action offers settings only when one exists.
			default:
			break;
		}

		dialog.show();
	}

	
	/**
	 * Leaving the screen while closeonpause is true finishes it, so returning later starts over
	 * from the saved list; unsaved edits are lost.
	 */
	@Override
	public void onPause() {
		super.onPause();		
		if(closeonpause)
			ActivityCustomToggle.this.finish();
	}

	@Override
	public void onResume() {
		  super.onResume();
	}

	/**
	 * Narrows the available list by category; the ids come from the filter submenu, 1 to 7.
	 */
	public void setFilter(int filter){
		adapter.setFilter(filter);
	}
	
	/**
	 * Reorder mode: entries become draggable and marked as modifiable, Add is hidden, and an
	 * action mode of type 1 is shown; ending that mode undoes all three.
	 */
	public void sortToggles(){
		current_adapter.setModify(true);
		mMode = ActivityCustomToggle.this.startActionMode(new sortActions(1));
		current_buttons.setDragEnabled(true);
		findViewById(R.id.addToggle).setVisibility(View.GONE);
		Toast.makeText(ActivityCustomToggle.this, R.string.reorder_on, Toast.LENGTH_LONG).show();
	}
	
	
    /**
     * Adds the sort item; onOptionsItemSelected recognises it by its title, since it has no
     * explicit id.
     */
    @Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        menu.add(R.string.sort_by).setIcon(R.drawable.grabber).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean return_ = true;
    	// Home finishes without saving, using the reverse transition.
    	if (item.getItemId() == android.R.id.home){
    		finish();
        	overridePendingTransition(R.anim.anim_in2, R.anim.anim_out2);
    	}
    	else{
	    	if(item.getTitle().equals(getString(R.string.sort_by))){
	    		sortToggles();
	    	} 
	    	return_ = super.onOptionsItemSelected(item);
	    }
    	return return_;
    }
    
    /**
     * Dialog letting the user choose which phone number and which email of a contact to keep, when
     * the contact has more than one of either. The choices go to infos1 and infos2 of
     * current_toggle.
     */
    @SuppressLint("WrongViewCast")
	private void createContactsNumeroList(final String name,Long id,ArrayList<String> numeros,ArrayList<String> emails){
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setTitle(name);
		dialog.setIcon(R.drawable.contact_1);
		
    	dialog.showButtons();
		dialog.setTextButtons(R.string.button_ok,R.string.button_cancel);
		// OK reads both spinners by the ids assigned below; an empty list gives a null selection,
		// which is stored as it is.
		dialog.setOnClickListenersButtons(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				String numero = (String)((Spinner)dialog.findViewById(R.id.addContact)).getSelectedItem();
				String email = (String)((Spinner)dialog.findViewById(R.id.contact_s)).getSelectedItem();
				current_toggle.setInfos1(numero);
				current_toggle.setInfos2(email);
				current_adapter.notifyDataSetChanged();
				Toast.makeText(ActivityCustomToggle.this, ActivityCustomToggle.this.getString(R.string.contact_choose,name), 4000).show();
				dialog.dismiss();
			}
		},null);
		
		// Each list is copied into an array for its adapter; the same pattern is repeated for the
		// emails further down.
		CharSequence [] c = new String [numeros.size()];
		for(int i=0;i< numeros.size();i++)
			c[i] = numeros.get(i);
		ArrayAdapter <CharSequence> adapter = new ArrayAdapter <CharSequence> (this,android.R.layout.simple_spinner_item,c);
		
		LinearLayout l = new LinearLayout(this);
		l.setPadding(10, 10, 10, 10);
    	l.setOrientation(LinearLayout.VERTICAL);
    	l.setGravity(Gravity.LEFT);
    	l.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
    	Spinner sp = new Spinner(this);
    	sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    	// Known ids let the OK handler find these spinners through the dialog.
    	sp.setId(R.id.addContact);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		TextView t = new TextView(this);
		t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		t.setTextAppearance(this, R.style.title);
		t.setText(R.string.default_tel);
		l.addView(t);
		l.addView(sp);
		
		c = new String [emails.size()];
		for(int i=0;i< emails.size();i++)
			c[i] = emails.get(i);
		adapter = new ArrayAdapter <CharSequence> (this,android.R.layout.simple_spinner_item,c);
		
		
		sp = new Spinner(this);
		sp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    	sp.setId(R.id.contact_s);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		TextView t4 = new TextView(this);
		t4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		t4.setTextAppearance(this, R.style.title);
		t4.setText(R.string.default_email);
		l.addView(t4);
		l.addView(sp);
		
	    dialog.addView(l);
	    dialog.show();
	}
    
    /**
     * Each request code belongs to one picker, and each RESULT_OK branch writes into
     * current_toggle. A cancelled app, contact, bookmark, task or file pick sets it to null, so
     * Add refuses it; the icon pickers clear the image instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Set back first, so this screen closes on the next pause unless a branch below starts
      // another activity.
      closeonpause = true;
      switch (requestCode) {
        case 0:
          switch (resultCode) {
            case RESULT_OK:
              Bundle extras = data.getExtras();
              ActivityInfo info = (ActivityInfo) extras.get("info_app");
              PackageManager pm = getPackageManager();
              String label = info.loadLabel(pm).toString();
              // Commas in picked labels become spaces here, as in the contact and bookmark
              // results.
              current_toggle.setStext(label.replace(",", " "));
              // The icon URI comes from Globals for the package and class name, and its string
              // form is stored as the image URL.
              Uri icon = Globals.getIconShorcut(this, info.packageName, info.name);
              current_toggle.setUrl_img(icon.toString());
              current_toggle.setInfos1(info.packageName);
              current_toggle.setInfos2(info.name);
              current_toggle.setWidget_id(myAppWidgetId);
              current_adapter.notifyDataSetChanged();
              Toast.makeText(this, getString(R.string.app_ok, label), 3000).show();
              break;
            default:
              // A cancel drops the Add candidate; the list keeps its entries.
              current_toggle = null;
          }
          break;
        // Contact result: reads name and id, then all phone numbers if the contact has any, and
        // all emails.
        case 1:
          switch (resultCode) {
            case RESULT_OK:
                Uri contactData = data.getData();
                ArrayList <String> numeros = new ArrayList <String> ();
                ArrayList <String> email = new ArrayList <String> ();
                
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                Cursor pCur;
                String name = "";
                Long id = Long.parseLong("0");
                if (c.moveToFirst()) {
                	name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                	id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                	// HAS_PHONE_NUMBER is read as a string and parsed; a value above 0 runs the
                	// phone query by contact id.
                	if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                		pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                		                               null,
                		                               ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                		                               new String[]{id + ""}, null);
                		    while (pCur.moveToNext()) {
                		           String contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                		           numeros.add(contactNumber);
                		    }
                		    pCur.close();
                	}
                	
                	// Emails are queried whether or not the contact has phone numbers.
                	pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
                	                null, 
                	                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
                	                new String[]{id+""}, null);
                	
                	while (pCur.moveToNext()) {                
                	String e = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));                
                	email.add(e);
                	}
                	
                	pCur.close();

                }
                
                 
                c.close();
                
                // A photo URI is stored only when Globals finds one; otherwise the image URL stays
                // as it was.
                Uri uri = Globals.loadContactPhoto(this, id, 0, 0);
                if(uri != null)
                	current_toggle.setUrl_img(uri.toString());
                
                current_toggle.setContact_id(id);
                current_toggle.setStext(name.replace(",", " "));
                // One or zero of each are stored directly. Example: one number and no email set
                // infos1 only. Two numbers and one email fall to the last branch and open the
                // choice dialog.
                if(numeros.size() == 0 && email.size() == 0){
                	Toast.makeText(ActivityCustomToggle.this, getString(R.string.no_numemail,name), 4000).show();
                }
                else if(numeros.size() == 1 && email.size() == 1){
                	current_toggle.setInfos1(numeros.get(0));
                	current_toggle.setInfos2(email.get(0));
                	Toast.makeText(ActivityCustomToggle.this, getString(R.string.contact_choose,name), 4000).show();
                }
                else if(numeros.size() == 0 && email.size() == 1){
                	current_toggle.setInfos2(email.get(0));
                	Toast.makeText(ActivityCustomToggle.this, getString(R.string.contact_choose,name), 4000).show();
                }
                else if(numeros.size() == 1 && email.size() == 0){
                	current_toggle.setInfos1(numeros.get(0));
                	Toast.makeText(ActivityCustomToggle.this, getString(R.string.contact_choose,name), 4000).show();
                }
                else{
                	// This break skips the notify below; the choice dialog's OK button notifies
                	// the adapter instead.
                	createContactsNumeroList(name.replace(",", " "),id,numeros,email);
                	break;
                }
                       
                 current_adapter.notifyDataSetChanged();
              break;
            default:
              current_toggle = null;
          }
          break;
        case 2:
          switch (resultCode) {
            case RESULT_OK:
                Bundle extras = data.getExtras();
                String label = (String) extras.get("book_title");
                String url = (String) extras.get("book_url");
                String url_icon = (String) extras.get("book_icon");
                
                // A missing icon becomes an empty string, so the image URL is never null.
                if(url_icon == null)
                        url_icon = "";
                
                current_toggle.setStext(label.replace(",", " "));
                current_toggle.setUrl_img(url_icon);
                current_toggle.setWidget_id(myAppWidgetId);
                current_toggle.setInfos1(url);
                current_adapter.notifyDataSetChanged();
                Toast.makeText(this,getString(R.string.book_ok,label), Toast.LENGTH_LONG).show();
              break;
            default:
              current_toggle = null;
          }
          break;
          
          case 3:
              switch (resultCode) {
                case RESULT_OK:
                  // The task name arrives as the data string and serves as both label and data.
                  String task_name = data.getDataString();
                  current_toggle.setStext(task_name);
                  current_toggle.setInfos1(task_name);
                  current_toggle.setWidget_id(myAppWidgetId);
                  current_adapter.notifyDataSetChanged();
                  Toast.makeText(this,getString(R.string.contact_choose,task_name), Toast.LENGTH_LONG).show();
                  break;
                default:
                  current_toggle = null;
              }
              break;
        // Icon result: the bitmap extra is saved as a PNG when the condition below holds. With the
        // usual precedence it reads (flag and theme) or donate.
        case 5:
          switch (resultCode) {
            case RESULT_OK:
              if (data.getExtras().getBoolean("is_widgetsoid", false) && Globals.isTheme(this) || Globals.isDonate(this,true)) {
                Bitmap mBitmap = data.getParcelableExtra("icon");
                if (mBitmap != null) {
                  try {
                    File root = Environment.getExternalStorageDirectory();
                    // The first free name is used. Example: when <id>_1.png exists, i = 2 is tried
                    // next; the flagged case adds a prefix to the same scheme.
                    int i = 1;
                    String name;
                    if (data.getExtras().getBoolean("is_widgetsoid", false)) {
                      name = root.getAbsolutePath() + "/Widgetsoid//images/" + "widgetsoid_" + myAppWidgetId + "_" + i + ".png";
                    } else {
                      name = root.getAbsolutePath() + "/Widgetsoid//images/" + myAppWidgetId + "_" + i + ".png";
                    }
                    File file = new File(name);
                    i = 2;
                    while (file.exists()) {
                      if (data.getExtras().getBoolean("is_widgetsoid", false)) {
                        name = root.getAbsolutePath() + "/Widgetsoid//images/" + "widgetsoid_" + myAppWidgetId + "_" + i + ".png";
                      } else {
                        name = root.getAbsolutePath() + "/Widgetsoid//images/" + myAppWidgetId + "_" + i + ".png";
                      }
                      file = new File(name);
                      i++;
                    }
                    FileOutputStream out = new FileOutputStream(name);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    current_toggle.setUrl_img(Uri.parse("file://" + file.getPath()).toString());
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  // The bitmap is recycled after saving, even when writing failed.
                  mBitmap.recycle();
                }
              }
              break;
            default:
              // Cancel clears the image URL when a toggle is set.
              if (current_toggle != null)
                current_toggle.setUrl_img("");
              break;
          }
          break;
        // App picked for a settings dialog: package and class go to infos1 and infos2; a cancel
        // clears both.
        case 6:
          switch (resultCode) {
            case RESULT_OK:
              Bundle extras = data.getExtras();
              ActivityInfo info = (ActivityInfo) extras.get("info_app");
              PackageManager pm = getPackageManager();
              String label = info.loadLabel(pm).toString();
              current_toggle.setInfos1(info.packageName);
              current_toggle.setInfos2(info.name);
              Toast.makeText(this, getString(R.string.app_ok,label), 3000).show();
              break;
            default:
              current_toggle.setInfos1("");
              current_toggle.setInfos2("");
          }
          break;
        case 7:
          switch (resultCode) {
            case RESULT_OK:
              // The path of the returned URI is stored as it is.
              String path = data.getData().getPath();
              current_toggle.setInfos1(path);
              break;
            default:
              current_toggle = null;
          }
          break;
         // Image result: the file path is looked up in the media store, and the image is decoded,
         // scaled and saved as a PNG.
         case 8:
          switch (resultCode) {
            case RESULT_OK:
              if (Globals.isDonate(this,true)) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();

                Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
                if (mBitmap != null) {
                  try {
                    // Scaled to 80% of the launcher icon size, truncated. Example: 48 px gives
                    // 38.4, so 38 by 38.
                    int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
                    Bitmap b = Bitmap.createScaledBitmap(mBitmap, (int) (iconSize * 0.8), (int) (iconSize * 0.8), true);
                    File root = Environment.getExternalStorageDirectory();
                    int i = 1;
                    String name = root.getAbsolutePath() + "/Widgetsoid//images/" + myAppWidgetId + "_" + i + ".png";
                    File file = new File(name);
                    i = 2;
                    while (file.exists()) {
                      name = root.getAbsolutePath() + "/Widgetsoid//images/" + myAppWidgetId + "_" + i + ".png";
                      file = new File(name);
                      i++;
                    }
                    FileOutputStream out = new FileOutputStream(name);
                    b.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();
                    current_toggle.setUrl_img(Uri.parse("file://" + file.getPath()).toString());
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  mBitmap.recycle();
                }
              }
              break;
            default:
              if (current_toggle != null)
                current_toggle.setUrl_img("");
              break;
          }
          break;
        // Nested list result: its key comes back as the action, set by the nested Save.
        case 9:
          switch (resultCode) {
            case RESULT_OK:
              current_toggle.setInfos1(data.getAction());
              break;
            default:
              // A cancel drops the entry only if it has never stored a key, so a nested list saved
              // earlier stays.
              if (current_toggle.getInfos1().equals("")) {
                toggles.remove(current_toggle);
              }
          }
          break;
        // The user chose a shortcut creator; its intent is launched next for the shortcut itself,
        // and the screen must stay open meanwhile.
        case 11:
          switch (resultCode) {
            case RESULT_OK:
              closeonpause = false;
              ActivityCustomToggle.this.startActivityForResult(data, 12);
              ActivityCustomToggle.this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
              break;
            default:
              if (current_toggle.getInfos1().equals("")) {
                toggles.remove(current_toggle);
              }
          }
          break;
        case 12:
          switch (resultCode) {
            case RESULT_OK:
              Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
              intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
              // The shortcut intent is stored as a URI string, with the quick-contact action
              // replaced by the view action.
              String appUri = intent.toUri(0).replaceAll("com.android.contacts.action.QUICK_CONTACT", "android.intent.action.VIEW");
              // The label comes from the shortcut through WidgetSettingsFragment and goes to the
              // custom text, not to stext.
              current_toggle.setCustom_text(WidgetSettingsFragment.getFriendlyShortcutName(intent));
              current_toggle.setInfos1(appUri);
              break;
            default:
              if (current_toggle.getInfos1().equals("")) {
                toggles.remove(current_toggle);
              }
          }
          break;
      }
    }
	
    /**
     * Callback for both action modes: type 0 is the category filter for the available list, type 1
     * is reorder mode for the edited list.
     */
    public final class sortActions implements com.actionbarsherlock.view.ActionMode.Callback {
    	
		int type = 0;
		
		public sortActions(){
			
		}
		public sortActions(int actionType){
			type = actionType;
		}
       

		@Override
		public boolean onCreateActionMode(com.actionbarsherlock.view.ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        	
        	// Only the filter mode gets menu items; reorder mode shows an empty bar.
        	if(type == 0){
        		SubMenu fileMenu = menu.addSubMenu(R.string.sort_by).setIcon(R.drawable.filter);
 	            fileMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

 	            // Item ids are the filter categories passed to setFilter; sort_all is checked at
 	            // the start.
 	            fileMenu.add(1, 1, 0, R.string.sort_all).setChecked(true);
 	            fileMenu.add(1, 2, 0, R.string.sort_network);
 	            fileMenu.add(1, 3, 0, R.string.sort_screen);
 	            fileMenu.add(1, 4, 0, R.string.sort_sound);
 	            fileMenu.add(1, 7, 0, R.string.sort_infos);
 	            fileMenu.add(1, 5, 0, R.string.sort_other);
 	            fileMenu.add(1, 6, 0, R.string.sort_special);
 	           
 	            // Group 1 is exclusive, so checking one category unchecks the others.
 	            fileMenu.setGroupCheckable(1, true, true);
 	           
        		ActivityCustomToggle.this.menu = menu;
        		id = fileMenu.getItem().getItemId();
        	}
        	
            return true;
               
        }

        @Override
		public boolean onPrepareActionMode(com.actionbarsherlock.view.ActionMode mode, com.actionbarsherlock.view.Menu menu) {
        	
            // Returning false tells the framework that nothing in the menu changed.
            return false;
        }

        @Override
		public boolean onActionItemClicked(com.actionbarsherlock.view.ActionMode mode, MenuItem item) {
        	
        	// Any item, including the submenu itself, is checked and its id sent as a filter.
        	item.setChecked(true);
        	setFilter(item.getItemId());	
        	return true;
        }

        @Override
        public void onDestroyActionMode(com.actionbarsherlock.view.ActionMode mode) {
        	
        	// Closing the filter mode slides the panel back out and hides it when the animation
        	// ends; closing reorder mode turns dragging and modify mode off.
        	if(type == 0){
        		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1.2f, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
        		anim.setDuration(400);
        		
        		anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation anim) {
					}
					
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					
					@Override
					public void onAnimationEnd(Animation anim) {
						ActivityCustomToggle.this.findViewById(R.id.toggleView).setVisibility(View.GONE); 
					}
				});
        		ActivityCustomToggle.this.findViewById(R.id.toggleView).startAnimation(anim);
        	}
        	else{
        		current_adapter.setModify(false);
        		current_buttons.setDragEnabled(false);
        	}
        	// Both modes end by showing the addToggle button again, which reorder mode had hidden.
        	findViewById(R.id.addToggle).setVisibility(View.VISIBLE);
        }
        
	}
	
}
