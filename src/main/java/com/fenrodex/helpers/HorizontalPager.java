package com.fenrodex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private int currentScreen;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void snapToScreen(int screen) {
		currentScreen = screen;
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
	}
}
