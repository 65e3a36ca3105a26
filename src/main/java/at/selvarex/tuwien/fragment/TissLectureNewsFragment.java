/*
 * Shows the news messages of one lecture as a vertical list inside a pull-to-refresh page. When
 * the view is created, it builds the list over an empty message set, creates a news provider for
 * the lecture's id and semester, and starts a load. The provider's onLoad callback fills the
 * adapter. It marks the page offline unless the parent LectureFragment's shared flag records a
 * recent news fetch. A pull to refresh first runs the base refresh of the parent's tabs and then
 * updates the news provider.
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
import at.selvarex.tuwien.adapter.recyclerview.TissLectureNewsAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.news.News;
import at.selvarex.tuwien.provider.TissLectureNewsProvider;

@SuppressLint("ValidFragment")
public class TissLectureNewsFragment extends TissLectureRefreshFragment {

    /**
     * Its id and semester are the keys the news provider loads with.
     */
    private final Lecture lecture;
    private TissLectureNewsProvider tissLectureNewsProvider;

    public TissLectureNewsFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);
        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_news, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list starts with the messages of a new News, so it has data before any load; onLoad
        // later replaces them through setData.
        final TissLectureNewsAdapter adapter = new TissLectureNewsAdapter(new News().messages);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        tissLectureNewsProvider = new TissLectureNewsProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(News content, boolean recent) {
                // A load can finish after the fragment is detached, and its views must not be
                // touched then, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                if (recent) {
                    // The flag lives on the parent LectureFragment, so one recent load keeps the
                    // page marked online even when a later callback carries an older result.
                    lectureFragment.updatedRecentlyTissNews = true;
                }
                offlineView.isOffline(!lectureFragment.updatedRecentlyTissNews);
                adapter.setData(content.messages);
                // The spinner stays up until the provider sets finished, so an early result does
                // not end the refresh before the last one arrives.
                if (finished) {
                    setRefreshing(false);
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (!isAdded()) {
                    return;
                }
                setRefreshing(false);
            }
        };

        setRefreshing(true);
        tissLectureNewsProvider.load();
    }

    @Override
    public void onRefresh() {
        // The base refresh shows the spinner and updates the parent's tab provider; the news
        // provider is then updated as well.
        super.onRefresh();
        tissLectureNewsProvider.update();
    }
}
