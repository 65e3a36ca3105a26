/*
 * Reads the registration panel of a lecture page into one SignIn object, holding counts,
 * registration dates, button ids and registration state. Dates may be absent, so they are read in
 * loops that leave the field unset when nothing matches. The sign-out check runs last, so its
 * state overrides the sign-in state if both buttons appear.
 */
package at.selvarex.tuwien.parser;

import at.selvarex.tuwien.content.tiss.lecture.signIn.SignIn;
import at.selvarex.tuwien.service.TypesUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TissLectureSignInParser implements Parser {

    private static final String DATE_FORMAT = "dd.MM.yyyy, HH:mm";

    @Override
    public Object parse(Document document) {
        SignIn signIn = new SignIn();

        // The panel and the title span must both exist, because first() returns null when no
        // element matches and the later calls would then fail.
        Element signIn_panel = document.select("[id=\"registrationForm:formContentPanel\"]").first();
        Element title_item = signIn_panel.select(".header_element.titleCol.titleColStudent.groupHeadertrigger > span").first();

        signIn.participants = TypesUtils.parseInt(signIn_panel.select("[id=\"registrationForm:members\"]").first().ownText());
        // The maximum comes from the node right after the members element, turned into a string.
        signIn.participantsMax = TypesUtils.parseInt(signIn_panel.select("[id=\"registrationForm:members\"]").first().nextSibling().toString(), false);
        signIn.waitingList = TypesUtils.parseInt(signIn_panel.select("[id=\"registrationForm:waitingList\"]").first().ownText());

        for(Element testDate : signIn_panel.select("[id=\"registrationForm:begin\"]")){//not every time..have to check first
            signIn.beginSignIn = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT);
        }
        for(Element testDate : signIn_panel.select("[id=\"registrationForm:end\"]")){
            signIn.endSignIn = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT);
        }
        for(Element testDate : signIn_panel.select("[id=\"registrationForm:deregEnd\"]")){
            signIn.endSignOut = TypesUtils.parseDate(testDate.ownText(), DATE_FORMAT);
        }

        for(Element button_item : signIn_panel.select("[value=\"Anmelden\"], [value=\"Register\"]")){//is only available if not signed in
            signIn.signInId = button_item.attr("id");
            signIn.signedInState = SignIn.SIGNED_IN_STATE_SIGN_IN_AVAILABLE;
        }

        for(Element button_item : signIn_panel.select("[value=\"Abmelden\"], [value=\"Deregistration\"]")){//is only available if signed in
            signIn.signOutId = button_item.attr("id");
            // The status is the bold span in the element after the title's parent. Text containing
            // "position", in any case, marks a waiting-list place whose number is parsed.
            Element status = title_item.parent().nextElementSibling().select("span.bold").first();
            if(status.ownText().toLowerCase().contains("position")){//in case you are in the waiting position
                signIn.waitingListPos = TypesUtils.parseInt(status.ownText());
                signIn.signedInState = SignIn.SIGNED_IN_STATE_WAITING_LIST;
            }else{//you are signed in
                signIn.signedInState = SignIn.SIGNED_IN_STATE_SIGNED_IN;
            }
        }

        return signIn;
    }

}
