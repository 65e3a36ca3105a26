/*
 * Runs the login flow against the accounts that AppDriver provides and checks what reaches the
 * stored preferences: a successful stay-logged-in login leaves a token and encrypted credentials,
 * and a failed one leaves no token.
 */
package at.selvarex.tuwien;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.SharedPreferencesHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** J2: the right account opens the menu; staying logged in stores the token and the credentials encrypted. */
    @Test
    public void rightAccountOpensMenuAndStoresCredentialsEncrypted() {
        // The test expects the token and credentials to be stored after this call with the flag
        // set to true.
        MainActivity activity = AppDriver.startSignedIn(true);
        SharedPreferencesHelper stored = new SharedPreferencesHelper(activity);
        assertNotNull(stored.getString(SharedPreferencesHelper.KEY_ZID_TOKEN));
        // getString returns the raw stored value, so a value that differs from the plain password
        // shows it is not kept in clear text.
        assertNotEquals(AppDriver.PASSWORD, stored.getString(SharedPreferencesHelper.KEY_ZID_PASSWORD));
        // getDecryptedString must recover the exact password, so the stored form has to be
        // reversible by the same helper.
        assertEquals(AppDriver.PASSWORD, stored.getDecryptedString(SharedPreferencesHelper.KEY_ZID_PASSWORD));
        assertEquals(AppDriver.USER, stored.getDecryptedString(SharedPreferencesHelper.KEY_ZID_USERNAME));
    }

    /** J2: a wrong password shows the wrong-credentials snackbar and stays on the login screen. */
    @Test
    public void wrongPasswordShowsSnackbarAndStaysOnLogin() {
        MainActivity activity = AppDriver.start();
        AppDriver.logIn(activity, AppDriver.USER, "wrong", false);
        String expected = activity.getString(R.string.login_error_wrong_credentials);
        // The expected text comes from the string resource, so the check follows whichever
        // translation the app loads; the snackbar may appear only after the network reply, hence
        // the wait of up to 20000 ms.
        AppDriver.until(() -> AppDriver.findText(activity.getWindow().getDecorView(), android.widget.TextView.class, expected) != null, 20000);
        // The submit button still being found means the login screen was not replaced.
        assertNotNull(activity.findViewById(R.id.btn_login_submit));
        assertNull(new SharedPreferencesHelper(activity).getString(SharedPreferencesHelper.KEY_ZID_TOKEN));
    }
}
