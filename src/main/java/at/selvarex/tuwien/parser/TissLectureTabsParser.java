/*
 * Collects which lecture tabs a page offers, as numeric codes. It also collects the semesters in
 * the page's semester selector, including the selected one.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.Tabs;
import at.selvarex.tuwien.service.serverinteraction.Sites;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TissLectureTabsParser implements Parser {

    @Override
    public Object parse(Document document) {
        Tabs tabs = new Tabs();
        int elementCount = 0;

        for(Element element : document.select("#pageNav").first().select("li")){
            // The first navigation item always adds code 1, without looking at its link.
            if(elementCount == 0){
                tabs.tabs.add(1);
            }else{
                String info_element = element.select("a").first().attr("href");

                // Site URLs are stripped of scheme and domain so they match relative hrefs. The
                // checks are independent, so a link containing several of these paths adds several
                // codes.
                if(info_element.contains(Sites.SITE_TISS_LECTURE_NEWS.replace(Sites.HTTPS + Sites.DOMAIN_TISS, ""))){
                    tabs.tabs.add(2);
                }
                if(info_element.contains(Sites.SITE_TISS_LECTURE_SIGN_IN.replace(Sites.HTTPS + Sites.DOMAIN_TISS, ""))){
                    tabs.tabs.add(3);
                }
                if(info_element.contains(Sites.SITE_TISS_LECTURE_GROUPS.replace(Sites.HTTPS + Sites.DOMAIN_TISS, ""))){
                    tabs.tabs.add(4);
                }
                if(info_element.contains(Sites.SITE_TISS_LECTURE_EXAMS.replace(Sites.HTTPS + Sites.DOMAIN_TISS, ""))){
                    tabs.tabs.add(5);
                }
                if(info_element.contains(Sites.SITE_TISS_LECTURE_DOCUMENTS.replace(Sites.HTTPS + Sites.DOMAIN_TISS, ""))){
                    tabs.tabs.add(6);
                }
            }

            elementCount++;
        }

        // Every option value is listed. The selected one also becomes current: the last one if
        // several are marked, and none if no option is selected.
        for(Element element : document.select("#semesterForm > select").first().select("option")){
            String semester_name = element.attr("value");

            if(element.hasAttr("selected")){
                tabs.currentSemester = semester_name;
            }

            tabs.availableSemester.add(semester_name);
        }

        return tabs;
    }

}
