/*
 * Base for lecture tab pages that share a parent LectureFragment. When a page becomes visible
 * while it is already resumed, it runs onResume again. A pull to refresh shows the spinner and
 * updates the parent's tab provider.
 */
package at.selvarex.tuwien.fragment;

import android.util.Log;

public abstract class TissLectureRefreshFragment extends SwipeRefreshFragment {

    LectureFragment lectureFragment;

    public TissLectureRefreshFragment(LectureFragment lectureFragment) {
        this.lectureFragment = lectureFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both conditions are needed, so that onResume runs only for a page that is already
        // resumed and is now shown.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onRefresh() {
        Log.i("RefreshFragment", "Refresh");
        setRefreshing(true);
        lectureFragment.tissLectureTabsProvider.update();
    }
}
