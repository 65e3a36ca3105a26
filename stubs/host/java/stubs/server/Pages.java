// Stand-in: renders the pages of the TISS stand-in server (a small working replacement for the real
// TISS, which can't be had here) from its State, with the ids and classes the app's parsers select.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;

final class Pages {
    static final String JQUERY = "/webjars/jquery/3.7.1/jquery.min.js";
    /**
     * The page script: PrimeFaces.ab posts the form of its source with the source's name and id in the background and
     * puts the answer's content in place of the page's (a partial update: the page is not left); tiss.confirm opens a dialog.
     */
    static final String SCRIPT = "var PrimeFaces={ab:function(c){var s=typeof c.s=='string'?document.getElementById(c.s):c.s,"
            + "f=$(s).closest('form')[0]||document.forms[0],d=$(f).serializeArray();"
            + "if(s.name&&!$(s).is('select'))d.push({name:s.name,value:s.value||''});d.push({name:'javax.faces.source',value:c.p||s.id});"
            + "$.ajax({url:f.action,type:'POST',data:$.param(d),async:false,success:function(h){"
            + "$('#contentInner').replaceWith($('<div>').append($.parseHTML(h)).find('#contentInner'));}});return false;}};\n"
            + "var tiss={confirm:function(f,v,d){document.getElementById(f+':target').value=v;"
            + "document.getElementById(f+':'+(d||'confirmDialog')).style.display='block';return false;}};\n";
    /** A command button: its click is a partial update of the page. */
    private static final String AB = " onclick=\"return PrimeFaces.ab({s:this,e:'click',p:this.id,u:'contentInner'})\"";
    private static final String[][] TABS = {{"/course/educationDetails.xhtml", "", "LVA-Details", "Course details"},
            {"/education/course/news.xhtml", "news", "News", "News"},
            {"/education/course/courseRegistration.xhtml", "registration", "LVA-Anmeldung", "Registration"},
            {"/education/course/groupList.xhtml", "group", "Gruppen", "Groups"},
            {"/education/course/examDateList.xhtml", "exam", "Prüfungen", "Exams"},
            {"/education/course/documents.xhtml", "doc", "Dokumente", "Documents"}};

    private final State st;
    private final StringBuilder b = new StringBuilder();

    Pages(State st) { this.st = st; }

    private String l(String de, String en) { return st.l(de, en); }

