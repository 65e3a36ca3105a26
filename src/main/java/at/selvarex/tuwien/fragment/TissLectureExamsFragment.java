/*
 * Lists one lecture's exams in a RecyclerView fed by a TissLectureExamsProvider for the lecture's
 * id and semester, and lets the adapter call back into that provider. The adapter is an inline
 * subclass: refreshUI makes the provider update and shows the spinner, and contentChanged passes
 * the exams it is given to the provider's save. Loaded data flows the other way, through onLoad
 * into the adapter, with the offline notice tied to a flag on the LectureFragment. The provider
 * must exist before the adapter, which reads its getSite() value.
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
import at.selvarex.tuwien.adapter.recyclerview.TissLectureExamsAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exams;
import at.selvarex.tuwien.provider.TissLectureExamsProvider;

/**
 * Lint's check for fragments built through a constructor with arguments is silenced, since this
 * one takes a lecture and a LectureFragment.
 */
@SuppressLint("ValidFragment")
public class TissLectureExamsFragment extends TissLectureRefreshFragment {
    private RecyclerView recyclerView;

    private final Lecture lecture;
    private TissLectureExamsProvider tissLectureExamsProvider;

    public TissLectureExamsFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);

        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_exams, container, false);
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

        // Its callbacks touch recyclerView only after load runs, by which point the adapter below
        // has been set.
        tissLectureExamsProvider = new TissLectureExamsProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(Exams exams, boolean updated) {
                if (isAdded()) {
                    if (updated)
                        lectureFragment.updatedRecentlyTissExams = true;
                    // The flag is kept on lectureFragment and only set to true, so a single fresh
                    // load hides the offline notice from then on.
                    offlineView.isOffline(!lectureFragment.updatedRecentlyTissExams);

                    TissLectureExamsAdapter adapter = (TissLectureExamsAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setData(exams);

                    // The spinner keeps running until the provider reports finished.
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

        // Starts with empty Exams; both overrides read the provider field when they are called,
        // after it has been assigned above.
        TissLectureExamsAdapter adapter = new TissLectureExamsAdapter(new Exams(), activity, tissLectureExamsProvider.getSite()) {
            @Override
            public void refreshUI() {
                // The spinner set here is cleared by the same onLoad and onContentFailed callbacks
                // as a pull to refresh.
                tissLectureExamsProvider.update();
                setRefreshing(true);
            }

            @Override
            public void contentChanged(Exams content) {
                // Changes made through the adapter go straight to the provider's save.
                tissLectureExamsProvider.save(content);
            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner covers the first load until onLoad with finished set, or onContentFailed,
        // clears it.
        setRefreshing(true);
        tissLectureExamsProvider.load();
    }

    @Override
    public void onRefresh() {
        // Runs the parent class's refresh handling first, then asks the provider for new data,
        // which arrives in onLoad.
        super.onRefresh();
        tissLectureExamsProvider.update();
    }
}
