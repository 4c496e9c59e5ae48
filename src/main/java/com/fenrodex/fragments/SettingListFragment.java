/*
 * Shows the settings menu as two alternative views of one six-entry menu and reports each
 * selection to the host activity as an index from 0 to 5. The views are a grid of buttons inside a
 * ScrollView and a ListView built from getMenu(). onCreateView inflates both, wires every control
 * to the same callback and hides the list, so the grid shows by default. setTablet switches to the
 * list once the view exists. onAttach and onDetach swap the callback target between the activity
 * and a no-op.
 */
package com.fenrodex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenrodex.R;
import com.fenrodex.helpers.MainMenuAdapter;

import java.util.ArrayList;

public class SettingListFragment extends SherlockFragment {

	/**
	 * The host activity must implement this; onAttach throws otherwise. The id is the menu index
	 * shared by the grid buttons and the list positions.
	 */
	public interface Callbacks {
		public void onItemSelected(int id);
	}

	/**
	 * No-op receiver installed before attach and after detach, so clicks arriving then are dropped
	 * instead of reaching a detached activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		public void onItemSelected(int id) {
		}
	};
	ListView list;
	
	ScrollView grid;


	/**
	 * Dereferences list and grid, which are assigned in onCreateView, so this must only be called
	 * after the view has been created.
	 */
	public void setTablet(boolean t) {
		mTwoPane = t;
		list.setVisibility(View.VISIBLE);
		grid.setVisibility(View.GONE);

	}

	public static final String ARG_ITEM_ID = "item_id";
	boolean mTwoPane = false;

	private Callbacks mCallbacks = sDummyCallbacks;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



	}






	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();


		mCallbacks = sDummyCallbacks;
	}
	/**
	 * Each entry is a two-element list of a drawable id and then a string id. The order fixes the
	 * list position passed to onItemSelected: widgets 0, advanced 1, notifications 2, infos 3, faq
	 * 4, donate 5. It must stay in step with the indices hard-coded on the grid buttons below.
	 */
	private ArrayList<ArrayList<Object>> getMenu() {
		ArrayList<ArrayList<Object>> items=new ArrayList<ArrayList<Object>>();
		ArrayList<Object> item=new ArrayList<Object>();
		item.add(R.drawable.siteweb);
		item.add(R.string.widgets_menu_title);
		items.add(item);

		item=new ArrayList<Object>();
		item.add(R.drawable.options_1);
		item.add(R.string.advanced_menu_title);
		items.add(item);


		item=new ArrayList<Object>();
		item.add(R.drawable.notif);
		item.add(R.string.notif_menu_title);
		items.add(item);
		
		
		item=new ArrayList<Object>();
		item.add(R.drawable.information_3);
		item.add(R.string.infos_menu_title);
		items.add(item);
		
		
		item=new ArrayList<Object>();
		item.add(R.drawable.aide_1);
		item.add(R.string.faq_menu_title);
		items.add(item);
		
		
		item=new ArrayList<Object>();
		item.add(R.drawable.donate);
		item.add(R.string.donate_menu_title);
		items.add(item);

		return items;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_setting_list, container, false);
		list = (ListView)rootView.findViewById(R.id.list);
		grid =(ScrollView)rootView.findViewById(R.id.grid);
		
		AnimationSet set = new AnimationSet(true);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each item slides in from 1.2 of its own width to the left and ends at its laid-out
		// position, with no vertical movement.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.2f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		// The delay of 0.25 is a fraction of the 500 ms duration, so each grid child starts 125 ms
		// after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		((LinearLayout)grid.getChildAt(0)).setLayoutAnimation(controller);


		MainMenuAdapter a = new MainMenuAdapter(getActivity(), getMenu());
		list.setAdapter(a);
		// Grid buttons send the same indices as the list positions from getMenu. Note that faq
		// sends 4 and donate sends 5, although donate is wired first.
		rootView.findViewById(R.id.widgets).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(0);


			}
		});

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mCallbacks.onItemSelected(position);

			}
		});
		// Hidden until setTablet is called, so the grid is what shows by default.
		list.setVisibility(View.GONE);

		rootView.findViewById(R.id.advanced).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(1);

			}
		});


		rootView.findViewById(R.id.notifications).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(2);

			}
		});
		rootView.findViewById(R.id.infos).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(3);

			}
		});
		
		rootView.findViewById(R.id.donate).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(5);

			}
		});
		
		rootView.findViewById(R.id.faq).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mCallbacks.onItemSelected(4);

			}
		});
		return rootView;
	}
}
