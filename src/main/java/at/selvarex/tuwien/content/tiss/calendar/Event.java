package at.selvarex.tuwien.content.tiss.calendar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One calendar event. category is 1 course, 2 exam, 3 group or 4 holiday, and 0 when unknown.
 * summary, lectureId, description and location stay null when the event has none.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 6548516197412988192L;

    public Calendar start;
    public Calendar end;
    public String uid;
    public String summary;
    public String lectureId;
    public String description;
    public String location;
    public int category;

}
