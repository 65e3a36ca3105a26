/*
 * Serializable list of messages, created empty so it is never null on a new object.
 */
package at.selvarex.tuwien.content.tiss.messages;

import java.io.Serializable;
import java.util.ArrayList;

public class Messages implements Serializable {

    private static final long serialVersionUID = -2361904672122748956L;

    public ArrayList<Message> messages=new ArrayList<>();

}
