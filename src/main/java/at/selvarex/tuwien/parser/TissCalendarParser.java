/*
 * Reads an iCalendar feed carried as the body text of a jsoup document and turns each event into
 * an Event inside a CalendarEvents result. Biweekly parses the text and only the first calendar in
 * it is used. Every VEvent yields one Event with its start, end and uid, the summary, description
 * and location when present, and a numeric category.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.calendar.CalendarEvents;
import at.selvarex.tuwien.content.tiss.calendar.Event;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Categories;

import java.util.Calendar;

import org.jsoup.nodes.Document;

public class TissCalendarParser implements Parser {

    @Override
    public Object parse(Document doc) {
        CalendarEvents calendar = new CalendarEvents();
        // wholeText keeps the body's line breaks, unlike text(), so the line-based iCalendar
        // content stays intact for Biweekly.
        ICalendar ical = Biweekly.parse(doc.body().wholeText()).first();
        for (VEvent vEvent : ical.getEvents()) {
            Event event = new Event();
            // Each bound gets its own Calendar in the default time zone, set from the property's
            // Date.
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            start.setTime(vEvent.getDateStart().getValue());
            end.setTime(vEvent.getDateEnd().getValue());
            event.start = start;
            event.end = end;
            event.uid = vEvent.getUid().getValue();
            if (vEvent.getSummary() != null) {
                event.summary = vEvent.getSummary().getValue();
                // The lecture id is the first space-separated word of the summary with its dots
                // removed, e.g. summary '123.456 Analysis VO' gives '123456'.
                event.lectureId = event.summary.split(" ")[0].replace(".", "");
            }
            if (vEvent.getDescription() != null) {
                event.description = vEvent.getDescription().getValue();
            }
            if (vEvent.getLocation() != null) {
                event.location = vEvent.getLocation().getValue();
            }
            // Only the first value of the first category is used. Codes are COURSE 1, EXAM 2,
            // GROUP 3 and HOLIDAY 4; any other value, or none, leaves category at its default.
            Categories category = vEvent.getCategories().isEmpty() ? null : vEvent.getCategories().get(0);
            switch (category == null ? "" : category.getValues().get(0)) {
                case "COURSE":
                    event.category = 1;
                    break;
                case "EXAM":
                    event.category = 2;
                    break;
                case "GROUP":
                    event.category = 3;
                    break;
                case "HOLIDAY":
                    event.category = 4;
                    break;
            }

            calendar.events.add(event);
        }

        return calendar;
    }
}
