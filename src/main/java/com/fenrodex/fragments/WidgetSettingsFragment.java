package com.fenrodex.fragments;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.MyButtons;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;
import java.util.ArrayList;

public class WidgetSettingsFragment extends SherlockFragment {
	/**
	 * No-op default, so mCallbacks always holds an instance until another is assigned.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(int id) {
		}
	};
	View rootView;
	Menu menu;
	ActionMode mMode;
	ArrayList<Toggle> toggles = new ArrayList<Toggle>();

	int id;
	int myAppWidgetId;
	ListView listToggle;

	TogglesAdapter adapter;
	TogglesAdapter current_adapter;

	DragSortListView current_buttons;

	boolean spinnerInit;
    
	public int color_icon;
	int color_label = Color.parseColor("#33B5E5");
	int backgroundColor = Color.parseColor("#33B5E5");

	public int color_blur;
	public int color_bottom;
	
	Toggle current_toggle;
	boolean mTwoPane = false;
	boolean notif_mode = false;
	SharedPreferences preferences;

	private String path_background = "";
	private String widget_name = "";
	private int limit = 5;
	private int currentSizeLabel = -1;
	private boolean is_vertical = false;
	private boolean is_mixed = false;

	public void setFilter(int filter) {
		// Valid only after onCreate, which creates the adapter.
		adapter.setFilter(filter);
	}

	public void setTablet(boolean b) {
		mTwoPane = b;
		// Needs rootView, so call only after the view has been created.
		rootView.findViewById(R.id.bmenu).setVisibility(View.GONE);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				updateOverview();
			} else if (v instanceof LinearLayout) {
				// a click on the row is forwarded to its last child
				LinearLayout l = (LinearLayout) v; 
				// Assumes every clickable row has at least one child; the last child is taken as
				// the row's control.
				View c = (View) l.getChildAt(l.getChildCount()-1);
				// the last child may itself be a layout: take its last child
				if(c instanceof LinearLayout) {
					l=(LinearLayout) c;
					c=l.getChildAt(l.getChildCount()-1);
				}
				// A disabled control ignores taps on its row as well.
				if(c.isEnabled())
					c.performClick();
			}
		}
	};
	SharedPreferences global_prefs;
	boolean init = false;
	
	public interface Callbacks {
		public void onItemSelected(int id);
	}

	private Callbacks mCallbacks = sDummyCallbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		global_prefs = Globals.getMainPreferences(getActivity());

		adapter = new TogglesAdapter(getActivity(),
				MyButtons.getButtons(getActivity()), true);

		current_adapter = new TogglesAdapter(getActivity(), toggles, false);

		current_adapter.setIs_settings(true);
	}

	private void showPopupIcons() {
		final CharSequence[] array = { getString(R.string.theme),
				getString(R.string.custom) };
		
		// Passing -1 leaves no item checked, so either choice fires the listener.
		final AlertDialog d = new AlertDialog.Builder(getActivity()).setSingleChoiceItems(array,
				-1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							try {
								// pick an icon from an icon theme
								((SettingWidgetActivity) getActivity()).closeonpause = false;
								// Started from the activity, not the fragment, so the result with
								// request code 5 arrives in the activity's onActivityResult.
								getActivity()
										.startActivityForResult(
												new Intent(
														"org.adw.launcher.icons.ACTION_PICK_ICON"),
												5);
								getActivity().overridePendingTransition(
										R.anim.anim_in, R.anim.anim_out);
							} catch (Exception e) {
								Toast.makeText(getActivity(), "No theme",
										Toast.LENGTH_LONG).show();
							}
						} else {
							try {
								
								((SettingWidgetActivity) getActivity()).closeonpause = false;
								Intent i = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								// Request code 8 lets the activity's onActivityResult tell a
								// gallery image from a theme icon.
								getActivity().startActivityForResult(i, 8);
								getActivity().overridePendingTransition(
										R.anim.anim_in, R.anim.anim_out);
							} catch (Exception e) {
								Toast.makeText(
										getActivity(),
										R.string.nohandler,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}).create();
		
		d.show();
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The item is read before removal because removal shifts later indices. Inserting at
			// "to" after removal lands it there: [A,B,C,D] with from 1, to 3 gives [A,C,D,B].
			Toggle item = current_adapter.getItem(from);

			current_adapter.notifyDataSetChanged();
			current_adapter.remove(item);
			current_adapter.insert(item, to);
			updateOverview();
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			current_adapter.remove((Toggle) current_adapter.getItem(which));
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Constant speed, whatever the drag offset or elapsed time.
			return .5f;
		}
	};
}
