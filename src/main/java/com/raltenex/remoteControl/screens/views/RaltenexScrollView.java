package com.raltenex.remoteControl.screens.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class RaltenexScrollView extends ScrollView {

	private float mLastMotionY;

	public RaltenexScrollView(Context context) {
		super(context);
	}

	public RaltenexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RaltenexScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Default scrolling runs first; a page scroll is then added on release, and every event is
		// reported as consumed.
		super.onTouchEvent(ev);
		int action = ev.getAction();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_UP:
			// Positive when the finger moved up since the recorded down, e.g. 400 down, 250 up
			// gives 150; a short swipe pages the same way as a long one, and zero, a tap, pages nowhere.
			int distance = (int) (mLastMotionY - y);
			int yDistance = Math.abs(distance);
			if (distance < 0) {
				if (yDistance > 100) {
					pageScroll(ScrollView.FOCUS_UP);
				}else {
					 pageScroll(FOCUS_UP);
				}
			} else if (distance > 0) {
				if (yDistance > 100) {
					 pageScroll(FOCUS_DOWN);
				}else {
					 pageScroll(FOCUS_DOWN);
				}
			}
			break;

		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here because interception sees every ACTION_DOWN, even one a child then
			// handles.
			mLastMotionY = y;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
