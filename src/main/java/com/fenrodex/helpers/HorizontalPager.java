/*
 * Lays its children out side by side, each as wide and tall as the pager, and shows one at a time
 * through the horizontal scroll offset. A drag moves scrollX directly. On release, the fling speed
 * or the nearest page picks a target, and snapToScreen animates to it through the Scroller that
 * computeScroll advances on every redraw. currentScreen is the state shared by the touch path and
 * calls from code; it changes as soon as a snap starts, before the animation ends, and the
 * listener is told then. onInterceptTouchEvent only takes a gesture once it moves past the touch
 * slop, so taps still reach the children.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each: its children. A horizontal swipe moves between them
 * and snaps to the nearest page; snapToScreen moves by code.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private int currentScreen;
	private OnScreenSwitchListener listener;
	private Scroller scroller;
	private VelocityTracker velocity;
	private float lastX, downX;
	private boolean dragging;
	private int touchSlop, minFling;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
		// Four times the platform's minimum fling speed, so only a clear swipe turns the page; a
		// slower release falls back to the nearest page.
		minFling = conf.getScaledMinimumFlingVelocity() * 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly the pager's own size, whatever its layout params ask
		// for.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i covers x from i*width to (i+1)*width; with a width of 480, child 2 spans 960
			// to 1440.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the offset is moved to the current page's new position, unless a
		// snap animation is running and will end there itself.
		if (changed && scroller.isFinished())
			scrollTo(currentScreen * width, 0);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void snapToScreen(int screen) {
		// Clamped to the existing pages: with 3 children, -1 becomes 0 and 5 becomes 2; with no
		// children the result is 0.
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		boolean switched = screen != currentScreen;
		currentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, capped at 400, so short
		// snaps end quickly.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
		invalidate();
		// Called at once, before the animation ends, and only when the page really changed.
		if (switched && listener != null)
			listener.onScreenSwitched(screen);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void computeScroll() {
		// Each redraw applies one step of the animation; postInvalidate asks for the next frame
		// until the scroller reports it has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while a snap is still running is taken at once, so the finger can
			// catch the moving pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child; onTouchEvent receives it
		// from then on.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created at the first event of a gesture and recycled on up or cancel, so each gesture
		// measures its own speed.
		if (velocity == null)
			velocity = VelocityTracker.obtain();
		velocity.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any running snap, so dragging starts from the offset shown right now.
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive dx, which scrolls toward later pages; the
			// clamp keeps the offset between 0 and the last page, with no overscroll.
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(getScrollX() + dx, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			float vx = velocity.getXVelocity();
			// Avoids a division by zero before the pager has been laid out.
			int width = getWidth() == 0 ? 1 : getWidth();
			// Rounds to the nearest page: with a width of 480, scrollX 700 gives (700+240)/480 =
			// 1, and scrollX 730 gives 2.
			int target = (getScrollX() + width / 2) / width;
			// A fast fling overrides the rounding and moves one page from currentScreen, which is
			// still the page from before the drag: a rightward fling (positive speed) goes back, a
			// leftward one goes forward, never past either end.
			if (vx > minFling && currentScreen > 0)
				target = currentScreen - 1;
			else if (vx < -minFling && currentScreen < getChildCount() - 1)
				target = currentScreen + 1;
			snapToScreen(target);
			velocity.recycle();
			velocity = null;
			dragging = false;
			break;
		}
		return true;
	}
}
