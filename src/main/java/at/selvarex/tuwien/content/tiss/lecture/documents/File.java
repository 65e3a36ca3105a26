package at.selvarex.tuwien.content.tiss.lecture.documents;

import java.io.Serializable;

/**
 * One document of a lecture. size and date are kept as shown on the page, and action is the
 * link's onclick script that starts the download. Fields are null until set.
 */
public class File implements Serializable {

    private static final long serialVersionUID = 7122264347426547385L;

    public String title;
    public String action;
    public String size;
    public String date;
    public String description;

}
