package at.selvarex.tuwien.content.tiss.lecture.exams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable state of one exam date as shown in the exam list, including sign-in window, counts
 * and the user's own sign-in state.
 */
public class Exam implements Serializable {

    private static final long serialVersionUID = 1777395696935245834L;

    public String title;
    public Date date;
    public String semester;
    public String mode;
    public int participants;
    public int participantsMax;
    public int waitingList;
    public int waitingListPos;
    public Date beginSignIn;
    public Date endSignIn;
    public Date endSignOut;
    public String signInMode;
    public String signInConfirm;
    public String examiner;
    public String assistant;

    public List<Event> events=new ArrayList<>();

    public String signInId;
    public String signOutId;
    /**
     * 2 sign-in available, 3 waiting list, 4 signed in, the same codes as Group. Any other value,
     * like the default 0, means no sign-in action is offered.
     */
    public int signedInState;

    public boolean visible=true;

    // Fields that are null on this exam are treated as matching.
    public boolean isSame(Exam exam){
        // Not symmetric: a.isSame(b) may differ from b.isSame(a). Counts, ids, events, state and
        // visible are ignored. exam must be non-null unless every compared field here is null.
        return (title==null || title.equals(exam.title))
                && (date==null || date.equals(exam.date))
                && (semester==null || semester.equals(exam.semester))
                && (mode==null || mode.equals(exam.mode))
                && (beginSignIn==null || beginSignIn.equals(exam.beginSignIn))
                && (endSignIn==null || endSignIn.equals(exam.endSignIn))
                && (endSignOut==null || endSignOut.equals(exam.endSignOut))
                && (signInMode==null || signInMode.equals(exam.signInMode))
                && (signInConfirm==null || signInConfirm.equals(exam.signInConfirm))
                && (examiner==null || examiner.equals(exam.examiner))
                && (assistant==null || assistant.equals(exam.assistant));
    }

}
