// Stand-in: a small working replacement for the TISS server (tiss.tuwien.ac.at) and its ZID sign-in
// service (iu.zid.tuwien.ac.at), which can't be had here. One HTTPS server on 127.0.0.1:443 serves
// both host names; state comes from tiss.xml (see State), pages from Pages.
package stubs.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class TissServer {
    static final String TISS = "https://tiss.tuwien.ac.at", ZID = "https://iu.zid.tuwien.ac.at";
    static final String AUTH = ZID + "/AuthServ.authenticate?app=76", FAVORITES = "/education/favorites.xhtml";
    /** Kind of sign-in, its page and its form. */
    private static final String[][] KINDS = {{"lva", "/education/course/courseRegistration.xhtml", "registrationForm"},
            {"group", "/education/course/groupList.xhtml", "groupContentForm"}, {"exam", "/education/course/examDateList.xhtml", "examDateListForm"}};
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    private static HttpsServer server;
    private static State state;
    private static byte[] jquery;
    private static final Map<String, String> zidSessions = new HashMap<>();   // zidToken -> user
    private static final Map<String, Session> tissSessions = new HashMap<>(); // TISS session id -> session
    private static final Map<String, String> tickets = new HashMap<>();       // ticket -> zidToken
    private static final SecureRandom random = new SecureRandom();

    /** A TISS session: signed in once it holds the ZID session; back is the page to return to after sign-in. */
    private static final class Session {
        String zid, back;
    }

    private TissServer() {}

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        reset();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            try (InputStream js = TissServer.class.getClassLoader().getResourceAsStream("META-INF/resources" + Pages.JQUERY)) {
                jquery = js.readAllBytes();
            }
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", TissServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tiss-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("TISS stand-in server could not start", e);
        }
    }

    /** Reloads the state from the data file and ends all sessions. */
    public static synchronized void reset() {
        // Each reset throws away every change that earlier requests made and reloads tiss.xml, so
        // nothing a test changes lasts past it, unlike the live TISS, where such changes are kept.
        state = State.load();
        zidSessions.clear();
        tissSessions.clear();
        tickets.clear();
    }

    private static void handle(HttpExchange hx) {
        try {
            Exchange x = new Exchange(hx);
            // Every request to either host runs one at a time under one class-wide lock, whereas
            // the live TISS and ZID sites answer requests in parallel.
            synchronized (TissServer.class) {
                if (x.host.startsWith("iu.zid.")) zid(x);
                else tiss(x);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (hx.getResponseCode() < 0) hx.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            hx.close();
        }
    }

    // ---- ZID -------------------------------------------------------------------------------------

    private static void zid(Exchange x) throws IOException {
        String token = x.cookies.get("zidToken");
        boolean live = token != null && zidSessions.containsKey(token);
        switch (x.path) {
            case "/AuthServ.portal":
                Element account = state.account();
                if (x.post && account.attr("user").equals(x.form.get("name")) && account.attr("password").equals(x.form.get("pw"))) {
                    token = id();
                    zidSessions.put(token, account.attr("user"));
                    x.cookie("zidToken", token);
                    x.html(zidPage(state.l("Sie sind angemeldet als ", "You are logged in as ") + account.attr("user") + "."));
                } else if (x.post || !live) {
                    x.html(loginForm(x.post));
                } else {
                    x.html(zidPage(state.l("Sie sind angemeldet als ", "You are logged in as ") + zidSessions.get(token) + "."));
                }
                return;
            case "/AuthServ.authenticate":
                if (live) {
                    String ticket = id();
                    tickets.put(ticket, token);
                    x.redirect(TISS + "/login?ticket=" + ticket);
                } else {
                    x.html(loginForm(false));
                }
                return;
            case "/AuthServ.closePortal":
                if (token != null) {
                    zidSessions.remove(token);
                    String ended = token;
                    tissSessions.values().removeIf(s -> ended.equals(s.zid));
                }
                x.cookie("zidToken", "");
                x.html(zidPage(state.l("Sie sind abgemeldet.", "You are logged out.")));
                return;
            default:
                x.send(404, "text/html; charset=utf-8", zidPage("404").getBytes(UTF_8));
        }
    }

    private static String zidPage(String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>TU Wien ZID</title></head><body><h1>TU Wien "
                + state.l("Anmeldung", "Login") + "</h1>" + body + "</body></html>";
    }

    private static String loginForm(boolean failed) {
        return zidPage((failed ? "<p class=\"error\">" + state.l("Benutzername oder Passwort falsch.", "Wrong username or password.") + "</p>" : "")
                + "<form method=\"post\" action=\"/AuthServ.portal\"><label>" + state.l("Benutzername", "Username")
                + "</label><input type=\"text\" name=\"name\"><label>" + state.l("Passwort", "Password")
                + "</label><input type=\"password\" name=\"pw\"><label>TOTP</label><input type=\"text\" name=\"totp\">"
                + "<input type=\"submit\" value=\"Login\"></form>");
    }

    // ---- TISS ------------------------------------------------------------------------------------

    private static void tiss(Exchange x) throws IOException {
        if (x.path.equals("/resources/tiss.js")) x.send(200, "text/javascript", Pages.SCRIPT.getBytes(UTF_8));
        else if (x.path.equals(Pages.JQUERY)) x.send(200, "text/javascript", jquery);
        else if (x.path.startsWith("/images/")) x.send(200, "image/gif", GIF);
        else if (x.path.equals("/events/rest/calendar/personal")) {
            if (state.token().equals(x.query.get("token"))) x.send(200, "text/calendar; charset=utf-8", new Pages(state).feed().getBytes(UTF_8));
            else x.send(403, "text/plain; charset=utf-8", "invalid token".getBytes(UTF_8));
        } else if (x.path.equals("/login")) {
            Session s = session(x);
            String zid = tickets.remove(String.valueOf(x.query.get("ticket")));
            if (zid == null || !zidSessions.containsKey(zid)) {
                x.redirect(AUTH);
                return;
            }
            s.zid = zid;
            x.redirect(TISS + (s.back != null ? s.back : FAVORITES));
            s.back = null;
        } else {
            Session s = session(x);
            if (s.zid == null) {
                if (!x.post && x.path.endsWith(".xhtml")) s.back = x.path + (x.rawQuery != null ? "?" + x.rawQuery : "");
                x.redirect(AUTH);
                return;
            }
            String locale = x.query.get("locale");
            if ("de".equals(locale) || "en".equals(locale)) state.lang = locale;
            if (x.post) action(x);
            else page(x);
        }
    }

    private static Session session(Exchange x) {
        Session s = tissSessions.get(String.valueOf(x.cookies.get("JSESSIONID")));
        if (s == null) {
            String id = id();
            tissSessions.put(id, s = new Session());
            x.cookie("JSESSIONID", id);
        }
        return s;
    }

    private static void page(Exchange x) throws IOException {
        Pages p = new Pages(state);
        Element lecture = x.query.containsKey("courseNr") ? state.lecture(x.query.get("courseNr")) : null;
        Element sem = lecture == null ? null : State.semester(lecture, x.query.get("semester"));
        String html = null;
        switch (x.path) {
            case "/":
                x.redirect(TISS + FAVORITES);
                return;
            case FAVORITES:
                html = p.favorites();
                break;
            case "/education/subscriptionSettings.xhtml":
                Element c = state.category(x.query.get("sgId"));
                if (c != null) html = p.settings(c);
                break;
            case "/graduation/certificates.xhtml":
                html = p.grades();
                break;
            case "/education/messages.xhtml":
                html = p.messages();
                break;
            case "/events/personSchedule.xhtml":
                html = p.calendarToken();
                break;
            case "/events/roomSchedule.xhtml":
                Element r = state.room(x.query.get("roomCode"));
                if (r != null) html = p.room(r);
                break;
            case "/course/educationDetails.xhtml":
                if (sem != null) html = p.description(lecture, sem);
                break;
            case "/education/course/news.xhtml":
                if (sem != null) html = p.news(lecture, sem);
                break;
            case "/education/course/courseRegistration.xhtml":
                if (sem != null) html = p.registration(lecture, sem);
                break;
            case "/education/course/groupList.xhtml":
                if (sem != null) html = p.groups(lecture, sem);
                break;
            case "/education/course/examDateList.xhtml":
                if (sem != null) html = p.exams(lecture, sem);
                break;
            case "/education/course/register.xhtml":
                Element e = sem == null ? null : State.entry(sem, x.query.get("kind"), num(x.query.get("id")));
                if (e != null && State.canSignIn(e)) html = p.register(lecture, sem, e, x.rawQuery);
                break;
            case "/education/course/documents.xhtml":
                if (sem == null) break;
                Elements docs = sem.select("doc");
                int i = num(x.query.get("file"));
                if (!x.query.containsKey("file")) html = p.documents(lecture, sem);
                else if (i >= 0 && i < docs.size()) {
                    Element d = docs.get(i);
                    x.hx.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + d.attr("file") + "\"");
                    x.send(200, "application/pdf", Pages.pdf(lecture.attr("nr") + " " + d.attr("title"), d.text()));
                    return;
                }
                break;
        }
        if (html != null) x.html(html);
        else x.send(404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>404</h1></body></html>".getBytes(UTF_8));
    }

    /** A POST changes the state, then redirects to the page to show (post, redirect, get). */
    private static void action(Exchange x) throws IOException {
        Map<String, String> f = x.form;
        if (x.path.equals(FAVORITES)) {
            favoritesAction(f);
            x.redirect(TISS + FAVORITES);
            return;
        }
        if (x.path.equals("/education/subscriptionSettings.xhtml")) {
            Element c = state.category(x.query.get("sgId"));
            String title = f.getOrDefault("settings:title", "").trim();
            if (c != null && !title.isEmpty()) c.attr("title", title);
            x.redirect(TISS + FAVORITES);
            return;
        }
        Element lecture = state.lecture(x.query.getOrDefault("courseNr", ""));
        Element sem = lecture == null ? null : State.semester(lecture, x.query.get("semester"));
        if (sem == null) {
            x.redirect(TISS + FAVORITES);
            return;
        }
        String q = "?courseNr=" + State.key(lecture) + "&semester=" + sem.attr("id");
        for (String[] kind : KINDS) {
            if (x.path.equals(kind[1])) {
                for (String k : f.keySet()) {
                    if (k.endsWith(":regBtn")) {
                        String[] parts = k.split(":");
                        x.redirect(TISS + "/education/course/register.xhtml" + q + "&kind=" + kind[0] + "&id=" + (parts.length > 2 ? parts[2] : "0"));
                        return;
                    }
                }
                Element e = State.entry(sem, kind[0], num(f.get(kind[2] + ":target")));
                if (f.containsKey(kind[2] + ":confirmOkBtn") && e != null) State.signOut(e);
                x.redirect(TISS + kind[1] + q);
                return;
            }
            if (x.path.equals("/education/course/register.xhtml") && kind[0].equals(x.query.get("kind"))) {
                Element e = State.entry(sem, kind[0], num(x.query.get("id")));
                if (f.containsKey("regForm:confirm") && e != null) State.signIn(e);
                x.redirect(TISS + kind[1] + q);
                return;
            }
        }
        x.redirect(TISS + x.path + q);
    }

    /**
     * Favorites: the source (javax.faces.source) or, for a dialog's confirm button, the dialog's target is an id
     * contentForm:j_id_3n:CATEGORY:semester, contentForm:j_id_3n:CATEGORY:courseTable:ROW:up|down or
     * contentForm:j_id_3n:CATEGORY:courseTable:COURSE:move|del.
     */
    private static void favoritesAction(Map<String, String> f) {
        boolean confirm = f.containsKey("contentForm:moveConfirm") || f.containsKey("contentForm:deleteSubscriptionConfirm");
        String source = confirm ? "" : f.getOrDefault("javax.faces.source", "");
        String[] id = (source.isEmpty() ? f.getOrDefault("contentForm:target", "") : source).split(":");
        int ci = id.length > 3 ? num(id[2]) : -1;
        if (ci < 0 || ci >= state.categories().size()) return;
        if (source.endsWith(":semester")) {
            Element c = state.categories().get(ci);
            String semester = f.getOrDefault(source, "");
            if (List.of(c.attr("options").split(" ")).contains(semester)) c.attr("semester", semester);
            return;
        }
        if (id.length < 6) return;
        Elements favs = state.categories().get(ci).children();
        int row = num(id[4]);
        if (source.endsWith(":up") && row > 0 && row < favs.size()) state.moveUp(favs.get(row));
        if (source.endsWith(":down") && row >= 0 && row < favs.size()) state.moveDown(favs.get(row));
        Element fav = source.isEmpty() ? state.fav(ci, id[4]) : null;
        if (fav != null && f.containsKey("contentForm:moveConfirm")) state.moveTo(fav, state.category(f.get("contentForm:categorySelect")));
        else if (fav != null && f.containsKey("contentForm:deleteSubscriptionConfirm") && State.removable(fav.parent(), fav)) fav.remove();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String id() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte v : bytes) b.append(String.format("%02x", v));
        return b.toString();
    }

    /** One request: host, path, query, form and cookies, and the ways to answer it. */
    private static final class Exchange {
        final HttpExchange hx;
        final String host, path, rawQuery;
        final boolean post;
        final Map<String, String> query, form, cookies = new HashMap<>();

        Exchange(HttpExchange hx) throws IOException {
            this.hx = hx;
            host = String.valueOf(hx.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            path = hx.getRequestURI().getRawPath().replaceAll("/+", "/");
            rawQuery = hx.getRequestURI().getRawQuery();
            query = params(rawQuery);
            post = hx.getRequestMethod().equals("POST");
            form = params(post ? new String(hx.getRequestBody().readAllBytes(), UTF_8) : null);
            for (String header : hx.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String c : header.split(";")) {
                    int i = c.indexOf('=');
                    if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                }
        }

        private static Map<String, String> params(String s) {
            Map<String, String> map = new LinkedHashMap<>();
            if (s != null && !s.isEmpty())
                for (String p : s.split("&")) {
                    int i = p.indexOf('=');
                    map.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF_8));
                }
            return map;
        }

        /** Sets a cookie on this host; an empty value ends it. */
        void cookie(String name, String value) {
            hx.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/" + (value.isEmpty() ? "; Max-Age=0" : ""));
        }

        void html(String page) throws IOException {
            send(200, "text/html; charset=utf-8", page.getBytes(UTF_8));
        }

        void redirect(String url) throws IOException {
            hx.getResponseHeaders().set("Location", url);
            hx.sendResponseHeaders(302, -1);
        }

        void send(int status, String type, byte[] body) throws IOException {
            hx.getResponseHeaders().set("Content-Type", type);
            hx.getResponseHeaders().set("Cache-Control", "no-store");
            hx.sendResponseHeaders(status, body.length);
            try (OutputStream out = hx.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
