package com.dalrizo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Once a finger moves more sideways than up or down on a view, the views around it leave the
 * gesture to that view (MyHorizontalSV's image strip, MySwipeMenuListView's row menus).
 */
final class SidewaysDrag {
	private float downX, downY;
	private final int touchSlop;

	SidewaysDrag(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void onTouch(View view, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
	}
}
