/*
 * Lists either the app's placed home-screen widgets or its stored notification entries, chosen by
 * the notif flag, and lets the user edit, delete, activate or deactivate each one. getWidgets
 * fills listRow, which onCreateView hands to the adapter after a first load. onResume reloads it
 * so changes made in the edit activity show up on return. Rows are edited through a popup whose
 * action ids route to the settings activities, preference files, the database helper,
 * AppWidgetHost or NotificationManager. Names come from per-id preference files named
 * "widget_prefs_" or "notif_prefs_" plus the id.
 */
package com.fenrodex.fragments;

import android.app.NotificationManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;
import com.fenrodex.SettingMixedWidgetActivity;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.UpdateService;
import com.fenrodex.helpers.ActionItem;
import com.fenrodex.helpers.CustomizeDialog;
import com.fenrodex.helpers.DataBaseHelper;
import com.fenrodex.helpers.MyArrayAdapter;
import com.fenrodex.helpers.QuickAction;
import com.fenrodex.helpers.Widget_row_bean;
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
import java.util.ArrayList;

public class WidgetListFragment extends SherlockFragment {

	public interface Callbacks {

		public void onItemSelected(int id);
	}
	int myAppWidgetId;
	MyArrayAdapter ad;
	SharedPreferences preferences;

	private static Callbacks sDummyCallbacks = new Callbacks() {

		public void onItemSelected(int id) {
		}
	};
	boolean mTwoPane = false;


	/**
	 * mTwoPane only affects whether the "no widgets" dialog is shown when the list is empty during
	 * getWidgets.
	 */
	public void setTablet(boolean t) {
		mTwoPane = t;
	}



