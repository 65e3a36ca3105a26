/*
 * One message as serializable data: a title, a date, content and a tag list that starts empty.
 */
package at.selvarex.tuwien.content.tiss.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Message implements Serializable {

    private static final long serialVersionUID = 4633109838418285315L;

    public String title;
    public Date date;
    public String content;
    public ArrayList<String> tags=new ArrayList<>();

}
