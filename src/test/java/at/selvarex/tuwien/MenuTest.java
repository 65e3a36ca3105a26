/*
 * Drives the main menu grid: tiles are tapped by adapter position, and the result is read either
 * from the fragment in the container or from the next started activity. Tile positions 0 to 7
 * follow the label order checked below, and other tests reuse clickTile and shown with the same
 * positions.
 */
package at.selvarex.tuwien;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.activity.SettingsActivity;
import at.selvarex.tuwien.fragment.CalendarFragment;
import at.selvarex.tuwien.fragment.PremiumFragment;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import at.selvarex.tuwien.fragment.TissGradesFragment;
import at.selvarex.tuwien.fragment.TissMessagesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Passes no view and uses the position as both position and id; the short idle lets the
     * resulting fragment transaction run before callers inspect the screen.
     */
    static void clickTile(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid_view);
        grid.performItemClick(null, position, position);
        AppDriver.idle(200);
    }

    /**
     * Returns whatever fragment currently occupies the main container, or null if there is none.
     */
    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** J3: once logged in the menu shows eight labelled tiles, and each opens its screen. */
    @Test
    @Config(qualifiers = "h720dp")
    public void menuTilesOpenTheirScreens() {
        // A live session: with only a stored token the screens opened here would log in again, fail and log out (J21).
        MainActivity activity = AppDriver.startSignedIn(false);
        GridView grid = activity.findViewById(R.id.grid_view);
        // A GridView only creates child views for rows that fit on screen, so eight children
        // relies on the tall h720dp qualifier; two columns is the portrait layout.
        assertEquals(8, grid.getChildCount());
        assertEquals(2, grid.getNumColumns());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // The screen text is taken once and used as the assertion message, so a failure shows what
        // was actually on screen.
        String screen = AppDriver.screenText(activity);
        for (int label : new int[]{R.string.menu_main_favorites, R.string.menu_main_grades, R.string.menu_main_messages,
                R.string.menu_main_calendar, R.string.menu_main_premium, R.string.menu_main_settings,
                R.string.menu_main_logout, R.string.menu_main_exit}) {
            assertTrue(screen, screen.contains(activity.getString(label)));
        }
        // The order must match tile positions 0 to 4; pressing back after each one returns to the
        // menu before the next tap.
        Class<?>[] screens = {TissFavoritesFragment.class, TissGradesFragment.class, TissMessagesFragment.class,
                CalendarFragment.class, PremiumFragment.class};
        for (int i = 0; i < screens.length; i++) {
            clickTile(activity, i);
            assertEquals(screens[i], shown(activity).getClass());
            activity.onBackPressed();
            AppDriver.idle(100);
        }
        // Settings opens as its own activity, so it is checked through the next started intent
        // instead of the fragment container.
        clickTile(activity, 5);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        clickTile(activity, 6);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The logout tile only opens a dialog; without confirming it, the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMenuHasFourColumns() {
        // In landscape, the same grid is expected to use four columns.
        GridView grid = AppDriver.startLoggedIn().findViewById(R.id.grid_view);
        assertEquals(4, grid.getNumColumns());
    }

    /** J20: the exit tile leaves the app. */
    @Test
    public void exitTileFinishesTheActivity() {
        MainActivity activity = AppDriver.startLoggedIn();
        // Position 7 is the last tile, exit, which finishes the activity instead of opening a
        // screen.
        clickTile(activity, 7);
        assertTrue(activity.isFinishing());
    }
}
