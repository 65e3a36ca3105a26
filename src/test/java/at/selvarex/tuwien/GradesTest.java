/*
 * Checks grades from two sides: the first test reads the rendered grades screen and compares row
 * colours, and the second feeds hand-built TISS HTML straight to TissGradesParser.
 */
package at.selvarex.tuwien;

import android.view.View;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.grades.Grade;
import at.selvarex.tuwien.content.tiss.grades.Grades;
import at.selvarex.tuwien.parser.TissGradesParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    /**
     * J14: total ECTS (grades up to 4 and participations) and the ECTS-weighted average of grades
     * 1 to 4 above rows "(type) title", date, ECTS and grade or participation; the superseded
     * grade is greyed.
     */
    @Test
    @Config(qualifiers = "h1500dp")
    public void gradesShowRowsTotalAndAverage() {
        MainActivity activity = AppDriver.startSignedIn(false);
        MenuTest.clickTile(activity, 1);
        AppDriver.until(() -> AppDriver.screenText(activity).contains("Participated"), 20000);
        String screen = AppDriver.screenText(activity);
        // Both totals follow from the rows: ECTS adds 6+6+6+5.5+6 for grades up to 4 plus 1 for
        // participation, giving 30.5; the average weights only grades 1 to 4,
        // (6·1+6·2+6·3+5.5·4+6·4)/29.5 = 82/29.5 ≈ 2.78, leaving out the 5 and the participation.
        assertTrue(screen, screen.contains("Grades\nECTS: 30.5\nAverage: 2.78\n(VU) Web Engineering\n30.06.2026\n6.0 ECTS\n1\n"
                + "(VU) Datenbanksysteme\n12.02.2026\n6.0 ECTS\n2\n(VO) Algebra und Diskrete Mathematik\n28.01.2026\n6.0 ECTS\n3\n"
                + "(VU) Einführung in die Programmierung 1\n03.02.2026\n5.5 ECTS\n4\n(VU) Algorithmen und Datenstrukturen 1\n14.07.2025\n6.0 ECTS\n5\n"
                + "(VU) Algorithmen und Datenstrukturen 1\n02.10.2025\n6.0 ECTS\n4\n(SE) Orientierungsseminar\n15.10.2025\n1.0 ECTS\nParticipated"));
        // A row is the grandparent of its date text; the dates tell apart the two rows of the same
        // course.
        View superseded = (View) AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, "14.07.2025").getParent().getParent();
        View current = (View) AppDriver.findText(activity.getWindow().getDecorView(), TextView.class, "02.10.2025").getParent().getParent();
        for (int id : new int[]{R.id.title, R.id.date, R.id.ects, R.id.grade}) {
            // Every field of the superseded row must differ in text colour from the current row,
            // not just the grade.
            assertNotEquals(current.<TextView>findViewById(id).getCurrentTextColor(), superseded.<TextView>findViewById(id).getCurrentTextColor());
        }
    }

    /** The English grade names of a TISS page in English map to 1 to 5 and participation; an unknown name to 0. */
    @Test
    public void englishGradeNamesAreParsed() {
        StringBuilder rows = new StringBuilder();
        // The last name, "?", is unknown and must map to 0.
        for (String name : new String[]{"excellent", "good", "satisfactory", "sufficient", "unsatisfactory", "participation with success", "?"}) {
            // Each row has ten cells with the grade name in the eighth; the other cells are the
            // same in every row.
            rows.append("<tr><td><span>184.686</span></td><td><span>VU</span></td><td><span>Title</span></td><td><span>4.0</span></td>"
                    + "<td><span>6.0</span></td><td><span>12.02.2026</span></td><td><span>033 526</span></td><td><span>").append(name)
                    .append("</span></td><td><span>Examiner</span></td><td></td></tr>");
        }
        // The table sits inside the certificateList form and panel ids of a TISS grades page; the
        // result is cast to Grades.
        Grades grades = (Grades) new TissGradesParser().parse(Jsoup.parse(
                "<form id=\"certificateList\"><div id=\"certificateList:certificatesPanel\"><table><tbody>" + rows + "</tbody></table></div></form>"));
        List<Integer> values = new ArrayList<>();
        for (Grade grade : grades.grades) values.add(grade.grade);
        // Values must come out in row order.
        assertEquals(List.of(1, 2, 3, 4, 5, TissGradesParser.GRADE_PARTICIPITATION_SUCESS, 0), values);
    }
}
