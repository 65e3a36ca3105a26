/*
 * Configures the grades provider, cached in the file grades. A cached load is followed by a
 * refresh under the base class defaults.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.grades.Grades;
import at.selvarex.tuwien.parser.TissGradesParser;

public abstract class TissGradesProvider extends ContentProvider {
    public static final String FILE = "grades";

    protected TissGradesProvider(MainActivity context) {
        super.setContext(context);
        super.setFileName(FILE);
        super.setUpdateSite("https://tiss.tuwien.ac.at/graduation/certificates.xhtml");
        super.setSaveLocally(true);
        super.setParser(new TissGradesParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        // An empty cached grade list leads to a fetch. Fetched results are delivered even when
        // empty, so this check is never triggered by a fetched result.
        if (!updated && ((Grades) content).grades.size() == 0) {
            update();
        } else {
            onLoad((Grades) content, updated);
        }
    }

    /**
     * No state is carried from the old grades to the new ones.
     */
    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {

    }

    protected abstract void onLoad(Grades content, boolean updated);
}