    /** Escapes text for element content and attribute values. */
    static String e(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    private Pages a(Object... parts) {
        for (Object p : parts) b.append(p);
        return this;
    }

    private String page(String title, String header) {
        return "<!DOCTYPE html><html lang=\"" + st.lang + "\"><head><meta charset=\"utf-8\"><title>TISS - " + e(title)
                + "</title><script src=\"" + JQUERY + "\"></script><script src=\"/resources/tiss.js\"></script></head><body>"
                + "<div id=\"header\"><a href=\"/education/favorites.xhtml\">TISS</a> | <a href=\"/education/favorites.xhtml\">"
                + l("Favoriten", "Favorites") + "</a> | <a href=\"/graduation/certificates.xhtml\">" + l("Zeugnisse", "Certificates")
                + "</a> | <a href=\"/education/messages.xhtml\">" + l("Nachrichten", "Messages") + "</a> | <a href=\"/events/personSchedule.xhtml\">"
                + l("Terminkalender", "Calendar") + "</a>" + header + "</div><div id=\"contentInner\"><h1>" + e(title) + "</h1>" + b + "</div></body></html>";
    }

    // ---- favorites ---------------------------------------------------------------------------

    String favorites() {
        a("<form id=\"contentForm\" method=\"post\" action=\"/education/favorites.xhtml\"><div id=\"contentForm:groupPanel\">");
        Elements cats = st.categories();
        for (int ci = 0; ci < cats.size(); ci++) {
            Element c = cats.get(ci);
            String p = "contentForm:j_id_3n:" + ci + ":";
            a("<div class=\"favoritesHeader\"><a href=\"/education/subscriptionSettings.xhtml?sgId=", c.attr("id"), "\">",
                    l("Bearbeiten", "Edit"), "</a><h3>", e(c.attr("title")), "</h3><select id=\"", p, "semester\" name=\"", p,
                    "semester\" onchange=\"PrimeFaces.ab({s:this,e:'change',p:this.id,u:'contentForm:groupPanel'})\">");
            for (String s : c.attr("options").split(" "))
                a("<option value=\"", s, "\"", s.equals(c.attr("semester")) ? " selected" : "", ">", semesterName(s), "</option>");
            a("</select></div><div class=\"favoritesTable\"><table id=\"", p, "courseTable\"><thead><tr><th>", l("Lehrveranstaltung", "Course"),
                    "</th><th>", l("SSt.", "Hrs."), "</th><th>ECTS</th><th>", l("Anm.", "Reg."), "</th><th>", l("Gruppe", "Group"), "</th><th>",
                    l("Prüfung", "Exam"), "</th><th>", l("Zeugnis", "Certificate"), "</th><th></th><th></th></tr></thead><tbody>");
            List<Element> lectures = st.lectures(c);
            for (int i = 0; i < lectures.size(); i++) favoriteRow(c, lectures.get(i), p + "courseTable:", i, lectures.size());
            a("</tbody></table></div>");
        }
        a("</div><input type=\"hidden\" id=\"contentForm:target\" name=\"contentForm:target\">",
                "<div id=\"contentForm:moveDialog\" class=\"dialog\" style=\"display: none\"><p>", l("Verschieben nach:", "Move to:"),
                "</p><select id=\"contentForm:categorySelect\" name=\"contentForm:categorySelect\">");
        for (Element c : cats) a("<option value=\"", c.attr("id"), "\">", e(c.attr("title")), "</option>");
        a("</select><input type=\"submit\"" + AB + " id=\"contentForm:moveConfirm\" name=\"contentForm:moveConfirm\" value=\"OK\"></div>",
                "<div id=\"contentForm:subscriptionDeleteConfirm\" class=\"dialog\" style=\"display: none\"><p>",
                l("Favorit wirklich entfernen?", "Really remove this favorite?"),
                "</p><input type=\"submit\"" + AB + " id=\"contentForm:deleteSubscriptionConfirm\" name=\"contentForm:deleteSubscriptionConfirm\" value=\"",
                l("Ja", "Yes"), "\"></div></form>");
        return page(l("Favoriten", "Favorites"), "");
    }

    /** A favorite; the arrows' ids hold the row's position, move and remove ids the course (their checks wait for them to vanish). */
    private void favoriteRow(Element c, Element lec, String table, int i, int n) {
        String id = table + State.key(lec) + ":";
        Element sem = State.shown(c, lec);
        String q = "?courseNr=" + State.key(lec) + "&amp;semester=" + sem.attr("id");
        a("<tr><td class=\"favoritesTitleCol\"><a href=\"/course/educationDetails.xhtml?semester=", sem.attr("id"), "&amp;courseNr=",
                State.key(lec), "\">", e(lec.attr("title")), "</a><br><span><span>", lec.attr("nr"), "</span> <span>", lec.attr("type"),
                ",</span> <span>", sem.attr("id"), "</span></span></td><td class=\"favoritesH\">", lec.attr("hours"),
                "</td><td class=\"favoritesECTS\">", lec.attr("ects"), "</td><td class=\"favoritesReg\">");
        for (Element r : sem.select("registration")) {
            String link = "<a href=\"/education/course/courseRegistration.xhtml" + q + "\">";
            if (!r.attr("me").isEmpty()) a(link, icon(r), "</a>");
            else if (State.full(r)) a(link, "<img src=\"/images/arrow-right-green.png\" alt=\"\"></a>");
            else a(link, "<span>", r.hasAttr("capacity") ? State.num(r, "capacity") - State.num(r, "members") : "&#8734;", "</span></a>");
        }
        a("</td><td class=\"favoritesGrp\">");
        status(sem.select("group"), "<a href=\"/education/course/groupList.xhtml" + q + "\">", "<img src=\"/images/arrow-right-green.png\" alt=\"\">");
        a("</td><td class=\"favoritesExam\">");
        status(sem.select("exam"), "<a href=\"/education/course/examDateList.xhtml" + q + "\">", "<span>" + sem.select("exam").size() + "</span>");
        a("</td><td class=\"favoritesCert\">", st.passed(lec) ? "<img src=\"/images/certificate.png\" alt=\"\">" : "",
                "</td><td class=\"favoritesActionCol\"><div>");
        // The page script's PrimeFaces.ab ignores the u value given here and always swaps in the
        // whole #contentInner of the answer, whereas PrimeFaces updates only the components that u
        // names.
        String ab = "\" href=\"#\" onclick=\"return PrimeFaces.ab({s:this,e:'click',p:this.id,u:'contentForm:groupPanel'})\"";
        if (i > 0) a("<a id=\"", table, i, ":up", ab, " style=\"float: left\">&#9650;</a>");
        if (i < n - 1) a("<a id=\"", table, i, ":down", ab, " style=\"float: right\">&#9660;</a>");
        a("</div></td><td class=\"favoritesActionCol2\"><a id=\"", id, "move\" href=\"#\" onclick=\"return tiss.confirm('contentForm',this.id,'moveDialog')\">",
                l("Verschieben", "Move"), "</a>");
        if (State.removable(c, lec)) a(" <a id=\"", id, "del\" href=\"#\" onclick=\"return tiss.confirm('contentForm',this.id,'subscriptionDeleteConfirm')\">",
                l("Entfernen", "Remove"), "</a>");
        a("</td></tr>");
    }

    /** Ticks and hourglasses for the entries the user is in, else the given offer when there are entries. */
    private void status(Elements entries, String link, String offer) {
        boolean any = false;
        for (Element x : entries) if (!x.attr("me").isEmpty()) { a(link, icon(x), "</a>"); any = true; }
        if (!any && !entries.isEmpty()) a(link, offer, "</a>");
    }

    private static String icon(Element x) {
        return "<img src=\"/images/" + (x.attr("me").equals("in") ? "tick-circle" : "hourglass") + ".png\" alt=\"\">";
    }

    private String semesterName(String s) {
        return (s.endsWith("W") ? l("WS ", "WT ") : l("SS ", "ST ")) + s.substring(0, 4);
    }

    String settings(Element c) {
        a("<form id=\"settings\" method=\"post\" action=\"/education/subscriptionSettings.xhtml?sgId=", c.attr("id"), "\"><label for=\"settings:title\">",
                l("Titel", "Title"), "</label><input type=\"text\" id=\"settings:title\" name=\"settings:title\" value=\"", e(c.attr("title")),
                "\"><input type=\"submit\"" + AB + " id=\"settings:updateBtn\" name=\"settings:updateBtn\" value=\"", l("Speichern", "Save"), "\"></form>");
        return page(l("Favoriten-Kategorie", "Favorites category"), "");
    }

    // ---- grades, messages, calendar token, rooms ------------------------------------------------

    String grades() {
        a("<form id=\"certificateList\"><div id=\"certificateList:certificatesPanel\"><table><thead><tr><th>", l("LVA-Nr.", "Course no."), "</th><th>",
                l("Typ", "Type"), "</th><th>", l("Titel", "Title"), "</th><th>", l("SSt.", "Hrs."), "</th><th>ECTS</th><th>", l("Datum", "Date"),
                "</th><th>", l("Studium", "Study"), "</th><th>", l("Note", "Grade"), "</th><th>", l("Prüfer/in", "Examiner"), "</th><th></th></tr></thead><tbody>");
        for (Element g : st.doc.select("grade")) {
            a("<tr>");
            for (String k : new String[]{"nr", "type", "title", "hours", "ects", "date", "study"}) a("<td><span>", e(g.attr(k)), "</span></td>");
            a("<td><span>", gradeName(g.attr("grade")), "</span></td><td><span>", e(g.attr("examiner")), "</span></td><td>",
                    g.hasAttr("superseded") ? "3)" : "", "</td></tr>");
        }
        a("</tbody></table><p>3) ", l("Es existiert eine neuere Beurteilung.", "A newer grade exists."), "</p></div></form>");
        return page(l("Zeugnisse", "Certificates"), "");
    }

    private String gradeName(String g) {
        String[][] names = {{"sehr gut", "excellent"}, {"gut", "good"}, {"befriedigend", "satisfactory"},
                {"genügend", "sufficient"}, {"nicht genügend", "unsatisfactory"}};
        if (g.equals("p")) return l("mit Erfolg teilgenommen", "participation with success");
        String[] n = names[Integer.parseInt(g) - 1];
        return l(n[0], n[1]);
    }

    String messages() {
        messageList(st.doc.select("message"), true);
        return page(l("Nachrichten", "Messages"), "");
    }

    /** The list #messagesForm > ol > li the news and messages parsers read. */
    private void messageList(Elements list, boolean withLecture) {
        a("<form id=\"messagesForm\"><ol>");
        for (Element m : list) {
            a("<li><h2>", withLecture ? "<a href=\"#\">" + e(m.attr("lecture")) + "</a> " : "", "<a href=\"#\">", e(m.attr("title")),
                    "</a></h2><div class=\"encode\">", e(m.text()), "</div><div class=\"light\">", m.attr("date"), "<div>");
            for (String t : m.attr("tags").split(",")) if (!t.isEmpty()) a("<a href=\"#\">", e(t), "</a> ");
            a("</div></div></li>");
        }
        a("</ol></form>");
    }

    String calendarToken() {
        String url = TissServer.TISS + "/events/rest/calendar/personal?locale=" + st.lang + "&amp;token=" + st.token();
        a("<div id=\"j_id_6n\"><p>", l("Ihr persönlicher Kalender als iCal-Feed:", "Your personal calendar as iCal feed:"),
                "</p><a href=\"", url, "\">", url, "</a></div>");
        return page(l("Terminkalender", "Calendar"), "");
    }

    String room(Element r) {
        a("<div id=\"subHeader\">", e(r.text()), "<br>", l("Raumnummer: ", "Room number: "), r.attr("number"), "<br>",
                l("Kapazität: ", "Capacity: "), r.attr("capacity"), l(" Plätze", " seats"), "</div>");
        return page(r.attr("name"), "");
    }

    private String roomLink(String code) {
        Element r = st.room(code);
        return r == null ? e(code) : "<a href=\"/events/roomSchedule.xhtml?roomCode=" + code + "\">" + e(r.attr("name")) + "</a>";
    }

    // ---- lecture pages -----------------------------------------------------------------------

    /** A lecture page: semester select, navigation of the tabs this semester has, then the content. */
    private String lecturePage(Element lec, Element sem, int tab) {
        String content = b.toString(), q = "?courseNr=" + State.key(lec) + "&amp;semester=" + sem.attr("id");
        b.setLength(0);
        a("<ul id=\"pageNav\">");
        for (int t = 0; t < TABS.length; t++)
            if (t == 0 || sem.selectFirst(TABS[t][1]) != null)
                a("<li", t == tab ? " class=\"active\"" : "", "><a href=\"", TABS[t][0], q, "\">", l(TABS[t][2], TABS[t][3]), "</a></li>");
        a("</ul>", content);
        StringBuilder h = new StringBuilder("<form id=\"semesterForm\" method=\"get\" action=\"" + TABS[tab][0]
                + "\"><input type=\"hidden\" name=\"courseNr\" value=\"" + State.key(lec) + "\"><select name=\"semester\" onchange=\"this.form.submit()\">");
        for (Element s : lec.select("semester"))
            h.append("<option value=\"").append(s.attr("id")).append(s == sem ? "\" selected>" : "\">").append(s.attr("id")).append("</option>");
        return page(lec.attr("nr") + " " + lec.attr("type") + " " + lec.attr("title"), h.append("</select></form>").toString());
    }

    String description(Element lec, Element sem) {
        a("<form id=\"contentForm\"><ul class=\"facts\"><li>", lec.attr("type"), "</li><li>", lec.attr("hours"), " ", l("SSt.", "hrs."),
                "</li><li>", lec.attr("ects"), " ECTS</li></ul>");
        Element d = sem.selectFirst("description");
        if (d != null) html(d);
        a("</form>");
        return lecturePage(lec, sem, 0);
    }

    /** Copies the description's HTML; li with href becomes a link, td with room a room link, tables get a div. */
    private void html(Element x) {
        for (Node n : x.childNodes()) {
            if (n instanceof TextNode) {
                if (!((TextNode) n).isBlank()) a(e(((TextNode) n).text()));
            } else if (n instanceof Element) {
                Element c = (Element) n;
                String tag = c.tagName();
                if (c.hasAttr("room")) a("<td>", roomLink(c.attr("room")), "</td>");
                else if (c.hasAttr("href")) a("<li><a href=\"", e(c.attr("href")), "\">", e(c.text()), "</a></li>");
                else {
                    a(tag.equals("table") ? "<div class=\"table\">" : "", "<", tag, ">");
                    html(c);
                    a("</", tag, ">", tag.equals("table") ? "</div>" : "");
                }
            }
        }
    }

    String news(Element lec, Element sem) {
        messageList(sem.select("news"), false);
        return lecturePage(lec, sem, 1);
    }

    String registration(Element lec, Element sem) {
        a("<form id=\"registrationForm\" method=\"post\" action=\"/education/course/courseRegistration.xhtml?courseNr=", State.key(lec),
                "&amp;semester=", sem.attr("id"), "\"><div id=\"registrationForm:formContentPanel\">");
        Element r = sem.selectFirst("registration");
        if (r != null) entry(r, "registrationForm:", lec.attr("nr") + " " + lec.attr("type") + " " + lec.attr("title"), "", "registrationForm", "0");
        a("</div>");
        confirm("registrationForm");
        return lecturePage(lec, sem, 2);
    }

    String groups(Element lec, Element sem) {
        return list(lec, sem, "group", "groupContentForm", "/education/course/groupList.xhtml", "groupListPanel", "j_id_6a", 3);
    }

    String exams(Element lec, Element sem) {
        return list(lec, sem, "exam", "examDateListForm", "/education/course/examDateList.xhtml", "examDateListPanel", "j_id_5c", 4);
    }

    /** The groups or exams tab: one entry per element of the kind, exams with their date. */
    private String list(Element lec, Element sem, String kind, String form, String path, String panel, String rows, int tab) {
        a("<form id=\"", form, "\" method=\"post\" action=\"", path, "?courseNr=", State.key(lec), "&amp;semester=",
                sem.attr("id"), "\"><div id=\"", form, ":", panel, "\">");
        Elements all = sem.select(kind);
        for (int i = 0; i < all.size(); i++) entry(all.get(i), form + ":" + rows + ":" + i + ":", all.get(i).attr("title"), all.get(i).attr("date"), form, "" + i);
        a("</div>");
        confirm(form);
        return lecturePage(lec, sem, tab);
    }

    /** One registration, group or exam: header with title and status, counts, dates, people, events, button. */
    private void entry(Element x, String p, String title, String date, String form, String target) {
        boolean lva = x.tagName().equals("registration"), exam = x.tagName().equals("exam");
        String me = x.attr("me"), status = me.equals("in") ? l("angemeldet", "registered")
                : me.equals("wait") ? l("Wartelistenposition: ", "Waiting list position: ") + x.attr("pos")
                : !State.canSignIn(x) ? l("nicht angemeldet", "not registered")
                : State.full(x) ? l("Anmeldung zur Warteliste möglich", "Registration for the waiting list possible")
                : l("Anmeldung möglich", "Registration possible");
        a("<div class=\"groupWrapper\"><div class=\"groupHeaderWrapper\"><div class=\"header_element titleCol titleColStudent groupHeadertrigger\"><span>",
                e(title), "</span>", date, "</div><div class=\"header_element\"><span class=\"bold\">", status, "</span></div></div><div class=\"groupContent\">");
        if (exam) a("<div><label>", l("Semester", "Semester"), "</label> <span id=\"", p, "examSemesterCode\">", x.parent().attr("id"),
                "</span></div><div><label>", l("Prüfungsmodus", "Exam mode"), "</label> <span id=\"", p, "examMode\">", e(x.attr("mode")), "</span></div>");
        a("<div><label>", l("Teilnehmer/innen", "Participants"), "</label> <span id=\"", p, "members\">", x.attr("members"), "</span> / ",
                x.hasAttr("capacity") ? x.attr("capacity") : "&#8734;", "</div><div><label>", l("Warteliste", "Waiting list"),
                "</label> <span id=\"", p, "waitingList\">", x.attr("waiting"), "</span></div>");
        String[][] dates = {{lva ? "begin" : "appBeginn", "begin", "Anmeldebeginn", "Registration start"},
                {lva ? "end" : "appEnd", "end", "Anmeldeende", "Registration end"}, {"deregEnd", "dereg", "Abmeldeende", "Deregistration end"}};
        for (String[] d : dates) a("<div><label>", l(d[2], d[3]), "</label> <span id=\"", p, d[0], "\">", x.attr(d[1]), "</span></div>");
        if (x.hasAttr("mode") && !exam) a("<div><label>", l("Anmeldemodus", "Registration mode"), "</label> <span id=\"", p, "appMode\">", e(x.attr("mode")),
                "</span></div><div><label>", l("Automatische Bestätigung", "Automatic confirmation"), "</label> <span id=\"", p, "grpAuto\">",
                x.attr("auto").equals("true") ? l("Ja", "Yes") : l("Nein", "No"), "</span></div>");
        if (x.hasAttr("mentor")) a("<div><label for=\"", p, "noMentor\">", l("Tutor/in", "Tutor"), "</label> <span>", e(x.attr("mentor")), "</span></div>");
        if (x.hasAttr("examiner")) a("<div><label for=\"", p, "noExaminer\">", l("Prüfer/in", "Examiner"), "</label> <span>", e(x.attr("examiner")),
                "</span></div><div><label>", l("Assistenz", "Assistant"), "</label> <span id=\"", p, "noAssist\">", e(x.attr("assist")), "</span></div>");
        if (!lva) {
            a("<table id=\"", p, "events\"><thead><tr><th>", l("Datum", "Date"), "</th><th>", l("Beginn", "Start"), "</th><th>", l("Ende", "End"),
                    "</th><th>", l("Ort", "Location"), "</th><th>", l("Kommentar", "Comment"), "</th></tr></thead><tbody id=\"", p, "events:tbody_element\">");
            for (Element ev : x.select("ev")) a("<tr><td>", ev.attr("date"), "</td><td>", ev.attr("from"), "</td><td>", ev.attr("to"), "</td><td>",
                    roomLink(ev.attr("room")), "</td><td>", e(ev.text()), "</td></tr>");
            a("</tbody></table>");
        }
        if (State.canSignIn(x)) a("<input type=\"submit\"" + AB + " id=\"", p, "regBtn\" name=\"", p, "regBtn\" value=\"", l("Anmelden", "Register"), "\">");
        else if (!me.isEmpty()) a("<input type=\"button\" id=\"", p, "deregBtn\" value=\"", l("Abmelden", "Deregistration"),
                "\" onclick=\"return tiss.confirm('", form, "','", target, "')\">");
        a("</div></div>");
    }

    private void confirm(String form) {
        a("<input type=\"hidden\" id=\"", form, ":target\" name=\"", form, ":target\"><div id=\"", form, ":confirmDialog\" class=\"dialog\" style=\"display: none\"><p>",
                l("Wollen Sie sich wirklich abmelden?", "Do you really want to deregister?"), "</p><input type=\"submit\"" + AB + " id=\"", form,
                ":confirmOkBtn\" name=\"", form, ":confirmOkBtn\" value=\"OK\"></div></form>");
    }

    /** The confirmation page of a sign-in (#regForm with the register button). */
    String register(Element lec, Element sem, Element x, String query) {
        String what = x.tagName().equals("registration") ? l("Lehrveranstaltung", "Course") : x.tagName().equals("group") ? l("Gruppe", "Group") : l("Prüfung", "Exam");
        a("<form id=\"regForm\" method=\"post\" action=\"/education/course/register.xhtml?", e(query), "\"><p>", what, ": ",
                e(x.tagName().equals("registration") ? lec.attr("title") : x.attr("title")), "</p><p>",
                State.full(x) ? l("Alle Plätze sind vergeben, Sie werden auf die Warteliste gesetzt.", "All places are taken, you will be put on the waiting list.")
                        : l("Es sind noch Plätze frei.", "There are places left."),
                "</p><input type=\"submit\"" + AB + " id=\"regForm:j_id_2f\" name=\"regForm:confirm\" value=\"", l("Anmelden", "Register"),
                "\"> <input type=\"submit\"" + AB + " id=\"regForm:cancel\" name=\"regForm:cancel\" value=\"", l("Abbrechen", "Cancel"), "\"></form>");
        return lecturePage(lec, sem, x.tagName().equals("registration") ? 2 : x.tagName().equals("group") ? 3 : 4);
    }

    String documents(Element lec, Element sem) {
        a("<form id=\"documentsForm\"><fieldset><legend>", l("Dokumente", "Documents"), "</legend><table><thead><tr><th>", l("Titel", "Title"),
                "</th><th>", l("Größe", "Size"), "</th><th>", l("Datum", "Date"), "</th><th>", l("Beschreibung", "Description"), "</th></tr></thead><tbody>");
        Elements docs = sem.select("doc");
        for (int i = 0; i < docs.size(); i++) {
            Element d = docs.get(i);
            String url = "/education/course/documents.xhtml?courseNr=" + State.key(lec) + "&amp;semester=" + sem.attr("id") + "&amp;file=" + i;
            a("<tr><td><a href=\"#\" onclick=\"window.location.href='", url, "';return false;\">", e(d.attr("title")), "</a></td><td>",
                    d.attr("size"), "</td><td>", d.attr("date"), "</td><td>", e(d.text()), "</td></tr>");
        }
        a("</tbody></table></fieldset></form>");
        return lecturePage(lec, sem, 5);
    }

    // ---- files -------------------------------------------------------------------------------

    /** The personal calendar of the current week as iCalendar text. */
    String feed() {
        ICalendar ical = new ICalendar();
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        for (Element ev : st.doc.select("event")) {
            LocalDate day = monday.plusDays(Integer.parseInt(ev.attr("day")) - 1);
            VEvent v = new VEvent();
            ical.addEvent(v);
            v.setUid("tiss-event-" + ical.getEvents().size() + "@tiss.tuwien.ac.at");
            if (ev.hasAttr("cat")) v.addCategories(ev.attr("cat"));
            v.setDescription(ev.text());
            if (ev.hasAttr("from")) {
                v.setDateStart(date(day.atTime(LocalTime.parse(ev.attr("from")))), true);
                v.setDateEnd(date(day.atTime(LocalTime.parse(ev.attr("to")))), true);
            } else {
                v.setDateStart(date(day.atStartOfDay()), false);
                v.setDateEnd(date(day.plusDays(1).atStartOfDay()), false);
            }
            Element lec = st.lecture(ev.attr("nr")), room = st.room(ev.attr("room"));
            v.setSummary(lec == null ? ev.attr("title") : lec.attr("nr") + " " + lec.attr("type") + " " + lec.attr("title"));
            if (room != null) v.setLocation(room.attr("name"));
        }
        return Biweekly.write(ical).go();
    }

    private static Date date(LocalDateTime t) { return Date.from(t.atZone(ZoneId.systemDefault()).toInstant()); }

    /** A one-page PDF naming the document. */
    static byte[] pdf(String title, String text) {
        String s = "BT /F1 20 Tf 72 760 Td (" + pdfText(title) + ") Tj 0 -30 Td /F1 12 Tf (" + pdfText(text) + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", p.length()));
            p.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = p.length();
        p.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return p.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) { return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"); }
}
