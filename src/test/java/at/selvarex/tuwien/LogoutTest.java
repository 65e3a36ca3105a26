/*
 * Runs a full logout from a session that has cached favorites and checks each thing it must undo:
 * cached files, the cookies of both sites and the three stored preference keys. It then replays
 * the ZID cookie captured before logout to check that the server no longer accepts that session.
 */
package at.selvarex.tuwien;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import at.selvarex.tuwien.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /** J19: after the confirm dialog the ZID session ends, files, cookies and stored credentials are cleared, and the login screen shows. */
    @Test
    public void logoutEndsSessionAndClearsEverything() throws Exception {
        // Starts from cached favorites so that there is something on disk for logout to delete.
        MainActivity activity = OfflineTest.cacheFavorites();
        activity.onBackPressed();
        AppDriver.until(() -> activity.findViewById(R.id.grid_view) != null, 5000);
        // Captured before logout so the old session can be replayed against the server afterwards.
        String zidCookie = CookieManager.getInstance().getCookie("https://iu.zid.tuwien.ac.at/");

        // Position 6 is the logout tile in the menu's tile order; tapping it only opens the
        // confirm dialog, whose positive button is pressed next.
        MenuTest.clickTile(activity, 6);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.until(() -> activity.findViewById(R.id.btn_login_submit) != null, 20000);

        assertFalse(OfflineTest.cached(activity));
        assertNull(CookieManager.getInstance().getCookie("https://tiss.tuwien.ac.at/"));
        assertNull(CookieManager.getInstance().getCookie("https://iu.zid.tuwien.ac.at/"));
        // Reads the keys by their literal preference names straight from the preferences file, not
        // through the helper.
        for (String key : new String[]{"zidToken", "zidUsername", "zidPassword"}) assertNull(key, AppDriver.prefs().getString(key, null));

        HttpURLConnection auth = (HttpURLConnection) new URL("https://iu.zid.tuwien.ac.at/AuthServ.authenticate?app=76").openConnection();
        // With redirects turned off the response code is that of the first reply, so a redirect
        // shows up as a 3xx status instead of being followed.
        auth.setInstanceFollowRedirects(false);
        auth.setRequestProperty("Cookie", zidCookie);
        assertEquals("the old ZID session no longer opens TISS", 200, auth.getResponseCode());
    }
}
