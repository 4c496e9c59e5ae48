/*
 * Accessibility service that reacts to notification events from other apps by asking UpdateService
 * to re-post this app's notifications. On connect, a background thread lists every installed
 * package except this one. It then registers for notification-change events restricted to that
 * list, so packages installed afterwards are not watched until the service connects again.
 */
package com.fenrodex.helpers;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.fenrodex.UpdateService;

import java.util.Arrays;
import java.util.List;

public class NotificationService extends AccessibilityService {
	private static final long EVENT_NOTIFICATION_TIMEOUT_MILLIS = 500;
	/**
	 * Static and written by the background thread, then read by setServiceInfo at the end of that
	 * same thread.
	 */
	private static String[] PACKAGE_NAMES;
	
	
	
	public void getPackages() {
		Thread t = new Thread() {
			@Override
			public void run() {
				List<PackageInfo> packinfo = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
				PACKAGE_NAMES = new String [packinfo.size()];
				int j=0;
				for (int i=0; i<packinfo.size();i++) {
					if (!packinfo.get(i).packageName.equals(getPackageName())) {
					PACKAGE_NAMES[j]=packinfo.get(i).packageName;//my own package we don't want to see our notifications
					j++;
					}
				}	
				// Trims the unused tail left by skipping this app's own package, so with 120
				// packages installed the array ends with 119 entries and no nulls.
				PACKAGE_NAMES = Arrays.copyOf(PACKAGE_NAMES, j);
				NotificationService.this.setServiceInfo(AccessibilityServiceInfo.FEEDBACK_GENERIC);
			}
		};
		t.start();
	}
	
	@Override
	public void onServiceConnected() {
		getPackages();
	}

	private void setServiceInfo(int feedbackType) {
		// Set the type of events that this service wants to listen to. Others
		// won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();

		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = feedbackType;
		// We are interested only in notifications
		info.notificationTimeout = EVENT_NOTIFICATION_TIMEOUT_MILLIS;
		info.packageNames = PACKAGE_NAMES;

		// Resolves to AccessibilityService's own setServiceInfo overload, not to this int version,
		// so there is no recursion.
		setServiceInfo(info);

	}
	
	
	public NotificationService() {
	
}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		// Only acts below JELLY_BEAN and while notifontop is on, which defaults to true.
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				&& Globals.getMainPreferences(this)
						.getBoolean("notifontop", true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			UpdateService.restaureNotifications(getBaseContext(), -2);
		}

	}

	@Override
	public void onInterrupt() {

	}

}
