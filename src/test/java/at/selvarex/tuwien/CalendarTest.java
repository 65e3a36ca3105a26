/*
 * Drives the calendar screen through Robolectric: each test signs in, opens the calendar tile and
 * waits for the static CalendarFragment.calendarEvents to be filled, then inspects the WeekView.
 * Events are found by asking the view's own WeekViewLoader for the period around a day of the
 * current week, so the checks follow the real date instead of a fixed week. Taps call the event
 * click listener directly and read the latest dialog. Reloads are detected when calendarEvents
 * becomes a different object, so identity, not content, marks a fresh load.
 */
package at.selvarex.tuwien;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.alamkanak.weekview.WeekViewLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.CalendarFragment;
import at.selvarex.tuwien.fragment.LectureFragment;
import at.selvarex.tuwien.libs.WeekView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * J16: token, then the feed; the week view starts at 7 o'clock with this week's events coloured
     * by category (the holiday all-day, one without category plain); today and refresh act; tapping a lecture event shows times
     * and location, and "go to lecture" opens that lecture from the favorites.
     */
    @Test
    public void calendarShowsColouredEventsAndOpensTheLecture() {
        MainActivity activity = openCalendar();
        WeekView weekView = activity.findViewById(R.id.weekView);
        draw(weekView);
        // getFirstVisibleHour is compared as a floating value, so 7 is checked within 0.01.
        assertEquals(7, weekView.getFirstVisibleHour(), 0.01);
        // Each expected string is name, location, colour and all-day flag as built by describe;
        // day 1 is Monday of this week.
        assertEquals("185.A92 VU Einführung in die Programmierung 2, FH Hörsaal 1, " + color(activity, R.color.event_course_dark) + ", false",
                describe(event(weekView, 1, "10:00")));
        assertEquals("185.A92 VU Einführung in die Programmierung 2, InfLab Frogger, " + color(activity, R.color.event_group_dark) + ", false",
                describe(event(weekView, 3, "14:00")));
        assertEquals("104.634 VO Analysis für Informatik, EI 7 Hörsaal, " + color(activity, R.color.event_exam_dark) + ", false",
                describe(event(weekView, 5, "09:00")));
        // The holiday starts at 00:00 on day 5 and has no location, so describe prints null for
        // it.
        assertEquals("Rektorstag, null, " + color(activity, R.color.event_holiday_dark) + ", true", describe(event(weekView, 5, "00:00")));
        // The Sunday lecture has no category and carries colour 0 instead of a resource colour.
        assertEquals("186.866 VU Algorithmen und Datenstrukturen, EI 7 Hörsaal, 0, false", describe(event(weekView, 7, "09:00")));

        // Starting far from today means the first visible day can only equal today if the Today
        // action moved the view.
        weekView.goToDate(new GregorianCalendar(2000, Calendar.JANUARY, 3));
        draw(weekView);
        action(activity, R.string.menu_today);
        draw(weekView);
        assertEquals(LocalDate.now().toString(), new SimpleDateFormat("yyyy-MM-dd").format(weekView.getFirstVisibleDay().getTime()));

        // The wait ends only when calendarEvents holds a different object than before the refresh.
        Object before = CalendarFragment.calendarEvents;
        action(activity, R.string.menu_refresh);
        AppDriver.until(() -> CalendarFragment.calendarEvents != before, 20000);

        AlertDialog dialog = tap(weekView, event(weekView, 1, "10:00"));
        assertNotNull(AppDriver.findText(dialog.getWindow().getDecorView(), TextView.class, "185.A92 VU Einführung in die Programmierung 2"));
        assertNotNull(AppDriver.findText(dialog.getWindow().getDecorView(), TextView.class, "10:00 - 12:00, FH Hörsaal 1"));
        // The negative button is the dialog's go-to-lecture action; the wait needs both the
        // lecture fragment and the lecture title on screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.until(() -> MenuTest.shown(activity) instanceof LectureFragment
                && AppDriver.screenText(activity).contains("Einführung in die Programmierung 2"), 20000);
    }

    /** J16: "go to lecture" for an event whose lecture is no favorite goes back to the calendar, which loads again. */
    @Test
    public void goToLectureWithoutFavoriteGoesBack() {
        MainActivity activity = openCalendar();
        WeekView weekView = activity.findViewById(R.id.weekView);
        Object before = CalendarFragment.calendarEvents;
        // The Saturday 10:00 event belongs to a lecture outside the favorites.
        tap(weekView, event(weekView, 6, "10:00")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.until(() -> MenuTest.shown(activity) instanceof LectureFragment, 20000);
        // After the lecture screen, the calendar must return with a new calendarEvents object.
        AppDriver.until(() -> MenuTest.shown(activity) instanceof CalendarFragment && CalendarFragment.calendarEvents != before, 20000);
    }

    private static MainActivity openCalendar() {
        // Clearing the static cache first means the wait below only passes once this activity has
        // loaded events itself.
        CalendarFragment.calendarEvents = null;
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 3);
        AppDriver.until(() -> CalendarFragment.calendarEvents != null, 20000);
        return activity;
    }

    private static void draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void action(MainActivity activity, int title) {
        AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, activity.getString(title)).performClick();
        AppDriver.idle(100);
    }

    /** Calls the week view's event click listener with the event, as a tap on it would. */
    private static AlertDialog tap(WeekView weekView, WeekViewEvent event) {
        weekView.getEventClickListener().onEventClick(event, new RectF());
        AppDriver.idle(100);
        // The cast assumes the latest dialog is an AlertDialog; any other dialog type fails with
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The event the week view's loader gives for the month of that day of this week (1 Monday), starting at that time. */
    private static WeekViewEvent event(WeekView weekView, int day, String start) {
        // with(DayOfWeek.MONDAY) stays within the ISO week, so on a Sunday it goes back six days;
        // day 5 then adds four days and gives Friday.
        LocalDate date = LocalDate.now().with(DayOfWeek.MONDAY).plusDays(day - 1);
        WeekViewLoader loader = weekView.getWeekViewLoader();
        // GregorianCalendar months are zero-based, hence the minus one.
        Calendar month = new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The period index for the date is truncated to int, and every event the loader returns
        // for that period is searched.
        for (WeekViewEvent event : loader.onLoad((int) loader.toWeekViewPeriodIndex(month))) {
            // Start times are formatted in the default time zone and compared as text, the date
            // followed by a space and the time such as 10:00; the first match is returned.
            if (new SimpleDateFormat("yyyy-MM-dd HH:mm").format(event.getStartTime().getTime()).equals(date + " " + start)) return event;
        }
        // No match fails the test, naming the day and time asked for.
        throw new AssertionError("no event on " + date + " at " + start);
    }

    private static String describe(WeekViewEvent event) {
        return event.getName() + ", " + event.getLocation() + ", " + event.getColor() + ", " + event.isAllDay();
    }

    private static int color(MainActivity activity, int id) {
        return activity.getResources().getColor(id);
    }
}
