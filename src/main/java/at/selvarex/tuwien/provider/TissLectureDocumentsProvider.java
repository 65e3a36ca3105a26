/*
 * Configures a provider for one course's document list, cached per course number and semester and
 * refreshed after a cached load under the base class defaults. Every cached or fetched result goes
 * to onLoad cast to Documents, and the base class's empty merge hook applies.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.documents.Documents;
import at.selvarex.tuwien.parser.TissLectureDocumentsParser;

public abstract class TissLectureDocumentsProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_documents";

    protected TissLectureDocumentsProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/course/documents.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureDocumentsParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Documents) content, updated);
    }

    protected abstract void onLoad(Documents content, boolean updated);
}
