/*
 * Turns each row of the certificate list table into a Grade inside a Grades result. Cells are read
 * by position from the first span in each one, the grade text is mapped to a number by getGrade,
 * and the tenth cell's own text flags whether a newer grade exists.
 */
package at.selvarex.tuwien.parser;

import android.util.Log;

import at.selvarex.tuwien.content.tiss.grades.Grade;
import at.selvarex.tuwien.content.tiss.grades.Grades;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissGradesParser implements Parser {

    /**
     * Grade value for a passed participation-only certificate, kept negative so it cannot collide
     * with the marks 1 to 5 or with 0 for an unknown name.
     */
    public static final int GRADE_PARTICIPITATION_SUCESS = -2;

    private static final String DATE_FORMAT_DATE = "dd.MM.yyyy";

    @Override
    public Object parse(Document doc) {
        Grades grades = new Grades();

        for (Element subElem : doc.select("[id=\"certificateList:certificatesPanel\"] tbody > tr")) {
            Grade grade = new Grade();
            Elements columns = subElem.select("td");
            // Cells without a span skip the switch and leave that field unset; cell 0 fills both
            // lectureId and type, and a span in cell 1 then replaces type.
            for (int i = 0; i < columns.size(); i++) {
                Elements span = columns.get(i).select("span");
                if (!span.isEmpty()) {
                    String value = span.first().ownText();
                    switch (i) {
                        case 0:
                            grade.lectureId = value;
                            grade.type = value;
                            break;
                        case 1:
                            grade.type = value;
                            break;
                        case 2:
                            grade.title = value;
                            break;
                        case 3:
                            grade.hours = TypesUtils.parseFloat(value);
                            break;
                        case 4:
                            grade.ects = TypesUtils.parseFloat(value);
                            break;
                        case 5:
                            grade.date = TypesUtils.parseDate(value, DATE_FORMAT_DATE);
                            break;
                        case 6:
                            grade.studyCode = value;
                            break;
                        case 7:
                            grade.grade = getGrade(value);
                            break;
                        case 8:
                            grade.examiner = value;
                            break;
                    }
                }
                // This check sits outside the span test because the marker here is the cell's own
                // text, e.g. text containing '3)' sets newGradeExists.
                if (i == 9) {
                    grade.newGradeExists = columns.get(i).ownText().contains("3)");
                }
            }

            grades.grades.add(grade);
        }

        return grades;
    }

    /**
     * Matches German and English grade names exactly, case included, e.g. 'gut' or 'good' gives 2;
     * any other text is logged and yields 0.
     */
    private int getGrade(String gradeName) {
        switch (gradeName) {
            case "sehr gut":
            case "excellent":
                return 1;
            case "gut":
            case "good":
                return 2;
            case "befriedigend":
            case "satisfactory":
                return 3;
            case "genügend":
            case "sufficient":
                return 4;
            case "nicht genügend":
            case "unsatisfactory":
                return 5;
            case "mit Erfolg teilgenommen":
            case "participation with success":
                return GRADE_PARTICIPITATION_SUCESS;
            default:
                Log.e("TissGradesParser", "unknown grade: " + gradeName);
                return 0;
        }
    }
}
