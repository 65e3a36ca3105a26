/*
 * One lecture news entry as serializable data: a title, content, a date and a tag list that starts
 * empty.
 */
package at.selvarex.tuwien.content.tiss.lecture.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Message implements Serializable {

    private static final long serialVersionUID = -7514253044649587255L;

    public String title;
    public String content;
    public ArrayList<String> tags=new ArrayList<>();
    public Date date;

}
