/*
 * A RelativeLayout that inflates its own offline layout, then places any further child views
 * inside the container from that layout, so content declared inside this view in XML ends up in
 * the container. A notification view from the same layout can be expanded or collapsed.
 */
package at.selvarex.tuwien.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.libs.ToggleAnimation;

public class OfflineView extends RelativeLayout {

    private final View offlineNotification;
    private FrameLayout offlineContainer;

    public OfflineView(Context context) {
        this(context, null);
    }

    public OfflineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OfflineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.view_offline_fragment, this);

        offlineContainer = (FrameLayout) findViewById(R.id.offline_container);
        offlineNotification = findViewById(R.id.offline_notification);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The inflate call in the constructor adds views while offlineContainer is still null, so
        // the layout's own views attach to this view itself. Only views added after the lookup go
        // into the container.
        if (offlineContainer == null) { // container not inflated yet, add to this layout itself
            super.addView(child, index, params);
        } else {
            offlineContainer.addView(child, index, params);
        }
    }

    /**
     * Expands the notification when notify is true and collapses it otherwise. When the preference
     * is false, neither animation runs and the notification keeps its current state.
     */
    public void isOffline(boolean notify) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences.getBoolean("preference_notify_offline_data", true)) {
            if (notify)
                ToggleAnimation.expand(offlineNotification);
            else
                ToggleAnimation.collapse(offlineNotification);
        }
    }
}
