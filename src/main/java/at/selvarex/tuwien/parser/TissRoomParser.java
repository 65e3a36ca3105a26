/*
 * Reads a room's info, number and capacity from the text nodes at positions 0, 2 and 4 of the
 * subheader. Each of these must be a text node, or the cast fails.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.room.Room;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class TissRoomParser implements Parser {

    @Override
    public Object parse(Document document) {
        Room room_data = new Room();

        List<Node> nodes = document.select("#subHeader").first().childNodes();

        room_data.info = ((TextNode) nodes.get(0)).getWholeText();
        room_data.number = ((TextNode) nodes.get(2)).getWholeText();
        room_data.capacity = ((TextNode) nodes.get(4)).getWholeText();

        return room_data;
    }

}
