package at.selvarex.tuwien;

import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.fragment.SwipeRefreshFragment;
import at.selvarex.tuwien.view.RoomView;

import static at.selvarex.tuwien.LectureTest.openLecture;
import static at.selvarex.tuwien.LectureTest.openTab;
import static at.selvarex.tuwien.LectureTest.page;
import static at.selvarex.tuwien.LectureTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J7 to J13: what each tab of the lecture screen shows from the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LectureTabsTest {

    /** Waits until the view shows a text view with exactly this text, and returns it. */
    static TextView shows(View root, String text) {
        AppDriver.until(() -> AppDriver.findText(root, TextView.class, text) != null, 20000);
        return AppDriver.findText(root, TextView.class, text);
    }

    /** The card (group or exam) whose toolbar has this title. */
    static View card(View page, String title) {
        return (View) shows(page, title).getParent().getParent();
    }

    static int orange(MainActivity activity) {
        return activity.getResources().getColor(R.color.tiss_orange);
    }

    static boolean isRoomLink(MainActivity activity, TextView room) {
        return room instanceof RoomView && room.getCurrentTextColor() == orange(activity) && room.getCompoundDrawables()[0] != null
                && room.hasOnClickListeners();
    }

    /** Pulls the current tab to refresh, as the swipe gesture does, and lets it reload. */
    static void pullToRefresh(MainActivity activity) {
        SwipeRefreshFragment tab = LectureTest.shownTab(activity);
        tab.onRefresh();
        AppDriver.until(() -> tab.getSwipeRefreshLayout().isRefreshing(), 20000);
        AppDriver.until(() -> !tab.getSwipeRefreshLayout().isRefreshing(), 20000);
    }

    /** Taps a card's header, collapses it, and checks it stays collapsed across a reload and expands again. */
    static void collapseAndReload(MainActivity activity, String title) {
        tap(card(page(activity), title).findViewById(R.id.toolbar));
        AppDriver.until(() -> card(page(activity), title).findViewById(R.id.content).getVisibility() == View.GONE, 20000);
        pullToRefresh(activity);
        AppDriver.idle(300);
        assertEquals(View.GONE, card(page(activity), title).findViewById(R.id.content).getVisibility());
        tap(card(page(activity), title).findViewById(R.id.toolbar));
        assertEquals(View.VISIBLE, card(page(activity), title).findViewById(R.id.content).getVisibility());
    }

    /** J7: headings, paragraphs, a plain and an orange linked list, and a table with a bold header and room links. */
    @Test
    public void descriptionShowsItsElements() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        View page = page(activity);
        shows(page, "Ziele der Lehrveranstaltung");
        shows(page, "Nach positiver Absolvierung können Studierende objektorientierte Programme entwerfen, testen und dokumentieren.");
        TextView plain = shows(page, "• Klassen, Interfaces und Vererbung\n• Generizität und Collections\n• Nebenläufigkeit");
        assertNotEquals(orange(activity), plain.getCurrentTextColor());
        assertEquals(orange(activity), shows(page, "• Kurs-Website\n• TUWEL-Kurs").getCurrentTextColor());
        assertNull(AppDriver.findText(page, TextView.class, "6.0 ECTS"));
        assertEquals(Typeface.BOLD, shows(page, "Tag").getTypeface().getStyle());
        assertTrue(isRoomLink(activity, shows(page, "FH Hörsaal 1")));
        assertTrue(!isRoomLink(activity, shows(page, "Vorlesung")));
    }

    /** J8: a room link in the description opens a dialog that loads the room's info, number and capacity. */
    @Test
    public void roomLinkShowsTheRoom() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        tap(shows(page(activity), "FH Hörsaal 1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        for (String text : new String[]{"FH Hörsaal 1", "Hörsaal im Freihaus, 2. Obergeschoss, Wiedner Hauptstraße 8-10",
                "Raumnummer: DA02G22", "Kapazität: 180 Plätze"})
            shows(content, text);
        assertEquals(View.GONE, content.findViewById(R.id.room_loading).getVisibility());
    }

    /** J9: the news with title, text, date and tags. */
    @Test
    public void newsShowsTheMessages() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        View page = openTab(activity, "News");
        for (String text : new String[]{"Raumänderung", "Die Vorlesung am Montag findet ausnahmsweise im EI 7 statt.", "12.10.2026, 09:30",
                "#Organisation #Termine", "Willkommen", "05.10.2026, 08:00", "#Allgemein"})
            shows(page, text);
    }

    /** J10: participants, waiting list, dates and the waiting-list position, with sign out offered. */
    @Test
    public void registrationShowsTheWaitingListPosition() {
        MainActivity activity = openLecture("Algorithmen und Datenstrukturen");
        View page = openTab(activity, "Registration");
        for (String text : new String[]{"400/400", "Waiting list: 6", "Registration start: 01.09.2026, 08:00",
                "Registration end: 10.10.2026, 23:59", "Deregistration end: 15.10.2026, 23:59"})
            shows(page, text);
        assertEquals("Waiting list, position 2", String.valueOf(page.<Toolbar>findViewById(R.id.toolbar).getSubtitle()));
        assertTrue(page.findViewById(R.id.toolbar_waitingListImage).isShown());
        assertTrue(page.findViewById(R.id.signOutButton).isShown());
        assertTrue(!page.findViewById(R.id.signInButton).isShown());
    }

    /**
     * J11 and J8: a group signed in with its counts, dates, mentor and events, whose room opens the room
     * dialog; a full group of another mentor offers nothing; a collapsed card stays collapsed across a reload.
     */
    @Test
    public void groupsShowTheirCards() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        View first = card(openTab(activity, "Groups"), "Gruppe 1 (Mittwoch)");
        assertEquals("Registered", String.valueOf(first.<Toolbar>findViewById(R.id.toolbar).getSubtitle()));
        for (String text : new String[]{"20/24", "Waiting list: 0", "Registration start: 01.09.2026, 08:00", "Registration end: 10.10.2026, 23:59",
                "Deregistration end: 15.10.2026, 23:59", "Mentors: Anna Berger", "07.10.2026", "14:00", "16:00", "Einstiegstest", "Übung 1"})
            shows(first, text);
        assertTrue(first.findViewById(R.id.signOutButton).isShown());
        View second = card(page(activity), "Gruppe 2 (Donnerstag)");
        shows(second, "24/24");
        shows(second, "Waiting list: 3");
        assertTrue(!second.findViewById(R.id.signInButton).isShown() && !second.findViewById(R.id.signOutButton).isShown());

        TextView room = AppDriver.findText(first, TextView.class, "InfLab Frogger");
        assertTrue(isRoomLink(activity, room));
        tap(room);
        shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Raumnummer: HEU114");
        ShadowDialog.getLatestDialog().dismiss();

        collapseAndReload(activity, "Gruppe 1 (Mittwoch)");
        assertEquals(View.VISIBLE, card(page(activity), "Gruppe 2 (Donnerstag)").findViewById(R.id.content).getVisibility());
    }

    /** J12: exams open for sign-in with date, semester, mode, examiner and event; the card collapses, kept across a reload. */
    @Test
    public void examsShowTheirCards() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        View exam = card(openTab(activity, "Exams"), "1. Prüfung");
        assertEquals("28.01.2027, Registration open", String.valueOf(exam.<Toolbar>findViewById(R.id.toolbar).getSubtitle()));
        for (String text : new String[]{"95/200", "Semester: 2026W", "Mode: schriftlich", "Waiting list: 0", "Registration start: 01.12.2026, 08:00",
                "Registration end: 25.01.2027, 23:59", "Deregistration end: 26.01.2027, 12:00", "Examiner: Franz Puntigam",
                "28.01.2027", "09:00", "11:00", "schriftlich, ohne Unterlagen"})
            shows(exam, text);
        assertTrue(isRoomLink(activity, shows(exam, "FH Hörsaal 1")));
        assertTrue(exam.findViewById(R.id.signInButton).isShown() && !exam.findViewById(R.id.signOutButton).isShown());
        shows(card(page(activity), "2. Prüfung"), "30/30");
        collapseAndReload(activity, "1. Prüfung");
    }

    /** J13: the documents with title, date and description. */
    @Test
    public void documentsShowTheFiles() {
        MainActivity activity = openLecture("Einführung in die Programmierung 2");
        View page = openTab(activity, "Documents");
        for (String text : new String[]{"Folien Kapitel 1", "06.10.2026", "Einführung und Organisation", "Übungsblatt 1", "07.10.2026",
                "Abgabe bis 20.10.2026"})
            shows(page, text);
    }
}
