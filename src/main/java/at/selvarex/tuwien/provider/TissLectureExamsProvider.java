/*
 * Configures a provider for one course's exam dates, cached per course number and semester. It
 * keeps the visibility the user set for each exam across refreshes.
 */
package at.selvarex.tuwien.provider;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exam;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exams;
import at.selvarex.tuwien.parser.TissLectureExamsParser;

public abstract class TissLectureExamsProvider extends ContentProvider {
    public static final String FILE = "tiss_lecture_exams";

    protected TissLectureExamsProvider(MainActivity context, String courseNr, String semester) {
        super.setContext(context);
        super.setFileName(FILE + "_" + courseNr + "_" + semester);
        super.setUpdateSite("https://tiss.tuwien.ac.at/education/course/examDateList.xhtml?courseNr=" + courseNr + "&semester=" + semester);
        super.setSaveLocally(true);
        super.setParser(new TissLectureExamsParser());
    }

    @Override
    protected void onContentLoad(Object content, boolean updated) {
        onLoad((Exams) content, updated);
    }

    @Override
    protected void onContentUpdated(Object newContent, Object oldContent) {
        // Each old exam whose isSame matches a new exam copies its visible flag onto that new
        // exam. New exams with no match keep the value the parser gave them. oldContent is null
        // when nothing was held before the fetch, and then nothing is copied.
        if (oldContent != null) {
            Exams newExams = (Exams) newContent;
            Exams oldExams = (Exams) oldContent;

            for (Exam oldExam : oldExams.exams) {
                for (Exam newExam : newExams.exams) {
                    if (oldExam.isSame(newExam)) {
                        newExam.visible = oldExam.visible;
                    }
                }
            }
        }
    }

    protected abstract void onLoad(Exams content, boolean updated);
}
