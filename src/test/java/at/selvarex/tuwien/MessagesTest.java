/*
 * Opens the messages screen from its menu tile and compares the full screen text with the expected
 * sequence of lecture number and title, date, text and tags for each message, in the order shown.
 */
package at.selvarex.tuwien;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import at.selvarex.tuwien.activity.MainActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** J15: each message shows its title, text, date and #tags. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void messagesShowTitleTextDateAndTags() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 2);
        // Waits until the third message's heading follows the second message's tags, which means
        // the list has loaded that far.
        AppDriver.until(() -> AppDriver.screenText(activity).contains("#Anmeldung\n186.866"), 20000);
        String screen = AppDriver.screenText(activity);
        // A single contains check on the newline-joined text also fixes the order of the three
        // messages and of the fields within each one.
        assertTrue(screen, screen.contains("Messages\n185.A92 VU Übungsblatt 3 bewertet\n14.12.2026, 16:45\n"
                + "Die Bewertung von Übungsblatt 3 ist in TUWEL einsehbar.\n#Übung\n"
                + "104.634 VO Prüfungsanmeldung geöffnet\n10.12.2026, 09:00\nDie Anmeldung zur Prüfung am 29.01.2027 ist ab sofort möglich.\n"
                + "#Prüfung #Anmeldung\n186.866 VU Warteliste\n01.12.2026, 11:20\nSie stehen auf Position 2 der Warteliste.\n#Anmeldung"));
    }
}
