package at.selvarex.tuwien.content.tiss.calendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for the personal calendar's events; the list starts empty.
 */
public class CalendarEvents implements Serializable {

    private static final long serialVersionUID = -8920608340476031246L;

    public List<Event> events=new ArrayList<>();

}
