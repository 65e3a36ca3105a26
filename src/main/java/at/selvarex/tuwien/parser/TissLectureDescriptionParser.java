/*
 * Turns a lecture's description page into an ordered list of Description elements. It walks the
 * direct child nodes of the first form in #contentInner. Any element containing tables becomes one
 * Table per table, p or div, ul and h2 elements become text, list and heading items, and loose
 * text nodes become paragraphs. Other tags are ignored.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.description.Description;
import at.selvarex.tuwien.content.tiss.lecture.description.Table;
import at.selvarex.tuwien.content.tiss.lecture.description.h2;
import at.selvarex.tuwien.content.tiss.lecture.description.p;
import at.selvarex.tuwien.content.tiss.lecture.description.ul;

import java.io.Serializable;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class TissLectureDescriptionParser implements Parser {

    @Override
    public Object parse(Document doc) {
        Description desc = new Description();

        // the first list on the page is skipped
        boolean ulCheck = true;

        for (Node node : doc.select("#contentInner > form").first().childNodes()) {
            if (node instanceof Element) {
                Element elem = (Element) node;
                // A child holding tables is handled only as tables, so text around them inside
                // that child is dropped; each cell goes through checkRoom, giving a RoomLink for a
                // room schedule link and plain text otherwise.
                if (!elem.select("table").isEmpty()) {
                    for (Element tableElem : elem.select("table")) {
                        Table table = new Table();
                        for (Element row : tableElem.select("tr")) {
                            ArrayList<Serializable> temp = new ArrayList<>();
                            for (Element child : row.children()) {
                                temp.add(ParserUtils.checkRoom(child));
                            }
                            table.data.add(temp);
                        }
                        desc.elements.add(table);
                    }
                    continue;
                }
                switch (elem.tagName()) {
                    case "p":
                    case "div":
                        p p = new p();
                        p.text = ParserUtils.htmlToText(elem.outerHtml());
                        desc.elements.add(p);
                        break;
                    case "ul":
                        if (ulCheck) {
                            ulCheck = false;
                        } else {
                            ul ul = new ul();
                            for (Element li : elem.select("li")) {
                                // For an item with a link, only the first link's own text is kept
                                // and the whole list is marked as linked.
                                if (!li.select("a").isEmpty()) {
                                    ul.list.add(li.select("a").first().ownText());
                                    ul.link = true;
                                } else {
                                    ul.list.add(li.ownText());
                                }
                            }
                            desc.elements.add(ul);
                        }
                        break;
                    case "h2":
                        h2 h2 = new h2();
                        h2.text = ParserUtils.htmlToText(elem.outerHtml());
                        desc.elements.add(h2);
                        break;
                }
            } else if (node instanceof TextNode) {
                TextNode textNode = (TextNode) node;
                p par = new p();
                par.text = textNode.text();
                // text() collapses whitespace, so a node that is empty or only spaces, such as the
                // line break between two tags, is skipped.
                if (par.text.replace(" ", "").equals("")) {
                    continue;
                }
                desc.elements.add(par);
            }
        }

        return desc;
    }
}
