package at.selvarex.tuwien;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import stubs.server.TissServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    static final String LECTURE = "Einführung in die Programmierung 2";

    /** Signs in with save data on and opens the favorites until they are cached. */
    static MainActivity cacheFavorites() {
        AppDriver.prefs().edit().putBoolean("preference_save_data", true).commit();
        MainActivity activity = AppDriver.startSignedIn(true);
        MenuTest.clickTile(activity, 0);
        AppDriver.until(() -> cached(activity) && AppDriver.screenText(activity).contains(LECTURE), 20000);
        return activity;
    }

    static boolean cached(MainActivity activity) {
        return Arrays.asList(activity.fileList()).contains("favorites");
    }

    /** The app starts anew (a new process: statics are gone) and opens the favorites. */
    static MainActivity restartIntoFavorites() {
        TissFavoritesFragment.updatedRecentlyFavorites = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.idle(200);
        MenuTest.clickTile(activity, 0);
        return activity;
    }

    static boolean offlineBarShown(MainActivity activity) {
        return activity.findViewById(R.id.offline_notification).isShown();
    }

    /** J22: after a restart the cached favorites show with the offline bar, then the fresh ones without it. */
    @Test
    public void restartedAppShowsCachedFavoritesThenFreshOnes() {
        cacheFavorites();
        MainActivity activity;
        synchronized (TissServer.class) { // the stand-in answers no request while this is held: TISS is slow
            activity = restartIntoFavorites();
            AppDriver.until(() -> offlineBarShown(activity) && AppDriver.screenText(activity).contains(LECTURE), 10000);
        }
        AppDriver.until(() -> !offlineBarShown(activity), 20000);
        assertTrue(AppDriver.screenText(activity).contains(LECTURE));
    }

    /** Rule: with "reload offline data" off the cached favorites stay and no refresh follows. */
    @Test
    public void withoutReloadOfflineDataCachedFavoritesStay() {
        cacheFavorites();
        AppDriver.prefs().edit().putBoolean("preference_reload_offline_data", false).commit();
        MainActivity activity = restartIntoFavorites();
        AppDriver.until(() -> offlineBarShown(activity) && AppDriver.screenText(activity).contains(LECTURE), 20000);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        AppDriver.until(() -> !refresh.isRefreshing(), 5000);
        AppDriver.idle(2000);
        assertTrue(offlineBarShown(activity));
        assertFalse(refresh.isRefreshing());
    }
}
