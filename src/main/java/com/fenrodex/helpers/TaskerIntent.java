/*
 * Builds the intents used to talk to the automation app: the broadcast that runs a named task and
 * the activity intent for its task picker. It also checks whether the app is installed under
 * either of its packages.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The automation app's intents: its task picker, and the broadcast that runs one of its tasks by
 * name.
 */
public class TaskerIntent extends Intent {

	public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
	public static final String ACTION_TASK_SELECT = "net.dinglisch.android.tasker.ACTION_TASK_SELECT";
	public static final String EXTRA_TASK_NAME = "task_name";
	/** The packages the automation app is published under. */
	static final String[] PACKAGES = { "net.dinglisch.android.taskerm", "net.dinglisch.android.tasker" };

	/**
	 * The broadcast that runs the task named taskName.
	 */
	public TaskerIntent(String taskName) {
		super(ACTION_TASK);
		putExtra(EXTRA_TASK_NAME, taskName);
	}

	public static boolean taskerInstalled(Context context) {
		// Returns true at the first package that is found; NameNotFoundException just moves the
		// loop on to the next package.
		for (String pkg : PACKAGES)
			try {
				context.getPackageManager().getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		return false;
	}

	/**
	 * The task picker; the picked task's name comes back as the result's data string.
	 */
	public static Intent getTaskSelectIntent() {
		// These flags keep the picker out of recents and history, so it leaves nothing behind once
		// it returns its result.
		return new Intent(ACTION_TASK_SELECT).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY);
	}
}
