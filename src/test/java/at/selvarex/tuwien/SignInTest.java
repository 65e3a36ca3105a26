package at.selvarex.tuwien;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.page.TissLecturePageAdapter;
import at.selvarex.tuwien.fragment.SettingsFragment;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10, J11, J12: sign in and sign out on the registration, groups and exams tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SignInTest {

    /** Opens the favorites, taps the lecture and picks the tab; returns the tab's view once it has loaded. */
    static View openTab(MainActivity activity, String lecture, int tab) {
        MenuTest.clickTile(activity, 0);
        AppDriver.until(() -> AppDriver.screenText(activity).contains(lecture) && settled(activity), 20000);
        tap(AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, lecture));
        ViewPager pager = activity.findViewById(R.id.lecture_pager_tiss);
        AppDriver.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1, 20000);
        TabLayout tabs = activity.findViewById(R.id.lecture_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) if (activity.getString(tab).contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        AppDriver.idle(100);
        View view = ((TissLecturePageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        AppDriver.until(() -> text(view).length() > 0 && settled(activity), 20000);
        return view;
    }

    /** Taps the view or the nearest clickable parent, as a finger on it would. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppDriver.idle(100);
    }

    private static long freeSince, lastCheck;

    /**
     * No request in flight or about to start: no refresh spinner turns, and the web view has been free for half a
     * second, so no request waits for it (not even one a previous test left). Taps start actions on the main thread,
     * which waits there while the web view is busy.
     */
    static boolean settled(MainActivity activity) {
        long now = System.currentTimeMillis();
        if (now - lastCheck > 100 || (boolean) ReflectionHelpers.getStaticField(WebViewHttpHelper.class, "busy")) freeSince = now;
        lastCheck = now;
        return now - freeSince >= 500 && all(activity.getWindow().getDecorView(), View.class).stream()
                .noneMatch(v -> v instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) v).isRefreshing());
    }

    static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (!view.isShown()) return found;
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    static String text(View view) {
        StringBuilder b = new StringBuilder();
        for (TextView t : all(view, TextView.class)) b.append(t.getText()).append('\n');
        return b.toString();
    }

    /** Waits until the view shows all the given texts and nothing loads any more. */
    static void shows(MainActivity activity, View view, String... texts) {
        AppDriver.until(() -> {
            String shown = text(view);
            for (String t : texts) if (!shown.contains(t)) return false;
            return settled(activity);
        }, 20000);
    }

    /** Presses the n-th shown button with the id and answers yes in the confirm dialog. */
    static void press(MainActivity activity, View view, int button, int n) {
        AppDriver.until(() -> settled(activity) && all(view, View.class).stream().filter(v -> v.getId() == button).count() > n, 20000);
        all(view, View.class).stream().filter(v -> v.getId() == button).skip(n).findFirst().get().performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /**
     * J10, on a TISS answering in English (the app restarted as after a language change asks it with ?locale=en),
     * so the sign-in's confirm step is found by the English label Register; the favorites are marked for reload.
     */
    @Test
    public void registrationSignInAndSignOut() {
        AppDriver.startSignedIn(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra(SettingsFragment.EXTRA_KEY_LANG_CHANGED, true)).setup().get();
        AppDriver.until(() -> activity.findViewById(R.id.grid_view) != null, 20000);
        View tab = openTab(activity, "Analysis für Informatik", R.string.lecture_tab_tiss_signed_in);
        shows(activity, tab, "310/∞", activity.getString(R.string.tiss_lecture_exam_sign_in_available));
        TissFavoritesFragment.shouldUpdateContent = false;
        press(activity, tab, R.id.signInButton, 0);
        shows(activity, tab, "311/∞", activity.getString(R.string.tiss_lecture_exam_sign_in_signed_in));
        assertTrue(TissFavoritesFragment.shouldUpdateContent);
        press(activity, tab, R.id.signOutButton, 0);
        shows(activity, tab, "310/∞", activity.getString(R.string.tiss_lecture_exam_sign_in_available));
    }

    /** J11: out of group 1, then onto the waiting list of the full group 2; the favorites show it when next shown. */
    @Test
    public void groupSignOutAndSignInToWaitingList() {
        MainActivity activity = AppDriver.startSignedIn(false);
        View tab = openTab(activity, "Einführung in die Programmierung 2", R.string.lecture_tab_tiss_groups);
        press(activity, tab, R.id.signOutButton, 0);
        shows(activity, tab, "19/24");
        press(activity, tab, R.id.signInButton, 1);
        shows(activity, tab, activity.getString(R.string.tiss_lecture_exam_sign_in_on_waiting_list, 4), "Waiting list: 4");
        activity.onBackPressed();
        AppDriver.until(() -> symbols(activity, "Einführung in die Programmierung 2").equals(List.of(R.drawable.tiss_check, R.drawable.tiss_hourglass))
                && settled(activity), 20000);
    }

    /** The symbols of a lecture's info rows in the favorites. */
    static List<Integer> symbols(MainActivity activity, String lecture) {
        List<Integer> ids = new ArrayList<>();
        TextView title = AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, lecture);
        if (title != null)
            for (ImageView i : all(((View) title.getParent()).findViewById(R.id.layout_lecture_infos), ImageView.class))
                ids.add(shadowOf(i.getDrawable()).getCreatedFromResId());
        return ids;
    }

    /** J12: onto the waiting list of the full exam, then off it again. */
    @Test
    public void examSignInToWaitingListAndSignOut() {
        MainActivity activity = AppDriver.startSignedIn(false);
        View tab = openTab(activity, "Einführung in die Programmierung 2", R.string.lecture_tab_tiss_exams);
        press(activity, tab, R.id.signInButton, 1);
        shows(activity, tab, activity.getString(R.string.tiss_lecture_exam_sign_in_on_waiting_list, 2), "Waiting list: 2");
        press(activity, tab, R.id.signOutButton, 0);
        shows(activity, tab, "Waiting list: 1");
        assertEquals(2, all(tab, View.class).stream().filter(v -> v.getId() == R.id.signInButton).count());
    }
}
