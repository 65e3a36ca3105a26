/*
 * Serializable list of lecture news messages, created empty so a new object never holds null.
 */
package at.selvarex.tuwien.content.tiss.lecture.news;

import java.io.Serializable;
import java.util.ArrayList;

public class News implements Serializable {

    private static final long serialVersionUID = -8552312173114052147L;

    public ArrayList<Message> messages=new ArrayList<>();

}
