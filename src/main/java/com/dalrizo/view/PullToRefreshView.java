/*
 * Stacks the header, the inflated content and the footer in that order. The header's negative top
 * margin hides it above the view: scrolling the container to a negative y shows the header, and a
 * positive y shows the footer. onInterceptTouchEvent takes over a vertical drag once the content
 * can't scroll further that way. onTouchEvent then scrolls by half the finger's travel, and on a
 * release past one bar height it enters the refreshing state and calls the listener. mRefreshing
 * blocks new pulls until the matching complete method scrolls back.
 */
package com.dalrizo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载: a vertical container around one content view (a list). Pulling the content
 * down from its top shows the header; released far enough, it refreshes. With setFooter(true),
 * pulling up from the content's bottom shows the footer and loads more. The header sits above
 * the container and the footer below it; the container scrolls to show them.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Says which bar the current drag pulls. It is reset on every down event and on release.
	 */
	private static final int PULL_NONE = 0, PULL_HEADER = 1, PULL_FOOTER = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final LinearLayout mHeaderView, mFooterView;
	private final TextView mHeaderText, mFooterText;
	private final ProgressBar mHeaderProgress, mFooterProgress;
	private final int mBarHeight;
	private final int mTouchSlop;
	private boolean mFooterEnabled;
	private boolean mRefreshing;
	private int mPull = PULL_NONE;
	private float mDownX, mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp rounded to pixels, for example 120 px at density 2. Both bars use it as their
		// height and as the pull needed to trigger.
		mBarHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView = makeBar(context);
		// makeBar adds the spinner first and the text second, and these indexes rely on that
		// order. makeBar sizes the spinner from mBarHeight, so that value must be set first.
		mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
		mHeaderText = (TextView) mHeaderView.getChildAt(1);
		mHeaderText.setText("下拉刷新");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		params.topMargin = -mBarHeight;
		addView(mHeaderView, 0, params);
		mFooterView = makeBar(context);
		mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
		mFooterText = (TextView) mFooterView.getChildAt(1);
		mFooterText.setText("上拉加载更多");
		mFooterView.setVisibility(GONE);
	}

	private LinearLayout makeBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context);
		int size = mBarHeight / 2;
		progress.setVisibility(GONE);
		bar.addView(progress, new LayoutParams(size, size));
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setPadding(size / 2, 0, 0, 0);
		bar.addView(text);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so the footer comes after the XML content. This keeps the content
		// at getChildAt(1).
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Turns pull-up loading on or off. */
	public void setFooter(boolean enabled) {
		mFooterEnabled = enabled;
		mFooterView.setVisibility(enabled ? VISIBLE : GONE);
	}

	/** Shows the header as refreshing and calls the header listener at once. */
	public void headerRefreshing() {
		// Can also be called from code to show a refresh without a pull. The listener runs at
		// once, on the caller's thread.
		mRefreshing = true;
		mHeaderText.setText("正在刷新...");
		mHeaderProgress.setVisibility(VISIBLE);
		scrollTo(0, -mBarHeight);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		mFooterText.setText("正在加载...");
		mFooterProgress.setVisibility(VISIBLE);
		scrollTo(0, mBarHeight);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(GONE);
		// Clears mRefreshing and scrolls back only while the header is showing, that is, while
		// scrollY is below 0.
		if (getScrollY() < 0) {
			mRefreshing = false;
			scrollTo(0, 0);
		}
	}

	public void onFooterRefreshComplete() {
		mFooterText.setText("上拉加载更多");
		mFooterProgress.setVisibility(GONE);
		if (getScrollY() > 0) {
			mRefreshing = false;
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View content = getChildAt(1);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// Leaves the gesture to the content while refreshing, within the touch slop, or when
			// the move is more sideways than vertical.
			if (mRefreshing || content == null || Math.abs(dy) <= mTouchSlop
					|| Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
				break;
			}
			if (dy > 0 && !content.canScrollVertically(-1)) {
				mPull = PULL_HEADER;
			} else if (dy < 0 && mFooterEnabled && !content.canScrollVertically(1)) {
				mPull = PULL_FOOTER;
			}
			if (mPull != PULL_NONE) {
				// Restarts the distance here so the bar follows the finger from zero instead of
				// jumping by the slop already travelled.
				mDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull == PULL_NONE) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's travel, cast to int before dividing. A 250.7 px pull gives 250 / 2 =
		// 125, which with 120 px bars shows the release text.
		int distance = (int) (ev.getY() - mDownY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPull == PULL_HEADER) {
				// Clamped so that dragging back past the start can't scroll the other way.
				distance = Math.max(0, distance);
				mHeaderText.setText(distance >= mBarHeight ? "松开后刷新" : "下拉刷新");
				scrollTo(0, -distance);
			} else {
				distance = Math.max(0, -distance);
				mFooterText.setText(distance >= mBarHeight ? "松开后加载" : "上拉加载更多");
				scrollTo(0, distance);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real release past a full bar refreshes. A cancel always springs back.
			if (mPull == PULL_HEADER && -getScrollY() >= mBarHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				headerRefreshing();
			} else if (mPull == PULL_FOOTER && getScrollY() >= mBarHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				footerRefreshing();
			} else {
				mHeaderText.setText("下拉刷新");
				mFooterText.setText("上拉加载更多");
				scrollTo(0, 0);
			}
			mPull = PULL_NONE;
			break;
		}
		return true;
	}
}
