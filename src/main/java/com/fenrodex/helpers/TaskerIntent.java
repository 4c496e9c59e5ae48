package com.fenrodex.helpers;

import android.content.Context;
import android.content.Intent;

public class TaskerIntent {

	public static boolean taskerInstalled(Context context) {
		return false;
	}

	public static Intent getTaskSelectIntent() {
		return new Intent("net.dinglisch.android.tasker.ACTION_TASK_SELECT");
	}
}
