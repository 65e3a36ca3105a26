/*
 * Builds a lecture's exam dates from its exam list panel, one Exam per group wrapper. Header,
 * semester, mode, participant counts and registration dates are found by id suffix inside the
 * wrapper, and each dated row of the events table becomes an Event. The register and deregister
 * buttons decide the signed-in state and supply the button ids.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.exams.Event;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exam;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exams;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissLectureExamsParser implements Parser {

    private static final String DATE_FORMAT_TITLE = "dd.MM.yyyy";
    private static final String DATE_FORMAT_CONTENT = "dd.MM.yyyy, HH:mm";

    @Override
    public Object parse(Document doc) {
        Exams exams = new Exams();

        for (Element examGroup : doc.select("[id=\"examDateListForm:examDateListPanel\"] > .groupWrapper")) {
            Exam exam = new Exam();

            Element title = examGroup.select(".header_element.titleCol.titleColStudent.groupHeadertrigger > span").first();
            exam.title = title.ownText();
            // The date is the text node right after the title span, parsed as day.month.year.
            exam.date = TypesUtils.parseDate(title.nextSibling().toString(), DATE_FORMAT_TITLE);

            exam.semester = examGroup.select("[id$=\"examSemesterCode\"]").first().ownText();
            exam.mode = examGroup.select("[id$=\"examMode\"]").first().ownText();

            Element part = examGroup.select("[id$=\"members\"]").first();
            exam.participants = TypesUtils.parseInt(part.ownText());
            // The maximum comes from the node following the members element rather than from the
            // element itself.
            exam.participantsMax = TypesUtils.parseInt(part.nextSibling().toString(), false);

            exam.waitingList = TypesUtils.parseInt(examGroup.select("[id$=\"waitingList\"]").first().ownText());

            // Optional fields use loops so a missing element leaves the field unset; if several
            // match, the last one wins.
            for (Element info : examGroup.select("[id$=\"appBeginn\"]")) {
                exam.beginSignIn = TypesUtils.parseDate(info.ownText(), DATE_FORMAT_CONTENT);
            }
            for (Element info : examGroup.select("[id$=\"appEnd\"]")) {
                exam.endSignIn = TypesUtils.parseDate(info.ownText(), DATE_FORMAT_CONTENT);
            }
            for (Element info : examGroup.select("[id$=\"deregEnd\"]")) {
                exam.endSignOut = TypesUtils.parseDate(info.ownText(), DATE_FORMAT_CONTENT);
            }
            for (Element info : examGroup.select("[id$=\"appMode\"]")) {
                exam.signInMode = info.ownText();
            }
            for (Element info : examGroup.select("[id$=\"grpAuto\"]")) {
                exam.signInConfirm = info.ownText();
            }
            for (Element info : examGroup.select("label[for$=\"noExaminer\"]")) {
                exam.examiner = info.nextElementSibling().ownText();
            }
            for (Element info : examGroup.select("[id$=\"noAssist\"]")) {
                exam.assistant = info.ownText();
            }

            for (Element subElem : examGroup.select("[id$=\"events:tbody_element\"] tr")) {
                Event event = new Event();
                Elements columns = subElem.select("td");
                // Start and end each join the day in cell 0 with a time from cell 1 or cell 2 as
                // 'day, time' to fit DATE_FORMAT_CONTENT, so both share the same day.
                event.start = TypesUtils.parseDate(columns.get(0).ownText() + ", " + columns.get(1).ownText(),
                                                   DATE_FORMAT_CONTENT);
                event.end = TypesUtils.parseDate(columns.get(0).ownText() + ", " + columns.get(2).ownText(),
                                                 DATE_FORMAT_CONTENT);

                // Cell 3 gives a RoomLink when it holds a room schedule link, else plain text;
                // cell 4 is the comment as text.
                event.room = ParserUtils.checkRoom(columns.get(3));
                event.comment = ParserUtils.htmlToText(columns.get(4).outerHtml());

                exam.events.add(event);
            }

            // German and English button labels are both matched; a register button marks sign-in
            // as available.
            for (Element info : examGroup.select("[value=\"Anmelden\"], [value=\"Register\"]")) {
                exam.signInId = info.attr("id");
                exam.signedInState = Group.SIGNED_IN_STATE_SIGN_IN_AVAILABLE;
            }
            // This loop runs after the register loop, so a deregister button's state overrides an
            // available sign-in when both exist.
            for (Element info : examGroup.select("[value=\"Abmelden\"], [value=\"Deregistration\"]")) {
                exam.signOutId = info.attr("id");

                // The state text is the first bold span in the element after the title's parent;
                // if it mentions 'position', it is parsed as the waiting list place, otherwise the
                // exam counts as signed in.
                Element elem = title.parent().nextElementSibling().select("span.bold").first();

                if (elem.ownText().toLowerCase().contains("position")) {
                    exam.waitingListPos = TypesUtils.parseInt(elem.ownText());
                    exam.signedInState = Group.SIGNED_IN_STATE_WAITING_LIST;
                } else {
                    exam.signedInState = Group.SIGNED_IN_STATE_SIGNED_IN;
                }
            }

            exams.exams.add(exam);
        }

        return exams;
    }
}
