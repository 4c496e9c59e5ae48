/*
 * Builds and runs the advanced settings screen: onCreateView loads each control from the main
 * preferences, and each listener commits its change straight back, often followed by a toast, a
 * broadcast or an activity restart. Backup and restore go through Globals, which writes or reads a
 * widgetsoid.zip file on external storage; the Dropbox option also uploads or downloads that same
 * zip. Dropbox linking leaves the screen, so the requested action is kept in is_backup or
 * is_restore and run from onResume once the session reports success. A separate dialog enables or
 * disables twelve widget provider components through PackageManager, indexed by getComponent.
 */
package com.fenrodex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.TokenPair;
import com.fenrodex.R;
import com.fenrodex.SettingDetailActivity;
import com.fenrodex.SettingListActivity;
import com.fenrodex.UpdateService;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MySpinner;
import com.fenrodex.widgets.MixedProviderLarge;
import com.fenrodex.widgets.MixedProviderMedium;
import com.fenrodex.widgets.MixedProviderSmall;
import com.fenrodex.widgets.SwitcherProvider;
import com.fenrodex.widgets.SwitcherProviderLarge;
import com.fenrodex.widgets.SwitcherProviderMedium;
import com.fenrodex.widgets.SwitcherProviderSmall;
import com.fenrodex.widgets.SwitcherProviderV;
import com.fenrodex.widgets.SwitcherProviderVLarge;
import com.fenrodex.widgets.SwitcherProviderVMedium;
import com.fenrodex.widgets.SwitcherProviderVXLarge;
import com.fenrodex.widgets.SwitcherProviderXLarge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class SettingsFragment extends SherlockFragment {

	/**
	 * A separate preference file holds only the Dropbox access token pair; getKeys, storeKeys and
	 * clearKeys all read or write it under these two key names.
	 */
	final static private String ACCOUNT_PREFS_NAME = "dropbox_prefs";
	final static private String ACCESS_KEY_NAME = "ACCESS_KEY";
	final static private String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	/**
	 * Set from the session's isLinked before each Dropbox action, and set to true once
	 * authentication finishes in onResume.
	 */
	private boolean mLoggedIn;

	static private String CLIENT_ID = "YOUR_CLIENT_ID";
	static private String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	static private String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
	
	DropboxAPI<AndroidAuthSession> mApi;
	/**
	 * Remember which Dropbox action was requested while the user is away authenticating; onResume
	 * runs it and then clears both flags.
	 */
	boolean is_backup=false,is_restore=false;
	/**
	 * Make each spinner listener skip its first onItemSelected call, which comes from the initial
	 * selection rather than from the user.
	 */
	boolean spinner_lang=false,spinner_swipe=false;
	/**
	 * The dialog, the pending upload request and the expected byte count are shared between an
	 * AsyncTask's background work and its UI-thread progress callbacks. mFileLen must be set
	 * before any progress is published.
	 */
	ProgressDialog mDialog;
	DropboxAPI.UploadRequest mRequest;
	long mFileLen;
	SharedPreferences prefs;
	View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached so onCreateView and the listeners can share it, though several listeners fetch
		// the preferences again through Globals.
		prefs = Globals.getMainPreferences(getActivity());
		// When the swipe zone is already on, resend the same two broadcasts that the swipe
		// checkbox sends when it is switched on.
		if (prefs.getBoolean("swipe", false)) {
			getActivity().sendBroadcast(new Intent("com.widgetsoid.aswipe"));			
			getActivity().sendBroadcast(new Intent("com.widgetsoid.swiping"));
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every findViewById below depends on this layout, and the listeners keep using rootView
		// after this method returns.
		rootView = inflater.inflate(R.layout.advanced_main_options, container, false);

		((CheckBox) rootView.findViewById(R.id.haptic)).setChecked(prefs.getBoolean("vibrate", false));

		// langs
		MySpinner spinner = (MySpinner) rootView.findViewById(R.id.lang);
		// The displayed entries come from R.array.langs and the stored values from
		// R.array.langs_values, so both arrays must keep the same length and order.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.langs, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		String[] values = getResources().getStringArray(R.array.langs_values);
		String value = prefs.getString("lang", "");
		// Selects the position whose stored value equals the saved "lang". With no match the
		// spinner keeps its default position; with duplicate values the last match wins.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {spinner.setSelection(i);}
		}

		((LinearLayout)rootView.findViewById(R.id.run_background).getParent()).setOnClickListener(listener);		
		((CheckBox) rootView.findViewById(R.id.run_background)).setChecked(Globals.getMainPreferences(getActivity()).getBoolean("bservice",true));
		// Writes "bservice" (true when unset) and starts or stops UpdateService to match, so the
		// service follows the box at once.
		rootView.findViewById(R.id.run_background).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				Globals.getMainPreferences(getActivity()).edit().putBoolean("bservice", c.isChecked()).commit();
				if (c.isChecked()) {
					getActivity().startService(new Intent(getActivity(),UpdateService.class));
				}
				else {
					getActivity().stopService(new Intent(getActivity(),UpdateService.class));
				}
				Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
			}
		});

		// disable swipe tab
		((CheckBox) rootView.findViewById(R.id.swipe_screen)).setChecked(Globals.getMainPreferences(getActivity()).getBoolean("disableswipe",false));
		((LinearLayout)rootView.findViewById(R.id.swipe_screen).getParent()).setOnClickListener(listener);
		rootView.findViewById(R.id.swipe_screen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				Globals.getMainPreferences(getActivity()).edit().putBoolean("disableswipe", c.isChecked()).commit();				
				Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
			}
		});

		// swipe zone
		((LinearLayout)rootView.findViewById(R.id.swipe).getParent()).setOnClickListener(listener);
		// The active corner spinner and the factor seek bar can only be used while the swipe zone
		// is on; the swipe checkbox toggles them by the same rule.
		boolean swipe = Globals.getMainPreferences(getActivity()).getBoolean("swipe", false);
		rootView.findViewById(R.id.activecorner).setEnabled(swipe);
		rootView.findViewById(R.id.factor).setEnabled(swipe);
		
		TextView fac = (TextView) rootView.findViewById(R.id.factor_val);
		// The shown multiplier is 0.1 times (factor + 3), rounded to two decimals, so the default
		// factor of 10 shows "x 1.3".
		fac.setText("x "+(Math.round((0.1*(Globals.getMainPreferences(getActivity()).getInt("factor", 10)+3))*100)/100.0));
		SeekBar bar = (SeekBar) rootView.findViewById(R.id.factor);
		// Progress from 0 to 30 gives multipliers from 0.3 to 3.3.
		bar.setMax(30);
		bar.setProgress(Globals.getMainPreferences(getActivity()).getInt("factor", 10));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

				// Derived sizes are stored next to the raw progress. For progress 10,
				// factor_height is round(2 * 13) = 26 and factor_width is round(1.3 * 100) = 130.
				// Each change commits three edits and broadcasts the swiping intent.
				Globals.getMainPreferences(getActivity()).edit().putInt("factor_height", (int)(Math.round(0.1*20*(3+progress)))).commit();
				Globals.getMainPreferences(getActivity()).edit().putInt("factor_width",(int)(Math.round(0.1*(3+progress)*100))).commit();
				Globals.getMainPreferences(getActivity()).edit().putInt("factor",progress).commit();
				TextView fac = (TextView) rootView.findViewById(R.id.factor_val);
				fac.setText("x " + (Math.round((0.1 * (progress + 3)) * 100) / 100.0));
				Intent intent = new Intent("com.widgetsoid.swiping");
				getActivity().sendBroadcast(intent);

			}
		});

		((CheckBox) rootView.findViewById(R.id.swipe)).setChecked(swipe);
		rootView.findViewById(R.id.swipe).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CheckBox c = (CheckBox) v;
				// The feature is gated on Globals.isDonate. When that check fails, the box is
				// forced off and "swipe" is saved as false, so this listener never stores true
				// without passing the gate.
				if (Globals.isDonate(getActivity(), true)) {
					if (c.isChecked()) {
						getActivity().sendBroadcast(new Intent("com.widgetsoid.aswipe"));
						getActivity().sendBroadcast(new Intent("com.widgetsoid.swiping"));
						rootView.findViewById(R.id.activecorner).setEnabled(true);
						rootView.findViewById(R.id.factor).setEnabled(true);
					} else {
						getActivity().sendBroadcast(new Intent("com.widgetsoid.dswipe"));
						rootView.findViewById(R.id.activecorner).setEnabled(false);
						rootView.findViewById(R.id.factor).setEnabled(false);
					}
					// Saved after the broadcasts and enable changes, so the stored value matches
					// the state just applied.
					prefs.edit().putBoolean("swipe", c.isChecked()).commit();
					Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
				} else {
					c.setChecked(false);
					prefs.edit().putBoolean("swipe", false).commit();
				}
			}
		});

		// admin access
		rootView.findViewById(R.id.security).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Globals.setAdminAccess(getActivity(),false);				
			}
		});

		// backup
		rootView.findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.backup, android.R.layout.simple_spinner_dropdown_item);
				// No item is preselected (-1). Item 3 is handled like item 1 with share set, so it
				// builds the same local zip and then offers it through ACTION_SEND. Item 2, or any
				// other index, only closes the dialog.
				ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
								boolean share = which == 3;								
								which = which == 3 ? 1 : which;
								switch (which) { 
								case 0: {
									// dropbox
									if (Globals.isDonate(getActivity(), true)) {
										is_backup = true;
										// The DropboxAPI is built once and reused. buildSession
										// attaches any stored tokens, so an account linked earlier
										// reports isLinked without logging in again.
										if (mApi == null) {
											AndroidAuthSession session = buildSession();
											mApi = new DropboxAPI<AndroidAuthSession>(session);											
										}
										mLoggedIn = mApi.getSession().isLinked();										
										if (!mLoggedIn) {
											// The host must be SettingDetailActivity or
											// SettingListActivity, or this cast fails.
											// closeonpause is cleared before leaving for the
											// Dropbox login and set back to true in onResume.
											if (getActivity().getClass()==SettingDetailActivity.class) ((SettingDetailActivity)getActivity()).closeonpause=false;
											else ((SettingListActivity)getActivity()).closeonpause=false;
											// The upload does not start here; after
											// authentication, onResume sees is_backup and calls
											// uploadZip.
											mApi.getSession().startAuthentication(getActivity());
										} else {											
											uploadZip();
										}
									}
								} break;
								// sdcard
								case 1: {
									final ProgressDialog d = ProgressDialog.show(getActivity(),getString(R.string.wait),getString(R.string.wait));
									// Not cancelable, so the user cannot leave while files are
									// being written.
									d.setCancelable(false); 
									d.show();
									final boolean z = share;									
									new AsyncTask<Boolean, Boolean, Boolean>() {
										// Steps run in order and stop at the first failure: the
										// database copy, two preference exports, then creation of
										// widgetsoid.zip on external storage.
										protected Boolean doInBackground(Boolean... args) {
											boolean res = true;											
											if (!Globals.copyDB(getActivity()))res = false;
											if (res && !Globals.exportGP(getActivity()))res= false;
											if (res && !Globals.exportNotifP(getActivity()))res= false;
											if (res && !Globals.createZip()) res = false;
											return res;
										}
										protected void onPostExecute(Boolean result) {
											if (result) {
												if (z) {
													Intent share = new Intent(Intent.ACTION_SEND);
													share.setType("application/zip");
													// Shares the zip at the external storage path
													// written above. If no app handles the intent, the
													// exception is caught and a toast is shown instead.
													share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/widgetsoid.zip")));
													try {startActivity(share);}
													catch (Exception e) {
														Toast.makeText(getActivity(), R.string.no_apps, Toast.LENGTH_LONG).show();
													}
												}
												else Toast.makeText(getActivity(), R.string.backupok, Toast.LENGTH_LONG).show();
											} else Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
											d.dismiss();
										}
									}.execute();
								} break;
								default: break;
								}
						dialog.dismiss();
					}
				});
				ad.show();
			}
		});

		// restore
		rootView.findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.restore, android.R.layout.simple_spinner_dropdown_item);
				ad.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
								switch (which) { 
								case 0: {
									if (Globals.isDonate(getActivity(), true)) {
										// Same lazy session setup as backup. When the account is
										// not linked, is_restore makes onResume run the download
										// after authentication.
										is_restore = true;
										if (mApi == null) {
											AndroidAuthSession session = buildSession();
											mApi = new DropboxAPI<AndroidAuthSession>(session);
										}
										mLoggedIn = mApi.getSession().isLinked();	
										if (!mLoggedIn) {
											if (getActivity().getClass()==SettingDetailActivity.class) ((SettingDetailActivity)getActivity()).closeonpause=false;
											else ((SettingListActivity)getActivity()).closeonpause=false;
											mApi.getSession().startAuthentication(getActivity());
										} else {
											downloadZip();
										}																			
									}
								} break;
								case 1: {
									final ProgressDialog d = ProgressDialog.show(getActivity(),getString(R.string.wait),getString(R.string.wait));
									d.setCancelable(false); 
									d.show();
									new AsyncTask<Boolean, Boolean, Boolean>() {
										protected Boolean doInBackground(Boolean... args) {
											// Nothing is restored if unzip fails. The &= form
											// still runs all three restore steps after one fails,
											// and returns false if any of them did.
											if (Globals.unzip()) {
												boolean ret = true;
												ret &= Globals.restoreDB(getActivity());
												ret &= Globals.restoreGP(getActivity());
												ret &= Globals.restoreNotifP(getActivity());
												d.dismiss();												
												return ret;
											}
											return false;
										}
										@Override
										protected void onPostExecute(Boolean result) {
											if (result) {
												Toast.makeText(getActivity(), R.string.importok, Toast.LENGTH_LONG).show();
												// On success, notifications are rebuilt, then the
												// activity is finished and restarted with its own
												// intent so the screen reloads the restored data.
												UpdateService.restaureNotifications(getActivity(), -1);
												Intent intent = getActivity().getIntent();
												getActivity().finish();
												startActivity(intent);												
											} else Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
											d.dismiss();
										}
									}.execute();
								} break;
								default: break;
								}						
						dialog.dismiss();
					}
				});
				ad.show();			
			}
		});
		

		// haptic
		((LinearLayout)rootView.findViewById(R.id.haptic).getParent()).setOnClickListener(listener);
		rootView.findViewById(R.id.haptic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckBox c = (CheckBox)v;
				prefs.edit().putBoolean("vibrate", c.isChecked()).commit();
				Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
			}
		});

		// hide widgets
		((LinearLayout)rootView.findViewById(R.id.hide_widgets).getParent()).setOnClickListener(listener);
		rootView.findViewById(R.id.hide_widgets).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWidgetsPopup();										
			}
		});

		// language
		((MySpinner) rootView.findViewById(R.id.lang)).setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The first callback comes from the setSelection made earlier, so it is skipped;
				// only later choices are saved.
				if (spinner_lang) {
					String[] values = getResources().getStringArray(R.array.langs_values);
					// Only the empty value resets the default locale and the resource
					// configuration here; any other value is just stored, and the restart below
					// reloads the screen.
					if (values[((MySpinner) rootView.findViewById(R.id.lang)).getSelectedItemPosition()].equals("")) {
						Locale locale = new Locale("");
						Locale.setDefault(locale);
						Configuration config = new Configuration();
						config.locale = locale;
						getActivity().getResources().updateConfiguration(config,getActivity().getResources().getDisplayMetrics());
					}
					// Stores the langs_values entry at the selected position, then finishes the
					// activity and restarts it with its original intent.
					prefs.edit().putString("lang", values[((MySpinner) rootView.findViewById(R.id.lang)).getSelectedItemPosition()]).commit();
					Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
					Intent intent = getActivity().getIntent();
					getActivity().finish();
					startActivity(intent);
				}
				spinner_lang=true;
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		// active corner
		spinner_swipe=false;
		((MySpinner) rootView.findViewById(R.id.activecorner)).setSelection(prefs.getInt("activecorner", 0));
		((MySpinner) rootView.findViewById(R.id.activecorner)).setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			// spinner_swipe is reset just before the setSelection above, so the callback that this
			// selection triggers is skipped; only later changes save, show a toast and broadcast.
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				if (spinner_swipe) {
					// The stored value is the spinner position itself, which is what setSelection
					// reads back when the screen opens.
					prefs.edit().putInt("activecorner", ((MySpinner) rootView.findViewById(R.id.activecorner)).getSelectedItemPosition()).commit();
					Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("com.widgetsoid.swiping");
					getActivity().sendBroadcast(intent);
				}
				spinner_swipe=true;
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		return rootView;
	}
	
	/**
	 * Maps an index from 0 to 11 to a widget provider component, and any other index to null. The
	 * order must match R.array.widgets_size, because showWidgetsPopup uses the same index for a
	 * dialog row and its component.
	 */
	public static ComponentName getComponent(int i) {
		ComponentName c = null;

		switch (i) {
		case 0: c = MixedProviderSmall.THIS_APPWIDGET; break;
		case 1: c = MixedProviderMedium.THIS_APPWIDGET; break;
		case 2: c = MixedProviderLarge.THIS_APPWIDGET; break;
		case 3: c = SwitcherProviderSmall.THIS_APPWIDGET; break;
		case 4: c = SwitcherProvider.THIS_APPWIDGET; break;
		case 5: c = SwitcherProviderMedium.THIS_APPWIDGET; break;
		case 6:	c = SwitcherProviderLarge.THIS_APPWIDGET; break;
		case 7: c = SwitcherProviderXLarge.THIS_APPWIDGET; break;
		case 8: c = SwitcherProviderV.THIS_APPWIDGET; break;
		case 9: c = SwitcherProviderVMedium.THIS_APPWIDGET; break;
		case 10: c = SwitcherProviderVLarge.THIS_APPWIDGET;	break;
		case 11: c = SwitcherProviderVXLarge.THIS_APPWIDGET; break;
		}

		return c;
	}
	
	/**
	 * A component counts as active unless it is explicitly disabled, so a component whose state
	 * was never set reads as true.
	 */
	public boolean[] getComponentState() {
		boolean[] b = new boolean[12];
		for (int i=0;i<12;i++) {
			PackageManager pm = getActivity().getPackageManager();
			b[i] = pm.getComponentEnabledSetting(getComponent(i)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
		return b;
	}
	
	public void showWidgetsPopup() {
		// The dialog writes each toggle into this array, which the OK handler then reads; Cancel
		// leaves every component unchanged.
		final boolean[] widgets_activate = getComponentState();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.hide_widgets_title);
		builder.setMultiChoiceItems(R.array.widgets_size,widgets_activate, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which,boolean isChecked) {}					
		});
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppWidgetManager manager = AppWidgetManager.getInstance(getActivity());                                                                                
						for (int i=0;i<widgets_activate.length;i++) { 
							if (widgets_activate[i]) {
								PackageManager pm = getActivity().getPackageManager();
								pm.setComponentEnabledSetting(getComponent(i),PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP); 
							}
							else {
								// A provider is disabled only when no instance of it is placed.
								// For example, unchecking a size that has one widget on screen
								// leaves that provider enabled.
								ComponentName c = getComponent(i); 
								int[] ids = manager.getAppWidgetIds(c);
								if (ids.length == 0) {
									PackageManager pm = getActivity().getPackageManager();
									pm.setComponentEnabledSetting(getComponent(i),PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); 
								}
							}
						}																		
						Toast.makeText(getActivity(), R.string.save_change, Toast.LENGTH_SHORT).show();
					}
				});

		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * Returns {key, secret} only when both are stored, otherwise null, which makes buildSession
	 * create an unlinked session.
	 */
	private String[] getKeys() {
		String[] ret = null;
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		if (key != null && secret != null) {
			ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
		} 
		return ret;
	}

	/**
	 * Called from onResume after authentication completes, so later sessions are built already
	 * linked.
	 */
	private void storeKeys(String key, String secret) {
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, key);
		edit.putString(ACCESS_SECRET_NAME, secret);
		edit.commit();
	}
	
	/**
	 * Clears every entry in the Dropbox preference file, not just the two token keys.
	 */
	private void clearKeys() {
		SharedPreferences prefs = getActivity().getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * The session is defined by the app key pair and Globals.ACCESS_TYPE; stored tokens are
	 * attached when present.
	 */
	private AndroidAuthSession buildSession() {
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
		AndroidAuthSession session;
		String[] stored = getKeys();
		if (stored != null) {				
			AccessTokenPair accessToken = new AccessTokenPair(stored[0],stored[1]);
			session = new AndroidAuthSession(appKeyPair,Globals.ACCESS_TYPE, accessToken);								
		} else {
			session = new AndroidAuthSession(appKeyPair,Globals.ACCESS_TYPE);
		}
		return session;
	}
	
	// forwards a click on a settings row to its last enabled child
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v instanceof LinearLayout) {
				LinearLayout l = (LinearLayout) v;
				// Only the last child is considered, going down at most one nested LinearLayout.
				// If that child is disabled, a click on the row does nothing.
				View c = l.getChildAt(l.getChildCount() - 1);
				if (c instanceof LinearLayout) {
					l = (LinearLayout) c;
					c = l.getChildAt(l.getChildCount() - 1);
				}
				if (c.isEnabled())
					c.performClick();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();		
		
		// Restores the flag cleared before Dropbox authentication, with the same two-host rule as
		// above.
		if (getActivity().getClass()==SettingDetailActivity.class) ((SettingDetailActivity)getActivity()).closeonpause=true;
		else ((SettingListActivity)getActivity()).closeonpause=true;		

		// mApi exists only after a Dropbox option has been chosen, so ordinary resumes skip this
		// block.
		if (mApi != null) {
			AndroidAuthSession session = mApi.getSession();

			// The next part must be inserted in the onResume() method of
	        // the activity from which session.startAuthentication() was called, so
	        // that Dropbox authentication completes properly.
	        if (session.authenticationSuccessful()) {
	            try {
	                // Mandatory call to complete the auth
	                session.finishAuthentication();

	                // Store it locally in our app for later use
	                TokenPair tokens = session.getAccessTokenPair();
	                // Tokens are saved before the pending action runs, so a failed upload or
	                // download still leaves the account linked for next time.
	                storeKeys(tokens.key, tokens.secret);	                
	                mLoggedIn = true;
	                if (is_backup) uploadZip();
	                if (is_restore) downloadZip();	                 
	    			
	            } catch (IllegalStateException e) {
	            }
	        } 
	        // Cleared whether or not authentication succeeded, so an abandoned login drops the
	        // pending action instead of retrying it on a later resume.
	        is_restore=false;
	        is_backup=false;
		}
	}		

	private void uploadZip() {
		// The same path the local backup writes, so the upload and the local backup share one zip.
		final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/widgetsoid.zip");
		mDialog = new ProgressDialog(getActivity());
		mDialog.setCancelable(false); 
		mDialog.setMax(100);
		mDialog.setMessage(getString(R.string.creating));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.show();

		new AsyncTask<Void,Long,Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Builds the zip exactly as the local backup does, and stops at the first
					// failed step before any network work.
					boolean res = true;
					if (!Globals.copyDB(getActivity()))res = false;
					if (res && !Globals.exportGP(getActivity()))res= false;
					if (res && !Globals.exportNotifP(getActivity()))res= false;
					if (res && !Globals.createZip()) res = false;
					if (!res) return false;
					// Recorded before the request so that onProgressUpdate has a denominator.
					mFileLen = file.length();
					FileInputStream fis = new FileInputStream(file);
					String path = "/" + file.getName();
					// Overwrites /widgetsoid.zip at the Dropbox root path. Any exception here or
					// during the upload is printed and reported as failure.
					mRequest = mApi.putFileOverwriteRequest(path, fis, file.length(),
							new ProgressListener() {
						@Override
						public long progressInterval() {
							// Update the progress bar every half-second or so
							return 500;
						}
						@Override
						public void onProgress(long bytes, long total) {
							publishProgress(bytes);
						}
					});

					// upload() runs the transfer on this background thread; true is returned only
					// if it completes without throwing.
					if (mRequest != null) {
						mRequest.upload();
						return true;
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}		

			@Override
			protected void onProgressUpdate(Long... progress) {
				// Rounds to the nearest percent: 2,500 of 10,000 bytes gives (int)(25.0 + 0.5) =
				// 25, and 2,560 gives (int)26.1 = 26.
				int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
				mDialog.setMessage(getString(R.string.uploading));
				mDialog.setProgress(percent);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mDialog.dismiss();
				if (result) {
					showToast(R.string.backupok);
				} else {
					showToast(R.string.error);
				}
			}

			private void showToast(int msg) {
				Toast error = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				error.show();
			}

		}.execute();
	}
	
	private void downloadZip() {

		mDialog = new ProgressDialog(getActivity());
		mDialog.setCancelable(false); 
		mDialog.setMessage(getString(R.string.downloading));
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setProgress(0);
		mDialog.show();

		new AsyncTask<Void,Long,Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					// Get file list of dropbox
					DropboxAPI.Entry dirent = mApi.metadata("/", 1000, null, true, null);
					// Lists the root folder, up to 1000 entries. The backup must sit directly in
					// the root, named exactly widgetsoid.zip, and a listing that is not a folder
					// or has no contents fails.
					if (!dirent.isDir || dirent.contents == null) return false;

					// check exists backup
					DropboxAPI.Entry zip = null; 
					for (DropboxAPI.Entry ent: dirent.contents) {						
						if (ent.fileName().equals("widgetsoid.zip")) zip = ent;						
					}
					if (zip==null) return false;

					// The size the server reports is the denominator for the progress percentage.
					mFileLen = zip.bytes;
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/widgetsoid.zip");
					// Overwrites any local widgetsoid.zip, which the unzip and restore steps below
					// then read.
					FileOutputStream outputStream = new FileOutputStream(file);
					mApi.getFile("/widgetsoid.zip", null, outputStream,new ProgressListener() {
						@Override
						public long progressInterval() {
							// Update the progress bar every half-second or so
							return 500;
						}

						@Override
						public void onProgress(long bytes, long total) {
							publishProgress(bytes);					
						}
					});
					// Unlike the local restore, the chain below uses &&, so it stops at the first
					// failed step; notifications are rebuilt on this background thread rather than
					// in onPostExecute.
					if (outputStream != null) {outputStream.close();}

					// restore data base
					if (Globals.unzip() && Globals.restoreDB(getActivity()) && Globals.restoreGP(getActivity()) && Globals.restoreNotifP(getActivity())) {
						// restore notifications
						UpdateService.restaureNotifications(getActivity(), -1);
						return true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(Long... progress) {
				int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
				mDialog.setProgress(percent);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mDialog.dismiss();
				if (result) {
					showToast(R.string.importok);
					// On success the activity restarts with its own intent, as after a local
					// restore.
					Intent intent = getActivity().getIntent();
					getActivity().finish();
					startActivity(intent);
				} else {
					showToast(R.string.error);
				}
			}

			private void showToast(int msg) {
				Toast error = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				error.show();
			}							

		}.execute();

	}
}
