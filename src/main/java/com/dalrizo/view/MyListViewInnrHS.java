package com.dalrizo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The business feed's list; a sideways drag on a row's image strip stays with the strip (MyHorizontalSV).
 */
public class MyListViewInnrHS extends ListView {

	public MyListViewInnrHS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
