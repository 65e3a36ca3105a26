/*
 * Full-screen list of the user's messages with pull to refresh and a toolbar with an up button.
 * When the view is created, it sets up the toolbar, a provider whose callbacks fill the list and
 * stop the spinner, the refresh layout and the list with dividers. It then starts the spinner and
 * a load. A pull to refresh starts the spinner again and asks the provider for an update.
 */
package at.selvarex.tuwien.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.TissMessagesAdapter;
import at.selvarex.tuwien.content.tiss.messages.Messages;
import at.selvarex.tuwien.provider.TissMessagesProvider;
import at.selvarex.tuwien.view.OfflineView;

public class TissMessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it is shared across instances and keeps its value when the view is recreated;
     * once a recent load has arrived, the page stays marked online.
     */
    public static boolean updatedRecentlyMessages = false;
    private RecyclerView recyclerView;
    private TissMessagesProvider tissMessagesProvider;
    private OfflineView offlineView;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a view already exists, it is returned instead of being inflated again.
        if (getView() != null) {
            return getView();
        }

        return inflater.inflate(R.layout.fragment_tiss_messages, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();

        // Without an activity there is nothing to attach the toolbar or the provider to, so no
        // setup happens.
        if (activity == null) {
            return;
        }

        offlineView = view.findViewById(R.id.offline_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The callbacks use refreshLayout and recyclerView, which are assigned below, so the load
        // must not start before the end of this method.
        tissMessagesProvider = new TissMessagesProvider(activity) {

            @Override
            protected void onLoad(Messages content, boolean recent) {
                if (!isAdded()) {
                    return;
                }
                if (recent) {
                    updatedRecentlyMessages = true;
                    // Only a recent result ends the spinner; an earlier result fills the list but
                    // leaves the refresh running.
                    refreshAnimationComplete();
                }
                offlineView.isOffline(!updatedRecentlyMessages);
                // The adapter is read from the list each time rather than captured, and a null
                // adapter skips the update.
                TissMessagesAdapter adapter = (TissMessagesAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.setData(content.messages);
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (!isAdded()) {
                    return;
                }
                refreshAnimationComplete();
            }
        };

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary_dark);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.messagesList);
        recyclerView.setHasFixedSize(false);

        // The list starts with the messages of a new Messages until the first load replaces them.
        final TissMessagesAdapter adapter = new TissMessagesAdapter(new Messages().messages);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.list_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);

        refreshAnimationStart();
        tissMessagesProvider.load();
    }

    @Override
    public void onRefresh() {
        refreshAnimationStart();
        tissMessagesProvider.update();
    }

    void refreshAnimationStart() {
        refreshLayout.setRefreshing(true);
    }

    void refreshAnimationComplete() {
        refreshLayout.setRefreshing(false);
    }
}
