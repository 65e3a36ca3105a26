/*
 * Configures a provider for the tabs of one course's page, cached per course number and semester.
 * setNewData switches the same instance to another course.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.Tabs;
import at.selvarex.tuwien.parser.TissLectureTabsParser;

public abstract class TissLectureTabsProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_tabs";

    protected TissLectureTabsProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        fileName(courseNr, semester);
        updateSite(courseNr, semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureTabsParser());
    }

    /**
     * Shared by the constructor and setNewData, so the file name and the URL are always built the
     * same way.
     */
    private void fileName(String courseNr, String semester) {
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
    }

    private void updateSite(String courseNr, String semester) {
        super.setUpdateSite("https://tiss.tuwien.ac.at/course/educationDetails.xhtml?courseNr=" + courseNr + "&semester=" + semester);
    }

    /**
     * Points the provider at a new course and fetches at once. The held content still belongs to
     * the old course when it is passed as oldContent, and the result is saved under the new file
     * name.
     */
    public void setNewData(String courseNr, String semester) {
        fileName(courseNr, semester);
        updateSite(courseNr, semester);
        update();
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Tabs) content, updated);
    }

    protected abstract void onLoad(Tabs content, boolean updated);
}
