package at.selvarex.tuwien.content.tiss.favorites;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One favorites category with its lectures. semesterChangeId stays null when the category has no
 * semester selector.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = -7745263830874678610L;

    public int id;
    public String title;
    public String semesterChangeId;
    public boolean nextSemester;
    public List<Lecture> lectures=new ArrayList<>();

    /**
     * Whether the lecture list is expanded; starts expanded.
     */
    public boolean visible=true;

    /**
     * Sum of the lectures' ECTS. Negative values (-1 marks an unreadable ECTS cell) are skipped.
     * The sum is taken over the printed decimals, so 1.1 and 2.2 give 3.3, not 3.3000002.
     */
    public float getSumEcts(){
        BigDecimal sum=BigDecimal.ZERO;
        for (Lecture lecture : lectures){
            if (lecture.ects >= 0){
                sum=sum.add(new BigDecimal(Float.toString(lecture.ects)));
            }
        }
        return sum.floatValue();
    }

}
