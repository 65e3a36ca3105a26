// Stand-in for the system WebView (a renderer that can't be had under Robolectric): a Robolectric
// shadow of android.webkit.WebView that hands the browsing to HtmlUnit.
package stubs.webview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.htmlunit.AjaxController;
import org.htmlunit.BrowserVersion;
import org.htmlunit.DefaultPageCreator;
import org.htmlunit.FormEncodingType;
import org.htmlunit.HttpMethod;
import org.htmlunit.Page;
import org.htmlunit.SilentCssErrorHandler;
import org.htmlunit.StringWebResponse;
import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.WebWindow;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.attachment.AttachmentHandler;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.LambdaFunction;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.XHtmlPage;
import org.htmlunit.javascript.SilentJavaScriptErrorListener;
import org.htmlunit.util.Cookie;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Loads, posts and {@code javascript:} URLs run one at a time on this WebView's worker thread.
 * onPageFinished and onDownloadStart come on the main looper; the methods of JavaScript interfaces
 * are called on the worker, as Android calls them on its bridge thread. android.webkit.CookieManager
 * is the source of truth: each operation starts HtmlUnit from its cookies, and HtmlUnit's changes
 * are written back to it before the app hears of the page.
 */
@Implements(WebView.class)
public class ShadowHtmlUnitWebView extends ShadowWebView {
    private static final String TAG = "HtmlUnitWebView";
    private static final int TIMEOUT_MS = 20_000;
    private static final Logger QUIET = Logger.getLogger("org.htmlunit"); // held: JUL keeps loggers weakly

    @RealObject private WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor worker = newWorker();
    private final Map<String, Object> interfaces = new ConcurrentHashMap<>();
    private volatile String url;
    private volatile String userAgent;

    // Main thread only: the hosts seen, HtmlUnit's cookies as last written (host|name), and the
    // number of the last cookie change written to android's CookieManager.
    private final Set<String> hosts = new LinkedHashSet<>();
    private final Map<String, Cookie> written = new LinkedHashMap<>();
    private int applied;

