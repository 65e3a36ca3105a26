/*
 * Stand-in: replaces the served android-week-view 1.2.6 WeekViewEvent, which lacks the all-day
 * flag the calendar sets. Holds the members the served WeekView and the app call; compiled with
 * the app instead of the served class (src/build/aars.sh drops that one).
 */
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {
    private long id;
    private String name;
    private String location;
    private Calendar startTime;
    private Calendar endTime;
    private int color;
    private boolean allDay;

    public WeekViewEvent() {}

    /** Used by the served WeekView when it splits an event that spans days. */
    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this(id, name, null, startTime, endTime);
    }

    public WeekViewEvent(long id, String name, String location, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public Calendar getStartTime() { return startTime; }
    public void setStartTime(Calendar startTime) { this.startTime = startTime; }
    public Calendar getEndTime() { return endTime; }
    public void setEndTime(Calendar endTime) { this.endTime = endTime; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isAllDay() { return allDay; }
    public void setAllDay(boolean allDay) { this.allDay = allDay; }
}
