/*
 * Turns a list of numeric tab ids for one lecture into swipeable pages, each a fragment built
 * around the same Lecture and parent LectureFragment and titled from string resources; setData is
 * the only way pages are filled and can be called again to replace them.
 */
package at.selvarex.tuwien.adapter.page;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.Tabs;
import at.selvarex.tuwien.fragment.LectureFragment;
import at.selvarex.tuwien.fragment.TissLectureDescriptionFragment;
import at.selvarex.tuwien.fragment.TissLectureDocumentsFragment;
import at.selvarex.tuwien.fragment.TissLectureExamsFragment;
import at.selvarex.tuwien.fragment.TissLectureGroupsFragment;
import at.selvarex.tuwien.fragment.TissLectureNewsFragment;
import at.selvarex.tuwien.fragment.TissLectureSignInFragment;

public class TissLecturePageAdapter extends BasePageAdapter {
    private Context context;
    private Lecture lecture;
    /**
     * Handed to every page fragment created in setData, together with lecture.
     */
    private final LectureFragment lectureFragment;

    /**
     * The context is kept only to resolve tab titles when setData runs.
     */
    public TissLecturePageAdapter(FragmentManager fm, Context context, Lecture lecture, LectureFragment lectureFragment) {
        super(fm);
        this.context = context;
        this.lecture = lecture;
        this.lectureFragment = lectureFragment;
    }

    /**
     * Rebuilds the pages from scratch in the order of tabs.tabs. When tabs is null the pages are
     * cleared and the pager is told so.
     */
    public void setData(Tabs tabs) {
        removeAllPages();
        if (tabs == null) {
            notifyDataSetChanged();
            return;
        }
        Resources resources = context.getResources();

        // Page order follows the id order: tabs {5, 1} gives Exams at position 0 and Description
        // at 1. Ids outside 1 to 6 add no page, and a repeated id adds a second page of the same
        // kind.
        for (int id : tabs.tabs) {
            switch (id) {
                case 1:
                    addPage(new TissLectureDescriptionFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_descrition));
                    break;
                case 2:
                    addPage(new TissLectureNewsFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_news));
                    break;
                case 3:
                    addPage(new TissLectureSignInFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_signed_in));
                    break;
                case 4:
                    addPage(new TissLectureGroupsFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_groups));
                    break;
                case 5:
                    addPage(new TissLectureExamsFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_exams));
                    break;
                case 6:
                    addPage(new TissLectureDocumentsFragment(lecture, lectureFragment), resources.getString(R.string.lecture_tab_tiss_documents));
                    break;
            }
        }
        // Called once after all pages are added, so the pager sees the finished list rather than
        // each step.
        notifyDataSetChanged();
    }
}
