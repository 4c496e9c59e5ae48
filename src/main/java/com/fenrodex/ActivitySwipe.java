/*
 * Lets the user choose, configure and save the action for one numbered swipe slot, whose number
 * arrives as the launching intent's action string. A tap in the catalogue list puts a toggle into
 * the working list and, for toggles that need an app, contact, bookmark, file, task, shortcut or
 * custom list, starts a picker whose result onActivityResult writes into current_toggle.
 * updateOverview copies the checkbox, spinner, size and color state into current_toggle and
 * redraws the preview each time one of them changes. The save button and the dismiss of any
 * settings dialog store current_toggle.serialise() under "swipeaction" plus the slot number, then
 * finish. Before each picker launch, closeonpause is cleared so onPause does not finish the
 * screen, and every result sets it back.
 */
package com.fenrodex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.ActionMode.Callback;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.fenrodex.fragments.WidgetSettingsFragment;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.ColorPickerDialog;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.HorizontalPager;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.MySpinner;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.TaskerIntent;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Holds the draft for one slot. toggles is the working list shown in listToggle2, and
 * current_toggle is the item that the preview, the label, size and icon dialogs and showSettings
 * all edit. addToggle only opens the catalogue while the working list is empty.
 */
public class ActivitySwipe extends SherlockActivity
{
	/**
	 * The action mode started when the catalogue opens. Finishing it runs
	 * sortActions.onDestroyActionMode, which slides the catalogue out and shows addToggle again.
	 * It stays null until addToggle has been tapped once.
	 */
	ActionMode mMode;
	/**
	 * The action-mode menu that sortActions.onCreateActionMode stores, so addToggle can open the
	 * sort submenu automatically the first time.
	 */
	Menu menu;
	/**
	 * listToggle shows the catalogue of every button from MyButtons. listToggle2 shows the working
	 * list for this slot.
	 */
	ListView listToggle, listToggle2;
	/**
	 * adapter backs the catalogue and is the one the sort menu filters. current_adapter wraps
	 * toggles, and each change to toggles is followed by notifyDataSetChanged on it.
	 */
	TogglesAdapter adapter, current_adapter;
	/**
	 * null means the slot is empty. Save then removes the slot's preference instead of writing
	 * one.
	 */
	Toggle current_toggle;
	/**
	 * The working list. Cancelled pickers clear it completely, and delete removes the chosen row.
	 */
	ArrayList<Toggle> toggles = new ArrayList<Toggle>();
	/**
	 * One flag for the whole settings dialog. showSettings sets it to false, and each spinner
	 * listener in that dialog swallows the first callback it sees by setting it to true, so only
	 * later selections are written.
	 */
	boolean spinnerInit;
	/**
	 * current is the slot number parsed from the intent action and used in every preference key
	 * and file name. id is the item id of the sort submenu, set in onCreateActionMode.
	 */
	int current, id;
	/**
	 * Cleared before each child activity starts so that onPause keeps this screen alive while the
	 * picker is in front. onActivityResult sets it back to true.
	 */
	boolean closeonpause = true;
	/**
	 * Label text size copied into current_toggle on each preview update. The size dialog shows 12
	 * when it is -1, and the preview keeps its current text size for any value of 0 or less.
	 */
	protected int currentSizeLabel;
	/**
	 * Colors as ARGB ints. The default -1 is opaque white. restorToggle loads them from the saved
	 * toggle, and the color pickers replace them.
	 */
	protected int color_label = -1;
	protected int color_icon = -1;
	protected int color_blur = -1;
	/**
	 * Stays false until the blur spinner reports its first selection. This keeps that first,
	 * automatic callback from opening a color picker, and it also gates the icon-color picker
	 * below.
	 */
	boolean init = false;
	
