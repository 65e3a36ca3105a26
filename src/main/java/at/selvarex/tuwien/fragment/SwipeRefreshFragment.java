/*
 * Base fragment for screens with pull-to-refresh. It inflates an OfflineView holding a
 * MultiSwipeRefreshLayout, asks the subclass for its content through onCreateContentView and adds
 * that view as the layout's only swipeable child. Refresh gestures go to this fragment's
 * onRefresh, which subclasses provide. setRefreshing posts to the layout, so it can be called from
 * any thread.
 */
package at.selvarex.tuwien.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.layouts.MultiSwipeRefreshLayout;
import at.selvarex.tuwien.view.OfflineView;

public abstract class SwipeRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected OfflineView offlineView;
    private MultiSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        offlineView = (OfflineView) inflater.inflate(R.layout.view_multi_swipe_refresh_layout, container, false);
        swipeRefreshLayout = (MultiSwipeRefreshLayout) offlineView.findViewById(R.id.swipe_refresh_layout);
        // set color scheme
        swipeRefreshLayout.setColorSchemeResources(R.color.primary_dark);
        // set on refresh listener
        swipeRefreshLayout.setOnRefreshListener(this);
        // The subclass gets the refresh layout as container, but the view is added here; if
        // onCreateContentView attached it too, addView would throw because the view would already
        // have a parent.
        View contentView = onCreateContentView(inflater, swipeRefreshLayout, savedInstanceState);
        // A clickable view consumes touches, so taps on the content do not fall through to views
        // beneath it.
        contentView.setClickable(true);
        swipeRefreshLayout.addView(contentView);
        // set swipeable children to content view
        swipeRefreshLayout.setSwipeableChildren(new View[]{contentView});
        return offlineView;
    }

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Posted to the layout's message queue, so the change runs on the UI thread even when called
     * from a worker.
     */
    public void setRefreshing(final boolean refreshing) {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(refreshing);
            }
        });
    }
}
