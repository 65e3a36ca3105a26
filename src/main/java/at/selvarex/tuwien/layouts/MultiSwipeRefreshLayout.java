/*
 * Lets a swipe-to-refresh container watch several scrolling children instead of one target, so the
 * pull starts only when no listed, shown child can scroll up. The children are handed over through
 * setSwipeableChildren.
 */
package at.selvarex.tuwien.layouts;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose pull gesture starts only when none of the swipeable children can
 * scroll further up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(View[] swipeableChildren) {
        this.swipeableChildren = swipeableChildren;
    }

    @Override
    public boolean canChildScrollUp() {
        // Until a list is set, the library's own check of its target view decides.
        if (swipeableChildren == null) return super.canChildScrollUp();
        for (View child : swipeableChildren) {
            // Null and hidden entries are skipped, so an empty array always lets the pull start.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) return true;
        }
        return false;
    }
}
