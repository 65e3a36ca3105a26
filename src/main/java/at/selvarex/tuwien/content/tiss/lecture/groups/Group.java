/*
 * Holds one lecture group as serializable data: its sign-in window dates, mode, mentor,
 * participant and waiting-list counts, its events, and the ids and state used to sign in or out.
 * isSame compares groups by their descriptive fields only and ignores counts, events, ids, state
 * and visibility.
 */
package at.selvarex.tuwien.content.tiss.lecture.groups;

import at.selvarex.tuwien.content.tiss.lecture.exams.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Group implements Serializable {

    private static final long serialVersionUID = -4742792231997038463L;

    /**
     * These are the values for signedInState, and a new group starts as SIGN_IN_UNAVAILABLE. The
     * numbers differ from those in SignIn, so state values can't be passed between the two
     * classes.
     */
    public static final int SIGNED_IN_STATE_SIGN_IN_UNAVAILABLE = 1;
    public static final int SIGNED_IN_STATE_SIGN_IN_AVAILABLE = 2;
    public static final int SIGNED_IN_STATE_WAITING_LIST = 3;
    public static final int SIGNED_IN_STATE_SIGNED_IN = 4;

    public String title;
    public Date beginSignIn;
    public Date endSignIn;
    public Date endSignOut;
    public String signInMode;
    public String signInConfirm;
    public String mentor;
    public int participants;
    public int participantsMax;
    public int waitingList;
    public int waitingListPos;

    public List<Event> events=new ArrayList<>();

    public String signInId;
    public String signOutId;
    public int signedInState=SIGNED_IN_STATE_SIGN_IN_UNAVAILABLE;

    public boolean visible=true;

    // Fields that are null on this group are treated as matching.
    public boolean isSame(Group group){
        // For example, a group that has only title set matches any group with that title, whatever
        // that group's dates or mentor.
        if (title==null || title.equals(group.title)){
            if (beginSignIn==null || beginSignIn.equals(group.beginSignIn)){
                if (endSignIn==null || endSignIn.equals(group.endSignIn)){
                    if (endSignOut==null || endSignOut.equals(group.endSignOut)){
                        if (signInMode==null || signInMode.equals(group.signInMode)){
                            if (signInConfirm==null || signInConfirm.equals(group.signInConfirm)){
                                if (mentor==null || mentor.equals(group.mentor)){
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
