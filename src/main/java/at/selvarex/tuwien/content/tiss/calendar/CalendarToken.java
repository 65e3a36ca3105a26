package at.selvarex.tuwien.content.tiss.calendar;

import java.io.Serializable;

/**
 * Token of the personal calendar feed; null until set.
 */
public class CalendarToken implements Serializable {

    private static final long serialVersionUID = -8315737715302728942L;

    public String token;

}
