/*
 * A plain holder filled once by the constructor; its fields are package-private, so only
 * com.fenrodex.helpers reads them.
 */
package com.fenrodex.helpers;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id reported to the listener, a title and an icon.
 */
public class ActionItem {
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
