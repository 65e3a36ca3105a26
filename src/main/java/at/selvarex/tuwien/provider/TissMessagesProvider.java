/*
 * Configures the messages provider, cached in the file messages.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.messages.Messages;
import at.selvarex.tuwien.parser.TissMessagesParser;

public abstract class TissMessagesProvider extends ContentProvider {
    public static final String FILE = "messages";

    protected TissMessagesProvider(MainActivity context) {
        super.setContext(context);
        super.setFileName(FILE);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/messages.xhtml");
        super.setSaveLocally(true);
        super.setParser(new TissMessagesParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        // An empty cached message list leads to a fetch. A fetched list is always delivered, so
        // this check is never triggered by a fetched result.
        if (!updated && ((Messages) content).messages.size() == 0) {
            update();
        } else {
            onLoad((Messages) content, updated);
        }
    }

    /**
     * Fetched messages replace the old ones with nothing merged.
     */
    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {

    }

    protected abstract void onLoad(Messages content, boolean updated);
}
