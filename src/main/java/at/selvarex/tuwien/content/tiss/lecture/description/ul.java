package at.selvarex.tuwien.content.tiss.lecture.description;

import java.util.ArrayList;

/**
 * A list of the description; the list starts empty. link is set when any item was a link.
 */
public class ul extends Element {

    private static final long serialVersionUID = -3610171686818850841L;

    public ArrayList<String> list=new ArrayList<>();
    public boolean link;

    public ul(){
        super("ul");
    }

}
