/*
 * Builds the settings screen from a preference XML and reacts to changed values. While the
 * fragment is resumed, every change in the shared preferences reaches onSharedPreferenceChanged,
 * which shows a progress dialog and handles the key on a new thread. A language change clears
 * cached files and restarts MainActivity in a new task, a security change resets the authenticated
 * flag, and turning off saving data deletes stored files. The remove-temporary-files entry asks
 * for confirmation before deleting on a background thread. Worker threads reach the progress
 * dialog only through showDialog and hideDialog, which post to the UI thread.
 */
package at.selvarex.tuwien.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.AuthenticateActivity;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.libs.LocalPersistenceFileManager;
import at.selvarex.tuwien.view.Elements;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    // key values for preferences
    public static final String KEY_PREFERENCE_DEVELOPER = "preference_developer";
    /**
     * These strings must match the keys in the preference XML, because findPreference and the
     * switch in onSharedPreferenceChanged look preferences up by them.
     */
    public static final String KEY_PREFERENCE_LANGUAGE = "preference_language";
    public static final String KEY_PREFERENCE_SECURITY = "preference_security";
    public static final String KEY_PREFERENCE_SAVE_DATA = "preference_save_data";
    public static final String KEY_PREFERENCE_REMOVE_TEMPORARY_FILES = "preference_remove_temporary_files";
    public static final String KEY_PREFERENCE_RELOAD_OFFLINE_DATA = "preference_reload_offline_data";
    public static final String KEY_PREFERENCE_NOTIFY_OFFLINE_DATA = "preference_notify_offline_data";
    public static final String KEY_PREFERENCE_JAVASCRIPT_DELAY = "preference_javascript_delay";
    public static final String KEY_PREFERENCE_SHOW_BROWSER = "preference_show_browser";

    // key value for extra field for intent and key of the developer category
    public static final String EXTRA_KEY_LANG_CHANGED = "lang_changed";
    public static final String KEY_CATEGORY_DEVELOPER = "preference_category_developer";

    // key values for value for security type
    public static final String SECURITY_NONE = "none";
    /**
     * Values stored for the security list; the labels shown to the user come from string
     * resources.
     */
    public static final String SECURITY_DEVICE = "device";

    // fragment activity
    private FragmentActivity activity;

    // dialog for showing progress
    private ProgressDialog dialog;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // add preferences from resource
        addPreferencesFromResource(R.xml.preferences);

        // find remove temporary files preference and set on preference click listener
        Preference removeTemporaryFiles = findPreference(KEY_PREFERENCE_REMOVE_TEMPORARY_FILES);
        // Only this preference gets the click listener, so onPreferenceClick sees just this key.
        removeTemporaryFiles.setOnPreferenceClickListener(this);

        // set fragment activity
        activity = getActivity();

        // set developer preference
        setDeveloperPreference();
        // set security preference
        setSecurityPreference();
    }

    private void setDeveloperPreference() {
        // The developer flag defaults to false, so the developer category stays hidden unless true
        // was stored.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // get developer
        boolean developer = sharedPreferences.getBoolean(KEY_PREFERENCE_DEVELOPER, false);
        // check developer
        if (!developer) {
            //noinspection ConstantConditions
            findPreference(KEY_CATEGORY_DEVELOPER).setVisible(false);
        } else {
            //noinspection ConstantConditions
            findPreference(KEY_CATEGORY_DEVELOPER).setVisible(true);
        }
    }

    /**
     * Set security preference
     */
    private void setSecurityPreference() {
        // Builds the security options at runtime: "none" always, "device" only on Android 5.0
        // (LOLLIPOP) and later. Labels and values are added in pairs, so index i of each list
        // refers to the same option.
        Resources resources = getResources();
        ListPreference list = (ListPreference) findPreference(KEY_PREFERENCE_SECURITY);
        List<String> entries = new ArrayList<>();
        List<String> entryValues = new ArrayList<>();
        // add none security feature
        entries.add(resources.getString(R.string.preference_security_none));
        entryValues.add(SECURITY_NONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add device unlock security feature
            entries.add(resources.getString(R.string.preference_security_device));
            entryValues.add(SECURITY_DEVICE);
        }
        // set entries and entry values
        list.setEntries(entries.toArray(new String[0]));
        list.setEntryValues(entryValues.toArray(new String[0]));
        // The default is the first value, which is always SECURITY_NONE.
        list.setDefaultValue(entryValues.get(0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so changes reach this fragment only while it is
        // in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // activity is set in onCreatePreferences; without it no dialog can be built, and the click
        // is reported as unhandled.
        if (activity == null) {
            return false;
        }
        String key = preference.getKey();
        switch (key) {
            case KEY_PREFERENCE_REMOVE_TEMPORARY_FILES:
                Elements.alertDialog(activity, R.string.preference_remove_temporary_files_dialog_title,
                        R.string.preference_remove_temporary_files_dialog_message, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The progress dialog is shown first; hideDialog is posted only
                                // after the deletion on the worker thread has finished.
                                showDialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LocalPersistenceFileManager.deleteAllFiles(activity);
                                        hideDialog();
                                    }
                                }).start();
                            }
                        },
                        R.string.dialog_positive_button_yes, R.string.dialog_negative_button_no).show();
                break;
        }
        // Any other key also returns true, marking the click as handled.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        if (activity == null) {
            return;
        }
        // The progress dialog appears for every changed key, including keys with no case below;
        // for those the worker thread only hides it again.
        showDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (key) {
                    case KEY_PREFERENCE_LANGUAGE:
                        // remove cache items from local storage
                        LocalPersistenceFileManager.deleteAllFiles(activity);
                        // go to main activity again to reload all fragments
                        Intent intent = new Intent(activity, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK replaces the whole task, so every
                        // screen is rebuilt with the new language.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // set lang change extra
                        intent.putExtra(EXTRA_KEY_LANG_CHANGED, true);
                        hideDialog();
                        startActivity(intent);
                        break;
                    case KEY_PREFERENCE_SECURITY:
                        // Clears the static flag on AuthenticateActivity once the security choice
                        // changes.
                        AuthenticateActivity.authenticated = false;
                        break;
                    case KEY_PREFERENCE_SAVE_DATA:
                        // remove saved data only if saving is disabled
                        SwitchPreference switchPreference = (SwitchPreference) findPreference(key);
                        // The switch has already changed when this runs, so unchecked means saving
                        // was just turned off and the stored files are deleted.
                        if (!switchPreference.isChecked()) {
                            LocalPersistenceFileManager.deleteAllFiles(activity);
                        }
                        hideDialog();
                        break;
                }
                hideDialog();
            }
        }).start();
    }

    /**
     * Both helpers are called from worker threads, so they post to the UI thread; posted runnables
     * run in order, so a show queued before a hide is handled first.
     */
    private void showDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new dialog and keeps only the newest in the field, which is
                // the one hideDialog dismisses.
                dialog = Elements.progressDialog(activity, R.string.process_dialog_text, false, null);
                dialog.show();
            }
        });
    }

    private void hideDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Still null if showDialog has never run.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