	private Callbacks mCallbacks = sDummyCallbacks;
	ArrayList<Widget_row_bean> listRow = new ArrayList<Widget_row_bean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Selects the data source for getWidgets and the actions in the popup. Set it before
	 * onCreateView, which loads the list first.
	 */
	boolean notif=false;
	public void setNotification(boolean b) {
		notif=b;

	}
	/**
	 * Rebuilds the rows from the system or the database. The adapter is cleared first when it
	 * exists, which is skipped on the first call from onCreateView because ad is still null then.
	 */
	public void getWidgets(){
		if(ad!=null){
			ad.clear();
		}
		if(!notif){

			AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(getActivity());
			listRow.clear();
			// Queries twelve provider classes in turn, nine tagged "Switcher" and three tagged
			// "Mixed". The tag later decides which settings activity edits the row. For example,
			// two Large switchers and one Small mixed give three rows in that query order.
			int[] appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderLarge.THIS_APPWIDGET);
			int i=0;
			for(i=0;i<appWidgetId.length;i++){
				// A widget without a stored "widgetname" gets an empty name rather than failing.
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderMedium.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}

			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderVMedium.THIS_APPWIDGET);
			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}

			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderV.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}

			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderVLarge.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderVXLarge.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}

			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderXLarge.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}

			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProvider.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(SwitcherProviderSmall.THIS_APPWIDGET);

			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Switcher",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(MixedProviderSmall.THIS_APPWIDGET);
			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Mixed",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(MixedProviderMedium.THIS_APPWIDGET);
			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Mixed",pref.getString("widgetname", "")));
			}
			appWidgetId=   mAppWidgetManager.getAppWidgetIds(MixedProviderLarge.THIS_APPWIDGET);
			for(i=0;i<appWidgetId.length;i++){
				SharedPreferences pref=getActivity().getSharedPreferences("widget_prefs_"+appWidgetId[i], Context.MODE_PRIVATE);
				listRow.add(new Widget_row_bean(appWidgetId[i],"Mixed",pref.getString("widgetname", "")));
			}
			// With no placed widgets, any previous dialog is dismissed before a new one replaces
			// it, so repeated refreshes don't stack dialogs.
			if(listRow.size()==0){
				if(d!=null){
					d.dismiss();
					d = new CustomizeDialog(getActivity());
				}
				else{
					d = new CustomizeDialog(getActivity());
				}
				d.setIcon(R.drawable.ic_launcher);
				d.setTitle(R.string.no_widget);
				TextView t = new TextView(getActivity());
				t.setPadding(5, 5, 5, 5);
				t.setText(R.string.no_widgets_main);
				d.addView(t);
				// The dialog is built but not shown in two-pane mode until init is set.
				if(!init && mTwoPane){
					return;
				}
				d.show();
			}
		}
		else{
			// Notification mode reads rows from the database helper. Each row's "id" column is
			// both the preference-file suffix and the row id used for editing, deletion and
			// NotificationManager.cancel.
			DataBaseHelper d = new DataBaseHelper(getActivity());
			Cursor c = d.getNotifications(true);
			if(c.moveToFirst()){
				do{
					SharedPreferences pref=getActivity().getSharedPreferences("notif_prefs_"+c.getInt(c.getColumnIndex("id")), Context.MODE_PRIVATE);

					Widget_row_bean w =new Widget_row_bean(c.getInt(c.getColumnIndex("id")),"Switcher", pref.getString("widgetname", ""), notif);
					// A row counts as active only when is_active is exactly 1.
					w.setActif( c.getInt(c.getColumnIndex("is_active"))==1);
					listRow.add(w);

				}
				while(c.moveToNext());
			}
			c.close();
			d.close();
			// Re-applies notifications after every reload; -1 is passed unchanged to
			// UpdateService.
			UpdateService.restaureNotifications(getActivity(),-1);
		}
	}

	/**
	 * Runs only after onCreateView has built the adapter, for example when returning from the edit
	 * activity. It reloads the rows so renamed or deleted entries appear at once.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(ad!=null){
			ad.clear();
			ad.notifyDataSetChanged();
			getWidgets();
			ad.notifyDataSetChanged();
		}
	}
	View rootView;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loads before the adapter exists so the adapter is created over an already filled
		// listRow.
		getWidgets();
		ListView mWidgetsList = new ListView(getActivity());
		mWidgetsList.setSelector(R.drawable.list_view_style);	
		ad =new MyArrayAdapter(getActivity(), -1, listRow);
		mWidgetsList.setAdapter(ad);
		mWidgetsList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// Action ids route the choice below: 1 edit, 2 delete, 3 activate, 4 deactivate.
				// Edit and delete are always offered.
				final QuickAction quickAction = new QuickAction(getActivity(), LinearLayout.VERTICAL);
				ActionItem editItem 	= new ActionItem(1, getActivity().getString(R.string.modifier),getResources().getDrawable(android.R.drawable.ic_menu_edit));
				ActionItem deleteItem 	= new ActionItem(2, getActivity().getString(R.string.supprimer),getResources().getDrawable(android.R.drawable.ic_menu_delete));

				ActionItem activate 	= new ActionItem(3, getActivity().getString(R.string.activate),getResources().getDrawable(android.R.drawable.ic_menu_view));
				ActionItem deactivate = new ActionItem(4, getActivity().getString(R.string.deactivate), getResources().getDrawable(android.R.drawable.ic_menu_view));

				quickAction.addActionItem(editItem);
				final Widget_row_bean widget=ad.getItem(position);
				// Notification rows also get a single toggle, deactivate when active and activate
				// otherwise.
				if(widget.getNotif()){
					if(widget.isActif())
						quickAction.addActionItem(deactivate);
					else
						quickAction.addActionItem(activate);


				}
				quickAction.addActionItem(deleteItem);
				quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// Mixed widgets open SettingMixedWidgetActivity and all other rows open
						// SettingWidgetActivity. Both receive the row id as EXTRA_APPWIDGET_ID,
						// plus "notifmode" in notification mode.
						if(actionId==1){
							Intent act;
							if(widget.getClassName().equals("Mixed"))
							act=new Intent(getActivity(),SettingMixedWidgetActivity.class);
							else
							act=new Intent(getActivity(),SettingWidgetActivity.class);

							act.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widget.getId());
							if(notif)
								act.putExtra("notifmode", true);
							startActivityForResult(act , 10);
							getActivity().overridePendingTransition( R.anim.anim_in, R.anim.anim_out);

						}
						// Deletion asks for confirmation first. Nothing is removed until the OK
						// button is pressed.
						if(actionId==2){

							final CustomizeDialog builder=new CustomizeDialog(getActivity());
							builder.setTitle(R.string.warning_title);
							builder.setIcon(R.drawable.ic_launcher);
							TextView text = new TextView(getActivity());
							text.setTextColor(Color.WHITE);
							if(!notif){
								text.setText(R.string.sup_widget);

							}
							else{
								text.setText(R.string.areusure);

							}
							builder.addView(text);
							builder.showButtons();
							builder.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Re-reads the row at the captured position when OK is
									// pressed.
									Widget_row_bean widget=ad.getItem(position);
									if(!notif){
										AppWidgetHost mAppWidgetHost = new AppWidgetHost(getActivity(), 30);

										// A widget is removed by erasing its preference file and
										// releasing its id through an AppWidgetHost.
										SharedPreferences widgetPreferences = getActivity().getSharedPreferences("widget_prefs_" + widget.getId(), Context.MODE_PRIVATE);
										SharedPreferences.Editor e = widgetPreferences.edit();
										e.clear();
										e.commit();
										mAppWidgetHost.deleteAppWidgetId(widget.getId());
									}else{
										DataBaseHelper d= new DataBaseHelper(getActivity());
										// For notifications, the preview image, database row,
										// preference file and posted notification are all removed,
										// keyed by the same id.
										File f=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"/Widgetsoid//images/"+"n"+widget.getId()+"_preview.png");
										if(f.exists())
											f.delete();
										d.removeNotification(widget.getId());
										d.close();
										SharedPreferences widgetPreferences = getActivity().getSharedPreferences("notif_prefs_" +widget.getId(), Context.MODE_PRIVATE);
										SharedPreferences.Editor e = widgetPreferences.edit();
										e.clear();
										e.commit();
										NotificationManager mNotificationManager =(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
										mNotificationManager.cancel(widget.getId());

									}
									// Removes the row from the adapter directly instead of
									// reloading the whole list.
									ad.remove(widget);
									ad.notifyDataSetChanged();
									builder.dismiss();
								}
							});
							builder.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									builder.dismiss();
								}
							});
							builder.show();
						}
						// Stores the new state through the database helper and re-applies
						// notifications. It then reloads from the database, so the row shows the
						// stored state.
						if(actionId==3){
							DataBaseHelper d= new DataBaseHelper(getActivity());
							d.updateNotification(widget.getId(), 10, 1);
							d.close();
							widget.setActif(false);
							UpdateService.restaureNotifications(getActivity(),-1);

							getWidgets();
							ad.notifyDataSetChanged();
						}
						// Also cancels the posted notification under the row id, so it disappears
						// before the notifications are re-applied and the list is reloaded.
						if(actionId==4){

							DataBaseHelper d= new DataBaseHelper(getActivity());
							d.updateNotification(widget.getId(), 10, 0);
							d.close();
							NotificationManager mNotificationManager =(NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(widget.getId());

							widget.setActif(true);
							UpdateService.restaureNotifications(getActivity(),-1);

							getWidgets();
							ad.notifyDataSetChanged();

						}
					}
				});
				quickAction.show(view);
			}
		});

		return mWidgetsList;
	}

	/**
	 * Kept as a field so getWidgets can dismiss an earlier "no widgets" dialog before creating the
	 * next one.
	 */
	CustomizeDialog d;
	/**
	 * Public flag set from outside. While false in two-pane mode, the empty-list dialog stays
	 * hidden.
	 */
	public boolean init=false;
}
