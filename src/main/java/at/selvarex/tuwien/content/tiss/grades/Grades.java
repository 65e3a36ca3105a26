package at.selvarex.tuwien.content.tiss.grades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for the user's grades; the list starts empty.
 */
public class Grades implements Serializable {

    private static final long serialVersionUID = 1251167387920521035L;

    public List<Grade> grades=new ArrayList<>();

}
