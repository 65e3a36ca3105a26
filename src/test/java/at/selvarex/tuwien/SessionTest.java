package at.selvarex.tuwien;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import at.selvarex.tuwien.activity.MainActivity;
import stubs.server.TissServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    static boolean dialogShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.findText(dialog.getWindow().getDecorView(), TextView.class, text) != null) return true;
        }
        return false;
    }

    /** J21: when TISS and ZID sessions have ended, a screen logs in again with the stored credentials and shows its data. */
    @Test
    public void expiredSessionLogsInAgainWithStoredCredentials() {
        MainActivity activity = AppDriver.startSignedIn(true);
        TissServer.reset();
        MenuTest.clickTile(activity, 1);
        AppDriver.until(() -> AppDriver.screenText(activity).contains("(VU) Web Engineering"), 20000);
    }

    /** J21: without stored credentials the new login fails: error dialog, then the login screen. */
    @Test
    public void expiredSessionWithoutCredentialsShowsErrorAndLogsOut() {
        MainActivity activity = AppDriver.startSignedIn(false);
        TissServer.reset();
        MenuTest.clickTile(activity, 1);
        AppDriver.until(() -> activity.findViewById(R.id.btn_login_submit) != null, 20000);
        assertTrue(dialogShown(activity.getString(R.string.login_dialog_relogin_error_title)));
        assertNull(AppDriver.prefs().getString("zidToken", null));
    }
}
