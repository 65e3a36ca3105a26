package at.selvarex.tuwien.content.tiss.favorites;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One lecture row of a favorites category. The status lists start empty; hours and ects are -1
 * when the cell could not be read. The button ids stay null when the row has no such button.
 */
public class Lecture implements Serializable {

    private static final long serialVersionUID = -63536094717723072L;

    public String id;
    public String category_element_id;
    public String element_id;

    public String title;
    public String lvaNumber;
    public String type;
    public String semester;

    public float hours;
    public float ects;

    public List<SignedInType> group=new ArrayList<>();
    public List<SignedInType> exam=new ArrayList<>();
    public List<SignedInType> signedIn=new ArrayList<>();

    public boolean completed;

    public String buttonMoveUpId;
    public String buttonMoveDownId;
    public String buttonMoveId;
    public String buttonDeleteId;

}
