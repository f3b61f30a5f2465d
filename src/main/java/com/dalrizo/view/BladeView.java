/*
 * Draws a vertical index strip of 27 labels, A to Z then "#", each in an equal slice of the view's
 * height, and maps touches to a slice. onTouchEvent stores the touched slice in mChoose, tells the
 * listener when it changes and invalidates, so onDraw paints that label green until the finger
 * lifts or the gesture is cancelled.
 */
package com.dalrizo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右边字母导航条: the letters A-Z and "#" from top to bottom. Touching or sliding over a letter
 * reports it once to the listener.
 */
public class BladeView extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private OnItemClickListener mOnItemClickListener;
	/**
	 * -1 means no label is highlighted.
	 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// Takes the smaller of 80% of a slot's height and 80% of the view's width, so labels fit
		// both ways.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(0x1A, 0xAD, 0x19) : Color.DKGRAY);
			// The baseline sits 20% of a slot above the slot's bottom. With a height of 540 each
			// slot is 20 px, so "A" is drawn at y 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y 110 in a 540 px view gives 110 / 540 * 27 = 5.5, truncated to 5, which is
		// "F". The next line clamps drags above or below the view to "A" or "#".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reports only when the finger enters a new slot, so a drag inside one slot fires
			// once.
			if (index != mChoose) {
				mChoose = index;
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		}
		// Returns true so the move and up events keep coming.
		return true;
	}
}
