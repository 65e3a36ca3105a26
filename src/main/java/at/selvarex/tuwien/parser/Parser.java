/*
 * Shared contract that turns a parsed HTML page into a result object.
 */
package at.selvarex.tuwien.parser;

import org.jsoup.nodes.Document;

public interface Parser {

    Object parse(Document doc) throws Exception;

}
