package at.selvarex.tuwien.content.tiss.lecture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab ids of a lecture in page order: 1 description, 2 news, 3 sign-in, 4 groups, 5 exams and
 * 6 documents. Also the semesters offered for it; currentSemester stays null if none is selected.
 */
public class Tabs implements Serializable {

    private static final long serialVersionUID = 8283178727323973479L;

    public List<Integer> tabs=new ArrayList<>();
    public String currentSemester;
    public List<String> availableSemester=new ArrayList<>();

}
