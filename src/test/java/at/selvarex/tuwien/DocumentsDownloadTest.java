/*
 * Checks that tapping a file on a lecture's documents tab shows the not-supported snackbar and
 * that the activity then started is a view intent for that file's TISS address.
 */
package at.selvarex.tuwien;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import at.selvarex.tuwien.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DocumentsDownloadTest {

    /** J13: a tap shows the snackbar, runs the file's script, and the download it starts goes out as ACTION_VIEW. */
    @Test
    public void tappingAFileHandsItsDownloadToAnotherApp() {
        MainActivity activity = AppDriver.startSignedIn(false);
        View tab = SignInTest.openTab(activity, "Einführung in die Programmierung 2", R.string.lecture_tab_tiss_documents);
        SignInTest.tap(AppDriver.findText(tab, TextView.class, "Folien Kapitel 1"));
        assertTrue(AppDriver.screenText(activity).contains(activity.getString(R.string.download_not_supported_yet)));
        Intent[] started = new Intent[1];
        // started[0] keeps the first intent found, so later polls only wait for
        // SignInTest.settled; the one-element array lets the lambda assign it.
        AppDriver.until(() -> (started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null)
                && SignInTest.settled(activity), 20000);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The data string must match exactly, including file index 0 for the first document.
        assertEquals("https://tiss.tuwien.ac.at/education/course/documents.xhtml?courseNr=185A92&semester=2026W&file=0", started[0].getDataString());
    }
}
