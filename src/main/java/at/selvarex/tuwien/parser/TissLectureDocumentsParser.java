/*
 * Lists the files of a lecture's document table: each row in the form's fieldset table becomes a
 * File built from its first four cells, read by position.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.documents.Documents;
import at.selvarex.tuwien.content.tiss.lecture.documents.File;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissLectureDocumentsParser implements Parser {

    @Override
    public Object parse(Document doc) {
        Documents documents = new Documents();

        for (Element subElem : doc.select("#contentInner > form > fieldset tbody > tr")) {
            File f = new File();
            Elements columns = subElem.select("td");

            // Rows with fewer cells leave the remaining fields unset; a first cell without a link
            // throws.
            for (int i = 0; i < columns.size(); i++) {
                Element elem = columns.get(i);
                switch (i) {
                    case 0:
                        Element link = elem.select("a").first();
                        f.title = link.ownText();
                        // Stores the onclick handler with every 'return ' removed, e.g. 'return
                        // foo();' becomes 'foo();'.
                        f.action = link.attr("onclick").replace("return ", "");
                        break;
                    case 1:
                        f.size = elem.ownText();
                        break;
                    case 2:
                        f.date = elem.ownText();
                        break;
                    case 3:
                        f.description = elem.ownText();
                        break;
                }
            }

            documents.files.add(f);
        }

        return documents;
    }
}
