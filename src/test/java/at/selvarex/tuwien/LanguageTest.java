/*
 * Follows a language change end to end: switch the setting in English, catch the restart intent,
 * build a fresh MainActivity from it, then check German texts both in the app and on a TISS page
 * reached from a lecture.
 */
package at.selvarex.tuwien;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.SettingsFragment;
import stubs.server.TissServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** Taps the first shown view with this text, or the nearest of its parents that takes taps. */
    static void tap(View root, String text) {
        SignInTest.tap(AppDriver.findText(root, TextView.class, text));
    }

    /** J18: choosing German restarts the app in German; TISS is switched too, so its pages come in German. */
    @Test
    public void choosingGermanRestartsAppAndTissInGerman() {
        MainActivity english = AppDriver.startSignedIn(false);
        // the user's TISS session is in English
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(TissServer.class, "state"), "lang", "en");
        assertTrue(AppDriver.screenText(english).contains("Favorites"));

        SettingsFragment settings = SettingsTest.openSettings();
        Preference language = settings.findPreference(SettingsFragment.KEY_PREFERENCE_LANGUAGE);
        language.performClick();
        AppDriver.idle(200);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 0, 0); // "Deutsch"
        Intent[] restart = new Intent[1];
        // The restart is caught as the next activity the application started; the array carries it
        // out of the lambda.
        AppDriver.until(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);

        // The restarted activity is built from that intent and taken through Robolectric's setup
        // lifecycle.
        MainActivity german = Robolectric.buildActivity(MainActivity.class, restart[0]).setup().get();
        AppDriver.until(() -> AppDriver.screenText(german).contains("Favoriten"), 20000);
        assertTrue(AppDriver.screenText(german).contains("Einstellungen"));

        MenuTest.clickTile(german, 0);
        AppDriver.until(() -> AppDriver.findText(german.getWindow().getDecorView(), TextView.class, OfflineTest.LECTURE) != null, 20000);
        tap(german.getWindow().getDecorView(), OfflineTest.LECTURE);
        // Tapping the room name on the lecture's page opens a room dialog.
        AppDriver.until(() -> AppDriver.findText(german.getWindow().getDecorView(), TextView.class, "FH Hörsaal 1") != null, 20000);
        tap(german.getWindow().getDecorView(), "FH Hörsaal 1");
        // The room dialog must show the German label, which shows TISS pages now come in German.
        AppDriver.until(() -> SessionTest.dialogShown("Raumnummer: DA02G22"), 20000);
    }
}
