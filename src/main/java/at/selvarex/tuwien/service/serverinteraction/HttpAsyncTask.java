/*
 * Runs one page request at a time on the AsyncTask thread pool and reports the parsed Jsoup
 * document or an error code to a single listener. newTask cancels a task that is still running
 * before it starts the next one. Each task's canceled flag blocks callbacks that arrive after
 * cancellation. A request is either fetched directly with Jsoup or handed to WebViewHttpHelper,
 * whose callbacks the inner task receives and forwards to the listener.
 */
package at.selvarex.tuwien.service.serverinteraction;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import at.selvarex.tuwien.activity.MainActivity;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HttpAsyncTask {
    private static final String TAG = "HttpAsyncTask";

    private final HttpsAsyncTaskListener listener;
    private MainActivity context;
    /**
     * Holds the most recently started task; only this task is flagged by newTask or cancel.
     */
    private ConnectAsyncTask asynctask;

    public HttpAsyncTask(MainActivity context, HttpsAsyncTaskListener listener){
        this.context = context;
        this.listener = listener;
    }


    public void newTask(String site, Map<String, String> post, boolean forceReload, int type){
        // Only a task still in RUNNING state is flagged and cancelled; a finished one is simply
        // replaced.
        if (asynctask != null && asynctask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.d(TAG, "Cancel further AsyncTasks");
            // The flag is set first because cancel(true) only interrupts the thread and
            // onCancelled runs later, while the listener callbacks check the flag.
            asynctask.canceled = true;
            asynctask.cancel(true);
        }
        asynctask = new ConnectAsyncTask(site,post,forceReload,type);
        // THREAD_POOL_EXECUTOR runs this in parallel with other AsyncTasks rather than queueing it
        // on the serial default executor.
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Package-private; Login.cancel reaches the running request through this.
     */
    void cancel(){
        if (asynctask != null) {
            asynctask.canceled = true;
            asynctask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> implements WebViewHttpHelper.HttpHelperListener{
        public final static int TYPE_WEBVIEW = 1;
        public final static int TYPE_DIRECT = 2;

        private String site;
        private Map<String, String> post;
        private int type;
        private boolean forceReload;

        /**
         * Set by the outer class and by onCancelled; checked before the request starts and before
         * success is forwarded.
         */
        Boolean canceled = false;

        private ConnectAsyncTask(String site, Map<String, String> post, boolean forceReload, int type){
            this.site = site;
            this.post = post;
            this.forceReload = forceReload;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // A task cancelled before it starts running never sends a request and never calls the
            // listener.
            if (!canceled) {
                switch (type) {
                    case TYPE_DIRECT:
                        try {
                            // Blocking GET that ignores post and forceReload, which only the
                            // WebView type uses; urlsMatch is always reported as true on this
                            // path.
                            Document doc= Jsoup.connect(site).get();
                            if (!canceled) HttpAsyncTask.this.listener.OnAsyncTaskFinished(site, doc, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Any IOException is reported as ERROR_CONNECTIONEXCEPTION.
                            HttpAsyncTask.this.listener.OnAsyncTaskError(site, WebViewHttpHelper.ERROR_CONNECTIONEXCEPTION);
                        }
                        break;
                    case TYPE_WEBVIEW:
                        // connect only starts the load; results come back later through
                        // OnHttpSuccess or OnHttpError, not through doInBackground's return.
                        new WebViewHttpHelper(context, this).connect(site, post, forceReload);
                        break;
                }
            }
            // The result is unused; every outcome reaches the listener through its callbacks.
            return null;
        }


        @Override
        protected void onCancelled(Boolean done) {
            canceled = true;
        }

        @Override
        protected void onCancelled() {
            canceled = true;
        }

        @Override
        public void OnHttpSuccess(Document doc, boolean urlsMatch) {
            if (!canceled) {
                HttpAsyncTask.this.listener.OnAsyncTaskFinished(this.site, doc, urlsMatch);
            } else {
                Log.d(TAG, "OnHttpSuccess but ConnectAsyncTask is already canceled");
            }
        }

        @Override
        public void OnHttpError(int errorCode) {
            if (!canceled){
                errorThrown(errorCode);
            }else{
                Log.d(TAG,"errorThrown " + errorCode + " thrown but ConnectAsyncTask is already canceled");
            }
        }

        /**
         * Codes not listed fall through to the listener just as connection and no-internet errors
         * do; only ERROR_NOTLOGGEDINANYMORE returns before notifying.
         */
        private void errorThrown(int errorCode) {
            switch (errorCode){
                case WebViewHttpHelper.ERROR_CONNECTIONEXCEPTION:
                case WebViewHttpHelper.ERROR_NOINTERNET:
                    if(!canceled) Log.d(TAG, "something went wrong: " + errorCode);
                    break;
                case WebViewHttpHelper.ERROR_NOTLOGGEDINANYMORE:
                    // session expired: the listener is not notified
                    Log.i(TAG,"Not logged in any more, trying to relogin");
                    return;
            }
            HttpAsyncTask.this.listener.OnAsyncTaskError(this.site,errorCode);
        }
    }

    public interface HttpsAsyncTaskListener {
        void OnAsyncTaskFinished(String site, Document doc, boolean urlsMatch);
        void OnAsyncTaskError(String site, int errorCode);
    }
}
