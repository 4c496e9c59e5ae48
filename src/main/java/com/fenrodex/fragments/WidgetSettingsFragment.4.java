package com.fenrodex.fragments;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;
import com.fenrodex.UpdateService;
import com.fenrodex.helpers.ArrayAdapterApps;
import com.fenrodex.helpers.Choose_app_row_bean;
import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.Toggle;

import java.io.File;
import java.io.FileFilter;
import java.io.StringWriter;
import java.util.ArrayList;
import org.xmlpull.v1.XmlSerializer;

public class WidgetSettingsFragment extends SherlockFragment {
	int myAppWidgetId;
	View rootView;
	ArrayList<Toggle> toggles = new ArrayList<Toggle>();
	int color_label=Color.parseColor("#33B5E5");
	public int color_icon, color_bottom, color_blur;
	SharedPreferences global_prefs;	
	SharedPreferences preferences;
	int id;

	// Collected data
	int backgroundColor=Color.parseColor("#33B5E5");
	boolean notif_mode=false;	
	private String path_background = "";
	private String widget_name = "";
	
	private int limit = 5;
	private int currentSizeLabel=-1;
	/**
	 * Copies every control and collected value into this widget's preferences, snapshots the
	 * preview, then closes the configuration screen.
	 */
	public void saveSettings() {	

		SharedPreferences.Editor e = preferences.edit();
        e.putBoolean("round_corner", ((CheckBox) rootView.findViewById(R.id.useRoundCorners)).isChecked());
        e.putBoolean("linelabel", ((CheckBox) rootView.findViewById(R.id.labelonline)).isChecked());
        e.putBoolean("iconhight", ((CheckBox) rootView.findViewById(R.id.iconHightlight)).isChecked());
        e.putBoolean("ismodif", ((CheckBox) rootView.findViewById(R.id.toggleModifiable)).isChecked());
        e.putBoolean("modificon", ((CheckBox) rootView.findViewById(R.id.toggleIconModifiable)).isChecked());
        e.putBoolean("defstate", ((CheckBox) rootView.findViewById(R.id.defaultState)).isChecked());
        e.putBoolean("hassep", ((CheckBox) rootView.findViewById(R.id.separationVisible)).isChecked());
        e.putBoolean("showlabel", ((CheckBox) rootView.findViewById(R.id.showLabel)).isChecked());
        e.putBoolean("hideicons", ((CheckBox) rootView.findViewById(R.id.hideIcons)).isChecked());
        e.putBoolean("color_filter", ((CheckBox) rootView.findViewById(R.id.addColorFilter)).isChecked());
        
        e.putBoolean("notifpopup", ((CheckBox) rootView.findViewById(R.id.openPopup)).isChecked());
        e.putBoolean("notifontop", ((CheckBox) rootView.findViewById(R.id.topNotif)).isChecked());
        e.putBoolean("isvertical", ((CheckBox) rootView.findViewById(R.id.isvertical)).isChecked());
        e.putBoolean("tworow", ((CheckBox) rootView.findViewById(R.id.tworow)).isChecked());
        
    	e.putInt("nbfirstrow", limit);
    	e.putInt("labelsize", currentSizeLabel);

		e.putInt("nbtoggles", toggles.size());
        // Spinners are saved by position, not value, so reordering their entries changes what
        // stored profiles mean.
        e.putInt("notif_icon", ((Spinner)rootView.findViewById(R.id.notif_icon)).getSelectedItemPosition());

        e.putInt("bg_color", backgroundColor);
        e.putInt("outterblur", color_blur);
        e.putInt("label_color", color_label);
        
        e.putInt("icon_colorval", color_icon);
        e.putInt("color_bottomval", color_bottom);        
        e.putInt("icon_color", ((Spinner)rootView.findViewById(R.id.color_icone)).getSelectedItemPosition()); 
        
        e.putInt("outterblurmode", ((Spinner)rootView.findViewById(R.id.outterblur)).getSelectedItemPosition());
        e.putInt("typeIndicator", ((Spinner)rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition());
        e.putInt("bg_widget", ((Spinner)rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition());
        e.putInt("indic_color", ((Spinner)rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition());

        e.putInt("alpha", ((Spinner)rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition());

		e.putString("img_bg", path_background);
		e.putString("widgetname", widget_name);
		
        e.putString("buttons", "," );
        String ids = ",";
        for (int i = 0; i < toggles.size(); i++) {
        	// The internal image is cleared before serialise() so the stored string is built with
        	// an empty one.
        	toggles.get(i).setInternal_img("");
            // Each toggle goes under a key built from the widget id and its index, e.g. widget
            // 12's third toggle is "bt_12_2"; "nbtoggles" tells how many indexes to read back.
            e.putString("bt_"+myAppWidgetId+"_" + i, toggles.get(i).serialise());
            // Ids are wrapped in commas on both sides, e.g. ids 3 and 7 give ",3,7,", and no
            // toggles gives ",".
            ids += toggles.get(i).getId()+",";
        }
        e.putString("buttons", ids );            	
        e.putBoolean("isnotif", notif_mode );		        
		e.putBoolean("saved",true);
				
		// commit() writes synchronously, so the snapshot, the notification refresh and the widget
		// update below all see the new values.
		e.commit();

		// The preview is captured from the grandparent view of cbtn while the layout is still
		// attached.
		Globals.setBitmapToSD(Globals.getBitmapFromView(((View) rootView.findViewById(R.id.cbtn).getParent().getParent())), myAppWidgetId, notif_mode);
		
		if(notif_mode){
			DataBaseHelper d =  new DataBaseHelper(getActivity()); 
			d.updateNotification(myAppWidgetId, 0, 1);
			d.close();
			
			UpdateService.restaureNotifications(getActivity(), -1);
			
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(ns);

			// The notification is posted with the widget id as its notification id, so it is
			// cancelled by that id.
			mNotificationManager.cancel(myAppWidgetId);
		}
    	Intent cancelResultValue = new Intent();
    	cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myAppWidgetId);
	    // The widget host only keeps a newly configured widget if the result is RESULT_OK carrying
	    // its EXTRA_APPWIDGET_ID.
	    getActivity().setResult(android.app.Activity.RESULT_OK, cancelResultValue);
    	getActivity().finish();
   	 	// finish() does not destroy the activity at once, so getActivity() still returns it here.
   	 	Globals.updateWidgets(getActivity(), -1);		
	}	
	
	
	/**
	 * Writes the current settings as an XML profile named label+"_switcher.xml"; "update" is
	 * passed through to Globals.writeFile.
	 */
	public void savePreferences(final String label, final boolean update){

		String state = Environment.getExternalStorageState();
		 // Only a fully mounted card is written to; read-only and shared storage get the same
		 // toast, and any other state gets no_sd.
		 if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			 // We can only read the media
			Toast.makeText(getActivity(), R.string.read_only_sd, Toast.LENGTH_LONG).show();
		 } else if (Environment.MEDIA_SHARED.equals(state)) {
			// Material is shared with pc, can not be accessed
			 Toast.makeText(getActivity(), R.string.read_only_sd, Toast.LENGTH_LONG).show();
		} else if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.wait),
					getString(R.string.wait));		    
			dialog.show();

			// Serialising and writing the file run off the UI thread so the progress dialog can
			// show.
			Thread t = new Thread() {
				@Override
				public void run() {
					XmlSerializer serializer = Xml.newSerializer();
					StringWriter writer = new StringWriter();
					
					try {
						serializer.setOutput(writer);
						serializer.startDocument("UTF-8", true);
						serializer.startTag("", "profil");
						serializer.attribute("", "nb_buttons", String.valueOf(toggles.size()));
						serializer.attribute("", "label_color", String.valueOf(color_label));
						serializer.attribute("", "label_online", String.valueOf(((CheckBox) rootView.findViewById(R.id.labelonline)).isChecked()));
						serializer.attribute("", "modifiable", String.valueOf(((CheckBox) rootView.findViewById(R.id.toggleModifiable)).isChecked()));
						serializer.attribute("", "background", String.valueOf(((Spinner) rootView.findViewById(R.id.backgroundImageSpinner)).getSelectedItemPosition()));
						// Colors are written as signed ints, e.g. "#33B5E5" with full alpha is
						// -13388315.
						serializer.attribute("", "background_color", String.valueOf(backgroundColor));
						serializer.attribute("", "background_image", String.valueOf(path_background));
						serializer.attribute("", "background_opacity", String.valueOf(((Spinner) rootView.findViewById(R.id.backgroundAlphaSpinner)).getSelectedItemPosition()));
						serializer.attribute("", "separation", String.valueOf(((CheckBox) rootView.findViewById(R.id.separationVisible)).isChecked()));
						serializer.attribute("", "indicator_type", String.valueOf(((Spinner) rootView.findViewById(R.id.type_indicator)).getSelectedItemPosition()));
						serializer.attribute("", "indicator_spinner_color", String.valueOf(((Spinner) rootView.findViewById(R.id.color_bottom)).getSelectedItemPosition()));
						serializer.attribute("", "indicator_color", String.valueOf(color_bottom));
						serializer.attribute("", "icone_type", String.valueOf(((Spinner) rootView.findViewById(R.id.color_icone)).getSelectedItemPosition()));
						serializer.attribute("", "icone_color", String.valueOf(color_icon));
						serializer.attribute("", "color_blur", String.valueOf(color_blur));
						serializer.attribute("", "blur_mode", String.valueOf(((Spinner) rootView.findViewById(R.id.outterblur)).getSelectedItemPosition()));
						serializer.attribute("", "round_corner", String.valueOf(((CheckBox) rootView.findViewById(R.id.useRoundCorners)).isChecked()));
						serializer.attribute("", "widget_name", String.valueOf(widget_name));
						serializer.attribute("", "icon_highlight", String.valueOf(((CheckBox) rootView.findViewById(R.id.iconHightlight)).isChecked()));
						serializer.attribute("", "icon_modif", String.valueOf(((CheckBox) rootView.findViewById(R.id.toggleIconModifiable)).isChecked()));
						serializer.attribute("", "color_filter", String.valueOf(((CheckBox) rootView.findViewById(R.id.addColorFilter)).isChecked()));
						serializer.attribute("", "hide_icon", String.valueOf(((CheckBox) rootView.findViewById(R.id.hideIcons)).isChecked()));
						serializer.attribute("", "show_label", String.valueOf(((CheckBox) rootView.findViewById(R.id.showLabel)).isChecked()));
						
						serializer.attribute("", "notiftop", String.valueOf(((CheckBox) rootView.findViewById(R.id.topNotif)).isChecked()));

						serializer.attribute("", "isvertical", String.valueOf(((CheckBox) rootView.findViewById(R.id.isvertical)).isChecked()));
						serializer.attribute("", "tworow", String.valueOf(((CheckBox) rootView.findViewById(R.id.tworow)).isChecked()));						
						
						serializer.startTag("", "buttons");						
						for (int i = 0; i < toggles.size(); i++) {
							serializer.startTag("", "button");
							serializer.attribute("", "content", toggles.get(i).serialise());
							serializer.endTag("", "button");
						}
						serializer.endTag("", "buttons");
						serializer.endTag("", "profil");
						serializer.endDocument();
						Globals.writeFile(writer.toString(), label+"_switcher.xml", update);
						
					} catch (Exception e) {
						dialog.dismiss();
						e.printStackTrace();
					}
					// The list is rebuilt and the dialog dismissed on the UI thread, whether or
					// not the write succeeded.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							createProfilList();
							dialog.dismiss();
						}
					});

				}
			};
			t.start();

		}else{
			Toast.makeText(getActivity(), R.string.no_sd, Toast.LENGTH_LONG).show();
		}


	}
	
	/**
	 * Lists saved profiles as rows named by their label, marking the one matching the default
	 * theme.
	 */
	public void createProfilList(){

        ArrayList<Choose_app_row_bean> listRow = new ArrayList<Choose_app_row_bean>();
		ListView mProfilsList = (ListView) rootView.findViewById(R.id.profil_list);

        File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+"/Widgetsoid//profils/");	        
        File[] files;
        if (folder.isDirectory()) {

        		FileFilter fileFilter = new FileFilter()
        		{
        		  @Override
        		  public boolean accept(File file)
        		  {
        		    // Any name containing "switcher" is listed, not only names ending in
        		    // "_switcher.xml".
        		    return file.getName().contains("switcher");
        		  }
        		};
        		
        		files = folder.listFiles(fileFilter);
	            for (int i = 0; i < files.length; i++) {
	                String name = files[i].getName();
	                // The label is the file name minus its suffix, e.g. "night_switcher.xml" shows
	                // as "night".
	                Choose_app_row_bean b = new Choose_app_row_bean(null, name.replace("_switcher.xml", ""), null, "");
	            	// "defaulttheme" holds the full file name, suffix included, so it is compared
	            	// with the name before stripping.
	            	if(name.equals(global_prefs.getString("defaulttheme", ""))){
	            		b.setIs_default(true);
	            	}	            	
	                listRow.add(b);
				}
        }

        mProfilsList.setAdapter(new ArrayAdapterApps(getActivity(), R.layout.files_row, listRow, false));
		
	}
}
