/*
 * Configures a provider for one course's news, cached per course number and semester. Every cached
 * or fetched result is handed to onLoad as News, and a cached one is followed by a fetch under the
 * base class defaults.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.news.News;
import at.selvarex.tuwien.parser.TissLectureNewsParser;

public abstract class TissLectureNewsProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_news";

    protected TissLectureNewsProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/course/news.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureNewsParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((News) content, updated);
    }

    protected abstract void onLoad(News content, boolean updated);
}
