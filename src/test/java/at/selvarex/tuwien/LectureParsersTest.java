package at.selvarex.tuwien;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import at.selvarex.tuwien.content.tiss.lecture.description.Description;
import at.selvarex.tuwien.content.tiss.lecture.description.Element;
import at.selvarex.tuwien.content.tiss.lecture.description.Table;
import at.selvarex.tuwien.content.tiss.lecture.description.ul;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exam;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exams;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.content.tiss.lecture.groups.Groups;
import at.selvarex.tuwien.content.tiss.lecture.signIn.SignIn;
import at.selvarex.tuwien.content.tiss.room.RoomLink;
import at.selvarex.tuwien.parser.TissLectureDescriptionParser;
import at.selvarex.tuwien.parser.TissLectureExamsParser;
import at.selvarex.tuwien.parser.TissLectureGroupsParser;
import at.selvarex.tuwien.parser.TissLectureSignInParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the lecture tabs rest on: sign-in states, description elements and matching cards across reloads. */
@RunWith(RobolectricTestRunner.class)
public class LectureParsersTest {

    /** A registration, group or exam entry as TISS renders it: header with status, counts, and a button or none. */
    static Document entry(String panel, String status, String button) {
        String p = panel.startsWith("registrationForm") ? "registrationForm:" : panel.split(":")[0] + ":0:";
        return Jsoup.parse("<div id=\"" + panel + "\"><div class=\"groupWrapper\"><div class=\"groupHeaderWrapper\">"
                + "<div class=\"header_element titleCol titleColStudent groupHeadertrigger\"><span>1. Prüfung</span>04.03.2027</div>"
                + "<div class=\"header_element\"><span class=\"bold\">" + status + "</span></div></div><div class=\"groupContent\">"
                + "<span id=\"" + p + "examSemesterCode\">2026W</span><span id=\"" + p + "examMode\">schriftlich</span>"
                + "<span id=\"" + p + "members\">30</span> / 30<span id=\"" + p + "waitingList\">4</span>"
                + (button == null ? "" : "<input type=\"submit\" id=\"" + p + "btn\" value=\"" + button + "\">") + "</div></div></div>");
    }

    /**
     * A register button offers sign-in; a deregistration button means the waiting list when the status
     * names a position (read from it), else signed in; no button: registration none, group unavailable.
     */
    @Test
    public void signInStateFollowsButtonAndStatus() {
        Object[][] cases = {{"Anmeldung möglich", "Anmelden", 1, 2, 0}, {"Registration possible", "Register", 1, 2, 0},
                {"Wartelistenposition: 3", "Abmelden", 2, 3, 3}, {"Waiting list position: 3", "Deregistration", 2, 3, 3},
                {"angemeldet", "Abmelden", 3, 4, 0}, {"nicht angemeldet", null, 0, 1, 0}};
        for (Object[] c : cases) {
            String status = (String) c[0], button = (String) c[1];
            SignIn signIn = (SignIn) new TissLectureSignInParser().parse(entry("registrationForm:formContentPanel", status, button));
            Group group = ((Groups) new TissLectureGroupsParser().parse(entry("groupContentForm:groupListPanel", status, button))).groups.get(0);
            Exam exam = ((Exams) new TissLectureExamsParser().parse(entry("examDateListForm:examDateListPanel", status, button))).exams.get(0);
            assertEquals(status, c[2], signIn.signedInState);
            assertEquals(status, c[3], group.signedInState);
            assertEquals(status, c[3].equals(1) ? 0 : c[3], exam.signedInState);
            assertEquals(status, c[4], signIn.waitingListPos);
            assertEquals(status, c[4], group.waitingListPos);
            assertEquals(status, c[4], exam.waitingListPos);
        }
    }

    /**
     * The page's first list (the facts) is skipped; later lists are kept, flagged when they hold links;
     * table cells are room links when they link a room schedule with a room code, else their text.
     */
    @Test
    public void descriptionSkipsTheFirstListAndLinksRooms() {
        Document page = Jsoup.parse("<div id=\"contentInner\"><form><ul class=\"facts\"><li>VU</li></ul><h2>Inhalt</h2><p>Text</p>"
                + "<ul><li>Klassen</li></ul><ul><li><a href=\"https://tuwel.tuwien.ac.at\">TUWEL</a></li></ul><div class=\"table\"><table>"
                + "<tr><th>Ort</th></tr><tr><td><a href=\"/events/roomSchedule.xhtml?roomCode=EI_7&amp;x=1\">EI 7 Hörsaal</a></td></tr>"
                + "<tr><td><a href=\"/events/roomSchedule.xhtml?day=1\">ohne Code</a></td></tr><tr><td><a href=\"/other\">Link</a></td></tr>"
                + "</table></div>Ende</form></div>");
        List<Element> elements = ((Description) new TissLectureDescriptionParser().parse(page)).elements;
        assertEquals(6, elements.size());
        String[] types = {"h2", "p", "ul", "ul", "table", "p"};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], elements.get(i).type);
        assertEquals(List.of("Klassen"), ((ul) elements.get(2)).list);
        assertFalse(((ul) elements.get(2)).link);
        assertEquals(List.of("TUWEL"), ((ul) elements.get(3)).list);
        assertTrue(((ul) elements.get(3)).link);
        Table table = (Table) elements.get(4);
        assertEquals("Ort", table.data.get(0).get(0));
        RoomLink room = (RoomLink) table.data.get(1).get(0);
        assertEquals("EI_7", room.id);
        assertEquals("EI 7 Hörsaal", room.title);
        assertNull(table.data.get(2).get(0));
        assertEquals("Link", table.data.get(3).get(0));
    }

    /**
     * A reloaded exam or group is the same card (keeping its collapsed state) when its details match,
     * whatever its counts and sign-in state; a detail the old one lacks matches any.
     */
    @Test
    public void cardsMatchByDetailsNotCounts() {
        Exam oldExam = new Exam(), newExam = new Exam();
        Group oldGroup = new Group(), newGroup = new Group();
        for (Exam e : new Exam[]{oldExam, newExam}) {
            e.title = "1. Prüfung";
            e.date = new Date(0);
            e.examiner = "Franz Puntigam";
        }
        for (Group g : new Group[]{oldGroup, newGroup}) {
            g.title = "Gruppe 1";
            g.mentor = "Anna Berger";
        }
        newExam.participants = newGroup.participants = 96;
        newExam.signedInState = newGroup.signedInState = 4;
        assertTrue(oldExam.isSame(newExam));
        assertTrue(oldGroup.isSame(newGroup));
        newExam.date = new Date(1);
        newGroup.mentor = "Paul Huber";
        assertFalse(oldExam.isSame(newExam));
        assertFalse(oldGroup.isSame(newGroup));
        oldExam.date = null;
        oldGroup.mentor = null;
        assertTrue(oldExam.isSame(newExam));
        assertTrue(oldGroup.isSame(newGroup));
    }
}
