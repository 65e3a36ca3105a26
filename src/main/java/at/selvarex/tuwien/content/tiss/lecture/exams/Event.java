package at.selvarex.tuwien.content.tiss.lecture.exams;

import java.io.Serializable;
import java.util.Date;

/**
 * One appointment of an exam or group. room is a String or a RoomLink. Fields are null until set.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = -556394711508718555L;

    public Date start;
    public Date end;
    public Serializable room;
    public String comment;

}
