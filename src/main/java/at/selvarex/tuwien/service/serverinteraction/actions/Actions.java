/*
 * Runs a queued list of actions against the activity's web view. If a site is given, it is loaded
 * first; each action string is then loaded into the web view, and the page is polled with
 * WebViewHttpHelper until the action's until-check accepts the change between the previous and the
 * current document. Actions run strictly in insertion order, tracked by position, and oldDoc
 * carries the last seen document from one check to the next. Call addAction and withProgressDialog
 * before run. The end result, success or the first error, goes to the listener on the UI thread
 * after the dialog is hidden.
 */
package at.selvarex.tuwien.service.serverinteraction.actions;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.util.Log;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.service.serverinteraction.WebViewHttpHelper;
import at.selvarex.tuwien.view.Elements;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.nodes.Document;

public class Actions {
    private static final String TAG = "ActionsOld";
    //WEB ACTION CLASS, to execute JavaScript, and then check if an event has been triggered/finished until success or error event occurs
    private static final int DEFAULT_DELAY = 200; //200 ms
    /**
     * Upper bound in milliseconds for currentWaitTime; once it is reached, the next failed check
     * ends the run with ERROR_TIMEOUT.
     */
    private static final int TIMEOUT = 5000; // 5 seconds
    /**
     * Sum of all retry delays so far. It starts at 0 and grows by DEFAULT_DELAY per retry: after
     * 25 retries it is 5000, so the 26th unfinished check fails.
     */
    private int currentWaitTime;
    private MainActivity activity;
    private final String site;
    private ActionListener listener;
    /**
     * Document from the previous load or poll, passed to the until-check as the "before" state; it
     * stays null when the run starts without a site.
     */
    private Document oldDoc;
    private ArrayList<Action> actions = new ArrayList<>();
    /**
     * Index of the running action; it starts at -1 so the first nextAction moves it to 0.
     */
    private int position = -1;
    private ProgressDialog progressDialog;

    Actions(MainActivity activity, String site, ActionListener listener) {
        this.activity = activity;
        this.site = site;
        this.listener = listener;
    }

    void addAction(Action action) {
        actions.add(action);
    }

    public void run() {
        if (progressDialog != null)
            this.progressDialog.show();
        // Without a site the first action starts at once, on the page already shown.
        if (this.site == null) {
            nextAction();
        } else {
            WebViewHttpHelper httpHelper = new WebViewHttpHelper(activity, new WebViewHttpHelper.HttpHelperListener() {
                @Override
                public void OnHttpSuccess(Document doc, boolean urlsMatch) {
                    oldDoc = doc;
                    nextAction();
                }

                @Override
                public void OnHttpError(int error) {
                    listenerError(error);
                }
            });
            httpHelper.connect(site);
        }
    }

    void withProgressDialog() {
        progressDialog = Elements.progressDialog(activity, R.string.process_dialog_text, true, null);
    }

    /**
     * Advances to the next action, or reports success once every queued action has run, including
     * when the list is empty.
     */
    private void nextAction() {
        position++;
        if (position >= actions.size()) {
            listenerSuccess();
            return;
        }
        Log.i(TAG, "Perform action #" + position);
        final Action action = actions.get(position);
        // Triggers the action, then starts polling until its result shows up in the page.
        simulate(action.action);
        waitForAction(action);
    }

    private void waitForAction(final Action action) {
        WebViewHttpHelper httpHelper = new WebViewHttpHelper(activity, new WebViewHttpHelper.HttpHelperListener() {
            @Override
            public void OnHttpSuccess(Document doc, boolean urlsMatch) {
                // An action without an until-check counts as done after a single poll.
                boolean complete = action.untilListener == null || action.untilListener.until(oldDoc, doc);
                // Updated before branching so that a retry compares against the newest page, not
                // the one from before the action.
                oldDoc = doc;
                if (complete) {
                    Log.i(TAG, "Action complete");
                    nextAction();
                } else {
                    Log.i(TAG, "Action not complete yet");
                    if (currentWaitTime >= TIMEOUT) {
                        Log.i(TAG, "Timeout");
                        listenerError(WebViewHttpHelper.ERROR_TIMEOUT);
                        return;
                    }
                    // do it again after 200 ms
                    currentWaitTime += DEFAULT_DELAY;
                    // A fresh Timer is created for each retry; cancelling it inside the task ends
                    // its thread after this one run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // Runs on the Timer thread, not the UI thread.
                            waitForAction(action);
                        }
                    }, DEFAULT_DELAY);
                }
            }

            @Override
            public void OnHttpError(int error) {
                listenerError(error);
            }
        });
        httpHelper.connect(null);
    }

    /**
     * Posts to the UI thread because the Timer thread can lead here, and the dialog, Snackbar and
     * listener must be touched on the UI thread.
     */
    private void listenerError(final int error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (error == WebViewHttpHelper.ERROR_TIMEOUT) {
                    // Only timeouts get a visible message; other error codes reach only the
                    // listener.
                    Snackbar.make(activity.rootView, R.string.action_error, Snackbar.LENGTH_LONG).show();
                }
                if (listener != null) listener.OnActionError(error);
            }
        });
    }

    private void listenerSuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (listener != null) listener.OnActionSuccess();
            }
        });
    }

    private void hideProgressDialog() {
        if (progressDialog != null) progressDialog.cancel();
    }

    private void simulate(final String action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "inject action: " + action);
                // WebView methods must be called on the UI thread; the action string is handed
                // over as a URL to load.
                activity.webView.loadUrl(action);
            }
        });
    }

    public interface ActionListener {
        void OnActionSuccess();

        void OnActionError(int error);
    }
}
