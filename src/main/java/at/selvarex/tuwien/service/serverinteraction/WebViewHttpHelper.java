/*
 * Runs page requests through the activity's shared WebView and hands the rendered page, parsed
 * with Jsoup, to a HttpHelperListener. connect checks connectivity and waits on the static busy
 * and lock state, which all instances share. It then installs this object as the activity's
 * WebView client and JavaScript interface, and on the UI thread it loads or posts the URL, or
 * skips loading when the view already shows the same site. After a load, injected JavaScript sends
 * the page HTML back to processHTML. processHTML then reports success with a urlsMatch flag,
 * starts a re-login when the view landed on the authenticate page, or ignores an interim loading
 * page.
 */
package at.selvarex.tuwien.service.serverinteraction;

import android.annotation.SuppressLint;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.SharedPreferencesHelper;
import at.selvarex.tuwien.service.TypesUtils;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class WebViewHttpHelper extends WebViewClient implements MainActivity.BaseWebViewClient,
        MainActivity.BaseJavascriptInterface {

    /**
     * Codes passed to OnHttpError. error() shows a Snackbar only for 1, 2 and 6. Codes 3, 4 and 7
     * are never raised inside this class.
     */
    public static final int ERROR_CONNECTIONEXCEPTION = 1;
    public static final int ERROR_NOINTERNET = 2;
    public static final int ERROR_NOTLOGGEDINANYMORE = 3;
    public static final int ERROR_VALIDATION = 4;
    public static final int ERROR_RELOGINFAILED = 5;
    public static final int ERROR_TIMEOUT = 6;
    public static final int ERROR_LOGIN_WRONG_CREDENTIALS = 7;

    private static final String TAG = "WebViewHttpHelper";
    /**
     * Lock key under which waitForOtherRequestst still admits requests for the two authentication
     * pages, while all other requests keep waiting.
     */
    static final int LOCK_LOGIN = 1;

    /**
     * Both values are in milliseconds. The wait loop polls every TRY_INTERVALL until TIMEOUT is
     * reached.
     */
    private static final int TIMEOUT = 10000;
    private static final int TRY_INTERVALL = 200;

    private final MainActivity context;
    private final HttpHelperListener listener;
    private String site;
    private Map<String, String> post;
    private final SharedPreferencesHelper sph;
    private final WebView webView;
    /**
     * Static, so every instance shares one WebView queue. busy is set in connect and cleared only
     * in processHTML on success or by lock(). A lock value of -1 means unlocked.
     */
    private static boolean busy;
    private static int lock = -1;
    /**
     * Set before each parse and handed to OnHttpSuccess.
     */
    private boolean urlsMatch;

    // ONLY USE IF YOU KNOW WHAT YOU ARE DOING!
    public static void lock(int secret_key) {
        // Clearing busy here means a waiting request is held back only by the lock rule in
        // waitForOtherRequestst, not by the request in flight.
        WebViewHttpHelper.lock = secret_key;
        WebViewHttpHelper.busy = false;
    }

    // ONLY USE IF YOU KNOW WHAT YOU ARE DOING!
    public static void unlock(int secret_key) {
        // A mismatching key leaves the lock in place.
        if (WebViewHttpHelper.lock == secret_key) {
            WebViewHttpHelper.lock = -1;
        }
    }

    public WebViewHttpHelper(MainActivity context, HttpHelperListener listener) {
        this.context = context;
        this.listener = listener;
        sph = new SharedPreferencesHelper(context);

        // The helper drives the activity's single WebView, so that view must exist before
        // construction.
        webView = context.webView;
    }

    /* Connect (GET) */
    public void connect(String site) {
        // A null post becomes an empty map in connect, which selects loadUrl instead of postUrl.
        connect(site, null, false);
    }

    /* Connect (POST) */
    public void connect(String site, Map<String, String> post) {
        connect(site, post, false);
    }

    /* Connect (Generally) */
    public void connect(final String site, Map<String, String> post, final boolean forceReload) {
        // Kept on the instance because onPageFinished, processHTML and reLogin read these after
        // the asynchronous load.
        this.site = site;
        this.post = post;

        // Check for no internet
        try {
            // This check runs before the wait, so an offline request fails without touching busy.
            if (!ConnectionInfos.isConnectedToInternet(context)) {
                error(ERROR_NOINTERNET);
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();
            error(ERROR_CONNECTIONEXCEPTION);
            return;
        }

        // Block instruction till nothing is going on
        if (!waitForOtherRequestst()) return;
        busy = true;

        if (this.post == null) {
            this.post = new HashMap<>();
        }

        Log.i(TAG, "Open connection with url " + site);
        // Registering this instance replaces the previous client and interface, so the callbacks
        // for this load reach this object and its site and post.
        context.setJavascriptInterface(this);
        context.setWebViewClient(this);

        context.runOnUiThread(new Runnable() {
            @SuppressLint("AddJavascriptInterface")
            @Override
            public void run() {
                // A null site parses whatever page the view currently shows, without loading
                // anything.
                if (site == null) {
                    Log.i(TAG, "Site is null, parse HTML Instantly!");
                    urlsMatch = true;
                    sendHtmlParseMessage();
                } else if (webView.getUrl() == null || forceReload || !TypesUtils.isSameSite(webView.getUrl(), site)
                        || site.equals("https://iu.zid.tuwien.ac.at/AuthServ.portal")
                        || site.equals("https://iu.zid.tuwien.ac.at/AuthServ.authenticate?app=76")) {
                    // The two authentication pages always reload even if the view is on the same
                    // site. An empty map means GET. Otherwise the body is joined by mapToString,
                    // so {a=1, b=2} is sent as "a=1&b=2", in HashMap iteration order and encoded
                    // with the platform default charset.
                    if (WebViewHttpHelper.this.post.size() == 0) {
                        webView.loadUrl(site);
                    } else {
                        webView.postUrl(site, mapToString(WebViewHttpHelper.this.post).getBytes());
                    }
                } else {
                    // The view already shows the requested site and no reload was forced, so its
                    // current DOM is parsed directly.
                    Log.i(TAG, "No reload needed");
                    urlsMatch = true;
                    sendHtmlParseMessage();
                }
            }
        });
    }

    /**
     * Every code reaches the listener, whether or not a Snackbar is shown.
     */
    private void error(int errorId) {
        switch (errorId) {
            case ERROR_CONNECTIONEXCEPTION:
                Snackbar.make(context.rootView, R.string.connection_error, Snackbar.LENGTH_LONG).show();
                break;
            case ERROR_NOINTERNET:
                Snackbar.make(context.rootView, R.string.no_internet_error, Snackbar.LENGTH_LONG).show();
                break;
            case ERROR_TIMEOUT:
                Snackbar.make(context.rootView, R.string.timeout_error, Snackbar.LENGTH_LONG).show();
                break;
        }
        listener.OnHttpError(errorId);
    }

    /**
     * Logs in with the stored, decrypted username and password. On success it repeats the original
     * request through connect(site, post), without forceReload. On failure it tells the activity
     * and reports ERROR_RELOGINFAILED.
     */
    private void reLogin(final String site, final Map<String, String> post) {
        Log.i(TAG, "New login needed");
        new Login(context, new Login.LoginListener() {
            @Override
            public void OnLoginSuccess() {
                Log.i(TAG, "New login sucessful");
                connect(site, post);
            }

            @Override
            public void OnLoginError(int errorId) {
                context.reLoginFailed();
                error(ERROR_RELOGINFAILED);
            }
        }).login(sph.getDecryptedString("zidUsername"), sph.getDecryptedString("zidPassword"));
    }

    /**
     * Returns true as soon as the helper is not busy and the lock allows this site. Otherwise it
     * sleeps one interval per round until timeoutCheck gives up.
     */
    private boolean waitForOtherRequestst() {
        do {
            if (busy) {
                Log.i(TAG, "BUSY");
            } else if (lock == -1 || lock == LOCK_LOGIN && (site.equals("https://iu.zid.tuwien.ac.at/AuthServ.portal")
                    || site.equals("https://iu.zid.tuwien.ac.at/AuthServ.authenticate?app=76"))) {
                // Resetting here means the next wait on this instance counts from zero again.
                resetTimeout();
                return true;
            } else {
                Log.i(TAG, "BUSY (LOCKED)");
            }
        } while (timeoutCheck());
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "Page finished loading");

        // Save the ZID token cookie
        String cookie = CookieManager.getInstance().getCookie(url);
        // Only a load of the portal page stores the token. ZidInfo reads it from the same
        // preference key.
        if (url.equals("https://iu.zid.tuwien.ac.at/AuthServ.portal")) saveCookie(cookie, "zidToken", "zidToken");

        // A redirect to another site sets urlsMatch to false. The page is still parsed, and the
        // listener gets the flag.
        if (TypesUtils.isSameSite(url, site)) {
            urlsMatch = true;
        } else {
            Log.i(TAG, "Urls does not match");
            urlsMatch = false;
        }
        // The page is parsed whether or not the URLs match.
        sendHtmlParseMessage();
    }

    private void sendHtmlParseMessage() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Parse HTML");
                // The script passes the whole outer HTML to processHTML. This relies on the
                // activity exposing this interface to page script under the name Android.
                webView.loadUrl("javascript:Android.processHTML(document.documentElement.outerHTML);");
            }
        });
    }

    @Override
    public void processHTML(String html) {
        Log.i(TAG, "process HTML");
        final Document doc = Jsoup.parse(html);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String webViewUrl = webView.getUrl();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // On a loading page, busy stays set and nothing is reported. The next
                        // onPageFinished parses again.
                        if (!checkTissRedirect(doc)) return;
                        // Landing on the authenticate page while another page was requested means
                        // the session has to be renewed, so the helper logs in and repeats the
                        // request. Requests for the portal or close-portal pages are exempt, so
                        // those report the page instead of starting a login.
                        if (!"https://iu.zid.tuwien.ac.at/AuthServ.portal".equals(site)
                                && !"https://iu.zid.tuwien.ac.at/AuthServ.closePortal".equals(site)
                                && webViewUrl.contains("https://iu.zid.tuwien.ac.at/AuthServ.authenticate")) {
                            reLogin(site, post);
                        } else {
                            Log.i(TAG, "processHTML done");
                            // busy is cleared before the callback, so the listener can start
                            // another connect right away.
                            busy = false;
                            listener.OnHttpSuccess(doc, urlsMatch);
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Returning null lets the WebView load every resource itself.
        return null;
    }

    /**
     * Each call counts one interval before sleeping. With 200 ms steps against 10000 ms, the 50th
     * call fails after 49 sleeps (about 9.8 s). A timeout reports ERROR_TIMEOUT, an interrupt
     * ERROR_CONNECTIONEXCEPTION.
     */
    private boolean timeoutCheck() {
        elapsedTime += TRY_INTERVALL;
        if (elapsedTime >= TIMEOUT) {
            error(ERROR_TIMEOUT);
            Log.i(TAG, "HTTPHelper timeout");
            return false;
        }
        try {
            Thread.sleep(TRY_INTERVALL);
        } catch (InterruptedException e) {
            error(ERROR_CONNECTIONEXCEPTION);
            Log.i(TAG, "HTTPHelper interruped");
            return false;
        }
        return true;
    }

    /**
     * Per instance, unlike the static busy and lock.
     */
    private int elapsedTime ;
    private void resetTimeout() {
        elapsedTime = 0;
    }

    /*
     * Check if TISS redirects
     */
    private boolean checkTissRedirect(Document document) {
        // An element with id buffer marks the server's interim loading page.
        if (!document.select("#buffer").isEmpty()) {
            Log.i(TAG, "Got Tiss loading site, wait for real site to load");
            return false;
        }
        return true;
    }

    /* Some stupid stuff/convert */
    private String mapToString(Map<String, String> params) {
        // Keys and values are appended unencoded. An empty map yields an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        String delimiter = "";

        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(delimiter);
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            delimiter = "&";
        }
        return stringBuilder.toString();
    }


	/* Save cookie */

    private void saveCookie(String cookie, String cookieName, String preferencesString) {
        // A null cookie string saves nothing and logs nothing.
        if (cookie != null) {
            //use ";" as separator between Cookies and "=" between name and content
            String[] cookieContents = cookie.split(";");

            String savedCookie = null;
            for (String contents: cookieContents) {
                // The first segment whose text contains the name wins. For " zidToken=abc",
                // split("=")[1] gives "abc", the text between the first and second '='.
                if (contents.contains(cookieName)) {
                    savedCookie = contents.split("=")[1];
                    break;
                }
            }

            if (savedCookie != null) {
                sph.setString(preferencesString, savedCookie);
            } else {
                Log.i(TAG, "Cookie \'" + cookieName + "\' not found!");
            }
        }
    }

    /**
     * urlsMatch is false when the loaded page is a different site from the one
     * requested.
     */
    public interface HttpHelperListener {
        /**
         * Called on the worker thread started in processHTML.
         */
        void OnHttpSuccess(Document document, boolean urlsMatch);
        /**
         * Called on the thread that called connect for connectivity and timeout errors, and from
         * the Login callback for ERROR_RELOGINFAILED.
         */
        void OnHttpError(int errorId);
    }
}
