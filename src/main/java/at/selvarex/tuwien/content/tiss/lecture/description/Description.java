package at.selvarex.tuwien.content.tiss.lecture.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for a lecture description's elements in page order; the list starts empty.
 */
public class Description implements Serializable {

    private static final long serialVersionUID = -5357492052716302914L;

    public List<Element> elements=new ArrayList<>();

}
