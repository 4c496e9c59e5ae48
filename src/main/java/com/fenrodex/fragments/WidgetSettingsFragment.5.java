package com.fenrodex.fragments;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class WidgetSettingsFragment extends SherlockFragment{

	ArrayList<Toggle> toggles = new ArrayList<Toggle>();

	int color_label = Color.parseColor("#FF33B5E5"); 
	boolean notif_mode = false;
	int id;

	/**
	 * Number of toggles placed in the first row when two rows are used. It is also the position
	 * given by the row rules in updateOverview.
	 */
	private int limit = 5;

	int backgroundColor =  Color.parseColor("#FF33B5E5"); 
	int myAppWidgetId ;
	

	/**
	 * Passed unchanged to every toggle as its label size.
	 */
	private int currentSizeLabel = -1;

	/**
	 * Parsed as a content Uri when background position 4 is selected.
	 */
	private String path_background = "";
	View rootView;
	TogglesAdapter adapter;
	TogglesAdapter current_adapter;
	Toggle current_toggle;
	public int color_bottom; 
	public int color_blur;
	public int color_icon;


	// Returns the settings layout of a toggle, -1 when it has none, -2 for a special case
	public static int getLayoutSettings(int id){
		int temp ;
		switch (id) {
		case(1):
			temp = R.layout.settings_brightness;
			break;
		case(8):
			temp = R.layout.settings_screen_timeout;
			break;
		case(0):
			temp = R.layout.settings_wifi;
			break;
		case(10):
			temp = R.layout.settings_flash;
			break;
		case(4):
			temp = R.layout.settings_bluetooth;
			break;
		case(33):
		case(34):
		case(35):
		case(51):
		case(52):
			temp = R.layout.settings_refresh;
			break;
		case(5):
			temp = R.layout.settings_data;
			break;
		case(6):
			temp = R.layout.settings_sound;
			break;
		case(32):
		case(54):
			temp = R.layout.settings_temp;
			break;
		case(29):
			temp = R.layout.settings_contact;
			break;
		case(53):
			temp = R.layout.settings_clock;
			break;
		case(27):
		case(30):
		case(47):
		case(50):
		case(65):
		case(66):
			temp = R.layout.settings_battery;
			break;
		case(3):
			temp = R.layout.settings_gps;
			break;

		case(61):
			temp = -2;
			break;
		case(21):
			temp = R.layout.settings_reboot;
			break;

		case(56):
			temp = R.layout.settings_command;
			break;
		case(55):
			temp = R.layout.settings_swipe;
			break;
		default:
			temp = -1;
		break;
		}
		return temp;
	}


	/**
	 * Rebuilds the preview from the current state of the controls and fields. Both rows are
	 * emptied first, so repeated calls do not stack views.
	 */
	public void updateOverview(){
		((LinearLayout) rootView.findViewById(R.id.cbtn)).removeAllViews();
		((LinearLayout) rootView.findViewById(R.id.cbtn2)).removeAllViews();

		int type_ind =((Spinner) rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition();

		boolean hideIcons =((CheckBox)  rootView.findViewById(R.id.hideIcons) ).isChecked();

		boolean defaultState = ((CheckBox)  rootView.findViewById(R.id.defaultState) ).isChecked();
		boolean highlight = ((CheckBox)  rootView.findViewById(R.id.iconHightlight) ).isChecked();

		boolean separateur =((CheckBox)  rootView.findViewById(R.id.separationVisible) ).isChecked();
		boolean hideLabels ;

		if(((CheckBox)  rootView.findViewById(R.id.showLabel) ).isChecked())
			hideLabels=false;
		else
			hideLabels=true;
		

		boolean roundcorner =((CheckBox)  rootView.findViewById(R.id.useRoundCorners) ).isChecked();
		boolean singleline =((CheckBox)  rootView.findViewById(R.id.labelonline) ).isChecked();

		boolean addFilter = ((CheckBox)  rootView.findViewById(R.id.addColorFilter) ).isChecked();

		boolean isvertical =((CheckBox)  rootView.findViewById(R.id.isvertical) ).isChecked();
		boolean tworow =((CheckBox)  rootView.findViewById(R.id.tworow) ).isChecked();


		// These locals shadow the fields of the same name. The spinner positions go to
		// setIcon_color and setBottom_color, while this.color_icon and this.color_bottom pass the
		// custom colors.
		int color_bottom =((Spinner) rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition();
		int color_icon =((Spinner) rootView.findViewById(R.id.color_icone)).getSelectedItemPosition();

		int blur_mode = ((Spinner) rootView.findViewById(R.id.outterblur)).getSelectedItemPosition();

		// Bottom color position 9 forces round corners off and unticks the box, so the checkbox
		// agrees with what is rendered.
		if(color_bottom == 9){
			roundcorner = false;
			((CheckBox)  rootView.findViewById(R.id.useRoundCorners) ).setChecked(false);
		}
		if(tworow)
			rootView.findViewById(R.id.cbtn2).setVisibility(View.VISIBLE);
		else
			rootView.findViewById(R.id.cbtn2).setVisibility(View.GONE);

		// This visibility is set again further down, and that later check wins. The modify button
		// shows only when both toggleModifiable and toggleIconModifiable are checked.
		if(((CheckBox)  rootView.findViewById(R.id.toggleModifiable) ).isChecked())
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.VISIBLE);
		else	
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.GONE);
		
		int background =((Spinner) rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition();
		// A spinner position p becomes 255 - p*10*255/100 with integer division. For example p=3
		// gives 255-76=179, and p=10 gives 0, fully transparent.
		int alpha = 255-(((Spinner) rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition()*10*255/100);

		((ImageView) rootView.findViewById(R.id.image_background)).setAlpha(alpha);
		((ImageView) rootView.findViewById(R.id.image_background2)).setAlpha(alpha);

		// In notification mode, positions 0 and 1 become a plain color bitmap (type 3). This
		// overwrites the backgroundColor field, so the change lasts past this call.
		if(this.notif_mode){
			if(background == 1){
				backgroundColor =  Color.WHITE;
				background = 3;
			}
			if(background == 0){
				backgroundColor =  Color.DKGRAY;
				background = 3;
			}

		}

		

		((View)  rootView.findViewById(R.id.image_background)).setVisibility(View.VISIBLE);
		((View)  rootView.findViewById(R.id.image_background2)).setVisibility(View.GONE);

		if(background == 2){
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.blank);

		}else if(background == 3){ 
			rootView.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.image_background).setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT >= 8){
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this.getActivity(), backgroundColor, false , false));
			}
			else{ 
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(Globals.getBitmapColored(this.getActivity(), backgroundColor,false ,true));
			}
		}else if(background == 1){
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_white_100);

		}else if(background==4){
			// The views are swapped before loading. If path_background cannot be read, only a
			// stack trace is printed and image_background2 keeps whatever it showed before.
			try {
				rootView.findViewById(R.id.image_background2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.image_background).setVisibility(View.GONE);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getActivity().getContentResolver(), Uri.parse(path_background));
				((ImageView) rootView.findViewById(R.id.image_background2)).setImageBitmap(bitmap);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else
			((ImageView)  rootView.findViewById(R.id.image_background)).setImageResource(R.drawable.appwidget_bg_100);

		if(((CheckBox) rootView.findViewById(R.id.toggleIconModifiable) ).isChecked() 
				&& ((CheckBox)  rootView.findViewById(R.id.toggleModifiable) ).isChecked())
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.VISIBLE);
		else	
			rootView.findViewById(R.id.modify_widget_button).setVisibility(View.GONE);

		rootView.findViewById(R.id.toggle_sep).setVisibility(View.GONE);

		
		
		if(isvertical){
			if(separateur)
				rootView.findViewById(R.id.toggle_sep).setVisibility(View.VISIBLE);

			((LinearLayout) rootView.findViewById(R.id.mainc)).setOrientation(LinearLayout.HORIZONTAL);

			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0));
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setOrientation(LinearLayout.VERTICAL);
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0));

		}else{
			((LinearLayout) rootView.findViewById(R.id.mainc)).setOrientation(LinearLayout.VERTICAL);

			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout)  rootView.findViewById(R.id.cbtn)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.0));
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setOrientation(LinearLayout.HORIZONTAL);
			((LinearLayout)  rootView.findViewById(R.id.cbtn2)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.0));


		}
		
		
		// Each toggle first gets its list index as position, then the row rules override it. With
		// limit 5, two rows, horizontal and 8 toggles: index 0 gets 5, 1 to 4 keep theirs, 5 gets
		// 0, and 6 and 7 keep theirs. In vertical mode every toggle gets 5, except index 4 with
		// two rows, which gets 0.
		for(int i = 0;i<toggles.size();i++){
			final Toggle t = toggles.get(i);
			
			t.setPosition(i);
			t.setWidget_id(myAppWidgetId);

			// MyButtons.text is indexed by the toggle id, so every id in toggles must be a valid
			// index into it.
			t.setText(getString(MyButtons.text[t.getId()]));



			if((tworow && i==0)||isvertical)
				t.setPosition(this.limit);

			if(tworow && i==(this.limit-1) && isvertical)
				t.setPosition(0);				

			if(tworow && i==(this.limit) && !isvertical)
				t.setPosition(0);

			t.setBlur_mode(blur_mode);
			t.setBlur_color(color_blur);
			t.setSizeLabel(this.currentSizeLabel);

			t.setDefaultstate(defaultState);
			t.setHighlight(highlight);

			t.setIcon_color(color_icon);
			t.setCustom_icon_color(this.color_icon);

			t.setAddFilter(addFilter);

			t.setBottom_color(color_bottom);

			t.setCustom_bottom_color(this.color_bottom);			
			
			

			t.setSinglelinelabels(singleline);

			t.setLabel_color(this.color_label);

			t.setType_ind(type_ind);
			t.setIs_last(false);

			t.setRounded_corner(roundcorner);
			t.setHide_icons(hideIcons);
			t.setHide_labels(hideLabels);
			t.setIs_alone(false);
			// A single toggle counts as alone only in horizontal mode. In vertical single-row mode
			// the last toggle is marked alone instead of last.
			if((1==toggles.size() && !isvertical))
				t.setIs_alone(true);


			if(i==toggles.size()-1)
				t.setIs_last(true);
			if(i==toggles.size()-1 && isvertical  && !tworow){
				t.setIs_last(false);
				t.setIs_alone(true);
			}

			View v =  t.getView(this.getActivity());
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.appwidget_button_center));
			// The tag is the toggle's index in toggles, and the click handlers parse it back.
			// After a removal the overview must be rebuilt so the tags match the indexes again.
			v.setTag(i);	


			// With two rows the first limit toggles go to cbtn and the rest to cbtn2. Separators
			// are horizontal only and never come before the first toggle of a row: i>0 in row one,
			// i>limit in row two.
			if((tworow && i < this.limit) || !tworow){
				if(i>0 && separateur && !isvertical){
					LinearLayout sep = new LinearLayout(this.getActivity());
					ImageView.inflate(this.getActivity(), R.layout.separation_view, sep);
					((LinearLayout) rootView.findViewById(R.id.cbtn)).addView(sep, 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

				}

				
				// Id 53, the one mapped to settings_clock, takes its natural width. Other toggles
				// share the row equally by weight.
				if(!isvertical)
					if(t.getId() != 53)
						((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0));
					else
						((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					
					
				else
					((LinearLayout)  rootView.findViewById(R.id.cbtn)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.0));


			}
			else{
				if(i>this.limit && separateur && !isvertical){
					LinearLayout sep = new LinearLayout(this.getActivity());
					ImageView.inflate(this.getActivity(), R.layout.separation_view, sep);
					((LinearLayout) rootView.findViewById(R.id.cbtn2)).addView(sep, 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

				}
				if(!isvertical)
					if(t.getId() != 53)
						((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, (float) 1.0));
					else
						((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				else
					((LinearLayout)  rootView.findViewById(R.id.cbtn2)).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 1.0));

			}


			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(final View arg0) {		

					final QuickAction q = new QuickAction(WidgetSettingsFragment.this.getActivity(), 1);

					ActionItem supprimer = new ActionItem(2, WidgetSettingsFragment.this.getActivity().getString(R.string.supprimer), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_delete));
					ActionItem params = new ActionItem(1, WidgetSettingsFragment.this.getActivity().getString(R.string.parametre), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_preferences));
					ActionItem icon = new ActionItem(3, WidgetSettingsFragment.this.getActivity().getString(R.string.modifier_icon), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_view));
					ActionItem label = new ActionItem(4, WidgetSettingsFragment.this.getActivity().getString(R.string.chooser_modify), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_edit));
					ActionItem orders = new ActionItem(5, WidgetSettingsFragment.this.getActivity().getString(R.string.reorder), WidgetSettingsFragment.this.getActivity().getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size));
					
					q.addActionItem(label);
					q.addActionItem(orders);
					q.addActionItem(icon);
					// The settings entry appears only for ids with a layout. Id 61 returns -2, so
					// it still gets the entry.
					if(getLayoutSettings(toggles.get(Integer.valueOf(arg0.getTag().toString())).getId()) != -1)
						q.addActionItem(params);
					q.addActionItem(supprimer);

					
					q.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							switch (actionId) {
							case 1:
								current_toggle =toggles.get(Integer.valueOf(arg0.getTag().toString()));
								showSettings(toggles.get(Integer.valueOf(arg0.getTag().toString())).getId());

								break;
								
							case 5:
								sortToggles();

								break;
								
							case 3:
								current_toggle =toggles.get(Integer.valueOf(arg0.getTag().toString()));
								showPopupIcons();
								break;
								
							case 2:
								// A stale tag at or past the list end removes nothing. The adapter
								// is still notified, and the overview is rebuilt either way so the
								// tags are renumbered.
								if(toggles.size() > Integer.valueOf(arg0.getTag().toString())  ){
									toggles.remove(toggles.get(Integer.valueOf(arg0.getTag().toString())));
								}

								current_adapter.notifyDataSetChanged();

								updateOverview();
								break;
							case 4:
								current_toggle =toggles.get(Integer.valueOf(arg0.getTag().toString()));
								showPopupLabel(1);
								break;
							default:
								break;
							}
						}
					});
					q.show(arg0);			
				}
			};
			v.setOnClickListener(listener);

		}
	}
	


	/**
	 * Reads and writes current_toggle, which must be set before this is called. In screen timeout
	 * mode the fields take at most 6 characters and the 100 cap does not apply.
	 */
	public void openBrightnessDialog(final boolean screenTimeOut){
		final CustomizeDialog dialog = new CustomizeDialog(this.getActivity());
		dialog.setLayout(R.layout.brightness_custom_layout);
		if(screenTimeOut){
			dialog.setTitle(R.string.toggleScreenTimeout);
			dialog.setIcon(R.drawable.screen_timeout_on);
		}else{
			dialog.setTitle(R.string.toggleBrightness);
			dialog.setIcon(R.drawable.display_on);
		}

		int temp1 = current_toggle.getLevel1();
		int temp2 = current_toggle.getLevel2();
		int temp3 = current_toggle.getLevel3();

		int levels_bright = current_toggle.getNblevel();

		if(screenTimeOut){
			((EditText) dialog.findViewById(R.id.b_level1)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level2)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			((EditText) dialog.findViewById(R.id.b_level3)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		}

		((EditText) dialog.findViewById(R.id.b_level1)).setText(temp1+"");
		((EditText) dialog.findViewById(R.id.b_level2)).setText(temp2+"");
		((EditText) dialog.findViewById(R.id.b_level3)).setText(temp3+"");

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(),
				R.array.bright_levels,
				android.R.layout.simple_spinner_dropdown_item);

		((Spinner) dialog.findViewById(R.id.levels_bright)).setAdapter(adapter);
		((Spinner) dialog.findViewById(R.id.levels_bright)).setSelection(levels_bright-1);


		((Spinner) dialog.findViewById(R.id.levels_bright)).setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {

						// Position 0 disables levels 1 and 2, position 1 disables only level 1,
						// and position 2 enables both. Level 3 is always editable.
						if(arg2 == 0){
							((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(false);
							((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(false);

						}
						if(arg2 == 1){
							((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(false);
							((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(true);
						}

						if(arg2 == 2){
							((EditText) dialog.findViewById(R.id.b_level1)).setEnabled(true);
							((EditText) dialog.findViewById(R.id.b_level2)).setEnabled(true);

						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {}
				});


		dialog.findViewById(R.id.button_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();				
					}
				}
				);

		dialog.findViewById(R.id.button_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int tmp1;
						int tmp2;
						int tmp3;

						// All three fields must be filled. A value that is not an integer or falls
						// outside the int range is caught below and leaves the dialog open.
						if(((EditText) dialog.findViewById(R.id.b_level1)).getText().toString().equals("") 
								|| ((EditText) dialog.findViewById(R.id.b_level2)).getText().toString().equals("")
								|| ((EditText) dialog.findViewById(R.id.b_level3)).getText().toString().equals("")){
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),"All", Toast.LENGTH_SHORT).show();
							return;
						}
						try{
							tmp1 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level1)).getText().toString());
							tmp2 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level2)).getText().toString());
							tmp3 = Integer.parseInt(((EditText) dialog.findViewById(R.id.b_level3)).getText().toString());
						}catch (Exception e) {
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),"Only integer", Toast.LENGTH_SHORT).show();
							return;
						}

						((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.BLACK);
						((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.BLACK);
						((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.BLACK);

						int  levels_bright = ((Spinner) dialog.findViewById(R.id.levels_bright)).getSelectedItemPosition();

						// Zero in level 2 or 3 is raised to 1 before the checks.
						if(tmp2==0)
							tmp2=1;
						if(tmp3==0)
							tmp3=1;

						if(tmp1==0 && levels_bright == 3){
							tmp1=1;
							((EditText) dialog.findViewById(R.id.b_level3)).setText(tmp1+"");	

						}

						// Checks run in order, and the first failing one marks its field red and
						// keeps the dialog open. Values are stored on the toggle only when every
						// check passes. The comparisons use the spinner position held in
						// levels_bright.
						if(tmp1>tmp2 && levels_bright == 3){
							((EditText) dialog.findViewById(R.id.b_level1)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.b1_b2, Toast.LENGTH_SHORT).show();

						}else if(tmp2>tmp3 && levels_bright == 2){
							((EditText) dialog.findViewById(R.id.b_level2)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.b2_b3, Toast.LENGTH_SHORT).show();

						}else if(!screenTimeOut && tmp3>100){
							((EditText) dialog.findViewById(R.id.b_level3)).setTextColor(Color.RED);
							Toast.makeText(WidgetSettingsFragment.this.getActivity(),R.string.max_brightness, Toast.LENGTH_SHORT).show();

						}else{
							current_toggle.setLevel1(tmp1);
							current_toggle.setLevel2(tmp2);
							current_toggle.setLevel3(tmp3);
							current_toggle.setNblevel(levels_bright + 1);

							dialog.hide();
						}

					}
				}
				);

		dialog.show();
	}


}
