/*
 * Binds Choose_app_row_bean items into list rows, choosing one of three layouts per item and
 * filling in the icon, name and optional description. getView and getItemViewType use the same
 * rule to choose the layout, and getViewTypeCount reports three types, so the list only hands back
 * a recycled row of the matching layout. A row marked as default gets a trailing star after its
 * name.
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

import java.util.List;

/**
 * Each row's layout is picked only when a fresh view is inflated. A non-empty description gives
 * list_apps_desc_row, else an icon gives list_apps_row, else files_row; getItemViewType makes the
 * same choice, so a recycled row always has its item's layout.
 */
public class ArrayAdapterApps extends ArrayAdapter<Choose_app_row_bean> {
    /**
     * The constructor stores bg, but no shown method reads it.
     */
    boolean bg = false;

    public ArrayAdapterApps(Context cont, int textViewResourceId, List<Choose_app_row_bean> objects, boolean bg) {
        super(cont, textViewResourceId, objects);
        this.bg = bg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        View row = convertView;
        // Positions outside 0..getCount()-1 give a null row instead of throwing.
        if (position >= 0 && position < getCount()) {
            Choose_app_row_bean app = getItem(position);
            if (row == null) {
                LayoutInflater li = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (app.getDescription()!=null &&!app.getDescription().equals(""))
                    row = li.inflate(R.layout.list_apps_desc_row, null);
                else if(app!=null&& (app.getIcon()!=null||app.getIconBitmap()!=null))
                    row = li.inflate(R.layout.list_apps_row, null);
                else
                    row = li.inflate(R.layout.files_row, null);
            }


            // If a drawable and a bitmap are both set, both are applied in turn and the bitmap,
            // set second, is what shows.
            if (app != null) {
                if (app.getIcon() != null) {
                    ImageView image = (ImageView) row.findViewById(R.id.app_image);
                    image.setImageDrawable(app.getIcon());
                }
                // A recycled row may still show the previous item's image, so it is cleared when
                // the item has neither icon; app_image is looked up first because a layout may not
                // contain it.
                if (app.getIconBitmap() != null) {
                    ImageView image = (ImageView) row.findViewById(R.id.app_image);
                    image.setImageBitmap(app.getIconBitmap());
                }
                else if (app.getIcon() == null && row.findViewById(R.id.app_image) != null)
                    ((ImageView) row.findViewById(R.id.app_image)).setImageDrawable(null);

                TextView nameView = (TextView) row.findViewById(R.id.app_name);

                // A default item shows its name with " *" appended, so "Mail" becomes "Mail *".
                if (app.isIs_default())
                        nameView.setText(app.getName()+" *");
                    else
                        nameView.setText(app.getName());

                // app_desc exists only in some layouts, hence the null check; an empty description
                // blanks the text so a recycled row drops the old one, while visibility is left as
                // it was.
                TextView descView = (TextView) row.findViewById(R.id.app_desc);
                if(descView!=null)
                    if (app.getDescription()!=null &&!app.getDescription().equals("")){
                        descView.setText(app.getDescription());
                        descView.setVisibility(View.VISIBLE);
                    }
                    else
                        descView.setText("");

            }
            return row;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // An item with description "x" and an icon gives 0, because the description is tested
        // before the icon; an item with neither gives 2.
        Choose_app_row_bean app = getItem(position);
        if (app.getDescription()!=null &&!app.getDescription().equals(""))
            return 0;
        return app.getIcon()!=null||app.getIconBitmap()!=null ? 1 : 2;
    }

}
