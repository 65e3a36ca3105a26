/*
 * Turns a group registration page into a Groups object, with one Group per groupWrapper child of
 * the group list panel. Each Group holds its title, member and waiting-list counts, registration
 * dates, mentor, event rows and registration state. Optional fields are read in loops over
 * selector matches, so a missing element leaves the field at its default and repeated matches keep
 * the last one. The sign-out check runs after the sign-in check, so its state wins if both buttons
 * appear.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.exams.Event;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.content.tiss.lecture.groups.Groups;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TissLectureGroupsParser implements Parser {

    /**
     * Event times are rebuilt into this shape, for example "12.03.2020" plus ", " plus "10:00".
     */
    private static final String DATE_FORMAT_CONTENT = "dd.MM.yyyy, HH:mm";

    @Override
    public Object parse(Document document) {
        Groups groups = new Groups();

        Elements all_groups = document.select("[id=\"groupContentForm:groupListPanel\"] > .groupWrapper");

        for(Element group_item : all_groups){
            Group group = new Group();

            // The title span must exist, because it is also used to find the registration status;
            // first() returns null when nothing matches.
            Element title_item = group_item.select(".header_element.titleCol.titleColStudent.groupHeadertrigger > span").first();
            group.title = title_item.ownText();

            //members
            Element temp_members = group_item.select("[id$=\"members\"]").first();
            // Elements are matched by the end of their id, so the same selectors fit every group.
            // The maximum is read from the node right after the members element, not from that
            // element's own text.
            group.participants = TypesUtils.parseInt(temp_members.ownText());
            group.participantsMax = TypesUtils.parseInt(temp_members.nextSibling().toString(), false);
            group.waitingList = TypesUtils.parseInt(group_item.select("[id$=\"waitingList\"]").first().ownText());

            //dates
            for(Element testDate : group_item.select("[id$=\"appBeginn\"]")){//not every time..have to check first
                group.beginSignIn = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT_CONTENT);
            }
            for(Element testDate : group_item.select("[id$=\"appEnd\"]")){
                group.endSignIn = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT_CONTENT);
            }
            for(Element testDate : group_item.select("[id$=\"deregEnd\"]")){
                group.endSignOut = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT_CONTENT);
            }
            for(Element testDate : group_item.select("[id$=\"appMode\"]")){//may be missing, so check first
                group.signInMode = testDate.ownText();
            }
            for(Element testDate : group_item.select("[id$=\"grpAuto\"]")){
                group.signInConfirm = testDate.ownText();
            }
            // The mentor name sits in the element right after the label whose for attribute ends
            // in noMentor.
            for(Element testLecturer : group_item.select("label[for$=\"noMentor\"]")){
                group.mentor = testLecturer.nextElementSibling().ownText();
            }

            //events
            for(Element event_item : group_item.select("[id$=\"events:tbody_element\"] tr")){
                Event event = new Event();
                // Cells are read by position (date, start time, end time, room, comment), so each
                // row needs at least five td cells.
                Elements inner_element = event_item.select("td");
                event.start = TypesUtils.parseDate(inner_element.get(0).ownText() + ", " + inner_element.get(1).ownText(), DATE_FORMAT_CONTENT);
                event.end = TypesUtils.parseDate(inner_element.get(0).ownText() + ", " + inner_element.get(2).ownText(), DATE_FORMAT_CONTENT);
                event.room = ParserUtils.checkRoom(inner_element.get(3));//test for room content
                event.comment = ParserUtils.htmlToText(inner_element.get(4).outerHtml());

                group.events.add(event);
            }

            //buttons
            for(Element button_item : group_item.select("[value=\"Anmelden\"], [value=\"Register\"]")){//is only available if not signed in
                group.signInId = button_item.attr("id");
                group.signedInState = Group.SIGNED_IN_STATE_SIGN_IN_AVAILABLE;
            }

            for(Element button_item : group_item.select("[value=\"Abmelden\"], [value=\"Deregistration\"]")){//is only available if signed in
                group.signOutId = button_item.attr("id");
                // The status is a bold span in the element after the title's parent. If its text
                // contains "position" in any case, its number becomes the waiting-list place;
                // otherwise the user counts as signed in.
                Element status = title_item.parent().nextElementSibling().select("span.bold").first();
                if(status.ownText().toLowerCase().contains("position")){//in case you are in the waiting position
                    group.waitingListPos = TypesUtils.parseInt(status.ownText());
                    group.signedInState = Group.SIGNED_IN_STATE_WAITING_LIST;
                }else{//you are signed in with the group
                    group.signedInState = Group.SIGNED_IN_STATE_SIGNED_IN;
                }
            }

            groups.groups.add(group);
        }

        return groups;
    }

}
