/*
 * Shows a list of Toggle items in an Android list view, inflating a toggle_row layout for each row
 * and filling in an icon, a title and a second line. The constructor can sort the caller's list in
 * place by title, ignoring case. It then keeps that same list as the visible data and a shallow
 * copy as the full set. setFilter rebuilds the visible list from the full copy by id group.
 * setSelected, setModify, setIs_settings and setState set flags that getView reads on every
 * redraw.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrodex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TogglesAdapter extends ArrayAdapter<Toggle> {

	Context context;
	/**
	 * This is the same list object that was handed to the superclass, so clearing and refilling it
	 * in setFilter changes what the adapter counts and draws.
	 */
	ArrayList<Toggle> data=null;
	ArrayList<Toggle>data_all=null;
	boolean is_modify=false, is_state=false;
	/**
	 * Position in the visible list of the highlighted row; -1 highlights no row.
	 */
	int current=-1;
	boolean is_settings=false;
	
	public TogglesAdapter(Context context, ArrayList<Toggle> toggles, boolean sort) {
		// getView below inflates its own layout rather than relying on this resource id.
		super(context, -1, toggles);
		this.context = context;

		if (sort){
		// Sorting changes the caller's list itself, e.g. "beta, Alpha" becomes "Alpha, beta".
		Collections.sort(toggles, new Comparator<Toggle>() {
			@Override
			public int compare(Toggle s1,Toggle s2) {
							return s1.getText().compareToIgnoreCase(s2.getText());
			}
			});
		}
		
		data = toggles;	
		// full copy kept so that setFilter can rebuild the visible list
		data_all=(ArrayList<Toggle>) data.clone();
		
	}

	/**
	 * This holds a visible-list position, not an id, and setFilter does not reset it, so after
	 * filtering the highlight stays on whatever row now sits at that position.
	 */
	public void setSelected(int c)
	{
		current=c;
		notifyDataSetChanged();
	}
	
	public int getSelected()
	{
		return current;
	}

	public void setModify(boolean b) {
		is_modify=b;
		notifyDataSetChanged();
	};

	
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row==null){
		LayoutInflater inflater = (LayoutInflater) 
		context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.
		   inflate(R.layout.toggle_row, parent, false);
		}

		
		// Recycled rows keep their earlier visibility, so drag and settings are reset here before
		// the flags below decide them.
		row.findViewById(R.id.drag).setVisibility(View.VISIBLE);
		row.findViewById(R.id.settings).setVisibility(View.GONE);
		
		if (current==position)
		{row.setBackgroundResource(R.drawable.square_over);}
		else{
			row.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (! is_modify) row.findViewById(R.id.drag).setVisibility(View.GONE);
		
		Toggle t=data.get(position);
		int state=t.getState(context);
		ImageView img  = (ImageView)row.findViewById(R.id.icon_menu);
		// e.g. an app icon size of 48 px gives 48*0.80 = 38.4, which the cast cuts to a 38 px
		// square.
		int iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size)    ;
	    img.setLayoutParams(new LinearLayout.LayoutParams((int)(iconSize*0.80), (int)(iconSize*0.80)));

		
		
		TextView txt = (TextView) row.findViewById(R.id.nom);
		TextView txt2= (TextView) row.findViewById(R.id.summary);
		
		if (is_settings) row.findViewById(R.id.settings).setVisibility(View.VISIBLE);
		txt2.setVisibility(View.VISIBLE);
		// Modify mode wins over is_settings: it hides the settings view and the summary even when
		// is_settings has just shown them.
		if (is_modify)
		{
			row.findViewById(R.id.settings).setVisibility(View.GONE);
			txt2.setVisibility(View.GONE);
		}

		// An empty image URL means the toggle's built-in icon resource is used; any other value is
		// loaded as a URI.
		if (t.getUrl_img().equals("")) img.setImageResource(t.getIcon());
		else{
			img.setImageURI(Uri.parse(t.getUrl_img()));
		}
		
	    txt.setText(t.getText());
	    // Without state mode the second line is the summary. In state mode a context-based state
	    // of -1 shows the label; otherwise getState() picks "on" for 1, "off" for 0 and the toggle
	    // string for any other value.
	    if (! is_state) txt2.setText(t.getSummary());
	    else{
	    	if(state==-1) txt2.setText(t.getLabel());
	    	else
	    	txt2.setText((t.getState()==1)?"on":(t.getState()==0)?"off":context.getString(R.string.toggle));
	    }
				
		
		
		return row;
	}

	// keeps only the toggles whose ids belong to the chosen group; 1 shows all
	public void setFilter(int i) {
		// Ids are matched with plain equality while walking data_all in order, so a filtered list
		// keeps the constructor's sort order. A number with no case leaves the visible list as it
		// was but still notifies.
		switch(i){
		case 1:
			data.clear();
			data.addAll(data_all);
			break;
		case 2:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==7 ||
				data_all.get(j).getId()==25 ||
				data_all.get(j).getId()==0 ||
				data_all.get(j).getId()==65 ||
				data_all.get(j).getId()==13 ||
				data_all.get(j).getId()==4 ||
				data_all.get(j).getId()==5 ||
				data_all.get(j).getId()==50 ||
				data_all.get(j).getId()==2 ||
				data_all.get(j).getId()==31 ||
				data_all.get(j).getId()==11 ||
				data_all.get(j).getId()==17 ||
				data_all.get(j).getId()==15
			)
			data.add(data_all.get(j));
			break;
		case 3:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==8 ||
				data_all.get(j).getId()==28 ||
				data_all.get(j).getId()==37 ||
				data_all.get(j).getId()==41 ||
				data_all.get(j).getId()==9 ||
				data_all.get(j).getId()==12 ||
				data_all.get(j).getId()==26 ||
				data_all.get(j).getId()==1 ||
				data_all.get(j).getId()==24 
			)
			data.add(data_all.get(j));
			break;
		case 4:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==6 ||
				data_all.get(j).getId()==40  ||
				data_all.get(j).getId()==57  ||
				data_all.get(j).getId()==39  ||
				data_all.get(j).getId()==36  ||
				data_all.get(j).getId()==19  ||
				data_all.get(j).getId()==18  ||
				data_all.get(j).getId()==20  ||
				data_all.get(j).getId()==14  ||
				data_all.get(j).getId()==19  ||
				data_all.get(j).getId()==22
			)
			data.add(data_all.get(j));

			break;
		case 5:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==3 ||
				data_all.get(j).getId()==62  ||
				data_all.get(j).getId()==64  ||
				data_all.get(j).getId()==63  ||
				data_all.get(j).getId()==16 ||
				data_all.get(j).getId()==58 ||
				data_all.get(j).getId()==60  ||
				data_all.get(j).getId()==61  ||
				data_all.get(j).getId()==55   ||
				data_all.get(j).getId()==10   ||
				data_all.get(j).getId()==21 ||
				data_all.get(j).getId()==38   ||
				data_all.get(j).getId()==49   ||
				data_all.get(j).getId()==48    ||
				data_all.get(j).getId()==56    ||

				data_all.get(j).getId()==28
			)
			data.add(data_all.get(j));
			break;
		case 6:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==23||
				data_all.get(j).getId()==29  ||
				data_all.get(j).getId()==59  ||
				data_all.get(j).getId()==66  ||
				data_all.get(j).getId()==47  ||
				data_all.get(j).getId()==61  ||
				data_all.get(j).getId()==30  
			)
			data.add(data_all.get(j));
			break;
		case 7:
			data.clear();
			for(int j=0;j<data_all.size();j++)
			if (data_all.get(j).getId()==53 ||
				data_all.get(j).getId()==27 ||
				data_all.get(j).getId()==32 ||
				data_all.get(j).getId()==65 ||
				data_all.get(j).getId()==54 ||
				data_all.get(j).getId()==33 ||
				data_all.get(j).getId()==34  ||
				data_all.get(j).getId()==35 || 
				data_all.get(j).getId()==52 ||
				data_all.get(j).getId()==51 
			
				)
			data.add(data_all.get(j));
			break;
		}
		this.notifyDataSetChanged();
		}

	public boolean isIs_settings() {
		return is_settings;
	}

	/**
	 * Unlike setModify, this does not call notifyDataSetChanged, so rows already shown keep their
	 * old look until the list redraws.
	 */
	public void setIs_settings(boolean is_settings) {
		this.is_settings = is_settings;
	}

	public boolean isState() {
		return is_state;
	}

	/**
	 * This also skips notifyDataSetChanged, so the switch between summary and state text appears
	 * only on the next redraw.
	 */
	public void setState(boolean value) {
		this.is_state = value;
	}

}
