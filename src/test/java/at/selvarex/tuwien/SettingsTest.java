/*
 * Robolectric tests of the settings list and of MainActivity's device-security prompt.
 * openSettings builds SettingsActivity, idles and returns the fragment held in settings_container;
 * SettingsDataTest reuses it. The security test writes SECURITY_DEVICE and a zidToken, makes the
 * shadow KeyguardManager report a secure device, then drives the order that matters: the
 * confirm-credential request, a cancelled result, a pause and resume, and the dialog that follows.
 */
package at.selvarex.tuwien;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.activity.SettingsActivity;
import at.selvarex.tuwien.fragment.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingsFragment openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppDriver.idle(100);
        // findFragmentById gives null when nothing is attached to settings_container yet, which
        // the callers would then dereference.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** J18: the settings list every preference; the developer category only once unlocked. */
    @Test
    public void settingsShowPreferencesAndDeveloperCategoryOnlyWhenUnlocked() {
        SettingsFragment fragment = openSettings();
        for (String key : new String[]{SettingsFragment.KEY_PREFERENCE_LANGUAGE, SettingsFragment.KEY_PREFERENCE_SECURITY,
                SettingsFragment.KEY_PREFERENCE_SAVE_DATA, SettingsFragment.KEY_PREFERENCE_REMOVE_TEMPORARY_FILES,
                SettingsFragment.KEY_PREFERENCE_RELOAD_OFFLINE_DATA, SettingsFragment.KEY_PREFERENCE_NOTIFY_OFFLINE_DATA,
                SettingsFragment.KEY_PREFERENCE_SHOW_BROWSER, SettingsFragment.KEY_PREFERENCE_JAVASCRIPT_DELAY}) {
            // The key is the assertion message, so a failure names the missing preference.
            assertNotNull(key, fragment.findPreference(key));
        }
        // The developer flag is still unset here, so the category must be hidden.
        assertFalse(fragment.findPreference(SettingsFragment.KEY_CATEGORY_DEVELOPER).isVisible());
        AppDriver.prefs().edit().putBoolean(SettingsFragment.KEY_PREFERENCE_DEVELOPER, true).commit();
        // Checked on a second settings screen built after the flag is committed; the first
        // fragment is not checked again.
        assertTrue(openSettings().findPreference(SettingsFragment.KEY_CATEGORY_DEVELOPER).isVisible());
    }

    /** J18: with device security the credential screen is asked on resume; declining offers log out or exit. */
    @Test
    public void deviceSecurityAsksCredentialAndDecliningOffersLogoutOrExit() {
        // Both values are committed before the activity is built, so MainActivity reads them from
        // its first start.
        AppDriver.prefs().edit().putString(SettingsFragment.KEY_PREFERENCE_SECURITY, SettingsFragment.SECURITY_DEVICE)
                .putString("zidToken", "token").commit();
        // Makes isDeviceSecure return true, so the app has a device credential to ask for.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppDriver.idle(100);
        // The next activity started for a result must be the confirm-credential screen.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, request.intent.getAction());
        // Feeds RESULT_CANCELED with no data back to the activity, as if the user backed out.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // Pausing and resuming runs the resume path again after the cancelled result; that is
        // where the dialog is expected.
        controller.pause().resume();
        AppDriver.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button offers log out, so the positive one is the exit choice tested next.
        assertEquals(controller.get().getString(R.string.authenticate_dialog_security_cancelled_button_logout),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // Choosing exit must finish the activity.
        assertTrue(controller.get().isFinishing());
    }
}
