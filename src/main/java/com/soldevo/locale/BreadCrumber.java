package com.soldevo.locale;

import android.content.Context;
import android.content.Intent;

public final class BreadCrumber {

	public static CharSequence generateBreadcrumb(Context context, Intent intent, String currentCrumb) {
		return currentCrumb;
	}
}
