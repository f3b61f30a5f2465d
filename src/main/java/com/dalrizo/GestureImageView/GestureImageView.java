package com.dalrizo.GestureImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted to the view, zoomed with a pinch (ScaleGestureDetector)
 * and moved with a drag or a fling (GestureDetector; the fling runs a FlingAnimation, stepped by
 * animationStart's loop). While the picture is wider than the view it scrolls horizontally
 * itself, so a parent ViewPager pages only at its edges.
 */
public class GestureImageView extends ImageView {
	private static final long FRAMEMILLIS = 16;
	private float minScale = 1f;
	private float maxScale = 5f;
	/** Zoom on top of the fitted size; 1 shows the whole picture. */
	private float scale = 1f;
	/** Centre of the picture in view coordinates. */
	private float centerX, centerY;
	private boolean centered = true;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Animation animation;
	private long lastFrame;
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			boolean cont = animation.update(GestureImageView.this, now - lastFrame);
			lastFrame = now;
			if (cont) {
				postDelayed(this, FRAMEMILLIS);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(minScale, Math.min(maxScale, scale * detector.getScaleFactor()));
				// Keep the point under the fingers in place.
				float ratio = newScale / scale;
				centerX = detector.getFocusX() + (centerX - detector.getFocusX()) * ratio;
				centerY = detector.getFocusY() + (centerY - detector.getFocusY()) * ratio;
				scale = newScale;
				centered = false;
				redraw();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				animationStop();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float distanceX, float distanceY) {
						moveBy(distanceX, distanceY);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
	}

	/** Steps the animation about every 16 ms until its update returns false. */
	public void animationStart(Animation animation) {
		removeCallbacks(animator);
		this.animation = animation;
		lastFrame = SystemClock.uptimeMillis();
		postDelayed(animator, FRAMEMILLIS);
	}

	public void animationStop() {
		removeCallbacks(animator);
		animation = null;
	}

	private void moveBy(float dx, float dy) {
		centerX += dx;
		centerY += dy;
		centered = false;
		redraw();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new picture starts fitted and centred.
		scale = 1f;
		centered = true;
		redraw();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		redraw();
	}

	private float fitScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return 0;
		}
		return Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
	}

	private float scaledWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth() * fitScale() * scale;
	}

	private float scaledHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight() * fitScale() * scale;
	}

	/** Keeps the picture over the view (centred along an axis where it is smaller) and applies the matrix. */
	private void redraw() {
		float total = fitScale() * scale;
		if (total == 0) {
			return;
		}
		float w = scaledWidth(), h = scaledHeight();
		if (centered || w <= getWidth()) {
			centerX = getWidth() / 2f;
		} else {
			centerX = Math.max(getWidth() - w / 2, Math.min(w / 2, centerX));
		}
		if (centered || h <= getHeight()) {
			centerY = getHeight() / 2f;
		} else {
			centerY = Math.max(getHeight() - h / 2, Math.min(h / 2, centerY));
		}
		Matrix matrix = new Matrix();
		matrix.postScale(total, total);
		matrix.postTranslate(centerX - w / 2, centerY - h / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float w = scaledWidth();
		if (w <= getWidth()) {
			return false;
		}
		return direction < 0 ? centerX - w / 2 < -0.5f : centerX + w / 2 > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Keep the pager from taking a pinch; a drag inside a zoomed picture is kept through
		// canScrollHorizontally, which the pager asks before paging.
		if (getParent() != null && event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
