/*
 * Builds main menu rows in which each entry is a two-element list: element 0 is an image resource
 * id and element 1 a string resource id. These are bound into icon_menu and nom of menu_list_row,
 * and since every row shares that layout, a recycled view is reused as is.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrodex.R;

import java.util.ArrayList;

public class MainMenuAdapter extends ArrayAdapter<ArrayList<Object>> {

    Context context;
    int layoutResourceId;
    ArrayList<ArrayList<Object>> data = null;

    public MainMenuAdapter(Context context, ArrayList<ArrayList<Object>> data) {
        // The resource id is -1 because getView inflates its own layout and never uses the base
        // adapter's.
        super(context, -1, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.menu_list_row, parent, false);
        }
        ImageView img=(ImageView) view.findViewById(R.id.icon_menu);
        TextView txt=(TextView) view.findViewById(R.id.nom);
        // Both elements must be Integer resource ids; any other type throws ClassCastException
        // here.
        img.setImageResource((Integer)data.get(position).get(0));
        txt.setText((Integer)data.get(position).get(1));
        // Keeps each menu label to a single line.
        txt.setSingleLine(true);
        txt.setMaxLines(1);

        return view;
    }
}
