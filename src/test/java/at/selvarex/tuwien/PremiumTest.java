/*
 * Robolectric tests of the premium screen opened from a signed-in MainActivity. openPremium starts
 * the app through AppDriver.startLoggedIn, calls goToPremium and idles, and both tests then look
 * up the screen's views by id. One test taps the buy button and polls up to 5 s for the
 * billing-error toast, then checks the offer is still shown. The other counts taps on the premium
 * image against the "preference_developer" flag read from AppDriver.prefs(), which defaults to
 * false when unset.
 */
package at.selvarex.tuwien;

import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import at.selvarex.tuwien.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    static MainActivity openPremium() {
        MainActivity activity = AppDriver.startLoggedIn();
        activity.goToPremium();
        // Gives queued main-thread work 200 ms to run so the premium views are in place before the
        // callers look them up.
        AppDriver.idle(200);
        return activity;
    }

    /** J17: an unpaid user is offered the purchase, which ends in the billing error. */
    @Test
    public void unpaidPurchaseEndsInBillingError() {
        MainActivity activity = openPremium();
        Button buy = activity.findViewById(R.id.button_get_premium);
        assertTrue(buy.isShown());
        assertTrue(activity.findViewById(R.id.text_premium).isShown());
        assertFalse(activity.findViewById(R.id.text_you_are_premium).isShown());
        buy.performClick();
        // equals is called on the resource string, so while no toast has been shown the null
        // latest text gives false and the poll keeps waiting instead of throwing.
        AppDriver.until(() -> activity.getString(R.string.billing_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A failed purchase must leave the buy button on screen.
        assertTrue(buy.isShown());
    }

    /** J17: eight quick taps on the premium image unlock developer options, eight more lock them. */
    @Test
    public void eightQuickTapsToggleDeveloperOptions() {
        MainActivity activity = openPremium();
        ImageView image = activity.findViewById(R.id.image_premium);
        // Seven taps stay below the threshold, so the flag must still read false.
        for (int i = 0; i < 7; i++) image.performClick();
        assertFalse(AppDriver.prefs().getBoolean("preference_developer", false));
        // The eighth tap crosses it: the unlock toast is the latest and the flag turns true.
        image.performClick();
        assertEquals(activity.getString(R.string.preference_developer_unlocked), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.prefs().getBoolean("preference_developer", false));
        // Eight further taps turn it off again, shown by the remove toast.
        for (int i = 0; i < 8; i++) image.performClick();
        assertEquals(activity.getString(R.string.preference_developer_remove), ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.prefs().getBoolean("preference_developer", false));
    }
}
