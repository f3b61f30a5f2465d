package com.dalrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalrizo.LazyViewPager.LazyViewPager;

/**
 * The main screen's pager: pages change only through setCurrentItem (the tab buttons), never by
 * a finger swipe, so the pages' own sideways gestures (swipe-to-delete rows, the web shop) stay
 * theirs.
 */
public class CustomViewPager extends LazyViewPager {
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
