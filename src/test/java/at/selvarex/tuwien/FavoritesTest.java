/*
 * Checks how favorites are rendered and how a collapsed category survives a reload. Text checks
 * use AppDriver.screenText, and the expected substrings join field texts with newlines in screen
 * order. infos turns a lecture's info rows into one string of row titles and their symbols, naming
 * image symbols by drawable resource entry name. Pull to refresh is started by calling the
 * SwipeRefreshLayout's listener directly, and the reload counts as done when the adapter holds a
 * different Favorites object and the spinner has stopped.
 */
package at.selvarex.tuwien;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.CategoriesAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * J4: category cards with title and ECTS sum, lectures with number, type, semester, hours, ECTS
     * and their info rows; tapping a header collapses the card, which stays collapsed when pull to
     * refresh reloads the list, and a second tap expands it.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void favoritesShowCardsCollapseAndRefresh() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 0);
        AppDriver.until(() -> AppDriver.screenText(activity).contains("Introduction to Security"), 20000);
        String screen = AppDriver.screenText(activity);
        // A category's ECTS sum appears before its title, then each lecture's title, its number
        // with type and semester, and its hours with ECTS.
        assertTrue(screen, screen.contains("20.0 ECTS\nPflichtfächer\nEinführung in die Programmierung 2\n185.A92 VU, 2026W\n4.0 h, 6.0 ECTS\n"));
        assertTrue(screen, screen.contains("9.0 ECTS\nWahlfächer\nWeb Engineering\n188.952 VU, 2026S\n4.0 h, 6.0 ECTS\n"));
        assertTrue(screen, screen.contains("Algorithmen und Datenstrukturen\n186.866 VU, 2026W\n5.0 h, 8.0 ECTS\n"));
        assertEquals("Registration tiss_check | Group tiss_check | Exam 2", infos(activity, "Einführung in die Programmierung 2"));
        // Symbols may be text, such as ∞ or a count, instead of a drawable.
        assertEquals("Registration ∞ | Exam tiss_check", infos(activity, "Analysis für Informatik"));
        assertEquals("Registration tiss_hourglass", infos(activity, "Algorithmen und Datenstrukturen"));
        assertEquals("Registration tiss_check | Passed tiss_compelted", infos(activity, "Web Engineering"));
        assertEquals("Registration 25 | Group tiss_arrow", infos(activity, "Introduction to Security"));

        header(activity, "Pflichtfächer").performClick();
        // The main looper is advanced 500 ms so delayed work from the click runs before the text
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppDriver.screenText(activity).contains("Analysis für Informatik"));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        CategoriesAdapter adapter = (CategoriesAdapter) activity.<RecyclerView>findViewById(R.id.cardList).getAdapter();
        Favorites before = adapter.getData();
        // The listener is read by reflection from the private field mListener and called as a
        // swipe would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // A reload counts as done when the adapter holds a new Favorites object and the refresh
        // spinner has stopped.
        AppDriver.until(() -> adapter.getData() != before && !refresh.isRefreshing(), 20000);
        screen = AppDriver.screenText(activity);
        assertTrue(screen, screen.contains("Pflichtfächer") && screen.contains("Web Engineering"));
        // The collapsed state survives the reload: the category title is back but its lecture
        // stays hidden.
        assertFalse(screen, screen.contains("Analysis für Informatik"));

        header(activity, "Pflichtfächer").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(AppDriver.screenText(activity).contains("Analysis für Informatik"));
    }

    private static View header(MainActivity activity, String category) {
        // The header is the parent of the category title's text view.
        return (View) AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, category).getParent();
    }

    /** The info rows of a lecture: title, then its symbols (drawable names or texts), rows joined by " | ". */
    private static String infos(MainActivity activity, String lecture) {
        // The row is the parent of the lecture title; its layout_lecture_infos children each hold
        // an info_title and an info_images group.
        View row = (View) AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, lecture).getParent();
        ViewGroup infos = row.findViewById(R.id.layout_lecture_infos);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < infos.getChildCount(); i++) {
            out.append(i > 0 ? " | " : "").append(infos.getChildAt(i).<TextView>findViewById(R.id.info_title).getText());
            ViewGroup symbols = infos.getChildAt(i).findViewById(R.id.info_images);
            for (int j = 0; j < symbols.getChildCount(); j++) {
                View symbol = symbols.getChildAt(j);
                // ImageView symbols are named by their drawable's resource entry name, taken from
                // the Robolectric shadow's createdFromResId; other symbols add their text.
                out.append(' ').append(symbol instanceof ImageView
                        ? activity.getResources().getResourceEntryName(shadowOf(((ImageView) symbol).getDrawable()).getCreatedFromResId())
                        : ((TextView) symbol).getText());
            }
        }
        return out.toString();
    }
}
