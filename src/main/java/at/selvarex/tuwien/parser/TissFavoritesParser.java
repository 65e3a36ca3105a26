/*
 * Builds a Favorites result from the favourites panel of the page. The panel's children alternate:
 * each even-indexed child is a category header, and the odd child after it holds that category's
 * course table, whose rows become Lecture objects added to the category created just before.
 * Besides the course data, the parser records the page element ids of the reorder, move and delete
 * controls. parseSignedInTypes turns the group, exam and registration cells into lists of
 * SignedInType codes.
 */
package at.selvarex.tuwien.parser;

import android.util.Log;

import at.selvarex.tuwien.content.tiss.favorites.Category;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.favorites.SignedInType;
import at.selvarex.tuwien.service.TypesUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissFavoritesParser implements Parser {

    private static final String TAG = "FavoritesParser";

    @Override
    public Favorites parse(Document doc) {
        Favorites favorites = new Favorites();

        Elements main = doc.select("[id=\"contentForm:groupPanel\"]");
        Element elem = main.first();

        // index counts panel children; its parity decides header versus table, and index / 2 is
        // the zero-based category number, e.g. child 3 is the table of category 1.
        int index = 0;
        for (Element subElem : elem.children()) {
            if (index % 2 == 0) {
                Category c = new Category();

                // The category id is the text after 'sgId=' in the header's first link href; an
                // href without 'sgId=' makes the [1] access throw.
                c.id = TypesUtils.parseInt(subElem.select("a").first().attr("href").split("sgId=")[1]);
                c.title = subElem.select("h3").first().ownText();

                Elements semesterChange = subElem.select("select");
                if (!semesterChange.isEmpty()) {
                    c.semesterChangeId = semesterChange.first().id();
                    Elements options = semesterChange.first().children();
                    if (!options.isEmpty()) {
                        c.nextSemester = !options.first().hasAttr("selected");
                    }
                }

                favorites.categories.add(c);
            } else {
                // Relies on a header child having come first; a table as the very first child
                // would index -1 and throw.
                Category c = favorites.categories.get(favorites.categories.size() - 1);
                // Rebuilds the page's own id for this course table, e.g. the table at index 3 gets
                // 'contentForm:j_id_3n:1:courseTable'; element_id then appends the row number and
                // a colon.
                String categoryElementId = "contentForm:j_id_3n:" + (index / 2) + ":courseTable";
                int elemIndex = 0;
                for (Element subSubElem : subElem.select("tbody > tr")) {
                    Lecture l = new Lecture();

                    Element titleCol = subSubElem.select("td.favoritesTitleCol").first();
                    Element title = titleCol.select("a").first();

                    l.id = title.attr("href").split("&courseNr=")[1];
                    l.category_element_id = categoryElementId;
                    l.element_id = categoryElementId + ":" + elemIndex + ":";

                    l.title = title.ownText();
                    // The nested spans of the title column are read by position as number, type
                    // and semester; type loses commas and all whitespace, e.g. 'VO, ' becomes
                    // 'VO'.
                    l.lvaNumber = subSubElem.select("td.favoritesTitleCol > span > span").get(0).ownText();
                    l.type = subSubElem.select("td.favoritesTitleCol > span > span").get(1).ownText().replace(",",
                                                                                                              "").replaceAll(
                            "\\s", "");
                    l.semester = subSubElem.select("td.favoritesTitleCol > span > span").get(2).ownText();

                    l.hours = TypesUtils.parseFloat(subSubElem.select("td.favoritesH").first().ownText());
                    l.ects = TypesUtils.parseFloat(subSubElem.select("td.favoritesECTS").first().ownText());

                    l.group = parseSignedInTypes(subSubElem.select("td.favoritesGrp").first());
                    l.exam = parseSignedInTypes(subSubElem.select("td.favoritesExam").first());
                    l.signedIn = parseSignedInTypes(subSubElem.select("td.favoritesReg").first());

                    // A course counts as completed when its certificate cell contains any image.
                    l.completed = subSubElem.select("td.favoritesCert").first().select("img").size() > 0;

                    // If several matching links exist, the last one wins; the same holds for the
                    // move-down loop.
                    for (Element actionLeft : subSubElem.select("td.favoritesActionCol > div > a[style*=left]")) {
                        l.buttonMoveUpId = actionLeft.id();
                    }

                    for (Element actionRight : subSubElem.select("td.favoritesActionCol > div > a[style*=right]")) {
                        l.buttonMoveDownId = actionRight.id();
                    }

                    Elements buttons = subSubElem.select("td.favoritesActionCol2 > a");
                    // Only the first two links are used: the first is the move button, the second
                    // the delete button.
                    for (int i = 0; i < buttons.size(); i++) {
                        if (i == 0) {
                            l.buttonMoveId = buttons.get(i).id();
                        }
                        if (i == 1) {
                            l.buttonDeleteId = buttons.get(i).id();
                        }
                    }

                    elemIndex += 1;

                    c.lectures.add(l);
                }
            }

            index += 1;
        }

        return favorites;
    }

    /**
     * Maps each link in a status cell to a SignedInType code: a tick-circle icon gives 2,
     * arrow-right-green 3, hourglass 6, and any other icon nothing. Without an icon, the span's
     * number gives code 5 with that number when positive, else code 4 with -1.
     */
    private List<SignedInType> parseSignedInTypes(Element col) {
        List<SignedInType> temp = new ArrayList<>();
        Elements links = col.select("a");
        for (Element link : links) {
            Elements images = link.select("img");
            if (images.size() > 0) {
                Element image = images.first();
                if (image.attr("src").contains("tick-circle")) {
                    temp.add(new SignedInType(2, -1));
                } else if (image.attr("src").contains("arrow-right-green")) {
                    temp.add(new SignedInType(3, -1));
                } else if (image.attr("src").contains("hourglass")) {
                    temp.add(new SignedInType(6, -1));
                }
                continue;
            }
            Elements spans = link.select("span");
            // A link with neither image nor span adds nothing, only a log entry.
            if (spans.size() == 0) {
                Log.e(TAG, "NO SPANS!");
                continue;
            }
            Element span = spans.first();
            int number = TypesUtils.parseInt(span.ownText(), false);
            if (number > 0) {
                temp.add(new SignedInType(5, number));
            } else {
                temp.add(new SignedInType(4, -1));
            }
        }
        return temp;
    }
}
