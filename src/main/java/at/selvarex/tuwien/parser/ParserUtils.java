package at.selvarex.tuwien.parser;

import android.util.Log;

import at.selvarex.tuwien.content.tiss.room.RoomLink;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

class ParserUtils {

    /**
     * Returns a RoomLink when the element is or contains a room-schedule link with a roomCode
     * parameter. Otherwise it returns the element's plain text. It returns null when such a link
     * has no roomCode.
     */
    static Serializable checkRoom(Element element) {
        Element link = null;
        if (element.tagName().equals("a")) {
            link = element;
        } else if (element.select("a").size() != 0) {
            link = element.select("a").first();
        }

        if (link != null && link.attr("href").contains("events/roomSchedule")) {
            // Only the element itself or its first anchor is checked. For example,
            // '...roomSchedule?roomCode=X&y=1' gives id 'X'; a link without a query gives null.
            String params[] = link.attr("href").substring(link.attr("href").indexOf('?') + 1).split("&");
            for (String param : params) {
                if (param.contains("roomCode=")) {
                    RoomLink room = new RoomLink();
                    room.id = param.split("=")[1];
                    room.title = htmlToText(element.outerHtml());
                    return room;
                }
            }

            Log.e("ParseUtils", "Error while parsing room, no valid link or param found");

            return null;
        }

        return htmlToText(element.outerHtml());
    }

    /**
     * Converts HTML to plain text but keeps the line structure: each br ends a line and each p
     * starts after a blank line.
     */
    static String htmlToText(String input) {
        if (input == null) {
            return null;
        }

        Document doc = Jsoup.parse(input);

        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));

        // Literal backslash-n markers are added before cleaning, because cleaning drops the br and
        // p tags themselves.
        doc.select("br").append("\\n");
        doc.select("p").prepend("\\n\\n");
        String s = doc.html().replaceAll("\\\\n", "\n");
        // An empty whitelist strips every tag. Any &nbsp; left in the output becomes a real
        // non-breaking space.
        return Jsoup.clean(s, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false)).trim().replace(
                "&nbsp;", "\u00A0");
    }
}
