package at.selvarex.tuwien.content.tiss.grades;

import java.io.Serializable;
import java.util.Date;

/**
 * One certificate entry. grade is 1 to 5, -2 for a pass without a grade, and 0 when unknown.
 * newGradeExists marks an entry replaced by a newer grade.
 */
public class Grade implements Serializable {

    private static final long serialVersionUID = -3559510317249160562L;

    public String lectureId;
    public String type;
    public String title;
    public float hours;
    public float ects;
    public Date date;
    public String studyCode;
    public int grade;
    public String examiner;
    public boolean newGradeExists;

}
