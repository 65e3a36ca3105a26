/*
 * Serializable wrapper around a list of groups that starts empty rather than null.
 */
package at.selvarex.tuwien.content.tiss.lecture.groups;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Groups implements Serializable {

    private static final long serialVersionUID = -1908975434966266414L;

    public List<Group> groups=new ArrayList<>();

}
