package at.selvarex.tuwien.content.tiss.lecture.exams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for a lecture's exam dates; the list starts empty.
 */
public class Exams implements Serializable {

    private static final long serialVersionUID = -7015311409755176341L;

    public List<Exam> exams=new ArrayList<>();

}
