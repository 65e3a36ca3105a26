/*
 * Tests that cached offline files are deleted from the settings. Each test first caches the
 * favorites with OfflineTest.cacheFavorites, which leaves a "favorites" file, then opens the
 * settings with SettingsTest.openSettings, clicks a preference and polls OfflineTest.cached for up
 * to 10 s until the file is gone.
 */
package at.selvarex.tuwien;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.SettingsFragment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataTest {

    /** J18: turning "save data offline" off deletes the cached files. */
    @Test
    public void turningSaveDataOffDeletesCachedFiles() {
        MainActivity activity = OfflineTest.cacheFavorites();
        // cacheFavorites turned save data on, so this click turns it off.
        SettingsTest.openSettings().findPreference(SettingsFragment.KEY_PREFERENCE_SAVE_DATA).performClick();
        AppDriver.until(() -> !OfflineTest.cached(activity), 10000);
    }

    /** J18: "remove temporary files" asks first, then deletes the cached files. */
    @Test
    public void removeTemporaryFilesAsksThenDeletesCachedFiles() {
        MainActivity activity = OfflineTest.cacheFavorites();
        SettingsTest.openSettings().findPreference(SettingsFragment.KEY_PREFERENCE_REMOVE_TEMPORARY_FILES).performClick();
        // After 100 ms the file must still exist, showing the deletion waits for the dialog's
        // positive button.
        AppDriver.idle(100);
        assertTrue(OfflineTest.cached(activity));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> !OfflineTest.cached(activity), 10000);
    }
}
