/*
 * Builds a Messages object from a message list page, with one Message per list item. The title,
 * content, date and tags are parsed the same way as lecture news.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.messages.Message;
import at.selvarex.tuwien.content.tiss.messages.Messages;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissMessagesParser implements Parser {

    private static final String DATE_FORMAT = "dd.MM.yyyyHH:mm";

    @Override
    public Object parse(Document document) {
        Messages messages = new Messages();

        Elements messagesParsed = document.select("#messagesForm > ol > li");

        for(Element message_item : messagesParsed){
            Message message = new Message();

            // The title starts empty so text can be appended to it. Link texts in the first h2 are
            // joined by single spaces, and the counter keeps a space off the front.
            message.title = "";
            int title_counter = 0;//needed to not put a space before the first title part
            for(Element li_element : message_item.select("h2").first().select("a")){
                if(title_counter != 0){
                    message.title += " ";
                }
                message.title += li_element.ownText();
                title_counter++;
            }

            message.content = ParserUtils.htmlToText(message_item.select(".encode").first().html());

            // Whitespace is removed to match the pattern, which has no separator, so "01.02.2021
            // 09:30" turns into "01.02.202109:30".
            String date_temp = message_item.select(".light").first().childNodes().get(0).toString()
                    .replace(" ", "").replaceAll("\\s","");//parse date
            message.date = TypesUtils.parseDate(date_temp, DATE_FORMAT);

            // Each link inside the first div under .light adds one tag.
            for(Element tag_item : message_item.select(".light > div").first().select("a")){
                message.tags.add(tag_item.ownText());
            }

            messages.messages.add(message);
        }

        return messages;
    }

}
