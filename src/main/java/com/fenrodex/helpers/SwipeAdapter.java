/*
 * List adapter for swipe slots with one row per element of data. Each slot shows a Toggle loaded
 * from preferences, or a gray empty placeholder. updateData reloads toggles from keys
 * swipeaction0, swipeaction1 and onward, and getView restyles every row fully so recycled views
 * carry nothing over. setCurrent and setEdit choose the highlighted row and its edit look,
 * refreshing only on a real change.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrodex.R;

public class SwipeAdapter extends BaseAdapter {
	Context context;
	/**
	 * Only its length is read, and it fixes the number of slots.
	 */
	int[] data;
	/**
	 * Keyed by slot index. Slots without a saved preference have no entry and render as empty.
	 */
	SparseArray<Toggle> toggles=new SparseArray<Toggle>();
	int current = -1;
	int pixels;
	boolean edit_mode = false;
	
	public SwipeAdapter(Context context,
			int[] data) {
		super();
		this.context = context;
		this.data = data;
		float dips=7;    
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Default label size of 7 dp converted to pixels, so density 1.5 gives round(10.5) = 11
	    // px.
	    pixels=Math.round(dips * scale);
		updateData();
	}
	
	public void updateData() {
		SharedPreferences p=Globals.getMainPreferences(context);
		// Cleared first so a slot whose preference was removed becomes empty again.
		toggles.clear();
		for (int i=0; i<data.length; i++) {
			if (p.contains("swipeaction"+i)) {

			  Toggle t=new Toggle();
  			  t.deserialize(p.getString("swipeaction"+i, ""));
		      t.getState(context);
			  t.clearIcon();
			if (toggles.get(i)==null) {
				toggles.append(i, t);
			}  
		    else {
				toggles.setValueAt(i, t);
			}
		}	
	}
	notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id, so callers work with positions and getCurrent.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public int getViewTypeCount() {

		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v=null;
	
if (convertView == null) {
	LayoutInflater mInflater = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    v = mInflater.inflate(R.layout.swipe_row, parent, false);
}
else v = convertView;


	// Every non-current row is reset to the plain background, since the view may be recycled.
	if (current ==position) {
	 	v.setBackgroundResource(R.drawable.bg_swipe_on);
	}
	else v.setBackgroundResource(R.drawable.bg_swipe);

	if (toggles.get(position)!=null) {
	Toggle t = toggles.get(position);
	   
	 	if (edit_mode && current == position ) 	v.setBackgroundResource(R.drawable.bg_swipe_edit);
		TextView text = ((TextView)v.findViewById(R.id.txt));
		// The label is blanked only when showlabel is off and the toggle's position is nonzero. In
		// that case the icon below fills the whole text background instead of sitting above the
		// text.
		if (!t.isShowlabel() && t.getPosition()!=0) {
		    text.setText("");
		}
		else {
			text.setText(t.getLabel());
			t.setHighlight(true);
		}	
		
		// A positive custom size uses setTextSize's default scaled-pixel unit. Otherwise the fixed
		// pixel default applies.
		if (t.getSizeLabel()>0) text.setTextSize(t.getSizeLabel());
		else text.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
	    text.setTextColor(t.getLabel_color());
	    text.setCompoundDrawables(null, null, null, null);
	    text.setBackgroundColor(Color.TRANSPARENT);
	    if (t.isSinglelinelabels()) text.setSingleLine(true);
	    else text.setSingleLine(false);
	    if (!t.isHide_icons())
	    if (!t.isShowlabel() && t.getPosition()!=0) {

	    	Bitmap bitmap=t.getIcon(context);
	        BitmapDrawable b=new BitmapDrawable(context.getResources(),bitmap);
		    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN )	text.setBackground(b);
		    else text.setBackgroundDrawable(b); 
		    }
	    else {
	    	Bitmap bitmap=t.getIcon(context);
	        BitmapDrawable b=new BitmapDrawable(context.getResources(),bitmap);
	        // setCompoundDrawables draws with the drawable's bounds, so they are set to the
	        // bitmap's own size before it is placed above the label.
	        b.setBounds(new  Rect(0,0,bitmap.getWidth(),bitmap.getHeight()));
	    	text.setCompoundDrawables(null, b, null, null);
	    }
    }	
	else  {
		TextView text = ((TextView)v.findViewById(R.id.txt));
		text.setTextColor(Color.LTGRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
		text.setText(context.getString(R.string.empty));
		 text.setCompoundDrawables(null, null, null, null);
		text.setBackgroundColor(Color.TRANSPARENT);
		text.setSingleLine(false);
		
	}
	

	return v;

	}
	
	/**
	 * Only a real change triggers notifyDataSetChanged, so repeated calls with the same row cause
	 * no redraw.
	 */
	public void setCurrent (int c) {
		if (c!=current) {
			current = c;
			notifyDataSetChanged();
		}
	}
	
	public int  getCurrent() {
		return current;
	}
	
	public void  setEdit(boolean b) {
		if (edit_mode != b) {
			edit_mode = b;
			notifyDataSetChanged();
		}
	}
	
	public boolean  getEdit() {
		return edit_mode;
	}
	

}
