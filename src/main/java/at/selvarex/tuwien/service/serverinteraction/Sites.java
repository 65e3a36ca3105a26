/*
 * Lists the absolute URLs of the ZID authentication portal and the TISS pages the app loads, each
 * built from an https prefix and one of two domains. Every value is a compile-time constant made
 * only from literals and other constants, which is what lets Login use them as switch cases.
 * Several names share one URL, so comparing strings cannot tell those pages apart.
 */
package at.selvarex.tuwien.service.serverinteraction;

public class Sites {
    public final static String HTTPS = "https://";
    /**
     * The domains end in a slash, so paths are appended directly.
     */
    public final static String DOMAIN_ZID = "iu.zid.tuwien.ac.at/";
    public final static String DOMAIN_TISS = "tiss.tuwien.ac.at/";

    public final static String SITE_ZID_AUTH = HTTPS + DOMAIN_ZID + "AuthServ.authenticate";
    /**
     * Same endpoint as SITE_ZID_AUTH plus a query, so isSameSite treats the two as one site
     * because it ignores everything after '?'.
     */
    public final static String SITE_AUTH_TISS = HTTPS + DOMAIN_ZID + "AuthServ.authenticate?app=76";

    public final static String SITE_ZID_LOGIN = HTTPS + DOMAIN_ZID + "AuthServ.portal";
    public final static String SITE_TISS_LOGIN = HTTPS + DOMAIN_TISS + "login";

    public final static String SITE_TISS_FAVORITES = HTTPS + DOMAIN_TISS + "education/favorites.xhtml";
    /**
     * Same URL as SITE_TISS_CATEGORY_EDIT.
     */
    public final static String SITE_TISS_FAVORITES_EDIT = HTTPS + DOMAIN_TISS + "education/subscriptionSettings.xhtml";
    public final static String SITE_TISS_GRADES = HTTPS + DOMAIN_TISS + "graduation/certificates.xhtml";
    public final static String SITE_TISS_MESSAGES = HTTPS + DOMAIN_TISS + "education/messages.xhtml";

    public final static String SITE_TISS_CATEGORY_EDIT = HTTPS + DOMAIN_TISS + "education/subscriptionSettings.xhtml";

    public final static String SITE_ZID_LOGOUT = HTTPS + DOMAIN_ZID + "AuthServ.closePortal";

    public final static String SITE_TISS_ROOMS = HTTPS + DOMAIN_TISS + "events/roomSchedule.xhtml";
    public final static String SITE_TISS_CALENDAR_TOKEN = HTTPS + DOMAIN_TISS + "events/personSchedule.xhtml";
    public final static String SITE_TISS_CALENDAR = HTTPS + DOMAIN_TISS + "events/rest/calendar/personal";

    /*****
     *
     * ###   LECTURES
     * ==================
     *  Lecture details
     *
     */
    public final static String SITE_TISS_LECTURE_TABS = HTTPS + DOMAIN_TISS + "course/educationDetails.xhtml";
    /**
     * Private base for lecture pages, reachable only through the constants built on it.
     */
    private final static String SITE_TISS_LECTURE = HTTPS + DOMAIN_TISS + "education/course/";
    /**
     * Description and tabs are the same page.
     */
    public final static String SITE_TISS_LECTURE_DESCRIPTION = SITE_TISS_LECTURE_TABS;

    public final static String SITE_TISS_LECTURE_NEWS = SITE_TISS_LECTURE + "news.xhtml";
    /**
     * Equal to SITE_TISS_LECTURE_EXAM_SIGN_IN.
     */
    public final static String SITE_TISS_LECTURE_EXAMS = SITE_TISS_LECTURE + "examDateList.xhtml";
    public final static String SITE_TISS_LECTURE_DOCUMENTS = SITE_TISS_LECTURE + "documents.xhtml";
    public final static String SITE_TISS_LECTURE_GROUPS = SITE_TISS_LECTURE + "groupList.xhtml";

    /*****
     *
     * ###   LECTURES SIGN IN / OUT
     * ===========================
     */
    public final static String SITE_TISS_LECTURE_SIGN_IN =  SITE_TISS_LECTURE + "courseRegistration.xhtml";
    /**
     * Sign-out and sign-out confirm both use the sign-in page, while sign-in confirm goes to
     * register.xhtml.
     */
    public final static String SITE_TISS_LECTURE_SIGN_OUT = SITE_TISS_LECTURE_SIGN_IN;
    /**
     * Written with the full path, yet it equals SITE_TISS_LECTURE + "register.xhtml", the same
     * string as SITE_TISS_LECTURE_EXAM_SIGN_IN_CONFIRM.
     */
    public final static String SITE_TISS_LECTURE_SIGN_IN_CONFIRM =  HTTPS + DOMAIN_TISS + "education/course/register.xhtml";
    public final static String SITE_TISS_LECTURE_SIGN_OUT_CONFIRM = SITE_TISS_LECTURE_SIGN_IN;
    /*****
     *
     * ###   LECTURES EXAM SIGN IN / OUT
     * ==============
     *
     */
    public final static String SITE_TISS_LECTURE_EXAM_SIGN_IN = SITE_TISS_LECTURE + "examDateList.xhtml";
    public final static String SITE_TISS_LECTURE_EXAM_SIGN_OUT = SITE_TISS_LECTURE_EXAM_SIGN_IN;
    public final static String SITE_TISS_LECTURE_EXAM_SIGN_IN_CONFIRM =  SITE_TISS_LECTURE + "register.xhtml";
    /**
     * Exam sign-in, sign-out and sign-out confirm all resolve to the exam date list page.
     */
    public final static String SITE_TISS_LECTURE_EXAM_SIGN_OUT_CONFIRM =  SITE_TISS_LECTURE_EXAM_SIGN_IN;
}
