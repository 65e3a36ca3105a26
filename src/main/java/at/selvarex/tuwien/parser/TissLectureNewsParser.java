/*
 * Builds a News object from a lecture news page, with one Message per list item. Each Message gets
 * its joined title, text content, date and tags.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.news.Message;
import at.selvarex.tuwien.content.tiss.lecture.news.News;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissLectureNewsParser implements Parser {

    private static final String DATE_FORMAT = "dd.MM.yyyyHH:mm";

    @Override
    public Object parse(Document document) {
        News news = new News();

        Elements messages = document.select("#messagesForm > ol > li");

        for(Element message_item : messages){
            Message message = new Message();

            String title_temp = "";
            int title_counter = 0;//needed to not put a space before the first title part
            // Link texts in the first h2 are joined with single spaces, so "A" and "B" give "A B".
            for(Element li_element : message_item.select("h2").first().select("a")){
                if(title_counter != 0){
                    title_temp += " ";
                }
                title_temp += li_element.ownText();
                title_counter++;
            }
            message.title = title_temp;

            message.content = ParserUtils.htmlToText(message_item.select(".encode").first().html());

            // All whitespace is stripped from the first child node of the first .light element to
            // fit the pattern, so "12.03.2020 10:00" becomes "12.03.202010:00".
            String date_temp = message_item.select(".light").first().childNodes().get(0).toString()
                    .replace(" ", "").replaceAll("\\s","");//parse date
            message.date = TypesUtils.parseDate(date_temp, DATE_FORMAT);

            // Tags are the link texts inside the first div under .light, kept in page order.
            for(Element tag_item : message_item.select(".light > div").first().select("a")){
                message.tags.add(tag_item.ownText());
            }

            news.messages.add(message);
        }

        return news;
    }

}
