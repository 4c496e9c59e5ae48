/*
 * Builds a popup with one row per added action every time show is called, and opens it just below
 * an anchor view. Each row is a TextView made from an ActionItem's title and optional icon. A tap
 * dismisses the popup first and then reports the row's index and the item's actionId to the
 * listener. Actions have to be added before show, because the rows are built from the list at that
 * moment.
 */
package com.fenrodex.helpers;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup list of actions shown at an anchor view. A tap on an action reports its position and
 * the ActionItem's id to the listener, then closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	// 1 (LinearLayout.VERTICAL) lists the actions one under another
	private int orientation;
	private ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;
	private PopupWindow window;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem action) {
		actions.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LinearLayout list = new LinearLayout(context);
		// Any value other than VERTICAL gives a single horizontal row.
		list.setOrientation(orientation == LinearLayout.VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		list.setBackgroundColor(Color.parseColor("#EE222222"));
		// 8 dp converted to pixels; at density 2 this is 16 px, used for the padding and the icon
		// gap.
		int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < actions.size(); i++) {
			// Copied into finals so that each click handler keeps its own index and item.
			final int pos = i;
			final ActionItem item = actions.get(i);
			TextView row = new TextView(context);
			row.setText(item.title);
			row.setTextColor(Color.WHITE);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setCompoundDrawablePadding(pad);
			if (item.icon != null) {
				int size = Math.round(32 * context.getResources().getDisplayMetrics().density);
				// setCompoundDrawables draws with the bounds already set on the drawable, so they
				// are set here to a 32 dp square.
				item.icon.setBounds(0, 0, size, size);
				row.setCompoundDrawables(item.icon, null, null, null);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The handler reads the window field at tap time, and show has assigned it by
					// then.
					window.dismiss();
					if (listener != null)
						listener.onItemClick(QuickAction.this, pos, item.actionId);
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Sized to its content and focusable, so it takes input while it is shown.
		window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a tap outside close the popup
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
	}
}
