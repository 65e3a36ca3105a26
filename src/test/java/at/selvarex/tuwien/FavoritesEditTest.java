/*
 * Exercises editing the TISS favorites: helpers read the list back as one line of category titles
 * and lecture numbers, open a lecture's long-press menu, pick its items and answer the dialogs
 * that follow. In the first test each edit is followed by shows, which waits until the rendered
 * list equals the expected line, so every step checks the reloaded state. The second test feeds
 * CategoriesAdapter data directly and cuts the network mid-request to test the semester switch.
 */
package at.selvarex.tuwien;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.CategoriesAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: each favorites action changes the favorites on TISS, then the list reloads showing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FavoritesEditTest {

    /** The favorites as shown: each category's title and its lectures' numbers. */
    static String favorites(MainActivity activity) {
        StringBuilder b = new StringBuilder();
        for (View v : SignInTest.all(activity.findViewById(R.id.cardList), View.class)) {
            // Views are visited in the order SignInTest.all yields them; a Toolbar starts a
            // category, with " | " before all but the first, e.g. "Pflichtfächer: 185.A92
            // 104.634".
            if (v instanceof Toolbar) b.append(b.length() > 0 ? " | " : "").append(((Toolbar) v).getTitle()).append(':');
            // Only the first word of an info row is kept: "185.A92 VU, 2026W" becomes "185.A92".
            if (v.getId() == R.id.layout_lecture_info) b.append(' ').append(((TextView) v).getText().toString().split(" ")[0]);
        }
        return b.toString();
    }

    static void shows(MainActivity activity, String expected) {
        AppDriver.until(() -> favorites(activity).equals(expected) && SignInTest.settled(activity), 20000);
    }

    /** Long-presses the lecture, whose release opens no lecture; returns the list of the IconizedMenu then shown. */
    static ListView longPress(MainActivity activity, String lecture) {
        View row = AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, lecture);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The main looper is advanced a full second between down and up, so the press lasts past
        // the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(100);
        assertTrue(MenuTest.shown(activity) instanceof TissFavoritesFragment);
        // The menu is the latest PopupWindow the application's shadow recorded; its content view
        // is the item list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /** Which of move up, move down, move to category and remove can be tapped. */
    static List<Boolean> enabled(ListView menu) {
        List<Boolean> enabled = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) enabled.add(menu.getAdapter().isEnabled(i));
        return enabled;
    }

    static void pick(ListView menu, int item) {
        menu.performItemClick(menu.getChildAt(item), item, menu.getItemIdAtPosition(item));
        AppDriver.idle(100);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static Toolbar category(MainActivity activity, String title) {
        // A category's Toolbar is the parent of its title text view.
        return (Toolbar) AppDriver.findText(activity.findViewById(R.id.cardList), TextView.class, title).getParent();
    }

    /** Also: the new title with quotes and a backslash reaches TISS unchanged (Action's escaping). */
    @Test
    public void favoritesActionsChangeTissAndReloadTheList() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 0);
        shows(activity, "Pflichtfächer: 185.A92 104.634 186.866 | Wahlfächer: 188.952 194.023");

        ListView menu = longPress(activity, "Einführung in die Programmierung 2");
        // 185.A92 is first in its category, so only move up is disabled.
        assertEquals(List.of(false, true, true, true), enabled(menu));
        // Move down swaps it with 104.634.
        pick(menu, 1);
        shows(activity, "Pflichtfächer: 104.634 185.A92 186.866 | Wahlfächer: 188.952 194.023");

        menu = longPress(activity, "Algorithmen und Datenstrukturen");
        assertEquals(List.of(true, false, true, false), enabled(menu)); // last, and TISS offers no remove link
        // Move up swaps 186.866 with 185.A92.
        pick(menu, 0);
        shows(activity, "Pflichtfächer: 104.634 186.866 185.A92 | Wahlfächer: 188.952 194.023");

        // Item 2 is move to category; spinner position 1 selects the second category, and the
        // moved lecture ends up last there.
        pick(longPress(activity, "Analysis für Informatik"), 2);
        AlertDialog move = dialog();
        ((AppCompatSpinner) move.findViewById(R.id.spinner)).setSelection(1);
        move.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shows(activity, "Pflichtfächer: 186.866 185.A92 | Wahlfächer: 188.952 194.023 104.634");

        // Item 3 removes Web Engineering once the confirm dialog is accepted, so 188.952 drops
        // out.
        pick(longPress(activity, "Web Engineering"), 3);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shows(activity, "Pflichtfächer: 186.866 185.A92 | Wahlfächer: 194.023 104.634");

        category(activity, "Pflichtfächer").getMenu().performIdentifierAction(R.id.action_edit, 0);
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("Kern'fächer \\ \"neu\"");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shows(activity, "Kern'fächer \\ \"neu\": 186.866 185.A92 | Wahlfächer: 194.023 104.634");

        // The switch is looked up on the renamed card, so the new title must already be shown.
        Switch semester = category(activity, "Kern'fächer \\ \"neu\"").findViewById(R.id.switchSemester);
        assertTrue(semester.isChecked());
        semester.performClick();
        // A successful switch reloads with 185.A92 shown for the other semester and the switch
        // unchecked.
        AppDriver.until(() -> AppDriver.screenText(activity).contains("185.A92 VU, 2026S") && !semester.isChecked()
                && SignInTest.settled(activity), 20000);
    }

    /**
     * Rules of the semester switch: a card that showed a category without one shows it again when
     * reused for a category with one; a switch that fails (the connection is lost while it runs) is
     * set back, sending no second switch.
     */
    @Test
    public void semesterSwitchShowsOnReusedCardsAndIsSetBackOnceOnFailure() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 0);
        shows(activity, "Pflichtfächer: 185.A92 104.634 186.866 | Wahlfächer: 188.952 194.023");
        CategoriesAdapter adapter = (CategoriesAdapter) activity.<RecyclerView>findViewById(R.id.cardList).getAdapter();
        Favorites favorites = adapter.getData(); // a reload where Wahlfächer has no switch, then one in the other order
        // Clearing semesterChangeId on the second category makes its card render without a switch.
        favorites.categories.get(1).semesterChangeId = null;
        adapter.setData(favorites);
        AppDriver.idle(100);
        // Reversing the same list moves Pflichtfächer onto the card that just showed Wahlfächer
        // without a switch, which must show it again.
        Collections.reverse(favorites.categories);
        adapter.setData(favorites);
        AppDriver.idle(100);
        Switch semester = category(activity, "Pflichtfächer").findViewById(R.id.switchSemester);
        assertTrue(semester != null && semester.isShown() && semester.isChecked());

        // Counting progress dialogs before the click lets one new dialog stand for one switch
        // request.
        long switches = progressDialogs();
        semester.performClick();
        // The active network is removed right after the click, so the running switch fails.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppDriver.idle(2000);
        assertTrue(semester.isChecked());
        // Exactly one more progress dialog means setting the switch back did not send a second
        // request.
        assertEquals(switches + 1, progressDialogs());
    }

    private static long progressDialogs() {
        // Counts every ProgressDialog that ShadowDialog has recorded as shown so far.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count();
    }
}
