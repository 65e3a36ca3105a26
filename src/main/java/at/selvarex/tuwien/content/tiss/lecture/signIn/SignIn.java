/*
 * Serializable sign-in data for a lecture: the window dates, counts, sign-in and sign-out ids, and
 * a state.
 */
package at.selvarex.tuwien.content.tiss.lecture.signIn;

import java.io.Serializable;
import java.util.Date;

public class SignIn implements Serializable {

    private static final long serialVersionUID = 2925972261453064291L;

    /**
     * These are numbered from 1 for available, unlike the Group constants, and a new object's
     * signedInState is 0, which matches none of them.
     */
    public static final int SIGNED_IN_STATE_SIGN_IN_AVAILABLE=1;
    public static final int SIGNED_IN_STATE_WAITING_LIST=2;
    public static final int SIGNED_IN_STATE_SIGNED_IN=3;

    public Date beginSignIn;
    public Date endSignIn;
    public Date endSignOut;
    public int participants;
    public int participantsMax;
    public int waitingList;
    public int waitingListPos;
    public String signInId;
    public String signOutId;
    public int signedInState;

}
