/*
 * Configures a provider for the calendar token read from the personal schedule page. The token is
 * cached in the file calendarToken, and no automatic refresh follows a cached load.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.calendar.CalendarToken;
import at.selvarex.tuwien.parser.TissCalendarTokenParser;

public abstract class TissCalendarTokenProvider extends ContentProvider {
    public static final String FILE = "calendarToken";

    protected TissCalendarTokenProvider(MainActivity context) {
        super.setContext(context);
        super.setFileName(FILE);
        super.setUpdateSite("https://tiss.tuwien.ac.at/events/personSchedule.xhtml");
        super.setSaveLocally(true);
        super.setUpdateAfterLoadedLocally(false);
        super.setParser(new TissCalendarTokenParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        // A cached token object whose token is null triggers a fetch instead of delivery. Since
        // the automatic refresh is off here, this is the only fetch after such a load. A fetched
        // result is passed on even with a null token.
        if (!updated && ((CalendarToken) content).token == null) {
            update();
        } else {
            onLoad((CalendarToken) content, updated);
        }
    }

    protected abstract void onLoad(CalendarToken content, boolean updated);
}
