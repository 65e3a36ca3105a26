/*
 * Configures a provider for one room's schedule, cached in a file named room followed by an
 * underscore and the room code. Each cached or fetched result goes to onLoad as Room, and fetched
 * rooms replace old ones with nothing merged.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.room.Room;
import at.selvarex.tuwien.parser.TissRoomParser;

public abstract class TissRoomProvider extends ContentProvider {
    public static final String FILE = "room";

    protected TissRoomProvider(MainActivity context, String roomCode) {
        super.setContext(context);
        super.setFileName(FILE + "_" + roomCode);
        super.setUpdateSite("https://tiss.tuwien.ac.at/events/roomSchedule.xhtml?roomCode=" + roomCode);
        super.setSaveLocally(true);
        super.setParser(new TissRoomParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Room) content, updated);
    }

    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {

    }

    protected abstract void onLoad(Room content, boolean updated);
}
