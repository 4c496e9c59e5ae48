/*
 * Renders each widget entry as a list row with its saved preview image, or a stock placeholder
 * when no preview file exists, plus its name when it has one. The constructor fixes the preview
 * folder and a selection mode, and getView reads each row's bean through getItem. Only in that
 * mode does it paint active entries with a highlight background.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;

import java.io.File;
import java.util.List;

public class MyArrayAdapter extends ArrayAdapter<Widget_row_bean> {
	Context context;
	File root;
	/**
	 * True only when the adapter was built with resource id 0. Only then does getView set row
	 * backgrounds from isActif.
	 */
	boolean tasker=false;

	public MyArrayAdapter(Context context, int textViewResourceId,
			List<Widget_row_bean> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		if (textViewResourceId==0) tasker=true;
		root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Widgetsoid//images/");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getApplicationContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.modify_widgets_row, null);

		}
		Widget_row_bean widget = getItem(position);
		if (widget != null) {
			int id = widget.getId();
			File f;
			// Notification widgets use an n prefix and the rest use b, so id 7 resolves to
			// n7_preview.png or b7_preview.png under root.
			if(widget.getNotif())  f = new File(root.getAbsolutePath()+"/n"+id+"_preview.png");
			else  f = new File(root.getAbsolutePath()+"/b"+id+"_preview.png");
			((ImageView) v.findViewById(R.id.img)).setImageBitmap(null);
			if (f.exists()) {
				((ImageView) v.findViewById(R.id.img)).setImageURI(Uri.parse(f.getPath()));
			}		
			else { ((ImageView) v.findViewById(R.id.img)).setImageResource(R.drawable.nopreview);}
			if (! widget.getWidgetName().equals("")) {
				
			((TextView) v.findViewById(R.id.name)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.name)).setText(widget.getWidgetName());
			}
			else ((TextView) v.findViewById(R.id.name)).setVisibility(View.GONE);	
			
			// Both states are set explicitly so a recycled row never keeps another entry's
			// highlight.
			if (tasker && widget.isActif())  v.setBackgroundResource(R.drawable.square_over);
			if (tasker && ! widget.isActif())  v.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return v;
	}
	
}
