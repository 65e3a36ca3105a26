/*
 * Checks the first screen shown when the app starts without a stored token: the login form's logo,
 * fields and checkboxes are shown, the ad view is hidden, and the submit button is enabled only
 * while the policy checkbox is ticked.
 */
package at.selvarex.tuwien;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.selvarex.tuwien.activity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** J1: without a stored token the login screen opens; submit waits for the policy box. */
    @Test
    public void startWithoutTokenShowsLoginWithSubmitEnabledByPolicyBox() {
        MainActivity activity = AppDriver.start();
        ImageView logo = activity.findViewById(R.id.imageViewLogo);
        // A non-null drawable shows that the logo image was actually set, not just that the view
        // exists.
        assertNotNull(logo.getDrawable());
        assertTrue(activity.<TextView>findViewById(R.id.input_login_username).isShown());
        assertTrue(activity.<TextView>findViewById(R.id.input_login_password).isShown());
        assertTrue(activity.<AppCompatCheckBox>findViewById(R.id.input_login_check_stay_loggedin).isShown());
        Button submit = activity.findViewById(R.id.btn_login_submit);
        assertFalse(submit.isEnabled());
        // Hidden here, whereas the menu test expects the ad view shown once logged in.
        assertFalse(activity.findViewById(R.id.adView).isShown());
        // Toggling the box twice checks that the button follows it both ways, not only that one
        // tick enables it.
        activity.<AppCompatCheckBox>findViewById(R.id.input_login_check_policy).performClick();
        assertTrue(submit.isEnabled());
        activity.<AppCompatCheckBox>findViewById(R.id.input_login_check_policy).performClick();
        assertFalse(submit.isEnabled());
    }
}
