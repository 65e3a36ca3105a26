package at.selvarex.tuwien;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the TISS actions rest on, where the job tests can't see them fail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ActionsTest {

    /**
     * A step whose until-check never holds (here: no delete dialog opens for a button TISS doesn't have) holds back
     * the later steps and ends after the 5 s budget with the timeout error and the action error snackbar.
     */
    @Test
    public void untilCheckThatNeverHoldsEndsInTimeout() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 0);
        FavoritesEditTest.shows(activity, "Pflichtfächer: 185.A92 104.634 186.866 | Wahlfächer: 188.952 194.023");
        int[] result = {0}; // 0: running, -1: success, else the error
        long start = System.currentTimeMillis();
        ActionPresets.favoritesDelete(activity, "contentForm:j_id_3n:0:courseTable:999999:del", new Actions.ActionListener() {
            @Override
            public void OnActionSuccess() {
                result[0] = -1;
            }

            @Override
            public void OnActionError(int error) {
                result[0] = error;
            }
        });
        AppDriver.until(() -> result[0] != 0, 20000);
        assertEquals(WebViewHttpHelper.ERROR_TIMEOUT, result[0]);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertTrue(AppDriver.screenText(activity).contains(activity.getString(R.string.action_error)));
    }
}
