/*
 * Pulls the calendar token from the href of the first link inside the element with id j_id_6n,
 * taking the text after 'token='.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.calendar.CalendarToken;

import org.jsoup.nodes.Document;

public class TissCalendarTokenParser implements Parser {

    @Override
    public Object parse(Document doc) {
        CalendarToken token = new CalendarToken();

        String link = doc.select("#j_id_6n a").first().attr("href");
        String tokenId = link.split("token=")[1];

        token.token = tokenId;

        return token;
    }
}
