package pl.tajchert.sample;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Three dots that jump in turn while waiting. Each dot is a span whose baseline is raised by
 * its own animator; the animators share one period and start a sixth of it apart.
 */
public class DotsTextView extends TextView {
    private static final int PERIOD = 1500;

    private final JumpingSpan[] dots = new JumpingSpan[3];
    private final ValueAnimator[] animators = new ValueAnimator[3];
    private boolean playing;

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SpannableString text = new SpannableString("...");
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new JumpingSpan();
            text.setSpan(dots[i], i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text, BufferType.SPANNABLE);
    }

    public void showAndPlay() {
        setVisibility(VISIBLE);
        start();
    }

    private void start() {
        if (playing) {
            return;
        }
        playing = true;
        float jumpHeight = getTextSize() / 4;
        for (int i = 0; i < dots.length; i++) {
            final JumpingSpan dot = dots[i];
            // up in the first quarter of the period, down in the second, still for the rest
            ValueAnimator animator = ValueAnimator.ofFloat(0, -jumpHeight, 0, 0, 0);
            animator.setDuration(PERIOD);
            animator.setStartDelay(i * PERIOD / 6);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    dot.translationY = (Float) valueAnimator.getAnimatedValue();
                }
            });
            animator.addUpdateListener(new InvalidateViewOnUpdate(this));
            animators[i] = animator;
            animator.start();
        }
    }

    public void stop() {
        playing = false;
        for (int i = 0; i < dots.length; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
                animators[i] = null;
            }
            dots[i].translationY = 0;
        }
        invalidate();
    }

    private static class JumpingSpan extends MetricAffectingSpan {
        float translationY;

        @Override
        public void updateMeasureState(TextPaint tp) {
            // the jump is drawn only; the line keeps its height
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) translationY;
        }
    }
}
