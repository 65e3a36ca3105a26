/*
 * Ends the ZID session, wipes local state and then calls the subclass's done() on the UI thread.
 * logout shows a progress dialog. On a new thread it clears the stored username and password,
 * deletes local files and requests the ZID logout page through WebViewHttpHelper. Cookies, WebView
 * cache and history are cleared, the dialog is hidden and done() runs, whether the request
 * succeeds or fails. UI work is posted with runOnUiThread because these steps run off the main
 * thread.
 */
package at.selvarex.tuwien.service.serverinteraction;

import android.app.ProgressDialog;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.libs.LocalPersistenceFileManager;
import at.selvarex.tuwien.service.SharedPreferencesHelper;
import at.selvarex.tuwien.view.Elements;

import org.jsoup.nodes.Document;

/**
 * Subclasses supply done(); Login does so with an anonymous subclass to report its error.
 */
public abstract class Logout {

    private MainActivity activity;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Assigned only inside showDialog's posted runnable; hideDialog tolerates null.
     */
    private ProgressDialog dialog;

    protected Logout(final MainActivity activity) {
        this.activity = activity;
        this.sharedPreferencesHelper = new SharedPreferencesHelper(activity);
    }

    public void logout(){
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null removes these keys, so getDecryptedString then returns an empty string for
                // them.
                sharedPreferencesHelper.setString(SharedPreferencesHelper.KEY_ZID_USERNAME,null);
                sharedPreferencesHelper.setString(SharedPreferencesHelper.KEY_ZID_PASSWORD,null);

                // Files are deleted before any network call, so local data is gone even if the
                // logout request fails.
                removeFiles();
                discardSessions();
            }
        }).start();
    }

    /**
     * The token is cleared before the logout page is requested, the cookies only afterwards, so
     * the request still carries the ZID session it ends. Success and error both end in
     * sessionDiscarded, so done() always runs.
     */
    private void discardSessions(){
        clearDatabase();

        WebViewHttpHelper webViewHttpHelper = new WebViewHttpHelper(activity, new WebViewHttpHelper.HttpHelperListener() {
            @Override
            public void OnHttpSuccess(Document doc, boolean urlsMatch) {
                clearCookies();
                clearDatabase();
                sessionDiscarded();
            }

            @Override
            public void OnHttpError(int errorCode) {
                clearCookies();
                clearDatabase();
                sessionDiscarded();
            }
        });
        webViewHttpHelper.connect(Sites.SITE_ZID_LOGOUT,null,true);
    }

    private void sessionDiscarded(){
        // This already runs on the UI thread, so hideDialog's runOnUiThread runs its action at
        // once and the dialog is dismissed before done().
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                done();
                Log.i("Logout", "Logout done");
            }
        });
    }

    private void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = Elements.progressDialog(activity, R.string.process_dialog_logout,false,null);
                dialog.show();
            }
        });
    }

    private void hideDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    private void clearCookies() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView methods must be called on the UI thread, which is why this cleanup is
                // posted there.
                activity.webView.clearCache(true);

                activity.webView.clearHistory();
                // From LOLLIPOP_MR1 onward the CookieManager instance methods are used; older
                // versions go through CookieSyncManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.d("Clear cookies", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                    // A null callback means removal finishes asynchronously; flush then writes the
                    // cookie store to storage.
                    android.webkit.CookieManager.getInstance().removeAllCookies(null);
                    android.webkit.CookieManager.getInstance().flush();
                } else {
                    Log.d("Clear cookies", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
                    // On these older versions createInstance has to come before CookieManager is
                    // used, and sync() pushes the removal to storage.
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(activity);
                    cookieSyncMngr.startSync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
            }
        });
    }

    private void clearDatabase() {
        //deleting the stored token
        sharedPreferencesHelper.setString(SharedPreferencesHelper.KEY_ZID_TOKEN,null);
    }

    private void removeFiles(){
        LocalPersistenceFileManager.deleteAllFiles(activity);
    }

    /**
     * Runs once per logout on the UI thread, after the dialog is dismissed.
     */
    protected abstract void done();
}
