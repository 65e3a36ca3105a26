/*
 * When a timed event in the week view is tapped, shows a dialog with its title, time range and
 * location, plus a button that opens the event's lecture. The tapped event's id serves as an index
 * into CalendarFragment's shared calendarEvents list, so ids must match list positions.
 */
package at.selvarex.tuwien.listener;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.calendar.Event;
import at.selvarex.tuwien.fragment.CalendarFragment;
import at.selvarex.tuwien.libs.WeekView;
import at.selvarex.tuwien.service.TypesUtils;

import com.alamkanak.weekview.WeekViewEvent;

public class OnEventClickListener implements WeekView.EventClickListener {
    /**
     * Pattern for the displayed times, as hours on a 24-hour clock and minutes.
     */
    private String DATE_TIME = "HH:mm";
    private MainActivity activity;

    public OnEventClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onEventClick(WeekViewEvent weekViewEvent, RectF rectF) {
        // Taps on all-day events, or before the shared event list has loaded, show nothing.
        if(!weekViewEvent.isAllDay() && CalendarFragment.calendarEvents != null) {
            // The long id is narrowed to int to index the list.
            final Event event = CalendarFragment.calendarEvents.events.get((int) weekViewEvent.getId());

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_Dark_Dialog);
            builder.setTitle(event.summary);
            // Gives a message such as "09:15 - 10:45, " followed by the location.
            builder.setMessage(TypesUtils.deparseDate(event.start.getTime(), DATE_TIME) + " - " + TypesUtils.deparseDate(event.end.getTime(), DATE_TIME) + ", " + event.location);
            builder.setPositiveButton(R.string.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The negative button carries the navigation action here, while the positive button
            // only closes the dialog.
            builder.setNegativeButton(R.string.calendar_goto_lecture, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dots are stripped from the lecture id, so "123.456" becomes "123456", before
                    // MainActivity navigates to it.
                    String lectureNumber = event.lectureId.replace(".", "");
                    activity.goToLecture(lectureNumber);
                }
            });
            builder.create().show();
        }
    }
}
