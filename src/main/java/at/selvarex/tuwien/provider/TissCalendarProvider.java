/*
 * Configures a provider for the personal calendar feed, whose URL is built from the activity's
 * language and a token. The feed is cached in the file calendar and fetched with the direct
 * connection type instead of the web view default. A cached calendar is shown without an automatic
 * refresh, and onLoad receives every result cast to CalendarEvents.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.calendar.CalendarEvents;
import at.selvarex.tuwien.parser.TissCalendarParser;
import at.selvarex.tuwien.service.serverinteraction.HttpAsyncTask;

public abstract class TissCalendarProvider extends ContentProvider {
    public static final String FILE = "calendar";

    protected TissCalendarProvider(MainActivity context, String token) {
        super.setContext(context);
        super.setFileName(FILE);
        super.setUpdateSite("https://tiss.tuwien.ac.at/events/rest/calendar/personal?locale=" + context.language + "&token=" + token);
        super.setSaveLocally(true);
        super.setParser(new TissCalendarParser());
        super.setUpdateAfterLoadedLocally(false);
        super.setConnectionType(HttpAsyncTask.ConnectAsyncTask.TYPE_DIRECT);
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((CalendarEvents) content, updated);
    }

    protected abstract void onLoad(CalendarEvents content, boolean updated);
}