    // Worker thread only.
    private WebClient browser;
    private WebWindow window;
    private Page reported;
    private Map<String, Cookie> known = new LinkedHashMap<>();
    private final List<Changes> pending = new ArrayList<>();
    private int posted;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            String script = url.substring("javascript:".length());
            run(null, () -> {
                if (window != null && window.getEnclosedPage() instanceof HtmlPage) {
                    ((HtmlPage) window.getEnclosedPage()).executeJavaScript(script);
                }
            });
        } else {
            run(url, () -> navigate(new WebRequest(new URL(url))));
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Android's WebView loads a URL that is not a network URL with loadUrl and ignores
        // postData; here every URL, whatever its scheme, is sent as a POST with the bytes as its
        // body.
        run(url, () -> {
            WebRequest request = new WebRequest(new URL(url), HttpMethod.POST);
            request.setEncodingType(FormEncodingType.URL_ENCODED);
            request.setCharset(StandardCharsets.ISO_8859_1); // sends the bytes as given
            request.setRequestBody(new String(postData, StandardCharsets.ISO_8859_1));
            navigate(request);
        });
    }

    @Implementation
    @Override
    protected String getUrl() {
        return url;
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Takes android's cookies now (on the caller's, i.e. main, thread), then runs the step. */
    private void run(String target, Step step) {
        if (target != null && !host(target).isEmpty()) hosts.add(host(target));
        List<Cookie> jar = androidCookies();
        int seen = applied;
        userAgent = getSettings().getUserAgentString();
        worker.execute(() -> {
            try {
                if (browser == null) open();
                if (userAgent != null) browser.addRequestHeader("User-Agent", userAgent);
                copyCookiesBack(); // what the page's timers changed since the last operation
                restoreCookies(jar, seen);
                step.run();
                browser.waitForBackgroundJavaScriptStartingBefore(100); // e.g. jQuery ready handlers
            } catch (Throwable e) {
                Log.w(TAG, "WebView operation failed", e);
            }
            report();
        });
    }

    /** One thread taking operations in order; it ends when idle, so old WebViews leave no thread. */
    private static ThreadPoolExecutor newWorker() {
        ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        });
        worker.allowCoreThreadTimeOut(true);
        return worker;
    }

    private void navigate(WebRequest request) throws IOException {
        try {
            browser.getPage(window, request);
        } catch (IOException e) { // like Chrome's error page: the failed URL with an error text
            String text = "<html><head><title>Webpage not available</title></head><body><p>"
                    + e.toString().replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
            browser.loadWebResponseInto(new StringWebResponse(text, request.getUrl()), window);
        }
    }

    private void open() {
        browser = new WebClient(BrowserVersion.CHROME);
        // With CSS off, HtmlUnit applies none of the page's style sheets, unlike Android's
        // WebView, so scripts that read computed styles or layout see no effect of the page's CSS.
        browser.getOptions().setCssEnabled(false);
        browser.getOptions().setThrowExceptionOnScriptError(false);
        // Pages with an HTTP error status load like any other page:
        // WebViewClient.onReceivedHttpError, which Android's WebView calls for them, is never
        // called by this shadow.
        browser.getOptions().setThrowExceptionOnFailingStatusCode(false);
        browser.getOptions().setPrintContentOnFailingStatusCode(false);
        browser.getOptions().setTimeout(TIMEOUT_MS);
        browser.setJavaScriptTimeout(TIMEOUT_MS);
        browser.setJavaScriptErrorListener(new SilentJavaScriptErrorListener());
        browser.setCssErrorHandler(new SilentCssErrorHandler());
        browser.setIncorrectnessListener((message, origin) -> { });
        // Android's WebView lets a script go on while an asynchronous XHR is in flight; here the
        // async flag is ignored, so the request's handlers run before send returns to the script.
        browser.setAjaxController(new AjaxController() { // every XHR completes before its script goes on
            @Override
            public boolean processSynchron(HtmlPage page, WebRequest request, boolean async) {
                return true;
            }
        });
        QUIET.setLevel(Level.SEVERE);
        window = browser.getCurrentWindow();
        browser.setPageCreator(new DefaultPageCreator() {
            @Override
            protected HtmlPage createHtmlPage(WebResponse response, WebWindow into) throws IOException {
                return parse(new HtmlPage(response, into), false);
            }

            @Override
            protected XHtmlPage createXHtmlPage(WebResponse response, WebWindow into) throws IOException {
                return parse(new XHtmlPage(response, into), true);
            }

            private <P extends HtmlPage> P parse(P page, boolean xhtml) throws IOException {
                page.getEnclosingWindow().setEnclosedPage(page);
                addInterfaces(page); // before the page's own scripts run, as on Android
                getHtmlParser().parse(page.getWebClient(), page.getWebResponse(), page, xhtml, false);
                return page;
            }
        });
        browser.setAttachmentHandler(new AttachmentHandler() {
            @Override
            public boolean isAttachment(WebResponse response) {
                return isDownload(response);
            }

            @Override
            public boolean handleAttachment(WebResponse response, String fileName) {
                download(response);
                return true; // the current page stays
            }

            @Override
            public void handleAttachment(Page page, String fileName) {
            }
        });
        browser.addWebWindowListener(new WebWindowListener() {
            @Override
            public void webWindowContentChanged(WebWindowEvent event) {
                // Navigations started by the page's timers end here too: report them once done.
                if (event.getWebWindow() == window) worker.execute(ShadowHtmlUnitWebView.this::report);
            }

            @Override
            public void webWindowOpened(WebWindowEvent event) {
            }

            @Override
            public void webWindowClosed(WebWindowEvent event) {
            }
        });
    }

    /** Sends HtmlUnit's cookie changes back, then onPageFinished if the window shows a new page. */
    private void report() {
        if (browser == null) return;
        Page page = window.getEnclosedPage();
        boolean fresh = page != null && page != reported;
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (fresh && page instanceof HtmlPage && !"complete".equals(((HtmlPage) page).getReadyState())
                && System.currentTimeMillis() < end) {
            sleep(20); // a page still being loaded by one of its timers
        }
        copyCookiesBack();
        if (!fresh) return;
        reported = page;
        String pageUrl = page.getUrl().toExternalForm();
        main.post(() -> {
            if (!host(pageUrl).isEmpty()) hosts.add(host(pageUrl));
            url = pageUrl;
            WebViewClient client = getWebViewClient();
            // Only onPageFinished reaches the client: onPageStarted, which Android's WebView calls
            // before each page, and shouldOverrideUrlLoading, which it calls for navigations a
            // page starts, are never called by this shadow.
            if (client != null) client.onPageFinished(webView, pageUrl);
        });
    }

    // ---- JavaScript interfaces ----

    private void addInterfaces(HtmlPage page) {
        Scriptable scope = page.getEnclosingWindow().getScriptableObject();
        if (scope == null) return;
        page.getWebClient().getJavaScriptEngine().getContextFactory().call(cx -> {
            interfaces.forEach((name, object) -> {
                NativeObject js = new NativeObject();
                js.setParentScope(scope);
                js.setPrototype(ScriptableObject.getObjectPrototype(scope));
                for (Method method : object.getClass().getMethods()) {
                    if (!method.isAnnotationPresent(JavascriptInterface.class)) continue;
                    method.setAccessible(true);
                    js.put(method.getName(), js, new LambdaFunction(scope, method.getName(),
                            method.getParameterCount(), (c, s, self, args) -> callJava(object, method, args)));
                }
                ScriptableObject.putProperty(scope, name, js);
            });
            return null;
        });
    }

    private static Object callJava(Object object, Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = i < args.length ? args[i] : Undefined.instance;
            if (types[i] == boolean.class) values[i] = Context.toBoolean(arg);
            else if (types[i] == int.class) values[i] = (int) Context.toNumber(arg);
            else if (types[i] == long.class) values[i] = (long) Context.toNumber(arg);
            else if (types[i] == double.class) values[i] = Context.toNumber(arg);
            else values[i] = arg == null || Undefined.isUndefined(arg) ? null : Context.toString(arg);
        }
        try {
            Object result = method.invoke(object, values);
            return result == null ? Undefined.instance
                    : result instanceof Number || result instanceof Boolean ? result : result.toString();
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "JavaScript interface method " + method.getName() + " failed", e.getCause());
            return Undefined.instance;
        }
    }

    // ---- downloads ----

    private static boolean isDownload(WebResponse response) {
        String disposition = response.getResponseHeaderValue("Content-Disposition");
        if (disposition != null && disposition.trim().toLowerCase(Locale.ROOT).startsWith("attachment")) return true;
        String type = response.getContentType().toLowerCase(Locale.ROOT);
        boolean shown = type.isEmpty() || type.startsWith("text/") || type.startsWith("image/")
                || type.contains("xml") || type.contains("json") || type.contains("javascript");
        return !shown || type.matches("text/(x-)?(v?calendar|csv|comma-separated-values|tab-separated-values|vcard|rtf)");
    }

    private void download(WebResponse response) {
        String link = response.getWebRequest().getUrl().toExternalForm();
        String disposition = response.getResponseHeaderValue("Content-Disposition");
        String type = response.getContentType();
        long length = response.getContentLength();
        String agent = userAgent;
        response.cleanUp();
        main.post(() -> {
            DownloadListener listener = getDownloadListener();
            if (listener != null) listener.onDownloadStart(link, agent, disposition, type, length);
        });
    }

    // ---- cookies: android.webkit.CookieManager <-> HtmlUnit ----

    /** A batch of HtmlUnit cookie changes, numbered in the order they are posted. */
    private static final class Changes {
        final int number;
        final List<Cookie> set = new ArrayList<>();
        final List<Cookie> gone = new ArrayList<>();

        Changes(int number) {
            this.number = number;
        }
    }

    /** Main thread: android's cookies for every host seen, with HtmlUnit's details where known. */
    private List<Cookie> androidCookies() {
        List<Cookie> jar = new ArrayList<>();
        CookieManager android = CookieManager.getInstance();
        for (String host : hosts) {
            String header = android.getCookie("https://" + host + "/");
            if (header == null) continue;
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
                if (name.isEmpty()) continue;
                Cookie mine = written.get(host + "|" + name);
                jar.add(mine != null && mine.getValue().equals(value) ? mine : new Cookie(host, name, value, "/", null, false));
            }
        }
        return jar;
    }

    /**
     * Worker: HtmlUnit starts from android's cookies as taken by the caller, plus the changes
     * posted back that had not been written to android yet at that time.
     */
    private void restoreCookies(List<Cookie> jar, int seen) {
        Map<String, Cookie> state = new LinkedHashMap<>();
        jar.forEach(c -> state.put(id(c), c));
        pending.removeIf(changes -> changes.number <= seen);
        for (Changes changes : pending) {
            changes.gone.forEach(c -> state.remove(id(c)));
            changes.set.forEach(c -> state.put(id(c), c));
        }
        org.htmlunit.CookieManager cookies = browser.getCookieManager();
        cookies.clearCookies();
        state.values().forEach(cookies::addCookie);
        known = state;
    }

    /** Worker: posts to android's CookieManager what changed in HtmlUnit's cookies since last time. */
    private void copyCookiesBack() {
        Map<String, Cookie> now = new LinkedHashMap<>();
        browser.getCookieManager().getCookies().forEach(c -> now.put(id(c), c));
        Changes changes = new Changes(posted + 1);
        now.forEach((id, c) -> {
            Cookie before = known.get(id);
            if (before == null || !Objects.equals(before.getValue(), c.getValue())
                    || !Objects.equals(before.getExpires(), c.getExpires()) || before.isSecure() != c.isSecure()) {
                changes.set.add(c);
            }
        });
        known.forEach((id, c) -> {
            if (!now.containsKey(id)) changes.gone.add(c);
        });
        known = now;
        if (changes.set.isEmpty() && changes.gone.isEmpty()) return;
        posted = changes.number;
        pending.add(changes);
        main.post(() -> writeToAndroid(changes));
    }

    /** Main thread. */
    private void writeToAndroid(Changes changes) {
        CookieManager android = CookieManager.getInstance();
        for (Cookie c : changes.gone) {
            for (String host : hostsOf(c)) {
                forget(android, host, c.getName());
                written.remove(host + "|" + c.getName());
            }
        }
        for (Cookie c : changes.set) {
            for (String host : hostsOf(c)) {
                android.setCookie("https://" + host + path(c), header(c));
                written.put(host + "|" + c.getName(), c);
            }
        }
        applied = changes.number;
    }

    /** android's CookieManager keeps cookies per host: a domain cookie goes to each host seen in it. */
    private List<String> hostsOf(Cookie c) {
        String domain = c.getDomain().startsWith(".") ? c.getDomain().substring(1) : c.getDomain();
        List<String> result = new ArrayList<>();
        for (String host : hosts) {
            if (host.equals(domain) || host.endsWith("." + domain)) result.add(host);
        }
        if (result.isEmpty()) {
            hosts.add(domain);
            result.add(domain);
        }
        return result;
    }

    private static String header(Cookie c) {
        StringBuilder header = new StringBuilder(c.getName()).append('=').append(c.getValue())
                .append("; path=").append(path(c));
        if (c.getExpires() != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            header.append("; Expires=").append(format.format(c.getExpires()));
        }
        if (c.isSecure()) header.append("; Secure");
        return header.toString();
    }

    /**
     * Removes one cookie, as Chrome does when a server expires it. The public API has no call for
     * that, so this reaches into Robolectric's RoboCookieManager; elsewhere it does nothing.
     */
    private static void forget(CookieManager android, String host, String name) {
        try {
            Field store = android.getClass().getDeclaredField("store");
            store.setAccessible(true);
            for (Iterator<?> it = ((List<?>) store.get(android)).iterator(); it.hasNext(); ) {
                Object cookie = it.next();
                if (name.equals(field(cookie, "mName")) && host.equals(field(cookie, "mHostname"))) it.remove();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Cannot remove cookie " + name + " of " + host, e);
        }
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static String path(Cookie c) {
        return c.getPath() == null || c.getPath().isEmpty() ? "/" : c.getPath();
    }

    private static String id(Cookie c) {
        return c.getDomain() + "|" + c.getPath() + "|" + c.getName();
    }

    private static String host(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