	/**
	 * Finishing on pause means that leaving the screen any other way than through a picker it
	 * launched discards unsaved changes.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (closeonpause)
			finish();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
		setContentView(R.layout.configureswipelayout);
		setTitle(R.string.toggleSwipe);
		// The slot number is the intent's action string. A null or non-numeric action makes
		// parseInt throw, so the launching code must pass digits only.
		current = Integer.parseInt(getIntent().getAction());
		// The catalogue adapter gets every button. The working adapter gets the initially empty
		// toggles list, so restorToggle or a catalogue tap fills it later.
		ArrayList<Toggle> btoggles = MyButtons.getButtons(this);
		adapter = new TogglesAdapter(this, btoggles, true);
		current_adapter = new TogglesAdapter(this, toggles, true);
		current_adapter.setIs_settings(true);
		// Tapping a catalogue row picks that toggle. Toggles that need extra data add it to the
		// working list first and then start a picker with its own request code. If the picker is
		// cancelled, onActivityResult takes the toggle out again.
		listToggle = (ListView) findViewById(R.id.togglelist);
		listToggle.setAdapter(adapter);
		listToggle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// Set before any branch, so showSettings and onActivityResult see this item even
				// when a branch adds nothing.
				current_toggle = adapter.getItem(position);
								
				// Id 28 is added directly after Globals.setAdminAccess, with closeonpause left
				// false. The action mode and addToggle are left as they are.
				if (current_toggle.getId() == 28) {
					closeonpause = false;
					Globals.setAdminAccess(ActivitySwipe.this, true);
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					updateOverview();
				}
				else if (current_toggle.getId() == 23) {
					// Id 23 picks an app in ActivityChooseApp (request 0). The result fills the
					// label, icon, package and class name.
					Intent intent = new Intent(ActivitySwipe.this, ActivityChooseApp.class);
					closeonpause = false;
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				else if (current_toggle.getId() == 66) {
					// Id 66 shows the system chooser of shortcut creators (request 11). The
					// activity picked there is then started for request 12, which returns the
					// shortcut itself.
					closeonpause = false;
					Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
					pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
					pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.app_name));
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					startActivityForResult(pickIntent, 11);
					overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				else if (current_toggle.getId() == 61) {
					// Id 61 goes on only when Globals.isDonate allows it. Otherwise nothing is
					// added, although current_toggle already points at the tapped item.
					if (Globals.isDonate(ActivitySwipe.this, true)) {
						Intent intent = new Intent(ActivitySwipe.this, ActivityCustomToggle.class);
						// The id extra is the slot number, an int as ActivityCustomToggle reads it.
						intent.putExtra("id", current);
						closeonpause = false;
						toggles.add(current_toggle);
						current_adapter.notifyDataSetChanged();
						startActivityForResult(intent, 9);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
				}
				else if (current_toggle.getId() == 59) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("file/*");
					closeonpause = false;
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					try {
						startActivityForResult(intent, 7);
					}
					catch (Exception e) {
						Toast.makeText(ActivitySwipe.this, R.string.nohandler, Toast.LENGTH_LONG).show();
					}
					overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				else if (current_toggle.getId() == 29) {
					// Id 29 picks a contact (request 1). The result may add a dialog for choosing
					// among several numbers or emails.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					closeonpause = false;
					try {
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
					catch (ActivityNotFoundException e) {
						Toast.makeText(ActivitySwipe.this, "No application found to pick contact!", Toast.LENGTH_LONG).show();
					}
				}
				else if (current_toggle.getId() == 30) {
					// Id 30 opens ActivityChooseBookmark (request 2). Its id extra is the string
					// "swi" plus the slot, unlike the int that the custom-toggle screen gets.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("id", "swi" + current);
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					intent.setClass(ActivitySwipe.this, ActivityChooseBookmark.class);
					closeonpause = false;
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
				else if (current_toggle.getId() == 47) {
					// Id 47 asks for a task through TaskerIntent (request 3). Any exception from
					// building or starting the intent only shows a toast.
					try {
						closeonpause = false;
						toggles.add(current_toggle);
						current_adapter.notifyDataSetChanged();
						
						startActivityForResult(TaskerIntent.getTaskSelectIntent(), 3);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
					catch (Exception e) {
						Toast.makeText(ActivitySwipe.this, "Old version of tasker, please update it v1.0.18 minimum.", Toast.LENGTH_LONG).show();
					}
				}
				else {
					if (toggles.size() > 0) {}
					// Every other toggle needs no picker, so it is added and shown right away, and
					// the catalogue closes.
					toggles.add(current_toggle);
					current_adapter.notifyDataSetChanged();
					updateOverview();
					mMode.finish();
					// This has to follow mMode.finish(), because onDestroyActionMode makes
					// addToggle visible, and doing it the other way round would leave the add
					// button showing next to a filled slot.
					findViewById(R.id.addToggle).setVisibility(View.GONE);
				}
			}
		});
		
		listToggle2 = (ListView) findViewById(R.id.current_buttons);
		listToggle2.setAdapter(current_adapter);
		
		// Tapping the preview opens a QuickAction for current_toggle with action ids 4 label, 3
		// icon, 1 settings and 2 delete. Nothing opens when the slot is empty.
		findViewById(R.id.swipe).setOnClickListener(new Button.OnClickListener() {
			public void onClick( final View v )
			{
				QuickAction q = new QuickAction(ActivitySwipe.this, 1);
				ActionItem icon = new ActionItem(3, getString(R.string.modifier_icon), getResources().getDrawable(android.R.drawable.ic_menu_view));
				ActionItem label = new ActionItem(4, getString(R.string.chooser_modify), getResources().getDrawable(android.R.drawable.ic_menu_edit));
				ActionItem supprimer = new ActionItem(2, getString(R.string.supprimer), getResources().getDrawable(android.R.drawable.ic_menu_delete));
				ActionItem params = new ActionItem(1, getString(R.string.parametre), getResources().getDrawable(android.R.drawable.ic_menu_preferences));
				
				
				if (current_toggle != null) {
					q.addActionItem(label);
					q.addActionItem(icon);
					// Settings is offered only when WidgetSettingsFragment has a layout for this
					// id, meaning getLayoutSettings is not -1.
					if (WidgetSettingsFragment.getLayoutSettings(current_toggle.getId()) != -1)
						q.addActionItem(params);
					q.addActionItem(supprimer);
					
					// set listener for action item clic
					q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick( QuickAction source, int pos, int actionId )
						{
							switch (actionId) {
								case 1:
									showSettings(current_toggle.getId());
									break;
								case 2:
									// Delete takes the first row of the working list. With the
									// single item a slot holds, that is current_toggle. Afterwards
									// the slot is empty, so addToggle shows again.
									if (toggles.size() > 0)
										toggles.remove(0);
									current_toggle = null;
									findViewById(R.id.addToggle).setVisibility(View.VISIBLE);
									current_adapter.notifyDataSetChanged();
									updateOverview();
									break;
								case 3:
									showPopupIcons();
									break;
								case 4:
									showPopupLabel(1);
									break;
							}
						}
					});
					q.show(v);
				}
			}
		});
		
		// This is the same menu as the preview's, but for the tapped row. position is final so the
		// nested listener uses the row index from the tap.
		listToggle2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, final int position, long id )
			{
				QuickAction q = new QuickAction(ActivitySwipe.this, 1);
				ActionItem icon = new ActionItem(3, getString(R.string.modifier_icon), getResources().getDrawable(android.R.drawable.ic_menu_view));
				ActionItem label = new ActionItem(4, getString(R.string.chooser_modify), getResources().getDrawable(android.R.drawable.ic_menu_edit));
				ActionItem supprimer = new ActionItem(2, getString(R.string.supprimer), getResources().getDrawable(android.R.drawable.ic_menu_delete));
				ActionItem params = new ActionItem(1, getString(R.string.parametre), getResources().getDrawable(android.R.drawable.ic_menu_preferences));
				
				q.addActionItem(label);
				q.addActionItem(icon);
				// The settings entry here depends on the tapped row's toggle id, not on
				// current_toggle.
				if (WidgetSettingsFragment.getLayoutSettings(toggles.get(position).getId()) != -1)
					q.addActionItem(params);
				q.addActionItem(supprimer);
				
				// set listener for action item clic
				q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick( QuickAction source, int pos, int actionId )
					{
						switch (actionId) {
							case 1:
								// Each action first makes the tapped row current_toggle, because
								// showSettings and both popups work on current_toggle.
								current_toggle = toggles.get(position);
								showSettings(toggles.get(position).getId());
								break;
							case 2:
								// The bounds check keeps a stale position from removing anything
								// when the list has shrunk since the menu opened.
								if (toggles.size() > position)
									toggles.remove(position);
								current_toggle = null;
								findViewById(R.id.addToggle).setVisibility(View.VISIBLE);
								current_adapter.notifyDataSetChanged();
								updateOverview();
								break;
							case 3:
								current_toggle = toggles.get(position);
								showPopupIcons();
								break;
							case 4:
								current_toggle = toggles.get(position);
								showPopupLabel(1);
								break;
						}
					}
				});
				q.show(view);
			}
		});
		
		
		
		
		
		// Opens the catalogue only while the working list is empty, so a slot never gets a second
		// toggle through this button.
		findViewById(R.id.addToggle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				if (current_adapter.getCount() == 0) {
					// Slides the catalogue in from 1.2 of its own width to the left, over 300 ms.
					Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
					animation.setDuration(300);
					findViewById(R.id.toggleView).setVisibility(View.VISIBLE);
					findViewById(R.id.toggleView).startAnimation(animation);
					mMode = startActionMode(new sortActions());
					// menu and id are the values that sortActions.onCreateActionMode stored during
					// startActionMode. The sort submenu opens by itself only until the "menu_init"
					// flag is written on the next line.
					if (!Globals.getMainPreferences(ActivitySwipe.this).getBoolean("menu_init", false))
						menu.performIdentifierAction(id, 0);
					Globals.getMainPreferences(ActivitySwipe.this).edit().putBoolean("menu_init", true).commit();
				}
			}
		});
		
		// The two tab buttons switch the HorizontalPager between screen 0 (toggles) and screen 1
		// (theme). They also highlight the tapped tab's icon after razMenu has restored both plain
		// icons.
		findViewById(R.id.toggles_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				razMenu();
				((HorizontalPager) findViewById(R.id.horizontal_pager)).snapToScreen(0);
				Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.autre_2)).getBitmap();
				// Gives setOutterBlur a mutable ARGB_8888 copy instead of the resource's own
				// bitmap. The result is drawn with a 15-pixel outer blur in a fixed blue.
				b = b.copy(Bitmap.Config.ARGB_8888, true);
				ImageView img = (ImageView) ((LinearLayout) findViewById(R.id.toggles_menu)).getChildAt(0);
				img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));
			}
		});
		
		findViewById(R.id.theme_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				razMenu();
				((HorizontalPager) findViewById(R.id.horizontal_pager)).snapToScreen(1);
				Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.theme_4)).getBitmap();
				b = b.copy(Bitmap.Config.ARGB_8888, true);
				ImageView img = (ImageView) ((LinearLayout) findViewById(R.id.theme_menu)).getChildAt(0);
				img.setImageBitmap(Globals.setOutterBlur(b, Color.parseColor("#33B5E5"), 15));
			}
		});
		
		// Saves the slot and closes the screen. An empty slot removes its key, so a slot whose
		// toggle was deleted is cleared rather than kept.
		findViewById(R.id.save_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				if (current_toggle == null)
					Globals.getMainPreferences(ActivitySwipe.this).edit().remove("swipeaction" + current).commit();
				else
					Globals.getMainPreferences(ActivitySwipe.this).edit().putString("swipeaction" + current, current_toggle.serialise()).commit();
				finish();
			}
		});
		// initUI has to run first, because it gives the spinners their adapters and listeners, and
		// restorToggle then sets selections on those spinners.
		initUI();
		restorToggle();
	}

	/**
	 * type 0 shows the widget-name title and any other value the notification-label title. In both
	 * cases the text is prefilled with the current custom text and stored back into
	 * current_toggle.
	 */
	private void showPopupLabel(final int type)
	{
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		if (type == 0)
			dialog.setTitle(getString(R.string.widget_name));
		else
			dialog.setTitle(getString(R.string.label_notif));
		dialog.setIcon(R.drawable.modifier_1);
		
		//set value in case update
		((EditText) dialog.findViewById(R.id.label_notification)).setText(current_toggle.getCustom_text());
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// Commas become spaces, as with every text this class puts into a toggle.
				String label = ((EditText) dialog.findViewById(R.id.label_notification)).getText().toString().replace(",", " ");
				
				current_toggle.setCustom_text(label);
				updateOverview();
				dialog.dismiss();
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel( DialogInterface arg0 )
			{
				
			}
		});
		dialog.show();
	}
	
	/**
	 * A single-choice list: choice 0 asks an icon-theme app for an icon (request 5), and choice 1
	 * picks a gallery image (request 8). Both results end in onActivityResult, which saves a PNG
	 * and points url_img at it.
	 */
	private void showPopupIcons()
	{
		final CharSequence[] array = new CharSequence[] { getString(R.string.theme), getString(R.string.custom) };
		AlertDialog d = new AlertDialog.Builder(this).setSingleChoiceItems(array, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				if (which == 0) {
					try {
						closeonpause = false;
						// An exception here, for example when no app handles the intent, only
						// shows the "No theme" toast.
						startActivityForResult(new Intent("org.adw.launcher.icons.ACTION_PICK_ICON"), 5);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
					catch (Exception e) {
						Toast.makeText(ActivitySwipe.this, "No theme", Toast.LENGTH_LONG).show();
					}
				}
				else {
					try {
						closeonpause = false;
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, 8);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
					catch (Exception ex) {
						Toast.makeText(ActivitySwipe.this, R.string.nohandler, Toast.LENGTH_LONG).show();
					}
				}
			}
		}).create();
		d.show();
	}
	
	/**
	 * Shared click handler for the option rows. A CheckBox click refreshes the preview. A click on
	 * a row forwards to the row's last child, going one level deeper if that child is itself a
	 * LinearLayout, so tapping anywhere on [text, checkbox] toggles the checkbox.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick( View v )
		{
			if (v instanceof CheckBox)
				updateOverview();
			else if (v instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) v;
				View c = l.getChildAt(l.getChildCount() - 1);
				if (c instanceof LinearLayout) {
					l = (LinearLayout) c;
					c = l.getChildAt(l.getChildCount() - 1);
				}
				// A disabled control ignores taps on its row, and performClick on an enabled
				// CheckBox toggles it and reaches this listener again through the CheckBox branch.
				if (c.isEnabled())
					c.performClick();
			}
		}
	};
	
	
	public void initUI()
	{
		// Each option gets the shared listener on the control and on its parent row, so both the
		// control and the row around it respond.
		findViewById(R.id.hideIcons).setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.hideIcons).getParent()).setOnClickListener(listener);
		findViewById(R.id.labelonline).setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.labelonline).getParent()).setOnClickListener(listener);
		findViewById(R.id.showLabel).setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.showLabel).getParent()).setOnClickListener(listener);
		findViewById(R.id.colorLabel).setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.colorLabel).getParent()).setOnClickListener(listener);
		
		findViewById(R.id.addColorFilter).setOnClickListener(listener);
		((LinearLayout) findViewById(R.id.addColorFilter).getParent()).setOnClickListener(listener);
		
		// The dialog does not block, so this first refresh uses the old size. The OK button
		// refreshes again with the new size.
		findViewById(R.id.sizeLabel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				showLabelSize(0);
				updateOverview();
			}
		});
		
		// Blur spinner. Position 1 opens a color picker with an alpha slider for color_blur, and
		// every selection refreshes the preview.
		final Spinner spinner = ((Spinner) findViewById(R.id.outterblur));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.blur_color, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, final int position, long id )
			{
				// init is false on the first callback, which comes from the initial or restored
				// selection, so the picker opens only when the user chooses position 1.
				if (position == 1 && init) {
					ColorPickerDialog p = new ColorPickerDialog(ActivitySwipe.this, color_blur);
					p.setAlphaSliderVisible(true);
					p.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						public void onColorChanged( int color )
						{
							color_blur = color;
							updateOverview();
						}
					});
					p.show();
				}
				updateOverview();
				// Set after the first callback. From then on, both this picker and the icon-color
				// picker can open.
				init = true;
			}
			
			@Override
			public void onNothingSelected( AdapterView<?> arg0 )
			{}
		});
		
		// Icon-color spinner. Position 2 opens a picker without alpha for color_icon, and any
		// other position just refreshes the preview.
		final MySpinner myspinner = ((MySpinner) findViewById(R.id.color_icone));
		adapter = ArrayAdapter.createFromResource(this, R.array.color_icone, android.R.layout.simple_spinner_item);
		myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, final int position, long id )
			{
				
				if (position != 2)
					updateOverview();
				else if (init) {
					ColorPickerDialog p = new ColorPickerDialog(ActivitySwipe.this, color_icon);
					p.setAlphaSliderVisible(false);
					p.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
						public void onColorChanged( int color )
						{
							color_icon = color;
							updateOverview();
						}
					});
					p.show();
				}
				
			}
			
			@Override
			public void onNothingSelected( AdapterView<?> arg0 )
			{}
		});
		// The adapter is attached only after the listener. restorToggle's setSelection later
		// relies on it being present.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myspinner.setAdapter(adapter);
		
		
		// Replaces the shared listener set on colorLabel above. Tapping the control opens the
		// picker, and its row still forwards the tap here through the shared listener.
		findViewById(R.id.colorLabel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View arg0 )
			{
				ColorPickerDialog p = new ColorPickerDialog(ActivitySwipe.this, color_label);
				p.setAlphaSliderVisible(true);
				p.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
					public void onColorChanged( int color )
					{
						color_label = color;
						updateOverview();
					}
				});
				p.show();
			}
		});
		
		
		
		
	}
	
	/**
	 * Loads the slot's saved toggle, if there is one, into current_toggle and the working list. It
	 * also copies the toggle's size, colors, checkbox states and spinner positions into the
	 * controls, so the first updateOverview writes the same values back.
	 */
	private void restorToggle()
	{
		Toggle t = new Toggle();
		if (Globals.getMainPreferences(this).contains("swipeaction"+current)) {
			// The fallback "" is never used, because contains was checked just above.
			t.deserialize(Globals.getMainPreferences(this).getString("swipeaction"+current, ""));
			t.getState(this);
			current_toggle = t;
			toggles.add(t);
			current_adapter.notifyDataSetChanged();
			
			//update preference
			currentSizeLabel = t.getSizeLabel();
			// These fields must be loaded before updateOverview, which copies them back into the
			// toggle unconditionally.
			color_blur = t.getBlur_color();
			color_icon = t.getCustom_icon_color();
			color_label = t.getLabel_color();
			
			((CheckBox) findViewById(R.id.showLabel)).setChecked(t.isShowlabel());
			((CheckBox) findViewById(R.id.hideIcons)).setChecked(t.isHide_icons());
			((CheckBox) findViewById(R.id.addColorFilter)).setChecked(t.isAddFilter());
			((CheckBox) findViewById(R.id.labelonline)).setChecked(t.isSinglelinelabels());
			((Spinner) findViewById(R.id.outterblur)).setSelection(t.getBlur_mode());
			((Spinner) findViewById(R.id.color_icone)).setSelection(t.getIcon_color());
			// A toggle saved with position 0 always shows its label here. updateOverview then sets
			// position 1, so the override applies only until the next save.
			if (t.getPosition() == 0)
				((CheckBox) findViewById(R.id.showLabel)).setChecked(true);
			findViewById(R.id.addToggle).setVisibility(View.GONE);
			updateOverview();
		}
	}
	
	
	/**
	 * Type 0 edits the label size, prefilled with 12 when currentSizeLabel is -1. Any other type
	 * edits clock_size, prefilled with 50 when it is 0.
	 */
	private void showLabelSize( final int type )
	{
		// Reuses the label layout with a phone-style input type, so a numeric keypad is offered.
		// Text that does not parse keeps the dialog open.
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.sizeLabel));
		((TextView) dialog.findViewById(R.id.text_notif)).setText(R.string.sizeLabelDesc);
		((EditText) dialog.findViewById(R.id.label_notification)).setInputType(InputType.TYPE_CLASS_PHONE);
		dialog.setIcon(R.drawable.modifier_1);
		//set value in case update
		if (type == 0) {
			// Example: a fresh slot whose size is still -1 shows "12", and a restored size of 14
			// shows "14".
			if (currentSizeLabel == -1)
				((EditText) dialog.findViewById(R.id.label_notification)).setText("12");
			else
				((EditText) dialog.findViewById(R.id.label_notification)).setText(currentSizeLabel + "");
		}
		else
			((EditText) dialog.findViewById(R.id.label_notification)).setText((current_toggle.getClock_size() == 0 ? "50" : current_toggle.getClock_size()) + "");
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// After the comma replacement, "1,2" becomes "1 2" and fails to parse, so the
				// "Only integer" toast shows. A negative number parses, but updateOverview ignores
				// sizes of 0 or less.
				String s = ((EditText) dialog.findViewById(R.id.label_notification)).getText().toString().replace(",", " ");
				int size;
				try {
					size = Integer.parseInt(s);
				}
				catch (Exception e) {
					Toast.makeText(ActivitySwipe.this, "Only integer", Toast.LENGTH_LONG).show();
					return;
				}
				// type 0 keeps the size in currentSizeLabel, which updateOverview copies into the
				// toggle. Any other type writes clock_size into current_toggle directly.
				if (type == 0)
					currentSizeLabel = size;
				else
					current_toggle.setClock_size(size);
				updateOverview();
				dialog.dismiss();
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel( DialogInterface arg0 )
			{
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Copies the state of every control into current_toggle and redraws the txt preview from it.
	 * This is the only place where checkbox, spinner and color changes reach the toggle, so save
	 * depends on it having run after the last change.
	 */
	@SuppressWarnings({ "deprecation", "null" })
	private void updateOverview()
	{
		TextView text = (TextView) findViewById(R.id.txt);
		// An empty slot shows the "empty" string with no background or icon.
		if (current_toggle == null) {
			text.setText(getString(R.string.empty));
			text.setBackgroundColor(Color.TRANSPARENT);
			text.setCompoundDrawables(null, null, null, null);
			
		}
		else {
			// Runs before the new values are copied in. getIcon below then draws from this toggle
			// after the changes.
			current_toggle.clearIcon();
			// currentSizeLabel always overwrites the toggle's size here, so a size restored from
			// preferences survives only because restorToggle copied it into currentSizeLabel
			// first.
			current_toggle.setSizeLabel(currentSizeLabel);
			// A size of 0 or the default -1 leaves the preview's text size unchanged.
			if (current_toggle.getSizeLabel() > 0)
				text.setTextSize(current_toggle.getSizeLabel());
			current_toggle.setHighlight(true);
			// Every preview update writes position 1, and that value goes into the saved toggle.
			current_toggle.setPosition(1);
			current_toggle.setShowlabel(((CheckBox) findViewById(R.id.showLabel)).isChecked());
			
			
			current_toggle.setHide_icons(((CheckBox) findViewById(R.id.hideIcons)).isChecked());
			current_toggle.setAddFilter(((CheckBox) findViewById(R.id.addColorFilter)).isChecked());
			current_toggle.setSinglelinelabels(((CheckBox) findViewById(R.id.labelonline)).isChecked());
			current_toggle.setIcon_color(((Spinner) findViewById(R.id.color_icone)).getSelectedItemPosition());
			current_toggle.setBlur_color(color_blur);
			current_toggle.setBlur_mode(((Spinner) findViewById(R.id.outterblur)).getSelectedItemPosition());
			current_toggle.setCustom_icon_color(color_icon);
			current_toggle.setLabel_color(color_label);
			
			// Without a label, the text is blank and the icon becomes the background further down.
			if (current_toggle.isShowlabel())
				text.setText(current_toggle.getLabel());
			else
				text.setText("");
			
			
			// With the default color_label of -1, the label is drawn in opaque white.
			text.setTextColor(current_toggle.getLabel_color());
			
			// Resets the icon and background on each pass, so turning off the icon or the label
			// leaves nothing from the previous drawing.
			text.setCompoundDrawables(null, null, null, null);
			text.setBackgroundColor(Color.TRANSPARENT);
			if (current_toggle.isSinglelinelabels())
				text.setSingleLine(true);
			else
				text.setSingleLine(false);
			
			// Hidden icons leave only the text. With a label, the icon sits above it as a compound
			// drawable. Without a label, the icon fills the background.
			if (!current_toggle.isHide_icons()) {
				if (current_toggle.isShowlabel()) {
					try {
						Bitmap bitmap = current_toggle.getIcon(this);
						BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
						// setCompoundDrawables needs explicit bounds, so the drawable gets the
						// bitmap's own width and height.
						b.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
						text.setCompoundDrawables(null, b, null, null);
					}
					catch (Exception e) {
						e.printStackTrace();
						// If the bitmap cannot be used, for example when getIcon returns null and
						// getWidth throws, the toggle's resource icon is shown instead with its
						// intrinsic size.
						text.setCompoundDrawablesWithIntrinsicBounds(0, current_toggle.getIcon(), 0, 0);
					}
				}
				else {
					Bitmap bitmap = current_toggle.getIcon(this);
					BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
					// setBackground exists from API 16 (Jelly Bean) onward, and older releases use
					// the deprecated setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						text.setBackground(b);
					}
					else
						text.setBackgroundDrawable(b);
				}
			}
		}
		
	}
	
	/**
	 * Puts the plain icons back on both tabs before one of them gets its highlighted copy.
	 */
	private void razMenu()
	{
		((ImageView) ((LinearLayout) findViewById(R.id.toggles_menu)).getChildAt(0)).setImageResource(R.drawable.autre_2);
		((ImageView) ((LinearLayout) findViewById(R.id.theme_menu)).getChildAt(0)).setImageResource(R.drawable.theme_4);
	}
	
	/**
	 * Shown when a picked contact has several numbers or emails: one spinner of numbers and one of
	 * emails. OK copies both choices into the toggle and continues the way a single-number contact
	 * does in onActivityResult.
	 */
	@SuppressLint("WrongViewCast")
	private void createContactsNumeroList( final String name, final Long id, ArrayList<String> numeros, ArrayList<String> emails )
	{
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setTitle(name);
		dialog.setIcon(R.drawable.contact_1);
		dialog.showButtons();
		dialog.setTextButtons(R.string.button_ok, R.string.button_cancel);
		
		dialog.setOnClickListenersButtons(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// A list with no entries gives a null selection. For example, a contact with two
				// numbers and no email stores a null infos2.
				String numero = (String) ((Spinner) dialog.findViewById(R.id.addContact)).getSelectedItem();
				String email = (String) ((Spinner) dialog.findViewById(R.id.contact_s)).getSelectedItem();
				current_toggle.setInfos1(numero);
				current_toggle.setInfos2(email);
				// Opens the contact toggle's settings. Dismissing that dialog saves the slot and
				// finishes the screen.
				showSettings(current_toggle.getId());
				Toast.makeText(ActivitySwipe.this, getString(R.string.contact_choose, name), 4000).show();
				dialog.dismiss();
				// Same order as elsewhere: finishing the action mode shows addToggle again, so
				// hiding it has to come after.
				mMode.finish();
				findViewById(R.id.addToggle).setVisibility(View.GONE);
				updateOverview();
				
			}
		}, null);
		
		// Copies the numbers into an array for ArrayAdapter. The email list below is built the
		// same way.
		CharSequence[] c = new String[numeros.size()];
		for (int i = 0; i < numeros.size(); i++)
			c[i] = numeros.get(i);
		
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, c);
		
		// Insertion dans le layout
		LinearLayout l = new LinearLayout(this);
		l.setPadding(10, 10, 10, 10);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.LEFT);
		l.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Contact spinner
		Spinner sp = new Spinner(this);
		sp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The spinners get fixed ids so the OK listener can find them through dialog.findViewById.
		sp.setId(R.id.addContact);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		TextView t = new TextView(this);
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		t.setTextAppearance(this, R.style.title);
		t.setText(R.string.default_tel);
		l.addView(t);
		l.addView(sp);
		
		
		// email spinner
		CharSequence[] ce = new String[emails.size()];
		for (int i = 0; i < emails.size(); i++)
			ce[i] = emails.get(i);
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, ce);
		Spinner sp1 = new Spinner(this);
		sp1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		sp1.setId(R.id.contact_s);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adapter1);
		TextView t4 = new TextView(this);
		t4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		t4.setTextAppearance(this, R.style.title);
		t4.setText(R.string.default_email);
		l.addView(t4);
		l.addView(sp1);
		
		dialog.addView(l);
		dialog.show();
	}
	
	@Override
	public void onDestroy()
	{
		// Sent on every destroy, whether the slot was saved, cleared or left unchanged.
		sendBroadcast(new Intent("updateSwipeData"));
		super.onDestroy();
	}
	
	/**
	 * Edits the toggle's three level values and how many of them are used. The same dialog serves
	 * brightness (false) and screen timeout (true), and only the title, the icon, the 6-character
	 * input limit and the 100 ceiling on brightness differ.
	 */
	public void openBrightnessDialog( boolean screenTimeout )
	{
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.brightness_custom_layout);
		if (screenTimeout) {
			dialog.setTitle(R.string.toggleScreenTimeout);
			dialog.setIcon(R.drawable.screen_timeout_on);
		}
		else {
			dialog.setTitle(R.string.toggleBrightness);
			dialog.setIcon(R.drawable.display_on);
		}
		
		// These values fill the fields. nblevel ranges from 1 to 3 and maps to spinner position
		// nblevel - 1.
		int level1 = current_toggle.getLevel1();
		int level2 = current_toggle.getLevel2();
		int level3 = current_toggle.getLevel3();
		final int levels_bright = current_toggle.getNblevel();
		
		// Timeout values are limited to 6 characters. Brightness fields keep the layout's own
		// limits.
		if (screenTimeout) {
			((EditText) dialog.findViewById(R.id.b_level1)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level2)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level3)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}
		((EditText) dialog.findViewById(R.id.b_level1)).setText("" + level1);
		((EditText) dialog.findViewById(R.id.b_level2)).setText("" + level2);
		((EditText) dialog.findViewById(R.id.b_level3)).setText("" + level3);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.bright_levels, android.R.layout.simple_spinner_dropdown_item);
		((Spinner) dialog.findViewById(R.id.levels_bright)).setAdapter(adapter);
		((Spinner) dialog.findViewById(R.id.levels_bright)).setSelection(levels_bright - 1);
		((Spinner) dialog.findViewById(R.id.levels_bright)).setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
			{
				// Position 0 uses only level 3, position 1 uses levels 2 and 3, and position 2
				// uses all three. Disabled fields are still parsed and stored on OK.
				if (position == 0) {
					((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(false);
					((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(false);
				}
				if (position == 1) {
					((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(false);
					((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(true);
				}
				if (position == 2) {
					((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(true);
					((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(true);
				}
			}
			
			@Override
			public void onNothingSelected( AdapterView<?> arg0 )
			{}
		});
		dialog.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				dialog.cancel();
			}
		});
		dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// All three fields must be filled, even the disabled ones, or only the "All" toast
				// shows.
				if (!((EditText) dialog.findViewById(R.id.b_level1)).getText().toString().equals("") && !((EditText) dialog.findViewById(R.id.b_level2)).getText().toString().equals("") && !((EditText) dialog.findViewById(R.id.b_level3)).getText().toString().equals("")) {
					int t1 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level1)).getText().toString());
					int t2 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level2)).getText().toString());
					int t3 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level3)).getText().toString());
					((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.BLACK);
					((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.BLACK);
					((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.BLACK);
					// Spinner position gives the number of levels minus one: 0 means one level,
					// and 2 means three.
					int levels_bright = ((Spinner) dialog.findViewById(R.id.levels_bright)).getSelectedItemPosition();
					// Levels 2 and 3 are never stored as 0. Level 1 is raised from 0 to 1, and the
					// field updated, only when three levels are in use.
					if (t2 == 0)
						t2 = 1;
					if (t3 == 0)
						t3 = 1;
					if (t1 == 0 && levels_bright == 2) {
						t1 = 1;
						((EditText) dialog.findViewById(R.id.b_level1)).setText(t1 + "");
					}
					// Checks run in order and stop at the first failure, marking that field red.
					// Example: two levels (position 1) with t2 = 30 and t3 = 20 fail the t2 ≤ t3
					// check, and level 2 turns red.
					if (t1 > t2 && levels_bright == 2) {
						((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.RED);
						Toast.makeText(ActivitySwipe.this, R.string.b1_b2, Toast.LENGTH_SHORT).show();
					}
					else if (t2 > t3 && levels_bright >= 1) {
						((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.RED);
						Toast.makeText(ActivitySwipe.this, R.string.b2_b3, Toast.LENGTH_SHORT).show();
					}
					else if (!screenTimeout && t3 > 100) {
						((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.RED);
						// Brightness levels above 100 are refused. For example, t3 = 150 turns
						// red, while timeout values have no such ceiling.
						Toast.makeText(ActivitySwipe.this, R.string.max_brightness, Toast.LENGTH_SHORT).show();
					}
					else {
						current_toggle.setLevel1(t1);
						current_toggle.setLevel2(t2);
						current_toggle.setLevel3(t3);
						current_toggle.setNblevel(levels_bright + 1);
						dialog.hide();
					}
				}
				else
					Toast.makeText(ActivitySwipe.this, "All", Toast.LENGTH_SHORT).show();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Edits the city name for the toggle. The name lives in a preference whose key the toggle
	 * keeps in infos2, while infos1 gets a copy of the name.
	 */
	private void showCityName()
	{
		final CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.setLayout(R.layout.notif_label);
		dialog.setTitle(getString(R.string.city_name));
		dialog.findViewById(R.id.text_notif).setVisibility(View.GONE);
		dialog.setIcon(R.drawable.ic_launcher);
		((EditText) dialog.findViewById(R.id.label_notification)).setHint(R.string.city_hint);
		
		//set value in case update
		if (current_toggle.getInfos2() != null)
			((EditText) dialog.findViewById(R.id.label_notification)).setText(Globals.getMainPreferences(this).getString(current_toggle.getInfos2(), ""));
		
		dialog.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				// Unlike the labels, the city name is kept with its commas.
				String label = ((EditText) dialog.findViewById(R.id.label_notification)).getText().toString();
				current_toggle.setInfos1(label);
				// A toggle with no key yet gets the first free "mycity_N" key from 1 upward. For
				// example, if mycity_1 and mycity_2 exist, the new key is mycity_3.
				if (current_toggle.getInfos2() == null) {
					SharedPreferences p = Globals.getMainPreferences(ActivitySwipe.this);
					int i = 1;
					while (p.contains("mycity_" + i))
						i++;
					current_toggle.setInfos2("mycity_" + i);
					Globals.getMainPreferences(ActivitySwipe.this).edit().putString("mycity_" + i, label).commit();
				}
				else
					Globals.getMainPreferences(ActivitySwipe.this).edit().putString(current_toggle.getInfos2(), label).commit();
				
				// Called after the name is stored, so the toggle refreshes its value for the new
				// city.
				current_toggle.getValue(ActivitySwipe.this);
				dialog.dismiss();
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel( DialogInterface arg0 )
			{
				
			}
		});
		dialog.show();
	}	
	
	/**
	 * Builds the settings dialog for a toggle id. Some options go into global preferences at once,
	 * others into current_toggle. Dismissing the dialog saves the slot and finishes the screen
	 * (case 55 replaces that listener), and id 61 opens the custom-toggle list instead of a
	 * dialog.
	 */
	public void showSettings( final int id )
	{
		final CustomizeDialog dialog = new CustomizeDialog(this);
		int layout = WidgetSettingsFragment.getLayoutSettings(id);
		// Id 61 has no settings layout (-2).
		if (id != 61)
			dialog.setLayout(layout);
		// Every case shares the preferences icon and the global_pref title.
		int image = android.R.drawable.ic_menu_preferences;
		dialog.setIcon(image);
		// Whatever a case changed in current_toggle is saved here, because the activity closes as
		// the dialog goes away.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface arg0 )
			{
				Globals.getMainPreferences(ActivitySwipe.this).edit().putString("swipeaction" + current, current_toggle.serialise()).commit();
				finish();
			}
		});
		String label = getString(R.string.global_pref);
		dialog.setTitle(label);
		// Reset before the switch, so the first spinner callback in the new dialog is treated as
		// the initial selection and skipped.
		spinnerInit = false;
		// Global preferences edited below are committed at once and do not wait for the dialog's
		// dismiss.
		SharedPreferences global_prefs = Globals.getMainPreferences(this);
		ArrayAdapter<CharSequence> adapter;
		switch (id) {
			case 10: {
				((CheckBox) dialog.findViewById(R.id.whiteScreen)).setChecked(global_prefs.getBoolean("whitescreen", false));
				Spinner spinner = (Spinner) dialog.findViewById(R.id.typeFlash);
				adapter = ArrayAdapter.createFromResource(this, R.array.flash_toggle_type, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(global_prefs.getInt("flashmode", -1) + 1);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							global_prefs.edit().putInt("flashmode", position - 1).commit();
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				dialog.findViewById(R.id.whiteScreen).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						CheckBox c = (CheckBox) v;
						global_prefs.edit().putBoolean("whitescreen", c.isChecked()).commit();
					}
				});
			}
				break;
			// Writes openactivity into the toggle and hides the three label and level rows that
			// this layout has but this toggle does not use.
			case 0:
				((CheckBox) dialog.findViewById(R.id.toggleWifiSettings)).setChecked(current_toggle.isOpenactivity());
				dialog.findViewById(R.id.toggleWifiSettings).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						current_toggle.setOpenactivity(((CheckBox) v).isChecked());
					}
				});
				
				((View) dialog.findViewById(R.id.showlabel).getParent()).setVisibility(View.GONE);
				((View) dialog.findViewById(R.id.showlabelW).getParent()).setVisibility(View.GONE);
				((View) dialog.findViewById(R.id.showlevelW).getParent()).setVisibility(View.GONE);
				break;
			// A global flag that applies to every toggle using gpsoneclick, not only to this slot.
			case 3:
				((CheckBox) dialog.findViewById(R.id.gpsoneclick)).setChecked(global_prefs.getBoolean("gpsoneclick", false));
				dialog.findViewById(R.id.gpsoneclick).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						global_prefs.edit().putBoolean("gpsoneclick", ((CheckBox) v).isChecked()).commit();
					}
				});
				break;
			case 4:
				((CheckBox) dialog.findViewById(R.id.toggleBlueSettings)).setChecked(current_toggle.isOpenactivity());
				dialog.findViewById(R.id.toggleBlueSettings).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						current_toggle.setOpenactivity(((CheckBox) v).isChecked());
					}
				});
				
				break;
			// The brightness settings. The auto-mode option is hidden when the device does not
			// support it, and spinner position 3 also opens openBrightnessDialog for custom
			// levels.
			case 1: {
				((CheckBox) dialog.findViewById(R.id.useAutoMode)).setChecked(current_toggle.isLuminosite());
				((CheckBox) dialog.findViewById(R.id.popupBright)).setChecked(current_toggle.isPopuplum());
				
				if (!Globals.isAutomaticModeSupported(this)) {
					dialog.findViewById(R.id.useAuto_content).setVisibility(View.GONE);
				}
				((View) dialog.findViewById(R.id.showlabel).getParent()).setVisibility(View.GONE);
				final MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.brightnessList);
				adapter = ArrayAdapter.createFromResource(this, R.array.brightness_name, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner.setAdapter(adapter);
				myspinner.setSelection(current_toggle.getBrightmode());
				myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							// The level dialog opens while this one stays up. brightmode is stored
							// in both cases.
							if (position == 3) {
								openBrightnessDialog(false);
							}
							current_toggle.setBrightmode(position);
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				
				dialog.findViewById(R.id.useAutoMode).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						CheckBox c = (CheckBox) v;
						current_toggle.setLuminosite(c.isChecked());
					}
				});
				
				dialog.findViewById(R.id.popupBright).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						CheckBox c = (CheckBox) v;
						current_toggle.setPopuplum(c.isChecked());
					}
				});
			}
				break;
			// Data settings. datatype picks the method, and the "dapn" checkbox and APN-modifier
			// spinner are usable only with method 0.
			case 5: {
				((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(global_prefs.getBoolean("dapn", false));
				Spinner spinner = (Spinner) dialog.findViewById(R.id.typeApnModifier);
				adapter = ArrayAdapter.createFromResource(this, R.array.data_toggle_type, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				// Without a stored value, the default is 2 on API 11 (Honeycomb) and later and 0
				// on older releases.
				int data_mode = global_prefs.getInt("datatype", Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 2 : 0);
				spinner.setSelection(data_mode);
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							// Above API 8 (Froyo), method 1 is refused with a toast and the
							// spinner goes back to 0. datatype is not written for the refused
							// choice.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && position == 1) {
								Toast.makeText(ActivitySwipe.this, getString(R.string.doesntwork), Toast.LENGTH_LONG).show();
								((Spinner) dialog.findViewById(R.id.typeApnModifier)).setSelection(0);
							}
							else {
								if (position == 0) {
									dialog.findViewById(R.id.allapn).setEnabled(true);
									dialog.findViewById(R.id.apnModifier).setEnabled(true);
								}
								else {
									// Any method other than 0 disables the APN controls and also
									// clears "dapn" in preferences, not only the checkbox.
									dialog.findViewById(R.id.allapn).setEnabled(false);
									((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
									dialog.findViewById(R.id.apnModifier).setEnabled(false);
									global_prefs.edit().putBoolean("dapn", false).commit();
								}
								global_prefs.edit().putInt("datatype", position).commit();
							}
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				
				// Applies the same rule to the stored method when the dialog opens.
				if (data_mode != 0) {
					dialog.findViewById(R.id.allapn).setEnabled(false);
					((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
					dialog.findViewById(R.id.apnModifier).setEnabled(false);
					global_prefs.edit().putBoolean("dapn", false).commit();
				}
				Spinner spinner1 = (Spinner) dialog.findViewById(R.id.apnModifier);
				adapter = ArrayAdapter.createFromResource(this, R.array.apn_modifier_names, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner1.setAdapter(adapter);
				// getInt throws ClassCastException when the key holds a String, so the fallback
				// reads it as text and parses it. The default is 2 in both cases.
				try {
					spinner1.setSelection(global_prefs.getInt("PREF_APN_MODIFIER", 2));
				}
				catch (Exception e) {
					spinner1.setSelection(Integer.parseInt(global_prefs.getString("PREF_APN_MODIFIER", "2")));
				}
				spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							global_prefs.edit().putInt("PREF_APN_MODIFIER", position).commit();
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				dialog.findViewById(R.id.allapn).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						global_prefs.edit().putBoolean("dapn", ((CheckBox) v).isChecked()).commit();
					}
				});
			}
				break;
			// The ring mode is stored in the toggle, not in global preferences.
			case 6: {
				Spinner spinner = (Spinner) dialog.findViewById(R.id.ringModeSpinner);
				adapter = ArrayAdapter.createFromResource(this, R.array.ringModeWidget, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(current_toggle.getSoundmode());
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							current_toggle.setSoundmode(position);
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				
			}
				break;
			// Screen-timeout mode. Position 2 also opens openBrightnessDialog(true) to edit the
			// timeout levels.
			case 8: {
				final MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.screenTimeoutSpinner);
				adapter = ArrayAdapter.createFromResource(this, R.array.screenTimeoutWidget, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner.setAdapter(adapter);
				myspinner.setSelection(current_toggle.getScreenmode());
				myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							if (position == 2) {
								openBrightnessDialog(true);
							}
							
							current_toggle.setScreenmode(position);
						}
						else
							spinnerInit = true;
						
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				((View) dialog.findViewById(R.id.showlabel).getParent()).setVisibility(View.GONE);
			}
				break;
			// Reads the position back from the spinner instead of using the callback's argument;
			// both give the same index.
			case 21: {
				Spinner spinner = (Spinner) dialog.findViewById(R.id.rebootModeSpinner);
				adapter = ArrayAdapter.createFromResource(this, R.array.reboot_name, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(current_toggle.getRebootmode());
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 )
					{
						if (spinnerInit) {
							current_toggle.setRebootmode(((Spinner) dialog.findViewById(R.id.rebootModeSpinner)).getSelectedItemPosition());
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});				
			}
				break;
			// How the contact toggle acts on a tap. The numbers and emails themselves were set
			// when the contact was picked.
			case 29: {
				Spinner spinner = (Spinner) dialog.findViewById(R.id.contact_action);
				adapter = ArrayAdapter.createFromResource(this, R.array.contact_actions, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(current_toggle.getContact_mode());
				spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							current_toggle.setContact_mode(position);
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
			}
				break;
			// Ids 32 and 54 share one layout. Both hide the addApp row, only 32 hides the city
			// row, and both get the celsius, city, label and refresh controls.
			case 32:
			case 54: {
				if (current_toggle.getId() == 32)
					((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
				else
					((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
				// id here is the method parameter, which hides the sort-menu field of the same
				// name.
				if (id == 32)
					dialog.findViewById(R.id.content_city).setVisibility(View.GONE);
				((CheckBox) dialog.findViewById(R.id.useCelsius)).setChecked(current_toggle.isIs_celcius());
				dialog.findViewById(R.id.useCelsius).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						current_toggle.setIs_celcius(((CheckBox) v).isChecked());
					}
				});
				dialog.findViewById(R.id.city_name).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						showCityName();
					}
				});
				((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
				dialog.findViewById(R.id.showlabel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						current_toggle.setShowlabel(((CheckBox) v).isChecked());
					}
				});
				final MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.refreshSpinner);
				adapter = ArrayAdapter.createFromResource(this, R.array.refresh_interval, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner.setAdapter(adapter);
				// The spinner shows the names from refresh_interval and the parallel array
				// refresh_interval_values holds the numbers. A position maps to the value at the
				// same index.
				String[] values = getResources().getStringArray(R.array.refresh_interval_values);
				int value = global_prefs.getInt("refreshinterval", -1);
				// Selects the last index whose value equals the stored interval. The default -1,
				// or any other value not in the list, leaves the first entry selected.
				for (int i = 0; i < values.length; i++)
					if (Integer.parseInt(values[i]) == value) myspinner.setSelection(i);
				
				myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						String[] values = getResources().getStringArray(R.array.refresh_interval_values);
						if (spinnerInit) {
							Intent intent = new Intent("com.widgetsoid.update");
							// The same action and request code 234567 give the same PendingIntent
							// each time. Cancelling removes the repeating alarm, and setRepeating
							// replaces it, so there is never more than one.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(ActivitySwipe.this, 234567, intent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							// Position 0 stops the updates. Any other position repeats the
							// broadcast every values[position] milliseconds, starting now on the
							// wall clock.
							if (position == 0)
								alarmManager.cancel(pendingIntent);
							else
								alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), Integer.parseInt(values[position]), pendingIntent);
							// Written for position 0 too, so reopening the dialog selects the
							// entry whose value matches.
							global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[position])).commit();
						}
						else
							spinnerInit = true;
						
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
			}
				break;
			// These ids have only the refresh-interval spinner, and it behaves the same as for 32
			// and 54.
			case 33:
			case 34:
			case 35:
			case 51:
			case 52:
				final MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.refreshSpinner);
				adapter = ArrayAdapter.createFromResource(this, R.array.refresh_interval, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				myspinner.setAdapter(adapter);
				String[] values = getResources().getStringArray(R.array.refresh_interval_values);
				int value = global_prefs.getInt("refreshinterval", -1);
				for (int i = 0; i < values.length; i++)
					if (Integer.parseInt(values[i]) == value) myspinner.setSelection(i);
				
				myspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						String[] values = getResources().getStringArray(R.array.refresh_interval_values);
						if (spinnerInit) {
							Intent intent = new Intent("com.widgetsoid.update");
							PendingIntent pendingIntent = PendingIntent.getBroadcast(ActivitySwipe.this, 234567, intent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							if (position == 0)
								alarmManager.cancel(pendingIntent);
							else
								alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), Integer.parseInt(values[position]), pendingIntent);
							global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[position])).commit();
						}
						else
							spinnerInit = true;
						
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
				
				break;
			case 55: {
				final MySpinner myspinner2 = (MySpinner) dialog.findViewById(R.id.activecorner);
				myspinner2.setSelection(global_prefs.getInt("activecorner", 0));
				// The swiping action is broadcast on opening and on each corner change; the
				// fswiping action is broadcast on dismiss, which also saves the slot as above.
				Intent intent = new Intent("com.widgetsoid.swiping");
				// Announced as soon as the dialog is built, before it is shown.
				sendBroadcast(intent);
				// Replaces the general dismiss listener, so this one must save and finish by
				// itself as well as send its closing broadcast.
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss( DialogInterface dialog )
					{
						Intent intent = new Intent("com.widgetsoid.fswiping");
						sendBroadcast(intent);
						Globals.getMainPreferences(ActivitySwipe.this).edit().putString("swipeaction" + current, current_toggle.serialise()).commit();
						finish();
					}
				});
				
				myspinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
					{
						if (spinnerInit) {
							global_prefs.edit().putInt("activecorner", position).commit();
							Intent intent = new Intent("com.widgetsoid.swiping");
							sendBroadcast(intent);
						}
						else
							spinnerInit = true;
					}
					
					@Override
					public void onNothingSelected( AdapterView<?> arg0 )
					{}
				});
			}
				break;
			// Apply stores the command text in infos1. The dismiss then saves and closes, so the
			// text is saved only through Apply.
			case 56:
				final Button b = (Button) dialog.findViewById(R.id.apply);
				final EditText edit = (EditText) dialog.findViewById(R.id.command);
				edit.setText(current_toggle.getInfos1());
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick( View v )
					{
						final EditText e = (EditText) dialog.findViewById(R.id.command);
						current_toggle.setInfos1(e.getText().toString());
						dialog.dismiss();
					}
				});
				break;
			// Opens the list in ActivityCustomToggle, as the widget screen does; no dialog shows.
			case 61:
				// The key extra carries the stored list from infos1, so ActivityCustomToggle opens
				// on the existing list.
				Intent intent = new Intent(this, ActivityCustomToggle.class);
				intent.putExtra("id", current);
				intent.putExtra("key", current_toggle.getInfos1());
				closeonpause = false;
				startActivityForResult(intent, 9);
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				return;
		}
		
		dialog.show();
	}
	
	
	/**
	 * Handles every picker result. On success it writes the picked data into current_toggle and
	 * closes the catalogue. On failure it takes back the toggle added before the launch. For the
	 * icon requests (5 and 8), cancelling clears only the custom image.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result means this screen is in front again, so leaving it once more should finish
		// it. Case 11 clears the flag again because it starts the next activity right away.
		closeonpause = true;
		// Directly if cancel remove last item buffered
		switch (requestCode) {
			// Contact pick: finds name and id, all phone numbers and all emails. Exactly one of
			// each, or one of either kind with none of the other, is stored directly. Other mixes
			// go to createContactsNumeroList.
			case 1:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Uri contactData = data.getData();
						ArrayList<String> numeros = new ArrayList<String>();
						ArrayList<String> email = new ArrayList<String>();
						// Queries the picked contact URI itself. moveToFirst false, meaning no
						// row, leaves the name empty and the id 0.
						Cursor c = getContentResolver().query(contactData, null, null, null, null);
						String name = "";
						Long id = Long.parseLong("0");
						
						if (c.moveToFirst()) {
							name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
							Cursor pCur;
							// search numero
							if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
								// Phones are queried only when HAS_PHONE_NUMBER is above 0. Emails
								// are always queried.
								pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id + "" }, null);
								while (pCur.moveToNext())
									numeros.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
								
								pCur.close();
							}
							
							// search email
							pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id + "" }, null);
							while (pCur.moveToNext())
								email.add(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
							
							pCur.close();
						}
						c.close();
						// Sets the image only when Globals.loadContactPhoto finds a photo URI.
						Uri uri = Globals.loadContactPhoto(this, id, 0, 0);
						if (uri != null)
							current_toggle.setUrl_img(uri.toString());
						current_toggle.setContact_id(id);
						current_toggle.setText(name.replace(",", " "));
						// With neither a number nor an email, a toast shows but the toggle stays
						// and the catalogue still closes below.
						if (numeros.size() == 0 && email.size() == 0)
							Toast.makeText(this, getString(R.string.no_numemail, name), 4000).show();
						else if (numeros.size() == 1 && email.size() == 1) {
							current_toggle.setInfos1(numeros.get(0));
							current_toggle.setInfos2(email.get(0));
							Toast.makeText(this, getString(R.string.contact_choose, name), 4000).show();
						}
						
						else if (numeros.size() == 0 && email.size() == 1) {
							// With an email only, the address goes into infos1, where a number
							// would otherwise be.
							current_toggle.setInfos1(email.get(0));
							Toast.makeText(this, getString(R.string.contact_choose, name), 4000).show();
						}
						else if (numeros.size() == 1 && email.size() == 0) {
							current_toggle.setInfos1(numeros.get(0));
							Toast.makeText(this, getString(R.string.contact_choose, name), 4000).show();
						}
						else {
							// The list dialog finishes the action mode and hides addToggle itself,
							// so this break skips the lines below.
							createContactsNumeroList(name.replace(",", " "), id, numeros, email);
							break;
						}
						
						mMode.finish();
						// gone when create layout settings
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						updateOverview();
						break;
					// Any non-OK result drops the pending toggle, and the slot is empty again.
					default:
						current_toggle = null;
						toggles.clear();
						current_adapter.notifyDataSetChanged();
						break;
				}
				break;
			
			case 0:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// ActivityChooseApp returns the chosen ActivityInfo under "info_app". The
						// package name and class name go into infos1 and infos2, and the label and
						// icon URI are set for display.
						ActivityInfo r = (ActivityInfo) data.getExtras().get("info_app");
						PackageManager pm = getPackageManager();
						String label = r.loadLabel(pm).toString();
						current_toggle.setText(label.replace(",", " "));
						Uri icon = Globals.getIconShorcut(this, r.packageName, r.name);
						current_toggle.setUrl_img(icon.toString());
						
						current_toggle.setInfos1(r.packageName);
						current_toggle.setInfos2(r.name);
						Toast.makeText(this, getString(R.string.app_ok, label), 3000).show();
						mMode.finish();
						// gone when create layout settings
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						updateOverview();
						break;
					default:
						current_toggle = null;
						toggles.clear();
						current_adapter.notifyDataSetChanged();
						break;
				}
				break;
			// The task picker returns the task name as the data string, and it serves as both
			// label and infos1.
			case 3:
				switch (resultCode) {
					case Activity.RESULT_OK:
						String task_name = data.getDataString();
						current_toggle.setText(task_name);
						current_toggle.setInfos1(task_name);
						Toast.makeText(this, getString(R.string.contact_choose, task_name), Toast.LENGTH_LONG).show();
						mMode.finish();
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						// gone when create layout settings
						updateOverview();
						break;
					default:
						
						current_toggle = null;
						toggles.clear();
						current_adapter.notifyDataSetChanged();
						break;
				}
				break;
			// A missing icon URL becomes "". A missing title or URL is not replaced.
			case 2:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Bundle extras = data.getExtras();
						String label = (String) extras.get("book_title");
						String url = (String) extras.get("book_url");
						String url_icon = (String) extras.get("book_icon");
						if (url_icon == null)
							url_icon = "";
						current_toggle.setText(label.replace(",", " "));
						current_toggle.setUrl_img(url_icon);
						current_toggle.setInfos1(url);
						Toast.makeText(this, getString(R.string.book_ok, label), Toast.LENGTH_LONG).show();
						mMode.finish();
						// gone when create layout settings
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						updateOverview();
						break;
					default:
						
						current_toggle = null;
						toggles.clear();
						current_adapter.notifyDataSetChanged();
						break;
				}
				break;
			case 5:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// The theme app returns the icon as an "icon" parcelable. The flag decides
						// the file-name prefix below.
						boolean b = data.getExtras().getBoolean("is_widgetsoid", false);
						// && binds before ||, so this reads (flag and isTheme) or isDonate.
						// Example: flag false but donate true is accepted, while flag true, no
						// theme and no donate is refused without saving.
						if (b && Globals.isTheme(this) || Globals.isDonate(this, true)) {
							
							Bitmap mBitmap = data.getParcelableExtra("icon");
							if (mBitmap != null) {
								try {
									File root = Environment.getExternalStorageDirectory();
									// Finds a free file name in the images folder on external
									// storage: first "_1", then counting up from 2. For example,
									// with _1 and _2 taken, the icon is saved as _3.
									int i = 2;
									String name;
									if (data.getExtras().getBoolean("is_widgetsoid", false))
										name = root.getAbsolutePath() + "/Widgetsoid//images/" + "widgetsoid_swi" + current + "_1" + ".png";
									else
										name = root.getAbsolutePath() + "/Widgetsoid//images/" + "swi_" + current + "_1" + ".png";
									
									File file = new File(name);
									while (file.exists()) {
										
										if (data.getExtras().getBoolean("is_widgetsoid", false))
											name = root.getAbsolutePath() + "/Widgetsoid//images/" + "widgetsoid_" + current + "_" + (i++) + ".png";
										else
											name = root.getAbsolutePath() + "/Widgetsoid//images/" + "swi_" + current + "_" + (i++) + ".png";
										file = new File(name);
									}
									
									//save icon
									FileOutputStream out = new FileOutputStream(name);
									// Saves the picked icon as a PNG; Bitmap.compress ignores the
									// quality value for PNG.
									mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
									out.close();
									// file is the last candidate tried, so its path equals name,
									// the file just written.
									current_toggle.setUrl_img(Uri.parse("file://" + file.getPath()).toString());
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								// Recycled after writing and before the preview refresh, which
								// draws the saved file through url_img, not this bitmap.
								mBitmap.recycle();
								
								updateOverview();
							}
						}
						else {
							updateOverview();
							return;
						}
						break;
					
					// A cancelled icon pick clears the custom image but keeps the toggle.
					default:
						if (current_toggle != null)
							current_toggle.setUrl_img("");
						updateOverview();
						break;
				}
				break;
			// File pick: only the URI's path is kept, and the resolver is not asked for a real
			// file path here.
			case 7:
				switch (resultCode) {
					case Activity.RESULT_OK:
						Uri selectedImage = data.getData();
						String path = selectedImage.getPath();
						current_toggle.setInfos1(path);
						mMode.finish();
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						// gone when create layout settings
						updateOverview();
						break;
					default:
						current_toggle = null;
						toggles.clear();
						current_adapter.notifyDataSetChanged();
						break;
				}
				break;
			case 8:
				switch (resultCode) {
					case Activity.RESULT_OK:
						
						// Custom gallery icons need donate status. Without it, the preview
						// refreshes and nothing is saved.
						if (!Globals.isDonate(this, true)) {
							updateOverview();
							return;
						}
						Uri selectedImage = data.getData();
						// Asks MediaStore for the DATA column, the file path, and decodes that
						// file.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String filePath = cursor.getString(columnIndex);
						cursor.close();
						Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
						if (mBitmap != null) {
							try {
								int iconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
								// Scales to a square 80 percent of the platform icon size,
								// ignoring the aspect ratio. A 48 px icon size gives 38 x 38,
								// because 38.4 is truncated.
								Bitmap b = Bitmap.createScaledBitmap(mBitmap, (int) (iconSize * 0.8), (int) (iconSize * 0.8), true);
								File root = Environment.getExternalStorageDirectory();
								
								String name = root.getAbsolutePath() + "/Widgetsoid//images/" + "swi_" + current + "_1" + ".png";
								File file = new File(name);
								// Same naming as the theme icon: "_1" first, then counting up from
								// 2 until a name is free.
								int i = 2;
								while (file.exists()) {
									name = root.getAbsolutePath() + "/Widgetsoid//images/" + "swi_" + current + "_" + (i++) + ".png";
									file = new File(name);
								}
								
								//save icon
								FileOutputStream out = new FileOutputStream(name);
								b.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.close();
								current_toggle.setUrl_img(Uri.parse("file://" + file.getPath()).toString());
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							mBitmap.recycle();
							
							updateOverview();
						}
						break;
					default:
						if (current_toggle != null)
							current_toggle.setUrl_img("");
						updateOverview();
						break;
				}
				break;
			case 9:
				switch (resultCode) {
					// ActivityCustomToggle returns the list's key as the result intent's action,
					// and it becomes infos1.
					case Activity.RESULT_OK:
						current_toggle.setInfos1(data.getAction());
						// A saved slot reopened from its Settings has no chooser open.
						if (mMode != null)
							mMode.finish();
						findViewById(R.id.addToggle).setVisibility(View.GONE);
						// gone when create layout settings
						updateOverview();
						break;
					// An empty infos1 marks a toggle that was never configured, so it is removed.
					// An existing list keeps its toggle.
					default:
						// a list reopened from the slot's Settings stays, as on the widget screen
						if (current_toggle.getInfos1().equals("")) {
							current_toggle = null;
							toggles.clear();
							current_adapter.notifyDataSetChanged();
						}
						break;
				}
				break;
			
			// Step one of adding a shortcut: the chooser returns the intent of the
			// shortcut-creating activity, and this starts it as request 12.
			case 11:
				switch (resultCode) {
					case Activity.RESULT_OK:
						// onActivityResult set the flag back to true above. It is cleared again
						// because another activity starts now.
						closeonpause = false;
						startActivityForResult(data, 12);
						overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
						break;
					default:
						if (current_toggle.getInfos1().equals("")) {
							current_toggle = null;
							toggles.clear();
							current_adapter.notifyDataSetChanged();
						}
						break;
				}
				break;
			case 12:
				switch (resultCode) {
					case Activity.RESULT_OK: {
						// The created shortcut's launch intent. It gets the shortcut name, so the
						// friendly name can be read from it.
						final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
						intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
						// The intent is stored as a URI string, with the quick-contact action
						// rewritten to ACTION_VIEW. The friendly name becomes the custom label.
						String appUri = intent.toUri(0).replaceAll("com.android.contacts.action.QUICK_CONTACT", Intent.ACTION_VIEW);
						current_toggle.setCustom_text(WidgetSettingsFragment.getFriendlyShortcutName(intent));
						current_toggle.setInfos1(appUri);
						updateOverview();
					}
						break;
					default:
						if (current_toggle.getInfos1().equals("")) {
							current_toggle = null;
							toggles.clear();
							current_adapter.notifyDataSetChanged();
						}
						
						break;
				}
				break;
		}
		// Runs after every result, including cancels and the paths that only break, so the preview
		// always matches current_toggle afterwards.
		updateOverview();
	}
	
	
	/**
	 * Action-mode callback. Type 0 is the catalogue's sort mode, and its menu items filter the
	 * catalogue adapter. Any other type only turns off the working adapter's modify mode when it
	 * ends.
	 */
	public final class sortActions implements Callback
	{
		int type;
		
		public sortActions()
		{
			type = 0;
		}
		
		/**
		 * Sets the mode type; any value other than 0 builds no menu.
		 */
		public sortActions( int i )
		{
			type = i;
		}
		
		@Override
		public boolean onCreateActionMode( ActionMode mode, Menu menu )
		{
			// Builds the sort submenu and stores it for the automatic first-time opening in the
			// addToggle listener.
			if (type == 0) {
				SubMenu fileMenu = menu.addSubMenu(R.string.sort_by).setIcon(R.drawable.filter);
				fileMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				
				// Item ids are the filter codes passed to adapter.setFilter. They do not follow
				// display order: "infos" is 7 and comes before "other" (5) and "special" (6).
				fileMenu.add(1, 1, 0, R.string.sort_all).setChecked(true);
				fileMenu.add(1, 2, 0, R.string.sort_network);
				fileMenu.add(1, 3, 0, R.string.sort_screen);
				fileMenu.add(1, 4, 0, R.string.sort_sound);
				fileMenu.add(1, 7, 0, R.string.sort_infos);
				fileMenu.add(1, 5, 0, R.string.sort_other);
				fileMenu.add(1, 6, 0, R.string.sort_special);
				// The group is exclusive, so checking one sort item unchecks the others.
				fileMenu.setGroupCheckable(1, true, true);
				ActivitySwipe.this.menu = menu;
				id = fileMenu.getItem().getItemId();
			}
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode( ActionMode mode, Menu menu )
		{
			// Returning false means the menu needs no update when the mode is refreshed.
			return false;
		}
		
		
		public void setFilter( int filter )
		{
			adapter.setFilter(filter);
		}
		
		@Override
		public boolean onActionItemClicked( ActionMode mode, MenuItem item )
		{
			
			// Every menu item, the submenu included, is checked and passed on as a filter id.
			item.setChecked(true);
			setFilter(item.getItemId());
			return true;
		}
		
		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode( ActionMode mode )
		{
			// Slides the catalogue out to 1.2 of its width on the left over 400 ms, and sets it to
			// GONE only when the animation ends.
			if (type == 0) {
				Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(400);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd( Animation arg0 )
					{
						findViewById(R.id.toggleView).setVisibility(View.GONE);
					}
					
					@Override
					public void onAnimationRepeat( Animation arg0 )
					{
						
					}
					
					@Override
					public void onAnimationStart( Animation arg0 )
					{
						
					}
				});
				
				findViewById(R.id.toggleView).startAnimation(animation);
			}
			else
				current_adapter.setModify(false);
			// Runs for every mode type and every way the mode ends. Code that fills the slot must
			// hide addToggle again after calling mMode.finish().
			findViewById(R.id.addToggle).setVisibility(View.VISIBLE);
		}
	}
}
