/*
 * Serializable pair of a room's id and its title.
 */
package at.selvarex.tuwien.content.tiss.room;

import java.io.Serializable;

public class RoomLink implements Serializable {

    private static final long serialVersionUID = -8477409572443545136L;

    public String id;
    public String title;

}
