package at.selvarex.tuwien;

import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebViewHttpHelperTest {

    static final String GRADE = "(VU) Web Engineering";

    /** Rule: the value of the zidToken cookie set by AuthServ.portal is stored as the token. */
    @Test
    public void loginStoresTheZidTokenCookieValue() {
        AppDriver.startSignedIn(false);
        String token = AppDriver.prefs().getString("zidToken", null);
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        String cookies = CookieManager.getInstance().getCookie("https://iu.zid.tuwien.ac.at/AuthServ.portal");
        assertTrue(cookies, cookies.contains("zidToken=" + token));
    }

    /** Rule: while the login lock is held other requests wait; a wrong key does not release it, the right one does. */
    @Test
    public void loginLockHoldsBackOtherRequestsUntilReleased() {
        MainActivity activity = AppDriver.startSignedIn(false);
        WebViewHttpHelper.lock(1);
        MenuTest.clickTile(activity, 1);
        AppDriver.idle(1000);
        WebViewHttpHelper.unlock(2);
        AppDriver.idle(1000);
        assertFalse(AppDriver.screenText(activity).contains(GRADE));
        WebViewHttpHelper.unlock(1);
        AppDriver.until(() -> AppDriver.screenText(activity).contains(GRADE), 8000);
    }
}
