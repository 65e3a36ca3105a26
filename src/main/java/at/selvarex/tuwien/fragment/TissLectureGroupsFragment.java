/*
 * Lists one lecture's groups in a RecyclerView fed by a TissLectureGroupsProvider for the
 * lecture's id and semester. The adapter is an inline subclass that calls back into the provider:
 * refreshUI starts an update and shows the spinner, and contentChanged hands the changed groups to
 * the provider's save. Loaded groups come back through onLoad into the adapter, and a flag on the
 * LectureFragment decides whether the offline notice shows. The provider is built first because
 * the adapter's constructor takes its getSite() value.
 */
package at.selvarex.tuwien.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.TissLectureGroupsAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.groups.Groups;
import at.selvarex.tuwien.provider.TissLectureGroupsProvider;

/**
 * Lint's check for fragments built through a constructor with arguments is silenced, since this
 * one takes a lecture and a LectureFragment.
 */
@SuppressLint("ValidFragment")
public class TissLectureGroupsFragment extends TissLectureRefreshFragment {
    private RecyclerView recyclerView;

    private final Lecture lecture;
    private TissLectureGroupsProvider tissLectureGroupsProvider;

    public TissLectureGroupsFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);

        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_groups, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();

        //RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // recyclerView is read in onLoad only after load has run, when the adapter below is
        // already in place.
        tissLectureGroupsProvider = new TissLectureGroupsProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(Groups groups, boolean updated) {
                // Callbacks arriving after the fragment is detached are ignored.
                if (isAdded()) {
                    if (updated)
                        lectureFragment.updatedRecentlyTissGroups = true;
                    // The flag on lectureFragment is only ever set to true, so after one fresh
                    // load the offline notice stays hidden.
                    offlineView.isOffline(!lectureFragment.updatedRecentlyTissGroups);

                    TissLectureGroupsAdapter adapter = (TissLectureGroupsAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setData(groups);

                    // The spinner stops only on completion.
                    if (super.finished)
                        setRefreshing(false);
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (isAdded())
                    setRefreshing(false);
            }
        };

        // Starts with empty Groups so onLoad always finds an adapter; both overrides read the
        // provider field, already assigned above, when they are called.
        TissLectureGroupsAdapter adapter = new TissLectureGroupsAdapter(new Groups(), activity, tissLectureGroupsProvider.getSite()) {
            @Override
            public void refreshUI() {
                tissLectureGroupsProvider.update();
                // onLoad with finished set, or onContentFailed, clears this spinner, just as after
                // a pull to refresh.
                setRefreshing(true);
            }

            @Override
            public void contentChanged(Groups content) {
                // Changes made through the adapter are handed to the provider's save.
                tissLectureGroupsProvider.save(content);
            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner covers the first load until the provider callbacks clear it.
        setRefreshing(true);
        tissLectureGroupsProvider.load();
    }

    @Override
    public void onRefresh() {
        // Runs the parent class's refresh handling first, then asks the provider for new data,
        // which returns through onLoad.
        super.onRefresh();
        tissLectureGroupsProvider.update();
    }
}
