/*
 * Logs in through the ZID portal and then TISS with two WebView requests on one HttpAsyncTask, and
 * this object is that task's listener. login posts the credentials to the portal. A reply page
 * without input fields leads to loading the TISS authentication page, and its arrival counts as
 * success. LOCK_LOGIN is held from the first request until success or failure. Any failure first
 * runs a full Logout, which wipes stored credentials, files, token and cookies, and only then
 * reports the error.
 */
package at.selvarex.tuwien.service.serverinteraction;

import android.util.Log;

import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.nodes.Document;

public class Login implements HttpAsyncTask.HttpsAsyncTaskListener {
    public final static String TAG = "Login";
    private final MainActivity activity;

    private final LoginListener listener;
    private final SharedPreferencesHelper sharedPreferencesHelper;

    private HttpAsyncTask asyncTaskLogin;
    /**
     * Defaults to false; it must be set before the TISS step arrives for the credentials to be
     * stored.
     */
    private boolean stayLoggedIn;

    private String username;
    /**
     * Raw credentials from the last login call; loginError clears them.
     */
    private String password;

    public Login(final MainActivity activity, LoginListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.sharedPreferencesHelper = new SharedPreferencesHelper(activity);
        createAsyncTasks();
    }

    /**
     * Credentials are kept as typed and URL-encoded only for the post. If encoding fails, the raw
     * values are posted.
     */
    public void login(String username, String password) {
        this.username = username;
        this.password = password;

        try {
            // URLEncoder turns a space into '+', so "a b" is posted as "a+b".
            username = URLEncoder.encode(username, "utf-8");
            password = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Could not URLEncode username or password");
        }

        // The stored token is removed before a new attempt, so a failed login leaves none behind.
        sharedPreferencesHelper.setString(SharedPreferencesHelper.KEY_ZID_TOKEN, null);

        Map<String, String> post = new HashMap<>();
        post.put("name", username);
        post.put("pw", password);
        // An empty one-time code is posted along with name and pw.
        post.put("totp", "");

        Log.i(TAG, "Login called");
        // LOCK_LOGIN is held until success or loginError; both paths unlock it.
        WebViewHttpHelper.lock(WebViewHttpHelper.LOCK_LOGIN);
        asyncTaskLogin.newTask(Sites.SITE_ZID_LOGIN, post, true, HttpAsyncTask.ConnectAsyncTask.TYPE_WEBVIEW);
    }

    public void cancel(){
        asyncTaskLogin.cancel();
    }

    public void setStayLoggedIn(boolean stayLoggedIn){
        this.stayLoggedIn = stayLoggedIn;
    }

    private void createAsyncTasks(){
        this.asyncTaskLogin = new HttpAsyncTask(activity, this);
    }

    @Override
    public void OnAsyncTaskFinished(String site, Document doc, boolean urlsMatch) {
        Log.i(TAG, "site:" + site);
        // Dispatches on the site the task was started with, not on the final URL, and urlsMatch is
        // ignored; any other site is only logged.
        switch (site) {
            case Sites.SITE_ZID_LOGIN://First attempt to sign in
                // A portal page that still shows input fields is taken to be the login form again,
                // meaning the credentials were rejected.
                if (doc.select("input").isEmpty()) {
                    Log.i(TAG, "ZID vertification complete");
                    // The next request goes through the same HttpAsyncTask, so it replaces the
                    // task that delivered this page.
                    asyncTaskLogin.newTask(Sites.SITE_AUTH_TISS, null, true, HttpAsyncTask.ConnectAsyncTask.TYPE_WEBVIEW);
                } else {
                    Log.i(TAG, "Wrong credentils detected");
                    loginError(WebViewHttpHelper.ERROR_LOGIN_WRONG_CREDENTIALS);
                }
                break;
            case Sites.SITE_AUTH_TISS://Second attempt to sign in
                Log.i(TAG, "TISS vertification complete");
                // Credentials are kept only with stayLoggedIn, encrypted and as typed.
                if (stayLoggedIn){
                    sharedPreferencesHelper.setEncryptedString(SharedPreferencesHelper.KEY_ZID_USERNAME, username);
                    sharedPreferencesHelper.setEncryptedString(SharedPreferencesHelper.KEY_ZID_PASSWORD, password);
                }

                WebViewHttpHelper.unlock(WebViewHttpHelper.LOCK_LOGIN);
                listener.OnLoginSuccess();
                break;
        }
    }

    @Override
    public void OnAsyncTaskError(String site, int errorCode) {
        Log.e(TAG, "vertification failed on site: " + site);
        loginError(WebViewHttpHelper.ERROR_VALIDATION);
    }

    private void loginError(final int error) {
        this.username = null;
        this.password = null;

        // The lock is released before Logout starts its own request.
        WebViewHttpHelper.unlock(WebViewHttpHelper.LOCK_LOGIN);

        // The error reaches the listener only from Logout's done(), on the UI thread, after local
        // data, token and cookies are cleared.
        new Logout(activity) {
            @Override
            protected void done() {
                listener.OnLoginError(error);
            }
        }.logout();
    }

    public interface LoginListener{
        void OnLoginSuccess();
        void OnLoginError(int reason);
    }
}
