package com.fenrodex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fenrodex.helpers.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {
	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Globals.getMainPreferences(app).edit().putBoolean("swipe", true).commit();
	}

	void supporter() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.fenrodex.donate";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	static MotionEvent ev(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** Touches the zone, moves over the slot and lifts the finger there. */
	static void swipeTo(UpdateService s, int slot) {
		s.ll.findViewById(R.id.mswipe).dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		shadowOf(Looper.getMainLooper()).idle();
		GridView g = (GridView) s.ll.findViewById(R.id.grid);
		View cell = g.getChildAt(slot);
		int x = cell.getLeft() + cell.getWidth() / 2, y = g.getTop() + cell.getTop() + cell.getHeight() / 2;
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, x, y));
		s.ll.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, x, y));
	}

	@Test
	public void zoneOpensEmptySlot() {
		supporter();
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		assertTrue(s.ll.isAttachedToWindow());
		assertEquals(130, s.ll.findViewById(R.id.mswipe).getLayoutParams().width);
		swipeTo(s, 4);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivitySwipe.class.getName(), i.getComponent().getClassName());
		assertEquals("4", i.getAction());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void noZoneWithoutSupporter() {
		UpdateService s = Robolectric.buildService(UpdateService.class).create().get();
		assertNull(s.ll);
	}
}
