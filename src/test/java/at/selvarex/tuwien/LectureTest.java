package at.selvarex.tuwien;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.LectureFragment;
import at.selvarex.tuwien.fragment.MenuFragment;
import at.selvarex.tuwien.fragment.SwipeRefreshFragment;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: the lecture screen, opened from the favorites, from an info row and by lecture number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LectureTest {

    /** Signs in, opens the favorites from the menu and waits for the lecture titled so. */
    static MainActivity favorites(String title) {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 0);
        waitFor(activity, title);
        return activity;
    }

    /** Taps the lecture in the favorites and waits for its tabs. */
    static MainActivity openLecture(String title) {
        MainActivity activity = favorites(title);
        tap(text(activity.getWindow().getDecorView(), title));
        waitForTabs(activity);
        return activity;
    }

    static void waitForTabs(MainActivity activity) {
        AppDriver.until(() -> activity.<TabLayout>findViewById(R.id.lecture_tabs) != null
                && activity.<TabLayout>findViewById(R.id.lecture_tabs).getTabCount() > 0, 20000);
        AppDriver.idle(200);
    }

    static void waitFor(MainActivity activity, String text) {
        AppDriver.until(() -> AppDriver.screenText(activity).contains(text), 20000);
    }

    /** A shown text view with exactly this text. */
    static TextView text(View root, String text) {
        TextView view = AppDriver.findText(root, TextView.class, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        return view;
    }

    /** Taps the view, or the nearest clickable view around it, as a finger would. */
    static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        AppDriver.idle(100);
    }

    /** Taps the tab of this name and waits until its page is the current one. */
    static View openTab(MainActivity activity, String name) {
        tap(text(activity.findViewById(R.id.lecture_tabs), name));
        ViewPager pager = activity.findViewById(R.id.lecture_pager_tiss);
        AppDriver.until(() -> name.equals(pager.getAdapter().getPageTitle(pager.getCurrentItem())) && page(activity) != null, 20000);
        return page(activity);
    }

    /** The tab page the pager shows (its primary fragment). */
    static SwipeRefreshFragment shownTab(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof SwipeRefreshFragment && f.isResumed() && f.getUserVisibleHint()) return (SwipeRefreshFragment) f;
        return null;
    }

    /** The view of the tab page shown. */
    static View page(MainActivity activity) {
        SwipeRefreshFragment tab = shownTab(activity);
        return tab == null ? null : tab.getView();
    }

    static List<String> tabs(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.lecture_tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    static String title(MainActivity activity) {
        return String.valueOf(activity.<Toolbar>findViewById(R.id.toolbar).getTitle());
    }

    /** The list of the popup window shown last (a popup menu's items). */
    static ListView popupList() {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Tapped in the favorites: the lecture's title, the six tabs it has in 2026W and that semester on the
     * action; the semester action lists both semesters, and choosing 2026S reloads the two tabs that
     * semester has; "open in browser" views the lecture's page of the chosen semester.
     */
    @Test
    public void lectureShowsItsTabsAndSwitchesSemester() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        assertEquals("Einführung in die Programmierung 2", title(activity));
        assertEquals(List.of("Description", "News", "Registration", "Groups", "Exams", "Documents"), tabs(activity));
        waitFor(activity, "Nach positiver Absolvierung");

        tap(text(activity.findViewById(R.id.toolbar), "2026W"));
        ListView semesters = popupList();
        assertEquals(2, semesters.getAdapter().getCount());
        assertEquals("2026W", semesters.getAdapter().getItem(0).toString());
        assertEquals("2026S", semesters.getAdapter().getItem(1).toString());
        semesters.performItemClick(semesters.getChildAt(1), 1, 1);
        AppDriver.until(() -> tabs(activity).equals(List.of("Description", "Registration")), 20000);
        waitFor(activity, "Vertiefung der objektorientierten Programmierung (Sommersemester).");
        text(activity.findViewById(R.id.toolbar), "2026S");
        AppDriver.until(() -> AppDriver.findText(openTab(activity, "Registration"), TextView.class, "140/200") != null, 20000);
        assertTrue(TissFavoritesFragment.shouldUpdateContent);

        activity.<Toolbar>findViewById(R.id.toolbar).getMenu().performIdentifierAction(R.id.action_external, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://tiss.tuwien.ac.at/course/educationDetails.xhtml?courseNr=185A92&semester=2026S", view.getDataString());
    }

    /** Tapping a lecture's info row opens the lecture with that row's tab selected. */
    @Test
    public void infoRowOpensItsTab() {
        MainActivity activity = favorites("Introduction to Security");
        View lecture = (View) text(activity.getWindow().getDecorView(), "Introduction to Security").getParent();
        while (AppDriver.findText(lecture, TextView.class, "Group") == null) lecture = (View) lecture.getParent();
        tap(text(lecture, "Group"));
        waitForTabs(activity);
        assertEquals("Introduction to Security", title(activity));
        assertEquals(List.of("Description", "Registration", "Groups"), tabs(activity));
        ViewPager pager = activity.findViewById(R.id.lecture_pager_tiss);
        assertEquals(2, pager.getCurrentItem());
        AppDriver.until(() -> page(activity) != null && AppDriver.findText(page(activity), TextView.class, "Mentors: Eva Novak") != null, 20000);
    }

    /**
     * By lecture number, as the calendar opens it: the lecture found in the favorites; a number not among
     * them leaves the screen again.
     */
    @Test
    public void lectureNumberOpensTheFavorite() {
        MainActivity activity = AppDriver.startSignedIn(false);
        activity.goToLecture("104634");
        waitForTabs(activity);
        assertEquals("Analysis für Informatik", title(activity));
        assertEquals(List.of("Description", "News", "Registration", "Exams"), tabs(activity));

        activity.onBackPressed();
        AppDriver.until(() -> MenuTest.shown(activity) instanceof MenuFragment, 20000);
        activity.goToLecture("999999");
        AppDriver.until(() -> MenuTest.shown(activity) instanceof LectureFragment, 20000);
        AppDriver.until(() -> MenuTest.shown(activity) instanceof MenuFragment, 20000);
    }
}
