package com.dalrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The image strip of a business post row: a sideways drag on it is its own (SidewaysDrag).
 */
public class MyHorizontalSV extends HorizontalScrollView {
	private final SidewaysDrag drag;

	public MyHorizontalSV(Context context, AttributeSet attrs) {
		super(context, attrs);
		drag = new SidewaysDrag(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		drag.onTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}
}
