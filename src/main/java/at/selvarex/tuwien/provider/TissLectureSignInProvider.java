/*
 * Configures a provider for one course's registration page, cached per course number and semester.
 * Every cached or fetched result goes to onLoad as SignIn, and fetched results replace the old
 * ones with nothing merged.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.signIn.SignIn;
import at.selvarex.tuwien.parser.TissLectureSignInParser;

public abstract class TissLectureSignInProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_sign_in";

    protected TissLectureSignInProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/course/courseRegistration.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureSignInParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((SignIn) content, updated);
    }

    protected abstract void onLoad(SignIn content, boolean updated);
}
