/*
 * Loads one piece of parsed content for a screen and hands it to subclasses on the UI thread. It
 * reads the content from a local file first and then from the network. Subclass constructors
 * configure it through the package-private setters, and they must call setContext before
 * setSaveLocally because that setter reads preferences from the context. load reads the cache on a
 * new thread and falls back to update. update fetches the page through HttpAsyncTask, runs the
 * Parser, lets the subclass merge old state, writes the file and delivers the result. The content
 * field holds the latest value and is read and written by these threads.
 */
package at.selvarex.tuwien.provider;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.libs.LocalPersistence;
import at.selvarex.tuwien.libs.LocalPersistenceFileManager;
import at.selvarex.tuwien.parser.Parser;
import at.selvarex.tuwien.service.serverinteraction.HttpAsyncTask;

import org.jsoup.nodes.Document;

public abstract class ContentProvider {
    private static final String TAG = "ContentProvider";
    private MainActivity context;
    /**
     * Latest value read, saved or fetched. update passes it to onContentUpdated as oldContent
     * before replacing it.
     */
    private Object content;
    private String fileName;
    private String updateSite;

    private Parser parser;

    private boolean saveLocally;
    /**
     * When true, content shown from the file is followed at once by a network fetch; subclasses
     * can switch this off.
     */
    private boolean updateAfterLoadedLocally = true;
    /**
     * Passed to HttpAsyncTask.newTask; the web view mode is used unless a subclass sets another.
     */
    private int connectionType = HttpAsyncTask.ConnectAsyncTask.TYPE_WEBVIEW;

    /**
     * Set false when load or update starts, and set true on the UI thread once content is
     * delivered with no follow-up fetch; a failure leaves it false.
     */
    public boolean finished = false;

    void setContext(MainActivity context) {
        this.context = context;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    void setUpdateSite(String updateSite) {
        this.updateSite = updateSite;
    }

    void setParser(Parser parser) {
        this.parser = parser;
    }

    void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    void setUpdateAfterLoadedLocally(boolean updateAfterLoadedLocally) {
        this.updateAfterLoadedLocally = updateAfterLoadedLocally;
    }

    /**
     * The requested value takes effect only while the user preference preference_save_data is on,
     * and it is off by default; otherwise nothing is read from or written to disk. The preference
     * is read once here, so a later change does not reach an existing provider.
     */
    void setSaveLocally(boolean saveLocally) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences.getBoolean("preference_save_data", false)) {
            this.saveLocally = saveLocally;
        } else {
            this.saveLocally = false;
        }
    }

    public void load() {
        finished = false;

        Thread loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // First load existing data
                if (saveLocally) {
                    content = LocalPersistence.readObjectFromFile(context, fileName);
                }

                // A null result from the file leads to update. When saving is off, content still
                // holds whatever an earlier call left, so a provider that already has data
                // delivers it again without fetching.
                if (content == null) {
                    // Load newer content
                    update();
                } else {
                    // If this delivery throws ClassCastException, every stored file is deleted
                    // through LocalPersistenceFileManager and the trace is printed; no failure
                    // callback runs.
                    try {
                        onContentLoadInBackground(content, false);
                    } catch (ClassCastException ex) {
                        Log.e(TAG, "ClassCaseException!!");
                        Log.e(TAG, "Trying to delete all older files");
                        LocalPersistenceFileManager.deleteAllFiles(context);
                        ex.printStackTrace();
                    }
                }
            }
        });

        loadingThread.start();
    }

    /**
     * Replaces the held content on a new thread and writes it to the file when saving is on; no
     * callback fires and finished is not touched.
     */
    public void save(final Object newContent) {
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                content = newContent;

                // Saving content locally
                if (saveLocally) {
                    LocalPersistence.writeObjectToFile(context, content, fileName);
                }
            }
        });

        saveThread.start();
    }

    /**
     * Also called from the background thread after a cached delivery, and by subclasses when
     * cached content is empty.
     */
    public void update() {
        finished = false;
        update(true);
    }

    /**
     * Unlike update(), this overload does not reset finished. The request goes to updateSite with
     * the configured connection type, and the listener below handles the result.
     */
    public void update(boolean forceReload) {
        Log.i(TAG, "Update content, forceReload: " + forceReload);

        new HttpAsyncTask(context, new HttpAsyncTask.HttpsAsyncTaskListener() {
            @Override
            public void OnAsyncTaskFinished(String url, Document result, boolean urlsMatch) {
                // Parsing result
                if (urlsMatch) {
                    try {
                        // The result is parsed only when urlsMatch is true; other responses are
                        // only logged.
                        Object newContent = parser.parse(result);

                        // Runs before content is replaced, so subclasses see the previous value as
                        // oldContent; when nothing was held yet, oldContent is null.
                        onContentUpdated(newContent, content);

                        if (saveLocally) {
                            // The file gets newContent after onContentUpdated, so any state a
                            // subclass copied into it is stored too.
                            LocalPersistence.writeObjectToFile(context, newContent, fileName);
                        }

                        // Delivered with updated true, so onContentLoadInBackground never chains
                        // another fetch from here.
                        onContentLoadInBackground(newContent, true);
                        content = newContent;
                    } catch (Exception e) {
                        Log.e(TAG, "Could not parse content: " + e);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.content_provider_parse_error, Toast.LENGTH_LONG).show();
                            }
                        });
                        // Any exception in the try shows a toast and reports failure with offline
                        // false. This covers the parser, the subclass merge and the file write,
                        // and content keeps its old value because the assignment is the last step.
                        onContentFailedInBackground(false);
                    }
                } else {
                    Log.i(TAG, "Urls does not match -> dont parse content");
                }
            }

            @Override
            public void OnAsyncTaskError(String url, int errorCode) {
                // Connection errors report offline true, and the error code is not used.
                onContentFailedInBackground(true);
            }
        }).newTask(
                updateSite,
                null,
                forceReload,
                connectionType
        );
    }

    public String getSite() {
        return updateSite;
    }

    private void onContentLoadInBackground(final Object content, final boolean updated) {
        // Only a value loaded from disk can trigger a follow-up fetch, and only when this provider
        // allows it and preference_reload_offline_data is on (on by default). Example: with
        // defaults, load delivers the cached value with finished still false, then update delivers
        // the fresh value and sets finished true.
        final boolean updateAfterwards = (!updated) && updateAfterLoadedLocally && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_reload_offline_data", true);

        Log.i(TAG, "Update afterwards");

        // Without a context nothing is delivered and no follow-up fetch starts.
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!updateAfterwards) {
                        finished = true;
                    }

                    onContentLoad(content, updated);
                }
            });

            // The fetch starts on the calling thread right after the delivery is posted, so the
            // cached display and the network request overlap.
            if (updateAfterwards) {
                update();
            }
        }
    }

    private void onContentFailedInBackground(final boolean offline) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onContentFailed(offline);
                }
            });
        }
    }

    protected abstract void onContentLoad(Object content, boolean updated);

    /**
     * Does nothing by default. Overrides may copy user state from oldContent into newContent
     * before it is saved and delivered.
     */
    protected void onContentUpdated(Object newContent, Object oldContent) {

    }

    protected abstract void onContentFailed(boolean offline);
}
