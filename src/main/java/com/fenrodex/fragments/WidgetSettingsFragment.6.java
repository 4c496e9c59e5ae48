package com.fenrodex.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.ActivityChooseApp;
import com.fenrodex.ActivityCustomToggle;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MySpinner;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the settings dialog for a given widget setting id, wiring its
 * checkboxes and spinners to the current toggle and the global preferences.
 */
public class WidgetSettingsFragment extends SherlockFragment {
	TogglesAdapter adapter;
	Toggle current_toggle;
	SharedPreferences global_prefs;
	int id;
	int myAppWidgetId;
boolean spinnerInit;
 /**
  * Opens the settings dialog for the setting id, which selects both the layout and the controls
  * wired below. Per-toggle options go to current_toggle. Global options are committed to
  * global_prefs as soon as they change.
  */
 public void showSettings(final int id) {
		final CustomizeDialog dialog = new CustomizeDialog(getActivity());
		int layout = getLayoutSettings(id);
		
		//don't set layout if button who open dialog
		if(id!=61)dialog.setLayout(layout);
		int image = android.R.drawable.ic_menu_preferences;
		dialog.setIcon(image);
		String label = getString(R.string.global_pref);
		dialog.setTitle(label);
		// Reset before any spinner is built. Each spinner's first onItemSelected comes from the
		// initial setSelection, not from the user. The guarded listeners swallow that call and set
		// the flag, so only later picks get written. The flag is shared, so one swallowed call in
		// a dialog arms every guarded listener in it.
		spinnerInit=false;
		ArrayAdapter<CharSequence> adapter;
		switch (id) {
		case 0:
			((CheckBox) dialog.findViewById(R.id.toggleWifiSettings)).setChecked(current_toggle.isOpenactivity());
			dialog.findViewById(R.id.toggleWifiSettings).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox) v).isChecked());
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowlabel(label_w);
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlabelW)).setChecked(current_toggle.isShowAp());
			dialog.findViewById(R.id.showlabelW).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowAp(label_w);
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.showlevelW)).setChecked(current_toggle.isShowSignal());
			dialog.findViewById(R.id.showlevelW).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean label_w = ((CheckBox) v).isChecked();
					current_toggle.setShowSignal(label_w);
					updateOverview();
				}

			});

			break;
		case 1:
			((CheckBox) dialog.findViewById(R.id.useAutoMode)).setChecked(current_toggle.isLuminosite());
			((CheckBox) dialog.findViewById(R.id.popupBright)).setChecked(current_toggle.isPopuplum());
			// The auto brightness row is hidden when the device does not support automatic mode.
			// The checkbox value is still set from the toggle.
			if(!Globals.isAutomaticModeSupported(getActivity()))dialog.findViewById(R.id.useAuto_content).setVisibility(View.GONE);

			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			 MySpinner myspinner = (MySpinner) dialog.findViewById(R.id.brightnessList);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.brightness_name,
			android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner.setAdapter(adapter);
			myspinner.setSelection(current_toggle.getBrightmode());
			myspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(spinnerInit){
				//if custom value
				if (arg2 == 3) {
					openBrightnessDialog(false);
				}
				current_toggle.setBrightmode(arg2);
				}
				else spinnerInit=true;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
			dialog.findViewById(R.id.useAutoMode).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					current_toggle.setLuminosite(c.isChecked());
				}

			});
			dialog.findViewById(R.id.popupBright).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					current_toggle.setPopuplum(c.isChecked());
				}

			});
			break;
		case 3:
			((CheckBox) dialog.findViewById(R.id.gpsoneclick)).setChecked(global_prefs.getBoolean("gpsoneclick", false));
			dialog.findViewById(R.id.gpsoneclick).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					global_prefs.edit().putBoolean("gpsoneclick", ((CheckBox) v).isChecked()).commit();
				}

			});
			break;
		case 4:
			((CheckBox) dialog.findViewById(R.id.toggleBlueSettings)).setChecked(current_toggle.isOpenactivity());
			dialog.findViewById(R.id.toggleBlueSettings).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setOpenactivity(((CheckBox) v).isChecked());
				}

			});
			break;

		case 5:
			((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(global_prefs.getBoolean("dapn", false));
			Spinner spinner = (Spinner) dialog.findViewById(R.id.typeApnModifier);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.data_toggle_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// With no stored datatype, the default is position 2 on SDK 11 and up and position 0
			// below.
			final int data_mode=global_prefs.getInt("datatype", Build.VERSION.SDK_INT>=11?2:0);
			spinner.setSelection(data_mode);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					
					if(spinnerInit){
						//not change if > 8 and data
						if (Build.VERSION.SDK_INT>8 && arg2==1) {
							Toast.makeText(getActivity(), getString(R.string.doesntwork), Toast.LENGTH_LONG).show();
							((Spinner) dialog.findViewById(R.id.typeApnModifier)).setSelection(0);
						} else {
							if (arg2 == 0) {
								dialog.findViewById(R.id.allapn).setEnabled(true);
								dialog.findViewById(R.id.apnModifier).setEnabled(true);
							} else {
								//disable apn options
								dialog.findViewById(R.id.allapn).setEnabled(false);
								((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
								dialog.findViewById(R.id.apnModifier).setEnabled(false);
								global_prefs.edit().putBoolean("dapn", false).commit();
							}
						global_prefs.edit().putInt("datatype", arg2).commit();
						}
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			// Any data mode other than 0 opens with the APN checkbox and modifier disabled, and
			// dapn forced to false and committed.
			if(data_mode!=0){
				//disable apn options
				dialog.findViewById(R.id.allapn).setEnabled(false);
				((CheckBox) dialog.findViewById(R.id.allapn)).setChecked(false);
				dialog.findViewById(R.id.apnModifier).setEnabled(false);
				global_prefs.edit().putBoolean("dapn", false).commit();
			}
			 Spinner spinner1 = (Spinner) dialog.findViewById(R.id.apnModifier);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.apn_modifier_names, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(adapter);
			
			// PREF_APN_MODIFIER may already hold a String. In that case getInt throws, and the
			// value is parsed from the string with the same default of 2. This listener always
			// writes it back as an int.
			try{
				spinner1.setSelection(global_prefs.getInt("PREF_APN_MODIFIER", 2));
			}
			catch (Exception e) {
				//value stored as a string
				spinner1.setSelection(Integer.parseInt(global_prefs.getString("PREF_APN_MODIFIER", "2")));
			}
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit){
					global_prefs.edit().putInt("PREF_APN_MODIFIER",  arg2).commit();
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.allapn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					global_prefs.edit().putBoolean("dapn", ((CheckBox) v).isChecked()).commit();
				}

			});
			break;
			case 6:
				 Spinner spinner2 = (Spinner) dialog.findViewById(R.id.ringModeSpinner);
				// Create the adapter and set it to the dropdown list.
				adapter = ArrayAdapter.createFromResource(getActivity(), R.array.ringModeWidget, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner2.setAdapter(adapter);
				spinner2.setSelection(current_toggle.getSoundmode());
				spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						if(spinnerInit)current_toggle.setSoundmode(arg2);
						else spinnerInit=true;
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				break;
		case 8:
			MySpinner myspinner2 = (MySpinner) dialog.findViewById(R.id.screenTimeoutSpinner);
			// Create the adapter and set it to the dropdown list.
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.screenTimeoutWidget, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner2.setAdapter(adapter);
			myspinner2.setSelection(current_toggle.getScreenmode());
			myspinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit){
					//if custom value
					if (arg2 == 2) {
						openBrightnessDialog(true);
					}
					current_toggle.setScreenmode(arg2);
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			break;

		case 10:
			((CheckBox) dialog.findViewById(R.id.whiteScreen)).setChecked(global_prefs.getBoolean("whitescreen", false));
			Spinner spinner4 = (Spinner) dialog.findViewById(R.id.typeFlash);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.flash_toggle_type, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner4.setAdapter(adapter);
			// The stored flashmode is one less than the spinner position, so the default -1 shows
			// position 0. For example, stored 1 selects position 2, and picking position 2 stores
			// 1 again.
			spinner4.setSelection(global_prefs.getInt("flashmode", -1)+1);

			spinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Undo the +1 offset used when reading, so that position 0 is saved as -1.
					if(spinnerInit)global_prefs.edit().putInt("flashmode", arg2-1).commit();
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.whiteScreen).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox c = (CheckBox) v;
					boolean checked = c.isChecked();
					global_prefs.edit().putBoolean("whitescreen", checked).commit();
				}

			});
			break;
		case 21:
			Spinner spinner3 = (Spinner) dialog.findViewById(R.id.rebootModeSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.reboot_name, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner3.setAdapter(adapter);
			spinner3.setSelection(current_toggle.getRebootmode());
			spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit)current_toggle.setRebootmode(((Spinner) dialog.findViewById(R.id.rebootModeSpinner)).getSelectedItemPosition());
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;

		case 50:
		case 65:
		case 27:
		case 47:
		case 30:	
		case 66:
			// The branch depends on the toggle's own id, not on the id passed in. Only toggles 27,
			// 50 and 65 get the app picker, and the others hide its whole parent row.
			if (current_toggle.getId() == 27 || current_toggle.getId() == 50 || current_toggle.getId() == 65) {
				dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
						((SettingWidgetActivity) getActivity()).closeonpause = false;
						getActivity().startActivityForResult(intent, 6);
						getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
					}
				});
			} else {
				((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
			}

			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});

			break;
		case 53:
			final MySpinner myspinner5 = (MySpinner) dialog.findViewById(R.id.font);
			AssetManager assets = getActivity().getAssets();
			String[] fonts;
			int index = 0;
			final ArrayList<String> spinnerArray = new ArrayList<String>();
			spinnerArray.add(getString(R.string.defaut));
			try {
				// Lists the asset root and keeps only .ttf names, without the extension. Position
				// 0 is the default entry, so index is taken before the add. For example, with
				// a.ttf and b.ttf and the font "b", the list is [default, a, b] and index is 2. On
				// IOException only the default entry remains.
				fonts = assets.list("");
				for (int i = 0; i < fonts.length; i++) {
					if (fonts[i].endsWith(".ttf")) {
						if (fonts[i].replace(".ttf", "").equals(current_toggle.getFont()))
							index = spinnerArray.size();
						spinnerArray.add(fonts[i].replace(".ttf", ""));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner5.setAdapter(spinnerArrayAdapter);
			myspinner5.setSelection(index);
			// This listener has no spinnerInit guard. The initial selection also writes the font
			// and refreshes the overview.
			myspinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// Position 0 is stored as an empty font name.
					if (arg2 == 0)
						current_toggle.setFont("");
					else
						current_toggle.setFont(spinnerArray.get(arg2));
					updateOverview();
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			dialog.findViewById(R.id.font);
			dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
					((SettingWidgetActivity) getActivity()).closeonpause = false;
					getActivity().startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});

			dialog.findViewById(R.id.clockSize).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showLabelSize(1);
				}
			});
			
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			
			
			((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(current_toggle.isAm_pm());
			dialog.findViewById(R.id.showampm).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//disable ampm if type hour is off
					if(!((CheckBox) dialog.findViewById(R.id.hformat)).isChecked())((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(false);
					current_toggle.setAm_pm(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			((CheckBox) dialog.findViewById(R.id.hformat)).setChecked(current_toggle.isType_heure());
			dialog.findViewById(R.id.hformat).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//disable ampm if type hour is off
					if(!((CheckBox) v).isChecked())((CheckBox) dialog.findViewById(R.id.showampm)).setChecked(false);
					current_toggle.setType_heure(((CheckBox) v).isChecked());
					updateOverview();
				}

			});

			MySpinner myspinner7 = (MySpinner) dialog.findViewById(R.id.dateformat);
			ArrayAdapter<CharSequence> adapte = ArrayAdapter.createFromResource(getActivity(), R.array.date_format_preferences,
					android.R.layout.simple_spinner_item);
			adapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner7.setAdapter(adapte);
			// A format not found in the display array falls back to position 8, the custom entry.
			int p = adapte.getPosition(current_toggle.getDformat());
			if (p == -1)
				p = 8;
			myspinner7.setSelection(p);
			myspinner7.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit){
					// Position 8 opens the custom format dialog. Any other position takes the
					// value at the same index of date_format_valeurs_preferences, so both arrays
					// must stay in the same order.
					if (arg2 == 8)
						dateFormat();
					else {
						ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
								R.array.date_format_valeurs_preferences, android.R.layout.simple_spinner_item);
						current_toggle.setDformat((String) adapter.getItem(arg2));
						updateOverview();
					}
				}
				else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			break;
		case 55:
			MySpinner myspinner6 = (MySpinner) dialog.findViewById(R.id.activecorner);
			myspinner6.setSelection(global_prefs.getInt("activecorner", 0));
			// Sends the swiping broadcast when the dialog opens and again on each corner change.
			// The dismiss listener sends fswiping.
			Intent intent = new Intent("com.widgetsoid.swiping");
			getActivity().sendBroadcast(intent);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					Intent intent = new Intent("com.widgetsoid.fswiping");
					getActivity().sendBroadcast(intent);
				}
			});
			myspinner6.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit){
					global_prefs.edit().putInt("activecorner", arg2).commit();
					Intent intent = new Intent("com.widgetsoid.swiping");
					getActivity().sendBroadcast(intent);
				}
				else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;
		case 56:
			final Button b = (Button) dialog.findViewById(R.id.apply);
			final EditText edit = (EditText) dialog.findViewById(R.id.command);
			edit.setText(current_toggle.getInfos1());
			// The command text is saved to the toggle only when apply is pressed, and the dialog
			// is then dismissed.
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText e = (EditText) dialog.findViewById(R.id.command);
					current_toggle.setInfos1(e.getText().toString());
					dialog.dismiss();
				}
			});
			break;
		// Starts the custom toggle activity for result code 9 and returns before dialog.show, so
		// no dialog appears for this id.
		case 61:
			Intent inten = new Intent(getActivity(), ActivityCustomToggle.class);
			inten.putExtra("id", myAppWidgetId);
			inten.putExtra("key", current_toggle.getInfos1());
			((SettingWidgetActivity) getActivity()).closeonpause = false;
			getActivity().startActivityForResult(inten, 9);
			getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			return;
		case 54:
		case 32:
			{
				// The app picker is offered only when the current toggle is 32. Otherwise its
				// parent row is hidden.
				if (current_toggle.getId() == 32) {
					dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
							((SettingWidgetActivity) getActivity()).closeonpause = false;
							getActivity().startActivityForResult(intent, 6);
							getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
						}
					});
				} else {
					((View) dialog.findViewById(R.id.addApp).getParent()).setVisibility(View.GONE);
				}
			
			// The city row is hidden when the settings id is 32.
			if (id == 32) {
				dialog.findViewById(R.id.content_city).setVisibility(View.GONE);
			}
			((CheckBox) dialog.findViewById(R.id.useCelsius)).setChecked(current_toggle.isIs_celcius());
			dialog.findViewById(R.id.useCelsius).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setIs_celcius(((CheckBox) v).isChecked());
				}

			});
			dialog.findViewById(R.id.city_name).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCityName();
				}
			});
			((CheckBox) dialog.findViewById(R.id.showlabel)).setChecked(current_toggle.isShowlabel());
			dialog.findViewById(R.id.showlabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					current_toggle.setShowlabel(((CheckBox) v).isChecked());
					updateOverview();
				}

			});
			MySpinner myspinner8 = (MySpinner) dialog.findViewById(R.id.refreshSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.refresh_interval, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner8.setAdapter(adapter);
			// Selects the entry whose parsed value equals the stored refreshinterval. If none
			// matches, including the default -1, the spinner keeps its default position. Each
			// entry of refresh_interval_values must parse as an int.
			String[] values = getResources().getStringArray(R.array.refresh_interval_values);
			int value = global_prefs.getInt("refreshinterval", -1);
			for (int i = 0; i < values.length; i++) {
				if (Integer.parseInt(values[i]) == value) {
					myspinner8.setSelection(i);
				}
			}
			myspinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					String[] values = getResources().getStringArray(R.array.refresh_interval_values);
					if(spinnerInit){
					Intent intent = new Intent("com.widgetsoid.update");
					// The same request code and action as the other refresh spinner, so cancel and
					// setRepeating both target the one PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234567, intent, 0);
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// Position 0 cancels the repeating update. Every other position schedules it
					// with the parsed value as the interval in milliseconds, starting now. The
					// value at the selected position is stored either way.
					if (arg2 == 0) {
						alarmManager.cancel(pendingIntent);
					} else {
						alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), (Integer.parseInt(values[arg2])), pendingIntent);
					}
					global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[arg2])).commit();
					}
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			break;
			}
		case 51:
		case 52:
		case 35:
		case 33:
		case 34:
			{
			dialog.findViewById(R.id.addApp).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ActivityChooseApp.class);
					((SettingWidgetActivity) getActivity()).closeonpause = false;
					getActivity().startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			});
			
			MySpinner myspinner8= (MySpinner) dialog.findViewById(R.id.refreshSpinner);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.refresh_interval, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			myspinner8.setAdapter(adapter);
			String[] values = getResources().getStringArray(R.array.refresh_interval_values);
			int value = global_prefs.getInt("refreshinterval", -1);
			for(int i=0; i<values.length;i++){
				if (Integer.parseInt(values[i])==value) {
					myspinner8.setSelection(i);
				}
			}
			myspinner8.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					String[] values = getResources().getStringArray(R.array.refresh_interval_values);
					if(spinnerInit){
					Intent intent = new Intent("com.widgetsoid.update");
					// The same request code and action as the weather refresh spinner, so both
					// spinners control one alarm.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 234567, intent, 0);
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					if (arg2==0){
						alarmManager.cancel(pendingIntent);
					}
					else {
						alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), (Integer.parseInt(values[arg2])), pendingIntent);
					}
					global_prefs.edit().putInt("refreshinterval", Integer.parseInt(values[arg2])).commit();

					}
					else spinnerInit=true;
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
			break;
			}
		case 29:
			Spinner spinner5 = (Spinner) dialog.findViewById(R.id.contact_action);
			adapter = ArrayAdapter.createFromResource(getActivity(), R.array.contact_actions, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner5.setAdapter(adapter);
			spinner5.setSelection(current_toggle.getContact_mode());
			spinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					if(spinnerInit)current_toggle.setContact_mode(arg2);
					else spinnerInit=true;
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			break;
		default:
			break;
		}
		dialog.show();
	}
}
