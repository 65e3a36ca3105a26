package at.selvarex.tuwien.content.tiss.lecture.documents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable holder for a lecture's documents; the list starts empty.
 */
public class Documents implements Serializable {

    private static final long serialVersionUID = 8983392906256249412L;

    public List<File> files=new ArrayList<>();

}
