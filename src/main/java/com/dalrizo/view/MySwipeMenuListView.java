package com.dalrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * The message list (MsgFragment): a sideways drag on a row goes to the row's swipe menu (SidewaysDrag).
 */
public class MySwipeMenuListView extends SwipeMenuListView {
	private final SidewaysDrag drag;

	public MySwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drag = new SidewaysDrag(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		drag.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}
}
