// Stand-in: the state of the TISS/ZID stand-in server (a small working replacement for the real
// servers, which can't be had here), kept as the XML tree of tiss.xml and changed by the actions.
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

final class State {
    final Document doc;
    String lang;

    private State(Document doc) {
        this.doc = doc;
        this.lang = doc.selectFirst("tiss").attr("lang");
    }

    static State load() {
        try (InputStream in = State.class.getResourceAsStream("tiss.xml")) {
            return new State(Jsoup.parse(in, "UTF-8", "", Parser.xmlParser()));
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/tiss.xml not readable", e);
        }
    }

    boolean en() { return "en".equals(lang); }

    /** The German or the English text, as the language asks. */
    String l(String de, String en) { return en() ? en : de; }

    Element account() { return doc.selectFirst("account"); }

    String token() { return account().attr("token"); }

    Elements categories() { return doc.select("category"); }

    Element category(String sgId) { return find("category", "id", sgId); }

    Element room(String code) { return find("room", "code", code); }

    private Element find(String tag, String attr, String value) {
        for (Element e : doc.select(tag)) if (e.attr(attr).equals(value)) return e;
        return null;
    }

    /** A lecture by its number, with or without the dot (185.A92 or 185A92). */
    Element lecture(String nr) {
        for (Element l : doc.select("lecture")) if (key(l).equals(nr.replace(".", ""))) return l;
        return null;
    }

    static String key(Element lecture) { return lecture.attr("nr").replace(".", ""); }

    /** The lecture's semester by id, or its first one. */
    static Element semester(Element lecture, String id) {
        for (Element s : lecture.select("semester")) if (s.attr("id").equals(id)) return s;
        return lecture.selectFirst("semester");
    }

    /** The semester a favorite shows: the category's, when the lecture has it. */
    static Element shown(Element category, Element lecture) {
        return semester(lecture, category.attr("semester"));
    }

    /** Passed: a grade from 1 to 4 or a participation that no newer grade replaced. */
    boolean passed(Element lecture) {
        for (Element g : doc.select("grade"))
            if (g.attr("nr").equals(lecture.attr("nr")) && !g.hasAttr("superseded") && g.attr("grade").matches("[1-4p]")) return true;
        return false;
    }

    /** Registration, group or exam of a semester, by kind (lva, group, exam) and index. */
    static Element entry(Element sem, String kind, int i) {
        if (kind == null || !List.of("lva", "group", "exam").contains(kind)) return null;
        Elements all = sem.select("lva".equals(kind) ? "registration" : kind);
        return i >= 0 && i < all.size() ? all.get(i) : null;
    }

    static int num(Element e, String attr) {
        String v = e.attr(attr);
        return v.isEmpty() ? -1 : Integer.parseInt(v);
    }

    /** Signing in is possible unless already in, or in another entry of the same kind. */
    static boolean canSignIn(Element e) {
        if (!e.attr("me").isEmpty()) return false;
        if (e.tagName().equals("registration")) return true;
        for (Element o : e.parent().select(e.tagName())) if (!o.attr("me").isEmpty()) return false;
        return true;
    }

    static boolean full(Element e) {
        int cap = num(e, "capacity");
        return cap >= 0 && num(e, "members") >= cap;
    }

    /** Sign in: a place when one is free, else the end of the waiting list. */
    static void signIn(Element e) {
        if (!canSignIn(e)) return;
        if (full(e)) {
            int w = num(e, "waiting") + 1;
            e.attr("waiting", "" + w).attr("me", "wait").attr("pos", "" + w);
        } else {
            e.attr("members", "" + (num(e, "members") + 1)).attr("me", "in");
        }
    }

    static void signOut(Element e) {
        if (e.attr("me").equals("in")) e.attr("members", "" + (num(e, "members") - 1));
        if (e.attr("me").equals("wait")) e.attr("waiting", "" + (num(e, "waiting") - 1));
        e.removeAttr("me").removeAttr("pos");
    }

    /** The favorite of a lecture in the category at index ci. */
    Element fav(int ci, String key) {
        if (ci < 0 || ci >= categories().size()) return null;
        for (Element f : categories().get(ci).children()) if (f.attr("nr").replace(".", "").equals(key)) return f;
        return null;
    }

    /** A favorite can be removed unless the data file marks it removable="false" (TISS then offers no remove link). */
    static boolean removable(Element category, Element lecture) {
        for (Element f : category.children()) if (f.attr("nr").equals(lecture.attr("nr"))) return !f.attr("removable").equals("false");
        return true;
    }

    /** Moves a favorite before the previous one (detached first, so the sibling indexes stay right). */
    void moveUp(Element fav) {
        Element prev = fav.previousElementSibling();
        if (prev == null) return;
        fav.remove();
        prev.before(fav);
    }

    void moveDown(Element fav) {
        Element next = fav.nextElementSibling();
        if (next == null) return;
        fav.remove();
        next.after(fav);
    }

    void moveTo(Element fav, Element category) {
        if (category != null && category != fav.parent()) category.appendChild(fav);
    }

    /** The lectures of a category, in order. */
    List<Element> lectures(Element category) {
        List<Element> list = new ArrayList<>();
        for (Element f : category.children()) {
            Element l = lecture(f.attr("nr"));
            if (l != null) list.add(l);
        }
        return list;
    }
}
