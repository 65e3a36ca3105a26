/*
 * Shows the user's favorites as a list of category cards, loaded through a TissFavoritesProvider.
 * A reload comes from pull-to-refresh, from onResume when shouldUpdateContent is set, or from the
 * adapter's own update request. Provider results arrive in onLoad, which passes them to the
 * recycler view's adapter and switches the offline view. Two static flags are shared by all
 * instances: one turns true after the first updated result, and the other lets other code request
 * a reload on the next resume. The adapter field survives view recreation, so a rebuilt view
 * reuses it.
 */
package at.selvarex.tuwien.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.CategoriesAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.provider.TissFavoritesProvider;
import at.selvarex.tuwien.view.OfflineView;

public class TissFavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // indicates if it is already loaded at the first start
    public static boolean updatedRecentlyFavorites = false;
    /**
     * Read and cleared in onResume, and only when an adapter exists.
     */
    public static boolean shouldUpdateContent = false;
    private CategoriesAdapter adapter;
    private OfflineView offlineView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    // tiss favorites provider
    TissFavoritesProvider tissFavoritesProvider;
    // tiss favorites adapter
    CategoriesAdapter tissFavoritesAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view the fragment still holds instead of inflating a new one.
        if (getView() != null) {
            return getView();
        }
        return inflater.inflate(R.layout.fragment_tiss_favorites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        offlineView = (OfflineView) view.findViewById(R.id.offline_view);

        // set toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // create favorites provider
        tissFavoritesProvider = new TissFavoritesProvider(activity) {
            @Override
            protected void onLoad(Favorites favorites, boolean updated) {
                // Results that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }
                if (updated) {
                    updatedRecentlyFavorites = true;
                }
                // The offline state stays on while no updated result has arrived, even when cached
                // favorites were loaded.
                offlineView.isOffline(!updatedRecentlyFavorites);
                // Reads the adapter from the recycler view at callback time, so data goes to
                // whichever adapter is attached; nothing is set if none is.
                tissFavoritesAdapter = (CategoriesAdapter) recyclerView.getAdapter();
                if (tissFavoritesAdapter != null) {
                    tissFavoritesAdapter.setData(favorites);
                }
                // The spinner is stopped only when the provider's finished flag is set.
                if (finished)
                    setRefreshing(false);
            }

            @Override
            protected void onContentFailed(boolean offline) {
                setRefreshing(false);
            }
        };

        // create refresh listener
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary_dark);
        refreshLayout.setOnRefreshListener(this);

        // init recycler view and layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // init adapter
        if (adapter == null) {
            // Created only on the first onViewCreated; later views reuse it with its current data.
            adapter = new CategoriesAdapter(new Favorites(), tissFavoritesProvider) {
                @Override
                protected void update() {
                    setRefreshing(true);
                    // Adapter-triggered updates pass false, while onRefresh and onResume call the
                    // no-argument update.
                    tissFavoritesProvider.update(false);
                }

                @Override
                protected void error() {
                }
            };
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner is started before load() so that an early onLoad can stop it.
        setRefreshing(true);
        tissFavoritesProvider.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload happens only when one was requested and an adapter exists; the flag is then
        // cleared so the next resume does not reload again.
        if (shouldUpdateContent && adapter != null) {
            setRefreshing(true);
            tissFavoritesProvider.update();
            shouldUpdateContent = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        tissFavoritesProvider.update();
    }

    /**
     * Posts the change to the refresh layout so it takes effect on the UI thread.
     */
    void setRefreshing(final boolean refreshing) {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
        refreshLayout.setRefreshing(true);
    }
}
