package com.fenrodex.helpers;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator, for the lock screen toggle (policy force-lock).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
