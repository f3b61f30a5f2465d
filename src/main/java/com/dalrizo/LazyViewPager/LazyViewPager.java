package com.dalrizo.LazyViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that hosts a {@link LazyFragmentPagerAdapter}: the adapter adds a Laziable
 * page's fragment when the pager makes that page the current one.
 */
public class LazyViewPager extends ViewPager {
	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
