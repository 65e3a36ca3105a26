/*
 * Shows a list of grades with a total-ECTS line and an ECTS-weighted average, fed by a
 * TissGradesProvider. onViewCreated wires up the toolbar, swipe refresh and an adapter seeded with
 * empty Grades, shows the spinner, then calls load. The provider calls back into onLoad, which
 * fills the adapter, recomputes both summary lines and stops the spinner once the provider reports
 * finished; onContentFailed only stops it. A pull to refresh restarts the spinner and calls
 * update, which returns through the same callbacks.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.TissGradesAdapter;
import at.selvarex.tuwien.content.tiss.grades.Grade;
import at.selvarex.tuwien.content.tiss.grades.Grades;
import at.selvarex.tuwien.provider.TissGradesProvider;
import at.selvarex.tuwien.service.TypesUtils;
import at.selvarex.tuwien.view.OfflineView;

public class TissGradesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so every instance shares it and it outlives this fragment; the code here only ever
     * sets it to true, so after one load reported as updated the offline notice stays hidden on
     * later loads too.
     */
    public static boolean updatedRecentlyGrades = false;

    private TextView gradesAverage;
    private TextView gradesEcts;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private TissGradesProvider tissGradesProvider;

    private OfflineView offlineView;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already attached to this fragment instead of inflating a second one.
        if (getView() != null)
            return getView();

        return inflater.inflate(R.layout.fragment_tiss_grades, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        // Without an attached activity nothing below runs, so no provider, list or refresh layout
        // is set up.
        if (activity == null)
            return;

        //Find views
        gradesAverage = (TextView) view.findViewById(R.id.grades_average);
        gradesEcts = (TextView) view.findViewById(R.id.grades_ects);
        offlineView = (OfflineView) view.findViewById(R.id.offline_view);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // recyclerView is read only when a callback fires, which happens after load at the end of
        // this method, by which point it has been assigned.
        tissGradesProvider = new TissGradesProvider(activity) {
            @Override
            protected void onLoad(Grades grades, boolean updated) {
                // Callbacks can arrive after the fragment has left its activity, when getResources
                // would throw, so the whole update is skipped.
                if (isAdded()) {
                    if (updated)
                        updatedRecentlyGrades = true;
                    offlineView.isOffline(!updatedRecentlyGrades);

                    TissGradesAdapter adapter = (TissGradesAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setData(grades);

                    float ects = 0f;
                    float allEcts = 0f;
                    float avgGrade = 0f;
                    // allEcts takes every grade of 4 or below, so values of 0 or less still count
                    // towards the total; the average uses only grades 1 to 4, and grades above 4
                    // are left out of both. Example: grade 1 with 6 ECTS and grade 3 with 3 ECTS
                    // give ects 9, avgGrade 6 + 9 = 15, and 15 / 9 ≈ 1.667 before
                    // TypesUtils.round.
                    for (Grade grade : grades.grades) {
                        if (grade.grade <= 4)
                            allEcts += grade.ects;
                        if (grade.grade >= 1 && grade.grade <= 4) {
                            ects += grade.ects;
                            avgGrade += grade.grade * grade.ects;
                        }
                    }

                    // The formatted string resource is parsed as HTML, so markup in the resource
                    // is rendered rather than shown as text.
                    gradesEcts.setText(Html.fromHtml(getResources().getString(R.string.tiss_grades_ects_total, String.valueOf(TypesUtils.round(allEcts, 2)))));
                    // With no grade from 1 to 4, ects stays 0 and the average shown is 0.
                    gradesAverage.setText(Html.fromHtml(getResources().getString(R.string.tiss_grades_average, String.valueOf(TypesUtils.round(ects > 0 ? avgGrade / ects : 0, 2)))));

                    // super.finished is the provider's field, not the fragment's; until it is set
                    // the spinner keeps running.
                    if (super.finished)
                        refreshAnimationComplete();
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (isAdded())
                    refreshAnimationComplete();
            }
        };

        //SwipeRefresh
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary_dark);
        refreshLayout.setOnRefreshListener(this);
        //RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.gradesList);
        recyclerView.setHasFixedSize(false);

        // Starts with empty Grades so onLoad always finds an adapter to fill.
        TissGradesAdapter adapter = new TissGradesAdapter(new Grades(), activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // Shown before load so the spinner covers the first fetch until onLoad or onContentFailed
        // turns it off.
        refreshAnimationStart();

        tissGradesProvider.load();
    }

    @Override
    public void onRefresh() {
        // Swipe gesture callback; the spinner started here is stopped by the same provider
        // callbacks as the first load.
        refreshAnimationStart();

        tissGradesProvider.update();
    }

    void refreshAnimationStart() {
        refreshLayout.setRefreshing(true);
    }

    void refreshAnimationComplete() {
        refreshLayout.setRefreshing(false);
    }
}
