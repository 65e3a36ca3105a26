package at.selvarex.tuwien.content.tiss.lecture.description;

import java.io.Serializable;

/**
 * Base of the description elements. type names the subclass: "h2", "p", "ul" or "table".
 */
public abstract class Element implements Serializable {

    private static final long serialVersionUID = -3454555870791246253L;

    public String type;

    protected Element(String type){
        this.type=type;
    }

}
