/*
 * Shows and hides views by animating their layout height over 200 ms; visible and invisible are
 * the instant versions. expand measures the view's natural height at its parent's width, then
 * grows it from 1 px. collapse shrinks it from its current measured height and finishes by calling
 * invisible.
 */
package at.selvarex.tuwien.libs;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands and collapses a view by animating its height; visible and invisible do the same at once.
 */
public class ToggleAnimation {

    private static final int DURATION = 200;

    public static void expand(final View view) {
        // Exact parent width with unbounded height yields the height the content needs; before the
        // parent is laid out its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        animate(view, new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height never drops below 1 px while growing; on the last frame WRAP_CONTENT
                // replaces the fixed value so the view can still resize with its content.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }
        });
    }

    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        animate(view, new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    invisible(view);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        });
    }

    public static void visible(View view) {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setVisibility(View.VISIBLE);
        view.requestLayout();
    }

    public static void invisible(View view) {
        view.setVisibility(View.GONE);
        // Resetting to WRAP_CONTENT keeps a later expand or visible from inheriting the collapsed
        // height.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private static void animate(View view, Animation animation) {
        animation.setDuration(DURATION);
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
