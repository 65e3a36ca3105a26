package at.selvarex.tuwien.content.tiss.lecture.description;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A table of the description, row by row; the first row is the header. Each cell is a String or a
 * RoomLink. The list starts empty.
 */
public class Table extends Element {

    private static final long serialVersionUID = 2195366137711330202L;

    public ArrayList<ArrayList<Serializable>> data=new ArrayList<>();

    public Table(){
        super("table");
    }

}
