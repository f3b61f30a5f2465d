/*
 * Redraws a view on every animation frame, holding it only weakly so the listener never keeps a
 * discarded view alive.
 */
package pl.tajchert.sample;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class InvalidateViewOnUpdate implements ValueAnimator.AnimatorUpdateListener {
    private final WeakReference<View> viewRef;

    public InvalidateViewOnUpdate(View view) {
        viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        View view = viewRef.get();

        // Once the view is collected, updates do nothing.
        if (view != null) {
            view.invalidate();
        }
    }
}
