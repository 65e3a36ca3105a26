/*
 * Configures a provider for one course's description, keyed by course number and semester so that
 * each course gets its own cache file. TissLectureTabsProvider reads the same page URL with a
 * different parser and file.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.description.Description;
import at.selvarex.tuwien.parser.TissLectureDescriptionParser;

public abstract class TissLectureDescriptionProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_descriptions";

    protected TissLectureDescriptionProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        // Example: courseNr A and semester B give the file tiss_lecture_descriptions_A_B.
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/course/educationDetails.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureDescriptionParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Description) content, updated);
    }

    /**
     * Fetched descriptions replace the old ones with nothing merged.
     */
    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {

    }

    protected abstract void onLoad(Description content, boolean updated);
}
