/*
 * Serializable room data: number, capacity and info, all kept as strings.
 */
package at.selvarex.tuwien.content.tiss.room;

import java.io.Serializable;

public class Room implements Serializable {

    private static final long serialVersionUID = -1842255045000117330L;

    public String number;
    public String capacity;
    public String info;

}
