/*
 * Joins a breadcrumb taken from an intent extra with the current crumb, filling the format
 * resource's three arguments in this order: the breadcrumb, the separator resource, then the
 * current crumb.
 */
package com.soldevo.locale;

import android.content.Context;
import android.content.Intent;

import com.soldevo.locale.platform.R;

/**
 * Builds the title of a plug-in's edit screen: the host's breadcrumb, the separator, then the
 * current crumb. Without a breadcrumb from the host the current crumb is returned alone.
 */
public final class BreadCrumber {

	public static final String EXTRA_BREADCRUMB = "com.soldevo.locale.intent.extra.BREADCRUMB";

	public static CharSequence generateBreadcrumb(Context context, Intent intent, String currentCrumb) {
		// A null intent is handled like one without the extra, so the current crumb comes back
		// unchanged.
		final String breadcrumb = intent == null ? null : intent.getStringExtra(EXTRA_BREADCRUMB);
		if (breadcrumb == null)
			return currentCrumb;
		// The strings are read through the numbers the platform R class holds.
		return context.getString(R.string.soldevo_locale_breadcrumb_format, breadcrumb, context.getString(R.string.soldevo_locale_breadcrumb_separator), currentCrumb);
	}
}
